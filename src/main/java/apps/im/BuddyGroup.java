/*
 * A Folder of buddy entries that keeps a caller-maintained offline count and looks members up by
 * display name.
 */
package apps.im;

import danger.util.Folder;

import java.util.Vector;

public class BuddyGroup extends Folder {

	/**
	 * Online count is size() minus the stored offline count, which only SetOfflineBuddyCount
	 * updates; e.g. 8 items with 3 offline gives 5.
	 */
	int NumOnlineBuddies()
	{ return size() - mOfflineCount; }

	void SetOfflineBuddyCount(int count) { mOfflineCount = count; }

	int GetOfflineBuddyCount() { return mOfflineCount; }

	BuddyRecord FindBuddyByDisplayName (String name)
	{
		// Normalized the same way BuddyRecord builds Name(), so "My Pal" matches a buddy whose
		// Name() is "mypal"; items that aren't BuddyRecords are skipped and no match returns null.
		String normname = BuddyRecord.NormalizeName(name);
		Vector items = getItems();
		BuddyRecord buddy;
		Object obj;

		int size = items.size();
		for (int i = 0; i < size; i++) {
			obj = items.elementAt(i);
			if (obj instanceof BuddyRecord) {
				buddy = (BuddyRecord)obj;
				if (normname.equals(buddy.Name())) {
					return buddy;
				}
			}
		}

		return null;
	}

	void PrintBuddyGroup () {}

	// 
	//  Constructor
	//
	BuddyGroup(String name)
	{
    	super(name);
	}

	int mOfflineCount;
}
