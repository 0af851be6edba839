package danger.util;

/** The device's one clipboard, shared by all apps. */
public class
Pasteboard
{
    public static synchronized String getString() { return sString; }

    public static synchronized void setString(String s) { sString = s; }

    private static String sString;
}
