/*
 * Writes the old folder name and then the new one. Reading takes them in that same order, so each
 * name lands back in its own field.
 */
package apps.email;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

/** A folder's old and new name (command 6). */
public class RenameFolderRec extends NetObject
{
	public RenameFolderRec()
	{
	}

	public final void ReadFromStream(ObjectInputStream stream, int version) throws IOException
	{
		mFromFolder = stream.readString();
		mToFolder = stream.readString();
	}

	public final void WriteToStream(ObjectOutputStream stream) throws IOException
	{
		stream.writeString(mFromFolder);
		stream.writeString(mToFolder);
	}

	public String mFromFolder;
	public String mToFolder;
}
