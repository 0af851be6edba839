package apps.email;

import danger.io.ObjectInputStream;

import java.io.IOException;

/** The service's answer to a sent or saved message (command 70). */
public class SentMessageResponse extends NetObject
{
	public SentMessageResponse()
	{
	}

	public final void ReadFromStream(ObjectInputStream stream, int version) throws IOException
	{
		mRefID = stream.readInt();
		mDestination = new MailSpec();
		mDestination.ReadFromStream(stream, version);
		mSize = stream.readInt();
		mFlags = stream.readInt();
		mError = stream.readInt();
		mErrorString = stream.readString();
	}

	public int mRefID;			// temp index of the sent mail
	public MailSpec mDestination;		// where the service keeps it; index 0 = no copy
	public int mSize;
	public int mFlags;
	public int mError;
	public String mErrorString;
}
