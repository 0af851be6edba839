/*
 * Reads a short count and then that many strings into a new mEntries array, replacing any earlier
 * one. A count of zero gives an empty array.
 */
package apps.email;

import danger.io.ObjectInputStream;

import java.io.IOException;

/** The links found in a message's body. */
public class URLList
{
	public URLList()
	{
	}

	public final void ReadFromStream(ObjectInputStream stream, int version) throws IOException
	{
		mEntries = new String[stream.readShort()];
		for (int i = 0; i < mEntries.length; i++)
			mEntries[i] = stream.readString();
	}

	public String[] mEntries;
}
