/*
 * Holds the two auto-text switches in one shared instance, made on first request and loaded from
 * Settings then. The setters change only the values in memory. save writes both values to
 * Settings, and restore reads them back, which drops any unsaved change.
 */
package danger.util;

import danger.system.Settings;

/** The auto-text switches: capitalize sentences, replace what the dictionary lists. */
public class
ShortcutRules
{
    public static synchronized ShortcutRules
    getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new ShortcutRules();
            // The saved values are loaded before any caller gets the instance, so nobody sees the
            // fields' initial false, which differs from restore's default of true.
            sInstance.restore();
        }
        return sInstance;
    }

    public boolean getAutoCapitalization() { return mAutoCapitalization; }

    public void setAutoCapitalization(boolean on) { mAutoCapitalization = on; }

    public boolean getAutoReplace() { return mAutoReplace; }

    public void setAutoReplace(boolean on) { mAutoReplace = on; }

    /** Back to the saved switches; both are on until first saved. */
    public void
    restore()
    {
        mAutoCapitalization = Settings.getBooleanValue("autotext_capitalize", true);
        mAutoReplace = Settings.getBooleanValue("autotext_replace", true);
    }

    public void
    save()
    {
        Settings.setBooleanValue("autotext_capitalize", mAutoCapitalization);
        Settings.setBooleanValue("autotext_replace", mAutoReplace);
    }

    private boolean mAutoCapitalization;
    private boolean mAutoReplace;

    private static ShortcutRules sInstance;
}
