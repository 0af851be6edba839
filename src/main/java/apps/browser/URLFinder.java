package apps.browser;

import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.ListSelectMenu;
import danger.ui.MenuItem;
import danger.util.StringSearcher;
import danger.util.TextFinder;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

// Auto-finishing URL for the "Find", using StringSearcher.searchIn()
// to find matching URLs from bookmarks & history.

public class URLFinder implements TextFinder, BrowserStrings, Resources, BitmapIDs
{
	// prefixes that mark a typed string as a URL rather than a search term
	final static String kPatterns[] =
	{ 
		"http://", "https://", "www."
	};

	final static String kPatterns2[] =
	{ 
		"http://www.", "https://www.", "www."
	};

	/**
	 * Keywords shorter than this clear the menu without searching.
	 */
	final static int kMinNumOfCharsToMatch = 2;

	final static boolean DEBUG_PERF = false;

	Bitmap mPencilIcon; // "Edit This Line" icon
	Bitmap mBookmarkIcon; // for URLs in bookmarks

	StringSearcher mSearcher; // StringSearcher used for the search.

	// master list: sorted.  

	Vector mMasterSearchList;

	// optimization state for substring searches: the previous
	// search key and the entries it matched.

	String mLastSearchKey;
	Vector mLastSearchList;

    public URLFinder()
    {
		mPencilIcon = Bitmaps.get( -3040 );
        mSearcher = new StringSearcher(false);
		mBookmarkIcon =  Browser.mMe.getBitmap(77);
    }
	
	// forces the master list to be rebuilt on the next search
	
	void reset()
	{
		// The last key is cleared as well, so the next search cannot narrow a result list taken
		// from the discarded master list.
		mMasterSearchList = null;
		mLastSearchKey = null;
	}
	
	void BuildMasterSearchList()
	{
		// build the master list:
		// put everything from bookmarks & history into
		// the master list.  The master list is kept sorted
		// (null URLs are not put into it).
		// The pending URL is added too, unless the current
		// URL already contains it.

		mMasterSearchList = new Vector();

		Browser mMe=Browser.mMe;

		Bookmarks sMe=Bookmarks.sMe;
		int numBookmarks = sMe.NumBookmarks();

		String cur, pending = Browser.mMe.mPendingURL;

		cur = Browser.mMe.GetCurrentURL();
		if ( pending != null )
		{
			// The pending URL is added only when the current URL does not already contain it.
			if ( cur == null || cur.indexOf(pending)==-1 )
			{
				String xurl;

				xurl = mMe.TrimURL( pending,true );
				SearchURLEntry u = new SearchURLEntry( xurl,false );
				VectorUtils.insertUniqueSorted( mMasterSearchList, u );
			}
		}
		
		// put all bookmarks in search list
		
		try
		{
			// An exception from one bookmark stops the rest of the bookmarks, but keeps those
			// already added and still goes on to history.
			for ( int i = 0 ; i < numBookmarks ; i++ )
			{
				Bookmark b = sMe.GetBookmark(i);
				String xurl = mMe.TrimURL( b.mURL ,true );
				if ( xurl != null )
				{
					SearchURLEntry u = new SearchURLEntry( xurl, true );
					VectorUtils.insertUniqueSorted( mMasterSearchList, u );
				}
			}
		}
		catch(Exception e)
		{
		}

		// put all history nodes in search list

		HistoryNode hn,list;

		list = mMe.GetHistory().GetList();

		for ( hn = list ; hn != null ; hn = hn.mNext )
		{
			String xurl = mMe.TrimURL( hn.mURL,true );

			if ( xurl != null )
			{
				SearchURLEntry u = new SearchURLEntry( xurl,false );
				VectorUtils.insertUniqueSorted( mMasterSearchList, u );
			}
		}
	}
	
	public void search(ListSelectMenu menu, String keyword)
	{
		Browser mMe=Browser.mMe;

		// don't bother searching until you have at 
		// many characters as this number below.

		if ( keyword.length() < kMinNumOfCharsToMatch )
		{
			// Passing null empties the menu.
			menu.updateMenuContents((MenuItem[]) null);
			return;
		}

		// if the string is only some prefix of "http://www." etc.,
		// don't bother searching.

		if ( ContainedInPatterns( keyword ) )
		{
			menu.updateMenuContents((MenuItem[]) null);
			return;
		}

		mSearcher.setSearchString(keyword);

		final Vector results = new Vector();
		final Vector matchList = new Vector();

		// If the previous search string is a prefix of the current
		// one, only search through the result of the previous search.
		// Otherwise search the whole master list.

		boolean canOptimize;

		// Narrowing applies only when the previous key is a strict prefix of this one, for example
		// "goo" then "goog". An equal or shorter key searches the full master list.
		if ( mLastSearchKey != null && mLastSearchKey.length() < keyword.length() )
		{
			canOptimize = keyword.startsWith(mLastSearchKey);
		}
		else
		{
			canOptimize = false;
		}

		int size;
		Vector v;
		if ( canOptimize )
		{
			v = mLastSearchList;
		}
		else
		{
			// The master list is built lazily, on the first full search after construction or
			// reset().
			if ( mMasterSearchList == null )
			{
				BuildMasterSearchList();
			}

			v = mMasterSearchList;
		}

		size = v.size();
		for ( int i = 0 ; i < size ; i++ )
		{
			SearchURLEntry u = (SearchURLEntry) v.elementAt(i);

			try
			{
				// An entry that throws is simply left out of the matches.
				int n = mSearcher.searchIn(u.mUrl);

				if ( n != -1 )
				{
					matchList.addElement(u);
				}
			}
			catch(Exception e)
			{
			}
		}

		// now push SearchURLEntry results
		// to menu item results

		size = matchList.size();
		for ( int i = 0 ; i < size ; i++ )
		{
			SearchURLEntry u = (SearchURLEntry) matchList.elementAt(i);

			MenuItem result = new MenuItem(u.mUrl);
			if ( u.mIsBookmarkUrl )
			{
				result.setIcon(mBookmarkIcon);
			}

			results.addElement(result);
		}

		// Saved before the search and edit entries are appended, so later narrowing sees only URL
		// matches.
		mLastSearchList = matchList;
		mLastSearchKey = keyword;

		// if there searchstring didn't have "http://" etc,
		// then add special "search:" entry.
		
		Bitmap icon, pencil = mPencilIcon;

		// A "search:" entry is offered only when the keyword does not start with a URL prefix. A
		// divider is added only after URL results.
		if ( !ContainsPatterns( keyword ) )
		{
			String text,userData;

			text = StringFormat.fromRsrc( 24, keyword );
				
			userData = "search:" + keyword;

			if ( results.size() > 0 )
			{
				results.addElement(MenuItem.newDivider());
			}

			MenuItem item = new MenuItem(text);

			icon = Bitmaps.get(-7460);
			item.setIcon(icon);

	
			item.setUserData(userData);
			results.addElement(item);
		}


		// Add "Edit this line" dropdown menu entry
		
		String pendingURL = mMe.mPendingURL;
		
		// The edit entry appears only when the pending URL contains the keyword, using
		// case-sensitive indexOf.
		if ( pendingURL != null && pendingURL.indexOf(keyword)!=-1)
		{
			String text,userData;
				
			text = StringFormat.fromRsrc( 25, pendingURL );
			userData = "edit:" + pendingURL;

			MenuItem item = new MenuItem(text);
			item.setIcon(pencil);
			item.setUserData(userData);
			results.addElement(item);
		}


		menu.updateMenuContents(results);
	}

	public int ResultWidth()
	{
		return 0;
	}

	boolean ContainedInPatterns(String string)
    {
		boolean ret = false;
    int len = kPatterns2.length;
        
        for ( int i = 0 ; i < len ; i++ )
		{
			if ( kPatterns2[i].startsWith(string) )
			{
				ret = true;
                
				break;
			}
    }

		return ret;
    }
	
	boolean ContainsPatterns(String string)
    {
		boolean ret = false;
		int len = kPatterns.length;
        
		for ( int i = 0 ; i < len ; i++ )
		{
			if ( string.startsWith(kPatterns[i]) )
			{
                ret = true;
                
				break;
			}
        }

		return ret;
    }
}
