package danger.system;

import danger.app.Event;
import danger.app.Listener;

import java.util.Vector;

/**
 * The state of the device's link, from the status events sent to it: 100 radio switched,
 * 400 data link (data 1 up), 500 service (data 1 up), 1000 signal strength, 1200 calls in
 * progress. Each change of state reaches the registered listeners as event -31, data the state:
 * 1 radio off, 3 no data link, 5 data link up, 8 service reached.
 */
public class
NetworkStatus
extends Listener
{
    public static synchronized NetworkStatus
    instance()
    {
        if (sInstance == null)
            sInstance = new NetworkStatus();
        return sInstance;
    }

    public void
    registerListener(Listener l)
    {
        mListeners.addElement(l);
    }

    public int
    getState()
    {
        return mState;
    }

    /** The signal strength last heard, 0 to 256; the title bar shows it. */
    public int getSignalStrength() { return mSignal; }

    public boolean
    receiveEvent(Event e)
    {
        switch (e.type)
        {
            case 400: mLinkUp = e.data == 1; break;
            case 500: mServiceUp = e.data == 1; break;
            case 1000: mSignal = e.data; danger.ui.WindowManager.repaintFront(); break;
            case 1200: mCallsInProgress = e.data; break;
        }
        int state = !Hardware.isRadioEnabled() ? 1 : !mLinkUp ? 3 : mServiceUp ? 8 : 5;
        if (state != mState)
        {
            mState = state;
            for (int i = 0; i < mListeners.size(); i++)
            {
                Listener l = (Listener)mListeners.elementAt(i);
                l.sendEvent(new Event(l, -31, 0, state));
            }
        }
        return true;
    }

    private Vector mListeners = new Vector();
    private int mState = 3;
    private boolean mLinkUp;
    private boolean mServiceUp;
    int mSignal;
    int mCallsInProgress;

    private static NetworkStatus sInstance;
}
