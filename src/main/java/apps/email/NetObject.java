package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;

import java.io.IOException;

/** A record that MailTransaction reads from the service stream for one command. */
public abstract class NetObject
{
	public abstract void ReadFromStream(ObjectInputStream stream, int version)
		throws IOException, ObjectFormatException;
}
