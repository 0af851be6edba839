package danger.ui;

import danger.app.Event;
import danger.app.Listener;

/**
 * A column of item views, one below the other, as tall as they are together. Clicking the wheel on
 * the focused item sends the list's event with the item's index as data; holding it sends the same
 * with what -9 (for a context menu).
 */
public class
ListContainer
extends ScrollView
{
    public
    ListContainer(int spacing, boolean unused)
    {
        mSpacing = spacing;
    }

    public void
    setEvent(Listener l, int type)
    {
        mListener = l;
        mType = type;
    }

    public void
    addItem(View v)
    {
        v.setPosition(0, mActualHeight);
        v.setWidth(mActualWidth);
        addChild(v);
        v.show();
        relayout();
    }

    public void
    removeItem(View v)
    {
        removeChild(v);
        relayout();
    }

    public void
    removeAllItems()
    {
        removeAllChildren();
        relayout();
    }

    /** An item grew or shrank: the items are stacked again. */
    public void reflowChildren(View child, int delta) { relayout(); }

    /** Stacks the items again and fits the height to them; the views below it in its parent move with it. */
    private void
    relayout()
    {
        int y = 0;
        for (int i = 0; i < childCount(); i++)
        {
            View v = getChildAt(i);
            v.setPosition(0, y);
            y += v.getHeight() + mSpacing;
        }
        int delta = y - mHeight;
        setActualSize(mActualWidth, y);
        setSize(mWidth, y);
        if (mParent != null && delta != 0)
            mParent.reflowChildren(this, delta);
    }

    public boolean
    eventWidgetUp(int what, Event e)
    {
        if (what == -2 && send(-2))
            return true;
        return super.eventWidgetUp(what, e);
    }

    public boolean
    eventWidgetHeld(int what, Event e)
    {
        if (what == -2 && send(-9))
            return true;
        return super.eventWidgetHeld(what, e);
    }

    private boolean
    send(int what)
    {
        View v = getFocusedChild();
        if (v == null || mListener == null)
            return false;
        mListener.sendEvent(new Event(mListener, mType, what, getChildIndex(v), null));
        return true;
    }

    private int mSpacing;
    private Listener mListener;
    private int mType;
}
