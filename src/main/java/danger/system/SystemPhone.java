/*
 * Implements Phone by sending AT commands to the modem and reading its answers on each call,
 * keeping only volumes, two flags and pending SIM-ready events in fields. Queries go through
 * queryField and queryInt, which parse the prefixed response line and turn any driver error or
 * missing field into null or a caller-chosen default. Commands that may fail go through command,
 * which returns the failure as a PhoneException rather than throwing it. PIN and PUK entry goes
 * through enterCode, whose success releases the listeners queued by registerForSIMReady. Methods
 * taking an Event run synchronously and then deliver the result on that event.
 */
package danger.system;

import danger.app.Event;
import danger.app.Listener;
import danger.util.AsyncResult;

import java.util.Vector;

/**
 * The phone on a real modem: every answer is asked of the radio over the system AT channel
 * (AT interface 3), which the telephone and SMS apps share through getSysATDriver().
 */
public class
SystemPhone
extends Phone
{
    // radio features 1 (shared system AT channel), 2 (alphanumeric addresses), 4 (unquoted AT+VTS)
    static final int kFeatures = (1 << 1) | (1 << 2) | (1 << 4);
    static final int kActiveSpeaker = 1;

    public
    SystemPhone()
    {
        mAT = new ATDriver(3, "system");
        // A failed AT+CMEE=2 is ignored; getSIMStatus therefore accepts both the numeric and the
        // worded form of the not-inserted error.
        mAT.init();
        try
        {
            // error lines in words
            mAT.sendCommand("AT+CMEE=2\r");
        }
        catch (ATDriverError ex)
        {
        }
    }

    public ATDriver
    getSysATDriver()
    {
        return mAT;
    }

    // the channel is open from the start
    public void
    registerForSysAT_OnChannelAvailable(Listener l, int code)
    {
        l.sendEvent(new Event(l, code));
    }

    public String
    getIMEI() throws PhoneException
    {
        try
        {
            return mAT.sendCommandGetResponse("AT+CGSN\r", "").trim();
        }
        catch (ATDriverError ex)
        {
            throw new PhoneException(ex);
        }
    }

    /** The SIM's ID, its ICCID as the modem reads it; null when it cannot. */
    public String
    getSIMID()
    {
        return (String)queryField("AT+CCID\r", "+CCID:", "s", 0);
    }

    public void
    registerForUnsolicited(String token, Listener listener, int code)
    {
        mAT.registerForUnsolicited(token, listener, code);
    }

    public void
    unregisterForUnsolicited(Listener listener)
    {
        mAT.unregisterForUnsolicited(listener);
    }

    // sent now if the SIM is ready, else when an unlock here succeeds
    public void
    registerForSIMReady(Listener listener, int code)
    {
        // The event is queued first and sendSIMReady runs afterwards, so a SIM that is already
        // ready fires it at once and one that is locked keeps it until enterCode succeeds.
        synchronized (mSIMReadyEvents)
        {
            mSIMReadyEvents.addElement(new Event(listener, code));
        }
        sendSIMReady();
    }

    public boolean
    isSIMReady()
    {
        return getSIMStatus() == 1;
    }

    public boolean
    isOffHookOrRinging()
    {
        // active, held, dialing, alerting, incoming or waiting
        return (callStates() & 0x3F) != 0;
    }

    public boolean
    isOffHook()
    {
        // Only active, held, dialing and alerting count here; incoming and waiting calls (bits 4
        // and 5) are left out.
        return (callStates() & 0x0F) != 0;
    }

    public boolean
    doesRadioSupportFeature(int feature)
    {
        return (kFeatures & (1 << feature)) != 0;
    }

    // the SIM's phone book (+CPBR: index,"number",type,"name"), as name and number pairs
    public String[]
    getPhoneBookData()
    {
        try
        {
            mAT.sendCommand("AT+CPBS=\"SM\"\r");
            Vector range = ATDriver.parseResponseLine("s",
                mAT.sendCommandGetResponse("AT+CPBR=?\r", "+CPBR:"));
            // Keeps only the digits after the last hyphen of the index range, so "(1-250)" gives
            // "250" and the read covers entries 1 to 250.
            String last = ((String)range.elementAt(0)).replaceAll(".*-|\\D", "");
            String[] lines = mAT.sendCommandGetMultilineResponse("AT+CPBR=1," + last + "\r", "+CPBR:");
            String[] names = new String[2 * lines.length];
            for (int i = 0; i < lines.length; i++)
            {
                Vector v = ATDriver.parseResponseLine("isis", lines[i]);
                // Pairs sit at 2i (name) and 2i + 1 (number); an entry without a name field gets
                // an empty string rather than null.
                names[2 * i] = v.size() > 3 ? (String)v.elementAt(3) : "";
                names[2 * i + 1] = (String)v.elementAt(1);
            }
            return names;
        }
        catch (ATDriverError error)
        {
            // Any driver error, whether selecting the book, reading the range or reading the
            // entries, yields null instead of a partial array.
            return null;
        }
    }

    public String
    getPrimaryPhoneNumberAlphaTag()
    {
        return (String)queryField("AT+CNUM\r", "+CNUM:", "s", 0);
    }

    public void
    setSpeakerVolume(int speaker, int vol)
    {
        // Only the active speaker's level reaches the modem; the level of every speaker is stored,
        // with speaker 0 in slot 0 and any other index in slot 1.
        if (speaker == kActiveSpeaker)
        {
            command("AT+CLVL=" + vol + "\r");
        }
        mVolume[speaker == 0 ? 0 : 1] = vol;
    }

    public int
    getSpeakerVolume(int speaker)
    {
        // Returns the stored level without asking the modem; it starts at 1 for both slots.
        return mVolume[speaker == 0 ? 0 : 1];
    }

    public int
    getActiveSpeaker()
    {
        return kActiveSpeaker;
    }

    public void
    muteMicrophone()
    {
        command("AT+CMUT=1\r");
    }

    public void
    unmuteMicrophone()
    {
        command("AT+CMUT=0\r");
    }

    public boolean
    isMicrophoneMuted()
    {
        return queryInt("AT+CMUT?\r", "+CMUT:", "i", 0, 0) == 1;
    }

    // the own number is entry 1 of the SIM's MSISDN phone book
    public void
    setPrimaryPhoneNumber(String phone, Event finishEvent)
    {
        PhoneException ex = command("AT+CPBS=\"ON\"\r");
        if (ex == null)
        {
            // The number goes into entry 1 of the book selected just before, and is written only
            // if that selection succeeded.
            ex = command("AT+CPBW=1,\"" + phone + "\"," + numberType(phone) + "\r");
        }
        finish(finishEvent, ex);
    }

    public void
    setVoiceMailNumber(String number, Event finishEvent)
    {
        // The result reaches finishEvent wrapped in an AsyncResult, with a null exception on
        // success.
        finish(finishEvent, command("AT+CSVM=1,\"" + number + "\"," + numberType(number) + "\r"));
    }

    public boolean
    getForwardUnconditionalFlag()
    {
        return mForwardUnconditional;
    }

    public void
    setForwardUnconditionalFlag(boolean forward)
    {
        mForwardUnconditional = forward;
    }

    public boolean
    getMessageWaitingFlag()
    {
        return mMessageWaiting;
    }

    public void
    setMessageWaitingFlag(boolean msgWaiting)
    {
        mMessageWaiting = msgWaiting;
    }

    public int
    getRegistrationStatus()
    {
        switch (registrationState())
        {
        case 1: case 5:
            return 1; // home, roaming
        case 2: case 4:
            return 0; // searching, unknown
        case 3:
            return 2; // denied: emergency calls only
        default:
            // A <stat> of 0 (not registered) and a missing answer both end up here as -1.
            return -1;
        }
    }

    public boolean
    isGPRSAttached()
    {
        return queryInt("AT+CGATT?\r", "+CGATT:", "i", 0, 0) == 1;
    }

    public boolean
    isRegisteredToNetwork()
    {
        return getRegistrationStatus() == 1;
    }

    public int
    getSIMStatus()
    {
        try
        {
            // READY maps to 1 and SIM PUK to 3; any other answer, such as a PIN request, maps to
            // 2.
            String state = (String)ATDriver.parseResponseLine("s",
                mAT.sendCommandGetResponse("AT+CPIN?\r", "+CPIN:")).elementAt(0);
            if (state.equals("READY"))
            {
                return 1;
            }
            if (state.equals("SIM PUK"))
            {
                return 3;
            }
            return 2;
        }
        catch (ModemErrorResult result)
        {
            // +CME ERROR: 10 / SIM not inserted; other SIM errors leave it blocked
            if (result.response.endsWith(" 10") || result.response.endsWith("not inserted"))
            {
                return 20;
            }
            return 17;
        }
        catch (ATDriverError error)
        {
            // An error that is not a modem error result, such as a channel failure, is reported as
            // 20, the same value as a missing SIM.
            return 20;
        }
    }

    public void
    getSIMStatus(Event e)
    {
        e.data = getSIMStatus();
        e.sendToTarget();
    }

    public boolean
    isSIMServiceAllocated(int simService)
    {
        // Bit 1 of the service's two-bit field is the allocated flag; an unreadable SIM reads as
        // 0, so the result is false.
        return (simServiceBits(simService) & 1) != 0;
    }

    public boolean
    isSIMServiceActivated(int simService)
    {
        return (simServiceBits(simService) & 2) != 0;
    }

    public boolean
    isPINEnabled()
    {
        // Mode 2 of AT+CLCK only asks the status; 1 means the SIM lock is on, and an error or
        // missing field counts as off.
        return queryInt("AT+CLCK=\"SC\",2\r", "+CLCK:", "i", 0, 0) == 1;
    }

    public void
    unlock(String code, Event e)
    {
        // A blocked SIM gets no AT+CPIN at all; the refusal goes back as exception 2 or 1, and
        // success as a null argument.
        PhoneException ex = checkNotBlocked();
        if (ex == null)
        {
            ex = enterCode("AT+CPIN=\"" + code + "\"\r");
        }
        e.argument = ex;
        e.getListener().sendEvent(e);
    }

    public void
    unlockPUK(String code, String newPin, Event e)
    {
        // Unlike unlock, this skips checkNotBlocked and always sends the PUK with the new PIN.
        e.argument = enterCode("AT+CPIN=\"" + code + "\",\"" + newPin + "\"\r");
        e.getListener().sendEvent(e);
    }

    public void
    unlockPUK(String puk, String newPin) throws PhoneException
    {
        throwIf(enterCode("AT+CPIN=\"" + puk + "\",\"" + newPin + "\"\r"));
    }

    // the SIM takes the PUK2 with the same command while PIN2 is blocked
    public void
    unlockPUK2(String puk2, String newPin2) throws PhoneException
    {
        unlockPUK(puk2, newPin2);
    }

    // while the PIN is blocked, oldPin is taken as the PUK
    public void
    changePIN(String oldPin, String newPin) throws PhoneException
    {
        int status = getSIMStatus();
        if (status == 17)
        {
            // Status 17 is refused before anything is sent, with the same code 2 that
            // checkNotBlocked uses.
            throw new PhoneException(2);
        }
        if (status == 3)
        {
            unlockPUK(oldPin, newPin);
        }
        else
        {
            throwIf(enterCode("AT+CPWD=\"SC\",\"" + oldPin + "\",\"" + newPin + "\"\r"));
        }
    }

    public void
    changePIN2(String oldPin, String newPin) throws PhoneException
    {
        try
        {
            mAT.sendCommand("AT+CPWD=\"P2\",\"" + oldPin + "\",\"" + newPin + "\"\r");
        }
        catch (ModemErrorResult result)
        {
            // Every modem error, a wrong old PIN2 included, becomes code 0; other driver errors
            // keep their cause.
            throw new PhoneException(0);
        }
        catch (ATDriverError error)
        {
            throw new PhoneException(error);
        }
    }

    public void
    enableLock(boolean enable, String pin) throws PhoneException
    {
        // Both checks throw; the lock command is sent only when the SIM is not blocked.
        throwIf(checkNotBlocked());
        throwIf(enterCode("AT+CLCK=\"SC\"," + (enable ? 1 : 0) + ",\"" + pin + "\"\r"));
    }

    public void
    disableNetPersonalization(String code, Event e)
    {
        e.argument = command("AT+CLCK=\"PN\",0,\"" + code + "\"\r");
        e.getListener().sendEvent(e);
    }

    public boolean
    isRoaming()
    {
        // Only <stat> 5 counts as roaming; getRegistrationStatus folds 5 together with home (1).
        return registrationState() == 5;
    }

    public int
    getRadioStatus()
    {
        // A fun level of 1 gives 1; any other level or no answer gives 0.
        return queryInt("AT+CFUN?\r", "+CFUN:", "i", 0, 0) == 1 ? 1 : 0;
    }

    public String
    getPrimaryPhoneNumber()
    {
        // +CNUM answers "alpha","number",...; field 1 is the number, while
        // getPrimaryPhoneNumberAlphaTag reads field 0.
        return (String)queryField("AT+CNUM\r", "+CNUM:", "ss", 1);
    }

    public String
    getVoiceMailboxNumber()
    {
        // +CSVM answers mode,"number",type, so field 1 is the number; null when the modem fails or
        // the field is missing.
        return (String)queryField("AT+CSVM?\r", "+CSVM:", "is", 1);
    }

    public String
    getVoiceMailboxNumberAsync(Event e)
    {
        // The lookup runs here and synchronously, and only when a listener is set; the answer
        // always travels on the event, so the return value is always null.
        if (e.getListener() != null)
        {
            e.argument = getVoiceMailboxNumber();
            e.getListener().sendEvent(e);
        }
        return null;
    }

    public void
    selectOperatorAutomatic() throws PhoneException
    {
        throwIf(command("AT+COPS=0\r"));
    }

    public void
    selectOperatorManual(String plmnCode) throws PhoneException
    {
        // Mode 1 is manual selection and format 2 names the operator by its numeric code.
        throwIf(command("AT+COPS=1,2,\"" + plmnCode + "\"\r"));
    }

    // a failure comes back as e.argument
    public void
    selectForbiddenOperator(String plmnCode, Event e)
    {
        PhoneException ex = command("AT+COPS=1,2,\"" + plmnCode + "\"\r");
        if (e != null)
        {
            if (ex != null)
            {
                // On success e.argument is left as the caller set it, so a listener can tell
                // failure only by finding a PhoneException there.
                e.argument = ex;
            }
            e.sendToTarget();
        }
    }

    // +COPS: (stat,"long","short","numeric"),...,,(modes),(formats)
    public GSMOperatorRecord[]
    scanForOperators() throws PhoneException
    {
        String line;
        try
        {
            line = mAT.sendCommandGetResponse("AT+COPS=?\r", "+COPS:");
        }
        catch (ATDriverError error)
        {
            throw new PhoneException(error);
        }
        // the operators end at the empty field before the lists of modes and formats
        int end = line.indexOf(",,");
        if (end >= 0)
            line = line.substring(0, end);
        Vector records = new Vector();
        int open;
        int close = 0;
        // Each search starts at the last ')' found, so groups are read in order, and an unclosed
        // '(' ends the loop. For example, (2,"Long","Short","12345") gives a record with those
        // three names and stat 2.
        while ((open = line.indexOf('(', close)) >= 0 && (close = line.indexOf(')', open)) >= 0)
        {
            Vector v = ATDriver.parseResponseLine("isss", ":" + line.substring(open + 1, close));
            // Groups that do not yield all four fields are skipped rather than reported.
            if (v.size() == 4)
            {
                records.addElement(new GSMOperatorRecord((String)v.elementAt(1),
                    (String)v.elementAt(2), (String)v.elementAt(3),
                    ((Integer)v.elementAt(0)).intValue()));
            }
        }
        GSMOperatorRecord[] array = new GSMOperatorRecord[records.size()];
        records.copyInto(array);
        return array;
    }

    public String
    getOperatorAlpha()
    {
        return operatorName(0);
    }

    public String
    getOperatorAlphaShort()
    {
        return operatorName(1);
    }

    public String
    getOperatorNumeric()
    {
        return operatorName(2);
    }

    public boolean
    isOperatorSelectAutomatic()
    {
        return queryInt("AT+COPS?\r", "+COPS:", "i", 0, 0) == 0;
    }

    // ASU 0..31 scaled to 0..256
    public int
    getSignalStrength()
    {
        // Integer scaling: ASU 31 gives 256, 15 gives 3840 / 31 = 123, and 0 (which includes an
        // unknown reading) gives 0.
        return getSignalStrength_ASU() * 256 / 31;
    }

    public int
    getSignalStrength_ASU()
    {
        int rssi = queryInt("AT+CSQ\r", "+CSQ:", "i", 0, 99);
        // 99 is the +CSQ value for an unknown signal, and it is also the default when there is no
        // answer; both report 0.
        return rssi == 99 ? 0 : rssi;
    }

    ///////////////////////////////////////////////////////////////////////////

    /** Sends a command; the failure as a PhoneException, or null. */
    private PhoneException
    command(String command)
    {
        try
        {
            mAT.sendCommand(command);
            return null;
        }
        catch (ATDriverError error)
        {
            return new PhoneException(error);
        }
    }

    private Object
    queryField(String command, String prefix, String pattern, int index)
    {
        try
        {
            Vector v = ATDriver.parseResponseLine(pattern, mAT.sendCommandGetResponse(command, prefix));
            // Returns null instead of throwing when the answer has fewer fields than index + 1.
            return index < v.size() ? v.elementAt(index) : null;
        }
        catch (ATDriverError error)
        {
            return null;
        }
    }

    private int
    queryInt(String command, String prefix, String pattern, int index, int absent)
    {
        Object value = queryField(command, prefix, pattern, index);
        // A missing answer or a field that is not an Integer both yield absent, so callers choose
        // what "no answer" means.
        return value instanceof Integer ? ((Integer)value).intValue() : absent;
    }

    /** <stat> of +CREG: 0 none, 1 home, 2 searching, 3 denied, 4 unknown, 5 roaming; -1 no answer. */
    private int
    registrationState()
    {
        // The +CREG? answer is n,stat, so <stat> is field 1 and the unsolicited setting n is
        // skipped.
        return queryInt("AT+CREG?\r", "+CREG:", "ii", 1, -1);
    }

    /** One bit per <stat> of the calls AT+CLCC lists. */
    private int
    callStates()
    {
        int states = 0;
        try
        {
            String[] lines = mAT.sendCommandGetMultilineResponse("AT+CLCC\r", "+CLCC:");
            for (int i = 0; i < lines.length; i++)
            {
                // Only id, direction and <stat> are parsed; lines with fewer fields are ignored,
                // and any driver error leaves the bits found so far.
                Vector v = ATDriver.parseResponseLine("iii", lines[i]);
                if (v.size() == 3)
                {
                    states |= 1 << ((Integer)v.elementAt(2)).intValue();
                }
            }
        }
        catch (ATDriverError error)
        {
        }
        return states;
    }

    /** Sets the name format of +COPS? (0 long, 1 short, 2 numeric) and reads the operator. */
    private String
    operatorName(int format)
    {
        // AT+COPS=3 changes the format of every later AT+COPS? answer, so the lock keeps two
        // callers from interleaving their format change and their read.
        synchronized (mOperatorLock)
        {
            if (command("AT+COPS=3," + format + "\r") != null)
            {
                return null;
            }
            // The +COPS? answer is mode,format,"oper"; field 2 holds the name in the format just
            // set.
            return (String)queryField("AT+COPS?\r", "+COPS:", "iis", 2);
        }
    }

    /**
     * The two bits of a service in the SIM service table (EF SST, 6F38): 1 allocated, 2 activated.
     * Services count from 0 here (4 call charges, 16 the service provider name), from 1 in the
     * table. 0 when the SIM cannot be read.
     */
    private int
    simServiceBits(int simService)
    {
        // Each byte holds four services, two bits each. For simService 17: index 4, five bytes are
        // read, the byte is hex characters 8 and 9, and the shift is 2 * (17 % 4) = 2.
        int index = simService / 4;
        // Command 176 of AT+CRSM reads binary data from file 28472, which is 6F38 in hex; field 2
        // of the answer is the data as a hex string.
        String line = (String)queryField("AT+CRSM=176,28472,0,0," + (index + 1) + "\r", "+CRSM:",
                                         "iis", 2);
        // A short or missing answer reads as 0, so the service counts as neither allocated nor
        // activated.
        if (line == null || line.length() < 2 * index + 2)
        {
            return 0;
        }
        int b = Integer.parseInt(line.substring(2 * index, 2 * index + 2), 16);
        return (b >> (2 * (simService % 4))) & 3;
    }

    private PhoneException
    checkNotBlocked()
    {
        // Status 17 gives code 2 and status 3 (PUK wanted) gives code 1; every other state lets a
        // code be sent.
        int status = getSIMStatus();
        if (status == 17)
        {
            return new PhoneException(2);
        }
        if (status == 3)
        {
            return new PhoneException(1);
        }
        return null;
    }

    /**
     * Sends a PIN or PUK command. A refusal is told apart by the SIM state it leaves: PUK blocked
     * gives 2, PIN blocked 1, otherwise the code was wrong (0).
     */
    private PhoneException
    enterCode(String command)
    {
        try
        {
            mAT.sendCommand(command);
        }
        catch (ModemErrorResult result)
        {
            // The SIM state is read after the refusal, so a wrong code that has just used up the
            // last try is already reported as blocked.
            int status = getSIMStatus();
            return new PhoneException(status == 17 ? 2 : status == 3 ? 1 : 0);
        }
        catch (ATDriverError error)
        {
            return new PhoneException(error);
        }
        // Only a successful entry releases the queued SIM-ready events, and only if the SIM now
        // reads READY.
        sendSIMReady();
        return null;
    }

    private void
    sendSIMReady()
    {
        synchronized (mSIMReadyEvents)
        {
            // An empty queue returns before AT+CPIN? is sent, so a successful code entry with no
            // one waiting costs no extra query.
            if (mSIMReadyEvents.size() == 0 || !isSIMReady())
            {
                return;
            }
            for (int i = 0; i < mSIMReadyEvents.size(); i++)
            {
                ((Event)mSIMReadyEvents.elementAt(i)).sendToTarget();
            }
            // Every event fires once and is then dropped; a listener that wants another notice
            // must register again.
            mSIMReadyEvents.removeAllElements();
        }
    }

    private static void
    throwIf(PhoneException ex) throws PhoneException
    {
        if (ex != null)
        {
            throw ex;
        }
    }

    private static int
    numberType(String number)
    {
        // 145 is the type of an international number (leading +); every other number gets 129.
        return number.startsWith("+") ? 145 : 129;
    }

    private static void
    finish(Event finishEvent, PhoneException ex)
    {
        if (finishEvent != null)
        {
            // The event's earlier argument becomes the AsyncResult's user object; the exception is
            // null on success.
            finishEvent.argument = new AsyncResult(finishEvent.argument, null, ex);
            finishEvent.sendToTarget();
        }
    }

    /**
     * The one channel every method uses and that getSysATDriver hands to other users; it is opened
     * and set up in the constructor.
     */
    private ATDriver mAT;
    /**
     * Events waiting for the SIM to become ready. The Vector's own lock also serializes queuing
     * and releasing them.
     */
    private final Vector mSIMReadyEvents = new Vector();
    private final Object mOperatorLock = new Object();
    /**
     * Stored levels, slot 0 for speaker 0 and slot 1 for any other speaker.
     */
    private int[] mVolume = { 1, 1 };
    private boolean mForwardUnconditional;
    private boolean mMessageWaiting;
}
