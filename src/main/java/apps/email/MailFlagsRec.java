/*
 * Writes the message's folder and index, then its flags as one short. Reading builds a new
 * MailSpec and fills it first, so the fields come back in the order they were written.
 */
package apps.email;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

/** A message's flags (command 7). */
public class MailFlagsRec extends NetObject
{
	public MailFlagsRec()
	{
	}

	public final void ReadFromStream(ObjectInputStream stream, int version) throws IOException
	{
		mMail = new MailSpec();
		mMail.ReadFromStream(stream, version);
		mFlags = stream.readShort();
	}

	public final void WriteToStream(ObjectOutputStream stream) throws IOException
	{
		mMail.WriteToStream(stream);
		stream.writeShort(mFlags);
	}

	public MailSpec mMail;
	public short mFlags;
}
