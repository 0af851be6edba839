package danger.ui;

import danger.app.Event;

/**
 * A container whose content (setActualSize) can be taller than it: the origin is the content's
 * y shown at the top. It scrolls to keep the focused view in sight, and by the scroll delta when
 * the wheel or the arrows find no view to focus; a scrollbar shows at the right.
 */
public class
ScrollView
extends Container
{
    public ScrollView() {}

    public ScrollView(int x, int y, int w, int h) { super(x, y, w, h); }

    /** The content's size; a scroll view not sized yet (or given only its width) takes it as its own too. */
    public void
    setActualSize(int w, int h)
    {
        mActualWidth = w;
        mActualHeight = h;
        if (mWidth == 0 || mHeight == 0)
            setSize(w, h);
        setOrigin(mOriginY);
    }

    public int getContentWidth() { return mActualWidth - (hasScrollbar() ? kScrollbarWidth : 0); }

    /** Keeps the origin within the content. */
    public void
    setOrigin(int y)
    {
        super.setOrigin(Math.max(0, Math.min(y, contentHeight() - mHeight)));
    }

    /** The content reaches at least to its lowest child. */
    int
    contentHeight()
    {
        View low = getBottomChild();
        return Math.max(mActualHeight, low == null ? 0 : low.getBottom());
    }

    public void setOrigin(int x, int y) { setOrigin(y); }

    int childrenTop() { return -mOriginY; }

    public Point getOrigin() { return new Point(mOriginX, mOriginY); }

    public void
    getOrigin(Point p)
    {
        p.h = mOriginX;
        p.v = mOriginY;
    }

    public void
    setHasScrollbar(boolean b)
    {
        mHasScrollbar = b;
        invalidate();
    }

    /** The content ends at the bottom of its lowest child. */
    public void
    calcBottom()
    {
        int bottom = 0;
        for (int i = 0; i < childCount(); i++)
            bottom = Math.max(bottom, getChildAt(i).getBottom());
        setActualSize(mActualWidth == 0 ? mWidth : mActualWidth, bottom);
    }

    public void setScrollDelta(int d) { mScrollDelta = d; }

    /** Moves the origin back by d (on, for a negative d), as far as the content goes. */
    public void
    offsetOriginAndSelect(int d)
    {
        setOrigin((int)Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, (long)mOriginY - d)));
    }

    public void pageUp() { setOrigin(mOriginY - mHeight); }

    public void pageDown() { setOrigin(mOriginY + mHeight); }

    /** Moves the focus to the next view, or scrolls down when there is none; false at the end. */
    public boolean advanceFocus() { return advanceFocusOrScroll(1); }

    public boolean reverseFocus() { return advanceFocusOrScroll(-1); }

    /** The next view takes the focus if it will within the part in sight; else the content scrolls. */
    public boolean
    advanceFocusOrScroll(int dir)
    {
        View next = nextFocus(dir);
        if (next != null && next.willFocusWithin(new Rect(0, mOriginY, mWidth, mOriginY + mHeight)))
            return moveFocus(dir);
        int old = mOriginY;
        setOrigin(mOriginY + dir * mScrollDelta);
        return mOriginY != old || moveFocus(dir);
    }

    /** A child container that says it will take the focus once in sight takes it whole (a closed note). */
    boolean
    takesFocus(View v)
    {
        return v.isFocusable() || v instanceof Container && v.mVisible && v.mEnabled && v.willFocusWithin(v.getFrame());
    }

    /**
     * Scrolls as little as brings r of child (in the child's coordinates) in sight, or fills the
     * view with it when taller; whether it scrolled.
     */
    public boolean
    keepRectInView(View child, Rect r)
    {
        int y = mOriginY, old = mOriginY;
        if (child.mTop + r.bottom > y + mHeight && child.mTop + r.top > y)
            y = Math.min(child.mTop + r.top, child.mTop + r.bottom - mHeight);
        else if (child.mTop + r.top < y && child.mTop + r.bottom < y + mHeight)
            y = Math.max(child.mTop + r.top, child.mTop + r.bottom - mHeight);
        if (y != mOriginY)
            setOrigin(y);
        return mOriginY != old;
    }

    /** Moves the children below child; the content still ends at its lowest child (contentHeight). */
    public void
    reflowChildren(View child, int delta)
    {
        super.reflowChildren(child, delta);
        setOrigin(mOriginY);
    }

    /** A child grew: its content grows with it (contentHeight), the view keeps its size. */
    void grow(int delta) {}

    public boolean
    eventWidgetDown(int what, Event e)
    {
        switch (what)
        {
        case -1:
        case -8:
            return advanceFocusOrScroll(1);
        case -6:
            return advanceFocusOrScroll(-1);
        }
        return super.eventWidgetDown(what, e);
    }

    public boolean
    eventWidgetUp(int what, Event e)
    {
        return what == -1 ? advanceFocusOrScroll(-1) : super.eventWidgetUp(what, e);
    }

    private boolean hasScrollbar() { return mHasScrollbar && contentHeight() > mHeight; }

    public void
    paint(Pen p)
    {
        super.paint(p);
        if (hasScrollbar())
        {
            int x = mWidth - kScrollbarWidth;
            p.setColor(mStyle.getColor(28));
            p.fillRect(x, 0, mWidth, mHeight);
            int top = mHeight * mOriginY / contentHeight();
            int bottom = mHeight * (mOriginY + mHeight) / contentHeight();
            p.setColor(mStyle.getColor(8));
            p.fillRect(x + 1, top, mWidth - 1, Math.max(bottom, top + 4));
        }
    }

    static final int kScrollbarWidth = 4;

    int mActualWidth, mActualHeight;
    boolean mHasScrollbar = true;
    int mScrollDelta = 20;
}
