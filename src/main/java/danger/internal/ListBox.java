package danger.internal;

import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;

import java.util.BitSet;

/** A list of text rows that can be checked, one at a time or, multi-select, several. */
public class
ListBox
extends ListView
{
    public MenuItem addItem(String title) { return addItem(title, null, 0, 0, null); }

    public void
    removeAllItems()
    {
        super.removeAllItems();
        mChecked.clear();
    }

    public void setMultiSelect(boolean b) { mMultiSelect = b; }

    /** Whether typed letters jump to the row they start (the wheel and arrows move it either way). */
    public void enablePrefixHilite(boolean b) {}

    /** Gives up the focus. */
    public void deactivate(boolean b) { loseFocus(); }

    public boolean isItemChecked(int i) { return mChecked.get(i); }

    public void
    checkItem(int i)
    {
        if (!mMultiSelect)
            mChecked.clear();
        if (i >= 0)
            mChecked.set(i);
        invalidate();
    }

    public void
    uncheckItem(int i)
    {
        mChecked.clear(i);
        invalidate();
    }

    /** A click checks the highlighted row; with multi-select it turns it on or off. */
    public boolean
    eventWidgetUp(int what, danger.app.Event e)
    {
        if (what == -2 && mValue >= 0)
        {
            if (mMultiSelect && isItemChecked(mValue))
                uncheckItem(mValue);
            else
                checkItem(mValue);
        }
        return super.eventWidgetUp(what, e);
    }

    public void
    drawListItem(Pen p, MenuItem item, Rect r, boolean selected)
    {
        int i = itemCount() - 1;
        while (i >= 0 && getItem(i) != item)
            i--;
        p.setColor(mStyle.getLabelColor(isEnabled(), selected));
        if (i >= 0 && mChecked.get(i))
            p.fillRect(r.left + 1, r.top + 3, r.left + 5, r.bottom - 3);
        p.drawText(r.left + 8, r.top + mFont.getAscent(), item.getTitle());
    }

    private final BitSet mChecked = new BitSet();
    private boolean mMultiSelect;
}
