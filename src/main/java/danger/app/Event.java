package danger.app;

/** A message to a Listener, delivered on that listener's dispatcher thread. */
public class
Event
{
    public int type;
    public int what;
    public int data;
    public int modifiers;
    public int time;
    public Object argument;

    public Event(int type) { this.type = type; }

    public Event(Event e)
    {
        this(e.mListener, e.type, e.what, e.data, e.modifiers, e.time, e.argument);
    }

    public Event(int type, int what) { this(null, type, what, 0, 0, 0, null); }

    public Event(Listener l, int type) { this(l, type, 0, 0, 0, 0, null); }

    public Event(int type, int what, int data) { this(null, type, what, data, 0, 0, null); }

    public Event(Listener l, int type, int what) { this(l, type, what, 0, 0, 0, null); }

    public Event(int type, int what, int data, Object arg)
    {
        this(null, type, what, data, 0, 0, arg);
    }

    public Event(Listener l, int type, int what, int data) { this(l, type, what, data, 0, 0, null); }

    public Event(Listener l, int type, int what, int data, Object arg)
    {
        this(l, type, what, data, 0, 0, arg);
    }

    public
    Event(Listener l, int type, int what, int data, int modifiers, int time, Object arg)
    {
        mListener = l;
        this.type = type;
        this.what = what;
        this.data = data;
        this.modifiers = modifiers;
        this.time = time;
        argument = arg;
    }

    public Listener getListener() { return mListener; }

    public void setListener(Listener l) { mListener = l; }

    /** Posts the event to its listener. */
    public void
    sendToTarget()
    {
        if (mListener != null)
            mListener.sendEvent(this);
    }

    /** Wheel clicks folded into this event; events from the host come one at a time. */
    public int getWheelCount() { return 1; }

    /** Modifier bits: 1 shift, 2 alt, 8/16/32 held buttons (16 the menu button). */
    public boolean modifierIsActive(int mask) { return (modifiers & mask) != 0; }

    public boolean isMenuEvent() { return (modifiers & 0x10) != 0; }

    private Listener mListener;
}
