package apps.contacts;

import java.util.Comparator;

/**
 * Orders ContactCacheItems by their last-name sort key, ignoring case; order 1 reverses it.
 */
public class LastNameComparator implements Comparator
{
	int mSortOrder;

	public int compare(Object a, Object b)
	{
		int r = ((ContactCacheItem)a).mDisplayLastString.compareToIgnoreCase(((ContactCacheItem)b).mDisplayLastString);
		return mSortOrder == Contacts.kSortOrder_ZtoA ? -r : r;
	}

	public LastNameComparator(int sortOrder)
	{
		mSortOrder = sortOrder;
	}
}
