package apps.email;

import danger.io.ObjectOutputStream;

import java.io.IOException;

/** Asks for a message's full header (command 26); the reply FullHeader carries mRefCon back. */
public class RequestFullHeader
{
	public RequestFullHeader()
	{
	}

	public final void WriteToStream(ObjectOutputStream stream) throws IOException
	{
		stream.writeString(mFolder);
		stream.writeInt(mIndex);
		stream.writeInt(mRefCon);
	}

	public String mFolder;
	public int mIndex;
	public int mRefCon;
}
