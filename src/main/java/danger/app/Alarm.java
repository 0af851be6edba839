package danger.app;

import java.util.TimerTask;

/** Sends its listener an event of type -27 carrying the argument, the given seconds from now. */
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

    public void
    activate()
    {
        Timer.sClock.schedule(new TimerTask()
        {
            public void
            run()
            {
                mListener.sendEvent(new Event(mListener, -27, 0, 0, mArgument));
            }
        }, mSeconds * 1000L);
    }

    private int mSeconds;
    private Listener mListener;
    private Object mArgument;
}
