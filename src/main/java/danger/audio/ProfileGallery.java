package danger.audio;

import danger.app.Event;
import danger.system.Settings;
import danger.ui.EventManager;

import java.util.Vector;

/**
 * The sound profiles in the user's order and the one in use, kept in the settings. Changing the
 * current profile tells the listeners of EventManager.registerForProfileChangedEvent (-46).
 */
public class
ProfileGallery
{
    public static synchronized int getSize() { return profiles().size(); }

    public static synchronized Profile get(int index) { return (Profile)profiles().elementAt(index); }

    /** The profile of that name, or null. */
    public static synchronized Profile
    get(String name)
    {
        for (int i = 0; i < profiles().size(); i++)
            if (get(i).getName().equals(name))
                return get(i);
        return null;
    }

    /** The profile in use; the first one when the saved name is gone. */
    public static synchronized Profile
    getCurrent()
    {
        Profile p = get(Settings.getStringValue("sound_profile"));
        return p != null ? p : get(0);
    }

    public static void
    setCurrent(String name)
    {
        Settings.setStringValue("sound_profile", name);
        EventManager.sendProfileChangedEvent(new Event(-46));
    }

    public static synchronized void add(Profile p) { profiles().addElement(p); }

    public static synchronized void remove(Profile p) { profiles().removeElement(p); }

    public static synchronized void
    swap(int i, int j)
    {
        Object p = profiles().elementAt(i);
        sProfiles.setElementAt(sProfiles.elementAt(j), i);
        sProfiles.setElementAt(p, j);
    }

    /** Back to the profiles last saved. */
    public static synchronized void
    load()
    {
        sProfiles = new Vector();
        String saved = Settings.getStringValue("sound_profiles");
        if (saved == null || saved.length() == 0)
        {
            resetDefaults();
            return;
        }
        String[] lines = saved.split("\u001e");
        for (int i = 0; i < lines.length; i++)
            sProfiles.addElement(Profile.unflatten(lines[i]));
    }

    public static synchronized void
    save()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < profiles().size(); i++)
        {
            if (i > 0)
                sb.append('\u001e');
            sb.append(get(i).flatten());
        }
        Settings.setStringValue("sound_profiles", sb.toString());
    }

    /** The profiles a new device has; the first is the current one. */
    public static synchronized void
    resetDefaults()
    {
        sProfiles = new Vector();
        sProfiles.addElement(new Profile("Normal", 70, 50, 50, 40, false, false, 0, 0));
        sProfiles.addElement(new Profile("Loud", 100, 100, 100, 40, true, true, 0, 0));
        sProfiles.addElement(new Profile("Quiet", 30, 20, 20, 0, false, true, 0, 0));
        sProfiles.addElement(new Profile("Silent", 0, 0, 0, 0, true, true, 0, 0));
        Settings.setStringValue("sound_profile", "Normal");
    }

    private static Vector
    profiles()
    {
        if (sProfiles == null)
            load();
        return sProfiles;
    }

    private static Vector sProfiles;
}
