package danger.ui;

import danger.app.Event;
import danger.app.Listener;

/**
 * A rectangle of a window that paints itself and takes input. Views are made hidden; show()
 * makes them visible. Geometry is relative to the parent. Input reaches a view through
 * receiveEvent, which hands each raw event to its event* method; a false return passes it on
 * to the parent (see Window.dispatchEvent).
 */
public class
View
extends Listener
{
    public
    View()
    {
        mStyle = Style.sDefault;
        mBackgroundColor = mStyle.getColor(0);
    }

    public
    View(int x, int y, int w, int h)
    {
        this();
        mLeft = x;
        mTop = y;
        mWidth = w;
        mHeight = h;
    }

    public View(Rect r) { this(r.left, r.top, r.right - r.left, r.bottom - r.top); }

    // ---- visibility and painting

    public void
    show()
    {
        mVisible = true;
        invalidate();
    }

    public void
    hide()
    {
        invalidate();
        mVisible = false;
    }

    public boolean isVisible() { return mVisible; }

    /** Visible, and so are its parents up to a shown window, and not scrolled out of their sight. */
    public boolean
    isOnScreen()
    {
        View v = this;
        Rect r = getBounds();
        while (v.mParent != null && v.mVisible)
        {
            r.translate(v.mLeft - v.mParent.getOriginX(), v.mTop + v.mParent.childrenTop());
            v = v.mParent;
            if (!r.intersects(0, 0, v.mWidth, v.mHeight))
                return false;
        }
        return v.mVisible && v instanceof Window;
    }

    /** Has the window repainted; it is drawn whole on the next pass. */
    public void
    invalidate()
    {
        WindowManager.invalidate(getWindow());
    }

    public void invalidate(int l, int t, int r, int b) { invalidate(); }

    /** Fills the background unless transparent, and frames it if it has a border. */
    public void
    paint(Pen p)
    {
        if (!mTransparent)
            clear(p);
        if (mHasBorder)
        {
            p.setColor(mStyle.getFrameColor(isEnabled()));
            p.drawRect(0, 0, mWidth, mHeight);
        }
    }

    public void
    clear(Pen p)
    {
        p.setColor(mBackgroundColor);
        p.fillRect(0, 0, mWidth, mHeight);
    }

    // ---- geometry

    public int getLeft() { return mLeft; }

    public int getTop() { return mTop; }

    public int getWidth() { return mWidth; }

    public int getHeight() { return mHeight; }

    public int getRight() { return mLeft + mWidth; }

    public int getBottom() { return mTop + mHeight; }

    public void
    setPosition(int x, int y)
    {
        mLeft = x;
        mTop = y;
        invalidate();
    }

    public void
    setSize(int w, int h)
    {
        mWidth = w;
        mHeight = h;
        invalidate();
    }

    public void setWidth(int w) { setSize(w, mHeight); }

    public void setHeight(int h) { setSize(mWidth, h); }

    public void setLeft(int x) { setPosition(x, mTop); }

    public void setTop(int y) { setPosition(mLeft, y); }

    /** Moves the view so its right edge is at x. */
    public void setRight(int x) { setPosition(x - mWidth, mTop); }

    public void setBottom(int y) { setPosition(mLeft, y - mHeight); }

    /** The view's own rectangle, in its coordinates: 0, 0, width, height. */
    public Rect getBounds() { return getBounds(new Rect()); }

    public Rect
    getBounds(Rect r)
    {
        r.left = 0;
        r.top = 0;
        r.right = mWidth;
        r.bottom = mHeight;
        return r;
    }

    /** Where the view sits, in its parent's coordinates. */
    public Rect getFrame() { return getFrame(new Rect()); }

    public Rect
    getFrame(Rect r)
    {
        r.left = mLeft;
        r.top = mTop;
        r.right = mLeft + mWidth;
        r.bottom = mTop + mHeight;
        return r;
    }

    /** Moves a rectangle from this view's coordinates into its window's, in place. */
    public Rect
    localToWindow(Rect r)
    {
        for (View v = this; v.mParent != null; v = v.mParent)
        {
            r.translate(v.mLeft - v.mParent.getOriginX(), v.mTop + v.mParent.childrenTop());
        }
        return r;
    }

    /** Scroll offset of the children; only containers have one. */
    int getOriginX() { return 0; }

    public int getOriginY() { return 0; }

    // ---- events

    /** Hands a raw input event to the matching event* method. */
    public boolean
    receiveEvent(Event e)
    {
        sOffered.set(e);
        return handleInput(e);
    }

    /** The last event View.receiveEvent saw on this thread (Window.offer). */
    static final ThreadLocal<Event> sOffered = new ThreadLocal<Event>();

    /** The event* method for e, as receiveEvent calls it. */
    boolean
    handleInput(Event e)
    {
        switch (e.type)
        {
        case -6:
            // a key typed while the menu button is held is a shortcut
            if (e.isMenuEvent())
                return eventShortcut((char)e.what, e);
            return eventKeyDown((char)e.what, e);
        case -5:
            // nor is its release a typed key
            if (e.isMenuEvent())
                return false;
            return eventKeyUp((char)e.what, e);
        case -38:
            return eventKeyRepeat((char)e.what, e);
        case -8:
            return eventWidgetDown(e.what, e);
        case -7:
            return eventWidgetUp(e.what, e);
        case -9:
            return eventWidgetHeld(e.what, e);
        case -37:
            return eventPeriodicPulse(e.what);
        }
        return false;
    }

    public boolean eventKeyDown(char c, Event e) { return false; }

    public boolean eventKeyUp(char c, Event e) { return false; }

    public boolean eventKeyRepeat(char c, Event e) { return false; }

    public boolean eventKeyHeld(char c, Event e) { return false; }

    public boolean eventWidgetDown(int what, Event e) { return false; }

    public boolean eventWidgetUp(int what, Event e) { return false; }

    public boolean eventWidgetHeld(int what, Event e) { return false; }

    public boolean eventShortcut(char c, Event e) { return false; }

    public boolean eventPeriodicPulse(int pulse) { return false; }

    /** Queues the event on this view's window's queue, for the window's listener (the app) if it names none. */
    public void
    sendEventToWindow(Event e)
    {
        Window w = getWindow();
        if (w != null)
        {
            if (e.getListener() == null)
                e.setListener(w.getListener() != null ? w.getListener() : w);
            w.sendEvent(e);
        }
    }

    // ---- focus

    public void setAcceptFocus(boolean b) { mAcceptFocus = b; }

    public boolean getAcceptFocus() { return mAcceptFocus; }

    public void disableFocus() { mAcceptFocus = false; }

    /** Can take the focus now: accepts it, is shown and enabled. */
    public boolean isFocusable() { return mAcceptFocus && mVisible && mEnabled; }

    /**
     * On the focus path of its window; also, while told so, a view whose parent keeps no focus of
     * its own (a control that a web page paints, or has placed in its focused view).
     */
    public boolean
    isFocused()
    {
        if (mToldFocus && (mParent == null || mParent.mFocusedChild == null && mParent.isFocused()))
            return true;
        View v = this;
        while (v.mParent != null && v.mParent.mFocusedChild == v)
            v = v.mParent;
        return v.mParent == null && v instanceof Window && v != this;
    }

    /** Called as the view gets the focus; forward tells whether it came from above. */
    public void
    takeFocus(boolean forward)
    {
        mToldFocus = true;
        invalidate();
    }

    public void
    loseFocus()
    {
        mToldFocus = false;
        invalidate();
    }

    /** Whether the view takes the focus when r of its parent's content is in sight. */
    public boolean willFocusWithin(Rect r) { return isFocusable(); }

    /** The part of the view to keep visible when it has the focus, in its parent's coordinates. */
    public Rect getInterestingRect() { return getInterestingRect(new Rect()); }

    public Rect getInterestingRect(Rect r) { return getBounds(r); }

    /** Asks the parents to scroll r of child (in the child's coordinates) into sight. */
    public boolean
    keepRectInView(View child, Rect r)
    {
        if (mParent == null)
            return false;
        Rect p = new Rect(r);
        p.translate(child.mLeft - getOriginX(), child.mTop - getOriginY());
        return mParent.keepRectInView(this, p);
    }

    /** A child changed height by delta; containers move the children below it. */
    public void reflowChildren(View child, int delta) {}

    /** The scroll origin of the view's content; a plain view's is (0, 0). */
    public void
    getOrigin(Point p)
    {
        p.h = getOriginX();
        p.v = getOriginY();
    }

    // ---- tree

    public Container getParent() { return mParent; }

    public Window
    getWindow()
    {
        View v = this;
        while (v.mParent != null)
            v = v.mParent;
        return v instanceof Window ? (Window)v : null;
    }

    /** A view finds its window through its parents; one that owns a menu overrides this to hand the menu the window. */
    public void setWindow(Window w) {}

    /** The next child of the same parent, or null. */
    public View
    getSibling()
    {
        if (mParent == null)
            return null;
        int i = mParent.getChildIndex(this);
        return i + 1 < mParent.childCount() ? mParent.getChildAt(i + 1) : null;
    }

    public void onAddedToParent() {}

    /** Called once a view made from a resource has all its children. */
    public void onDecoded() {}

    public int getID() { return mID; }

    public void setID(int id) { mID = id; }

    // ---- style

    public Style getStyle() { return mStyle; }

    public void
    setStyleColor(int key, int color)
    {
        ownStyle().setColor(key, color);
        invalidate();
    }

    public void
    swapStyleColors(int a, int b)
    {
        Style s = ownStyle();
        int c = s.getColor(a);
        s.setColor(a, s.getColor(b));
        s.setColor(b, c);
        invalidate();
    }

    public void
    setStyleFont(int key, Font f)
    {
        ownStyle().setFont(key, f);
        invalidate();
    }

    /** The view's own copy of the style, made on the first change. */
    Style
    ownStyle()
    {
        if (mStyle == Style.sDefault)
            mStyle = new Style(mStyle);
        return mStyle;
    }

    public void
    setTransparent(boolean b)
    {
        mTransparent = b;
        invalidate();
    }

    public boolean isTransparent() { return mTransparent; }

    public void
    setBackgroundColor(int c)
    {
        // unchanged, no repaint: views may set it as they paint
        if (c == mBackgroundColor && !mTransparent)
            return;
        mBackgroundColor = c;
        mTransparent = false;
        invalidate();
    }

    public int getBackgroundColor() { return mBackgroundColor; }

    public void
    setHasBorder(boolean b)
    {
        mHasBorder = b;
        invalidate();
    }

    public void
    enable()
    {
        mEnabled = true;
        invalidate();
    }

    public void
    disable()
    {
        mEnabled = false;
        invalidate();
    }

    public boolean isEnabled() { return mEnabled; }

    protected Style mStyle;

    Container mParent;
    int mLeft, mTop, mWidth, mHeight;
    boolean mVisible;
    boolean mTransparent;
    protected boolean mHasBorder;
    boolean mAcceptFocus;
    /** Between takeFocus and loseFocus. */
    boolean mToldFocus;
    boolean mEnabled = true;
    int mBackgroundColor;
    int mID;
}
