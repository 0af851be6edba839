package danger.ui;

import danger.app.Event;

/**
 * A field showing the chosen item of its menu; select opens the menu over it. Choosing an item
 * makes its index the value, sends the item's event and then the field's own.
 */
public class
PopupMenu
extends Menu
{
    public PopupMenu() { this(null); }

    public
    PopupMenu(String title)
    {
        super(title);
        mValue = -1;
        mAcceptFocus = true;
        Font f = getStyle().getFont(71);
        setSize(100, f == null ? 14 : f.getAscent() + f.getDescent() + 4);
    }

    /** The first item added is chosen, unless another is. */
    public MenuItem
    addItem(MenuItem m)
    {
        if (mValue < 0)
            mValue = 0;
        return super.addItem(m);
    }

    /** The index of the chosen item, -1 for none. */
    public void
    setValue(int i)
    {
        mValue = i;
        invalidate();
    }

    public int getValueAsItemID() { return mValue < 0 || mValue >= itemCount() ? -1 : getItem(mValue).mID; }

    public void
    setValueWithItemID(int id)
    {
        MenuItem m = getItemWithID(id);
        if (m != null)
            setValue(indexOfItem(m));
    }

    public int getIDOfItem(MenuItem m) { return m.mID; }

    /** Makes the field as wide as its longest item. */
    public void
    resizeToFitLongestItem()
    {
        Font f = getStyle().getFont(71);
        int w = 0;
        for (MenuItem m : mItems)
            if (!m.mDivider && m.mTitle != null)
                w = Math.max(w, f.getWidth(m.mTitle));
        setWidth(w + 16);
    }

    public void
    paint(Pen p)
    {
        drawClosedMenu(p);
    }

    /** The field: a frame, the chosen item's title (the menu's own with none chosen), and an arrow. */
    public void
    drawClosedMenu(Pen p)
    {
        boolean focused = isFocused();
        p.setColor(mStyle.getBackgroundColor(isEnabled(), focused));
        p.fillRect(0, 0, mWidth, mHeight);
        if (mHasFrame)
        {
            p.setColor(mStyle.getFrameColor(isEnabled(), focused));
            p.drawRect(0, 0, mWidth, mHeight);
        }
        Font f = mStyle.getFont(71);
        p.setFont(f);
        p.setColor(mStyle.getTextColor(isEnabled(), focused));
        int base = (mHeight - f.getAscent() - f.getDescent()) / 2 + f.getAscent();
        String text = mValue < 0 ? mTitle : mValue < mItems.size() ? mItems.get(mValue).mTitle : null;
        if (text != null)
        {
            Pen tp = p.clonePen();
            tp.setClipGlobal(p.getLeft(), p.getTop(), p.getLeft() + mWidth - 10, p.getTop() + mHeight);
            tp.drawText(3, base, text);
        }
        int x = mWidth - 8, y = mHeight / 2 - 1;
        p.fillPoly(new int[] { x, x + 5, x + 2 }, new int[] { y, y, y + 3 });
    }

    public boolean
    eventWidgetUp(int what, Event e)
    {
        if (what == -2 && isEnabled() && itemCount() > 0)
        {
            onEnter();
            enterMenu();
            return true;
        }
        return super.eventWidgetUp(what, e);
    }

    public boolean
    eventKeyDown(char c, Event e)
    {
        if ((c == '\r' || c == '\n') && isEnabled() && itemCount() > 0)
        {
            onEnter();
            enterMenu();
            return true;
        }
        return super.eventKeyDown(c, e);
    }

    /** Called as the menu opens. */
    protected void onEnter() {}

    /** Called as the menu closes. */
    protected void onExit() {}

    void
    itemChosen(MenuItem m)
    {
        setValue(indexOfItem(m));
        super.itemChosen(m);
        onExit();
        sendEvent();
    }

    public void
    setExitEvent(Event e)
    {
        mEvent = e;
    }
}
