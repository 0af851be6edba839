/*
 * Holds the state of one buddy or chat room for the IM app: its normalized and display names,
 * presence status with the previous value, device type, door status, custom message, pending
 * message count, chat slot, groups and per-buddy notification tones. Most setters push each change
 * to the shared static IM UI (browse window, preview screen, chat screen, title-bar icon), and
 * status changes can trigger a logon notification with a tone and marquee. Static helpers map chat
 * slots to shortcut keys and back. The constructor applies default prefs before
 * IMPrefs.RestoreBuddyPrefs, so restored prefs win.
 */
package apps.im;

import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.ui.Bitmap;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.util.StringUtils;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

public class BuddyRecord implements Comparable, IMResources, ResourceIDs {
	public int compareTo(Object obj) { return compareTo((BuddyRecord)obj); }
	/**
	 * Orders by the normalized name, ignoring case; the Object overload throws ClassCastException
	 * for anything that is not a BuddyRecord.
	 */
	public int compareTo(BuddyRecord buddy) { return mName.compareToIgnoreCase(buddy.mName); }

	final void IsChatRoom(boolean isroom)
	{
		mIsRoom = isroom;
	}

	final boolean IsChatRoom()
	{
		return mIsRoom;
	}

	final int Status()
	{ 
	    return mStatus; 
	}

	/**
	 * The old value goes to mLastStatus first so StatusChanged and the logon check can see the
	 * transition; a logon notice fires only on an offline-to-online change and never while
	 * IM.mInitialBuddyList is set.
	 */
	final void Status(int s)
	{
        mLastStatus = mStatus;
        mStatus = s;

        if ((mLastStatus == kStatusOffline) && (mStatus != kStatusOffline) && (!IM.mInitialBuddyList)) {
            NotifyLogon();
        }

		// Going offline resets the device type, so GetStatusIcon stops showing a mobile or device
		// icon for this buddy.
		if (mStatus == kStatusOffline) {
            mDeviceType = kTypeNormal;
		}

		IM.mBrowseWindow.Update();

        mApp.updatePreviewScreen();

		MessengerScreen chat = Chat();
		if (chat != null) {
			chat.NewBuddyStatus();
		}
	}

	/**
	 * Compares against the value saved by the latest Status(int) call, so setting the same status
	 * twice in a row makes this false.
	 */
	boolean StatusChanged()
	{
		boolean answer = false;

        if (mStatus != mLastStatus) {
            answer = true;
        }

        return answer;
	}

	int LastStatus()
	{
		return mLastStatus;
	}


	final int DeviceType()
	{
	    return mDeviceType;
	}

	final void DeviceType(int t)
	{
	    mDeviceType = t;
	}

	final int DoorStatus()
	{
		return mDoorStatus;
	}

	final void DoorStatus(int door)
	{
		mDoorStatus = door;
		// The chat title-bar icon is refreshed only when IM.m3leet is set; the browse window and
		// preview are always refreshed.
		if (IM.m3leet) {
		    MessengerScreen chat = Chat();
		    if (chat != null) {
				chat.SetTitleBarIcon();
		    }
		}
		IM.mBrowseWindow.Update();

        mApp.updatePreviewScreen();
	}

	/**
	 * Picks the icon by priority: an open chat with pending messages wins over everything, then
	 * room (no icon), blocked user, door status, custom status, then device type with idle, and
	 * finally plain idle. E.g. a mobile idle buddy gets mStatusIcons[5], but the same buddy in
	 * chat slot 2 with 3 pending messages gets mStatusIcons[1]; an available buddy on a normal
	 * device with no door gets null.
	 */
	final Bitmap GetStatusIcon()
	{
	    Bitmap icon = null;
	    int    status = Status();
        int    doorStatus = DoorStatus();
        int    devType = DeviceType();

		if (ChatSlot() != -1 && PendingMessages() > 0) {
		    icon = IM.mStatusIcons[1];
        } else if (mIsRoom) {
		    icon = null;
        } else if (IMPrefs.IsBlockedUser(DisplayName())) {
		    icon = IM.mStatusIcons[2];
        } else if (doorStatus != kNoDoor) {
        	if (doorStatus == kDoorOpened) {
				icon = IM.mDoorOpenedIcon;
    		} else {
    			icon = IM.mDoorClosedIcon;
	    	}
        } else if (status == kStatusCustom) {
    	    icon = IM.mStatusIcons[0];
		} else if (devType == kTypeMobile) {
		    if (status == kStatusIdle) {
			    icon = IM.mStatusIcons[5];
		    } else {
			    icon = IM.mStatusIcons[7];
		    }
		} else if (devType == kTypeHiptop) {
		    if (status == kStatusIdle) {
			    icon = IM.mStatusIcons[4];
		    } else {
			    icon = IM.mStatusIcons[6];
		    }
        } else if (status == kStatusIdle) {
		    icon = IM.mStatusIcons[3];
        }

        return icon;
	}

	//
	//  Returns the normalized name of the Buddy (spaces stripped, lower case).
	//
	final String Name()
	{
		return mName;
	}

	/**
	 * Removes spaces before lowercasing, e.g. "My Buddy" becomes "mybuddy"; this is the key stored
	 * in mName and used for lookups and ordering.
	 */
	static String NormalizeName (String displayname)
	{
		return StringUtils.stripChar(displayname, ' ').toLowerCase();
	}

	//
	//  Returns the display name of the Buddy.
	//
	final String DisplayName()
	{
		return mDisplayName;
	}

	final String TruncatedNameForBrowser()
	{
	    return mTruncatedBrowserName;
	}

	final void TruncatedNameForBrowser(String truncname)
	{
		mTruncatedBrowserName = truncname;
	}

	final String TruncatedNameForPreview()
	{
	    return mTruncatedPreviewName;
	}

	final void TruncatedNameForPreview(String truncname)
	{
		mTruncatedPreviewName = truncname;
	}

	final int PendingMessages()
	{ 
		return mPendingMessages;
	}

	/**
	 * Zero clears the count; any other value is added to it, so 2 then 3 gives 5 and a negative
	 * value subtracts.
	 */
	final void PendingMessages(int count)
	{
		if (count == 0) {
			mPendingMessages = 0;
		} else {
			mPendingMessages += count;
		}

		// PendingWindow is updated before its BuddyNodes() is read, so the title-bar icon is
		// hidden only when this buddy and the pending window both have nothing left.
		PendingWindow.Update(this);

		if (mPendingMessages == 0 && PendingWindow.BuddyNodes() == 0) {
		    mApp.HideTitleBarIcon();
		    if (IM.m3leet) {
			MessengerScreen chat = Chat();
			if (chat != null) {
			    chat.SetTitleBarIcon();
			}
		    }
		} else {
		    mApp.ShowTitleBarIcon();
		}

        mApp.TouchWindows();

        mApp.updatePreviewScreen();
	}

	final void CustomMessage(String msg)
	{ 
		// Keeps the previous message so CustomMessageChanged can compare the two.
		mLastCustomMessage = mCustomMessage;
		mCustomMessage = msg;
	}

	final String CustomMessage()
	{
		return mCustomMessage;
	}

	boolean CustomMessageChanged () 
	{ 
		boolean answer = false;

		// With a null message the check is by reference, so null after null is unchanged and null
		// after a message counts as a change; a non-null message uses equals.
		if (mCustomMessage == null) {

			if (mCustomMessage != mLastCustomMessage) {
				answer = true;
			}
		} else {
			String cmsg = mCustomMessage;
			if (! cmsg.equals(mLastCustomMessage)) {
				answer = true;
			}
		}

		return answer; 
	}

	final MessengerScreen Chat()
	{
		MessengerScreen chat;
		try
		{
			// A slot of -1 (not chatting) or past the array end throws here and is turned into
			// null instead.
			chat = IM.mChats[mChatSlot];
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			chat = null;
		}
		return chat;
	}

	final void ChatSlot(int slot)
	{ 
		mChatSlot = slot;
	}

	final int ChatSlot()
	{
		return mChatSlot;
	}

	/**
	 * Slot 0 maps to '0', slots 1 to 9 map in reverse to '9' down to '1' (slot 3 gives '0' + 7 =
	 * '7'), slots 10 to 19 map to symbol keys, and anything from 20 up gives ':'.
	 */
	static final int ChatSlotToShortcut (int slot)
	{
		int key = 0;

		if (slot == 0) {
			key = '0';
		} else if (slot < 10) {
			key = '0' + (10 - slot);
		} else {

			switch (slot)
			{
				case 10:
					key = ')';
					break;
				case 11:
					key = '(';
					break;
				case 12:
					key = '*';
					break;
				case 13:
					key = '&';
					break;
				case 14:
					key = '^';
					break;
				case 15:
					key = '%';
					break;
				case 16:
					key = '$';
					break;
				case 17:
					key = '#';
					break;
				case 18:
					key = '\\';
					break;
				case 19:
					key = '!';
					break;
				default:
					key = ':';
					break;
			}
		}

		return key;
	}

	/**
	 * Inverse of ChatSlotToShortcut: '7' gives 10 - 7 = 3 and ')' gives 10. Any key not listed,
	 * including ':', returns 0, the same as '0'.
	 */
	static final int ShortcutToChatSlot (int key)
	{
		int chatslot = 0;

		if (key == '0') {
			chatslot = 0; 
		} else if (key >= '1' && key <= '9') {
			chatslot = 10 - (key - '0');
		} else {

			switch (key)
			{
				case '&':
					chatslot = 13;
					break;
				case '!':
					chatslot = 19;
					break;
				case '(':
					chatslot = 11;
					break;
				case ')':
					chatslot = 10;
					break;
				case '*':
					chatslot = 12;
					break;
				case '^':
					chatslot = 14;
					break;
				case '%':
					chatslot = 15;
					break;
				case '$':
					chatslot = 16;
					break;
				case '#':
					chatslot = 17;
					break;
				case '\\':
					chatslot = 18;
					break;
			}
		}

		return chatslot;
	}

	//
	//  Group manipulation
	//
	final BuddyGroup Group (int ndx)
	{
		// Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
		// NumGroups() - 1.
		Object o =  mGroups.elementAt(ndx);
	    return (BuddyGroup)o;
	}

	final int IndexOfGroup(BuddyGroup g)
	{
		return VectorUtils.eqIndexOf(mGroups, g);
	}

	final void AddGroup(BuddyGroup g) 
	{
		// The group is added only when VectorUtils.eqIndexOf cannot find it already, so repeated
		// calls leave one entry.
		if (VectorUtils.eqIndexOf(mGroups, g) < 0) {
			mGroups.addElement(g);
		}
	}

	final boolean InGroup(BuddyGroup g) 
	{
		boolean answer = (VectorUtils.eqIndexOf(mGroups, g) >= 0) ? true : false;
		return answer;
	}

	final void RemoveGroup(BuddyGroup g) 
	{
		VectorUtils.eqRemoveElement(mGroups, g);
	}

	final int NumGroups() { return mGroups.size(); }


	//
	//  Buddy Prefs
	//

	final void SetDefaultPrefs()
	{
	    // Clears every per-buddy tone and the custom flag; the constructor calls this before
	    // restoring saved prefs.
	    mCustomNotification = false;
	    mLogonNotification = null;
	    mLogoffNotification = null;
	    mNewMessageNotification = null;
	}

	//
	//  SetLogonNotification
	//
	//  A null RingTone leaves the current one in place.
	//
	final void SetLogonNotification(RingToneObject obj) 
	{ 
		// Because null is ignored here, the setters alone cannot clear a tone; in this class only
		// SetDefaultPrefs sets them back to null.
		if (obj != null) {
			mLogonNotification = obj;
		}
	}

	final RingToneObject GetLogonNotification() 
	{
		return mLogonNotification; 
	}

	//
	//  SetLogoffNotification
	//
	//  A null RingTone leaves the current one in place.
	//
	final void SetLogoffNotification(RingToneObject obj) 
	{ 
		if (obj != null) {
			mLogoffNotification = obj;
		}
	}

	final RingToneObject GetLogoffNotification() 
	{
		return mLogoffNotification; 
	}

	//
	//  SetNewMessageNotification
	//
	//  A null RingTone leaves the current one in place.
	//
	final void SetNewMessageNotification(RingToneObject obj) 
	{ 
		if (obj != null) {
			mNewMessageNotification = obj;
		}
	}

	final RingToneObject GetNewMessageNotification() 
	{
		return mNewMessageNotification; 
	}

	final boolean HasCustomNotification()
	{
		return mCustomNotification;
	}

	void SetBuddyStatus(int status, int devtype, String custommsg)
	{
		// Device type and message are stored before Status(int) because that call refreshes the UI
		// and may notify; if the new status is offline, Status(int) overwrites the device type
		// passed here.
		DeviceType(devtype);
		CustomMessage(custommsg);
		Status(status);
	}

	final void SetCustomNotification(boolean custom) 
	{
		mCustomNotification = custom;
	}

	final boolean AfterLogonFlurry()
	{
		boolean answer = false;

		// True only once IM.mLoggedOnTimer has expired, so the burst of status events right after
		// logon produces no logon or logoff notices.
		if (IM.mLoggedOnTimer.hasExpired()) {
			/*
 			 * Skip first event immediately after after logon
			 */
			answer = true;
		}

		return answer;
	}
	final void DoMarqueeAlert(String msg, Bitmap icon, int duration)
	{
		mApp.DoMarqueeAlert(msg, icon, duration);
	}

	final void NotifyLogon()
	{
		RingToneObject rtobj = null;

		if (! AfterLogonFlurry()) return;

		// The global tone is used only when the alert-rings pref is 1; a buddy with a custom
		// notification replaces it with its own tone, even a null one, which silences it.
		if (IMPrefs.GetDoBuddyAlertRings() == (byte)1) {
			rtobj = IMPrefs.GetLogonNotification();
		}

		if (mCustomNotification == true) {
			rtobj = mLogonNotification;
		}

		// play the logon/logoff/newmessage notification only if one is set
 		if ((rtobj != null) && (rtobj.isValid())) {
			 Meta.play(rtobj, 0xffffffff, 2);

			DoMarqueeAlert(StringFormat.fromRsrc(241, DisplayName()), IM.mDoorOpenedIcon, 1);
	    }		
	    // The door status and its timer are set even when no tone plays; only the early return
	    // from AfterLogonFlurry skips them.
	    DoorStatus(kDoorOpened);
	    Timer timer = new Timer(kDoorDuration, false, null, 4, this);
	    timer.start();
	}

	final void NotifyLogoff()
	{
		RingToneObject rtobj = null;

		if (! AfterLogonFlurry()) return;

		if (IMPrefs.GetDoBuddyAlertRings() == (byte)1) {
			rtobj = IMPrefs.GetLogoffNotification();
		}

		if (mCustomNotification == true) {
			rtobj = mLogoffNotification;
		}

		// play the logon/logoff/newmessage notification only if one is set
 		if ((rtobj != null) && (rtobj.isValid())) {
			Meta.play(rtobj, 0xffffffff, 2);
			DoMarqueeAlert(StringFormat.fromRsrc(242, DisplayName()), IM.mDoorClosedIcon, 1);
	    }		
	    // Mirrors NotifyLogon but with the logoff tone, the closed-door icon and kDoorClosed.
	    DoorStatus(kDoorClosed);
	    Timer timer = new Timer(kDoorDuration, false, null, 4, this);
	    timer.start();
	}

	final void NotifyNewMessage (String msg)
	{
		NotifyNewMessage(msg, true);
	}

	final void NotifyNewMessage (String msg, boolean alert)
	{
		RingToneObject rtobj = null;
		// The preview is capped at kMessagePreviewLength, so a 35-character message shows its
		// first 20 characters in the marquee.
		int msgchars = msg.length();

		if (msgchars > kMessagePreviewLength) msgchars = kMessagePreviewLength;

		/*
		 * Don't notify if we are not supposed to.  1 = YES, 0 = NO
		 */
		if (IM.mSkipCurrentChatSounds == false || alert) {

			if (IMPrefs.GetDoBuddyAlertRings() == (byte)1) {
				rtobj = IMPrefs.GetNewMessageNotification();
			}

			if (mCustomNotification == true) {
				rtobj = mNewMessageNotification;
			}
		}

		// play the logon/logoff/newmessage notification only if one is set
 		if ((rtobj != null) && (rtobj.isValid())) {
			Meta.play(rtobj, 0xffffffff, 2);

			if (alert) {
				DoMarqueeAlert(StringFormat.fromRsrc(253, DisplayName(), msg.substring(0, msgchars)),
			            IM.mSmallAppIcon, 1);
			}
	    }

	    // While IM is showing, the title-bar icon is shown whenever this buddy's chat is not the
	    // active chat window.
	    if (mApp.IMIsShowing()) {
			MessengerScreen chat = Chat();
			MessengerScreen activechat = mApp.ActiveChatWindow();
			if (chat != activechat) {
			    mApp.ShowTitleBarIcon();
			}
		}
	}

	/**
	 * Used for a message that has no BuddyRecord: only the global new-message tone applies, and
	 * the title-bar icon is shown after every call.
	 */
	static final void NotifyQueuedMessage(IM app, String buddy, String message)
	{
		RingToneObject rtobj = null;
		int msgchars = message.length();

		if (msgchars > kMessagePreviewLength) msgchars = kMessagePreviewLength;

		/*
		 * Don't notify if we are not supposed to.  1 = YES, 0 = NO
		 */
		if (IM.mSkipCurrentChatSounds == false) {

			if (IMPrefs.GetDoBuddyAlertRings() == (byte)1) {
				rtobj = IMPrefs.GetNewMessageNotification();

				if (rtobj.isValid()) {
					Meta.play(rtobj, 0xffffffff, 2);

					NotificationManager.marqueeAlertNotify(
							new MarqueeAlert(StringFormat.fromRsrc(253, buddy, 
							message.substring(0, msgchars)),
			            IM.mSmallAppIcon, 1));
		    	}
			}
	    }

		app.ShowTitleBarIcon();
	}

	void PrintBuddyRecord () {}

	//
	//  Private Members
	//

	//
	//  Default field values, set before the constructor fills in the rest.
	//
	private final void initFields()
	{
		mStatus = kStatusOffline;
		mLastStatus = kStatusOffline;
		mDeviceType = kTypeNormal;
		mDoorStatus = kNoDoor;
		mIsRoom = false;
	}

	//
	//  Constructor
	//

    BuddyRecord (IM app, BuddyGroup group, String displayname, int status)
	{
		// mGroups must exist before AddGroup, and SetDefaultPrefs must run before
		// IMPrefs.RestoreBuddyPrefs so restored values are not cleared.
		initFields();

		mApp = app;
		mGroup = group;

		mGroups = new Vector();
		if (mGroup != null) {
			AddGroup(mGroup);
		}

		mDisplayName = displayname;
		mName = NormalizeName(mDisplayName);
		mTruncatedBrowserName = null;
		mTruncatedPreviewName = null;
		mStatus = status;
	    mChatSlot = -1;
	    SetDefaultPrefs();

		IMPrefs.RestoreBuddyPrefs(this);

		return;
	}

    /**
     * Static, so all records share one app reference, and each new record replaces it with its own
     * constructor argument.
     */
    private static IM mApp;

	public static final int kStatusOffline        = -1;
	public static final int kStatusAvailable      = 0;
	public static final int kStatusCustom         = 99;
	public static final int kStatusIdle           = 999;
	
	public static final int kTypeNormal       = 0;
	public static final int kTypeMobile       = 1;
	public static final int kTypeHiptop       = 2;

	public static final int kNoDoor      = 0;
	public static final int kDoorOpened  = 1;
	public static final int kDoorClosed  = 2;

	private static final int kDoorDuration = 10000;

	private static final int kMessagePreviewLength  = 20;
	
	/**
	 * Normalized form of mDisplayName; compareTo and BuddyGroup.FindBuddyByDisplayName rely on it.
	 */
	public String      mName;
	public Timer       mAutoChatTimer;
	public int         mAutoChatIndex;

	private String      mDisplayName;
	private String      mTruncatedBrowserName;
	private String      mTruncatedPreviewName;
	private int         mStatus;
	private int         mLastStatus;
	private int         mDeviceType;
	private String      mCustomMessage;
	private String      mLastCustomMessage;
	private int         mPendingMessages;
	private int         mChatSlot;				// -1 if not chatting
	/**
	 * The group passed to the constructor; when not null it is also the first entry in mGroups.
	 */
	private BuddyGroup  mGroup;

	// buddy prefs
	private boolean mCustomNotification;
	private RingToneObject mLogonNotification;
    private RingToneObject mLogoffNotification;
    private RingToneObject mNewMessageNotification;

    private int mDoorStatus;
	private boolean mIsRoom;

    // groups it's contained within
	private Vector      mGroups;
};
