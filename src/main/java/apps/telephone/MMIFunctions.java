/*
 * Runs GSM supplementary-service and SIM password requests that are typed as MMI dial strings.
 * CheckExecuteImplicitMMICommand handles the IMEI code and PIN/PUK changes by itself,
 * synchronously. ExecuteMMICommands takes a queue of parsed MMIInfo entries and starts them one at
 * a time: each ExecuteMMICommand call turns the service code and mode into a ModemDriver request
 * tagged with a completion event type from 500 to 510. receiveEvent catches those completions and
 * shows the result, then either advances the queue through ExecuteNextMMICommand or stops it in
 * MMIQueueExecutionEnd, which reports to the caller's done event and clears the shared queue
 * state. Only one queue can run at a time, because that state lives in the single shared instance.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.internal.PhoneUtils;
import danger.system.GSMSecurity;
import danger.system.Hardware;
import danger.system.PhoneException;
import danger.ui.AlertWindow;
import danger.util.AsyncResult;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

// Call barring service codes are mapped to AT facility codes
// ("AO", "OI", ...) using MMI_SCToBarringFacility()

class MMIFunctions extends Listener implements Resources, ResourceIDs
{
	//////////////
	// Singleton pattern
	static MMIFunctions Instance()
	{
		// Created lazily on first use; every later call returns the same object, so the queue
		// fields below are shared by all callers.
		if (sMe == null)
			sMe = new MMIFunctions();
		
		return sMe;
	}
	static MMIFunctions sMe;
	
	/**
	 * Completion types form one contiguous block, 500 through 510, so receiveEvent can claim them
	 * with a single range test; a new type must stay between First and Last or receiveEvent will
	 * hand it to the superclass instead.
	 */
	final static int kEvent_MMI_Complete_Event_First = 500;
	final static int kEvent_EnableFacilityDone = kEvent_MMI_Complete_Event_First;	
	final static int kEvent_DisableFacilityDone = kEvent_MMI_Complete_Event_First + 1;	
	final static int kEvent_InterrogateFacilityDone = kEvent_MMI_Complete_Event_First + 2;	
	final static int kEvent_ChangeFacilityPasswordDone = kEvent_MMI_Complete_Event_First + 3;	
	final static int kEvent_InterrogateCLIPDone = kEvent_MMI_Complete_Event_First + 4;
	final static int kEvent_InterrogateCLIRDone = kEvent_MMI_Complete_Event_First + 5;	
	final static int kEvent_ActivateDone = kEvent_MMI_Complete_Event_First + 6;
	final static int kEvent_DeactivateDone = kEvent_MMI_Complete_Event_First + 7;	
	final static int kEvent_CFQueryDone = kEvent_MMI_Complete_Event_First + 8;	
	final static int kEvent_CFOtherDone = kEvent_MMI_Complete_Event_First + 9;		
	final static int kEvent_InterrogateCWDone = kEvent_MMI_Complete_Event_First + 10;	
	final static int kEvent_MMI_Complete_Event_Last = kEvent_InterrogateCWDone;	
	
	ModemDriver mPhone = ModemDriver.Get();
	
	/**
	 * Set per queue by ExecuteMMICommands and cleared in MMIQueueExecutionEnd; while true,
	 * PostResultDialog shows nothing.
	 */
	boolean mBeforeCall;
	/**
	 * The commands to run, in order; null whenever no queue is running.
	 */
	Vector mMMIQueue;
	/**
	 * Index of the command now running; -1 before the first one starts, so the pre-increment in
	 * ExecuteNextMMICommand lands on 0.
	 */
	int mMMIsExecuted;
	/**
	 * Caller's event, sent once when the queue ends, whether it finished or failed; may be null,
	 * in which case nothing is sent.
	 */
	Event mMMIQueueDoneEvent;
	
	// returns true if the numberString was an MMI string that we executed
	public boolean CheckExecuteImplicitMMICommand(String numberString)
	{
		///////////////
		// See if it is IMEI
		if (PhoneUtils.filterStringForDial(numberString).equals("*#06#"))
		{
			// If getIMEI throws, imei stays null and the alert keeps its built-in message; the
			// string still counts as handled and the method returns true.
			String imei = null;
			try	{
				imei = Hardware.getPhoneInterface().getIMEI();
			} catch	(PhoneException pe)	{
			}
		
			AlertWindow aw = ResourceDatabase.getSysAlert(-8002);
			if (imei != null)
			{
				aw.setMessage(imei);
			}
			
			aw.show();
			return true;
		}
		
		///////////////
		// See if it is one of the explicit forms
		Vector mmiCodes = new Vector();
		// Only a string that splits into exactly one MMI code with all three supplementary fields
		// set is checked for PIN or PUK changes; anything else returns false. SIA is the current
		// PIN or the PUK, SIB the new value and SIC that value repeated, e.g. SIA=1111, SIB=2222,
		// SIC=2222 changes 1111 to 2222, while SIC=2223 only shows the mismatch message 121.
		MMIInfo.SplitMMICodes(numberString, mmiCodes);
		if (mmiCodes.size() == 1)
		{
			MMIInfo mmi = (MMIInfo)mmiCodes.elementAt(0);
			// The only explicit codes we understand are password codes
			if (mmi.mSIA != null &&
				mmi.mSIB != null &&
				mmi.mSIC != null)
			{
				String resultMessage;
				
				// A SIB/SIC mismatch never calls GSMSecurity; a call that returns without throwing
				// shows message 117.
				try {
					if (mmi.mSC.equals(MMIInfo.kSC_PIN))
					{
						// Change PIN
						if (! mmi.mSIB.equals(mmi.mSIC))
							resultMessage = Telephone.sMe.getString(121);
						else
						{
							GSMSecurity.changePIN(mmi.mSIA, mmi.mSIB);
							resultMessage = Telephone.sMe.getString(117);
						}
					}
					else if (mmi.mSC.equals(MMIInfo.kSC_PIN2))
					{
						// Change PIN2
						if (! mmi.mSIB.equals(mmi.mSIC))
							resultMessage = Telephone.sMe.getString(121);
						else
						{
							GSMSecurity.changePIN2(mmi.mSIA, mmi.mSIB);
							resultMessage = Telephone.sMe.getString(117);
						}
					} 
					else if (mmi.mSC.equals(MMIInfo.kSC_PUK))
					{
						// Unblock PIN using PUK
						if (! mmi.mSIB.equals(mmi.mSIC))
							resultMessage = Telephone.sMe.getString(121);
						else
						{
							GSMSecurity.unlockPUK(mmi.mSIA, mmi.mSIB);
							resultMessage = Telephone.sMe.getString(117);
						}
					}
					else if (mmi.mSC.equals(MMIInfo.kSC_PUK2))
					{
						// Unblock PIN2 using PUK2
						if (! mmi.mSIB.equals(mmi.mSIC))
							resultMessage = Telephone.sMe.getString(121);
						else
						{
							GSMSecurity.unlockPUK2(mmi.mSIA, mmi.mSIB);
							resultMessage = Telephone.sMe.getString(117);
						}
					}
					else
						return false;
				} catch (PhoneException e) {
					// Failures from the PIN and PIN2 changes show message 118; failures from
					// either PUK unblock show 120.
					if (mmi.mSC.equals(MMIInfo.kSC_PIN) ||
						mmi.mSC.equals(MMIInfo.kSC_PIN2))
							resultMessage = Telephone.sMe.getString(118);
					else
						resultMessage = Telephone.sMe.getString(120);
				}

				// PostResultDialog suppresses this dialog while a pre-call queue is running.
				PostResultDialog(null, resultMessage);
				return true;
			}
		}
		
		return false;
	}
	
	private final void ExecuteNextMMICommand()
	{
		// Each start sends a modem request whose completion comes back through receiveEvent and
		// calls here again, so commands run strictly one after another. Example: a two-entry queue
		// runs index 0, then index 1 on its completion, then on the next completion finds size 2
		// not greater than 2 and ends with no error.
		mMMIsExecuted++;
		if (mMMIQueue.size() > mMMIsExecuted)
		{
			MMIInfo m = (MMIInfo)mMMIQueue.elementAt(mMMIsExecuted);
			try {
				ExecuteMMICommand(m);
			} catch (MMIException e) {
				PostResultDialog(null, e.mMessage);
				MMIQueueExecutionEnd(e);
			}
		}
		else
			MMIQueueExecutionEnd(null);
	}

	private final void MMIQueueExecutionEnd(MMIException maybe)
	{
		if (mMMIQueueDoneEvent != null)
		{
			// The caller's original argument becomes the AsyncResult payload and the exception,
			// null on success, becomes its error, so the receiver can tell success from failure.
			mMMIQueueDoneEvent.argument = new AsyncResult(mMMIQueueDoneEvent.argument, null, maybe);
			mMMIQueueDoneEvent.sendToTarget();
		}
			
		// Reset so that the next ExecuteMMICommands call starts from a clean state.
		mBeforeCall = false;
		mMMIQueue = null;
		mMMIsExecuted = -1;
		mMMIQueueDoneEvent = null;
	}

	void ExecuteInCallMMIString(String inString)
	{
		// No in call MMI strings are supported
	}

	void ExecuteMMICommands(Vector mmiQueue, Event queueDoneEvent, boolean beforeCall)
	{
		// The state is stored first because the helpers called below read it, including the
		// early-failure path.
		mBeforeCall = beforeCall;
		mMMIQueue = mmiQueue;
		mMMIsExecuted = -1;
		mMMIQueueDoneEvent = queueDoneEvent;
			
		// Every entry is checked before any is run, so one unsupported mode rejects the whole
		// pre-call queue with nothing sent. The dialog is suppressed because mBeforeCall is
		// already set, which leaves the MMIException in the done event as the only report.
		if (beforeCall)
		{ 
			// Only activate (0) and deactivate (1) commands are accepted before a call
			int numMMIs = mmiQueue.size();
			for (int i = 0; i < numMMIs; i++)
			{
				MMIInfo m = (MMIInfo)mmiQueue.elementAt(i);
				if (m.mMode != 0x00 &&
					m.mMode != 0x01)
				{
					PostResultDialog(null, Telephone.sMe.getString(130));
					MMIQueueExecutionEnd(new MMIException(Telephone.sMe.getString(130)));
					return;
				}
			}
		}
		
		// An empty queue goes straight to ExecuteNextMMICommand, which ends it at once with no
		// error.
		if (mmiQueue.size() > 1 && !beforeCall) // We can only do more than one command for pre-call commands
		{
			PostResultDialog(null, Telephone.sMe.getString(130));
			MMIQueueExecutionEnd(new MMIException(Telephone.sMe.getString(130)));
		}
		else
			ExecuteNextMMICommand(); // Start executing; we will execute commands until no more are left,
									 // then we will call back mMMIQueueDoneEvent in MMIQueueExecutionEnd
	}
	
	//////////////
	// Non-"Call MMI" commands are commands such as activate call barring, enter PIN, call forwarding, etc
	// We clean this up to make it a little more limited than true Call MMI strings
	void ExecuteMMICommand(MMIInfo m) throws MMIException
	{
		/////////////
		// Map service code to either a barring code or some other combination
		String barringFacilityToCheck;
		// Barring codes are tested first. MMI_SCToBarringFacility returns null for a null code, so
		// a null mSC falls through to the rejection below.
		if ((barringFacilityToCheck = MMI_SCToBarringFacility(m.mSC)) != null)
			ExecuteBarringFacilityMMI(barringFacilityToCheck, m);
		else
		{			
			if (m.mSC == null)
				throw new MMIException(Telephone.sMe.getString(130));
			else if (m.mSC.equals(MMIInfo.kSC_Password))
			{
				// Change a password, currently we only support the CB ones (AO, OI, etc)
				ExecutePasswordMMI(m);
			}
			else if (m.mSC.equals(MMIInfo.kSC_CLIP))
			{
				// Modes follow this file's scheme of 0 activate, 1 deactivate, 2 interrogate. Each
				// branch only sends the request; the outcome arrives later as the matching
				// completion event.
				switch (m.mMode)
				{
					case 0x00:
						// CLIP activate
						mPhone.ActivateCLIP(new Event(this, kEvent_ActivateDone));
					break;
					case 0x01:
						// CLIP deactivate
						mPhone.DeactivateCLIP(new Event(this, kEvent_DeactivateDone));
					break;
					case 0x02:
						// CLIP interrogate status
						mPhone.InterrogateCLIP(new Event(this, kEvent_InterrogateCLIPDone));
					break;
					default:
						throw new MMIException(Telephone.sMe.getString(130));
				}
			}
			else if (m.mSC.equals(MMIInfo.kSC_CLIR))
			{
				switch (m.mMode)
				{
					case 0x00:
						// ACTIVATE CLIR
						mPhone.ActivateCLIR(new Event(this, kEvent_ActivateDone));
					break;
					case 0x01:
						// DEACTIVATE CLIR
						mPhone.DeactivateCLIR(new Event(this, kEvent_DeactivateDone));
					break;
					case 0x02:
						// INTERROGATE CLIR
						mPhone.InterrogateCLIR(new Event(this, kEvent_InterrogateCLIRDone));
					break;
					default:
						throw new MMIException(Telephone.sMe.getString(130));
				}
			}
			else if (m.mSC.equals(MMIInfo.kSC_CFUnconditional) ||
						m.mSC.equals(MMIInfo.kSC_CFBusy) ||
						m.mSC.equals(MMIInfo.kSC_CFNoReply) ||
						m.mSC.equals(MMIInfo.kSC_CFNotReachable) ||
						m.mSC.equals(MMIInfo.kSC_CFAll) ||
						m.mSC.equals(MMIInfo.kSC_CFAllConditional))
			{
				// All six forwarding codes share one path, where MMI_SCToCFReason turns the code
				// into reason 0 to 5.
				ExecuteCallForwardMMI(m);
			}
			else if (m.mSC.equals(MMIInfo.kSC_CallWaiting))
			{
				ExecuteCallWaitingMMI(m);
			}
			else
				throw new MMIException(Telephone.sMe.getString(130));
		}
	}
	
	private final void PostResultDialog(String title, String s)
	{
		if (! mBeforeCall)
			new MessageDialog(title, s).show();
	}
	
	/**
	 * Called only for completions without an error. ok starts false and is set only by cases that
	 * produced a result. The finally block then either runs the next command or ends the queue
	 * with failure message 129, so an unusable result, such as a null CLIP array, also stops the
	 * queue.
	 */
	private final void HandleMMICompleteEvent(Event e)
	{
		int[] result_i = null;
		boolean ok = false;
		
		AsyncResult r = (AsyncResult)e.argument;
		
		try {
		switch (e.type)
		{
			case kEvent_EnableFacilityDone:
			case kEvent_DisableFacilityDone:
			case kEvent_ChangeFacilityPasswordDone:
			case kEvent_CFOtherDone:
				PostResultDialog(null, Telephone.sMe.getString(132));
				ok = true;
			break;
			case kEvent_InterrogateFacilityDone:
				// e.data values 1 and 0 pick messages 123 and 124; any other value still counts as
				// success, with message 132.
				if (e.data == 1)
					PostResultDialog(null, Telephone.sMe.getString(123));
				else if (e.data == 0)
					PostResultDialog(null, Telephone.sMe.getString(124));
				else
					PostResultDialog(null, Telephone.sMe.getString(132));
				ok = true;
			break;
			case kEvent_InterrogateCLIPDone:
				// Element 1 of the result array picks the message; a value of 2 leaves ok false,
				// so the finally block reports failure and ends the queue.
				result_i = (int[])r.mResult;
				if (result_i != null &&
					result_i[1] != 2)
				{
					if (result_i[1] == 0)
						PostResultDialog(null, Telephone.sMe.getString(127));
					else if (result_i[1] == 1)
						PostResultDialog(null, Telephone.sMe.getString(128));
					else
						PostResultDialog(null, Telephone.sMe.getString(129));
					ok = true;
				}
			break;
			case kEvent_InterrogateCLIRDone:
				// Element 1 picks the message group, and for values 3 and 4 element 0 refines it:
				// for example {2, 3} gives message 135 and {1, 4} gives 136. Element 1 equal to 2
				// leaves ok false, which ends the queue as a failure.
				result_i = (int[])r.mResult;
				if (result_i[1] != 2)
				{
					if (result_i[1] == 0)
						PostResultDialog(null, Telephone.sMe.getString(127));
					else if (result_i[1] == 1)
						PostResultDialog(null, Telephone.sMe.getString(133));
					else if (result_i[1] == 2)
						PostResultDialog(null, Telephone.sMe.getString(129));			
					else if (result_i[1] == 3 && result_i[0] == 0)
						PostResultDialog(null, Telephone.sMe.getString(134));
					else if (result_i[1] == 3 && result_i[0] == 1)
						PostResultDialog(null, Telephone.sMe.getString(134));
					else if (result_i[1] == 3 && result_i[0] == 2)
						PostResultDialog(null, Telephone.sMe.getString(135));
					else if (result_i[1] == 4 && result_i[0] == 0)
						PostResultDialog(null, Telephone.sMe.getString(137));
					else if (result_i[1] == 4 && result_i[0] == 1)
						PostResultDialog(null, Telephone.sMe.getString(136));
					else if (result_i[1] == 4 && result_i[0] == 2)
						PostResultDialog(null, Telephone.sMe.getString(137));
					else
						PostResultDialog(null, Telephone.sMe.getString(129));
					ok = true;
				}
			break;
			case kEvent_ActivateDone:
				PostResultDialog(null, Telephone.sMe.getString(125));
				ok = true;
			break;
			case kEvent_DeactivateDone:
				PostResultDialog(null, Telephone.sMe.getString(126));
				ok = true;
			break;
			case kEvent_CFQueryDone:
			case kEvent_InterrogateCWDone:
			{
				// Both queries deliver a Vector of CallForwardingControlResponse entries. Call
				// forwarding titles the dialog by reason through e.what, which holds the reason
				// attached in ExecuteCallForwardMMI, while call waiting uses message 284.
				Vector v = (Vector)r.mResult; // Should not be null, but check anyway
				if (v != null)
				{
					StringBuffer buf = new StringBuffer();
					int count = v.size();
					
					String title = null;
					if (e.type == kEvent_CFQueryDone)
						title = CFReasonToString(e.what);
					else
						title = Telephone.sMe.getString(284);
					
					for (int i = 0; i < count; i++)
					{
						CallForwardingControlResponse r_x = 
								(CallForwardingControlResponse)v.elementAt(i);

						// Entries whose service class has no name, meaning any value other than 1,
						// 2 or 4, are left out of the text.
						String service = CFServiceFlagToString(r_x.service_class);
						
						if (service == null)
							continue;
						
						if (i != 0)
							buf.append('\r');
							
						// Forwarding lines take three forms: active with a time, e.g. 20, formats
						// message 147 with service, number and "20"; active with time 0 uses 149
						// with service and number; inactive uses 148 with the service alone.
						if (e.type == kEvent_CFQueryDone)
						{
							if (( r_x.active && r_x.time_seconds != 0) )
								buf.append(StringFormat.fromRsrc(147, service, r_x.number, String.valueOf(r_x.time_seconds)));
							else if ( r_x.active )
								buf.append(StringFormat.fromRsrc(149, service, r_x.number));
							else
								buf.append(StringFormat.fromRsrc(148, service));
						}
						else
						{
							// Call waiting lines only state active (285) or inactive (286) for
							// each service.
							if (r_x.active)
								buf.append(StringFormat.fromRsrc(285, service));
							else
								buf.append(StringFormat.fromRsrc(286, service));
						}
					}
					
					PostResultDialog(title, buf.toString());
					ok = true;
				}
			}
			break;
		}
		} finally {
		// Runs however the switch exits, so every error-free completion either advances the queue
		// or ends it.
		if (ok)
			ExecuteNextMMICommand();
		else
		{
			PostResultDialog(null, Telephone.sMe.getString(129));
			MMIQueueExecutionEnd(null);
		}
		}
	}
	
	public boolean receiveEvent(Event e)
	{
		/////////////
		// Process kEvent_MMI_Complete_Event events 
		if (e.type >= kEvent_MMI_Complete_Event_First &&
			e.type <= kEvent_MMI_Complete_Event_Last)
		{
			AsyncResult r = (AsyncResult)e.argument;
			// A failed request never reaches HandleMMICompleteEvent. The queue ends at once with a
			// null exception, after showing message 292 for PhoneException code 10 or message 129
			// for any other code.
			if (r.mError != null)
			{
				try {
					int err = ((PhoneException)r.mError).mCode;
					if (err == 10)
						PostResultDialog(null, Telephone.sMe.getString(292));
					else
						PostResultDialog(null, Telephone.sMe.getString(129));
				} catch (ClassCastException ex) {
					// An error that is not a PhoneException is logged and then treated like any
					// other failure.
					DEBUG.p("Expected PhoneException here");
					ex.printStackTrace();
					PostResultDialog(null, Telephone.sMe.getString(129));
				}
				
				MMIQueueExecutionEnd(null);
			}
			else
				HandleMMICompleteEvent(e);
			// Every event in the completion range is consumed here; other types go to the Listener
			// base class.
			return true;
		}
		else
			return super.receiveEvent(e);
	}
	
	/**
	 * Maps forwarding reasons 0 to 5, the values MMI_SCToCFReason produces, to dialog titles; an
	 * unknown reason is logged and gives an empty title.
	 */
	String CFReasonToString(int inReason)
	{
		switch (inReason)
		{
			case 0:
				return Telephone.sMe.getString(138);
			case 1:
				return Telephone.sMe.getString(139);
			case 2:
				return Telephone.sMe.getString(140);
			case 3:
				return Telephone.sMe.getString(141);
			case 4:
				return Telephone.sMe.getString(142);
			case 5:
				return Telephone.sMe.getString(143);
			default:
				DEBUG.p("Phone MMIFunctions: ERROR no title for call forwarding reason");
				return "";		
		}
	}
	
	/**
	 * Names service classes 1, 2 and 4 only; returns null for anything else, including combined
	 * flags such as 7, and the query dialog then skips those entries.
	 */
	String CFServiceFlagToString(int inReason)
	{
		switch (inReason)
		{
			case 1:
				return Telephone.sMe.getString(144);
			case 2:
				return Telephone.sMe.getString(145);
			case 4:
				return Telephone.sMe.getString(146);
			default:
				DEBUG.p("Phone MMIFunctions: ERROR no title for call forwarding service flag");
				return null;
		}
	}
	
	/**
	 * Returns the facility name passed to EnableFacility, DisableFacility, InterrogateFacility and
	 * ChangeFacilityPassword, or null when the code is not a barring code. It is applied to mSC
	 * for barring commands and to mSIA for password changes.
	 */
	private final String MMI_SCToBarringFacility(String inSC)
	{
		if (inSC == null)
			return null;
		if (inSC.equals("33"))
			return "AO";
		else if (inSC.equals("331"))
			return "OI";
		else if (inSC.equals("332"))
			return "OX";
		else if (inSC.equals("35"))
			return "AI";
		else if (inSC.equals("351"))
			return "IR";
		else if (inSC.equals("330"))
			return "AB";
		else if (inSC.equals("333"))
			return "AG";
		else if (inSC.equals("353"))
			return "AC";
		else
			return null;
	}
	
	/**
	 * Activate and deactivate need the barring password in SIA. SIB is an optional basic service
	 * group mapped with the CLCK table, so a missing SIB becomes 7.
	 */
	private final void ExecuteBarringFacilityMMI(String barringFacilityToCheck, MMIInfo inMMI) throws MMIException
	{
		switch (inMMI.mMode)
		{
			case 0x00:
				// ACTIVATE 
				if (inMMI.mSIA == null) // must have a password
					throw new MMIException(Telephone.sMe.getString(130));
				mPhone.EnableFacility(barringFacilityToCheck, inMMI.mSIA, MMIServiceCodeCodeToATServiceFlagsForCLCK(inMMI.mSIB), new Event(this, kEvent_EnableFacilityDone));
			break;
			case 0x01:
				// DEACTIVATE
				if (inMMI.mSIA == null) // must have a password
					throw new MMIException(Telephone.sMe.getString(130));
				mPhone.DisableFacility(barringFacilityToCheck, inMMI.mSIA, MMIServiceCodeCodeToATServiceFlagsForCLCK(inMMI.mSIB),  new Event(this, kEvent_DisableFacilityDone));
			break;
			case 0x02:
				// INTERROGATE
				mPhone.InterrogateFacility(barringFacilityToCheck, MMIServiceCodeCodeToATServiceFlagsForCLCK(inMMI.mSIB), new Event(this, kEvent_InterrogateFacilityDone));
			break;
			default:
				// other modes are rejected
				throw new MMIException(Telephone.sMe.getString(130));
		}
	}
	
	/**
	 * Accepts mode 0 or 3 only. SIA names the barring facility, SIB is the old password and SIC
	 * holds the new one twice, joined by '*'.
	 */
	private final void ExecutePasswordMMI(MMIInfo m) throws MMIException
	{
		if (m.mSIB == null || m.mSIC == null)
			throw new MMIException(Telephone.sMe.getString(130));
	
		if (m.mMode != 0x03 &&
			m.mMode != 0x00)
			throw new MMIException(Telephone.sMe.getString(130));

		// We should have "old password" and "new password*new password"  
		
		int starIdx = m.mSIC.indexOf('*');
		// Example: SIC "1234*5678" gives newPass1 "1234" and newPass2 "5678"; both go to
		// ChangeFacilityPassword without being compared here.
		if (starIdx < 0)
			throw new MMIException(Telephone.sMe.getString(130));
		String newPass1 = m.mSIC.substring(0, starIdx);
		String newPass2 = m.mSIC.substring(starIdx + 1);
		
		String barringFacilityToCheck;
		// SIA must be a barring code, e.g. 330, which maps to AB; any other value rejects the
		// command.
		if ((barringFacilityToCheck = MMI_SCToBarringFacility(m.mSIA)) != null)
			mPhone.ChangeFacilityPassword(barringFacilityToCheck, m.mSIB, newPass1, newPass2, new Event(this, kEvent_ChangeFacilityPasswordDone));
		else
			throw new MMIException(Telephone.sMe.getString(130));
	}
	
	private final int MMIServiceCodeCodeToATServiceFlagsForCCFC(String inServiceCode) throws MMIException
	{
			return MMIServiceCodeCodeToATServiceFlags(inServiceCode, true);
	}
	
	private final int MMIServiceCodeCodeToATServiceFlagsForCLCK(String inServiceCode) throws MMIException
	{
			return MMIServiceCodeCodeToATServiceFlags(inServiceCode, false);
	}
	
	// ServiceCodeToATServiceFlags		-- Maps 22 to 360 for CLCK or 6 for Call Forwarding
	private final int MMIServiceCodeCodeToATServiceFlags(String inServiceCode, boolean forCCFC) throws MMIException
	{
		
		// A missing group maps to 7, the same as code 19; 7 is 1+2+4.
		if (inServiceCode == null)
			return 7;
			
		// Each code becomes a bit mask: 10 gives 15 (1+2+4+8), 20 gives 240 (16+32+64+128) and 21
		// gives 21 (1+4+16). Only 22 depends on forCCFC. Any unlisted code, such as 23, throws and
		// rejects the command.
		if (inServiceCode.equals("10"))
			return 15;
		else if (inServiceCode.equals("11"))
			return 1;
		else if (inServiceCode.equals("12"))
			return 2;
		else if (inServiceCode.equals("13"))
			return 4;
		else if (inServiceCode.equals("16"))
			return 8;
		else if (inServiceCode.equals("19"))
			return 7;
		else if (inServiceCode.equals("20"))
			return 240;
		else if (inServiceCode.equals("21"))
			return 21;
		else if (inServiceCode.equals("22"))
			if (forCCFC)
				return 6;
			else
				return 360;
		else if (inServiceCode.equals("24"))
			return 16;
		else if (inServiceCode.equals("25"))
			return 32;
		else if (inServiceCode.equals("26"))
			return 64;
		else if (inServiceCode.equals("27"))
			return 128;
		else
			throw new MMIException(Telephone.sMe.getString(130));
	}
	/**
	 * Swaps 0 and 1 and passes 2 through 4 unchanged, so MMI activate (0) is sent as 1 and
	 * deactivate (1) as 0. ExecuteCallForwardMMI treats a result of 2 as a query.
	 */
	private final int MMIModeToCFMode(int inMMIMode) throws MMIException
	{
		
		switch (inMMIMode)
		{
			case 0x00:
				return 1;
			case 0x01:
				return 0;
			case 0x02:
				return 2;
			case 0x03:
				return 3;
			case 0x04:
				return 4;
			default:
				throw new MMIException(Telephone.sMe.getString(130));
		}
	}
	/**
	 * Reasons 0 to 5 follow the order of the forwarding codes tested in ExecuteMMICommand and
	 * select the titles in CFReasonToString.
	 */
	private final int MMI_SCToCFReason(String inSC) throws MMIException
	{
		if (inSC == null)
			throw new MMIException(Telephone.sMe.getString(130));
			
		if (inSC.equals(MMIInfo.kSC_CFUnconditional))
			return 0;
		else if (inSC.equals(MMIInfo.kSC_CFBusy))
			return 1;
		else if (inSC.equals(MMIInfo.kSC_CFNoReply))
			return 2;
		else if (inSC.equals(MMIInfo.kSC_CFNotReachable))
			return 3;
		else if (inSC.equals(MMIInfo.kSC_CFAll))
			return 4;
		else if (inSC.equals(MMIInfo.kSC_CFAllConditional))
			return 5;
		else
			throw new MMIException(Telephone.sMe.getString(130));
	}
	private final void ExecuteCallForwardMMI(MMIInfo m) throws MMIException
	{
		// Any of these conversions may throw, which rejects the command before a request is sent.
		// SIA is passed as the forwarding number, SIB as the service group and SIC as an optional
		// time in seconds. cFReason also rides on the completion event for titling the query
		// dialog.
		int cFReason = MMI_SCToCFReason(m.mSC);
		int cFMode = MMIModeToCFMode(m.mMode);
		int cFServiceClass = MMIServiceCodeCodeToATServiceFlagsForCCFC(m.mSIB);
		
		int cFTimeSeconds = 0;
		// An empty or missing SIC sends 0 as the time.
		if (m.mSIC != null &&
			m.mSIC.length() != 0)
		{
			cFTimeSeconds = StringUtils.toInt(m.mSIC);
		}
		
		// Mode 2 is a query
		if (cFMode == 2)
			mPhone.CallForwardingControl(cFReason, cFMode, m.mSIA, cFServiceClass, cFTimeSeconds, new Event(this, kEvent_CFQueryDone, cFReason));
		else
			mPhone.CallForwardingControl(cFReason, cFMode, m.mSIA, cFServiceClass, cFTimeSeconds, new Event(this, kEvent_CFOtherDone, cFReason));
	}
	
	private final void ExecuteCallWaitingMMI(MMIInfo m) throws MMIException
	{
		// Unlike forwarding, the service group comes from SIA. Interrogate sends no class, and its
		// result goes through the shared Vector handling in HandleMMICompleteEvent.
		int cWServiceClass = MMIServiceCodeCodeToATServiceFlagsForCCFC(m.mSIA);
		
		if (m.mMode == 0x00)
			mPhone.ActivateCallWaiting(cWServiceClass, new Event(this, kEvent_ActivateDone));
		else if (m.mMode == 0x01)
			mPhone.DeactivateCallWaiting(cWServiceClass, new Event(this, kEvent_DeactivateDone));
		else if (m.mMode == 0x02)
			mPhone.InterrogateCallWaiting(new Event(this, kEvent_InterrogateCWDone));
		else
			throw new MMIException(Telephone.sMe.getString(130));
	}
	
	/**
	 * Private, so Instance is the only way to obtain the object.
	 */
	private MMIFunctions()
	{
	}

}
