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

    static boolean sLoggedIn;
    static boolean sWaitingForLogin;
    static boolean sEnforceLockedBuild;
}
