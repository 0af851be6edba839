package danger.io;

/** A connection to the service, made by the installed factory. */
public class
Socket
{
    public static void
    installFactory(SimSocketFactory factory)
    {
        sFactory = factory;
    }

    static SimSocketFactory sFactory;
}
