package apps.browser;

import danger.SystemStrings;
import danger.app.Event;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.PopupMenu;
import danger.ui.TextField;
import danger.util.StringUtils;

public class EditBookmarkWindow extends DialogWindow
	implements Resources, SystemStrings
{
	// data

	TextField mTitleField;
	TextField mURLField;
	PopupMenu mFolderMenu;
	int       mEditBookmark;
	int       mSelectedFolder;
	String    mOldURL;

	// events

	static final int kEvent_SelectFolder	= 100;
	static final int kEvent_RemoveBookmark = 200;

	// EditBookmarkWindow
	//
	// Generic modal window Event handling.

	public boolean
	receiveEvent(Event e)
	{
		switch (e.type)
		{
			// Validates before committing. The trimmed title and the URL must be non-empty, and a
			// changed URL must not already be bookmarked. A failure consumes the event without
			// reposting it.
			case 35:
			{
				Browser browser = Browser.mMe;

				String bookmarkTitle = GetBookmarkTitle().trim();
				String bookmarkURL = GetBookmarkURL();

				if (StringUtils.isEmpty(bookmarkTitle) || StringUtils.isEmpty(bookmarkURL))
				{
					BrowserStatus.ShowErrorAlert (browser.getString(31), browser.getString(14), Browser.GetAppAlertIcon(), true);
					return true;
				}

				// Comparing against mOldURL lets an edit that keeps the same URL pass the
				// duplicate check.
				if (!bookmarkURL.equals(mOldURL) && Bookmarks.sMe.FindByURL(bookmarkURL))
				{
					BrowserStatus.ShowErrorAlert (browser.getString(31), browser.getString(12), Browser.GetAppAlertIcon(), true);
					return true;
				}

				// send the "real" event now so the hide will progress properly.
				// the event has to be on the queue before the hide is called otherwise the contextdata windows will
				// have a conflict (the edit bookmark window needs the original data and it gets closed by the action
				// event.
				
				browser.sendEvent( new Event(browser, 35) );
				return true;
			}

			case kEvent_SelectFolder:
			{
				mSelectedFolder = e.data;
				return true;
			}

			case kEvent_RemoveBookmark:
			{	
				// we are going to delete the current bookmark.  get the object so we can send it to the
				// caller to delete it
				
				Bookmarks bookmarks = Bookmarks.sMe;
				// The bookmark object travels as the event argument so the bookmark window can act
				// on it. The dialog hides after the event is queued.
				Bookmark deleteMe = bookmarks.GetBookmarkByUID(mEditBookmark);
				Browser.mMe.sendEvent( new Event(Browser.mMe.GetBookmarkWindow(), 31, 0, 0, deleteMe) );
				hide();
				return true;
			}
		}

		return super.receiveEvent(e);
	}


	// InitControls
	//
	// Get pointers to controls for later use.

	void
	InitControls()
	{
		// Control IDs 1 to 5 must match the dialog layout. The remove and OK buttons send their
		// events to this window.
		mTitleField = (TextField)getControlWithID(2);
		mURLField = (TextField)getControlWithID(3);
		mFolderMenu = (PopupMenu)getControlWithID(4);

		Button removeButton = (Button)(Object)getControlWithID(1);
		removeButton.setEvent(this, kEvent_RemoveBookmark);

		Button okButton = (Button)(Object)getControlWithID(5);
		okButton.setEvent(this, 35);

	}


	// Init
	//
	// Initialize the title, URL and folder fields.

	void
	Init(int bookmarkUID)
	{
		mEditBookmark = bookmarkUID;

		try
		{
			Bookmarks bookmarks = Bookmarks.sMe;
			Bookmark currentBookmark = bookmarks.GetBookmarkByUID(mEditBookmark);

			// The original URL is kept for the duplicate check in receiveEvent. If the lookup
			// throws, the exception is swallowed and the fields keep their old text.
			mOldURL = currentBookmark.mURL;
			SetBookmarkTitle(currentBookmark.mTitle);
			SetBookmarkURL(mOldURL);
			
			setDefaultFolderSelection();
		}
		catch (Exception ex) { }
	}

	void
	setDefaultFolderSelection()
	{
		try
		{
			Bookmarks bookmarks = Bookmarks.sMe;
			Bookmark currentBookmark = bookmarks.GetBookmarkByUID(mEditBookmark);
			String currentFolder = bookmarks.GetFolderByID(currentBookmark.mFolder);

			UpdateFolders(currentFolder);
		}
		catch (Exception ex) { }	
	}



	// SetBookmarkTitle
	//
	// Set the title field to some text.

	void
	SetBookmarkTitle(String title)
	{
		mTitleField.clear();
		mTitleField.insert(title);
	}


	// GetBookmarkTitle
	//
	// Get the string from the title field.

	String
	GetBookmarkTitle()
	{
		return mTitleField.toString();
	}


	// SetBookmarkURL
	//
	// Set the URL field to some text.

	void
	SetBookmarkURL(String url)
	{
		mURLField.clear();
		mURLField.insert(url);
	}


	// GetBookmarkURL
	//
	// Get the string from the URL field.

	String
	GetBookmarkURL()
	{
		return mURLField.toString();
	}
	
	
	// UpdateFolders
	//
	// Generate the list of folders based on the set of currently existing bookmark
	// folders. Optionally select the one folder whose name matches an input title.

	void
	UpdateFolders(String selectedFolderTitle)
	{
		Browser browser = Browser.mMe;
		Bookmarks db = Bookmarks.sMe;
		int folderCount = db.NumFolders();
		int menuIndex = -1;

		mFolderMenu.removeAllItems();

		// With no folders, a single placeholder item with ID -1 is shown and selected.
		if (folderCount == 0)
		{			
			mFolderMenu.addItem(browser.getString(7), kEvent_SelectFolder, -1, null, this);
			mSelectedFolder = -1;
		}
		else
		{
			for (int index = 0; index < folderCount; index++)
			{
				String folderTitle = db.GetFolder(index);
				int folderID = db.GetFolderID(index);
				mFolderMenu.addItem(folderTitle, kEvent_SelectFolder, folderID, null, this);
				
				// The first matching title wins. Otherwise the first folder becomes the default
				// selection, but the menu's shown value is left unset.
				if (menuIndex == -1 && selectedFolderTitle != null && folderTitle.equals(selectedFolderTitle))
				{
					// select this folder
					
					menuIndex = index;
					mSelectedFolder = folderID;
				}
				else if (0 == index)
				{
					// select the first as the default
					
					mSelectedFolder = folderID;
				}
			}
		}

		mFolderMenu.addDivider();
		mFolderMenu.addItem(browser.getString(49), 21, 0, null, browser);

		// Menu positions equal folder indexes because the folders are added in order before the
		// divider.
		if (menuIndex >= 0)
			mFolderMenu.setValue(menuIndex);

		mFolderMenu.show();
		setFocusedChild(mFolderMenu);
	}


	// GetSelectedFolder
	//
	// Return the UID of the selected bookmark folder.

	int
	GetSelectedFolder()
	{
		return mSelectedFolder;
	}


	// CommitBookmark
	//
	// Edit the current bookmark with the text fields and selected folder, and
	// return the new bookmark UID.

	int
	CommitBookmark()
	{
		String title = GetBookmarkTitle();
		String url = GetBookmarkURL();

		Bookmarks db = Bookmarks.sMe;

		// mSelectedFolder holds the last SelectFolder choice, or the default picked in
		// UpdateFolders.
		return db.EditBookmarkByUID(mEditBookmark, title, url, mSelectedFolder);
	}


	// EditBookmarkWindow
	//
	// Initializing CTOR for EditBookmarkWindow.

	public
	EditBookmarkWindow()
	{
		super(true);
	}
}
