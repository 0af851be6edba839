package danger.util;

/** Makes the runtime's utility objects for the platform it runs on. */
public class
UtilFactory
{
    public static void
    installFactory(UtilFactory factory)
    {
        sFactory = factory;
    }

    static UtilFactory sFactory;
}
