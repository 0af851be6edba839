package apps.im;

/**
 * One transcript line: its text, a TYPE_* value and a timestamp, stored exactly as passed.
 */
class RawLine
{   
	static final int	TYPE_INPUT = 0;
	static final int	TYPE_OUTPUT = 1;
	static final int	TYPE_OUTPUT_PENDING = 2;
	static final int	TYPE_STATUS = 3;
	
	// Public ivars
	String				mText;		// Text in message
	int					mType;		// Type of line
	int					mTimestamp; // Timestamp
	
 	public RawLine(String text, int type, int timeStamp)
	{
		mText = text;
		mType = type;
		mTimestamp = timeStamp;
	}
}
