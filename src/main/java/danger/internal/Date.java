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
