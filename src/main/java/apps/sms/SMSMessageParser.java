/*
 * Holds the state for reading one message buffer: a PDU decoder, the buffer text, a slot number, a
 * status and the email-gateway fields. Both constructors pass through the one-argument form, which
 * sets every field except the status to a starting value.
 */
package apps.sms;

public class SMSMessageParser implements SMSConstants
{
	private SMSPDUDecoder mDecoder;
	private String mBuffer;
	private int mSlot;
	private int mMessageStat;
	private boolean mIsEmailGatewayFormat;
	private boolean mEmailGatewayDiscardMessage;
	private int mEmailGatewayUserDataType;
	private String mEmailGatewayAddress;
	private int mEmailGatewayAddressType;
	private String mEmailGatewayUserData;

	public SMSMessageParser ()
	{
		this ("");
	}

	public SMSMessageParser (String buffer)
	{
		mBuffer = buffer;
		mSlot = 0;
		mDecoder = new SMSPDUDecoder();
		mIsEmailGatewayFormat = false;
		mEmailGatewayDiscardMessage = false;
		mEmailGatewayUserDataType = 0;
		mEmailGatewayAddress = "";
		mEmailGatewayAddressType = 0;
		mEmailGatewayUserData = "";
	}
}
