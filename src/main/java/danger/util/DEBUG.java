package danger.util;

/** Debug output of the runtime and the apps, to the host's standard error. */
public class
DEBUG
{
    public static void
    p(String s)
    {
        System.err.println(s);
    }
}
