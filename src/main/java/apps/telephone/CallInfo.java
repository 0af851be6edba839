package apps.telephone;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.internal.Date;
import danger.internal.PhoneUtils;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.system.Hardware;
import danger.system.PhoneException;
import danger.ui.AlertWindow;
import danger.ui.IconGallery;
import danger.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Represents a phone call.
 */
class CallInfo extends BaseCall implements TelephoneEvents
{
    /**
     * The multiparty call this line belongs to, or null when the line is on its own.
     */
    MultiPartyCall mMultiParty;

    // Fields added to the contacts query when the ringtone is wanted.
    private final static String[] sRingtoneQueryAddFields = {
        "displaystring",
        "phone-label",
        "phone-ring",
        "icon",
    };

    private final static String[] sNormalQueryAddFields = {
        "displaystring",
        "phone-label",
        "icon",
    };

    // Events sent to ourselves.
    static private final int kEventQueryComplete        = 0;
    /**
     * Chosen by QueryForContactName so the reply shows whether the ringtone fields were requested.
     */
    static private final int kEventQueryRingtoneComplete= 1;
    static private final int kEventDTMFPlayed           = 2;
    static private final int kEventPostDialTimer        = 3;
    static private final int kEventQueryTimeout         = 4;
    /**
     * Public so other code can send it to ask for a fresh contact lookup.
     */
    static public  final int kEventContactUpdated       = 10;

    // Post dial pause for each ',' char in the string.
    private static final int kPauseDelayMsecs = 3 * 1000; // 3 seconds.

    // This is the number of msecs we give the contacts lookup. If it
    // hasn't answered at this point we move to the default ringtone.
    private static final int kQueryTimeoutMsecs = 500;

    // Version of the serialized call log record.
    private static final int CURRENT_VERSION = 4;

    // BIT 0 is true if incoming call.
    // BIT 1 is if it was a voicemail.
    // BIT 2 if the call was missed.
    private static final byte kIncomingMask         = (byte)(1 << 0);
    /**
     * Flag bits packed into the single byte written by Serialize; Unserialize must read the same
     * bits.
     */
    private static final byte kIsVMMask             = (byte)(1 << 1);
    private static final byte kIsMissedMask         = (byte)(1 << 2);

    // The post dial alert currently shown for this call, if any.
    AlertWindow sAlert;
    /**
     * The call that owns sAlert; a hangup hides the alert only when this call owns it.
     */
    CallInfo    sAlertCallInfo;

    // ****************************************************************
    // ******************** PUBLIC *************************************
    // ****************************************************************

    int mLine;                     // Which line was this call on?

    /**
     * Post dial characters still to send, consumed one at a time from the front; null once there
     * is nothing left.
     */
    private String mDTMFPostDial;
    private TimerWrapper mPostDialTimer;
    private Listener mPostDialEventL;
    private int mPostDialEventT;

    //  Match on the number and direction of call.
    boolean IsSameCall(DriverCallInfo dci)
    {
        // Both direction and number must match; the == test also covers the same reference or both
        // numbers null.
        if (dci.isMT == mIsIncoming &&
            (mDialedNumber == dci.number ||
             StringUtils.equalsHandleNulls(mDialedNumber, dci.number)))
            return true;
        return false;
    }

    // stamps the call as being over and does stuff with the state.
    void ChangeStateHangup(int hr)
    {
        // A repeated hangup is ignored, so the tone plays once and the length is not measured
        // again.
        if (mCallState == 4)            // already hung up
            return;

        // The first reason recorded wins; a later call with another reason does not overwrite it.
        if (mHangupReason == 0) {
            mHangupReason = hr;
        }

        // Check if we should look at the hangup reason
        if ((mHangupReason == 0))
            QueryHangupReason(mCallState);

        // No tone for a ringing incoming call.
        if (mCallState != 0) {
            // This uses the state from before the hangup; the state is changed only further down.
            switch (mHangupReason) {
            case 0:
            case 3:
            case 4:
            case 7:
                Meta.play(1879048270);          // failure tone
                break;
            case 1:
                Meta.play(1879048268);          // hangup tone
                break;
            default:
                break;
            }
        }

        // A call that was still ringing becomes 5 and keeps a length of 0.
        if (mCallState == 0) {
            // a ringing call that ended is a missed call
            mCallState = 5;
        } else {
            // State 1 is dialing; otherwise the length is whole seconds since connect, truncated,
            // so 65,900 ms gives 65.
            if (mCallState == 1)
                // Never got connected.
                mLengthSeconds = 0;
            else
                mLengthSeconds = (Hardware.getSystemTime() - mCallStartMSec)/1000;
            mCallState = 4;
        }

        // Leaves the multiparty before the controller and listeners are told the call ended.
        if (mMultiParty != null)
            mMultiParty.RemoveCall(this);

        // turn off the alert if it is up
        if (this == sAlertCallInfo && sAlert != null)
            sAlert.hide();

        // First notify PhoneController so that it can clean up its state
        // before we notify everybody that they need to query.
        PhoneController.sPhoneControllerInstance.CallInfoCallTerminated(this);

        // Sent last so listeners see the final state, reason and length.
        BroadcastCallState();
    }

    // Updates the call state.
    void Update(DriverCallInfo dci)
    {
        // Possible Changes:
        // - Incoming change of state
        // - Dialing
        // - Call Initiated
        // - MultiParty level change.
        // - Phone number

        int oneOrMoreChanges = 0;
        // Kept so both the state change and the dialing to connected step can be detected.
        int    oldCallState = mCallState;
            
        // A driver state with no mapping leaves mCallState as it was.
        SetStateToDCIState(dci.state);

        // see if anything changed
        if (oneOrMoreChanges != 0 || mCallState != oldCallState)
            oneOrMoreChanges = 1;

        // stays a multiparty call
        if (mMultiParty != null && dci.isMpty)
            mMultiParty.LineChangedState(this, mCallState);

        // make a new multiparty connection
        else if (mMultiParty == null && dci.isMpty) {
            // The line has just joined a conference; the controller supplies the multiparty
            // object.
            mMultiParty = PhoneController.sPhoneControllerInstance.GetMultiPartyCall();
            mMultiParty.AddCall(this);
            oneOrMoreChanges = 1;
        }

        // leave the multiparty call
        else if (mMultiParty != null && !dci.isMpty) {
            mMultiParty.RemoveCall(this);
            mMultiParty = null;
            oneOrMoreChanges = 1;
        }

        // Set the time for the point that the call actually initiates
        if (oldCallState == 1 &&
            mCallState != oldCallState &&
            mCallState == 2) {
            mCallStart      = new Date();
            mCallStartMSec  = Hardware.getSystemTime();

            // this should only occur when we have an outgoing call
            NextPostDialChar();
        }

        // Update the call object if the number changed.
        if (!StringUtils.equalsHandleNulls(mDialedNumber, dci.number)) {
            // Both numbers follow the driver, and the contact lookup is run again for the new
            // number.
            mPhoneNumber    = dci.number;
            mDialedNumber   = dci.number;
            oneOrMoreChanges = 1;
            
            // Query for the contact name whenever the number changes.
            QueryForContactName(false);
        }

        // Listeners hear nothing unless the state, the multiparty membership or the number
        // changed.
        if (oneOrMoreChanges != 0) {
            BroadcastCallState();
        }
    }


    /**
     * mLine is 0 based, so line 0 gives id 1; a dialed call with mLine -1 gives 0.
     */
    public int GetMMILineID() { return mLine + 1; }

    //  - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    //  ...............PhoneCallInfo methods.....................
    //  - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    public boolean IsMultiParty()
    {
        // A single line is never itself a multiparty call; it can only be a member of one.
        return false;
    }
    public boolean IsMemberOfMultiParty()
    {
        return mMultiParty != null;
    }

    public void Hangup()
    {
        PhoneController.sPhoneControllerInstance.CallInfoHangup(this);
    }

    public void Hold()
    {
        PhoneController.sPhoneControllerInstance.CallInfoHold(this);
    }

    public void Resume()
    {
        PhoneController.sPhoneControllerInstance.CallInfoResume(this);
    }

    public void RefuseCall()
    {
        PhoneController.sPhoneControllerInstance.CallInfoRefuse(this);
    }

    // Listener and event type told about each post dial character sent.
    public void SetDTMFPostDialEvent(Listener l, int eventType)
    {
        mPostDialEventL = l;
        mPostDialEventT = eventType;
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    //                    Serialization methods
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    public byte[] Serialize() throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream    oos  = new ObjectOutputStream(baos);

        // Version 4 format from top to bottom.
        oos.writeInt(CURRENT_VERSION);                                          // int
        // Only a call in state 5 gets the missed bit.
        byte flags = (byte)( (IsIncoming() ? kIncomingMask : 0) |
                             (mIsVoiceMail ? kIsVMMask : 0) |
                             (mCallState == 5 ?
                              kIsMissedMask : 0) );
        oos.writeByte(flags);
        // Start time is stored as whole seconds, so milliseconds are lost on a round trip.
        oos.writeInt(mCallStart.getUnixTimeGMT());                              // int

        oos.writeInt(mLengthSeconds);                                           // int

        // A null number is written as an empty string and reads back as empty, not null.
        oos.writeString( mPhoneNumber == null ? "" : mPhoneNumber);             // var

        // Dump the object to the byte array and pass it up
        return baos.toByteArray();
    }

    // The dialed number is not stored; it is rebuilt from the phone number.
    public static CallInfo Unserialize(byte[] argBytes) throws IOException,
                                                        ObjectFormatException
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(argBytes);
        ObjectInputStream    ois  = new ObjectInputStream(bais);

        int version = ois.readInt();

        // Only the current version is accepted; any other throws, and CallLog skips that record.
        if (version != CURRENT_VERSION) {
            throw new ObjectFormatException("expects v" + CURRENT_VERSION + "got " + "v" + version);
        }

        byte flags = ois.readByte();

        CallInfo retValue = new CallInfo();

        retValue.mIsIncoming = ((flags & kIncomingMask) != 0);

        retValue.mIsVoiceMail           = ((flags & kIsVMMask) != 0);

        // The missed bit counts only for incoming calls; every other saved call comes back hung up
        // (4).
        if (retValue.IsIncoming() && ((flags & kIsMissedMask) != 0))
            retValue.mCallState = 5;
        else                    // Saved calls are assumed to be in the hangup state
            retValue.mCallState = 4;

        int unixSecs                    = ois.readInt();
        retValue.mCallStart             = new Date(unixSecs);

        retValue.mLengthSeconds         = ois.readInt();

        retValue.mPhoneNumber           = ois.readString();
        // The dialed number is rebuilt from the stored phone number.
        retValue.mDialedNumber          = PhoneUtils.filterStringForDial(retValue.mPhoneNumber);

        // An empty number gets no lookup; otherwise the contact name arrives later through
        // receiveEvent.
        if (retValue.mPhoneNumber.length() > 0) {
            retValue.QueryForContactName(false);
        }

        return retValue;
    }

    // just prints the thing out ;)
    public String toString()
    {
        // mHangupReason and mCallState index the string tables directly, so every value used must
        // have an entry there.
        return (IsIncoming() ? "Incoming Call" : "Outgoing Call") + " started [" +
            (mCallStart == null ? "unk" : (mCallStart.getShortDateString() + " " +
                                                      mCallStart.getTimeString())) + "]" +
            " length:" + mLengthSeconds +
            " hangupReason: " + kHangupReasonStrings[mHangupReason] +
            " state: " + kCallStateStrings[mCallState];
    }

    // ****************************************************************
    // ******************** PRIVATE METHODS ****************************
    // ****************************************************************


    // ----------------------------------------------------------------------------------
    // ------------------  Listener implementation
    // ----------------------------------------------------------------------------------
    public boolean receiveEvent(Event e)
    {
        switch (e.type) {
        case kEventQueryComplete:       // A response from the query
            HandleContactQueryResponse((IPCMessage)e.argument, false);
            return true;

        case kEventQueryRingtoneComplete:       // A response from the ringtone query
            HandleContactQueryResponse((IPCMessage)e.argument, true);
            // No contact was found. The plain query clears mRingToneValid, so it is set true again
            // afterwards to keep the default ringtone usable.
            if (!mHasContactInfo) {
                // we didn't find the guy; query again without the ringtone
                QueryForContactName(false);
                mRingToneValid = true;
            }
            return true;

        // A played DTMF digit and an elapsed pause both move on to the next post dial character.
        case kEventDTMFPlayed:
            // falls through: send the next character.
        case kEventPostDialTimer:
            NextPostDialChar();
            return true;
        // A null response drops into the caught NullPointerException, so only the default ringtone
        // is set.
        case kEventQueryTimeout:
            // The contacts lookup took too long; handle it as not found
            // so the default ringtone is used. A reply that came first has set the ringtone.
            if (!mRingToneValid)
                HandleContactQueryResponse(null, true);
            return true;
        case kEventContactUpdated:
            // Just query again. We might be able to set a better ringtone.
            QueryForContactName(false);
            return true;
            
        // Clearing the string ends post dialing for this call.
        case 32777:
            // alert cancelled: drop the rest of the post dial string
            mDTMFPostDial       = null;
            mPostDialTimer      = null;
            sAlert              = null;
            sAlertCallInfo      = null;
            return true;

        // Sending resumes with the characters that follow the ';'.
        case 32778:
            // alert confirmed: continue with the post dial string
            NextPostDialChar();
            sAlert              = null;
            sAlertCallInfo      = null;
            return true;
        }

        return super.receiveEvent(e);
    }


    // Ask the modem for the cause of the hangup and map it to a hangup reason.
    private final void QueryHangupReason(int fromCallState)
    {
        try {
            // The modem cause code is mapped to a hangup reason; codes not listed give 0.
            switch (ModemDriver.Get().GetHangupCauseCode()) {
            case -2:
                mHangupReason = 7;
                break;
            case -1:
                mHangupReason = 3;
                break;
            case 17:
                mHangupReason = 2;
                break;
            case 22:
            case 28:
            case 29:
            case 88:
            case 102:
                mHangupReason = 4;
                break;
            case 34:
            case 49:
                mHangupReason = 6;
                break;
            default:
                mHangupReason = 0;
                break;
            }
        } catch (PhoneException pe) {
        }

        // These reasons are only kept if we were still dialing.
        if ((fromCallState != 1) && (mHangupReason == 6 || mHangupReason == 2))
            mHangupReason = 0;
    }

    // Fill in the contact name, label, icons and (optionally) the ringtone
    // from a contacts query response. A null response means nothing was
    // found and the default ringtone is used.
    private final void HandleContactQueryResponse(IPCMessage response, boolean tryRingtoneLookup)
    {
        // Cleared first so a failed ringtone lookup cannot leave an older ringtone in place.
        if (tryRingtoneLookup)
            mRingTone = null;
        try {
            // A null response or an empty result list throws and is caught; fields set before the
            // throw are kept.
            IPCMessage child = response.findMessageArray("results")[0];
            mHasContactInfo  = true;
            mEntryName       = child.findString("displaystring");
            // An empty name is stored as null, so readers only need a null test.
            if (StringUtils.isEmpty(mEntryName)) {
                mEntryName = null;
            }
            mEntryLabel      = child.findStringArray("phone-labels")[0];

            // Do different things depending on if it is a ringtone lookup or not
            if (tryRingtoneLookup && 
                child.findType ("phone-ring-id") == 1 &&
                child.findType ("phone-ring-filter") == 1) {
                int id = child.findInt("phone-ring-id");
                if (id != 0) {
                    mRingTone= new RingToneObject(id,child.findInt("phone-ring-filter"));
                }
            }

            // The same icon number is fetched at three sizes, 0, 1 and 2.
            if (child.findType("icon") == 1) {
                int iconNumber = child.findInt("icon");
                mIconLarge = IconGallery.getIcon(0, 0, iconNumber);
                mIconMed = IconGallery.getIcon(0, 1, iconNumber);
                mIconSmall = IconGallery.getIcon(0, 2, iconNumber);
            }
        }
        catch (NullPointerException nupe) {
        }
        catch (ArrayIndexOutOfBoundsException aioobe) {
        }

        // Only ringtone lookups fall back to the default; a plain lookup leaves mRingTone as it
        // was.
        if (tryRingtoneLookup == true && mRingTone == null) {
            mRingTone = Telephone.sMe.GetDefaultCallRingtone();
        }

        // Set after every response, including one with no contact found.
        mRingToneValid = true;

        // Force an update for whoever is listening.
        BroadcastCallState();

        // Force an update to the MultiParty if needed since that might
        // be invalidated also.
        if (mMultiParty != null) {
            mMultiParty.BroadcastCallState();
        }
    }

    // Map the driver call state to our call state.
    private final void SetStateToDCIState(int dciState)
    {
        // States 2 and 3 both map to dialing (1), and 4 and 5 both map to ringing (0).
        switch (dciState) {
        case 0:
            mCallState = 2;
            break;
        case 1:
            mCallState = 3;
            break;
        case 2:
            mCallState = 1;
            break;
        case 3:
            mCallState = 1;
            break;
        case 4:
            mCallState = 0;
            break;
        case 5:
            mCallState = 0;
            break;
        }
    }



    /*
      request messages to contacts work as follows:
      {
        type-> "full"
        queryfield-> "phone"
        query -> the phone number
        addfields -> the extra fields wanted in the reply
      }
    */
    protected void QueryForContactName(boolean withRingtoneInfo)
    {
        // With no number no query is sent, and the default ringtone is ready at once.
        if (mPhoneNumber != null) {

            String[] addFields = null;
            if (withRingtoneInfo == true)
                addFields = sRingtoneQueryAddFields;
            else
                addFields = sNormalQueryAddFields;

            IPCMessage query = new IPCMessage();

            query.addItem("type",        "full");
            query.addItem("queryfield",  "phone");
            query.addItem("query",       mPhoneNumber);
            query.addItem("addfields",   addFields);

            // Cleared before sending so readers treat the contact data as pending until the reply
            // arrives.
            mRingToneValid = false;
            mHasContactInfo = false;

            int sendMessageResult = Registrar.sendMessage("Contacts",
                                                           query, new Event(this, withRingtoneInfo ?
                                                                            kEventQueryRingtoneComplete
                                                                            : kEventQueryComplete ));

            // A result of 0 is handled as no reply coming, so the default ringtone is set now.
            if (sendMessageResult == 0)
            {
                mRingToneValid = true;
                mRingTone = Telephone.sMe.GetDefaultCallRingtone();
            }

        } else {
            mRingToneValid = true;
            mRingTone = Telephone.sMe.GetDefaultCallRingtone();
        }
    }

    /**
     * Does at most one action per call: shows an alert, starts a pause or sends one digit. The
     * next call comes from the DTMF event, the timer or the alert being confirmed.
     */
    private final void NextPostDialChar()
    {
        // Nothing to send, or the call is not connected.
        if (mDTMFPostDial == null ||
            mDTMFPostDial.length() == 0 ||
            mCallState != 2) {
            // Post dialing runs only while connected (state 2); otherwise what is left is dropped.
            mPostDialTimer      = null;
            mDTMFPostDial       = null;
            return;
        }

        // Extract the next sub string.
        while (mDTMFPostDial.length() > 0) {
            char c = mDTMFPostDial.charAt(0);
            mDTMFPostDial = mDTMFPostDial.substring(1);

            if (c == ';') {
                // a semicolon is a way to interrupt and check with the user.
                sAlertCallInfo      = this;
                // The alert shows the characters that remain after the ';'.
                sAlert              = Telephone.sMe.getAlert(291, this);
                sAlert.setMessageFormatText(mDTMFPostDial);
                sAlert.show();
                return;
            } else if (c == ',') {
                if (mPostDialEventL != null) {
                    Event e = new Event(mPostDialEventL, mPostDialEventT);
                    // Listeners get the ',' itself so they can show the pause.
                    e.data = c;
                    sendEvent(e);
                }

                // The comma says to have a little bit of a pause.
                if (mPostDialTimer == null) {
                    // The timer is made once per call and then restarted for each ','.
                    mPostDialTimer = new TimerWrapper(this, kEventPostDialTimer, kPauseDelayMsecs, false);
                }
                mPostDialTimer.Start();
                return;
            } else {
                char digit = PhoneUtils.convertCharToNumber(c);
                // Characters that convert to 0 are skipped and the loop moves on to the next one.
                if (digit != 0) {
                    if (mPostDialEventL != null) {
                        Event e = new Event(mPostDialEventL, mPostDialEventT);
                        e.data = digit;
                        sendEvent(e);
                    }

                    // play it locally
                    Telephone.sMe.PlayDTMFTone(c);
                    PhoneController.sPhoneControllerInstance.DialDTMFCode(digit, new Event(this, kEventDTMFPlayed));
                    return; // done
                }
            }
        }

        // Reached only when the rest of the string held nothing to send.
        return;
    }



    // ----------------------------------------------------------------------------------
    // ------------------  Constructors.
    // ----------------------------------------------------------------------------------
    private CallInfo()
    {
    }

    // For VM and Dialing cases
    CallInfo(String dialedString, String filteredString, boolean isVoiceMail)
    {
        // A dialed call has no driver line yet, so mLine is -1 and the state starts at dialing
        // (1).
        mLine = -1;
        mCallState      = 1;
        mPhoneNumber            = dialedString;
        mDialedNumber   = filteredString;
        // The post dial string is taken from the raw dialed string, not the filtered one.
        mDTMFPostDial   = PhoneUtils.extractPostDialString(mPhoneNumber);

        mIsVoiceMail            = isVoiceMail;
        mCallStart              = new Date();
        mCallStartMSec  = Hardware.getSystemTime();
        mLengthSeconds  = 0;

        mIsIncoming             = false; // dialed call

        // Voicemail needs no contact lookup; it is marked as found and uses fixed icons.
        if (isVoiceMail) {
            mRingToneValid      = true;
            mHasContactInfo = true;
            mIconLarge              = PhoneBitmaps.Get(14);
            mIconMed        = PhoneBitmaps.Get(15);
        } else {
            if (mPhoneNumber != null)
                QueryForContactName(false);             // text and number
        }
    }

    CallInfo(DriverCallInfo dci)
    {
        // The driver index is 1 based, while mLine is 0 based.
        mLine = dci.index - 1;
        SetStateToDCIState(dci.state);

        mPhoneNumber            = dci.number;
        mDialedNumber   = dci.number;
        mIsVoiceMail            = false;
        mCallStart              = new Date();
        mCallStartMSec  = Hardware.getSystemTime();
        mLengthSeconds  = 0;
        mIsIncoming             = dci.isMT;

        if (dci.isMpty) {
            mMultiParty = PhoneController.sPhoneControllerInstance.GetMultiPartyCall();
            mMultiParty.AddCall(this);
        }

        // If the contacts lookup does not answer in time, the timeout
        // falls back to the default ringtone.
        new TimerWrapper(this, kEventQueryTimeout, kQueryTimeoutMsecs, false).Start();

        QueryForContactName(true);              // will query ringtone info
    }
}
