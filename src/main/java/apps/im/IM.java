package apps.im;

import danger.app.AppResources;
import danger.app.Application;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.Timer;
import danger.audio.RingToneObject;
import danger.audio.ToneGallery;
import danger.internal.BitmapIDs;
import danger.internal.Date;
import danger.io.ConnectionStatus;
import danger.io.NetworkObject;
import danger.io.NoServiceException;
import danger.io.Service;
import danger.net.URL;
import danger.net.URLException;
import danger.system.Authentication;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.NoServiceErrorHandler;
import danger.system.Preferences;
import danger.system.Settings;
import danger.system.SystemTimer;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.MarqueeAlert;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.ScreenWindow;
import danger.ui.TextInputAlertWindow;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;
import danger.util.Collections;
import danger.util.StringUtils;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class IM extends Application implements IMSounds, IMResources, AppResources, BitmapIDs, IMCommands, IMNetworkEvents, IMEvents
{
	static Object mActiveIMWindow;
	static boolean mIMIsActive;
	static int mConnectStatus = 0;
	static boolean mLoggedOn;
	static boolean mInitialBuddyList;
	static String mMyName;
	static String mCurrentAwayMessage;
	static PendingWindow mPendingWindow;
	static BuddyBrowser mBrowseWindow;
	static NewBuddyWindow mNewBuddyWindow;
	static NewGroupWindow mNewGroupWindow;
	static NonBuddyChatWindow mNonBuddyChatWindow;
	static LogonWindow mLogonWindow;
	static AlertWindow mAcceptMessageWindow;
	static ReplaceChatWindow mReplaceChatWindow;
	static ImAwayMessageWindow mImAwayMessageWindow;
	static ImAwayStatusWindow mImAwayStatusWindow;
	static TooManyMessagesWindow mTooManyMessagesWindow;
	static LoadingBuddiesWindow mLoadingBuddiesWindow;
	static EditBuddyWindow mEditBuddyWindow;
	static PrefsWindow mPrefsWindow;
	static Vector mGroups;
	static Hashtable mBuddyHashtable;
	static MessengerScreen[] mChats;
	static Vector mSortedChats;
	static PreviewScreen mPreviewScreen;
	static MarqueeAlert mMarqueeAlert = null;
	static boolean mManualLogoff;
	static Bitmap mSmallAppIcon;
	static Bitmap mChatBalloon;
	static Bitmap mDottedLine;
	static int mClassID = 53;
	static SystemTimer mLoggedOnTimer = null;
	static Timer mLogonTimer = null;
	static Timer mReconnectTimer = null;
	static int mTooManyMessagesTimer = 0;
	static boolean mSkipCurrentChatSounds;
	static boolean mEnableAutoChat;
	static String[] mAwayMessages;
	static String[] mDefaultGroups;
	static String[] mSmileyNames;
	static String[] mSmileyStrings;
	static Bitmap mDoorOpenedIcon;
	static Bitmap mDoorClosedIcon;
	static Bitmap mScrollUpIcon;
	static Bitmap mScrollDownIcon;
	static Bitmap[] mStatusIcons;
	static Bitmap[] mSmileys;
	static Bitmap[] mMenuSmileys;
	static IMUsernameList mDeclinedList;
	static Vector mEventQueue;
	static Hashtable mPendingAlertsTable;
	static int mLogonRetryTime;
	static boolean m3leet;
	static final boolean kDebugEnabled = false;
	static boolean mUseExtraSmileys = true;
	static final char kShortcut_New = 'N';
	static final char kShortcut_Move = 'O';
	static final char kShortcut_Cancel = '.';
	static final char kShortcut_Delete = '\b';
	static final char kShortcut_Edit = 'E';
	static final char kShortcut_Away = 'W';
	static final char kShortcut_Smiley = 'Y';
	static final char kShortcut_Provider = '\r';
	static final char kShortcut_Conversations = 'D';
	static final char kShortcut_Goto = 'O';
	static final char kShortcut_Debug = 'D';
	static final char kShortcut_Send = 'M';
	static final char kShortcut_Send_LC = 'm';
	static final char kShortcut_Join = 'J';
	static final char kShortcut_Join_LC = 'j';
	static final char kShortcut_Idle = 'I';
	static final char kShortcut_Config = 'C';
	static final char kShortcut_Print = 'P';
	static final char kShortcut_Print_LC = 'p';
	static final String kStr_IM_Protocol = "im:";
	static final String kStr_AIM_Protocol = "aim:";
	static final String kStr_IMPrefDBPrefix = "apps.im.IM:";
	static final String kStr_IMPrefDBName = "im_settings";
	static final String kStr_IMAccountsDBName = "im_accounts";
	static final String kPrefix_HTTP = "http:";
	static final String kPrefix_HTTPS = "https:";
	static final String kPrefix_MailTo = "mailto:";
	static final String kPrefix_Phone = "phone:";
	static final String kKey_IdleTimeout = "idle-timeout";
	static final String kKey_NewAccountURL = "url-new-user";
	static final String kKey_ForgotPasswordURL = "url-forgot-password";
	static final String kKey_PrivacyPolicyURL = "url-privacy-policy";
	static final String kShortcutGlyph = "\uf007";
	static final String kKey_MessagePending = "im";
	static final String kKey_DisconnectMsgPending = "im_disconnect";
	public static final int kMaxChats = 10;
	static final int kMaxBuddyChunk = 6;
	static final int kMaxBuddies = 200;
	static final int kMaxGroups = 60;
	static final int kMaxEventQueueSize = 200;
	static final int kAutoChatFrequency = 30000;
	static final String kAutoChatMessage = "This is a test of the emergency chatting system.  This is only a test.";
	static final int kTooManyMessagesStep = 1000;
	static final int kTooManyMessagesDuration = 60000;
	static final int[] kStatusIconIDs = {9, 10, 11, 12, 13, 14, 15, 16};
	static final int[] kSmileyIDs = {30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 274, 275, 47,
			48, 49, 50};
	static final int[] kSmileyMenuIDs = {51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66};
	static final int[] kSmileyStringIDs = {67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82};
	static final int[] kSmileyNameIDs = {83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98};
	static final int kSmileyWidth = 12;
	static final int kSmiling = 0;
	static final int kFrowning = 1;
	static final int kWinking = 2;
	static final int kStickingOutTongue = 3;
	static final int kSurprised = 4;
	static final int kKissing = 5;
	static final int kYelling = 6;
	static final int kCool = 7;
	static final int kMoneyMouth = 8;
	static final int kFootInMouth = 9;
	static final int kEmbarrassed = 10;
	static final int kInnocent = 11;
	static final int kUndecided = 12;
	static final int kCrying = 13;
	static final int kLipsAreSealed = 14;
	static final int kLaughing = 15;
	static final int kMonkey = 16;
	static final int kMonkeySurprised = 17;
	static final int kMonkeyLaughing = 18;
	static final int kEvilGrin = 19;
	static final int kEvilWink = 20;
	static final int kMrYuck = 21;
	static final int kWinkingYuck = 22;
	static final int kThingy_URL = 1;
	static final int kThingy_EmailAddress = 2;
	static final int kThingy_PhoneNumber = 3;
	static final int kTimer_LogonTimeout = 1;
	static final int kTimer_TooManyMessages = 2;
	static final int kTimer_AutoChat = 3;
	static final int kTimer_DoorStatus = 4;
	static final int kTimer_Reconnect = 5;
	static final int kLogonFlurryDuration = 45000;
	static final int kLogonRetryTime_Initial = 15000;
	static final int kLogonRetryTime_Maximum = 300000;
	static final int kReconnectTimeout = 15000;
	static final int kIdx_Icon_Away = 0;
	static final int kIdx_Icon_NewMessage = 1;
	static final int kIdx_Icon_Block = 2;
	static final int kIdx_Icon_Idle = 3;
	static final int kIdx_Icon_IdleHiptop = 4;
	static final int kIdx_Icon_IdleMobile = 5;
	static final int kIdx_Icon_Hiptop = 6;
	static final int kIdx_Icon_Mobile = 7;
	static final int kSwitchingChats = 1;
	Vector mAutoChatBuddies;

	public void resume()
	{
		mIMIsActive = true;

		NotificationManager.setPendingIconVisible(kKey_MessagePending, false);
		NotificationManager.setPendingIconVisible(kKey_DisconnectMsgPending, false);

		IM.m3leet = Preferences.getBooleanValue("im_multipass", false);
	}

	public void suspend()
	{
		// The preview is refreshed while IM still counts as active.
		updatePreviewScreen();

		mIMIsActive = false;
		mActiveIMWindow = null;
	}

	public void launch()
	{
		mLogonWindow.show();
	}

	public void quit()
	{
		Logoff();
	}

	public boolean handleLauncherMenuShortcut(char shortcut)
	{
		int chatSlot = BuddyRecord.ShortcutToChatSlot(shortcut);
		// Shortcuts map to chat slots, and any slot outside 0..9 or empty is refused.
		if (chatSlot < 0 || chatSlot >= kMaxChats || IM.mChats[chatSlot] == null)
			return false;

		Chat(IM.mChats[chatSlot].Buddy());
		return true;
	}

	public boolean receiveEvent(Event event)
	{
		switch (event.type)
		{
			case -26:	// timer
				if (HandleTimerEvent(event))
					return true;
				break;


			case -23:	// preference store changed
			{
				// Only changes to the IM settings store reset the windows, but every store change
				// is consumed here.
				if ((kStr_IMPrefDBPrefix + kStr_IMPrefDBName).equals(event.argument))
				{
					IMPrefs.InitPrefsFromStore();

					IM.mLogonWindow.Reset(true);
					if (IM.mEditBuddyWindow != null)
						IM.mEditBuddyWindow.Reset();
					if (IM.mPrefsWindow != null)
						IM.mPrefsWindow.Reset();
				}
				return true;
			}


			case 1:
				mBrowseWindow.show();
				return true;


			case 3:
			{
				// flag that we've manually logged off
				mManualLogoff = true;
				Logoff();
				return true;
			}


			case 4:
				Chat((BuddyRecord)event.argument);
				return true;


			case 5:
				HandleNewBuddy(event);
				return true;


			case 7:
				CloseChat((MessengerScreen)event.argument, (event.data != 1?true:false) /* animate */);
				return true;


			case 8:
				// If button 0 was pressed, then we need to create the new window.  If
				// button 1 was pressed then we need to tear it down.
				if (event.data == 0)
				{
					mNonBuddyChatWindow = new NonBuddyChatWindow(this);
					mNonBuddyChatWindow.show();
				}
				else
				{
					String buddyName = mNonBuddyChatWindow.GetBuddyName();
					mNonBuddyChatWindow.hide();
					mNonBuddyChatWindow = null;
					if (buddyName != null && buddyName.length() != 0)
						Chat(new BuddyRecord(this, null, buddyName, -1));
				}
				return true;


			case 9:
				Logon();
				return true;


			case 10:
				mEditBuddyWindow = new EditBuddyWindow(this, (BuddyRecord)event.argument);
				mEditBuddyWindow.show();
				return true;


			case 11:
				Logon();
				return true;


			case 12:
				mPrefsWindow = new PrefsWindow(this);
				mPrefsWindow.show();
				return true;


			case 23:	// block the sender of a non-buddy message
			{
				mAcceptMessageWindow.hide();
				mAcceptMessageWindow = null;

				String arg[] = (String[])event.argument;
				BlockUser(arg[0]);

				SendQueuedEvents();
				return true;
			}


			case 24:	// accept a non-buddy message
			{
				// if the away status window is visible, clear it
				if (mImAwayStatusWindow != null)
					new Event(this, 32, 0, 44).sendToTarget();

				mAcceptMessageWindow.hide();
				mAcceptMessageWindow = null;

				PostNonBuddyIM((String[])event.argument);
				SendQueuedEvents();
				return true;
			}


			case 25:	// decline a non-buddy message
			{
				mAcceptMessageWindow.hide();
				mAcceptMessageWindow = null;

				String arg[] = (String[])event.argument;
				DeclineUser(arg[0]);

				SendQueuedEvents();
				return true;
			}


			case 26:
				return true;


			case 30:
				SendMessageTo(event);
				return true;


			case 31:
				HandleAddBuddy(event);
				return true;


			case 32:
				HandleAwayMessages(event);
				return true;


			case 33:
				BlockUser(((BuddyRecord)event.argument).DisplayName());
				mBrowseWindow.invalidate();
				return true;


			case 34:
				UnblockUser(((BuddyRecord)event.argument).DisplayName());
				mBrowseWindow.invalidate();
				return true;


			case 46:	// replace chat
			{
				mReplaceChatWindow.hide();
				mReplaceChatWindow = null;

				int index = event.data;
				MessengerScreen newChat = (MessengerScreen)event.argument;
				// event.what of 1 animates, and event.data indexes mSortedChats.
				ReplaceChat(index, newChat, (event.what == 1 ? true : false) /* animate */);
				SendQueuedEvents();
				return true;
			}


			case 52:
				IMPrefs.MarkPrefsForDelete((String[])event.argument, event.data);
				return true;


			case 53:
				// If you just removed all pref records marked for deletion,
				// save the buddy preferences list
				IMPrefs.DeleteMarkedPrefs();
				IMPrefs.SaveBuddyPrefsList();
				return true;


			case 54:	// toggle auto chat
				if (event.argument instanceof BuddyRecord)
				{
					BuddyRecord b = (BuddyRecord)event.argument;
					if (b.mAutoChatTimer != null)
					{
						// Stop sending test messages for this buddy
						VectorUtils.eqRemoveElement(mAutoChatBuddies, b);
						StopAutoChat(b);
					}
					else
					{
						// Start sending test messages for this buddy
						mAutoChatBuddies.addElement(b);
						StartAutoChat(b);
					}
				}
				return true;


			case 57:	// new group
				if (event.data == 0)
				{
					//throw up an error dialog if num groups is at max
					if (mGroups.size() == kMaxGroups)
					{
						// The "60" shown must match kMaxGroups.
						AlertWindow alert = getAlert(276, null); // max groups reached
						alert.setMessageFormatText("60");
						alert.show();
						return true;
					}

					//if user just selected new group..
					mNewGroupWindow = new NewGroupWindow(this);
					mNewGroupWindow.SetLastGroup(null);
					mNewGroupWindow.show();
				}
				else
				{
					BuddyGroup group = FindOrCreateBuddyGroup(mNewGroupWindow.GetGroupName());
					mNewGroupWindow.hide();
					mNewGroupWindow = null;

					Window front = WindowManager.getFrontWindow(this);
					if (front instanceof NewBuddyWindow)
					{
						NewBuddyWindow newBuddyWindow = (NewBuddyWindow)front;
						newBuddyWindow.AdjustGroupsMenu(group.getTitle());
					}
					mBrowseWindow.Update(group);
				}
				return true;


			case 58:	// rename group
				if (event.data == 0)
				{
					if (event.argument instanceof BuddyGroup)
					{
						BuddyGroup group = (BuddyGroup)event.argument;
						mNewGroupWindow = new NewGroupWindow(this);
						mNewGroupWindow.setTitle(getString(218));
						mNewGroupWindow.SetLastGroup(group);
						mNewGroupWindow.SetGroupName(group.getTitle());
						mNewGroupWindow.show();
					}
				}
				else
				{
					RenameGroup(mNewGroupWindow.GetLastGroup(), mNewGroupWindow.GetGroupName());
					mNewGroupWindow.hide();
					mNewGroupWindow = null;
				}
				return true;


			case 60:	// send conversation by email
				if (event.argument instanceof MessengerScreen)
				{
					MessengerScreen screen = (MessengerScreen)event.argument;
					SendEmail(null, StringFormat.fromRsrc(248, screen.getTitle()),
								  screen.GetConversation());
				}
				return true;


			case 61:	// replace chat cancelled: drop the queued messages of that user
				mReplaceChatWindow.hide();
				mReplaceChatWindow = null;
				FilterQueuedEvents(103, (String)event.argument);
				SendQueuedEvents();
				return true;


			case 63:
				CloseAllChats();
				return true;


			case 64:	// join an invited chat
				if (event.argument instanceof String)
				{
					IMTransaction txn = new IMTransaction();
					txn.mCommand = -535;
					txn.mNumStrings = 1;
					txn.mStrings = new String[1];
					txn.mStrings[0] = (String)event.argument;
					// Sent directly rather than through SendIMStrings, so the logged-on and
					// too-many-messages checks do not apply.
					Service.send(txn, false);
				}
				return true;


			case 66:	// show URL
				if (event.argument instanceof String)
				{
					try
					{
						URL.gotoURL((String)event.argument);
					}
					catch (URLException e)
					{
						System.err.println("IM: Caught exception for URL: "+(String)event.argument);
						e.printStackTrace();
					}
				}
				return true;


			case 74:	// call phone number
				if (event.argument instanceof String)
				{
					IPCMessage ipcMessage = new IPCMessage();
					ipcMessage.addItem("action", "dial");
					ipcMessage.addItem("number", (String)event.argument);
					Registrar.sendMessage("telephone", ipcMessage, null);
				}
				return true;


			case 77:
				ShowBuddyInfo((BuddyRecord)event.argument);
				return true;


			case 100:	// load the next chunk of buddies
				AddBuddies((String[])event.argument, event.data);
				return true;


			case 101:
				ChangeBuddyStatus((String[])event.argument);
				updatePreviewScreen();
				return true;


			case 102:	// too many messages
				// if already visible, do not set visible again
				if (mTooManyMessagesWindow == null || mTooManyMessagesWindow.isVisible() == false)
				{
					// startup progress bar alert
					mTooManyMessagesTimer = 0;
					mTooManyMessagesWindow = new TooManyMessagesWindow(this);
					mTooManyMessagesWindow.show();

					// Starts the one-shot step timer that HandleTimerEvent advances and re-arms.
					new Timer(kTooManyMessagesStep, false, null, kTimer_TooManyMessages, null).start();
				}
				// Unlike the other cases, this falls through to super.receiveEvent after showing
				// the window.
				break;


			case 103:
				PostInstantMessage((String[])event.argument);
				updatePreviewScreen();
				return true;


			case 104:
				Disconnect((String[])event.argument);
				updatePreviewScreen();
				return true;


			case 105:	// continue processing the logon info
				LogonRetryTimerCancel();
				ProcessLogonInfo((LogonInfoState)event.argument);
				return true;


			case 106:
				LogoffBuddy((String[])event.argument);
				updatePreviewScreen();
				return true;


			case 32769:
				DeleteBuddy();
				return true;


			case 32770:
				NotificationManager.setPendingIconVisible(kKey_MessagePending, false);
				return true;


			case 32771:
			{
				mPendingAlertsTable.remove(event.argument);
				return true;
			}


			case 32772:	// join chat
			{
				if (event.argument instanceof IPCMessage)
					IMP_ChatJoin(TextInputAlertWindow.getTextFieldValue((IPCMessage)event.argument, 1));
				return true;
			}


			case 32773:	// set idle timeout
			{
				if (event.argument instanceof IPCMessage)
				{
					String value = TextInputAlertWindow.getTextFieldValue((IPCMessage)event.argument, 1);
					try
					{
						IMPrefs.SetIdleTimeout(Integer.parseInt(value));
						IMP_Configure(kKey_IdleTimeout, value);
					}
					catch (NumberFormatException e) {}
				}
				return true;
			}


			case 32774:	// generic configure
			{
				if (event.argument instanceof IPCMessage)
				{
					IPCMessage txn = (IPCMessage)event.argument;
					String key = TextInputAlertWindow.getTextFieldValue(txn, 1);
					String val = TextInputAlertWindow.getTextFieldValue(txn, 2);
					IMP_Configure(key, val);
				}
				return true;
			}
		}

		return super.receiveEvent(event);
	}

	/**
		networkEvent -- Handles messages coming in via the network.
	 */
	public void networkEvent(Object obj)
	{
		boolean updatePreview = false;

		if (obj instanceof IMTransaction)
		{
			IMTransaction txn = (IMTransaction)obj;

			// any response from the server means the connection is up
			ConnectionUp();

			switch (txn.mCommand)
			{
				case -536:
					Configure(txn.mStrings);
					break;


				case -534:
					PostChatMessage(txn.mStrings);
					break;


				case -533:
					PostChatMembers(txn.mStrings);
					break;


				case -532:
					ChatLeave(txn.mStrings);
					break;


				case -531:
					ChatJoin(txn.mStrings);
					break;


				case -530:
					ChatInvite(txn.mStrings);
					break;


				case -525:	// logon info
					LogonRetryTimerCancel();

					// After a manual logoff, a late logon info reply is discarded so the buddy
					// list is not rebuilt.
					if (!mManualLogoff)
					{
						LogonInfoState logonInfoState = new LogonInfoState();
						logonInfoState.rawInfo = txn.mStrings;
						logonInfoState.rawInfoIndex = 0;

						ProcessLogonInfo(logonInfoState);
					}
					else
						System.err.println("IM: mManualLogoff == true - tossing buddy list");
					break;


				case -524:
					updatePreview = true;
					Logon();
					break;


				case -522:	// too many messages
				{
					if (mTooManyMessagesWindow == null || mTooManyMessagesWindow.isVisible() == false)
					{
						// startup progress bar alert
						mTooManyMessagesTimer = 0;
						mTooManyMessagesWindow = new TooManyMessagesWindow(this);
						mTooManyMessagesWindow.show();

						new Timer(kTooManyMessagesStep, false, null, kTimer_TooManyMessages, null).start();
					}
					break;
				}


				case -518:
					BlockUsers(txn.mStrings);
					break;


				case -517:
					LogoffBuddy(txn.mStrings);
					updatePreview = true;
					break;


				case -515:
					updatePreview = true;
					LogonFailed(txn.mStrings);
					break;


				case -514:
					// show only one alert per message
					if (!mPendingAlertsTable.containsKey(txn.mStrings[0]))
					{
						AlertWindow alert = getAlert(137, this);
						mPendingAlertsTable.put(txn.mStrings[0], txn.mStrings[0]);
						Event closeEvent = new Event(this, 32771, 0, 0, txn.mStrings[0]);
						alert.setMessageFormatText(txn.mStrings[0]);
						alert.setEventForControlWithID(1, closeEvent);
						alert.setBackEvent(closeEvent);
						alert.show();
					}
					break;


				case -512:
					MoveBuddies(txn.mStrings);
					break;


				case -511:
					RenameGroups(txn.mStrings);
					break;


				case -510:
					Disconnect(txn.mStrings);
					updatePreview = true;
					break;


				case -504:
					LogoffBuddy(txn.mStrings);
					updatePreview = true;
					break;


				case -503:
					updatePreview = true;
					LogonSucceeded(txn.mStrings);
					break;


				case -502:
					ChangeBuddyStatus(txn.mStrings);
					updatePreview = true;
					break;


				case -501:	// buddy list
				{
					LogonRetryTimerCancel();
					// The buddy list arrives as (buddy, group) pairs, so the buddy count is half
					// the array length.
					int totalBuddies = txn.mStrings.length / 2;
					mLoggedOnTimer.setTimeout(kLogonFlurryDuration);
					// With buddies already loaded this is treated as a reconnect: statuses are
					// reset to offline and the away message is resent. The return also skips the
					// preview update.
					if (NumBuddies() > 0)
					{
						AutoLogonSucceeded();
						return;
					}
					ResetBrowseWindow();
					mLoadingBuddiesWindow = new LoadingBuddiesWindow(this, totalBuddies);
					mLoadingBuddiesWindow.show();
					AddBuddies(txn.mStrings, 0);
					updatePreview = true;
					break;
				}


				case -500:
					PostInstantMessage(txn.mStrings);
					updatePreview = true;
					break;
			}
		}
		else if (obj instanceof ConnectionStatus)
		{
			if (1 == ((ConnectionStatus)obj).mConnectionStatus)
				ConnectionUp();
			else if (2 == ((ConnectionStatus)obj).mConnectionStatus)
				ConnectionDown();
		}

		if (updatePreview)
			updatePreviewScreen();
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	IM Event Handling
	//
	//////////////////////////////////////////////////////////////////////////


	/**
		Adds the Event to the internal event queue.
	 */
	void QueueEvent(Event event)
	{
		// Once 200 events are waiting, further events are dropped silently rather than queued.
		if (mEventQueue.size() < kMaxEventQueueSize)
			mEventQueue.addElement(event);
	}


	/**
		Dumps the event queue onto the system queue for processing.
	 */
	void SendQueuedEvents()
	{
		int size = mEventQueue.size();

		for (int i = 0; i < size; i++)
		{
			Event event = (Event)(mEventQueue.elementAt(i));
			event.sendToTarget();
		}

		// The whole queue is cleared after sending, so each queued event is delivered once; an
		// event queued during the loop is cleared without being sent.
		mEventQueue.removeAllElements();
	}


	void FilterQueuedEvents(int eventType, String username)
	{
		/*
			Remove any queued events matching the event type and the user name.  Assumes user
			name is the first element of the String[] argument for matching event types.
		 */

		Stack eventQueue = new Stack();
		int size = mEventQueue.size();
		String[] imStrings;

		for (int i = 0; i < size; i++)
		{
			Event event = (Event)(mEventQueue.elementAt(i));
			// Every queued event is assumed to carry a String[] argument with the user name first;
			// any other argument type fails this cast.
			imStrings = (String[])event.argument;
			if ((event.type == eventType) &&
			   (username.equalsIgnoreCase(imStrings[0]) == true))
				eventQueue.push(new Integer(i));
		}

		// Indices were pushed in ascending order, so popping removes from the highest index down.
		// Removing a later element first keeps the earlier indices valid.
		while (eventQueue.size() > 0)
		{
			Integer i = (Integer)eventQueue.pop();
			mEventQueue.removeElementAt((int)(i.intValue()));
		}
	}


	void ClearQueuedEvents()
	{
		mEventQueue.removeAllElements();
	}


	void HandleAddBuddy(Event event)
	{
		MessengerScreen screen = null;

		if (event.argument instanceof MessengerScreen)
			screen = (MessengerScreen)event.argument;

		if (event.data == 0)
		{
			if (NumBuddies() < kMaxBuddies)
			{
				mNewBuddyWindow = new NewBuddyWindow(this, IM.mGroups);

				// Copy the buddy name over to the "Add Buddy" text field
				if (screen != null)
				{
					mNewBuddyWindow.mBuddyName.setText(screen.Buddy().DisplayName());
					mNewBuddyWindow.SetMessengerScreen(screen);
				}

				mNewBuddyWindow.show();
			}
			else
			{
				AlertWindow alert = getAlert(155, null);
				// The "200" shown must match kMaxBuddies.
				alert.setMessageFormatText("200");
				alert.show();
			}
		}
		else
		{
			// Data 0 opens the window, 2 comes back from the new-group text alert, and any other
			// value confirms the window.
			String groupName = null;
			if (2 == event.data)
			{
				// the new group name was entered in the text input alert
				IPCMessage txn = (IPCMessage)event.argument;
				// The argument for data 2 is expected to be the text alert's IPCMessage, with the
				// group name in field 2.
				groupName = TextInputAlertWindow.getTextFieldValue(txn, 2);
				AddBuddy(mNewBuddyWindow.GetBuddyName(), groupName);
				mNewBuddyWindow.hide();
				mNewBuddyWindow = null;

			}
			else
			{
				// Throw up another alert window with a text entry field
				// if the group menu selection indicates that we need to
				// create a new group.
				if (mNewBuddyWindow.IsNewGroup())
				{
					// The new-buddy window stays open. The alert's confirm button sends event 31
					// with data 2 to finish the add.
					TextInputAlertWindow alert = getTextInputAlert(204, this);
					alert.setEventForControlWithID(1, new Event(this, 31, 0, 2, null));
					alert.show();
					return;
				}

				AddBuddy(mNewBuddyWindow.GetBuddyName(), mNewBuddyWindow.GetGroupName());
				mNewBuddyWindow.hide();
				mNewBuddyWindow = null;
				if (screen != null)
					screen.UpdateBuddy();
			}
		}
	}


	void HandleNewBuddy(Event event)
	{
		if (event.data == 0)
		{
			if (NumBuddies() < kMaxBuddies)
			{
				mNewBuddyWindow = new NewBuddyWindow(this, IM.mGroups);
				mNewBuddyWindow.show();
			}
			else
				showAlert(155);
		}
		else
		{
			if (mNewBuddyWindow.IsNewGroup())
			{
				TextInputAlertWindow alert = getTextInputAlert(204, this);
				alert.setEventForControlWithID(1, new Event(this, 31, 0, 2, null));
				alert.show();
			}
			else
			{
				AddBuddy(mNewBuddyWindow.GetBuddyName(), mNewBuddyWindow.GetGroupName());
				mNewBuddyWindow.hide();
				mNewBuddyWindow = null;
			}
		}
	}


	/**
		Handles timer events.
	 */
	boolean HandleTimerEvent(Event event)
	{
		switch (event.data)
		{
			case kTimer_LogonTimeout:
				// attempt logon again
				Logon();
				return true;

			case kTimer_TooManyMessages:

				// only advance while the progress bar is showing, so the timer
				// does not keep restarting itself
				if (mTooManyMessagesWindow != null && mTooManyMessagesWindow.isVisible())
				{
					// The progress value goes 1000, 2000 … 60000. The window closes on the tick
					// that reaches 61000, about 61 seconds after it opened.
					mTooManyMessagesTimer += kTooManyMessagesStep;

					if (mTooManyMessagesTimer > kTooManyMessagesDuration)
					{
						// close the window
						mTooManyMessagesWindow.hide();
						mTooManyMessagesWindow = null;
					}
					else
					{
						// step & set the progress bar
						mTooManyMessagesWindow.mProgressBar.setValue(mTooManyMessagesTimer);
						mTooManyMessagesWindow.invalidate();

						// restart the timer
						new Timer(kTooManyMessagesStep, false, null, kTimer_TooManyMessages, null).start();
					}
				}
				return true;


			case kTimer_AutoChat:
			{
				if (!(event.argument instanceof BuddyRecord))
					return true;

				BuddyRecord b = (BuddyRecord)event.argument;
				if (b.mAutoChatTimer != null)
				{
					// The repeating timer sends a numbered test message every 30 s, only while a
					// chat with this buddy is open.
					String buddy = b.Name();
					int index = FindChatIndex(buddy);
					String[] autochat = {buddy,
										 kAutoChatMessage + " #" + b.mAutoChatIndex++};
					// Send the autochat message
					if (index >= 0)
						mChats[index].SendOutgoingMessage(autochat);
				}
				return true;
			}


			case kTimer_DoorStatus:
			{
				if (!(event.argument instanceof BuddyRecord))
					return true;

				BuddyRecord buddy = (BuddyRecord)event.argument;
				// Resets the buddy's door status to 0 when the door timer fires.
				if (buddy.DoorStatus() != 0)
					buddy.DoorStatus(0);
				return true;
			}


			// A reconnect logon is attempted only if the session is still marked as logged on.
			case kTimer_Reconnect:
			{
				// if we're still logged in, attempt to reconnect
				if (LoggedOn())
					Logon();

				// close up
				mReconnectTimer.stop();
				// Cleared so that ConnectionUp can arm a new reconnect timer on the next
				// connection transition.
				mReconnectTimer = null;

				return true;
			}
		}
		return false;
	}


	/**
		Starts a timer to retransmit connection attempts.
	 */
	void LogonRetryTimerStart()
	{
		// Cancel the current timer, if it's there
		if (mLogonTimer != null)
		{
			mLogonTimer.stop();
			mLogonTimer = null;
		}

		// Update retry time with exponential backoff
		if (mLogonRetryTime < kLogonRetryTime_Initial)
			mLogonRetryTime = kLogonRetryTime_Initial;
		else
			mLogonRetryTime *= 2;

		if (mLogonRetryTime > kLogonRetryTime_Maximum)
			mLogonRetryTime = kLogonRetryTime_Maximum;

		// One-shot timer. When it fires, kTimer_LogonTimeout calls Logon, which starts this timer
		// again with the doubled delay.
		mLogonTimer = new Timer(mLogonRetryTime, false, null, kTimer_LogonTimeout, null);
		mLogonTimer.start();
	}

	/**
		Cancels the network logon retransmission timer.
	 */
	void LogonRetryTimerCancel()
	{
		if (mLogonTimer != null)
		{
			mLogonTimer.stop();
			mLogonTimer = null;
		}

		// reset the retry time for future logons
		mLogonRetryTime = 0;
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	IM Network Handling
	//
	//////////////////////////////////////////////////////////////////////////


	/**
		<p>To process an incoming configure message of key/value pairs.</p>
	 */
	public void Configure(String[] strings)
	{
		int index = 0;
		while (index < strings.length)
		{
			if (kKey_NewAccountURL.equals(strings[index]))
			{
				index++;
				IMPrefs.SetNewAccountURL(strings[index++]);
			}
			else if (kKey_ForgotPasswordURL.equals(strings[index]))
			{
				index++;
				IMPrefs.SetForgotPasswordURL(strings[index++]);
			}
			else if (kKey_PrivacyPolicyURL.equals(strings[index]))
			{
				index++;
				IMPrefs.SetPrivacyPolicyURL(strings[index++]);
			}
			else
			{
				System.err.println("IM: Configure: Unknown key=" + strings[index]);

				// skip over the unknown key and its value
				index += 2;
			}
		}

	}


	/**
		ConnectionUp -- take some action based on the connection state.
	 */
	void ConnectionUp()
	{
		Date today = new Date();
		today.setToday();

		// take some action based on the state
		if (IM.mConnectStatus == 1)
			return;
		IM.mConnectStatus = 1;

		// A connection that comes back while still marked logged on schedules one logon attempt
		// after 15 s. mReconnectTimer being non-null prevents arming a second one.
		if (IM.mLoggedOn == true &&
			IM.mReconnectTimer == null)
		{
			// if we were reset out from under the service, try
			// to reconnect
			IM.mReconnectTimer = new Timer(kReconnectTimeout, false, null, kTimer_Reconnect, null);
			IM.mReconnectTimer.start();
		}

		mBrowseWindow.Update();
		UpdateChatWindows(IM.mLoggedOn);
	}


	/**
		ConnectionDown -- handle errors or state changes based on the current state.
	 */
	void ConnectionDown()
	{
		Date today = new Date();
		today.setToday();

		if (IM.mConnectStatus == 2)
			return;
		IM.mConnectStatus = 2;

		// During a logon attempt the connection error is shown at once. When already logged on,
		// only the buddy list display is refreshed.
		if (LogonInProgress() == true)
		{
			// connection error during logon => immediate feedback
			NoServiceErrorHandler.priority2AlertHandleError(Service.getConnectionError());
		}
		else if (IM.mLoggedOn == true)
		{
			mBrowseWindow.Update();
		}
	}


	//////////////////////////////////////////////////////////////////////////
	//
	//	IM Protocol (IMP) & IM Support
	//
	//////////////////////////////////////////////////////////////////////////


	void LogoffBuddy(String[] theseStrings)
	{
		// While the initial list is loading, logoffs are held in the local queue and replayed by
		// EndBuddyListProcessing or AddBuddies.
		if (mInitialBuddyList)
		{
			QueueEvent(new Event(this, 106, 0, 0, theseStrings));
			return;
		}

		for (int index = 0; index < theseStrings.length; index++)
		{
			BuddyRecord record = FindBuddyRecord(theseStrings[index], true);

			if (record != null)
			{
				record.Status(-1);
				record.NotifyLogoff();
			}
			else
				System.err.println("IM: Can't find buddy record for: " + theseStrings[index]);
		}
		mBrowseWindow.Update();
	}


	void Logon()
	{
		String screenName = mLogonWindow.GetScreenName();
		String password = mLogonWindow.GetPassword();

		int authenticationError = Authentication.getAuthenticationError();
		// An authentication error aborts before mManualLogoff is cleared, so an earlier manual
		// logoff stays in effect.
		if (authenticationError != 0)
		{
			NoServiceErrorHandler.AlertHandleError(authenticationError, getString(99), true);
			return;
		}

		mManualLogoff = false;

		// Both a screen name and a password are required. Otherwise this falls back to a full
		// Logoff.
		if (screenName.length() > 0 && password.length() > 0)
		{
			IMP_Logon(screenName, password);
			LogonRetryTimerStart();
		}
		else
		{
			System.err.println("IM: ### mLogin.length() =" + screenName.length());
			System.err.println("IM: ### mPassword.length() =" + password.length());
			Logoff();
		}
	}


	void LogonSucceeded(String logonName)
	{
		LogonSucceeded(new String[] {logonName});
	}


	void LogonSucceeded(String[] strings)
	{
		String screenName = mLogonWindow.GetScreenName();
		String lastScreenName = IMPrefs.GetLastScreenName();
		Date today = new Date();

		mLoggedOn = true;

		// keep the open chats if the same user logged back on
		if (lastScreenName != null && screenName.equalsIgnoreCase(lastScreenName))
			ReconnectOpenChats();
		else
			CloseAllChats();
		UpdateChatWindows(mLoggedOn);

		today.setToday();
		IMPrefs.SetUserName(screenName);
		IMPrefs.SetLastLogon(screenName, today.getUnixTimeGMT());
		IMPrefs.SetLastScreenName(screenName);
		mCurrentAwayMessage = "";
		IMPrefs.InitAccountPrefsFromStore();

		// The password is stored only when the save button value is 1. Otherwise the stored
		// password for this name is overwritten with an empty string.
		if (mLogonWindow.mSaveButton.getValue() == 1)
		{
			String password = mLogonWindow.GetPassword();
			IMPrefs.SetPassword(screenName, password);
			IMPrefs.SetLastPassword(password);
		}
		else
		{
			IMPrefs.SetPassword(screenName, "");
			IMPrefs.SetLastPassword("");
		}

		// create the default groups for an empty buddy list
		if (mGroups.isEmpty())
		{
			for (int i = 0; i < mDefaultGroups.length; i++)
				FindOrCreateBuddyGroup(mDefaultGroups[i]);
			mBrowseWindow.Update();
		}

		if (strings.length != 0)
		{
			mMyName = strings[0];
			mBrowseWindow.UpdateTitle(mMyName);
		}

		mLogonWindow.Reset(true);
		mLogonWindow.hide();
		NotificationManager.setPendingIconVisible(kKey_DisconnectMsgPending, false);
		// The idle timeout is pushed to the server after each successful logon so the server
		// matches the local preference.
		IMP_Configure(kKey_IdleTimeout, String.valueOf(IMPrefs.GetIdleTimeout()));
	}


	void AutoLogonSucceeded()
	{
		ResetBuddyStatus();
		ReSyncAwayMessage();
	}


	void LogonFailed(String[] strings)
	{
		boolean havePassword = false;

		mLoggedOn = false;
		mManualLogoff = true;
		LogonRetryTimerCancel();
		UpdateChatWindows(mLoggedOn);

		String password = IMPrefs.GetPassword(mLogonWindow.GetScreenName());
		if (password != null)
			havePassword = (password.compareTo("") != 0);

		mLogonWindow.Reset(false);
		mLogonWindow.show();

		// A missing reason defaults to -2. Any reason outside -4..-1 becomes -1 and shows alert
		// 200.
		int reason = -2;
		if (strings.length > 1)
			reason = Integer.parseInt(strings[1]);
		if (reason > -1 || reason < -4)
			reason = -1;

		int alertID;
		// A reason of -2 with a saved non-empty password for this screen name uses alert 141
		// instead of 184.
		if (reason == -2 && havePassword)
			alertID = 141;
		else
		{
			switch (reason)
			{
				case -4:
					alertID = 125;
					break;
				case -3:
					alertID = 127;
					break;
				case -2:
					alertID = 184;
					break;
				default:
					alertID = 200;
					break;
			}
		}
		showAlert(alertID);
	}


	boolean LoggedOn()
	{
		return mLoggedOn;
	}


	void Logoff()
	{
		LogonRetryTimerCancel();
		IMP_Logoff();
		mLoggedOn = false;
		UpdateChatWindows(mLoggedOn);

		if (mEnableAutoChat)
		{
			int size = mAutoChatBuddies.size();
			for (int i = 0; i < size; i++)
				StopAutoChat((BuddyRecord)mAutoChatBuddies.elementAt(i));
			mAutoChatBuddies.removeAllElements();
		}

		ResetBrowseWindow();
		mBrowseWindow.hide();
		mLogonWindow.show();
		IMPrefs.ResetAccountPrefs();
		mDeclinedList = null;
		updatePreviewScreen();
	}


	boolean LogonInProgress()
	{
		// A logon counts as in progress when not logged on and the sign-on button shows string
		// 233.
		return (!mLoggedOn && mLogonWindow.mSignOnButton.getTitle().equals(getString(233)));
	}


	/**
		Disconnect
	 */
	void Disconnect(String[] strings)
	{
		boolean attemptReconnect = false;
		try
		{
			// strings[0] equal to 1 sets the flag. A missing or unparsable value leaves it false.
			attemptReconnect = (StringUtils.toInt(strings[0]) == 1);
		}
		catch (Exception dontCare) {}

		mLoggedOn = false;

		LogonRetryTimerCancel();
		ClearQueuedEvents();
		HideStatusWindows();

		// show the sign on
		if (!mLogonWindow.isVisible())
		{
			mLogonWindow.show();
			ResetBrowseWindow();
		}

		IMPrefs.ResetAccountPrefs();

		// if user has manually logged off, do not display the alert window
		if (!mManualLogoff)
		{
			if (false == IMIsShowing())
			{
				// send a menu bar notice that the connection has been closed
				DoMarqueeAlert(getString(195), getBitmap(199), 1);
				ShowTitleBarIcon();
			}

			mLogonWindow.Reset(false);

			// When the flag is set or no saved credentials exist, alert 142 is shown. Otherwise
			// event 18 is sent to the logon window to sign on again.
			if (attemptReconnect || (!mLogonWindow.ScreenNameAndPasswordAvailable()))
			{
				showAlert(142, this);
			}
			else
			{
				// reconnect
				new Event(mLogonWindow, 18).sendToTarget();
			}
		}
	}


	void HideStatusWindows()
	{
		if (mLoadingBuddiesWindow != null)
		{
			mLoadingBuddiesWindow.hide();
			mLoadingBuddiesWindow = null;
		}

		if (mAcceptMessageWindow != null)
		{
			mAcceptMessageWindow.hide();
			mAcceptMessageWindow = null;
		}

		if (mReplaceChatWindow != null)
		{
			mReplaceChatWindow.hide();
			mReplaceChatWindow = null;
		}

		if (mImAwayMessageWindow != null)
		{
			mImAwayMessageWindow.hide();
			mImAwayMessageWindow = null;
		}

		if (mImAwayStatusWindow != null)
		{
			mImAwayStatusWindow.hide();
			mImAwayStatusWindow = null;
		}

		if (mTooManyMessagesWindow != null)
		{
			mTooManyMessagesWindow.hide();
			mTooManyMessagesWindow = null;
		}
	}


	/**
		To handle an invitation to join a chat session.
	 */
	void ChatInvite(String[] strings)
	{
		// Chat invitations are ignored unless the im_multipass preference is on.
		if (!Preferences.getBooleanValue("im_multipass", false))
			return;

		String channelName = strings[0];
		String buddyName = strings[1];
		String theirMsg = strings[2];

		AlertWindow alert = getAlert(216, this);
		alert.setMessageFormatText(buddyName, channelName, theirMsg);

		Event joinAction = new Event(this, 64, 0, 0, channelName);
		alert.setEventForControlWithID(1, joinAction);
		alert.show();
	}


	/**
		To add a new chat channel to the buddy list.
	 */
	void ChatJoin(String[] strings)
	{
		String channelName = strings[0];

		//if this chat has not already been added to buddy list
		//then update the list to include the chat channel
		BuddyGroup cGroup = BuddyBrowser.GetChatRoomFolder();

		// A channel is added only when it is not already listed and a chat slot is free.
		if (cGroup.FindBuddyByDisplayName(channelName) == null && NumChats() < kMaxChats)
		{
			BuddyRecord buddy = new BuddyRecord(this, cGroup, channelName, 0);

			buddy.IsChatRoom(true);
			cGroup.addItem(buddy);

			// be sure to open this chat waiting for incoming messages
			AddChat(new MessengerScreen(this, buddy), true);
			mBrowseWindow.Update();
		}
	}


	/**
		To remove a chat channel from the buddy list.
	 */
	void ChatLeave(String[] strings)
	{
		String channelName = strings[0];

		//remove so can re-join if desired
		BuddyGroup cGroup = BuddyBrowser.GetChatRoomFolder();

		BuddyRecord buddy = cGroup.FindBuddyByDisplayName(channelName);
		if (buddy != null)
		{
			cGroup.removeItem(buddy);

			// if there is a chat window open, close it
			CloseChatsForBuddy(buddy.Name());

			mBrowseWindow.Update();

			AlertWindow alert = getAlert(220, this);
			alert.setMessageFormatText(channelName);
			alert.show();
		}
	}

	/**
		Post a chat message.
	 */
	void PostChatMessage(String[] strings)
	{
		String channelName = strings[0];
		String buddyName = strings[1];	// display name
		String message = strings[2];

		int chatIndex = FindChatIndex(channelName);

		if (chatIndex < 0)
			return;

		MessengerScreen screen = IM.mChats[chatIndex];
		int sentTime;

		if (IMTransaction.PROTOCOL_VERSION >= 4)
		{
			sentTime = StringUtils.toInt(strings[3]);

			// process any goto thingies sent with the message
			ProcessGotoThingies(screen, strings, 4);
		}
		else
		{
			Date today = new Date();
			today.setToday();

			sentTime = today.getDangerTimeGMT();
		}

		String msg = buddyName + ": " + message;

		screen.NewIncomingMessage(msg, sentTime);
		screen.Buddy().ChatSlot(chatIndex);

		// The notification is silent only when this screen is active and titled with the buddy's
		// display name.
		if (screen == GetActiveIMWindow() &&
			screen.getTitle().equalsIgnoreCase(screen.Buddy().DisplayName()))
		{
			screen.Buddy().NotifyNewMessage(msg, false);
		}
		else
			screen.Buddy().NotifyNewMessage(msg);

		mBrowseWindow.invalidate();
	}


	void PostChatMembers(String[] strings)
	{
		String channelName = strings[0];
		// A first character of '1' in strings[1] marks members joining. Members get "-> name" when
		// joining and "<- name" when leaving.
		boolean joining = ((strings[1].charAt(0) == '1') ? true : false);
		int index = FindChatIndex(channelName);

		if (index < 0)
			return;

		MessengerScreen screen = IM.mChats[index];

		for (int i = 2; i < strings.length; i++)
		{
			String msg = joining ? "-> " : "<- ";
			msg += strings[i];
			screen.NewIncomingMessage(msg);
		}

		screen.Buddy().ChatSlot(index);

		mBrowseWindow.invalidate();
	}


	/**
		Rebuilds the buddy list.
	 */
	void ResetBrowseWindow()
	{
		ResetGroups();

		if (mBrowseWindow != null)
		{
			mBrowseWindow.Reset();
			mBrowseWindow.Update();
		}
	}


	/**
		ResetGroups
		guts of ResetBrowseWindow()
	 */
	void ResetGroups()
	{
		// Create the buddy hash table
		IM.mBuddyHashtable = new Hashtable(kMaxBuddies);

		// Create the folder list the first time we are called
		if (IM.mGroups == null)
			IM.mGroups = new Vector();

		// Always clear the group list
		IM.mGroups.removeAllElements();

		// Create the chat array the first time we are called
		if (IM.mChats == null)
			IM.mChats = new MessengerScreen[kMaxChats];
	}


	/**
		Marks all buddies as offline.
	 */
	void ResetBuddyStatus()
	{
		BuddyRecord buddyRecord;

		Enumeration enumeration = mBuddyHashtable.elements();

		while (enumeration.hasMoreElements())
		{
			buddyRecord = (BuddyRecord)enumeration.nextElement();
			buddyRecord.Status(-1);
		}
	}


	/**
		Resync away-msgs
	 */
	void ReSyncAwayMessage()
	{
		// Only a non-empty away message is resent, always as status 99.
		if (mCurrentAwayMessage != null && mCurrentAwayMessage.length() > 0)
		{
			if (mImAwayStatusWindow == null )
				mImAwayStatusWindow = new ImAwayStatusWindow(this );

			mImAwayStatusWindow.SetImAwayMessage(mCurrentAwayMessage);
			mImAwayStatusWindow.show();
			IMP_SetAwayMessage(99, mCurrentAwayMessage);
		}
	}

	public void SendEmail(String[] recipients, String subject, String body)
	{
		IPCMessage ipcMessage = new IPCMessage();
		ipcMessage.addItem("action", "send");
		if (recipients != null)
			ipcMessage.addItem("to", recipients);
		if (subject != null)
			ipcMessage.addItem("subject", subject);
		if (body != null)
			ipcMessage.addItem("body", body);

		Registrar.sendMessage("Email", ipcMessage, null);
	}

	public void openURL(URL url)
	{
		// Any scheme other than "im:" is handled as an AIM URL.
		if (url.getProtocol().equals(kStr_IM_Protocol))
			OpenIMURL(url);
		else
			OpenAIMURL(url);
	}

	public void OpenIMURL(URL imURL)
	{
		// if not logged on, try to reconnect
		if (!LoggedOn())
		{
			if (mLogonWindow.ScreenNameAndPasswordAvailable())
				new Event(mLogonWindow, 18).sendToTarget();

			bringToForeground();
		}

		BuddyRecord r = FindBuddyRecord(imURL.getFile(), true);
		if (r != null)
		{
			Chat(r);
			bringToForeground();
		}
	}


	String GetAIMCommand(URL aimURL)
	{
		// The command is the text between the first ':' and the first '?'; for example,
		// "aim:goim?screenname=x" gives "goim".
		String aimSpecification	= aimURL.getSpec();
		int startCommand = aimSpecification.indexOf( ":" ) + 1;
		int endCommand = aimSpecification.indexOf( "?" );

		String command;
		if( startCommand > aimSpecification.length() )
			command = "";
 		else if( endCommand == -1 )
			command = aimSpecification.substring( startCommand, 
													aimSpecification.length() );
		else
			command = aimSpecification.substring( startCommand, endCommand );

		return command;
	}


	/*
		Handle AIM:GOIM, AIM:ADDBUDDY URL's
	 */
	public void OpenAIMURL (URL aimURL)
	{
		String	command = GetAIMCommand( aimURL );

		// assemble parameters
		String sName = aimURL.getArgument("screenname");
		boolean bHaveBuddy = ( sName.length() > 0 );
		String sMessage = aimURL.getArgument("message");
		boolean bHaveMessage = ( sMessage.length() > 0 );

		// '+' in the name and message stands for a space.
		String bName = sName.replace( '+', ' ' );
		String mMessage = sMessage.replace( '+', ' ' );

		// While logged off, only a sign-on is attempted and the requested command is not run.
		if (false == LoggedOn())
		{
			// try to reconnect
			if (mLogonWindow.ScreenNameAndPasswordAvailable())
				new Event(mLogonWindow, 18).sendToTarget();

			bringToForeground();
		}

		// run the requested command
		else if( command.equalsIgnoreCase( "addbuddy" ) )
		{
			mNewBuddyWindow = new NewBuddyWindow( this, IM.mGroups );
			if( bHaveBuddy == true )
				mNewBuddyWindow.mBuddyName.setText( bName );
			mNewBuddyWindow.show();

			bringToForeground();
		}

		else if (command.equalsIgnoreCase("goim"))
		{
			if (bHaveBuddy)
			{
				BuddyRecord buddy = FindBuddyRecord(bName, true);
				if (buddy != null)
				{
					Chat(buddy);
					//Only add message text if specified
					if (bHaveMessage)
						buddy.Chat().NewOutgoingMessage( mMessage );
				}
				else
				{
					BuddyRecord r = new BuddyRecord( this, null, bName, 0);

					// create the new window if possible
					if (NumChats() < kMaxChats)
					{
						MessengerScreen screen = new MessengerScreen(this, r);
						AddChat(screen, true);

						//Only add message text if specified
						if (bHaveMessage)
							screen.NewOutgoingMessage(mMessage);
					}
				}
			}

			bringToForeground();
		}
	}


	/**
		Used by the send message to window.
	 */
	void SendMessageTo(Event event)
	{
		if (event.data == 0)
		{
			mNonBuddyChatWindow = new NonBuddyChatWindow(this);
			mNonBuddyChatWindow.show();
		}
		else
		{
			String buddyName = mNonBuddyChatWindow.GetBuddyName();
			mNonBuddyChatWindow.hide();
			mNonBuddyChatWindow = null;
			if (buddyName != null && buddyName.length() != 0)
			{
				IMPrefs.SetSendToUserName(buddyName);
				Chat(new BuddyRecord(this, null, buddyName, -1));
			}
		}
	}


	/**
		Handle all versions of the Away message list.
	 */
	void HandleAwayMessages(Event event)
	{
		switch (event.data)
		{
			case 43:	// edit message
				mImAwayMessageWindow = new ImAwayMessageWindow(this);
				mImAwayMessageWindow.SetImAwayMessage(IMPrefs.GetLastAwayMessage());
				mImAwayMessageWindow.show();
				break;


			case 44:	// available
				SetAwayStatus(44, "");
				break;


			case 45:	// custom message confirmed
				if (mImAwayMessageWindow.ValidImAwayMessage())
				{
					// remember this for next time
					IMPrefs.SetLastAwayMessage(mImAwayMessageWindow.GetImAwayMessage());
					SetAwayStatus(36,
									mImAwayMessageWindow.GetImAwayMessage());
				}
				break;


			default:
				// Event data 37..42 selects a canned message; for example, 39 selects
				// mAwayMessages[2]. 43 edits, 44 is available and 45 confirms a custom message.
				SetAwayStatus(event.data, IM.mAwayMessages[event.data - 37]);
				break;
		}
	}


	/**
		Sets the visible away message display.
	 */
	void SetAwayStatus(int status, String msg)
	{
		int awayStatus;
		String awayMessage;

		// Available sends status 0 with an empty message. Every other choice sends 99.
		if (status == 44)
		{
			awayStatus = 0;
			awayMessage = "";
			mImAwayStatusWindow.hide();
			mImAwayStatusWindow = null;
		}
		else
		{
			awayStatus = 99;
			awayMessage = msg;

			if (status == 36)
				mImAwayMessageWindow.hide();

			if (mImAwayStatusWindow == null)
				mImAwayStatusWindow = new ImAwayStatusWindow(this);

			mImAwayStatusWindow.SetImAwayMessage(awayMessage);
			mImAwayStatusWindow.show();
		}
		mCurrentAwayMessage = awayMessage;
		IMP_SetAwayMessage(awayStatus, awayMessage);
	}


	/**
		SetBuddyStatus
	 */
	void SetBuddyStatus(String buddyName, int door, int unknown, String customMessage)
	{
		BuddyRecord buddy = FindBuddyRecord(buddyName, true);

		if (buddy == null)
			return;

		buddy.SetBuddyStatus(door, unknown, customMessage);
	}


	/**
		IMP_AddBuddy
		Add a buddy on the server with a given group.
	 */
	void IMP_AddBuddy(String user, String group)
	{
		SendIMStrings(-501, new String[] {user, group});
	}


	/**
		IMP_BlockAdd
		add a blocked username on the server
	 */
	void IMP_BlockAdd(String blockedUser)
	{
		SendIMStrings(-519, new String[] {blockedUser});
	}

	/**
		IMP_BlockRemove
		remove a blocked username on the server
	 */
	void IMP_BlockRemove(String blockedUser)
	{
		SendIMStrings(-520, new String[] {blockedUser});
	}


	/**
		Joins a chat session.
	 */
	void IMP_ChatJoin(String toAdd)
	{
		SendIMStrings(-531, new String[] {toAdd});
	}

	
	/**
		Leaves a chat session.
	 */
	void IMP_ChatLeave(String toAdd)
	{
		SendIMStrings(-532, new String[] {toAdd});
	}

	
	/**
		Sends a configurable item to the IM server.
	 */
	void IMP_Configure(String key, String value)
	{
		SendIMStrings(-536, new String[] {key, value});
	}


	/**
		IMP_Logoff
	 */
	void IMP_Logoff()
	{
		SendIMStrings(-504, null);
		System.err.println("IM: Sent IMP_LOGOFF");
	}


	/**
		IMP_Logon
	 */
	void IMP_Logon(String name, String pass)
	{
		SendIMStrings(-503, new String[] {name, pass, "0", String.valueOf(Hardware.getDate()), });
		System.err.println("IM: Sent IMP_LOGON");
	}


	/**
		IMP_MoveBuddy
	 */
	void IMP_MoveBuddy(String buddyName, String oldGroup, String newGroup)
	{
		SendIMStrings(-512, new String[] {buddyName, oldGroup, newGroup});
	}


	/**
		IMP_MoveBuddy
	 */
	void IMP_MoveBuddy(String buddyName, String oldGroup, String newGroup, int index)
	{
		SendIMStrings(-512, new String[] {buddyName, oldGroup, newGroup, String.valueOf(index)});
	}


	/**
		IMP_RemoveBuddy
	 */
	void IMP_RemoveBuddy(String user, String group)
	{
		SendIMStrings(-505, new String[] {user, group});
	}


	/**
		IMP_RemoveGroup
	 */
	void IMP_RemoveGroup(String groupName)
	{
		SendIMStrings(-516, new String[] {groupName});
	}


	/**
		IMP_RenameGroup
	 */
	void IMP_RenameGroup(String groupName, String newName)
	{
		SendIMStrings(-511, new String[] {groupName, newName});
	}


	/**
		IMP_ReorderGroups
	 */
	void IMP_ReorderGroups(Vector groups)
	{
		String[] folderNames = new String[groups.size()];

		int size = groups.size();
		for (int i = 0; i < size; i++)
			folderNames[i] = ((BuddyGroup)(groups.elementAt(i))).getTitle();

		SendIMStrings(-537, folderNames);
	}


	/**
		IMP_SetAwayMessage
		Sets the away message status.
	 */
	void IMP_SetAwayMessage(int status, String msg)
	{
		SendIMStrings(-502, new String[] {String.valueOf(status), msg});
	}


	/**
		Set IM Nickname
	 */
	void IMP_SetNickname(String userName, String nickName)
	{
		SendIMStrings(-538, new String[] {userName, nickName});
	}


	/**
		To send an IMTransaction off to the IM server.
	 */
	void SendIMStrings(int cmd, String[] strings)
	{
		IMTransaction txn = new IMTransaction();
		boolean connectIssueAlertPresented = false;

		// The connection-down alert is shown before the logged-on and too-many-messages checks. It
		// can therefore appear even when the command is then dropped.
		if (IM.mConnectStatus == 2)
		{
			NoServiceErrorHandler.priority2AlertHandleError(Service.getConnectionError());
			connectIssueAlertPresented = true;
		}

		// only the logon command may be sent while logged off
		if (LoggedOn() == false && cmd != -503)
			return;

		// outgoing transmissions are disabled while the too-many-messages alert is up
		if (mTooManyMessagesWindow != null)
			return;

		txn.mCommand = cmd;
		if (null == strings)
			txn.mNumStrings = 0;
		else
			txn.mNumStrings = strings.length;
		txn.mStrings = strings;

		try
		{
			Service.send_ThrowError(txn);
		}
		catch (NoServiceException e)
		{
			// if an alert regarding connection status has already
			// been presented, avoid duplicating it
			if (connectIssueAlertPresented)
				return;

			if (cmd != -503 && cmd != -504)
			{
				switch (e.getResult())
				{
					case -999:
					case 1:
					case 6:
					case 11:
					case 13:
					case 15:
					case 19:
						NoServiceErrorHandler.AlertHandleError(e.getResult(), getString(99), true);
						break;

					case 2:
					case 3:
					case 4:
					case 5:
					case 7:
					case 8:
					case 14:
					case 17:
						NoServiceErrorHandler.priority2AlertHandleError(e.getResult());
						break;
				}
			}
			else
			{
				// logon and logoff
				switch (e.getResult())
				{
					case -999:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 11:
					case 13:
					case 14:
					case 15:
					case 17:
					case 19:
						NoServiceErrorHandler.AlertHandleError(e.getResult(), getString(99), true);
						break;

					case 9:
					case 10:
					case 12:
					case 18:
						NoServiceErrorHandler.priority2AlertHandleError(e.getResult());
						break;
				}
			}
		}
		catch (IOException dontcare) {}
	}


	/**
		Records a list of blocked usernames locally.
	 */
	void BlockUsers(String []newBlockedUsers)
	{
		BlockUsers(newBlockedUsers, 0, newBlockedUsers.length );

	}
	void BlockUsers(String []newBlockedUsers, int indexStart, int userCount)
	{
		String _username;
		for( int i = indexStart; i < (indexStart + userCount); i++ )
		{
			_username = newBlockedUsers[ i ];
			// Update local record of blocked user names
			IMPrefs.SetBlockedUserName( _username );
		}

		// update display to show current buddy status
		mBrowseWindow.Update();
	}

	/**
		Blocks a user locally and on the server.
	 */
	void BlockUser( String newBlockedUserName )
	{
		// Update local record of blocked user names
		IMPrefs.SetBlockedUserName( newBlockedUserName );

		// Send compatible string to server
		IMP_BlockAdd( newBlockedUserName );

		// update display to show current buddy status
		mBrowseWindow.Update();
	}


	/**
		Unblocks a user locally and on the server.
	 */
	void UnblockUser( String newUnblockedUserName )
	{
		// Update local record of previously blocked user names
		IMPrefs.UnblockUserName( newUnblockedUserName );

		// Send compatible string to server
		IMP_BlockRemove( newUnblockedUserName );

		// update display to show current buddy status
		mBrowseWindow.Update();
	}

	// Push a user onto the list of declined users
	void DeclineUser( String _username )
	{
		mDeclinedList.AddUser( _username );
	}

	// Pull a user off of the list of declined users
	void UndeclineUser( String _username )
	{
		mDeclinedList.RemoveUser( _username );
	}

	// Searchs the list of declined users for a particular username
	boolean IsDeclined( String _username )
	{
		return ( mDeclinedList.FindUser( _username ) != null );
	}


	/**
		Called before the buddy list in the logon info is processed.
     */
	void BeginBuddyListProcessing(int totalBuddies)
	{
		IMPrefs.InitAccountPrefsFromStore();
		// All local blocks are cleared before the blocked list in the logon info is re-read, so
		// the server list replaces the local one.
		IMPrefs.UnblockAll( );
		// The declined list starts empty for every logon.
		mDeclinedList = new IMUsernameList();
		mInitialBuddyList = true;
		ResetBrowseWindow();

		mLogonWindow.Reset(false);

		if( mLoadingBuddiesWindow != null)
			mLoadingBuddiesWindow.hide();
		mLoadingBuddiesWindow = new LoadingBuddiesWindow(this, totalBuddies);
		mLoadingBuddiesWindow.show();
		mLoggedOnTimer.setTimeout(kLogonFlurryDuration);
	}


	void EndBuddyListProcessing()
	{

		// Cleared before SendQueuedEvents so that replayed 103/106 events are handled instead of
		// being queued again.
		mInitialBuddyList = false;

		// hide the loading buddies window
		if (mLoadingBuddiesWindow != null)
		{
			mLoadingBuddiesWindow.hide();
			mLoadingBuddiesWindow = null;
		}

		// Finally, show our buddy list on screen
		if (mBrowseWindow.isVisible() == false)
			mBrowseWindow.show();

		// Send events queued while the buddy list was loading
		SendQueuedEvents();

		// update with the new data
		mBrowseWindow.Update();

		// Always reenable any current away messages if preserved through a reconnect
		ReSyncAwayMessage();
	}


	/*
		Adds a buddy's name to the buddy list.
	 */
	void AddBuddyToGroup(String buddyName, BuddyGroup folder, int count)
	{
		BuddyRecord existingRecord = FindBuddyRecord(buddyName, true);

		BuddyRecord r;
		if (existingRecord == null)
			r = NewBuddyInstance(folder, buddyName, -1);
		else
			r = existingRecord;

		r.AddGroup(folder);
		folder.addItem(r);

		//update progress bar visually
		if (mLoadingBuddiesWindow != null)
		{
			mLoadingBuddiesWindow.mProgressBar.setValue(count);
			mLoadingBuddiesWindow.invalidate();
		}
	}


	/**
	 * Processes the logon info: groups and buddies, blocked users and buddy
	 * statuses.  The buddies are added in chunks; between chunks the method
	 * re-posts itself to the event queue.
	 */
	void ProcessLogonInfo(LogonInfoState logonInfoState)
	{
		// Count the number of buddies processed before we relinquish control to the
		// main event message loop
		int count = 0;

		// Every later read of PROTOCOL_VERSION sees 4 once logon info has been processed. From
		// then on ChangeBuddyStatus reads a crowd field and PostChatMessage reads a sent time from
		// strings[3].
		IMTransaction.PROTOCOL_VERSION = 4;

		try
		{
			if (logonInfoState.rawInfoIndex == 0)
			{
				// get and check logon name
				String temp = mLogonWindow.GetScreenName();
				if ((temp == null) || (temp.length() == 0)) // fall back to the last name
					temp = IMPrefs.GetLastScreenName();
				if (temp == null)
					temp = "";

				// rawInfo layout: logon name, group count, then for each group its name, its buddy
				// count and the buddy names. After that come the blocked count and blocked names,
				// then the status count and the (name, door, unknown, message) quadruples.
				logonInfoState.logonName = logonInfoState.rawInfo[logonInfoState.rawInfoIndex++];
				if (temp.length() != 0)
				{
					// A logon name that differs from the expected one (case ignored) ends
					// processing here. No buddy structures are reset, and no further pass is
					// posted.
					if (false == logonInfoState.logonName.equalsIgnoreCase(temp))
						return;
				}

				// the name is ok so we can safely initialize buddy related structures.
				BeginBuddyListProcessing(TotalBuddiesInLogonInfo(logonInfoState));

				logonInfoState.numGroups = StringUtils.toInt(logonInfoState.rawInfo[logonInfoState.rawInfoIndex++]);
				if (logonInfoState.numGroups > 0)
				{
					logonInfoState.currentGroup = FindOrCreateBuddyGroup(logonInfoState.rawInfo[logonInfoState.rawInfoIndex++]);
					logonInfoState.numBuddies = StringUtils.toInt(logonInfoState.rawInfo[logonInfoState.rawInfoIndex++]);
				}

				// The buddies are added on the next pass.
				logonInfoState.numBuddiesAdded = 0;
				// The first pass only validates the name and reads the first group header. Buddies
				// are added from the pass that event 105 triggers, and case 105 cancels the retry
				// timer before each pass.
				new Event(this, 105, 0, 0, logonInfoState).sendToTarget();

				return;
			}

			// This loop resumes from the state saved in logonInfoState, so numGroups, numBuddies
			// and rawInfoIndex must persist unchanged between passes.
			while (logonInfoState.numGroups > 0)
			{
				if (logonInfoState.numBuddies == 0)
				{
					logonInfoState.numGroups--;
					if (logonInfoState.numGroups > 0)
					{
						logonInfoState.currentGroup = FindOrCreateBuddyGroup(logonInfoState.rawInfo[logonInfoState.rawInfoIndex++]);
						logonInfoState.numBuddies = StringUtils.toInt( logonInfoState.rawInfo[logonInfoState.rawInfoIndex++]);
					}
					continue;
				}
				else
				{
					logonInfoState.numBuddies--;

					String longBuddyName = logonInfoState.rawInfo[logonInfoState.rawInfoIndex++];

					logonInfoState.numBuddiesAdded++;
					AddBuddyToGroup(longBuddyName, logonInfoState.currentGroup, logonInfoState.numBuddiesAdded );

					// Hand control back to the event loop after a chunk of buddies.
					if (count++ == kMaxBuddyChunk)
					{
						new Event(this, 105, 0, 0, logonInfoState).sendToTarget();
						return;
					}
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			System.err.println("IM: Exception trying to read buddy list");
		}


		// Processing of blocked list
		try
		{
			logonInfoState.numBlocked = StringUtils.toInt(logonInfoState.rawInfo[logonInfoState.rawInfoIndex++]);
			if (logonInfoState.numBlocked > 0)
			{
				// Blocked names are read in place from rawInfo. The index is then advanced past
				// them so the status section starts after the last name.
				BlockUsers(logonInfoState.rawInfo, logonInfoState.rawInfoIndex, logonInfoState.numBlocked );
				logonInfoState.rawInfoIndex += logonInfoState.numBlocked;
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			System.err.println("IM: Exception trying to read blocked list");
		}


		// process buddy status data
		try
		{
			// The status count is consumed only when at least one buddy was loaded.
			if (NumBuddies() > 0)
			{
				logonInfoState.numStatus = StringUtils.toInt(logonInfoState.rawInfo[logonInfoState.rawInfoIndex++]);

				while (logonInfoState.numStatus > 0)
				{
					logonInfoState.numStatus--;

					String statusBuddyName = logonInfoState.rawInfo[logonInfoState.rawInfoIndex++];
					int door = StringUtils.toInt(logonInfoState.rawInfo[logonInfoState.rawInfoIndex++]);
					int unknown = StringUtils.toInt(logonInfoState.rawInfo[logonInfoState.rawInfoIndex++]);
					String encodedCustomMessage = logonInfoState.rawInfo[logonInfoState.rawInfoIndex++];

					SetBuddyStatus(statusBuddyName, door, unknown, encodedCustomMessage);
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			System.err.println("IM: Exception trying to read status list");
		}

		// Clearing the loading state and flushing queued events must come before LogonSucceeded,
		// which reads mGroups to decide whether default groups are needed.
		EndBuddyListProcessing();

		LogonSucceeded(logonInfoState.logonName);
	}


	/**
		Counts the buddies in the logon info, for the progress bar.
	 */
	int TotalBuddiesInLogonInfo(LogonInfoState logonInfoState)
	{
		// Walks the same layout as ProcessLogonInfo but on local copies, so logonInfoState is not
		// advanced. Example: ["me","2","A","2","x","y","B","1","z"] from index 1 returns 3.
		int calcBuddiesAdded = 0;

		int rawInfoIndex = logonInfoState.rawInfoIndex;
		int currentGroupsBuddies = 0;
		String[] rawInfo = logonInfoState.rawInfo;

		try
		{
			int numGroups = StringUtils.toInt(rawInfo[rawInfoIndex++]);
			if (numGroups > 0)
			{
				// skip the groupname
				rawInfoIndex++;
				currentGroupsBuddies = StringUtils.toInt(rawInfo[rawInfoIndex++]);
			}

			while (numGroups > 0)
			{
				if (currentGroupsBuddies == 0)
				{
					numGroups--;
					if (numGroups > 0)
					{
						// skip the groupname
						rawInfoIndex++;
						currentGroupsBuddies = StringUtils.toInt(rawInfo[rawInfoIndex++]);
					}
				}
				else
				{
					calcBuddiesAdded += currentGroupsBuddies;
					rawInfoIndex += currentGroupsBuddies;
					currentGroupsBuddies = 0;
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			System.err.println("IM: Exception trying to read buddy list");
		}

		return calcBuddiesAdded;
	}


	/**
		Loads a chunk of (buddy, group) pairs, re-posting itself for the rest.
	 */
	void AddBuddies(String[] strings, int index)
	{
		int cnt = 0;
		int loading		= index;

		// Called before there's a buddy list on the screen
		if (index == 0)
		{
			IMPrefs.InitAccountPrefsFromStore();
			mInitialBuddyList = true;

			ResetBrowseWindow();
		}

		// At most 6 pairs are loaded per pass. The array must have even length, because the group
		// name is read right after the buddy name.
		while ((loading < strings.length) && (cnt < kMaxBuddyChunk))
		{
			AddBuddyToGroup(strings[loading++],
								FindOrCreateBuddyGroup(strings[loading++]),
								(loading / 2) - 1);
			cnt++;
		}

		// Put the rest of the processing on the main event queue.
		if (loading < strings.length)
		{
			// The next pass starts at loading, passed in event.data.
			new Event(this, 100, 0, loading, strings).sendToTarget();
			return;
		}
		else
		{
			Window activeWindowPriorToReset	= null;

			if (mInitialBuddyList)
			{
				activeWindowPriorToReset = getFrontWindow();

				// mInitialBuddyList is cleared before the queue is flushed. Replayed events are
				// then handled directly instead of being queued again.
				mInitialBuddyList = false;

				IMPrefs.GCBuddyPrefs(strings);

				// get rid of the loading screen
				if (mLoadingBuddiesWindow != null)
				{
					mLoadingBuddiesWindow.hide();
					mLoadingBuddiesWindow = null;
				}


				// Finally, show our buddy list on screen unless a chat is in front
				if (activeWindowPriorToReset == null ||
					(activeWindowPriorToReset instanceof MessengerScreen) == false)
					mBrowseWindow.show();

				// Send events queued while the buddy list was loading
				SendQueuedEvents();

				mBrowseWindow.Update();
			}
		}
	}


	/**
		This is called when the IM server is letting us know that a
		buddies's status has changed.
	 */
	void ChangeBuddyStatus(String[] strings)
	{
		int index = 0;
		int crowd = 0;
		String untwitter = "";

		// defer execution until initial load runs out
		if (mInitialBuddyList)
			new Event(this, 101, 0, 0, strings).sendToTarget();
		else
		{
			String buddyName = strings[index++];
			// Spaces are removed from the name before lookup.
			buddyName  = StringUtils.stripChar(buddyName, ' ');
			int status = StringUtils.toInt(strings[index++]);

			if (IMTransaction.PROTOCOL_VERSION >= 4)
				crowd = StringUtils.toInt(strings[index++]);

			// The custom message is optional. Without it an empty string is passed.
			if (index < strings.length)
				untwitter = strings[index];

			SetBuddyStatus(buddyName, status, crowd, untwitter);
			mBrowseWindow.Update();
		}
	}


	/**
		To rename a buddy group.
	 */
	void RenameGroup(BuddyGroup buddyGroup, String newName)
	{
		// Preferences and the server are updated using the old title, so setTitle must come last.
		IMPrefs.RenameFolderState(buddyGroup, newName);
		IMP_RenameGroup(buddyGroup.getTitle(), newName);
		buddyGroup.setTitle(newName);
		mBrowseWindow.Update();
	}


	/**
		To delete a buddy group.
	 */
	void DeleteGroup(BuddyGroup buddyGroup)
	{
		IMPrefs.DeleteFolderState(buddyGroup);
		// The server is sent the title before the group is removed locally.
		IMP_RemoveGroup(buddyGroup.getTitle());
		VectorUtils.eqRemoveElement(BuddyBrowser.mBuddyGroups, buddyGroup);
		mBrowseWindow.RebuildBuddyIndex();
		mBrowseWindow.ReverseHilite();
		mBrowseWindow.invalidate();
	}


	/**
		To remove (cut) a Buddy from the given group.
	 */
	void RemoveBuddyFromGroup(BuddyRecord buddyRecord, BuddyGroup buddyGroup, boolean sendingIM_Drop)
	{
		// remove the buddy from the given folder
		buddyRecord.RemoveGroup(buddyGroup);
		buddyGroup.removeItem(buddyRecord);

		// send out a remove buddy message
		if (sendingIM_Drop)
			IMP_RemoveBuddy(buddyRecord.DisplayName(), buddyGroup.getTitle());
	}


	/**
		To delete the selected buddy or group from the buddy list.
	 */
	void DeleteBuddy()
	{
		Object selectionObject = mBrowseWindow.GetSelectedObject();

		if (selectionObject instanceof BuddyGroup)
		{
			DeleteGroup((BuddyGroup)(selectionObject));
			return;
		}

		BuddyRecord buddyRecord = (BuddyRecord)selectionObject;

		// remove buddy from the single folder specified
		BuddyGroup buddyGroup = mBrowseWindow.GetSelectedGroup();
		RemoveBuddyFromGroup(buddyRecord, buddyGroup, true);

		// delete buddy only if last instance removed
		if( buddyRecord.NumGroups() == 0 )
		{
			CloseChatsForBuddy(buddyRecord.Name());
			if ( IMPrefs.IsBlockedUser( buddyRecord.DisplayName ( ) ) )
				UnblockUser( buddyRecord.DisplayName ( ) );

			IMPrefs.DeleteBuddyPrefs(buddyRecord);
			mBuddyHashtable.remove(buddyRecord.Name());
		}
		mBrowseWindow.RebuildBuddyIndex();
		mBrowseWindow.ReverseHilite();
		mBrowseWindow.invalidate();
	}


	/**
		Handles the (label, target) pairs of URLs, email addresses and phone
		numbers at the end of a message.
	 */
	void ProcessGotoThingies(MessengerScreen screen, String[] strings, int startOfThingies)
	{
		int currentString = startOfThingies;

		int lenTypHttp = kPrefix_HTTP.length();
		int lenTypHttps = kPrefix_HTTPS.length();
		int lenTypEmail = kPrefix_MailTo.length();
		int lenTypPhone = kPrefix_Phone.length();

		// While we still have data
		while (currentString + 1 < strings.length)
		{
			try
			{
				String label = strings[currentString++];  // get the url's label
				String rawstr = strings[currentString++];

				// Prefixes are matched case-insensitively and rewritten in lower case, so "HTTP:x"
				// becomes "http:x". "https:" never matches the "http:" test because the fifth
				// character differs.
				if (rawstr.substring(0, lenTypHttp).compareToIgnoreCase(kPrefix_HTTP) == 0)
					screen.AddURL(label, kPrefix_HTTP + rawstr.substring(lenTypHttp));
				else if (rawstr.substring(0, lenTypHttps).compareToIgnoreCase(kPrefix_HTTPS) == 0)
					screen.AddURL(label, kPrefix_HTTPS + rawstr.substring(lenTypHttps));
				else if (rawstr.substring(0, lenTypEmail).compareToIgnoreCase(kPrefix_MailTo) == 0)
					screen.AddEmailAddress(label, kPrefix_MailTo + rawstr.substring(lenTypEmail));
				else if (rawstr.substring(0, lenTypPhone).compareToIgnoreCase(kPrefix_Phone) == 0)
					screen.AddPhoneNumber(label, rawstr.substring(lenTypPhone));
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				System.err.println("IM: Caught exception while processing thingies");
			}
		}
	}


	/**
		Asks the user whether to accept a message from a non-buddy.
	 */
	void DisplayAcceptMessageAlert(String nameOfNewUser, String[] strings)
	{
		mAcceptMessageWindow = getAlert(221, this);
		mAcceptMessageWindow.setMessageFormatText(nameOfNewUser);
		mAcceptMessageWindow.setEventForControlWithID(1, new Event(this,
																		24, 0, 0, strings));
		mAcceptMessageWindow.setEventForControlWithID(2, new Event(this,
																		25, 0, 0, strings));
		mAcceptMessageWindow.setEventForControlWithID(3, new Event(this,
																		23, 0, 0, strings));
		mAcceptMessageWindow.show();
	}


	/**
		To handle an incoming instant message.
	 */
	void PostInstantMessage(String[] strings)
	{
		MessengerScreen	chatWindow	= null;	// track any open chat window for the given buddy name

		String name		= strings[0];
		String msg		= strings[1];

		boolean haveChat = false;

		// don't start a chat until the buddy list is loaded
		if (mInitialBuddyList)
		{
			BuddyRecord.NotifyQueuedMessage(this, strings[0], strings[1]);
			QueueEvent(new Event(this, 103, 0, 0, strings));
			return;
		}

		int chatIndex = FindChatIndex(name);
		if (chatIndex >= 0)
		{
			chatWindow = IM.mChats[chatIndex];
			haveChat = true;
		}
		BuddyRecord buddyRecord;
		if (haveChat)
			buddyRecord = chatWindow.Buddy();
		else
			buddyRecord = FindBuddyRecord(name, true);

		//if we're currently doing the ReplaceChatWindow, queue this up for later
		if (!haveChat && getFrontWindow() instanceof ReplaceChatWindow)
		{
			BuddyRecord.NotifyQueuedMessage(this, strings[0], strings[1]);
			QueueEvent(new Event(this, 103, 0, 0, strings));
			return;
		}

		// queue the message if we haven't dealt with the AcceptMessageWindow alert yet
		if (buddyRecord == null && mAcceptMessageWindow != null && mAcceptMessageWindow.isVisible())
		{
			BuddyRecord.NotifyQueuedMessage(this, strings[0], strings[1]);
			QueueEvent(new Event(this, 103, 0, 0, strings));
			return;
		}


		if (buddyRecord == null)
		{
			// When accept-message is on, an unknown sender needs confirmation. Blocked or declined
			// senders are dropped silently.
			if (IMPrefs.GetDoAcceptMessage() == 1)
			{
				// if they're either on the BlockBuddy or Declined list, ignore them
				if (IMPrefs.IsBlockedUser(name) == false && IsDeclined(name) == false)
				{
					//notify user of their message
					BuddyRecord.NotifyQueuedMessage(this, strings[0], strings[1]);

					// raises the accept message window
					DisplayAcceptMessageAlert(name, strings);
				}
				return;
			}

			// messages from non-buddies are accepted without asking
			buddyRecord = new BuddyRecord(this, null, name, 0);
		}

		// before we open a chat window, check for blockage
		if (IMPrefs.GetDoAcceptMessage() == 1)
		{
			// if they're either on the BlockBuddy or Declined list, ignore them
			if (IMPrefs.IsBlockedUser(buddyRecord.DisplayName()) ||
				IsDeclined(buddyRecord.DisplayName()))
			{
				return;
			}
		}

		if (!haveChat)
		{
			chatWindow = new MessengerScreen(this, buddyRecord);
			AddChat(chatWindow, false);
		}

		// Parse any goto thingies
		if (strings.length > 3)
			ProcessGotoThingies(chatWindow, strings, 3);

		// add in the message
		chatWindow.NewIncomingMessage(msg, StringUtils.toInt(strings[2]));

		if (haveChat)
		{
			// The slot is set again in case the record was rebound since the chat was opened.
			chatWindow.Buddy().ChatSlot(chatIndex);
			if (WindowManager.isScreenWindowActive(chatWindow) &&
				chatWindow.getTitle().equalsIgnoreCase(chatWindow.Buddy().DisplayName()))
			{
				chatWindow.Buddy().NotifyNewMessage(msg, false);
			}
			else
				chatWindow.Buddy().NotifyNewMessage(msg);
		}
		else
			buddyRecord.NotifyNewMessage(msg);

		mBrowseWindow.Update();
	}


	/**
		PostNonBuddyIM
	 */
	void PostNonBuddyIM(String[] strings)
	{
		String name = strings[0];
		String msg = strings[1];

		BuddyRecord buddyRecord = new BuddyRecord(this, null, name, 0);

		MessengerScreen chatWindow;

		chatWindow = new MessengerScreen(this, buddyRecord);

		AddChat(chatWindow, true);

		// add in the message and display the chat window
		chatWindow.NewIncomingMessage(msg, StringUtils.toInt(strings[2]));
		chatWindow.Buddy().NotifyNewMessage(msg, false);
		mBrowseWindow.Update();
	}


	/*
		Returns the group with the given name, creating it if needed.
	 */
	BuddyGroup FindOrCreateBuddyGroup(String groupname)
	{
		int size = mGroups.size();

		// check the groupname to see if it's new or exists
		for (int i = 0; i < size; i++)
		{
			BuddyGroup fnode = (BuddyGroup)(mGroups.elementAt(i));

			// if it exists return that record
			if (groupname.equalsIgnoreCase(fnode.getTitle()))
				return fnode;
		}

		// otherwise create a new node
		BuddyGroup newFolder = new BuddyGroup(groupname);

		IMPrefs.RestoreFolderState(newFolder);
		mGroups.addElement(newFolder);
		return newFolder;
	}


	/**
		Returns the group with the given name (ignoring case), or null.
	 */
	BuddyGroup FindBuddyGroup(String groupname)
	{
		int size = mGroups.size();
		for (int i = 0; i < size; i++)
		{
			BuddyGroup fnode = (BuddyGroup)(mGroups.elementAt(i));

			if (groupname.equalsIgnoreCase(fnode.getTitle()))
				return fnode;
		}

		return null;
	}


	int GroupIndex(BuddyGroup buddyGroup)
	{
		return VectorUtils.eqIndexOf(mGroups, buddyGroup);
	}


	/**
		Returns the number of buddies on the buddy list.
	 */
	int NumBuddies()
	{
		// Counts group entries, so a buddy in two groups counts twice. NumBuddiesOnline counts
		// unique records.
		int totalBuddies = 0;

		int size = mGroups.size();
		for (int i = 0; i < size; i++)
		{
			BuddyGroup folder = (BuddyGroup)mGroups.elementAt(i);
			totalBuddies += folder.size();
		}
		return totalBuddies;
	}


	BuddyRecord FindBuddyRecord(String buddyName, boolean normalize)
	{
		if (normalize)
			return (BuddyRecord)mBuddyHashtable.get(BuddyRecord.NormalizeName(buddyName));
		else
			return (BuddyRecord)mBuddyHashtable.get(buddyName);
	}


	/**
		AddBuddy
	 */
	void AddBuddy(String buddyToAddName, String groupName)
	{
		// Adding a declined user removes them from the declined list first.
		if (IsDeclined(buddyToAddName) == true)
			UndeclineUser(buddyToAddName);

		BuddyGroup targetGroup = FindOrCreateBuddyGroup(groupName);
		BuddyRecord buddy = FindBuddyRecord(buddyToAddName, true);
		if (buddy == null)
			buddy = NewBuddyInstance(targetGroup, buddyToAddName, -1);

		buddy.AddGroup(targetGroup);
		targetGroup.addItem(buddy);

		IMP_AddBuddy(buddyToAddName, groupName);
		mBrowseWindow.Update(buddy);
	}


	/**
		Moves a buddy from one group to another.
	 */
	void MoveBuddyToNewGroup(BuddyRecord buddyRecord, BuddyGroup fromGroup, BuddyGroup toGroup)
	{
		MoveBuddyToNewGroup(buddyRecord, fromGroup, toGroup, -1);
	}

	void MoveBuddyToNewGroup(BuddyRecord buddyRecord, BuddyGroup fromGroup, BuddyGroup toGroup, int newRank)
	{
		// remove the buddy from the old group
		if (fromGroup != null && fromGroup != toGroup)
			RemoveBuddyFromGroup(buddyRecord, fromGroup, false );

		if (buddyRecord.InGroup(toGroup) == true)
			toGroup.removeItem(buddyRecord);

		// A negative rank appends. Otherwise the buddy is inserted at that position.
		if (newRank < 0)
			toGroup.addItem(buddyRecord);
		else
			toGroup.insertItemAt(buddyRecord, newRank);

		// add the buddy to the new group
		buddyRecord.AddGroup(toGroup);

		System.err.println("IM: IMP_MoveBuddy(" + buddyRecord.Name() + ", " +
						fromGroup.getTitle() + ", " + toGroup.getTitle() + ", " + newRank + ')');

		if (newRank < 0)
		{
			// Move the buddy on the server, using the default new rank
			IMP_MoveBuddy(buddyRecord.Name(), fromGroup.getTitle(), toGroup.getTitle());
		}
		else
		{
			// Move the buddy on the server, using the specific new rank
			IMP_MoveBuddy(buddyRecord.Name(), fromGroup.getTitle(), toGroup.getTitle(), newRank);
		}

		mBrowseWindow.Update();
	}


	/**
		Starts sending test instant messages for the buddy specified.
	 */
	void StartAutoChat(BuddyRecord buddy)
	{
		buddy.mAutoChatTimer = new Timer(kAutoChatFrequency, true, this, kTimer_AutoChat, buddy);
		buddy.mAutoChatTimer.start();
	}


	/**
		Stops sending test instant messages for the buddy specified.
	 */
	void StopAutoChat(BuddyRecord buddy)
	{
		// Stop the timer for the given buddy
		buddy.mAutoChatTimer.stop();
		buddy.mAutoChatTimer = null;
		buddy.mAutoChatIndex = 0;
	}

	/**
		Opens (or brings forward) the chat screen for the given buddy.
	 */
	void Chat(BuddyRecord buddy)
	{
		buddy.PendingMessages(0);

		// get the chat index for the buddy
		int index = buddy.ChatSlot();
		// A slot of -1 means no chat is recorded on this record. Empty chats are closed first to
		// free a slot.
		if (-1 == index)
		{
			// close any chat windows waiting for text from the user
			CloseEmptyChats();

			// if we don't already have a chat open for this buddy, add a new screen
			index = FindChatIndex(buddy.Name());
			if (-1 == index)
				AddChat(new MessengerScreen(this, buddy), true);
			else
				IM.mChats[index].show();

			mBrowseWindow.invalidate();
		}
		else
		{
			// ensure that the chat window matches the buddy record
			MessengerScreen screen = IM.mChats[index];
			// A slot held by a different record for the same name does nothing here.
			if (buddy == screen.Buddy())
			{
				screen.show();
			}
		}
	}


	/**
		Adds a chat screen to the current chat window list.
	 */
	boolean AddChat(MessengerScreen chatWindow, boolean show)
	{
		boolean opened = false;

		for (int i = 0; i < kMaxChats; i++)
		{
			if (IM.mChats[i] == null)	// free slot
			{
				IM.mChats[i] = chatWindow;
				chatWindow.Buddy().ChatSlot(i);

				if (show)
					chatWindow.show();
				opened = true;
				break;
			}
		}

		// When all 10 slots are taken, the user picks a chat to replace and the method returns
		// false. An existing ReplaceChatWindow is reused with the arguments it was created with.
		if (!opened)
		{
			// Too many message windows to automatically open one, so ask user
			// which one they wish to close before continuing
			IM.mSortedChats = GetChatsSortedByTime();

			// create the alert the first time we need it
			if (IM.mReplaceChatWindow == null)
				IM.mReplaceChatWindow = new ReplaceChatWindow(this, IM.mSortedChats, chatWindow, show);

			IM.mReplaceChatWindow.show();
		}
		return opened;
	}


	/**
		Finds a chat window for the given buddy.
	 */
	int FindChatIndex(String buddyName)
	{
		// Names are matched after normalization, so lookups by display name and by Name() find the
		// same chat.
		String normalBuddyName = BuddyRecord.NormalizeName(buddyName);

		for (int i = 0; i < kMaxChats; i++)
		{
			if (IM.mChats[i] != null)
			{
				if (normalBuddyName.equals(IM.mChats[i].Buddy().Name()))
					return i;
			}
		}
		return -1;
	}


	void CloseChatsForBuddy(String buddy)
	{
		int chatIndex = FindChatIndex(buddy);
		if (chatIndex >= 0)
			CloseChat(mChats[chatIndex], true);
	}


	/**
		ReplaceChat
	 */
	void ReplaceChat(int oldChatIndex, MessengerScreen newChat, boolean animate)
	{
		// Figure out which message window was replaced
		MessengerScreen oldChat = (MessengerScreen)mSortedChats.elementAt(oldChatIndex);

		// search our list for that message window, close it, and put the new window in it's place
		for (int i = 0; i < kMaxChats; i++)
		{
			if (oldChat == mChats[i])
			{
				BuddyRecord newBuddy = newChat.Buddy();
				CloseChat(mChats[i], true);
				IM.mChats[i] = newChat;
				// The slot is set after CloseChat, which resets only the old buddy's slot to -1.
				newBuddy.ChatSlot(i);
				newBuddy.PendingMessages(1);
				break;
			}
		}

		// we're done with the sorted list
		IM.mSortedChats = null;

		if (animate)
			newChat.show();
	}


	/**
		Gets a Vector of a sorted list of active IM windows.
	 */
	Vector GetChatsSortedByTime()
	{
		// All 10 slots are included. This is only called when every slot is full, so none are
		// null. The order comes from Collections.sort on the screens.
		Vector sortWindows = new Vector(kMaxChats);
		for (int index = 0; index < kMaxChats; index++)
			sortWindows.addElement(IM.mChats[index]);

		Collections.sort(sortWindows);
		return sortWindows;
	}


	/**
		Closes an individual chat screen.
	 */
	void CloseChat(MessengerScreen w, boolean show)
	{
		boolean windowClosed = false;

		for (int i = 0; i < kMaxChats; i++)
			if (IM.mChats[i] != null)
			{
				MessengerScreen chatScreen = IM.mChats[i];
				if (w == chatScreen)
				{
					BuddyRecord b = chatScreen.Buddy();
					b.PendingMessages(0);
					b.ChatSlot(-1);

					// Closing a chat-room screen also leaves the room on the server.
					if (b.IsChatRoom())
						IMP_ChatLeave(b.DisplayName());

					// remove reference to chat screen and close the window
					windowClosed = true;
					IM.mChats[i] = null;

					chatScreen.hide();
					break;
				}
			}

		// nothing to do if the window wasn't open to start with
		if (windowClosed == false)
			return;

		// Without a logon, closing a chat always returns to the logon window, whatever show says.
		if (IM.mLoggedOn)
		{
			if (show)
				mBrowseWindow.show();
		}
		else
		{
			// jump out to the logon window if we're not logged on
			mLogonWindow.show();
		}
	}


	/**
		Close chat screens that have not received any input yet.
	 */
	void CloseEmptyChats()
	{
		for (int i = 0; i < kMaxChats; i++)
			if (IM.mChats[i] != null)
			{
				MessengerScreen w = IM.mChats[i];
				if (w.IsDirty() == false)
				{
					BuddyRecord b = w.Buddy();
					b.PendingMessages(0);
					b.ChatSlot(-1);
					IM.mChats[i] = null;
					w.hide();
				}
			}
	}


	/**
		Closes all of the open chat windows.
	 */
	void CloseAllChats()
	{
		for (int i = 0; i < kMaxChats; i++)
			if (IM.mChats[i] != null)
			{
				MessengerScreen w = IM.mChats[i];
				BuddyRecord b = w.Buddy();
				b.PendingMessages(0);
				b.ChatSlot(-1);
				IM.mChats[i] = null;
				w.hide();
			}
	}


	/**
		Resyncs open chat windows after a reconnect.
	 */
	void ReconnectOpenChats()
	{
		for (int i = 0; i < kMaxChats; i++)
			if (IM.mChats[i] != null)
			{
				MessengerScreen w = IM.mChats[i];
				BuddyRecord oldRecord = w.Buddy();
				// Chat rooms are rejoined on the server instead of being rebound to a buddy
				// record.
				if (oldRecord.IsChatRoom())
				{
					IMP_ChatJoin(oldRecord.DisplayName());
					continue;
				}

				int savePending = oldRecord.PendingMessages();

				oldRecord.PendingMessages(0);

				// Associate the open chat screens with the new buddy record objects
				BuddyRecord newRecord = FindBuddyRecord(oldRecord.Name(), false);
				if (newRecord != null)
				{
					w.Buddy(newRecord);
					newRecord.ChatSlot(i);

					if (savePending > 0)
						newRecord.PendingMessages(savePending);
				}
			}
	}


	/**
		Returns the number of open chat windows.
	 */
	int NumChats()
	{
		int total = 0;
		for (int i = 0; i < kMaxChats; i++)
			if (IM.mChats[i] != null)
				total++;
		return total;
	}


	/**
		Updates all of the open chat windows.
	 */
	void UpdateChatWindows(boolean loggedOn)
	{
		for (int i = 0; i < kMaxChats; i++)
			if (IM.mChats[i] != null)
			{
				MessengerScreen w = IM.mChats[i];
				w.UpdateHistoryWindow();
				w.UpdateMessageWindow(loggedOn);
			}
	}


	/**
		Sets up the chat menu item and adds all of the current chat
		windows into a submenu.
	 */
	public void AddChatMenuItems(MenuItem chatMenuItem)
	{
		Menu chatMenu = new Menu("");

		if (NumChats() == 0)
		{
			chatMenuItem.disable();
			return;
		}


		// Put all of the chat windows into a Chat submenu so the user can select
		// which one to put in the foreground
		MenuItem item;
		chatMenuItem.enable();

		for (int i = 0; i < kMaxChats; i++)
			if (IM.mChats[i] != null)
			{
				BuddyRecord b = IM.mChats[i].Buddy();

				// Selecting an item sends event 4 with the buddy, which opens that chat. The chat
				// in front is marked and disabled.
				item = chatMenu.addItem(b.DisplayName(), 4, 0, b, null);
				item.setShortcut((char)BuddyRecord.ChatSlotToShortcut(b.ChatSlot()));

				Window fw = getFrontWindow();
				if (fw instanceof ScreenWindow)
				{
					ScreenWindow sw = (ScreenWindow)fw;

					if (sw.getTitle().equals(b.DisplayName()))
					{
						item.mark();
						item.disable();
					}
				}

				Bitmap icon = b.GetStatusIcon();
				if (icon != null)
					item.setIcon(icon);
			}


		chatMenuItem.addSubMenu(chatMenu);
	}


	/**
		Retrieves an open chat window.
	 */
	MessengerScreen GetChat(int index)
	{
		if (index < 0)
			return null;
		if (index >= kMaxChats)
			return null;
		return IM.mChats[index];
	}


	/**
		Used for navigation of the open windows.
	 */
	MessengerScreen NextChat(MessengerScreen w)
	{
		// find index of the message window
		int i = 0;
		// w must be in mChats, or this search never ends. Example: with slots 2, 5 and 7 open and
		// w in slot 5, NextChat returns slot 7 and PreviousChat returns slot 2.
		while (IM.mChats[i++] != w)
			i = i % kMaxChats;

		i = i % kMaxChats;

		// find the next open message window
		while (IM.mChats[i] != w)
		{
			if (IM.mChats[i] != null)
				return IM.mChats[i];
			i++;
			i = i % kMaxChats;
		}

		// couldn't find another which isn't the current window
		return IM.mChats[i];
	}


	MessengerScreen PreviousChat(MessengerScreen w)
	{
		// find index of the message window
		int i = kMaxChats - 1;
		// Same precondition as NextChat: w must be in mChats. The scan wraps from 0 to 9.
		while (IM.mChats[i--] != w)
			if (i < 0)
				i = kMaxChats - 1;

		if (i < 0)
			i = kMaxChats - 1;

		// find the previous open message window
		while (IM.mChats[i] != w)
		{
			if (IM.mChats[i] != null)
				return IM.mChats[i];
			i--;
			if (i < 0)
				i = kMaxChats - 1;
		}

		// couldn't find another which isn't the current window
		return IM.mChats[i];
	}


	int NumPendingMessages()
	{
		int totalPending = 0;

		for (int i = 0; i < IM.mChats.length; i++)
			if (IM.mChats[i] != null)
				totalPending += IM.mChats[i].Buddy().PendingMessages();

		return totalPending;
	}


	void RenameGroups(String[] strings)
	{
		int index = 0;

		// Strings come in (old name, new name) pairs. An unknown old name creates a group that is
		// then renamed.
		while (index < strings.length)
		{
			String oldName = strings[index++];
			String newName = strings[index++];
			BuddyGroup g = FindOrCreateBuddyGroup(oldName);
			g.setTitle(newName);
		}

		mBrowseWindow.Update();
	}

	//unimplemented
	void MoveBuddies(String[] strings)
	{
		System.err.println("IM: ***MoveBuddies not supported***");
	}

	int NumBuddiesOnline()
	{
		int total = 0;
		Enumeration e = mBuddyHashtable.elements();
		while (e.hasMoreElements())
		{
			BuddyRecord b = (BuddyRecord)e.nextElement();
			if (-1 != b.Status())
				total++;
		}
		return total;
	}


	/*
		Returns the buddy record for the name, creating it if needed.
	 */

	BuddyRecord NewBuddyInstance(BuddyGroup group, String buddyName, int door)
	{
		BuddyRecord buddy = null;
		String normalBuddyName = BuddyRecord.NormalizeName(buddyName);

		// The hashtable is keyed by normalized name, so each buddy has one record shared by all
		// its groups.
		buddy = (BuddyRecord)mBuddyHashtable.get(normalBuddyName);
		if (buddy == null)
		{
			// if it isn't there create the buddy record
			buddy = new BuddyRecord(this, group, buddyName, door);
			mBuddyHashtable.put(normalBuddyName, buddy);
		}
		else
		{
			buddy.AddGroup(group);
			// For an existing record, door becomes its status.
			buddy.Status(door);
		}

		return buddy;
	}


	public void SwitchToChat(int which)
	{
		if (which < 0)
			return;
		if (which >= kMaxChats)
			return;

		MessengerScreen w = IM.mChats[which];
		if (w == null)
			return;

		if (w == getFrontWindow())
			return;

		w.show();
	}


	public void TouchWindows()
	{
		// Kick all of the currently open windows
		mBrowseWindow.invalidate();
		for (int i = 0; i < kMaxChats; i++)
		{
			MessengerScreen w = IM.mChats[i];
			if (w != null && w.isVisible())
				w.invalidate();
		}
	}


	/**
		Displays the IM preview-screen, as part of the desktop.
	 */
	public void renderSplashScreen(View previewScreen, Pen pen)
	{
		mPreviewScreen.Paint(previewScreen, pen);
	}


	/**
		Notification to a chat window that it has become active.
	 */
	void ActiveIMWindowHasChanged()
	{
		if (IM.mActiveIMWindow instanceof MessengerScreen)
			((MessengerScreen)IM.mActiveIMWindow).Update();
	}


	Object GetActiveIMWindow()
	{
		return mActiveIMWindow;
	}

	void SetActiveIMWindow(Object newWindow)
	{
		if (mIMIsActive && IM.mActiveIMWindow != newWindow)
		{
			IM.mActiveIMWindow = newWindow;
			ActiveIMWindowHasChanged();
		}
	}

	void ShowTitleBarIcon()
	{
		RingToneObject sound = IMPrefs.GetNewMessageNotification();

		// When IM is not in front, the disconnected icon is used if logged off. When IM is in
		// front and logged off, nothing is shown.
		if (IMIsShowing() == false)
		{
			// no message page visible, so need to show new message icon
			String pendingName;
			if (IM.mLoggedOn == false)
				pendingName = kKey_DisconnectMsgPending;
			else
				pendingName = kKey_MessagePending;

			NotificationManager.setPendingIconVisible(pendingName, true, (sound != null && sound.isValid())); // play sound as prefs
		}
		else if (IM.mLoggedOn == true)
		{
			NotificationManager.setPendingIconVisible(kKey_MessagePending, true, (sound != null && sound.isValid())); // play sound as prefs

		}
	}


	void HideTitleBarIcon()
	{
		NotificationManager.setPendingIconVisible(kKey_MessagePending, false);
		NotificationManager.setPendingIconVisible(kKey_DisconnectMsgPending, false);
	}


	boolean IMIsShowing()
	{
		if (IM.mActiveIMWindow == mBrowseWindow || IM.mActiveIMWindow == mLogonWindow || ActiveChatWindow() != null)
			return true;
		return false;
	}


	MessengerScreen ActiveChatWindow()
	{
		for (int i = 0; i < IM.mChats.length; i++)
			if (IM.mChats[i] != null && IM.mActiveIMWindow == IM.mChats[i])
				return IM.mChats[i];
		return null;
	}


	final void DoMarqueeAlert(String message, Bitmap iconBitmap, int  duration)
	{
		// Only one marquee is kept; the previous one is removed first.
		if (IM.mMarqueeAlert != null)
			NotificationManager.marqueeAlertRemove(IM.mMarqueeAlert);
		IM.mMarqueeAlert = new MarqueeAlert(message, iconBitmap, duration);
		NotificationManager.marqueeAlertNotify(IM.mMarqueeAlert);
	}


	static int GetSmileyHeight()
	{
		// Assumes all smileys share the height of the first.
		return IM.mSmileys[0].getHeight();
	}

	public static SmileyInfo FindNextSmiley(SmileyInfo smiley, String rawText, int startIndex, int length)
	{
		SmileyInfo foundSmiley = smiley;
		char c0, c1;
		int i, end = startIndex + length;

		// A passed-in SmileyInfo is reused and overwritten instead of a new one being allocated.
		if (foundSmiley == null)
			foundSmiley = new SmileyInfo();

		// Scans [startIndex, startIndex + length) and returns the first face found, with
		// mStartIndex and mLength set. Without a match, mStartIndex is -1. For example, "hi :-) x"
		// from 0 gives start 3 and length 3.
		for (i = startIndex; i < end; i++)
		{
			foundSmiley.mBitmap = null;
			foundSmiley.mStartIndex = i;
			c0 = rawText.charAt(i);
			if (c0 == ':' && i + 1 < end)	// test for :) :( :'( and the :-x faces
			{
				c1 = rawText.charAt(i + 1);
				if (i + 1 < end)
				{
					switch (c1)
					{
						case '(': //sad
							// Indices into mSmileys follow kSmileyIDs order (23 entries, 0..22).
							foundSmiley.mBitmap = IM.mSmileys[kFrowning];
							i += 2;
							break;

						case ')': //happy
							foundSmiley.mBitmap = IM.mSmileys[kSmiling];
							i += 2;
							break;
					}
				}

				if (i + 2 < end)
				{
					switch (c1)
					{
						case '\'':
							if (rawText.charAt(i + 2) == '(')
							{
								foundSmiley.mBitmap = IM.mSmileys[kCrying];
								i += 3;
							}
							break;

						case '-':
							{
								char c2 = rawText.charAt(i + 2);
								switch (c2)
								{
									case 'P':
									case 'p':
										foundSmiley.mBitmap = IM.mSmileys[kStickingOutTongue];
										break;

									case 'X':
									case 'x':
										foundSmiley.mBitmap = IM.mSmileys[kLipsAreSealed];
										break;

									case 'D':
									case 'd':
										foundSmiley.mBitmap = IM.mSmileys[kLaughing];
										break;

									case '*':
										foundSmiley.mBitmap = IM.mSmileys[kKissing];
										break;

									case '(': //sad
										foundSmiley.mBitmap = IM.mSmileys[kFrowning];
										break;

									case ')': //happy
										foundSmiley.mBitmap = IM.mSmileys[kSmiling];
										break;

									case '/':
									case '\\':
										foundSmiley.mBitmap = IM.mSmileys[kUndecided];
										break;

									case '!':
										foundSmiley.mBitmap = IM.mSmileys[kFootInMouth];
										break;

									case '$':
										foundSmiley.mBitmap = IM.mSmileys[kMoneyMouth];
										break;

									case '[':
										foundSmiley.mBitmap = IM.mSmileys[kEmbarrassed];
										break;
								}
								if (foundSmiley.mBitmap != null)
									i += 3;
							}
							break;
					}
				}
			}
			else if (c0 == ';' )	// test for ;) and ;-)
			{
				if (i + 1 < end)
				{
					c1 = rawText.charAt(i + 1);
					if (c1 == ')' )
					{
						foundSmiley.mBitmap = IM.mSmileys[kWinking];
						i += 2;
					}
				}

				if (foundSmiley.mBitmap == null && i + 2 < end )
				{
					c1 = rawText.charAt(i + 1);
					if (c1 == '-')
					{
						c1 = rawText.charAt(i + 2);
						if (c1 == ')' )
						{
							foundSmiley.mBitmap = IM.mSmileys[kWinking];
							i += 3;
						}
					}
				}
			}
			else if (c0 == '=' && i + 1 < end)	// test for =-O =-) =-( =-/ =-P
			{
				c1 = rawText.charAt(i + 1);
				if (c1 == '-' && i + 2 < end)
				{
					c1 = rawText.charAt(i + 2);
					if (c1 == 'o' || c1 == 'O')
					{
						i += 3;
						foundSmiley.mBitmap = IM.mSmileys[kSurprised];
					}
					else if( c1 == ')' )
					{
						i += 3;
						foundSmiley.mBitmap = IM.mSmileys[kSmiling];
					}
					else if( c1 == '(' )
					{
						i += 3;
						foundSmiley.mBitmap = IM.mSmileys[kFrowning];
					}
					else if( c1 == '/' )
					{
						i += 3;
						foundSmiley.mBitmap = IM.mSmileys[kUndecided];
					}
					else if( (c1 == 'P' || c1 == 'p') && IM.mUseExtraSmileys == true )
					{
						i += 3;
						foundSmiley.mBitmap = IM.mSmileys[kMrYuck];
					}
				}
			}
			else if (c0 == '>' && i + 2 < end)	// test for >:o >:) >:P >;) >;P and the >:-x / >;-x forms
			{
				c1 = rawText.charAt(i + 1);
				// "=" is accepted in place of ":" here, so ">=o" also maps to yelling.
				if (c1 == ':' || c1 == '=')
				{
					c1 = rawText.charAt(i + 2);
					if (c1 == 'o' || c1 == 'O')
					{
						i += 3;
						foundSmiley.mBitmap = IM.mSmileys[kYelling];
					}
					else if( c1 == ')' && IM.mUseExtraSmileys == true )
					{
						i += 3;
						foundSmiley.mBitmap = IM.mSmileys[kEvilGrin];
					}
					else if( (c1 == 'p' || c1 == 'P') && IM.mUseExtraSmileys == true )
					{
						i += 3;
						foundSmiley.mBitmap = IM.mSmileys[kMrYuck];
					}
					else if( c1 == '-' && i + 3 < end && IM.mUseExtraSmileys == true )
					{
						c1 = rawText.charAt(i + 3);
						if (c1 == ')')
						{
							i += 4;
							foundSmiley.mBitmap = IM.mSmileys[kEvilGrin];
						}
						else if( c1 == 'p' || c1 == 'P')
						{
							i += 4;
							foundSmiley.mBitmap = IM.mSmileys[kMrYuck];
						}
					}
				}
				else if ( c1 == ';' && IM.mUseExtraSmileys == true )
				{
					c1 = rawText.charAt(i + 2);
					if( c1 == ')' )
					{
						i += 3;
						foundSmiley.mBitmap = IM.mSmileys[kEvilWink];
					}
					else if( c1 == 'p' || c1 == 'P')
					{
						i += 3;
						foundSmiley.mBitmap = IM.mSmileys[kWinkingYuck];
					}
					else if( c1 == '-' && i + 3 < end )
					{
						c1 = rawText.charAt(i + 3);
						if (c1 == ')')
						{
							i += 4;
							foundSmiley.mBitmap = IM.mSmileys[kEvilWink];
						}
						else if( c1 == 'p' || c1 == 'P')
						{
							i += 4;
							foundSmiley.mBitmap = IM.mSmileys[kWinkingYuck];
						}
					}
				}
			}
			else if (c0 == '8' && i + 2 < end)	// test for 8-)
			{
				if (rawText.charAt(i + 1) == '-' && rawText.charAt(i + 2) == ')')
				{
					i += 3;
					foundSmiley.mBitmap = IM.mSmileys[kCool];
				}
			}
			else if( (c0 == 'o' || c0 == 'O') && i + 3 < end )	// test for O:-)
			{
				if( rawText.charAt(i + 1 ) == ':')
					if( rawText.charAt(i + 2) == '-')
						if( rawText.charAt(i + 3) == ')')
						{
							i += 4;
							foundSmiley.mBitmap = IM.mSmileys[kInnocent];
						}
			}
			else if (c0 == '@' && i + 5 < end)	// test for the monkey faces
			{
				c1 = rawText.charAt(i + 1);
				if (c1 == '(')
				{
					c1 = rawText.charAt(i + 2);
					if (c1 == 'o' || c1 == 'O')
					{
						c1 = rawText.charAt(i + 3);
						if ((c1 == 'o' || c1 == 'O') && rawText.charAt(i + 4) == ')' && rawText.charAt(i + 5) == '@')
						{
							i += 6;
							foundSmiley.mBitmap = IM.mSmileys[kMonkey];
						}
					}
					else if (c1 == '^' && i + 6 < end )
					{
						c1 = rawText.charAt(i + 3);
						if (c1 == '_' || c1 == 'o' || c1 == 'v')
							if (rawText.charAt(i + 4) == '^' )
								if (rawText.charAt(i + 5) == ')' )
									if (rawText.charAt(i + 6) == '@' )
									{
										i += 7;
										if( c1 == 'v' )foundSmiley.mBitmap = IM.mSmileys[kMonkeyLaughing];
										else
										if( c1 == '_' )foundSmiley.mBitmap = IM.mSmileys[kMonkey];
										else foundSmiley.mBitmap = IM.mSmileys[kMonkeySurprised];
									}
					}
				}
			}
			else if (c0 == ')' && i + 5 < end)	// test for )<###!
			{
				c1 = rawText.charAt(i + 1);
				if (c1 == '<' )
					if (rawText.charAt(i + 2) == '#' )
						if (rawText.charAt(i + 3) == '#' )
							if (rawText.charAt(i + 4) == '#' )
								if (rawText.charAt(i + 5) == '!' )
								{
									i += 6;
									foundSmiley.mBitmap = IM.mSmileys[kMonkey];
								}
			}

			if (foundSmiley.mBitmap != null)
			{
				foundSmiley.mLength = i - foundSmiley.mStartIndex;
				return foundSmiley;
			}
		}

		foundSmiley.mStartIndex = -1;
		return foundSmiley;
	}


	public void LoadStrings()
	{
		IM.mAwayMessages = new String[6];
		IM.mAwayMessages[0] = getString(166);
		IM.mAwayMessages[1] = getString(168);
		IM.mAwayMessages[2] = getString(170);
		IM.mAwayMessages[3] = getString(172);
		IM.mAwayMessages[4] = getString(174);
		IM.mAwayMessages[5] = getString(176);

		IM.mDefaultGroups = new String[3];
		IM.mDefaultGroups[0] = getString(212);
		IM.mDefaultGroups[1] = getString(213);
		IM.mDefaultGroups[2] = getString(214);
	}


	public void LoadBitmaps()
	{
		// Icons
		IM.mSmallAppIcon = getBitmap(-1005);

		// bitmaps
		IM.mChatBalloon = getBitmap(20);
		IM.mDottedLine = getBitmap(21);
		IM.mDoorOpenedIcon = getBitmap(18);
		IM.mDoorClosedIcon = getBitmap(19);
		IM.mScrollUpIcon = getBitmap(26);
		IM.mScrollDownIcon = getBitmap(27);
		LoadStatusIcons();
		LoadSmileyBitmaps();
	}


	public void LoadStatusIcons()
	{
		int nStatusIcons = kStatusIconIDs.length;
		IM.mStatusIcons = new Bitmap[nStatusIcons];
		for (int i = 0; i < nStatusIcons; i++)
			IM.mStatusIcons[i] = getBitmap(kStatusIconIDs[i]);
	}


	public void LoadSmileyBitmaps()
	{
		int nSmileyIcons = kSmileyIDs.length;
		IM.mSmileys = new Bitmap[nSmileyIcons];
		for (int i = 0; i < nSmileyIcons; i++)
			IM.mSmileys[i] = getBitmap(kSmileyIDs[i]);

		nSmileyIcons = kSmileyMenuIDs.length;
		IM.mMenuSmileys = new Bitmap[nSmileyIcons];
		for (int i = 0; i < nSmileyIcons; i++)
			IM.mMenuSmileys[i] = getBitmap(kSmileyMenuIDs[i]);

		nSmileyIcons = kSmileyNameIDs.length;
		IM.mSmileyNames = new String[nSmileyIcons];
		for (int i = 0; i < nSmileyIcons; i++)
			IM.mSmileyNames[i] = getString(kSmileyNameIDs[i]);

		nSmileyIcons = kSmileyStringIDs.length;
		IM.mSmileyStrings = new String[nSmileyIcons];
		for (int i = 0; i < nSmileyIcons; i++)
			IM.mSmileyStrings[i] = getString(kSmileyStringIDs[i]);
	}


	public void RegisterHandlers()
	{
		NetworkObject.registerHandler(6, this, this);
		NetworkObject.registerHandler(53, this, this);
		NetworkObject.registerHandler(54, this, this);
		NetworkObject.registerHandler(61, this, this);

		Registrar.registerURLSchemeHandler( kStr_IM_Protocol );
		Registrar.registerURLSchemeHandler( kStr_AIM_Protocol );

	}


	/**
		Create all applicable UI windows.
	 */

	public void CreateWindows()
	{
		mPendingWindow = new PendingWindow( this );
		mBrowseWindow = new BuddyBrowser(this, IM.mGroups);
		mLogonWindow = new LogonWindow(this);
		mPreviewScreen = new PreviewScreen(this);
		updatePreviewScreen();
	}


	/**
		Calculates the maximum width of the status icons.
	 */
	public int StatusIconMaxWidth()
	{
		int max = 0;

		for (int i = 0; i < kStatusIconIDs.length; i++)
			max = Math.max(max, IM.mStatusIcons[i].getWidth());

		return max;
	}


	/**
		Calculates the maximum height of the status icons.
	 */
	public int StatusIconMaxHeight()
	{
		int max = 0;

		for (int i = 0; i < kStatusIconIDs.length; i++)
			max = Math.max(max, IM.mStatusIcons[i].getHeight());

		return max;
	}


	void ShowBuddyInfo(BuddyRecord buddyRecord)
	{
		AlertWindow alert = getAlert(247, this);
		alert.setMessage(buddyRecord.CustomMessage());
		alert.show();
	}


///////////////////////////////////////////////////////////////////////////////
//	IM Construction / Initialization
///////////////////////////////////////////////////////////////////////////////

	public IM()
	{
		LoadBitmaps();

		LoadStrings();

		// Groups must exist before CreateWindows passes mGroups to BuddyBrowser.
		ResetGroups();
		// The queue and the alert table exist before RegisterHandlers, since network messages can
		// be queued or tracked from then on.
		IM.mEventQueue = new Vector();
		IM.mPendingAlertsTable = new Hashtable();

		// notification registration
		NotificationManager.registerPendingIcon( kKey_MessagePending, Bitmaps.get(-1172), Bitmaps.get(-1173));
		NotificationManager.registerPendingIcon( kKey_DisconnectMsgPending, getBitmap(199), getBitmap(199) );

		ToneGallery.register(getResources(), 271, 65536);

		RegisterHandlers();

		IMPrefs.Init( this );

		CreateWindows();

		IM.mLoggedOnTimer = new SystemTimer( );

		IM.mSkipCurrentChatSounds = Settings.skipCurrentChatSounds( );
		IM.mEnableAutoChat = Settings.enableAutoChat( );

		// initialize the auto chats if enabled
		if (IM.mEnableAutoChat == true)
			mAutoChatBuddies = new Vector();

		// check for the network
		LogonProbe( );
	}

	/**
		LogonProbe( )
		sends a probe to the server
	 */
	void LogonProbe( )
	{
		IMTransaction	txn = new IMTransaction( );
		txn.mCommand = -521;
		txn.mNumStrings = 0;
		txn.mStrings = null;

		// Sent directly rather than through SendIMStrings, so the probe goes out even while logged
		// off.
		Service.send( txn, false);
	}
}
