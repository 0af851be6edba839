/*
 * Provides SMS debug logging and a developer console driven by commands from the platform's
 * service registry. The static bitmask sDebugOutputOptions decides which Print calls reach the
 * DEBUG log, and a registered SMSTestSuite can also receive a copy of chosen categories. Init
 * creates the single listener instance and registers it under "sms" and "smsat". receiveEvent then
 * passes "sms" payloads to HandleD2Command, which changes the bitmask or worker-thread options,
 * and sends "smsat" payloads straight to the AT driver as modem commands.
 */
package apps.sms;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.Listener;
import danger.app.Registrar;
import danger.system.ATDriverError;
import danger.system.Settings;
import danger.util.DEBUG;

class SMSDebug extends Listener implements SMSConstants
{
	/**
	 * Bitmask of enabled output categories; each bit is one of the values named in
	 * OutputOptionToString, such as 4 for AT driver output.
	 */
	private static int sDebugOutputOptions = 0;

	/**
	 * Single listener created by Init; while it is non-null, Init does nothing more.
	 */
	private static SMSDebug sInstance = null;
	
	// Used to record some test environment info
	private static SMSTestSuite sTestSuite = null;
	/**
	 * Bitmask of the categories that are also forwarded to sTestSuite; it only matters for
	 * messages that Print already sends to DEBUG.
	 */
	private static int sTestSuiteOutput = 0;

	// D2 Command commands
	private static int kCmd_D2Input	= 1000;
	/**
	 * These codes are passed to Registrar in Init and matched against inEvent.what in
	 * receiveEvent, so the two places must keep the same values.
	 */
	private static int kCmd_SMSAT	= 1100;

	/**
	 * Starts true, but the constructor sets it false and sets it true again only for the listed
	 * accounts; the "debug" console command can also change it.
	 */
	public static boolean DEBUG_BUILD = true;

	public static void AddOutputInfo(int aOption)
	{
		DEBUG.p("SMS: Set debug output option: " + OutputOptionToString(aOption));

		// OR-ing keeps the bits already set, so enabling a category twice has no further effect.
		sDebugOutputOptions = sDebugOutputOptions | aOption;
	}

	public static void RemoveOutputInfo(int aOption)
	{
		DEBUG.p("SMS: Unset debug output option: " + OutputOptionToString(aOption));

		// Clears only the given bits; any other enabled bits stay set.
		sDebugOutputOptions = sDebugOutputOptions & ~aOption;
	}

	public static void SetOutputInfo(int aOptions)
	{
		// Replaces the whole mask, so passing 0 turns off every category except option 1, which
		// Print always emits.
		sDebugOutputOptions = aOptions;
	}

	public static void Print(String aInfoMessage)
	{
		// Uses option 1, so these messages print whatever the mask holds.
		Print(1, aInfoMessage);
	}

	public static void Print(int aPrintOption, String aInfoMessage)
	{
		// Option 1 is always printed
		if ((aPrintOption == 1) ||
			(sDebugOutputOptions & aPrintOption) != 0)
		{
			DEBUG.p("SMS:" + aInfoMessage);

			// Forwarding is nested inside the print check, so the test suite receives a message
			// only if its category is enabled in both masks.
			if (sTestSuite != null && 
			   (sTestSuiteOutput & aPrintOption) != 0) {
				// Have SMSTestSuite print the message to a file
				sTestSuite.print(aInfoMessage);
			}
		}
	}

	public static void PrintLongString(String aInfoMessage)
	{
		// Because index 0 also meets the modulo test, an empty line is emitted first; for 130
		// characters the output is an empty line, 64, 64 and then 2 characters. An empty string
		// prints a single empty line.
		int iStrLength = aInfoMessage.length();
		String lineMessage = "";

		for (int i = 0 ; i < iStrLength ; i++)
		{
			if ((i % 64) == 0) // Print out 64 characters each line
			{
				DEBUG.p(lineMessage);

				lineMessage = "";
			}

			lineMessage += aInfoMessage.charAt(i);
		}

		DEBUG.p(lineMessage);
	}

	// Print stack trace
	public static void PrintStackTrace(Throwable inThrowable)
	{
		inThrowable.printStackTrace();
	}

	public static void SetTestSuite(SMSTestSuite aTestSuite, int aPrintOption)
	{
		sTestSuite = aTestSuite;
		sTestSuiteOutput = aPrintOption;
	}

	public static void CreateDemoData()
	{
		String pdu_string = "07812160551512F201000B916105423868F400001754747A0E4ACF416110BD3CA783DAE5F93C7C2EBB00";
		// Decodes a fixed PDU so that one sample message exists in the inbox.
		SMSPDUDecoder pdu_decoder = new SMSPDUDecoder(pdu_string);

		pdu_decoder.setSimSlot(1);
		pdu_decoder.setMessageStat(0);

		pdu_decoder.decode();

		// Construct the message object
		SMSMessageContainer new_message = new SMSMessageContainer(pdu_decoder);

		new_message.setFlag(64, true); // set this message as a demo message

		SMSFolderManager folder_man = SMSFolderManager.Instance();

		folder_man.addMessageToFolder(new_message, folder_man.getInboxFolder(), false, true);
	}

	/******************************************************************
	 * Listener superclass methods
	 ******************************************************************/

	public boolean receiveEvent(Event inEvent)
	{
		switch (inEvent.type)
		{
			// Every event of this type returns true whatever its code, so events with other codes
			// are consumed here and never reach the superclass.
			case -34: // from D2-Command
				if (inEvent.what == kCmd_D2Input)
				{
					byte[] buff = ((IPCIncoming)inEvent.argument).getMessage().findByteArray("usb_data");

					if (buff != null)
						HandleD2Command(new String(buff));
				}
				else if (inEvent.what == kCmd_SMSAT)
				{
					byte[] buff = ((IPCIncoming)inEvent.argument).getMessage().findByteArray("usb_data");

					if (buff != null)
					{
						try {
							DEBUG.p("+" + "smsat: " + new String(buff));
							// Appends a carriage return to end the modem command line; an
							// ATDriverError is logged and ignored, so the caller never sees the
							// failure.
							SMSWorkerThread.Instance().getATDriver().sendCommand(new String(buff) + '\r');
							DEBUG.p("-" + "smsat: " + new String(buff));
						}catch (ATDriverError ate)
						{
							DEBUG.p("smsat: ATDriver error");
						}
					}

				}

				return true;
		}

		return super.receiveEvent(inEvent);
	}

	/******************************************************************
	 * public static methods
	 ******************************************************************/

	/**
	 * Initialize the object
	 */
	public static void Init()
	{
		// Repeat calls are ignored, so the providers are registered only once.
		if (sInstance == null)
		{
			sInstance = new SMSDebug();

			Registrar.registerProvider("sms", sInstance, kCmd_D2Input);
			Registrar.registerProvider("smsat", sInstance, kCmd_SMSAT);
		}
	}

	/******************************************************************
	 * private methods
	 ******************************************************************/

	// Process D2 Command commands, which are basically send commands to the sms console
	private final void HandleD2Command(String aCommand)
	{
		// Splits at the first colon, so "setdebug:kATDriverOutput" gives command "setdebug" and
		// parameter "kATDriverOutput", which sets bit 4.
		int iParamStartIndex = aCommand.indexOf(":");
		String inCommand;

		if (iParamStartIndex > -1)
			inCommand = aCommand.substring(0, iParamStartIndex);
		else
			inCommand = aCommand;

		if (inCommand.equalsIgnoreCase("setdebug") == true)
		{
			// With no colon the index is -1 and substring(0) returns the whole text, so a bare
			// "setdebug" is read as its own parameter, matches no option and prints the usage
			// text.
			String inParam = aCommand.substring(iParamStartIndex + 1);

			if (inParam.equalsIgnoreCase("kStackTraceOutput") == true)
				AddOutputInfo(1);
			else if (inParam.equalsIgnoreCase("kMethodTraceOutput") == true)
				AddOutputInfo(2);
			else if (inParam.equalsIgnoreCase("kATDriverOutput") == true)
				AddOutputInfo(4);
			else if (inParam.equalsIgnoreCase("kWorkerThreadOutput") == true)
				AddOutputInfo(8);
			else if (inParam.equalsIgnoreCase("kPDUDecoderOutput") == true)
				AddOutputInfo(16);
			else if (inParam.equalsIgnoreCase("kPDUEncoderOutput") == true)
				AddOutputInfo(32);
			else if (inParam.equalsIgnoreCase("kMessageContainerOutput") == true)
				AddOutputInfo(64);
			else if (inParam.equalsIgnoreCase("kMessageParserOutput") == true)
				AddOutputInfo(128);
			else if (inParam.equalsIgnoreCase("kDatastoreOutput") == true)
				AddOutputInfo(256);
			else if (inParam.equalsIgnoreCase("kDebugBuildOutput") == true)
				AddOutputInfo(512);
			else if (inParam.equalsIgnoreCase("autoreply") == true)
			{
				// Changes an option held by the worker thread, not this class's mask.
				SMSWorkerThread.Instance().addDebugOption(65536);
			}
			else if (inParam.equalsIgnoreCase("debug") == true)
			{
				DEBUG_BUILD = true;
			}
			else
			{
				DEBUG.p("'send sms setdebug:<output>'");
				DEBUG.p("<kStackTraceOutput>, <kMethodTraceOutput>, <kATDriverOutput>,");
				DEBUG.p("<kWorkerThreadOutput>, <kPDUDecoderOutput>, <kPDUEncoderOutput>,");
				DEBUG.p("<kMessageContainerOutput>, <kMessageParserOutput>, <kDatastoreOutput>,");
				DEBUG.p("<kDebugBuildOutput>, <kModemEchoOutput>, <autoreply>");
				DEBUG.p("----");
			}
		}
		else if (inCommand.equalsIgnoreCase("unsetdebug") == true)
		{
			String inParam = aCommand.substring(iParamStartIndex + 1);

			if (inParam.equalsIgnoreCase("kStackTraceOutput") == true)
				RemoveOutputInfo(1);
			else if (inParam.equalsIgnoreCase("kMethodTraceOutput") == true)
				RemoveOutputInfo(2);
			else if (inParam.equalsIgnoreCase("kATDriverOutput") == true)
				RemoveOutputInfo(4);
			else if (inParam.equalsIgnoreCase("kWorkerThreadOutput") == true)
				RemoveOutputInfo(8);
			else if (inParam.equalsIgnoreCase("kPDUDecoderOutput") == true)
				RemoveOutputInfo(16);
			else if (inParam.equalsIgnoreCase("kPDUEncoderOutput") == true)
				RemoveOutputInfo(32);
			else if (inParam.equalsIgnoreCase("kMessageContainerOutput") == true)
				RemoveOutputInfo(64);
			else if (inParam.equalsIgnoreCase("kMessageParserOutput") == true)
				RemoveOutputInfo(128);
			else if (inParam.equalsIgnoreCase("kDatastoreOutput") == true)
				RemoveOutputInfo(256);
			else if (inParam.equalsIgnoreCase("kDebugBuildOutput") == true)
				RemoveOutputInfo(512);
			else if (inParam.equalsIgnoreCase("autoreply") == true)
			{
				SMSWorkerThread.Instance().removeDebugOption(65536);
			}
			else if (inParam.equalsIgnoreCase("debug") == true)
			{
				DEBUG_BUILD = false;
			}
			else
			{
				DEBUG.p("'send sms unsetdebug:<output>'");
				DEBUG.p("<kStackTraceOutput>, <kMethodTraceOutput>, <kATDriverOutput>,");
				DEBUG.p("<kWorkerThreadOutput>, <kPDUDecoderOutput>, <kPDUEncoderOutput>,");
				DEBUG.p("<kMessageContainerOutput>, <kMessageParserOutput>, <kDatastoreOutput>,");
				DEBUG.p("<kDebugBuildOutput>, <kModemEchoOutput>, <autoreply>");
				DEBUG.p("----");
			}
		}
		// clear debug flags
		else if (inCommand.equalsIgnoreCase("cleardebug") == true)
		{
			// Clears only the output mask; DEBUG_BUILD, the worker-thread options and the
			// test-suite setting are left unchanged. Commands that match no branch are ignored
			// silently.
			SMSDebug.SetOutputInfo(0);
		}
		else if (inCommand.equalsIgnoreCase("init") == true)
		{
			DEBUG.p("SMS: Calling SMSWorkerThread.initialize()");
			SMSWorkerThread.Instance().initialize(null);
		}
	}

	// Used to print out the option string
	private static final String OutputOptionToString(int aOption)
	{
		// Matches only single-bit values; any combination or other value falls through to "unknown
		// option".
		switch (aOption)
		{
			case 1		:	return "kStackTraceOutput";
			case 2		:	return "kMethodTraceOutput";
			case 4		:	return "kATDriverOutput";
			case 8		:	return "kWorkerThreadOutput";
			case 16		:	return "kPDUDecoderOutput";
			case 32		:	return "kPDUEncoderOutput";
			case 64		:	return "kMessageContainerOutput";
			case 128	:	return "kMessageParserOutput";
			case 256	:	return "kDatastoreOutput";
			case 512	:	return "kDebugBuildOutput";
	    }
	
	    return "unknown option";
	}

	// Constructor; developer accounts get debug output enabled
	private SMSDebug()
	{
		// If getUserName returns null, the first equalsIgnoreCase call throws
		// NullPointerException, which is caught, so DEBUG_BUILD stays false and no options are
		// added.
		DEBUG_BUILD = false;
		String userName = Settings.getUserName();

		try
		{
			if (userName.equalsIgnoreCase("dev_alpha") == true ||
			userName.equalsIgnoreCase("dev_bravo") == true ||
			userName.equalsIgnoreCase("dev_charlie") == true ||
			userName.equalsIgnoreCase("dev_delta") == true ||
			userName.equalsIgnoreCase("dev_echo") == true ||
			userName.equalsIgnoreCase("dev_foxtrot") == true)
			{
				// 29 is 16+8+4+1, which enables PDU decoder, worker thread, AT driver and stack
				// trace output.
				AddOutputInfo(29);

				DEBUG_BUILD = true;
			}
		}
		catch (NullPointerException npe) {}
	}
}
