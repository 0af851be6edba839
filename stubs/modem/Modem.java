// Stand-in for the phone's radio modem and the network behind it: an AT command interpreter on
// loopback, one TCP connection per simulator (com.danger.ATInterface.ModemPort). Each connection
// is a line with its own number and SIM message store; an SMSC routes text messages between the
// lines, and calls ring from one line to another. A control port lets a person or a test text or
// ring a line. Not a real modem or network; all state is in memory.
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
import java.util.List;

/**
 * Lines get the numbers 5550001, 5550002, ... in the order they connect. Control commands, one a
 * line, answered OK or ERROR: "lines" (the numbers, then OK), "sms TO FROM TEXT", "call TO FROM",
 * "hangup TO" (the far end of TO's calls hangs up).
 */
public class Modem {
    static final int kSimSize = 20;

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
                Line line;
                synchronized (this) {
                    line = new Line(String.valueOf(mNextNumber++), s);
                    mLines.add(line);
                }
                daemon(line::run);
            }
        });
        daemon(() -> {
            while (true) {
                Socket s = mControl.accept();
                daemon(() -> control(s));
            }
        });
    }

    /** The numbers of the connected lines, first connected first. */
    public synchronized List<String> numbers() {
        List<String> n = new ArrayList<>();
        for (Line l : mLines)
            n.add(l.mNumber);
        return n;
    }

    static void daemon(Loop body) {
        Thread t = new Thread(() -> {
            try {
                body.run();
            } catch (IOException e) {
                // the connection ended
            }
        });
        t.setDaemon(true);
        t.start();
    }

    interface Loop {
        void run() throws IOException;
    }

    synchronized Line find(String number) {
        String digits = number.startsWith("+") ? number.substring(1) : number;
        for (Line l : mLines)
            if (l.mNumber.equals(digits))
                return l;
        return null;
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
            } else if (w[0].equals("sms") && w.length == 4) {
                ok = text(w[1], w[2], w[3]);
            } else if (w[0].equals("call") && w.length == 3) {
                Line to = find(w[1]);
                ok = to != null && to.ring(null, w[2]);
            } else if (w[0].equals("hangup") && w.length == 2) {
                Line to = find(w[1]);
                if (to != null)
                    to.farEndHangsUp();
                ok = to != null;
            }
            out.println(ok ? "OK" : "ERROR");
        }
        s.close();
    }

    /** A message of GSM 7-bit text from any number to a connected line; false if there is none. */
    public boolean text(String to, String from, String text) {
        Line line = find(to);
        if (line == null)
            return false;
        String ud = Pdu.pack7(text);
        line.deliver(Pdu.deliver(from, 0, 0, text.length(), ud, false));
        return true;
    }

    /** The SMSC: a SUBMIT PDU (without its SMSC address) goes as a DELIVER to its recipient. */
    int submit(Line from, String tpdu) {
        Pdu.Submit s = Pdu.parseSubmit(tpdu);
        Line to = find(s.mDestination);
        if (to != null)
            to.deliver(Pdu.deliver(from.mNumber, s.mPID, s.mDCS, s.mUDL, s.mUD, s.mUDHI));
        synchronized (this) {
            return mNextReference++ & 0xFF;
        }
    }

    // ---- one simulator

    class Line {
        final String mNumber;
        final Socket mSocket;
        final OutputStream mOut;
        final String[] mPDUs = new String[kSimSize + 1];  // slot 1.. : the PDU with its SMSC part
        final int[] mStat = new int[kSimSize + 1];          // 0 unread, 1 read, 2 unsent, 3 sent
        final List<Call> mCalls = new ArrayList<>();
        boolean mEcho = true;
        int mCopsFormat;

        Line(String number, Socket s) throws IOException {
            mNumber = number;
            mSocket = s;
            mOut = s.getOutputStream();
        }

        void run() throws IOException {
            InputStream in = mSocket.getInputStream();
            StringBuilder sb = new StringBuilder();
            int c;
            while ((c = in.read()) >= 0) {
                if (c == '\r') {
                    String cmd = sb.toString().trim();
                    sb.setLength(0);
                    if (mEcho)
                        send(cmd + "\r");
                    if (cmd.length() > 0)
                        command(cmd, in);
                } else if (c != '\n') {
                    sb.append((char)c);
                }
            }
            hangUpAll();
            synchronized (Modem.this) {
                mLines.remove(this);
            }
        }

        synchronized void send(String s) throws IOException {
            mOut.write(s.getBytes(StandardCharsets.ISO_8859_1));
            mOut.flush();
        }

        void unsolicited(String s) {
            try {
                send("\r\n" + s + "\r\n");
            } catch (IOException e) {
                // the simulator went away
            }
        }

        void command(String cmd, InputStream in) throws IOException {
            String u = cmd.toUpperCase();
            StringBuilder r = new StringBuilder();
            String result = "OK";
            if (u.startsWith("ATD")) {
                result = dial(cmd.substring(3).replace(";", "").trim());
            } else if (u.equals("ATA")) {
                result = answer() ? "OK" : "NO CARRIER";
            } else if (u.equals("ATH") || u.equals("ATH0") || u.equals("AT+CHUP")) {
                hangUpAll();
            } else if (u.startsWith("ATE")) {
                mEcho = u.length() < 4 || u.charAt(3) != '0';
            } else if (u.equals("AT") || u.startsWith("ATQ") || u.startsWith("ATV") || u.startsWith("ATS")) {
                // framing as it is
            } else if (u.startsWith("AT+CMGS=") || u.startsWith("AT+CMGW=")) {
                send("\r\n> ");
                String pdu = readPDU(in);
                if (pdu == null)
                    return;
                String tpdu = pdu.substring(2 + 2 * Integer.parseInt(pdu.substring(0, 2), 16));
                if (u.startsWith("AT+CMGS=")) {
                    r.append("+CMGS: ").append(submit(this, tpdu));
                } else {
                    int slot = store(pdu, 2);
                    if (slot < 0)
                        result = "+CMS ERROR: 322";
                    else
                        r.append("+CMGW: ").append(slot);
                }
            } else if (u.startsWith("AT+CMSS=")) {
                int slot = slot(u);
                if (slot < 0 || mPDUs[slot] == null) {
                    result = "+CMS ERROR: 321";
                } else {
                    String pdu = mPDUs[slot];
                    r.append("+CMSS: ").append(submit(this, pdu.substring(2 + 2 * Integer.parseInt(pdu.substring(0, 2), 16))));
                    mStat[slot] = 3;
                }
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
                if (slot < 0 || mPDUs[slot] == null) {
                    result = "+CMS ERROR: 321";
                } else {
                    r.append("+CMGR: ").append(mStat[slot]).append(",,").append(tpduLength(mPDUs[slot]))
                     .append("\r\n").append(mPDUs[slot]);
                    if (mStat[slot] == 0)
                        mStat[slot] = 1;
                }
            } else if (u.startsWith("AT+CMGD=")) {
                int slot = slot(u);
                if (slot < 0)
                    result = "+CMS ERROR: 321";
                else
                    mPDUs[slot] = null;
            } else if (u.startsWith("AT+CPMS=")) {
                int used = used();
                r.append("+CPMS: ").append(used).append(',').append(kSimSize).append(',').append(used)
                 .append(',').append(kSimSize).append(',').append(used).append(',').append(kSimSize);
            } else if (u.equals("AT+CSMS=?")) {
                r.append("+CSMS: 0,1,1,1");
            } else if (u.startsWith("AT+CSMS=")) {
                r.append("+CSMS: 1,1,1");
            } else if (u.startsWith("AT+CNMI") || u.startsWith("AT+CMGF") || u.startsWith("AT+CMEE")
                       || u.startsWith("AT+CLIP=") || u.startsWith("AT+CCWA=") || u.startsWith("AT+CSSN")
                       || u.startsWith("AT+CREG=") || u.startsWith("AT+VTS") || u.startsWith("AT+CLVL")
                       || u.startsWith("AT+CMUT=") || u.startsWith("AT+COPS=0") || u.startsWith("AT+CLIR=")) {
                // taken
            } else if (u.startsWith("AT+COPS=3,")) {
                mCopsFormat = u.charAt(10) - '0';
            } else if (u.equals("AT+COPS?")) {
                r.append("+COPS: 0,").append(mCopsFormat).append(",\"")
                 .append(mCopsFormat == 2 ? "00101" : mCopsFormat == 1 ? "Loop" : "Loopback").append('"');
            } else if (u.equals("AT+COPS=?")) {
                r.append("+COPS: (2,\"Loopback\",\"Loop\",\"00101\"),,(0,1,3,4),(0,1,2)");
            } else if (u.equals("AT+CLCC")) {
                synchronized (Modem.this) {
                    for (Call call : mCalls)
                        r.append("+CLCC: ").append(call.mIndex).append(',').append(call.mIncoming ? 1 : 0)
                         .append(',').append(call.mStat).append(",0,0,\"").append(call.mNumber)
                         .append("\",129\r\n");
                }
            } else if (u.startsWith("AT+CHLD=")) {
                result = hold(u.substring(8));
            } else if (u.equals("AT+CPIN?")) {
                r.append("+CPIN: READY");
            } else if (u.equals("AT+CREG?")) {
                r.append("+CREG: 0,1");
            } else if (u.equals("AT+CSQ")) {
                r.append("+CSQ: 20,99");
            } else if (u.equals("AT+CFUN?")) {
                r.append("+CFUN: 1");
            } else if (u.equals("AT+CGATT?")) {
                r.append("+CGATT: 1");
            } else if (u.equals("AT+CMUT?")) {
                r.append("+CMUT: 0");
            } else if (u.equals("AT+CNUM")) {
                r.append("+CNUM: \"\",\"").append(mNumber).append("\",129");
            } else if (u.equals("AT+CGSN")) {
                r.append("35").append(String.format("%013d", Long.parseLong(mNumber)));
            } else if (u.startsWith("AT+CLCK=\"SC\",2")) {
                r.append("+CLCK: 0");
            } else {
                result = "ERROR";
            }
            String body = r.toString();
            if (body.endsWith("\r\n"))
                body = body.substring(0, body.length() - 2);
            send((body.length() > 0 ? "\r\n" + body + "\r\n" : "") + "\r\n" + result + "\r\n");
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

        /** A DELIVER from the SMSC: stored, then told with +CMTI (dropped when the SIM is full). */
        void deliver(String pdu) {
            int slot = store(pdu, 0);
            if (slot > 0)
                unsolicited("+CMTI: \"SM\"," + slot);
        }

        // ---- calls (guarded by the Modem)

        String dial(String number) {
            synchronized (Modem.this) {
                Line to = find(number);
                if (to == null || to == this)
                    return "NO CARRIER";
                if (!to.mCalls.isEmpty())
                    return "BUSY";
                Call out = new Call(this, number, false, 3);
                mCalls.add(out);
                Call in = new Call(to, mNumber, true, 4);
                to.mCalls.add(in);
                out.mPeer = in;
                in.mPeer = out;
            }
            find(number).ring(this, mNumber);
            return "OK";
        }

        /** RING and the caller's number; from is null for a caller outside (the control port). */
        boolean ring(Line from, String number) {
            if (from == null) {
                synchronized (Modem.this) {
                    if (!mCalls.isEmpty())
                        return false;
                    mCalls.add(new Call(this, number, true, 4));
                }
            }
            unsolicited("RING");
            unsolicited("+CLIP: \"" + number + "\",129");
            return true;
        }

        boolean answer() {
            synchronized (Modem.this) {
                for (Call c : mCalls)
                    if (c.mStat == 4 || c.mStat == 5) {
                        c.mStat = 0;
                        if (c.mPeer != null)
                            c.mPeer.mStat = 0;
                        return true;
                    }
            }
            return false;
        }

        void hangUpAll() {
            List<Call> calls;
            synchronized (Modem.this) {
                calls = new ArrayList<>(mCalls);
            }
            for (Call c : calls)
                c.end();
        }

        void farEndHangsUp() {
            List<Call> calls;
            synchronized (Modem.this) {
                calls = new ArrayList<>(mCalls);
            }
            for (Call c : calls) {
                c.end();
                unsolicited("NO CARRIER");
            }
        }

        /** AT+CHLD: 0 ends held and waiting calls, 1 the active ones, 1x call x; 2 holds or resumes. */
        String hold(String arg) {
            List<Call> ended = new ArrayList<>();
            synchronized (Modem.this) {
                for (Call c : mCalls) {
                    if (arg.equals("0") && (c.mStat == 1 || c.mStat == 5)
                        || arg.equals("1") && c.mStat == 0
                        || arg.length() == 2 && arg.charAt(0) == '1' && c.mIndex == arg.charAt(1) - '0')
                        ended.add(c);
                    else if (arg.equals("2") && (c.mStat == 0 || c.mStat == 1))
                        c.mStat = 1 - c.mStat;
                }
            }
            for (Call c : ended)
                c.end();
            return "OK";
        }
    }

    /** One end of a call: stat as +CLCC (0 active, 1 held, 3 alerting, 4 incoming, 5 waiting). */
    class Call {
        final Line mLine;
        final String mNumber;
        final boolean mIncoming;
        final int mIndex;
        int mStat;
        Call mPeer;

        Call(Line line, String number, boolean incoming, int stat) {
            mLine = line;
            mNumber = number;
            mIncoming = incoming;
            mStat = stat;
            mIndex = line.mCalls.size() + 1;
        }

        /** Ends this end; the other end hears NO CARRIER. */
        void end() {
            Call peer;
            synchronized (Modem.this) {
                mLine.mCalls.remove(this);
                peer = mPeer;
                mPeer = null;
                if (peer != null) {
                    peer.mPeer = null;
                    peer.mLine.mCalls.remove(peer);
                }
            }
            if (peer != null)
                peer.mLine.unsolicited("NO CARRIER");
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
