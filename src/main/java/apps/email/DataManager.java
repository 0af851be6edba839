/*
 * Restores the mail database on a background thread and then serves as the static gateway to three
 * data stores: mail records, attachment records and the folder list. The constructor shows a
 * four-stage progress window and starts run(). run() empties stores of older versions, opens the
 * current stores, repairs damage, rebuilds folders, raises the next-UID counters past the stored
 * UIDs and hands each mail record to the application. It always ends by sending
 * CMD_RESTORATION_COMPLETE. The static methods use the stores that run() creates, so they rely on
 * restoration having reached that point, and they lock on the store objects when adding, finding
 * or removing records by UID.
 */
package apps.email;

import danger.app.DataRecord;
import danger.app.DataStore;
import danger.app.Event;
import danger.util.BitUtils;
import danger.util.ByteArray;
import danger.util.Lzss;
import danger.util.StringUtils;

public
class DataManager implements Runnable, EmailResources, EmailCommands
{
    public final void
    run()
    {
	// Set to true only when the mail store held at least one record; it becomes the completion
	// event's argument, 1 or 0.
	boolean gotsome = false;
        try {
            EmptyOldStores();
            
            // Store names carry their versions, so version 6 gives "$mail6$" and folder version 3
            // gives "$mailfolders3$"; the attachment store's name has no version.
            sMailStore       = DataStore.createDataStore(MailStoreName(MAIL_STORE_VERSION));
            sAttachmentStore = DataStore.createDataStore(ATTACHMENT_STORE_NAME);
            sFolderStore     = DataStore.createDataStore(FolderStoreName(FOLDER_STORE_VERSION));
            
	    // Runs before anything is read, so damaged attachment records are already deleted, and
	    // mail referring to missing attachments is already unflagged, when folders and mail are
	    // restored.
	    IntegrityCheck();
        
            // The folder list is a single record at index 0 holding a two-row DataRecord with one
            // column per folder: names in one row, flag bits in the other. Null means there is no
            // folder data, and that stage is skipped.
            byte[] raw_folder_data = sFolderStore.getRecordData(0);

            if (raw_folder_data != null) {
                sFolderData = new DataRecord(raw_folder_data, NUM_FOLDER_DATA_ROWS);
                int cols = sFolderData.countColumns(FOLDER_NAME_ROW);

		if (sRestoringMailWindow != null)
		    sRestoringMailWindow.NextStage(Email.GetInstance().getString(60),
						   cols);
                for (int i = 0; i < cols; i++) {
                    String title = sFolderData.getString(FOLDER_NAME_ROW, i);
		    if (sRestoringMailWindow != null)
			sRestoringMailWindow.SetCurrentProgress(i+1);
		    // A folder's column position becomes its index, the same index that TouchFolders
		    // assigns and TouchFolderFlags writes to.
		    MailFolder f = Email.GetInstance().RestoreFolder(title);
		    f.SetIndex(i);
                    boolean flag = ((sFolderData.getInt(FLAGS_ROW, i) & FOLDER_OPEN) != 0);
                    f.setOpen(flag);

                }
            }

	    /*
	     * Figure out where to start allocating attachment and mail ids
	     */
	    int num_records = sAttachmentStore.getRecordCount();
	    if (num_records > 0) {
		// The last record is taken as the highest UID, because records are inserted sorted by UID.
		// The counter is only ever raised: a last UID of 41 with the counter at 1 gives 42.
		num_records = sAttachmentStore.getRecordUID(num_records - 1);
		if (num_records >= sNextAttachmentUID) {
		    sNextAttachmentUID = num_records + 1;
		}
	    }

	    num_records = sMailStore.getRecordCount();

	    if (sRestoringMailWindow != null)
		sRestoringMailWindow.NextStage(Email.GetInstance().getString(61),
					       num_records);
	    if (num_records > 0) {
		int last_uid = sMailStore.getRecordUID(num_records - 1);
		if (last_uid >= sNextMailUID) {
		    sNextMailUID = last_uid + 1;
		}


		for (int i = 0; i < num_records; i++) {
		    if (sRestoringMailWindow != null)
			sRestoringMailWindow.SetCurrentProgress(i);
		    // The UID comes from the store entry and is set on the body before RestoreMail
		    // receives it.
		    MailBody b = new MailBody(sMailStore.getRecordData(i));
		    b.mUID = sMailStore.getRecordUID(i);
		    Email.GetInstance().RestoreMail(b);
		}
		gotsome = true;
	    }
        } catch (Throwable e) {
	    // Any Throwable lands here, and the folder store is emptied so that no folder list is
	    // loaded from it on the next run.
	    EmailUtils.Println(0, "DataManager: Restore thread caught an exception.");
	    e.printStackTrace();
	    sFolderStore.removeAllRecords();
	} finally {
            // The finally block runs on success and on failure, so every folder in the view gets
            // DoneRestoring and the completion event is always sent.
            MailFolderView v = Email.GetInstance().GetFolderView();
            int nfolders     = v.folderCount();
            for (int i = 0; i < nfolders; i++) {
                MailFolder f = (MailFolder)v.getFolder(i);
                f.DoneRestoring();
            }
	    Event e = new Event(CMD_RESTORATION_COMPLETE, gotsome ? 1 : 0);
	    Email.GetInstance().sendEvent(e);
        }
	
	// After restoration the window is hidden and the field cleared, so later progress calls, for
	// example from a later IntegrityCheck, do nothing.
	if (sRestoringMailWindow != null) {
	    sRestoringMailWindow.mRepaintTimer.stop();
	    sRestoringMailWindow.hide();
	    sRestoringMailWindow = null;
	}
    }

    /**
     * Takes the next mail UID and inserts the data sorted by it, all under the mail-store lock, so
     * concurrent callers get distinct UIDs. Returns the UID.
     */
    public static final int
    AddMailRecord(byte[] data)
    {
	int new_uid;
	synchronized (sMailStore) {
	    new_uid = sNextMailUID++;
            int row = sMailStore.insertRecordSorted(new_uid, data);
	    sMailStore.setRecordUID(row, new_uid);
	}
	return new_uid;
    }

    /**
     * Writes the body's current bytes over its stored record. It does nothing when the body is
     * invalid or no record has its UID.
     */
    public static final void
    TouchMail(MailBody b)
    {
        if (!b.IsValid())
            return;
        synchronized (sMailStore) {
            int old_row = sMailStore.binarySearch(b.mUID);
            if (old_row != -1) {
                sMailStore.setRecordData(old_row, b.mData);
            }
        }
    }

    /**
     * Same allocation as AddMailRecord, using the attachment counter and the attachment-store
     * lock.
     */
    public static final int
    AddAttachmentRecord(byte[] data)
    {
	int new_uid;
	synchronized (sAttachmentStore) {
	    new_uid = sNextAttachmentUID++;
	    sAttachmentStore.insertRecordSorted(new_uid, data);
	}
	return new_uid;
    }

    /**
     * Returns an empty array when no record has the attachment's UID. The store lock is released
     * before any unpacking, so decoding never holds it.
     */
    public static final byte[]
    GetAttachmentData(Attachment a)
    {
	byte[] data;
	synchronized (sAttachmentStore) {
	    int row = sAttachmentStore.binarySearch(a.GetAttachmentUID());

	    if (row == -1) return (new byte[0]);
	    data = sAttachmentStore.getRecordData(row);
	}

	String mime_type = a.mTranscodedMIMEType;
	// Data is unpacked only when the transcoded type is "text/lzss" or starts with "audio/x-lzss-"
	// (case ignored), and differs from the original type.
	if ((mime_type.equals("text/lzss") &&
	     !mime_type.equals(a.mOriginalMIMEType)) ||
	    (StringUtils.startsWithIgnoreCase(mime_type, "audio/x-lzss-") &&
	     !mime_type.equals(a.mOriginalMIMEType))) {
	    // LZSS packed record
	    int len = data.length;
	    // A packed record is a 4-byte unpacked length followed by LZSS data: for a 104-byte record
	    // whose length reads 300, 100 bytes from offset 4 are decoded into a 300-byte buffer.
	    int origlen = ByteArray.readInt(data, 0);
	    byte decode[] = new byte[origlen];
	    Lzss.decode(data, 4, len-4, decode);
	    data = decode;
	}
	return data;
    }
    
    /**
     * Returns the stored bytes as they are, with no unpacking. If no record has the UID, an empty
     * array comes back.
     */
    public static final byte[]
    GetAttachmentData(int uid)
    {
	synchronized (sAttachmentStore) {
	    int row = sAttachmentStore.binarySearch(uid);
	    if (row == -1) return (new byte[0]);
	    byte[] data = sAttachmentStore.getRecordData(row);
	    return data;
	}
    }

    /**
     * Removes the mail's attachments only if the mail record still exists. The locks are taken
     * mail store first, then attachment store. Each UID is looked up again after each removal, so
     * shifting indices don't matter, and UIDs that are not found are skipped.
     */
    public static final void
    RemoveAttachments(MailBody mb)
    {
	int n;
	synchronized (sMailStore) {
	    int r = sMailStore.binarySearch(mb.mUID);
	    if (r == -1) return;

	    n = mb.NumAttachments();
	    synchronized (sAttachmentStore) {
		for (int i = 0; i < n; i++) {
		    r = sAttachmentStore.binarySearch(mb.GetAttachmentUID(i));
		    if (r != -1)
			sAttachmentStore.removeRecord(r);
		}
	    }
	}
    }

    public static final void
    RemoveAttachment(int uid)
    {
	synchronized (sAttachmentStore) {
	    int r = sAttachmentStore.binarySearch(uid);
	    if (r != -1)
		sAttachmentStore.removeRecord(r);
	}
    }

    /**
     * The row is found before RemoveAttachments runs. That call changes only the attachment store,
     * and Java monitors are reentrant, so the row is still valid for removeRecord. Marking the
     * body invalid afterwards makes later TouchMail calls ignore it.
     */
    public static final void
    Remove(MailBody b)
    {
	synchronized (sMailStore) {
	    int r = sMailStore.binarySearch(b.mUID);
	    if (r == -1) return;
	    b.RemoveHeader();
	    RemoveAttachments(b);
	    sMailStore.removeRecord(r);
	    b.IsValid(false);
	}
    }

    /**
     * Returns null when no record has the UID. The record is wrapped outside the lock.
     */
    public static final MailDataRecord
    GetMailDataByUID(int uid)
    {
	byte[] r;
	synchronized (sMailStore) {
	    r = sMailStore.getRecordDataByUID(uid);
	}
	if (r == null) return null;
	return new MailDataRecord(r);
    }

    /**
     * Uses the folder and index stored in the mail record to find the live MailBody in the folder
     * view.
     */
    public static final MailBody
    GetMailByUID(int uid)
    {
	MailDataRecord md = GetMailDataByUID(uid);
	if (md == null) return null;
	return Email.GetInstance().GetFolderView().FindMail(md.GetCurrentFolder(),
							    md.GetCurrentIndex());
    }


    /**
     * Logs each mail record at level 2, reusing one MailDataRecord through Overlay; flag 0x4000 is
     * printed as fully read.
     */
    public static final void
    DumpFolders()
    {
	MailDataRecord md = new MailDataRecord();
	int num = sMailStore.getRecordCount();
	for (int i = 0; i < num; i++) {
	    md.Overlay(sMailStore.getRecordData(i));
	    StringBuffer b = new StringBuffer();
	    b.append("Record ").append(i).append(" - ");
	    b.append(md.GetCurrentFolder()).append(':');
	    b.append(md.GetCurrentIndex()).append(' ');
	    b.append(md.mData.length).append(" bytes");
	    if (md.GetFlag(0x4000)) {
		b.append(" fully read");
	    }
	    EmailUtils.Println(2, b.toString());
	}
    }
    private static final String
    MailStoreName(int version)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("$mail").append(version).append('$');
        return sb.toString();
    }

    private static final String
    FolderStoreName(int version)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("$mailfolders").append(version).append('$');
        return sb.toString();
    }

    /**
     * Empties, without deleting, the unversioned "$mail$" and "$mailfolders$" stores and every
     * versioned store below the current version. With version 6 that is "$mail0$" through
     * "$mail5$". Stores that are not found are skipped.
     */
    private static final void
    EmptyOldStores()
    {
        DataStore old_mail_store;
        DataStore old_folder_store;

        /*
         * Empty out any older versions of the mail and folder stores
         */
        old_mail_store = DataStore.findDataStore("$mail$");
        if (old_mail_store != null)
            old_mail_store.removeAllRecords();

        old_folder_store = DataStore.findDataStore("$mailfolders$");

        if (old_folder_store != null)
            old_folder_store.removeAllRecords();

        for (int i = 0; i < MAIL_STORE_VERSION; i++) {
            old_mail_store = DataStore.findDataStore(MailStoreName(i));
            if (old_mail_store != null)
                old_mail_store.removeAllRecords();
        }

        for (int i = 0; i < FOLDER_STORE_VERSION; i++) {
            old_folder_store = DataStore.findDataStore(FolderStoreName(i));
            if (old_folder_store != null)
                old_folder_store.removeAllRecords();
        }
    }


    /**
     * Rebuilds the folder DataRecord from the folder view and replaces the store's contents with
     * it as one record, so run() finds it at index 0. Each folder's index is reset to its
     * position. Locks are taken folder store first, then the view.
     */
    public static final void
    TouchFolders()
    {
        synchronized (sFolderStore) {
	    sFolderStore.removeAllRecords();

	    sFolderData = new DataRecord(NUM_FOLDER_DATA_ROWS);
	    DataRecord dr = sFolderData;
	    MailFolderView v = Email.GetInstance().GetFolderView();
	    synchronized (v) {
		int num_folders = v.folderCount();
            
		for (int i = 0; i < num_folders; i++) {
		    MailFolder f = (MailFolder)v.getFolder(i);
            
		    dr.putString(FOLDER_NAME_ROW, i, f.getTitle());

		    if (f.isOpen())
			dr.putInt(FLAGS_ROW, i, FOLDER_OPEN);
		    else
			dr.putInt(FLAGS_ROW, i, 0);
            
		    f.SetIndex(i);
		}
	    }
	    sFolderStore.addRecord(dr.mData);
	}
    }

    public static final void
    TouchFolderFlags(MailFolder f)
    {
	// Builds the folder data first if there is none yet, so the column at the folder's index
	// exists.
	if (sFolderData == null) TouchFolders();

	synchronized (sFolderData) {
	    if (f.isOpen())
		sFolderData.putInt(FLAGS_ROW, f.GetIndex(), FOLDER_OPEN);
	    else
		sFolderData.putInt(FLAGS_ROW, f.GetIndex(), 0);
	}
    }

    /**
     * Logs every attachment UID and size, and flags any UID not greater than the one before it,
     * since records should be in ascending order.
     */
    public static final void
    DumpAttachments()
    {
	synchronized (sAttachmentStore) {
	    int cnt = sAttachmentStore.getRecordCount();
	    int high;
            
	    high = -1;
	    
	    EmailUtils.Println(3, "----- Mail Attachment Store Dump -----");
	    for (int i = 0; i < cnt; i++) {
		int id = sAttachmentStore.getRecordUID(i);
		if (id <= high) {
		    EmailUtils.Println(1,
				       new StringBuffer(">>>>> Attachments out of order ")
				       .append(id).append(':').append(high).toString());
		}
		EmailUtils.Println(3, new StringBuffer("Record ").append(i)
				   .append(": UID = ").append(id).append(' ')
				   .append(sAttachmentStore.getRecordData(i).length)
				   .append(" bytes").toString());
		
		high = id;
	    }
	    EmailUtils.Println(3, "----- Mail Attachment Store Dump -----");
	}
    }

    /**
     * Attachments are checked first, so the mail check's lookups see the pruned attachment store.
     */
    public static final void
    IntegrityCheck()
    {
	IntegrityCheckAttachments();
	IntegrityCheckMail();
    }

    /**
     * Marks every record taking part in a UID inversion and deletes them all. For UIDs
     * [1,5,3,4,9], record 1 (UID 5) and records 2 and 3 are marked, the scan resumes at index 4,
     * and [1,9] remains.
     */
    private static final void
    IntegrityCheckAttachments()
    {
	int n;
	byte[] check = null;
	
	n = sAttachmentStore.getRecordCount();

	EmailUtils.Println(1, "DataManager Integrity Check of Attachment Stores");
	
	if (sRestoringMailWindow != null)
	    sRestoringMailWindow.NextStage(Email.GetInstance().getString(59),
					   n);
	// An empty store returns before a bit vector is allocated, and "Complete" is not logged.
	if (n == 0) return;
	
	synchronized (sAttachmentStore) {	    
	    check = BitUtils.newBitVector(n);
	    
	    int i = 0;
	    int nbad = 0;
	    while (i < n) {
		int u = sAttachmentStore.getRecordUID(i);
		if (sRestoringMailWindow != null)
		    sRestoringMailWindow.SetCurrentProgress(i);
		
		int j = i + 1;
		while (j < n) {
		    if (u < sAttachmentStore.getRecordUID(j))
			break;
		    nbad++;
		    /*
		     * Must delete records backward because this store is index based.
		     */
		    BitUtils.set(check, i, true);
		    BitUtils.set(check, j, true);
		    j++;
		}
		// When the inner scan reached the end, the next record is checked. Otherwise the scan
		// jumps to the first record with a higher UID.
		if (j == n)
		    i++;
		else
		    i = j;
	    }
	    if (nbad == 0) {
		/*
		 * No errors to repair
		 */
		EmailUtils.Println(1, "* ----------  Complete  ---------- *");
		return;
	    }
	    // The counter starts at n, so --i > -1 visits n-1 down to 0.
	    for (i = n; --i > -1; ) {
		if (BitUtils.get(check, i)) {
		    EmailUtils.Println(1,
				       new StringBuffer("IntegrityCheckAttachments: Deleting damaged record - ")
				       .append(i).toString());
		    sAttachmentStore.removeRecord(i);
		}
	    }
	}
	
	EmailUtils.Println(1, "* ----------  Complete  ---------- *");
    }

    /**
     * Walks records from the last to the first, so removing an empty record doesn't shift the
     * indices still to visit. Progress old_n - i runs from 1 to n.
     */
    private static final void
    IntegrityCheckMail()
    {
	int n;
	int old_n;
	
	old_n = n = sMailStore.getRecordCount();

	EmailUtils.Println(1, "DataManager Integrity Check of Header Stores");

	if (sRestoringMailWindow != null)
	    sRestoringMailWindow.NextStage(Email.GetInstance().getString(58),
					   n);

	if (n == 0) return;
	MailDataRecord mdr       = new MailDataRecord();


	synchronized (sMailStore) {
	    for (int i = n; --i > -1; ) {
		if (sRestoringMailWindow != null)
		    sRestoringMailWindow.SetCurrentProgress(old_n - i);
		mdr.Overlay(sMailStore.getRecordData(i));
		int flags = mdr.GetFlags();

		/*
		 * Remove any empty entries
		 */
		if (mdr.GetSize() == 0) {
		    EmailUtils.Println(1,
				       new StringBuffer("IntegrityCheckMail: removing empty record ")
				       .append(i).toString());
		    sMailStore.removeRecord(i);
		    continue;
		}
		// Only records carrying flag 0x4000 have their attachments checked.
		if ((flags & 0x4000) == 0) continue;

		int nattach = mdr.NumAttachments();

		for (int j = 0; j < nattach; j++) {
		    int auid = mdr.GetAttachmentUID(j);
		    if (sAttachmentStore.binarySearch(auid) == -1) {
			/*
			 * We have a distributed consistancy problem. The mail
			 * record says it has all of it's attachments but we can't
			 * find one of them.
			 */
			EmailUtils.Println(1,
					   new StringBuffer("IntegrityCheckMail: Marking damaged record unfetched - ")
					   .append(i).toString());
			// The bit is cleared once for each missing attachment, which leaves the same result as
			// clearing it once.
			flags &= ~0x4000;
			mdr.SetFlags(flags);
		    }
		}
	    }
	}
	EmailUtils.Println(1, "* ----------  Complete  ---------- *");
    }

    /**
     * Returns null until run() has created the store.
     */
    protected static final DataStore MailStore() { return (sMailStore); }

    /**
     * Sums the mail and attachment stores only; the folder store is not counted.
     */
    public static final int
    TotalAllocationSize()
    {
	return (sMailStore.getByteSize() +
		sAttachmentStore.getByteSize());
    }

    public static final int
    TotalContentSize()
    {
	return (sMailStore.getBytesUsed() +
		sAttachmentStore.getBytesUsed());
    }

    /**
     * The window is shown before the thread starts, so run()'s stage calls find it. The 4 matches
     * run()'s four NextStage stages.
     */
    public
    DataManager()
    {
        sRestoringMailWindow = new RestoringMailWindow(4);
        sRestoringMailWindow.show();
	new Thread(this, "MailRestorer").start();
    }
        

    private static DataStore sMailStore;
    private static DataStore sAttachmentStore;
    private static DataStore sFolderStore;
    /**
     * The in-memory folder list. TouchFolders replaces it, and TouchFolderFlags also uses it as
     * its lock.
     */
    private static DataRecord  sFolderData;

    /**
     * Both counters start at 1, are raised in run(), and are incremented only under their store's
     * lock.
     */
    private static int            sNextMailUID = 1;
    private static int            sNextAttachmentUID = 1;

    private static RestoringMailWindow sRestoringMailWindow;

    /**
     * Raising a version gives the store a new name and makes EmptyOldStores empty the store of the
     * previous version.
     */
    private static final int   MAIL_STORE_VERSION = 6;
    private static final int   FOLDER_STORE_VERSION = 3;
    
    private static final String ATTACHMENT_STORE_NAME = "$mailattachments$";

    /**
     * Row layout of the folder DataRecord; FOLDER_OPEN is the only bit tested in the flags row.
     */
    private static final int FOLDER_NAME_ROW        = 0;
    private static final int FLAGS_ROW              = 1;
    private static final int NUM_FOLDER_DATA_ROWS   = 2;
    private static final int FOLDER_OPEN            = 1;
}
