package apps.contacts;

import danger.app.DataFinder;
import danger.app.DataRecord;
import danger.internal.PhoneUtils;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.io.SyncObject;
import danger.util.StringUtils;

import java.io.IOException;

/**
 * Browse-list cache entry for one contact: the sort keys, the info line and label under the name,
 * and the state of the last search match. mRecord may be null until loaded, and mIndex is -1 when
 * the item has no database slot.
 */
public class ContactCacheItem extends SyncObject
    implements Comparable, Storable
{
    static final int kField_FirstName	 = 0x01 ;
    static final int kField_LastName	 = 0x02 ;
    static final int kField_Nickname	 = 0x03;
    static final int kField_MiddleName	 = 0x04;
    static final int kField_Company	 = 0x05;
    static final int kField_Email	 = 0x06;
    static final int kField_Phone	 = 0x07;
    
    static final int kFlag_DisplayInfoTruncAtFront = 0x00000001 ;
    static final int kFlag_HasCustomRingTone = 0x00000002 ;

    DataRecord mRecord;
    String mDisplayFirstString;	       // string used as the 1st key in sorting the contact name for browsing
    String mDisplayLastString;	       // string used as the last name key in sorting contact name for browsing
    String mDisplayInfoString;	       // 2nd line of browse rows
    String mDisplayLabel;		// 2nd line label

    int mNameDisplayField;		// Field we used for our name, or 0 if fullname
    int mFlags;		  	        // kFlag_* bits
	
    // state between calls of matchAndSetInfoStrings
    int mMatchField;
    int mMatchIndex;

    int mIndex;
	
    int mCategory;

    /**
     * Orders by UID only, so two items with the same UID compare equal whatever their other fields
     * hold.
     */
    public int compareTo(Object other)
    {
	ContactCacheItem rhs = (ContactCacheItem) other;
		
	if ( mUID < rhs.mUID) return -1;
	if ( mUID > rhs.mUID) return 1;
	return 0;
    }
	
	
    // An "update" indicates that updated information has come in
    // from the service.
    public void update(SyncObject updatedObject)
    {
	try
	    {
		ContactCacheItem ci = (ContactCacheItem) updatedObject;
		mDeviceLastMod = ci.mDeviceLastMod;
		mServiceLastMod = ci.mServiceLastMod;
		mCategory = ci.mCategory;
		mFlags = ci.mFlags;
		mDisplayFirstString = ci.mDisplayFirstString;
		mDisplayLastString = ci.mDisplayLastString;
		mDisplayLabel = ci.mDisplayLabel;
		mDisplayInfoString = ci.mDisplayInfoString;
		mRecord = ci.mRecord;
		// Persists the copied record at this item's slot. Any exception is logged and swallowed,
		// leaving the fields copied so far in place.
		Contacts.mMe.mContactsDB.setRecordData(mIndex, mRecord.mData);
	    }
	catch (Exception e)
	    {
		System.err.println("ContactCacheItem.Update: exception caught "+e);
		e.printStackTrace();
	    }
    }
	
	
    public void updateUID(int newUID)
    {
	try
	    {
		mUID = newUID;
		// The UID lives in column (0,1) of the record. It is written there before the record is
		// saved, so the database and the UID lookups below all see the new UID.
		GetRecord().putInt(0, 1, mUID);
		Contacts.mMe.mContactsDB.setRecordData(mIndex, mRecord.mData);
		Contacts.mBrowseWindow.updateSelectedUID();
		Contacts.mMe.UpdateFastLookupItem(mUID);
	    }
	catch (Exception e)
	    {
		System.err.println("ContactCacheItem.UpdateUID: exception caught "+e);
		e.printStackTrace();
	    }
    }

    public void updateServiceLastMod(int serviceLastMod)
    {
	super.updateServiceLastMod(serviceLastMod);
	try 
	    {
		// Service last-mod is kept in column (0,10) of the record.
		GetRecord().putInt(0,10,serviceLastMod);
		Contacts.mMe.mContactsDB.setRecordData(mIndex, mRecord.mData);
	    }
	catch (Exception e)
	    {
		System.err.println("ContactCacheItem.UpdateServiceLastMod: exception caught "+e);
		e.printStackTrace();
	    }
    }
	
	
	
    // Storable methods
	
    public int getClassID()
    {
	// Class id written to the stream; the reading side must use the same value.
	return 21;
    }
	
	
    public int getClassVersion()
    {
	return Contacts.mProtocolVersion;
    }
    
    
    public void writeToStream(ObjectOutputStream out)
	throws IOException
    {
	try 
	    {
		// just create a contactrecord with the same data and output it
		DataRecord rec = GetRecord();
		ContactRecord crec = new ContactRecord();
		crec.ReadDataRecord(rec);
		crec.writeToStream(out);
	    }
	catch (Exception e)
	    {
		System.err.println("ContactCacheItem.WriteToStream caught exception: "+e);
		e.printStackTrace();
	    }
    }
    
    
    public void readFromStream(ObjectInputStream is, int vers)
	throws IOException, ObjectFormatException
    {
	ContactRecord crec = new ContactRecord();
	// Set copies crec.mUID back into mUID, so this item's UID is seeded here first.
	crec.mUID = mUID;
				
	crec.readFromStream(is,vers);
	mRecord = crec.WriteDataRecord();
	Set(crec);
    }


    // methods
    //
    final void Set( ContactRecord refContact )
    {
	mUID = refContact.mUID;
	mCategory = refContact.mCategoryID;
	mServiceLastMod = refContact.mServiceLastMod;
	mDeviceLastMod = refContact.mDeviceLastMod;
	
	MakeDisplayString( refContact );
	// Cleared first so a contact with no ring tone left loses the flag.
	mFlags &= ~kFlag_HasCustomRingTone;
	int count = refContact.GetPhoneNumberCount();
	for ( int i = 0; i < count; i++ ) {
	    if ( refContact.mPhoneNumbers[ i ].mPhoneRingTone != null ) {
		mFlags |= kFlag_HasCustomRingTone;
		break;
	    }
	}
    }


    // This method retrieves the full/complete DataRecord, which was stored
    // in the contacts database.  For records which are already cached,
    // this returns the cached copy of the DataRecord.
    //
    // If the record is not currently in memory (ie, mRecord does not exist),
    // then this method looks up the record in the database, caches it
    // and returns it.
    //
    // Callers SHOULD NOT hold onto the reference to the DataRecord for
    // longer than they need it, to prevent memory leaks.
    DataRecord GetRecord()
    {
	// Reads from the database only when nothing is cached and a slot exists. With mIndex -1 this
	// returns null.
	if ( mRecord == null && mIndex != -1 ) {
	    mRecord = new DataRecord(
                                     Contacts.mMe.mContactsDB.getRecordData(mIndex),
                                     13);
	}
	
	return mRecord;
    }

    // This method returns a temporary DataRecord, without storing it in
    // the mRecord field.  You should use this if you need to consult a
    // person's data fields temporarily, without spending the memory
    // overhead of caching.
    DataRecord getTemporaryRecord()
    {
	// A cached record is returned as is, so the caller shares it with this item.
	if(mRecord != null)
	    return mRecord;
	if(mIndex == -1)
	    return null;

	return new DataRecord(
                              Contacts.mMe.mContactsDB.getRecordData(mIndex),
                              13
                              );
    }


    int GetFlags()
    {
	int flags = 0;
	DataRecord rec = getTemporaryRecord();
	if ( rec != null ) {
	    // Record flags are in column (0,8): bit 2 is tested by IsMine and bit 4 by InTrash. This
	    // is 0 when there is no record.
	    flags = rec.getInt(0, 8 );
	}
	return flags;
    }//used by isMine & intrash


    boolean IsMine()
    {
	return ( (GetFlags() & 2) != 0);
    }


    boolean InTrash()
    {
	return ( (GetFlags() & 4) != 0);
    }


    // sets the Deleted flag of the Contact
    void InTrash( boolean putInTrash )
    {
	int flags = GetFlags();
	if ( putInTrash ) {
	    flags |= 4;
	} else {
	    flags &= ~4;
	}
	// mRecord must already be cached here; getTemporaryRecord does not fill it.
	mRecord.putInt(0, 8, flags );
	Contacts.mMe.mContactsDB.setRecordData( mIndex, mRecord.mData );
    }


    boolean HasCustomRingTone()
    {
	return ( (mFlags & kFlag_HasCustomRingTone) != 0);
    }



    // Builds the sort keys mDisplayFirstString and mDisplayLastString from
    // the name fields in crec (falling back to company or email), and picks
    // the info line and label shown under the name.
	
    void MakeDisplayString( ContactRecord crec )
    {
	if (crec == null) return;
	String name = null;

	mNameDisplayField = 0;
	// construct the sort key if there is a last name
	if(crec.mLastName.length() > 0)
	    {
		mDisplayFirstString = crec.mLastName;
		mDisplayLastString = crec.mLastName;
		name = mDisplayFirstString;
	    }

	// full name is constructed if there is a first name or nickname
	if ((crec.mFirstName.length() > 0) ||
	    (crec.mNickName!=null && crec.mNickName.length() > 0))
	    {
		if(name != null) {
		    String refFirstStr = crec.mFirstName;
		    if (refFirstStr == null || refFirstStr.length() == 0) {
			mNameDisplayField = kField_Nickname;
			refFirstStr = crec.mNickName;
		    }
					
		    // sort keys: "First Last" and "Last, First"
		    String retVal = refFirstStr + " " +
			mDisplayLastString + ", " + refFirstStr;
		    int idx = refFirstStr.length()+1; 
		    mDisplayFirstString = retVal.substring(0,idx + mDisplayLastString.length());
		    mDisplayLastString = retVal.substring(idx);
					
		} else { // There is no last name, but there is a first name or nickname.
		    name = crec.mFirstName;
		    if ( name == null || name.length() == 0 ) {
			mNameDisplayField = kField_Nickname;
			name = crec.mNickName;
		    }
		    mDisplayFirstString = name;
		    mDisplayLastString = name;
		}
	    } 

	// If no first & last names, then use the organization (company).
	if ( name == null || name.length() == 0 ) {
	    if (!StringUtils.isEmpty(crec.mCompany)) {
		mNameDisplayField = kField_Company;
		name = crec.mCompany;
		mDisplayFirstString = name;
		mDisplayLastString = name;
	    } else {
		if ( crec.mEmailAddresses != null && crec.mEmailAddresses[0] != null) {
		    ///nothing else to use as a name but the email field
		    mNameDisplayField = kField_Email;
		    name = crec.mEmailAddresses[0].mAddress;
		    mDisplayFirstString = name;
		    mDisplayLastString = name;
		}
	    }
	}

	// With no name source at all, the sort keys are empty strings, never null.
	if ( name == null ) {
	    mDisplayFirstString = ""; 
	    mDisplayLastString = "";
	}
	
		
	// start of displaystring as label/info
	mDisplayInfoString = null;
	mDisplayLabel = null;
	String info = null;

	// Only the first phone entry is considered.
	if ( crec.mPhoneNumbers != null ) {
	    info = crec.mPhoneNumbers[ 0 ].mPhoneNumber;
	}

	// Set again below only when the info line is a phone number.
	mFlags &= ~kFlag_DisplayInfoTruncAtFront;
	if (StringUtils.isEmpty(info)) 
	    {
		// Skipped when the email already serves as the name, so it is not shown twice.
		if (mNameDisplayField != kField_Email && crec.mEmailAddresses != null ) {
		    info = crec.mEmailAddresses[ 0 ].mAddress;
		}
				
		if (StringUtils.isEmpty(info)) {
		    if (crec.mURLs != null) {
			info = crec.mURLs[ 0 ].mURL;
			if (info.startsWith("http://")) {
			    info = info.substring(7);
			}
		    }
		    if (StringUtils.isEmpty(info)) {
			if (crec.mStreetAddresses != null) { //Get something from an address
			    info = crec.mStreetAddresses[0].mStreet;
			    if (!StringUtils.isEmpty(info)) 
				setDisplayLabel( crec.mStreetAddresses[ 0 ].GetLabel() );
			}
		    } else {
			setDisplayLabel( crec.mURLs[ 0 ].GetLabel() );
		    }
		} else {
		    setDisplayLabel( crec.mEmailAddresses[ 0 ].GetLabel() );
		}		
	    } 
	else 
	    {
		setDisplayLabel( crec.mPhoneNumbers[ 0 ].GetLabel() );
		mFlags |= kFlag_DisplayInfoTruncAtFront;
	    }

	mDisplayInfoString = info;
    }


    /**
       Sees if the contact has any other fields besides the name,  and if so
       find the first of em and set it to disp field and label, and if 
       all such fields are empty, we act as if both are empty
     */
    void makeDefaultInfoStrings() {
	// Resets the match state, then shows the first non-empty entry 0 of each subfield group in
	// turn. Entry 0 has its value in column 0 and its label in column 1.
	mMatchField = 0;
	mMatchIndex = -1;
	mDisplayInfoString = null;
	mDisplayLabel = null;

	// A record is required here; with no database slot this is null.
	DataRecord rec = getTemporaryRecord();

       
	// first let's take care of any sub fields before we even
	// consult name fields

	// phone 
	int fieldCount = rec.countColumns( 8 );
		
	if (fieldCount > 0) {
	    setDisplayLabel( rec.getString( 9, 1 ) );
	    mDisplayInfoString = rec.getString( 9, 0 );
			
	    if (!StringUtils.isEmpty(mDisplayInfoString)) {
		return; // we got non-null info from the subfield
	    }
	}

	// email 
	if (mNameDisplayField != kField_Email) {
	    fieldCount = rec.countColumns( 2 );
			
	    if (fieldCount > 0) {
		setDisplayLabel( rec.getString( 3, 1 ) );
		mDisplayInfoString = rec.getString( 3, 0 );
	    }

	    if (!StringUtils.isEmpty(mDisplayInfoString)) {
		return; // we got non-null info from the subfield
	    }
	}


	fieldCount = rec.countColumns( 6 );
		
	if (fieldCount > 0) {
	    setDisplayLabel( rec.getString( 7, 1 ) );
	    mDisplayInfoString = rec.getString( 7, 0 );
		
	    if (!StringUtils.isEmpty(mDisplayInfoString)) {
		return; // we got non-null info from the subfield
	    }
	}

	fieldCount = rec.countColumns( 11 );
		
	if (fieldCount > 0) {
	    // Last group: its value is kept even when empty.
	    setDisplayLabel( rec.getString( 12, 1 ) );
	    mDisplayInfoString = rec.getString( 12, 0 );
	}
    }

    

    /***
     * Returns true when this contact matches the search, and sets its
     * display info to the first field that matched.
     * When useMatchFields is set, the search resumes from the field
     * of the previous match.
     ***/
    public boolean matchAndSetInfoStrings(DataFinder index, byte[] keys, boolean useMatchFields,
				   boolean matchFieldsLimited,
				   boolean phoneMatchConstrained,
				   String searchString)
    {
	// mMatchField and mMatchIndex record where the previous match was found, so a continuation
	// search resumes after it.
	int startingMatchField = mMatchField;
	int fTemp, fTemp2, fCount;
	boolean rval = false;

	DataRecord rec = getTemporaryRecord();

	// if were not doing continuation matches then start at 0 : first name
	if (!useMatchFields) {
	    startingMatchField = 0;
	    mMatchIndex = -1;
	}

	// When resuming, the info line already shown is tested first, so a longer search string keeps
	// that row without rescanning. Nickname, middle name and company match by prefix; email and
	// phone match anywhere.
	if (mDisplayInfoString != null) {
	    switch(startingMatchField) {
            case kField_Nickname:
            case kField_MiddleName:
            case kField_Company:
                if (StringUtils.startsWithIgnoreCase( mDisplayInfoString, searchString )) {
                    return true;
                }
                break;
            case kField_Email:
                if (containsIgnoreCase( mDisplayInfoString, searchString )) {
                    return true;
                }
                break;
            case kField_Phone:
                if (phoneMatchConstrained && matchFieldsLimited ) {
                    rval = PhoneUtils.filterStringForDial(mDisplayInfoString).indexOf( searchString ) >= 0;
                } else {
                    rval =containsIgnoreCase( mDisplayInfoString, searchString ) ;
                }
                if (rval) {
                    return true;
                }
                break;
            default:
                break;
	    }
	}

	// Cases fall through on purpose: each one continues with the next field, and default covers 0
	// and kField_FirstName.
	switch( startingMatchField ) {
	default:
	    // starting over, or resuming after a first name match
	    if (StringUtils.startsWithIgnoreCase( mDisplayFirstString, searchString )) {
		if (!useMatchFields) {
		    // were doing a full search
		    makeDefaultInfoStrings(); //we want to show additional stuff cause normal search
		}
		mMatchField = kField_FirstName;
		return true;
	    }
	case kField_LastName:
	    if (StringUtils.startsWithIgnoreCase( mDisplayLastString, searchString )) {
		if (!useMatchFields) {
		    // were doing a full search
		    makeDefaultInfoStrings(); //we want to show additional stuff cause normal search
		}
		mMatchField = kField_LastName;
		return true;
	    }
	    // do nicknames not covered by first names
	    if ((mNameDisplayField != kField_Nickname) && 
		rec.findString(index, keys, 1, 3, 32770)) {
		mDisplayInfoString = rec.getString( 1, 3 ); 
		setDisplayLabel( Contacts.GetAppString(48));
		mMatchField = kField_Nickname;
		return true;
	    }
	case kField_Nickname:
	    // on to middlenames unless were doing simple matching
	    if (!matchFieldsLimited &&
		(mNameDisplayField != kField_MiddleName) && 
		rec.findString(index, keys, 1, 2, 32770)) {
		mDisplayInfoString = rec.getString( 1, 2 );
		setDisplayLabel( Contacts.GetAppString(46));
		mMatchField = kField_MiddleName;
		return true;
	    }
	case kField_MiddleName:
	    if (!matchFieldsLimited &&
		(mNameDisplayField != kField_Company) && 
		rec.findString(index, keys, 1, 4, 32770)) {
		mDisplayInfoString = rec.getString( 1, 4 );
		setDisplayLabel( Contacts.GetAppString(49));
		mMatchField = kField_Company;
		return true;
	    }
	case kField_Company:
	    // Coming from an earlier field, the email scan starts at entry 0.
	    mMatchIndex = -1;
	case kField_Email:
	    // check out email
	    if (!matchFieldsLimited ) {
		fCount = rec.countColumns( 2 );
		// value of entry n is at column 2n, its label at 2n+1
		fTemp = ((mMatchIndex + 1) * 2);
		for (fTemp2 = mMatchIndex+1; fTemp2<fCount; fTemp2++,fTemp+=2) {
		    if (rec.findString(index, keys, 3, fTemp, 32769)) {
			// When email is the display name, entry 0 is already on screen, so the info line is
			// left unchanged.
			if ((mNameDisplayField != kField_Email) || (fTemp2 > 0)) {
			    mFlags &= ~kFlag_DisplayInfoTruncAtFront;						
			    mDisplayInfoString = rec.getString(3,fTemp);
			    setDisplayLabel( rec.getString(3, (fTemp2 * 2 + 1)));
			}
			mMatchField = kField_Email;
			mMatchIndex = fTemp2;
			return true;
		    }
		}
	    }
	    // The phone scan always starts at entry 0 after email.
	    mMatchIndex = -1;
	case kField_Phone:
	    fCount = rec.countColumns( 8 );
	    // value of entry n is at column 2n, its label at 2n+1
	    fTemp = ((mMatchIndex + 1) * 2);
	    for (fTemp2 = mMatchIndex+1; fTemp2<fCount; fTemp2++,fTemp+=2) 
		{
                                        
		    // Constrained limited search compares dial-filtered digits with searchString directly
		    // instead of using the index.
		    if (
                        !(phoneMatchConstrained && matchFieldsLimited) ? 
				rec.findString(index, keys, 9, fTemp, 32769 )
			    :
				PhoneUtils.filterStringForDial(
                                rec.getString(9,fTemp)
                                                    ).indexOf( searchString ) >= 0
				    ) 
			{
			    mFlags &= ~kFlag_DisplayInfoTruncAtFront;
			    mDisplayInfoString = rec.getString(9, fTemp );
			    setDisplayLabel( rec.getString(9, (fTemp2 * 2 + 1)));
			    mMatchField = kField_Phone;
			    mMatchIndex = fTemp2;
			    return true;
			}
		}
	    // No match: the state is reset so the next continuation starts over.
	    mMatchField = 0;
	    mMatchIndex = -1;
	    break;
	}
	return false;
    }


    private final void setDisplayLabel( String inVal ) {
	// Null or the unlabeled string shows as an empty label.
	if ( inVal == null || inVal.compareTo(Contacts.kStrUnlabeled) == 0 ) {
	    mDisplayLabel = ""; 
	    return;
	} 

	mDisplayLabel = inVal;
    }


    private final boolean containsIgnoreCase( String s, String substr )
    {
	int srcLen = s.length();
	int lookForLen = substr.length();
	boolean containsSubstring = false;

	// When substr is longer than s the loop never runs and the result is false. An empty substr
	// matches at 0.
	for ( int i = 0; i < (srcLen - lookForLen) + 1; i++)
	{
	    if ( s.regionMatches( true, i, substr, 0, lookForLen ) ) {
		containsSubstring = true;
		break;
	    }
	}

	return containsSubstring;
    }




    private final void initDefaults()
    {
	mNameDisplayField = 0; 
	
	mMatchField = 0;
	mMatchIndex = -1;	
    }
	
	
    // constructors
    public ContactCacheItem()
    {
	initDefaults();
	// -1 marks an item with no database slot.
	mIndex = -1;
    }
	
    public ContactCacheItem( int index )
    {
	initDefaults();
	mIndex = index;
    }
    
    public ContactCacheItem( int index, ContactRecord value )
    {
	this(index);
	// value must be non-null; Set reads its fields first.
	Set( value );
    }
}
