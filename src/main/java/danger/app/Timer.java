package danger.app;

import java.util.TimerTask;

/**
 * Sends its listener an event of type -26 (data and argument as given) when the delay has
 * passed, once or every delay until stopped.
 */
public class
Timer
{
    /** Once, to the app that makes it. */
    public Timer(int ms) { this(ms, false, null); }

    public Timer(int ms, boolean repeat, Listener l) { this(ms, repeat, l, 0, null); }

    public Timer(int ms, boolean repeat, Listener l, Object arg) { this(ms, repeat, l, 0, arg); }

    /** A null listener means the app that makes the timer. */
    public
    Timer(int ms, boolean repeat, Listener l, int data, Object arg)
    {
        mDelay = ms;
        mRepeat = repeat;
        mListener = l != null ? l : Application.getCurrentApp();
        mData = data;
        mArgument = arg;
    }

    /** Starts counting the delay from now; a running timer starts over. */
    public synchronized void
    start()
    {
        stop();
        mTask = new TimerTask()
        {
            public void
            run()
            {
                if (!mRepeat)
                    synchronized (Timer.this)
                    {
                        if (mTask == this)
                            Timer.this.stop();
                    }
                mListener.sendEvent(new Event(mListener, -26, 0, mData, mArgument));
            }
        };
        if (mRepeat)
            sClock.schedule(mTask, Math.max(mDelay, 1), Math.max(mDelay, 1));
        else
            sClock.schedule(mTask, Math.max(mDelay, 0));
    }

    /** Changes the delay and starts counting it from now, whether the timer ran or not. */
    public synchronized void
    resetDelay(int ms)
    {
        mDelay = ms;
        start();
    }

    public synchronized void
    stop()
    {
        if (mTask != null)
            mTask.cancel();
        mTask = null;
    }

    private int mDelay;
    private boolean mRepeat;
    private Listener mListener;
    private int mData;
    private Object mArgument;
    private TimerTask mTask;

    /** The one thread that counts every timer and alarm down. */
    static final java.util.Timer sClock = new java.util.Timer("timers", true);
}
