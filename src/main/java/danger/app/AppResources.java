package danger.app;

/** Names the app-level resources; the ids are used as numbers. */
public interface
AppResources
{
}
