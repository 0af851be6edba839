package danger.net;

import java.io.IOException;

/** Reads a connection's content into an object. */
public abstract class
ContentHandler
{
    public abstract Object getContent(URLConnection urlc) throws IOException;
}
