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
