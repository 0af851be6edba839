package danger.io;

/** The link to the service. */
public class
Service
{
    /** Closes the link at power-off; the simulator opens none until the service is reached. */
    public static void
    Shutdown()
    {
    }
}
