/*
 * Implements the browser application: it owns the page cache, back list, history, fonts, progress
 * display and the lazily created windows, and turns UI, system and network events into page loads.
 * A navigation goes from GotoURL, GoBack or GoForward through GotoURLNoAddBack. That method either
 * parses a cached entry right away or sends a request event to a dispatcher thread whose default
 * listener is the Network object. Finished pages come back as events 5 and 6, handled by
 * InitialPageLoaded and LoadPage. Those two methods drop any page whose request URL or name no
 * longer matches mPendingURL, so a superseded load cannot replace the current one. mPendingURL,
 * mPendingBackURL, mInitialPageCompleted and mNotifyPageLoad are shared across these steps and are
 * reset at the start of each navigation.
 */
package apps.browser;

import apps.browser.chunk.Chunk;
import apps.browser.chunk.FormSubChunk;
import apps.browser.chunk.PageChunk;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.io.ConnectionStatus;
import danger.io.NetworkObject;
import danger.net.URL;
import danger.net.URLConnection;
import danger.net.URLException;
import danger.system.NetworkStatus;
import danger.ui.Bitmap;
import danger.ui.DialogWindow;
import danger.ui.ImageView;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.ui.ScreenWindow;
import danger.ui.StaticTextBox;
import danger.ui.WindowManager;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

/**
 * Application class for Browser
 */

public
class Browser extends Application implements BrowserStrings, Resources, SystemStrings
{
	/**
	 * Single instance, set in the constructor before Init runs; the current-cache-entry accessors
	 * lock on it, so it must be non-null before either of them is called.
	 */
	public static Browser mMe;

	/**
	 * Icons loaded once in Init and shared by the title bar, the page-info dialog, marquee alerts
	 * and error alerts.
	 */
	static Bitmap sBrowserIconSmall, sBrowserIconLarge, sBrowserSecureIcon;
	/**
	 * Values for mGotoURLType: GotoURL and GoForward set kGotoURL, GoBack sets kGoBack.
	 */
	static final int kGotoURL = 0;
	static final int kGoBack = 1;
	public static boolean DO_COMPRESSION = true;

	public final static boolean IS_DEBUG = false;
	public final static boolean DEBUG_PROGRESSIVE_RENDERING = false;
	public final static boolean DEBUG_REQUEST_PERF = false;
	static final boolean ENABLE_CLIENT_FUNCTION = false;

	/**
	 * Created on first use by InitBrowserWindow or by one of the Get...Window methods, so a field
	 * can be null until its window is first needed.
	 */
	BrowserWindow mBrowserWindow;
	OpenURLWindow mOpenURLWindow;
	SettingsWindow mSettingsWindow;
	AddBookmarkWindow mAddBookmarkWindow;
	EditBookmarkWindow mEditBookmarkWindow;
	AddFolderWindow mAddFolderWindow;
	EditFolderWindow mEditFolderWindow;
	BookmarkWindow mBookmarkWindow;
	HistoryWindow mHistoryWindow;
	DialogWindow mPageInfoWindow;

	FontMgr mFontMgr;
	BackList mBackList;
	History mHistory;
	Cache mCache;
	ClientFunctions mClientFunction;
	Progress mProgress;

	Dispatcher mNetworkDispatcher;
	Network mNetwork;

	CacheEntry mCurrentCacheEntry;
	/**
	 * mCurrentURL is the last page fully shown and recorded in history; mPendingURL is the one
	 * being loaded, and finished pages are matched against it; mPendingUrlAnchor is the fragment
	 * to scroll to once the page is set.
	 */
	String mCurrentURL, mPendingURL, mPendingUrlAnchor;
	/**
	 * Non-null only while a back or forward navigation is in flight; SetPage uses it to move the
	 * back list position instead of adding a new entry.
	 */
	BackURL mPendingBackURL;
	URLFinder mURLFinder;
	/**
	 * Form values captured by event 51 before a reload; LoadPage restores them when mReloadPage is
	 * set, then clears them.
	 */
	FormDataList mSavedFormData;

	RingToneObject mRingTone;
	MarqueeAlert mMarquee;

	int mGotoURLType;
	boolean mExternalURL;
	boolean mReloadPage;
	/**
	 * Becomes true once a page has been set for the pending URL, so the later full LoadPage does
	 * not call SetPage or add to history a second time.
	 */
	boolean mInitialPageCompleted;
	/**
	 * Tracks whether the last ConnectionStatus was 2, so the network thread is woken only on entry
	 * into that state and not on every repeat report.
	 */
	boolean mDispatcherConnectionDown;
	boolean mPendingIconShown;
	/**
	 * One-shot flag: set when a network load starts, cleared by checkNotifyPageLoad or
	 * StopPendingDownLoad, so only a completed network load plays the tone.
	 */
	boolean mNotifyPageLoad;

	/**
	 * Sets up shared state in dependency order: icons, storage objects, parser and bookmarks, URL
	 * handler factories, scheme registration, preferences, and finally the network dispatcher
	 * thread and the network listeners.
	 */
	void Init()
	{
		sBrowserIconSmall = getBitmap(-1005);
		sBrowserIconLarge = getBitmap(-1004);
		sBrowserSecureIcon = getBitmap(1);

		// Register PendingIcon with NotificationManager
		try {
			// Registration failure is ignored; the browser still runs, but show/hideTitleBarIcon
			// would then refer to an unregistered name.
			NotificationManager.registerPendingIcon("browser", getBitmap(15), getBitmap(16));
		}
		catch (Exception e) {
		}

		// Capacity argument is 1024 * 1024 = 1,048,576; the back list and history are each created
		// with 100.
		mCache = new Cache(1024 * 1024);
		mBackList = new BackList(100);
		mHistory = new History(100);
		mFontMgr = new FontMgr();

		mRingTone = new RingToneObject();
		Parser.Init();
		mProgress = new Progress();
		Bookmarks.Init();

		// Installs the browser's own stream and content handler factories before any URL is
		// opened.
		URL.setURLStreamHandlerFactory(new MyStreamHandlerFactory());
		URLConnection.setContentHandlerFactory(new MyContentHandlerFactory());

		Registrar.registerURLSchemeHandler("http:");
		Registrar.registerURLSchemeHandler("https:");

		Pref.Init();
		BrowserInfo.RequestSearchInfo();

		mNetwork = Network.GetNetwork();
		mNetworkDispatcher = new Dispatcher();
		// Requests sent with sendEvent are handled by Network on this dispatcher's own thread, not
		// on the UI thread.
		mNetworkDispatcher.setDefaultListener(mNetwork);
		(new Thread(mNetworkDispatcher, "Browser:NetworkDispatcher")).start();

		// Registers this object for network objects of type 60; they arrive in networkEvent.
		NetworkObject.registerHandler(60, this, this);
		NetworkStatus.instance().registerListener(this);
	}

	/**
	 * Shows the browser window when no screen is in front, and hides the pending-load title icon
	 * once the browser window is back in front. The home page loads only when nothing is pending
	 * or current, and never when openURL triggered this resume.
	 */
	public
	void resume()
	{
		ScreenWindow screen = getFrontScreenWindow();
		if (null != screen)
		{
			if (screen == mBrowserWindow)
				hideTitleBarIcon();
		}
		else {
			InitBrowserWindow();
			mBrowserWindow.show();
		}

		if (mExternalURL)
		{
			// openURL has already started its own load, so the home page must not replace it.
			mExternalURL = false;
			return;
		}

		if (mPendingURL == null && mCurrentURL == null)
		{
			try
			{
				GotoURL(Pref.GetHomeURL(), true, false);
			}
			catch (Exception e)
			{
			}
		}
	}

	public
	void suspend()
	{
	}

	/**
	 * Builds the main window, the open-URL window and Chunk's static state only once; the null
	 * check makes repeated calls cheap.
	 */
	void InitBrowserWindow()
	{
		if (mBrowserWindow == null)
		{
			mBrowserWindow = (BrowserWindow)getResources().getScreen(65);
			mBrowserWindow.Init();
			mOpenURLWindow = new OpenURLWindow();

			Chunk.Init();
		}
	}

	/**
	 * Maps event types to browser actions; every type listed returns true, and any other type goes
	 * to the superclass.
	 */
	public
	boolean receiveEvent(Event event)
	{
		switch (event.type)
		{
			case -31:
				// For type -31, a pending request is nudged with event 29 only when data is at
				// least 8.
				if (event.data >= 8)
				{
					if (GetNetwork().HasPendingRequest())
						mNetworkDispatcher.sendEvent(new Event(29));
				}
				return true;

			case -26:
				if (event.argument instanceof StatusView)
					mProgress.CheckProgress();
				return true;

			case -23:
				// Preferences are reloaded only when the settings window is already visible, so a
				// hidden window is not refreshed needlessly.
				String s = (String)event.argument;
				if (s != null && s.endsWith("pref"))
				{
					SettingsWindow prefWindow = GetSettingsWindow();
					if (prefWindow.isVisible())
						prefWindow.LoadPref();
				}
				return true;

			case 1:
				String url = (String)event.argument;
				GotoURL(url, false, false);
				return true;

			case 2:
				url = (String)event.argument;
				GotoURL(url, false, true);
				return true;

			case 3:
				BrowserStatus.ShowAlert();
				return true;

			case 4:
				mBrowserWindow.invalidate();
				return true;

			case 5:
				InitialPageLoaded((PageChunk)event.argument);
				return true;

			case 6:
				LoadPage((PageChunk)event.argument);
				return true;

			case 7:
				ShowPageInfo();
				return true;

			case 8:
				url = (String)event.argument;
				CacheEntry entry = GetCurrentCacheEntry();
				// Parses only if the load is still the pending one; a late event for an older URL
				// is dropped.
				if (mPendingURL.equals(url))
					Parser.Parse(url, entry);
				return true;

			case 9:
				if (mCurrentURL != null)
					GotoURL(mCurrentURL, true, false);
				return true;

			case 10:
				StopPendingDownLoad();
				return true;

			case 11:
				if (event.data != 0)
				{
					// Moves back by data entries; if that fails and the event's what field is -3,
					// the app returns to the launcher.
					if (!mBackList.GoBack(event.data))
					{
						if (event.what == -3)
							returnToLauncher();
					}
				}
				return true;

			case 12:
				// Passes the negated count to the same BackList.GoBack call.
				mBackList.GoBack(-event.data);
				return true;

			case 13:
				ViewHistory();
				return true;

			case 14:
				OpenURL('\0');
				return true;

			case 15:
				GotoURL(Pref.GetHomeURL(), false, false);
				return true;

			case 18:
				ShowAddBookmarkWindow();
				return true;

			case 20:
				ViewBookmarks();
				return true;

			case 34:
				AddBookmarks();
				return true;

			case 21:
				GetBookmarkWindow().ShowAddFolderWindow();
				return true;

			case 35:
				GetBookmarkWindow().EditBookmark();
				return true;

			case 19:
				GetBookmarkWindow().ShowEditBookmarkWindow();
				return true;

			case 22:
				GetBookmarkWindow().ShowEditFolderWindow();
				return true;

			case 17:
				ViewSettings();
				return true;

			case 25:
				if (mCurrentURL != null)
				{
					String title = mBrowserWindow.mView.mPage.getPageTitle();
					if (StringUtils.isEmpty(title))
						title = getString(47);

					MailURL(title, mCurrentURL);
				}
				return true;

			case 30:
				mProgress.CheckProgress();
				return true;

			case 40:
				OpenURL((char)event.data);
				return true;

			case 41:
				restoreBackURLSelection();
				return true;

			case 26:
				mCache.ClearAll();
				BrowserStatus.ShowFlashAlert(getString(66), getString(41), 2000);
				return true;

			case 27:
				mHistory.ClearAll();
				// After clearing, the current page is added back so the back list still holds the
				// page on screen; if there is no page or cache entry, the exception is swallowed
				// and the list stays empty.
				mBackList.RemoveAll();

				// Add the current page back to the back list
				try
				{
					String title = mBrowserWindow.GetView().GetPage().getPageTitle();
					url = GetCurrentCacheEntry().getURL();
					mBackList.AddURL(url, title);
				}
				catch (Exception e)
				{
				}
				BrowserStatus.ShowFlashAlert(getString(67), getString(42), 2000);
				return true;

			case 28:
				BrowserInfo.RequestPurgeCookies();
				return true;

			case 50:
				int count = event.data;
				DialogWindow dialog;
				Event dlgEvent;
				// With a positive count, the dialog's control 2 posts event 52 carrying the form
				// chunk back to this app, which case 52 then submits; with zero or less, a
				// different dialog is shown with no follow-up.
				if (count > 0)
				{
					dialog = getResources().getDialog(71, this);
					dlgEvent = new Event(Browser.this, 52, 0, 0, (FormSubChunk)event.argument);
					dialog.setEventForControlWithID(2, dlgEvent);
				}
				else
					dialog = getResources().getDialog(72, this);
				dialog.show();

				return true;

			case 51:
				if (mCurrentURL != null)
				{
					// Captures the current form values before reloading; they are kept only if at
					// least one was saved, and LoadPage restores them because reload sets
					// mReloadPage.
					FormDataList dataList = new FormDataList();
					PageChunk pageChunk = mBrowserWindow.GetView().GetPage();
					pageChunk.saveFormData(dataList);
					if (dataList.getCount() > 0)
						mSavedFormData = dataList;
					GotoURL(mCurrentURL, true, false);
				}
				return true;

			case 52:
				FormSubChunk subChunk = (FormSubChunk)event.argument;
				if (null != subChunk)
					subChunk.submitForm(subChunk, true);
				return true;

			case 100:
				// Diagnostic dump of the shared cache's status, database and entry list.
				Cache cache = Cache.sMe;
				cache.PrintStatus();
				cache.PrintDBInfo();
				cache.PrintList();
				return true;

		}
		return super.receiveEvent(event);
	}

	/******************************************************************************
	*
	* Listen to network events
	*
	******************************************************************************/

	public
	void networkEvent(Object object)
	{
		// A BrowserInfo with command -1 wakes any thread waiting on the Network monitor; notify
		// must be called inside synchronized on that same object.
		if (object instanceof BrowserInfo)
		{
			BrowserInfo data = (BrowserInfo)object;
			if (data.mCommand == -1)
			{
				Network network = Network.sMe;
				if (network != null)
				{
					synchronized (network)
					{
						network.notify();
					}
				}
			}
		}
		else if (object instanceof ConnectionStatus)
		{
			ConnectionStatus connStatus = (ConnectionStatus)object;
			if (2 == connStatus.mConnectionStatus)
			{
				// Only the first status-2 report after a different status notifies, and only when
				// the network says it is waiting for connection info.
				if (!mDispatcherConnectionDown)
				{
					mDispatcherConnectionDown = true;
					Network network = Network.sMe;
					if (network != null)
					{
						synchronized (network)
						{
							if (network.WaitingForConnectionInfo())
								network.notify();
						}
					}
				}
			}
			else
				mDispatcherConnectionDown = false;
		}
	}

	void MailURL(String title, String url)
	{
		url = URL.getProtocol(url).equals("") ? "http://" + url : url;

		IPCMessage message = new IPCMessage();
		message.addItem("action", "send");
		message.addItem("subject", title);
		message.addItem("body", url);

		Registrar.sendMessage("Email", message, null);
	}

	/**
	 * Entry point for URLs from other apps. It sets mExternalURL first so the following resume
	 * does not load the home page over this URL.
	 */
	public void openURL(URL url)
	{
		mExternalURL = true;
		InitBrowserWindow();
		bringToForeground();
		mBrowserWindow.show();
		GotoURL(url.getSpec(), false, false);
	}

	/**
	 * Returns null for a null or empty key. Otherwise the result is the search base URL +
	 * "?engine=" + encoded engine preference + "&key=" + encoded key.
	 */
	String GetSearchURL(String key)
	{
		if (key == null || key.length() == 0)
			return null;

		String url = BrowserInfo.GetSearchURL() + "?engine=";
		url += StringUtils.urlEncode(Pref.GetSearchEngine()) + "&key=";
		url += StringUtils.urlEncode(key);

		return url;
	}

	public BrowserWindow GetBrowseWindow()
	{
		return mBrowserWindow;
	}

	/**
	 * This and the following Get...Window methods load their window from resources on first call,
	 * run its init once, and return the same instance afterwards.
	 */
	AddBookmarkWindow GetAddBookmarkWindow()
	{
		if (mAddBookmarkWindow == null)
		{
			mAddBookmarkWindow = (AddBookmarkWindow)getResources().getDialog(60, this);
			mAddBookmarkWindow.InitControls();
		}

		return mAddBookmarkWindow;
	}

	EditBookmarkWindow GetEditBookmarkWindow()
	{
		if (mEditBookmarkWindow == null)
		{
			mEditBookmarkWindow = (EditBookmarkWindow)getResources().getDialog(61, this);
			mEditBookmarkWindow.InitControls();
		}

		return mEditBookmarkWindow;
	}

	AddFolderWindow GetAddFolderWindow()
	{
		if (mAddFolderWindow == null)
		{
			mAddFolderWindow = (AddFolderWindow)getResources().getDialog(62);
			mAddFolderWindow.InitControls();
		}

		return mAddFolderWindow;
	}

	EditFolderWindow GetEditFolderWindow()
	{
		if (mEditFolderWindow == null)
		{
			mEditFolderWindow = (EditFolderWindow)getResources().getDialog(63);
			mEditFolderWindow.InitControls();
		}

		return mEditFolderWindow;
	}

	HistoryWindow GetHistoryWindow()
	{
		if (mHistoryWindow == null)
		{
			mHistoryWindow = (HistoryWindow)getResources().getScreen(70, (Application)this);
			mHistoryWindow.Init();
		}

		return mHistoryWindow;
	}

	public BackURL getPendingBackURL()
	{
		return mPendingBackURL;
	}

	/**
	 * Shows a cached dialog with the page title, the URL and a secure or plain icon chosen by an
	 * "https:" prefix. Any failure, such as no page yet, silently skips the dialog.
	 */
	void ShowPageInfo()
	{
		try
		{
			String title = mBrowserWindow.GetView().GetPage().getPageTitle();
			if (title == null)
				title = "";

			String url = "";
			try
			{
				// With no current cache entry the URL stays empty and the plain icon is used.
				url = GetCurrentCacheEntry().getURL();
			}
			catch (Exception e)
			{
			}

			DialogWindow window = mPageInfoWindow;
			if (window == null)
			{
				window =  getResources().getDialog(75);
				mPageInfoWindow = window;
			}

			ImageView imageView;

			imageView = (ImageView)window.getDescendantWithID(1);
			if (url.startsWith("https:"))
				imageView.setImage(getBitmap(17));
			else
				imageView.setImage(sBrowserIconLarge);

			StaticTextBox textView = (StaticTextBox)window.getDescendantWithID(2);
			textView.setText(title);

			textView = (StaticTextBox)window.getDescendantWithID(3);
			textView.setText(url);

			window.show();
		}
		catch (Exception e)
		{
		}
	}

	public Network GetNetwork()
	{
		return mNetwork;
	}

	public FontMgr GetFontMgr()
	{
		return mFontMgr;
	}

	public Cache GetCache()
	{
		return mCache;
	}

	History GetHistory()
	{
		return mHistory;
	}

	public String GetCurrentURL()
	{
		return mCurrentURL;
	}

	public boolean IsPageReload()
	{
		return mReloadPage;
	}

	URLFinder GetURLFinder()
	{
		if (mURLFinder == null)
			mURLFinder = new URLFinder();
		return mURLFinder;
	}

	/**
	 * Check if the inserted URL is correct. Ex. 1. A host without a dot like google is
	 * modified to www.google.com. Ex. 2. Make protocol lowercase.
	 */
	String PreprocessURL(URL url)
	{
		String urlStr = url.toString();
		String protocol = url.getProtocol();
		int protocolLength;

		if (protocol.length() != 0)
		{
			boolean uppercaseProtocol = false;
			protocolLength = protocol.length();

			for (int i = 0; i < protocolLength; i++)
			{
				if (Character.isUpperCase(urlStr.charAt(i)))
				{
					uppercaseProtocol = true;
					break;
				}
			}

			if (!uppercaseProtocol)
				return urlStr;

			StringBuffer sb = new StringBuffer(urlStr);
			for (int i = 0; i < protocolLength; i++)
			{
				sb.setCharAt(i, protocol.charAt(i));
			}

			return sb.toString();
		}

		String host = url.getHost();
		if (StringUtils.isEmpty(host))
			return null;

		if (host.indexOf(".") == -1)
		{
			int indexOfHostName = urlStr.indexOf(host);

			// Construct a string beginning after the host name
			String urlStrAfterHost = urlStr.substring(indexOfHostName + host.length());

			urlStr = "www." + host + ".com" + urlStrAfterHost;
		}

		return urlStr;
	}

	/**
	 * Load a URL
	 */
	public
	void GotoURL(String url, boolean reload, boolean replaceHistory)
	{
		if (url == null)
			return;

		url = url.trim();
		if (url.length() == 0)
			return;

		// Stopping first clears mPendingBackURL and any pending notification left over from an
		// unfinished load.
		StopPendingDownLoad();

		mPendingUrlAnchor = null;
		String protocol = URL.getProtocol(url);

		if (protocol.equalsIgnoreCase("javascript:"))
		{
			BrowserStatus.SetStatus(-8);
			sendEvent(3, 0, 0, null);
			return;
		}

		if (protocol.equalsIgnoreCase("mailto:"))
		{
			try
			{
				URL.gotoURL(url);
			}
			catch (URLException e)
			{
			}
			return;
		}

		// AIM: protocol support
		if (protocol.equalsIgnoreCase("aim:"))
		{
			try
			{
				URL.gotoURL(url);
			}
			catch (URLException e)
			{
			}
			return;
		}

		// Support search: protocol
		if (url.startsWith("search:"))
		{
			// The text after "search:" becomes the search key; an empty key aborts the navigation.
			url = GetSearchURL(url.substring("search:".length()));
			if (url == null)
				return;
		}
		else if (!protocol.equalsIgnoreCase("http:") && !protocol.equalsIgnoreCase("https:") && !protocol.equals(""))
		{
			String err = StringFormat.fromRsrc(37, protocol);
			BrowserStatus.ShowErrorAlert(getString(31), err, GetAppAlertIcon(), true);
			return;
		}
		else
		{
			URL urlObj = new URL(url);
			String processedURL = PreprocessURL(urlObj);
			if (processedURL == null)
			{
				String err = StringFormat.fromRsrc(35, url);
				BrowserStatus.ShowErrorAlert(getString(31), err, GetAppAlertIcon(), true);
				return;
			}
			url = processedURL;
			// The fragment is taken from the parsed URL so the view can scroll to it once the page
			// is set.
			mPendingUrlAnchor = urlObj.getRef();
		}

		// Save the current page data in the back list
		if (mNetwork.GetState() == 10)
		{
			BackURL backUrl = mBackList.GetCurrentURL();
			if (backUrl != null)
				backUrl.SavePageData();
		}

		mGotoURLType = kGotoURL;
		mPendingBackURL = null;
		mPendingURL = url;
		GotoURLNoAddBack(url, reload, replaceHistory, false);
	}

	/**
	 * Go back to the selected URL
	 */
	void GoBack(BackURL url)
	{
		// Stop downloading the pending page
		StopPendingDownLoad();

		mPendingBackURL = url;
		mGotoURLType = kGoBack;
		mPendingURL = mPendingBackURL.GetURL();
		mPendingUrlAnchor = null;
		GotoURLNoAddBack(mPendingURL, false, false, true);
	}

	/**
	 * Go forward to the selected URL
	 */
	void GoForward(BackURL url)
	{
		StopPendingDownLoad();

		mPendingBackURL = url;
		mGotoURLType = kGotoURL;
		mPendingURL = mPendingBackURL.GetURL();
		mPendingUrlAnchor = null;
		GotoURLNoAddBack(mPendingURL, false, false, true);
	}

	/**
	 * Load a URL to display
	 */
	void GotoURLNoAddBack(String url, boolean reload, boolean replaceHistory, boolean backForwardURL)
	{
		CacheEntry entry = null;

		if (!reload)
		{
			if (!replaceHistory)
			{
				// Re-render the current page if the URL has a query and differs from it only in the fragment
				if (mCurrentURL != null && url.indexOf('?') != -1 && URL.equalURLNoFragment(url, mCurrentURL))
				{
					// Clearing the flag makes LoadPage call SetPage, which updates the title and
					// anchor.
					mInitialPageCompleted = false;

					PageChunk pageChunk = mBrowserWindow.GetView().GetPage();
					LoadPage(pageChunk, true);
					mCurrentURL = url;
					return;
				}

				try
				{
					// backForwardURL is passed so the cache can answer back/forward lookups
					// differently from ordinary ones.
					entry = mCache.Lookup(url, backForwardURL);
				}
				catch (Exception e)
				{
				}

				if (entry != null)
				{
					// A cache hit is moved to the front and parsed at once; no network request is
					// made and mNotifyPageLoad stays false, so no tone plays.
					mCache.MoveToFront(entry);
					SetCurrentCacheEntry(entry);
					mProgress.SetURL(url, false);
					mProgress.Show();
					Parser.Parse(url, entry);
					return;
				}
			}
		}
		else
		{
			mReloadPage = true;
			try
			{
				CacheEntry reentry = mCache.Lookup(url);

				if (reentry != null)
					mCache.RemoveEntry(reentry);
			}
			catch (Exception e)
			{
			}
		}

		mNotifyPageLoad = true;
		mProgress.SetURL(url, replaceHistory);
		mProgress.Show();

		// Try to get network again to see if network is ok
		Network network = Network.GetNetwork();
		if (network != mNetwork)
		{
			mNetwork = network;
			mNetworkDispatcher.abort();
			mNetworkDispatcher = new Dispatcher();
			mNetworkDispatcher.setDefaultListener(mNetwork);
			(new Thread(mNetworkDispatcher, "Browser:NetworkDispatcher")).start();
		}

		// The request event carries the URL and the replace-history flag as 1 or 0.
		Event event = new Event(24, 0, replaceHistory ? 1:0, url);
		mNetworkDispatcher.sendEvent(event);
		// The recent-pages menu stays disabled until SetPage runs for the new page.
		mBrowserWindow.mDisableRecentMenu = true;
	}

	void StopPendingDownLoad()
	{
		mNetwork.StopDownLoad();
		mPendingBackURL = null;
		cancelPageNotify();
	}

	public boolean InitialPageCompleted()
	{
		return mInitialPageCompleted;
	}

	/**
	 * These accessors lock on mMe because the cache entry is read and written from both the UI and
	 * network threads.
	 */
	public CacheEntry GetCurrentCacheEntry()
	{
		synchronized (mMe)
		{
			return mCurrentCacheEntry;
		}
	}

	public void SetCurrentCacheEntry(CacheEntry entry)
	{
		synchronized (mMe)
		{
			mCurrentCacheEntry = entry;
		}
	}

	void SetPage(PageChunk page)
	{
		// Set page title
		String title = page.getPageTitle();
		if (StringUtils.isEmpty(title))
			title = mPendingURL;

		mBrowserWindow.SetPage(page, title, mPendingUrlAnchor);

		// Set status icon
		if (mPendingURL.startsWith("https://"))
			mBrowserWindow.SetPageIcon(sBrowserSecureIcon);
		else
			mBrowserWindow.SetPageIcon(sBrowserIconSmall);

		// Add page to back list
		if (mPendingBackURL != null)
		{
			mBackList.SetCurrentURL(mPendingBackURL);
		}
		else
		{
			String prevURL = GetCurrentURL();
			if (prevURL == null || !URL.equalURL(prevURL, mPendingURL))
				mBackList.AddURL(mPendingURL, title);
		}

		// Enable recently visited list
		mBrowserWindow.mDisableRecentMenu = false;

		// Reset the scrolled flag
		mBrowserWindow.GetView().mScrolled = false;
	}

	/**
	 * Restores form data either from the pending back entry or, on a reload, from mSavedFormData.
	 * Then it sets the page unless InitialPageLoaded already did, restores the back-entry scroll
	 * and selection, hides progress and posts event 4 to redraw.
	 */
	void LoadPage(PageChunk page, boolean viewPage)
	{
		if (viewPage && (mPendingBackURL != null || (mReloadPage && mSavedFormData != null)))
		{
			FormDataList dataList;
			if (mPendingBackURL != null)
			{
				dataList = mPendingBackURL.GetFormData();
			}
			else
			{
				dataList = mSavedFormData;
			}

			if (dataList != null)
				page.restoreFormData(dataList);
		}

		if (!mInitialPageCompleted)
		{
			SetPage(page);
		}
		if (mPendingBackURL != null)
		{
			restoreBackURLSelection();
			mPendingBackURL = null;
		}

		// Hide progress info View
		mProgress.Hide();

		sendEvent(new Event(4));
	}

	void LoadPage(PageChunk page)
	{
		String url = page.GetRequestURL();
		String name = page.getName();
		// Drops pages for a URL that is no longer pending, such as a load replaced by a newer
		// navigation.
		if (!mPendingURL.equals(url) && !mPendingURL.equals(name))
		{
			return;
		}

		// Submit a pending form submission first
		FormSubChunk subChunk = mBrowserWindow.GetPendingFormSubmission();
		// A queued form submission takes priority: it is submitted and the page is not shown.
		if (subChunk != null)
		{
			subChunk.submitForm(subChunk);
			mBrowserWindow.SetPendingFormSubmission(null);
			return;
		}

		try
		{
			// mPendingURL is taken from the current cache entry's URL; if that entry is missing,
			// the exception skips showing the page but the flags below are still reset.
			mPendingURL = GetCurrentCacheEntry().getURL();
			LoadPage(page, true);
		}
		catch (Exception e)
		{
		}

		// History and mCurrentURL are updated here only when InitialPageLoaded has not already
		// done so for this page.
		if (!mInitialPageCompleted)
		{
			// Add page to history
			mHistory.Add(page.getPageTitle(), mPendingURL);
			mCurrentURL = mPendingURL;
		}

		// Reset flags
		mReloadPage = false;
		mInitialPageCompleted = true;
		mSavedFormData = null;

		String title = page.getPageTitle();
		String notifyMsg = null;
		if (!StringUtils.isEmpty(title))
			notifyMsg = StringFormat.fromRsrc(45, title);

		// The message becomes the formatted title, or null for an untitled page, in which case
		// NotifyPageLoad uses a default string.
		checkNotifyPageLoad(notifyMsg);
	}

	/**
	 * Called when the first part of a page is ready. It marks the pending load as started so the
	 * later full load does not set the page or add history again. If the view is showing a
	 * different page, the new page is set and recorded now.
	 */
	void InitialPageLoaded(PageChunk page)
	{
		BrowserView view = mBrowserWindow.GetView();
		String url = page.GetRequestURL();
		String name = page.getName();
		if (!mPendingURL.equals(url) && !mPendingURL.equals(name))
		{
			return;
		}

		// The flag is set before SetPage, so even if setting fails and returns early, LoadPage
		// will not call SetPage again.
		mInitialPageCompleted = true;

		if (view.GetPage() != page)
		{
			try
			{
				mPendingURL = GetCurrentCacheEntry().getURL();
				SetPage(page);

				// Add page to history
				mHistory.Add(page.getPageTitle(), mPendingURL);
				mCurrentURL = mPendingURL;
			}
			catch (Exception e)
			{
				return;
			}
		}

		mBrowserWindow.invalidate();
	}

	void CheckPendingFormSubmission()
	{
		FormSubChunk subChunk = mBrowserWindow.GetPendingFormSubmission();
		if (subChunk != null)
		{
			subChunk.submitForm(subChunk);
			mBrowserWindow.SetPendingFormSubmission(null);
		}
	}

	/**
	 * The flag keeps show and hide calls balanced, so the notification manager is called only on a
	 * real change.
	 */
	void showTitleBarIcon()
	{
		if (!mPendingIconShown)
		{
			NotificationManager.setPendingIconVisible("browser", true);
			mPendingIconShown = true;
		}
	}

	void hideTitleBarIcon()
	{
		if (mPendingIconShown)
		{
			NotificationManager.setPendingIconVisible("browser", false);
			mPendingIconShown = false;
		}
	}
	void checkNotifyPageLoad(String text)
	{
		if (mNotifyPageLoad)
		{
			NotifyPageLoad(text);
			mNotifyPageLoad = false;
		}
	}

	void cancelPageNotify()
	{
		mNotifyPageLoad = false;
	}

	/**
	 * Does nothing when the ring tone preference is 0. With the browser window active, the tone
	 * plays at a quarter of its volume (80 becomes 20) with no marquee. In the background, it
	 * plays with -1 as the volume argument and shows a marquee plus the title-bar icon, which
	 * resume later hides.
	 */
	void NotifyPageLoad(String text)
	{
		int ringTone = Pref.GetRingToneID();
		if (ringTone != 0)
		{
			boolean fullVol = WindowManager.isScreenWindowActive((ScreenWindow)mBrowserWindow);

			mRingTone.setID(ringTone);
			mRingTone.setFilterFlags(Pref.GetRingToneFilter());

			if (fullVol)
			{
				// Reduce the volume to a quarter
				int volume = Meta.getVolume(ringTone) / 4;
				
				System.err.println("NotifyPageLoad: volume = " + volume);

				Meta.play(mRingTone, volume, 2);
			}
			else
			{
				Meta.play(mRingTone, -1, 2);

				String message = (text != null) ? text : getString(46);
				// One marquee is reused, with its text and loop count reset for each notice.
				if (mMarquee == null)
				{
					mMarquee = new MarqueeAlert(message, sBrowserIconSmall, 1);
				}
				else
				{
					mMarquee.setText(message);
					mMarquee.setLoop(1);
				}

				NotificationManager.marqueeAlertNotify(mMarquee);
				showTitleBarIcon();
			}
		}
	}

	/**
	 * Does nothing if the window is already open. A nonzero character is sent to the window as a
	 * key-down, so the key that opened it starts the typed URL; otherwise the current URL is
	 * filled in.
	 */
	void OpenURL(char c)
	{
		if (!mOpenURLWindow.isVisible())
		{
			mOpenURLWindow.ClearURL();
			mOpenURLWindow.show();
			if (c > '\0')
				mOpenURLWindow.eventKeyDown(c, new Event(-6, c, 0));
			else if (mCurrentURL != null)
				mOpenURLWindow.SetURL(mCurrentURL, true);
		}
	}

	/**
	 * Trim URL by stripping out "http://" and a trailing slash.
	 */
	String TrimURL(String url, boolean trimList)
	{
		boolean trimHttp = false;
		boolean trimBackSlash = false;

		int urlLength = url.length();

		if (trimList && url.startsWith("http://"))
			trimHttp = true;

		if (url.charAt(urlLength - 1) == '/')
			trimBackSlash = true;

		if (trimHttp && trimBackSlash)
			return url.substring(7, urlLength - 1);
		else if (trimHttp)
			return url.substring(7);
		else if (trimBackSlash)
			return url.substring(0, urlLength - 1);
		else
			return url;
	}


	/**
	 * Refuses when the bookmark count has reached the limit or the current URL is already
	 * bookmarked. The duplicate check uses the slash-trimmed URL, which is also the URL put in the
	 * dialog. With no current URL, the dialog opens with null title and URL.
	 */
	void ShowAddBookmarkWindow()
	{
		Bookmarks bookmarks;

		bookmarks = Bookmarks.sMe;

		AddBookmarkWindow window = GetAddBookmarkWindow();

		int numBookmarks = bookmarks.NumBookmarks();
		int maxBookmarks = BrowserInfo.getMaxBookmarksCount();

		if (numBookmarks >= maxBookmarks)
		{
			String msg;
			msg = StringFormat.fromRsrc(20, String.valueOf(maxBookmarks));
			BrowserStatus.ShowErrorAlert(getString(19), msg, GetAppAlertIcon(), true);
			return;
		}

		if (!window.isVisible())
		{
			String url = GetCurrentURL();
			String title = null;

			// Bookmark URL entry
			if (!StringUtils.isEmpty(url))
			{
				url = TrimURL(url, false);

				// Check the bookmark duplicate
				if (bookmarks.FindByURL(url))
				{
					BrowserStatus.ShowErrorAlert(getString(31), getString(12), GetAppAlertIcon(), true);
					return;
				}

				// Get page title
				title = mBrowserWindow.GetView().GetPage().getPageTitle();
				if (StringUtils.isEmpty(title))
					title = url;
			}

			window.Init(title, url);
			window.show();
		}
	}

	/**
	 * Adds the bookmark from the dialog's fields. Folder index -1 means a new folder with the
	 * default name is created first, and the ID at position 0 is then used. A negative result
	 * shows the same alert as the duplicate check in ShowAddBookmarkWindow.
	 */
	void AddBookmarks()
	{
		Bookmarks bookmarks = Bookmarks.sMe;
		AddBookmarkWindow window = GetAddBookmarkWindow();
		BookmarkWindow bookmarkMgr = GetBookmarkWindow();

		String title = window.GetBookmarkTitle();
		String url = window.GetBookmarkURL().trim();
		int folderIndex = window.GetSelectedFolder();

		if (folderIndex == -1)
		{
			// Add a new folder
			String folderName = getString(7);
			bookmarks.AddFolder(folderName);
			bookmarkMgr.mFolderView.createFolder(folderName);
			folderIndex = bookmarks.GetFolderID(0);
		}

		int bookmarkIndex = bookmarks.AddBookmark(title, url, folderIndex);
		window.hide();

		if (bookmarkIndex >= 0)
		{
			// The bookmark view is updated by record UID so it stays sorted without being rebuilt.
			bookmarkMgr.AddBookmarkSorted(bookmarks.GetRecordUID(bookmarkIndex), folderIndex);
		}
		else
		{
			BrowserStatus.ShowErrorAlert(getString(31), getString(12), GetAppAlertIcon(), true);
		}
	}

	BookmarkWindow GetBookmarkWindow()
	{
		if (mBookmarkWindow == null)
		{
			mBookmarkWindow = (BookmarkWindow)getResources().getScreen(64);
			mBookmarkWindow.Init();
		}

		return mBookmarkWindow;
	}

	void ViewBookmarks()
	{
		GetBookmarkWindow().show();
	}

	void ViewHistory()
	{

		HistoryWindow window = GetHistoryWindow();

		if (!window.isVisible())
		{
			window.show();
		}
	}

	SettingsWindow GetSettingsWindow()
	{
		if (mSettingsWindow == null)
		{
			mSettingsWindow = (SettingsWindow)getResources().getScreen(69);
			mSettingsWindow.Init();
		}

		return mSettingsWindow;
	}

	/**
	 * Preferences are reloaded each time the window is opened from hidden, so it shows current
	 * values.
	 */
	void ViewSettings()
	{
		SettingsWindow window = GetSettingsWindow();

		if (!window.isVisible())
		{
			window.LoadPref();
			window.show();
		}
	}

	public Progress GetProgress()
	{
		return mProgress;
	}

	public static Bitmap GetAppAlertIcon()
	{
		return sBrowserIconLarge;
	}

	/**
	 * Applies the saved scroll offset and selection of the back entry only if the user has not
	 * scrolled since SetPage cleared the flag. A successful selection sets the flag, so a later
	 * event 41 will not override the view. If selection fails, the offset is still applied but the
	 * flag stays clear.
	 */
	void restoreBackURLSelection()
	{
		if (mPendingBackURL != null)
		{
			BrowserView view = mBrowserWindow.GetView();

			// Restore previous position and selection only when the page hasn't been scrolled
			if (!view.mScrolled)
			{
				view.SetPageYOffset(mPendingBackURL.GetScrollPosition());

				if (view.SetSelectionByIndex(mPendingBackURL.GetSelection()))
				{
					view.InvalidateRect(null);

					// Mark the view as scrolled
					view.mScrolled = true;
				}
			}
		}
	}

	/**
	 * Sets mMe before Init so the static instance exists during initialization.
	 */
	public Browser() {
		mMe = this;
		Init();
	}

}
