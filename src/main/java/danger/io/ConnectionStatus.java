package danger.io;

/** Handed to each app that takes objects from the service when the link comes up or goes down. */
public class
ConnectionStatus
{
    public static final int kUp = 1;
    public static final int kDown = 2;

    public int mConnectionStatus;

    ConnectionStatus(int status)
    {
        mConnectionStatus = status;
    }
}
