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
}
