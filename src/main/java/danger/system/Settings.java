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

    /** Debug: the buddy sounds of the chat in front are not played. */
    public static boolean skipCurrentChatSounds() { return getBooleanValue("im_skip_chat_sounds", false); }

    /** Debug: IM can send test messages to a buddy every half minute. */
    public static boolean enableAutoChat() { return getBooleanValue("im_autochat", false); }

    public static String getUserName() { return sImpl.getStringValue("USERNAME"); }

    public static String getPassword() { return sImpl.getStringValue("PASSWORD"); }

    public static void setUserName(String name) { sImpl.setStringValue("USERNAME", name); }

    public static void setPassword(String password) { sImpl.setStringValue("PASSWORD", password); }

    /** The account's number, from the service's sign-in answer; 0 before. */
    public static int getUserID() { return sImpl.getIntValue("USERID", 0); }

    public static void setUserFirstName(String name) { sImpl.setStringValue("FIRSTNAME", name); }

    public static void setUserLastName(String name) { sImpl.setStringValue("LASTNAME", name); }

    public static String getUserFirstName() { return sImpl.getStringValue("FIRSTNAME"); }

    public static String getUserLastName() { return sImpl.getStringValue("LASTNAME"); }

    /** The user's mail storage limit in bytes, as the service last told it; 0 when unknown. */
    public static int getMailQuota() { return sImpl.getIntValue("mail_quota", 0); }

    public static void setMailQuota(int bytes) { sImpl.setIntValue("mail_quota", bytes); }

    /** The user's language and region, e.g. en_US. */
    public static java.util.Locale
    getLocale()
    {
        String locale = sImpl.getStringValue("locale");
        String[] parts = (locale != null ? locale : "en_US").split("_");
        return new java.util.Locale(parts[0], parts.length > 1 ? parts[1] : "");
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

    /** True when the service has closed the account. */
    public static boolean getAccountDeactivated() { return getBooleanValue("account_deactivated", false); }

    /** Forgets who signs in to the service. */
    public static void
    clearAuthenticationInfo()
    {
        sImpl.remove("USERNAME");
        sImpl.remove("PASSWORD");
        sImpl.remove("USERID");
    }

    /** The web proxy the browser is to use; empty when the service is to name it. */
    public static String getWebProxyHost() { return sImpl.getStringValue("webproxy_host"); }

    public static int getWebProxyPort() { return sImpl.getIntValue("webproxy_port", 0); }

    public static boolean getWebProxySecure() { return getBooleanValue("webproxy_secure", false); }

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
