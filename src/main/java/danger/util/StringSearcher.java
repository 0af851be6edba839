package danger.util;

/**
 * Finds a search string in other strings, ignoring case unless made case sensitive.
 */
public class
StringSearcher
{
    public
    StringSearcher(boolean caseSensitive)
    {
        mCaseSensitive = caseSensitive;
    }

    public void setSearchString(String s) { mSearch = s == null ? "" : s; }

    /** Where the search string first starts in s, or -1. */
    public int
    searchIn(String s)
    {
        int n = mSearch.length();
        for (int i = 0; i + n <= s.length(); i++)
            if (s.regionMatches(!mCaseSensitive, i, mSearch, 0, n))
                return i;
        return -1;
    }

    private boolean mCaseSensitive;
    private String mSearch = "";
}
