package apps.browser;

import java.util.Comparator;

/**
 * Orders bookmark UIDs (Integer) by their bookmarks' titles, ignoring case.
 */
class BookmarkIdComparator implements Comparator {
	public int compare(Object a, Object b) {
		Bookmark ba = Bookmarks.sMe.GetBookmarkByUID(((Integer)a).intValue());
		Bookmark bb = Bookmarks.sMe.GetBookmarkByUID(((Integer)b).intValue());
		if (ba == null || bb == null)
			return (ba == null ? 0 : 1) - (bb == null ? 0 : 1);
		return ba.GetTitle().compareToIgnoreCase(bb.GetTitle());
	}
}
