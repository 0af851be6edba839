package apps.sms;

import danger.system.ATDriver;
import danger.system.ATDriverError;
import danger.system.Hardware;
import danger.system.ModemErrorResult;
import danger.system.Phone;

import java.util.Vector;

/**
 * Wraps the SMS AT commands. Modem errors and driver errors come back inside an
 * SMSResponseContainer result code instead of being thrown.
 */
class SMSRadio implements SMSCommands, SMSConstants
{
	private static final int kResponseNone = 0;
	private static final int kResponseOneLine = 1;
	private static final int kResponseMultiLine = 2;
	private static final int kResponseMultiLinePDU = 3;

	private ATDriver mAT;

	/**
	 * Returns the shared driver itself, so callers send on the same port.
	 */
	public final ATDriver getATDriver()
	{
		return mAT;
	}

	//
	//----- AT commands -----
	//
	
	// At the radio level, enable modem messages asking for detailed error information
	public void setModemErrorFormat()
	{
		try {
			// Failure is ignored so that setup continues on radios that reject this command.
			mAT.sendCommand("AT+CMEE=2\r");
		}
		catch (ATDriverError error) {
			// Ignore failure
		}
	}

	public void setTMobileSmscHack()
	{
		try {
			// Failure is ignored, as in setModemErrorFormat.
			mAT.sendCommand("AT+SMSSCC=1\r");
		}
		catch (ATDriverError error) {
			// Ignore failure
		}
	}
	
	
	/**
	 *	AT+CSMS=? Returns the SMS messaging services that the phone supports
	 *	@return SMSResponseContainer
	 */
	public SMSResponseContainer getAvailableMessageServices()
	{
		return sendSmsCommand(
			"AT+CSMS=?\r",
			"+CSMS",
			"iiii",
			kResponseOneLine);
	}

	/**
	 *	AT+CSMS=n  Selects the messaging service
	 *	@return SMSResponseContainer
	 */
	public SMSResponseContainer selectMessageService (int n)
	{
		return sendSmsCommand(
			"AT+CSMS=" + n + '\r',
			"+CSMS",
			"iii",
			kResponseOneLine);
	}
	
	/**
	 *	AT+CPMS=? Returns the available message storage areas
	 *	@return SMSResponseContainer
	 */
	public SMSResponseContainer getAvailableMessageStorage()
	{
		return sendSmsCommand(
			"AT+CPMS=?\r",
			"+CPMS",
			"sss",
			kResponseOneLine);
	}

	/**
	 *	AT+CPMS="x","x","x"
	 *  Uses the given storage area for reading, writing and receiving messages.
	 */
	public SMSResponseContainer setPreferredMessageStorage (String str)
	{
		// The same storage is used for all three memory slots. The reply is parsed as six
		// integers.
		return sendSmsCommand(
			"AT+CPMS=\""
				+ str + "\",\""
				+ str + "\",\""
				+ str + "\"\r",
			"+CPMS",
			"iiiiii",
			kResponseOneLine);		
	}

	/**
	 *	AT+CNMI=<mode>,<mt>,<bm>,<ds>,<bfr>
	 *  Sets how new messages are presented to the TE.
	 */
	public SMSResponseContainer setNewMessageIndication(String mode, String mt, String bm, String ds, String bfr)
	{
		String command = "AT+CNMI=" + mode + ',' + mt + ',' + bm + ',' + ds + ',' + bfr + '\r';
		return sendSmsCommand(
			command,
			null,
			null,
			kResponseNone);
	}


	/**
	 *	AT+CMGF=? Returns the message formats supported (e.g. PDU and text mode)
	 *	@return SMSResponseContainer
	 */
	public SMSResponseContainer getAvailableMessageFormats()
	{
		return sendSmsCommand(
			"AT+CMGF=?\r",
			"+CMGF",
			"ii",
			kResponseOneLine);				
	}


	/**
	 *	AT+CMGF=n (n is 0 or 1) Selects PDU (n=0) or text (n=1) format for SMS messages
	 *	@return SMSResponseContainer 
	 */
	public SMSResponseContainer setMessageFormat(int n)
	{
		String command = "AT+CMGF=" + n + '\r';
		return sendSmsCommand(
			command,
			null,
			null,
			kResponseNone);		
	}


	//
	//----- SMS commands provided with ATDriver -----
	//
	
	
	/**
	 *	AT+CMGL=4 lists all messages
	 *	@return SMSResponseContainer
	 */
	public SMSResponseContainer listSmsMessages()
	{
		return listSmsMessages(4);
	}

	/**
	 *	AT+CMGL=<#>
	 *  List PDU SMS Messages with the given status (4 = all)
	 *	@return SMSResponseContainer
	 */
	public SMSResponseContainer listSmsMessages (int n)
	{
		String command = "AT+CMGL=" + n + '\r';
		return sendSmsCommand(
			command,
			"+CMGL",
			null,
			kResponseMultiLinePDU);
	}

  /**
	* Read one message from the SIM card. 
  	* AT+CMGR=x
	* return SMSResponseContainer
  **/
	public SMSResponseContainer readMessageInSlot(int slot)
	{
		String command = "AT+CMGR=" + slot + '\r';
		return sendSmsCommand(
			command,
			"+CMGR",
			null,
			kResponseMultiLinePDU);
	}


  /**
   * AT+CMGD=x Delete the message at location x.
   * return SMSResponseContainer
   **/

	public SMSResponseContainer deleteMessageInSlot(int slot)
	{
		String command = "AT+CMGD=" + slot + '\r';
		return sendSmsCommand(
			command,
			null,
			null,
			kResponseNone);
	}


 	/**
	*	AT+CMSS=x Send the stored message at location x.
  	*	return SMSResponseContainer
	*/
	public SMSResponseContainer sendMessageInSlot(int slot)
	{
		String command = "AT+CMSS=" + slot + '\r';
		return sendSmsCommand(
			command,
			"+CMSS",
			"i",
			kResponseOneLine);
	  }    


	// Sends a message that was properly PDU-encoded by SMSPDUEncoder
	public SMSResponseContainer sendPDUMessage(String PDUMessage)
	{
		// The +CMGS length excludes the service centre field, whose octet count is in the first
		// two digits. With prefix "07" and 60 characters: 7 * 2 + 2 = 16, so (60 - 16) / 2 = 22
		// octets.
		int smscLength = (Integer.parseInt( PDUMessage.substring(0, 2), 16) * 2) + 2;
		int PDULength = (PDUMessage.length() - smscLength) / 2;

		// Send AT+CMGS command then PDUMessage
		String command = "AT+CMGS=" + PDULength + '\r';
		return sendSmsSendOrStoreCommand(
			command,
			"+CMGS",
			"s",
			PDUMessage);
	}


	// Stores a message that was properly PDU-encoded by SMSPDUEncoder
	public SMSResponseContainer storePDUMessage(String PDUMessage)
	{
		// Same rule as sendPDUMessage: a "00" prefix with 50 characters gives (50 - 2) / 2 = 24.
		int smscLength = (Integer.parseInt( PDUMessage.substring(0, 2), 16) * 2) + 2;
		int PDULength = (PDUMessage.length() - smscLength) / 2;

		// Send AT+CMGW command then PDUMessage
		String command = "AT+CMGW=" + PDULength + '\r';
		return sendSmsSendOrStoreCommand(
			command,
			"+CMGW",
			"i",
			PDUMessage);
	}

	//
	//---genericAT Command Processing Functions ----
	//
	
	public SMSResponseContainer sendSmsCommand (String command, String prefix, String tokenPattern, int responseType)
	{
		// Stays null when a ModemErrorResult matches none of the three prefixes, so callers can
		// receive null.
		SMSResponseContainer container = null;

		try
		{
			switch (responseType)
			{
			case kResponseNone:
			{
				// No data is expected, so the container only marks success.
				mAT.sendCommand(command);

				// Add a placeholder response to the container
				container = new SMSResponseContainer(1);
			}
				break;

			case kResponseOneLine:
			{
				String line = mAT.sendCommandGetResponse(command, prefix);
				container = new SMSResponseContainer(1);
				if (tokenPattern == null)
				{
					container.addToken(line);
				}
				else
				{
					// One pattern letter per field, e.g. "iii". A null pattern stores the raw line
					// as a single token.
					Vector vector = ATDriver.parseResponseLine(tokenPattern, line);
					container.setTokens(vector);
				}
			}
				break;				

			case kResponseMultiLine:
			{
				String [] responses = mAT.sendCommandGetMultilineResponse(
					command, prefix);
				container = new SMSResponseContainer(1);
				for (int i = 0; i < responses.length; i++)
				{
					container.addToken(responses[i]);
				}
			}
				break;

			case kResponseMultiLinePDU:
			{
				String[] responses=mAT.sendCommandGetMultilinePlusPDUResponse(
					command,
					prefix);

				container = new SMSResponseContainer(1);
				for (int i = 0; i < responses.length; i++)
				{
						container.addToken(responses[i]);
				}
			}
				break;

			default:
				// An unknown responseType is caught by neither handler and reaches the caller.
				throw new RuntimeException("undefined responseMode value");
			}
		}
		catch (ModemErrorResult result)
		{
			// If result.response is a CMS error line...
			if (result.response.startsWith("+CMS ERROR:"))
			{
				// Add a CMS error response to the container
				container = new SMSResponseContainer(-2);

				// Parse the actual error number from the error response like:
				//	"+CMS ERROR: 332"
				Vector vect = ATDriver.parseResponseLine("i", result.response);
				// Tokens are set before the parse result is checked. A failed parse still has
				// result -2 but no error code or string.
				container.setTokens(vect);
				container.setResult(-2);
				if ((vect != null) && (vect.size() > 0))
				{
					if (vect.elementAt(0) instanceof Integer)
					{
						int errorCode = ((Integer)container.getTokens().elementAt(0)).intValue();
						container.setErrorCode(errorCode);
						String errorString = cmsErrorCodeToString(container.getErrorCode());
						container.setErrorString(errorString);
					}
				}
			}
			// Not a CMS error
			else if (result.response.startsWith("ERROR")
				||(result.response.startsWith("+CME ERROR:")))
			{
				// Add a generic error response to the container
				container = new SMSResponseContainer(-1);
			}
		}
		catch (ATDriverError error)
		{
			// Add an error response to the container
			container = new SMSResponseContainer(-3);
			container.setATDriverError(error);
		}
		
		return container;
	}


	/**
	 * Same error mapping as sendSmsCommand. userData carries the PDU string passed in by
	 * sendPDUMessage or storePDUMessage.
	 */
	public SMSResponseContainer sendSmsSendOrStoreCommand (String command, String prefix, String tokenPattern, String userData)
	{
		SMSResponseContainer container = null;

		try
		{
			String response = mAT.sendSMSCommandGetResponse(command, prefix, userData);
			container = new SMSResponseContainer(1);
			if (tokenPattern == null)
			{
				container.addToken(response);
			}
			else
			{
				Vector vector = ATDriver.parseResponseLine(tokenPattern, response);
				container.setTokens(vector);
			}
		}
		catch (ModemErrorResult result)
		{
			// If result.response is a CMS error line...
			if (result.response.startsWith("+CMS ERROR:"))
			{
				// Add a CMS error response to the container
				container = new SMSResponseContainer(-2);

				// Parse the actual error number from the error response like:
				//	"+CMS ERROR: 332"
				Vector vect = ATDriver.parseResponseLine("i", result.response);
				container.setTokens(vect);
				container.setResult(-2);
				if ((vect != null) && (vect.size() > 0))
				{
					if (vect.elementAt(0) instanceof Integer)
					{
						int errorCode = ((Integer)container.getTokens().elementAt(0)).intValue();
						container.setErrorCode(errorCode);
						String errorString = cmsErrorCodeToString(container.getErrorCode());
						container.setErrorString(errorString);
					}
				}
			}
			// Not a CMS error
			else if (result.response.startsWith("ERROR")
				||(result.response.startsWith("+CME ERROR:")))
			{
				// Add a generic error response to the container
				container = new SMSResponseContainer(-1);
			}
		}
		catch (ATDriverError error)
		{
			// Add an error response to the container
			container = new SMSResponseContainer(-3);
			container.setATDriverError(error);
		}
		
		return container;
	}
	
	//
	//---Generic SMS Function --
	//

	private final String cmsErrorCodeToString (int code)
	{
		// Maps +CMS ERROR codes to text. 512 shares 314's text, and unlisted codes get a fixed
		// fallback, so the result is never null.
		switch (code)
		{
			case 300:
				return "ME failure";
		
			case 301:
				return "SMS service of ME reserved";
		
			case 302:
				return "operation not allowed";
		
			case 303:
				return "operation not supported";
		
			case 304:
				return "invalid PDU mode parameter";
		
			case 305:
				return "invalid text mode parameter";
		
			case 310:
				return "SIM not inserted";
		
			case 311:
				return "SIM PIN required";
		
			case 312:
				return "PH-SIM PIN required";
		
			case 313:
				return "SIM failure";
		
			case 314:
				return "SIM busy";
		
			case 315:
				return "SIM wrong";
		
			case 316:
				return "SIM PUK required";
		
			case 317:
				return "SIM PIN2 required";
		
			case 318:
				return "SIM PUK2 required";
		
			case 320:
				return "memory failure";
		
			case 321:
				return "invalid memory index";
		
			case 322:
				return "memory full";
		
			case 330:
				return "SMSC address unknown";
		
			case 331:
				return "no network service";
		
			case 332:
				return "network timeout";
		
			case 340:
				return "no +CNMA acknowledgement expected";
		
			case 500:
				return "unknown error";
		
			case 512:
				return "SIM busy";
		
			default:
				return "no matching error string";
		}
	}

	public SMSRadio(int radioType) throws Exception
	{
		// If the radio supports feature 1...
		Phone phone = Hardware.getPhoneInterface();
		// Radios with feature 1 share the sys-port driver, if there is one. Otherwise every
		// SMSRadio opens its own MyATDriver, and the constructor may throw.
		if (phone.doesRadioSupportFeature(1) && phone.getSysATDriver() != null)
		{
			// Get the ATDriver connected to the sys port
			mAT = phone.getSysATDriver();
		}
		else
		{
			// Otherwise open a dedicated ATDriver
			mAT = new MyATDriver(radioType);
		}
	}
}
