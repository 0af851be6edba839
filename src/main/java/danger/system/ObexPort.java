package danger.system;

/** The infrared port; no app uses it. */
public class
ObexPort
{
    public static void
    installImpl(SimObexPortImpl impl)
    {
        sImpl = impl;
    }

    public static void
    startListener()
    {
    }

    static SimObexPortImpl sImpl;
}
