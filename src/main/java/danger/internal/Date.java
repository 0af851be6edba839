package danger.internal;

import danger.system.Hardware;
import danger.util.LocaleUtils;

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

    /** The moment, in Unix seconds. */
    public int getUnixTimeGMT() { return (int)(mCalendar.getTimeInMillis() / 1000); }

    public void setUnixTimeGMT(int seconds) { mCalendar.setTimeInMillis(seconds * 1000L); }

    /** The local time of day, in seconds from midnight. */
    public int getTime() { return java.lang.Math.floorMod(getUnixTimeLocal(), 86400); }

    /** Moves to that local time of day, in seconds from midnight, on the same day. */
    public void setTime(int seconds) { setUnixTimeLocal(getUnixTimeLocal() - getTime() + seconds); }

    /** The same, as hours, minutes and seconds. */
    public void setTime(int hour, int minute, int second) { setTime(hour * 3600 + minute * 60 + second); }

    /** The local time, as seconds counted like Unix seconds. */
    public int
    getUnixTimeLocal()
    {
        long ms = mCalendar.getTimeInMillis();
        return (int)((ms + mZone.mZone.getOffset(ms)) / 1000);
    }

    /** Now, seen in zone. */
    public
    Date(TimeZone zone)
    {
        setTimeZone(zone);
        setToday();
    }

    /** The moment seconds (Unix), seen in GMT. */
    public
    Date(int seconds)
    {
        this(seconds, null);
    }

    /** The moment seconds (Unix), seen in zone; GMT when zone is null. */
    public
    Date(int seconds, TimeZone zone)
    {
        setTimeZone(zone != null ? zone : TimeZone.getTimeZone(TimeZone.kGMTBase + 12));
        setUnixTimeGMT(seconds);
    }

    /** A copy of date. */
    public
    Date(Date date)
    {
        set(date);
    }

    /** Midnight of that day in the default zone, month 1 for January. */
    public
    Date(int year, int month, int day)
    {
        this();
        set(year, month, day);
        setTime(0);
    }

    /** Takes the zone and the moment of date. */
    public void
    set(Date date)
    {
        setTimeZone(date.mZone);
        mCalendar.setTimeInMillis(date.mCalendar.getTimeInMillis());
    }

    /** The same moment, whatever the zone it is seen in. */
    public boolean equals(Object o) { return o instanceof Date && ((Date)o).getUnixTimeGMT() == getUnixTimeGMT(); }

    public int hashCode() { return getUnixTimeGMT(); }

    public void
    setToday(TimeZone zone)
    {
        setTimeZone(zone);
        setToday();
    }

    public TimeZone getTimeZone() { return mZone; }

    /** Moves to the moment whose local time, counted like Unix seconds, is seconds. */
    public void
    setUnixTimeLocal(int seconds)
    {
        GregorianCalendar local = new GregorianCalendar(java.util.TimeZone.getTimeZone("GMT"));
        local.setTimeInMillis(seconds * 1000L);
        mCalendar.clear();
        mCalendar.set(local.get(GregorianCalendar.YEAR), local.get(GregorianCalendar.MONTH),
            local.get(GregorianCalendar.DAY_OF_MONTH), local.get(GregorianCalendar.HOUR_OF_DAY),
            local.get(GregorianCalendar.MINUTE), local.get(GregorianCalendar.SECOND));
        mCalendar.getTimeInMillis();
    }

    // the device's own names for Unix seconds
    public int getDangerTimeGMT() { return getUnixTimeGMT(); }

    public void setDangerTimeGMT(int seconds) { setUnixTimeGMT(seconds); }

    public int getDangerTimeLocal() { return getUnixTimeLocal(); }

    /** Calendar arithmetic keeps the local time of day. */
    public void addDays(int n) { mCalendar.add(GregorianCalendar.DAY_OF_MONTH, n); }

    public void addMonths(int n) { mCalendar.add(GregorianCalendar.MONTH, n); }

    public void addHours(int n) { mCalendar.add(GregorianCalendar.HOUR_OF_DAY, n); }

    public void addSeconds(int n) { mCalendar.add(GregorianCalendar.SECOND, n); }

    public void setDay(int day) { setField(GregorianCalendar.DAY_OF_MONTH, day); }

    /** Month 1 for January. */
    public void setMonth(int month) { setField(GregorianCalendar.MONTH, month - 1); }

    public void setYear(int year) { setField(GregorianCalendar.YEAR, year); }

    /** 0 for Sunday. */
    public int getDayOfWeekFromSunday() { return mCalendar.get(GregorianCalendar.DAY_OF_WEEK) - 1; }

    /** 0 for the locale's first day of the week. */
    public int
    getDayOfWeek()
    {
        return (getDayOfWeekFromSunday() - (LocaleUtils.getFirstDayOfWeek() - 1) + 7) % 7;
    }

    public int getDaysInMonth() { return mCalendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH); }

    /** Which of its kind the day is in its month: 1 for the first Monday, Tuesday, ... */
    public int getOrdinalDayOfMonth() { return (getDay() - 1) / 7 + 1; }

    /** The local days from date to this one; 1 when this is the day after. */
    public int
    getDaysBetween(Date date)
    {
        return java.lang.Math.floorDiv(getUnixTimeLocal(), 86400) - java.lang.Math.floorDiv(date.getUnixTimeLocal(), 86400);
    }

    public int
    compareTo(Date date)
    {
        return Long.compare(mCalendar.getTimeInMillis(), date.mCalendar.getTimeInMillis());
    }

    /** "Monday"; getShortDayString "Mon". */
    public String getDayString() { return kDays[getDayOfWeekFromSunday()]; }

    public String getShortDayString() { return getDayString().substring(0, 3); }

    /** The name of the day at index of the locale's week. */
    public static String
    getDayString(int index)
    {
        return kDays[(index + LocaleUtils.getFirstDayOfWeek() - 1) % 7];
    }

    public static String getShortDayString(int index) { return getDayString(index).substring(0, 3); }

    public String getMonthString() { return getMonthString(getMonth()); }

    /** Month 1 for "January". */
    public static String getMonthString(int month) { return kMonths[month - 1]; }

    /** "January 5, 2005" */
    public String getDateString() { return getMonthString() + ' ' + getDay() + ", " + getYear(); }

    /** "1/5/05" */
    public String
    getShortDateString()
    {
        return getMonth() + "/" + getDay() + "/" + String.valueOf(getYear() % 100 + 100).substring(1);
    }

    /** "3:05" */
    public String
    getShortTimeString()
    {
        int h = getHours() % 12;
        return (h == 0 ? 12 : h) + ":" + String.valueOf(getMinutes() + 100).substring(1);
    }

    /** "3:05 PM" */
    public String getTimeString() { return getShortTimeString() + ' ' + getAMPMString(); }

    public String getAMPMString() { return getHours() < 12 ? "AM" : "PM"; }

    /** The hour on a 12-hour clock: "12" for noon and midnight. */
    public String get12HourString() { return String.valueOf(getHours() % 12 == 0 ? 12 : getHours() % 12); }

    private void
    setField(int field, int value)
    {
        mCalendar.set(field, value);
        mCalendar.getTimeInMillis();
    }

    static final String[] kDays = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
        "Friday", "Saturday" };
    static final String[] kMonths = { "January", "February", "March", "April", "May", "June",
        "July", "August", "September", "October", "November", "December" };

    private TimeZone mZone;
    private GregorianCalendar mCalendar = new GregorianCalendar();
}
