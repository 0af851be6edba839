package danger.internal;

import danger.system.Hardware;

import java.util.GregorianCalendar;

/** A moment on the device clock, seen in a time zone; times are Unix seconds. */
public class
Date
{
    /** Now, in the default zone. */
    public
    Date()
    {
        setTimeZone(TimeZone.getDefault());
        setToday();
    }

    public void
    setTimeZone(TimeZone zone)
    {
        mZone = zone;
        mCalendar.setTimeZone(zone.mZone);
    }

    /** Moves to the device clock's present time. */
    public void
    setToday()
    {
        mCalendar.setTimeInMillis(Hardware.getDate() * 1000L);
    }

    public int
    getMinutes()
    {
        return mCalendar.get(GregorianCalendar.MINUTE);
    }

    /** The month, 1 for January. */
    public int getMonth() { return mCalendar.get(GregorianCalendar.MONTH) + 1; }

    /** The day of the month, from 1. */
    public int getDay() { return mCalendar.get(GregorianCalendar.DAY_OF_MONTH); }

    public int getYear() { return mCalendar.get(GregorianCalendar.YEAR); }

    public int getHours() { return mCalendar.get(GregorianCalendar.HOUR_OF_DAY); }

    public void setHours(int h) { mCalendar.set(GregorianCalendar.HOUR_OF_DAY, h); }

    /** Moves to that date, month 1 for January, keeping the time of day. */
    public void
    set(int year, int month, int day)
    {
        mCalendar.set(year, month - 1, day);
    }

    public void setMinutes(int m) { mCalendar.set(GregorianCalendar.MINUTE, m); }

    public void setSeconds(int s) { mCalendar.set(GregorianCalendar.SECOND, s); }

    /** The moment, in Unix seconds; the same as getTime(). */
    public int getUnixTimeGMT() { return getTime(); }

    /** The moment, in Unix seconds. */
    public int getTime() { return (int)(mCalendar.getTimeInMillis() / 1000); }

    public void setTime(int seconds) { mCalendar.setTimeInMillis(seconds * 1000L); }

    /** The local time, as seconds counted like Unix seconds. */
    public int
    getUnixTimeLocal()
    {
        long ms = mCalendar.getTimeInMillis();
        return (int)((ms + mZone.mZone.getOffset(ms)) / 1000);
    }

    private TimeZone mZone;
    private GregorianCalendar mCalendar = new GregorianCalendar();
}
