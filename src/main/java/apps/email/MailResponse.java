package apps.email;

import danger.io.ObjectInputStream;

/** The end of a listing (command 69); it carries nothing. */
public class MailResponse extends NetObject
{
	public MailResponse()
	{
	}

	public final void ReadFromStream(ObjectInputStream stream, int version)
	{
	}
}
