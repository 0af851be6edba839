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

    public static String getUserName() { return sImpl.getStringValue("USERNAME"); }

    public static String getPassword() { return sImpl.getStringValue("PASSWORD"); }

    /** The user's language and region, e.g. en_US. */
    public static String
    getLocale()
    {
        String locale = sImpl.getStringValue("locale");
        return locale != null ? locale : "en_US";
    }

    public static void setLocale(String locale) { sImpl.setStringValue("locale", locale); }

    /** Kept so the contrast the user chose comes back after a reboot. */
    public static void setContrast(int level) { sImpl.setIntValue("contrast", level); }

    public static boolean isDataRoamingEnabled() { return getBooleanValue("data_roaming", false); }

    public static void enableDataRoaming(boolean on) { setBooleanValue("data_roaming", on); }

    /** Whether the network sounds may be switched on at all. */
    public static boolean
    getNetworkAudioFeedbackEnabled()
    {
        return getBooleanValue("net_audio_feedback_allowed", false);
    }

    public static boolean getNetworkAudioFeedback() { return getBooleanValue("net_audio_feedback", false); }

    public static void setNetworkAudioFeedback(boolean on) { setBooleanValue("net_audio_feedback", on); }

    /** Every setting back to its factory value: none kept. */
    public static void clearToFactoryDefaults() { sImpl.clear(); }

    /** Forgets who signs in to the service. */
    public static void
    clearAuthenticationInfo()
    {
        sImpl.remove("USERNAME");
        sImpl.remove("PASSWORD");
        sImpl.remove("USERID");
    }

    /** Forgets the web proxy the browser was told to use. */
    public static void
    clearBrowserConnectionInfo()
    {
        sImpl.remove("webproxy_host");
        sImpl.remove("webproxy_port");
        sImpl.remove("webproxy_secure");
    }

    private static SettingsImpl sImpl;
}
