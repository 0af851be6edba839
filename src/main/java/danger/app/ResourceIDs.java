package danger.app;

/** Names the shared resource ids; the ids are used as numbers. */
public interface
ResourceIDs
{
}
