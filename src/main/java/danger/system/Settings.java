package danger.system;

/** The device settings, kept by the installed SettingsImpl between runs. */
public class
Settings
{
    public static void
    installImpl(SettingsImpl impl)
    {
        sImpl = impl;
    }

    public static void restore() { sImpl.restore(); }

    public static void remove(String key) { sImpl.remove(key); }

    public static void clear() { sImpl.clear(); }

    public static String getStringValue(String key) { return sImpl.getStringValue(key); }

    public static void setStringValue(String key, String value) { sImpl.setStringValue(key, value); }

    public static int getIntValue(String key, int defaultValue) { return sImpl.getIntValue(key, defaultValue); }

    public static void setIntValue(String key, int value) { sImpl.setIntValue(key, value); }

    /** Kept as the int 1 or 0. */
    public static boolean
    getBooleanValue(String key, boolean defaultValue)
    {
        return sImpl.getIntValue(key, defaultValue ? 1 : 0) != 0;
    }

    public static void
    setBooleanValue(String key, boolean value)
    {
        sImpl.setIntValue(key, value ? 1 : 0);
    }

    private static SettingsImpl sImpl;
}
