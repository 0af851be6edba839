package danger.system;

/** What the service told the device when it signed in. */
public class
ServiceInfo
{
    /** The domain of the user's mail address; null until the service has said. */
    public static String getDefaultMailDomain() { return sDefaultMailDomain; }

    public static void setDefaultMailDomain(String domain) { sDefaultMailDomain = domain; }

    private static String sDefaultMailDomain;
}
