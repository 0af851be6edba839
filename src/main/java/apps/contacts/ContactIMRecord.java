package apps.contacts;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

/**
 * An instant messaging account (its label names the IM service) of a contact, with its label.
 */
public class ContactIMRecord extends LabelObject
{
	int mUID;
	String mIMAccount;

	void Copy(ContactIMRecord r)
	{
		mLabelIndex = r.mLabelIndex;
		mUID = r.mUID;
		mIMAccount = r.mIMAccount;
	}

	/** mUID is not compared. */
	boolean Equals(ContactIMRecord r)
	{
		return mLabelIndex == r.mLabelIndex && mIMAccount.equals(r.mIMAccount);
	}

	public void ReadFromStream(ObjectInputStream istream, int version) throws IOException
	{
		mUID = istream.readInt();
		SetLabel(istream.readString());
		mIMAccount = istream.readString();
	}

	public void WriteToStream(ObjectOutputStream ostream, int version) throws IOException
	{
		ostream.writeInt(mUID);
		ostream.writeString(GetLabel());
		ostream.writeString(mIMAccount);
	}

	public ContactIMRecord()
	{
		super("");
		mIMAccount = "";
	}

	public ContactIMRecord(ContactIMRecord r)
	{
		super(r.GetLabel());
		Copy(r);
	}
}
