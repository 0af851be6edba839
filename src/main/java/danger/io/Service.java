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

    /** True once the link has signed in to the service. */
    public static boolean isLoggedIn() { return sLoggedIn; }

    /** True while the link is up but waits for the user to sign in. */
    public static boolean waitingForLogin() { return sWaitingForLogin; }

    /** Whether the link may serve only a build the service accepts; the launcher sets it. */
    public static void enforceLockedBuild(boolean enforce) { sEnforceLockedBuild = enforce; }

    /** Queues t for the service; the simulator has no link to it yet, so t is dropped. */
    public static void
    send(SyncObjectTransaction t)
    {
        send(t, false);
    }

    /** The same; reliable asks that t outlive a lost link. */
    public static void
    send(SyncObjectTransaction t, boolean reliable)
    {
        danger.util.DEBUG.p("Service: not sent, no link: command " + t.mCommand);
    }

    /** Forgets connection errors of the type; none are kept until the service link exists. */
    public static void clearConnectionErrorOfType(int type) {}

    /** Retries the link now instead of after its back-off; there is no link to retry yet. */
    public static void wakeupFromExpBackoff(boolean now) {}

    static boolean sLoggedIn;
    static boolean sWaitingForLogin;
    static boolean sEnforceLockedBuild;
}
