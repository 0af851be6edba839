/*
 * Writes the folder name, then a short count, then that many int indices, and reads them back in
 * the same order into a fresh array.
 */
package apps.email;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

/** The indices of the messages to delete from one folder (command 4). */
public class DeleteMessagesRec extends NetObject
{
	public DeleteMessagesRec()
	{
	}

	public DeleteMessagesRec(int count)
	{
		mIndices = new int[count];
	}

	public final void ReadFromStream(ObjectInputStream stream, int version) throws IOException
	{
		mFolder = stream.readString();
		mIndices = new int[stream.readShort()];
		for (int i = 0; i < mIndices.length; i++)
			mIndices[i] = stream.readInt();
	}

	public final void WriteToStream(ObjectOutputStream stream) throws IOException
	{
		stream.writeString(mFolder);
		// The length goes out as a short, so it reads back correctly for up to 32767 indices.
		stream.writeShort((short) mIndices.length);
		for (int i = 0; i < mIndices.length; i++)
			stream.writeInt(mIndices[i]);
	}

	public String mFolder;
	public int[] mIndices;
}
