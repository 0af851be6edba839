/*
 * Holds one modem response: a result code from the k constants, the tokens parsed from the
 * response, and optional error details set separately.
 */
package apps.sms;

import danger.system.ATDriverError;

import java.util.Vector;

public class SMSResponseContainer 
{
	/**
	 * Negative results are error kinds, 0 is unknown, and positive results are success or a
	 * prompt.
	 */
	static final int kATDriverError	= -3;
	static final int kCMSError		= -2;
	static final int kError 		= -1;
	static final int kUnknown 		= 0;
	static final int kOk 			= 1;
	static final int kGotPrompt		= 2;
	
	//--- data members -------------------
	private Vector			mTokens;
	private int		        mResult;
	private int		        mErrorCode;
	private String			mErrorString;
	private ATDriverError   mATDriverError;
	
	
	//--- add'l methods ------------------	
	
	public final void addToken(Object token)
	{
		mTokens.addElement(token);	
	}

	/**
	 * Follows Vector indexing: an index outside 0 to size-1 throws ArrayIndexOutOfBoundsException.
	 */
	public final Object tokenAt(int index)
	{
		return (Object)mTokens.elementAt(index);
	}

	public final void setTokenAt(Object token, int index)
	{
		mTokens.setElementAt(token, index);
	}
	
	public final void setTokens(Vector tokens)
	{
		// Keeps the caller's Vector itself rather than a copy, so later changes from either side
		// are seen by both.
		mTokens = tokens;
	}

	public final Vector getTokens()
	{
		return mTokens;
	}
	
	public final void setResult(int result)
	{
		mResult = result;
	}

	public final int getResult()
	{
		return mResult;
	}

	public final void setErrorCode(int errorCode)
	{
		mErrorCode = errorCode;
	}

	public final int getErrorCode()
	{
		return mErrorCode;
	}

	public final void setErrorString(String errorString)
	{
		mErrorString = errorString;
	}

	public final String getErrorString()
	{
		return mErrorString;
	}
	
	public final void setATDriverError(ATDriverError atDriverError)
	{
		mATDriverError = atDriverError;
	}

	public final ATDriverError getATDriverError()
	{
		return mATDriverError;
	}
	
	//--- init's -------------------------
	public SMSResponseContainer(int result)
	{
		// Starts with an empty token list; the error code stays 0, and the error string and driver
		// error stay null until they are set.
		mResult = result;
		mTokens = new Vector();
	}
}
