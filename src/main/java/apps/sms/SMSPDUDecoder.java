package apps.sms;

import danger.internal.Date;
import danger.internal.TimeZone;
import danger.system.ATDriver;
import danger.system.Hardware;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.Vector;

public class SMSPDUDecoder implements Comparable, SMSConstants
{	
	/**
     * This function compares SMSPDUDecoders by their simslot and
     * PDU contents. If the messages are equal the function will
     * return true.
     */
    public boolean equals(SMSPDUDecoder other)
    {
        // If messages are not on the same slot they can't be equal.
        if(this.getSimSlot() != other.getSimSlot())
            return false;

        // If the same, they must have equivalent buffer.
        if(this.getBuffer().equals(other.getBuffer()) == false)
            return false;

        // They are equal...
        return true;
    }
	
	/**
     * Orders parts of the same concatenated message by their sequence
     * number. A negative value means this part comes before the incoming
     * one, a positive value that it comes after it.
     *
     * Note: Only concatenated messages will perform this comparison,
     * anything else compares as equal.
     */
    public int compareTo(Object o)
    {
        if(mIsConcatenatedMessage && (o instanceof SMSPDUDecoder))
        {
            SMSPDUDecoder incomingPDU = (SMSPDUDecoder)o;

            if(incomingPDU.getConcatenationReferenceNumber() != mConcatenationReferenceNumber)
                return 0;

            return mConcatenationSequenceNumber-incomingPDU.getConcatenationSequenceNumber();
        }
        return 0;
    }
	
	// This is the method where we set the buffer
    // that will be parsed by the decoder. Once it's set
    // the decoder needs to be told to decode it before
    // any information can be extracted from it.
    public void setBuffer(String newBuffer)
    {
        mIndex = 0;
        mBuffer = newBuffer;
        mHasBeenDecoded = false;
		
		mMessageStat = -1;
		mSimSlot = -1;

        /* Initialize all variables to an unknown state. */

        // Service center address information
        mSmscAddressType = -1;
        mSmscAddressLength = 0;
        mSmscAddress = "";

        // Message-Type-Indicator information
        mMessageTypeIndicator = -1;
        mMessageType = -1;

        // More-Messages-To-Send
        mMoreMessagesToSend = false;

        // Validity Period information
        mValidityPeriodFormat = -1;
        mValidityPeriod = -1;

        // Status Report information
        mStatusReportIndication = -1;
        mStatusReportRequest = -1;

        // Message-Reference
        mMessageReference = -1;

        // Originating Address
        mOriginatingAddress = "";
        mOriginatingAddressType = -1;
        mOriginatingAddressNumberingPlan = -1;
        mOriginatingAddressLength = 0;

        // Destinataion Address
        mDestinationAddress = "";
        mDestinationAddressType = -1;
        mDestinationAddressNumberingPlan = -1;
        mDestinationAddressLength = 0;

        // Protocol Identifier
        mProtocolIdentifier = -1;

        // Data Encoding Scheme
        mDataEncodingScheme = -1;
        mDataCodingGroup = 0;
        mEncodingAlphabet = -1;
        mCompressedText = -1;
        mDiscardMessage = false;
        mMessageClass = -1;
        mMessageWaitingType = -1;
        mMessageWaitingActivation = -1;

        // Service Center Time Stamp
        mTimeStamp = "";
        mDate = null;

        // User Data Header
        mUserDataHeaderPresent = false;
        mUserDataHeaderLength = 0;
        mUserDataHeader = "";

        // User Data
        mUserDataLength = 0;
        mUserData = "";
        mUserDataType = 0;

        // Concatenated Message Information
        mIsConcatenatedMessage = false;
        mConcatenationReferenceNumber = -1;
        mConcatenationSequenceNumber = -1;
        mTotalConcatenationParts = 1;

        // This section deals ports and our smart messaging port 'protocol'.
        mDestinationPort = -1;
        mOriginatorPort = -1;
    }


    /**
     * End users call this function to decode a PDU buffer. When
     * finished with the decoding information can be extracted using
     * the appropriate methods.
     */
    public void decode()
    {	
		try
		{
			// If the message has already been decoded, we return
			if(mHasBeenDecoded)
				return;
	        
			mIndex = 0;

	       	// Parse the information
	        parseSMSCInformation();
			parseMessageTypeIndicator();
	
	       	// Since the 1st octet, the Message-Type-Indicator, has information
	        // about the type of the message, we use this information to decode the
	        // rest of the PDU based on the type.
	        if(mMessageType == 0)
	        {
	        	parseOriginatingAddress();
	        	parseProtocolIdentifier();
	        	parseDataCodingScheme();
	            parseServiceCenterTimeStamp();
				parseUserData();
	            parseCPSHFormatMWI();
	        }
	        else if(mMessageType == 1)
	        {
	            parseMessageReference();
	        	parseDestinationAddress();
	            parseProtocolIdentifier();
	            parseDataCodingScheme();
				parseValidityPeriod();
	            
	        	parseUserData();	        	
	        }
	
			if(SMSDebug.DEBUG_BUILD)
				printToStream();
			mHasBeenDecoded = true;
		} 
		catch (Exception e)
		{
			SMSDebug.Print(1, "SMSPDUDecoder.decode() caught exception = " + e);
			SMSDebug.Print(1, "*** SHOW KENNY ***");
			SMSDebug.Print(1, "Buffer:\"" + mBuffer + '"');
			e.printStackTrace();
		}
        
    }

	/**
	 * Returns the message stat, or -1 if none has been set.
	 */
	public final int getMessageStat()
	{
		return mMessageStat;		
	}
	
	public final void setMessageStat(int stat)
	{
		mMessageStat = stat;		
	}
	
	/** Returns the SIM Slot this message is associated with */
	public final int getSimSlot()
	{
		return mSimSlot;		
	}

	public final void setSimSlot(int i)
	{
		mSimSlot = i;		
	}
	
    /**
	 * Returns the total length of the SMSC information field
	 */
	public final int getSmscAddressLength()
	{
		return mSmscAddressLength;		
	}
	
	/**
	 * Returns the type of the SMSC address.
	 */
	public final int getSmscAddressType()
	{
		return mSmscAddressType;		
	}
	
	/**
	 * Returns the SMSC address
	 */
	public final String getSmscAddress()
	{
		return mSmscAddress;		
	}
	
	/**
	 * Returns the type of message: 0 for a deliver and 1 for a submit message.
	 * Any other value means we don't know what type of message this is.
	 */
	public final int getMessageType()
	{
		return mMessageType;
	}
	
	/**
	 * Returns the message class: 0 to 3, 4 if the data coding scheme gives no
	 * class, or -1 if it is unknown.
	 */
	public final int getMessageClass()
	{
        return mMessageClass;
	}
	
	/**
     * Returns the destination port taken from the user data header or
     * the smart message header, or -1 if no port was specified. The
     * destination port defines the application for which the message
     * is intended.
     */
    public final int getDestinationPort()
    {
        return mDestinationPort;
    }
	
	/**
     * Returns type of an address that UI is supposed to display:
     * the originating address type for a deliver message and the
     * destination address type otherwise.
     */
    public final int getDisplayAddressType()
    {
		if(getMessageType() == 0)
            return getOriginatingAddressType();
        else
        	return getDestinationAddressType();	        
    }

    /**
     * Returns the stringified address of the message
     */
    public final String getDisplayAddress()
    {
        if(getMessageType() == 0) {
        	return getOriginatingAddress();
        } else {
        	return getDestinationAddress();
        }
    }
	
	/**
	 * Returns the type of the originating address
	 */
	public final int getOriginatingAddressType()
	{
		return mOriginatingAddressType;	
	}
	
	/**
	 * Returns the originating address.
	 */
	public final String getOriginatingAddress()
	{
		return mOriginatingAddress;
	}
	
	/**
	 * Returns the type of the destination address
	 */
	public final int getDestinationAddressType()
	{
		return mDestinationAddressType;	
	}
	
	/**
	 * Returns the destination address.
	 */
	public final String getDestinationAddress()
	{
		return mDestinationAddress;
	}
	
	/**
	 * Returns the protocol identifier, or -1 if it is not defined.
	 */
	public final int getProtocolIdentifier()
	{
		return mProtocolIdentifier;
	}
	
	/**
     * Returns the group of the data coding scheme (0 to 3).
     * @return Coding group
     */
    public final int getDataCodingGroup()
    {
        return mDataCodingGroup;
    }


    /**
     * Returns the message waiting indication type, or -1 if none was given.
     * @return Message waiting indication type
     */
    public final int getMessageWaitingType()
    {
        return mMessageWaitingType;
    }

    /**
     * Returns the message waiting activation (0 or 1), or -1 if none was given.
     * @return The activation type of the waiting indication
     */
    public final int getMessageWaitingActivation()
    {
        return mMessageWaitingActivation;
    }
	
	/**
	 * Returns the nibble swapped time stamp digits of the SMS Deliver
	 */
	public final String getTimeStampString()
	{
		return mTimeStamp;		
	}
	
	/**
	 * Returns parsed date from the time stamp in the SMS Deliver
	 */
	public final Date getDate()
	{		
		return mDate;		
	}
	
	/**
	 * Returns user data header (may be "")
	 */
	public final String getUserDataHeader()
	{
		return mUserDataHeader;
	}
	
	/**
     * Returns the type of the decoded user data, derived from the
     * destination port. 0 means a plain SMS.
     */
    public final int getUserDataContentType()
    {
        return mUserDataType;
    }
	
	/**
	 * Returns the length of the user data
	 */
	public final int getUserDataLength()
	{
		return mUserDataLength;
	}
	
	/**
	 * Returns the user data
	 */
	public final String getUserData()
	{
		return mUserData;
	}
	
	/**
	 * Returns a flag that indicates whether this message should be discarded and not
	 * displayed to the user, e.g. because of its message class, an MWI indication
	 * or its destination port.
	 */
	public final boolean shouldDiscardMessage()
	{
		return mDiscardMessage;
	}
	
	/**
     * Returns true if the reply path is set 
     */
    public final boolean isReplyPathSet()
    {
        return mReplyPath;
    }
	
	/**
	 * Returns true if the message is a concatenated group
	 */
	public final boolean isConcatenatedMessage()
	{
		return mIsConcatenatedMessage;
	}
	
	/**
	 * Returns the reference number for a concatenated message. If no
	 * concatenation header was found, -1 is returned.
	 */
	public final int getConcatenationReferenceNumber()
	{
		return mConcatenationReferenceNumber;
	}
	
	/**
	 * Returns the sequence number of a concatenated message. If no
	 * concatenation header was found, -1 is returned.
	 */
	public final int getConcatenationSequenceNumber()
	{
		return mConcatenationSequenceNumber;
	}

	/**
	 * Returns the number of parts a concatenated message has. If the
	 * message is not a concatenated message this function will return 1.
	 */
	public final int getTotalConcatenationParts()
	{
        return mTotalConcatenationParts;
    }
	
	/**
	 * Returns the push transaction identifier which is used
	 * to correlate a push service request to a response by a
	 * user device.
	 */
	public final int getPushTransactionIdentifier()
	{
		return mPushTransactionIdentifier;
	}
	
	/**
	 * Returns the WAP PDU Type.
	 */
	public final int getWspPduType()
	{
		return mWspPduType;
	}
	
	/**
	 * Returns the content type specified in the push headers.
	 * If none was specified it will return null.
	 */
	public final String getPushContentType()
	{
		return mPushContentType;
	}
	
	public final String getBuffer()
	{
		return mBuffer;		
	}	

    // PRIVATE MEMBER FUNCTIONS
	/**
     * Each SMS PDU contains a Service Center Addressing part
     * followed by Message Type and the Address fields. This
     * method parses the first, Service Center Addressing part
     * of the PDU.
     */
    private final void parseSMSCInformation()
    {
        // One octet (a byte) is represented by two characters from the buffer
        // The first byte contains the length of the SMSC information
        mSmscAddressLength = Integer.parseInt(mBuffer.substring(mIndex, mIndex + 2), 16);
		mIndex+=2;

        // If the length is greater than 0 then parse the type and
        // address of the Service Center.
        if(mSmscAddressLength > 0)
        {
            // Service Center Address Type
            mSmscAddressType = Integer.parseInt(mBuffer.substring(mIndex, mIndex + 2), 16);
			mIndex+=2;

            // Service Center Address
            mSmscAddress = swapNibbles(mBuffer.substring(mIndex, mIndex + ((mSmscAddressLength * 2) - 2)) );
            if(mSmscAddress.endsWith("F"))
                mSmscAddress = mSmscAddress.substring(0, (mSmscAddress.length() - 1));
			mIndex+=((mSmscAddressLength * 2) - 2);
        }
    }
	
	/**
     * Each SMS PDU contains the Message Type Indicator field
     * which tells the type of the message. SMS PDU can be of
     * two different types:
     *   <ul>
     *   <li>Deliver message
     *   <li>Submit message
     *   </ul>
     * This is a required field in the SMS PDU and appears once
     * and only once, just after the Service Center addressing
     * part of the PDU.
     */
    private final void parseMessageTypeIndicator()
    {
        mMessageTypeIndicator = Integer.parseInt(mBuffer.substring(mIndex, mIndex + 2), 16);
        mMessageType = mMessageTypeIndicator & 3;
		
        // Get the User-Data-Header-Indicator, which is at bit 6
        mUserDataHeaderPresent = ( ((mMessageTypeIndicator >> 6) & 1) == 1 ? true : false);

		// Get the reply path bit - mMessageTypeIndicator >> 7 is bit 8
		mReplyPath =  ( ((mMessageTypeIndicator >> 7) & 1) == 1 ? true : false);
DEBUG.p("REPLY_PATH IS: "+(mReplyPath==true?"IS":"IS NOT")+" SET");

		mIndex+=2;
    }
	
	 /**
     * Parses the message reference from the PDU.
     */
    private final void parseMessageReference()
    {
        mMessageReference = Integer.parseInt(mBuffer.substring(mIndex, mIndex+2),16);
		mIndex+=2;
    }
	
    /**
     * The OriginatingAddressField parsing starts at the current index position
     * and it moves the index to the end of the Originating address field, leaving
     * it ready to parse the next field, which is the Protocol Identifier
     */
    private final void parseOriginatingAddress()
    {
        Vector addressInfo = parseAddressField();
        mOriginatingAddressLength = ((Integer)addressInfo.elementAt(0)).intValue();
        mOriginatingAddressType = ((Integer)addressInfo.elementAt(1)).intValue();
        mOriginatingAddressNumberingPlan = ((Integer)addressInfo.elementAt(2)).intValue();
        mOriginatingAddress = (String)addressInfo.elementAt(3);
    }


    /**
     * The DestinationAddressField parsing starts at the current index position
     * and it moves the index to the end of the Destination address field, leaving
     * it ready to parse the next field, which is the Protocol Identifier
     */
    private final void parseDestinationAddress()
    {
        Vector addressInfo = parseAddressField();
        mDestinationAddressLength = ((Integer)addressInfo.elementAt(0)).intValue();
        mDestinationAddressType = ((Integer)addressInfo.elementAt(1)).intValue();
        mDestinationAddressNumberingPlan = ((Integer)addressInfo.elementAt(2)).intValue();
        mDestinationAddress = (String)addressInfo.elementAt(3);
    }


    /**
     * General parsing of the address field. A Vector object is returned with the
     * address length, address type, numbering plan and address, in that order.
     */
    private final Vector parseAddressField()
    {
        // Get the length of the address value. Length is given in nibbles. That is 4 bits.
        int addrByteLength = Integer.parseInt(mBuffer.substring(mIndex, mIndex+2), 16);
		mIndex+=2;

        // The next byte defines the numbering plan and the address type. The address
        // type is 3 bits starting from bit4.
        int addressValue = Integer.parseInt(mBuffer.substring(mIndex, mIndex+2), 16);
        int addressType = ((addressValue >> 4) & 7);	// Bits 5..7
		mIndex+=2;

        // Get the address plan, only for unknown, international and national addresses
        int addressPlan = -1;
        if( (addressType == 0) || (addressType == 1) ||
            (addressType == 2) )
        {
            addressPlan = (addressValue & 15);
        }
        String addressString = "";

        // If this is alphanumeric, and we support the decoding, then
        // Parse it the alphanumeric way.
        if(addressType == 5 && mAlphanumericSupportFixed)
        {
            // Decode the GSM 7-bit packed address
            byte addressBytes[] = null;
            int pad = (addrByteLength+1) & ~1;
            String s = mBuffer.substring(mIndex, mIndex + pad);
            addressBytes = ATDriver.hexStringToByteArray(s, 0, s.length());
            addressString = ATDriver.decode8BitTo7BitString(addressBytes, 0, (addrByteLength*4)/7);
			mIndex+=pad;
        }
        else
        {
            addressString = swapNibbles(mBuffer.substring(mIndex, mIndex + addrByteLength + (addrByteLength%2)));

            // If the last entry of the addressString is 'F', 'F' is used
            // as padding data and can be removed
            if(addressString.endsWith("F"))
                addressString = addressString.substring(0, addressString.length() - 1);

            mIndex+=(addrByteLength + (addrByteLength%2));
        }

        // We put all the information in a vector and return it for further use
        Vector returnVector = new Vector();
        returnVector.addElement(new Integer(addrByteLength));
        returnVector.addElement(new Integer(addressType));
        returnVector.addElement(new Integer(addressPlan));
        returnVector.addElement(addressString);
        return returnVector;
    }
	/**
     * This method parses the Protocol Identifier
     */
    private final void parseProtocolIdentifier()
    {
        int protocolIdentifier = Integer.parseInt(mBuffer.substring(mIndex, mIndex+2), 16);
        switch(protocolIdentifier >> 6)
        {
            case 0:
                // Keep the lower 5 bits
                mProtocolIdentifier = protocolIdentifier & 0x1F;
                break;

            case 1:
                // Keep the lower 6 bits
                mProtocolIdentifier = protocolIdentifier & 0x3F;
                break;

            case 2:
                mProtocolIdentifier = -1;
                break;

            case 3:
                mProtocolIdentifier = -1;
                break;
        }
		mIndex+=2;
    }
	
    /**
     * This function parses the Data Coding Scheme and sets parameters based on the defined value.
     * The Data Coding Scheme defines the coding group, the coding alphabet, whether the text is
     * compressed, the message class and message waiting indications.
     */
    private final void parseDataCodingScheme()
    {
        // One byte (2 ASCII characters) defines the data coding scheme used by the message.
        mDataEncodingScheme = Integer.parseInt(mBuffer.substring(mIndex, mIndex + 2), 16);

        // Initialize the group and set the group variable according to the dcs
        mDataCodingGroup = 0;

        if(mDataEncodingScheme == 0)
        {
            // 0000 0000
            mDataCodingGroup = 0;
            mCompressedText = 0;
            mEncodingAlphabet = 0;  // 7bit
            mMessageClass = 4;
        }
        else
        {
            // Status word:  0000 0000
            //               -------|--> 7 -> Coding Group Bits
            //              --------|--> 6 -> Coding Group Bits
            //             ---------|--> 5 -> Compressed Flag
            //            ----------|--> 4 -> Message Class
            //           -----------|--> 3 -> Coding Alphabet
            //          ------------|--> 2 -> Coding Alphabet
            //         -------------|--> 1 -> Message Class
            //        --------------|--> 0 -> Message Class
            if( (mDataEncodingScheme >> 6) == 0)
            {
                // Coding Group Bits are '0' and '0'.
                mDataCodingGroup = 0;
                mCompressedText = ((mDataEncodingScheme >> 5) & 3);
                mEncodingAlphabet = ((mDataEncodingScheme >> 2) & 3);
                boolean hasMessageClass = ( ((mDataEncodingScheme >> 4) & 1) != 0 );
                if(hasMessageClass)
                {
                    mMessageClass = (mDataEncodingScheme & 3);
                }
                else
                {
                    mMessageClass = 4;
                }
            }
            else if( ((mDataEncodingScheme >> 4) & 0xF) >= 4 &&
                     ((mDataEncodingScheme >> 4) & 0xF) <= 11)
            {
                // Reserved coding groups.
                mDataCodingGroup = 1;
            }
            else if( ((mDataEncodingScheme >> 4) & 0xF) == 12)
            {
                // Message waiting indication, discard message
                mDataCodingGroup = 2;
                mMessageWaitingActivation = (mDataEncodingScheme >> 3) & 1;   // 1 bit (4)
                mMessageWaitingType = mDataEncodingScheme & 3;
                mEncodingAlphabet = 0;
                mDiscardMessage = true;
            }
            else if( ((mDataEncodingScheme >> 4) & 0xF) == 13)
            {
                // Message waiting indication, store message
                mDataCodingGroup = 2;
                mMessageWaitingActivation = (mDataEncodingScheme >> 3) & 1;   // 1 bit (4)
                mMessageWaitingType = mDataEncodingScheme & 3;
                mEncodingAlphabet = 0;
            }
            else if( ((mDataEncodingScheme >> 4) & 0xF) == 14)
            {
                // Message waiting indication, store message in UCS2 format
                mDataCodingGroup = 2;
                mMessageWaitingActivation = (mDataEncodingScheme >> 3) & 1;   // 1 bit (4)
                mMessageWaitingType = mDataEncodingScheme & 3;
                mEncodingAlphabet = 2;
            }
            else if( ((mDataEncodingScheme >> 4) & 0xF) == 15)
            {
                // Data coding message class
                mDataCodingGroup = 3;
                mEncodingAlphabet = ((mDataEncodingScheme >> 2) & 1) == 0 ? 0 : 1;
                mMessageClass = mDataEncodingScheme & 3;
            }

            // Message class 0 messages are flagged for discarding
            if(mMessageClass == 0)
                mDiscardMessage = true;
        }

        // Jump over the dcs byte
		mIndex+=2;
    }


    /**
     * The Service Center Time Stamp is represented by 7 octets (7 bytes each containing
     * 2 BCD characters)
     */
    private final void parseServiceCenterTimeStamp()
    {
        mTimeStamp = swapNibbles(mBuffer.substring(mIndex, mIndex + 14));
			
		// The digits are ordered yy mm dd hh mm ss zz
        int year = StringUtils.toInt(mTimeStamp.substring(0, 2)) + 2000;
        int month = StringUtils.toInt(mTimeStamp.substring(2, 4));
        int date = StringUtils.toInt(mTimeStamp.substring(4, 6));
        int hour = StringUtils.toInt(mTimeStamp.substring(6, 8));
        int min = StringUtils.toInt(mTimeStamp.substring(8, 10));
        int sec = StringUtils.toInt(mTimeStamp.substring(10, 12));

		/*
		Time Zone. The time zone represents the time difference between local
		time and GMT expressed in quarters of an hour. Bit 3 of the first digit
		represents the sign (0 being positive, 1 being negative).
		*/
		int timeZoneHigh = StringUtils.toInt(mTimeStamp.substring(12, 13));
		int sign = (timeZoneHigh >> 3) == 0 ? 1 : -1;
		int timeZoneOffset = ((timeZoneHigh & 7) * 10 + StringUtils.toInt(mTimeStamp.substring(13, 14))) / 4 * sign;

		TimeZone tz = TimeZone.getTimeZoneFromGMTOffset(timeZoneOffset);
		if (tz == null)
		{
			tz = TimeZone.getDefault();
		}
		// The date is always set in the default time zone
		tz = TimeZone.getDefault();

        mDate = new Date(tz);
		mDate.set(year, month, date);
		mDate.setHours(hour);
		mDate.setMinutes(min);
		mDate.setSeconds(sec);

        // Jump over the time stamp
		mIndex+=14;
    }
	
	/**
     * This method parses the Validity Period Format of the message and jumps over
     * the Validity Period field. The Validity Period defines for how long the message
     * is valid in the Message Center.
     */
    private final void parseValidityPeriod()
    {
        // The validity period format is in bits 3 and 4 of the Message Type Indicator.
        if( ((mMessageTypeIndicator >> 3) & 3) == 0)
        {
            // Validity period is not present
            mValidityPeriodFormat = 0;
        }
        else if( ((mMessageTypeIndicator >> 3) & 3) == 1)
        {
            // Enhanced validity period, represented as 7 octets
            mValidityPeriodFormat = 1;
			mIndex+=14;
        }
        else if( ((mMessageTypeIndicator >> 3) & 3) == 2)
        {
            // Validity period represented as a relative time - 1 octet
            //       0 to 143       (TP-VP + 1) x 5
            // 144 to 167       12 hours + ((TP-VP - 143) x 30 minutes)
            // 168 to 196       (TP-VP - 166) x 1 day
            // 197 to 255       (TP-VP - 192) x 1 week
            mValidityPeriodFormat = 2;
			mIndex+=2;
        }
        else if( ((mMessageTypeIndicator >> 3) & 3) == 3)
        {
            // Absolute validity period, represented as 7 octets
            mValidityPeriodFormat = 3;
			mIndex+=14;
        }
    }


    /**
     * This method parses the user data header. It reads the length of the header from the current
     * index position and jumps ahead to the user data. The information elements are then one by one parsed
     */
    private final void parseUserDataHeader()
    {
        if(!mUserDataHeaderPresent)
        {
            // No user data header present.
            return;
        }

        // Get the User-Data-Header-Length
        mUserDataHeaderLength = Integer.parseInt(mBuffer.substring(mIndex, mIndex + 2), 16);
		mIndex+=2;

        if(mUserDataLength <= 0)
        {
            // There is no User Data present
            return;
        }

        // Parse the User Data Header information elements
        mUserDataHeader = mBuffer.substring(mIndex, mIndex + (mUserDataHeaderLength*2));
        for(int i=0; i<(mUserDataHeaderLength*2); )
		{			
			int ie = Integer.parseInt(mUserDataHeader.substring(i, i+2), 16);
			i+=2;
		
			String lengthByte = mUserDataHeader.substring(i, i+2);
			int ieLength = Integer.parseInt(lengthByte, 16);
			i+=2;
		
			switch(ie)
			{
				// Information Element (IE) For Concatenated Message
				case 0:
				parseHeaderElement8bitConcatenatedReferenceNumber(i);
				mIsConcatenatedMessage = true;
				break;

				case 8:
				parseHeaderElement16bitConcatenatedReferenceNumber(i);
				mIsConcatenatedMessage = true;
				break;

				// Information Element (IE) For SmartMessage port addressing
				case 4:
				parseHeaderElement8bitPortAddressing(i);
				decodeDestinationPort();
				break;

				case 5:
				parseHeaderElement16bitPortAddressing(i);
				break;

				default:
				SMSDebug.Print(16, "PDU Decoder came across unsupported information element in user data header!");
				SMSDebug.Print(16, "Element was: " + Integer.parseInt(lengthByte, 16));
				break;
			}
			i += ((int)ieLength << 1);	// Keep track of it in nibbles, it's used to substring later in the logic
		}
        // Position to the start of the user data
        mIndex+=(mUserDataHeaderLength*2);
    }


	// Parse When EI = 00 (8bit concatenated message)
    private final void parseHeaderElement8bitConcatenatedReferenceNumber(int index)
    {
        mConcatenationReferenceNumber = Integer.parseInt(mUserDataHeader.substring(index, index + 2), 16);
        mTotalConcatenationParts = Integer.parseInt(mUserDataHeader.substring(index + 2, index + 4), 16);
        mConcatenationSequenceNumber = Integer.parseInt(mUserDataHeader.substring(index + 4, index + 6), 16);
    }


    // Parse When EI = 08 (16bit concatenated message)
    private final void parseHeaderElement16bitConcatenatedReferenceNumber(int index)
    {
        mConcatenationReferenceNumber = Integer.parseInt(mUserDataHeader.substring(index, index + 4), 16);
        mTotalConcatenationParts = Integer.parseInt(mUserDataHeader.substring(index + 4, index + 6), 16);
        mConcatenationSequenceNumber = Integer.parseInt(mUserDataHeader.substring(index + 6, index + 8), 16);
    }


    // Parse When EI = 04 (8bit port addressing scheme)
    private final void parseHeaderElement8bitPortAddressing(int index)
    {
        mDestinationPort = Integer.parseInt(mUserDataHeader.substring(index, index + 2), 16);
        mOriginatorPort = Integer.parseInt(mUserDataHeader.substring(index + 2, index + 4), 16);
    }


    // Parse when EI = 05 (16bit port addressing scheme)
    private final void parseHeaderElement16bitPortAddressing(int index)
    {
        mDestinationPort = Integer.parseInt(mUserDataHeader.substring(index, index + 4), 16);
        mOriginatorPort = Integer.parseInt(mUserDataHeader.substring(index + 4, index + 8), 16);
        decodeDestinationPort();
    }
	
	/**
     * Parses the length information of the User Data, the byte right
     * before the user data.
     */
    private final void parseUserDataLength()
    {
        // Get the User data length and jump ahead by 2
        mUserDataLength = Integer.parseInt(mBuffer.substring(mIndex, mIndex + 2), 16);
		mIndex+=2;
    }
	
	/**
     * The user data part is the last part of the SMS PDU. It needs to be decoded
     * based on the Data Coding Scheme, which is parsed before this method is called.
     */
    private final void parseUserData()
    {
        // Parse the user data length before reading the actual data
        parseUserDataLength();

        // Parse the user data header
        if(mUserDataHeaderPresent)
            parseUserDataHeader();

        // Decode the user data according to the encoding alphabet
        if(mUserDataLength > 0)
        {
            if(mEncodingAlphabet == 0)
            {
                int padBits = 0;

                // Determine how many bits are before the 7 byte string
                if(mUserDataHeaderPresent)
                {
                    // Calculate how many bits of padding we're going to have to ignore.
                    padBits = (((mUserDataLength * 7) - ((mUserDataHeaderLength + 1) * 8)) % 7);
                }

                // 7 bit packed data
                byte byteValues[] = null;
                int length = mUserDataLength;
                if(mUserDataHeaderPresent)
                    length -= ((((mUserDataHeaderLength + 1) * 8) + 6) / 7);
                String s = mBuffer.substring(mIndex);        // s is where we want the decoder to start.
                byteValues = ATDriver.hexStringToByteArray(s, 0, s.length());
                mUserData = ATDriver.decode8BitTo7BitString(byteValues, 0, length, padBits);
            }
            else if(mEncodingAlphabet == 1)
            {
                // 8 bit data

                // The length of the data is the total length of the user data field
                // minus the length of the user data header.
                int length = mUserDataLength;
                if(mUserDataHeaderPresent)
                    length -= mUserDataHeaderLength + 1;    // +1 for the length byte

                // Take exactly enough characters from the buffer.
                int end = Math.min(mIndex + length * 2, mBuffer.length());
                mUserData = mBuffer.substring(mIndex, end);
            }
            else if(mEncodingAlphabet == 2)
            {
                // Decode this value as UCS-2.  Each word is exactly two bytes.
                String value = mBuffer.substring(mIndex);
                char chars[] = new char[value.length() / 4];
                int i = 0;
                int o = 0;
                while(i < value.length())
                {
                    int v = Integer.parseInt(value.substring(i, i + 4), 16);
                    char uc = (char)(v);
                    chars[o++] = uc;
                    i += 4;
                }
                mUserData = new String(chars);
            }
        }
        else
        {
            // There is no user data so we set it to an empty string.
            mUserData = "";
        }

        // Parsing done of User Data.  Check for special cases.
        int origAddr = StringUtils.toInt(getOriginatingAddress());
        if(origAddr >= 500 && origAddr <= 599)
        {
            // This is the Email Gateway, and we have to parse it the Email Gateway way.
            parseUserDataAsEmailGatewayFormat();
        }

        // Is this a Nokia Smart Message? It must begin with "//SCK" and be longer than that.
        if(mUserData.length() > 5 && mUserData.startsWith("//SCK"))
            parseUserDataAsNokiaSmartMessageFormat();

        // Was this a special WAP Push SMS message?
        if(mUserDataType == 9)
            parseUserDataAsWapPushClientData();
    }
	
	
	/**
     * Parses the Nokia Smart Message header at the start of the user data and strips
     * it from the user data. The header looks like this:
     * <pre>
     * //SCK[L]pp[oo[rrttss]] [User Data]
     * </pre>
     * "L" means the ports are 4 hex digits long instead of 2. pp is the destination
     * port, oo the originator port, and rr, tt and ss are the concatenation reference
     * number, the total number of parts and the sequence number, all in hex.
     */
    private final void parseUserDataAsNokiaSmartMessageFormat()
    {
        int i = 0;
        int shortLength = 2;

        // Handle Nokia Short Application Port 
        i += 5;
        if(mUserData.charAt(i) == 'L')
        {
             i++;
             shortLength = 4;
        }
        mDestinationPort = Integer.parseInt(mUserData.substring(i, i + shortLength), 16);
        i += shortLength;
		
        // Handle Nokia Short Referens Port (Originator Port) and Long Concatenation
        if(mUserData.charAt(i) != ' ')
        {
			mOriginatorPort = Integer.parseInt(mUserData.substring(i, i + shortLength), 16);
            i += shortLength;

            if(mUserData.charAt(i) != ' ')
            {
                mConcatenationReferenceNumber = Integer.parseInt(mUserData.substring(i, i + 2), 16);
                i += 2;
                mTotalConcatenationParts = Integer.parseInt(mUserData.substring(i, i + 2), 16);
                i += 2;
                mConcatenationSequenceNumber = Integer.parseInt(mUserData.substring(i, i + 2), 16);
                i += 2;
                mIsConcatenatedMessage = true;
            }
        }
        decodeDestinationPort();

        // Skip space and beginning of User Data
        while(mUserData.charAt(i) != ' ')
            i++;
        i++;

        mUserData = mUserData.substring(i);
        mUserDataLength = mUserData.length();
    }
	
/**
     * This function handles the special case when the message body begins with WAP Push
     * headers and is destined to port 2948. The first byte of the User Data represents
     * the Push Transaction Identifier and it is followed by a byte for the WAP PDU Type.
     * Only a WAP PDU Type of 0x06 is parsed further; it is followed by a byte
     * specifying the header length. We examine the first byte of the headers to see if
     * the content type has been encoded. Anything less than 0x80 means that the
     * Content Type is an ASCII string.
     */
    private final void parseUserDataAsWapPushClientData()
    {
        mDiscardMessage = true;

        // The push transaction identifier
        mPushTransactionIdentifier = Integer.parseInt(mBuffer.substring(mIndex, mIndex + 2), 16);
		mIndex+=2;

        // The WAP PDU Type
        mWspPduType = Integer.parseInt(mBuffer.substring(mIndex, mIndex + 2), 16);
		mIndex+=2;

        // Return if the PDU type isn't 0x06
        if(mWspPduType != 0x06)
            return;

        // Header Length
        mPushHeadersLength = Integer.parseInt(mBuffer.substring(mIndex, mIndex + 2), 16);
		mIndex+=2;

        // Check if the first header byte is less than 0x80 (0x80 = 128)
        int nextByte = Integer.parseInt(mBuffer.substring(mIndex, mIndex + 2), 16);
        if(nextByte < 0x80)
        {
            // Move past a 0x22 if it's there
            if(nextByte == 0x22)
                mIndex += 2;

            String nextTwo = mBuffer.substring(mIndex, mIndex + 2);
            StringBuffer contentType = new StringBuffer();
			mIndex+=2;

            while(!nextTwo.equals("00"))
            {
                contentType.append((char)Integer.parseInt(nextTwo, 16));
                nextTwo = mBuffer.substring(mIndex, mIndex + 2);
				mIndex+=2;
            }
            mPushContentType = contentType.toString();
        }
        else
        {
            int contentTypeIndex = nextByte - 0x80;
            if(contentTypeIndex < kWSPContentTypeToServiceMappings.length)
                mPushContentType = kWSPContentTypeToServiceMappings[contentTypeIndex][0];
            else
                mPushContentType = null;
        }
    }

	/**
     * Handles message waiting indications that are sent as an alphanumeric
     * originating address: "00" or "10" in hex form, or the 7-bit values
     * 16 or 17 followed by 0 or 1 when alphanumeric addresses are decoded.
     * If the user data is a single space, the message is only an indicator
     * and is flagged for discarding.
     */
    private final void parseCPSHFormatMWI()
    {
        // Is the address of a format that could mean we need to delete a MW indicator?
        if(mOriginatingAddressType != 5)
            return;

        // Do we support address parsing in alphanumeric format?
        if(mAlphanumericSupportFixed)
        {
            // The first char must be 16 or 17 and the second 0 or 1.
            // A first char of 17 sets the activation.

            // Is there a MWI activation sequence?
            char ch0 = mOriginatingAddress.charAt(0);
            ch0 = ATDriver.get7BitValue(ch0);
            if(ch0 != 16 && ch0 != 17)
                return;

            // Yes, the first char is a MWI activation sequence.
            char ch1 = mOriginatingAddress.charAt(1);
            ch1 = ATDriver.get7BitValue(ch1);
            if(ch1 != 0 && ch1 != 1)
                return;

            // It is definitely a CPSH-style MWI message
            mDataCodingGroup = 2;
            mMessageWaitingActivation = ch0 == 17 ? 1 : 0;
        }
        else
        {
            // Is there a MWI activation sequence?
            boolean is00 = (mOriginatingAddress.equals("00"));
            boolean is10 = (mOriginatingAddress.equals("10"));
            if(is00 || is10)
            {
                // It is definitely a CPSH-style MWI message
                mDataCodingGroup = 2;
                mMessageWaitingActivation = is10 ? 1 : 0;
            }
            else
            {
                // Not a CPSH-style MWI message (message should be processed normally.)
                return;
            }

        }
        // A single space as user data means the message only carries the indication.
        if(mUserData.equals(" "))
            mDiscardMessage = true;
    }

    
	private final void parseUserDataAsEmailGatewayFormat()
    {
        String originatingAddress = "";
        String senderAddress = "";

        try
        {
            int i = 0;
            boolean spacesBetweenSenderAndFwdAddressFound = false;
            byte bytes[] = getUserData().getBytes();

            // Read the first word, which must contain an '@'
            while(bytes[i] != ' ')
            {
                if(bytes[i] == '@')
                    spacesBetweenSenderAndFwdAddressFound = true;
                senderAddress += (char)(bytes[i++]);
            }
            if(!spacesBetweenSenderAndFwdAddressFound)
                return;
            i++;

            // Make sure we have a "/"
            if(bytes[i++] != '/')
                return;

            // The address of the originator is between a '/' and the next space. If there is no
            // "/" after this, then we revert back to the address we initially parsed.
            int addressStartIndex = i;
            originatingAddress = "";
            while(i < bytes.length)
            {
                if(bytes[i] == ' ')
                    break;
                originatingAddress += (char)(bytes[i++]);
            }
            i++;

            // Make sure we have "/"
            if(!(i < bytes.length) || bytes[i++] != '/')
            {
                originatingAddress = senderAddress;
                i = addressStartIndex;
            }

            String newUserData = mUserData.substring(i);
            mOriginatingAddress = originatingAddress;
            mUserData = newUserData;
        } 
        catch (Exception e)
        {
            SMSDebug.Print(1, "SMSMessageParser.ParseBodyAsEmailGatewayFormat() caught exception!");
            SMSDebug.Print(1, "*** SHOW KENNY ***");
            e.printStackTrace();
        }
    }
	
	private final void decodeDestinationPort()
    {
        switch(mDestinationPort)
        {
            case 226:
            mUserDataType = 6;
            break;

            case 228:
            mUserDataType = 7;
            break;

            case 2948:
            mUserDataType = 9;
            break;

            case 5505:
            mUserDataType = 2;
            mDiscardMessage = true;
            break;

            case 5506:
            mUserDataType = 3;
            break;

            case 5507:
            mUserDataType = 4;
            break;

            case 5512:
            mUserDataType = 5;
            break;

            case 5514:
            mUserDataType = 10;
            break;

            case 9204:
            mUserDataType = 6;
            break;

            default:
            mUserDataType = 0;
            break;
        }
    }
	
	/** An internal debugging routine. Prints the decoded PDU results to Output. */
	private final void printToStream()
	{
		try
		{
			SMSDebug.Print(16, "--- Dumping PDU Decoder ---");
			SMSDebug.PrintLongString(mBuffer);			
			SMSDebug.Print(16, "SIM Slot: " + mSimSlot);
			SMSDebug.Print(16, "Message Stat: " + mMessageStat);

			SMSDebug.Print(16, "SMSC Address Length: " + mSmscAddressLength + " -> " + Integer.toHexString(mSmscAddressLength) + 'h');
			SMSDebug.Print(16, "SMSC Address Type: " + mSmscAddressType + " -> " + Integer.toHexString(mSmscAddressType) + 'h');
			SMSDebug.Print(16, "SMSC Address: " + mSmscAddress);
	
			if(mMessageType != -1)
				SMSDebug.Print(16, "TP-MTI: Message Type Indicator = " + kMessageTypeStrings[mMessageType]);
			SMSDebug.Print(16, "TP-MMS: More messages to send = " + (mMoreMessagesToSend ? "true" : "false"));
			if(mValidityPeriodFormat != -1)
				SMSDebug.Print(16, "TP-VPF: Validity Period Format = " + kValidityPeriodFormatStrings[mValidityPeriodFormat]);
			if(mStatusReportIndication != -1)
				SMSDebug.Print(16, "TP-SRI: Status report indication = " + mStatusReportIndication);
			if(mStatusReportRequest != -1)
				SMSDebug.Print(16, "TP-SRR: Status report request = " + mStatusReportRequest);
			SMSDebug.Print(16, "TP-MR: Message reference = " + mMessageReference);
	
			// Address information
			if(mMessageType == 0 || mMessageType == 0)
			{
				SMSDebug.Print(16, "TP-OA: Originating Address = " + mOriginatingAddress);
				SMSDebug.Print(16, "  Address Length = " + mOriginatingAddressLength + " -> " + Integer.toHexString(mOriginatingAddressLength) + 'h');
				if(mOriginatingAddressType != -1)
					SMSDebug.Print(16, "  Address Type = " + kAddressTypeStrings[mOriginatingAddressType]);
				if(mOriginatingAddressNumberingPlan != -1)
					SMSDebug.Print(16, "  Address Numbering Plan  = " + kNumberingPlanStrings[mOriginatingAddressNumberingPlan]);
			}
	
			if(mMessageType == 1 || mMessageType == 1)
			{
				SMSDebug.Print(16, "TP-DA: Destination Address = " + mDestinationAddress);
				SMSDebug.Print(16, "Destination Address Length = " + mDestinationAddressLength + " -> " + Integer.toHexString(mDestinationAddressLength) + 'h');
				if(mDestinationAddressType != -1)
					SMSDebug.Print(16, "Destination Address Type = " + kAddressTypeStrings[mDestinationAddressType]);
				if(mDestinationAddressNumberingPlan != -1)
					SMSDebug.Print(16, "Destination Address Plan  = " + kNumberingPlanStrings[mDestinationAddressNumberingPlan]);
			}
	
			SMSDebug.Print(16, "TP-PID: Protocol Identifier = " + mProtocolIdentifier + " -> " + Integer.toHexString(mProtocolIdentifier) + 'h');	
			SMSDebug.Print(16, "TP-DCS: Data Encoding Scheme = " + mDataEncodingScheme + " -> " + Integer.toHexString(mDataEncodingScheme) + 'h');
			SMSDebug.Print(16, "Encoding group = " + kDataCodingStrings[mDataCodingGroup]);
			SMSDebug.Print(16, "Encoding alphabet = " + kEncodingAlphabetStrings[mEncodingAlphabet]);
			SMSDebug.Print(16, "Compressed text = " + mCompressedText);
			SMSDebug.Print(16, "Message class = " + kMessageClassStrings[mMessageClass]);		
			SMSDebug.Print(16, "Discard message = " + (mDiscardMessage ? "true" : "false"));
			if(mMessageWaitingType != -1)
				SMSDebug.Print(16, "Message waiting type = " + kMessageWaitingTypeStrings[mMessageWaitingType]);
			if(mMessageWaitingActivation != -1)
				SMSDebug.Print(16, "Message waiting indication = " + kMessageWaitingActivationStrings[mMessageWaitingActivation]);
		
			SMSDebug.Print(16, "TP-SCTS: Service center timestamp = " + mTimeStamp);
	
			SMSDebug.Print(16, "TP-UDHI: User data header present = " + (mUserDataHeaderPresent ? "true" : "false" ));
			SMSDebug.Print(16, "User data header length = " + mUserDataHeaderLength);
			if(mUserDataHeaderLength > 0)
			{
				SMSDebug.Print(16, "User data header = " + mUserDataHeader);
			}
	
			if(mIsConcatenatedMessage)
			{
				SMSDebug.Print(16, "Message is concatenated");
				SMSDebug.Print(16, "Concatenation Reference Number = " + mConcatenationReferenceNumber);
				SMSDebug.Print(16, "Concatenation Sequence Number = " + mConcatenationSequenceNumber);
				SMSDebug.Print(16, "Total Concatenation Parts = " + mTotalConcatenationParts);
			}
	
			SMSDebug.Print(16, "TP-UD: User Data Length = " + mUserDataLength + " -> " + Integer.toHexString(mUserDataLength) + 'h');
	
			SMSDebug.Print(16, "User data type = " + kUserDataTypeStrings[mUserDataType]);
	
			if(mUserDataLength > 0)
			{
				SMSDebug.Print(16, "User Data: " + mUserData);
			}
		
			SMSDebug.Print(16, "---------------------------");
						
		} 
		catch (Exception e)
		{
			SMSDebug.Print(1, "SMSPDUDecoder.PrintToStream() caught exception  = " + e);
		}
	}
	
    // CONVERSION AND HELPING FUNCTIONS
	// A function for swapping nibbles within a string. The
    // method is useful for simple conversions when byte order
    // is reversed
    public static String swapNibbles(String buffer)
    {		
		try
		{
			byte[] bytes = buffer.getBytes();
			int strLen = buffer.length();
	        for(int i=0; i < strLen; i+=2)
	        {
				byte temp = bytes[i];
	        	bytes[i] = bytes[i+1];				
				bytes[i+1] = temp;
	        }	
			return new String(bytes);
			
		} 
		catch (Exception e)
		{
			SMSDebug.Print(1, "SMSPDUDecode.SwapNibbles() caught exception = " + e);
			SMSDebug.Print(1, "*** SHOW KENNY ***");
			SMSDebug.PrintStackTrace(e);
	
			return buffer;
		}

    }

    
    // This is the buffer that is parsed.
    private int mIndex;
    private String mBuffer;

    // The following variables hold all the information
    // that can be extracted from each PDU Buffer

    // The decoder uses this variable to determine if it
    // needs to decode the buffer again while working on
    // the same buffer.
    private boolean mHasBeenDecoded;

    // True when the radio supports decoding alphanumeric address fields.
    private boolean mAlphanumericSupportFixed;
	
	private int mMessageStat;
	private int mSimSlot;
	
	// Service Center (SMSC) address information
    private int mSmscAddressLength;
    private int mSmscAddressType;
    private String mSmscAddress;
	
	// Message type indicator
    private int mMessageTypeIndicator;
    private int mMessageType;		// Bits 1 & 2

    // Indicates if there are more messages to be sent
    private boolean mMoreMessagesToSend;
	
	// The validity period type & information
    private int mValidityPeriodFormat;
    private int mValidityPeriod;

    // Status report information
    private int mStatusReportIndication;
    private int mStatusReportRequest;

    // Message reference
    private int mMessageReference;

    // Originating Address
    private String mOriginatingAddress;
    private int mOriginatingAddressType;
    private int mOriginatingAddressNumberingPlan;
    private int mOriginatingAddressLength;

    // Destination Address
    private String mDestinationAddress;
    private int mDestinationAddressType;
    private int mDestinationAddressNumberingPlan;
    private int mDestinationAddressLength;

    // Protocol Identifier
    private int mProtocolIdentifier;

    // Data Encoding Scheme
    private int mDataEncodingScheme;
    private int mDataCodingGroup;
    private int mEncodingAlphabet;
    private int mCompressedText;
    private boolean mDiscardMessage;
    private int mMessageClass;

    // Message waiting indication information
    private int mMessageWaitingType;
    private int mMessageWaitingActivation;

    // Service Center Time Stamp
    private String mTimeStamp;
	private Date mDate;		// parsed date is saved here

    // User Data Header
    private boolean mReplyPath;
    private boolean mUserDataHeaderPresent;
    private int mUserDataHeaderLength;
    private String mUserDataHeader;

    // Content variables
    private int mUserDataLength;
    private String mUserData;
    private int mUserDataType;

    // Concatenated Message Information
    private boolean mIsConcatenatedMessage;
    private int mConcatenationReferenceNumber;
    private int mConcatenationSequenceNumber;
    private int mTotalConcatenationParts;

    // This section deals ports and our smart messaging port 'protocol'.
    private int mDestinationPort;
    private int mOriginatorPort;

    // This section deals WAP Push SMS messages.
    private int mPushTransactionIdentifier;
    private int mWspPduType;
    private int mPushHeadersLength;
    private String mPushContentType;
	
	// Public Constructor
	public SMSPDUDecoder() 
	{
		setBuffer("");		
	}
	
	// Public Constructor
    public SMSPDUDecoder(String PDUBuffer)
    {
        // Cached value for quick access.
        mAlphanumericSupportFixed = (Hardware.getPhoneInterface().doesRadioSupportFeature(2));
		setBuffer(PDUBuffer);
    }
}
