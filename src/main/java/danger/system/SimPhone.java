package danger.system;

import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.Listener;
import danger.util.AsyncResult;
import danger.util.DEBUG;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Simulated phone: SIM lock state is kept in SimSettingsImpl.sMe and saved on every change, while
 * the unlocked flag lives only in this object.
 */
public class SimPhone extends Phone {
    static String sFoo = "";

    // phone singleton
    static SimPhone sPhoneInterface;

    /**
     * Lazily creates the single instance under the lock on sFoo, so concurrent first calls build
     * only one SimPhone.
     */
    static public SimPhone getPhoneInterface() {
        synchronized(sFoo) {
	    if (sPhoneInterface == null) {
		sPhoneInterface = new SimPhone();
	    }
	}

	return sPhoneInterface;
    }


    @Override
    public void registerForUnsolicited(String token, Listener listener, int code) {
    }


    @Override
    public void unregisterForUnsolicited(Listener listener) {
    }


    // register for SIM Ready 
    @Override
    public void registerForSIMReady(Listener listener, int code) {
	(new Event(listener, code)).sendToTarget();
    }


    public void unregisterForSIMReady(Listener listener) {
    }


    @Override
    public boolean isSIMReady() {
	return true;
    }

    boolean mUnlocked;
    boolean mRinging;
    boolean mOffHook;

    @Override
    public boolean isOffHookOrRinging() {
	return mOffHook || mRinging;
    }


    @Override
    public boolean isOffHook() {
	return mOffHook;
    }


    // phonebook
    /////////////

    // search phonebook entries, return pairs, first name, then number,
    // alternating in the string array
    // result is a list of pairs of phone book items, first the name, then the number,
    // so names[2n]=name and names[2n+1]=number
    @Override
    public String[] getPhoneBookData() {
	String[] names = null;
	return names;
    }


    @Override
    public String getRadioVersion() {
	return "(n/a)";
    }


    @Override
    public boolean doesRadioSupportFeature(int feature) {
	return true;
    }

    // contact name of the voice mailbox number
    @Override
    public String getVoiceMailNumberAlphaTag() {
	return "Voice Mail";
    }
	
    @Override
    public String getPrimaryPhoneNumberAlphaTag() {
	return "Line 1";
    }

    // speaker 0 is the internal speaker
    @Override
    public void setSpeakerVolume(int speaker, int vol) {
	if (speaker == 0) {
	    mInternalVolume = vol;
	} else {
	    mExternalVolume = vol;
	}
    }

    @Override
    public int getSpeakerVolume(int speaker) {
	if (speaker == 0) {
	    return mInternalVolume;
	}
	return mExternalVolume;
    }

    @Override
    public int getActiveSpeaker() {
	return mActiveSpeaker;
    }

    @Override
    public void muteMicrophone() {
    }


    @Override
    public void unmuteMicrophone() {
    }


    @Override
    public boolean isMicrophoneMuted() {
	return false;
    }


    @Override
    public void setPrimaryPhoneNumber(String phone, Event finishEvent) {
	if (finishEvent != null) {
	    // Success is reported by wrapping the caller's original argument in an AsyncResult with no
	    // exception. With a null event nothing is sent.
	    finishEvent.argument = new AsyncResult(finishEvent.argument, null, null);
	    finishEvent.sendToTarget();
	}
    }

    @Override
    public void setVoiceMailNumber(String number, Event finishEvent) {
	if (finishEvent != null) {
	    // Always reports failure with PhoneException(3), whatever number is passed.
	    finishEvent.argument = new AsyncResult(finishEvent.argument, null, 
								new PhoneException(3));
	    finishEvent.sendToTarget();
	    
	}
    }

 
    // returns the SPN for the SIM card currently in service,
    // it may be null (meaning use the default/operator numeric).
    //
    public String getSPN() {
	return null;
    }

    // returns a short SPN for the SIM card currently in service,
    // it may be null (meaning use the default/operator numeric).
    //
    public String getSPNShort() {
	return null;
    }

    @Override
    public boolean getForwardUnconditionalFlag() {
	return false;
    }

    @Override
    public void setForwardUnconditionalFlag(boolean forward) {
    }

    @Override
    public boolean getMessageWaitingFlag() {
	return false;
    }

    @Override
    public void setMessageWaitingFlag(boolean msgWaiting) {
    }

    @Override
    public int getRegistrationStatus() {
	return 1;
    }

    @Override
    public boolean isGPRSAttached() {
	return true;
    }

    @Override
    public boolean isRegisteredToNetwork() {
	return true;
    }

    @Override
    public int getSIMStatus() {
	// Order matters. A PUK lockout wins over a PIN lockout. An unlock in this session returns 1
	// before the lock-enabled check, so the PIN is not asked for again. With locking disabled the
	// result is also 1.
	if (!isSIMPresent()) {
	    return 20; // not inserted
	}

	if (!isGPRSEnabledSIM()) {
	    return 23; // not GPRS enabled
	}

	if (!ishiptopEnabledSIM()) {
	    return 24; // not hiptop enabled
	}

	if (isPUKLockedOut()) {
	    return 17; // PUK requested
	}

	if (isPINLockedOut()) {
	    return 3; // PIN blocked
	}

	if (usUnlocked()) {
	    return 1; // PIN unlocked
	}

	if (isPINLockEnabled()) {
	    return 2; // PIN requested
	}

	return 1;
    }


    @Override
    public void getSIMStatus(Event e) {
	// The status goes in e.data and the event is sent on the calling thread.
	e.data = getSIMStatus();
	e.sendToTarget();
    }

    @Override
    public boolean isSIMServiceAllocated(int simService) {
	return true;
    }

    @Override
    public boolean isSIMServiceActivated(int simService) {
	return true;
    }

    @Override
    public boolean isPINEnabled() {
	return isPINLockEnabled();
    }

 
    // unlock the SIM with the main PIN; the result exception (or null) is sent as the event argument
    @Override
    public void unlock(String code, Event e) {
	PhoneException ex = null;
	// Lockouts are checked before the PIN is compared, so a locked-out SIM neither compares the
	// code nor counts an attempt.
	int status = getSIMStatus();

	if (status == 17) {
	    ex = new PhoneException(2);
	} else if (status == 3) {
	    ex = new PhoneException(1);
	} else if (setPINChallenge(code) == false) {
	    ex = new PhoneException(0);
        } else {
	    setUnlocked(true);
	}

	try {
	    // Blocks the caller for two seconds. An interrupt cuts the wait short, but the event is
	    // still sent.
	    Thread.sleep(2000);
	} catch (InterruptedException expected) {
	}

	// A null argument means the unlock succeeded.
	e.argument = ex;
	e.getListener().sendEvent(e);
    }

    // unblock the SIM with the PUK and a new PIN; the result exception (or null) is sent as the event argument
    @Override
    public void unlockPUK(String code, String newPin, Event e) {
	PhoneException ex = null;
	try {
	    unlockPUK(code, newPin);
	} catch (PhoneException err) {
	    ex = err;
	}

	e.argument = ex;
	e.getListener().sendEvent(e);
    }

    /**
     * Unlock with the PUK and set a new PIN.
     * 
     * @throws  PhoneException 
     */ 
    @Override
     public void unlockPUK(String puk, String newPin) throws PhoneException {
	// The PUK is passed as the old PIN. It is checked as a PUK only when the status is 3 (PIN
	// blocked); otherwise it is compared against the PIN.
	changePIN(puk, newPin);
    }

 

    /**
     * Change the PIN associated with the SIM.
     * 
     * @param oldPin  The current PIN number
     * @param newPin  The new PIN number
     * 
     * @throws  PhoneException 
     */
    @Override
     public void changePIN(String oldPin, String newPin) throws PhoneException {
	try {
	    Thread.sleep(2000);
	} catch (InterruptedException expected) {
	}

	// The status is read after the delay.
	int status = getSIMStatus();
	if (status == 17) {
	    throw new PhoneException(2);
	}

	if (status == 3) {
	    // In the PIN-blocked state the old code is checked as a PUK. On failure the status is read
	    // again because this attempt may just have set the PUK lockout. Example: stored PUK count
	    // 1, wrong PUK gives 2 >= kPUKMaxAttempts, so the status becomes 17 and PhoneException(2)
	    // is thrown instead of (1).
	    if (setPUKChallenge(oldPin) == false) {
		if (getSIMStatus() == 17) {
		    throw new PhoneException(2);
		} else {
		    throw new PhoneException(1);
		}
	    } else {
		setUnlocked(true);
	    }

	} else if (setPINChallenge(oldPin) == false) {
	    throw new PhoneException(0);
	}

	// Reached after a PUK or PIN success. The new PIN is saved as given, with no format check.
	setPINCode(newPin);
    }


    /**
     * Change the PIN2 associated with the SIM. Does nothing here.
     * 
     * @param oldPin  The current PIN number
     * @param newPin  The new PIN number
     * 
     * @throws  PhoneException 
     */
    @Override
     public void changePIN2(String oldPin, String newPin) throws PhoneException {
    }


    /**
     * Unblock the PIN2 with the PUK2 and set a new PIN2. Does nothing here, as changePIN2.
     * 
     * @throws  PhoneException 
     */
    @Override
     public void unlockPUK2(String puk2, String newPin2) throws PhoneException {
    }


    /** 
     * Enable, or disable, PIN locking on the SIM card. Locking can be
     * 'enabled', or 'disabled', by calling this method passing a
     * valid 'pin' and 'enable' = true or false, respectively.
     * 
     * @param enable (true --> enable; false --> disable) 
     * @param pin The current PIN number for the SIM.
     * 
     * @throws  PhoneException 
     */
    @Override
    public void enableLock(boolean enable, String pin ) throws  PhoneException {
	// Unlike changePIN there is no delay here. A wrong PIN counts an attempt and may lock the PIN
	// out.
	int status = getSIMStatus();
	if (status == 17) {
	    throw new PhoneException(2);
	}

	if (status == 3) {
	    throw new PhoneException(1);
	} else if (setPINChallenge(pin) == false) {
	    throw new PhoneException(0);
        } else {
	    setEnablePINLock(enable);
	}
    }


    /**
     * Disable the "personalization" lock. Here it only waits and then
     * sends the event back to its listener.
     *
     * @param code The product ID number.
     * @param e The event sent when done.
     */
     @Override
     public void disableNetPersonalization(String code, Event e) {
	try {
	    Thread.sleep(2000);
	} catch (InterruptedException expected) {
	}

	e.getListener().sendEvent(e);
    }


    public void registerForSysAT_OnChannelAvailable(Listener l, int code) {}

    public void unregisterForSysAT_OnChannelAvailable(Listener l) {}

    /**
     * @param l The object/class that wishes to be notified
     * @param code Code that defines the message to be sent to the receiver
     */
    public void registerForSysAT_OnChannelClose(Listener l, int code) {}


    /**
     * @param l The object/class listening to receive notification of a pending disconnect
     */
    public void unregisterForSysAT_OnChannelClose(Listener l) {}


    public ATDriver getSysATDriver() {
	return null;
    }


    //
    // Radio specific AT commands
    ///////////////////////////////////////
    @Override
    public ComponentVersion getRadioComponentVersion() {
	return null;
   }


    /**
     * These two flags are the only inputs to isOffHook and isOffHookOrRinging.
     */
    public void voiceStatusChanged(boolean ringing, boolean offHook) {
        mRinging = ringing;
	mOffHook = offHook;
    }


    @Override
    public Listener getPhoneListener() {
	return null;
    }


    @Override
    public void onSIMRemoved() {
    }

    // DEBUG
    @Override
    public String debugGetSignalStrength() {
	return "(n/a)"; 
    } 

    @Override
    public String debugGetBitErrorRate() {
	return "(n/a)"; 
    } 

    @Override
    public String debugGetRegStatus() {
	return "(n/a)"; 
    } 

    @Override
    public String debugGetGprsStatus() {
	return "(n/a)";
    }


    @Override
    public void debugToggleOutOfRange() {
    }


    // DEBUG
    @Override
    public void debugWipeLastFPLMNPromptTime() {
    }


    // DEBUG
    @Override
    public void debugShowLastFPLMNPromptTime() {
    }


    public void debugPostUnsolicitedResponse(String value) {
    }


    String getPINCode() {
	// When no PIN has been saved, the default code is the one checked.
	String pinCode = SimSettingsImpl.sMe.getStringValue(kPINCode);
	if (pinCode == null) {
	    pinCode = kDefaultPINCode;
	}

	return pinCode;
    }


    void setPINCode(String pinCode) {
	SimSettingsImpl.sMe.setStringValue(kPINCode, pinCode);
    }


    void setEnablePINLock(boolean enabled) {
	SimSettingsImpl.sMe.setIntValue(kPINLockEnabled, enabled ? 1 : 0);
    }


    void setUnlocked(boolean value) {
	// Held in memory only, so every new SimPhone starts with mUnlocked false.
	mUnlocked = value;
    }

    void setPINLockedOut(boolean lockedOut) {
	SimSettingsImpl.sMe.setIntValue(kPINLockedOut, lockedOut ? 1 : 0);
    }


    void setPUKLockedOut(boolean lockedOut) {
	SimSettingsImpl.sMe.setIntValue(kPUKLockedOut, lockedOut ? 1 : 0);
    }


    void setPINAttempts(int val) {
	SimSettingsImpl.sMe.setIntValue(kPINUnlockAttempts, val);
    }


    void setPUKAttempts(int val) {
	SimSettingsImpl.sMe.setIntValue(kPUKUnlockAttempts, val);
    }


    boolean isPINLockEnabled() {
	// Flags are saved as 1 or 0. A missing key reads as -1 and counts as false.
	int lockEnabled = SimSettingsImpl.sMe.getIntValue(kPINLockEnabled, -1);
	return lockEnabled == 1;
    }

    boolean usUnlocked() {
	return mUnlocked;
    }


    boolean isPINLockedOut() {
	int lockedOut = SimSettingsImpl.sMe.getIntValue(kPINLockedOut, -1);
	return lockedOut == 1;
    }


    boolean isPUKLockedOut() {
	int lockedOut = SimSettingsImpl.sMe.getIntValue(kPUKLockedOut, -1);
	return lockedOut == 1;
    }


    boolean setPINChallenge(String pinChallenge) {
	// pinChallenge must not be null, since equals is called on it. Each failure saves the
	// incremented count. Example: stored count 2, wrong PIN gives 3 >= kPINMaxAttempts, so the PIN
	// is locked out.
	if (pinChallenge.equals(getPINCode()) == false) {
	    int count = SimSettingsImpl.sMe.getIntValue(kPINUnlockAttempts, 0);
	    ++count;
	    setPINAttempts(count);
	    if (count >= kPINMaxAttempts) {
		setPINLockedOut(true);
	    }
	    return false;
	} else {
	    // A correct PIN clears both the lockout and the attempt count.
	    setPINLockedOut(false);
	    setPINAttempts(0);
	    return true;
	}
    }


    boolean setPUKChallenge(String pukChallenge) {
	// The PUK is always compared with the constant kDefaultPUKCode, never with a stored value.
	if (pukChallenge.equals(kDefaultPUKCode) == false) {
	    int count = SimSettingsImpl.sMe.getIntValue(kPUKUnlockAttempts, 0);
	    ++count;
	    setPUKAttempts(count);
	    if (count >= kPUKMaxAttempts) {
		setPUKLockedOut(true);
	    }
	    return false;
	} else {
	    // Only the PIN lockout is cleared. changePIN throws on status 17 before it gets here.
	    setPINLockedOut(false);
	    setPINAttempts(0);
	    setPUKAttempts(0);
	    return true;
	}
    }

    boolean isSIMPresent() {
	return true;
    }

    boolean ishiptopEnabledSIM() {
	return true;
    }

    boolean isGPRSEnabledSIM() {
	return true;
    }

    @Override
    public boolean isRoaming() {
	return false;
    }

    @Override
    public int getRadioStatus() {
	return 1;
    }

    @Override
    public int getDataStatus() {
	return 0;
    }


    @Override
    public void dataRoamingChanged() {
    }


    @Override
    public void apnChanged() {
    }


    @Override
    public void dumpStates() {
    }


    private final void initDefaults() {
	mActiveSpeaker = 1;
	mInternalVolume = 1;
	mExternalVolume = 1;
    }


    // instance fields
    private int mActiveSpeaker;
    private int mInternalVolume;
    private int mExternalVolume;


    // Main PIN
    final static String kPINCode = "PINCODE";
    final static String kPINLockEnabled = "PINLOCKON";
    final static String kPINUnlocked = "PINUNLOCKED";
    final static String kPINLockedOut = "PINLOCKOUT";
    final static String kPUKLockedOut = "PUKLOCKOUT";
    final static String kPINUnlockAttempts = "PINATTMPTS";
    final static String kPUKUnlockAttempts = "PUKATTMPTS";
    final static int kPINMaxAttempts = 3;
    final static int kPUKMaxAttempts = 2;
    final static String kDefaultPINCode = "1111";
    final static String kDefaultPUKCode = "11111111";
    final static String kDefaultSIMID = "BOGUS_SIMID";
    final static String kOperator = "OPERATOR";

    /**
     * Needs SimSettingsImpl.sMe set and initialized first. Otherwise the lookup throws, the catch
     * swallows it, and the phone starts with mUnlocked false.
     */
    SimPhone() {
	initDefaults();
	// test for "locked"
	try {
	    if (isPINEnabled()) {
		DEBUG.p("### PIN LOCK ENABLED ###");
		setUnlocked(false);
	    }
	} catch(Exception expected) {
	}
    }


    public String getIMEI() throws PhoneException {
	return "124123423";
    }


    public String getIMEISV() {
	return "69";
    }


    /**
     * getSIMID()
     *
     * Returns the SIMID read from the "simid" file, or a default one
     * if it cannot be read
     *
     * @return The SIMID as a String
     */ 
    public String getSIMID() throws PhoneException {

	String simID;

	try {
	    // get bytes	
	    byte buffer[] = new byte[32];
	    // Reads the file "simid" in the working directory with a single read, so at most 32 bytes
	    // are used.
	    java.io.FileInputStream in = new java.io.FileInputStream("simid");
	    int numBytes = in.read(buffer);
	    in.close();

	    // Only one trailing '\n' is dropped. A "\r\n" ending keeps its '\r'.
	    if (numBytes > 0 && buffer[numBytes - 1] == '\n') {
	        // don't include newline
	        --numBytes;
	    }

	    simID = numBytes < 0 ? kDefaultSIMID : new String(buffer, 0, numBytes);	    
	} catch (IOException e) {
	    simID = kDefaultSIMID;
	}

	return simID;
    }




    @Override
    public String getPrimaryPhoneNumber() {
	return null;
    }


    @Override
    public String getVoiceMailboxNumber() {
	return "+12065550100";
    }


    @Override
    public String getVoiceMailboxNumberAsync(Event e) {
	// Always returns null. The number reaches the caller only through the event, and only when it
	// has a listener.
	if (e.getListener() != null) {
		e.argument = getVoiceMailboxNumber();
	    e.getListener().sendEvent(e);
	    return null;
	} else {
	    return null;
	}
    }


    // The manual choice is kept in the settings (kOperator); none means automatic.
    @Override
    public void selectOperatorAutomatic() throws PhoneException {
	SimSettingsImpl.sMe.remove(kOperator);
    }


    // A forbidden or unknown network is refused.
    @Override
    public void selectOperatorManual(String plmnCode) throws PhoneException {
	GSMOperatorRecord op = findOperator(plmnCode);
	if (op == null || op.mMode == 3) {
	    throw new PhoneException(3);
	}
	SimSettingsImpl.sMe.setStringValue(kOperator, plmnCode);
    }


    // The scanned network of that code; the first one (the automatic choice) for null.
    GSMOperatorRecord findOperator(String plmnCode) {
	GSMOperatorRecord records[] = scanForOperators();
	for (int i = 0; i < records.length; i++) {
	    if (plmnCode == null || records[i].mNumeric.equals(plmnCode)) {
		return records[i];
	    }
	}
	return null;
    }


    @Override
    public void selectForbiddenOperator(String plmnCode, Event e) {
	if (e != null) {
	    e.sendToTarget();
	}
    }


    @Override
    public GSMOperatorRecord[] scanForOperators() {
	GSMOperatorRecord records[] = new GSMOperatorRecord[2];
	// Always the same two records; the first is in use (2).
	records[0]  = new GSMOperatorRecord("Network One", "Net1", "320123", 2);
	records[1]  = new GSMOperatorRecord("Forbidden", "FPLMN", "666666", 3);

	return records;
    }


    @Override
    public String getOperatorAlpha() {
	return findOperator(getOperatorNumeric()).mAlphaLong;
    } 


    @Override
    public String getOperatorAlphaShort() {
	return null;
    } 


    @Override
    public String getOperatorNumeric() {
	return SimSettingsImpl.sMe.getStringValue(kOperator);
    }


    @Override
    public boolean isOperatorSelectAutomatic() {
	return getOperatorNumeric() == null;
    }


    @Override
    public int getSignalStrength() {
	return 0;
    }

    // signal strength in "Arbitrary Strength Units"
    @Override
    public int getSignalStrength_ASU() {
	return 0;
    }


    @Override
    public void setPollFast(boolean poll) {
    }
};
