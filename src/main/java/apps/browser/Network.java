/*
 * Runs page requests for the browser through a single socket to a web proxy, held by a lazily
 * created singleton. URLRequest connects on demand, fetches the proxied URL as a cache entry,
 * records the outcome in BrowserStatus and makes at most two attempts. A connection failure can
 * park the URL as a pending request, which a backoff timer resubmits through events -26 and 29.
 * Connect may block on this object's monitor while it waits for connection info; Disconnect,
 * reached through StopDownLoad, wakes it with mPendingDisconnect and notify. mAbort marks a
 * download the user stopped, so the stream errors that follow are swallowed.
 */
package apps.browser;

import apps.browser.chunk.TcdeParser;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.io.DataTruncatedException;
import danger.io.NoServiceException;
import danger.io.Service;
import danger.io.Socket;
import danger.net.URL;
import danger.system.Authentication;
import danger.system.NetworkStatus;
import danger.system.NoServiceErrorHandler;
import danger.system.Settings;
import danger.system.SystemTimer;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Network extends Listener
	implements Resources, SystemStrings
{
	static Network sMe = null;
	private static boolean sNeedLogin;

	static final boolean DEBUG_NETWORK = false;
	static final boolean DEBUG_NETWORK_STATUS = false; 

	//hard coded configuration items
	private static final boolean SOCKET_CONNECT_BLOCKS = false;
	private static final boolean kAllowConcurrentNetworkConnection = false;

	private static final boolean kConnectionKeepAlive = true;
	/**
	 * Counts attempts, not retries. numTries is 1 on the first pass, so only a first failure is
	 * retried, and a request is tried at most twice.
	 */
	private static final int kConnectionRetryCount = 2;
	private static final int kConnectionTimeout = 180000;			// 180 seconds inactivity timeout
	private static final int kConnectionRetryDelay = 3000;			// 3 seconds
	/**
	 * Starting delay before a parked URL is resubmitted; it doubles on each later failure up to
	 * kMaxPendingURLTimeout: 60, 120, 240, 480 and 960 seconds, then 1920 capped to 1800.
	 */
	private static final int kPendingURLRetryDelay = 60000;			// 60 seconds
	private static final int kMaxPendingURLTimeout = 1800000;		// 30 minutes	

	public static final int kPendingConnection = 1;
	public static final int kBeginConnection = 2;
	public static final int kConnecting = 3;
	public static final int kSendingRequest = 4;
	public static final int kWaitingForServer = 5;
	public static final int kDownLoading = 6;
	public static final int kNetworkDone = 7;
	public static final int kLoadingPage = 8;
	public static final int IDLE = 10;


	//attributes
	private boolean mConnectingInProgress;
	/**
	 * Set by Disconnect while Connect is running so that Connect abandons the attempt; Connect
	 * clears it on each exit after its authentication check.
	 */
	private boolean mPendingDisconnect;
	private boolean mWaitingForConnectionInfo;
	private int mState;

	// socket related
	private Socket mSocket;
	private OutputStream mSocketOutputStream;
	private InputStream mSocketInputStream;

	private String mRequestURL;

	private Progress mProgress;
	SystemTimer mTimer;

	//pending URL related
	Timer mPendingURLTimer;
	int mPendingURLTimeout;
	private PendingURL mPendingURL;

	// control download operation
	boolean mAbort;

	//static method
	static Network GetNetwork()
	{
		// Created on first call; the constructor reads Browser.mMe, so the browser must exist
		// before then.
		if (sMe == null)
			sMe = new Network();
		return sMe;
	}

	public boolean receiveEvent(Event inEvent)
	{
		switch (inEvent.type)
		{
			// Forwards to event 29 only if a URL is still parked; StopDownLoad or a new event 24
			// clears it, so a late timer does nothing.
			case -26:
				// pending URL retry timer has fired
				if (HasPendingRequest())
					sendEvent(new Event(this, 29));
				return true;

			case 29:
				if (mPendingURL != null)
				{
					String url = mPendingURL.mURL;
					boolean containsPostData = mPendingURL.mContainsPostData;
					// Cleared before URLRequest runs so that a new failure there can park a fresh
					// PendingURL in its place.
					mPendingURL = null;

					SetState(kBeginConnection);
					Browser.mMe.sendEvent(30, 0, 0, null);

					URLRequest(url, containsPostData);
				}
				return true;

			case 24:
				mPendingURL = null;
				// A positive data field marks a request that carries post data, and any parked URL
				// is dropped so only this request is tracked.
				URLRequest((String)inEvent.argument, (inEvent.data > 0));
				return true;
		}

		return super.receiveEvent(inEvent);
	}

	boolean HasPendingRequest()
	{
		return (mPendingURL != null);
	}

	// for web proxy server
	String GetWebProxyHost()
	{
		// Host, port and SSL flag come from Settings when it names a host and from BrowserInfo
		// otherwise, so the three values are taken from the same source.
		String proxyHost = Settings.getWebProxyHost();
		if (StringUtils.isEmpty(proxyHost))
			proxyHost = BrowserInfo.GetWebProxyHost();
		return proxyHost;
	}

	int GetWebProxyPort()
	{
		return StringUtils.isEmpty(Settings.getWebProxyHost()) ?
				BrowserInfo.GetWebProxyPort() :
					Settings.getWebProxyPort();
	}

	boolean GetWebProxySecure()
	{
		return StringUtils.isEmpty(Settings.getWebProxyHost()) ?
				BrowserInfo.GetWebProxySecure() :
					Settings.getWebProxySecure();
	}

	boolean IsConnected()
	{
		return (mSocket != null);
	}

	boolean WaitingForConnectionInfo()
	{
		return mWaitingForConnectionInfo;
	}

	public int GetState()
	{
		return mState;
	}

	public void SetState(int s)
	{
		mState = s;
	}

	public static boolean NeedLogin()
	{
		return sNeedLogin;
	}					

	void ResetTimeout()
	{
		mTimer.setTimeout(kConnectionTimeout);
	}

	boolean TimedOut()
	{
		return mTimer.hasExpired();
	}

	void StopDownLoad()
	{
		mProgress.Hide();

		// mAbort is set before the socket closes so that the exception this raises in URLRequest's
		// fetch is swallowed without an error message.
		mAbort = true;
		Browser.mMe.mBrowserWindow.mDisableRecentMenu = false;

		DisconnectAndStopParsing();

		// don't want to reconnnect if user stop downloading while network is in 'pending' state

		mPendingURL = null;
		if (mPendingURLTimer != null)
		{
			mPendingURLTimer.stop();
			// Nulling the timer makes the next pending-URL backoff restart at
			// kPendingURLRetryDelay.
			mPendingURLTimer = null;
		}

		SetState(IDLE);
	}

	private final void DisconnectAndStopParsing()
	{
		Parser.sMe.StopParsing();

		// States below kNetworkDone (kPendingConnection through kDownLoading) still use the
		// network; from kNetworkDone, kLoadingPage or IDLE only the parser is stopped.
		if (mState < kNetworkDone)
			Disconnect();
	}

	private final void Disconnect()
	{
		synchronized (this)
		{
			// A Connect in progress may be blocked in wait(); the flag tells it to give up, and
			// notify wakes it.
			if (mConnectingInProgress)
			{
				mPendingDisconnect = true;
				this.notify();
			}
		}

		CloseSocket();
	}

	private final void CloseSocket()
	{
		synchronized (this)
		{
			if (mSocket != null)
			{
				mSocket.close();
				mSocket = null;
			}
		}
	}

	private final void Connect()
	{
		int et;
		String proxyHost;
		int proxyPort;
		Browser b = Browser.mMe;

		et = Authentication.getAuthenticationError();

		// An authentication error ends the attempt with status -10 before any connection state
		// changes, and mPendingDisconnect is left as it was.
		if (et > 0)
		{
			BrowserStatus.SetStatus(-10);
			BrowserStatus.setErrorExt(et);
			return;
		}

		// A disconnect asked for before connecting began cancels this attempt.
		if (mPendingDisconnect)
		{
			mPendingDisconnect = false;
			return;
		}

		synchronized(this)
		{
			mConnectingInProgress = true;
		}

		proxyHost = GetWebProxyHost();
		int userID = BrowserInfo.GetUserId();

		try
		{
			// With no proxy host, or with user id 0, connection info is requested first; wait()
			// releases this monitor so that Disconnect can take it and notify.
			if (StringUtils.isEmpty(proxyHost) || userID == 0)
			{
				synchronized (this)
				{
					try
					{
						b.mDispatcherConnectionDown = false;
						mWaitingForConnectionInfo = true;
						BrowserInfo.RequestConnectionInfo();
						this.wait();	//	wait for the ConnectionInfo event

						mWaitingForConnectionInfo = false;

						if (mPendingDisconnect)
						{
							mConnectingInProgress = false;
							mPendingDisconnect = false;
							return;
						}
						else if (b.mDispatcherConnectionDown)
							throw new NoServiceException(Service.getConnectionError());
						else
						{
							// Read again because the values read before the wait were empty or
							// zero.
							proxyHost = GetWebProxyHost();
							userID = BrowserInfo.GetUserId();
						}
					}
					catch (NoServiceException e)
					{
						int errorNum = e.getResult();

						synchronized (this)
						{
							mConnectingInProgress = false;
						}

						if (mPendingDisconnect)
							mPendingDisconnect = false;

						BrowserStatus.SetStatus(-11);
						BrowserStatus.setErrorExt(errorNum);
						return;
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any other failure, including an InterruptedException from wait(), ends the attempt
			// with the status still 0, which URLRequest's no-socket branch treats as case 0.
			synchronized (this)
			{
				mConnectingInProgress = false;
			}

			if (mPendingDisconnect)
				mPendingDisconnect = false;

			return;     
		}

		proxyPort = GetWebProxyPort();

		try
		{
			boolean useSSL = GetWebProxySecure();

			synchronized (this)
			{
				mSocket = new Socket();
			}

			// The third argument selects SSL: 1 when the proxy is marked secure, else 0.
			mSocket.connect(proxyHost, proxyPort, useSSL ? 1 : 0);

			mSocketOutputStream = mSocket.getOutputStream();
			mSocketInputStream = mSocket.getInputStream();

			// successfully connected
			sNeedLogin = true;
		}
		catch (NoServiceException e)
		{
			ResetTimeout();

			// A failure caused by a requested disconnect sets no error status.
			if (!mPendingDisconnect)
			{
				CloseSocket();
				BrowserStatus.SetStatus(-11);
				BrowserStatus.setErrorExt(e.getResult());
			}
		}
		catch (IOException e)
		{
			ResetTimeout();

			if (!mPendingDisconnect)
			{
				CloseSocket();

				// Network states below 5 give status -11 with extension 9 (states up to 3) or 10
				// (state 4); states 5 and above give -2.
				int s = NetworkStatus.instance().getState();
				if (s < 5)
				{
					BrowserStatus.SetStatus(-11);	

					if (s <= 3)
						BrowserStatus.setErrorExt(9);
					else
						BrowserStatus.setErrorExt(10);
				}
				else
					BrowserStatus.SetStatus(-2);
			}
		}
		catch (Exception e)
		{
			ResetTimeout();
		}

		// Each path that reaches here clears the in-progress flag, then consumes any disconnect
		// that arrived meanwhile.
		synchronized (this)
		{
			mConnectingInProgress = false;
		}

		if (mPendingDisconnect)
		{
			mPendingDisconnect = false;
		}
	}

	public InputStream GetSocketInputStream()
	{
		return mSocketInputStream;
	}

	public OutputStream GetSocketOutputStream()
	{
		return mSocketOutputStream;
	}

	private final String formRequestString(String url)
	{
		String protocol = URL.getProtocol(url);
		if (protocol.length() == 0)
			url = new StringBuffer("http://").append(url).toString();

		return new StringBuffer("danger://")
			.append(GetWebProxyHost())
			.append(':')
			.append(GetWebProxyPort())
			.append('?')
			.append(url)
			.toString();
	}

	void URLRequest(String url, boolean inContainsPostData)
	{
		// A null URL returns at once, leaving state and status untouched.
		if (url == null)
			return;

		Browser b = Browser.mMe;
		int numTries = 0;
		mRequestURL = url;

		// sleep doubles as the retry flag: each pass clears it, and only the retry paths set it
		// again.
		boolean sleep = true;
		Object mc;

		ResetTimeout();

		mAbort = false;

		while (sleep)
		{
			mc = null;
			numTries++;
			sleep = false;

			// A deactivated account drops the socket and the cached connection info, so this pass
			// connects again from scratch.
			if (mSocket != null)
			{
				// check account status
				if (Settings.getAccountDeactivated())
				{
					mSocket.close();
					mSocket = null;
					BrowserInfo.ClearConnectInfo();
					SetState(kBeginConnection);
				}
				else
					SetState(kSendingRequest);
			}
			else
				SetState(kBeginConnection);

			// reset previous results
			BrowserStatus.SetStatus(0);
			// Status is reset on each pass so the error checks below see only this attempt's
			// result.
			b.mInitialPageCompleted = false;

			if (mSocket == null)
				Connect();

			if (mSocket != null)
			{
				String request = formRequestString(url);
				SetState(kSendingRequest);
				b.sendEvent(30, 0, 0, null);

				try
				{
					// A CacheEntry of data type 2 counts as success. Type 3 carries a server
					// message, which is parsed and stored with status -5, and any other result is
					// reported as a download error for the URL.
					mc = new URL(request).getContent();

					if (mc != null && mc instanceof CacheEntry)
					{
						CacheEntry cacheEntry = (CacheEntry)mc;
						if (cacheEntry.getDataType() != 2)
						{
							if (cacheEntry.getDataType() == 3)
							{
								String errMsg;
								errMsg = TcdeParser.parseErrorMsg(cacheEntry);
								BrowserStatus.SetStatus(-5);
								BrowserStatus.SetErrorMessage(errMsg);
							}
							else
							{
								SetPageDownLoadError(mRequestURL);
							}
						}
					}
					else
					{
						SetPageDownLoadError(mRequestURL);
					}

					// Any fetch that returns without an exception clears the flag that a fresh
					// connect set.
					if (sNeedLogin)
						sNeedLogin = false;
				}
				catch (AuthenticationException e)
				{
					BrowserStatus.SetStatus(-9);
					DisconnectAndStopParsing();
				}
				catch (UnknownDataException e)
				{
					SetPageDownLoadError(mRequestURL);
					DisconnectAndStopParsing();
				}
				catch (DataTruncatedException e)
				{
					// mAbort comes from StopDownLoad; the truncation it causes is not reported,
					// and the flag is reset for the next request.
					if (mAbort)
					{
						// self generated, don't display any error message
						mAbort = false;
					}
					else
					{
						// connection ended without signaling the end of the data
						BrowserStatus.SetStatus(-4);
						// Only the socket is closed here; unlike the other failure paths, parsing
						// is not stopped.
						Disconnect();
					}
				}
				catch (IOException e)
				{
					if (mAbort)
					{
						mAbort = false;
					}
					else
					{
						// For example, on the first pass numTries is 1 < 2, so the request is
						// retried after kConnectionRetryDelay; a second failure sets status -2.
						// The retry path itself sets no status.
						if (numTries < kConnectionRetryCount)
							sleep = true;
						else
							BrowserStatus.SetStatus(-2);
						DisconnectAndStopParsing();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					SetPageDownLoadError(mRequestURL);
					DisconnectAndStopParsing();
				}

				if (sleep)
				{
					try
					{
						Thread.sleep(kConnectionRetryDelay);
					}
					catch (InterruptedException e)
					{
					}
				}

				// Error display runs once per failed pass. The state goes to IDLE, progress is
				// hidden and the recent menu re-enabled; status -9 shows alert 76, and any other
				// error sends event 3.
				if (BrowserStatus.HasError())
				{
					SetState(IDLE);
					mProgress.Hide();
					b.mBrowserWindow.mDisableRecentMenu = false;

					if (BrowserStatus.GetStatus() == -9)
						b.getAlert(76, this).show();
					else
						b.sendEvent(3, 0, 0, null);

					b.checkNotifyPageLoad(b.getString(38));
				}
			}
			else
			{
				switch (BrowserStatus.GetStatus())
				{
					case -11:
					{
						int errNum = BrowserStatus.getErrorExt();
						boolean report = true;

						switch (errNum)
						{
							// Extensions 9 and 10 are reported at once and the URL is parked.
							case 9:
							case 10:
								break;

							case 11:
							case 12:
							case 13:
								// Extensions 11 to 13 retry once after two seconds. After that the
								// URL is still parked, but the backoff timer starts only when the
								// service reports a login.
								if (numTries < kConnectionRetryCount)
								{
									sleep = true;
									report = false;

									try
									{
										Thread.sleep(2000);
									}
									catch (InterruptedException e)
									{
									}
								}

								// it's already logged in, PPP connect fails
								// let's wait until it succeeds
								else if (Service.isLoggedIn() || Service.isLoggedIn())
								{
									// A null timer means no backoff is running, so the delay
									// starts at kPendingURLRetryDelay; otherwise the current delay
									// doubles up to the cap.
									if (mPendingURLTimer == null)
										mPendingURLTimeout = kPendingURLRetryDelay;
									else
									{
										mPendingURLTimeout *= 2;
										if (mPendingURLTimeout > kMaxPendingURLTimeout)
											mPendingURLTimeout = kMaxPendingURLTimeout;
									}

									mPendingURLTimer = new Timer(mPendingURLTimeout, false, this);
									mPendingURLTimer.start();
								}
								break;

							// Any other extension shows an alert and drops the request without
							// parking it.
							default:
								NoServiceErrorHandler.AlertHandleError(errNum, b.getString(-1001), true);

								SetState(IDLE);
								mProgress.Hide();
								report = false;
								break;
						}

						if (report)
						{
							NoServiceErrorHandler.priority2AlertHandleError(errNum);

							// The parked URL keeps its post-data flag so that event 29 resubmits
							// it the same way.
							mPendingURL = new PendingURL();
							mPendingURL.mURL = mRequestURL;
							mPendingURL.mContainsPostData = inContainsPostData;

							SetState(kPendingConnection);
							b.sendEvent(30, 0, 0, null);
						}
						break;
					}

					// Connect sets -10 for an authentication error.
					case -10:
					{
						int errNum = BrowserStatus.getErrorExt();
						NoServiceErrorHandler.AlertHandleError(errNum, b.getString(-1001), true);

						SetState(IDLE);
						mProgress.Hide();						
						b.cancelPageNotify();
						break;
					}

					// Status 0 means Connect returned without recording an error, for example when
					// a disconnect cancelled it, so nothing is shown.
					case 0:
						break;

					default:
						SetState(IDLE);
						mProgress.Hide();						
						b.sendEvent(3, 0, 0, null);
						b.checkNotifyPageLoad(b.getString(38));
						break;
				}

				b.mBrowserWindow.mDisableRecentMenu = false;
			}
		}

		// Clears any leftover abort flag so that the next request does not swallow its own errors.
		mAbort = false;
	}

	void SetPageDownLoadError(String inURL)
	{
		Browser b = Browser.mMe;
		String m;

		// Resource string 32 is formatted with the URL to give the message stored with status -1.
		m = StringFormat.fromRsrc(32, inURL);
		BrowserStatus.SetStatus(-1);
		BrowserStatus.SetErrorMessage(m);
	}

	String GetRequestURL()
	{
		return mRequestURL;
	}

	Network()
	{
		// Starts IDLE and creates the inactivity timer, so ResetTimeout works as soon as the
		// singleton exists.
		SetState(IDLE);
		mTimer = new SystemTimer();
		mProgress = Browser.mMe.mProgress;
	}
}
