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

    /**
     * As setPendingIconVisible; the sound flag (the app's tone is on) has the new item told as
     * the sound profile says: the LED flashes and the device buzzes, until stopNotify.
     */
    public static void
    setPendingIconVisible(String key, boolean visible, boolean sound)
    {
        setPendingIconVisible(key, visible);
        if (visible && sound)
        {
            danger.audio.Profile p = danger.audio.ProfileGallery.getCurrent();
            if (p.allowFlash())
                danger.system.Hardware.setLEDRGB(0, 255, 0);
            if (p.allowBuzz())
                danger.system.Hardware.vibrate(kBuzz);
        }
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

    /**
     * Puts up a passing message (the latest one wins): it crosses the title bar in place of the
     * title as many times as it says, then goes.
     */
    public static void
    marqueeAlertNotify(MarqueeAlert alert)
    {
        alert.mStart = System.currentTimeMillis();
        sMarquee = alert;
        synchronized (NotificationManager.class)
        {
            if (sMarqueeTimer != null)
                return;
            sMarqueeTimer = new java.util.Timer("marquee", true);
            sMarqueeTimer.schedule(new java.util.TimerTask()
            {
                public void
                run()
                {
                    WindowManager.repaintFront();
                    synchronized (NotificationManager.class)
                    {
                        if (sMarquee == null)
                        {
                            cancel();
                            sMarqueeTimer.cancel();
                            sMarqueeTimer = null;
                        }
                    }
                }
            }, 0, kMarqueeStep);
        }
    }

    /** The message passing now, or null when its passes are done (it is taken down then). */
    static MarqueeAlert
    currentMarquee()
    {
        MarqueeAlert m = sMarquee;
        if (m != null && m.passesDone() >= Math.max(m.mDuration, 1))
        {
            marqueeAlertRemove(m);
            return null;
        }
        return m;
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

    /** Stops the tone of a new item and the LED's flashing. */
    public static void
    stopNotify(danger.audio.RingToneObject tone)
    {
        if (tone != null)
            danger.audio.Meta.stop(tone);
        danger.system.Hardware.setLEDRGB(0, 0, 0);
    }

    /** The buzz of a new item, in ms; how often the marquee moves on. */
    static final int kBuzz = 400;
    static final int kMarqueeStep = 50;
    private static java.util.Timer sMarqueeTimer;

    static String sCallDuration;
    static MarqueeAlert sMarquee;
    private static final HashMap<String, Bitmap[]> sIcons = new HashMap<String, Bitmap[]>();
    private static final ArrayList<String> sVisible = new ArrayList<String>();
}
