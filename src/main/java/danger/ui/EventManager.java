package danger.ui;

import danger.app.Application;
import danger.app.Event;

/** Hands the device's input to the app in front. */
public class
EventManager
{
    /** Queues the event on the front app's thread; dropped while no app is in front. */
    public static void
    processEvent(Event e)
    {
        Application app = Screen.sFrontApp;
        if (app != null)
            app.sendEvent(e);
    }
}
