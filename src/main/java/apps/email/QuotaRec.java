package apps.email;

import danger.io.ObjectInputStream;

import java.io.IOException;

/** The user's mail storage limit in bytes and what is used of it (reply to command 8). */
public class QuotaRec extends NetObject
{
	public QuotaRec()
	{
	}

	public final void ReadFromStream(ObjectInputStream stream, int version) throws IOException
	{
		mMaxStorage = stream.readInt();
		mUsedStorage = stream.readInt();
	}

	public int mMaxStorage;
	public int mUsedStorage;
}
