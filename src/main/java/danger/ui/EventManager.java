package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;

import java.util.Vector;

/** Hands the device's input to the app in front. */
public class
EventManager
{
    /**
     * Queues the event on the thread of the app of the window shown with a priority, else on the
     * front app's; dropped while no app is in front.
     */
    public static void
    processEvent(Event e)
    {
        shiftAndAlt(e);
        danger.system.SysApp.userActivity();
        if (danger.system.SysApp.keyGuardEatsEvent(e))
            return;
        Window over = WindowManager.topPriorityWindow();
        Application app = over != null ? over.mApplication : Screen.sFrontApp;
        boolean button = e.type == -8 || e.type == -7 || e.type == -9;
        if (over == null && app != null && button && (e.what == -9 || e.what == -3))
        {
            ScreenWindow top = WindowManager.topScreenWindow(app);
            if (e.what == -3 && top != null && top.blocksBackButton())
                return;
            // the jump key brings the launcher forward, unless the window in front blocks it
            if (e.what == -9 && !"apps.launcher".equals(app.getBundle().getName())
                && (top == null || !top.blocksChooser()))
            {
                if (e.type == -8)
                {
                    sJumped = true;
                    danger.app.Registrar.showChooser();
                }
                return;
            }
            // nor does the launcher get the rest of the press that brought it
            if (e.what == -9 && sJumped)
            {
                sJumped = e.type != -7;
                return;
            }
        }
        if (app != null)
            app.sendEvent(e);
    }

    /**
     * Keeps the Shift and Alt states that AWTScreen's -10 events step through (what: -2/-4 Shift
     * one-shot/lock, -3/-5 Alt, -1 one off) and gives the keys and buttons that follow their
     * modifiers, 1 and 2, as if held; a one-shot Shift capitalises the key.
     */
    static void
    shiftAndAlt(Event e)
    {
        if (e.type == -10)
        {
            if (e.what == -2 || e.what == -4)
                sShift = e.what == -2 ? 1 : 2;
            else if (e.what == -3 || e.what == -5)
                sAlt = e.what == -3 ? 1 : 2;
            // the Alt or Shift key itself turns its lock off; else a one-shot ends, or Caps Lock
            else if ((e.modifiers & 2) != 0 || (e.modifiers & 1) == 0 && sShift != 1 && sAlt == 1)
                sAlt = 0;
            else
                sShift = 0;
            return;
        }
        if (e.type != -6 && e.type != -5 && e.type != -38 && e.type != -8 && e.type != -7 && e.type != -9)
            return;
        e.modifiers |= (sShift > 0 ? 1 : 0) | (sAlt > 0 ? 2 : 0);
        if (sShift == 1 && (e.type == -6 || e.type == -5 || e.type == -38))
            e.what = Character.toUpperCase((char)e.what);
    }

    private static int sShift, sAlt;

    /** Set from the jump key's press that brought the launcher forward until its release. */
    private static boolean sJumped;

    /** The listener gets -15 when the battery level or state changes. */
    public static void registerForBatteryEvents(Listener l) { add(sBatteryListeners, l); }

    /** The listener gets -46 when the current sound profile changes. */
    public static void registerForProfileChangedEvent(Listener l) { add(sProfileListeners, l); }

    public static void unregisterForProfileChangedEvent(Listener l) { sProfileListeners.removeElement(l); }

    /** Sends a copy of the event to each profile listener. */
    public static void sendProfileChangedEvent(Event e) { send(sProfileListeners, e); }

    /** Sends a copy of the event to each battery listener. */
    public static void sendBatteryEvent(Event e) { send(sBatteryListeners, e); }

    /** The listener gets -30 when the device's clock is set. */
    public static void registerForTimeChangedEvent(Listener l) { add(sTimeListeners, l); }

    public static void sendTimeChangedEvent() { send(sTimeListeners, new Event(-30)); }

    /** The listener gets -54 when the preferences are changed from outside the app. */
    public static void registerForPreferencesChangedEvent(Listener l) { add(sPreferencesListeners, l); }

    /** Sends -54 to each preferences listener but the app that changed them (the caller's). */
    public static void
    sendPreferencesChangedEvent()
    {
        Application app = Application.getCurrentApp();
        Object[] all = sPreferencesListeners.toArray();
        for (int i = 0; i < all.length; i++)
            if (all[i] != app)
                ((Listener)all[i]).sendEvent(new Event((Listener)all[i], -54));
    }

    private static void
    add(Vector listeners, Listener l)
    {
        if (!listeners.contains(l))
            listeners.addElement(l);
    }

    private static void
    send(Vector listeners, Event e)
    {
        Object[] all = listeners.toArray();
        for (int i = 0; i < all.length; i++)
        {
            Event copy = new Event(e);
            copy.setListener((Listener)all[i]);
            ((Listener)all[i]).sendEvent(copy);
        }
    }

    private static Vector sBatteryListeners = new Vector();
    private static Vector sProfileListeners = new Vector();
    private static Vector sTimeListeners = new Vector();
    private static Vector sPreferencesListeners = new Vector();
}
