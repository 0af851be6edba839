/*
 * Is the Storable message exchanged with the network service. writeToStream sends only a short
 * command code, and readFromStream reads a reply's command and then that command's payload into
 * static fields: proxy settings, search engines, bookmark limits, or the end of a cookie purge.
 * The static request methods send instances through Service. Getters read the shared static state
 * and fall back to defaults or null. Connection-info requests are held back by a timer that is
 * cleared when the reply arrives.
 */
package apps.browser;

import danger.SystemStrings;
import danger.io.NoServiceException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.Storable;
import danger.system.NoServiceErrorHandler;
import danger.system.Settings;
import danger.system.SystemTimer;
import danger.ui.AlertWindow;

import java.io.IOException;

public class BrowserInfo implements Storable, Resources, SystemStrings
{
	/**
	 * writeToStream writes nothing for this code.
	 */
	static final short kCmd_None = 0;
	static final short kCmd_ConnectionInfo = -1;
	static final short kCmd_SearchEngineInfo = -2;
	static final short kCmd_PurgeCookies = -3;
	
	static final short kCmd_MaxBookmarksCount = -100;
	
	short mCommand; 
	
	static final String kDefaultSearchRedirectURL = "search.example";	
	
	/**
	 * Length passed to SystemTimer. Until it expires, a repeat connection-info request is not
	 * sent.
	 */
	static final int kConnectionInfoTimeout = 60000;
	
	//////////////////////////////////////////////////////////////////////////////
	
	static final int kDefaultMaxBookmarksCount = 500;
	static final int kDefaultMaxBookmarkFoldersCount = 50;
	
	//////////////////////////////////////////////////////////////////////////////
	
	static SystemTimer mConnectionInfoTimer = null;
	
	/**
	 * Set on the first search-info request and never cleared here, so that request goes out at
	 * most once.
	 */
	static BrowserInfo mSearchInfo = null;
	
	static String mWebProxyHost = null;
	static short mWebProxyPort;
	static short mWebProxyUseSecure;
	static String mSearchURL = null;
	static String[] mSearchEngineDisplayList = null;
	static String[] mSearchEngineList = null;
	
	//////////////////////////////////////////////////////////////////////////////
	
	static int sMaxBookmarksCount = kDefaultMaxBookmarksCount;
	static int sMaxBookmarkFoldersCount = kDefaultMaxBookmarkFoldersCount;
	
	//////////////////////////////////////////////////////////////////////////////
	
	static void RequestConnectionInfo() throws IOException
	{
		// Sends only when no timer is running or it has expired. If send_ThrowError throws, the
		// timer is not created, so the next call tries again.
		if (mConnectionInfoTimer == null || mConnectionInfoTimer.hasExpired())
		{
			Service.send_ThrowError(new BrowserInfo(kCmd_ConnectionInfo));
			mConnectionInfoTimer = new SystemTimer(kConnectionInfoTimeout);
		}
	}
	
	static void RequestSearchInfo()
	{
		if (mSearchInfo != null)
			return;
	
		mSearchInfo = new BrowserInfo(kCmd_SearchEngineInfo);
		Service.send(mSearchInfo);
	}
	
	static AlertWindow mClearCookiesAlert;
	
	/**
	 * The alert is shown before the request is sent, so it stays up while the request is pending;
	 * the kCmd_PurgeCookies reply hides it. A NoServiceException result is sent to one of two
	 * error handlers by its code, and a code not listed shows no error alert. An IOException hides
	 * the alert and flashes a failure message.
	 */
	static void RequestPurgeCookies()
	{
		Browser me = Browser.mMe;

		try
		{
			mClearCookiesAlert = new AlertWindow(me.getString(68), me.getString(43));
			mClearCookiesAlert.addFrameButton(0, null, 4, 0, 0, null, '\0');
			mClearCookiesAlert.show();
			Service.send_ThrowError(new BrowserInfo(kCmd_PurgeCookies));
		}
		catch (NoServiceException e)
		{
			int result = e.getResult();

			mClearCookiesAlert.hide();

			switch(result)
			{
				// Priority 2 error alerts
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 18:
					NoServiceErrorHandler.priority2AlertHandleError(result);
					break;
								
				// Priority 1 error alerts
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 14:
				case 15:
				case 16:
				case 17:
				case 19:
				{
					boolean keepAlive = true;

					NoServiceErrorHandler.AlertHandleError(result, me.getString(-1001), keepAlive);
					break;
				}
			}
		}
		catch (IOException e)
		{
			mClearCookiesAlert.hide();
			BrowserStatus.ShowFlashAlert(me.getString(68), me.getString(33), 2000);
		}
	}
	
	static String GetWebProxyHost() { return mWebProxyHost; }
	
	static short GetWebProxyPort() { return mWebProxyPort; }
	
	/**
	 * Any nonzero stored value counts as secure.
	 */
	static boolean GetWebProxySecure() 
	{ 
		if (mWebProxyUseSecure != 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Clears only the proxy fields; the request timer is left as it is.
	 */
	static void ClearConnectInfo()
	{
		mWebProxyHost = null;
		mWebProxyPort = 0;
		mWebProxyUseSecure = 0;
	}
	
	public static int GetUserId() { return Settings.getUserID(); }	
	
	/**
	 * Returns the default redirect until a search-info reply sets a URL.
	 */
	static String GetSearchURL() 
	{ 
		if (mSearchURL != null)
			return mSearchURL;
		else
			return kDefaultSearchRedirectURL;
	}
	
	static int GetNumSearchEngines() 
	{ 
		if (mSearchEngineDisplayList == null)
			return 0;
		else
			return mSearchEngineDisplayList.length;
	}
	
	/**
	 * Returns null when no list has arrived or i is out of range. GetSearchEngine works the same
	 * way.
	 */
	static String GetSearchEngineDisplayName(int i) 
	{ 
		if (mSearchEngineDisplayList == null || i < 0 || i >= mSearchEngineDisplayList.length)
			return null;
		else
			return mSearchEngineDisplayList[i];
	}
	
	static String GetSearchEngine(int i) 
	{ 
		if (mSearchEngineList == null || i < 0 || i >= mSearchEngineList.length)
			return null;
		else
			return mSearchEngineList[i];
	}

	//////////////////////////////////////////////////////////////////////////////
	
	static int getMaxBookmarksCount()
		{ return sMaxBookmarksCount; }
	static int getMaxBookmarkFoldersCount()
		{ return sMaxBookmarkFoldersCount; }
	
	//////////////////////////////////////////////////////////////////////////////
	
	public void writeToStream(ObjectOutputStream s) throws IOException 
	{ 
		if (mCommand != kCmd_None)
			s.writeShort(mCommand); 
	}
	
	/**
	 * The command is read first, and each case then reads its fields in the order the sender wrote
	 * them. Any other command reads nothing more.
	 */
	public void readFromStream(ObjectInputStream s, int i) throws IOException
	{
		mCommand = s.readShort();
		
		switch (mCommand)
		{
			case kCmd_ConnectionInfo:
				mWebProxyHost = s.readString();
				mWebProxyPort = s.readShort();
				mWebProxyUseSecure = s.readShort();
				// Clearing the timer lets the next RequestConnectionInfo send at once.
				mConnectionInfoTimer = null;
				break;
				
			case kCmd_SearchEngineInfo:
			{
				mSearchURL = s.readString();
				
				short engineCount = s.readShort();
				// A count of zero or less clears both lists. Otherwise each engine is read as a
				// display name followed by its value, so a count of 2 reads four strings.
				if (engineCount <= 0)
				{
					mSearchEngineDisplayList = null;
					mSearchEngineList = null;
				}
				else
				{
					mSearchEngineDisplayList = new String[engineCount];
					mSearchEngineList = new String[engineCount];
					for (int j = 0; j < engineCount; j++)
					{
						mSearchEngineDisplayList[j] = s.readString();
						mSearchEngineList[j] = s.readString();
					}
				}
				
				break;
			}
			
			//////////////////////////////////////////////////////////////////////////////
		
			case kCmd_MaxBookmarksCount:
			{
				// Reads the bookmark limit first, then the folder limit.
				sMaxBookmarksCount = s.readShort();
				sMaxBookmarkFoldersCount = s.readShort();
				break;
			}
		
			case kCmd_PurgeCookies:
			{
				Browser me = Browser.mMe;
				
				// Hides the alert that RequestPurgeCookies left open, then confirms with a flash
				// alert.
				if (mClearCookiesAlert != null)
				{
					mClearCookiesAlert.hide();
				}
				
				BrowserStatus.ShowFlashAlert(me.getString(68), me.getString(44), 2000);
								
				break;
			}
		}
	}
	
	/**
	 * Identify this type and its format to the Storable stream.
	 */
	public int getClassID() { return 60; }
	public int getClassVersion() { return 1; }
	
	public BrowserInfo() {}
	/**
	 * Used by the request methods to build a message that carries only a command.
	 */
	public BrowserInfo(short command) { mCommand = command; }
}
