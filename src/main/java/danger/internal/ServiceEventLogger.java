package danger.internal;

import danger.util.DEBUG;

/** Notes events for the service's logs; the simulator writes them to the debug log. */
public class
ServiceEventLogger
{
    public static void
    log(String source, String text)
    {
        DEBUG.p(source + ": " + text);
    }
}
