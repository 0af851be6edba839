package danger.app;

/** Receives events on the dispatcher thread it was bound to when made. */
public class
Listener
{
    /** Binds to the dispatcher of the app whose thread makes it, or the system's. */
    public
    Listener()
    {
        mDispatcher = Dispatcher.current();
    }

    public
    Listener(Dispatcher d)
    {
        mDispatcher = d;
    }

    public boolean
    receiveEvent(Event e)
    {
        return false;
    }

    /** Queues the event for its listener, this one when it names none. */
    public void
    sendEvent(Event e)
    {
        if (e.getListener() == null)
            e.setListener(this);
        mDispatcher.sendEvent(e);
    }

    /** Queues the event behind the dispatcher's other events. */
    public void
    sendLowPriorityEvent(Event e)
    {
        if (e.getListener() == null)
            e.setListener(this);
        mDispatcher.sendLowPriorityEvent(e);
    }

    Dispatcher mDispatcher;
}
