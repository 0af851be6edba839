/*
 * Controls a voice phone through an AT command channel. Each public operation builds an AT command
 * string and sends it in one of two ways: synchronously, turning any ATDriverError into a
 * PhoneException, or asynchronously, wrapping the caller's completion Event inside an Event aimed
 * at the nested DriverListener. When an async command finishes, DriverListener receives the
 * ATDriverAsyncResult, parses any response lines and stores the outcome in the caller's event
 * before sending it on. The constructor chooses either the shared system AT channel or a private
 * PhoneATDriver, and both routes lead to EVENT_INIT_MODEM, where the listener sends the modem
 * setup commands.
 */
package apps.telephone;

import danger.app.Application;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.system.ATDriver;
import danger.system.ATDriverAsyncResult;
import danger.system.ATDriverError;
import danger.system.Hardware;
import danger.system.ModemErrorResult;
import danger.system.Phone;
import danger.system.PhoneException;
import danger.util.AsyncResult;
import danger.util.BooleanObject;
import danger.util.DEBUG;

import java.util.Vector;

/**
 * Every operation goes through mAT, and every async completion goes through mListener; both are
 * assigned only in the constructor.
 */
public class PhoneModemDriver extends ModemDriver {
	
	public void Answer() 
		throws PhoneException
	{
		try {
			// The AT+XMICCFG=2 command is sent only after ATA returns, and the dial completion
			// handler sends the same command after a dial.
			mAT.sendCommand("ATA\r");
			mAT.sendCommand("AT+XMICCFG=2\r");
		} catch (ATDriverError e) {
			throw new PhoneException(e);
		}
	}
	static final int kEventDialCompleted 	= 0;
	/**
	 * Call indices are zero-based here, while AT+CHLD counts from one. For example, call 2 becomes
	 * "AT+CHLD=13\r". Any negative index hangs up with ATH instead.
	 */
	public void Hangup(int call) 
		throws PhoneException
	{
		try {
			if (call < 0) {
				mAT.sendCommand("ATH\r", true);
			} else {
				String cmd = "AT+CHLD=1";
				cmd += (call + 1);
				cmd += '\r';
				mAT.sendCommand(cmd);
			}
		} catch (ATDriverError e) {
			throw new PhoneException(e);
		}
	}

	/**
	 * Event types that DriverListener.receiveEvent switches on. Each value must stay distinct from
	 * the others, including kEventDialCompleted above.
	 */
	static final int EVENT_INIT_MODEM					= 1;
	static final int kEvent_AsyncNoResponseDone			= 2;
	static final int kEvent_InterrogateFacilityDone		= 3;
	static final int kEvent_InterrogateCLIPDone			= 4;
	static final int kEvent_InterrogateCLIRDone			= 5;
	
	static final int kEvent_CFQueryDone					= 6;
	static final int kEvent_GetACMDone					= 7;
	static final int kEvent_GetAMMDone					= 8;
	static final int kEvent_CWQueryDone					= 9;
	
	
	ATDriver		mAT;
	DriverListener	mListener;
	
	/**
	 * The caller's completion is handed to sendCommandAsync unwrapped, so it is not routed through
	 * DriverListener.
	 */
	public void HangupAll(Event completion) {
		mAT.sendCommandAsync("ATH\r", completion);
	}
	
	/**
	 * This is the async form of Hangup and uses the same mapping: a negative call gives ATH, and
	 * call n gives AT+CHLD=1(n+1). The completion is passed unwrapped.
	 */
	public void HangupAsync(int call, Event completion)	{
		if (call < 0) {
			mAT.sendCommandAsync("ATH\r", completion);
		} else {
			String cmd = "AT+CHLD=1";
			cmd += (call + 1);
			cmd += '\r';
			mAT.sendCommandAsync(cmd, completion);
		}
	}

	PhoneModemDriver( int flags )
	{
		Phone inf = Hardware.getPhoneInterface();
		
		// The listener is created before either AT driver because PhoneATDriver's channel callback
		// and the system channel registration both deliver their events to mListener.
		mListener = new DriverListener(this);
		
		// feature 1: the radio provides a shared system AT channel
		if (inf.doesRadioSupportFeature(1)) {
		    DEBUG.p("PhoneModemDriver: using system AT channel");
			mAT = inf.getSysATDriver();
			// On the shared channel, the modem setup in EVENT_INIT_MODEM runs when the system
			// reports that the channel is available, not here.
			inf.registerForSysAT_OnChannelAvailable(mListener, EVENT_INIT_MODEM);
		} else {
			DEBUG.p("PhoneModemDriver: using separate AT channel");
			// On a private channel, PhoneATDriver.onChannelAvailable posts EVENT_INIT_MODEM
			// itself.
			mAT = new PhoneATDriver( this, flags );
		}
	}
	
	public void RefuseIncomingCall() 
		throws PhoneException
	{
		try {
			// This sends the same AT+CHLD=0 command as HangupCallsOnHold.
			mAT.sendCommand("AT+CHLD=0\r");
		} catch (ATDriverError e) {
			throw new PhoneException(e);
		}
	}
	
	public void HangupActivePickupHeld() 
		throws PhoneException
	{
		try {
			mAT.sendCommand("AT+CHLD=1\r");
		} catch (ATDriverError e) {
			throw new PhoneException(e);
		}
	}
	public void HoldActivePickupHeld(Event completion) {
		// Wrapping the completion in a kEvent_AsyncNoResponseDone event means the caller receives
		// an AsyncResult rather than the raw driver result.
		mAT.sendCommandAsync("AT+CHLD=2\r", new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completion) );
	}
	public void HoldActivePickupHeld() 
		throws PhoneException
	{
		try {
			mAT.sendCommand("AT+CHLD=2\r");
		} catch (ATDriverError e) {
			throw new PhoneException(e);
		}
	}
	/**
	 * Holds every call except the given one, using AT+CHLD=2 followed by the one-based index. For
	 * example, call 0 sends "AT+CHLD=21\r". A negative index throws instead of sending anything.
	 */
	public void HoldAllExcept(int call, Event completion) {
		if (call < 0) {
			throw new RuntimeException("PhoneModemDriver: line arg out of range");
		}
		String cmd = "AT+CHLD=2";
		cmd += (call + 1);
		cmd += '\r';
		mAT.sendCommandAsync(cmd, new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completion) );
	}
	public void AddHeldToConference(Event completion) {
		mAT.sendCommandAsync("AT+CHLD=3\r", new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completion) );
	}
	public void HangupCallsOnHold() 
		throws PhoneException
	{
		try {
			mAT.sendCommand("AT+CHLD=0\r");
		} catch (ATDriverError e) {
			throw new PhoneException(e);
		}
	}
	public void Dial(String number) {
		Dial(number, null);
	}
	public void Dial(String number, Event completion) {
		// The number is inserted as given, and the trailing ';' is part of the command text. The
		// kEventDialCompleted handler both passes the result on and may reset the radio.
		mAT.sendCommandAsync("ATD" +number+ ";\r", new Event(mListener, kEventDialCompleted, 0, 0, completion));
	}
	public void DialHoldFirst(String number, Event completion) {
		// The hold command is queued with no completion, so a failed hold is not reported, and the
		// dial is queued straight after it.
		mAT.sendCommandAsync("AT+CHLD=2\r", null);
		mAT.sendCommandAsync("ATD" +number+ ";\r", new Event(mListener, kEventDialCompleted, 0, 0, completion));
	}
	public void DialDTMF(char chr) {
		DialDTMF(chr, null);
	}
	public void DialDTMF(char chr, Event completion) {
		// only digits, '#' and '*' are sent; anything else just completes
		if (!Character.isDigit(chr) && chr != '#' && chr != '*') {
			// A character that is not a DTMF character still sends the completion, so callers
			// waiting on it are not left hanging. That event's argument is left untouched.
			if (completion != null)  Application.getCurrentApp().sendEvent(completion);
			return;
		}
		// feature 4 selects the unquoted AT+VTS form
		if (Hardware.getPhoneInterface().doesRadioSupportFeature(4)) {
          // The completion is passed unwrapped, in both the quoted and unquoted forms.
          mAT.sendCommandAsync("AT+VTS=" + chr +'\r', completion);
		} else {
		  mAT.sendCommandAsync("AT+VTS=\"" + chr + "\"\r", completion);
		}					
	}
	public void PlayCallWaitingTone(int which, Event completion) {
		// The tone selector is appended as a decimal integer after the fixed "1,7," arguments.
		mAT.sendCommandAsync("AT+STTONE=1,7,"+which+'\r', completion);
	}
	public void Mute() throws PhoneException {
		// Muting goes through the phone hardware interface, not through an AT command on mAT.
		Hardware.getPhoneInterface().muteMicrophone();
	}
	public void Unmute() throws PhoneException {
		Hardware.getPhoneInterface().unmuteMicrophone();
	}

	public void ActivateCLIR(Event completion) {
		mAT.sendCommandAsync("AT+CLIR=1\r", new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completion));
	}

	public void DeactivateCLIR(Event completion) {
		mAT.sendCommandAsync("AT+CLIR=2\r", new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completion));
	}

	/** Activate CLIP (calling line identification presentation) */
	public void ActivateCLIP(Event completion) {
		mAT.sendCommandAsync("AT+CLIP=1\r", new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completion));
	}
	
	/** Deactivate CLIP (calling line identification presentation) */
	public void DeactivateCLIP(Event completion) {
		mAT.sendCommandAsync("AT+CLIP=0\r", new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completion));
	}
	
	/** Returns the calls reported by AT+CLCC, one DriverCallInfo per parsed line. */
	public DriverCallInfo[] GetActiveCallInfos() 
		throws PhoneException
	{
		// This local is never read.
		int cilines = 0;
		
		String[] lines;
		
		try {
			// Only the response lines starting with "+CLCC:" are returned. An error from the
			// driver becomes a PhoneException before any parsing happens.
			lines = mAT.sendCommandGetMultilineResponse("AT+CLCC\r", "+CLCC:");
		} catch (ATDriverError e) {
			throw new PhoneException(e);
		}
		
		Vector v = new Vector();
		int conf = 0;
		
		for (int i = 0; i < lines.length; i++) {
			// Lines that NewFromCLCCLine cannot parse give null and are skipped, so the array can
			// be shorter than the response.
			DriverCallInfo ci = DriverCallInfo.NewFromCLCCLine(lines[i]);
			if (ci != null) {
				v.addElement(ci);
				if (ci.isMpty) conf++;
			}
		}
		
		// if a total of one conf line is returned, then the conf attribute should be ignored.
		boolean ignoreConfComponents = (conf == 1);
		
		// A lone multiparty flag is cleared. For example, flags true/false/false give a count of
		// 1, so all three calls come back with isMpty false. Two or more flagged calls keep their
		// flags.
		DriverCallInfo calls[] = new DriverCallInfo[v.size()];
		
		for (int i = 0; i < calls.length; i++) {
			calls[i] = (DriverCallInfo)v.elementAt(i);
			if (ignoreConfComponents)
				calls[i].isMpty = false;
		}
		
		return calls;
		
	}
	
	/** Sends a raw AT command; for debugging only. Errors are ignored. */
	public void DebugSendATCommand(String text) {
		try {
			// The caller supplies the command without its terminator; the carriage return is added
			// here.
			mAT.sendCommand(text + '\r');
		} catch (ATDriverError e) {
		}
	}
	
	/**
	 * Queries forwarding reason `which` with AT+CCFC mode 2. The forwarded-to number is returned,
	 * and `enabled` is set when it is non-null. Any result other than a usable entry returns null
	 * and sets `enabled` to false.
	 */
	public String GetCallForwardingNumber(int which, BooleanObject enabled) 
		throws PhoneException
	{
		StringBuffer cmd = new StringBuffer();
		cmd.append("AT+CCFC=");
		cmd.append(which);
		cmd.append(",2\r");
		
		try {
			String lines[] = mAT.sendCommandGetMultilineResponse(cmd.toString(), "+CCFC:");
			
			if (lines.length == 0) {
				if (enabled != null) enabled.setValue(false);
				return null;
			}
			
			// only the first response line is examined
			Vector v = ATDriver.parseResponseLine("iisii", lines[0]);
			
			// the entry must cover service class 1
			if (v.size() >= 2 && ( ((Integer)v.elementAt(1)).intValue() & 0x1) == 0x1) {
				// An entry that covers class 1 but carries no number field is reported as not
				// forwarding.
				if (v.size() < 3) {
					if (enabled != null) enabled.setValue(false);
					return null;
				} else {
					if (enabled != null) {
						boolean active = false;
						if (((Integer)v.elementAt(0)).intValue() == 1)
							active = true;
						enabled.setValue(active);
					}
					return (String)v.elementAt(2);
				}
			}
		} catch (ATDriverError e) {
			throw new PhoneException(e);
		}
		
		if (enabled != null) enabled.setValue(false);
		return null;
	}
	
	/**
	 * Registration and activation are two separate commands sent in order. A failure in the first
	 * throws, and the enable or disable command is then never sent.
	 */
	public void SetCallForwardingNumber(int which, String number, boolean enabled) 
		throws PhoneException
	{
		
		try {
			// A null or empty number erases the registration with mode 4. Any other number is
			// registered with mode 3.
			if (number == null || number.length() == 0) {
				StringBuffer reg = new StringBuffer();
				reg.append("AT+CCFC=");
				reg.append(which);
				reg.append(",4\r");
				mAT.sendCommand(reg.toString());
			} else {
				StringBuffer reg = new StringBuffer();
				reg.append("AT+CCFC=");
				reg.append(which);
				reg.append(",3");
				reg.append(",\"");
				reg.append(number);
				reg.append("\"\r");
				mAT.sendCommand(reg.toString());
			}
			
			// Whichever way the number was set, this step switches forwarding on with mode 1 or
			// off with mode 0.
			if (enabled) {
				StringBuffer act = new StringBuffer();
				act.append("AT+CCFC=");
				act.append(which);
				act.append(",1\r");
				mAT.sendCommand(act.toString());
			} else {
				StringBuffer act = new StringBuffer();
				act.append("AT+CCFC=");
				act.append(which);
				act.append(",0\r");
				mAT.sendCommand(act.toString());
			}
		} catch (ATDriverError e) {
			throw new PhoneException(e);
		}
	}

	public void EnableFacility(String facility, String password, int serviceClass, Event completion) {
		// The facility name and password are placed inside quotes as given. Enable and disable
		// differ only in the 1 or 0 mode argument.
		mAT.sendCommandAsync("AT+CLCK=\"" + facility + "\",1,\"" + password + "\"," + serviceClass +'\r', new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completion));
	}
	
	public void DisableFacility(String facility, String password, int serviceClass, Event completion) {
		mAT.sendCommandAsync("AT+CLCK=\"" + facility + "\",0,\"" + password + "\"," + serviceClass +'\r', new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completion));
	}
	
	public void InterrogateFacility(String facility, int serviceClass, Event completion) {
		// The serviceClass argument is not part of the query string. The status reaches the caller
		// through the completion event's data field.
		mAT.sendCommandGetResponseAsync("AT+CLCK=\"" + facility + "\",2" + '\r', "+CLCK:", new Event(mListener, kEvent_InterrogateFacilityDone, 0, 0, completion));
	}
	
	public void ChangeFacilityPassword(String facility, String oldPass, String newPass1, String newPass2, Event completion) {
		// AT+CPWD receives the new password twice, quoted exactly as the caller supplied it.
		mAT.sendCommandAsync("AT+CPWD=\"" + facility + "\",\"" + oldPass + "\",\"" + newPass1 + "\",\"" + newPass2 + "\"" + '\r', new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completion));
	}
	
	public void InterrogateCLIP(Event completion) {
		mAT.sendCommandGetResponseAsync("AT+CLIP?\r", "+CLIP:", new Event(mListener, kEvent_InterrogateCLIPDone, 0, 0, completion));
	}
	
	public void InterrogateCLIR(Event completion) {
		mAT.sendCommandGetResponseAsync("AT+CLIR?\r", "+CLIR:", new Event(mListener, kEvent_InterrogateCLIRDone, 0, 0, completion));
	}
	
	public void ActivateCallWaiting(int serviceClass, Event completion) {
		mAT.sendCommandAsync("AT+CCWA=1,1," + serviceClass + '\r', new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completion));
	}
	
	public void DeactivateCallWaiting(int serviceClass, Event completion) {
		mAT.sendCommandAsync("AT+CCWA=1,0," + serviceClass + '\r', new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completion));
	}
	
	public void InterrogateCallWaiting(Event completion) {
		// The multiline response is expanded into per-class CallForwardingControlResponse entries
		// by GenerateCFResultsFromCCResponses, with the reason flag false.
		mAT.sendCommandGetMultilineResponseAsync("AT+CCWA=1,2" + '\r', "+CCWA:", new Event(mListener, kEvent_CWQueryDone, 0, 0, completion) );
	}
	
	/*
	 reason : cfu, cfb, cfnr, cfnry
	 mode : disable, enable, query, register, erase
	 class : service class
	 dest : phone number to fwd to
	 */
	public void CallForwardingControl(int reason, int mode, String dest, int cls, int cf_time, Event completion) {
		// For example, reason 0, mode 3, dest "+1234", cls 1 and time 0 build
		// "AT+CCFC=0,3,\"+1234\",145,1\r". With no dest, mode 2 builds "AT+CCFC=0,2,,,1\r".
		StringBuffer cmd = new StringBuffer();
		cmd.append("AT+CCFC=");
		cmd.append(reason);
		cmd.append(',');
		cmd.append(mode);
		if (dest != null && dest.length() > 0) {
			cmd.append(',');
			cmd.append('\"');
			cmd.append(dest);
			cmd.append('\"');
			cmd.append(',');
			// The address type follows the number format: 145 when the number starts with '+',
			// which is the international form in 3GPP TS 27.007, and 129 otherwise.
			if (dest.charAt(0) == '+') {
				cmd.append(145);
			} else {
				cmd.append(129);
			}
		} else {
			cmd.append(',');
			cmd.append(',');
		}
		cmd.append(',');
		cmd.append(cls);
		
		// A zero time leaves the field out. A nonzero value is placed after two empty fields, so
		// 20 appends ",,,20" after the class.
		if (cf_time != 0) {
			cmd.append(',');
			cmd.append(',');
			cmd.append(',');
			cmd.append(cf_time);
		}
		cmd.append('\r');
		
		// Only mode 2 expects "+CCFC:" lines back and goes through the parsing handler. Every
		// other mode completes with no data.
		if (mode == 2) {
			mAT.sendCommandGetMultilineResponseAsync( cmd.toString(), "+CCFC:", new Event(mListener, kEvent_CFQueryDone, 0, 0, completion) );
		} else {
			mAT.sendCommandAsync( cmd.toString(), new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completion) );
		}
	}
	
	public void GetACM(Event completion) {
		// The response prefix has no colon. The handler decodes the quoted hex value into an
		// Integer.
		mAT.sendCommandGetResponseAsync("AT+CACM?\r", "+CACM", new Event(mListener, kEvent_GetACMDone, 0, 0, completion) );
	}
	
	public void GetAMM(Event completion) {
		mAT.sendCommandGetResponseAsync("AT+CAMM?\r", "+CAMM", new Event(mListener, kEvent_GetAMMDone, 0, 0, completion) );
	}
	
	public void ClearACM(String pin2, Event completion) {
		mAT.sendCommandAsync( "AT+CACM=\"" + pin2 + "\"\r", new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, completion) );
	}
	
	public void SetAMM(int limit, String pin2, Event completion) {
		
		/* format of arg is "xxxxxx" or "xxxxxx,\"pin2\"" */
		
		String limitstr = "\""+ATDriver.toHexString(limit, 6)+"\"";
		String cmd;
		if (pin2 == null) {
			cmd = "AT+CAMM="+limitstr+'\r';
		} else {
			cmd = "AT+CAMM="+limitstr+",\""+pin2+"\"\r";
		}
        mAT.sendCommandAsync( cmd, new Event (mListener, kEvent_AsyncNoResponseDone, 0, 0, completion) );
	}
	
	/**
	 * Turns +CCFC lines (reason true, five fields) or +CCWA lines (reason false, status and class
	 * only) into one CallForwardingControlResponse per set class bit. Lines with fewer than two
	 * fields are skipped.
	 */
	private final Vector GenerateCFResultsFromCCResponses(String lines[], boolean reason) 
		throws PhoneException
	{
		Vector v = new Vector();
		
		try {
			
			for (int i = 0; i < lines.length; i++) {
				Vector line;
				if (reason)
					line = ATDriver.parseResponseLine("iisii", lines[i]);
				else 
					line = ATDriver.parseResponseLine("ii", lines[i]);
				
				if (line != null && line.size() >= 2) {
					
					int cls = ((Integer)line.elementAt(1)).intValue();
					
					//loop through all class possibilities
					for (int clsmask = 0x1; clsmask <= cls; clsmask <<= 1) {					
						CallForwardingControlResponse cfr = new CallForwardingControlResponse();
						if ((cls & clsmask) > 0) {
							
							boolean a = false;
							
							if (1 == (((Integer)line.elementAt(0)).intValue())) {
								a = true;
							}
							
							cfr.active = a;
							cfr.service_class = clsmask;
							
							if (line.size() >=3) {
								cfr.number = (String)line.elementAt(2);
								// An empty number string is stored as null, so callers test only
								// for null.
								if (cfr.number.length() == 0) cfr.number = null;
							}
							
							if (line.size() >=4) {
								cfr.toa = ((Integer)line.elementAt(3));
							}
							
							if (line.size() >=5) {
								cfr.time_seconds = ((Integer)line.elementAt(4));
							}
							
							v.addElement(cfr);
						}
					}
				}
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
			throw new PhoneException(9);
		}
		return v;
	}
	
	public int GetHangupCauseCode()
		throws PhoneException
	{
		String line;
		try {
			line = mAT.sendCommandGetResponse("AT+CEER\r", "+CEER");
		} catch (ATDriverError e) {
			throw new PhoneException(e);
		}
		
		String word;
		try {
			// An empty parse result causes the out-of-range elementAt(0) that is caught here.
			word = (String)ATDriver.parseResponseLine("s", line).elementAt(0);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new PhoneException(9);
		}
			
		if (word == null) {
			throw new PhoneException(9);
		}
		
		// The text comparison ignores case, and only these exact phrases are matched. Two phrases
		// map to -1 and two map to 34, so a code does not identify a single phrase.
		if (word.equalsIgnoreCase("Re-establishment Barred")) {
			return -1;
		} else if (word.equalsIgnoreCase("No cause was given")) {
			return 16; //normal call clearing
		} else if (word.equalsIgnoreCase("The called number was busy")) {
			return 17;
		} else if (word.equalsIgnoreCase("The called number was unobtainable")) {
			return 22;
		} else if (word.equalsIgnoreCase("Invalid Number Format")) {
			return 28;
		} else if (word.equalsIgnoreCase("Facility Rejected")) {
			return 29;
		} else if (word.equalsIgnoreCase("The network was congested")) {
			return 34;
		} else if (word.equalsIgnoreCase("There was an authentication failure")) {
			return 49;
		} else if (word.equalsIgnoreCase("Incompatible Destination")) {
			return 88;
		} else if (word.equalsIgnoreCase("Recovery on Timer Expiry")) {
			return 102;
		} else if (word.equalsIgnoreCase("ACM limit exceeded")) {
			return -2;
		} else if (word.equalsIgnoreCase("There was no radio path available")) {
			return -1;
		} else if (word.equalsIgnoreCase("network out of order")) {
			return 34;
		} else {
			// Unknown text is logged and treated as 16, the same as "No cause was given".
			DEBUG.p("PhoneModemDriver: unrecognized CEER response: "+ word);
			return 16;
		}
	}
	
	/**
	 * The dial completion handler uses this to decide whether to reset the radio. Any failure to
	 * read the call list returns false, so that path goes on to reset.
	 */
	private final boolean CheckForIncomingCall()
	{
		try {
			DriverCallInfo[] dcis = GetActiveCallInfos();
			for (int i=0; i < dcis.length; i++) {
				// states 4 and 5: incoming and waiting
				if (dcis[i].state == 4 ||
				    dcis[i].state == 5) {
				    return true; // yes, at least one is in the incoming state
				}
			}
			return false; // no call is in the incoming state
		} catch (PhoneException e) {
			return false;
		}
	}
	
	public static void SelfTest()
	{
		// Each case parses a sample +CLCC line and passes it to Verify with the expected values. A
		// null parse is logged as a failure instead.
		DriverCallInfo info = DriverCallInfo.NewFromCLCCLine("+CLCC: 1,0,0,0,0,\"15550100123\",129");
		
		if (info == null)
			DEBUG.p("PhoneModemDriver.SelfTest FAIL: got null ci, expected result");
		else
			info.Verify(1, false, 0, "15550100123");
		
		info = DriverCallInfo.NewFromCLCCLine("+CLCC: 1,0,0,0,0,\"+15550100123\",145");
		
		if (info == null)
			DEBUG.p("PhoneModemDriver.SelfTest FAIL: got null ci, expected result");
		else
			info.Verify(1, false, 0, "+15550100123");
		
		// This case expects a '+' in front of a number that was sent without one, because its
		// address type is 145.
		info = DriverCallInfo.NewFromCLCCLine("+CLCC: 1,0,0,0,0,\"15550100123\",145");
		
		if (info == null)
			DEBUG.p("PhoneModemDriver.SelfTest FAIL: got null ci, expected result");
		else
			info.Verify(1, false, 0, "+15550100123");
		
		info = DriverCallInfo.NewFromCLCCLine("+CLCC: 1,0,0,0,0,\"*7001\",129");
		
		if (info == null)
			DEBUG.p("PhoneModemDriver.SelfTest FAIL: got null ci, expected result");
		else
			info.Verify(1, false, 0, "*7001");
		
		// This case, and the two after it, expect a null number: the number field is missing, is a
		// text notice, or is empty.
		info = DriverCallInfo.NewFromCLCCLine("+CLCC: 1,0,0,0,0");
		
		if (info == null)
			DEBUG.p("PhoneModemDriver.SelfTest FAIL: got null ci, expected result");
		else
			info.Verify(1, false, 0, null);
		
		info = DriverCallInfo.NewFromCLCCLine("+CLCC: 1,1,4,0,0,\"Number presentation restricted.\"");
		
		if (info == null)
			DEBUG.p("PhoneModemDriver.SelfTest FAIL: got null ci, expected result");
		else
			info.Verify(1, true, 4, null);
		
		info = DriverCallInfo.NewFromCLCCLine("+CLCC: 1,1,4,0,0,\"\"");
		
		if (info == null)
			DEBUG.p("PhoneModemDriver.SelfTest FAIL: got null ci, expected result");
		else
			info.Verify(1, true, 4, null);
	}

	/**
	 * Receives every async completion created by the driver. It unpacks the ATDriverAsyncResult
	 * and re-sends the caller's original Event stored in mUserArg.
	 */
	static class DriverListener extends Listener
	{
		final PhoneModemDriver owner;
		
		public boolean receiveEvent(Event ev) {
			switch (ev.type) {
			case kEventDialCompleted: {
				ATDriverAsyncResult res = (ATDriverAsyncResult)ev.argument;
				// Only a ModemErrorResult whose response exactly equals this text leads to a radio
				// reset, and only when no call is incoming or waiting.
				if (res.mError != null && res.mError instanceof ModemErrorResult
						&& ((ModemErrorResult)res.mError).response.equals("+CME ERROR: phone-adaptor link reserved")) {
					if (!owner.CheckForIncomingCall()) {
						DEBUG.p("Encountered bug #6187 (phone-adaptor link reserved during voice call), resetting radio\n");
						Hardware.hackResetRadio();
					} else {
						DEBUG.p("Phone-adaptor link reserved but incoming call; NOT resetting radio");
					}
				} else {
					// Any other outcome, whether success or a different error, sends the
					// AT+XMICCFG=2 command synchronously and ignores its errors.
					try {
						owner.mAT.sendCommand("AT+XMICCFG=2\r");
					} catch (ATDriverError e) {
					}
				}
				if (res.mUserArg != null) {
					Event ev2 = (Event)res.mUserArg;
					if (ev2 != null) {
						// Dial completions get the raw error as their argument (null on success),
						// not the AsyncResult that the other handlers build.
						ev2.argument = res.mError;
						sendEvent(ev2);
					}
				}
				return true;
			}
	        case EVENT_INIT_MODEM:
				try {
					// Each setup command has its own catch, so a ModemErrorResult from one does
					// not stop the rest. Any other ATDriverError ends the sequence and is dropped
					// by the outer catch.
					try {
						owner.mAT.sendCommand( "AT+CMEE=2\r" );
					} catch (ModemErrorResult e) {
						//ignore this specific error
					}
					
					//echo, result codes, verbose responses, no auto-answer
					try {
						owner.mAT.sendCommand( "ATE1Q0V1S0=0\r" );
					} catch (ModemErrorResult e) {
						//ignore this specific error
					}
					
					//enable clip
					try {
						owner.mAT.sendCommand( "AT+CLIP=1\r" );
					} catch (ModemErrorResult e) {
						//ignore this specific error
					}
		
					//enable call waiting
					try {
						owner.mAT.sendCommand( "AT+CCWA=1\r" );
					} catch (ModemErrorResult e) {
						//ignore this specific error
					}
					
					//enable supplementary notifications
					try {
						owner.mAT.sendCommand( "AT+CSSN=1,1\r" );
					} catch (ModemErrorResult e) {
						//ignore this specific error
					}

					try {
						owner.mAT.sendCommand( "AT+CGURC=1\r" );
					} catch (ModemErrorResult e) {
						//ignore this specific error
					}
					
					//set dtmf tone duration
					try {
						owner.mAT.sendCommand( "AT+VTD=3\r" );
					} catch (ModemErrorResult e) {
						//ignore this specific error
					}
				} catch (ATDriverError e) {
				}
				finally {
					// initSequenceComplete is called only on a private PhoneATDriver, never on the
					// shared system channel. Because it sits in finally, it runs even when setup
					// aborts.
					if (!Hardware.getPhoneInterface().doesRadioSupportFeature(1)) {
					    owner.mAT.initSequenceComplete();
					}
				}
				// After setup, a copy of the inherited reset event is sent, but only when that
				// event exists and has a listener.
				if (owner.mResetEvent != null && 
					owner.mResetEvent.getListener() != null) {
					Event reset = new Event(owner.mResetEvent);
					reset.sendToTarget();
				}
				return true;

	       case kEvent_AsyncNoResponseDone: {
		    	ATDriverAsyncResult res = (ATDriverAsyncResult)ev.argument;
		    	Event ev2 = (Event)res.mUserArg;
		    	if (ev2 == null) return true; //no completion...
		    	if (res.mError == null) {
		    		// The caller's original argument is kept as the first AsyncResult field. A
		    		// driver error is wrapped in a PhoneException as the third field.
		    		ev2.argument = new AsyncResult( ev2.argument, null, null);
		    	} else {
		    		ev2.argument = new AsyncResult( ev2.argument, null, new PhoneException(res.mError));
		    	}
		    	ev2.sendToTarget();
	       		return true;
		    } case kEvent_InterrogateCLIPDone: case kEvent_InterrogateCLIRDone: {
		    	ATDriverAsyncResult res = (ATDriverAsyncResult)ev.argument;
		    	Event ev2 = (Event)res.mUserArg;
		    	if (ev2 == null) return true; //no completion...
		    	try {
		    		if (res.mError == null) {
		    			int result[] = new int[2];
		    			Vector line;
		    			line = ATDriver.parseResponseLine("ii", (String)res.mResult);
		    			// A response that does not parse into exactly two integers gives a null
		    			// result array but no error.
		    			if (line == null || line.size() != 2) {
		    				result = null;
		    			} else {
		    				result[0] = ((Integer)line.elementAt(0)).intValue();
		    				result[1] = ((Integer)line.elementAt(1)).intValue();
		    			}
						ev2.argument = new AsyncResult(ev2.argument, result, null);
				} else {
						ev2.argument = new AsyncResult(ev2.argument, null, new PhoneException(res.mError));
				}
			} finally {
				// The finally block makes sure the caller is told even if a cast or parse above
				// throws.
				ev2.sendToTarget();
			}
			return true;
		    } case kEvent_InterrogateFacilityDone: {
		    	ATDriverAsyncResult res = (ATDriverAsyncResult)ev.argument;
		    	Event ev2 = (Event)res.mUserArg;
		    	if (ev2 == null) return true; //no completion...
		    	try {
		    		if (res.mError == null) {
			    		try {
										Vector line = ATDriver.parseResponseLine("i", (String)res.mResult);
			    					// On success, the facility status goes into the data field. A
			    					// response with no fields gives 0.
			    					ev2.data = ((Integer)line.elementAt(0)).intValue();
			    		} catch (ArrayIndexOutOfBoundsException e) {
			    			ev2.data = 0;
			    			}
			    		ev2.argument = new AsyncResult( ev2.argument, null, null);
		    		} else {
								// An error whose code is 2 is reported as data -1 with no
								// exception, rather than as a failure.
								if (res.mError.mCode == 2) {
									ev2.data = -1;
									ev2.argument = new AsyncResult( ev2.argument, null, null);
								} else {
									ev2.argument = new AsyncResult( ev2.argument, null, new PhoneException(res.mError));
								}
			    	}
		    	} finally {
		    		ev2.sendToTarget();
		    	}
		      return true;
		    } case kEvent_CFQueryDone:
		    	//fall through
		    case kEvent_CWQueryDone: {
		    	ATDriverAsyncResult res = (ATDriverAsyncResult)ev.argument;
		    	Event ev2 = (Event)res.mUserArg;
		    	String lines[] = (String[])res.mResult;
		    	if (ev2 == null) return true; //no completion...
		    	try {
			    	// The error checks run in order. Success with lines present parses them. An
			    	// error with lines present gives PhoneException(9). Missing lines wrap mError.
			    	if (res.mError == null && lines != null) {
			    		try {
								// The event type decides the line format: true for forwarding
								// queries (five fields) and false for call-waiting queries (two
								// fields).
								Vector v = owner.GenerateCFResultsFromCCResponses(lines, ev.type == kEvent_CFQueryDone);
			    			ev2.argument = new AsyncResult( ev2.argument, v, null);
			    		} catch (PhoneException e) {
			    			ev2.argument = new AsyncResult( ev2.argument, null, e);
			    		}
			    	} else if (lines != null) {
			    		ev2.argument = new AsyncResult( ev2.argument, null, new PhoneException(9));
			    	} else {
			    		ev2.argument = new AsyncResult( ev2.argument, null, new PhoneException(res.mError));
			    	}
		    	} finally {
		    		ev2.sendToTarget();
		    	}
		      return true;
		    } case kEvent_GetACMDone:
		    	//fall through
		    case kEvent_GetAMMDone: {
		    	ATDriverAsyncResult res = (ATDriverAsyncResult)ev.argument;
		    	String line = (String)res.mResult;
		    	Event ev2 = (Event)res.mUserArg;
		    	try {
						if (res.mError != null) {
							ev2.argument = new AsyncResult( ev2.argument, null, new PhoneException(res.mError));
			    	} else {
							Vector v = ATDriver.parseResponseLine( "s", line );
			    		if (v.size() == 1) { //string returned
			    			// Each decoded byte shifts the running value left by 8 bits. For
			    			// example, bytes 0x00, 0x01 and 0xF4 give 500.
			    			byte b[] = ATDriver.hexStringToByteArray((String)v.elementAt(0), 0, 6);
							int value = 0;
			    			for (int i = 0; i < b.length; i++) {
			    				value <<= 8;
			    				value |= (b[i] & 0xFF);
			    			}
								ev2.argument = new AsyncResult( ev2.argument, new Integer(value), null);
			    		} else {
								ev2.argument = new AsyncResult( ev2.argument, null, new PhoneException(9));
			    		}
			    	}
		    	} finally {
		    		ev2.sendToTarget();
		    	}
		      return true;
		    } default:
	    		return super.receiveEvent(ev);
	        }
	    }
		
		DriverListener( PhoneModemDriver owner )
		{
			this.owner = owner;
		}
		
		/**
		 * Create a Listener with an explicit dispatcher.
		 * @param d The dispatcher to use with the Listener.
		 * @see danger.app.Dispatcher
		 */
	  	DriverListener ( PhoneModemDriver owner, Dispatcher d ) {
			super( d );
			this.owner = owner;
		}
	}

	/**
	 * This AT driver runs on its own "telephone" channel and is used only when the radio lacks the
	 * shared system channel.
	 */
	static class PhoneATDriver extends ATDriver
	{
		final PhoneModemDriver owner;

		protected void onChannelAvailable() {
			// Posting EVENT_INIT_MODEM runs the same setup that the shared channel gets through
			// its registration.
			owner.mListener.sendEvent( new Event( owner.mListener, PhoneModemDriver.EVENT_INIT_MODEM ) );
		}

		PhoneATDriver( PhoneModemDriver owner, int flags )
		{
			super( flags, "telephone" );
			// owner is assigned before init() because onChannelAvailable dereferences
			// owner.mListener if it runs.
			this.owner = owner;
			init();
		}
	}
}
