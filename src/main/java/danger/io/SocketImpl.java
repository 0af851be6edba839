package danger.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A connection under a Socket. */
public abstract class
SocketImpl
{
    /** Set at boot when the device runs offline: no connection is opened. */
    public static boolean DISABLE_NETWORK;

    abstract void connect(String host, int port, boolean secure) throws IOException;

    abstract InputStream getInputStream() throws IOException;

    abstract OutputStream getOutputStream() throws IOException;

    abstract void close() throws IOException;
}
