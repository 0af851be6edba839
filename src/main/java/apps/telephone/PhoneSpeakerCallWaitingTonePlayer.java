/*
 * Plays the call-waiting tone through the modem driver in a repeating pattern of two beeps and
 * then a long pause, driven by one timer and a two-state machine. Start and Stop post commands to
 * a single shared instance and register or unregister it for call-terminated events.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;

class PhoneSpeakerCallWaitingTonePlayer
    extends Listener
{
    static final int   kCmd_StartPlaying = 1;
    static final int   kCmd_StopPlaying = 2;
    static final int   kCmd_CallEnded = 3;

    static final int   kCWToneMsec  = 300;
    static final int   kCWShortMsec = 600;      //  time between beeps
    static final int   kCWLongMsec  = 3000;     //  time between bursts of beeps

    static final int kStateShortPause = 0;
    static final int kStateLongPause = 1;

    static PhoneSpeakerCallWaitingTonePlayer sMe;

    int mState;
    Timer mCWTimer;
    boolean mCallDroppedDuringCW;

    public boolean receiveEvent ( Event e )
    {
        int type = e.type;

        switch ( type ) {
            // An expiry that arrives after Stop has cleared the timer is ignored.
            case -26:   // timer expired
                if(mCWTimer != null) {
                    OnTimer();
                }
                return true;

            case kCmd_StartPlaying:
                if(mCWTimer == null) {
                    mCWTimer = new Timer ( 0, false, this );
                }
                // Each start begins a new burst and forgets any call end from a previous run.
                mState = kStateShortPause;
                mCallDroppedDuringCW = false;
                // Play the first tone right away.
                OnTimer();
                return true;


            case kCmd_StopPlaying:
                if(mCWTimer != null) {
                    mCWTimer.stop();
                }
                mCWTimer = null;
                // If a call ended while the tone was playing, one last 10 ms tone is played after
                // stopping.
                if(mCallDroppedDuringCW) {
                    ModemDriver.Get().PlayCallWaitingTone(10, null);
                }
                return true;

            case kCmd_CallEnded:
                mCallDroppedDuringCW = true;
                return true;
        }
        return super.receiveEvent ( e );
    }

    private final void CWFireTimerIn ( int msec )
    {
        mCWTimer.resetDelay ( msec );
    }

    private final void OnTimer()
    {
        // Each tick plays a 300 ms tone, and the wait that follows includes the tone itself.
        // Example timeline: beeps at 0 and 900 ms, then the next pair at 4200 and 5100 ms.
        if ( mState == kStateShortPause ) {
            ModemDriver.Get ().PlayCallWaitingTone ( kCWToneMsec, null );
            CWFireTimerIn ( kCWShortMsec + kCWToneMsec );
            mState = kStateLongPause;
        } else {
            ModemDriver.Get ().PlayCallWaitingTone ( kCWToneMsec, null );
            CWFireTimerIn ( kCWLongMsec + kCWToneMsec );
            mState = kStateShortPause;
        }
    }

    static void Start ()
    {
        if (sMe == null) {
            sMe = new PhoneSpeakerCallWaitingTonePlayer ();
        }
        new Event ( sMe, kCmd_StartPlaying ).sendToTarget ();
        PhoneController.GetPhoneController().RegisterForCallTerminatedEvent ( sMe, kCmd_CallEnded );
    }

    static void Stop ()
    {
        if (sMe != null) {
            new Event ( sMe, kCmd_StopPlaying ).sendToTarget ();
        }
        // Unregisters even when no instance was ever created.
        PhoneController.GetPhoneController().UnregisterForCallTerminatedEvent ( sMe );
    }
}
