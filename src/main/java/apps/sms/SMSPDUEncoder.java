package apps.sms;

import danger.system.ATDriver;

/**
 * Builds an SMS-SUBMIT PDU as a hex string. The result is cached until setUserData is called
 * again.
 */
public class SMSPDUEncoder implements SMSConstants
{
	private StringBuffer mBuffer;
	private boolean mEncoded = false;
	private String mDestinationAddress;
	private String mSmscAddress;
	private int mSmscAddressType;
	private boolean mReplyPath;
	private String mUserData;

	public final void setDestinationAddress (String address)
	{
		mDestinationAddress = address;
	}

	public final void setSmscAddress (String address, int addressType)
	{
		mSmscAddress = address;
		mSmscAddressType = addressType;
	}

	public final void setReplyPath (boolean isOn)
	{
		mReplyPath = isOn;
	}

	public final void setUserData (String data)
	{
		mUserData = data;
		// Only this setter clears the cache. The other setters take effect at the next encode
		// after new user data.
		mEncoded = false;
	}

	//
	// Returns the encoded PDU string
	//
	public final String getEncodedString()
	{
		if (!mEncoded)
			encodeData();

		return mBuffer.toString();
	}

	private final void encodeData ()
	{
		// A local copy of mDestinationAddress loses its '+' and gains its 'F' pad. An empty or null
		// address or user data throws, is logged, and leaves mEncoded false.
		try
		{
			// Create a string buffer to hold encoded data bytes
			mBuffer = new StringBuffer();

			// If no service center number is to be included in the PDU...
			if ( (SMSSettings.Instance().getUseServiceCenterNumber() == 0)
				&&(mSmscAddress == null) )
			{
				// A single 00 octet is a zero-length service centre field, so the modem uses its
				// stored service centre.
				mBuffer.append (ATDriver.toHexString(0x00, 2));
			}
			else
			{
				// Set the type of addressing to an unknown value
				int addressType = 0x81;
				// When mSmscAddress is set, its own address type replaces the one chosen from the
				// '+' test.
				String address;

				// Use the SMS message specific SMSC if non-null
				if (mSmscAddress != null)
					address = mSmscAddress;
				else
					address = SMSSettings.Instance().getServiceCenterNumber();

				// If the first character in the service center number
				//is a '+'...
				if (address.charAt(0) == '+')
				{
					// Remove the plus sign from the address
					address = address.substring(1);

					// Set the address type to telephony
					addressType = 0x91;
				}

				// Use the SMS message specific address if non-null
				if (mSmscAddress != null)
					addressType = mSmscAddressType;

				// If the address consists of an odd number of digits...
				if ((address.length() % 2) == 1)
				{
					// Pad the address with the "F" digit
					address = address + 'F';
				}
				// Length byte counts the type octet plus digit octets: 7 digits padded to 8 give
				// (8 + 2) / 2 = 5.
				address = SMSPDUDecoder.swapNibbles(address);

				// The total length of the address is the size of the digits
				//plus 2 (the length of the "length and typoe" bytes)
				int addressLength = (address.length() + 2) / 2;

				// Append the address-length byte
				mBuffer.append( ATDriver.toHexString(addressLength, 2) );

				// Append the address-type byte
				mBuffer.append( ATDriver.toHexString(addressType, 2) );

				// Append the address digits
				mBuffer.append(address);
			}

			// First octet of the SMS-SUBMIT PDU
			int c = 0x00 | 0x01 | 0x00 | 0x10 | 0x00 | 0x00;

			// If reply path was requested...
			c |= (mReplyPath ? 0x80 : 0x00);

			// Append the byte
			mBuffer.append( ATDriver.toHexString(c, 2) );

			// Field 1: Message Reference
			mBuffer.append( ATDriver.toHexString(0x00, 2) );

			// Set the address-type to be an unknown network number
			int destAddressType = 0x81;
			String destAddress = mDestinationAddress;

			// If the first character in the destination address
			//is a '+'...
			if (destAddress.charAt(0) == '+')
			{
				// Remove the plus sign from the destination address
				destAddress = destAddress.substring(1);

				// Set the address type to telephony
				destAddressType = 0x91;
			}

			// Determine the length (in digits) of the destination address
			int destAddressLength = destAddress.length();

			// If the destination address consists of an odd number of digits...
			if ((destAddressLength % 2) == 1)
			{
				// Pad the address with the "F" digit
				destAddress += 'F';
			}

			// Swap the nibbles of the address
			String swappedDest = SMSPDUDecoder.swapNibbles(destAddress);

			// Field 2: The destination address length byte
			mBuffer.append( ATDriver.toHexString(destAddressLength, 2) );

			// Field 3: The type of destination address
			mBuffer.append( ATDriver.toHexString(destAddressType, 2) );

			// Field 4: The destination address digits
			mBuffer.append(swappedDest);

			// Field 5: Protocol Identifier
			mBuffer.append( ATDriver.toHexString(0x00, 2) );

			// Field 6: Data Coding Scheme (0 = 7-bit Alphabet)
			mBuffer.append( ATDriver.toHexString(0x00, 2) );

			// Field 7: Validity Period
			int validityPeriod = 166;
			// 166 plus the setting; a setting of 1 gives 167, hex A7.
			validityPeriod += SMSSettings.Instance().getMessageValidityPeriod();
			mBuffer.append( ATDriver.toHexString(validityPeriod, 2) );

			// Field 8: Encode the user data in 8-bit format
			String userData = ATDriver.encode7bitTo8BitString(mUserData);

			// Field 8: Number of septets in the user data part of the message
			int messageLength = 0;

			// Get the length of the original message
			int rawMessageLength = mUserData.length();

			// For every character in the message...
			for (int i = 0; i < rawMessageLength; i++)
			{
				// Extended characters take 2 septets (such as [ and {)
				if (ATDriver.isExtendedCharacter(mUserData.charAt(i)))
				{
					// Increment by one to count the first part of the escape
					messageLength += 1;
				}

				// Increment the message length
				messageLength += 1;
			}
			// Counts septets, not encoded octets: "a{b" is 3 characters but 4 septets, because '{'
			// needs an escape septet.
			mBuffer.append( ATDriver.toHexString(messageLength, 2) );

			// Field 9: User data encoded with 7-bit alphabet
			mBuffer.append(userData);
			// Set only after every field is appended, so after a failure the next getEncodedString
			// encodes again.
			mEncoded = true;
		}
		catch (Exception e)
		{
			SMSDebug.Print(1,"SMSPDUEncoder.EncodeData() caught exception = " + e);
			SMSDebug.Print(1,"*** SHOW MORGAN ***");
			e.printStackTrace();
			mBuffer = new StringBuffer();
		}
	}
}
