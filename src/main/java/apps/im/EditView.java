/*
 * Builds a scrollable editor for one buddy's settings. It has a group box with the display name
 * and a popup of buddy groups, and a checkbox group box holding logon, logoff and new-message ring
 * tone pickers. The constructor only records the buddy and its starting group, so Init must run
 * next to create the controls that Reset and SaveSettings use. SaveSettings writes the pickers and
 * checkbox back to the buddy, saves its prefs through IMPrefs, then moves the buddy if another
 * group was chosen. Reset reloads the saved prefs and refreshes the pickers.
 */
package apps.im;

import danger.audio.RingToneObject;
import danger.ui.CheckBox;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.RingTonePicker;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;

class EditView extends ScrollView implements IMResources 
{
	/**
	 * Static, so every EditView shares the app reference set by the most recently constructed one.
	 */
	private static IM mApp;
	BuddyRecord mBuddy;
	/**
	 * Group the buddy is in when editing starts; SaveSettings compares the chosen group against it
	 * by reference to decide whether to move the buddy.
	 */
	BuddyGroup mBuddyGroup;
	
	StaticText mDisplayName;
	GroupBox mBuddyDisplayGroup;
	GroupBox mNotificationGroup;
	RingTonePicker mLogonPicker;
	RingTonePicker mLogoffPicker;
	RingTonePicker mMessagePicker;
	PopupMenu mGroupMenu;

	/**
	 * Lays out the children top to bottom and sizes each from this view's width; mBuddy and
	 * mBuddyGroup must already be set.
	 */
	void Init()
	{
		Font bf = Font.findBoldSystemFont();

		mBuddyDisplayGroup = new GroupBox( mApp.getString(118) );
		mBuddyDisplayGroup.setWidth( getWidth() );		
		mBuddyDisplayGroup.setAutoResize( true );		
		addChild( mBuddyDisplayGroup );
		StaticText st = new StaticText(mApp.getString(130));	
		st.setFont(bf);
		st.setPosition(5, 15);
		mBuddyDisplayGroup.addChild(st);
		st.show();
		
		mDisplayName = new StaticText();
		mDisplayName.setHasBorder(true);
		mDisplayName.setText( mBuddy.DisplayName() );
		Layout.positionToRight(mDisplayName, st, 6 );
		mDisplayName.setTop( st.getTop() );
		// Stretch the name field from its left edge to 5 pixels short of the view's right edge.
		mDisplayName.setWidth( getWidth() - mDisplayName.getLeft() - 5 );
		mBuddyDisplayGroup.addChild(mDisplayName);
		mDisplayName.show();

		StaticText gl = new StaticText( mApp.getString(206), bf );
		gl.setAlignment( 1 );
		Layout.positionBelow( gl, st, 5);
		// Right-align this label with the one above so both labels end at the same x.
		gl.setRight( st.getRight() );
		mBuddyDisplayGroup.addChild( gl );
		gl.show();
		mGroupMenu = new PopupMenu("");
		// Menu item i is built from IM.mGroups element i, so the selected index matches the group
		// at that position; the buddy's current group, if found there, becomes the selection.
		int count = IM.mGroups.size();
		// With no groups the menu gets one placeholder item from string 124, and SaveSettings
		// would then look up or create a group with that title.
		if ( count != 0 )
		{
			for ( int i = 0; i < count; i++ )
			{
				BuddyGroup group;
				String groupname;

				group = (BuddyGroup) IM.mGroups.elementAt(i);
				groupname = group.getTitle();
				mGroupMenu.addItem( groupname );
				if ( group == mBuddyGroup )
					mGroupMenu.setValue( i );
			}
		}
		else
			mGroupMenu.addItem( mApp.getString(124) );
		Layout.positionToRight( mGroupMenu, gl, gl.getTop() - 3, 3 );
		mGroupMenu.setWidth( getWidth() - mGroupMenu.getLeft() - 5 );
		mBuddyDisplayGroup.addChild( mGroupMenu );
		mGroupMenu.show();
		// Focus goes to the group menu inside the details box, and then the box becomes this
		// view's focused child.
		mBuddyDisplayGroup.setFocusedChild( mGroupMenu );
		mBuddyDisplayGroup.show();		

		// focus the buddy details group
		setFocusedChild( mBuddyDisplayGroup );

		// The group box header is a checkbox; its value 1 or 0 mirrors HasCustomNotification here
		// and in Reset, and SaveSettings reads it back.
		mNotificationGroup = new GroupBox( new CheckBox(mApp.getString(119)) );
		mNotificationGroup.setAutoResize(true);
		mNotificationGroup.setSize( getWidth(), 20 );
		Layout.positionBelow( mNotificationGroup, mBuddyDisplayGroup, 5 );
		addChild(mNotificationGroup);
		mNotificationGroup.show();
		if ( mBuddy.HasCustomNotification() )
			mNotificationGroup.setValue(1);
		else
			mNotificationGroup.setValue(0);
		
		// This text box sits at the top of the notification group, and the first picker box is
		// positioned below it.
		StaticTextBox stb = new StaticTextBox();
		stb.setHasBorder(false);
		stb.setAutoResize(true);
		stb.setWidth( getWidth() - 10 );
		stb.setTop(15);
		mNotificationGroup.addChild(stb);
		Layout.centerHorizontal(stb);
		stb.setText(mApp.getString(120));
		stb.show();
		
		GroupBox box;
		GroupBox prevBox;
		// Each of the three picker boxes is stacked 2 pixels below the previous one and inset 5
		// pixels on each side of the notification group.
		box = new GroupBox( mApp.getString(121) );
		Layout.positionBelow(box, stb, 2);
		box.setLeft(5);
		box.setWidth( mNotificationGroup.getWidth() - 10 );
		mNotificationGroup.addChild(box);
		box.setAutoResize(true);
		box.show();
		// logon picker
		mLogonPicker = new RingTonePicker();
		// The picker sits 2 pixels in from the box's left and 12 down, and is 4 pixels narrower so
		// it fits inside the box.
		mLogonPicker.setPosition(2,12);
		mLogonPicker.setWidth( box.getWidth() - 4 );
		mLogonPicker.addToGroupFilter( 65536 );
		// get logon ring from buddy but fall back to default logon ring if not present
		RingToneObject softring = mBuddy.GetLogonNotification();
		if (softring == null)
			softring = IMPrefs.GetLogonNotification();
		mLogonPicker.setRingTone( softring );
		box.addChild(mLogonPicker);
		mLogonPicker.show();

		prevBox = box;
		box = new GroupBox( mApp.getString(122) );
		Layout.positionBelow(box, prevBox, 2);
		box.setLeft(5);
		box.setWidth( mNotificationGroup.getWidth() - 10 );
		mNotificationGroup.addChild(box);
		box.setAutoResize(true);
		box.show();
		// logoff picker
		mLogoffPicker = new RingTonePicker();
		mLogoffPicker.setPosition(2,12);
		mLogoffPicker.setWidth( box.getWidth() - 4 );
		mLogoffPicker.addToGroupFilter( 65536 );
		softring = mBuddy.GetLogoffNotification();
		if (softring == null)
			softring = IMPrefs.GetLogoffNotification();
		mLogoffPicker.setRingTone( softring );		
		box.addChild(mLogoffPicker);
		mLogoffPicker.show();

		prevBox = box;
		box = new GroupBox( mApp.getString(123) );
		Layout.positionBelow(box, prevBox, 2);
		box.setLeft(5);
		box.setWidth( mNotificationGroup.getWidth() - 10 );
		mNotificationGroup.addChild(box);
		box.setAutoResize(true);
		box.show();
		// new message picker
		mMessagePicker = new RingTonePicker();
		mMessagePicker.setPosition(2,12);
		mMessagePicker.setWidth( box.getWidth() - 4 );
		mMessagePicker.addToGroupFilter( 65536 );
		softring = mBuddy.GetNewMessageNotification();
		if (softring == null)
			softring = IMPrefs.GetNewMessageNotification();
		mMessagePicker.setRingTone( softring );
		box.addChild(mMessagePicker);
		mMessagePicker.show();
	}

	/**
	 * Must follow Init, because it updates the controls Init created. If no saved entry exists for
	 * the buddy, RestoreBuddyPrefs leaves the buddy unchanged and the controls are refilled from
	 * its current values.
	 */
	void Reset()
	{
		// discard all edits by restoring the saved prefs and refreshing displayed data
		IMPrefs.GetBuddyPrefsList().RestoreBuddyPrefs( mBuddy );
		if ( mBuddy.HasCustomNotification() )
			mNotificationGroup.setValue( 1 );
		else
			mNotificationGroup.setValue( 0 );

		// Same fallback as Init: a buddy without its own tone shows the global default.
		RingToneObject tone = mBuddy.GetLogonNotification();
		if (tone == null)
			tone = IMPrefs.GetLogonNotification();		
		mLogonPicker.setRingTone( tone );
		
		tone = mBuddy.GetLogoffNotification();
		if (tone == null)
			tone = IMPrefs.GetLogoffNotification();		
		mLogoffPicker.setRingTone( tone );
		
		tone = mBuddy.GetNewMessageNotification();
		if (tone == null)
			tone = IMPrefs.GetNewMessageNotification();
		mMessagePicker.setRingTone( tone );

		// Repaint so the restored values show.
		invalidate();
	}

	/**
	 * Only enabled pickers overwrite the buddy's tones; a picker that isn't enabled leaves the
	 * stored tone as it was.
	 */
	void SaveSettings()
	{
		if ( mLogonPicker.isEnabled() )
			mBuddy.SetLogonNotification( mLogonPicker.getRingTone() );

		if ( mLogoffPicker.isEnabled() )
			mBuddy.SetLogoffNotification( mLogoffPicker.getRingTone() );

		if ( mMessagePicker.isEnabled() )
			mBuddy.SetNewMessageNotification( mMessagePicker.getRingTone() );

		if ( mNotificationGroup.getValue() == 0 )
			mBuddy.SetCustomNotification( false );
		else
			mBuddy.SetCustomNotification( true );
		
		// Runs after all the buddy fields are set, so the saved record holds the values just
		// edited.
		IMPrefs.SaveBuddyPrefs( mBuddy );
		
		// if the user just moved their buddy to a new group, create the new group destination
		String groupname = mGroupMenu.getItem( mGroupMenu.getValue() ).getTitle();
		// Looks up the chosen group by its title, creating it if needed. For example, choosing the
		// item at index 2 gives that group's title, and a move happens only when the result is a
		// different object than mBuddyGroup.
		BuddyGroup destinationGroup = mApp.FindOrCreateBuddyGroup(groupname);
		if ( mBuddyGroup != destinationGroup )
			mApp.MoveBuddyToNewGroup( mBuddy, mBuddyGroup, destinationGroup );
	}
	
	public EditView(IM app, BuddyRecord buddy)
	{
		mApp = app;
		mBuddy = buddy;
		// Start from the group selected in the browse window, or else the first entry in
		// IM.mGroups, which then needs at least one element.
		mBuddyGroup = IM.mBrowseWindow.GetSelectedGroup();
		if ( mBuddyGroup == null )
		{
			mBuddyGroup = (BuddyGroup) IM.mGroups.elementAt(0);
		}
	}
}
