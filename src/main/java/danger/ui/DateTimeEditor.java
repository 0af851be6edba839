package danger.ui;

import danger.app.Event;
import danger.internal.Date;

/**
 * Edits the time of day of a Date as hour, minutes and AM/PM; made with a Date, its date as
 * month, day and year, as a DatePicker does (a contact's birthday). It edits the Date it is made
 * with, which setDate sets, so views made with one Date show it alike. Select opens it; then left
 * and right pick a part, the wheel and up and down change it, and select or Back close it. Each
 * change sends the event with the Date as its argument.
 */
public class
DateTimeEditor
extends Control
{
    public
    DateTimeEditor()
    {
        this(new Date());
        mDateOnly = false;
        setSize(mStyle.getFont(71).getWidth("00:00 PM") + 8, mHeight);
    }

    public
    DateTimeEditor(Date d)
    {
        mDate = d;
        Font f = mStyle.getFont(71);
        setSize(f.getWidth("00/00/0000") + 8, f.getAscent() + f.getDescent() + 4);
    }

    /** A copy of the Date edited. */
    public Date getDate() { return new Date(mDate); }

    public void
    setDate(Date d)
    {
        mDate.set(d);
        invalidate();
    }

    /** Seconds since local midnight. */
    int
    secondOfDay()
    {
        return ((mDate.getUnixTimeLocal() % 86400) + 86400) % 86400;
    }

    /** What is drawn after each part. */
    String[] separators() { return mDateOnly ? new String[] { "/", "/", "" } : new String[] { ":", " ", "" }; }

    /** The parts' texts: hour, minutes, AM or PM; or month, day and year. */
    String[]
    parts()
    {
        if (mDateOnly)
            return new String[] { String.valueOf(mDate.getMonth()), String.valueOf(mDate.getDay()),
                String.valueOf(mDate.getYear()) };
        int m = secondOfDay() / 60;
        int h = m / 60 % 12;
        return new String[] { String.valueOf(h == 0 ? 12 : h),
            (m % 60 < 10 ? "0" : "") + m % 60, m >= 720 ? "PM" : "AM" };
    }

    /** Moves the part in use up (d 1) or down (-1), wrapping within the day; a date as DatePicker does. */
    void
    step(int d)
    {
        int[] kSeconds = { 3600, 60, 43200 };
        int s = secondOfDay();
        int n = (s + d * kSeconds[mPart] + 86400) % 86400;
        // the minutes and the hour wrap within their own part
        if (mPart == 1 && n / 3600 != s / 3600)
            n = (n - d * 3600 + 86400) % 86400;
        if (mPart == 0 && n / 43200 != s / 43200)
            n = (n - d * 43200 + 86400) % 86400;
        if (mDateOnly)
        {
            int year = mDate.getYear() + (mPart == 2 ? d : 0), month = (mDate.getMonth() - 1 + (mPart == 0 ? d : 0) + 12) % 12 + 1;
            int days = new java.util.GregorianCalendar(year, month - 1, 1).getActualMaximum(java.util.GregorianCalendar.DAY_OF_MONTH);
            mDate.set(year, month, mPart == 1 ? (mDate.getDay() - 1 + d + days) % days + 1 : Math.min(mDate.getDay(), days));
        }
        else
            mDate.setTime(mDate.getTime() + n - s);
        keepWithinLimits();
        invalidate();
        if (mEvent != null)
        {
            mEvent.argument = mDate;
            sendEvent();
        }
    }

    /** The earliest moment the editor lets the date take. */
    public void min(Date d) { mMin = d.getUnixTimeGMT(); keepWithinLimits(); }

    /** The latest moment the editor lets the date take. */
    public void max(Date d) { mMax = d.getUnixTimeGMT(); keepWithinLimits(); }

    /** Keeps the date within what Unix seconds in an int can hold, from 1970 on. */
    public void
    limitToUnixEpoch()
    {
        mMin = 0;
        mMax = Integer.MAX_VALUE;
        keepWithinLimits();
    }

    void
    keepWithinLimits()
    {
        int t = mDate.getUnixTimeGMT();
        if (t < mMin || t > mMax)
            mDate.setUnixTimeGMT(t < mMin ? mMin : mMax);
    }

    public boolean
    eventWidgetDown(int what, Event e)
    {
        if (mOpen)
        {
            switch (what)
            {
            case -5:
            case -7:
                mPart = (mPart + (what == -7 ? 1 : 2)) % 3;
                invalidate();
                return true;
            case -1:
            case -8:
                step(-1);
                return true;
            case -6:
                step(1);
                return true;
            }
        }
        return super.eventWidgetDown(what, e);
    }

    public boolean
    eventWidgetUp(int what, Event e)
    {
        if (mOpen && what == -1)
        {
            step(1);
            return true;
        }
        if (what == -2 || (mOpen && what == -3))
        {
            mOpen = what == -2 && !mOpen;
            invalidate();
            return true;
        }
        return super.eventWidgetUp(what, e);
    }

    public void
    loseFocus()
    {
        mOpen = false;
        super.loseFocus();
    }

    public void
    paint(Pen p)
    {
        boolean focused = isFocused();
        if (!mTransparent)
            clear(p);
        Font f = mStyle.getFont(71);
        p.setColor(mStyle.getFrameColor(isEnabled(), focused));
        p.drawRect(0, 0, mWidth, mHeight);
        String[] parts = parts();
        String[] seps = separators();
        int x = 4;
        int baseline = (mHeight - f.getAscent() - f.getDescent()) / 2 + f.getAscent();
        // focused and closed, the whole field is lit; open, the part in use
        if (focused && !mOpen)
        {
            p.setColor(mStyle.getBackgroundColor(true, true));
            p.fillRect(2, 2, mWidth - 2, mHeight - 2);
        }
        p.setFont(f);
        for (int i = 0; i < 3; i++)
        {
            int w = f.getWidth(parts[i]);
            if (focused && mOpen && i == mPart)
            {
                p.setColor(mStyle.getBackgroundColor(true, true));
                p.fillRect(x - 1, 2, x + w + 1, mHeight - 2);
            }
            p.setColor(mStyle.getTextColor(isEnabled(), focused && (!mOpen || i == mPart)));
            p.drawText(x, baseline, parts[i]);
            x += w;
            p.setColor(mStyle.getTextColor(isEnabled(), focused && !mOpen));
            x += p.drawText(x, baseline, seps[i]);
        }
    }

    Date mDate;
    /** Made with a Date: its date is edited, not its time of day. */
    boolean mDateOnly = true;
    int mMin = Integer.MIN_VALUE;
    int mMax = Integer.MAX_VALUE;
    int mPart;
    boolean mOpen;
}
