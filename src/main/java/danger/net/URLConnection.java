package danger.net;

import java.io.IOException;
import java.io.InputStream;

/** A connection to what a link names, opened by its scheme's URLStreamHandler. */
public abstract class
URLConnection
{
    protected
    URLConnection(URL u)
    {
        url = u;
    }

    public abstract void connect() throws IOException;

    public URL getURL() { return url; }

    public String getContentType() { return null; }

    public InputStream
    getInputStream()
        throws IOException
    {
        throw new IOException("no input");
    }

    /** The content read by the handler of the content type. */
    public Object
    getContent()
        throws IOException
    {
        ContentHandler h = sFactory == null ? null : sFactory.createContentHandler(getContentType());
        if (h == null)
            throw new IOException("no handler for " + getContentType());
        return h.getContent(this);
    }

    public static void
    setContentHandlerFactory(ContentHandlerFactory f)
    {
        sFactory = f;
    }

    protected URL url;
    protected boolean connected;

    private static ContentHandlerFactory sFactory;
}
