package danger.app;

import java.util.TimerTask;

/**
 * Sends its listener an event of type -27 carrying the data and the argument, the given seconds
 * from now.
 */
public class
Alarm
{
    public
    Alarm(int seconds, Listener l, Object arg)
    {
        mSeconds = seconds;
        mListener = l;
        mArgument = arg;
    }

    public
    Alarm(int seconds, Listener l, int data, Object arg)
    {
        this(seconds, l, arg);
        mData = data;
    }

    public void
    activate()
    {
        mTask = new TimerTask()
        {
            public void
            run()
            {
                mListener.sendEvent(new Event(mListener, -27, 0, mData, mArgument));
            }
        };
        Timer.sClock.schedule(mTask, mSeconds * 1000L);
    }

    /** The alarm will not go off, unless activated again. */
    public void
    deactivate()
    {
        if (mTask != null)
            mTask.cancel();
    }

    /** Goes off the given seconds from now instead. */
    public void
    resetWake(int seconds)
    {
        mTask.cancel();
        mSeconds = seconds;
        activate();
    }

    private int mSeconds;
    private Listener mListener;
    private Object mArgument;
    private int mData;
    private TimerTask mTask;
}
