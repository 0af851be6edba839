package apps.email;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

/** The folder of a create, delete or empty folder command (1, 2, 3). */
public class FolderRec extends NetObject
{
	public FolderRec()
	{
	}

	public final void ReadFromStream(ObjectInputStream stream, int version) throws IOException
	{
		mFolder = stream.readString();
	}

	public final void WriteToStream(ObjectOutputStream stream) throws IOException
	{
		stream.writeString(mFolder);
	}

	public String mFolder;
}
