/*
 * Stores the browser's bookmarks as serialized records in a platform DataStore and their folders
 * in a CategoryDB, behind one shared instance that Init creates. Bookmarks are read by index
 * through GetBookmark, which can keep the parsed Bookmark objects in an array sized to the record
 * count; adding or removing a bookmark drops that array. Methods that take a UID first map it to
 * an index by scanning record UIDs, then call the index method. The constructor opens or creates
 * both stores and brings an older bookmark store to the current version. Auto-sync events come in
 * through receiveEvent and lead either to removal of records with duplicate UIDs or to folder IDs
 * being rewritten.
 */
package apps.browser;

import danger.SystemStrings;
import danger.app.CategoryDB;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.Listener;

import java.util.Comparator;

public class Bookmarks extends Listener implements SystemStrings
{
	/**
	 * The single instance, set by Init; the constructor is protected.
	 */
	static Bookmarks sMe;
	/**
	 * Decides in Find, and so in AddBookmark, which stored bookmark counts as the same as a new
	 * one.
	 */
	static BookmarkComparator sComparator = new BookmarkComparator();

	// Category flag marking a folder as expanded.
	static final int kIsFolderOpen = 0x1000;
	
	static final boolean SORT_BOOKMARKS = false;
	static final boolean DEBUG_BOOKMARKS = false;
	static final boolean DEBUG_SORT = false;
	static final boolean DEBUG_AUTO_SYNC = false;
	static final boolean DEBUG_PERF = false;
	
	/**
	 * InitDB and ResolveAutoSyncConflicts compare the stored version with kCurrentDBVersion;
	 * ConvertDBToCurrentVersion has a conversion path only for version 0.
	 */
	static final int kDBVersion0 = 0;
	static final int kDBVersion1 = 1;
	static final int kCurrentDBVersion = kDBVersion1;
	
	static final String kDBName = "bookmarks";
	static final String kFolderDBName = "bkCategory";
	
	DataStore mBookmarkDB;
	CategoryDB mFolderDB;
	/**
	 * When false, GetBookmark parses a fresh Bookmark on each call. RemoveBookmarksOfFolder turns
	 * it off for the length of its loop.
	 */
	boolean mUseCache;
	boolean mModified;
	/**
	 * Null means nothing is cached. Otherwise its length matches the record count, and a slot
	 * stays null until GetBookmark fills it.
	 */
	Bookmark[] mBookmarks;

	
	// Static Methods/////////////////////////////////////////////////////////////
	 
	static void Init()
	{
		sMe = new Bookmarks();
	}
	
	/**
	 * Opens the folder store first, then the bookmark store. A newly created bookmark store is
	 * stamped with the current version and never converted. An existing store with another version
	 * is converted before its version is rewritten. The notifyee is set on both stores, so their
	 * auto-sync events reach receiveEvent.
	 */
	void InitDB()
	{
		mFolderDB = new CategoryDB(Bookmarks.kFolderDBName, true);
		mFolderDB.setAutoSyncNotifyee(this);
 
		mBookmarkDB = DataStore.findDataStore(kDBName);
		if (mBookmarkDB == null)
		{
			mBookmarkDB = DataStore.createDataStore(kDBName, true);
			mBookmarkDB.setVersion(kCurrentDBVersion);
		}
		else
		{		
			if (mBookmarkDB.getVersion() != kCurrentDBVersion)
			{
				ConvertDBToCurrentVersion();
				mBookmarkDB.setVersion(kCurrentDBVersion);
			}			
		}
		mBookmarkDB.setAutoSyncNotifyee(this);

	}
	
	/**
	 * Returns true for the two auto-sync events it handles and passes every other event to
	 * Listener.
	 */
	public boolean receiveEvent(Event event)
	{	
		switch (event.type)
		{
			case -23:	// auto-sync conflict to resolve
				ResolveAutoSyncConflicts();
				return true;
				
			case -24:	// folder UID assigned by auto-sync
				// event.what is passed as the old folder ID and event.data as the new one.
				UpdateFolderIDsForUnsynced(event.what, event.data);
				return true;
				
			default:
				return super.receiveEvent(event);
		}
	}
	
	
	// Bookmark Methods////////////////////////////////////////////////////////////////
	
	
	int NumBookmarks() 
		{ return mBookmarkDB.getRecordCount(); }
		
	/**
	 * Drops the cache when its length no longer matches the record count. For example, if 5
	 * bookmarks are cached and the store now holds 6, a new array of 6 empty slots is returned.
	 */
	Bookmark[] GetCachedBookmarks()
	{
		if (mBookmarks != null && mBookmarks.length != NumBookmarks())
			FlushCachedBookmarks();
			
		if (mBookmarks == null)
			mBookmarks = new Bookmark[NumBookmarks()];
				
		return mBookmarks;
	}
	
	/**
	 * If the cache is null or either index is out of range, the exception is caught and the array
	 * stays as it was, because the failing read or write happens before any slot changes.
	 */
	void SwapCachedBookmarks(int index1, int index2)
	{
		try
		{			
			Bookmark temp = mBookmarks[index2];
			mBookmarks[index2] = mBookmarks[index1];
			mBookmarks[index1] = temp;
		}
		catch (Exception e) 
			{ ; }
	}
	
	void SetCachedBookmark(int index, Bookmark book)
	{
		try { mBookmarks[index] = book; } catch (Exception e) { ; }
	}
		
	void FlushCachedBookmarks() { mBookmarks = null; }
	
	/**
	 * Scans every record in store order and returns on the first URL match. An empty store gives
	 * false. An exception from one entry skips only that entry. With the cache on, each bookmark
	 * it reads stays cached.
	 */
	public boolean FindByURL(String matchingURL)
	{
		int i;
		
		for (i=0; i<mBookmarkDB.getRecordCount(); i++)
		{
			Bookmark book = GetBookmark(i);
			try
			{
				if (book.UrlEquals(matchingURL))
					return true;
			}
			catch (Exception e) { ; /* try next */ }
		}
		return false;
	}
	
	// Returns index of existing bookmark that matches this one
	int Find(Bookmark testBook)
	{
		int i;
		
		// Linear scan, so the first matching index wins; -1 means no record matches.
		for (i=0; i<mBookmarkDB.getRecordCount(); i++)
		{
			Bookmark book = GetBookmark(i);
			if (sComparator.compare(testBook, book) == 0)
				return i;
		}
		return -1;
	}
	
	// Stub; always reports no match.
	int BinarySearch2(Bookmark testBook) { return -1; }

	
	void Sort(Comparator comparator) { ; }
	
	void Sort() {;}
		
	/**
	 * Returns 0 for an index outside the store. Otherwise it returns the absolute value of the
	 * UID, so a record stored with UID -7 reports 7.
	 */
	int GetRecordUID(int i) 
	{
		if (i < 0 || i >= NumBookmarks()) 
			return 0; 
		else 
		{
			int recordUID = mBookmarkDB.getRecordUID(i);
			return Math.abs(recordUID);
		}
	}
	
	/**
	 * Compares absolute UIDs, so uid 7 finds a record stored as either 7 or -7. Returns the first
	 * such index, or -1.
	 */
	int GetBookmarkIndexByUID(int uid)
	{ 
		int foundIndex = -1;
		int numBookmarks = NumBookmarks();
		for (int i = 0; i < numBookmarks; i++)
		{
			if (uid == Math.abs(mBookmarkDB.getRecordUID(i)))
			{
				foundIndex = i;
				break;
			}
		}
		return foundIndex;
	}
	
	Bookmark GetBookmarkByUID(int uid)
	{ 
		int index = GetBookmarkIndexByUID(uid);
		if (index < 0)
			return null;
		else
			return GetBookmark(index);
	}
	
	/**
	 * Returns null outside 0..count-1. With the cache on, each record is parsed once and the same
	 * object is handed back on later calls, so a caller that changes the returned Bookmark also
	 * changes the cached copy. EditBookmark depends on this.
	 */
	Bookmark GetBookmark(int i)	
	{ 
		if (i < 0 || i >= NumBookmarks())
        	return null;
        
		if (mUseCache)
		{
			Bookmark[] cachedBookmarks = GetCachedBookmarks();
			
			// Rebuilds the cache when it is too short to hold index i.
			if (i >= cachedBookmarks.length) 
			{
				FlushCachedBookmarks();
				cachedBookmarks = GetCachedBookmarks();
			}
			
			if (cachedBookmarks[i] == null)
				cachedBookmarks[i] = new Bookmark(mBookmarkDB.getRecordData(i));
				
			return cachedBookmarks[i];
		}
 		else	
 			return new Bookmark(mBookmarkDB.getRecordData(i));
	} 

	/**
	 * If the comparator finds an equal bookmark, that bookmark's index is returned and nothing is
	 * added. Otherwise the result of addRecord is returned. The cache is dropped in both cases.
	 */
	int AddBookmark(String title, String url, int folder)
	{
		int result = -1;
	
		Bookmark newBook = new Bookmark(title, url, folder);
		
		result = Find(newBook);
						
		if (result < 0)
			result = mBookmarkDB.addRecord(newBook.ToBytes());
	
		FlushCachedBookmarks();
			
		return result;
	}
	
	int EditBookmarkByUID(int uid, String title, String url, int folder)
	{ 
		int index = GetBookmarkIndexByUID(uid);
		if (index < 0)
			return -1;
		else
			return EditBookmark(index, title, url, folder);
	}
	
	/**
	 * title must not be null, because of the equals call. The Bookmark returned by GetBookmark is
	 * changed in place and written back, so the cache stays valid without a flush. Returns i, or
	 * -1 when i is out of range.
	 */
	int EditBookmark(int i, String title, String url, int folder)
	{
		if (i < 0 || i >= NumBookmarks())
			return -1;
		
		Bookmark book = GetBookmark(i);
		int result = i;

		if (!title.equals(book.mTitle))
			book.mTitle = title;
		book.mURL = url;
		book.mFolder = folder;
		
		mBookmarkDB.setRecordData(i, book.ToBytes());
		
		return result;
	}
	
	boolean RemoveBookmarkByUID(int uid) 
	{
		int index = GetBookmarkIndexByUID(uid);
		if (index < 0)
			return false;
		else
			return RemoveBookmark(index);
	}
	
	/**
	 * Drops the cache, since the records after i are then indexed differently.
	 */
	boolean RemoveBookmark(int i) 
	{ 
		if (i < 0 || i >= NumBookmarks())
			return false; 
					
		mBookmarkDB.removeRecord(i);
		FlushCachedBookmarks();
		return true;
	}
	
	void RemoveBookmarksOfFolder(int folder)
	{
		// Read bookmarks uncached while removing, since every removal
		// flushes the cache anyway.
		mUseCache = false;
		
		int numBookmarks = this.NumBookmarks();
		for (int i = 0; i < numBookmarks; i++)
		{
			// After a removal the loop steps i and the count back, so the record that moved into
			// slot i is checked. For example, with folder matches at 1 and 2, removing 1 brings
			// the old record 2 to index 1, and index 1 is tested again.
			Bookmark book = this.GetBookmark(i);
			if (book.mFolder == folder)
			{
				this.RemoveBookmark(i);
				i--;
				numBookmarks--;
			}
		}
		
		mUseCache = true;
	}
	
	// Folder Methods//////////////////////////////////////////////////////////////////////////////////
	
	boolean GetSortFolders() { return mFolderDB.getSortCategories(); }
	
	/**
	 * Thin wrappers over CategoryDB. Index methods take a position, while ID methods take the
	 * folder ID that is stored in Bookmark.mFolder.
	 */
	int NumFolders() { return mFolderDB.numCategories(); }
	int FindFolder(String folder) { return mFolderDB.find(folder); }
	int GetFolderIndexByID(int folderID) { return mFolderDB.getCategoryIndexByID(folderID); }
	String GetFolderByID(int folderID) { return mFolderDB.getCategoryByID(folderID); }
	String GetFolder(int i) { return mFolderDB.getCategory(i); }
	int GetFolderID(int i) { return mFolderDB.getCategoryID(i); }
	int AddFolder(String folder) { return mFolderDB.addCategory(folder); }
	boolean EditFolder(int i, String folder) { return mFolderDB.editCategory(i, folder); }
	boolean RemoveFolder(int i) { return mFolderDB.removeCategory(i); }
		
	boolean IsFolderOpen(int i) 
	{
		int categoryFlags = mFolderDB.getCategoryFlags(i); 
		if ((categoryFlags & kIsFolderOpen) != 0)
			return true;
		else
			return false;		
	}
	
	/**
	 * Sets or clears only the open bit and keeps the other flags. For example, flags 0x0003 become
	 * 0x1003 when opened and go back to 0x0003 when closed.
	 */
	void SetIsFolderOpen(int i, boolean isOpen) 
	{
		int categoryFlags = mFolderDB.getCategoryFlags(i); 
		if (isOpen)
			categoryFlags = categoryFlags | kIsFolderOpen;
		else
			categoryFlags = categoryFlags & ~kIsFolderOpen;

		mFolderDB.setCategoryFlags(i, categoryFlags);
	}

	// Misc Methods///////////////////////////////////////////////////////////////////////////////////////////////////////

	public boolean IsModified()
	{ 
		if (mModified) 
			return true;
		else
			return false; 
	}
	public void SetModified(boolean modified) { mModified = modified; }

	/**
	 * Rewrites only bookmarks in the old folder whose stored UID is negative, and writes the new
	 * bytes back to the store. It marks the bookmarks as modified even when no record changed.
	 */
	void UpdateFolderIDsForUnsynced(int oldFolderID, int newFolderID)
	{
		int numBookmarks = NumBookmarks();
		for (int i = 0; i < numBookmarks; i++)
		{
			Bookmark bookmark = GetBookmark(i);
			if (bookmark.mFolder == oldFolderID && mBookmarkDB.getRecordUID(i) < 0)
			{
				bookmark.mFolder = newFolderID;
				mBookmarkDB.setRecordData(i, bookmark.ToBytes());
			}
		}
		SetModified(true);
	}
	
	/**
	 * Converts only version-0 stores. It returns at once if there are no records. A single
	 * Bookmark converts each record's bytes, and a null result leaves that record as it was. The
	 * caller stamps the new version afterward.
	 */
	private final void ConvertDBToCurrentVersion()
	{	
		int oldVersion = mBookmarkDB.getVersion();
		if (oldVersion == kDBVersion0)
		{
			int numBookmarks = mBookmarkDB.getRecordCount();
			if (numBookmarks <= 0)
				return;
				
			Bookmark bookmark = new Bookmark();
			for (int i = 0; i < numBookmarks; i++)
			{
				byte[] data = mBookmarkDB.getRecordData(i);
				byte[] newData = null;
				
				newData = bookmark.ConvertBookmarkFormat(data, oldVersion);
				if (newData != null)
					mBookmarkDB.setRecordData(i, newData);
			}
		}			
	}
		
	public void ResolveAutoSyncConflicts()
	{
		/*
		 * Iterate through the bookmarks, comparing the UIDs and removing all instances of bookmarks with duplicate UIDs
		 * except for the first.
		 */
	
		if (mBookmarkDB.getVersion() != kCurrentDBVersion)
		{
			ConvertDBToCurrentVersion();
			mBookmarkDB.setVersion(kCurrentDBVersion);			
		}
			
		int bookmarkCount = this.NumBookmarks();
		
		/* Copy the UIDs into an array. */
		int[] uids = new int[bookmarkCount];
		// Copies the raw UIDs, not their absolute values, so 7 and -7 are not treated as
		// duplicates.
		for (int i = 0; i < bookmarkCount; i++)
			uids[i] = mBookmarkDB.getRecordUID(i);
	
		/* Sort the uids in increasing order. */
		sortUidArray(uids);
		
		/* Skip to the first duplicate UID and start removing duplicates. */
		int i = 0;
		// Once sorted, equal UIDs sit next to each other, and each run is handled by one call that
		// removes every copy but the first. For example, [4,9,4,4,7] sorts to [4,4,4,7,9]: at i=0
		// the call removes two records with UID 4, i skips to 2, becomes 3, and then 7 and 9
		// differ.
		while (i < (bookmarkCount - 1))
		{
			int lastUid;
			if (uids[i] == uids[i + 1])
			{
				/* We need to remove the first duplicate. */
				lastUid = uids[i];
				this.removeBookmarkWithDuplicateUid(uids[i]);
				i++; /* Skip past the duplicate UID without checking it. */
				
				/* Skip the remaining entries with the same UID. */
				while (i + 1 < bookmarkCount && lastUid == uids[i + 1])
				{
					i++;
				}
			}
			i++;
		}
		
		/* Ensure that this sync operation is marked for commit. */
		SetModified(true);
		
		/* Inform the auto-sync system that conflict resolution is done. */
		mBookmarkDB.doneResolvingConflict();
	}
	
	/* Sorts the UIDs in increasing order: the smallest is moved to the front first,
	 * where it acts as a sentinel for the insertion sort that follows. */
	void sortUidArray(int[] uids)
	{
		int position, swap, key;
		swap = 0;
		key = 0;
		position = 0;
		int len = uids.length;
	
		// Arrays of length 0 or 1 skip both loops.
		for (int i = 1; i < len;  i++) 
	    {
			if (uids[0] > uids[i]) 
	        {
	            swap = uids[0];
	            uids[0] = uids[i];
	            uids[i] = swap;
	        }
	    }
	
	    // After the first pass uids[0] is the minimum, so uids[0..1] is already sorted and the
	    // inner loop stops by index 0 at the latest. For example, [5,3,8,1] becomes [1,5,8,3]
	    // after the first pass and then [1,3,5,8].
	    for (int i = 2; i < len; i++) 
	    {
	        key = uids[i];
	        position = i;
	
	        while (key < uids[position - 1]) 
	        {
	            uids[position] = uids[position - 1];
	            position--;
	        }
	        uids[position] = key;
	    }
	
		return;
	}
	
	/**
	 * Matches the raw UID and keeps the first match in store order. It removes the later matches
	 * through the call that bypasses auto-sync.
	 */
	void removeBookmarkWithDuplicateUid(int uid) 
	{
		int bookmarkCount = NumBookmarks();
		
		boolean keepFirstBookmark = false;
		int i = 0;
		while (i < bookmarkCount)
		{
			if (mBookmarkDB.getRecordUID(i) == uid)
			{
				if (keepFirstBookmark == false)
				{
					/* First match is kept. */
					keepFirstBookmark = true;
				}
				else
				{
					/* Remove this duplicate. */
					mBookmarkDB.removeRecordWithoutAutoSync(i);
					
					bookmarkCount--;
					i--; /* Step back so the record that moved into this slot is checked too. */
				}
			}
		
			i++;
		}
		
		return;
	}
		
	void DumpStats()
	{
	}
	
	//////////////////////////////////////// Constructor //////////////////////////////////////////
		
	protected Bookmarks() 
	{ 
		// The store must be open before the modified flag is cleared and the cache turned on.
		InitDB();
		SetModified(false);
	
		mUseCache = true;
	}
}
