package apps.im;

import danger.app.Event;
import danger.internal.BitmapIDs;
import danger.internal.Date;
import danger.internal.TimeZone;
import danger.io.NoServiceException;
import danger.io.Service;
import danger.system.Bitmaps;
import danger.system.NoServiceErrorHandler;
import danger.ui.AlertWindow;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.util.Pasteboard;
import danger.util.TextInputFilter;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.io.IOException;
import java.util.Vector;

public class MessengerScreen extends ScreenWindow implements Comparable, IMResources, BitmapIDs, IMCommands, IMNetworkEvents
{
	private static IM mApp;

	private BuddyRecord mBuddy;
	private ChatHistory mHistory; // history of chat session

	private EditText mMessage; // state of user's input
	private Date mLastMsgDate;
	private Date mTimeNow;
	private TimeZone mLastTimeZone;
	private boolean mLastMsgWasAgesAgo;
	private Font mOnlineTitleFont,
		mOfflineTitleFont;
	private boolean mDirty,
		mPendingOutput, // waiting for the last output to be handled && removed from the pending queue
		mMessageHasBeenReceived,
		mLastMsgStringDirty;
	private String mLastMsgString;
	private int mRapidIMCounter;
	private Vector mURLs,
		mEmailAddresses,
		mPhoneNumbers;


	static final int kMinTimeBetweenIMs = 1,
					kMaxRapidIMs = 5,
					kCmd_Smiley = 200,
					kMax_Message_Length = 1024,
					kMax_Chat_History_Length = 4096,
					kCopy_Alert_Duration = 3000;


	public int compareTo(Object object)// Sorts by last msg sent date.
	{
		MessengerScreen messWindow = (MessengerScreen)object;

		return (mLastMsgDate.compareTo(messWindow.mLastMsgDate));
	}


	public final boolean receiveEvent(Event event)
	{
		switch (event.type)
		{
			case 73:
				Pasteboard.setString(GetConversation());
				return true;

			case kCmd_Smiley:
				mMessage.insert(mApp.mSmileyStrings[event.data]);
				return true;
		}
		return super.receiveEvent(event);
	}


	public boolean eventKeyUp(char key, Event event)
	{
		switch(key)
		{
			case '\r':
				//if no shift, send
				if(event.modifiers != 1)
				{
					if(IMPrefs.IsBlockedUser(mBuddy.DisplayName()))
					{
						mApp.getAlert(129, this).show();
					}
					else
					{
						String[] message = new String[2];
						if(mBuddy.IsChatRoom())
							message[0] = mBuddy.DisplayName();
						else
							message[0] = mBuddy.Name();

						message[1] = mMessage.toString();
						SendOutgoingMessage(message);
					}
				}
				break;

			default:
				if(mMessage.isEnabled())
					mMessage.eventKeyUp(key, event);
				break;
		}

		return true;
	}


	public boolean eventKeyDown(char key, Event event)
	{
		if(key < '\u0001')
			return false;

		mDirty = true;
		switch(key)
		{
			case '\r':	//shift+enter inserts a newline
				if(event.modifiers == 1)
				{
					if(mMessage.isEnabled())
						mMessage.insert('\n');
				}
				break;

			default:
				if(mMessage.isEnabled())
					return mMessage.eventKeyDown(key, event);
				else
					return false;
		}
		return true;
	}


	public boolean eventWidgetUp(int value, Event event)
	{
		switch(value)
		{
			case -10:
			case -1:
				if(!event.modifierIsActive(2))
				{
					mHistory.ScrollUp();
					mHistory.invalidate();
					return true;
				}
				break;
			case -11:
				mHistory.PageUp();
				mHistory.invalidate();
				return true;
			case -3:
				if(!mDirty)
					new Event(mApp, 7, 0, 0, this).sendToTarget();
				else if(1 == (event.modifiers & 1))//force disconnect && show buddy list
					new Event(mApp, 63).sendToTarget();
				else if(mApp.mLoggedOn)
				{
					mApp.mBrowseWindow.Update(this.Buddy());
					new Event(mApp, 1).sendToTarget();
				}
				else
					mApp.mLogonWindow.show();
				return true;
			case -2:
				//Treat this as the Enter key; this also covers blocked users.
				eventKeyUp('\r', event);
				return(true);
		}
		return(super.eventWidgetUp(value, event));
	}


	public boolean eventWidgetDown(int value, Event event)
	{
		switch(value)
		{
			case -12:
				mHistory.PageDown();
				mHistory.invalidate();
				return true;

			case -10:
			case -1:
				if(!event.modifierIsActive(2))
				{
					mHistory.ScrollDown();
					mHistory.invalidate();
					return true;
				}
				break;
		}
		return(super.eventWidgetDown(value, event));
	}


	public boolean eventShortcut(char value, Event event)
	{
		if( '0' <= value && '9' >= value)
		{
			if(!mDirty)
				new Event(mApp, 7, 0, 1, this).sendToTarget();
			mApp.SwitchToChat(BuddyRecord.ShortcutToChatSlot(value));
			return true;
		}
		else
		{
			switch(value)
			{
				case '\u0003':
				{
					MessengerScreen newScreen = mApp.PreviousChat(this);
				
					if(newScreen != this)
						newScreen.show();
					return(true);
				}
				case '\u0004':
				{
					MessengerScreen newScreen = mApp.NextChat(this);
				
					if(newScreen != this)
						newScreen.show();
					return(true);
				}
				case 'm':
				case 'M':
					new Event(mApp, 60, 0, 0, this).sendToTarget();
					return(true);
			}
		}
		return(super.eventShortcut(value, event));
	}


	public void show()
	{
		super.show();
		if(mLastMsgDate == null)
			UpdateLastMsgSent(false); // False causes mLastMsgDate to be initialized, but rapid msg counter not to be incremented.
		mBuddy.PendingMessages(0);
	}


	public void Update()//zeroes view counter
	{
		mBuddy.PendingMessages(0);
	}


	public void paint(Pen pen)
	{
		mApp.SetActiveIMWindow(this);
		super.paint(pen);

		SetLastMsgTimeInTitleBar();
		mApp.mPendingWindow.Paint(pen, getWidth()-23, 3);
	}


	public void NewAwayStatusMessage(String msg)
	{
		mHistory.RemoveStatus();
		mHistory.AddStatus(msg);
		mHistory.invalidate();
	}


	public void NewStatusMessage(String msg)
	{
		mHistory.AddInput(msg);
		mHistory.invalidate();
	}


	public void NewIncomingMessage(String msg)
	{
		NewIncomingMessage(msg, 0);
	}


	public void NewIncomingMessage(String msg, int unixGMTtime)
	{
		mHistory.AddInput(msg);

		if(unixGMTtime > 0)
		{
			if(null == mLastMsgDate)
				mLastMsgDate = new Date();
			mLastMsgDate.setDangerTimeGMT(unixGMTtime);
			mLastMsgStringDirty = true;
		}
		else
			UpdateLastMsgSent(false);

		mDirty = true;
		mMessageHasBeenReceived = true;
		if(!Screen.isScreenWindowActive(this))
			mBuddy.PendingMessages(1);
		mHistory.invalidate();
	}


	public void NewOutgoingMessage(String msg)
	{
		mDirty = true;
		mMessage.insert(msg);
	}


	public void SendOutgoingMessage(String[] message)
	{
		mMessage.clear();
		if(message[1].length() == 0)
			return;

		boolean success = SendIMMessage(message);

		if(!mBuddy.IsChatRoom())
		{
			if (success)
				mHistory.AddOutput(message[1]);
			else
			{
				mPendingOutput = true;
				mHistory.AddOutputPending(message[1]);
			}
			mHistory.invalidate();
		}
		if(mRapidIMCounter > kMaxRapidIMs)
			new Event(mApp, 102).sendToTarget();
		mDirty = true;
	}


	public boolean SendIMMessage(String[] strings)
	{
		IMTransaction tran = new IMTransaction();

		if(mBuddy.IsChatRoom())
			tran.mCommand = -534;
		else
			tran.mCommand = -500;
		tran.mNumStrings = strings.length;
		tran.mStrings = strings;

		try
		{
			Service.send_ThrowError(tran);
			return true;
		}
		catch(NoServiceException e)
		{
			switch(e.getResult())
			{
				case -999:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 7:
				case 8:
				case 11:
				case 13:
				case 14:
				case 15:
				case 17:
					NoServiceErrorHandler.AlertHandleError(e.getResult(), mApp.getString(99), true);
					break;

				case 18:
					NoServiceErrorHandler.priority2AlertHandleError(e.getResult());
					break;

				//No alert.
				default:
					break;
			}
		}
		catch(IOException e)
		{
		}

		return false;
	}


	public BuddyRecord Buddy()
	{
		return mBuddy;
	}


	public void Buddy(BuddyRecord buddy)
	{
		mBuddy = buddy;
		NewBuddyStatus();
	}


	public void adjustActionMenuState()
	{
		MenuItem groupItem,
			blockItem;
		Menu actionMenu = getActionMenu(),
			smileyMenu;
		actionMenu.removeAllItems();

		//Chat Room Features
		MenuItem roomItems = actionMenu.addItem(mApp.getString(263));
		roomItems.setShortcut('D');
		roomItems.setIcon(mApp.getBitmap(196));
		mApp.AddChatMenuItems(roomItems);

		//Profile
		actionMenu.addItem(mApp.getString(146), 7, 0, this, null).setShortcut('.');

		//Sign on/off
		MenuItem logItem = actionMenu.addItem(mApp.getString(145), 1, 0, null, null);
		logItem.setShortcut('\002');
		if(!mApp.mLoggedOn)
			logItem.disable();
		actionMenu.addDivider();

		//# groups
		if(mBuddy.NumGroups() == 0)
		{
			groupItem = actionMenu.addItem(mApp.getString(159), 31, 0, this, null);
			groupItem.setShortcut('N');
		}
		else
		{
			groupItem = actionMenu.addItem(mApp.getString(106), 10, 0, mBuddy, null);
			groupItem.setShortcut('E');
			groupItem.setIcon(Bitmaps.get(-3060));
		}
		if(!mApp.mLoggedOn)
			groupItem.disable();

		//Un/block user
		if(IMPrefs.IsBlockedUser(mBuddy.DisplayName()))
			blockItem = actionMenu.addItem(mApp.getString(189), 34, 0, mBuddy, null);
		else
			blockItem = actionMenu.addItem(mApp.getString(107), 33, 0, mBuddy, null);
		if(!mApp.mLoggedOn)
			blockItem.disable();

		actionMenu.addDivider();

		//Smileys submenu
		MenuItem smilies = actionMenu.addItem(mApp.getString(147));
		smileyMenu = new Menu("");
		int numSmilies = mApp.mSmileyNames.length;
		for(int i = 0; i < numSmilies; i++)
		{
			smileyMenu.addItem(mApp.mSmileyNames[i], kCmd_Smiley, i, null, this).setIcon(mApp.mMenuSmileys[i]);
		}
		smilies.addSubMenu(smileyMenu);
		smilies.setShortcut('Y');
		smilies.setIcon(mApp.getBitmap(197));
		if(!mApp.mLoggedOn)
			smilies.disable();

		//Style submenu
		MenuItem styleMenu = actionMenu.addItem(mApp.getString(110));
		styleMenu.setShortcut('W');
		Menu inner = new Menu("");
		MenuItem style = inner.addItem(mApp.getString(164), 32, 43, null, null);
			style.setIcon(mApp.getBitmap(17));
		inner.addDivider();
		inner.addItem(mApp.getString(165), 32, 37, null, null);
		inner.addItem(mApp.getString(167), 32, 38, null, null);
		inner.addItem(mApp.getString(169), 32, 39, null, null);
		inner.addItem(mApp.getString(171), 32, 40, null, null);
		inner.addItem(mApp.getString(173), 32, 41, null, null);
		inner.addItem(mApp.getString(175), 32, 42, null, null);
		styleMenu.addSubMenu(inner);
		styleMenu.setShortcut('W');
		if(!mApp.mLoggedOn)
			styleMenu.disable();

		//URLs, emails, phone numbers
		int i;
		if(mURLs.size() > 0)
		{
			inner = new Menu("");
			for(i = mURLs.size()-1; i >= 0; --i)
			{
				GotoThingy linkItem = (GotoThingy)mURLs.elementAt(i);
				inner.addItem(linkItem.name, 66, 1, linkItem.data, null);
			}
			MenuItem URLs = actionMenu.addItem(mApp.getString(148));
			URLs.setIcon(Bitmaps.get(-3080));
			URLs.addSubMenu(inner);
			URLs.setShortcut('O');
		}
		if(mEmailAddresses.size() > 0)
		{
			inner = new Menu("");
			for(i = 0; i < mEmailAddresses.size(); i++)
			{
				GotoThingy emailItem = (GotoThingy)mEmailAddresses.elementAt(i);
				inner.addItem(emailItem.name, 66, 2, emailItem.data, null);
			}
			MenuItem email = actionMenu.addItem(mApp.getString(149));
			email.setIcon(Bitmaps.get(-3030));
			email.addSubMenu(inner);
		}
		if(mPhoneNumbers.size() > 0)
		{
			inner = new Menu("");
			for(i = 0; i < mPhoneNumbers.size(); i++)
			{
				GotoThingy phoneItem = (GotoThingy)mPhoneNumbers.elementAt(i);
				inner.addItem(phoneItem.name, 74, 3, phoneItem.data, null);
			}
			MenuItem phones = actionMenu.addItem(mApp.getString(150));
			phones.setIcon(Bitmaps.get(-3020));
			phones.addSubMenu(inner);
		}

		//Others
		if(mApp.mLoggedOn)
		{
			inner = actionMenu.addTextEditItems(this).getSubMenu();

			if(inner != null)
			{
				MenuItem copy = new MenuItem(mApp.getString(226), 73, 0, null, this);
				inner.addItemAtPosition(copy, 2);
				if(mHistory.Empty())
					copy.disable();
			}
		}
		else
		{
			MenuItem copy = actionMenu.addItem(mApp.getString(226), 73, 0, null, this);
			if(mHistory.Empty())
				copy.disable();
		}

		if(mApp.mEnableAutoChat)
		{
			actionMenu.addDivider();

			MenuItem autoItem;
			if(null == mBuddy.mAutoChatTimer)
				autoItem = actionMenu.addItem("Auto Chat", 54, 0, mBuddy, null);
			else
				autoItem = actionMenu.addItem("End Auto Chat", 54, 0, mBuddy, null);
			if(!mApp.mLoggedOn)
				autoItem.disable();
		}
	} 


	public void UpdateBuddy()
	{
		BuddyRecord otherBuddy = mApp.FindBuddyRecord(mBuddy.Name(), false);
		if(null != otherBuddy)
		{
			otherBuddy.ChatSlot(mBuddy.ChatSlot());
			mBuddy = otherBuddy;
		}
	}


	public void UpdateLastMsgTimeZone()
	{
		mLastTimeZone = TimeZone.getDefault();
		int t = mLastMsgDate.getUnixTimeGMT();
		mLastMsgDate.setTimeZone(mLastTimeZone);
		mLastMsgDate.setUnixTimeGMT(t);
		mLastMsgStringDirty = true;
	}


// bUpdateRapidCount decides whether rapid successive messages are counted.
	public void UpdateLastMsgSent(boolean bUpdateRapidCount)
	{
		if(null == mLastMsgDate)
		{
			mLastMsgDate = new Date();
			mLastTimeZone = TimeZone.getDefault();
		}
		else
		{
			int prevLastMsgTime = mLastMsgDate.getTime();
			mLastMsgDate.setToday();
			if(bUpdateRapidCount)
			{
				if(mLastMsgDate.getTime()-prevLastMsgTime <= kMinTimeBetweenIMs)
					mRapidIMCounter++;
				else
					mRapidIMCounter = 0;
			}
		}
		mLastMsgStringDirty = true;
	}


	public String GetConversation()
	{
		AlertWindow alrt = mApp.getAlert(205, null);
		alrt.setAutoDismiss(kCopy_Alert_Duration, null);
		alrt.show();

		return(mHistory.GetStringValue(IM.mLogonWindow.GetScreenName(), Buddy().DisplayName()));
	}


	public boolean LastMsgWasAgesAgo()
	{
		if(mTimeNow == null)
			mTimeNow = new Date();
		mTimeNow.setTimeZone(mLastTimeZone);
		mTimeNow.setToday();

		int numDaysBetween = 0;
		if(mLastMsgDate != null)
			numDaysBetween = mTimeNow.getDaysBetween(mLastMsgDate);
		
		boolean wasAgesAgo = false;
		if(numDaysBetween > 0)
		{
			//more than one day earlier, or on the previous day and at least 12 hours later in the day
			if(numDaysBetween > 1 || (mTimeNow.getHours()-mLastMsgDate.getHours()) >= 12)
				wasAgesAgo = true;
		}
		
		return(wasAgesAgo);
	}


	public String GetLastMsgString()
	{
		if(mLastMsgStringDirty)
		{
			if(mLastMsgDate == null)
				mLastMsgString = "";
			else
			{
				if(mLastMsgWasAgesAgo)
					mLastMsgString = StringFormat.fromRsrc(259, DateFormat.fromRsrc(273, mLastMsgDate));
				else
					mLastMsgString = StringFormat.fromRsrc(259, DateFormat.fromRsrc(261, mLastMsgDate));
			}
			mLastMsgStringDirty = false;
		}
		return(mLastMsgString);
	}


	public boolean IsDirty()
	{
		return(mDirty);
	}


	public void UpdateHistoryWindow()
	{
		if(mPendingOutput)
		{
			mHistory.OutputNoLongerPending();
			mPendingOutput = false;
		}
	}


	public void UpdateMessageWindow(boolean setEnabled)
	{
		if(setEnabled)
			mMessage.enable();
		else
			mMessage.disable();
	}


	public void AddGotoThingy(Vector v, String name, String data)
	{
		v.addElement(new GotoThingy(name, data));
	}


	public void AddURL(String name, String url)
	{
		AddGotoThingy(mURLs, name, url);
	}


	public void AddEmailAddress(String name, String email)
	{
		AddGotoThingy(mEmailAddresses, name, email);
	}


	public void AddPhoneNumber(String name, String phone)
	{
		AddGotoThingy(mPhoneNumbers, name, phone);
	}


	void NewBuddyStatus()
	{
		String displayName = mBuddy.DisplayName();
		if(IM.m3leet)
			SetTitleBarIcon();
		SetTitleBarTitle(displayName);

		if((!mBuddy.StatusChanged()) && (!mBuddy.CustomMessageChanged()))
			return;

		String message = mBuddy.CustomMessage();
		Date lastStatusDate = new Date();
		String awayMsg;

		switch (mBuddy.Status())
		{
			case 0:
				if(mBuddy.LastStatus() == -1)
				{
					if(mBuddy.AfterLogonFlurry())
						NewStatusMessage(StringFormat.fromRsrc(257, displayName, DateFormat.fromRsrc(262, lastStatusDate)));
				}
				else
				{
					mHistory.RemoveStatus();
					mHistory.invalidate();
				}
				break;

			case 99:
				if(message == null)
					awayMsg = StringFormat.fromRsrc(245, "");
				else
					awayMsg = StringFormat.fromRsrc(245, message);
				NewAwayStatusMessage(awayMsg);
				break;

			case -1:
				if(mBuddy.LastStatus() != -1)
				{
					if(mBuddy.AfterLogonFlurry())
						NewStatusMessage(StringFormat.fromRsrc(258, displayName, DateFormat.fromRsrc(262, lastStatusDate)));
				}
				break;
		}
	}


	void SetTitleBarIcon()
	{
		if(IM.m3leet)
			setIcon(mBuddy.GetStatusIcon());
		else
			setIcon(mApp.mSmallAppIcon);
	}


	void SetTitleBarTitle(String s)
	{
		if(mBuddy.Status() == -1 && mApp.FindBuddyRecord(mBuddy.Name(), false) != null)
			setTitle(s, mOfflineTitleFont);
		else
			setTitle(s, mOnlineTitleFont);
	}



	void SetLastMsgTimeInTitleBar()
	{
		if(mLastTimeZone != TimeZone.getDefault())
			UpdateLastMsgTimeZone();

		if(mMessageHasBeenReceived) // the subtitle shows the time only once a message has arrived
		{
			boolean wasAgesAgo = LastMsgWasAgesAgo();
			if(wasAgesAgo != mLastMsgWasAgesAgo)
			{
				mLastMsgWasAgesAgo = wasAgesAgo;
				mLastMsgStringDirty = true;
			}

			if(mLastMsgStringDirty)
				setSubTitle(GetLastMsgString());
		}
	}


	private final void initialize()
	{
		mLastMsgDate = null;
		mOnlineTitleFont = Font.findBoldOutlineSystemFont();
		mOfflineTitleFont = Font.findItalicOutlineSystemFont();
		mRapidIMCounter = 0;
	}


	public MessengerScreen(IM app, BuddyRecord buddyRecord)
	{
		initialize();
		String displayName = buddyRecord.DisplayName();

		mApp = app;
		mBuddy = buddyRecord;

		mLastMsgDate = null;
		mDirty = false;
		mMessageHasBeenReceived = false;
		mPendingOutput = false;

		IMPrefs.SetSendToUserName(displayName);

		SetTitleBarIcon();
		SetTitleBarTitle(displayName);

		mHistory = new ChatHistory(kMax_Chat_History_Length, IM.GetSmileyHeight());
		mURLs = new Vector();
		mEmailAddresses = new Vector();
		mPhoneNumbers = new Vector();

		mHistory.setSize(getWidth(), getHeight()-32);
		mHistory.setAcceptFocus(false);//The message window always gets key input.
		mHistory.show();
		addChild(mHistory);

		mMessage = new EditText(true, true);
		mMessage.setInputFilter(TextInputFilter.newLengthFilter(kMax_Message_Length));
		Layout.positionBelow(mMessage, mHistory, 0, 2);
		mMessage.setSize(getWidth(), getHeight() - mMessage.getTop());
		mMessage.show();
		addChild(mMessage);

		if(mBuddy.Status() != 0)
			NewBuddyStatus();

		setFocusedChild(mMessage);
	}
}
