package danger.net;

/** Gives the handler of a link scheme. */
public interface
URLStreamHandlerFactory
{
    /** protocol as URL.getProtocol gives it ("http:"); null if none handles it. */
    URLStreamHandler createURLStreamHandler(String protocol);
}
