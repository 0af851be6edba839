/*
 * Lets the user view and edit speed-dial favorites in a settings window, with one list row per
 * filled slot and help text and an Add button below. Selecting a row or pressing Add opens a
 * SpeedDialDialog whose done event makes the window rebuild the list and reselect the edited
 * entry. A copy of the favorites taken when the window first becomes visible lets revert put them
 * back. The restore event registered in the constructor refreshes the list after favorites are
 * reloaded from preferences, until save clears it.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.app.DataStore;
import danger.app.Event;
import danger.audio.Meta;
import danger.internal.PhoneNumberFormatter;
import danger.system.Hardware;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.ListView;
import danger.ui.Menu;
import danger.ui.ScrollView;
import danger.ui.StaticTextBox;

class SpeedDialSettingsWindow extends SettingsWindow implements SystemStrings, Resources, TelephoneEvents
{
	static final int kEventAddEntry		= 0;
	static final int kEventItemSelected = 1;
	static final int kEventSpeedDialInfoRestored = 2;
	static final int kEventDialogDone	= 3;

	protected int getSettingsSubMenuItemID()
	{
		return 4;
	}

	ListView mListView;
	DataStore mStore;
	SpeedDialInfo[] mOriginalInfos;
	Button mAddButton;
	GroupBox mBox;
	ScrollView mScrollView;
	StaticTextBox mHowToUseText;
	
	void UpdateFavoritesList()
	{
		// The previous row is kept only while the list has focus; otherwise the first row is
		// selected.
		int selectedIndex = 0; // default to first item
		
		if(mListView.isFocused())
		{
			selectedIndex = mListView.getValue();
		}
		
		SpeedDialInfo[] infos = SpeedDialInfo.GetInfos();
		String name;

		mListView.removeAllItems();
		
		for(int infoNum = 0; infoNum < infos.length; infoNum++)
		{
			SpeedDialInfo info = infos[infoNum];
			if( info != null)
			{
				if(info.IsVoiceMailEntry())
				{
					name = info.mShortcut + ". " + info.mFavoriteLabel;
	
					// Each row carries its SpeedDialInfo as the event argument, which
					// GetSelectedFavoriteInfo and the item-selected handler read back.
					mListView.addItem(name, this, kEventItemSelected, infoNum+1, info);
				}
				else
				{
					name = info.mShortcut + ". " 
						+ info.mFavoriteLabel + " " + PhoneNumberFormatter.formatPhoneNumber(info.GetPhoneNumber());
					
					mListView.addItem(name, this, kEventItemSelected, infoNum+1, info);
				}
			}
		}
		
		// With all nine slots filled there are nine rows and Add is disabled.
		if(mListView.itemCount() >= SpeedDialInfo.kMaxFavorites)
			mAddButton.disable();
		else
			mAddButton.enable();
			
		mScrollView.setFocusedChild(mBox);
		mBox.setFocusedChild(mListView);
			
		// After a delete the old index may be past the end, so the last row is chosen instead;
		// index 3 with three rows left selects row 2.
		if(selectedIndex < mListView.itemCount())
		{
			mListView.setSelection(selectedIndex);
		}
		else
		{
			mListView.setSelection(mListView.itemCount() - 1);
		}
		mListView.invalidate();
		
		// Help text and Add button are re-stacked below the resized list, then the group box and
		// scroll view are resized to fit.
		Layout.positionBelow(mHowToUseText, mListView, 5);
		Layout.positionBelow(mAddButton, mHowToUseText, 4);
		
		mBox.snapToChildren(5, 6 + 6, 5, 5);
		
		mScrollView.reflowChildren(mBox, 0);
	}
	
	void SelectFavorite(SpeedDialInfo selectMe)
	{
		SpeedDialInfo[] infos = SpeedDialInfo.GetInfos();
		
		int numShown = 0;
		// Rows skip empty slots, so the row index is the count of filled slots before the target;
		// with slots 0, 2 and 5 filled, slot 5 is row 2.
		for(int i = 0; i < infos.length; i++)
		{
			if(infos[i] == selectMe)
			{
				// list items are added in slot order, skipping empty slots
				mListView.setSelection(numShown);
				break;
			}
			else if(infos[i] != null)
				numShown++;
		}
	}
	
	void ConfirmDeleteCurrent()
	{
		// The voice-mail row can't be deleted, so only a sound plays; other rows get a
		// confirmation alert.
		if(IsSelectedVoiceMail())
		{
			Meta.play(1879048194);
		}
		else
		{
			Telephone.sMe.showAlert(262, this);
		}
	}
	
	private final SpeedDialInfo GetSelectedFavoriteInfo()
	{
		// Returns null when the list isn't focused, so callers have to allow for no selection.
		if(!mListView.isFocused())
			return null;
				
		return (SpeedDialInfo)mListView.getSelectedItem().getEvent().argument;
	}
	
	private final boolean IsSelectedVoiceMail()
	{
		SpeedDialInfo info = GetSelectedFavoriteInfo();
		
		return info != null && info.IsVoiceMailEntry();
	}
	
	public void adjustActionMenuState()
	{
		Menu menu = getActionMenu();
		
		if( !mListView.isFocused() ||
			IsSelectedVoiceMail() )	// can't delete entry 1
		{
			menu.getItemWithID(2).disable();
		}
	}
	
	/**
	 * The snapshot is taken only when the window isn't already visible, so showing it again
	 * doesn't overwrite the state revert returns to.
	 */
	public void show()
	{
		if( !isVisible() )
			mOriginalInfos = SpeedDialInfo.GetInfosCopy();
			
		super.show();
	}

	public boolean receiveEvent(Event event)
	{
		switch(event.type)
		{
			case 32789:
				ConfirmDeleteCurrent();
				return true;
		
			case kEventItemSelected:{
				// A voice-mail entry with no number while the SIM isn't ready gets an alert
				// instead of the edit dialog.
				SpeedDialInfo info = (SpeedDialInfo)event.argument;
						
				// special case VM entry 1:
				if(info.IsVoiceMailEntry() && info.GetPhoneNumber() == null && !Hardware.getPhoneInterface().isSIMReady())
				{
					Telephone.sMe.showAlert(260);
				}
				else
				{
					SpeedDialDialog dialog = new SpeedDialDialog(info);
					dialog.SetEditDoneEvent(new Event(this, kEventDialogDone));
					dialog.show();
				}
				
				}
				return true;
				
			case kEventAddEntry:{
				SpeedDialDialog dialog = new SpeedDialDialog();
				dialog.SetEditDoneEvent(new Event(this, kEventDialogDone));
				dialog.show();
				}
				return true;
			
			case kEventDialogDone:
				UpdateFavoritesList();
				// The done event may carry the edited entry; when it does, that row is selected
				// after the rebuild.
				if(event.argument != null)
					SelectFavorite((SpeedDialInfo)event.argument);
					
				return true;
				
			case kEventSpeedDialInfoRestored:
				UpdateFavoritesList();
				return true;
				
			// Deletes the currently selected favorite, plays a sound and rebuilds the list.
			case 32768:
				GetSelectedFavoriteInfo().Delete();
				Meta.play(1879048283);
				UpdateFavoritesList();
				return true;
		
		}
		
		return super.receiveEvent(event);
	}
	
	protected boolean save()
	{
		// Clearing the restore event stops later reloads from sending events to this window.
		SpeedDialInfo.SetOnRestoredEvent(null);
		
		return true;
	}
	
	protected void revert()
	{
		// Puts back the favorites copied in show and writes them to preferences.
		if(mOriginalInfos != null)
		{
			SpeedDialInfo.RestoreInfos(mOriginalInfos);		
		}
	}
	
	public boolean eventKeyUp(char keychar, Event event)
	{
		boolean rval = false;
		
		// Backspace on the focused list takes the same path as the delete action.
		if(keychar == '\b' && mListView.isFocused())
		{
			ConfirmDeleteCurrent();
			rval = true;
		}
		else
		{
			rval = super.eventKeyUp(keychar, event);
		}
		
		return rval;
	}
	
	SpeedDialSettingsWindow()
	{
		setTitle(Telephone.sMe.getString(200));
		setIcon(Telephone.sMe.mIcon_Small);
		
		// While this is registered, reloadFromFlash sends kEventSpeedDialInfoRestored here, which
		// rebuilds the list.
		SpeedDialInfo.SetOnRestoredEvent(new Event(this, kEventSpeedDialInfoRestored));
		
		mScrollView = new ScrollView();
		addChild(mScrollView);
		mScrollView.show();
		mScrollView.setActualSize(getWidth(), getHeight());


		mBox = new GroupBox(Telephone.sMe.getString(91/*Favorites*/));
		mBox.setTop(5);
		mBox.setLeft(5);
		mBox.enable();
		mBox.show();
		mScrollView.addChild(mBox);
		
		mListView = new ListView();
		mBox.addChild(mListView);
		mListView.setWidth(getWidth()-18);
		mListView.autoResize(true);
		mListView.setFont(Font.findBoldSystemFont());
		mListView.show();
		mListView.enable();
		
		mHowToUseText = new StaticTextBox();
		mHowToUseText.setHasBorder(false);
		mBox.addChild(mHowToUseText);
		mHowToUseText.setWidth(getWidth() - 18);
		mHowToUseText.setText(Telephone.sMe.getString(215 /*howToPutVmOnSpeedDialText*/));
		mHowToUseText.setAutoResize(true);
		mHowToUseText.show();
		
		mAddButton = new Button(Telephone.sMe.getString(218));
		mAddButton.setEvent(this, kEventAddEntry);
		// Right-aligns the button with the list's right edge.
		mAddButton.setRight(mListView.getWidth() + mListView.getLeft());
		mBox.addChild(mAddButton);
		mAddButton.show();
		
		setFocusedChild(mScrollView);

		// Filled once all children exist, since UpdateFavoritesList also positions the help text
		// and button.
		UpdateFavoritesList();

		buildActionMenu(301, 1);
	}
}
