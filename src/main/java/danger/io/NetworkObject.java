package danger.io;

import danger.app.Application;
import danger.app.Listener;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Who takes the objects of each class ID that come from the service: the listener's app gets
 * networkEvent(object) for each, in order, and a ConnectionStatus when the link comes up or goes
 * down. An object is read into the class of the objects the app sent under that class ID.
 */
public class
NetworkObject
{
    /** Registers listener, of app, for the objects of classID; a later one replaces it. */
    public static void
    registerHandler(int classID, Listener listener, Application app)
    {
        synchronized (sByApp)
        {
            Handler h = (Handler)sByApp.get(app);
            if (h == null)
                sByApp.put(app, h = new Handler(app));
            sHandlers.put(Integer.valueOf(classID), h);
        }
    }

    /** Remembers the class of what is sent, to read what comes back under its class ID. */
    static void
    learn(Storable s)
    {
        sClasses.put(Integer.valueOf(s.getClassID()), s.getClass());
    }

    /** A new object of the class sent under classID, or null when none was. */
    static Storable
    newObject(int classID)
        throws ReflectiveOperationException
    {
        Class c = (Class)sClasses.get(Integer.valueOf(classID));
        if (c == null)
            return null;
        java.lang.reflect.Constructor k = c.getDeclaredConstructor();
        k.setAccessible(true);
        return (Storable)k.newInstance();
    }

    /** Queues o for the app of classID; false when none is registered. */
    static boolean
    deliver(int classID, Object o)
    {
        Handler h = (Handler)sHandlers.get(Integer.valueOf(classID));
        if (h == null)
            return false;
        h.deliver(o);
        return true;
    }

    /** Queues o once for each app that takes objects from the service. */
    static void
    deliverToAll(Object o)
    {
        synchronized (sByApp)
        {
            for (Enumeration e = sByApp.elements(); e.hasMoreElements(); )
                ((Handler)e.nextElement()).deliver(o);
        }
    }

    /**
     * Calls the app's networkEvent for each object in turn, on a thread of its own in the app's
     * thread group: off the app's event thread, which may be waiting for the very object (the
     * browser waits for its connection info), yet in the app's context.
     */
    private static class
    Handler
    implements Runnable
    {
        Handler(Application app)
        {
            mApp = app;
            mGroup = Thread.currentThread().getThreadGroup();
        }

        synchronized void
        deliver(Object o)
        {
            mQueue.addLast(o);
            if (mThread == null)
            {
                mThread = new Thread(mGroup, this, "network events");
                mThread.setDaemon(true);
                mThread.start();
            }
            notifyAll();
        }

        public void
        run()
        {
            // what comes before the app's constructor has returned waits for it
            try { mApp.waitUntilMade(); }
            catch (InterruptedException e) { return; }
            for (;;)
            {
                Object o;
                synchronized (this)
                {
                    while (mQueue.isEmpty())
                    {
                        try { wait(); }
                        catch (InterruptedException e) { return; }
                    }
                    o = mQueue.removeFirst();
                }
                call(o);
            }
        }

        private void
        call(Object o)
        {
            try
            {
                for (Class c = mApp.getClass(); c != null; c = c.getSuperclass())
                {
                    try
                    {
                        Method m = c.getDeclaredMethod("networkEvent", Object.class);
                        m.setAccessible(true);
                        m.invoke(mApp, o);
                        return;
                    }
                    catch (NoSuchMethodException none)
                    {
                    }
                }
            }
            catch (ReflectiveOperationException x)
            {
                (x.getCause() != null ? x.getCause() : x).printStackTrace();
            }
        }

        private final Application mApp;
        private final ThreadGroup mGroup;
        private final java.util.LinkedList mQueue = new java.util.LinkedList();
        private Thread mThread;
    }

    private static Hashtable sHandlers = new Hashtable();
    /** One Handler, and so one order of delivery, for each app. */
    private static Hashtable sByApp = new Hashtable();
    private static Hashtable sClasses = new Hashtable();
}
