/*
 * Tracks the phone's voice calls by reconciling a local table of CallInfo objects with the modem's
 * call list, and turns user actions into ModemDriver requests. Many requests are asynchronous and
 * carry a completion Event back to receiveEvent, where unsolicited modem responses and IPC debug
 * messages also arrive. Nearly every path ends in UpdateCallList, which reads the modem's calls,
 * moves, updates or ends CallInfo entries, and recomputes the flags that say what the user may do
 * next. mLockUpdateCallList is raised before each asynchronous hold, resume, conference or hangup
 * and lowered in its completion event, so the list is not re-read mid-operation. Changes in the
 * call count drive voice activity, audio muting and broadcasts to registered listeners.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Timer;
import danger.audio.VolumeManager;
import danger.internal.PhoneUtils;
import danger.internal.ServiceEventLogger;
import danger.io.Service;
import danger.system.ATDriver;
import danger.system.ATDriverError;
import danger.system.Hardware;
import danger.system.ModemErrorResult;
import danger.system.NetworkStatus;
import danger.system.NoServiceErrorHandler;
import danger.system.Phone;
import danger.system.PhoneException;
import danger.ui.EventManager;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.util.AsyncResult;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * A single shared instance, obtained through GetPhoneController, is the listener for modem
 * completions, unsolicited responses, its own poll timer and IPC messages.
 */
public class PhoneController extends Listener implements Resources
{
	// Maximum number of call lines tracked.
	static final int kMaxCalls = 6;

	// Maximum number of lines in a multiparty call.
	static final int kMaxMultiPartyLines = 5;
	
	/**
	 * Event types delivered to receiveEvent by completion Events, unsolicited-response
	 * registrations and the modem reset registration; each value must stay distinct within the
	 * switch there.
	 */
	static final int kEventUnsolicitedRing = 0;
	static final int kEventUnsolicitedNoCarrier = 1;
	static final int kEventDialComplete = 2;
	static final int kEventModemReset = 3;
	static final int kEventUnsolicitedCREG = 4;
	static final int kEventUnsolicitedBusy = 5;
	static final int kEventUnsolicitedCGURC = 6;
	static final int kEventUnsolicitedCSSU = 7;
	static final int kEventHangupDone = 8;
	static final int kEventMMIBeforeCallComplete = 9;
	static final int kEventMMINotBeforeCallComplete = 10;
	static final int kEventHoldDone = 11;
	static final int kEventResumeDone = 12;
	static final int kEventConferencingDone = 13;
	static final int kEventUnsolicitedSTUD = 14;
	static final int kEventUnsolicitedCSSI = 15;
	
	/**
	 * IPC what values; the constructor registers the "modem" provider with WHAT_IPC_MODEM, and
	 * receiveEvent sends a message's usb_data bytes either as an AT command or as a simulated
	 * unsolicited response.
	 */
	static final int WHAT_IPC_MODEM = 2;
	static final int WHAT_IPC_MODEM_UNSOL = 3;
	
	// Call list poll interval in milliseconds.
	static final int kCLCCPollTimer = 250;

	/**
	 * Loop count passed to each supplementary-service MarqueeAlert in receiveEvent.
	 */
	static final int kSSMarqueeLoopCount = 2;

	/**
	 * How UpdateCallList treats a local call the modem no longer lists: Busy ends it with hang-up
	 * reason 2, Other with reason 0, and Poll leaves it in place.
	 */
	static final int kUpdateReasonBusy = 0;
	static final int kUpdateReasonPoll = 1;
	static final int kUpdateReasonOther = 2;

	static final boolean XIRCOM_WORKAROUNDS = true;
	
	/**
	 * Created on the first GetPhoneController call and reused afterwards.
	 */
	static PhoneController sPhoneControllerInstance;
	public static PhoneController GetPhoneController() {
		if (sPhoneControllerInstance == null) {
			sPhoneControllerInstance = new PhoneController();
		}

		return sPhoneControllerInstance;
	}

	/**
	 * Started by UpdateCallList while calls are ringing or connecting, stopped otherwise, and
	 * restarted after a failed call-list read.
	 */
	Timer mUpdateTimer;
	
	// Calls known to the modem are kept in mLines at their line index.
	// A dialed call is kept in mPendingOutgoing until the modem reports
	// it on a line; it is then moved to mLines.
	CallInfo mPendingOutgoing;
	/**
	 * Slot i holds the call the modem lists with index i+1; a null slot means no call there.
	 */
	CallInfo[] mLines;
    
	/**
	 * Created in UpdateCallList when any listed call is flagged multiparty, and discarded once no
	 * line belongs to it.
	 */
	MultiPartyCall mMultiParty;
	CallInfo mSeparatedCall; // 0 or 1 active separated call
    
	/**
	 * mCountInProgressCalls counts lines plus a pending outgoing call; mReportCountInProgressCalls
	 * is its 0, 1 or 2 summary, broadcast when it changes.
	 */
	int mCountInProgressCalls;
	int mReportCountInProgressCalls;
    
	// Audio mute states saved when the first call started, restored
	// when the last call ends.
	boolean mAudioMutedAtStart;
	boolean mAudioKeysMutedAtStart;
    
	/**
	 * Template Events registered by listeners; each broadcast copies a template and sets its
	 * argument to the relevant CallInfo.
	 */
	Vector mNewCallEvents;
	Vector mCallLogChangedEvents;
	Vector mCallTerminatedEvents;
    
	/**
	 * Guard that makes a nested UpdateCallList call return at once.
	 */
	boolean mDebugIsInUpdateCallList;
	/**
	 * Number of outstanding asynchronous modem operations; UpdateCallList does nothing while it is
	 * non-zero, and each completion event lowers it by one.
	 */
	int mLockUpdateCallList;
    
	/**
	 * Reflects the last Mute or Unmute whose driver call did not throw.
	 */
	boolean mMuted;
    
	/**
	 * Both flags are recomputed at the end of each completed UpdateCallList.
	 */
	boolean mCanMakeNewCall;
	boolean mCanAnswerWithoutDropping;
    
	/**
	 * True while a line is in state 1 or a call is still pending; it blocks multiparty changes and
	 * CanChangeCallState.
	 */
	boolean mHasCallInConnecting;

	/**
	 * True while any line is in state 0, which UpdateCallList counts as incoming; Answer polls
	 * until it clears.
	 */
	boolean mHasRinging;

	ModemDriver mPhone;

	public int GetCountInProgressCalls() {return mCountInProgressCalls;}

	/**
	 * Returns the new pending CallInfo, or null when nothing was dialed, including input that was
	 * only MMI codes or an in-call code.
	 */
	public CallInfo InitiateCall(String number) {
		return InternalInitiateCall(number, false);
	}

	/**
	 * When the phone interface gives no voicemail number, shows one alert if the SIM is not ready
	 * and another otherwise, and returns null.
	 */
	public CallInfo InitiateVMCall() {
		String vm_number =
			Hardware.getPhoneInterface().getVoiceMailboxNumber();

		if (vm_number == null) {
			if (!Hardware.getPhoneInterface().isSIMReady())
				Telephone.sMe.showAlert(260);
			else					
				Telephone.sMe.showAlert(290);
			return null;
		}

		return InternalInitiateCall(vm_number, true);
	}

    
	/**
	 * Requires c to occupy its line in state 0. When calls can be kept, it holds the active call
	 * and picks up the waiting one if several calls exist, or answers plainly if this is the only
	 * one; otherwise it hangs up the active call and picks up. Each compound request falls back to
	 * a plain answer if the driver throws.
	 */
	public void Answer(CallInfo c) {
		if (mMuted) {
			Unmute();
		}

		if (mLines[c.mLine] != c || c.mCallState != 0) {
			DebugUtils.Assert(false,
							  "PhoneController.Answer: CallInfo in incorrect state");
			return;
		}

		try {

			if (CanAnswerWithoutDropping()) {
				// With other calls in progress, hold the active call and
				// pick up the waiting one.
				if (GetCountInProgressCalls() > 1) {
					try {
						mPhone.HoldActivePickupHeld();
					} catch (PhoneException e) {
						mPhone.Answer();
					}
				}
				else {
					mPhone.Answer();
				}
			}
			else {
				try {
					// Hang up the active call and pickup the held call.
					mPhone.HangupActivePickupHeld();
				} catch (PhoneException e) {
                    mPhone.Answer();
				}
			}
		} catch (PhoneException e) {
			DEBUG.p("DevicePhoneController.Answer: exception");
		}

		// Poll the call list a few times until the call stops ringing.
		for (int i = 0; i < 6; i++) {
			// Stops as soon as a poll shows nothing ringing; the first pass polls at once and
			// later passes sleep kCLCCPollTimer first, so the calling thread blocks at most 5 ×
			// 250 = 1250 ms.
			if (!mHasRinging) break;
			if (i != 0) {
				try {
					Thread.sleep(kCLCCPollTimer);
				} catch (InterruptedException ie) {}
			}
			UpdateCallList(kUpdateReasonPoll);
		}
	}

	public void DialDTMFCode(char code) {
		mPhone.DialDTMF(code);
	}
	
    public void DialDTMFCode(char code, Event event)
    {
        mPhone.DialDTMF(code, event);
    }

	/**
	 * A driver failure is ignored and leaves mMuted unchanged.
	 */
	public void Mute() {
		try {
			mPhone.Mute();
			mMuted = true;
		} catch (PhoneException e) {
		}
	}
	public void Unmute() {
		try {
			mPhone.Unmute();
			mMuted = false;
		} catch (PhoneException e) {
		}
	}
	public boolean IsMuted() {return mMuted;}

	/**
	 * Unmutes first, like the other call-state changes; the lock taken here is released when
	 * kEventConferencingDone arrives.
	 */
	public void AddHeldToConference() {
		Unmute();
		mLockUpdateCallList++;
		mPhone.AddHeldToConference(new Event(this, kEventConferencingDone));
		Telephone.sMe.ShowConferencingAlert();
	}

	/**
	 * Returns a new Vector of the occupied lines in slot order; a pending outgoing call is not
	 * included.
	 */
	public Vector GetInProgressCalls() {
		Vector ret = new Vector();
    
		for(int i = 0; i < mLines.length; i++) {
			if (mLines[i] != null) {
				ret.addElement(mLines[i]);
			}
		}

		return ret;
	}

	public MultiPartyCall GetMultiPartyCall() {return mMultiParty;}

	public CallInfo GetSeparatedCall() {return mSeparatedCall;}
    
	public boolean CanMakeNewCall() {return mCanMakeNewCall;}
    
	public boolean CanAnswerWithoutDropping() {
		return mCanAnswerWithoutDropping;
	}
 
	/**
	 * True only with no multiparty, at least two calls counted and nothing connecting.
	 */
	public boolean CanCreateMultiparty() {
		if (mMultiParty == null
			&& mCountInProgressCalls > 1   /* don't allow creation of multiparty when there is only 1 call */
			// Disable creating multi-parties while we have calls in
			// progress.
			&& !mHasCallInConnecting)
			return true;

		return false;
	}

	/**
	 * Needs an existing multiparty, a separated call to add, nothing connecting, and fewer than
	 * kMaxMultiPartyLines lines in the multiparty.
	 */
	public boolean CanAddToMultiparty() {
		if (mMultiParty != null
			&& mSeparatedCall != null
			// Disable creating multi-parties while we have calls in
			// progress.
			&& !mHasCallInConnecting
			&& mMultiParty.mLines.size() < kMaxMultiPartyLines)
			return true;

		return false;
	}

	public boolean DisplayAddToMultiparty() {
		if (mMultiParty != null
			&& mSeparatedCall != null)
			return true;

		return false;
	}

	public boolean CanChangeCallState() {
		// Delay state changes while a call is connecting.
		return !mHasCallInConnecting;
	}

	public boolean CanSeparateFromMultiparty() {
		if (mMultiParty != null && mSeparatedCall == null)
			return true;

		return false;
	}

	/**
	 * True with more than one call and no multiparty, or with a multiparty plus a separated call;
	 * it also decides the reported count of 2.
	 */
	public boolean DisplayEndAllCalls() {
		if ( (mMultiParty == null && mCountInProgressCalls > 1)
			|| (mMultiParty != null && mSeparatedCall != null))
			return true;

		return false;
	}

	public void PollCallList() {UpdateCallList(kUpdateReasonPoll);}

	/**
	 * Clears local state first: every line and the pending call are marked hung up with reason 1
	 * and the count drops to 0. The modem hangup then runs asynchronously under the call-list
	 * lock, which kEventHangupDone releases.
	 */
	public void HangupAll() {
		for(int i = 0; i < mLines.length; i++) {
			if (mLines[i] != null) {
				mLines[i].ChangeStateHangup(1);
				mLines[i] = null;
			}
		}

		if (mPendingOutgoing != null) {
			mPendingOutgoing.ChangeStateHangup(1);
			mPendingOutgoing = null;
		}

		UpdateCountInProgressCalls(0, false);

		mLockUpdateCallList++;
		mPhone.HangupAll(new Event(this, kEventHangupDone));
	}

	/**
	 * Hangs up each line in state 2 or 1 through CallInfoHangup; when none is found it falls back
	 * to HangupAll.
	 */
	public void HangupActiveOrAll() {
		int i;
		boolean was_active = false;
    
		for(i = 0; i < mLines.length; i++) {
			if (mLines[i] != null
				&& (mLines[i].IsCallState(2)
					|| mLines[i].IsCallState(1))) {
				CallInfoHangup(mLines[i]);
				was_active = true;
			}
		}

		if (!was_active) {
			HangupAll();
		}
	}
    
	/**
	 * Accepts exactly one or two digits, such as "2" or "12"; "123" or "1a" is rejected, and
	 * InternalInitiateCall then treats it as a number to dial.
	 */
	boolean IsValidInCallMMIString(String str) {
		int len = str.length();
		return    (len == 1
				   && Character.isDigit(str.charAt(0)))
			|| (len == 2
				&& Character.isDigit(str.charAt(0))
				&& Character.isDigit(str.charAt(1)));
	}
    
	// In-call codes handled:
	// 0  refuse the incoming call
	// 1  hang up active calls and pick up held calls
	// 2  hold active calls and pick up held calls
	// 3  add held calls to the conference
	// 1X hang up call X
	// 2X hold all calls except call X
	boolean ExecuteInCallMMIString(String str) {
		// Returns false in every case. Each recognised branch ends with an UpdateCallList(Other);
		// a code outside these branches, such as "4" or "45", only unmutes. The hold and
		// conference requests here pass a null Event, so no lock is taken and the list is polled
		// at once.
		Unmute();

		if (str.equals("0")) {
			RefuseIncomingCall();
			UpdateCallList(kUpdateReasonOther);
		} else if (str.equals("1")) {
			try {
				mPhone.HangupActivePickupHeld();
            
			} catch (PhoneException e) {
				// Nothing to do; poll state below
			}
			UpdateCallList(kUpdateReasonOther);
		} else if (str.equals("2")) {
			mPhone.HoldActivePickupHeld(null);
			UpdateCallList(kUpdateReasonOther);
		} else if (str.equals("3")) {
			mPhone.AddHeldToConference(null);
			UpdateCallList(kUpdateReasonOther);
		} else if (str.startsWith("1")
				   && str.length() == 2 && Character.isDigit(str.charAt(1))) {
			int lineno = StringUtils.toInt(str, 1);
			try {
				// Call numbers are 1 based
				mPhone.Hangup(lineno -1);
			} catch (PhoneException e) {
				// Poll state below in all cases
			}

			UpdateCallList(kUpdateReasonOther);
        
		} else if (str.startsWith("2")
				   && str.length() == 2 && Character.isDigit(str.charAt(1))) {
			int lineno = StringUtils.toInt(str, 1);
			mPhone.HoldAllExcept(lineno - 1, null); //1 based; all errors are ignored
			UpdateCallList(kUpdateReasonOther);
		}
        
		return false;
	}

	/**
	 * Stores a template Event(c, eventType, 0, 0, this); registering the same listener twice makes
	 * it receive each broadcast twice.
	 */
	public void RegisterForNewCallEvent(Listener c, int eventType) {
		mNewCallEvents.addElement(
			new Event(c, eventType, 0, 0, this));
	}

	/**
	 * Removes only the first registration for c; the loop stops after the removal, so the shifted
	 * elements are never visited.
	 */
	public void UnregisterForNewCallEvent(Listener c) {
		int size = mNewCallEvents.size();
		for(int i = 0; i < size; i++) {
			if (((Event) mNewCallEvents.elementAt(i)).getListener() == c) {
				mNewCallEvents.removeElementAt(i);
				break;
			}
		}
	}

	public void RegisterForCallLogChangedEvent(Listener c, int eventType) {
		mCallLogChangedEvents.addElement(
			new Event(c, eventType, 0, 0, this));
	}

	/**
	 * Same first-match removal as UnregisterForNewCallEvent.
	 */
	public void UnregisterForCallLogChangedEvent(Listener c) {
		int size = mCallLogChangedEvents.size();
		for(int i = 0; i < size; i++) {
			if (((Event) mCallLogChangedEvents.elementAt(i)).getListener() == c) {
				mCallLogChangedEvents.removeElementAt(i);
				break;
			}
		}
	}

	public void RegisterForCallTerminatedEvent(Listener c, int eventType) {
		mCallTerminatedEvents.addElement(
			new Event(c, eventType, 0, 0, this));
	}

	/**
	 * Same first-match removal as UnregisterForNewCallEvent.
	 */
	public void UnregisterForCallTerminatedEvent(Listener c) {
		int size = mCallTerminatedEvents.size();
		for(int i = 0; i < size; i++) {
			if (((Event) mCallTerminatedEvents.elementAt(i)).getListener() == c) {
				mCallTerminatedEvents.removeElementAt(i);
				break;
			}
		}
	}

	/**
	 * Acts only when the call is the pending outgoing one or still occupies its line. State 0 is
	 * refused and then polled. States 1 to 3 are hung up asynchronously and removed locally right
	 * away: the count drops by one, the poll timer stops, and the list stays locked until
	 * kEventHangupDone. Any other state is only logged.
	 */
	void CallInfoHangup(CallInfo toHangup) {
		if ((toHangup.mLine == -1 && mPendingOutgoing == toHangup)
			|| (toHangup.mLine >= 0 && mLines[toHangup.mLine] == toHangup)){
			if (toHangup.mCallState == 0) {
				RefuseIncomingCall();
				// The call may not go away on a refuse; an update of the
				// call list will tell.
				UpdateCallList(kUpdateReasonOther);
			}
			else if (toHangup.mCallState == 1
					 || toHangup.mCallState == 2
					 || toHangup.mCallState == 3) {
				// -1 is the line value used elsewhere here for all calls. A pending outgoing call
				// reaching this point has mLine -1, so it gets -1 in either branch.
				if (mCountInProgressCalls == 1) {
					mPhone.HangupAsync(-1, new Event(this, kEventHangupDone));
				} else {
					mPhone.HangupAsync(toHangup.mLine,
									   new Event(this, kEventHangupDone));
				}
				if (mPendingOutgoing == toHangup) {
					mPendingOutgoing = null;
					UpdateCountInProgressCalls(mCountInProgressCalls - 1, false);
				}
				else {
					if (mLines[toHangup.mLine] != null) {
						mLines[toHangup.mLine] = null;
						UpdateCountInProgressCalls(mCountInProgressCalls - 1, false);
					}
				}
                
				mUpdateTimer.stop();

				// Lock out call list updates until the hangup is done
				mLockUpdateCallList++;
			} else {
				DEBUG.p("WARN: DevicePhoneController: toHangUp in improper state: "
						+ toHangup.mCallState);
				return;
			}

			// Reached for states 1 to 3 after the local removal, and also for state 0 after the
			// refuse and poll.
			toHangup.ChangeStateHangup(1);
        
		} else {
			DEBUG.p("WARN: DevicePhoneController: mLines [toHangup.mLine] != toHangup");
		}
	}

	/**
	 * Listeners for terminated calls are told first, then the call is added to the call log, then
	 * call-log listeners are told, and finally the service event log records the call's string
	 * form.
	 */
	void CallInfoCallTerminated(CallInfo term) {
		BroadcastCallTerminated(term);
		CallLog.GetCallLog().AddCallInfo(term);
		BroadcastCallLogChanged();
		ServiceEventLogger.log("Phone", term.toString());
	}
    
	/**
	 * Only a call in state 2 is acted on, since the assertion does not return. For a multiparty
	 * call the driver is asked to hold all except this line; otherwise HoldActivePickupHeld is
	 * used. Both run under the lock released by kEventHoldDone.
	 */
	void CallInfoHold(CallInfo tohold) {
		if (mLines[tohold.mLine] != tohold || tohold.mCallState != 2){
			DebugUtils.Assert(false,
							  "PhoneController.CallInfoResume: BaseCall in incorrect state");
		}
    
		Unmute();

		if (tohold.mCallState == 2){
			mLockUpdateCallList++;

			if (tohold.mMultiParty != null) {
				// This call is on multiparty and has been explictly asked
				// to be put on hold. Put every one else on hold.
				mPhone.HoldAllExcept(tohold.mLine, new Event(this, kEventHoldDone));
			} else
				mPhone.HoldActivePickupHeld(new Event(this, kEventHoldDone));
        
			Telephone.sMe.ShowHoldAlert();
		}
	}
    
	/**
	 * Unlike CallInfoHold, the request is sent even when the state check fails; the lock is
	 * released by kEventResumeDone.
	 */
	void CallInfoResume(CallInfo toresume) {
		if (mLines[toresume.mLine] != toresume || toresume.mCallState != 3){
			DebugUtils.Assert(false,
							  "PhoneController.CallInfoResume: BaseCall in incorrect state");
		}

		Unmute();

		mLockUpdateCallList++;

		mPhone.HoldAllExcept(toresume.mLine,
                         new Event(this, kEventResumeDone));
        
		Telephone.sMe.ShowResumeAlert();
	}

	void CallInfoRefuse(CallInfo refuse) {

		// Returns without refusing unless the call sits on its own line in state 0.
		if (mLines[refuse.mLine] != refuse || refuse.mCallState != 0) {
			DebugUtils.Assert(false,
							  "PhoneController.CallInfoRefuse: BaseCall in incorrect state");
			return;
		}
                
		RefuseIncomingCall();
		// The call may not go away on a refuse; an update of the
		// call list will tell.
		UpdateCallList(kUpdateReasonOther);
	}
    
	/**
	 * State 2 goes through HangupActivePickupHeld, and any other state hangs up the held calls.
	 * The list is polled right after without a lock, and driver errors are only logged.
	 */
	void MultiPartyHangup(MultiPartyCall tohangup) {
   
		try {
			if (tohangup.mCallState == 2){
				mPhone.HangupActivePickupHeld();
			} else {
				// otherwise all held calls
				mPhone.HangupCallsOnHold();
			}
		} catch (PhoneException e) {
			DEBUG.p("CallInfoHold: Caught PhoneException " + e);
		}

		UpdateCallList(kUpdateReasonOther);
	}

	/**
	 * Acts only in state 2. MultiPartyResume uses the same driver request for state 3, and the two
	 * are told apart only by the completion event type.
	 */
	void MultiPartyHold(MultiPartyCall tohold) {
		Unmute();
   
		if (tohold.mCallState == 2){
			mLockUpdateCallList++;
			mPhone.HoldActivePickupHeld(new Event(this, kEventHoldDone));
			Telephone.sMe.ShowHoldAlert();
		}
	}
    
	void MultiPartyResume(MultiPartyCall toresume) {
		Unmute();

		if (toresume.mCallState == 3){
			mLockUpdateCallList++;
			mPhone.HoldActivePickupHeld(new Event(this, kEventResumeDone));
			Telephone.sMe.ShowResumeAlert();
		}
	}

	/**
	 * Returns true for each handled type and false for any other.
	 */
	public boolean receiveEvent(Event ev) {
		switch (ev.type) {
		case -34:
		{
			// The IPC message's usb_data bytes are converted with the default charset. They become
			// an AT command for what 2, or a simulated unsolicited response for what 3.
			IPCMessage message = ((IPCIncoming)ev.argument).getMessage();
			if (ev.what == WHAT_IPC_MODEM) {
				mPhone.DebugSendATCommand(
					new String(message.findByteArray("usb_data")));
			} else if (ev.what == WHAT_IPC_MODEM_UNSOL) {
				danger.system.Hardware.getPhoneInterface().
					debugPostUnsolicitedResponse(
						new String(message.findByteArray("usb_data")));
			}
		}
		return true;
        
		case -26:
			UpdateCallList(kUpdateReasonPoll);
			return true;
   
		case kEventDialComplete:
		{
			// A dial error counts only while a pending call exists. mCode 1 shows the no-service
			// alert; otherwise the pending call gets hang-up reason 8 for the reserved-link CME
			// response and 4 for anything else. The Other poll then ends the pending call if the
			// modem does not list it. On success the Poll reason keeps the call pending.
			if (ev.argument != null
				&& ev.argument instanceof ATDriverError
				&& mPendingOutgoing != null) {// Some dialing exception occurred
				DEBUG.p("Exception occurred during Dial");
				ATDriverError err = (ATDriverError) ev.argument;
				if (err.mCode == 1) {
					NoServiceErrorHandler.AlertHandleError(1);
				} else {
					if (ev.argument instanceof ModemErrorResult
						&& ((ModemErrorResult) ev.argument).response.equals(
							"+CME ERROR: phone-adaptor link reserved"))
						mPendingOutgoing.mHangupReason = 8;
					else
						mPendingOutgoing.mHangupReason = 4;
				}
				UpdateCallList(kUpdateReasonOther);
			} else {
				UpdateCallList(kUpdateReasonPoll);		
			}
		}            
		return true;

		case kEventModemReset:
			UpdateCallList(kUpdateReasonOther);
			return true;
		case kEventUnsolicitedCREG:
			// A registration change only triggers a refresh while calls are counted.
			if (mCountInProgressCalls > 0) {
				UpdateCallList(kUpdateReasonOther);
			}
			return true;

		case kEventUnsolicitedRing:
		case kEventUnsolicitedNoCarrier:
			UpdateCallList(kUpdateReasonOther);
			return true;

		case kEventUnsolicitedBusy:
			DEBUG.p("PhoneController: got BUSY");
			UpdateCallList(kUpdateReasonBusy);
			return true;

		case kEventUnsolicitedCGURC:
			try {
				Vector cgurc =
					ATDriver.parseResponseLine("i", (String) ev.argument);

				// Only a first value of 0, together with several calls or a ringing call, triggers
				// a refresh. A payload without that field makes elementAt throw
				// ArrayIndexOutOfBoundsException, which is ignored.
				if (0 == ((Integer) cgurc.elementAt(0)).intValue()
					&& (mCountInProgressCalls > 1
						|| mHasRinging)) {
					// Calls may have changed; refresh the call list.
					UpdateCallList(kUpdateReasonOther);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			}
			return true;
        
		case kEventUnsolicitedCSSU:
			try {
				Vector cssu = ATDriver.parseResponseLine("i", (String) ev.argument);
				// Code 0 shows a marquee and code 5 refreshes the call list; other codes are
				// ignored.
				switch (((Integer) cssu.elementAt(0)).intValue()) {
				case 0:
					NotificationManager.marqueeAlertNotify
						(new MarqueeAlert (Telephone.sMe.getString(224)
										   ,kSSMarqueeLoopCount));
					break;
				case 5:
					UpdateCallList(kUpdateReasonOther);
					break;
				default:
					break;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			}
			return true;
        
		case kEventUnsolicitedCSSI:
			try {
				Vector cssu = ATDriver.parseResponseLine("i", (String) ev.argument);
				// Codes 0, 5 and 6 show marquees with different strings, and code 1 shows the
				// conditional forwarding notice; other codes are ignored.
				switch (((Integer) cssu.elementAt(0)).intValue()) {
				case 0:
					NotificationManager.marqueeAlertNotify
						(new MarqueeAlert
							(Telephone.sMe.getString(116)
							 ,kSSMarqueeLoopCount));
					break;
				case 1:
					Telephone.sMe.ShowConditionalCallForwardingActive();
					break;
				case 5:
					NotificationManager.marqueeAlertNotify
						(new MarqueeAlert(Telephone.sMe.getString(153)
										  ,kSSMarqueeLoopCount));
					break;
				case 6:
					NotificationManager.marqueeAlertNotify
						(new MarqueeAlert(Telephone.sMe.getString(223)
										  ,kSSMarqueeLoopCount));
					break;
				default:
					break;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			}
			return true;
		case kEventHangupDone:
			// Allow updates to processed by update call list
			mLockUpdateCallList--;
			// The lock must drop before this call, or UpdateCallList would return early; each
			// hangup that took a lock gets its own kEventHangupDone.
			UpdateCallList(kUpdateReasonOther);
			return true;

		case kEventMMIBeforeCallComplete:
		{
			Telephone.sMe.StopPleaseWait();
			AsyncResult ar = (AsyncResult) ev.argument;
			// Releases the lock taken in InternalInitiateCall. On MMI failure the pending call
			// gets reason 4 and the Other poll ends it; otherwise dialing starts now and
			// kEventDialComplete follows.
			mLockUpdateCallList--;
			if (ar.mError != null) {
				mPendingOutgoing.mHangupReason = 4;
				UpdateCallList(kUpdateReasonOther);
			} else
				// Good to go.
				mPhone.Dial(mPendingOutgoing.mDialedNumber,
							new Event(this, kEventDialComplete));
		}
		return true;    
        
		case kEventMMINotBeforeCallComplete:
			Telephone.sMe.StopPleaseWait();
			return true;

		case kEventHoldDone:
		case kEventResumeDone:
		case kEventConferencingDone:
			// Allow updates to processed by update call list
			mLockUpdateCallList--;
			// One lock is released per completion. The finally block polls even if the alert code
			// throws, and the error alert shown depends on which operation finished.
			try {
				Telephone.sMe.DismissHoldResumeAlert();
				AsyncResult ar = (AsyncResult) ev.argument;
				if (ar.mError != null) {
					if (ev.type == kEventHoldDone) {
						Telephone.sMe.ShowHoldErrorAlert();
					} else if (ev.type == kEventResumeDone) {
						Telephone.sMe.ShowResumeErrorAlert();		
					} else if (ev.type == kEventConferencingDone) {
						Telephone.sMe.ShowConferencingErrorAlert();
					}
				}
			} finally {
				UpdateCallList(kUpdateReasonOther);
			}
			return true;
        
		case kEventUnsolicitedSTUD:
			try {
				Vector stud;
				// If it's not what we expect, manually build a Vector.
				String studS = (String)ev.argument;
				// A payload starting "+STUD: 10" without a comma right after the 10 is split by
				// hand. The first field is taken as 10, and the second is the text from index 9,
				// just past "+STUD: 10", up to the first comma. With no comma at all, indexOf
				// gives -1 and substring throws, which the catch absorbs.
				if (studS.startsWith("+STUD: 10")
					&& !studS.startsWith("+STUD: 10,")) {
					stud = new Vector();
					stud.addElement(new Integer(10));
					stud.addElement(studS.substring(9, studS.indexOf(',')));
 					DEBUG.p("Malformatted STUD payload looks like: "
							+ (String)stud.elementAt(1));
				} else
					stud = ATDriver.parseResponseLine("is", (String)ev.argument);

				// Only code 10 is handled. The hex field is turned into bytes and then into a
				// string, which replaces both numbers of the call GetFirstActiveLine returns; that
				// call's state is then broadcast again.
				if (10 == ((Integer) stud.elementAt(0)).intValue()) {
					String hexNum = (String)stud.elementAt(1);
					byte[] bytes = ATDriver.hexStringToByteArray(hexNum,
															  0, hexNum.length());
					String num = ATDriver.EFStringToString(bytes, 0, bytes.length);
					CallInfo c = GetFirstActiveLine();
					if (c != null) {
						// Note that this code does _not_ treat this
						// like a new call, but just a change of some
						// known information.
						DEBUG.p("PhoneController: SIM toolkit changed "
								+ "phone number was: " + c.mPhoneNumber
								+ " is now: " + num);
						c.mPhoneNumber = c.mDialedNumber = num;
						c.BroadcastCallState();
					}
				}
			} catch (IndexOutOfBoundsException e) {
				// Thrown when the response is malformed.
			}
			return true;

		}
		return false;
	}

	/**
	 * Checks lines in slot order for state 2 or 1, then the pending call; returns null when none
	 * matches.
	 */
	private final CallInfo GetFirstActiveLine() {
		for (int i = 0; i < mLines.length; i++) {
			if (mLines[i] != null) {
				if (mLines[i].mCallState == 2
					|| mLines[i].mCallState == 1) {
					return mLines[i];
				}
			}
		}

		if (mPendingOutgoing != null
			&& (mPendingOutgoing.mCallState == 2
				|| mPendingOutgoing.mCallState == 1))
			return mPendingOutgoing;

		return null;
	}

	// Blocks dialing a number made only of zeros (optionally after a
	// leading '+') on radios that report feature 0.
	private final boolean CheckBlockDialZero(String str) {
		// str must be non-empty because charAt(0) is read, and InternalInitiateCall only passes a
		// non-empty dial string. "000" and "+00" are blocked, and so is "+" alone, because the
		// loop from index 1 never runs; "010" and "+10" pass.
		if (Hardware.getPhoneInterface().doesRadioSupportFeature(0)) {
			char s = str.charAt(0);
			if (s == '0' || s == '+') {
				boolean dial_0 = true;
				int len = str.length();
				// Skip a leading '+'
				for (int i = s == '0' ? 0 : 1; i < len && dial_0; i++) {
					if (str.charAt(i) != '0')
						dial_0 = false;
				}
				if (dial_0) {
					DEBUG.p("Phone: User tried to dial '0' on an old radio build."
							+ "  Operation canceled.  See Bug #7753");
					Telephone.sMe.getAlert(274, this).show();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Allows one pending call at a time. The filtered number is split into MMI codes and a dial
	 * string. MMI-only input runs the codes and returns null. A one- or two-digit string with
	 * calls in progress runs as an in-call code. Anything else passes the zero check and
	 * CanMakeNewCall, then becomes a new pending call.
	 */
	private final CallInfo InternalInitiateCall(String number, boolean is_vm_call) {
		if (mPendingOutgoing != null) {
			DEBUG.p("PhoneController: Error: InitiateCall called while initiating a call");
			return null;
		}

		String filtered = PhoneUtils.filterStringForDial(number);
    
		Vector vmmi = new Vector();

		String dialstr =  MMIInfo.SplitMMICodes(filtered, vmmi);

		if (dialstr.length() == 0) {
			// They are all MMI Commands, so execute them and return
			Telephone.sMe.StartPleaseWait();
			MMIFunctions.Instance().ExecuteMMICommands(vmmi,
													   new Event(this, kEventMMINotBeforeCallComplete), false);
			return null;
		}
		else {
			if (mCountInProgressCalls > 0
				&& IsValidInCallMMIString(dialstr)) {
				ExecuteInCallMMIString(dialstr);
			}
			else {
				if (!CheckBlockDialZero(dialstr)) {
					if (!CanMakeNewCall()) {
						Telephone.sMe.getAlert(273,
											   this).show();
						return null;
					}

					Unmute();

					// Hold active case
					boolean hold_active = false;
					// hold_active becomes true at the first line in state 2, which selects
					// DialHoldFirst below.
					if (mCountInProgressCalls > 0) {
						for (int i = 0; i < mLines.length; i++) {
							hold_active = (hold_active
										   || (mLines[i] != null
											   && mLines[i].mCallState == 2));
							if (hold_active) break;
						}
					}

					// Initiate call
					CallInfo call = mPendingOutgoing = new CallInfo(number, dialstr, is_vm_call);
					// MMI codes placed before a number lock the list; kEventMMIBeforeCallComplete
					// unlocks and dials.
					if (vmmi.size() > 0) {
						// Run the MMI commands first; dialing follows when they complete
						mLockUpdateCallList++;
						MMIFunctions.Instance().ExecuteMMICommands(vmmi,
																   new Event(this, kEventMMIBeforeCallComplete), true);
					} else if (hold_active) {
						mPhone.DialHoldFirst(mPendingOutgoing.mDialedNumber,
											 new Event(this, kEventDialComplete));
					} else
						mPhone.Dial(mPendingOutgoing.mDialedNumber,
									new Event(this, kEventDialComplete));

					UpdateCountInProgressCalls(mCountInProgressCalls + 1, false);
					BroadcastNewPendingCall();
          
					return call;
				}
			}
		}
		return null;
	}


	/**
	 * With exactly one call counted, hangs up all calls instead of sending the refuse request.
	 * Errors are ignored because callers poll afterwards.
	 */
	private final void RefuseIncomingCall() {
		try {
			if (mCountInProgressCalls == 1) {
				mPhone.Hangup(-1);
			} else
				mPhone.RefuseIncomingCall();
		} catch (PhoneException e) {
			// Nothing to do; caller polls state
		}
	}

	/**
	 * Returns at once when re-entered or while locked. A read failing with error code 8 or 7 is
	 * treated as an empty list with reason Other, so every local call ends. Any other error
	 * restarts the poll timer and leaves all state untouched.
	 */
	void UpdateCallList(int reason) {
		DebugUtils.Assert(!mDebugIsInUpdateCallList,
						  "UpdateCallList is not re-enterant!");
		if (mDebugIsInUpdateCallList)
			return;

		DebugUtils.Assert(mLockUpdateCallList == 0, "Called UpdateCallList when locked!");
		if (mLockUpdateCallList != 0) return;
    
		mDebugIsInUpdateCallList = true;
		try {

			DriverCallInfo[] dci;

			try {
				dci = mPhone.GetActiveCallInfos();
			} catch (PhoneException e) {
				if (e.mCode == 8) {
					dci = new DriverCallInfo[0];
					reason = kUpdateReasonOther;
				} else if (e.mCode == 7) {
					dci = new DriverCallInfo[0];
					reason = kUpdateReasonOther;
				} else {
					DEBUG.p("Error on CLCC; poll again");
					// Reset the timer
					mUpdateTimer.start();
					return;
				}
			}

			// Modem call indexes may have gaps; place each call at its
			// index - 1.
			if (dci.length > 0) {
				// The array is sized by the last entry's index, so entries must arrive in
				// ascending index order. Example: modem indexes 1 and 3 give a three-slot array
				// with slot 1 empty, matched against mLines[0] and mLines[2].
				DriverCallInfo[] dci2 = new DriverCallInfo[dci[dci.length-1].index];
				for (int i = 0; i < dci.length; i++) {
					dci2[dci[i].index - 1] = dci[i];
				}
				dci = dci2;
			}

			// Match our lines against the modem's calls, looking for
			// multiparty activity on the way.
			for (int i = 0; i < mLines.length; i++ ) {
				// The multiparty object is created at the first listed call flagged isMpty, before
				// that slot's line is matched.
				if (mMultiParty == null
					&& i < dci.length && dci[i] != null
					&& dci[i].isMpty) {
					mMultiParty = new MultiPartyCall();
				}

				// An empty modem slot ends the local call with hang-up reason 0 for Other or 2 for
				// Busy. A Poll keeps it, so a call missing from one poll is not ended.
				if (!(i < dci.length && dci[i] != null)) {
					if (mLines[i] != null) {

						switch (reason) {
						case kUpdateReasonOther:
							mLines[i].ChangeStateHangup(0);
							mLines[i] = null;
							break;
						case kUpdateReasonBusy:
							mLines[i].ChangeStateHangup(2);
							mLines[i] = null;
							break;
						}

					}

					continue;
				}

				// The same call is updated in place. A different call in the slot ends the old
				// one; the slot then takes the pending call if it matches, or else a new CallInfo.
				if (mLines[i] != null
					&& dci[i] != null
					&& mLines[i].IsSameCall(dci[i])) {
					mLines[i].Update(dci[i]);
				} else {
					if (mLines[i] != null) {
						// Mark finished, this call is not the same and has
						// not hung up properly
						mLines[i].ChangeStateHangup(0);
						mLines[i] = null;
					}

					if (mPendingOutgoing != null
						&& mPendingOutgoing.IsSameCall(dci[i])) {
						// We found our pending outgoing
						mLines[i] = mPendingOutgoing;
						mPendingOutgoing = null;
						mLines[i].mLine = i;
						mLines[i].Update(dci[i]);
					}
					else {
						// Incoming or phone initiated call
						if (dci[i].mode != 0) {
							DEBUG.p("PhoneController: refusing non-voice call");
							try {
								mPhone.Hangup(-1); // All calls
							} catch (PhoneException e) {}
						} else {
							mLines[i] = new CallInfo(dci[i]);

							// Broadcast that we have a new call.
							BroadcastNewCall(i);
						}
					}
				}
			}

			// A pending call not found on any line ends only for Busy (reason 2) or Other (reason
			// 0); a Poll keeps waiting for the modem to list it.
			if (mPendingOutgoing != null) {
				switch (reason) {
				case kUpdateReasonBusy:
					mPendingOutgoing.ChangeStateHangup(2);
					mPendingOutgoing = null;
					break;
				case kUpdateReasonOther:
					mPendingOutgoing.ChangeStateHangup(0);
					mPendingOutgoing = null;
					break;
				}
			}

			// Evaluate the current calls to decide what the user can do
			// with them.
			int in_progress_count = 0;
			boolean doing_multi = false;
			boolean have_separated = false;
			boolean has_incoming = false;
			boolean has_outgoing = false;
    
			mSeparatedCall = null;
    
			for (int i = 0; i < mLines.length; i++) {
				if (mLines[i] != null) {
					in_progress_count++;

					if (mLines[i].mCallState == 1) {
						has_outgoing = true;
					}
					if (mLines[i].mCallState == 0) {
						has_incoming = true;
					}
            
					doing_multi =
						(doing_multi || mLines[i].mMultiParty != null);

					// A non-incoming line outside the multiparty is the separated call; when there
					// are several, the last slot wins.
					if (mLines[i].mMultiParty == null
						&& (mLines[i].mCallState != 0)){
						have_separated = true;
						mSeparatedCall = mLines[i];
					}
				}
			}
    
			// A separated call is only kept alongside a multiparty.
			if (doing_multi == false)
				mSeparatedCall = null;

			// Destroy multiparty if needed
			if (!doing_multi && mMultiParty != null) {
				mMultiParty.Update();
				mMultiParty = null;
			} else if (mMultiParty != null) {
				// In all other cases, update MultiPartyCall
				mMultiParty.Update();
			}
    
			// This count covers only lines; a pending outgoing call that survived a Poll is not
			// added.
			UpdateCountInProgressCalls(in_progress_count,
									   in_progress_count == 1 && has_incoming);

			// Keep polling while calls are ringing or connecting
			if (has_incoming || has_outgoing
				|| mPendingOutgoing != null) {
				mUpdateTimer.start();
			} else {
				mUpdateTimer.stop();
			}
    
			// Example: one active call alone gives true. An active call plus a held one with no
			// multiparty makes have_separated true with a count of 2, so the result is false. Any
			// ringing, dialing or pending call also gives false.
			mCanMakeNewCall =
				!(has_incoming || has_outgoing || (doing_multi
												   && have_separated)
				  || (have_separated
					  && in_progress_count > 1)
				  || mPendingOutgoing != null);

			// Example: a separated active call plus a ringing one gives a count of 2, so the
			// result is true. Adding a held call raises the count to 3 and gives false. A
			// multiparty with a separated call also gives false.
			mCanAnswerWithoutDropping =
				(has_incoming) &&
				(!(doing_multi && have_separated))
				&& ((!have_separated) || (doing_multi || (in_progress_count <= 2)));
			mHasCallInConnecting = (has_outgoing || mPendingOutgoing != null);
			mHasRinging = has_incoming;
		} finally {
			mDebugIsInUpdateCallList = false;
		}
	}

	/**
	 * DisplayEndAllCalls reads mCountInProgressCalls, so the new count must be stored first. Going
	 * from 0 calls starts voice activity and mutes VolumeManager settings 4 and 5 unless they are
	 * already muted, remembering which ones were. Returning to 0 ends voice activity, clears
	 * connection error type 18, wakes the service, and unmutes only what this code muted.
	 */
	private final void UpdateCountInProgressCalls(int newcount, boolean has_incoming) {

		int old_count = mCountInProgressCalls;
		int old_report_count = mReportCountInProgressCalls;

		mCountInProgressCalls = newcount;

		Hardware.getPhoneInterface().
			voiceStatusChanged(
				has_incoming,
				!has_incoming && newcount > 0);

		// Reported count is 0, 1, or 2 (2 when "end all calls" applies).
		if (DisplayEndAllCalls()) {
			mReportCountInProgressCalls = 2;
		} else {
			if (mCountInProgressCalls > 0)
				mReportCountInProgressCalls = 1;
			else
				mReportCountInProgressCalls = 0;
		}

		// Event -41 goes out only when the 0, 1 or 2 report changes; event 1200 goes to
		// NetworkStatus only when the raw count changes.
		if (mReportCountInProgressCalls != old_report_count)
			EventManager.processEvent(
				new Event(-41,
						  mReportCountInProgressCalls
					  ));

		if (mCountInProgressCalls != old_count) {
			NetworkStatus.instance().sendEvent
				(new Event(1200
						   , 0
						   , mCountInProgressCalls));

			if (old_count == 0) {
				// A call is starting.
				Hardware.beginVoiceActivity();
        
				// Save off the current audio state and mute
				mAudioMutedAtStart = VolumeManager.isMuted(4);
				if (!mAudioMutedAtStart)
					VolumeManager.mute(4);

				mAudioKeysMutedAtStart = VolumeManager.isMuted(5);
				if (!mAudioKeysMutedAtStart)
					VolumeManager.mute(5);
			} else if (mCountInProgressCalls == 0) {
				// We've finished a call
				Hardware.endVoiceActivity();
	
				Service.clearConnectionErrorOfType(18);
				Service.wakeupFromExpBackoff(true);

				// Put our audio state back to whatever it was before the call
				if (!mAudioMutedAtStart)
					VolumeManager.unmute(4);
				if (!mAudioKeysMutedAtStart)
					VolumeManager.unmute(5);
			}
		}
	}
    
	protected void BroadcastNewCall(int pos) {
		// Sends each listener a copy of its template with the CallInfo of slot pos as argument,
		// iterating over a clone of the registrations.
		Vector copy = (Vector) mNewCallEvents.clone();
		int size = copy.size();
		for(int i = 0; i < size; i++) {
			Event out = new Event((Event) copy.elementAt(i));
			out.argument = mLines[pos];
       
			sendEvent(new Event(out));
		}
		return;
	}


	/**
	 * Works like BroadcastNewCall, but the argument is mPendingOutgoing and each event goes out
	 * through sendToTarget.
	 */
	protected void BroadcastNewPendingCall() {
		for (int i = 0, size = mNewCallEvents.size(); i < size; i++) {
			Event out = new Event((Event) mNewCallEvents.elementAt(i));
			out.argument = mPendingOutgoing;
			out.sendToTarget();
		}
	}
    
	void BroadcastCallLogChanged () {
		for (int i = 0, size = mCallLogChangedEvents.size(); i < size; i++) {
			new Event((Event) mCallLogChangedEvents.elementAt(i)).sendToTarget();
		}
		return;
	}
    
	protected void BroadcastCallTerminated(CallInfo term) {
		int size = mCallTerminatedEvents.size();
		for(int i = 0; i < size; i++) {
			Event out = new Event((Event) mCallTerminatedEvents.elementAt(i));
			out.argument = term;
       
			out.sendToTarget();
		}
	}

	/**
	 * Starting state: no calls and no lock, with both permission flags true until the first
	 * UpdateCallList recomputes them.
	 */
	private final void initializeFields() {

		mPendingOutgoing = null;
		mCountInProgressCalls = 0;
		mReportCountInProgressCalls = 0;
		mAudioMutedAtStart = false;
		mAudioKeysMutedAtStart = false;
		mDebugIsInUpdateCallList = false;
		mLockUpdateCallList = 0;
		mMuted = false;
		mCanMakeNewCall = true;
		mCanAnswerWithoutDropping = true;
		mHasCallInConnecting = false;
		mHasRinging = false;
	}
	
    /**
     * Fields, the line table, the timer and the listener vectors are set before this object
     * registers for unsolicited responses. RING and +CCWA share one event type, as do NO CARRIER
     * and NO DIALTONE. A StubModemDriver is given a reference back to this controller.
     */
    PhoneController() {

		initializeFields();
		
		mLines = new CallInfo[kMaxCalls];

		mUpdateTimer = new Timer(kCLCCPollTimer, false, this);

		mNewCallEvents = new Vector();
		mCallLogChangedEvents = new Vector();
		mCallTerminatedEvents = new Vector();

		Phone phoneInterface = Hardware.getPhoneInterface();
		// Incoming and waiting calls
		phoneInterface.
			registerForUnsolicited("RING", this, kEventUnsolicitedRing);
		phoneInterface.
			registerForUnsolicited("+CCWA", this, kEventUnsolicitedRing);
		// Call ended
		phoneInterface.
			registerForUnsolicited("NO CARRIER", this, kEventUnsolicitedNoCarrier);
		phoneInterface.
			registerForUnsolicited("BUSY", this, kEventUnsolicitedBusy);
		phoneInterface.
			registerForUnsolicited("NO DIALTONE", this, kEventUnsolicitedNoCarrier);

		// Supplementary service and SIM toolkit notifications
		phoneInterface.
			registerForUnsolicited("+CGURC", this, kEventUnsolicitedCGURC);
		phoneInterface.
			registerForUnsolicited("+CSSU", this, kEventUnsolicitedCSSU);
		phoneInterface.
			registerForUnsolicited("+CSSI", this, kEventUnsolicitedCSSI);
		phoneInterface.
			registerForUnsolicited("+STUD:", this, kEventUnsolicitedSTUD);

		// CREG change events
		phoneInterface.
			registerForUnsolicited("+CREG", this, kEventUnsolicitedCREG);

		mPhone = ModemDriver.Get();
		if (mPhone instanceof StubModemDriver)
			((StubModemDriver)mPhone).mPhoneController = this;
		mPhone.RegisterResetEvent(new Event(this, kEventModemReset));

		Registrar.registerProvider("modem",
								   this, WHAT_IPC_MODEM);
	}
}
