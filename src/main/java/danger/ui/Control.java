package danger.ui;

import danger.app.Event;
import danger.app.Listener;

/**
 * A view the user works: it takes the focus, has a value, and sends its event when used. An
 * event with no listener goes to the window, whose receiveEvent passes it on to the window's
 * listener (the application) if unhandled.
 */
public class
Control
extends Container
{
    public
    Control()
    {
        mAcceptFocus = true;
    }

    public
    Control(int x, int y, int w, int h)
    {
        super(x, y, w, h);
        mAcceptFocus = true;
    }

    public void setEvent(Event e) { mEvent = e; }

    public void setEvent(Listener l, int type) { mEvent = new Event(l, type); }

    /** The int is the event's data, as the callers read it. */
    public void setEvent(Listener l, int type, int data, Object arg) { mEvent = new Event(l, type, 0, data, arg); }

    public void setEvent(Listener l, int type, int what, int data, Object arg) { mEvent = new Event(l, type, what, data, arg); }

    public Event getEvent() { return mEvent; }

    /**
     * Sends a copy of the control's event now (queued), to its listener or else the window; the
     * window sees it first (Window.controlUsed).
     */
    public void
    sendEvent()
    {
        // a dialog's frame button without an event still closes it
        Event e = mEvent == null ? null : new Event(mEvent);
        Window w = getWindow();
        if (w != null)
            w.controlUsed(this, e);
        if (e == null)
            return;
        // a window that takes commands gets its controls' events that name no listener
        if (e.getListener() == null && w != null && w.takesCommands())
            e.setListener(w);
        if (e.getListener() == null)
            sendEventToWindow(e);
        else
            e.sendToTarget();
    }

    public int getValue() { return mValue; }

    public void
    setValue(int v)
    {
        mValue = v;
        invalidate();
    }

    public void
    setHasFrame(boolean b)
    {
        mHasFrame = b;
        invalidate();
    }

    public void setStyleFrameColor(int c) { setStyleColor(8, c); }

    /** Draws the frame of r as the control shows it without the focus (if it has a border). */
    protected void
    drawIdleBox(Pen p, Rect r, boolean enabled)
    {
        if (!mHasBorder)
            return;
        p.setColor(mStyle.getFrameColor(enabled));
        p.drawRect(r.left, r.top, r.right - 1, r.bottom - 1);
    }

    protected int mValue;
    protected Event mEvent;
    boolean mHasFrame = true;
}
