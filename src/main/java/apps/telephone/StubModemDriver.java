/*
 * Simulates a phone modem in memory so the telephone app can run without hardware: calls live in a
 * fixed array of slots, and the call-control overrides change slot states directly instead of
 * talking to a radio. Time-based transitions, such as a ringing call giving up or a dialed call
 * connecting, are scheduled as one-shot Timers whose TimerContext travels back to the nested
 * listener, which then edits the same slot array. That listener also accepts "hangup" and "ring"
 * debug commands over IPC. Most supplementary-service methods only log and complete their callback
 * Event with an AsyncResult.
 */
package apps.telephone;

import danger.app.Application;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Timer;
import danger.system.Hardware;
import danger.util.AsyncResult;
import danger.util.BooleanObject;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.Vector;

/**
*    StubModemDriver - stubs out methods in ModemDriver for non-existent modem.
*    Populates the phone's internal data with simulated data.
*/

public class StubModemDriver extends ModemDriver
{
    /**
     * Returned unchanged by GetSIMID; no SIM is read.
     */
    final static String kDefaultSIMID = "1111222233334444";

    /* Simulated internals */
    static final int kMaxCalls        = 6;
    /**
     * Call slots: slot i is free when null, otherwise it holds the call whose index field is i+1,
     * a relation MyListener relies on to find a call's slot again from dci.index-1. Allocated with
     * kMaxCalls entries in the constructor.
     */
    private DriverCallInfo[]    mDCIs;
    private int                 mNumRingsToTrigger;
    private boolean             mOffHook;

    /* Speaker/Local data */
    private int                 mActiveSpeaker;
    /**
     * Volume for speaker id 0; mExternalVolume holds it for every other id. Both start at 1 via
     * initFields.
     */
    private int                 mInternalVolume;
    private int                 mExternalVolume;

    /**
     * Receives change notifications through SendEventToListener; while it is null those
     * notifications are dropped.
     */
    PhoneController             mPhoneController;

    /* Simulated timers */
    static final int kTimerValue = 5000;
    /**
     * Timer kinds stored in TimerContext.mType and dispatched by MyListener.receiveEvent, so each
     * value must stay distinct.
     */
    static final int kTC_TriggerRing            = 2;
    static final int kTC_AfterOutgoingPickedUp  = 3;
    static final int kTC_MTRingStops            = 4;
    static final int kTC_AfterConnecting        = 5;
    static final int kTC_AfterAnswer            = 6;

    /* ======================================================================
    ** Utility Methods
    ** ===================================================================== */

    void SendEventToListener(Event event)
    {
        if (mPhoneController != null)
            mPhoneController.sendEvent(event);
    }

    void ScheduleTimer(int timeout, int type, Object arg)
    {
        // Each call creates a fresh one-shot timer (repeat false) whose context carries the kind
        // and the object it concerns. The listener casts the fired event's argument back to
        // TimerContext, so arg must match what MyListener expects for that kind: a String or null
        // for kTC_TriggerRing, a DriverCallInfo for the call-based kinds.
        TimerContext tc = new TimerContext(type);
        tc.mArg1 = arg;
        new Timer(timeout,false,mListener,tc).start();
    }

    private final void startRinging(String number)
    {
        /* Find a free slot */
        int i;
        // Scans for the first null slot; if all kMaxCalls slots are occupied, i ends equal to
        // mDCIs.length.
        for (i=0;i < mDCIs.length && mDCIs[i] != null;i++);

        // No free slot: the ring is dropped without notifying the controller or scheduling a
        // timer.
        if (i == mDCIs.length)
        {
            DEBUG.p("SimPhone: TriggerRing, but no more slots");
            return;
        }
        mDCIs[i] = new DriverCallInfo();
        // One-based, so the timer handler can recover the slot as index-1.
        mDCIs[i].index = i+1;
        // State 4 is the value Answer, RefuseIncomingCall and the ring-stop timer look for as
        // ringing.
        mDCIs[i].state = 4;
        mDCIs[i].isMT  = true;
        mDCIs[i].number = number;

        SendEventToListener(new Event(0));

        /* After a while, stop ringing and remove call */
        ScheduleTimer(10000,kTC_MTRingStops,mDCIs[i]);
    }

    /* ======================================================================
    ** Simulation Methods
    ** ===================================================================== */

    public void TriggerRing()
    {
        DEBUG.p("Triggering Ring");
        // Ringing begins only when the timer fires, kTimerValue later; the null argument reaches
        // startRinging as the caller number.
        ScheduleTimer(kTimerValue,kTC_TriggerRing,null);
    }

    /**
     * Replaces every slot with a fixed three-way conference: slots 0 to 2 hold outgoing calls in
     * state 0 with isMpty set, the first without a number, and the rest stay empty. Earlier calls
     * are discarded, so the identity checks in MyListener skip state changes for timers still
     * holding them.
     */
    public void DebugMultiPartyCall()
    {
        for (int i=0;i < mDCIs.length;i++)
            mDCIs[i] = null;
        mDCIs[0] = new DriverCallInfo();
        mDCIs[0].index = 1;
        mDCIs[0].isMT  = false;
        mDCIs[0].isMpty = true;
        mDCIs[0].state = 0;
        mDCIs[0].number = null;

        mDCIs[1] = new DriverCallInfo();
        mDCIs[1].index = 2;
        mDCIs[1].isMT  = false;
        mDCIs[1].isMpty = true;
        mDCIs[1].state = 0;
        mDCIs[1].number = "18002222222";

        mDCIs[2] = new DriverCallInfo();
        mDCIs[2].index = 3;
        mDCIs[2].isMT  = false;
        mDCIs[2].isMpty = true;
        mDCIs[2].state = 0;
        mDCIs[2].number = "6505550123";

        SendEventToListener(new Event(1));
    }

    /* ======================================================================
    ** Overridden Methods
    ** ===================================================================== */

    /* Call control */
    public void Answer()
    {
        /* Find ringing line */
        /* Assume there is only one */
        int i;
        // Only the first ringing slot is answered; it moves to state 0 and the break leaves i at
        // that slot.
        for (i=0;i < mDCIs.length;i++)
            if (mDCIs[i] != null && mDCIs[i].state == 4)
            {
                mDCIs[i].state = 0;
                break;
            }
        // i reaches the array length only when no slot was ringing.
        if (i == mDCIs.length)
            DEBUG.p("ERROR: Phone.Answer called with no ringing calls");
        else
        {
            // MyListener consumes the AfterAnswer timer without any further state change.
            ScheduleTimer(10000,kTC_AfterAnswer,mDCIs[i]);
        }
    }

    /**
     * index is a zero-based slot number, not the one-based DriverCallInfo.index. A negative index
     * clears the first occupied slot without touching conference flags; an index past the array or
     * at an empty slot throws PhoneException(9).
     */
    public void Hangup(int index) throws danger.system.PhoneException
    {
        if (index < 0)
        {
            /* Just hangup the first line in use, whatever it is */
            for (int i=0;i < mDCIs.length;i++)
                if (mDCIs[i] != null)
                {
                    mDCIs[i] = null;
                    return;
                }
            return;
        }
        // Negative values were handled above, so only the upper bound and occupancy need checking
        // here.
        if (index >= mDCIs.length || mDCIs[index] == null)
        {
            DEBUG.p("ERROR: Phone.Hangup: illegal line");
            throw new danger.system.PhoneException(9);
        }

        /* inefficient but ok */
        if (mDCIs[index].isMpty)
        {
            // The slot is cleared before CheckEndMpty so the count excludes the departing party;
            // e.g. three conferenced calls minus this one leave two, which stay multiparty, while
            // two minus one leaves one and its flag is cleared.
            mDCIs[index] = null;
            CheckEndMpty();
        }
        // Also reached in the multiparty case, where the slot is already null.
        mDCIs[index] = null;
    }

    /**
     * Clears every slot at once; cb is not sent and the controller gets no notification.
     */
    public void HangupAll(Event cb)
    {
        for (int i=0;i < mDCIs.length;i++)
            mDCIs[i] = null;
    }

    public void HangupAsync(int index,Event cb)
    {
        try
        {
            // Hangup failures are swallowed, so cb is sent whether or not the line existed; cb
            // must be non-null because it is dereferenced unconditionally.
            Hangup(index);
        }
        catch (danger.system.PhoneException pe) {}

        cb.sendToTarget();
    }

    /**
     * First pass: calls in state 0 are removed, and calls in state 4 or 5 become state 0 and count
     * as found. Only if none was found does the second pass resume held calls (state 1) to state
     * 0. Example: states 0 and 1 leave just the resumed held call; states 0, 1 and 4 remove the 0,
     * make the 4 state 0, and keep the held call on hold.
     */
    public void HangupActivePickupHeld() throws danger.system.PhoneException
    {
        boolean foundActive = false;
        for (int i=0;i < mDCIs.length;i++)
            if (mDCIs[i] != null)
            {
                if (mDCIs[i].state == 0)
                    mDCIs[i] = null;
                else if (mDCIs[i].state == 4 ||
                    mDCIs[i].state == 5)
                {
                    foundActive = true;
                    mDCIs[i].state = 0;
                }
            }
        if (foundActive)
            return;

        /* Else, pick up held lines instead */
        for (int i=0;i < mDCIs.length;i++)
            if (mDCIs[i] != null && mDCIs[i].state == 1)
            {
                mDCIs[i].state = 0;
            }
    }

    /**
     * Removes only the first ringing (state 4) call; i equals the array length afterwards only
     * when none rang.
     */
    public void RefuseIncomingCall()
    {
        int i;
        for (i=0;i < mDCIs.length;i++)
            if (mDCIs[i] != null && mDCIs[i].state == 4)
            {
                mDCIs[i] = null;
                break;
            }
        if (i == mDCIs.length)
            DEBUG.p("ERROR: Phone.RefuseIncomingCall called with no ringing calls");
    }

    public void HoldActivePickupHeld(Event callback)
    {
        boolean foundActive = false;

        // This pass only decides the mode: whether any call is ringing.
        for (int i=0;i < mDCIs.length;i++)
            if (mDCIs[i] != null && mDCIs[i].state == 4)
                foundActive = true;

        // Per slot: with a ringing call present, ringing calls become state 0; without one, held
        // calls (state 1) become state 0; in either mode calls already in state 0 become held.
        // Each slot changes at most once, so with no ringing call an active and a held call swap,
        // states [0,1] becoming [1,0].
        for (int i=0;i < mDCIs.length;i++)
            /* If there is a ringing call, pickup most recent */
            if (foundActive && mDCIs[i] != null && mDCIs[i].state == 4)
            {
                mDCIs[i].state = 0;
            }
            else if (!foundActive && mDCIs[i] != null && mDCIs[i].state == 1)
                mDCIs[i].state = 0;
            else if ((mDCIs[i] != null && mDCIs[i].state == 0))
                mDCIs[i].state = 1;

        if (callback != null)
        {
            // The original argument is kept inside the AsyncResult with null result and error, the
            // completion shape most stubs below also use.
            callback.argument = new AsyncResult(callback.argument,null,null);
            callback.sendToTarget();
        }
    }

    public void HoldActivePickupHeld()
    {
        HoldActivePickupHeld(null);
    }

    /**
     * index is a zero-based slot number that must name an occupied slot; otherwise a
     * RuntimeException is thrown and callback is never sent.
     */
    public void HoldAllExcept(int index, Event callback)
    {
        if (index >= 0 && index < mDCIs.length && mDCIs[index] != null)
        {
            for (int i=0;i < mDCIs.length;i++)
                if (mDCIs[i] != null)
                    mDCIs[i].state = 1;
            // Every call is put on hold first, then the chosen one is made active and removed from
            // the conference; CheckEndMpty then clears the flag on the rest if only one
            // conferenced call remains, e.g. after splitting one call out of a two-party
            // conference.
            mDCIs[index].state = 0;
            mDCIs[index].isMpty = false;
            CheckEndMpty();

            if (callback != null)
            {
                callback.argument = new AsyncResult(callback.argument,null,null);
                callback.sendToTarget();
            }
        }
        else
        {
            DEBUG.p("ERROR: Phone.ResumeHoldOthers called with invalid line");
            throw new RuntimeException("StubModemDriver.HoldAllExcept: invalid line arg");
        }
    }

    public void AddHeldToConference(Event callback)
    {
        // Held calls are resumed and joined, already active calls are joined in place, and calls
        // in any other state are left alone.
        for (int i=0;i < mDCIs.length;i++)
            if (mDCIs[i] != null && mDCIs[i].state == 1)
            {
                mDCIs[i].state = 0;
                mDCIs[i].isMpty = true;
            } else if (mDCIs[i] != null && mDCIs[i].state == 0)
                mDCIs[i].isMpty = true;

        if (callback != null)
        {
            callback.argument = new AsyncResult(callback.argument,null,null);
            callback.sendToTarget();
        }
    }

    /**
     * Removes every held call without calling CheckEndMpty, so conference flags on the remaining
     * calls are unchanged.
     */
    public void HangupCallsOnHold() throws danger.system.PhoneException
    {
        for (int i=0;i < mDCIs.length;i++)
            if (mDCIs[i] != null && mDCIs[i].state == 1)
                mDCIs[i] = null;
    }

    /* Basic call info */
    public boolean IsOffHookOrRinging()
    {
        // True as soon as any slot is occupied, whatever its state, including dialing and held
        // calls.
        for (int i=0;i < mDCIs.length;i++)
            if (mDCIs[i] != null)
                return true;
        return false;
    }

    /* Calling functions */
    public void Dial(String number,Event callback)
    {
        // The callback is delivered straight to its listener after the synchronous Dial, not
        // wrapped in an AsyncResult, and even when no line was free.
        Dial(number);

        if (callback != null)
            callback.getListener().sendEvent(callback);
    }

    /**
     * Every existing call is put on hold before the free-slot check, so they stay held even when
     * all kMaxCalls slots are full and no new call is created.
     */
    public void Dial(String number)
    {
        /* Hold existing lines */
        for (int i=0;i < mDCIs.length;i++)
            if (mDCIs[i] != null)
                mDCIs[i].state = 1;

        /* Find a free line */
        int i;
        for (i=0;i < mDCIs.length && mDCIs[i] != null;i++);
        if (i == mDCIs.length)
        {
            DEBUG.p("Phone.Dial: out of lines");
            return;
        }
        mDCIs[i] = new DriverCallInfo();
        mDCIs[i].index = i+1;
        mDCIs[i].isMT  = false;
        // State 2 lasts until the kTC_AfterConnecting timer, kTimerValue later, sets state 0 if
        // the slot still holds this object.
        mDCIs[i].state = 2;
        mDCIs[i].number = number;

        /* After a while, stop dialing and connect */
        ScheduleTimer(kTimerValue,kTC_AfterConnecting,mDCIs[i]);
    }

    public void DialHoldFirst(String number, Event callback)
    {
        // No separate hold step is needed: Dial already holds every existing call.
        Dial(number,callback);
    }

    public void DialDTMF(char digit)
    {
        DEBUG.p("SimPhone.DialDTMF "+digit);
    }

    public void DialDTMF(char digit,Event callback)
    {
        DEBUG.p("SimPhone.DialDTMF "+digit);
        // The callback goes to the current application rather than to the callback's own listener.
        Application.getCurrentApp().sendEvent(callback);
    }

    public void PlayCallWaitingTone(int index,Event callback)
    {
        if (callback != null)
            callback.sendToTarget();
    }

    /* Audio control */
    public void Mute()
    {
    }

    public void Unmute()
    {
    }

    /**
     * Id 0 selects the internal volume; any other id, negative ones included, selects the external
     * one. The value is stored unchecked.
     */
    public void SetSpeakerVolume(int id,int volume)
    {
        if (id == 0)
            mInternalVolume = volume;
        else
            mExternalVolume = volume;
    }

    public int GetSpeakerVolume(int id)
    {
        return id == 0 ? mInternalVolume : mExternalVolume;
    }

    public int GetActiveSpeaker()
    {
        // Fixed at 1 by initFields; no method of this class changes it.
        return mActiveSpeaker;
    }

    /* Operator selection */
    public String GetOperatorList() throws danger.system.PhoneException
    {
        // Constant string regardless of network state; SelectOperator below ignores its argument.
        return "(2,\"VoiceStream\",\"VStream\",\"31020\"),(1,\"PAC BELL\",\"PAC BELL\",\"31017\")";
    }

    public void SelectOperator(String op) throws danger.system.PhoneException
    {
    }

    /* Caller ID */
    public String GetCallerId() throws danger.system.PhoneException
    {
        return "1900hotcows";
    }

    public void EnableOutgoingCallerId(boolean enable)
    {
        DEBUG.p("Outgoing caller ID " + (enable ? "enabled" : "disabled"));
    }

    /* SMS */
    public String ListSmsMessages() throws danger.system.PhoneException
    {
        // No stored messages: always the empty string.
        return "";
    }

    public String GetIMEI()
    {
        // No IMEI is simulated; callers receive null.
        return null;
    }

    /**
     * Counts occupied slots, then copies their references in slot order into an exactly sized
     * array, so the result has no null entries and has length 0 when no call exists. The elements
     * are the driver's own objects, so changes to them alter the simulated calls.
     */
    public DriverCallInfo[] GetActiveCallInfos()
    {
        int ctr = 0;
        for (int i=0;i < mDCIs.length;i++)
            if (mDCIs[i] != null) ctr++;
        DriverCallInfo[] dcis = new DriverCallInfo[ctr];
        ctr = 0;
        for (int i=0;i < mDCIs.length;i++)
            if (mDCIs[i] != null)
                dcis[ctr++] = mDCIs[i];

        return dcis;
    }

    /* SIM Stuff */
    public byte[] ReadSIMEFRecord(int FileID, int RecordNumber,int RecordLength) throws danger.system.PhoneException
    {
        // SIM file reads always fail with PhoneException(9).
        throw new danger.system.PhoneException(9);
    }

    public byte[] ReadSIMEFTransparent(int FileID, int Data) throws danger.system.PhoneException
    {
        throw new danger.system.PhoneException(9);
    }

    public String GetCallForwardingNumber(int reason,BooleanObject status) throws danger.system.PhoneException
    {
        // Reason 0 returns null and leaves status untouched; every other reason sets status true
        // and reports the hardware phone interface's voice mailbox number.
        if (reason == 0)
            return null;
        status.setValue(true);
        return Hardware.getPhoneInterface().getVoiceMailboxNumber();
    }

    public void SetCallForwardingNumber(int forwardState, String number,boolean value) throws danger.system.PhoneException
    {
        String stateName;
        // The switch only labels the log line; the method throws afterwards for every state.
        switch (forwardState)
        {
            case 0: stateName = "Unconditional"; break;
            case 1: stateName = "Busy"; break;
            case 2: stateName = "Unanswered"; break;
            case 3: stateName = "OutOfRange"; break;
            default: stateName = "<invalid>"; break;
        }
        DEBUG.p("SetCallForwardingNumber: "+stateName+" "+number+" "+value);
        throw new danger.system.PhoneException(9);
    }

    public void EnableFacility(String facility,String password,int serviceClass,Event callback)
    {
        DEBUG.p("EnableFacility: "+facility+" "+serviceClass);

        if (callback != null)
        {
            callback.argument = new AsyncResult(callback.argument,null,null);
            callback.sendToTarget();
        }
    }

    public void DisableFacility(String facility,String password,int serviceClass,Event callback)
    {
        DEBUG.p("DisableFacility: "+facility+" "+serviceClass);

        if (callback != null)
        {
            callback.argument = new AsyncResult(callback.argument,null,null);
            callback.sendToTarget();
        }
    }

    public void InterrogateFacility(String facility,int serviceClass,Event callback)
    {
        DEBUG.p("InterrogateFacility: "+facility+" "+serviceClass);

        if (callback != null)
        {
            callback.argument = new AsyncResult(callback.argument,null,null);
            // data is set only here; the enable, disable and password stubs leave it as the caller
            // set it.
            callback.data = 1;
            callback.sendToTarget();
        }
    }

    public void ChangeFacilityPassword(String facility,String oldPassword,
                                       String newPassword,String confirmPassword,
                                       Event callback)
    {
        DEBUG.p("ChangeFacilityPassword: "+facility);

        if (callback != null)
        {
            callback.argument = new AsyncResult(callback.argument,null,null);
            callback.sendToTarget();
        }
    }

    public void InterrogateCLIP(Event event)
    {
        if (event != null)
        {
            // Result is a two-int array wrapped with the original argument; InterrogateCLIR below
            // uses the same shape with a different second value.
            int[] ints = new int[2];
            ints[0] = 0;
            ints[1] = 1;
            event.argument = new AsyncResult(event.argument,ints,null);
            event.sendToTarget();
        }
    }

    public void InterrogateCLIR(Event event)
    {
        if (event != null)
        {
            int[] ints = new int[2];
            ints[0] = 0;
            ints[1] = 4;
            event.argument = new AsyncResult(event.argument,ints,null);
            event.sendToTarget();
        }
    }

    public void ActivateCallWaiting(int serviceClass,Event event)
    {
        if (event != null)
        {
            event.argument = new AsyncResult(event.argument,null,null);
            event.sendToTarget();
        }
    }

    public void DeactivateCallWaiting(int serviceClass,Event event)
    {
        if (event != null)
        {
            event.argument = new AsyncResult(event.argument,null,null);
            event.sendToTarget();
        }
    }

    public void InterrogateCallWaiting(Event event)
    {
        if (event != null)
        {
            // Reports a single active entry with service class 1, reusing the call-forwarding
            // response type.
            Vector vec = new Vector();
            CallForwardingControlResponse item = new CallForwardingControlResponse();
            item.active = true;
            item.service_class = 1;
            vec.addElement(item);
            event.argument = new AsyncResult(event.argument,vec,null);
            event.sendToTarget();
        }
    }

    public void CallForwardingControl(int action,int reason,String number,
                                         int timeSeconds,int serviceClass,Event event)
    {
        if (event != null)
        {
            // Only reason 2 gets a populated entry; every other reason, whatever the action,
            // completes with a null result.
            if (reason == 2)
            {
                Vector vec = new Vector();
                CallForwardingControlResponse item = new CallForwardingControlResponse();
                item.active = true;
                item.service_class = 1;
                item.number = "+18005551212";
                item.toa = 145;
                vec.addElement(item);
                event.argument = new AsyncResult(event.argument,vec,null);
            }
            else
                event.argument = new AsyncResult(event.argument,null,null);

            event.sendToTarget();
        }
    }

    public void GetACM(Event event)
    {
        if (event != null)
        {
            // Both meter queries, GetACM and GetAMM, report the same constant wrapped in an
            // Integer.
            event.argument = new AsyncResult(event.argument,new Integer(0xffff),null);
            event.sendToTarget();
        }
    }

    public void GetAMM(Event event)
    {
        if (event != null)
        {
            event.argument = new AsyncResult(event.argument,new Integer(0xffff),null);
            event.sendToTarget();
        }
    }

    public void ClearACM(String pin2,Event event)
    {
        if (event != null)
        {
            // Unlike the other stubs, the original argument is discarded and a Throwable is set as
            // the error, so ClearACM and SetAMM always report failure.
            event.argument = new AsyncResult(null,null,new Throwable());
            event.sendToTarget();
        }
    }

    public void SetAMM(int ammMaximum,String pin2,Event event)
    {
        if (event != null)
        {
            event.argument = new AsyncResult(null,null,new Throwable());
            event.sendToTarget();
        }
    }

    public int GetHangupCauseCode() throws danger.system.PhoneException
    {
        return 0x10;  // Normal hangup
    }

    public void DebugSendATCommand(String cmd)
    {
    }

    public void ActivateCLIR(Event event)
    {
        if (event != null)
        {
            event.argument = new AsyncResult(event.argument,null,null);
            event.sendToTarget();
        }
    }

    public void DeactivateCLIR(Event event)
    {
        if (event != null)
        {
            event.argument = new AsyncResult(event.argument,null,null);
            event.sendToTarget();
        }
    }

    public void ActivateCLIP(Event event)
    {
        if (event != null)
        {
            event.argument = new AsyncResult(event.argument,null,null);
            event.sendToTarget();
        }
    }

    public void DeactivateCLIP(Event event)
    {
        if (event != null)
        {
            event.argument = new AsyncResult(event.argument,null,null);
            event.sendToTarget();
        }
    }

    public String GetSIMID()
    {
        return kDefaultSIMID;
    }

    /*
    =========================================================================================
    ** Internal Methods
    =========================================================================================
    */

    private final void CheckEndMpty()
    {
        // Counting stops at 2, since only the case of exactly one remaining conferenced call
        // matters; with 0 or with 2 or more, no flags change. When exactly one is left, isMpty is
        // cleared on every occupied slot.
        int count = 0;
        for (int i=0;i < mDCIs.length && count < 2;i++)
            if (mDCIs[i] != null && mDCIs[i].isMpty)
                count++;
        /* A multiparty call with only one party left is no longer multiparty */
        if (count == 1)
            for (int i=0;i < mDCIs.length;i++)
                if (mDCIs[i] != null)
                    mDCIs[i].isMpty = false;
    }

    private final void initFields()
    {
        mNumRingsToTrigger      = 0;
        mOffHook                = false;
        // Speaker 1 is active and both volumes start at 1 until SetSpeakerVolume changes them.
        mActiveSpeaker          = 1;
        mInternalVolume         = 1;
        mExternalVolume         = 1;
    }

    /*
    =========================================================================================
    ** Class Initialization
    =========================================================================================
    */

    /* Our simulated callback listeners */
    static class MyListener extends Listener
    {
        /**
         * The driver whose slot array and timers this listener works on; set once in the
         * constructor.
         */
        final StubModemDriver driver;

        public boolean receiveEvent(Event ev)
        {
            DriverCallInfo dci;
            switch (ev.type)
            {
                // Timer events carry the TimerContext given to ScheduleTimer as their argument.
                case -26:
                    /* Timer fired */
                    TimerContext tc = (TimerContext)ev.argument;
                    switch (tc.mType)
                    {
                        case kTC_TriggerRing:
                            driver.startRinging((String)tc.mArg1);
                            return true;
                        case kTC_MTRingStops:
                            /* Remove call */
                            dci = (DriverCallInfo)tc.mArg1;
                            // The call is removed only if its slot still holds this same object
                            // and it is still ringing; an answered call (now state 0), a refused
                            // one, or a slot reused by a new call is left alone. The controller is
                            // notified either way.
                            if (dci == driver.mDCIs[dci.index-1] && dci.state == 4)
                                driver.mDCIs[dci.index-1] = null;
                            driver.SendEventToListener(new Event(1));

                            return true;
                        case kTC_AfterConnecting:
                            dci = (DriverCallInfo)tc.mArg1;
                            // Identity check: if the call was hung up or its slot reused before
                            // the timer fired, nothing happens and no follow-up timer is
                            // scheduled.
                            if (dci == driver.mDCIs[dci.index-1])
                            {
                                dci.state = 0;
                                // The follow-up timer carries a null argument and is consumed
                                // below without effect.
                                driver.ScheduleTimer(kTimerValue,kTC_AfterOutgoingPickedUp,null);
                            }
                            return true;
                        case kTC_AfterAnswer:
                        case kTC_AfterOutgoingPickedUp:
                            dci = (DriverCallInfo)tc.mArg1;
                            return true;
                    }
                    // Unknown timer kinds are still reported as handled.
                    return true;
                case -34:
                    /* Parse debug commands received over IPC */
                    if (ev.what == kWhat_DebugPhoneService)
                    {
                        // The payload is the byte array under "usb_data", decoded with the
                        // platform default charset; e.g. "hangup 2" clears slot 1, while "ring"
                        // starts a ring from a fixed number.
                        IPCMessage msg = ((IPCIncoming)ev.argument).getMessage();
                        byte[] msgBytes = msg.findByteArray("usb_data");
                        String msgStr = new String(msgBytes);
                        if (msgStr.startsWith("hangup"))
                        {
                            // The line number is parsed from just after the first space; it is
                            // one-based, so it maps to slot linenum-1.
                            int index = msgStr.indexOf(' ');
                            if (index > 0)
                            {
                                int linenum = StringUtils.toInt(msgStr,index+1);
                                // Line numbers of zero or less, or beyond the last slot, are ignored.
                                if (linenum > 0 && linenum <= driver.mDCIs.length)
                                {
                                    DEBUG.p("Hanging up line "+linenum);
                                    // Clears the slot directly, bypassing Hangup and CheckEndMpty.
                                    driver.mDCIs[linenum - 1] = null;
                                    driver.SendEventToListener(new Event(1));
                                }
                            }
                        }
                        else if (msgStr.startsWith("ring"))
                            driver.startRinging("18005551212");
                    }
                    // Every -34 event is reported as handled, whether or not its what matched.
                    return true;
                default:
                    return super.receiveEvent(ev);
            }
        }

        MyListener(StubModemDriver driver)
        {
            this.driver = driver;
        }
    }
    /**
     * Target of every simulated timer and the registered debug provider; created in the
     * constructor.
     */
    MyListener mListener;

    /* ======================================================================
    ** Class Initializer
    ** ===================================================================== */

    public StubModemDriver()
    {
        /* Initialize */
        initFields();
        // The slots must exist before any call-control method or timer handler runs.
        mDCIs = new DriverCallInfo[kMaxCalls];

        /* Start simulation loops */
        mListener = new MyListener(this);

        // The listener is built before this call because it becomes the provider that receives
        // debug IPC messages tagged kWhat_DebugPhoneService.
        Registrar.registerProvider("debug-phone",mListener,kWhat_DebugPhoneService);
    }
    /**
     * Declared after its uses; as a compile-time constant it is still available to the constructor
     * and the listener.
     */
    static final int kWhat_DebugPhoneService = 10;
}
