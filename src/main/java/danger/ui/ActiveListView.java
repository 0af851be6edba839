package danger.ui;

import danger.app.Event;
import danger.util.ActiveList;
import danger.util.ActiveList$Delegate;

/**
 * A scrolling list of the items of an ActiveList, one row of setItemHeight pixels each, drawn by
 * paintItemLine (paintEmptyList when there are none). It follows the list's changes; the wheel
 * moves the focused row and select activates its item (itemActivated).
 */
public class
ActiveListView
extends Control
{
    public
    ActiveListView()
    {
        Font f = mStyle.getFont(71);
        mItemHeight = f.getAscent() + f.getDescent() + 2;
    }

    /** Shows list, from its first item, and follows its changes. */
    public void
    setList(ActiveList list)
    {
        mList = list;
        mFocus = list.size() > 0 ? 0 : -1;
        mFirst = 0;
        list.setDelegate(new ActiveList$Delegate()
        {
            public void onItemAdded(ActiveList l, Object item, int i) { changed(l, i <= mFocus ? 1 : 0); }

            public void onItemRemoved(ActiveList l, Object item, int i) { changed(l, i < mFocus ? -1 : 0); }

            public void onItemUpdated(ActiveList l, Object item, int i) { changed(l, 0); }

            public void onItemsReordered(ActiveList l) { changed(l, 0); }

            public void onRemoveAllItems(ActiveList l) { changed(l, 0); }
        });
        invalidate();
    }

    /** The focused row keeps its item when rows come and go above it. */
    private void
    changed(ActiveList l, int shift)
    {
        if (l != mList)
            return;
        mFocus = Math.min(Math.max(mFocus + shift, 0), mList.size() - 1);
        invalidate();
    }

    /** The item of the focused row; null when the list is empty. */
    public Object
    getFocusedItem()
    {
        return mList == null || mFocus < 0 ? null : mList.getItem(mFocus);
    }

    public void
    setItemHeight(int h)
    {
        mItemHeight = h;
        invalidate();
    }

    public void
    setHasScrollbar(boolean b)
    {
        mHasScrollbar = b;
        invalidate();
    }

    /** The width the rows get: less the border and the scroll bar. */
    protected int
    getContentWidth()
    {
        return mWidth - (mHasBorder ? 2 : 0) - (mHasScrollbar ? 6 : 0);
    }

    protected void
    paintEmptyList(Pen p, int width, int height)
    {
    }

    protected void
    paintItemLine(Pen p, int x0, int y0, int x1, int y1, boolean selected, Object item)
    {
    }

    protected void
    itemActivated(Object item)
    {
    }

    public boolean
    eventWidgetDown(int what, Event e)
    {
        if ((what == -1 || what == -8) && mList != null && mFocus + 1 < mList.size())
        {
            mFocus++;
            invalidate();
            return true;
        }
        if (what == -6 && mFocus > 0)
        {
            mFocus--;
            invalidate();
            return true;
        }
        return super.eventWidgetDown(what, e);
    }

    public boolean
    eventWidgetUp(int what, Event e)
    {
        if (what == -1 && mFocus > 0)
        {
            mFocus--;
            invalidate();
            return true;
        }
        if (what == -2 && getFocusedItem() != null)
        {
            itemActivated(getFocusedItem());
            return true;
        }
        return super.eventWidgetUp(what, e);
    }

    public void
    paint(Pen p)
    {
        super.paint(p);
        int inset = mHasBorder ? 1 : 0;
        int width = getContentWidth();
        int height = mHeight - 2 * inset;
        if (mList == null || mList.size() == 0)
        {
            paintEmptyList(p, width, height);
            return;
        }
        int rows = Math.max(1, height / mItemHeight);
        if (mFocus < mFirst)
            mFirst = mFocus;
        else if (mFocus >= mFirst + rows)
            mFirst = mFocus - rows + 1;
        mFirst = Math.max(0, Math.min(mFirst, mList.size() - rows));
        boolean focused = isFocused();
        for (int i = mFirst; i < mList.size() && i < mFirst + rows; i++)
        {
            int y0 = inset + (i - mFirst) * mItemHeight;
            paintItemLine(p, inset, y0, inset + width, y0 + mItemHeight, focused && i == mFocus, mList.getItem(i));
        }
        if (mHasScrollbar && mList.size() > rows)
        {
            int right = mWidth - inset;
            p.setColor(mStyle.getFrameColor(isEnabled()));
            p.drawRect(right - 5, inset, right - 1, inset + height);
            p.fillRect(right - 5, inset + height * mFirst / mList.size(), right - 1,
                       inset + height * (mFirst + rows) / mList.size());
        }
    }

    private ActiveList mList;
    private int mItemHeight;
    private int mFocus = -1;
    private int mFirst;
    private boolean mHasScrollbar;
}
