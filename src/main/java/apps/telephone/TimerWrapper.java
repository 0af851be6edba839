/*
 * Wraps a Timer that targets this object, so that each firing becomes an event of a chosen type
 * sent to another Listener; Start and Stop control the wrapped timer.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;

/* Timer wrapper, sends an event of the given type to a Listener instead */
class TimerWrapper extends Listener
{
    Timer   mTimer;
    Listener        mListener;
    int             mType;

    void Start()
    {
        mTimer.start();
    }

    void Stop()
    {
        mTimer.stop();
    }

    public boolean receiveEvent(Event event)
    {
        switch (event.type)
        {
            case -26:
                /* Timer fired */
                new Event(mListener,mType).sendToTarget();
                return true;
            default:
                return super.receiveEvent(event);
        }
    }

    TimerWrapper(Listener listener,int type,int timeout,boolean repeat)
    {
        super();
        mListener = listener;
        mType = type;
        mTimer = new Timer(timeout,repeat,this);
    }
}
