package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;

/**
 * A top-level view of an app. show() puts it on top of its app's window stack and hide() takes it
 * off; the app's input goes to its top window, down the focus path (dispatchEvent). Commands
 * sent to the window go to it, and on to the listener set for it; those that name no listener go
 * to that listener or else the app (View.sendEventToWindow), or to the window if it takes them
 * (Control.sendEvent).
 */
public class
Window
extends Container
{
    public
    Window()
    {
        this(0, 0, Screen.getWidth(), Screen.getHeight());
    }

    public
    Window(int x, int y, int w, int h)
    {
        super(x, y, w, h);
        mApplication = Application.getCurrentApp();
    }

    /** Puts the window on top of its app's stack and focuses its first focusable view. */
    public void
    show()
    {
        if (mApplication == null)
            mApplication = Screen.sFrontApp;
        mVisible = true;
        if (mPriority > 0)
            WindowManager.pushPriority(this);
        else
            WindowManager.push(this);
        if (mFocusedChild == null)
            focusFirst(true);
        invalidate();
    }

    public void
    hide()
    {
        invalidate();
        mVisible = false;
        WindowManager.remove(this);
        WindowManager.repaintAfterQueued(mApplication);
        mPriority = 0;
    }

    public Application getApplication() { return mApplication; }

    /** Where the window's commands go: the listener set, else its app. */
    public Listener getListener() { return mListener != null ? mListener : mApplication; }

    /** Whether events the window does not take are dropped (they go to its listener either way). */
    public void dropOrphanedEvents(boolean b) {}

    public void setListener(Listener l) { mListener = l; }

    public String getTitle() { return mTitle; }

    public void
    setTitle(String title)
    {
        mTitle = title;
        invalidate();
    }

    protected Font getTitleFont() { return Font.findBoldSystemFont(); }

    public void sendLowPriorityEvent(Event e) { sendEvent(e); }

    /**
     * A command the window leaves goes on to the listener set for it (setListener), if any; a
     * window with none takes its commands alone, whatever it returns.
     */
    public boolean
    receiveEvent(Event e)
    {
        if (e == mWatched)
            return true;
        if (super.receiveEvent(e))
            return true;
        if (e.type > 0 && mListener != null && mListener != this)
            return mListener.receiveEvent(e);
        return false;
    }

    /** Whether the window's own class, outside this package, takes its commands (overrides receiveEvent). */
    boolean
    takesCommands()
    {
        try
        {
            return getClass().getMethod("receiveEvent", Event.class).getDeclaringClass().getPackage()
                != Window.class.getPackage();
        }
        catch (NoSuchMethodException x)
        {
            return false;
        }
    }

    /**
     * Offers an input event to the focused view, then to each parent up to this window. A typed
     * key goes first to the outermost app view on the focus path that handles typed keys itself;
     * its super call hands the key down (Container.eventKeyDown).
     */
    boolean
    dispatchEvent(Event e)
    {
        View v = this;
        // a window of an app that takes typed keys itself gets them before its focused view
        View first = takesKeysFirst(this, e) ? this : null;
        while (v instanceof Container && ((Container)v).mFocusedChild != null
               && ((Container)v).mFocusedChild.mVisible)
        {
            v = ((Container)v).mFocusedChild;
            if (first == null && takesKeysFirst(v, e))
                first = v;
        }
        if (first != null)
        {
            mPassingDown = e;
            boolean taken = offer(first, e);
            mPassingDown = null;
            if (taken)
                return true;
            v = first != this ? first.mParent : null;
        }
        return dispatchFrom(v, e);
    }

    /** Offers the held key of e to the focused view's eventKeyHeld, then to each parent's. */
    boolean
    dispatchHeld(Event e)
    {
        View v = this;
        while (v instanceof Container && ((Container)v).mFocusedChild != null
               && ((Container)v).mFocusedChild.mVisible)
            v = ((Container)v).mFocusedChild;
        for (; v != null; v = v.mParent)
            if (v.eventKeyHeld((char)e.what, e))
                return true;
        return false;
    }

    /** Offers e to v, then to each parent up to this window. */
    boolean
    dispatchFrom(View v, Event e)
    {
        Event outer = mBubbling;
        mBubbling = e;
        try
        {
            for (; v != null; v = v.mParent)
                if (offer(v, e))
                {
                    sTaker = v;
                    // a window that watches key releases in its receiveEvent sees those its views took
                    if (e.type == -5 && v != this && takesCommands())
                    {
                        mWatched = e;
                        receiveEvent(e);
                        mWatched = null;
                    }
                    return true;
                }
            return false;
        }
        finally
        {
            mBubbling = outer;
        }
    }

    /** The view that took the event dispatched last (one keyboard: WindowManager.dispatch). */
    static View sTaker;

    /**
     * Offers e to v. A view whose receiveEvent takes its own commands and never calls up to
     * View's still gets the input event in its event* methods.
     */
    static boolean
    offer(View v, Event e)
    {
        View.sOffered.set(null);
        if (v.receiveEvent(e))
            return true;
        return View.sOffered.get() != e && v.handleInput(e);
    }

    /** Whether v's own class, outside this package, overrides the method of the typed key e. */
    static boolean
    takesKeysFirst(View v, Event e)
    {
        if (!(e.type == -6 && !e.isMenuEvent()) && e.type != -38)
            return false;
        try
        {
            return v.getClass().getMethod(e.type == -6 ? "eventKeyDown" : "eventKeyRepeat",
                                          char.class, Event.class)
                .getDeclaringClass().getPackage() != Window.class.getPackage();
        }
        catch (NoSuchMethodException x)
        {
            return false;
        }
    }

    /** The window whose keys this window takes: itself, save a text field's list of matches. */
    Window keyOwner() { return this; }

    /** Told as a control of the window sends e; a dialog hides on its frame buttons. */
    void controlUsed(Control c, Event e) {}

    /** Paints what goes over the window's children, with a pen at the screen's origin. */
    void paintFrame(Pen p) {}

    /** Whether windows below this one are hidden by it; a screen window covers them. */
    boolean covers() { return false; }

    Application mApplication;
    Listener mListener;
    /** Shown over every app's windows while above 0 (DialogWindow.show(priority)); 1 is the most urgent. */
    int mPriority;
    protected String mTitle;
    /** The typed key being handed down from the view that took it first. */
    Event mPassingDown;
    /** The event being offered from the focused view up, which its views have already refused. */
    Event mBubbling;
    /** The key release a view took, shown to the window's own receiveEvent alone. */
    Event mWatched;
}
