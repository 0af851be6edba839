/*
 * Pairs a URL with a flag for whether it came from bookmarks; entries sort by URL text alone, and
 * the flag plays no part in the order.
 */
package apps.browser;

class SearchURLEntry implements Comparable
{
    String	mUrl;
    boolean	mIsBookmarkUrl;
    
      /**
        Implement the Comparable interface
      */
    public int compareTo(Object obj) {
        SearchURLEntry e = (SearchURLEntry)obj;
        
        return(mUrl.compareTo(e.mUrl));
    }
    
    SearchURLEntry(String url, boolean isBookmarkUrl) {
        mUrl = url;
        mIsBookmarkUrl = isBookmarkUrl;
    }
}
