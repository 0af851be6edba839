package apps.email;

import danger.io.ObjectOutputStream;

import java.io.IOException;

/** The flags under mMask set to mFlags for several messages of one folder (command 9). */
public class MailMultiFlagsRec
{
	public MailMultiFlagsRec()
	{
	}

	public final void WriteToStream(ObjectOutputStream stream) throws IOException
	{
		stream.writeString(mFolder);
		stream.writeInt(mFlags);
		stream.writeInt(mMask);
		stream.writeShort((short) mIDs.length);
		for (int i = 0; i < mIDs.length; i++)
			stream.writeInt(mIDs[i]);
	}

	public String mFolder;
	public int mFlags;
	public int mMask;
	public int[] mIDs;
}
