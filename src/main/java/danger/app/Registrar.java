package danger.app;

/** Keeps track of the apps: which one is in front, and the system's own dispatcher. */
public class
Registrar
{
    /** Starts the dispatcher that framework listeners made off the app threads use. */
    public static void
    initializeSystemApp()
    {
        Dispatcher.system();
    }

    /** Starts the app if it isn't running and puts it in front of the one there now. */
    public static void
    bringToForeground(Bundle b)
    {
        Application.launchApp(b);
        Bundle front = sFront;
        sFront = b;
        if (front != null && front != b)
            front.suspend();
        b.resume();
    }

    public static Bundle
    currentBundle()
    {
        return sFront;
    }

    private static Bundle sFront;
}
