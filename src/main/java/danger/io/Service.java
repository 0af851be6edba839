package danger.io;

import danger.io.ServiceObjects.CreateAccountInfo;
import danger.io.ServiceObjects.CreateAccountResult;
import danger.system.Authentication;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Settings;
import danger.util.DEBUG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The link to the service: one connection to the gateway the dispatcher setting names, signed in
 * as the device's user. Frames both ways: int length, short classID, short version, payload (what
 * the object's writeToStream writes). The link's own class IDs: 0 sign-in [user, password, device
 * ID, SIM ID] answered by [int result, int userID, string mail domain]; 2 create account
 * answered by [int result, int n, string suggestion * n]; 3 from the service, a system upgrade
 * offered [string label, string message, binary image, int CRC-32 of the image]. Without a dispatcher setting, or with
 * the network disabled at boot, there is no link and nothing is sent.
 */
public class
Service
{
    /** Connection errors: the radio is off or lost; the service is not reached or refused us. */
    static final int kNoRadio = 1;
    static final int kNoService = 2;
    /** The authentication error: the service did not know the user name and password. */
    static final int kSignInRefused = 21;

    /** Starts the link when the boot named a dispatcher and left the network on. */
    public static void
    start()
    {
        String dispatcher = Config.DISPATCHER();
        if (sReader != null)
            return;
        loggedIn(false);    // the service is not reached until the link signs in
        if (dispatcher == null || SocketImpl.DISABLE_NETWORK)
            return;
        apps.launcher.MachineID gateway = new apps.launcher.MachineID(dispatcher);
        sReader = new ServiceReaderThread(gateway.mIP, gateway.mPort, gateway.mIsSecure);
        sReader.start();
    }

    /** Closes the link at power-off. */
    public static void
    Shutdown()
    {
        if (sReader != null)
            sReader.shutdown();
    }

    /** True once the link has signed in to the service. */
    public static boolean isLoggedIn() { return sLoggedIn; }

    /** True while the link is up but waits for the user to sign in. */
    public static boolean waitingForLogin() { return sWaitingForLogin; }

    /** Whether the link may serve only a build the service accepts; the launcher sets it. */
    public static void enforceLockedBuild(boolean enforce) { sEnforceLockedBuild = enforce; }

    public static void
    send(Storable s)
    {
        send(s, false);
    }

    /**
     * The same; reliable asks that s outlive a lost link: it waits for the next sign-in. What the
     * apps send before the link's first sign-in waits for it too, and goes first, in its order.
     */
    public static void
    send(Storable s, boolean reliable)
    {
        synchronized (sPending)
        {
            try
            {
                if (!sSignedInOnce && sReader != null)
                    throw new NoServiceException(getConnectionError());
                send_ThrowError(s);
            }
            catch (IOException e)
            {
                if ((reliable || !sSignedInOnce) && sReader != null)
                    sPending.addElement(s);
                else
                    DEBUG.p("Service: not sent, " + e.getMessage() + ": class " + s.getClassID());
            }
        }
    }

    /** Sends s now; NoServiceException with the connection error when not signed in. */
    public static void
    send_ThrowError(Storable s)
        throws IOException
    {
        NetworkObject.learn(s);
        if (!sLoggedIn)
            throw new NoServiceException(getConnectionError());
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        s.writeToStream(new ObjectOutputStream(payload));
        sReader.write(s.getClassID(), s.getClassVersion(), payload.toByteArray());
    }

    /** 0 when signed in, else why not: kNoRadio, kNoService or the sign-in's refusal. */
    public static int
    getConnectionError()
    {
        if (sLoggedIn)
            return 0;
        if (!Hardware.isRadioEnabled())
            return kNoRadio;
        return sAuthenticationError > 0 ? sAuthenticationError : kNoService;
    }

    /** Signs in with the stored user name and password; without them the link waits for them. */
    public static void
    login()
    {
        sAuthenticationError = 0;
        if (sReader != null)
            sReader.login();
    }

    /** The error of the last refused sign-in, 0 when none. */
    public static int getAuthenticationError() { return sAuthenticationError; }

    /**
     * Asks the service for the account and waits for its answer, which fills result. Throws
     * NoServiceException without a link, IOException when the link drops or the request is
     * cancelled.
     */
    public static void
    createAccount(CreateAccountInfo info, CreateAccountResult result)
        throws IOException
    {
        if (sReader == null || !sReader.isConnected())
            throw new NoServiceException(getConnectionError());
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        info.writeToStream(new ObjectOutputStream(payload), Hardware.getDeviceID(), Authentication.getSIMID());
        synchronized (sCreateLock)
        {
            sCreateResult = result;
            result.mResult = 0;
            sReader.write(2, 1, payload.toByteArray());
            while (sCreateResult == result && result.mResult == 0)
            {
                try { sCreateLock.wait(); }
                catch (InterruptedException e) { break; }
            }
            sCreateResult = null;
            if (result.mResult == 0)
                throw new IOException("account creation cancelled");
        }
    }

    /** Gives up the wait of createAccount. */
    public static void
    cancelCreateAccount()
    {
        synchronized (sCreateLock)
        {
            sCreateResult = null;
            sCreateLock.notifyAll();
        }
    }

    /** Forgets connection errors of the type: they are worked out afresh each time. */
    public static void clearConnectionErrorOfType(int type) {}

    /** Retries the link now instead of after its back-off. */
    public static void
    wakeupFromExpBackoff(boolean now)
    {
        if (sReader != null)
            sReader.wakeup();
    }

    /** A frame from the service, on the link's thread. */
    static void
    received(int classID, int version, byte[] payload)
        throws IOException
    {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(payload));
        if (classID == 0)
        {
            int result = in.readInt();
            int userID = in.readInt();
            String domain = in.readString();
            if (result != 1)
            {
                sAuthenticationError = kSignInRefused;
                sWaitingForLogin = true;
                DEBUG.p("Service: sign-in refused: " + result);
                Authentication.serviceAnswered(false);
                return;
            }
            Settings.setIntValue("USERID", userID);
            danger.system.ServiceInfo.setDefaultMailDomain(domain);
            // the account's names, as its registration gave them
            if (in.available() > 0)
            {
                Settings.setUserFirstName(in.readString());
                Settings.setUserLastName(in.readString());
            }
            loggedIn(true);
            Authentication.serviceAnswered(true);
            return;
        }
        if (classID == 3)
        {
            // the image waits for the launcher's commit; the launcher makes the offer
            danger.app.IPCMessage m = new danger.app.IPCMessage();
            String label = in.readString(), message = in.readString();
            if (label != null)
                m.addItem("SystemUpgradeLabel", label);
            if (message != null)
                m.addItem("SystemUpgradeMessage", message);
            SystemUpgrade.stage(in.readBinary(), in.readInt());
            danger.app.Registrar.offerSystemUpgrade(m);
            return;
        }
        if (classID == 2)
        {
            synchronized (sCreateLock)
            {
                if (sCreateResult != null)
                    sCreateResult.readFromStream(in);
                sCreateLock.notifyAll();
            }
            return;
        }
        if (classID == danger.app.SettingsDB.kClassID)
        {
            danger.app.SettingsDB.received(in);
            return;
        }
        Storable s;
        try
        {
            s = NetworkObject.newObject(classID);
        }
        catch (ReflectiveOperationException e)
        {
            s = null;
        }
        if (s == null)
        {
            DEBUG.p("Service: no class for class ID " + classID);
            return;
        }
        try
        {
            s.readFromStream(in, version);
        }
        catch (IOException e)
        {
            // the payload is a stream of its own: what its class cannot read is its fault
            DEBUG.p("Service: class " + classID + ": " + e);
            return;
        }
        NetworkObject.deliver(classID, s);
    }

    /** The connection is gone: a waiting account request gives up, the apps hear of it. */
    static void
    linkDown()
    {
        cancelCreateAccount();
        loggedIn(false);
    }

    /** The link signed in, or went down; the device's network state follows it, the apps hear of a change. */
    static void
    loggedIn(boolean up)
    {
        // the device's network state: service reached, or not
        danger.system.NetworkStatus ns = danger.system.NetworkStatus.instance();
        ns.sendEvent(new danger.app.Event(ns, 500, 0, up ? 1 : 0));
        if (up == sLoggedIn)
            return;
        sLoggedIn = up;
        if (!up)
        {
            NetworkObject.deliverToAll(new ConnectionStatus(ConnectionStatus.kDown));
            return;
        }
        sWaitingForLogin = false;
        synchronized (sPending)
        {
            Object[] pending = sPending.toArray();
            sPending.removeAllElements();
            sSignedInOnce = true;
            for (int i = 0; i < pending.length; i++)
                send((Storable)pending[i], true);
        }
        NetworkObject.deliverToAll(new ConnectionStatus(ConnectionStatus.kUp));
    }

    static volatile boolean sLoggedIn;
    static volatile boolean sWaitingForLogin;
    static boolean sEnforceLockedBuild;
    static int sAuthenticationError;
    private static ServiceReaderThread sReader;
    private static final Vector sPending = new Vector();
    private static boolean sSignedInOnce;
    private static final Object sCreateLock = new Object();
    private static CreateAccountResult sCreateResult;
}
