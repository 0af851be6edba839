/*
 * Holds one web address of a contact, with an index into LabelObject's shared label table. Its
 * stream form is uid, label name, URL, and ReadFromStream reads that same order.
 */
package apps.contacts;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

/**
 * A web address of a contact, with its label.
 */
public class ContactURLRecord extends LabelObject
{
	int mUID;
	String mURL;

	void Copy(ContactURLRecord r)
	{
		mLabelIndex = r.mLabelIndex;
		mUID = r.mUID;
		mURL = r.mURL;
	}

	/** mUID is not compared. */
	boolean Equals(ContactURLRecord r)
	{
		// Equal label indexes mean equal label names, since the shared table keeps each name once.
		return mLabelIndex == r.mLabelIndex && mURL.equals(r.mURL);
	}

	public void ReadFromStream(ObjectInputStream istream, int version) throws IOException
	{
		mUID = istream.readInt();
		SetLabel(istream.readString());
		mURL = istream.readString();
	}

	public void WriteToStream(ObjectOutputStream ostream, int version) throws IOException
	{
		ostream.writeInt(mUID);
		ostream.writeString(GetLabel());
		ostream.writeString(mURL);
	}

	public ContactURLRecord()
	{
		super("");
		// The URL starts as "", so a new record can be compared by Equals.
		mURL = "";
	}

	public ContactURLRecord(ContactURLRecord r)
	{
		super(r.GetLabel());
		Copy(r);
	}
}
