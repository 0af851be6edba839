/*
 * Stores one mail message's metadata in a row-and-column DataRecord. Each *_ROW constant picks a
 * row, and the column is either a fixed field index or, for list rows, the position of an item.
 * Typed getters and setters wrap the inherited putInt, putString and putByteArray and their
 * readers, and several readers check countColumns first, returning 0 or false when a column is
 * absent. Recipient, attachment and URL rows are parallel lists: column i of a names row pairs
 * with column i of its addresses row, and counts come from the names row. GetHeader chooses
 * inline, Lzss-compressed or attachment-backed storage from flag bits, and the compare methods
 * order records by folder, subject, sender and recipient.
 */
package apps.email;

import danger.app.DataRecord;
import danger.io.ObjectOutputStream;
import danger.util.BitUtils;
import danger.util.ByteArray;
import danger.util.Lzss;
import danger.util.StringUtils;

import java.io.IOException;

/*******************************************************************************
 *
 * MailDataRecord
 *
 ******************************************************************************/
public class MailDataRecord extends DataRecord
	{
	/**
	 * Row layout. Row 0 holds scalar fields addressed by the misc column constants. Rows 1 and 2
	 * hold folder names and folder indexes side by side under the location columns. Row 3 holds
	 * the message id and photo data, and rows 4 and 5 keep subject and header in column 0. Rows 6
	 * to 15 are name/address pairs, rows 16 to 22 are per-attachment lists that share one index,
	 * and row 23 is the URL list.
	 */
	private static final int MISC_FIELDS_ROW				= 0;
	private static final int FOLDER_NAME_ROW				= 1;
	private static final int FOLDER_INDEX_ROW				= 2;
	private static final int MESSAGE_ID_ROW					= 3;
	private static final int SUBJECT_ROW					= 4;
	private static final int HEADER_ROW						= 5;
	private static final int FROM_NAMES_ROW					= 6;
	private static final int FROM_ADDRESSES_ROW				= 7;
	private static final int REPLY_TO_NAMES_ROW				= 8;
	private static final int REPLY_TO_ADDRESSES_ROW			= 9;
	private static final int TO_NAMES_ROW					= 10;
	private static final int TO_ADDRESSES_ROW				= 11;
	private static final int CC_NAMES_ROW					= 12;
	private static final int CC_ADDRESSES_ROW				= 13;
	private static final int BCC_NAMES_ROW					= 14;
	private static final int BCC_ADDRESSES_ROW				= 15;
	private static final int ATTACHMENT_NAMES_ROW			= 16;
	private static final int ATTACHMENT_ORIGINAL_TYPE_ROW	= 17;
	private static final int ATTACHMENT_ORIGINAL_SIZE_ROW	= 18;
	private static final int ATTACHMENT_TRANSCODED_TYPE_ROW = 19;
	private static final int ATTACHMENT_TRANSCODED_SIZE_ROW = 20;
	private static final int ATTACHMENT_PART_ID_ROW			= 21;
	private static final int ATTACHMENT_UID_ROW				= 22;
	private static final int URLLIST_ROW					= 23;
	/**
	 * Row count handed to both DataRecord constructors; any new row constant must stay below it,
	 * and this value must grow with it.
	 */
	private static final int NUM_ROWS						= 24;
	
	/**
	 * Columns of MISC_FIELDS_ROW. GetLastAccess and GetInsertionPoint check countColumns before
	 * reading columns 5 and 6, and return 0 when the row is shorter than that.
	 */
	private static final int ORIGINAL_ITEM_COLUMN			= 0;
	private static final int PROFILE_COLUMN					= 1;
	private static final int FLAGS_COLUMN					= 2;
	private static final int DATE_COLUMN					= 3;
	private static final int SIZE_COLUMN					= 4;
    private static final int LAST_ACCESS_COLUMN             = 5;
    private static final int INSERTION_POINT_COLUMN         = 6;
    private static final int FULL_HEADER_UID_COLUMN         = 7;
    private static final int SUBJECT_PREFIX_COLUMN          = 8;
	
	/**
	 * Columns shared by FOLDER_NAME_ROW and FOLDER_INDEX_ROW, so one column number gives both a
	 * folder name and its matching message index. Column 0 is also the single slot used by the
	 * subject and header rows and by the first-entry checks in the compare methods.
	 */
	private static final int CURRENT_LOCATION_COLUMN		= 0;
	private static final int LAST_LOCATION_COLUMN			= 1;
	private static final int REFERENCE_COLUMN				= 2;
	
	/**
	 * Columns of MESSAGE_ID_ROW. The two photo columns hold byte arrays: IS_PHOTO_COLUMN has one
	 * bit per attachment index, and PHOTO_REFERENCE_COLUMN has four bytes per index.
	 */
	private static final int MESSAGE_ID_COLUMN				= 0;
	private static final int THREAD_COLUMN					= 1;
	private static final int IS_PHOTO_COLUMN			    = 2;
    private static final int PHOTO_REFERENCE_COLUMN         = 3;

	/**************************************************************************
	 * Overlays the raw record data
	 *
	 *************************************************************************/
	public final void Overlay (byte[] data)
		{
		// Plain assignment with no copy, so the record now refers to the caller's array itself.
		mData = data;
		}

	/**************************************************************************
	 * Sets the index of the profile
	 *
	 *************************************************************************/
	public final void SetProfile (int index)
		{
		putInt (MISC_FIELDS_ROW, MailDataRecord.PROFILE_COLUMN, index);
		}
	
	/**************************************************************************
	 * Returns the profile
	 *
	 *************************************************************************/
	public final MailProfile GetProfile ()
		{
		MailProfile			result;
		
		// The stored index is looked up in MailPrefs. When that lookup returns null, profile 0 is
		// used instead, so an index with no matching profile still yields a result whenever
		// profile 0 exists.
		result = MailPrefs.GetProfile (getInt (MailDataRecord.MISC_FIELDS_ROW, MailDataRecord.PROFILE_COLUMN));
		if (result == null)
			result = MailPrefs.GetProfile (0);
		return result;
		}
	
	/**************************************************************************
	 * Sets the original item reference
	 *
	 *************************************************************************/
	public final void SetOriginalItemReference (int ref)
		{
		putInt (MailDataRecord.MISC_FIELDS_ROW, MailDataRecord.ORIGINAL_ITEM_COLUMN, ref);
		}
	
	/**************************************************************************
	 * Gets the original item reference
	 *
	 *************************************************************************/
	public final int GetOriginalItemReference ()
		{
		return getInt (MailDataRecord.MISC_FIELDS_ROW, MailDataRecord.ORIGINAL_ITEM_COLUMN);
		}
	
	/**************************************************************************
	 * Sets the flags
	 *
	 *************************************************************************/
	public final void SetFlags (int flags)
		{
		putInt (MailDataRecord.MISC_FIELDS_ROW, MailDataRecord.FLAGS_COLUMN, flags);
		}
	
	/**************************************************************************
	 * Gets the flags
	 *
	 *************************************************************************/
	public final int GetFlags ()
		{
		return getInt (MailDataRecord.MISC_FIELDS_ROW, MailDataRecord.FLAGS_COLUMN);
		}
	
	/**************************************************************************
	 * Sets a flag
	 *
	 *************************************************************************/
	public final void SetFlag (int flag, boolean enabled)
		{
		// Read-modify-write of the whole flags int. Example: flags 0x5 with flag 0x2 enabled
		// stores 0x7, and flags 0x5 with flag 0x4 disabled stores 0x1. Several bits can be passed
		// at once.
		if (enabled)
			SetFlags (GetFlags () | flag);
		else
			SetFlags (GetFlags () & ~flag);
		}
	
	/**************************************************************************
	 * Gets a flag
	 *
	 *************************************************************************/
	public final boolean GetFlag (int flag)
		{
		// With a multi-bit mask this returns true when any one of those bits is set, not only when
		// all of them are.
		if ((GetFlags () & flag) == 0)
			return false;
		return true;
		}
	
	/**************************************************************************
	 * Sets the date (in Unix time)
	 *
	 *************************************************************************/
	public final void SetDate (int t)
		{
		putInt (MailDataRecord.MISC_FIELDS_ROW, MailDataRecord.DATE_COLUMN, t);
		}
	
	/**************************************************************************
	 * Gets the date (in Unix time) 
	 *
	 *************************************************************************/
	public final int GetDate ()
		{
		return getInt (MailDataRecord.MISC_FIELDS_ROW, MailDataRecord.DATE_COLUMN);
		}

    /**************************************************************************
     * Sets last access date (in Unix time)
     *
     *************************************************************************/
    public final void SetLastAccess (int t)
        {
        putInt (MISC_FIELDS_ROW, LAST_ACCESS_COLUMN, t);
        }
    
    /**************************************************************************
     * Gets last access date (in Unix time) 
     *
     *************************************************************************/
    public final int GetLastAccess ()
        {
        // When the misc row has no column at LAST_ACCESS_COLUMN, 0 is returned instead of reading
        // the cell.
        if (countColumns (MISC_FIELDS_ROW) > LAST_ACCESS_COLUMN)
            return getInt (MISC_FIELDS_ROW, LAST_ACCESS_COLUMN);
        else
            return 0;
        }

    /**************************************************************************
     * Sets ad-hoc insertion point
     *
     *************************************************************************/
    public final void SetInsertionPoint (int ip)
        {
        putInt (MISC_FIELDS_ROW, INSERTION_POINT_COLUMN, ip);
        }
    
    /**************************************************************************
     * Gets ad-hoc insertion point
     *
     *************************************************************************/
    public final int GetInsertionPoint ()
        {
        // Same guard as GetLastAccess: a misc row too short to hold INSERTION_POINT_COLUMN reads
        // as 0.
        if (countColumns (MISC_FIELDS_ROW) > INSERTION_POINT_COLUMN)
            return getInt (MISC_FIELDS_ROW, INSERTION_POINT_COLUMN);
        else
            return 0;
        }
	/**************************************************************************
	 * Sets the size (in bytes)
	 *
	 *************************************************************************/
	public final void SetSize (int size)
		{
		putInt (MailDataRecord.MISC_FIELDS_ROW, MailDataRecord.SIZE_COLUMN, size);
		}
	
	/**************************************************************************
	 * Gets the size (in bytes) 
	 *
	 *************************************************************************/
	public final int GetSize ()
		{
		return getInt (MailDataRecord.MISC_FIELDS_ROW, MailDataRecord.SIZE_COLUMN);
		}
	
	/**************************************************************************
	 * Sets the current message index
	 *
	 *************************************************************************/
	public final void SetCurrentIndex (int index)
		{
		// Current, last and reference indexes sit under the same columns as the folder names in
		// FOLDER_NAME_ROW, so each index pairs with the folder name in the same column.
		putInt (MailDataRecord.FOLDER_INDEX_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN, index);
		}
	
	/**************************************************************************
	 * Gets the current message index
	 *
	 *************************************************************************/
	public final int GetCurrentIndex ()
		{
		return getInt (MailDataRecord.FOLDER_INDEX_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN);
		}
	
	/**************************************************************************
	 * Sets the last message index
	 *
	 *************************************************************************/
	public final void SetLastIndex (int index)
		{
		// Pairs with the folder name stored by SetLastFolder under LAST_LOCATION_COLUMN.
		putInt (MailDataRecord.FOLDER_INDEX_ROW, MailDataRecord.LAST_LOCATION_COLUMN, index);
		}
	
	/**************************************************************************
	 * Gets the last message index
	 *
	 *************************************************************************/
	public final int GetLastIndex ()
		{
		return getInt (MailDataRecord.FOLDER_INDEX_ROW, MailDataRecord.LAST_LOCATION_COLUMN);
		}
	
	/**************************************************************************
	 * Sets the index from the original folder
	 *
	 *************************************************************************/
	public final void SetReferenceIndex (int index)
		{
		// REFERENCE_COLUMN of the index row and of the name row together identify a source
		// message; SetReference writes both.
		putInt (MailDataRecord.FOLDER_INDEX_ROW, MailDataRecord.REFERENCE_COLUMN, index);
		}
	
	/**************************************************************************
	 * Gets the index from the original folder
	 *
	 *************************************************************************/
	public final int GetReferenceIndex ()
		{
		return getInt (MailDataRecord.FOLDER_INDEX_ROW, MailDataRecord.REFERENCE_COLUMN);
		}
	
	/**************************************************************************
	 * Sets the folder name where this message is currently located
	 *
	 *************************************************************************/
	public final void SetCurrentFolder (String folderName)
		{
		putString (MailDataRecord.FOLDER_NAME_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN, folderName);
		}
	
	/**************************************************************************
	 * Gets the folder name where this message currently is located
	 *
	 *************************************************************************/
	public final String GetCurrentFolder ()
		{
		return getString (MailDataRecord.FOLDER_NAME_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN);
		}
	
	/**************************************************************************
	 * Sets the folder name where this message used to be located
	 *
	 *************************************************************************/
	public final void SetLastFolder (String folderName)
		{
		putString (MailDataRecord.FOLDER_NAME_ROW, MailDataRecord.LAST_LOCATION_COLUMN, folderName);
		}
	
	/**************************************************************************
	 * Gets the folder name where this message used to be located
	 *
	 *************************************************************************/
	public final String GetLastFolder ()
		{
		return getString (MailDataRecord.FOLDER_NAME_ROW, MailDataRecord.LAST_LOCATION_COLUMN);
		}
	
	/**************************************************************************
	 * Sets the folder name this message came from 
	 *
	 *************************************************************************/
	public final void SetReferenceFolder (String folderName)
		{
		putString (MailDataRecord.FOLDER_NAME_ROW, MailDataRecord.REFERENCE_COLUMN, folderName);
		}
	
	/**************************************************************************
	 * Gets the folder name this message came from 
	 *
	 *************************************************************************/
	public final String GetReferenceFolder ()
		{
		return getString (MailDataRecord.FOLDER_NAME_ROW, MailDataRecord.REFERENCE_COLUMN);
		}
	
	/**************************************************************************
	 * Sets the reference to an original item
	 *
	 *************************************************************************/
	public final void SetReference (MailBody original)
		{
		// Copies both halves of the source's location, its current folder name and its current
		// index, into the reference columns so the pair stays consistent.
		SetReferenceFolder (original.GetCurrentFolder ());
		SetReferenceIndex (original.GetCurrentIndex ());
		}
	
	/**************************************************************************
	 * Compares the current folder names of two records
	 *
	 *************************************************************************/
	public final int FolderNameCompareIgnoreCase (MailDataRecord otherD)
		{
		// Case-insensitive comparison of column 0 of the folder name row in both records; the sign
		// of the result follows the inherited stringCompareIgnoreCase.
		return stringCompareIgnoreCase (MailDataRecord.FOLDER_NAME_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN,
		otherD, MailDataRecord.FOLDER_NAME_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN);
		}
	
	/**************************************************************************
	 * Compares the folder name with a string
	 *
	 *************************************************************************/
	public final int FolderNameCompareIgnoreCase (String name)
		{
		// Same comparison against a plain string instead of another record's current folder name.
		return stringCompareIgnoreCase (MailDataRecord.FOLDER_NAME_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN, name);
		}
	
	/**************************************************************************
	 * Compares two message subjects, each starting at the given offset
	 *
	 *************************************************************************/
	public final int SubjectCompareIgnoreCase (int msg1Index, MailDataRecord otherD, int msg2Index)
		{
		// Each side starts at its own character offset. Passing each record's GetSubjectPrefix ()
		// compares the subjects past any prefix that AssignSubjectPrefix measured.
		return stringCompareIgnoreCase (MailDataRecord.SUBJECT_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN,
		msg1Index, otherD, MailDataRecord.SUBJECT_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN, msg2Index);
		}

	/**************************************************************************
	 * Compares the first sender (name, else address) of two records
	 *
	 *************************************************************************/
	public final int FromCompareIgnoreCase (MailDataRecord otherD)
		{
		int				myRow;
		int				otherRow;
		
		// Choose what to compare for this record: the first sender's name, else the first sender's
		// address when the name is empty, else -1 when there is no usable sender. Only column 0 is
		// examined, so later senders never affect the order.
		if (this.NumFromAddresses () < 1)
			myRow = -1;
		else if (this.getStringLength (MailDataRecord.FROM_NAMES_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN) != 0)
			myRow = MailDataRecord.FROM_NAMES_ROW;
		else if (this.getStringLength (MailDataRecord.FROM_ADDRESSES_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN) != 0)
			myRow = MailDataRecord.FROM_ADDRESSES_ROW;
		else
			myRow = -1;

		// Same choice for the other record. The two sides can land on different rows, so a name
		// here may be compared against an address there.
		if (otherD.NumFromAddresses () < 1)
			otherRow = -1;
		else if (otherD.getStringLength (MailDataRecord.FROM_NAMES_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN) != 0)
			otherRow = MailDataRecord.FROM_NAMES_ROW;
		else if (otherD.getStringLength (MailDataRecord.FROM_ADDRESSES_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN) != 0)
			otherRow = MailDataRecord.FROM_ADDRESSES_ROW;
		else
			otherRow = -1;
		
		// Records without a usable sender order first. Both missing gives 0, only this one missing
		// gives -1, and only the other missing gives 1.
		if (myRow == -1)
			return (otherRow == -1) ? 0 : -1;
		if (otherRow == -1)
			return 1;
		return stringCompareIgnoreCase (myRow, MailDataRecord.CURRENT_LOCATION_COLUMN, otherD,
						otherRow, MailDataRecord.CURRENT_LOCATION_COLUMN);
		}
	
	/**************************************************************************
	 * Compares the first recipient (To, else CC) of two records
	 *
	 *************************************************************************/
	public final int ToCompareIgnoreCase (MailDataRecord otherD)
		{
		int				myRow;
		int				otherRow;
		
		// First try the first To entry, name then address, in the same way FromCompareIgnoreCase
		// picks a sender.
		if (this.NumToAddresses () < 1)
			myRow = -1;
		else if (this.getStringLength (MailDataRecord.TO_NAMES_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN) != 0)
			myRow = MailDataRecord.TO_NAMES_ROW;
		else if (this.getStringLength (MailDataRecord.TO_ADDRESSES_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN) != 0)
			myRow = MailDataRecord.TO_ADDRESSES_ROW;
		else
			myRow = -1;
		
		// Fall back to the first CC entry only when To gave nothing usable, so a message with an
		// empty To row is ordered by its CC recipient.
		if (myRow == -1)
			{
			if (this.NumCCAddresses () < 1)
				myRow = -1;
			else if (this.getStringLength (MailDataRecord.CC_NAMES_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN) != 0)
				myRow = MailDataRecord.CC_NAMES_ROW;
			else if (this.getStringLength (MailDataRecord.CC_ADDRESSES_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN) != 0)
				myRow = MailDataRecord.CC_ADDRESSES_ROW;
			else
				myRow = -1;
			}

		// The other record goes through the same To-then-CC choice.
		if (otherD.NumToAddresses () < 1)
			otherRow = -1;
		else if (otherD.getStringLength (MailDataRecord.TO_NAMES_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN) != 0)
			otherRow = MailDataRecord.TO_NAMES_ROW;
		else if (otherD.getStringLength (MailDataRecord.TO_ADDRESSES_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN) != 0)
			otherRow = MailDataRecord.TO_ADDRESSES_ROW;
		else
			otherRow = -1;
		
		if (otherRow == -1)
			{
			if (otherD.NumCCAddresses () < 1)
				otherRow = -1;
			else if (otherD.getStringLength (MailDataRecord.CC_NAMES_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN) != 0)
				otherRow = MailDataRecord.CC_NAMES_ROW;
			else if (otherD.getStringLength (MailDataRecord.CC_ADDRESSES_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN) != 0)
				otherRow = MailDataRecord.CC_ADDRESSES_ROW;
			else
				otherRow = -1;
			}

		// Same ordering as for senders: a record with neither a To nor a CC entry sorts before one
		// that has either.
		if (myRow == -1)
			return (otherRow == -1) ? 0 : -1;
		if (otherRow == -1)
			return 1;
		return stringCompareIgnoreCase (myRow, MailDataRecord.CURRENT_LOCATION_COLUMN, otherD,
						otherRow, MailDataRecord.CURRENT_LOCATION_COLUMN);
		}
	
	/**************************************************************************
	 * Sets the message id
	 *
	 *************************************************************************/
	public final void SetMessageID (String id)
		{
		// Column 0 of MESSAGE_ID_ROW. The photo columns later in the same row are read and written
		// independently of it.
		putString (MailDataRecord.MESSAGE_ID_ROW, MESSAGE_ID_COLUMN, id);
		}

	/**************************************************************************
	 * Gets the message id
	 *
	 *************************************************************************/
	public final String GetMessageID ()
		{
		return getString (MailDataRecord.MESSAGE_ID_ROW, MESSAGE_ID_COLUMN);
		}

    /**************************************************************************
     * Sets an attachment index to be a photo
     *
     *************************************************************************/
    public final void SetIsPhoto (int index, boolean isPhoto)
        {
        byte[]      photos;
        
        // When MESSAGE_ID_ROW has no photo-bits column yet, null is handed to BitUtils.stretchSet.
        // Whatever array it returns is stored back with putByteArray.
        if (countColumns (MailDataRecord.MESSAGE_ID_ROW) <= MailDataRecord.IS_PHOTO_COLUMN)
            photos = null;
        else
            photos = getByteArray (MailDataRecord.MESSAGE_ID_ROW, MailDataRecord.IS_PHOTO_COLUMN);
        photos = BitUtils.stretchSet (photos, index, isPhoto);
        putByteArray (MailDataRecord.MESSAGE_ID_ROW, MailDataRecord.IS_PHOTO_COLUMN, photos);
        }
    
    /**************************************************************************
     * Gets whether an attachment index is a photo
     *
     *************************************************************************/
    public final boolean GetIsPhoto (int index)
        {
        // An absent column reads as false for every index. Otherwise the bit for the index is read
        // from the stored array.
        if (countColumns (MailDataRecord.MESSAGE_ID_ROW) > MailDataRecord.IS_PHOTO_COLUMN)
            return BitUtils.get (getByteArray (MailDataRecord.MESSAGE_ID_ROW, MailDataRecord.IS_PHOTO_COLUMN), index);
        else
            return false;
        }
    
    /**************************************************************************
     * Stores a photo reference as a 4-byte int at the given index
     *
     *************************************************************************/
    public final void SetPhotoReference (int index, int photoReferences)
        {
        byte[]      array;
        
        // Each reference takes four bytes at offset 4 * index. With no column yet, the buffer
        // starts at four bytes, which is enough for index 0.
        if (countColumns (MailDataRecord.MESSAGE_ID_ROW) <= MailDataRecord.PHOTO_REFERENCE_COLUMN)
            array = new byte[4];
        else
            array = getByteArray (MailDataRecord.MESSAGE_ID_ROW, MailDataRecord.PHOTO_REFERENCE_COLUMN);
        // Grow the array when the slot would end past it. Example: a 4-byte array and index 2 need
        // 4 * 3 = 12 bytes. The first 4 bytes are copied and bytes 4 to 11 start as zero, so index
        // 1 reads back as 0 until it is set.
        if (4 * (index + 1) > array.length)
            {
            // Grow the array so the entry fits
            byte[]      newArray;
            
            newArray = new byte[4 * (index + 1)];
            System.arraycopy (array, 0, newArray, 0, array.length);
            array = newArray;
            }
        // The int is placed in the array, then the whole array is stored back into the column.
        ByteArray.writeInt (array, 4 * index, photoReferences);
        putByteArray (MailDataRecord.MESSAGE_ID_ROW, MailDataRecord.PHOTO_REFERENCE_COLUMN, array);
        }
    
    /**************************************************************************
     * Gets the photo reference at the given index (0 if none)
     *
     *************************************************************************/
    public final int GetPhotoReference (int index)
        {
        byte[]      array;
        
        // A missing column and a slot beyond the array's end both yield 0. Example: an 8-byte
        // array holds indexes 0 and 1, so index 2 needs 12 bytes and returns 0.
        if (countColumns (MailDataRecord.MESSAGE_ID_ROW) <= MailDataRecord.PHOTO_REFERENCE_COLUMN)
            return 0;
        array = getByteArray (MailDataRecord.MESSAGE_ID_ROW, MailDataRecord.PHOTO_REFERENCE_COLUMN);
        if (4 * (index + 1) > array.length)
            return 0;
        return ByteArray.readInt (array, 4 * index);
        }
    
    /**************************************************************************
     * Clears the photo reference flags and lists
     *
     *************************************************************************/
    public final void ClearPhotoReferences ()
        {
        // Only columns that already exist are overwritten, and they get empty arrays. After this,
        // GetPhotoReference returns 0 for every index, because no 4-byte slot fits in an empty
        // array.
        if (countColumns (MailDataRecord.MESSAGE_ID_ROW) > MailDataRecord.IS_PHOTO_COLUMN)
            putByteArray (MailDataRecord.MESSAGE_ID_ROW, MailDataRecord.IS_PHOTO_COLUMN, new byte[0]);
        if (countColumns (MailDataRecord.MESSAGE_ID_ROW) > MailDataRecord.PHOTO_REFERENCE_COLUMN)
            putByteArray (MailDataRecord.MESSAGE_ID_ROW, MailDataRecord.PHOTO_REFERENCE_COLUMN, new byte[0]);
        }
    
	/**************************************************************************
	 * Sets the subject (notice that this version does not assign a subject 
	 * prefix)
	 *
	 *************************************************************************/
	public final void SetSubject (String subject)
		{
		// Stores the text only, and the subject prefix column keeps its old value. Call
		// AssignSubjectPrefix, or use SetAndAssignSubject, when the prefix offset must match the
		// new text.
		putString (MailDataRecord.SUBJECT_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN, subject);
		}

	/**************************************************************************
	 * Sets the subject and assigns the subject prefix (if none, subject prefix
	 * is 0)
	 *
	 *************************************************************************/
	public final void SetAndAssignSubject (String subject)
	    {
	    // Order matters: AssignSubjectPrefix reads the subject back with GetSubject, so the
	    // subject must be stored first.
	    SetSubject (subject);
        AssignSubjectPrefix ();
        }
	
	/**************************************************************************
	 * Assigns the subject prefix index (i.e., where in the subject the prefix
	 * and following blanks end; if no prefix, 0)
	 *
	 *************************************************************************/
	public final void AssignSubjectPrefix ()
	    {
	    String          subject = GetSubject ();
	    int             subjectLength = subject.length ();
	    int             numPrefixes = MailRecordComparator.IGNORE_PREFIXES.length;
	    String          prefix;
	    int             i;
	    int             result = 0;
	    char            c;
	    int             index;
	    
	    // Prefixes are tried in array order and the first case-insensitive match wins, so only one
	    // prefix is measured even if a later one would also match.
	    for (i = 0; i < numPrefixes; i++)
	        {
	        prefix = MailRecordComparator.IGNORE_PREFIXES[i];
	        if (StringUtils.startsWithIgnoreCase (subject, prefix))
                {
	            index = prefix.length ();
	            // Skip the spaces and tabs after the prefix. Example: a 3-character prefix
	            // followed by two spaces and then text gives 5. A subject made only of the prefix
	            // and blanks gives its full length.
	            while (index < subjectLength)
	                {
	                c = subject.charAt (index);
	                if (c != ' ' && c != '\t')
	                    break;
	                index++;
	                }
	            result = index; 
	            break;
	            }
	        }
	    // 0 is stored when no prefix matches, so an offset of 0 means the comparison starts at the
	    // first character.
	    SetSubjectPrefix (result);
	    }

	/**************************************************************************
	 * Gets the subject
	 *
	 *************************************************************************/
	public final String GetSubject ()
		{
		// Returns the full stored text with any prefix included; GetSubjectPrefix gives the offset
		// to skip it.
		return getString (MailDataRecord.SUBJECT_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN);
		}
	
	/**************************************************************************
	 * Sets the header. Note: Header may be compressed, this method
	 * assumes the data has already been compressed.
	 *
	 *************************************************************************/
	public final void SetHeader (byte[] header)
		{
		// Writes the same cell that SetHeader (String) uses. GetHeader reads that cell as bytes
		// only when flag bit 0x8000 is set, so the flag must agree with which overload filled it.
		putByteArray (MailDataRecord.HEADER_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN, header);
		}

	/**************************************************************************
	 * Sets the header
	 *
	 *************************************************************************/
	public final void SetHeader (String header)
		{
		putString (MailDataRecord.HEADER_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN, header);
		}

	/**************************************************************************
	 * Gets the header. Note: Header may be compressed, in which case it
	 * is decompressed here.
	 * If the full header is stored, it is taken from the attachment data.
     *
	 *************************************************************************/
	public final String GetHeader ()
		{
	    byte[]              data;
		int					flags;
		byte[]				outBuffer;
		int					len;
		
		flags = GetFlags ();
		// Bit 0x8000 clear means the header is plain text. Bit 0x80000 then chooses between the
		// attachment data found through GetHeaderUID and the inline header cell.
		if ((flags & 0x8000) == 0)
		    {
            if ((flags & 0x80000) != 0)
                return new String (DataManager.GetAttachmentData (GetHeaderUID ()));
		    else
		        return getString (MailDataRecord.HEADER_ROW, MailDataRecord.CURRENT_LOCATION_COLUMN);
		    }
		else
		    {
		    // Bit 0x8000 set means the bytes are Lzss-decoded. They come from the attachment data
		    // when 0x80000 is set, and from the inline cell otherwise.
		    if ((flags & 0x80000) != 0)
		        data = DataManager.GetAttachmentData (GetHeaderUID ());
		    else
		        data = getByteArray (HEADER_ROW, CURRENT_LOCATION_COLUMN);
    		// Those bytes start with a 4-byte int giving the decoded length, followed by the Lzss
    		// stream. Example: a length prefix of 1200 makes a 1200-byte output buffer, and
    		// decoding reads data.length - 4 bytes starting at offset 4.
    		len = ByteArray.readInt (data, 0);
    		outBuffer = new byte[len];
    		Lzss.decode (data, 4, data.length - 4, outBuffer);
    		// new String (byte[]) decodes with the platform default charset.
    		return new String (outBuffer);
		    }
		}
	
    /**************************************************************************
     * Sets the UID of the full (unabridged) header
     *
     **************************************************************************/
    public final void SetHeaderUID (int uid)
        {
        // GetHeader reads this UID only when flag bit 0x80000 is set, and passes it to
        // DataManager.GetAttachmentData.
        putInt (MISC_FIELDS_ROW, FULL_HEADER_UID_COLUMN, uid);
        }
    
    /**************************************************************************
     * Gets the UID of the full (unabridged) header
     *
     **************************************************************************/
    public final int GetHeaderUID ()
        {
        return getInt (MISC_FIELDS_ROW, FULL_HEADER_UID_COLUMN);
        }
	   
    /**************************************************************************
     * Clears the abridged header
     *
     *************************************************************************/
    public final void ClearHeader ()
        {
        // Only the inline header row is cleared. A header reached through GetHeaderUID is
        // untouched, and GetHeader keeps returning it while bit 0x80000 is set.
        clearRowString (HEADER_ROW);
        }
    
    /**************************************************************************
     * Sets the subject prefix index
     *
     *************************************************************************/
    public final void SetSubjectPrefix (int index)
        {
        // A character offset into the subject, as computed by AssignSubjectPrefix.
        putInt (MISC_FIELDS_ROW, SUBJECT_PREFIX_COLUMN, index);
        }
    
    /**************************************************************************
     * Gets the subject prefix index
     *
     *************************************************************************/
    public final int GetSubjectPrefix ()
        {
        return getInt (MISC_FIELDS_ROW, SUBJECT_PREFIX_COLUMN);
        }
    
	/**************************************************************************
	 * Builds a recipient list from a name row and an address row
	 *
	 *************************************************************************/
	public final Recipient[] GetRecipientList (int nameRow, int addressRow)
		{
		int				numAddresses;			
		int				i;
		Recipient[]		result;
		
		// The length comes from the names row alone, and column i of the address row is read for
		// each name, so the two rows must be written in pairs. An empty names row yields a
		// zero-length array.
		numAddresses = countColumns (nameRow);
		
		result = new Recipient[numAddresses];
		for (i = 0; i < numAddresses; i++)
			{
			result[i] = new Recipient ();
			result[i].SetName (getString (nameRow, i));
			result[i].SetAddress (getString (addressRow, i));
			}
		return result;
		}

	/**************************************************************************
	 * Stores a recipient list into a name row and an address row
	 *
	 *************************************************************************/
	public final void SetRecipientList (Recipient[] addresses, int nameRow, int addressRow)
		{
		int				numAddresses;
		int				i;
		
		// Writes columns 0 to length - 1 of both rows and removes nothing beyond them, which is
		// why the Set*List wrappers clear both rows first.
		numAddresses = addresses.length;
		
		for (i = 0; i < numAddresses; i++)
			{
			putString (nameRow, i, addresses[i].GetName ());
			putString (addressRow, i, addresses[i].GetAddress ());
			}
		}
	
	/**************************************************************************
	 *
	 *************************************************************************/
	public final Recipient[] GetFromList ()
		{
		// Builds a new Recipient for each sender from the paired From rows.
		return GetRecipientList (MailDataRecord.FROM_NAMES_ROW, MailDataRecord.FROM_ADDRESSES_ROW);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final void SetFromList (Recipient[] addresses)
		{
		// Both rows are cleared before the new list is written, because SetRecipientList only
		// overwrites columns 0 to length - 1.
		ClearFromAddresses ();
		SetRecipientList (addresses, MailDataRecord.FROM_NAMES_ROW, MailDataRecord.FROM_ADDRESSES_ROW);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final void ClearFromAddresses ()
		{
		clearRowString (MailDataRecord.FROM_NAMES_ROW);
		clearRowString (MailDataRecord.FROM_ADDRESSES_ROW);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final int NumFromAddresses ()
		{
		// The count comes from the names row, so every sender needs a name entry, even an empty
		// one, to be counted and listed.
		return countColumns (MailDataRecord.FROM_NAMES_ROW);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final void SetFromName (int i, String name)
		{
		// Writes the name row only. Set the address at the same i so that GetFromList and
		// WriteAddresses find a matching address.
		putString (MailDataRecord.FROM_NAMES_ROW, i, name);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final String GetFromName (int i)
		{
		return getString (MailDataRecord.FROM_NAMES_ROW, i);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final void SetFromAddress (int i, String address)
		{
		putString (MailDataRecord.FROM_ADDRESSES_ROW, i, address);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final String GetFromAddress (int i)
		{
		return getString (MailDataRecord.FROM_ADDRESSES_ROW, i);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final void ClearReplyToAddresses ()
		{
		clearRowString (MailDataRecord.REPLY_TO_NAMES_ROW);
		clearRowString (MailDataRecord.REPLY_TO_ADDRESSES_ROW);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final int NumReplyToAddresses ()
		{
		// Counted from the names row, like the From, To, CC and BCC counts.
		return countColumns (MailDataRecord.REPLY_TO_NAMES_ROW);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final void SetReplyToName (int i, String name)
		{
		putString (MailDataRecord.REPLY_TO_NAMES_ROW, i, name);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final String GetReplyToName (int i)
		{
		return getString (MailDataRecord.REPLY_TO_NAMES_ROW, i);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final void SetReplyToAddress (int i, String address)
		{
		putString (MailDataRecord.REPLY_TO_ADDRESSES_ROW, i, address);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final String GetReplyToAddress (int i)
		{
		return getString (MailDataRecord.REPLY_TO_ADDRESSES_ROW, i);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final void ClearToAddresses ()
		{
		clearRowString (MailDataRecord.TO_NAMES_ROW);
		clearRowString (MailDataRecord.TO_ADDRESSES_ROW);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final Recipient[] GetToList ()
		{
		return GetRecipientList (MailDataRecord.TO_NAMES_ROW, MailDataRecord.TO_ADDRESSES_ROW);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final void SetToList (Recipient[] addresses)
		{
		// Same clear-then-write order as SetFromList.
		ClearToAddresses ();
		SetRecipientList (addresses, MailDataRecord.TO_NAMES_ROW, MailDataRecord.TO_ADDRESSES_ROW);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final int NumToAddresses ()
		{
		return countColumns (MailDataRecord.TO_NAMES_ROW);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final void SetToName (int i, String name)
		{
		putString (MailDataRecord.TO_NAMES_ROW, i, name);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final String GetToName (int i)
		{
		return getString (MailDataRecord.TO_NAMES_ROW, i);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final void SetToAddress (int i, String address)
		{
		putString (MailDataRecord.TO_ADDRESSES_ROW, i, address);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final String GetToAddress (int i)
		{
		return getString (MailDataRecord.TO_ADDRESSES_ROW, i);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final void ClearCCAddresses ()
		{
		clearRowString (MailDataRecord.CC_NAMES_ROW);
		clearRowString (MailDataRecord.CC_ADDRESSES_ROW);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final Recipient[] GetCCList ()
		{
		return GetRecipientList (MailDataRecord.CC_NAMES_ROW, MailDataRecord.CC_ADDRESSES_ROW);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final void SetCCList (Recipient[] addresses)
		{
		ClearCCAddresses ();
		SetRecipientList (addresses, MailDataRecord.CC_NAMES_ROW, MailDataRecord.CC_ADDRESSES_ROW);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final int NumCCAddresses ()
		{
		return countColumns (MailDataRecord.CC_NAMES_ROW);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final void SetCCName (int i, String name)
		{
		putString (MailDataRecord.CC_NAMES_ROW, i, name);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final String GetCCName (int i)
		{
		return getString (MailDataRecord.CC_NAMES_ROW, i);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final void SetCCAddress (int i, String address)
		{
		putString (MailDataRecord.CC_ADDRESSES_ROW, i, address);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final String GetCCAddress (int i)
		{
		return getString (MailDataRecord.CC_ADDRESSES_ROW, i);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final void ClearBCCAddresses ()
		{
		clearRowString (MailDataRecord.BCC_NAMES_ROW);
		clearRowString (MailDataRecord.BCC_ADDRESSES_ROW);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final Recipient[] GetBCCList ()
		{
		return GetRecipientList (MailDataRecord.BCC_NAMES_ROW, MailDataRecord.BCC_ADDRESSES_ROW);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final void SetBCCList (Recipient[] addresses)
		{
		ClearBCCAddresses ();
		SetRecipientList (addresses, MailDataRecord.BCC_NAMES_ROW, MailDataRecord.BCC_ADDRESSES_ROW);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final int NumBCCAddresses ()
		{
		return countColumns (MailDataRecord.BCC_NAMES_ROW);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final void SetBCCName (int i, String name)
		{
		putString (MailDataRecord.BCC_NAMES_ROW, i, name);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final String GetBCCName (int i)
		{
		return getString (MailDataRecord.BCC_NAMES_ROW, i);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final void SetBCCAddress (int i, String address)
		{
		putString (MailDataRecord.BCC_ADDRESSES_ROW, i, address);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final String GetBCCAddress (int i)
		{
		return getString (MailDataRecord.BCC_ADDRESSES_ROW, i);
		}

	/**************************************************************************
	 *
	 *************************************************************************/
	public final int NumAttachments ()
		{
		// The attachment count is the length of the names row. The type, size, part id and UID
		// rows are indexed by the same i, so a name must be set for every attachment.
		return countColumns (MailDataRecord.ATTACHMENT_NAMES_ROW);
		}

	/**************************************************************************
     *
     *************************************************************************/
	public final void SetAttachmentName (int i, String fileName)
		{
		putString (MailDataRecord.ATTACHMENT_NAMES_ROW, i, fileName);
		}

	/**************************************************************************
     *
     *************************************************************************/
	public final String GetAttachmentName (int i)
		{
		return getString (MailDataRecord.ATTACHMENT_NAMES_ROW, i);
		}

	/**************************************************************************
     *
     *************************************************************************/
	public final void SetAttachmentOriginalType (int i, String mimeType)
		{
		putString (MailDataRecord.ATTACHMENT_ORIGINAL_TYPE_ROW, i, mimeType);
		}

	/**************************************************************************
     *
     *************************************************************************/
	public final String GetAttachmentOriginalType (int i)
		{
		return getString (MailDataRecord.ATTACHMENT_ORIGINAL_TYPE_ROW, i);
		}

	/**************************************************************************
     * Sets the transcoded type of an attachment
     *
     *************************************************************************/
	public final void SetAttachmentTranscodedType (int i, String mimeType)
		{
		putString (MailDataRecord.ATTACHMENT_TRANSCODED_TYPE_ROW, i, mimeType);
		}

	/**************************************************************************
     * Gets the transcoded type of an attachment
     *
     *************************************************************************/
	public final String GetAttachmentTranscodedType (int i)
		{
		return getString (MailDataRecord.ATTACHMENT_TRANSCODED_TYPE_ROW, i);
		}

	/**************************************************************************
     *
     *************************************************************************/
	public final void SetAttachmentOriginalSize (int i, int sizeInBytes)
		{
		// Original and transcoded sizes live in separate rows, each indexed by the attachment's
		// position i.
		putInt (MailDataRecord.ATTACHMENT_ORIGINAL_SIZE_ROW, i, sizeInBytes);
		}

	/**************************************************************************
     *
     *************************************************************************/
	public final int GetAttachmentOriginalSize (int i)
		{
		return getInt (MailDataRecord.ATTACHMENT_ORIGINAL_SIZE_ROW, i);
		}

	/**************************************************************************
     * Sets the transcoded size of an attachment
     *
     *************************************************************************/
	public final void SetAttachmentTranscodedSize (int i, int sizeInBytes)
		{
		putInt (MailDataRecord.ATTACHMENT_TRANSCODED_SIZE_ROW, i, sizeInBytes);
		}

	/**************************************************************************
     * Gets the transcoded size of an attachment
     *
     *************************************************************************/
	public final int GetAttachmentTranscodedSize (int i)
		{
		return getInt (MailDataRecord.ATTACHMENT_TRANSCODED_SIZE_ROW, i);
		}

	/**************************************************************************
     * Sets the body part for this attachment
     *
     *************************************************************************/
	public final void SetAttachmentPartID (int i, int partID)
		{
		putInt (MailDataRecord.ATTACHMENT_PART_ID_ROW, i, partID);
		}

	/**************************************************************************
     * Returns the body part for this attachment
     *
     *************************************************************************/
	public final int GetAttachmentPartID (int i)
		{
		return getInt (MailDataRecord.ATTACHMENT_PART_ID_ROW, i);
		}
		
    /**************************************************************************
     * Sets the UID for this attachment
     *
     *************************************************************************/
	public final void SetAttachmentUID (int i, int uid)
		{
		// One UID per attachment, stored in the same column i as its name. The full header uses
		// its own UID in the misc row, not this one.
		putInt (MailDataRecord.ATTACHMENT_UID_ROW, i, uid);
		}
	
    /**************************************************************************
     * Gets the UID for this attachment
     *
     *************************************************************************/
	public final int GetAttachmentUID (int i)
		{
		return getInt (MailDataRecord.ATTACHMENT_UID_ROW, i);
		}
        
    /**************************************************************************
     * Returns the number of URLs
     *
     *************************************************************************/
	public final int NumURLs ()
		{
		// The URL count is the number of columns in URLLIST_ROW; SetURL with index i writes column
		// i.
		return countColumns (MailDataRecord.URLLIST_ROW);
		}

    /**************************************************************************
     * Sets a URL
     *
     *************************************************************************/
    public final void SetURL (int i, String url)
    	{
    	putString (MailDataRecord.URLLIST_ROW, i, url);
    	}

    /**************************************************************************
     *
     *************************************************************************/
    public final String GetURL (int i)
    	{
    	return getString (MailDataRecord.URLLIST_ROW, i);
    	}

    /**************************************************************************
     * Clears the URL list
     *
     *************************************************************************/
    public final void ClearURLList ()
        {
        clearRowString (MailDataRecord.URLLIST_ROW);
        }

    /**************************************************************************
     *
     *************************************************************************/
	public final void WriteToAddresses (ObjectOutputStream os) throws IOException
		{
		// The To, CC and BCC writers all go through WriteAddresses and differ only in the pair of
		// rows passed.
		WriteAddresses (os, MailDataRecord.TO_NAMES_ROW, MailDataRecord.TO_ADDRESSES_ROW);
		}

    /**************************************************************************
     *
     *************************************************************************/
	public final void WriteCCAddresses (ObjectOutputStream os) throws IOException
		{
		WriteAddresses (os, MailDataRecord.CC_NAMES_ROW, MailDataRecord.CC_ADDRESSES_ROW);
		}

    /**************************************************************************
     *
     *************************************************************************/
	public final void WriteBCCAddresses (ObjectOutputStream os) throws IOException
		{
		WriteAddresses (os, MailDataRecord.BCC_NAMES_ROW, MailDataRecord.BCC_ADDRESSES_ROW);
		}
	
	/**************************************************************************
     * Writes the count followed by each name/address pair
     *
     *************************************************************************/
	public final void WriteAddresses (ObjectOutputStream os, int namesRow, int addressesRow) throws IOException
		{
		int			numAddresses;
		int			i;
		
		// Stream layout: a 16-bit count, then name and address strings alternating for each entry,
		// and a reader must take them in this order. The cast keeps only the low 16 bits, so a
		// count above 32767 is not written as its true value.
		numAddresses = countColumns (namesRow);
		os.writeShort ((short) numAddresses);
		for (i = 0; i < numAddresses; i++)
			{
			// Name before address for each index. The address row is read at every index the names
			// row has.
			os.writeString (getString (namesRow, i));
			os.writeString (getString (addressesRow, i));
			}
		}
	
	/**************************************************************************
	 * Constructor for MailDataRecord
	 *
	 *************************************************************************/
	public MailDataRecord ()
		{
		// A new record is built with all NUM_ROWS rows, and then its size field is written as 0.
		super (MailDataRecord.NUM_ROWS);
		SetSize (0);
		}	

	/**************************************************************************
	 * Constructor for MailDataRecord
	 *
	 *************************************************************************/
	public MailDataRecord (byte[] data)
		{
		// Wraps existing record bytes with the same row count; unlike the no-argument constructor,
		// it writes nothing.
		super (data, MailDataRecord.NUM_ROWS);
		}

	}
