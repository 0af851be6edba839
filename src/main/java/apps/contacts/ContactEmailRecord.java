/*
 * Holds one e-mail address of a contact, with an index into LabelObject's shared label table. Its
 * stream form is uid, label name, address, and ReadFromStream reads that same order.
 */
package apps.contacts;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

/**
 * An e-mail address of a contact, with its label.
 */
public class ContactEmailRecord extends LabelObject
{
	int mUID;
	String mAddress;

	void Copy(ContactEmailRecord r)
	{
		mLabelIndex = r.mLabelIndex;
		mUID = r.mUID;
		mAddress = r.mAddress;
	}

	/** mUID is not compared. */
	boolean Equals(ContactEmailRecord r)
	{
		// Equal label indexes mean equal label names, since the shared table keeps each name once.
		return mLabelIndex == r.mLabelIndex && mAddress.equals(r.mAddress);
	}

	public void ReadFromStream(ObjectInputStream istream, int version) throws IOException
	{
		mUID = istream.readInt();
		SetLabel(istream.readString());
		mAddress = istream.readString();
	}

	public void WriteToStream(ObjectOutputStream ostream, int version) throws IOException
	{
		ostream.writeInt(mUID);
		ostream.writeString(GetLabel());
		ostream.writeString(mAddress);
	}

	public ContactEmailRecord()
	{
		super("");
		// The address starts as "", so a new record can be compared by Equals.
		mAddress = "";
	}

	public ContactEmailRecord(ContactEmailRecord r)
	{
		super(r.GetLabel());
		Copy(r);
	}
}
