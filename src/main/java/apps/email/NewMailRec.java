/*
 * Reads a short count followed by that many folder names into a new mFolders array. A count of
 * zero leaves an empty array.
 */
package apps.email;

import danger.io.ObjectInputStream;

import java.io.IOException;

/** The folders that have new mail (command 33). */
public class NewMailRec extends NetObject
{
	public NewMailRec()
	{
	}

	public final void ReadFromStream(ObjectInputStream stream, int version) throws IOException
	{
		mFolders = new String[stream.readShort()];
		for (int i = 0; i < mFolders.length; i++)
			mFolders[i] = stream.readString();
	}

	public String[] mFolders;
}
