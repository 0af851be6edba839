package danger.ui;

import danger.app.ResourceDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The pending icons of the title bar: each registered under a key with a plain and a highlighted
 * bitmap, and shown while set visible, in the order they were shown. The sound profile's icons
 * are the system's own.
 */
public class
NotificationManager
{
    public static void
    registerPendingIcon(String key, Bitmap icon, Bitmap hilitedIcon)
    {
        synchronized (sIcons)
        {
            sIcons.put(key, new Bitmap[] { icon, hilitedIcon });
        }
    }

    public static void
    setPendingIconVisible(String key, boolean visible)
    {
        synchronized (sIcons)
        {
            if (visible == sVisible.contains(key))
                return;
            if (visible)
                sVisible.add(key);
            else
                sVisible.remove(key);
        }
        if (Screen.sFrontApp != null)
            WindowManager.repaint(Screen.sFrontApp);
    }

    /** As setPendingIconVisible; the sound flag asks for the notify tone, which is not played. */
    public static void
    setPendingIconVisible(String key, boolean visible, boolean sound)
    {
        setPendingIconVisible(key, visible);
    }

    /** The icons to show now, first shown first; the title bar draws them. */
    static Bitmap[]
    getVisiblePendingIcons(boolean hilited)
    {
        ArrayList<Bitmap> list = new ArrayList<Bitmap>();
        synchronized (sIcons)
        {
            if (!sIcons.containsKey("sound-profile-mute"))
            {
                registerPendingIcon("sound-profile-mute", ResourceDatabase.getSysBitmap(-1805),
                                    ResourceDatabase.getSysBitmap(-1805));
                registerPendingIcon("sound-profile-vibrate", ResourceDatabase.getSysBitmap(-1806),
                                    ResourceDatabase.getSysBitmap(-1806));
                registerPendingIcon("sound-profile-flash", ResourceDatabase.getSysBitmap(-1807),
                                    ResourceDatabase.getSysBitmap(-1807));
            }
            for (String key : sVisible)
            {
                Bitmap[] b = sIcons.get(key);
                if (b != null && b[hilited ? 1 : 0] != null)
                    list.add(b[hilited ? 1 : 0]);
            }
        }
        return list.toArray(new Bitmap[list.size()]);
    }

    /** The length of the call in progress, for the title bar; null when there is none. */
    public static void
    phoneCallDurationChanged(String duration)
    {
        sCallDuration = duration;
        if (Screen.sFrontApp != null)
            WindowManager.repaint(Screen.sFrontApp);
    }

    /** Puts up a passing message (the latest one wins). */
    public static void
    marqueeAlertNotify(MarqueeAlert alert)
    {
        sMarquee = alert;
        if (Screen.sFrontApp != null)
            WindowManager.repaint(Screen.sFrontApp);
    }

    /** Takes the passing message down if it is still up. */
    public static void
    marqueeAlertRemove(MarqueeAlert alert)
    {
        if (sMarquee != alert)
            return;
        sMarquee = null;
        if (Screen.sFrontApp != null)
            WindowManager.repaint(Screen.sFrontApp);
    }

    /** Stops the notify tone of a new item; it is never played (see setPendingIconVisible). */
    public static void stopNotify(danger.audio.RingToneObject tone) {}

    static String sCallDuration;
    static MarqueeAlert sMarquee;
    private static final HashMap<String, Bitmap[]> sIcons = new HashMap<String, Bitmap[]>();
    private static final ArrayList<String> sVisible = new ArrayList<String>();
}
