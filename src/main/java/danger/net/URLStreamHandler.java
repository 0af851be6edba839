package danger.net;

import java.io.IOException;

/** Opens the connections of one link scheme. */
public abstract class
URLStreamHandler
{
    protected abstract URLConnection openConnection(URL u) throws IOException;
}
