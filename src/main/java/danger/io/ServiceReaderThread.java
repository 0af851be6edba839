/*
 * Runs the service link on a daemon thread: run connects, signs in, then reads frames and passes
 * each to Service.received until an IOException ends the connection. After each loss it closes the
 * socket, tells Service the link is down and waits out the back-off, which wakeup or shutdown cut
 * short. write, isConnected and close share this object's lock with run's setup, so frames from
 * other threads go out whole and only while mOut is set.
 */
package danger.io;

import danger.system.Authentication;
import danger.system.Hardware;
import danger.system.Settings;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The service link's thread: connects to the gateway, signs in when the device has an account,
 * reads the frames and hands them to Service. A lost connection is tried again after a back-off
 * that doubles from 2 up to 64 seconds.
 */
class
ServiceReaderThread
extends Thread
{
    ServiceReaderThread(String host, int port, boolean secure)
    {
        super("service link");
        setDaemon(true);
        mHost = host;
        mPort = port;
        mSecure = secure;
    }

    public void
    run()
    {
        int backoff = 2;
        while (!mShutdown)
        {
            try
            {
                Socket socket = new Socket();
                socket.connect(mHost, mPort, mSecure ? 1 : 0);
                synchronized (this)
                {
                    mSocket = socket;
                    mOut = new DataOutputStream(new java.io.BufferedOutputStream(socket.getOutputStream()));
                }
                // The back-off resets only after a connect succeeds, so repeated failures wait 2,
                // 4, 8, 16 and 32 seconds, then 64 seconds for every later try.
                backoff = 2;
                // The sign-in goes out before reading starts, so the service's answer (class ID 0)
                // arrives on this loop.
                login();
                ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
                for (;;)
                {
                    // Fields are read in the order write sends them: length, class ID, version,
                    // then the payload.
                    byte[] payload = new byte[in.readInt()];
                    int classID = in.readShort();
                    int version = in.readShort();
                    in.readFully(payload);
                    try
                    {
                        Service.received(classID, version, payload);
                    }
                    catch (RuntimeException e)
                    {
                        // an object its class cannot read is lost, not the link
                        e.printStackTrace();
                    }
                }
            }
            catch (IOException e)
            {
                DEBUG.p("Service: link down: " + e);
            }
            close();
            Service.linkDown();
            synchronized (this)
            {
                // The wait is skipped when wakeup already ran, so a wakeup during connect or
                // reading is not lost; an interrupt ends the thread.
                try { if (!mShutdown && !mWakeup) wait(backoff * 1000L); }
                catch (InterruptedException e) { return; }
                mWakeup = false;
            }
            backoff = Math.min(backoff * 2, 64);
        }
    }

    /** Signs in with the stored account, or waits for one. */
    void
    login()
    {
        String user = Settings.getUserName(), password = Settings.getPassword();
        // A missing user name or password leaves the link up but waiting; Service.login calls this
        // again once they are stored.
        Service.sWaitingForLogin = StringUtils.isEmpty(user) || StringUtils.isEmpty(password);
        if (Service.sWaitingForLogin || !isConnected())
            return;
        try
        {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(payload);
            out.writeString(user);
            out.writeString(password);
            out.writeString(Hardware.getDeviceID());
            out.writeString(Authentication.getSIMID());
            write(0, 1, payload.toByteArray());
        }
        catch (IOException e)
        {
            DEBUG.p("Service: sign-in not sent: " + e);
        }
    }

    synchronized boolean isConnected() { return mOut != null; }

    /** One frame to the gateway. */
    synchronized void
    write(int classID, int version, byte[] payload)
        throws IOException
    {
        // Thrown while no connection is set; Service.send treats this as a failed send.
        if (mOut == null)
            throw new NoServiceException(Service.kNoService);
        mOut.writeInt(payload.length);
        mOut.writeShort(classID);
        mOut.writeShort(version);
        mOut.write(payload);
        // mOut is buffered, so each frame is flushed; without this a sign-in could sit unsent.
        mOut.flush();
    }

    synchronized void
    wakeup()
    {
        mWakeup = true;
        notifyAll();
    }

    void
    shutdown()
    {
        // Set before close and wakeup so that the loop stops, once its read fails or its wait
        // ends, instead of reconnecting.
        mShutdown = true;
        close();
        wakeup();
    }

    private synchronized void
    close()
    {
        if (mSocket != null)
            mSocket.close();
        mSocket = null;
        mOut = null;
    }

    private final String mHost;
    private final int mPort;
    private final boolean mSecure;
    private Socket mSocket;
    private DataOutputStream mOut;
    private boolean mShutdown;
    private boolean mWakeup;
}
