// Stand-in for the service: a plain gateway on loopback that lets the device's service link run.
// It signs devices in, creates accounts and hands each object to the module of its class ID.
// Lines "mail USER FILE" on its standard input hand it mail from outside (a MIME message file).
// Not the real service; all state is in memory.
package service;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Frames both ways: int length, short classID, short version, payload (Wire encoding). The link's
 * own class IDs: 0 sign-in [string user, password, deviceID, simID] answered by [int result (1 or
 * -1 unknown user, -2 wrong password), int userID, string mailDomain, string firstName, lastName]; 2 create account [string
 * user, password, firstName, lastName, question, answer, timeZoneID, deviceID, simID] answered by
 * [int result, int n, string suggestion * n], results as apps/registration/RegistrationCommands.
 * Anything else from a signed-in device goes to the module registered for its class ID.
 */
public class Gateway {
    static final String[] kReserved = { "admin", "root", "postmaster", "abuse", "support", "help",
                                        "info", "service", "webmaster", "hostmaster", "mail" };

    final ServerSocket mServer;
    final Map<Integer, Module> mModules = new HashMap<>();
    final Map<String, Account> mAccounts = new HashMap<>();
    final List<Session> mSessions = new ArrayList<>();
    public final MailModule mMail;
    /** The service's copy of the devices' camera pictures (a folder; property service.photos), or null. */
    public File mPhotos = System.getProperty("service.photos") == null ? null : new File(System.getProperty("service.photos"));
    int mNextUserID = 1000;

    static class Account {
        String mUser, mPassword, mFirstName, mLastName, mDeviceID, mSIMID;
        int mUserID;
    }

    public Gateway(int port) {
        try {
            mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        // the modules, one line each
        IMModule im = new IMModule(this);
        register(53, im);
        register(54, im);
        register(6, im);
        register(61, im);
        SyncModule sync = new SyncModule(this);
        register(32, sync);
        register(34, sync);
        register(30, sync);
        register(7, sync);
        mMail = new MailModule(this);
        register(4, mMail);
        register(9, mMail);
        register(60, new BrowserModule(this));
        register(23, new SettingsModule(this));
    }

    public int port() {
        return mServer.getLocalPort();
    }

    /** Accepts devices on a daemon thread, each read on one of its own. */
    public void start() {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = mServer.accept();
                    Session session = new Session(this, s);
                    Thread reader = new Thread(session::run, "gateway session");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "gateway");
        t.setDaemon(true);
        t.start();
    }

    public void register(int classID, Module m) {
        mModules.put(classID, m);
    }

    /** The signed-in connections of the user. */
    public synchronized List<Session> sessionsOf(String user) {
        List<Session> l = new ArrayList<>();
        for (Session s : mSessions)
            if (s.mUser.equalsIgnoreCase(user))
                l.add(s);
        return l;
    }

    public synchronized void addAccount(String user, String password) {
        addAccount(user, password, null, null);
    }

    public synchronized void addAccount(String user, String password, String firstName, String lastName) {
        Account a = new Account();
        a.mUser = user;
        a.mPassword = password;
        a.mFirstName = firstName;
        a.mLastName = lastName;
        a.mUserID = mNextUserID++;
        mAccounts.put(user.toLowerCase(), a);
    }

    /** Whether userID is an account's and password its password (the web proxy's sign-in). */
    public synchronized boolean checkUser(int userID, String password) {
        for (Account a : mAccounts.values())
            if (a.mUserID == userID)
                return a.mPassword.equals(password);
        return false;
    }

    public synchronized boolean hasAccount(String user) {
        return mAccounts.containsKey(user.toLowerCase());
    }

    /** Mail from outside (a MIME message) for the account: null when delivered, else why not. */
    public String mail(String user, java.io.InputStream mime) throws IOException {
        return mMail.deliver(user, mime);
    }

    public String mailDomain() {
        return "sim.example";
    }

    void receive(Session from, int classID, int version, byte[] payload) throws IOException {
        DataInputStream in = Wire.in(payload);
        if (classID == 0) {
            signIn(from, Wire.readString(in), Wire.readString(in), Wire.readString(in));
            return;
        }
        if (classID == 2) {
            String[] f = new String[9];
            for (int i = 0; i < f.length; i++)
                f[i] = Wire.readString(in);
            Wire.Payload p = new Wire.Payload();
            List<String> suggestions = new ArrayList<>();
            p.out.writeInt(createAccount(f, suggestions));
            p.out.writeInt(suggestions.size());
            for (String s : suggestions)
                Wire.writeString(p.out, s);
            from.send(2, 1, p.bytes());
            return;
        }
        Module m = mModules.get(classID);
        if (from.mUser == null || m == null) {
            System.err.println("gateway: dropped class " + classID + (m == null ? ": no module" : ": not signed in"));
            return;
        }
        m.receive(from, classID, version, payload);
    }

    private void signIn(Session from, String user, String password, String deviceID) throws IOException {
        int result;
        Account a;
        synchronized (this) {
            a = user == null ? null : mAccounts.get(user.toLowerCase());
            result = a == null ? -1 : !a.mPassword.equals(password) ? -2 : 1;
            if (result == 1) {
                from.mUser = a.mUser;
                from.mDeviceID = deviceID == null ? a.mUser : deviceID;
                from.mUserID = a.mUserID;
                if (!mSessions.contains(from))
                    mSessions.add(from);
            }
        }
        Wire.Payload p = new Wire.Payload();
        p.out.writeInt(result);
        p.out.writeInt(result == 1 ? a.mUserID : 0);
        Wire.writeString(p.out, result == 1 ? mailDomain() : null);
        Wire.writeString(p.out, result == 1 && a.mFirstName != null ? a.mFirstName : "");
        Wire.writeString(p.out, result == 1 && a.mLastName != null ? a.mLastName : "");
        from.send(0, 1, p.bytes());
    }

    /** f: user, password, first, last, question, answer, time zone, device ID, SIM ID. */
    synchronized int createAccount(String[] f, List<String> suggestions) {
        String user = f[0] == null ? "" : f[0], device = f[7], sim = f[8];
        if (!validName(user))
            return -1;
        Account same = mAccounts.get(user.toLowerCase());
        for (Account a : mAccounts.values()) {
            if (device != null && device.equals(a.mDeviceID))
                return a == same && a.mPassword.equals(f[1]) ? 100 : -3;
            if (sim != null && sim.equals(a.mSIMID))
                return -4;
        }
        if (sim == null || sim.isEmpty())
            return -5;
        if (same != null && same.mPassword.equals(f[1]) && same.mDeviceID == null) {
            same.mDeviceID = device;
            same.mSIMID = sim;
            return 100;
        }
        boolean reserved = java.util.Arrays.asList(kReserved).contains(user.toLowerCase());
        if (same != null || reserved) {
            suggest(user, f[2], f[3], suggestions);
            return reserved ? -6 : -2;
        }
        addAccount(user, f[1], f[2], f[3]);
        Account a = mAccounts.get(user.toLowerCase());
        a.mDeviceID = device;
        a.mSIMID = sim;
        return 1;
    }

    /** Up to four free names near the wanted one and the user's names. */
    private void suggest(String user, String first, String last, List<String> out) {
        List<String> tries = new ArrayList<>();
        if (first != null && last != null) {
            tries.add(first + last);
            tries.add(first + "." + last);
            tries.add(first.isEmpty() ? last : first.charAt(0) + last);
        }
        for (int i = 1; i < 100; i++)
            tries.add(user + i);
        for (String t : tries) {
            t = t.toLowerCase().replace(" ", "");
            if (out.size() < 4 && validName(t) && !mAccounts.containsKey(t) && !out.contains(t)
                && !java.util.Arrays.asList(kReserved).contains(t))
                out.add(t);
        }
    }

    /** 2 to 32 letters, digits, '.', '_' or '-', starting with a letter. */
    static boolean validName(String s) {
        return s.matches("[A-Za-z][A-Za-z0-9._-]{1,31}");
    }

    /**
     * Offers a system upgrade to the user's devices that are signed in (class ID 3): [string
     * label, string message (null: the device's own), binary image, int CRC-32 of the image].
     */
    public void offerUpgrade(String user, String version) throws IOException {
        byte[] image = ("system image " + version).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(image);
        Wire.Payload p = new Wire.Payload();
        Wire.writeString(p.out, "System " + version);
        Wire.writeString(p.out, null);
        Wire.writeBinary(p.out, image);
        p.out.writeInt((int)crc.getValue());
        for (Session s : sessionsOf(user))
            s.send(3, 1, p.bytes());
    }

    synchronized void closed(Session s) {
        mSessions.remove(s);
    }

    /**
     * args[0] = port; accounts to start with as further args user:password[:first:last]. Reads
     * commands from its input: "upgrade USER VERSION" offers that system upgrade to the user's
     * devices; "mail USER FILE" delivers a MIME message file (mail from outside).
     */
    public static void main(String[] args) throws Exception {
        Gateway g = new Gateway(args.length > 0 ? Integer.parseInt(args[0]) : 25025);
        for (int i = 1; i < args.length; i++) {
            String[] up = args[i].split(":", 4);
            g.addAccount(up[0], up[1], up.length > 2 ? up[2] : null, up.length > 3 ? up[3] : null);
        }
        g.start();
        System.err.println("gateway on 127.0.0.1:" + g.port());
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] f = line.trim().split("\\s+", 3);
            if (f.length == 3 && f[0].equals("mail"))
                try (java.io.InputStream mime = new java.io.FileInputStream(f[2])) {
                    String refused = g.mail(f[1], mime);
                    System.err.println(refused == null ? "delivered to " + f[1] : "not delivered: " + refused);
                } catch (IOException e) {
                    System.err.println("not delivered: " + e);
                }
            if (f[0].equals("upgrade") && f.length == 3)
                g.offerUpgrade(f[1], f[2]);
        }
        Thread.currentThread().join();
    }
}
