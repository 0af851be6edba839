/*
 * Typed user preferences stored in Settings under prefixed keys; each setter notifies listeners
 * through EventManager after storing.
 */
package danger.system;

/**
 * The user's preferences, kept among the settings under "pref." and their own key. A change goes
 * to the other apps as -54 (EventManager.registerForPreferencesChangedEvent).
 */
public class
Preferences
{
    public static int
    getIntValue(String key, int defaultValue)
    {
        // With kPrefix, the key "UMSG" is stored as "pref.UMSG", apart from plain settings such as
        // "privacy_code".
        return Settings.getIntValue(kPrefix + key, defaultValue);
    }

    public static void
    setIntValue(String key, int value)
    {
        Settings.setIntValue(kPrefix + key, value);
        // The event is sent only after the store is written, so a listener that reads the value
        // sees the new one.
        danger.ui.EventManager.sendPreferencesChangedEvent();
    }

    public static boolean
    getBooleanValue(String key, boolean defaultValue)
    {
        return Settings.getBooleanValue(kPrefix + key, defaultValue);
    }

    public static void
    setBooleanValue(String key, boolean value)
    {
        Settings.setBooleanValue(kPrefix + key, value);
        danger.ui.EventManager.sendPreferencesChangedEvent();
    }

    /** Null when unset. */
    public static String
    getStringValue(String key)
    {
        return Settings.getStringValue(kPrefix + key);
    }

    public static void
    setStringValue(String key, String value)
    {
        Settings.setStringValue(kPrefix + key, value);
        danger.ui.EventManager.sendPreferencesChangedEvent();
    }

    /** Kept as hex text; null when unset. */
    public static byte[]
    getByteValue(String key)
    {
        String s = getStringValue(key);
        // Decodes the hex text that setByteValue writes, over the whole string.
        return s == null ? null : ATDriver.hexStringToByteArray(s, 0, s.length());
    }

    public static void
    setByteValue(String key, byte[] value)
    {
        StringBuffer s = new StringBuffer();
        // Each byte is masked to 0..255 and written as two hex digits, so {1, -1} becomes the
        // digits for 0x01 then 0xFF; value must not be null.
        for (int i = 0; i < value.length; i++)
            s.append(ATDriver.toHexString(value[i] & 0xFF, 2));
        // Going through setStringValue prefixes the key and sends one change event.
        setStringValue(key, s.toString());
    }

    static final String kPrefix = "pref.";
}
