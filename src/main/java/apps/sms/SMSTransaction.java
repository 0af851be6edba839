/*
 * Holds one outgoing SMS send: recipient, body, mode and an optional reference message, plus a SIM
 * slot that is set separately. When the send finishes, completed() may set a flag on the reference
 * message, depending on the mode.
 */
package apps.sms;

/**
 *	Record of an event that can be tracked from beginning to end.
 */
public class SMSTransaction implements SMSCommands, SMSConstants {

	private int mSavedSimSlot;
	private String mRecipient;
	private String mBody;
	private int mMode;
	private SMSMessageContainer mReferenceMessage;

	/**
	 * A flag is set only when there is a reference message and the mode is 101 or 102. Any
	 * Throwable raised while flagging is caught and logged with its stack trace, so it never
	 * reaches the caller.
	 */
	public void completed() {
		try {
			if (mReferenceMessage != null) {
				// modes 101 and 102 each mark the reference message with their own flag
				if (mMode == 101) {
					mReferenceMessage.setFlag
						(32, true);
				}
				else if (mMode == 102) {
					mReferenceMessage.setFlag
						(64, true);
				}
			}
		}
		catch (Throwable e) {
			SMSDebug.Print(1, "Caught throwable in SMSTransaction.completed() = "+e);
			SMSDebug.Print(1, "*** SHOW ROBIN ***");
			SMSDebug.PrintStackTrace(e);
		}
	}
	
	/*
	 *	Simple getters and setters.
	 */
	public final int getSavedSimSlot() {
		return mSavedSimSlot;
	}
	
	
	public final void setSavedSimSlot(int slot) {
		mSavedSimSlot = slot;
	}
	
	
	public final String getRecipient() {
		return mRecipient;
	}
	
	
	public final String getBody() {
		return mBody;
	}
	
	
	public final SMSMessageContainer getReferenceMessage() {
		return mReferenceMessage;
	}
	
	
	public final int getMode() {
		return mMode;
	}
	
	
	public SMSTransaction(String recipient, String body) {
		this(recipient, body, 0, null);
	}
		
	
	public SMSTransaction(String recipient, String body, int mode,
		SMSMessageContainer referenceMessage) {
		mRecipient = recipient;
		mBody = body;
		mMode = mode;
		mReferenceMessage = referenceMessage;
	}
}
