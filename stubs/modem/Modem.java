// Stand-in for the phone's radio modem and the network behind it: an AT command interpreter on
// loopback, one TCP connection per simulator (com.danger.ATInterface.ModemPort). Each line has its
// own number and SIM (PIN and PUK, phone books, message store, call meters) and its network
// services (forwarding, barring, call waiting, caller ID, voicemail number); an SMSC routes text
// messages between the lines, and calls ring from one line to another as those services say. A
// control port lets a person or a test text or ring a line. Not a real modem or network; all
// state is in memory.
package modem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lines get the numbers 5550001, 5550002, ... in the order they first connect; a line keeps its SIM
 * and services while its simulator is away, and the next simulator to connect takes the first line
 * that is free. 5550000 is the network's voicemail, which answers every call. Control commands,
 * one a line, answered OK or ERROR: "lines" (the connected numbers, then OK), "sms TO FROM TEXT",
 * "flash TO FROM TEXT" (a class 0 message), "voicemail TO 1|0" (message waiting on or off), "call
 * TO FROM", "hangup TO" (the far end of TO's calls hangs up), "at TO COMMAND" (an AT command on
 * TO's SIM and services, as if its simulator sent it; its answer lines come before OK or ERROR).
 */
public class Modem {
    /** Message slots on each SIM: as many as the SMS app counts on when it does not ask (AT+CPMS). */
    static final int kSimSize = 30;
    static final int kBookSize = 50;
    static final String kVoicemail = "5550000";
    /** The networks AT+COPS=? finds: stat (1 available, 3 forbidden), long, short and numeric names. */
    static final String[][] kOperators = { { "1", "Loopback", "Loop", "00101" }, { "3", "Elsewhere", "Else", "00102" } };
    /** +CME ERROR codes and their words (AT+CMEE=2). */
    static final String[] kErrors = { "3", "operation not allowed", "4", "operation not supported", "10", "SIM not inserted",
        "11", "SIM PIN required", "12", "SIM PUK required", "13", "SIM failure", "16", "incorrect password",
        "17", "SIM PIN2 required", "18", "SIM PUK2 required", "20", "memory full", "21", "invalid index",
        "30", "no network service" };

    final ServerSocket mServer;
    final ServerSocket mControl;
    final List<Line> mLines = new ArrayList<>();
    int mNextNumber = 5550001;
    int mNextReference;

    /** port and controlPort 0 take free ports. */
    public Modem(int port, int controlPort) throws IOException {
        mServer = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        mControl = new ServerSocket(controlPort, 10, InetAddress.getLoopbackAddress());
    }

    public int port() { return mServer.getLocalPort(); }

    public int controlPort() { return mControl.getLocalPort(); }

    public void start() {
        daemon(() -> {
            while (true) {
                Socket s = mServer.accept();
                Line line = null;
                synchronized (this) {
                    for (Line l : mLines)
                        if (line == null && l.mOut == null)
                            line = l;
                    if (line == null)
                        mLines.add(line = new Line(String.valueOf(mNextNumber++)));
                    line.connect(s);
                }
                Line l = line;
                daemon(() -> l.run(s));
            }
        });
        daemon(() -> {
            while (true) {
                Socket s = mControl.accept();
                daemon(() -> control(s));
            }
        });
    }

    /** The numbers of the connected lines, first made first. */
    public synchronized List<String> numbers() {
        List<String> n = new ArrayList<>();
        for (Line l : mLines)
            if (l.mOut != null)
                n.add(l.mNumber);
        return n;
    }

    static void daemon(Loop body) {
        Thread t = new Thread(() -> {
            try {
                body.run();
            } catch (IOException e) {
                // the connection ended
            } catch (InterruptedException e) {
                // a timer was stopped
            }
        });
        t.setDaemon(true);
        t.start();
    }

    interface Loop {
        void run() throws IOException, InterruptedException;
    }

    synchronized Line find(String number) {
        String digits = number.startsWith("+") ? number.substring(1) : number;
        for (Line l : mLines)
            if (l.mNumber.equals(digits))
                return l;
        return null;
    }

    /** The comma-separated fields after '=', without their quotes; an empty field is "". */
    static List<String> args(String cmd) {
        List<String> a = new ArrayList<>();
        StringBuilder f = new StringBuilder();
        boolean quoted = false;
        for (char c : cmd.substring(cmd.indexOf('=') + 1).toCharArray()) {
            if (c == '"')
                quoted = !quoted;
            else if (c == ',' && !quoted) {
                a.add(f.toString().trim());
                f.setLength(0);
            } else
                f.append(c);
        }
        a.add(f.toString().trim());
        return a;
    }

    static String arg(List<String> a, int i) {
        return i < a.size() ? a.get(i) : "";
    }

    static int intArg(List<String> a, int i, int absent) {
        try {
            return Integer.parseInt(arg(a, i));
        } catch (NumberFormatException e) {
            return absent;
        }
    }

    static String quote(String s) {
        return "\"" + s + "\"";
    }

    static int type(String number) {
        return number.startsWith("+") ? 145 : 129;
    }

    // ---- control channel

    void control(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        PrintWriter out = new PrintWriter(s.getOutputStream(), true);
        String cmd;
        while ((cmd = in.readLine()) != null) {
            String[] w = cmd.trim().split(" ", 4);
            boolean ok = false;
            if (w[0].equals("lines")) {
                for (String n : numbers())
                    out.println(n);
                ok = true;
            } else if ((w[0].equals("sms") || w[0].equals("flash")) && w.length == 4) {
                ok = text(w[1], w[2], w[3], w[0].equals("flash"));
            } else if (w[0].equals("voicemail") && w.length == 3) {
                ok = voicemail(w[1], w[2].equals("1"));
            } else if (w[0].equals("call") && w.length == 3) {
                Line to = find(w[1]);
                if (to != null) {
                    synchronized (this) {
                        ok = route(new Call(null, w[1], false, 2), w[1], w[2], 0) == null;
                    }
                }
            } else if (w[0].equals("hangup") && w.length == 2) {
                Line to = find(w[1]);
                if (to != null)
                    to.farEndHangsUp();
                ok = to != null;
            } else if (w[0].equals("at") && w.length >= 3) {
                Line to = find(w[1]);
                if (to != null) {
                    String answer = to.command(cmd.trim().split(" ", 3)[2], null).trim();
                    ok = answer.endsWith("OK");
                    if (ok)
                        answer = answer.substring(0, answer.length() - 2).trim();
                    if (!answer.isEmpty())
                        out.println(answer.replaceAll("\r\n(\r\n)?", "\n"));
                }
            }
            out.println(ok ? "OK" : "ERROR");
        }
        s.close();
    }

    /** A message from any number to a line, in the GSM 7-bit alphabet or else UCS-2; false if there is no such line. */
    public boolean text(String to, String from, String text, boolean flash) {
        Line line = find(to);
        if (line == null)
            return false;
        boolean gsm = true;
        for (char c : text.toCharArray())
            gsm &= Pdu.septet(c) != '?' || c == '?';
        int dcs = (gsm ? 0 : 0x08) | (flash ? 0x10 : 0);
        String ud = gsm ? Pdu.pack7(text) : Pdu.ucs2(text);
        line.deliver(Pdu.deliver(from, 0, dcs, gsm ? text.length() : ud.length() / 2, ud, false), flash);
        return true;
    }

    /** The voicemail's message waiting indication (DCS group 1100: told, not stored). */
    public boolean voicemail(String to, boolean waiting) {
        Line line = find(to);
        if (line == null)
            return false;
        String text = waiting ? "New voicemail" : "No voicemail";
        line.deliver(Pdu.deliver(kVoicemail, 0, waiting ? 0xC8 : 0xC0, text.length(), Pdu.pack7(text), false), true);
        return true;
    }

    /** The SMSC: a SUBMIT PDU (without its SMSC address) goes as a DELIVER to its recipient. */
    int submit(Line from, String tpdu) {
        Pdu.Submit s = Pdu.parseSubmit(tpdu);
        Line to = find(s.mDestination);
        if (to != null)
            to.deliver(Pdu.deliver(from.mNumber, s.mPID, s.mDCS, s.mUDL, s.mUD, s.mUDHI), false);
        synchronized (this) {
            return mNextReference++ & 0xFF;
        }
    }

    // ---- the network's call routing (guarded by the Modem)

    /**
     * Routes the caller's call to number as the called line's services say: forwarded, barred,
     * waiting, busy or ringing. Returns null once it rings (or reached voicemail), else the word the
     * caller hears (NO CARRIER, BUSY) with the cause left in the caller's line.
     */
    String route(Call out, String number, String from, int hops) {
        Line caller = out.mLine;
        if (number.equals(kVoicemail)) {
            out.mStat = 0;
            out.mConnected = System.currentTimeMillis();
            out.mMailbox = hops == 0 ? caller : find(out.mForwardedFrom);
            return null;
        }
        Line to = find(number);
        if (to == null || to == caller || hops > 4)
            return fail(caller, "The called number was unobtainable", "NO CARRIER");
        if (to.mForward[0] != null && to.mForwardOn[0])
            return forward(out, to, 0, from, hops);
        if (!to.reachable())
            return to.mForward[3] != null && to.mForwardOn[3] ? forward(out, to, 3, from, hops)
                : fail(caller, "The called number was unobtainable", "NO CARRIER");
        if (to.mBarred.contains("AI")) {
            if (caller != null && caller.mCssi)
                caller.later("+CSSI: 6");
            return fail(caller, "Facility Rejected", "NO CARRIER");
        }
        boolean busy = !to.mCalls.isEmpty();
        boolean waits = busy && (to.mWaitingClasses & 1) != 0 && to.mCalls.size() < 7;
        for (Call c : to.mCalls)
            waits &= c.mStat != 4 && c.mStat != 5;
        if (busy && !waits)
            return to.mForward[1] != null && to.mForwardOn[1] ? forward(out, to, 1, from, hops)
                : fail(caller, "The called number was busy", "BUSY");
        boolean hidden = caller != null && caller.mClir == 1;
        Call in = new Call(to, hidden ? "" : from, true, waits ? 5 : 4);
        to.mCalls.add(in);
        in.mPeer = out;
        out.mPeer = in;
        out.mStat = 3;
        if (out.mForwardedFrom != null && to.mCssu)
            to.unsolicited("+CSSU: 0");
        if (waits) {
            if (to.mCcwaShow)
                to.unsolicited("+CCWA: " + quote(in.mNumber) + "," + (hidden ? 128 : type(from)) + ",1");
        } else {
            to.unsolicited("RING");
            if (to.mClipShow)
                to.unsolicited("+CLIP: " + quote(in.mNumber) + "," + (hidden ? 128 : type(from)));
        }
        if (to.mForward[2] != null && to.mForwardOn[2]) {
            int seconds = to.mNoReplyTime;
            daemon(() -> {
                Thread.sleep(seconds * 1000L);
                noReply(in, from, hops);
            });
        }
        return null;
    }

    /** A call still ringing when the called line's no-reply time is up goes to its forward-to number. */
    synchronized void noReply(Call in, String from, int hops) {
        if (in.mPeer == null || in.mStat != 4 && in.mStat != 5)
            return;
        in.mLine.unsolicited("NO CARRIER");
        divert(in, 2, from, hops);
    }

    /**
     * The ringing call in leaves its line for the number that the line forwards to for reason; with
     * none, the caller hears BUSY, as from a busy line.
     */
    void divert(Call in, int reason, String from, int hops) {
        Call out = in.mPeer;
        in.mLine.mCalls.remove(in);
        in.mPeer = out.mPeer = null;
        String word = in.mLine.mForward[reason] != null && in.mLine.mForwardOn[reason] ? forward(out, in.mLine, reason, from, hops)
            : fail(out.mLine, "The called number was busy", "BUSY");
        if (word != null && out.mLine != null) {
            out.mLine.mCalls.remove(out);
            out.mLine.unsolicited(word);
        }
    }

    String forward(Call out, Line from, int reason, String number, int hops) {
        out.mForwardedFrom = from.mNumber;
        if (out.mLine != null && out.mLine.mCssi)
            out.mLine.later("+CSSI: 2");
        return route(out, from.mForward[reason], number, hops + 1);
    }

    static String fail(Line caller, String cause, String word) {
        if (caller != null)
            caller.mCause = cause;
        return word;
    }

    // ---- one simulator's line

    class Line {
        final String mNumber;
        OutputStream mOut;
        final String[] mPDUs = new String[kSimSize + 1];  // slot 1.. : the PDU with its SMSC part
        final int[] mStat = new int[kSimSize + 1];          // 0 unread, 1 read, 2 unsent, 3 sent
        final List<Call> mCalls = new ArrayList<>();
        // the SIM
        String mPin = "1111", mPuk = "11111111", mPin2 = "2222", mPuk2 = "22222222";
        int mPinLeft = 3, mPukLeft = 2, mPin2Left = 3;
        boolean mPinEnabled;
        String mSimState = "READY";                     // READY, SIM PIN, SIM PUK, BLOCKED
        final String[][] mSM = new String[kBookSize + 1][]; // phone book entries: number, name
        final String[][] mON = new String[2][];          // own numbers
        String[][] mBook = mSM;
        int mAcm, mAcmMax;
        String mVoicemailNumber = kVoicemail;
        // network services
        final String[] mForward = new String[4];         // unconditional, busy, no reply, unreachable
        final boolean[] mForwardOn = new boolean[4];
        int mNoReplyTime = 20;
        String mBarPassword = "0000";
        final Set<String> mBarred = new HashSet<>();
        int mWaitingClasses = 1;
        int mClir;
        // the device's settings, reset when it connects
        boolean mEcho, mClipShow, mCcwaShow, mCssi, mCssu, mMuted, mRadioOn, mRegistered;
        int mCmee, mCreg, mCopsFormat, mVolume, mMic;
        String mOperator = kOperators[0][3];
        boolean mManual;
        String mCause = "No cause was given";

        Line(String number) {
            mNumber = number;
            mON[1] = new String[] { number, "" };
        }

        /** A simulator takes the line: the SIM powers up, locked if its PIN is on. */
        void connect(Socket s) throws IOException {
            mOut = s.getOutputStream();
            mEcho = mRadioOn = mRegistered = true;
            mClipShow = mCcwaShow = mCssi = mCssu = mMuted = mManual = false;
            mCmee = mCreg = mCopsFormat = mMic = 0;
            mOperator = kOperators[0][3];
            if (mPinEnabled && mSimState.equals("READY"))
                mSimState = "SIM PIN";
        }

        boolean reachable() {
            return mOut != null && mRadioOn && mRegistered && mSimState.equals("READY");
        }

        void run(Socket s) throws IOException {
            try {
                InputStream in = s.getInputStream();
                StringBuilder sb = new StringBuilder();
                int c;
                while ((c = in.read()) >= 0) {
                    if (c == '\r') {
                        String cmd = sb.toString().trim();
                        sb.setLength(0);
                        if (mEcho)
                            send(cmd + "\r");
                        if (cmd.length() > 0)
                            send(command(cmd, in));
                    } else if (c != '\n') {
                        sb.append((char)c);
                    }
                }
            } finally {
                hangUpAll();
                synchronized (Modem.this) {
                    mOut = null;
                }
            }
        }

        synchronized void send(String s) throws IOException {
            if (mOut != null) {
                mOut.write(s.getBytes(StandardCharsets.ISO_8859_1));
                mOut.flush();
            }
        }

        void unsolicited(String s) {
            try {
                send("\r\n" + s + "\r\n");
            } catch (IOException e) {
                // the simulator went away
            }
        }

        /** An unsolicited line sent after the answer of the command being run. */
        void later(String s) {
            daemon(() -> {
                Thread.sleep(300);
                unsolicited(s);
            });
        }

        String cme(int code) {
            if (mCmee == 0)
                return "ERROR";
            for (int i = 0; i < kErrors.length; i += 2)
                if (kErrors[i].equals(String.valueOf(code)))
                    return "+CME ERROR: " + (mCmee == 2 ? kErrors[i + 1] : kErrors[i]);
            return "+CME ERROR: " + code;
        }

        /** The error a command that needs the SIM gets while it is locked; null when it is ready. */
        String simError(boolean sms) {
            switch (mSimState) {
            case "READY": return null;
            case "SIM PIN": return sms ? "+CMS ERROR: 311" : cme(11);
            case "SIM PUK": return sms ? "+CMS ERROR: 316" : cme(12);
            default: return sms ? "+CMS ERROR: 313" : cme(13);
            }
        }

        /** Runs one command line; its answer with the final result. in is null for the control port. */
        String command(String cmd, InputStream in) throws IOException {
            String u = cmd.toUpperCase();
            List<String> a = args(cmd);
            StringBuilder r = new StringBuilder();
            String result;
            synchronized (Modem.this) {
                result = sim(u, a, r);
                if (result == null)
                    result = call(u, a, r);
                if (result == null)
                    result = services(u, a, r);
                if (result == null)
                    result = device(u, a, r);
            }
            if (result == null)
                result = messages(u, in, r);
            String body = r.toString();
            if (body.endsWith("\r\n"))
                body = body.substring(0, body.length() - 2);
            return (body.length() > 0 ? "\r\n" + body + "\r\n" : "") + "\r\n" + result + "\r\n";
        }

        // ---- the SIM: PIN, PUK, PIN2, phone books, files, call meters

        String sim(String u, List<String> a, StringBuilder r) {
            if (u.equals("AT+CPIN?")) {
                if (mSimState.equals("BLOCKED"))
                    return cme(13);
                r.append("+CPIN: ").append(mSimState);
            } else if (u.startsWith("AT+CPIN=")) {
                return enterPin(arg(a, 0), a.size() > 1 ? arg(a, 1) : null);
            } else if (u.startsWith("AT+CLCK=\"SC\"")) {
                int mode = intArg(a, 1, -1);
                if (mode == 2) {
                    r.append("+CLCK: ").append(mPinEnabled ? 1 : 0);
                    return "OK";
                }
                String e = simError(false);
                if (e != null)
                    return e;
                e = checkPin(arg(a, 2));
                if (e == null)
                    mPinEnabled = mode == 1;
                return e != null ? e : "OK";
            } else if (u.startsWith("AT+CPWD=\"SC\"")) {
                String e = simError(false);
                if (e == null)
                    e = checkPin(arg(a, 1));
                if (e == null)
                    mPin = arg(a, 2);
                return e != null ? e : "OK";
            } else if (u.startsWith("AT+CPWD=\"P2\"")) {
                String e = checkPin2(arg(a, 1));
                if (e == null)
                    mPin2 = arg(a, 2);
                return e != null ? e : "OK";
            } else if (u.startsWith("AT+CPBS") || u.startsWith("AT+CPBR") || u.startsWith("AT+CPBW") || u.equals("AT+CNUM")
                       || u.startsWith("AT+CRSM") || u.startsWith("AT+CACM") || u.startsWith("AT+CAMM")) {
                String e = simError(false);
                return e != null ? e : files(u, a, r);
            } else {
                return null;
            }
            return "OK";
        }

        /**
         * AT+CPIN: the PIN while one is asked for, or the PUK and a new PIN while the PIN is blocked,
         * or the PUK2 and a new PIN2 while the PIN2 is blocked.
         */
        String enterPin(String code, String newPin) {
            if (mSimState.equals("READY") && newPin != null && mPin2Left == 0) {
                if (!code.equals(mPuk2))
                    return cme(16);
                mPin2 = newPin;
                mPin2Left = 3;
                return "OK";
            }
            if (mSimState.equals("SIM PIN")) {
                String e = checkPin(code);
                if (e == null)
                    mSimState = "READY";
                return e != null ? e : "OK";
            }
            if (mSimState.equals("SIM PUK") && newPin != null) {
                if (!code.equals(mPuk)) {
                    if (--mPukLeft == 0)
                        mSimState = "BLOCKED";
                    return cme(16);
                }
                mPin = newPin;
                mPinLeft = 3;
                mPukLeft = 2;
                mSimState = "READY";
                return "OK";
            }
            return mSimState.equals("BLOCKED") ? cme(13) : cme(3);
        }

        /** A wrong PIN counts down; the third blocks it until the PUK is given. */
        String checkPin(String code) {
            if (code.equals(mPin)) {
                mPinLeft = 3;
                return null;
            }
            if (--mPinLeft == 0)
                mSimState = "SIM PUK";
            return cme(16);
        }

        String checkPin2(String code) {
            if (mPin2Left == 0)
                return cme(18);
            if (code.equals(mPin2)) {
                mPin2Left = 3;
                return null;
            }
            mPin2Left--;
            return cme(16);
        }

        String files(String u, List<String> a, StringBuilder r) {
            if (u.startsWith("AT+CPBS=?")) {
                r.append("+CPBS: (\"SM\",\"ON\")");
            } else if (u.startsWith("AT+CPBS?")) {
                r.append("+CPBS: ").append(quote(mBook == mSM ? "SM" : "ON")).append(',').append(used(mBook))
                 .append(',').append(mBook.length - 1);
            } else if (u.startsWith("AT+CPBS=")) {
                String book = arg(a, 0);
                if (!book.equals("SM") && !book.equals("ON"))
                    return cme(4);
                mBook = book.equals("SM") ? mSM : mON;
            } else if (u.startsWith("AT+CPBR=?")) {
                r.append("+CPBR: (1-").append(mBook.length - 1).append("),40,16");
            } else if (u.startsWith("AT+CPBR=")) {
                int first = intArg(a, 0, 0), last = intArg(a, 1, first);
                if (first < 1 || last >= mBook.length || last < first)
                    return cme(21);
                for (int i = first; i <= last; i++)
                    if (mBook[i] != null)
                        r.append("+CPBR: ").append(i).append(',').append(quote(mBook[i][0])).append(',')
                         .append(type(mBook[i][0])).append(',').append(quote(mBook[i][1])).append("\r\n");
            } else if (u.startsWith("AT+CPBW=")) {
                int i = intArg(a, 0, 0);
                for (int j = 1; i == 0 && j < mBook.length; j++)
                    if (mBook[j] == null)
                        i = j;
                if (i == 0 && arg(a, 0).isEmpty())
                    return cme(20);
                if (i < 1 || i >= mBook.length)
                    return cme(21);
                mBook[i] = a.size() > 1 ? new String[] { arg(a, 1), arg(a, 3) } : null;
            } else if (u.equals("AT+CNUM")) {
                for (int i = 1; i < mON.length; i++)
                    if (mON[i] != null)
                        r.append("+CNUM: ").append(quote(mON[i][1])).append(',').append(quote(mON[i][0])).append(',')
                         .append(type(mON[i][0])).append("\r\n");
            } else if (u.startsWith("AT+CRSM=")) {
                // READ BINARY of the SIM service table (EF SST, 6F38); no other file is kept
                if (intArg(a, 0, 0) != 176 || intArg(a, 1, 0) != 0x6F38) {
                    r.append("+CRSM: 106,130");
                    return "OK";
                }
                // services on: 1 PIN disabling, 2 phone book, 4 messages, 5 call charges, 11 own number
                int[] on = { 1, 2, 4, 5, 11 };
                byte[] sst = new byte[4];
                for (int s : on)
                    sst[(s - 1) / 4] |= 3 << (2 * ((s - 1) % 4));
                StringBuilder hex = new StringBuilder();
                for (int i = 0; i < Math.min(sst.length, intArg(a, 4, sst.length)); i++)
                    hex.append(Pdu.hex(sst[i]));
                r.append("+CRSM: 144,0,").append(quote(hex.toString()));
            } else if (u.equals("AT+CACM?")) {
                r.append("+CACM: ").append(quote(String.format("%06X", mAcm)));
            } else if (u.startsWith("AT+CACM=")) {
                String e = checkPin2(arg(a, 0));
                if (e != null)
                    return e;
                mAcm = 0;
            } else if (u.equals("AT+CAMM?")) {
                r.append("+CAMM: ").append(quote(String.format("%06X", mAcmMax)));
            } else if (u.startsWith("AT+CAMM=")) {
                String e = checkPin2(arg(a, 1));
                if (e != null)
                    return e;
                mAcmMax = Integer.parseInt(arg(a, 0), 16);
            } else {
                return cme(4);
            }
            return "OK";
        }

        int used(String[][] book) {
            int n = 0;
            for (String[] e : book)
                n += e != null ? 1 : 0;
            return n;
        }

        // ---- calls

        String call(String u, List<String> a, StringBuilder r) {
            if (u.startsWith("ATD")) {
                return dial(u.substring(3).replace(";", "").trim());
            } else if (u.equals("ATA")) {
                return answer() ? "OK" : "NO CARRIER";
            } else if (u.equals("ATH") || u.equals("ATH0") || u.equals("AT+CHUP")) {
                for (Call c : new ArrayList<>(mCalls))
                    if (c.mStat == 4 || c.mStat == 5)
                        refuse(c);
                hangUpAll();
            } else if (u.equals("AT+CLCC")) {
                for (Call c : mCalls) {
                    int mpty = 0;
                    for (Call o : mCalls)
                        mpty += o.mConference && c.mConference ? 1 : 0;
                    r.append("+CLCC: ").append(c.mIndex).append(',').append(c.mIncoming ? 1 : 0).append(',')
                     .append(c.mStat).append(",0,").append(mpty > 1 ? 1 : 0).append(',').append(quote(c.mNumber))
                     .append(',').append(c.mNumber.isEmpty() ? 128 : type(c.mNumber)).append("\r\n");
                }
            } else if (u.startsWith("AT+CHLD=")) {
                return hold(u.substring(8));
            } else if (u.startsWith("AT+VTS=")) {
                // the tone reaches the far end of the active call
                Call c = active();
                if (c == null)
                    return cme(3);
                if (c.mPeer != null && c.mPeer.mLine != null)
                    c.mPeer.mLine.unsolicited("+DTMF: " + arg(a, 0));
            } else if (u.equals("AT+CEER")) {
                r.append("+CEER: ").append(quote(mCause));
            } else if (u.startsWith("AT+CMUT=")) {
                mMuted = intArg(a, 0, 0) == 1;
            } else if (u.equals("AT+CMUT?")) {
                r.append("+CMUT: ").append(mMuted ? 1 : 0);
            } else {
                return null;
            }
            return "OK";
        }

        Call active() {
            for (Call c : mCalls)
                if (c.mStat == 0)
                    return c;
            return null;
        }

        String dial(String number) {
            boolean emergency = number.equals("112") || number.equals("911");
            String e = emergency ? null : simError(false);
            if (e != null)
                return e;
            if (!mRadioOn || !mRegistered)
                return fail(this, "There was no radio path available", "NO CARRIER");
            if (mAcmMax > 0 && mAcm >= mAcmMax && !emergency)
                return fail(this, "ACM limit exceeded", "NO CARRIER");
            if (mBarred.contains("AO") || number.startsWith("+") && (mBarred.contains("OI") || mBarred.contains("OX"))) {
                if (mCssi)
                    later("+CSSI: 5");
                return fail(this, "Facility Rejected", "NO CARRIER");
            }
            if (mCssi && mForwardOn[0])
                later("+CSSI: 0");
            else if (mCssi && (mForwardOn[1] || mForwardOn[2] || mForwardOn[3]))
                later("+CSSI: 1");
            Call out = new Call(this, number, false, 2);
            mCalls.add(out);
            String word = emergency ? null : route(out, number, mNumber, 0);
            if (emergency) {
                out.mStat = 0;
                out.mConnected = System.currentTimeMillis();
            }
            if (word == null)
                return "OK";
            mCalls.remove(out);
            if (!word.equals("BUSY"))
                return word;
            // a busy line is heard once the call is under way
            later("BUSY");
            mCalls.add(out);
            daemon(() -> {
                Thread.sleep(200);
                synchronized (Modem.this) {
                    mCalls.remove(out);
                }
            });
            return "OK";
        }

        boolean answer() {
            for (Call c : mCalls)
                if (c.mStat == 4 || c.mStat == 5) {
                    for (Call o : mCalls)
                        if (o.mStat == 0)
                            o.mStat = 1;
                    c.connect();
                    return true;
                }
            return false;
        }

        /** A ringing call that the device refuses is one the line is busy for: its busy forwarding takes it. */
        void refuse(Call c) {
            divert(c, 1, c.mPeer.mLine != null ? c.mPeer.mLine.mNumber : c.mNumber, 0);
        }

        void hangUpAll() {
            synchronized (Modem.this) {
                for (Call c : new ArrayList<>(mCalls))
                    c.end();
            }
        }

        void farEndHangsUp() {
            synchronized (Modem.this) {
                for (Call c : new ArrayList<>(mCalls)) {
                    c.end();
                    unsolicited("NO CARRIER");
                }
            }
        }

        /**
         * AT+CHLD: 0 refuses the waiting call, else ends the held ones; 1 ends the active calls and takes the
         * waiting (else held) one; 1x ends call x; 2 holds the active calls and takes the waiting (else
         * held) ones; 2x holds all but call x; 3 joins the active and held calls in a conference.
         */
        String hold(String arg) {
            Call waiting = null;
            for (Call c : mCalls)
                if (c.mStat == 5 || c.mStat == 4)
                    waiting = c;
            List<Call> calls = new ArrayList<>(mCalls);
            if (arg.equals("0")) {
                for (Call c : calls)
                    if (waiting != null ? c == waiting : c.mStat == 1) {
                        c.mLine.mCause = "No cause was given";
                        if (c == waiting)
                            refuse(c);
                        else
                            c.end();
                    }
            } else if (arg.equals("1") || arg.equals("2")) {
                for (Call c : calls)
                    if (c.mStat == 0 || c.mStat == 1) {
                        if (arg.equals("1") && c.mStat == 0)
                            c.end();
                        else if (arg.equals("2") || waiting == null)
                            c.mStat = waiting == null && c.mStat == 1 ? 0 : 1;
                    }
                if (waiting != null)
                    waiting.connect();
            } else if (arg.length() == 2 && (arg.charAt(0) == '1' || arg.charAt(0) == '2')) {
                Call x = null;
                for (Call c : calls)
                    if (c.mIndex == arg.charAt(1) - '0')
                        x = c;
                if (x == null)
                    return cme(3);
                if (arg.charAt(0) == '1') {
                    x.end();
                } else {
                    for (Call c : calls)
                        if (c.mStat == 0 && c != x)
                            c.mStat = 1;
                    x.mConference = false;
                    if (x.mStat == 4 || x.mStat == 5)
                        x.connect();
                    else
                        x.mStat = 0;
                }
            } else if (arg.equals("3")) {
                int joined = 0;
                for (Call c : calls)
                    joined += c.mStat == 0 || c.mStat == 1 ? 1 : 0;
                if (joined < 2)
                    return cme(3);
                for (Call c : calls)
                    if (c.mStat == 0 || c.mStat == 1) {
                        c.mStat = 0;
                        c.mConference = true;
                    }
            } else {
                return cme(4);
            }
            return "OK";
        }

        // ---- network services: forwarding, barring, waiting, caller ID, voicemail number

        String services(String u, List<String> a, StringBuilder r) {
            boolean clck = u.startsWith("AT+CLCK=") && !u.startsWith("AT+CLCK=\"PN\"");
            if (!(u.startsWith("AT+CCFC=") || clck || u.startsWith("AT+CPWD=") || u.startsWith("AT+CCWA=1,")
                  || u.startsWith("AT+CSVM") || u.startsWith("AT+CLIR") || u.startsWith("AT+CLIP")))
                return null;
            String e = u.startsWith("AT+CLIR") || u.startsWith("AT+CLIP") ? null : simError(false);
            if (e != null)
                return e;
            if (u.startsWith("AT+CCFC=")) {
                return forwarding(a, r);
            } else if (clck) {
                String fac = arg(a, 0);
                int mode = intArg(a, 1, -1);
                if (!"AO OI OX AI IR AB AG AC".contains(fac) || fac.length() != 2)
                    return cme(4);
                if (mode == 2) {
                    r.append("+CLCK: ").append(mBarred.contains(fac) ? "1,1" : "0");
                    return "OK";
                }
                if (!arg(a, 2).equals(mBarPassword))
                    return cme(16);
                if (mode == 1 && "AB AG AC".contains(fac))
                    return cme(3);
                String[] group = fac.equals("AB") ? new String[] { "AO", "OI", "OX", "AI", "IR" } : fac.equals("AG")
                    ? new String[] { "AO", "OI", "OX" } : fac.equals("AC") ? new String[] { "AI", "IR" } : new String[] { fac };
                for (String f : group)
                    if (mode == 1)
                        mBarred.add(f);
                    else
                        mBarred.remove(f);
            } else if (u.startsWith("AT+CPWD=")) {
                // the barring password; the new one twice when a fourth field is given
                if (!"AO OI OX AI IR AB AG AC".contains(arg(a, 0)))
                    return cme(4);
                if (!arg(a, 1).equals(mBarPassword))
                    return cme(16);
                if (a.size() > 3 && !arg(a, 2).equals(arg(a, 3)) || arg(a, 2).length() != 4)
                    return cme(3);
                mBarPassword = arg(a, 2);
            } else if (u.startsWith("AT+CCWA=1,")) {
                mCcwaShow = true;
                int mode = intArg(a, 1, -1), cls = intArg(a, 2, 7);
                if (mode == 2) {
                    r.append("+CCWA: ").append(mWaitingClasses != 0 ? "1," + mWaitingClasses : "0,7");
                } else if (mode == 1) {
                    mWaitingClasses |= cls;
                } else if (mode == 0) {
                    mWaitingClasses &= ~cls;
                } else {
                    return cme(4);
                }
            } else if (u.equals("AT+CSVM?")) {
                r.append("+CSVM: ").append(mVoicemailNumber.isEmpty() ? 0 : 1).append(',').append(quote(mVoicemailNumber))
                 .append(',').append(type(mVoicemailNumber));
            } else if (u.startsWith("AT+CSVM=")) {
                mVoicemailNumber = intArg(a, 0, 0) == 1 ? arg(a, 1) : "";
            } else if (u.equals("AT+CLIR?")) {
                // <m>: 3 temporary mode, presentation restricted by default; 4 ... allowed by default
                r.append("+CLIR: ").append(mClir).append(',').append(mClir == 1 ? 3 : 4);
            } else if (u.startsWith("AT+CLIR=")) {
                mClir = intArg(a, 0, 0);
            } else if (u.equals("AT+CLIP?")) {
                r.append("+CLIP: ").append(mClipShow ? 1 : 0).append(",1");     // the service is always provided
            } else if (u.startsWith("AT+CLIP=")) {
                // 1 shows the caller's number, 0 stops showing it
                int n = intArg(a, 0, 0);
                if (n != 0 && n != 1)
                    return cme(4);
                mClipShow = n == 1;
            } else {
                return cme(4);
            }
            return "OK";
        }

        /** AT+CCFC=reason,mode[,number[,type[,class[,,[,time]]]]]; reasons 4 (all) and 5 (all conditional) set several. */
        String forwarding(List<String> a, StringBuilder r) {
            int reason = intArg(a, 0, -1), mode = intArg(a, 1, -1);
            if (reason < 0 || reason > 5 || mode < 0 || mode > 4)
                return cme(4);
            String number = arg(a, 2);
            for (int i = reason == 5 ? 1 : reason == 4 ? 0 : reason; i <= (reason >= 4 ? 3 : reason); i++) {
                if (mode == 2) {
                    if (mForward[i] == null)
                        r.append("+CCFC: 0,7\r\n");
                    else
                        r.append("+CCFC: ").append(mForwardOn[i] ? 1 : 0).append(",1,").append(quote(mForward[i])).append(',')
                         .append(type(mForward[i])).append(i == 2 ? ",,," + mNoReplyTime : "").append("\r\n");
                } else if (mode == 3 || mode == 1 && !number.isEmpty()) {
                    if (number.isEmpty())
                        return cme(3);
                    mForward[i] = number;
                    mForwardOn[i] = true;
                    if (i == 2 && intArg(a, 7, 0) > 0)
                        mNoReplyTime = intArg(a, 7, 0);
                } else if (mode == 1) {
                    if (mForward[i] == null)
                        return cme(3);
                    mForwardOn[i] = true;
                } else {
                    mForwardOn[i] = false;
                    if (mode == 4)
                        mForward[i] = null;
                }
            }
            return "OK";
        }

        // ---- the device itself and its registration on the network

        String device(String u, List<String> a, StringBuilder r) {
            if (u.startsWith("ATE")) {
                // ATE1Q0V1S0=0: echo as asked, the rest as it is
                mEcho = u.length() < 4 || u.charAt(3) != '0';
            } else if (u.equals("AT") || u.startsWith("ATQ") || u.startsWith("ATV") || u.startsWith("ATS")) {
                // framing as it is
            } else if (u.startsWith("AT+CMEE=")) {
                mCmee = intArg(a, 0, 0);
            } else if (u.startsWith("AT+CCWA=")) {
                mCcwaShow = intArg(a, 0, 0) == 1;
            } else if (u.startsWith("AT+CSSN=")) {
                mCssi = intArg(a, 0, 0) == 1;
                mCssu = intArg(a, 1, 0) == 1;
            } else if (u.startsWith("AT+CREG=")) {
                mCreg = intArg(a, 0, 0);
            } else if (u.equals("AT+CREG?")) {
                r.append("+CREG: ").append(mCreg).append(',').append(reachable() ? 1 : mRadioOn && mRegistered ? 3 : 0);
            } else if (u.startsWith("AT+CLVL=")) {
                mVolume = intArg(a, 0, 0);
            } else if (u.equals("AT+CLVL?")) {
                r.append("+CLVL: ").append(mVolume);
            } else if (u.startsWith("AT+XMICCFG=")) {
                mMic = intArg(a, 0, 0);
            } else if (u.equals("AT+XMICCFG?")) {
                r.append("+XMICCFG: ").append(mMic);
            } else if (u.startsWith("AT+CGURC=") || u.startsWith("AT+VTD=") || u.startsWith("AT+STTONE=")) {
                // unsolicited call list changes, tone length, local tones: nothing to do on loopback
            } else if (u.startsWith("AT+CFUN=")) {
                mRadioOn = intArg(a, 0, 1) != 0;
                if (!mRadioOn)
                    hangUpAll();
            } else if (u.equals("AT+CFUN?")) {
                r.append("+CFUN: ").append(mRadioOn ? 1 : 0);
            } else if (u.equals("AT+CSQ")) {
                r.append("+CSQ: ").append(mRadioOn ? 20 : 99).append(",99");
            } else if (u.equals("AT+CGATT?")) {
                r.append("+CGATT: ").append(reachable() ? 1 : 0);
            } else if (u.equals("AT+CGSN")) {
                r.append(imei());
            } else if (u.equals("AT+CCID")) {
                r.append("+CCID: ").append(iccid());
            } else if (u.startsWith("AT+COPS=3,")) {
                mCopsFormat = intArg(a, 1, 0);
            } else if (u.equals("AT+COPS?")) {
                r.append("+COPS: ").append(mManual ? 1 : 0);
                for (String[] op : kOperators)
                    if (op[3].equals(mOperator) && mRegistered)
                        r.append(',').append(mCopsFormat).append(',').append(quote(op[1 + mCopsFormat]));
            } else if (u.equals("AT+COPS=?")) {
                r.append("+COPS: ");
                for (String[] op : kOperators)
                    r.append('(').append(op[3].equals(mOperator) && mRegistered ? "2" : op[0]).append(',')
                     .append(quote(op[1])).append(',').append(quote(op[2])).append(',').append(quote(op[3])).append("),");
                r.append(",(0,1,2,3,4),(0,1,2)");
            } else if (u.startsWith("AT+COPS=")) {
                return select(intArg(a, 0, -1), arg(a, 2));
            } else if (u.startsWith("AT+CLCK=\"PN\"")) {
                // the SIM is not tied to a network, so there is nothing to unlock
                if (intArg(a, 1, -1) != 2)
                    return cme(3);
                r.append("+CLCK: 0");
            } else if (u.startsWith("AT+CNMI") || u.startsWith("AT+CMGF") || u.startsWith("AT+SMSSCC")) {
                // new message indications as +CMTI, PDU mode: the only ones there are
            } else {
                return null;
            }
            return "OK";
        }

        /** AT+COPS: 0 automatic, 1 manual (a forbidden network refuses), 2 off the network. */
        String select(int mode, String plmn) {
            if (mode == 0) {
                mManual = false;
                mRegistered = true;
                mOperator = kOperators[0][3];
            } else if (mode == 1) {
                for (String[] op : kOperators)
                    if (op[3].equals(plmn) || op[1].equals(plmn)) {
                        if (op[0].equals("3"))
                            return cme(3);
                        mManual = mRegistered = true;
                        mOperator = op[3];
                        return "OK";
                    }
                return cme(30);
            } else if (mode == 2) {
                mRegistered = false;
                hangUpAll();
            } else {
                return cme(4);
            }
            if (mCreg > 0)
                later("+CREG: " + (mRegistered ? 1 : 0));
            return "OK";
        }

        /** 14 digits from the line's number, then the Luhn check digit. */
        String imei() {
            String body = "35" + String.format("%012d", Long.parseLong(mNumber));
            int sum = 0;
            for (int i = 0; i < body.length(); i++) {
                int d = (body.charAt(body.length() - 1 - i) - '0') * (i % 2 == 0 ? 2 : 1);
                sum += d / 10 + d % 10;
            }
            return body + (10 - sum % 10) % 10;
        }

        /** The SIM's ID (ICCID): 89 (telecom), 01 (the country), 555 (the issuer), then the line's number. */
        String iccid() {
            return "8901555" + String.format("%012d", Long.parseLong(mNumber));
        }

        // ---- messages on the SIM

        String messages(String u, InputStream in, StringBuilder r) throws IOException {
            boolean sms = u.startsWith("AT+CMG") || u.startsWith("AT+CMSS") || u.startsWith("AT+CPMS") || u.startsWith("AT+CSMS");
            if (!sms)
                return "ERROR";
            String e = simError(true);
            if (e != null)
                return e;
            if (u.startsWith("AT+CMGS=") || u.startsWith("AT+CMGW=")) {
                if (in == null)
                    return "ERROR";
                send("\r\n> ");
                String pdu = readPDU(in);
                if (pdu == null)
                    return "OK";
                String tpdu = pdu.substring(2 + 2 * Integer.parseInt(pdu.substring(0, 2), 16));
                if (u.startsWith("AT+CMGS=")) {
                    r.append("+CMGS: ").append(submit(this, tpdu));
                } else {
                    int slot = store(pdu, 2);
                    if (slot < 0)
                        return "+CMS ERROR: 322";
                    r.append("+CMGW: ").append(slot);
                }
            } else if (u.startsWith("AT+CMSS=")) {
                int slot = slot(u);
                if (slot < 0 || mPDUs[slot] == null)
                    return "+CMS ERROR: 321";
                String pdu = mPDUs[slot];
                r.append("+CMSS: ").append(submit(this, pdu.substring(2 + 2 * Integer.parseInt(pdu.substring(0, 2), 16))));
                mStat[slot] = 3;
            } else if (u.startsWith("AT+CMGL")) {
                synchronized (this) {
                    for (int i = 1; i <= kSimSize; i++)
                        if (mPDUs[i] != null) {
                            r.append("+CMGL: ").append(i).append(',').append(mStat[i]).append(",,")
                             .append(tpduLength(mPDUs[i])).append("\r\n").append(mPDUs[i]).append("\r\n");
                            if (mStat[i] == 0)
                                mStat[i] = 1;
                        }
                }
            } else if (u.startsWith("AT+CMGR=")) {
                int slot = slot(u);
                if (slot < 0 || mPDUs[slot] == null)
                    return "+CMS ERROR: 321";
                r.append("+CMGR: ").append(mStat[slot]).append(",,").append(tpduLength(mPDUs[slot]))
                 .append("\r\n").append(mPDUs[slot]);
                if (mStat[slot] == 0)
                    mStat[slot] = 1;
            } else if (u.startsWith("AT+CMGD=")) {
                int slot = slot(u);
                if (slot < 0)
                    return "+CMS ERROR: 321";
                mPDUs[slot] = null;
            } else if (u.startsWith("AT+CPMS=")) {
                int used = used();
                r.append("+CPMS: ").append(used).append(',').append(kSimSize).append(',').append(used)
                 .append(',').append(kSimSize).append(',').append(used).append(',').append(kSimSize);
            } else if (u.equals("AT+CSMS=?")) {
                r.append("+CSMS: 0,1,1,1");
            } else if (u.startsWith("AT+CSMS=")) {
                r.append("+CSMS: 1,1,1");
            } else {
                return "ERROR";
            }
            return "OK";
        }

        /** The PDU typed after the prompt, up to Ctrl-Z; null when Esc cancels it. */
        String readPDU(InputStream in) throws IOException {
            StringBuilder sb = new StringBuilder();
            int c;
            while ((c = in.read()) >= 0 && c != 0x1A) {
                if (c == 0x1B)
                    return null;
                if (c > ' ')
                    sb.append((char)c);
            }
            return sb.toString();
        }

        int slot(String u) {
            try {
                int slot = Integer.parseInt(u.substring(u.indexOf('=') + 1).trim());
                return slot >= 1 && slot <= kSimSize ? slot : -1;
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        synchronized int used() {
            int n = 0;
            for (int i = 1; i <= kSimSize; i++)
                if (mPDUs[i] != null)
                    n++;
            return n;
        }

        /** Puts a PDU in the first free slot; -1 when the SIM is full. */
        synchronized int store(String pdu, int stat) {
            for (int i = 1; i <= kSimSize; i++)
                if (mPDUs[i] == null) {
                    mPDUs[i] = pdu;
                    mStat[i] = stat;
                    return i;
                }
            return -1;
        }

        int tpduLength(String pdu) {
            return pdu.length() / 2 - 1 - Integer.parseInt(pdu.substring(0, 2), 16);
        }

        /**
         * A DELIVER from the SMSC: stored, then told with +CMTI. A message not to be stored (class 0,
         * a message waiting indication) is handed over at once with +CMT; so is one that finds the
         * SIM full, and the device finds its store full. When the line is away, such a message is lost.
         */
        void deliver(String pdu, boolean direct) {
            int slot = direct ? -1 : store(pdu, 0);
            if (slot > 0)
                unsolicited("+CMTI: \"SM\"," + slot);
            else
                unsolicited("+CMT: ," + tpduLength(pdu) + "\r\n" + pdu);
        }
    }

    /** One end of a call: stat as +CLCC (0 active, 1 held, 2 dialling, 3 alerting, 4 incoming, 5 waiting). */
    class Call {
        final Line mLine;           // null for a caller outside (the control port)
        final String mNumber;
        final boolean mIncoming;
        final int mIndex;
        int mStat;
        boolean mConference;
        long mConnected;
        String mForwardedFrom;
        Line mMailbox;              // the voicemail box this call reached
        Call mPeer;

        Call(Line line, String number, boolean incoming, int stat) {
            mLine = line;
            mNumber = number;
            mIncoming = incoming;
            mStat = stat;
            int index = 1;
            while (line != null && taken(index))
                index++;
            mIndex = index;
        }

        boolean taken(int index) {
            for (Call c : mLine.mCalls)
                if (c.mIndex == index)
                    return true;
            return false;
        }

        void meter() {
            if (mLine != null && !mIncoming && mConnected > 0)
                mLine.mAcm += (int)((System.currentTimeMillis() - mConnected) / 60000) + 1;
            mConnected = 0;
        }

        /** Answered: both ends talk. */
        void connect() {
            mStat = 0;
            mConnected = System.currentTimeMillis();
            if (mPeer != null) {
                mPeer.mStat = 0;
                mPeer.mConnected = mConnected;
            }
        }

        /**
         * Ends this end, a normal clearing on both lines; the other end hears NO CARRIER. A call made from here adds a unit to the
         * call meter for each minute begun; a message left in a voicemail box is told to its line.
         */
        void end() {
            Call peer = mPeer;
            if (mLine != null) {
                mLine.mCalls.remove(this);
                mLine.mCause = "No cause was given";
            }
            meter();
            mPeer = null;
            if (peer != null) {
                peer.mPeer = null;
                peer.meter();
                if (peer.mLine != null) {
                    peer.mLine.mCalls.remove(peer);
                    peer.mLine.mCause = "No cause was given";
                    peer.mLine.unsolicited("NO CARRIER");
                }
            }
            // a caller leaves a message; the box's own line has heard them
            if (mMailbox != null)
                daemon(() -> voicemail(mMailbox.mNumber, mMailbox != mLine));
        }
    }

    /** java -cp target/classes modem.Modem PORT [CONTROLPORT]; the control port defaults to PORT + 1 (0: any). */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Modem m = new Modem(port, args.length > 1 ? Integer.parseInt(args[1]) : port == 0 ? 0 : port + 1);
        m.start();
        System.out.println("modem on " + m.port() + ", control on " + m.controlPort());
        Thread.currentThread().join();
    }
}
