package danger.app;

import java.util.Hashtable;
import java.util.LinkedList;

/** An event queue and the loop that delivers it, on one thread. */
public class
Dispatcher
implements Runnable
{
    public Dispatcher() {}

    public void
    setDefaultListener(Listener l)
    {
        mDefault = l;
    }

    public void
    sendEvent(Event e)
    {
        synchronized (this)
        {
            mQueue.addLast(e);
            notifyAll();
        }
    }

    /** Queued behind every normal event. */
    public void
    sendLowPriorityEvent(Event e)
    {
        synchronized (this)
        {
            mLowQueue.addLast(e);
            notifyAll();
        }
    }

    /** Ends the loop once the event at hand is done. */
    public synchronized void
    abort()
    {
        mAborted = true;
        notifyAll();
    }

    public void
    run()
    {
        for (;;)
        {
            Event e;
            synchronized (this)
            {
                while (!mAborted && mQueue.isEmpty() && mLowQueue.isEmpty())
                {
                    try { wait(); } catch (InterruptedException ie) { return; }
                }
                if (mAborted)
                    return;
                e = !mQueue.isEmpty() ? mQueue.removeFirst() : mLowQueue.removeFirst();
            }
            Listener l = e.getListener() != null ? e.getListener() : mDefault;
            try
            {
                if (l != null)
                    l.receiveEvent(e);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    /** Makes the dispatcher of the given thread group the one its listeners bind to. */
    static void
    bind(ThreadGroup tg, Dispatcher d)
    {
        sByGroup.put(tg, d);
    }

    /** The dispatcher of the calling thread's app, else the system's. */
    static Dispatcher
    current()
    {
        for (ThreadGroup tg = Thread.currentThread().getThreadGroup(); tg != null; tg = tg.getParent())
        {
            Dispatcher d = (Dispatcher)sByGroup.get(tg);
            if (d != null)
                return d;
        }
        return system();
    }

    /** The system dispatcher, on its own thread and group, started on first use. */
    static synchronized Dispatcher
    system()
    {
        if (sSystem == null)
        {
            sSystem = new Dispatcher();
            ThreadGroup tg = new ThreadGroup("system");
            bind(tg, sSystem);
            Thread t = new Thread(tg, sSystem, "system");
            t.setDaemon(true);
            t.start();
        }
        return sSystem;
    }

    private final LinkedList<Event> mQueue = new LinkedList<Event>();
    private final LinkedList<Event> mLowQueue = new LinkedList<Event>();
    private Listener mDefault;
    private boolean mAborted;

    private static Hashtable sByGroup = new Hashtable();
    private static Dispatcher sSystem;
}
