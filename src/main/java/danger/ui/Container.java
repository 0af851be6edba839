package danger.ui;

import danger.app.Event;

import java.util.ArrayList;

/**
 * A view with children, painted in the order added, each offset to its position less the
 * container's origin. One child holds the focus; the arrows and the wheel move it to the next
 * focusable child when the focused one does not use them.
 */
public class
Container
extends View
{
    public Container() {}

    public Container(int x, int y, int w, int h) { super(x, y, w, h); }

    public void
    addChild(View v)
    {
        if (v.mParent != null)
            v.mParent.removeChild(v);
        mChildren.add(v);
        v.mParent = this;
        v.onAddedToParent();
        invalidate();
    }

    /** Adds v as the child at index i, before the one there. */
    public void
    addChildAt(View v, int i)
    {
        addChild(v);
        mChildren.remove(v);
        mChildren.add(i, v);
    }

    public void
    removeChild(View v)
    {
        if (!mChildren.remove(v))
            return;
        if (mFocusedChild == v)
            mFocusedChild = null;
        v.mParent = null;
        invalidate();
    }

    public void
    removeAllChildren()
    {
        while (!mChildren.isEmpty())
            removeChild(mChildren.get(mChildren.size() - 1));
    }

    public int childCount() { return mChildren.size(); }

    /** Null when there is no child at i. */
    public View getChildAt(int i) { return i >= 0 && i < mChildren.size() ? mChildren.get(i) : null; }

    public int getChildIndex(View v) { return mChildren.indexOf(v); }

    public View getFirstChild() { return mChildren.isEmpty() ? null : mChildren.get(0); }

    public View getLastChild() { return mChildren.isEmpty() ? null : mChildren.get(mChildren.size() - 1); }

    /** The child reaching lowest. */
    public View
    getBottomChild()
    {
        View low = null;
        for (View v : mChildren)
            if (low == null || v.getBottom() > low.getBottom())
                low = v;
        return low;
    }

    public void
    hideAllChildren()
    {
        for (View v : mChildren)
            v.hide();
    }

    public void
    showAllChildren()
    {
        for (View v : mChildren)
            v.show();
    }

    public View
    getChildWithID(int id)
    {
        for (View v : mChildren)
            if (v.mID == id)
                return v;
        return null;
    }

    /** The first view with the id below this one, depth first. */
    public View
    getDescendantWithID(int id)
    {
        for (View v : mChildren)
        {
            if (v.mID == id)
                return v;
            if (v instanceof Container)
            {
                View d = ((Container)v).getDescendantWithID(id);
                if (d != null)
                    return d;
            }
        }
        return null;
    }

    // ---- painting

    public void
    paint(Pen p)
    {
        super.paint(p);
        paintChildren(p);
    }

    /** Paints the shown children, each with a pen at its origin clipped to its bounds. */
    public void
    paintChildren(Pen p)
    {
        for (int i = 0; i < mChildren.size(); i++)
        {
            View v = mChildren.get(i);
            if (v.mVisible)
                paintChild(p, v);
        }
    }

    /**
     * A scroll view's origin is the content's y at its top; a plain container's (the browser's
     * page) moves all it draws, below 0 as it scrolls down.
     */
    static void
    paintChild(Pen p, View v)
    {
        if (!v.mVisible)
            return;
        Pen cp = p.clonePen();
        Container c = v.mParent;
        cp.offset(v.mLeft - (c instanceof ScrollView ? c.mOriginX : 0), v.mTop + (c == null ? 0 : c.childrenTop()));
        cp.setClipGlobal(cp.getLeft(), cp.getTop(), cp.getLeft() + v.mWidth, cp.getTop() + v.mHeight);
        if (v instanceof Container && !(v instanceof ScrollView))
            cp.offset(((Container)v).mOriginX, ((Container)v).mOriginY);
        if (!cp.isClipEmpty())
            v.paint(cp);
    }

    // ---- geometry

    /** Sizes the container to reach its children's right and bottom plus r and b. */
    public void
    snapToChildren(int l, int t, int r, int b)
    {
        int maxX = 0, maxY = 0;
        for (View v : mChildren)
        {
            maxX = Math.max(maxX, v.getRight());
            maxY = Math.max(maxY, v.getBottom());
        }
        setSize(maxX + r, maxY + b);
    }

    public void
    setFrame(Rect r)
    {
        mLeft = r.left;
        mTop = r.top;
        setSize(r.right - r.left, r.bottom - r.top);
    }

    /** Scrolls the children: y of the content shown at the top. */
    public void
    setOrigin(int y)
    {
        mOriginY = y;
        invalidate();
    }

    public void offsetOrigin(int dy) { setOrigin(mOriginY + dy); }

    int getOriginX() { return mOriginX; }

    /** Where the children's y 0 falls in the container's own drawing. */
    int childrenTop() { return 0; }

    public int getOriginY() { return mOriginY; }

    /** Moves the children below child by delta; all of them when child is null. */
    public void
    reflowChildren(View child, int delta)
    {
        for (View v : mChildren)
            if (v != child && (child == null || v.mTop >= child.mTop + child.mHeight - delta))
                v.mTop += delta;
        invalidate();
    }

    /**
     * Grows by delta as a child grew (a text field, GroupBox.fitHeight) and moves its own later
     * siblings; once, not through a setSize that tells the parent too (a note's).
     */
    void
    grow(int delta)
    {
        super.setSize(mWidth, mHeight + delta);
        if (mParent != null)
            mParent.reflowChildren(this, delta);
    }

    // ---- typed keys

    public boolean eventKeyDown(char c, Event e) { return passKeyDown(e); }

    public boolean eventKeyRepeat(char c, Event e) { return passKeyDown(e); }

    /**
     * Hands a typed key to the focused child: while a view above took it first (Window.dispatchEvent),
     * or when the app calls eventKeyDown itself; not while the key comes up from that child.
     */
    boolean
    passKeyDown(Event e)
    {
        Window w = getWindow();
        return w != null && (w.mPassingDown == e || w.mBubbling != e) && mFocusedChild != null
            && mFocusedChild.mVisible && mFocusedChild.receiveEvent(e);
    }

    // ---- focus

    public View getFocusedChild() { return mFocusedChild; }

    /** A container can take the focus if it accepts it, or is shown and enabled and holds a child that can. */
    public boolean
    isFocusable()
    {
        if (super.isFocusable())
            return true;
        if (!mVisible || !mEnabled)
            return false;
        for (View c : mChildren)
            if (c.isFocusable())
                return true;
        return false;
    }

    /** Gives the child the focus; the old one loses it. */
    public void
    setFocusedChild(View v)
    {
        setFocusedChild(v, true);
    }

    public void
    setFocusedChild(View v, boolean forward)
    {
        View old = mFocusedChild;
        if (old == v)
            return;
        mFocusedChild = v;
        if (old != null)
            old.loseFocus();
        if (v != null)
        {
            v.takeFocus(forward);
            if (v instanceof Container && ((Container)v).mFocusedChild == null)
                ((Container)v).focusFirst(forward);
            keepRectInView(v, v.getInterestingRect());
        }
        invalidate();
    }

    /** Focuses the first (or last) child that can take the focus; false if none can. */
    boolean
    focusFirst(boolean forward)
    {
        ArrayList<View> order = focusOrder();
        int n = order.size();
        for (int k = 0; k < n; k++)
        {
            View v = order.get(forward ? k : n - 1 - k);
            if (takesFocus(v))
            {
                setFocusedChild(v, forward);
                return true;
            }
        }
        return false;
    }

    /** Moves the focus to the next (dir 1) or previous (-1) child that can take it. */
    boolean
    moveFocus(int dir)
    {
        if (focusOrder().indexOf(mFocusedChild) < 0)
            return focusFirst(dir > 0);
        View v = nextFocus(dir);
        if (v != null)
            setFocusedChild(v, dir > 0);
        return v != null;
    }

    /** The child the focus moves to next (dir 1) or before (-1), null if none; the first one if none has it. */
    View
    nextFocus(int dir)
    {
        ArrayList<View> order = focusOrder();
        int n = order.size();
        int i = order.indexOf(mFocusedChild);
        for (i = i < 0 ? (dir > 0 ? 0 : n - 1) : i + dir; i >= 0 && i < n; i += dir)
            if (takesFocus(order.get(i)))
                return order.get(i);
        return null;
    }

    /** The views the focus moves through, in order. */
    ArrayList<View> focusOrder() { return mChildren; }

    /** Whether the child v can take the focus here. */
    boolean takesFocus(View v) { return v.isFocusable(); }

    /** The arrows and the wheel (down) move the focus among the children. */
    public boolean
    eventWidgetDown(int what, Event e)
    {
        switch (what)
        {
        case -1:
        case -7:
        case -8:
            return moveFocus(1);
        case -5:
        case -6:
            return moveFocus(-1);
        }
        return false;
    }

    /** The wheel turned up (released -1) moves the focus back. */
    public boolean
    eventWidgetUp(int what, Event e)
    {
        return what == -1 && moveFocus(-1);
    }

    View mFocusedChild;
    int mOriginX, mOriginY;
    final ArrayList<View> mChildren = new ArrayList<View>();
}
