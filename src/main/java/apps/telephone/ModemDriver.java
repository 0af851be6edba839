/*
 * Provides the single modem driver that the telephone code calls for call control, supplementary
 * services and charging, along with the constant sets those calls use. Get builds the instance
 * lazily under a lock, and every later caller gets that same object. The real PhoneModemDriver is
 * chosen on hardware, and also on a simulator that has an AT driver; otherwise StubModemDriver is
 * used. Concrete drivers implement the abstract operations. The reset event passed to
 * RegisterResetEvent is kept in a protected field for them.
 */
package apps.telephone;

import danger.app.Event;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.PhoneException;
import danger.util.BooleanObject;
import danger.util.DEBUG;

public abstract class ModemDriver
{
    /**
     * Forwarding kinds numbered 0 to 3; they run parallel to the first four kCFReason values
     * below, which add the All and AllConditional groupings.
     */
    public static final int kForwardUnconditional = 0;
    public static final int kForwardBusy = 1;
    public static final int kForwardUnanswered = 2;
    public static final int kForwardOutOfRange = 3;

    /**
     * Values for the reason argument of CallForwardingControl and of the call-forwarding number
     * getter and setter.
     */
    public static final int kCFReason_Unconditional     = 0;
    public static final int kCFReason_Busy              = 1;
    public static final int kCFReason_NoReply           = 2;
    public static final int kCFReason_NotReachable      = 3;
    public static final int kCFReason_All               = 4;
    public static final int kCFReason_AllConditional    = 5;
    
    /**
     * Values for the mode argument of CallForwardingControl, ranging from switching forwarding off
     * to erasing its registration.
     */
    public static final int kCFMode_Disable        = 0;
    public static final int kCFMode_Enable         = 1;
    public static final int kCFMode_QueryStatus    = 2;
    public static final int kCFMode_Registration   = 3;
    public static final int kCFMode_Erasure        = 4;
    
    // Any combination of these flags
    public static final int kCFServiceFlag_Voice          = 1;
    /**
     * Each flag is a distinct bit, so flags are OR-ed into one service-class mask; for example
     * Voice | SMS gives 9, and Voice | Data | Fax gives 7.
     */
    public static final int kCFServiceFlag_Data           = 2;
    public static final int kCFServiceFlag_Fax            = 4;
    public static final int kCFServiceFlag_SMS            = 8;
    public static final int kCFServiceFlag_DataSync       = 16;
    public static final int kCFServiceFlag_DataAsync      = 32;
    public static final int kCFServiceFlag_Packet         = 64;
    public static final int kCFServiceFlag_PAD            = 128;

    /**
     * Call-end cause codes kept as plain ints; the two negative values cannot clash with any of
     * the positive ones.
     */
    public static final int kCause_ACMLimitExceeded             = -2;
    public static final int kCause_SignalDropped                = -1;
    public static final int kCause_OperatorDeterminedBarring    = 8;
    public static final int kCause_NormalClearing               = 16;
    public static final int kCause_UserBusy                     = 17;
    public static final int kCause_NumberChanged                = 22;
    public static final int kCause_InvalidNumberFormat          = 28;
    public static final int kCause_FacilityRejected             = 29;
    public static final int kCause_Congestion                   = 34;
    public static final int kCause_QoSUnavailable               = 49;
    public static final int kCause_IncompatibleDestination      = 88;
    public static final int kCause_RecoveryOnTimerExpiry        = 102;


    /**
     * Lock object guarding the lazy creation in Get.
     */
    static final String kSyncObject = "";

    /**
     * The one shared driver; null until Get first runs.
     */
    static ModemDriver sInstance;

    public static ModemDriver Get ()
    {
        // The lock makes the null check and the creation one step, so two threads calling Get at
        // once cannot build two drivers.
        synchronized (kSyncObject) {
            if (sInstance == null) {
                // On a simulator the real driver is used only when the phone interface reports an
                // AT driver; without one, calls go to the stub and a debug line is logged.
                if (Config.SIMULATOR()) {
                    if (Hardware.getPhoneInterface().getSysATDriver() != null) {
                        sInstance = new PhoneModemDriver ( 4 );
                    } else {
                        DEBUG.p ( "ModemDriver: Using StubModemDriver" );
                        sInstance = new StubModemDriver ();
                    }
                } else {
                    sInstance = new PhoneModemDriver ( 4 );
                }
            }
        }

        return sInstance;
    }


    /**
     * Reports whether the shared driver is the real PhoneModemDriver; returns false before Get has
     * created any driver, and also when the stub is in use.
     */
    public static boolean ForReal ()
    {
        boolean res = false;

        if (sInstance != null) {
            res = (sInstance instanceof PhoneModemDriver);
        }

        return res;
    }
    

    /**
     * Event handed in through RegisterResetEvent; null from construction until registered, and
     * replaced by each later registration.
     */
    protected  Event mResetEvent;

    public void RegisterResetEvent (Event resetEvent)
    {
        mResetEvent = resetEvent;
    }


    /**
     * Operations each concrete driver supplies. Some report failure by throwing PhoneException,
     * others take an Event; HoldActivePickupHeld, Dial and DialDTMF each come in both a plain form
     * and an Event-taking form.
     */
    public abstract void DebugSendATCommand (String cmd);

    public abstract void Answer () throws PhoneException;
    public abstract void Hangup (int virtualID) throws PhoneException;
    public abstract void HangupAll (Event entry);
    public abstract void HangupAsync (int virtualID, Event entry);
    public abstract void HangupActivePickupHeld () throws PhoneException;
    public abstract void RefuseIncomingCall() throws PhoneException;
    public abstract void HoldActivePickupHeld (Event entry);
    public abstract void HoldActivePickupHeld () throws PhoneException;
    public abstract void HoldAllExcept (int mmdID, Event entry);
    public abstract void AddHeldToConference (Event entry);
    public abstract void HangupCallsOnHold () throws PhoneException;
    public abstract void ActivateCLIR (Event entry);
    public abstract void DeactivateCLIR (Event entry);
    public abstract void ActivateCLIP (Event entry);
    public abstract void DeactivateCLIP (Event entry);
    public abstract void ActivateCallWaiting (int serviceClass, Event entry);
    public abstract void DeactivateCallWaiting (int serviceClass, Event entry);
    public abstract void InterrogateCallWaiting (Event entry);
    public abstract void Dial (String number);
    public abstract void Dial (String number, Event entry);
    public abstract void DialHoldFirst (String number, Event errEvent);
    public abstract void DialDTMF (char digit);
    public abstract void DialDTMF (char digit, Event entry);
    public abstract void PlayCallWaitingTone (int duration, Event entry);
    public abstract void Mute () throws PhoneException;
    public abstract void Unmute () throws PhoneException;
    public abstract DriverCallInfo[] GetActiveCallInfos () throws PhoneException;
    public abstract String GetCallForwardingNumber (int reason, BooleanObject out_enable) throws PhoneException;
    public abstract void SetCallForwardingNumber (int reason, String number, boolean enable) throws PhoneException;
    public abstract void EnableFacility (String facility, String password, int serviceClass, Event entry);
    public abstract void DisableFacility (String facility, String password, int serviceClass, Event entry);
    public abstract void InterrogateFacility (String facility, int serviceClass, Event entry);
    public abstract void ChangeFacilityPassword (String facility, String oldPwd, String newPwd, String newPwdConfirm, Event entry);
    public abstract void InterrogateCLIP (Event entry);
    public abstract void InterrogateCLIR (Event entry);
    public abstract void CallForwardingControl (int mode, int reason, String number, int serviceClass, int delay, Event entry);
    public abstract void GetACM (Event entry);
    public abstract void GetAMM (Event entry);
    public abstract void ClearACM (String password, Event entry);
    public abstract void SetAMM (int newValue, String password, Event entry);
    public abstract int  GetHangupCauseCode() throws PhoneException;


    /**
     * Resets the driver's own state; the constructor calls it, so every driver starts with no
     * reset event.
     */
    private final void initFields ()
    {
        mResetEvent = null;
    }


    //  ModemDriver ()
    //    --------------------------------------------------------------------------------
    //    
    public ModemDriver ()
    {
        initFields ();
    }
}
