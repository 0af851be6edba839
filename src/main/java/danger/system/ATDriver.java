package danger.system;

import danger.app.Event;
import danger.app.Listener;
import danger.io.ATInterface;
import danger.util.DEBUG;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * One AT command channel. Commands go out one at a time and wait for their final result line; a
 * reader thread takes the lines in, gives the pending command its echo, response lines and result,
 * and sends every other line to the listeners registered for its prefix.
 */
public class
ATDriver
{
    static final int kTimeout = 30000;

    /** flags names the AT interface to open (Hardware.getATInterface); failing that, every command fails. */
    public
    ATDriver(int flags, String name)
    {
        mName = name;
        try
        {
            mInterface = Hardware.getATInterface(flags);
        }
        catch (Exception ex)
        {
            DEBUG.p("ATDriver " + name + ": no AT interface " + flags);
        }
    }

    /** Starts the reader, then tells the subclass that commands can be sent. */
    public void
    init()
    {
        if (mInterface == null)
        {
            return;
        }
        mOut = mInterface.getOutputStream();
        mOpen = true;
        Thread reader = new Thread("ATDriver " + mName)
        {
            public void run()
            {
                readLoop();
            }
        };
        reader.setDaemon(true);
        reader.start();
        onChannelAvailable();
    }

    protected void
    onChannelAvailable()
    {
    }

    public void
    sendCommand(String command) throws ATDriverError
    {
        execute(command, null);
    }

    /** urgent (a hang-up) changes nothing: one command is out at a time and each is waited for. */
    public void
    sendCommand(String command, boolean urgent) throws ATDriverError
    {
        execute(command, null);
    }

    /** Returns the first line that starts with prefix; "" takes any line no listener is registered for. */
    public String
    sendCommandGetResponse(String command, String prefix) throws ATDriverError
    {
        String[] lines = execute(command, prefix);
        if (lines.length == 0)
        {
            throw new ATDriverError(ATDriverError.kNoResponse, "no " + prefix + " line");
        }
        return lines[0];
    }

    public String[]
    sendCommandGetMultilineResponse(String command, String prefix) throws ATDriverError
    {
        return execute(command, prefix);
    }

    /** Each line that starts with prefix, joined by '\r' to the PDU line that follows it. */
    public String[]
    sendCommandGetMultilinePlusPDUResponse(String command, String prefix) throws ATDriverError
    {
        return execute(command, prefix, true, null);
    }

    /**
     * Sends command (AT+CMGS=n, AT+CMGW=n), then pdu and Ctrl-Z at the modem's "> " prompt; returns
     * the line that starts with prefix.
     */
    public String
    sendSMSCommandGetResponse(String command, String prefix, String pdu) throws ATDriverError
    {
        String[] lines = execute(command, prefix, false, pdu);
        if (lines.length == 0)
        {
            throw new ATDriverError(ATDriverError.kNoResponse, "no " + prefix + " line");
        }
        return lines[0];
    }

    /**
     * The async forms run the command on a thread of their own and then send done (to its
     * listener) with an ATDriverAsyncResult as argument: the response (none, the line, or the
     * lines), the error if any, and done's own argument.
     */
    public void
    sendCommandAsync(String command, Event done)
    {
        async(0, command, null, done);
    }

    public void
    sendCommandGetResponseAsync(String command, String prefix, Event done)
    {
        async(1, command, prefix, done);
    }

    public void
    sendCommandGetMultilineResponseAsync(String command, String prefix, Event done)
    {
        async(2, command, prefix, done);
    }

    private void
    async(final int kind, final String command, final String prefix, final Event done)
    {
        new Thread("ATDriver " + mName + " async")
        {
            public void run()
            {
                Object result = null;
                ATDriverError error = null;
                try
                {
                    if (kind == 0)
                        sendCommand(command);
                    else if (kind == 1)
                        result = sendCommandGetResponse(command, prefix);
                    else
                        result = sendCommandGetMultilineResponse(command, prefix);
                }
                catch (ATDriverError ex)
                {
                    error = ex;
                }
                if (done != null)
                {
                    Event e = new Event(done);
                    e.argument = new ATDriverAsyncResult(result, error, done.argument);
                    e.sendToTarget();
                }
            }
        }.start();
    }

    /**
     * The owner of the shared channel has sent its start-up commands. Commands are taken one at a
     * time in any case, so nothing waits on this.
     */
    public void
    initSequenceComplete()
    {
    }

    /** length hex digits of s from offset, two to a byte. */
    public static byte[]
    hexStringToByteArray(String s, int offset, int length)
    {
        byte[] b = new byte[length / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte)Integer.parseInt(s.substring(offset + 2 * i, offset + 2 * i + 2), 16);
        return b;
    }

    /** value in upper-case hex, zero-padded to digits. */
    public static String
    toHexString(int value, int digits)
    {
        String s = Integer.toHexString(value).toUpperCase();
        while (s.length() < digits)
            s = "0" + s;
        return s;
    }

    /** A SIM text field (EF alpha): one character a byte, ending at the first 0xFF padding byte. */
    public static String
    EFStringToString(byte[] b, int offset, int length)
    {
        StringBuffer s = new StringBuffer();
        for (int i = offset; i < offset + length && b[i] != (byte)0xFF; i++)
            s.append((char)(b[i] & 0x7F));
        return s.toString();
    }

    /** Lines starting with token go to l as events of type code, the line as argument. */
    public void
    registerForUnsolicited(String token, Listener l, int code)
    {
        synchronized (mRegistrations)
        {
            mRegistrations.addElement(new Registration(token, l, code));
        }
    }

    public void
    unregisterForUnsolicited(Listener l)
    {
        synchronized (mRegistrations)
        {
            for (int i = mRegistrations.size() - 1; i >= 0; i--)
            {
                if (((Registration)mRegistrations.elementAt(i)).mListener == l)
                {
                    mRegistrations.removeElementAt(i);
                }
            }
        }
    }

    /**
     * Parses the comma-separated fields after the line's first colon (the whole line if it has
     * none): 'i' an Integer, 's' a String without its quotes. Stops at the end of the pattern or
     * of the fields, or at an 'i' field that is not a number.
     */
    public static Vector
    parseResponseLine(String pattern, String line)
    {
        Vector fields = new Vector();
        int pos = line.indexOf(':') + 1;
        for (int p = 0; p < pattern.length() && pos <= line.length(); p++)
        {
            boolean quoted = false;
            int end = pos;
            while (end < line.length() && (quoted || line.charAt(end) != ','))
            {
                if (line.charAt(end) == '"')
                {
                    quoted = !quoted;
                }
                end++;
            }
            String field = line.substring(pos, end).trim();
            pos = end + 1;
            if (pattern.charAt(p) == 'i')
            {
                try
                {
                    fields.addElement(Integer.valueOf(field));
                }
                catch (NumberFormatException ex)
                {
                    break;
                }
            }
            else
            {
                if (field.length() >= 2 && field.charAt(0) == '"' && field.endsWith("\""))
                {
                    field = field.substring(1, field.length() - 1);
                }
                fields.addElement(field);
            }
        }
        return fields;
    }

    /** Sends one command and waits for its result; a result other than OK throws ModemErrorResult. */
    private String[]
    execute(String command, String prefix) throws ATDriverError
    {
        return execute(command, prefix, false, null);
    }

    /** withPDU: each prefix line takes the next line too; pdu: sent at the prompt. */
    private String[]
    execute(String command, String prefix, boolean withPDU, String pdu) throws ATDriverError
    {
        synchronized (mCommandLock)
        {
            Vector lines = new Vector();
            String result;
            synchronized (this)
            {
                if (!mOpen)
                {
                    throw new ATDriverError(ATDriverError.kNoChannel, "AT channel closed");
                }
                mCommand = command.trim();
                mPrefix = prefix;
                mLines = lines;
                mResult = null;
                mWithPDU = withPDU;
                mPDUNext = false;
                mPDU = pdu;
            }
            try
            {
                mOut.write(command.getBytes("ISO-8859-1"));
                mOut.flush();
            }
            catch (IOException ex)
            {
                closeChannel();
            }
            synchronized (this)
            {
                long end = System.currentTimeMillis() + kTimeout;
                long left = kTimeout;
                while (mResult == null && mOpen && left > 0)
                {
                    try
                    {
                        wait(left);
                    }
                    catch (InterruptedException ex)
                    {
                    }
                    left = end - System.currentTimeMillis();
                }
                result = mResult;
                mCommand = null;
                mLines = null;
                mPDU = null;
            }
            if (result == null)
            {
                throw new ATDriverError(mOpen ? ATDriverError.kNoResponse : ATDriverError.kNoChannel,
                                        "no result for " + command.trim());
            }
            if (!result.equals("OK"))
            {
                throw new ModemErrorResult(result);
            }
            String[] array = new String[lines.size()];
            lines.copyInto(array);
            return array;
        }
    }

    private void
    readLoop()
    {
        try
        {
            InputStream in = mInterface.getInputStream();
            String line;
            while ((line = readLine(in)) != null)
            {
                if (line.startsWith("+CMT:"))
                {
                    // the PDU comes on the next line
                    String pdu = readLine(in);
                    line = line + '\r' + (pdu == null ? "" : pdu);
                }
                if (!takeForCommand(line))
                {
                    dispatchUnsolicited(line);
                }
            }
        }
        catch (IOException ex)
        {
            DEBUG.p("ATDriver " + mName + ": " + ex);
        }
        closeChannel();
    }

    /** The next non-empty line, without its CR/LF; null at the end of the stream. */
    private static String
    readLine(InputStream in) throws IOException
    {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) >= 0)
        {
            if (c == '\r' || c == '\n')
            {
                if (sb.length() > 0)
                {
                    return sb.toString();
                }
            }
            else
            {
                sb.append((char)c);
                if (c == ' ' && sb.length() == 2 && sb.charAt(0) == '>')
                {
                    return "> "; // the prompt for a PDU ends in no line break
                }
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    private synchronized boolean
    takeForCommand(String line)
    {
        if (mCommand == null)
        {
            return false;
        }
        if (line.equals(mCommand))
        {
            return true; // echo
        }
        if (line.equals("> ") && mPDU != null)
        {
            try
            {
                mOut.write((mPDU + "\u001A").getBytes("ISO-8859-1"));
                mOut.flush();
            }
            catch (IOException ex)
            {
                closeChannel();
            }
            mPDU = null;
            return true;
        }
        if (mPDUNext)
        {
            mPDUNext = false;
            mLines.setElementAt(mLines.lastElement() + "\r" + line, mLines.size() - 1);
            return true;
        }
        boolean dial = mCommand.startsWith("ATD") || mCommand.startsWith("ATA");
        if (line.equals("OK") || line.equals("ERROR") || line.startsWith("+CME ERROR:")
            || line.startsWith("+CMS ERROR:")
            || (dial && (line.equals("NO CARRIER") || line.equals("BUSY")
                         || line.equals("NO ANSWER") || line.equals("NO DIALTONE"))))
        {
            mResult = line;
            notifyAll();
            return true;
        }
        if (mPrefix != null && (mPrefix.length() == 0 ? findRegistrations(line).size() == 0
                                : line.startsWith(mPrefix)))
        {
            mLines.addElement(line);
            mPDUNext = mWithPDU;
            return true;
        }
        return false;
    }

    private Vector
    findRegistrations(String line)
    {
        Vector found = new Vector();
        synchronized (mRegistrations)
        {
            for (int i = 0; i < mRegistrations.size(); i++)
            {
                Registration r = (Registration)mRegistrations.elementAt(i);
                if (line.startsWith(r.mToken))
                {
                    found.addElement(r);
                }
            }
        }
        return found;
    }

    private void
    dispatchUnsolicited(String line)
    {
        Vector found = findRegistrations(line);
        for (int i = 0; i < found.size(); i++)
        {
            Registration r = (Registration)found.elementAt(i);
            new Event(r.mListener, r.mCode, 0, 0, line).sendToTarget();
        }
    }

    private synchronized void
    closeChannel()
    {
        if (mOpen)
        {
            mOpen = false;
            mInterface.close();
            notifyAll();
        }
    }

    static class
    Registration
    {
        String mToken;
        Listener mListener;
        int mCode;

        Registration(String token, Listener l, int code)
        {
            mToken = token;
            mListener = l;
            mCode = code;
        }
    }

    private String mName;
    private ATInterface mInterface;
    private OutputStream mOut;
    private boolean mOpen;
    private final Object mCommandLock = new Object();
    private final Vector mRegistrations = new Vector();

    // the command waiting for its result, guarded by this
    private String mCommand;
    private String mPrefix;
    private Vector mLines;
    private String mResult;
    private boolean mWithPDU;
    private boolean mPDUNext;
    private String mPDU;

    // GSM 03.38: the default alphabet by septet value, and the escaped (0x1B) extension pairs
    static final String kGSM = "@\u00A3$\u00A5\u00E8\u00E9\u00F9\u00EC\u00F2\u00C7\n\u00D8\u00F8\r\u00C5\u00E5"
        + "\u0394_\u03A6\u0393\u039B\u03A9\u03A0\u03A8\u03A3\u0398\u039E\u001B\u00C6\u00E6\u00DF\u00C9"
        + " !\"#\u00A4%&'()*+,-./0123456789:;<=>?"
        + "\u00A1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00C4\u00D6\u00D1\u00DC\u00A7"
        + "\u00BFabcdefghijklmnopqrstuvwxyz\u00E4\u00F6\u00F1\u00FC\u00E0";
    static final String kGSMExtChars = "\f^{}\\[~]|\u20AC";
    static final String kGSMExtCodes = "\n\u0014()/<=>@e";

    /** True for a character sent as an escape septet plus a second one. */
    public static boolean
    isExtendedCharacter(char c)
    {
        return kGSMExtChars.indexOf(c) >= 0;
    }

    public static boolean
    isIn7BitAlphabet(char c)
    {
        return (kGSM.indexOf(c) >= 0 && c != 0x1B) || isExtendedCharacter(c);
    }

    /** The septet of c in the default alphabet; '?' for a character not in it. */
    public static char
    get7BitValue(char c)
    {
        int i = kGSM.indexOf(c);
        return (char)(i < 0 ? 0x3F : i);
    }

    /** s in septets (the extension characters escaped), packed into octets, as upper-case hex. */
    public static String
    encode7bitTo8BitString(String s)
    {
        StringBuffer septets = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (isExtendedCharacter(c))
            {
                septets.append((char)0x1B).append(kGSMExtCodes.charAt(kGSMExtChars.indexOf(c)));
            }
            else
            {
                septets.append(get7BitValue(c));
            }
        }
        StringBuffer hex = new StringBuffer();
        int bits = 0;
        int acc = 0;
        for (int i = 0; i < septets.length(); i++)
        {
            acc |= (septets.charAt(i) & 0x7F) << bits;
            bits += 7;
            while (bits >= 8)
            {
                hex.append(toHexString(acc & 0xFF, 2));
                acc >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0)
        {
            hex.append(toHexString(acc & 0xFF, 2));
        }
        return hex.toString();
    }

    public static String
    decode8BitTo7BitString(byte[] b, int offset, int septets)
    {
        return decode8BitTo7BitString(b, offset, septets, 0);
    }

    /**
     * Unpacks up to septets septets from b (from offset, after padBits fill bits) and maps them
     * through the default alphabet and its extension; stops where the bytes end.
     */
    public static String
    decode8BitTo7BitString(byte[] b, int offset, int septets, int padBits)
    {
        StringBuffer s = new StringBuffer();
        boolean escape = false;
        for (int n = 0; n < septets; n++)
        {
            int bit = padBits + 7 * n;
            int i = offset + bit / 8;
            if (i >= b.length)
            {
                break;
            }
            int v = (b[i] & 0xFF) >> (bit % 8);
            if (bit % 8 > 1 && i + 1 < b.length)
            {
                v |= (b[i + 1] & 0xFF) << (8 - bit % 8);
            }
            v &= 0x7F;
            if (escape)
            {
                int e = kGSMExtCodes.indexOf((char)v);
                s.append(e < 0 ? kGSM.charAt(v) : kGSMExtChars.charAt(e));
                escape = false;
            }
            else if (v == 0x1B)
            {
                escape = true;
            }
            else
            {
                s.append(kGSM.charAt(v));
            }
        }
        return s.toString();
    }
}
