package apps.telephone;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.audio.Meta;
import danger.system.Hardware;

//
// This class is just used to play the call-waiting tone on its own dispatcher
// thread. The microphone is muted around each tone and unmuted in the pauses.
//
class EffectsSpeakerCallWaitingTonePlayer
	extends Listener
{
	/**
	 * The single player. Start creates it only when null; Stop stops the tone and keeps it.
	 */
	static EffectsSpeakerCallWaitingTonePlayer    sMe;

	//
	// These are the states of the call-waiting play state machine.
	// These are all driven by timeouts; waitfor_load polls for the tone
	// to be ready before playing.
	//
	static final int kCWStateMute0 		= 0;
	static final int kCWStateWaitForLoad 	= 1;
	static final int kCWStatePlaying0 	= 2;
	static final int kCWStatePause0 	= 3;
	
	static final int kCWStateMute1 		= 4;
	static final int kCWStatePlaying1 	= 5;
	static final int kCWStatePause1 	= 6;
	
	//
	// We poll for the meta object being loaded for 15 tries waiting 30 msec between
	// trys.
	//
	static final int kCWLoadCountMax 	= 15;
	static final int kCWLoadPollMsec 	= 30;

	//
	// The timing numbers for playing the call-waiting tone.
	//
	static final int kCWToneMsec 		= 300;
	static final int kCWMuteMsec 		= 200;
	static final int kCWShortMsec 		= 600;
	static final int kCWLongMsec 		= 3000;
	static final int kCWPause0Msec 		= 400;
	static final int kCWPause1Msec 		= 2800;
	
	static final int kCmd_StartPlaying = 1;
	static final int kCmd_StopPlaying = 2;

	int	mCWLoadCount;
	int	mCWState;
	Timer mCWTimer;
	boolean mCWPlaying;
	int mCWDebugTime;
	int mCWLastTime;

	
	// There are three events - the timer, StartPlaying and StopPlaying.
	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			case -26:
				CallWaitingOnTimer();
				return true;

			case kCmd_StartPlaying:
				// Create the timer on first use
				if (mCWTimer == null)
				{
					mCWTimer = new Timer(0, false, this);
				}

				StartCallWaitingTone();
				return true;

			case kCmd_StopPlaying:
				StopCallWaitingTone();
				return true;
		}
		
		return super.receiveEvent(e);
	} // End receiveEvent()

	// Returns the msec elapsed since the previous call.
	private final int DebugLastDelta()
	{
		// The first call measures from 0, the initial value of mCWDebugTime.
		int thetime = Hardware.getSystemTime();
		int DebugDelta = thetime - mCWDebugTime;
		mCWDebugTime = thetime;
		return DebugDelta;
	}

	/**
	 * One pass without load polling runs: mute 200, tone 300, open mic 400, mute 200, tone 300,
	 * open mic 2800. That is about 4.2 seconds before it repeats. Each state arms exactly one
	 * timer firing for the next state.
	 */
	private final void CallWaitingOnTimer()
	{
		switch (mCWState)
		{
		// The mic is muted.
		case kCWStateMute0:
			// Do a play here then wait for the isDone
			Meta.play(1879048267);
			
            // Short delay before checking the tone
            try {Thread.sleep(10);} catch (InterruptedException ie) {}
            
			// A tone that already reports done right after play is treated as not yet loaded and
			// is polled for.
			if (Meta.isDone(1879048267)) {
				// Start polling for the tone
				mCWLoadCount = 0;
				mCWState = kCWStateWaitForLoad;
				CWFireTimerIn(kCWLoadPollMsec);
			} else {
				mCWState = kCWStatePlaying0;
				CWFireTimerIn(kCWToneMsec);
			}
			break;

		// Poll at most kCWLoadCountMax times for the tone.
		case kCWStateWaitForLoad:
			// Repolls while the tone still reports done, at most kCWLoadCountMax times, about 450
			// ms in total.
			if (Meta.isDone(1879048267) && mCWLoadCount < kCWLoadCountMax) {
				mCWLoadCount += 1;
				mCWState = kCWStateWaitForLoad;
				CWFireTimerIn(kCWLoadPollMsec);
			}
			else {
				// Either way, go to the playing state.
				mCWState = kCWStatePlaying0;
				CWFireTimerIn(kCWToneMsec);
			}
			break;
			
		// The first tone is done; unmute the mic.
		case kCWStatePlaying0:
			// Unmuting here and muting again in kCWStatePause0 keeps the mic muted only around
			// each tone.
			mCWState = kCWStatePause0;
			CWFireTimerIn(kCWPause0Msec);
			
			Hardware.getPhoneInterface().unmuteMicrophone();
			break;
			
		// The pause is done; mute the mic again.
		case kCWStatePause0:
			mCWState = kCWStateMute1;
			CWFireTimerIn(kCWMuteMsec);

			Hardware.getPhoneInterface().muteMicrophone();
			break;
			
		// The mic is muted, play the second tone
		case kCWStateMute1:
			Meta.play(1879048267);
			mCWState = kCWStatePlaying1;
			CWFireTimerIn(kCWToneMsec);
			break;
			
		// The second tone is done; unmute the mic.
		case kCWStatePlaying1:
			mCWState = kCWStatePause1;
			CWFireTimerIn(kCWPause1Msec);

			Hardware.getPhoneInterface().unmuteMicrophone();
			break;
			
		// Mute the mic and start again.
		case kCWStatePause1:
			mCWState = kCWStateMute0;
			CWFireTimerIn(kCWMuteMsec);

			Hardware.getPhoneInterface().muteMicrophone();
			break;
		}
	}

	// All the call waiting timer set up is here
	private final void CWFireTimerIn(int delay)
	{
		// Timer has been checked to be non-null by this point.
		mCWTimer.resetDelay(delay);
	}

	// Switch it on, continues on the timer
	private final void StartCallWaitingTone()
	{
		// The first tone plays only after kCWMuteMsec of muted silence.
		mCWState = kCWStateMute0;
		CWFireTimerIn(kCWMuteMsec);

		// Mute the mic
		Hardware.getPhoneInterface().muteMicrophone();
	}

	private final void StopCallWaitingTone()
	{
		mCWTimer.stop();

		// Stop the meta tone
		Meta.stop(1879048267);

 		// Unmute the microphone if it is currently muted.
		if (mCWState == kCWStateMute0 ||
			mCWState == kCWStateWaitForLoad ||
			mCWState == kCWStatePlaying0 ||
			mCWState == kCWStateMute1 ||
			mCWState == kCWStatePlaying1) {
			// The two pause states are left out because the mic was already unmuted on entering
			// them.
			Hardware.getPhoneInterface().unmuteMicrophone();
		}
	}

    static void Start()
    {
        // Start does nothing while the tone is playing. The player, its dispatcher and thread
        // are created once and reused.
        if (sMe == null)
        {
            Dispatcher dispatcher = new Dispatcher();
            sMe = new EffectsSpeakerCallWaitingTonePlayer(dispatcher);

            dispatcher.setDefaultListener(sMe);

	        // Spin up the thread to actually run the dispatcher.
	        Thread thread = new Thread(dispatcher, "CallWaitingTonePlayer");
	        thread.start();
	        
        }

        if (!sMe.mCWPlaying)
        {
            sMe.mCWPlaying = true;
            new Event(sMe, kCmd_StartPlaying).sendToTarget();
        }
    }

    static void Stop()
    {
        if (sMe != null && sMe.mCWPlaying)
        {
            sMe.mCWPlaying = false;
            new Event(sMe, kCmd_StopPlaying).sendToTarget();
        }
        
        // sMe is kept, so the next Start reuses the same dispatcher and thread.
    }

	private final void initFields()
	{
		mCWPlaying = false;
	}

	EffectsSpeakerCallWaitingTonePlayer(Dispatcher dispatcher)
	{
		super(dispatcher);

		initFields();
	}



}
