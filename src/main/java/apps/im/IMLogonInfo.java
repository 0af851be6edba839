/*
 * Stores a password string and an integer last-logon value as a Storable, and readFromStream reads
 * the fields in the same order writeToStream writes them. A new instance starts with an empty
 * password and 0.
 */
package apps.im;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class IMLogonInfo implements Storable
{
	String mPassword;
	int mLastLogon;

	static int PROTOCOL_VERSION = 1;
	public void writeToStream(ObjectOutputStream out) throws IOException
	{
		out.writeString( mPassword );
		out.writeInt( mLastLogon );
	}

	public void readFromStream(ObjectInputStream in, int versionID) throws IOException
	{
		mPassword = in.readString();
		mLastLogon = in.readInt();
	}

	public int getClassVersion(){ return PROTOCOL_VERSION; }
	public int getClassID(){ return IM.mClassID; }
	
	public IMLogonInfo()
	{
		mPassword = "";
		mLastLogon = 0;
	}
}
