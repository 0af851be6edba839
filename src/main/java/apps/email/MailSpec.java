/*
 * Writes a folder name followed by an int index and reads them back in that order. Two specs are
 * equal when both fields match.
 */
package apps.email;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

/** Names one message on the service: its folder and its index there. */
public class MailSpec
{
	public MailSpec()
	{
	}

	public final boolean Equals(MailSpec other)
	{
		// A null other is never equal. A null folder matches only another null folder, which
		// avoids calling equals on null.
		return other != null && mIndex == other.mIndex
			&& (mFolder == null ? other.mFolder == null : mFolder.equals(other.mFolder));
	}

	public final void ReadFromStream(ObjectInputStream stream, int version) throws IOException
	{
		mFolder = stream.readString();
		mIndex = stream.readInt();
	}

	public final void WriteToStream(ObjectOutputStream stream) throws IOException
	{
		stream.writeString(mFolder);
		stream.writeInt(mIndex);
	}

	public static void WriteArrayToStream(ObjectOutputStream stream, MailSpec[] specs) throws IOException
	{
		// A short count comes first, then each spec in turn, so every element must be non-null.
		stream.writeShort((short) specs.length);
		for (int i = 0; i < specs.length; i++)
			specs[i].WriteToStream(stream);
	}

	public String mFolder;
	public int mIndex;
}
