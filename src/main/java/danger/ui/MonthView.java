/*
 * Draws one month as a calendar. setMonthAndYear keeps the month's first day, and paint lays the
 * days out in seven columns, starting at that day's weekday, one row per week under the centred
 * title, with today's date on a highlight. Select (what -2) sends a copy of the super-focus event
 * when one is set; other widget-up events go to Control.
 */
package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.internal.Date;

/**
 * A small calendar of one month: its title over the days in weeks, today marked. Select sends
 * the super-focus event, to open the month.
 */
public class
MonthView
extends Control
{
    /** Month 1 for January. */
    public
    MonthView(int month, int year)
    {
        setMonthAndYear(month, year);
    }

    public void
    setMonthAndYear(int month, int year)
    {
        // The day is always 1, so paint can take the first day's column from getDayOfWeek.
        mDate = new Date(year, month, 1);
        invalidate();
    }

    /** The first day of the month. */
    public Date getDate() { return new Date(mDate); }

    public void setTitle(String title) { mTitle = title; }

    public void
    setSuperFocusEvent(Listener l, int type)
    {
        mSuperFocusEvent = new Event(l, type);
    }

    public boolean
    eventWidgetUp(int what, Event e)
    {
        if (what == -2 && mSuperFocusEvent != null)
        {
            mSuperFocusEvent.getListener().sendEvent(new Event(mSuperFocusEvent));
            return true;
        }
        return super.eventWidgetUp(what, e);
    }

    public void
    paint(Pen p)
    {
        boolean focused = isFocused();
        if (!mTransparent)
            clear(p);
        if (focused)
        {
            p.setColor(mStyle.getFrameColor(true, true));
            p.drawRect(0, 0, mWidth, mHeight);
        }
        Font f = Font.findFont("Bort7");
        p.setFont(f);
        int line = f.getAscent() + 1;
        p.setColor(mStyle.getTextColor(isEnabled(), false));
        if (mTitle != null)
            p.drawText((mWidth - f.getWidth(mTitle)) / 2, line, mTitle);
        Date today = new Date();
        int column = mDate.getDayOfWeek();
        int row = 0;
        // Two pixels of margin each side, split into seven cells: a width of 88 gives (88 - 4) / 7
        // = 12.
        int cellWidth = (mWidth - 4) / 7;
        for (int day = 1; day <= mDate.getDaysInMonth(); day++)
        {
            String s = String.valueOf(day);
            // Each number is right-aligned in its cell: day 5 in column 3 with cells of 12 ends at
            // 2 + 36 + 12 = 50.
            int x = 2 + column * cellWidth + cellWidth - f.getWidth(s);
            // The title's baseline is at line, so the first week's row sits at 2 * line.
            int y = line * (row + 2);
            if (today.getYear() == mDate.getYear() && today.getMonth() == mDate.getMonth() && today.getDay() == day)
            {
                p.setColor(mStyle.getColor(30));
                p.fillRect(x - 1, y - line + 1, x + f.getWidth(s) + 1, y + 1);
            }
            p.setColor(mStyle.getTextColor(isEnabled(), false));
            p.drawText(x, y, s);
            // Column 7 does not exist, so the next day starts a new row at column 0.
            if (++column == 7)
            {
                column = 0;
                row++;
            }
        }
    }

    Date mDate;
    String mTitle;
    Event mSuperFocusEvent;
}
