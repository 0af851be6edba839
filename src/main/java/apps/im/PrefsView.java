/*
 * Builds a scrolling preferences panel whose checkboxes and ring-tone pickers start from the
 * values stored in IMPrefs, and tracks which blocked users the person chooses to unblock. Init
 * must run before any other method, because it creates every control and the pending-unblock
 * vector that Reset, SaveSettings and Changed use. Choosing a blocked name, either as a list item
 * or with backspace, opens a confirmation alert. The alert's confirm control sends
 * kEvent_UnblockUser back to receiveEvent, which moves the name from the list into mUsersToUnblock
 * and marks the list dirty. Nothing is written to IMPrefs or the app until SaveSettings runs, and
 * Reset reloads the stored values and forgets pending unblocks.
 */
package apps.im;

import danger.app.Event;
import danger.ui.AlertWindow;
import danger.ui.CheckBox;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.ListView;
import danger.ui.RingTonePicker;
import danger.ui.ScrollView;
import danger.ui.StaticTextBox;

import java.util.Vector;

class PrefsView extends ScrollView implements IMResources {

	// Locals
	
    static final int		kEvent_ConfirmUnblockUser 	= 101;
    /**
     * Sent by the alert's confirm control, with the row index to remove in event.data.
     */
    static final int		kEvent_UnblockUser		  	= 102;

	/**
	 * Static, so every instance shares it, and each Init call overwrites it.
	 */
	static private IM		mApp;

	/**
	 * These four ints snapshot the stored values at Init or Reset time, and Changed compares the
	 * checkboxes against them.
	 */
	int				mDoAcceptMessage;
	int				mDoBuddyAlertRings;
	int				mShowGraphicalSmileys;
	int				mShowAsIdle;
	
	GroupBox		mAcceptMessageGroup;		
	CheckBox		mAcceptMessageCheckBox;
	CheckBox		mShowSmileysCheckBox;
	/**
	 * A checkbox value of 0 or 1 is multiplied by this when saving, so checked stores an idle
	 * timeout of 600 seconds and unchecked stores 0.
	 */
	static final int kTenMinutesInSeconds = 600;
	CheckBox		mShowAsIdleCheckBox;
	GroupBox		mBlockedUsersGroup;		
	ListView		mBlockedUsersList;
	/**
	 * Set once any user has been removed from the list pending unblock, so Changed reports true
	 * even if no checkbox moved.
	 */
	boolean			mBlockedUsersListDirty;
	AlertWindow		mBlockedUserAlert;
	/**
	 * Names confirmed for unblocking; they reach the app only in SaveBlockedList.
	 */
	Vector			mUsersToUnblock;
	GroupBox		mNotificationGroup;
	CheckBox		mBuddyAlertRingsCheckBox;
	RingTonePicker	mLogonPicker;
	RingTonePicker	mLogoffPicker;
	RingTonePicker	mMessagePicker;

	final void Init(IM app)
	{
		Font boldFont = Font.findBoldSystemFont();
		mApp = app;

		mDoAcceptMessage = IMPrefs.GetDoAcceptMessage();
		mDoBuddyAlertRings = IMPrefs.GetDoBuddyAlertRings();
		mShowGraphicalSmileys = IMPrefs.GetDoSmileys();
		// Any positive stored timeout counts as on: 600 gives 1 and 0 gives 0.
		mShowAsIdle = (IMPrefs.GetIdleTimeout() > 0) ? 1 : 0;
		
		mBlockedUsersListDirty = false;

		// Show graphical smileys checkbox
		mShowSmileysCheckBox = new CheckBox(mApp.getString(181));
		mShowSmileysCheckBox.setHeight(16);
		mShowSmileysCheckBox.setValue(mShowGraphicalSmileys);
		mShowSmileysCheckBox.setLeft(6);
		addChild(mShowSmileysCheckBox);
		mShowSmileysCheckBox.show();
		
		// Show as Idle checkbox, IMTransaction.PROTOCOL_VERSION 4 or higher
		if (IMTransaction.PROTOCOL_VERSION >= 4) {
			mShowAsIdleCheckBox = new CheckBox(mApp.getString(191));
			mShowAsIdleCheckBox.setHeight(16);
			mShowAsIdleCheckBox.setValue(mShowAsIdle);
			mShowAsIdleCheckBox.setLeft(6);
			Layout.positionBelow(mShowAsIdleCheckBox, mShowSmileysCheckBox, 0);
			addChild(mShowAsIdleCheckBox);
			mShowAsIdleCheckBox.show();
		}

		// Accept message checkbox
		mAcceptMessageCheckBox = new CheckBox(mApp.getString(185));
		mAcceptMessageCheckBox.setValue(mDoAcceptMessage);
		// The checkbox itself serves as the group's title, so the explanatory text below is offset
		// to clear it.
		mAcceptMessageGroup = new GroupBox(mAcceptMessageCheckBox, 0);
		mAcceptMessageGroup.setAutoResize(true);
		mAcceptMessageGroup.setSize(getWidth(), 100);
		
		// Position the group box depending on whether the Idle checkbox exists 
		if (IMTransaction.PROTOCOL_VERSION >= 4)
			Layout.positionBelow(mAcceptMessageGroup, mShowAsIdleCheckBox, 3);
		else
			Layout.positionBelow(mAcceptMessageGroup, mShowSmileysCheckBox, 2);
			
		addChild(mAcceptMessageGroup);
		mAcceptMessageGroup.show();

		StaticTextBox acceptMessageExtraText = new StaticTextBox();
		acceptMessageExtraText.setHasBorder(false);
		acceptMessageExtraText.setAutoResize(true);
		// Spans the group less 10 pixels and starts 15 pixels down, below the title checkbox.
		acceptMessageExtraText.setWidth(getWidth() - 10);
		acceptMessageExtraText.setTop(15);
		mAcceptMessageGroup.addChild(acceptMessageExtraText);
		Layout.centerHorizontal(acceptMessageExtraText);
		acceptMessageExtraText.setText(mApp.getString(186));
		acceptMessageExtraText.show();

		// Buddy alert ring checkbox
		mBuddyAlertRingsCheckBox = new CheckBox(mApp.getString(182));
		mBuddyAlertRingsCheckBox.setValue(mDoBuddyAlertRings);
		mNotificationGroup = new GroupBox(mBuddyAlertRingsCheckBox, 0);
		mNotificationGroup.setAutoResize(true);
		mNotificationGroup.setSize(getWidth(), 100);
		Layout.positionBelow(mNotificationGroup, mAcceptMessageGroup, 2);
		addChild(mNotificationGroup);
		mNotificationGroup.show();

		StaticTextBox notificationGroupExtraText = new StaticTextBox();
		notificationGroupExtraText.setHasBorder(false);
		notificationGroupExtraText.setAutoResize(true);
		notificationGroupExtraText.setWidth(getWidth() - 10);
		notificationGroupExtraText.setTop(15);
		mNotificationGroup.addChild(notificationGroupExtraText);
		Layout.centerHorizontal(notificationGroupExtraText);
		notificationGroupExtraText.setText(mApp.getString(183));
		notificationGroupExtraText.show();

		GroupBox logonGroup = new GroupBox(mApp.getString(121));
		logonGroup.setWidth(getWidth() - 10);
		// Placed below the explanatory text inside the notification group, so the three picker
		// groups stack under it.
		Layout.positionBelow(logonGroup, notificationGroupExtraText, 2);
		logonGroup.setLeft(5);
		mNotificationGroup.addChild(logonGroup);
		logonGroup.setAutoResize(true);
		logonGroup.show();

		mLogonPicker = new RingTonePicker();
		// Sits 2 pixels in and 12 down inside its group, with a width 4 less than the group for
		// 2-pixel margins on each side.
		mLogonPicker.setPosition(2, 12);
		mLogonPicker.setWidth(logonGroup.getWidth() - 4);
		mLogonPicker.addToGroupFilter(65536);
		mLogonPicker.setRingTone(IMPrefs.GetLogonNotification());
		logonGroup.addChild(mLogonPicker);
		mLogonPicker.show();

		GroupBox logoffGroup = new GroupBox(mApp.getString(122));
		logoffGroup.setWidth(getWidth() - 10);
		Layout.positionBelow(logoffGroup, logonGroup, 5);
		logoffGroup.setLeft(5);
		mNotificationGroup.addChild(logoffGroup);
		logoffGroup.setAutoResize(true);
		logoffGroup.show();

		mLogoffPicker = new RingTonePicker();
		mLogoffPicker.setPosition(2, 12);
		mLogoffPicker.setWidth(logoffGroup.getWidth() - 4);
		mLogoffPicker.addToGroupFilter(65536);
		mLogoffPicker.setRingTone(IMPrefs.GetLogoffNotification());
		logoffGroup.addChild(mLogoffPicker);
		mLogoffPicker.show();

		GroupBox messageGroup = new GroupBox(mApp.getString(123));
		messageGroup.setWidth(getWidth() - 10);
		Layout.positionBelow(messageGroup, logoffGroup, 5);
		messageGroup.setLeft(5);
		mNotificationGroup.addChild(messageGroup);
		messageGroup.setAutoResize(true);
		messageGroup.show();

		mMessagePicker = new RingTonePicker();
		mMessagePicker.setPosition(2, 12);
		mMessagePicker.setWidth(messageGroup.getWidth() - 4);
		mMessagePicker.addToGroupFilter(65536);
		mMessagePicker.setRingTone(IMPrefs.GetNewMessageNotification());
		messageGroup.addChild(mMessagePicker);
		mMessagePicker.show();

		// Blocked users list
		mBlockedUsersGroup = new GroupBox(mApp.getString(187));
		mBlockedUsersGroup.setAutoResize(true);
		// Starts only 10 pixels tall; autoresize lets it grow once the list is added.
		mBlockedUsersGroup.setSize(getWidth(), 10);
		Layout.positionBelow(mBlockedUsersGroup, mNotificationGroup, 2);
		addChild(mBlockedUsersGroup);
		mBlockedUsersGroup.show();

		mBlockedUsersList = new ListView();
		mBlockedUsersList.autoResize(true);
		mBlockedUsersList.setFont(boldFont);

		mBlockedUsersList.setWidth(getWidth() - 30);
		mBlockedUsersList.setLeft(15);
		mBlockedUsersList.setTop(15);

		// Filled before being added to the group; it needs only the list and group, not
		// mUsersToUnblock, which is created afterwards.
		RebuildBlockedUsersList();
		mBlockedUsersGroup.addChild(mBlockedUsersList);
		mBlockedUsersList.show();

		// Must exist before any unblock event or Reset, both of which use it.
		mUsersToUnblock = new Vector();
	}

	// Reset to original settings
	void Reset()
	{
		mDoAcceptMessage = IMPrefs.GetDoAcceptMessage();
		mDoBuddyAlertRings = IMPrefs.GetDoBuddyAlertRings();
		mShowGraphicalSmileys = IMPrefs.GetDoSmileys();
		mShowAsIdle = (IMPrefs.GetIdleTimeout() > 0) ? 1 : 0;
		
		mShowSmileysCheckBox.setValue(mShowGraphicalSmileys);
		if (IMTransaction.PROTOCOL_VERSION >= 4)
			mShowAsIdleCheckBox.setValue(mShowAsIdle);
		mAcceptMessageCheckBox.setValue(mDoAcceptMessage);
		mBuddyAlertRingsCheckBox.setValue(mDoBuddyAlertRings);
		mLogonPicker.setRingTone(IMPrefs.GetLogonNotification());
		mLogoffPicker.setRingTone(IMPrefs.GetLogoffNotification());
		mMessagePicker.setRingTone(IMPrefs.GetNewMessageNotification());
		
		// Pending unblocks are dropped and the list is rebuilt from stored names, so any rows
		// removed since Init reappear.
		mUsersToUnblock.removeAllElements();
		mBlockedUsersListDirty = false;
		RebuildBlockedUsersList();
		invalidate();
	}

	/** 
	 * Build blocked users list
	 */
	public final void RebuildBlockedUsersList()
	{
		// Reads the stored names, not the pending removals, so a rebuild brings back users removed
		// but not yet saved.
		String[] blockedUserNames = IMPrefs.GetBlockedUserNames();

		mBlockedUsersList.removeAllItems();
		if (blockedUserNames.length > 0) {
			mBlockedUsersList.enable();
			mBlockedUsersGroup.enable();
			// Each row carries its own name as the event argument, which is how
			// kEvent_ConfirmUnblockUser knows which user was picked.
			for (int i = 0; i < blockedUserNames.length; i++)
				mBlockedUsersList.addItem(blockedUserNames[i], this, kEvent_ConfirmUnblockUser, 0,
                              			  blockedUserNames[i]);
        } else { 
         	// The placeholder row's null argument makes receiveEvent ignore it when chosen.
         	mBlockedUsersList.addItem(mApp.getString(190), this,
                              		  kEvent_ConfirmUnblockUser, 0, null);
			mBlockedUsersList.disable();
		}
                                
		// Resizes the list to fit its current rows; the group autoresizes around it.
		mBlockedUsersList.snapHeight();
	}

	public final boolean receiveEvent(Event event)
	{
		switch (event.type) {
			case kEvent_ConfirmUnblockUser :
				// A null argument means the placeholder row was chosen; the event is still
				// consumed.
				if (event.argument != null)
					ConfirmUnblockUser((String) event.argument);
				return true;
			case kEvent_UnblockUser :
				mBlockedUserAlert.hide();
				// event.data is the index looked up when the alert was shown, and its text is read
				// before the row is removed.
				mUsersToUnblock.addElement(mBlockedUsersList.getItemText(event.data));
				mBlockedUsersList.removeItem(event.data);

				/*	If this was the last user in the list then we need to add the
					'No Users Blocked' message.
				*/

				if (mBlockedUsersList.itemCount() == 0) {
					// Once the last real row is gone, the placeholder is added and the list and
					// group are disabled, matching what a rebuild shows for an empty list.
					mBlockedUsersList.addItem(mApp.getString(190), this, kEvent_ConfirmUnblockUser, 0, null);
					mBlockedUsersList.disable();
					mBlockedUsersGroup.disable();
					reverseFocus();
					advanceFocusOrScroll(getHeight());
				}

				mBlockedUsersList.snapHeight();
				mBlockedUsersList.invalidate();
				mBlockedUsersListDirty = true;
				return true;
		}		

		// Events other than the two unblock events go to ScrollView.
		return super.receiveEvent(event);
	}

 	/** 
 	 * Delete/backspace handle "Unblock User" from blocked account list
 	 */
	public final boolean eventKeyUp(char key, Event event)
	{
		switch (key)
		{
			case '\b' :
				// Backspace is ignored, and returned unhandled, unless the list has focus and
				// there are stored blocked names; the check uses stored names, not the rows
				// currently shown.
				if (mBlockedUsersList.isFocused() == false || (IMPrefs.GetBlockedUserNames().length == 0))
					return false;

				// A row's title is the user name it was built with.
				ConfirmUnblockUser(mBlockedUsersList.getSelectedItem().getTitle());
				return true;
		}

		return super.eventKeyUp(key, event);
	}
	
   /**
 	*	Present the confirmation dialog for unblocking a specific user.
 	*	@param	userName The user that is about to be unblocked.
 	*/
 	
	final void ConfirmUnblockUser(String userName)
	{
		// The index goes into the confirm event, so the row can be removed later without searching
		// again; it is -1 if the name is not in the list.
		int itemIndex = GetItemIndex(userName);

		// A fresh alert replaces mBlockedUserAlert on each call, and receiveEvent hides that
		// latest one.
		mBlockedUserAlert = mApp.getAlert(128, this);
		mBlockedUserAlert.setMessageFormatText(userName);
		// Control 1 is the confirming control; only it sends kEvent_UnblockUser with the row
		// index.
		mBlockedUserAlert.setEventForControlWithID(1, new Event(this, kEvent_UnblockUser, 0, itemIndex, null));
		mBlockedUserAlert.show();	
	}
	final int GetItemIndex(String itemName)
	{
		// A linear scan returns the first row whose text equals itemName, or -1; for rows "a","b"
		// and name "b" it gives 1. itemName must be non-null because equals is called on it.
		int itemCount = mBlockedUsersList.itemCount();

		for (int i = 0; i < itemCount; i++)
			if (itemName.equals(mBlockedUsersList.getItemText(i)))
				return i;

		return -1;
	}
	final void SaveBlockedList()
	{
		// Unblocks are applied in the order they were confirmed. The vector is not cleared here;
		// Reset clears it.
		int unblockedCount = mUsersToUnblock.size();

		for (int i = 0; i < unblockedCount; i++)
			mApp.UnblockUser((String) mUsersToUnblock.elementAt(i));
	}
	
	/** Save prefs that are being displayed
	 */
	final void SaveSettings()
	{
		// Save ringtones
		IMPrefs.SetLogonNotification(mLogonPicker.getRingTone());
		IMPrefs.SetLogoffNotification(mLogoffPicker.getRingTone());
		IMPrefs.SetNewMessageNotification(mMessagePicker.getRingTone());

		// Checkbox values are stored as the ints 0 or 1.
		IMPrefs.SetDoAcceptMessage(mAcceptMessageCheckBox.getValue());
		IMPrefs.SetDoBuddyAlertRings(mBuddyAlertRingsCheckBox.getValue());
		IMPrefs.SetDoSmileys(mShowSmileysCheckBox.getValue());

		// The idle timeout is written only when the idle checkbox exists, as 0 or 600 seconds.
		if (IMTransaction.PROTOCOL_VERSION >= 4)
			IMPrefs.SetIdleTimeout(mShowAsIdleCheckBox.getValue() *
								   kTenMinutesInSeconds);
		
		// Save blocked users lists
		SaveBlockedList();
	}

	final boolean Changed()
	{
		// Ring tones are compared against the stored prefs directly, while the checkboxes are
		// compared against the snapshot taken at Init or Reset. The method returns at the first
		// difference.
		if (!IMPrefs.GetLogonNotification().equals(mLogonPicker.getRingTone()))
			return true;
		if (!IMPrefs.GetLogoffNotification().equals(mLogoffPicker.getRingTone()))
			return true;
		if (!IMPrefs.GetNewMessageNotification().equals(mMessagePicker.getRingTone()))
			return true;
		if (mDoAcceptMessage != mAcceptMessageCheckBox.getValue())
			return true;
		if (mDoBuddyAlertRings != mBuddyAlertRingsCheckBox.getValue())
			return true;
		if (mShowGraphicalSmileys != mShowSmileysCheckBox.getValue())
			return true;
		if ((IMTransaction.PROTOCOL_VERSION >= 4) &&
		    (mShowAsIdle != mShowAsIdleCheckBox.getValue()))
			return true;
		if (mBlockedUsersListDirty)
			return true;
		
		return false;
	}
}
