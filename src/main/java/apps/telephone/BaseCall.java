package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.audio.RingToneObject;
import danger.internal.Date;
import danger.internal.PhoneUtils;
import danger.system.Hardware;
import danger.ui.Bitmap;
import danger.util.DEBUG;

import java.util.Vector;

/* package */ abstract class BaseCall extends Listener implements Resources
{
	/* =========================== Call states =========================== */
	public static final int	
		kCallStateRinging		= 0,	// In: epoch active, ringing, not accepted
		kCallStateConnecting	= 1,	// OUT: epoch active, not connected
		kCallStateActive		= 2,	// epoch active, connected
		kCallStateHeld			= 3,	// epoch active, on hold
		kCallStateDisconnected	= 4,	// epoch inactive, was configured as ACTIVE
		kCallStateMissed		= 5;	// epoch inactive, was RINGING state
	
	/**
	 * Entries follow the kCallState values 0 to 5, in order.
	 */
	static final String kCallStateStrings[] = {
		"kCallStateRinging",
		"kCallStateConnecting",
		"kCallStateActive",
		"kCallStateHeld",
		"kCallStateDisconnected",
		"kCallStateMissed"
	};
	
	/* ============= Hangup reason codes =============== */
	public static final int
		kHangupReasonUnknown			= 0,
		kHangupReasonLocal				= 1,
		kHangupReasonBusy				= 2,
		kHangupReasonNoSignal			= 3,
		kHangupReasonError				= 4,
		kHangupReasonCongestion			= 6,
		kHangupReasonACMLimitExceeded	= 7,
		kHangupReasonMTDuringMO			= 8;
		
	/**
	 * Entries line up with the code values 0 to 8; index 5 has no matching constant above.
	 */
	static final String kHangupReasonStrings[] =
	{
		"kHangupReasonUnknown",
		"kHangupReasonLocal",
		"kHangupReasonBusy",
		"kHangupReasonNoSignal",
		"kHangupReasonError",
		"kHangupReasonMMIError",
		"kHangupReasonCongestion",
		"kHangupReasonACMLimitExceeded",
		"kHangupReasonMTDuringMO"
	};
	
	/* ======================= State variables ======================= */
	/* 
	 * Internal state variables - (accessed directly elsewhere)
	 */
	public
		int				mCallState;
	
	public String mPhoneNumber;
	public String mDialedNumber;
	public String mEntryName;
	
	public String mEntryLabel;	// e.g., "Mobile"
	
	public RingToneObject	mRingTone;
	
	/* =============== Misc Status Variables =============== */
	
	public boolean	
		mIsVoiceMail;
	
	public Date		mCallStart;
	public int		mCallStartMSec;				// milliseconds
	public int		mLengthSeconds;
	
	public boolean	mRingToneValid;			// set if ring tone set for this call
	public boolean	mHasContactInfo;
	protected boolean	mIsIncoming;
	public int		mHangupReason;
	
	public Bitmap	mIconLarge;
	public Bitmap	mIconMed;
	public Bitmap	mIconSmall;
		
	/* ===================== VARIABLES IN THE LISTENER OBJECT ===================== */
	protected Vector		mCallInfoEvents;	// registered listeners for callinfo events
	
	/* ===================== MISC ACCESSORS ===================== */
	
	/**
	 *	Registers a listener to receive an event of the given type whenever
	 *	the call state is broadcast.
	 ***/
	public void RegisterForChangedEvent(Listener listener, int eventType)
	{
		// The call itself goes into each stored event, so a listener gets the call with every
		// broadcast.
		Event ev = new Event(listener, eventType, 0, 0, this);
		synchronized(this)
		{
			// The list is created on first registration and stays null until then.
			if (mCallInfoEvents == null)
				mCallInfoEvents = new Vector();
			// Duplicates are kept: a listener registered twice gets two events per broadcast, and
			// each unregister removes one.
			mCallInfoEvents.addElement(ev);
		}
	}
	
	/***
	 *	This should be called to remove your event.
	 ***/
	public void UnregisterForChangedEvent(Listener listener)
	{
		synchronized(this)
		{
			// Call only after a registration; mCallInfoEvents is null before the first one.
			int numEvents = mCallInfoEvents.size();
			int		i;
			for (i=0; i<numEvents; i++)
			{
				Event ev = (Event)mCallInfoEvents.elementAt(i);
				if (ev.getListener() == listener)
				{
					mCallInfoEvents.removeElementAt(i);
					break;
				}
			}
			// i reaches numEvents only when the loop ends without a match.
			if (i == numEvents)
			{
				DEBUG.p("CallInfo WARN: listener not found in event list: " + listener);
			}
		}
	}
	
	// GetDurationAsString - get the duration as a "MMM:SS" string. If
	// the call has not started yet, this will return a zero duration.
	public String GetDurationAsString()
	{
		// Ended calls report the stored length; live calls count from the millisecond start time.
		if (mCallState == kCallStateDisconnected || mCallState == kCallStateMissed)
		{
			return PhoneUtils.formatDurationString(mLengthSeconds);
		}
		else
		{
			if (mCallStart == null)
			{
				return PhoneUtils.formatDurationString(0);
			}
			else
			{
				// Only mCallStart is null-checked but mCallStartMSec is used, so both must be set
				// together. Milliseconds are cut to whole seconds: 65999 gives 65.
				int		msDuration = Hardware.getSystemTime() - mCallStartMSec;
			
				return PhoneUtils.formatDurationString(msDuration/1000);
			}
		}
	}
	
	// GetDurationAsStringShort - get the duration as a "M:SS" string. If
	// the call has not started yet, this will return a zero duration.
	public String GetDurationAsStringShort()
	{
		if (mCallState == kCallStateDisconnected || mCallState == kCallStateMissed)
		{
			return PhoneUtils.formatDurationStringShort(mLengthSeconds);
		}
		else
		{
			if (mCallStart == null)
			{
				return PhoneUtils.formatDurationStringShort(0);
			}
			else
			{
				int		msDuration = Hardware.getSystemTime() - mCallStartMSec;
			
				return PhoneUtils.formatDurationStringShort(msDuration/1000);
			}
		}
	}
	
	// IsOutgoing - if not incoming,
	public boolean IsOutgoing()
	{
		return !mIsIncoming;
	}
	
	// IsIncoming - if incoming call
	public boolean IsIncoming()
	{
		return mIsIncoming;
	}
	
	// IsMultiParty - if this call is multi-party
	public abstract boolean IsMultiParty();
	
	public abstract boolean IsMemberOfMultiParty();
	
	// if call is active or held
	public boolean IsActiveOrHeld()
	{
		return mCallState == kCallStateActive || mCallState == kCallStateHeld;
	}
	
	public boolean IsCallState(int callState)
	{
		return mCallState == callState;
	}
	
	public boolean HasContactInfo()
	{
		return mHasContactInfo;
	}
	
	// CallAgain - call the same # again
	public void CallAgain()
	{
		if (mIsVoiceMail)
			PhoneController.sPhoneControllerInstance.InitiateVMCall();
		else if (mPhoneNumber != null)
		{
			PhoneController.sPhoneControllerInstance.InitiateCall(mPhoneNumber);
		}
	}
	
	// CanCallAgain - if we can call the same number again
	public boolean CanCallAgain()
	{
		// Matches the cases CallAgain acts on: voice mail, or a known number.
		return mIsVoiceMail || mPhoneNumber != null;
	}
	
	public boolean IsMuted()
	{
		return PhoneController.sPhoneControllerInstance.IsMuted();
	}
	
	/*
	 * ============================== ABSTRACT CONTROL METHODS ==============================
	 */
	
	// Hold - hold this call
	public abstract void Hold();
	
	// Resume - pickup this held call
	public abstract void Resume();
	
	// Hangup - hangup this call
	public abstract void Hangup();
	
	// RefuseCall - Refuse an incoming call
	public abstract void RefuseCall();

	/**
	 *  Set a DTMF Post Dial event.
	 */
	public abstract void SetDTMFPostDialEvent(Listener listener, int eventType);

	/* ================================ Event Broadcasting Methods ================================ */

	// send a copy of each registered event to its listener
	protected void BroadcastCallState()
	{
		Vector clone;
		synchronized (this)
		{
			if (mCallInfoEvents == null)
				return;
			// The list is copied under the lock and sent outside it, so listeners that register or
			// unregister while handling an event do not disturb this loop.
			clone = (Vector)mCallInfoEvents.clone();
		}
		int numRegisteredEvents = clone.size();
		
		for (int i = 0; i < numRegisteredEvents; ++i)
		{
			Event originalEvent = (Event)clone.elementAt(i);
			// A new Event built from each stored one is sent, so the stored events stay
			// registered.
			Event newEvent = new Event(originalEvent);			
			
			sendEvent(newEvent);
		}
	}
	
	/* ================================= INITIALIZATION METHODS ================================= */
	private final void initDefaults()
	{
		mRingToneValid = false;
		mHasContactInfo = false;
		mHangupReason = kHangupReasonUnknown;
	}
	
	/* ================================= CONSTRUCTOR ================================= */
	BaseCall()
	{
		initDefaults();
	}
};
