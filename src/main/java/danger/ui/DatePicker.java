package danger.ui;

import danger.internal.Date;

import java.util.GregorianCalendar;

/** A DateTimeEditor for the date: month, day and year, drawn M/D/YYYY. */
public class
DatePicker
extends DateTimeEditor
{
    public DatePicker() { this(new Date()); }

    public
    DatePicker(Date d)
    {
        super(d);
        Font f = mStyle.getFont(71);
        setSize(f.getWidth("00/00/0000") + 8, mHeight);
    }

    String[] separators() { return new String[] { "/", "/", "" }; }

    String[]
    parts()
    {
        return new String[] { String.valueOf(mDate.getMonth()), String.valueOf(mDate.getDay()),
            String.valueOf(mDate.getYear()) };
    }

    /** Moves the part in use; month and day wrap, and the day is kept within its month. */
    void
    step(int d)
    {
        int year = mDate.getYear();
        int month = mDate.getMonth();
        int day = mDate.getDay();
        if (mPart == 0)
            month = (month - 1 + d + 12) % 12 + 1;
        else if (mPart == 2)
            year += d;
        int days = new GregorianCalendar(year, month - 1, 1).getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
        if (mPart == 1)
            day = (day - 1 + d + days) % days + 1;
        mDate.set(year, month, Math.min(day, days));
        keepWithinLimits();
        invalidate();
        if (mEvent != null)
        {
            mEvent.argument = mDate;
            sendEvent();
        }
    }
}
