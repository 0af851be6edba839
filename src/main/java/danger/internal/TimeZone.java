package danger.internal;

/** A time zone of the device. */
public class
TimeZone
{
    TimeZone(java.util.TimeZone zone)
    {
        mZone = zone;
    }

    /** The host's zone. */
    public static TimeZone
    getDefault()
    {
        return new TimeZone(java.util.TimeZone.getDefault());
    }

    java.util.TimeZone mZone;
}
