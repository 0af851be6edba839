/*
 * Dialog for naming a new bookmark folder. Event 36 asks the browser's bookmark window to add the
 * folder. Event 39 rebuilds the folder menu of the edit-bookmark window if it is visible,
 * otherwise that of the add-bookmark window. Event 42, sent when the title changes, keeps Done
 * enabled only while the trimmed title is non-empty.
 */
package apps.browser;

import danger.SystemStrings;
import danger.app.Event;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.TextField;
import danger.util.StringUtils;

public class AddFolderWindow extends DialogWindow implements Resources, SystemStrings  {

	// Instance variables
	TextField	mTitleField;
	Button		mDoneButton;
	

	// Event Handling

	public boolean receiveEvent(Event e) {
		int type = e.type;
		Browser mb = null;

		switch (type) {
			// add the folder
			case 36 :
				mb = Browser.mMe;
				mb.GetBookmarkWindow().AddFolder();
				return true;

			// refresh the folder menu of whichever bookmark window is open
			case 39 : {
				mb = Browser.mMe;
				EditBookmarkWindow editWindow = mb.GetEditBookmarkWindow();
				// The edit window takes priority: when it is visible, the add window is not
				// refreshed.
				if (editWindow.isVisible()) {
					editWindow.setDefaultFolderSelection();
					return true;
				}
				AddBookmarkWindow addWindow = mb.GetAddBookmarkWindow();
				if (addWindow.isVisible())
					addWindow.setDefaultFolderSelection(null);
				return true;
			}

			// title changed
			case 42 :
				updateDoneButtonState();
				return true;

			
			default :
				break;
		}

		return super.receiveEvent(e);
	}

	private final void updateDoneButtonState() {
		String text = mTitleField.toString();
		
		try {
			text = text.trim();
		} catch (Exception e) {
		}
		
		// A title of only whitespace counts as empty, so Done stays disabled.
		if (StringUtils.isEmpty(text)) {
			mDoneButton.disable();
		} else {
			mDoneButton.enable();
		}
	}
	
	// Init
	void InitControls() {

		mTitleField = (TextField) getControlWithID(2);
		mDoneButton = (Button) getControlWithID(3);

	
	}

	void Init() {
		Browser mb = Browser.mMe;
		Bookmarks bookmarks = Bookmarks.sMe;
		int count = bookmarks.NumFolders();
		String title = null;

		SetFolderTitle("");
	}

	// Setters & Getters

	void SetFolderTitle(String title) {
		mTitleField.setText(title);
	}

	String GetFolderTitle() {		
		return mTitleField.toString();
	}

	/**
	 * Focus and the button state are refreshed before every display, so Done matches whatever
	 * title the field holds.
	 */
	public void show() {
		setFocusedChild(mTitleField);
		updateDoneButtonState();
		super.show();
	}
	
	void ResetFocus() {

		setFocusedChild(mTitleField);
	}
}
