package danger.net;

/** Gives the reader of a content type. */
public interface
ContentHandlerFactory
{
    ContentHandler createContentHandler(String mimetype);
}
