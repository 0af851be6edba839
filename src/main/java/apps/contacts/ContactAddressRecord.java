/*
 * Holds one street address of a contact: five text parts plus an index into LabelObject's shared
 * label table. It can build a map lookup link from the parts. ReadFromStream reads back the order
 * WriteToStream writes: uid, label name, street, city, state, zip, country.
 */
package apps.contacts;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

/**
 * A street address of a contact, with its label.
 */
public class ContactAddressRecord extends LabelObject
{
	/**
	 * Base of the lookup link; BuildLookupURL appends the URL-encoded address query to it.
	 */
	static final String kMapURL = "http://maps.google.com/maps?q=";

	int mUID;
	String mStreet, mCity, mState, mZip, mCountry;

	void Copy(ContactAddressRecord r)
	{
		mLabelIndex = r.mLabelIndex;
		mUID = r.mUID;
		mStreet = r.mStreet;
		mCity = r.mCity;
		mState = r.mState;
		mZip = r.mZip;
		mCountry = r.mCountry;
	}

	/** mUID is not compared. */
	boolean Equals(ContactAddressRecord r)
	{
		// Comparing label indexes is enough, because the shared table holds each label name only
		// once.
		return mLabelIndex == r.mLabelIndex && mStreet.equals(r.mStreet) && mCity.equals(r.mCity)
			&& mState.equals(r.mState) && mZip.equals(r.mZip) && mCountry.equals(r.mCountry);
	}

	/** The map page of this address, or null when it has nothing to look up. */
	String BuildLookupURL()
	{
		// Joins the trimmed parts with ", " and skips null or blank ones; e.g. street "1 Main St",
		// city "Springfield" and the rest empty give "1 Main St, Springfield".
		StringBuffer q = new StringBuffer();
		String[] parts = { mStreet, mCity, mState, mZip, mCountry };
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i] == null || parts[i].trim().length() == 0)
				continue;
			if (q.length() > 0)
				q.append(", ");
			// Newlines inside a part become spaces, so a multi-line street still makes a one-line
			// query.
			q.append(parts[i].trim().replace('\n', ' '));
		}
		if (q.length() == 0)
			return null;
		try
		{
			return kMapURL + java.net.URLEncoder.encode(q.toString(), "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			// The checked encoding exception is answered like an empty address, with null.
			return null;
		}
	}

	public void ReadFromStream(ObjectInputStream istream, int version) throws IOException
	{
		mUID = istream.readInt();
		SetLabel(istream.readString());
		mStreet = istream.readString();
		mCity = istream.readString();
		mState = istream.readString();
		mZip = istream.readString();
		mCountry = istream.readString();
	}

	public void WriteToStream(ObjectOutputStream ostream, int version) throws IOException
	{
		ostream.writeInt(mUID);
		ostream.writeString(GetLabel());
		ostream.writeString(mStreet);
		ostream.writeString(mCity);
		ostream.writeString(mState);
		ostream.writeString(mZip);
		ostream.writeString(mCountry);
	}

	public ContactAddressRecord()
	{
		super("");
		// Parts start as "", so a new record has no null for Equals or BuildLookupURL to meet.
		mStreet = mCity = mState = mZip = mCountry = "";
	}

	public ContactAddressRecord(ContactAddressRecord r)
	{
		super(r.GetLabel());
		Copy(r);
	}
}
