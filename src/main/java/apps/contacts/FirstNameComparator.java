package apps.contacts;

import java.util.Comparator;

/**
 * Orders ContactCacheItems by their first-name sort key, ignoring case; order 1 reverses it.
 */
public class FirstNameComparator implements Comparator
{
	int mSortOrder;

	public int compare(Object a, Object b)
	{
		int r = ((ContactCacheItem)a).mDisplayFirstString.compareToIgnoreCase(((ContactCacheItem)b).mDisplayFirstString);
		return mSortOrder == Contacts.kSortOrder_ZtoA ? -r : r;
	}

	public FirstNameComparator(int sortOrder)
	{
		mSortOrder = sortOrder;
	}
}
