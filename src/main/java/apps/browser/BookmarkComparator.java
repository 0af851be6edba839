package apps.browser;

import java.util.Comparator;

/**
 * Orders bookmarks by title, then URL; 0 means the same bookmark.
 */
class BookmarkComparator implements Comparator {
	public int compare(Object a, Object b) {
		Bookmark ba = (Bookmark)a;
		Bookmark bb = (Bookmark)b;
		int c = ba.CompareTitleTo(bb);
		if (c != 0)
			return c;
		return ba.UrlEquals(bb) ? 0 : String.valueOf(ba.mURL).compareTo(String.valueOf(bb.mURL));
	}
}
