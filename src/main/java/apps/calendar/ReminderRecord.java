/*
 * Holds one reminder: a type code and how many seconds before an event it fires, defaulting to a
 * 15-minute device alert. ToString picks the largest whole unit (days, hours or minutes) that
 * divides the offset and formats it through a string resource; the stream methods write and read
 * the type, then the offset.
 */
package apps.calendar;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.util.format.StringFormat;

import java.io.IOException;

public class ReminderRecord 
	implements Resources
{
	public static final short	kTypeDeviceAlert	= 0;
	public static final short	TYPE_EMAIL			= 1;

	public int					mSecondsPrior;
	public short				mType;
	
	/**
	 * 7200 seconds is not whole days but is whole hours, so res = 137 with value 2; 90 seconds
	 * falls to minutes and truncates to 1. Zero divides by a day, so it reads as 0 with the
	 * singular day resource.
	 */
	public String ToString()
	{
		int val;
		int res;
		
		// Plural string resource follows the singular one
		if ((mSecondsPrior % ((24 * 60) * 60)) == 0)
		{
			res = 138;
			if ((val = mSecondsPrior / 86400) > 1)
				res++;
			}
		else if ((mSecondsPrior % (60 * 60)) == 0)
		{
			res = 136;
			if ((val = mSecondsPrior / 3600) > 1)
				res++;
			}
		else
		{
			res = 134;
			if ((val = mSecondsPrior / 60) > 1)
				res++;
			}
			
		return StringFormat.fromRsrc(res, String.valueOf(val));
		}
		
	public boolean Equals(ReminderRecord rec)
	{
		if (mType != rec.mType)
			return false;
		if (mSecondsPrior != rec.mSecondsPrior)
			return false;
		return true;
		}

	public boolean IsType(int type)
	{
		return (mType == type);
		}
	
	public void WriteToStream(ObjectOutputStream oos) throws IOException
	{
		oos.writeShort(mType);
		oos.writeInt(mSecondsPrior);
		}

	public void ReadFromStream(ObjectInputStream ois, int version) throws IOException
	{
		// Field order must match WriteToStream.
		mType = ois.readShort();
		mSecondsPrior = ois.readInt();
		}

	final void SetSecondsPrior(int secondsPrior)
	{
		mSecondsPrior = secondsPrior;
		}
		
	public int GetSecondsPrior()
	{
		return mSecondsPrior;
		}

	private final void initDefaults()
	{
		mType = kTypeDeviceAlert;
		mSecondsPrior = 15 * 60;
		}

	public ReminderRecord()														{ initDefaults(); }
	public ReminderRecord(int secondsPrior, short	type)						{ initDefaults(); mSecondsPrior = secondsPrior; mType = type; }
	public ReminderRecord(ReminderRecord rec)									{ initDefaults(); mSecondsPrior = rec.mSecondsPrior; mType = rec.mType; }
}
