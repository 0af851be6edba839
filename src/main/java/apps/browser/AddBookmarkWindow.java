/*
 * Dialog for adding a bookmark, collecting a title, a URL and a folder. The Done button posts
 * event 34 back to this window. receiveEvent trims both fields and checks them: a URL already in
 * the shared Bookmarks store raises an alert, otherwise event 34 is forwarded to the browser.
 * setDefaultFolderSelection builds the folder popup from the store, and each folder item reports
 * its folder ID back through kEvent_SelectFolder into mSelectedFolder, which GetSelectedFolder
 * returns. InitControls must run before Init or any setter, because they use the fields it fills.
 */
package apps.browser;

import danger.SystemStrings;
import danger.app.Event;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.PopupMenu;
import danger.ui.TextField;
import danger.util.StringUtils;

public class AddBookmarkWindow extends DialogWindow implements Resources, SystemStrings {

	// Private constants
	static final int kEvent_SelectFolder= 100;

	// Instance variables
	TextField	mTitleField;
	TextField	mURLField;
	PopupMenu	mFolderMenu;
	
	/**
	 * Folder ID chosen in the popup, or -1 when the store has no folders and only the placeholder
	 * item exists.
	 */
	int			mSelectedFolder;
	

	// Event Handling

	public boolean receiveEvent(Event e) {
		int type = e.type;

		switch (type) {
			// Done button
			case 34 :
				boolean valid = false;
				Browser mb = Browser.mMe;

				// Trimming makes a field holding only spaces count as empty.
				String title 	= GetBookmarkTitle().trim();
				String url 		= GetBookmarkURL().trim();

				if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(url)) {

					Bookmarks bookmarks = Bookmarks.sMe;
					// A duplicate URL gets an alert and is not added, but it still counts as valid
					// input, so the missing-field alert below is skipped.
					if (bookmarks.FindByURL(url)) {
		                BrowserStatus.ShowErrorAlert(mb.getString(31), 
		                		mb.getString(12), Browser.GetAppAlertIcon(), true);
					} else {
						// ask the browser to add the bookmark
						mb.sendEvent(new Event(mb, 34));
					}
					valid = true;
				}
				
				if (!valid) {
	                BrowserStatus.ShowErrorAlert(mb.getString(31), 
	                		mb.getString(14), Browser.GetAppAlertIcon(), true);
				}

				// The Done event is consumed in every case, so the superclass never sees it.
				return true;

			case kEvent_SelectFolder :
    			// e.data is the folder ID passed to addItem, not the item's position in the menu.
    			mSelectedFolder = e.data;
				return true;

			default :
				break;
		}

		return super.receiveEvent(e);
	}
	
	// Init
	void InitControls() {

		mTitleField = (TextField) getControlWithID(1);
		mURLField = (TextField) getControlWithID(2);
		mFolderMenu = (PopupMenu) getControlWithID(3);
		
		Button done = (Button) getControlWithID(4);
		// Routes Done presses back to this window's receiveEvent as event 34.
		done.setEvent(this, 34);
	}

	void Init(String title, String url) {

		try {
			SetBookmarkTitle(title);
			SetBookmarkURL(url);
			
			setDefaultFolderSelection(null);
			
			// Focus goes to the first empty field, else to the folder menu, replacing the focus
			// that setDefaultFolderSelection just set.
			if (StringUtils.isEmpty(mTitleField.toString()))
				setFocusedChild(mTitleField);
			else if (StringUtils.isEmpty(mURLField.toString()))
				setFocusedChild(mURLField);
			else
				setFocusedChild(mFolderMenu);
				
		} catch (Exception e) {
		}
		
	}

	// Setters & Getters

	void SetBookmarkTitle(String s) {
		mTitleField.setText(s);
	}

	String GetBookmarkTitle() {
		return mTitleField.toString();
	}

	void SetBookmarkURL(String s) {
		mURLField.setText(s);
	}

	String GetBookmarkURL() {
		return mURLField.toString();
	}

	/**
	 * Rebuilds the menu from scratch. Example: folders "Work" (ID 5) and "News" (ID 9) with folder
	 * "News": at i=0 there is no match, so mSelectedFolder becomes 5; at i=1 "News" matches, so
	 * selectionIndex becomes 1 and mSelectedFolder becomes 9. With a null folder, the first
	 * folder's ID is kept.
	 */
	void setDefaultFolderSelection(String folder) {
		Browser mb = Browser.mMe;
		Bookmarks bookmarks = Bookmarks.sMe;
		int folderID = 0;
		int numFolders = bookmarks.NumFolders();
		int selectionIndex = -1;
		String title;

		mFolderMenu.removeAllItems();
		
		if (numFolders != 0) {		
			for (int i=0; i<numFolders; i++) {
				title = bookmarks.GetFolder(i);
				folderID = bookmarks.GetFolderID(i);
				mFolderMenu.addItem(title, kEvent_SelectFolder, folderID, null, this);
				if (selectionIndex == -1 && folder != null && title.equals(folder)) {
					selectionIndex = i;
					mSelectedFolder = folderID;
				} else if (i == 0) {
					mSelectedFolder = folderID;
				}
			}
		} else {
			// no folders yet, so add a placeholder item
			title = mb.getString(7);
			mFolderMenu.addItem(title, kEvent_SelectFolder, -1, null, this);
			mSelectedFolder = -1;
		}

		mFolderMenu.addDivider();
		// "new folder" item, handled by the browser
		title = mb.getString(49);
		// This item targets the browser, not this window, so choosing it never reaches this
		// receiveEvent.
		mFolderMenu.addItem(title, 21, 0, null, mb);

		// When nothing matched, the menu value is left unchanged, while mSelectedFolder still
		// holds the first folder's ID.
		if (selectionIndex >= 0)
			mFolderMenu.setValue(selectionIndex);

		mFolderMenu.show();
		setFocusedChild(mFolderMenu);
	}
	
	int GetSelectedFolder() {
		return mSelectedFolder;
	}
	
	public AddBookmarkWindow() {
		super(true);
	}
}
