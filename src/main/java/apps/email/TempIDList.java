package apps.email;

import danger.io.ObjectInputStream;

import java.io.IOException;

/** Temp indices the device gave and where the service put each (command 71). */
public class TempIDList extends NetObject
{
	public TempIDList()
	{
	}

	public final void ReadFromStream(ObjectInputStream stream, int version) throws IOException
	{
		int n = stream.readShort();
		mIDList = new int[n];
		mFinal = new MailSpec[n];
		for (int i = 0; i < n; i++) {
			mIDList[i] = stream.readInt();
			mFinal[i] = new MailSpec();
			mFinal[i].ReadFromStream(stream, version);
		}
	}

	public int[] mIDList;
	public MailSpec[] mFinal;
}
