package danger.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A connection to the service or the web proxy, made by the installed factory. */
public class
Socket
{
    public static void
    installFactory(SimSocketFactory factory)
    {
        sFactory = factory;
    }

    public Socket() {}

    /** secure 1 asks for TLS. NoServiceException while the device runs offline or the radio is lost. */
    public void
    connect(String host, int port, int secure)
        throws IOException
    {
        if (SocketImpl.DISABLE_NETWORK)
            throw new NoServiceException(Service.kNoRadio);
        mImpl = sFactory.createSocketImpl();
        mImpl.connect(host, port, secure != 0);
    }

    public InputStream getInputStream() throws IOException { return mImpl.getInputStream(); }

    public OutputStream getOutputStream() throws IOException { return mImpl.getOutputStream(); }

    public void
    close()
    {
        try
        {
            if (mImpl != null)
                mImpl.close();
        }
        catch (IOException e)
        {
            // closed either way
        }
    }

    private SocketImpl mImpl;

    static SimSocketFactory sFactory;
}
