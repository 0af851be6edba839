package danger.system;

import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.Listener;

/**
 * The phone radio as the system and the apps see it: SIM, network, audio and numbers.
 * Hardware.getPhoneInterface() gives SystemPhone when a modem is reachable, else SimPhone.
 * Members with a body have no radio behaviour behind them here.
 */
public abstract class
Phone
{
    // unsolicited modem lines that start with token go to listener as events of type code,
    // the line as argument
    public abstract void
    registerForUnsolicited(String token, Listener listener, int code);

    public abstract void
    unregisterForUnsolicited(Listener listener);

    // an event of type code is sent once the SIM is ready
    public abstract void
    registerForSIMReady(Listener listener, int code);

    public abstract boolean
    isSIMReady();

    public abstract boolean
    isOffHookOrRinging();

    public abstract boolean
    isOffHook();

    // phone book pairs: names[2n] the name, names[2n+1] the number
    public String[]
    getPhoneBookData()
    {
        return null;
    }

    /** The SIM's id; null when the phone cannot read it. */
    public String
    getSIMID()
        throws PhoneException
    {
        return null;
    }

    /** The handset's IMEI software version; null when the phone cannot tell. */
    public String
    getIMEISV()
    {
        return null;
    }

    public String
    getRadioVersion()
    {
        return null;
    }

    public abstract boolean
    doesRadioSupportFeature(int feature);

    public String
    getVoiceMailNumberAlphaTag()
    {
        return null;
    }

    public abstract String
    getPrimaryPhoneNumberAlphaTag();

    // speaker 0 is the internal speaker
    public abstract void
    setSpeakerVolume(int speaker, int vol);

    public abstract int
    getSpeakerVolume(int speaker);

    public abstract int
    getActiveSpeaker();

    public abstract void
    muteMicrophone();

    public abstract void
    unmuteMicrophone();

    public abstract boolean
    isMicrophoneMuted();

    // finishEvent.argument becomes an AsyncResult around the caller's argument
    public abstract void
    setPrimaryPhoneNumber(String phone, Event finishEvent);

    public abstract void
    setVoiceMailNumber(String number, Event finishEvent);

    public abstract boolean
    getForwardUnconditionalFlag();

    public abstract void
    setForwardUnconditionalFlag(boolean forward);

    public abstract boolean
    getMessageWaitingFlag();

    public abstract void
    setMessageWaitingFlag(boolean msgWaiting);

    // 1 registered, 0 searching, 2 emergency calls only, -1 not registered
    public abstract int
    getRegistrationStatus();

    public abstract boolean
    isGPRSAttached();

    public abstract boolean
    isRegisteredToNetwork();

    // 1 ready, 2 PIN requested, 3 PIN blocked (PUK requested), 17 PUK blocked, 20 no SIM,
    // 23 not GPRS enabled, 24 not hiptop enabled
    public abstract int
    getSIMStatus();

    // the status goes in e.data
    public abstract void
    getSIMStatus(Event e);

    public abstract boolean
    isSIMServiceAllocated(int simService);

    public abstract boolean
    isSIMServiceActivated(int simService);

    public abstract boolean
    isPINEnabled();

    // the PhoneException, or null on success, comes back as e.argument
    public abstract void
    unlock(String code, Event e);

    public abstract void
    unlockPUK(String code, String newPin, Event e);

    public abstract void
    unlockPUK(String puk, String newPin) throws PhoneException;

    public abstract void
    unlockPUK2(String puk2, String newPin2) throws PhoneException;

    public abstract void
    changePIN(String oldPin, String newPin) throws PhoneException;

    public abstract void
    changePIN2(String oldPin, String newPin) throws PhoneException;

    public abstract void
    enableLock(boolean enable, String pin) throws PhoneException;

    public abstract void
    disableNetPersonalization(String code, Event e);

    public ComponentVersion
    getRadioComponentVersion()
    {
        return null;
    }

    public Listener
    getPhoneListener()
    {
        return null;
    }

    public void
    onSIMRemoved()
    {
    }

    // DEBUG
    public String
    debugGetSignalStrength()
    {
        return "(n/a)";
    }

    public String
    debugGetBitErrorRate()
    {
        return "(n/a)";
    }

    public String
    debugGetRegStatus()
    {
        return "(n/a)";
    }

    public String
    debugGetGprsStatus()
    {
        return "(n/a)";
    }

    public void
    debugToggleOutOfRange()
    {
    }

    public void
    debugWipeLastFPLMNPromptTime()
    {
    }

    public void
    debugShowLastFPLMNPromptTime()
    {
    }

    public abstract boolean
    isRoaming();

    // 1 radio on
    public abstract int
    getRadioStatus();

    public int
    getDataStatus()
    {
        return 0;
    }

    public void
    dataRoamingChanged()
    {
    }

    public void
    apnChanged()
    {
    }

    public void
    dumpStates()
    {
    }

    public abstract String
    getPrimaryPhoneNumber();

    public abstract String
    getVoiceMailboxNumber();

    // the number comes back as e.argument
    public abstract String
    getVoiceMailboxNumberAsync(Event e);

    public abstract void
    selectOperatorAutomatic() throws PhoneException;

    public abstract void
    selectOperatorManual(String plmnCode) throws PhoneException;

    public abstract void
    selectForbiddenOperator(String plmnCode, Event e);

    public abstract GSMOperatorRecord[]
    scanForOperators() throws PhoneException;

    public abstract String
    getOperatorAlpha();

    public abstract String
    getOperatorAlphaShort();

    public abstract String
    getOperatorNumeric();

    public abstract boolean
    isOperatorSelectAutomatic();

    // 0..256
    public abstract int
    getSignalStrength();

    // "Arbitrary Strength Units", 0..31
    public abstract int
    getSignalStrength_ASU();

    public void
    setPollFast(boolean poll)
    {
    }

    public abstract String
    getIMEI() throws PhoneException;

    // the service provider name from the SIM; null for none
    public String
    getSPN()
    {
        return null;
    }

    // the AT channel shared by the phone and SMS apps; null without a modem
    public ATDriver
    getSysATDriver()
    {
        return null;
    }

    // l gets code once the shared AT channel can take commands; never without one
    public void
    registerForSysAT_OnChannelAvailable(Listener l, int code)
    {
    }

    // l gets code when the shared AT channel closes; never without one
    public void
    registerForSysAT_OnChannelClose(Listener l, int code)
    {
    }

    // the phone app tells the ring and off-hook state of its calls
    public void
    voiceStatusChanged(boolean ringing, boolean offHook)
    {
    }

    // DEBUG: handles value as if the radio had sent it unasked
    public void
    debugPostUnsolicitedResponse(String value)
    {
    }
}
