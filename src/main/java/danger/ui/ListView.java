package danger.ui;

import danger.app.Event;
import danger.app.Listener;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * A scrolling list of rows, each a MenuItem drawn by drawListItem. The value is the index of the
 * highlighted row; the wheel and the up and down arrows move it (advanceHilite, reverseHilite),
 * letting the focus move on past either end. Select or Enter sends the highlighted item's event.
 */
public class
ListView
extends Control
{
    /** Orders items by title, ignoring case. */
    public static final Comparator CASE_INSENSITIVE_COMPARATOR = new Comparator()
    {
        public int
        compare(Object a, Object b)
        {
            return ((MenuItem)a).getTitle().compareToIgnoreCase(((MenuItem)b).getTitle());
        }
    };

    /** Orders items by title. */
    static final Comparator kTitleComparator = new Comparator()
    {
        public int
        compare(Object a, Object b)
        {
            return ((MenuItem)a).getTitle().compareTo(((MenuItem)b).getTitle());
        }
    };

    public
    ListView()
    {
        mFont = mStyle.getFont(71);
        mLineHeight = mFont.getAscent() + mFont.getDescent() + 2;
        mHasBorder = true;
        mValue = -1;
    }

    /** Adds a row sending type, data and arg to l; in order when the list is insert-sorted. */
    public MenuItem
    addItem(String title, Listener l, int type, int data, Object arg)
    {
        MenuItem m = new MenuItem(title, type, data, arg, l);
        int i = mItems.size();
        if (mInsertSorted)
            while (i > 0 && mComparator.compare(mItems.elementAt(i - 1), m) > 0)
                i--;
        mItems.insertElementAt(m, i);
        if (mValue < 0)
            mValue = 0;
        refit();
        return m;
    }

    /** A row that sends nothing. */
    public MenuItem addItem(String title) { return addItem(title, null, 0, 0, null); }

    public void
    removeItem(int i)
    {
        mItems.removeElementAt(i);
        if (mValue >= mItems.size())
            mValue = mItems.size() - 1;
        refit();
    }

    public void
    removeAllItems()
    {
        mItems.removeAllElements();
        mValue = -1;
        mFirst = 0;
        refit();
    }

    /** With b the height follows the rows, one line each. */
    public void
    autoResize(boolean b)
    {
        mAutoResize = b;
        refit();
    }

    private void
    refit()
    {
        if (mAutoResize)
            setSize(mWidth, mItems.size() * mLineHeight + (mHasBorder ? 2 : 0));
        invalidate();
    }

    public int itemCount() { return mItems.size(); }

    public MenuItem getItem(int i) { return mItems.elementAt(i); }

    public String getItemText(int i) { return getItem(i).getTitle(); }

    public MenuItem getSelectedItem() { return mValue < 0 ? null : getItem(mValue); }

    public void
    setSelection(int i)
    {
        mValue = Math.max(-1, Math.min(i, mItems.size() - 1));
        invalidate();
    }

    public void setValue(int i) { setSelection(i); }

    public void
    setFont(Font f)
    {
        mFont = f;
        invalidate();
    }

    public void
    setLineHeight(int h)
    {
        mLineHeight = h;
        invalidate();
    }

    /** Shrinks the height to a whole number of rows. */
    public void
    snapHeight()
    {
        int inset = mHasBorder ? 2 : 0;
        int rows = Math.max(1, (mHeight - inset) / mLineHeight);
        setSize(mWidth, rows * mLineHeight + inset);
    }

    public void
    setHasScrollbar(boolean b)
    {
        mHasScrollbar = b;
        invalidate();
    }

    public void setComparator(Comparator c) { mComparator = c; }

    public void setInsertSorted(boolean b) { mInsertSorted = b; }

    /** Sorts the rows with the comparator, keeping the highlighted item highlighted. */
    public void
    sort()
    {
        MenuItem sel = getSelectedItem();
        Collections.sort(mItems, mComparator);
        if (sel != null)
            mValue = mItems.indexOf(sel);
        invalidate();
    }

    /** Moves the highlight down a row; false at the last one. */
    protected boolean
    advanceHilite(int key)
    {
        if (mValue + 1 >= mItems.size())
            return false;
        mValue++;
        invalidate();
        return true;
    }

    /** Moves the highlight up a row; false at the first one. */
    protected boolean
    reverseHilite(int key)
    {
        if (mValue <= 0)
            return false;
        mValue--;
        invalidate();
        return true;
    }

    public boolean
    eventWidgetDown(int what, Event e)
    {
        if ((what == -1 || what == -8) && advanceHilite(what))
            return true;
        if (what == -6 && reverseHilite(what))
            return true;
        return super.eventWidgetDown(what, e);
    }

    public boolean
    eventWidgetUp(int what, Event e)
    {
        if (what == -1 && reverseHilite(what))
            return true;
        if (what == -2)
        {
            activate();
            return true;
        }
        return super.eventWidgetUp(what, e);
    }

    public boolean
    eventKeyDown(char c, Event e)
    {
        if (c == '\r' || c == '\n')
        {
            activate();
            return true;
        }
        return super.eventKeyDown(c, e);
    }

    /** Sends the highlighted item's event, to its listener or else the window. */
    void
    activate()
    {
        MenuItem m = getSelectedItem();
        if (m == null || m.getEvent() == null)
            return;
        Event e = new Event(m.getEvent());
        if (e.getListener() == null)
            sendEventToWindow(e);
        else
            e.sendToTarget();
    }

    /** Draws one row; the highlighted row's background is filled already. */
    public void
    drawListItem(Pen p, MenuItem item, Rect r, boolean selected)
    {
        p.setColor(mStyle.getLabelColor(isEnabled(), selected));
        p.drawText(r.left + 4, r.top + mFont.getAscent(), item.getTitle());
    }

    public void
    paint(Pen p)
    {
        super.paint(p);
        int inset = mHasBorder ? 1 : 0;
        int rows = Math.max(1, (mHeight - 2 * inset) / mLineHeight);
        // keep the highlighted row in sight
        if (mValue >= 0 && mValue < mFirst)
            mFirst = mValue;
        else if (mValue >= mFirst + rows)
            mFirst = mValue - rows + 1;
        mFirst = Math.max(0, Math.min(mFirst, mItems.size() - rows));
        boolean bar = mHasScrollbar && mItems.size() > rows;
        int right = mWidth - inset - (bar ? 5 : 0);
        boolean focused = isFocused();
        p.setFont(mFont);
        for (int i = mFirst; i < mItems.size() && i < mFirst + rows; i++)
        {
            Rect r = new Rect(inset, inset + (i - mFirst) * mLineHeight, right,
                              inset + (i - mFirst + 1) * mLineHeight);
            boolean selected = i == mValue && focused;
            if (i == mValue)
            {
                p.setColor(focused ? mStyle.getColor(1) : mStyle.getColor(14));
                if (focused)
                    p.fillRect(r.left, r.top, r.right, r.bottom);
                else
                    p.drawRect(r.left, r.top, r.right, r.bottom);
            }
            drawListItem(p, getItem(i), r, selected);
        }
        if (bar)
        {
            int h = mHeight - 2 * inset;
            p.setColor(mStyle.getFrameColor(isEnabled()));
            p.drawRect(right + 1, inset, right + 5, inset + h);
            p.fillRect(right + 1, inset + h * mFirst / mItems.size(), right + 5,
                       inset + h * (mFirst + rows) / mItems.size());
        }
    }

    protected Font mFont;
    final Vector<MenuItem> mItems = new Vector<MenuItem>();
    int mLineHeight;
    Comparator mComparator = kTitleComparator;
    boolean mInsertSorted;
    boolean mHasScrollbar;
    boolean mAutoResize;
    int mFirst;
}
