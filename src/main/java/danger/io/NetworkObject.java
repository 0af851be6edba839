package danger.io;

import danger.app.Application;
import danger.app.Listener;

import java.util.Hashtable;

/**
 * Who takes the objects of each class ID that come from the service: the listener's app gets
 * networkEvent(object) for each. The link that reads and hands them out comes with the service.
 */
public class
NetworkObject
{
    /** Registers listener, of app, for the objects of classID; a later one replaces it. */
    public static void
    registerHandler(int classID, Listener listener, Application app)
    {
        sHandlers.put(Integer.valueOf(classID), new Object[] { listener, app });
    }

    private static Hashtable sHandlers = new Hashtable();
}
