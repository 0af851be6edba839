/*
 * Holds one labelled phone number of a contact, with an ID and optional call and SMS ring tones.
 * Copy and the copy constructor duplicate a record, and Equals compares two of them.
 * ReadFromStream and WriteToStream must use the same version, because the version decides how each
 * ring tone's ID is laid out after the ID, label and number fields. Filter flags are stored only
 * for a tone that is present.
 */
package apps.contacts;

import danger.audio.RingToneObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.util.StringUtils;

import java.io.IOException;
import java.util.Random;

/**
 * sub-phone items, etc.
 */
public class ContactPhoneRecord extends LabelObject
{
	/**
	 * Kept by Copy and the stream methods but not compared by Equals, so two records that differ
	 * only in this ID count as equal.
	 */
	int mUID;
	String mPhoneNumber;
	
	RingToneObject mPhoneRingTone;		// optional per-contact ring tone
	RingToneObject mSMSRingTone;		// optional per-contact SMS ring tone
	
	/**
	 * Written in front of a tone ID when version is above 1, so ID 42 is stored as "au:42"; the
	 * reader skips this many characters before parsing.
	 */
	static String kRingToneIDPrefix = "au:";
	static Random mRandom;
	
	//////////////////////////////////////////////////////////////////////////////////////////
	
	void Copy(ContactPhoneRecord r)
	{
		// Copies the label index directly, so the copy constructor's super(label) call is followed
		// by an exact match of the source's label.
		mLabelIndex = r.mLabelIndex;
		mUID = r.mUID;
		mPhoneNumber = r.mPhoneNumber;
		if (r.mPhoneRingTone != null) {
			// Builds new tone objects from the ID and filter flags, so the copy does not share
			// tone instances with the source.
			mPhoneRingTone = new RingToneObject(r.mPhoneRingTone.getID());
			mPhoneRingTone.setFilterFlags(r.mPhoneRingTone.getFilterFlags());
		} else {
			mPhoneRingTone = null;
		}
		if (r.mSMSRingTone != null) {
			mSMSRingTone = new RingToneObject(r.mSMSRingTone.getID());
			mSMSRingTone.setFilterFlags(r.mSMSRingTone.getFilterFlags());
		} else {
			mSMSRingTone = null;
		}
	}

	boolean Equals(ContactPhoneRecord r)
	{
		if (mLabelIndex != r.mLabelIndex)
			return false;
		if (mPhoneNumber.compareTo(r.mPhoneNumber) != 0)
			return false;
		// Tones match when both are present and equal, or when both are null; exactly one null
		// makes the records differ.
		if ((mPhoneRingTone != null) && (r.mPhoneRingTone != null)) {
			if (!mPhoneRingTone.equals(r.mPhoneRingTone))
			{
				return false;
			}
		} else if (mPhoneRingTone != r.mPhoneRingTone) {
			return false;
		}
		if ((mSMSRingTone != null) && (r.mSMSRingTone != null)) {
			if (!mSMSRingTone.equals(r.mSMSRingTone)) {
				return false;
			}
		} else if (mSMSRingTone != r.mSMSRingTone) {
			return false;   
		}	
		return true;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////

	public void ReadFromStream(ObjectInputStream istream, int version) throws IOException
	{
		int ringToneID;
		mUID = istream.readInt();
		SetLabel(istream.readString());
		mPhoneNumber = istream.readString();
		
		// Zero stands for "no tone", both for an empty string in version 2+ data and for a written
		// 0 in older data.
		ringToneID = 0;
		if (version > 1) { // we're storing classID:remoteID as a string now  
			String str = istream.readString();
			if (!StringUtils.isEmpty(str)) {
				ringToneID = StringUtils.toInt(str, kRingToneIDPrefix.length());
			}
		} else {
			ringToneID = istream.readInt();
		}
		// Filter flags follow in the stream only when a tone ID was present, matching the writer,
		// which writes flags only for a non-null tone.
		if (ringToneID != 0) {
			mPhoneRingTone = new RingToneObject(ringToneID);
			mPhoneRingTone.setFilterFlags(istream.readInt());
		}
		else
			mPhoneRingTone = null;
		
		ringToneID = 0;
		if (version > 1) {
			String str = istream.readString();
			if (!StringUtils.isEmpty(str)) {
				// extrapolate the remoteID
				ringToneID = StringUtils.toInt(str, kRingToneIDPrefix.length());
			}
		} else {
			ringToneID = istream.readInt();
		}
		if (ringToneID != 0) {
			mSMSRingTone = new RingToneObject(ringToneID);
			mSMSRingTone.setFilterFlags(istream.readInt());
		} else {
			mSMSRingTone = null;
		}
	}
	
	public void WriteToStream(ObjectOutputStream ostream, int version) throws IOException
	{
		ostream.writeInt(mUID);
		ostream.writeString(GetLabel());
		ostream.writeString(mPhoneNumber);
	
		// Each tone takes one of three layouts: a prefixed ID string plus flags (version > 1), an
		// int ID plus flags (older), or just an empty string or a 0 when the tone is absent.
		if (mPhoneRingTone != null) {
			if (version > 1) { // we're storing classID:remoteID as a string now  
				ostream.writeString(kRingToneIDPrefix + mPhoneRingTone.getID());
			} else {
				ostream.writeInt(mPhoneRingTone.getID());
			}
			ostream.writeInt(mPhoneRingTone.getFilterFlags());
		} else if (version > 1) {
			ostream.writeString("");
		} else { 
			ostream.writeInt(0);
		}
	
		if (mSMSRingTone != null) { 
			if (version > 1) { // we're storing classID:remoteID as a string now  
				ostream.writeString(kRingToneIDPrefix + mSMSRingTone.getID());
			} else {
				ostream.writeInt(mSMSRingTone.getID());
			}
			ostream.writeInt(mSMSRingTone.getFilterFlags());
		} else if (version > 1) {
			ostream.writeString("");
		} else {
			ostream.writeInt(0);
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////

	private final void initFields()
	{
		// Gives the no-argument constructor a non-null number, which Equals needs for compareTo.
		mPhoneNumber = "";
	}

	public ContactPhoneRecord()
	{
		super("");
		initFields();
	}

	public ContactPhoneRecord(String number, String label)
	{
		super(label);
		initFields();
		mPhoneNumber = number;
	}

	public ContactPhoneRecord(ContactPhoneRecord r)
	{
		super(r.GetLabel());
		initFields();
		Copy(r);
	}
}
