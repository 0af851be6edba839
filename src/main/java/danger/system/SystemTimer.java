package danger.system;

/** A deadline on the system clock, polled with hasExpired(). */
public class
SystemTimer
{
    /** Expires ms milliseconds from now. */
    public
    SystemTimer(int ms)
    {
        mEnd = Hardware.getSystemTime() + ms;
    }

    public
    SystemTimer()
    {
        this(0);
    }

    /** Expires ms milliseconds from now. */
    public void
    setTimeout(int ms)
    {
        mEnd = Hardware.getSystemTime() + ms;
    }

    public void setInactive(boolean inactive) { mInactive = inactive; }

    public boolean isInactive() { return mInactive; }

    public boolean
    hasExpired()
    {
        // the clock is an int of milliseconds that wraps
        return Hardware.getSystemTime() - mEnd >= 0;
    }

    private int mEnd;
    private boolean mInactive;
}
