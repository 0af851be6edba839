/*
 * Holds one contact and converts it between three forms: plain fields, a 13-row DataRecord and a
 * count-prefixed service stream. ReadDataRecord and WriteDataRecord map fields to fixed row and
 * column positions. readFromStream and writeToStream use their own order, in which the middle name
 * comes before the last name. Each item list is null when empty, and Add and Remove build a new
 * exact-length array on every change, so counts come from the Get…Count getters. Copy rebuilds
 * every item with its copy constructor, so a copy shares no item objects with its source.
 */
package apps.contacts;

import danger.app.DataRecord;
import danger.internal.Date;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.audio.RingToneObject;

import java.io.IOException;

/**
 * A whole contact, as the card edits it, the store keeps it (a DataRecord of 13 rows) and the
 * service gets it (a stream, class 21).
 * Record rows: 0 ints [category, uid, -, icon, birth year, month, day, -, flags, -, service last
 * mod, device last mod]; 1 strings [first, last, middle, nick, company, title, note]; then per kind
 * an int row of item uids and a string row of (value, label) pairs: 2/3 e-mail, 4/5 IM, 6/7 URL,
 * 8/9 phone; 10 ints, four a phone: ring tone id and filter, SMS tone id and filter; 11/12 street
 * addresses, six strings each: street, label, city, state, zip, country.
 */
public class ContactRecord
{
	/**
	 * Bit values combined in mFlags, which row 0, column 8 of the DataRecord stores.
	 */
	static final int kFlag_CallingCard = 1;
	static final int kFlag_Mine = 2;
	static final int kFlag_Trash = 4;

	/**
	 * Modification stamps: the service's is kept at row 0, column 10 and the device's at column
	 * 11.
	 */
	int mUID, mDeviceLastMod, mServiceLastMod;
	int mCategoryID;
	int mIcon;
	int mFlags;
	/**
	 * A year of 0 means no birthday is set; month and day are then ignored.
	 */
	int mBirthYear, mBirthMonth, mBirthDate;
	String mFirstName, mMiddleName, mLastName, mNickName, mCompany, mTitle, mNote;
	/**
	 * Each array is null rather than zero-length when the contact has no items of that kind.
	 */
	ContactPhoneRecord[] mPhoneNumbers;
	ContactEmailRecord[] mEmailAddresses;
	ContactIMRecord[] mIMAccounts;
	ContactURLRecord[] mURLs;
	ContactAddressRecord[] mStreetAddresses;

	/**
	 * Edit counter; Copy, the DataRecord and the stream do not carry it, so a copy or a freshly
	 * read record starts at 0.
	 */
	int mTouchCount;

	// the editor leaves an empty middle name or nickname null; the getters give ""
	String FirstName() { return mFirstName; }
	/**
	 * Middle name, nickname, company and title pass through nonNull; first name, last name and
	 * note are returned as stored.
	 */
	String MiddleName() { return nonNull(mMiddleName); }
	String LastName() { return mLastName; }
	String NickName() { return nonNull(mNickName); }
	String Company() { return nonNull(mCompany); }
	String Title() { return nonNull(mTitle); }
	String Note() { return mNote; }

	boolean HasBirthDate()
	{
		// Year 0 is the "no birthday" mark that WriteDataRecord stores and ReadDataRecord reads
		// back.
		return mBirthYear != 0;
	}

	Date BirthDate()
	{
		// Without a birthday, the caller gets a new Date whose fields are left as constructed.
		Date d = new Date();
		if (HasBirthDate())
		{
			d.setYear(mBirthYear);
			d.setMonth(mBirthMonth);
			d.setDay(mBirthDate);
		}
		return d;
	}

	/**
	 * Each flag getter tests one bit; each setter goes through setFlag.
	 */
	boolean InTrash() { return (mFlags & kFlag_Trash) != 0; }
	void InTrash(boolean b) { setFlag(kFlag_Trash, b); }
	boolean IsMine() { return (mFlags & kFlag_Mine) != 0; }
	void IsMine(boolean b) { setFlag(kFlag_Mine, b); }
	boolean IsCallingCard() { return (mFlags & kFlag_CallingCard) != 0; }
	void IsCallingCard(boolean b) { setFlag(kFlag_CallingCard, b); }

	/**
	 * Sets or clears one bit and leaves the others alone; e.g. mFlags 6 (Mine and Trash) with
	 * setFlag(kFlag_Trash, false) becomes 2.
	 */
	private void setFlag(int flag, boolean on)
	{
		if (on)
			mFlags |= flag;
		else
			mFlags &= ~flag;
	}

	/** Marks an edit; the card saves when the count moved. */
	void Touch() { mTouchCount++; }
	/**
	 * Callers compare this against an earlier reading to learn whether anything changed.
	 */
	int GetTouchCount() { return mTouchCount; }

	/**
	 * A null list counts as 0, which keeps the loops below safe on empty lists.
	 */
	int GetPhoneNumberCount() { return mPhoneNumbers == null ? 0 : mPhoneNumbers.length; }
	int GetEmailAddressCount() { return mEmailAddresses == null ? 0 : mEmailAddresses.length; }
	int GetIMAccountCount() { return mIMAccounts == null ? 0 : mIMAccounts.length; }
	int GetURLCount() { return mURLs == null ? 0 : mURLs.length; }
	int GetStreetAddressCount() { return mStreetAddresses == null ? 0 : mStreetAddresses.length; }

	/**
	 * Each Add allocates an array one longer and appends r, which is stored as given; e.g. with 2
	 * phones, r lands at index 2 of a new 3-element array.
	 */
	void AddPhoneNumber(ContactPhoneRecord r) { mPhoneNumbers = (ContactPhoneRecord[])add(mPhoneNumbers, r, new ContactPhoneRecord[GetPhoneNumberCount() + 1]); }
	void AddEmailAddress(ContactEmailRecord r) { mEmailAddresses = (ContactEmailRecord[])add(mEmailAddresses, r, new ContactEmailRecord[GetEmailAddressCount() + 1]); }
	void AddIMAccount(ContactIMRecord r) { mIMAccounts = (ContactIMRecord[])add(mIMAccounts, r, new ContactIMRecord[GetIMAccountCount() + 1]); }
	void AddURL(ContactURLRecord r) { mURLs = (ContactURLRecord[])add(mURLs, r, new ContactURLRecord[GetURLCount() + 1]); }
	void AddStreetAddress(ContactAddressRecord r) { mStreetAddresses = (ContactAddressRecord[])add(mStreetAddresses, r, new ContactAddressRecord[GetStreetAddressCount() + 1]); }

	/**
	 * Each Remove needs at least one item and 0 <= i < count; the new array is one shorter, and
	 * removing the last item leaves the list null.
	 */
	void RemovePhoneNumber(int i) { mPhoneNumbers = (ContactPhoneRecord[])remove(mPhoneNumbers, i, new ContactPhoneRecord[GetPhoneNumberCount() - 1]); }
	void RemoveEmailAddress(int i) { mEmailAddresses = (ContactEmailRecord[])remove(mEmailAddresses, i, new ContactEmailRecord[GetEmailAddressCount() - 1]); }
	void RemoveIMAccount(int i) { mIMAccounts = (ContactIMRecord[])remove(mIMAccounts, i, new ContactIMRecord[GetIMAccountCount() - 1]); }
	void RemoveURL(int i) { mURLs = (ContactURLRecord[])remove(mURLs, i, new ContactURLRecord[GetURLCount() - 1]); }
	void RemoveStreetAddress(int i) { mStreetAddresses = (ContactAddressRecord[])remove(mStreetAddresses, i, new ContactAddressRecord[GetStreetAddressCount() - 1]); }

	/** items plus item, in grown (one longer than items). */
	private static Object[] add(Object[] items, Object item, Object[] grown)
	{
		// items is null when the first item is added, so there is nothing to copy.
		if (items != null)
			System.arraycopy(items, 0, grown, 0, items.length);
		grown[grown.length - 1] = item;
		return grown;
	}

	/** items less item i, in shrunk; null when none are left. */
	private static Object[] remove(Object[] items, int i, Object[] shrunk)
	{
		// A zero-length target means the only item is being removed; null keeps the empty-list
		// invariant.
		if (shrunk.length == 0)
			return null;
		// Copies the items before i, then the items after i shifted down one; e.g. with length 4
		// and i = 1, items[0] goes to shrunk[0], and items[2..3] go to shrunk[1..2] (count 4 - 1 -
		// 1 = 2).
		System.arraycopy(items, 0, shrunk, 0, i);
		System.arraycopy(items, i + 1, shrunk, i, items.length - i - 1);
		return shrunk;
	}

	/**
	 * Scalars and strings are assigned directly; items are rebuilt from copies.
	 */
	void Copy(ContactRecord r)
	{
		mUID = r.mUID;
		mDeviceLastMod = r.mDeviceLastMod;
		mServiceLastMod = r.mServiceLastMod;
		mCategoryID = r.mCategoryID;
		mIcon = r.mIcon;
		mFlags = r.mFlags;
		mBirthYear = r.mBirthYear;
		mBirthMonth = r.mBirthMonth;
		mBirthDate = r.mBirthDate;
		mFirstName = r.mFirstName;
		mMiddleName = r.mMiddleName;
		mLastName = r.mLastName;
		mNickName = r.mNickName;
		mCompany = r.mCompany;
		mTitle = r.mTitle;
		mNote = r.mNote;
		// The lists must be cleared first, because the Add calls append to whatever is already
		// there, and r's items would otherwise be added after this record's old ones.
		mPhoneNumbers = null;
		mEmailAddresses = null;
		mIMAccounts = null;
		mURLs = null;
		mStreetAddresses = null;
		for (int i = 0; i < r.GetPhoneNumberCount(); i++)
			AddPhoneNumber(new ContactPhoneRecord(r.mPhoneNumbers[i]));
		for (int i = 0; i < r.GetEmailAddressCount(); i++)
			AddEmailAddress(new ContactEmailRecord(r.mEmailAddresses[i]));
		for (int i = 0; i < r.GetIMAccountCount(); i++)
			AddIMAccount(new ContactIMRecord(r.mIMAccounts[i]));
		for (int i = 0; i < r.GetURLCount(); i++)
			AddURL(new ContactURLRecord(r.mURLs[i]));
		for (int i = 0; i < r.GetStreetAddressCount(); i++)
			AddStreetAddress(new ContactAddressRecord(r.mStreetAddresses[i]));
	}

	/** Parses data, a stored record, into this contact and returns the record. */
	DataRecord ReadDataRecord(byte[] data)
	{
		// Parses the bytes as 13 rows; the overload below fills the fields.
		DataRecord rec = new DataRecord(data, 13);
		ReadDataRecord(rec);
		return rec;
	}

	void ReadDataRecord(DataRecord rec)
	{
		// Row 0, columns 2, 7 and 9 are neither read nor written by this class.
		mCategoryID = rec.getInt(0, 0);
		mUID = rec.getInt(0, 1);
		mIcon = rec.getInt(0, 3);
		mBirthYear = rec.getInt(0, 4);
		mBirthMonth = rec.getInt(0, 5);
		mBirthDate = rec.getInt(0, 6);
		mFlags = rec.getInt(0, 8);
		mServiceLastMod = rec.getInt(0, 10);
		mDeviceLastMod = rec.getInt(0, 11);
		// Row 1 order is first, last, middle, nick, company, title, note, and WriteDataRecord uses
		// that same order; string() turns a missing column into "".
		mFirstName = string(rec, 1, 0);
		mLastName = string(rec, 1, 1);
		mMiddleName = string(rec, 1, 2);
		mNickName = string(rec, 1, 3);
		mCompany = string(rec, 1, 4);
		mTitle = string(rec, 1, 5);
		mNote = string(rec, 1, 6);
		// Cleared before reading, because the Add calls append.
		mPhoneNumbers = null;
		mEmailAddresses = null;
		mIMAccounts = null;
		mURLs = null;
		mStreetAddresses = null;
		// The uid row's column count gives the number of items; the matching string row holds two
		// columns per item: value at 2i, label at 2i+1. E.g. item 1 uses columns 2 and 3.
		for (int i = 0; i < rec.countColumns(2); i++)
		{
			ContactEmailRecord r = new ContactEmailRecord();
			r.mUID = rec.getInt(2, i);
			r.mAddress = string(rec, 3, i * 2);
			r.SetLabel(string(rec, 3, i * 2 + 1));
			AddEmailAddress(r);
		}
		for (int i = 0; i < rec.countColumns(4); i++)
		{
			ContactIMRecord r = new ContactIMRecord();
			r.mUID = rec.getInt(4, i);
			r.mIMAccount = string(rec, 5, i * 2);
			r.SetLabel(string(rec, 5, i * 2 + 1));
			AddIMAccount(r);
		}
		for (int i = 0; i < rec.countColumns(6); i++)
		{
			ContactURLRecord r = new ContactURLRecord();
			r.mUID = rec.getInt(6, i);
			r.mURL = string(rec, 7, i * 2);
			r.SetLabel(string(rec, 7, i * 2 + 1));
			AddURL(r);
		}
		for (int i = 0; i < rec.countColumns(8); i++)
		{
			// Phone i's tones sit in row 10 at columns 4i (ring tone) and 4i+2 (SMS tone), each
			// followed by its filter; e.g. phone 2 uses columns 8 to 11.
			ContactPhoneRecord r = new ContactPhoneRecord(string(rec, 9, i * 2), string(rec, 9, i * 2 + 1));
			r.mUID = rec.getInt(8, i);
			r.mPhoneRingTone = tone(rec, i * 4);
			r.mSMSRingTone = tone(rec, i * 4 + 2);
			AddPhoneNumber(r);
		}
		// Each address takes six columns of row 12, starting at 6i; e.g. address 1 uses columns 6
		// to 11.
		for (int i = 0; i < rec.countColumns(11); i++)
		{
			ContactAddressRecord r = new ContactAddressRecord();
			r.mUID = rec.getInt(11, i);
			r.mStreet = string(rec, 12, i * 6);
			r.SetLabel(string(rec, 12, i * 6 + 1));
			r.mCity = string(rec, 12, i * 6 + 2);
			r.mState = string(rec, 12, i * 6 + 3);
			r.mZip = string(rec, 12, i * 6 + 4);
			r.mCountry = string(rec, 12, i * 6 + 5);
			AddStreetAddress(r);
		}
	}

	DataRecord WriteDataRecord()
	{
		// A fresh 13-row record; only the columns this method puts are set.
		DataRecord rec = new DataRecord(13);
		rec.putInt(0, 0, mCategoryID);
		rec.putInt(0, 1, mUID);
		rec.putInt(0, 3, mIcon);
		rec.putInt(0, 4, mBirthYear);
		rec.putInt(0, 5, mBirthMonth);
		rec.putInt(0, 6, mBirthDate);
		rec.putInt(0, 8, mFlags);
		rec.putInt(0, 10, mServiceLastMod);
		rec.putInt(0, 11, mDeviceLastMod);
		// Same row 1 order that ReadDataRecord reads back.
		String[] names = { mFirstName, mLastName, mMiddleName, mNickName, mCompany, mTitle, mNote };
		for (int i = 0; i < names.length; i++)
			rec.putString(1, i, names[i]);
		for (int i = 0; i < GetEmailAddressCount(); i++)
		{
			rec.putInt(2, i, mEmailAddresses[i].mUID);
			rec.putString(3, i * 2, mEmailAddresses[i].mAddress);
			rec.putString(3, i * 2 + 1, mEmailAddresses[i].GetLabel());
		}
		for (int i = 0; i < GetIMAccountCount(); i++)
		{
			rec.putInt(4, i, mIMAccounts[i].mUID);
			rec.putString(5, i * 2, mIMAccounts[i].mIMAccount);
			rec.putString(5, i * 2 + 1, mIMAccounts[i].GetLabel());
		}
		for (int i = 0; i < GetURLCount(); i++)
		{
			rec.putInt(6, i, mURLs[i].mUID);
			rec.putString(7, i * 2, mURLs[i].mURL);
			rec.putString(7, i * 2 + 1, mURLs[i].GetLabel());
		}
		for (int i = 0; i < GetPhoneNumberCount(); i++)
		{
			ContactPhoneRecord r = mPhoneNumbers[i];
			rec.putInt(8, i, r.mUID);
			rec.putString(9, i * 2, r.mPhoneNumber);
			rec.putString(9, i * 2 + 1, r.GetLabel());
			// A missing tone is written as id 0 and filter 0, and tone() turns id 0 back into
			// null, so "no tone" survives a round trip.
			rec.putInt(10, i * 4, r.mPhoneRingTone == null ? 0 : r.mPhoneRingTone.getID());
			rec.putInt(10, i * 4 + 1, r.mPhoneRingTone == null ? 0 : r.mPhoneRingTone.getFilterFlags());
			rec.putInt(10, i * 4 + 2, r.mSMSRingTone == null ? 0 : r.mSMSRingTone.getID());
			rec.putInt(10, i * 4 + 3, r.mSMSRingTone == null ? 0 : r.mSMSRingTone.getFilterFlags());
		}
		for (int i = 0; i < GetStreetAddressCount(); i++)
		{
			ContactAddressRecord r = mStreetAddresses[i];
			// The order must match ReadDataRecord's offsets; the label is second here, whereas in
			// the item streams it comes before the street.
			String[] parts = { r.mStreet, r.GetLabel(), r.mCity, r.mState, r.mZip, r.mCountry };
			rec.putInt(11, i, r.mUID);
			for (int j = 0; j < parts.length; j++)
				rec.putString(12, i * 6 + j, parts[j]);
		}
		return rec;
	}

	private static String string(DataRecord rec, int row, int column)
	{
		// A missing string column reads as "".
		String s = rec.getString(row, column);
		return s == null ? "" : s;
	}

	/** The tone whose id and filter are at column of row 10, or null for id 0. */
	private static RingToneObject tone(DataRecord rec, int column)
	{
		// An id of 0 means no tone, and the filter column after it is not read.
		int id = rec.getInt(10, column);
		if (id == 0)
			return null;
		RingToneObject tone = new RingToneObject(id);
		tone.setFilterFlags(rec.getInt(10, column + 1));
		return tone;
	}

	/**
	 * The stream the service gets: stamps, category, icon, flags, birthday, the seven strings, then
	 * each kind of item as a count and the items.
	 */
	public void writeToStream(ObjectOutputStream out) throws IOException
	{
		// The protocol version is passed to each item's WriteToStream.
		int version = Contacts.mProtocolVersion;
		// mUID is not written; readFromStream leaves it to the caller.
		out.writeInt(mDeviceLastMod);
		out.writeInt(mServiceLastMod);
		out.writeInt(mCategoryID);
		out.writeInt(mIcon);
		out.writeInt(mFlags);
		out.writeInt(mBirthYear);
		out.writeInt(mBirthMonth);
		out.writeInt(mBirthDate);
		// Stream order is first, middle, last, which differs from row 1 of the DataRecord;
		// readFromStream must keep this order.
		String[] names = { mFirstName, mMiddleName, mLastName, mNickName, mCompany, mTitle, mNote };
		for (int i = 0; i < names.length; i++)
			out.writeString(names[i]);
		// Each kind is written as a count and then its items, in the order phones, e-mails, IM,
		// URLs, addresses; the reader relies on this sequence.
		out.writeInt(GetPhoneNumberCount());
		for (int i = 0; i < GetPhoneNumberCount(); i++)
			mPhoneNumbers[i].WriteToStream(out, version);
		out.writeInt(GetEmailAddressCount());
		for (int i = 0; i < GetEmailAddressCount(); i++)
			mEmailAddresses[i].WriteToStream(out, version);
		out.writeInt(GetIMAccountCount());
		for (int i = 0; i < GetIMAccountCount(); i++)
			mIMAccounts[i].WriteToStream(out, version);
		out.writeInt(GetURLCount());
		for (int i = 0; i < GetURLCount(); i++)
			mURLs[i].WriteToStream(out, version);
		out.writeInt(GetStreetAddressCount());
		for (int i = 0; i < GetStreetAddressCount(); i++)
			mStreetAddresses[i].WriteToStream(out, version);
	}

	/** Reads what writeToStream writes; mUID is the caller's. */
	public void readFromStream(ObjectInputStream in, int version) throws IOException
	{
		mDeviceLastMod = in.readInt();
		mServiceLastMod = in.readInt();
		mCategoryID = in.readInt();
		mIcon = in.readInt();
		mFlags = in.readInt();
		mBirthYear = in.readInt();
		mBirthMonth = in.readInt();
		mBirthDate = in.readInt();
		// Null strings from the stream become "".
		mFirstName = nonNull(in.readString());
		mMiddleName = nonNull(in.readString());
		mLastName = nonNull(in.readString());
		mNickName = nonNull(in.readString());
		mCompany = nonNull(in.readString());
		mTitle = nonNull(in.readString());
		mNote = nonNull(in.readString());
		// Cleared before reading, because the Add calls append.
		mPhoneNumbers = null;
		mEmailAddresses = null;
		mIMAccounts = null;
		mURLs = null;
		mStreetAddresses = null;
		// The count is read once; a count of 0 or less adds no items and reads nothing more for
		// that kind.
		for (int n = in.readInt(); n > 0; n--)
		{
			ContactPhoneRecord r = new ContactPhoneRecord();
			r.ReadFromStream(in, version);
			AddPhoneNumber(r);
		}
		for (int n = in.readInt(); n > 0; n--)
		{
			ContactEmailRecord r = new ContactEmailRecord();
			r.ReadFromStream(in, version);
			AddEmailAddress(r);
		}
		for (int n = in.readInt(); n > 0; n--)
		{
			ContactIMRecord r = new ContactIMRecord();
			r.ReadFromStream(in, version);
			AddIMAccount(r);
		}
		for (int n = in.readInt(); n > 0; n--)
		{
			ContactURLRecord r = new ContactURLRecord();
			r.ReadFromStream(in, version);
			AddURL(r);
		}
		for (int n = in.readInt(); n > 0; n--)
		{
			ContactAddressRecord r = new ContactAddressRecord();
			r.ReadFromStream(in, version);
			AddStreetAddress(r);
		}
	}

	private static String nonNull(String s)
	{
		return s == null ? "" : s;
	}

	public ContactRecord()
	{
		// A new contact has "" strings, null lists and zero ints: no birthday, no flags, uid 0.
		mFirstName = mMiddleName = mLastName = mNickName = mCompany = mTitle = mNote = "";
	}

	public ContactRecord(ContactRecord r)
	{
		// Copy does the deep copy of r's items.
		Copy(r);
	}
}
