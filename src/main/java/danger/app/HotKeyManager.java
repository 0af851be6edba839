package danger.app;

import danger.system.Settings;

/**
 * The launcher's jump keys: a letter that brings an app forward. Each app has a default key;
 * the user's changes are kept in the settings, "hotkey." and the bundle's name, 0 for none.
 */
public class
HotKeyManager
{
    /** The default keys, bundle name then key. */
    static final String[] kDefaults = {
        "apps.browser", "w", "apps.calendar", "c", "apps.contacts", "a", "apps.email", "e",
        "apps.im", "i", "apps.notes", "n", "apps.sms", "s", "apps.telephone", "p", "apps.todo", "t",
    };

    /** The app whose key this is, either case; null if none, or if it was discarded. */
    public static Bundle
    appForHotKey(char c)
    {
        c = validateHotKey(c);
        if (c == 0)
            return null;
        Bundle[] all = Bundle.getList();
        for (int i = 0; i < all.length; i++)
            if (hotKeyForApp(all[i]) == c && !Registrar.isDiscarded(all[i]))
                return all[i];
        return null;
    }

    /** The app's key, or 0. */
    public static char
    hotKeyForApp(Bundle b)
    {
        return (char)Settings.getIntValue("hotkey." + b.getName(), defaultKey(b));
    }

    /** Gives the app the key, taking it from any other app; 0 takes the app's key away. */
    public static void
    assignHotKey(Bundle b, char c)
    {
        c = validateHotKey(c);
        Bundle[] all = Bundle.getList();
        for (int i = 0; i < all.length; i++)
            if (c != 0 && all[i] != b && hotKeyForApp(all[i]) == c)
                Settings.setIntValue("hotkey." + all[i].getName(), 0);
        Settings.setIntValue("hotkey." + b.getName(), c);
    }

    /** The key as stored, a lower-case letter; 0 when c cannot be a jump key. */
    public static char
    validateHotKey(char c)
    {
        c = Character.toLowerCase(c);
        return c >= 'a' && c <= 'z' ? c : 0;
    }

    /** Every app gets its default key back. */
    public static void
    restoreDefaults()
    {
        Bundle[] all = Bundle.getList();
        for (int i = 0; i < all.length; i++)
            Settings.remove("hotkey." + all[i].getName());
    }

    private static int
    defaultKey(Bundle b)
    {
        for (int i = 0; i < kDefaults.length; i += 2)
            if (kDefaults[i].equals(b.getName()))
                return kDefaults[i + 1].charAt(0);
        return 0;
    }
}
