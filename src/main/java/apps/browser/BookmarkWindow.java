/*
 * Presents the browser's bookmarks as folders of bookmark UIDs in a folder view, and turns menu
 * commands, alert confirmations and edit-window results into changes to both the shared Bookmarks
 * store and that view. The view is built from Bookmarks.sMe, and the store's modified flag decides
 * whether the next paint rebuilds it. Methods here that change the store also patch the view
 * directly. Deletions take two passes: the first call shows an alert whose confirm control posts
 * the same event type back with data 1, and that second pass does the removal. EditBookmark relies
 * on ShowEditBookmarkWindow having stored the bookmark UID in mEditBookmarkID first.
 */
package apps.browser;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.ui.AlertWindow;
import danger.ui.Menu;
import danger.ui.Pen;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;
import danger.util.Folder;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.util.Comparator;

public class BookmarkWindow extends ScreenWindow implements Resources, SystemStrings, ResourceIDs
{
	/**
	 * Must run before the other methods, since it binds mFolderView and mNoBookmarkMessageField by
	 * descendant ID. It builds the view and then clears the store's modified flag, so the next
	 * paint does not rebuild it a second time.
	 */
	void Init()
	{
		Browser mMe = Browser.mMe;
		
		// Every action menu item starts with the Browser as listener; adjustActionMenuState later
		// re-adds some items with this window as listener instead.
		getActionMenu().setListenerForAllItems(mMe);
		
		mFolderView = (BookmarkFolderView)getDescendantWithID(1);
		mNoBookmarkMessageField = (StaticText)getDescendantWithID(2);
		
		// add bookmarks
		ReBuildFolderView();
		
		// clear the modified flag
		if (Bookmarks.sMe.IsModified())
			Bookmarks.sMe.SetModified(false);
	}
	
	// Fill in bookmark folder view here
	void ReBuildFolderView()
	{
		// Drops all view content and recreates it from the store. Folders are created before
		// bookmarks so that each AddBookmark call finds its folder.
		Bookmarks sMe = Bookmarks.sMe;
		
		int bookmarkCount = sMe.NumBookmarks();
		int folderCount = sMe.NumFolders();
		
		// clear folder view if necessary
		mFolderView.removeAll();
		
		// add folders
		for (int i = 0; i < folderCount; i++)
		{
			// A null folder name becomes an empty string, so CreateFolder always gets a title.
			String folder = sMe.GetFolder(i);
			if (folder == null)
				folder = "";
			mFolderView.CreateFolder(folder, sMe.IsFolderOpen(i));
		}
		
		// add bookmark titles
		for (int i = 0; i < bookmarkCount; i++)
			AddBookmark(sMe.GetRecordUID(i), sMe.GetBookmark(i).mFolder);
		
		// With no folders and no bookmarks, the message field replaces the view.
		if (folderCount > 0 || bookmarkCount > 0)
		{
			mFolderView.show();
			mNoBookmarkMessageField.hide();
		}
		else
		{
			mFolderView.hide();
			mNoBookmarkMessageField.show();
		}
	}
	
	public boolean receiveEvent(Event event)
	{
		boolean consumed = true;
		
		switch(event.type)
		{
			// The data field selects the pass: 0 makes RemoveBookmark show the confirmation alert,
			// and any other value removes at once. A null argument means the current selection.
			case 31:
			{
				Bookmark bookmark = (Bookmark)event.argument;
				boolean skipWarning = (event.data == 0);
				RemoveBookmark(bookmark, skipWarning);
				break;
			}
			case 32:
			{
				Folder folder = (Folder)event.argument;
				boolean skipWarning = (event.data == 0);
				RemoveFolder(folder, skipWarning);
				break;
			}
			// The argument is the URL to open; null falls back to the selected bookmark in
			// BookmarkGotoURL.
			case kEvent_BookmarkGotoURL:
			{
				String url = (String)event.argument;
				BookmarkGotoURL(url);
				break;
			}
			default:
				consumed = super.receiveEvent(event);
		}
		
		return consumed;
	}
	
	boolean AddBookmark(int bookmarkID, int folderID)
	{
		// Adding to an empty, hidden view first swaps the message field for the view.
		if (!mFolderView.isVisible())
		{
			mFolderView.show();
			mNoBookmarkMessageField.hide();
		}
		
		// add bookmark
		return mFolderView.AddItem(bookmarkID, folderID);
	}
	
	/**
	 * Same as AddBookmark, but the view places the item in sorted position instead of appending
	 * it.
	 */
	boolean AddBookmarkSorted(int bookmarkID, int folderID)
	{
		if (!mFolderView.isVisible())
		{
			mFolderView.show();
			mNoBookmarkMessageField.hide();
		}
		
		// add bookmark
		return mFolderView.AddItemSorted(bookmarkID, folderID);
	}
	// ----------------------------------------------------------------
	// Bookmark commands
	// ----------------------------------------------------------------
	
	/* private */ void ShowEditBookmarkWindow()
	{
		EditBookmarkWindow tw = Browser.mMe.GetEditBookmarkWindow();
		if (!tw.isVisible())
		{
			// The UID is captured only when the edit window is not already open, so a second
			// request keeps the first target. It is -1 if a folder or nothing is selected.
			mEditBookmarkID = GetSelectedBookmark();
			tw.Init(mEditBookmarkID);
			tw.show();
		}
	}
	
	/* private */ void EditBookmark()
	{
		EditBookmarkWindow ebw = Browser.mMe.GetEditBookmarkWindow();
		
		Bookmarks sMe = Bookmarks.sMe;
		Bookmark originalBookmark = sMe.GetBookmarkByUID(mEditBookmarkID);
		String old_title = originalBookmark.GetTitle();
		int old_folderID = originalBookmark.GetFolder();
		
		// A result of -1 means nothing changed, and the edit window stays open.
		if (ebw.CommitBookmark() == -1)
		{
			// no change
		}
		else
		{		
			Bookmark bookmark = sMe.GetBookmarkByUID(mEditBookmarkID);
			// Set by ChangeFolder only when the bookmark moved; otherwise the bookmark's current
			// folder is looked up by its title.
			Folder cachedFolder = null;
			
			// if the folder has changed, update the bookmark folder view
			if (old_folderID != bookmark.mFolder)
			{
				// change folder
				cachedFolder = mFolderView.ChangeFolder(mEditBookmarkID);
			}
			
			// update bookmarkFolderView item
			if (cachedFolder == null)
				cachedFolder = mFolderView.getFolder(sMe.GetFolderByID(bookmark.mFolder));
			
			// Selection is restored only inside an open folder. The scan compares each Integer
			// item to the UID; for example, items 7, 12, 3 and UID 12 give index 1 and
			// setSelection(folderIndex, 1).
			if (cachedFolder.isOpen())
			{
				// find folder index & highlight item within folder
				int folderIndex = mFolderView.getFolderIndex(cachedFolder.getTitle());
				
				// find bookmark index of mEditBookmarkID
				int bookmarkIndex = -1;
				for (int i = 0, count = cachedFolder.size(); i < count; i++)
				{
					Object item = cachedFolder.getItem(i);
					if (((Integer)item).intValue() == mEditBookmarkID)
					{
						bookmarkIndex = i;
						break;
					}
				}
				
				if (bookmarkIndex != -1)
					mFolderView.setSelection(folderIndex, bookmarkIndex);
			}
			
			ebw.hide();
		}
	}
	
	// main call to remove a bookmark: verify that the user would like do this.
	/* private */ void RemoveBookmark(Bookmark bookmark, boolean skipAlert)
	{
		Bookmarks sMe = Bookmarks.sMe;
		// A true flag only shows the alert; its confirm control posts event 31 with data 1, which
		// arrives here with the flag false and performs the removal.
		if (skipAlert)
		{
			Browser mMe = Browser.mMe;
			
			// resolve bookmark to delete
			int mRemoveBookmarkID = -1;
			Bookmark target = bookmark;
			if (bookmark == null)
			{
				// remove current selection
				Integer item = (Integer)mFolderView.getSelection();
				// With no bookmark argument, the selection must be a bookmark UID; the Integer
				// cast assumes that.
				mRemoveBookmarkID = item.intValue();
				target = sMe.GetBookmarkByUID(mRemoveBookmarkID);
			}
			
			// display alert
			AlertWindow aw = mMe.getAlert(48, this);
			aw.setMessageFormatText(target.GetTitle());
			// The event carries the original argument, so when it is null the confirm pass reads
			// the selection again.
			aw.setEventForControlWithID(1, new Event(this, 31, 0, 1, bookmark));
			aw.show();
		}
		else
		{
			int mRemoveBookmarkID = -1;
			// A given bookmark is located by its UID inside its own folder, which is found through
			// its folder title.
			if (bookmark != null)
			{
				// remove bookmark
				mRemoveBookmarkID = sMe.GetRecordUID(sMe.Find(bookmark));
				
				// remove item from the bookmark view
				String folderString = sMe.GetFolderByID(bookmark.mFolder);
				int folderIndex = mFolderView.getFolderIndex(folderString);
				Folder folder = mFolderView.getFolder(folderIndex);
				for (int i = 0, n = folder.size(); i < n; i++)
				{
					Integer viewItem = (Integer)folder.getItem(i);
					if (viewItem.intValue() == mRemoveBookmarkID)
					{
						mFolderView.removeFolderItem(folderIndex, i);
						break;
					}
				}
			}
			else
			{
				// remove current selection
				Integer selection = (Integer)mFolderView.getSelection();
				mRemoveBookmarkID = selection.intValue();
				Bookmark bk = sMe.GetBookmarkByUID(mRemoveBookmarkID);
				String folder = sMe.GetFolderByID(bk.mFolder);
				if (folder != null)
					mFolderView.removeFolderItem(folder, selection);
			}
			// The store entry is removed only after the view item, using the UID resolved by
			// either branch.
			sMe.RemoveBookmarkByUID(mRemoveBookmarkID);
		}
	}
	
	// ----------------------------------------------------------------
	// Folder commands
	// ----------------------------------------------------------------
	
	// ensure that there are still folders available and show the Add Folder window
	/* private */ void ShowAddFolderWindow()
	{
		
		Browser mMe = Browser.mMe;
		Bookmarks sMe = Bookmarks.sMe;
		AddFolderWindow afw = mMe.GetAddFolderWindow();
		
		// verify that the maximum number of folders has not been reached
		int numFolders = sMe.NumFolders();
		final int kMaxFolders = BrowserInfo.getMaxBookmarkFoldersCount();
		// The same limit is checked again in AddFolder before a folder is created.
		if (numFolders >= kMaxFolders)
		{
			String foldersMaxedMsg = StringFormat.fromRsrc(22, String.valueOf(kMaxFolders));
			BrowserStatus.ShowErrorAlert(mMe.getString(21),
														foldersMaxedMsg,
														Browser.GetAppAlertIcon(),
														true);
		}
		else
		{
			// show AddFolderWindow
			if (!afw.isVisible())
			{
				afw.Init();
				afw.show();
			}
		}
	}
	
	// get the name of the new folder and add it to the list
	/* private */ void AddFolder()
	{
		Browser mMe = Browser.mMe;
		Bookmarks sMe = Bookmarks.sMe;
		AddFolderWindow afw = mMe.GetAddFolderWindow();
		
		// verify that the maximum number of folders has not been reached
		int numFolders = sMe.NumFolders();
		int kMaxFolders = BrowserInfo.getMaxBookmarkFoldersCount();
		if (numFolders >= kMaxFolders)
		{
			String foldersMaxedMsg = StringFormat.fromRsrc(22, String.valueOf(kMaxFolders));
			BrowserStatus.ShowErrorAlert(mMe.getString(21),
														foldersMaxedMsg,
														Browser.GetAppAlertIcon(),
														true);
			return;
		}
		
		// verify that the folder name is not empty
		String title = afw.GetFolderTitle();
		// Whitespace-only titles are rejected as well as empty ones.
		if (StringUtils.isEmpty(title.trim()))
		{
			BrowserStatus.ShowErrorAlert(mMe.getString(31), 
														mMe.getString(13), 
														Browser.GetAppAlertIcon(), 
														true);
			return;
		}
		
		// verify that no folder with this name exists
		else if (sMe.FindFolder(title) >= 0)
		{
			String folderDupMsg = mMe.getString(11);
			folderDupMsg = StringFormat.fromRsrc(9, folderDupMsg);
			BrowserStatus.ShowErrorAlert(mMe.getString(31),
														folderDupMsg,
														Browser.GetAppAlertIcon(),
														true);
			afw.ResetFocus();
		}
		else
		{
			// The new folder is marked open in both the store and the view, so they agree.
			int folderID = sMe.AddFolder(title);
			int folderIndex = sMe.GetFolderIndexByID(folderID);
			sMe.SetIsFolderOpen(folderIndex, true);
			
			Folder folder = mFolderView.CreateFolder(title, true);
			
			afw.hide();
			
			// possibly resort folders
			if (folder != null)
			{
				// Folders are re-sorted by case-insensitive title only when the store's sort
				// setting is on.
				if (sMe.GetSortFolders())
					mFolderView.sortFolders(sFolderComparator);
				
				// An open edit window gets the new folder list; otherwise an open add-bookmark
				// window defaults to the new folder.
				EditBookmarkWindow ebw = mMe.GetEditBookmarkWindow();
				if (ebw.isVisible())
				{
					ebw.UpdateFolders(title);
				}
				else
				{
					AddBookmarkWindow abw = mMe.GetAddBookmarkWindow();
					if (abw.isVisible())
						abw.setDefaultFolderSelection(title);
				}
				
				if (!mFolderView.isVisible())
				{
					mFolderView.show();
					mNoBookmarkMessageField.hide();
				}
				
				if (isVisible())
				{
					// A bookmark index of -1 highlights the folder row itself.
					int folderIndex2 = mFolderView.getFolderIndex(folder);
					mFolderView.setSelection(folderIndex2, -1);
				}
			}
		}
	}
	
	/* private */ void ShowEditFolderWindow()
	{
		
		EditFolderWindow efw = Browser.mMe.GetEditFolderWindow();
		if (!efw.isVisible())
		{
			Bookmarks sMe = Bookmarks.sMe;
			BookmarkFolderView kFolderView = mFolderView;
			Folder folder = (Folder)kFolderView.getSelection();
			// The edit window gets the folder's store index, found by title, along with the view
			// folder.
			efw.Init(sMe.FindFolder(folder.getTitle()), folder);
			efw.show();
		}
	}
	
	/* private */ void EditFolder()
	{
		Browser mMe = Browser.mMe;
		EditFolderWindow efw = mMe.GetEditFolderWindow();
		
		// verify that the folder name is not empty
		String title = efw.GetFolderTitle();
		if (StringUtils.isEmpty(title.trim()))
		{
			BrowserStatus.ShowErrorAlert(mMe.getString(31), 
														mMe.getString(13), 
														Browser.GetAppAlertIcon(), 
														true);
			
			return;
		}
		
		// False leads to the duplicate-name message. The window is hidden in both cases, and the
		// view is re-sorted only on success.
		boolean updateFolders = efw.CommitChange();
		efw.hide();
		
		if (!updateFolders)
		{
			String folderDupMsg = mMe.getString(11);
			folderDupMsg = StringFormat.fromRsrc(10, folderDupMsg);
			BrowserStatus.ShowErrorAlert(mMe.getString(31),
														folderDupMsg,
														Browser.GetAppAlertIcon(),
														true);
		}
		else
		{
			// re-sort the folders
			if (Bookmarks.sMe.GetSortFolders())
				mFolderView.sortFolders(sFolderComparator);
		}
	}
	
	/* private */ void RemoveFolder(Folder cachedFolder, boolean skipAlert)
	{
		// A null argument falls back to the current selection; a bookmark selection fails the
		// Folder cast.
		if (cachedFolder == null)
			cachedFolder = (Folder)mFolderView.getSelection();
		
		if (cachedFolder == null)
		{
			// nothing selected
			return;
		}
		
		if (skipAlert)
		{
			AlertWindow aw = Browser.mMe.getAlert(73, this);
			aw.setMessageFormatText(cachedFolder.getTitle());
			aw.setEventForControlWithID(1, new Event(this, 32, 0, 1, cachedFolder));
			aw.show();
		}
		else
		{
			Bookmarks sMe = Bookmarks.sMe;
			String folder = cachedFolder.getTitle();
			
			// remove from bookmarks data
			int folderIndex = sMe.FindFolder(folder);
			if (folderIndex != -1)
			{
				// The folder ID is read before RemoveFolder drops that index, then used to remove
				// the folder's bookmarks.
				int folderID = sMe.GetFolderID(folderIndex);
				// remove bookmarks contained in folder from data structure
				sMe.RemoveFolder(folderIndex);
				sMe.RemoveBookmarksOfFolder(folderID);
			}
			// remove from bookmark folders view
			mFolderView.removeFolder(folder);
			
			// Once the last folder is gone, the message field replaces the view.
			if (mFolderView.folderCount() == 0)
			{
				mFolderView.hide();
				mNoBookmarkMessageField.show();
			}
		}
	}
	
	/* private */ void BookmarkGotoURL(String url)
	{
		if (url == null)
		{
			// With no bookmark selected, GetSelectedBookmark returns -1.
			int bookmarkID = GetSelectedBookmark();
			Bookmark bookmark = Bookmarks.sMe.GetBookmarkByUID(bookmarkID);
			if (bookmark != null)
				url = bookmark.GetURL();
		}
		
		// hide bookmark window before displaying bookmark
		hide();
		Browser.mMe.GotoURL(url, false, false);
	}
	
	int GetSelectedBookmark()
	{
		// Selections are either Integer bookmark UIDs or Folder objects, so any other value yields
		// -1.
		Object selection = mFolderView.getSelection();
		if (selection instanceof Integer)
			return ((Integer)selection).intValue();
		else
			return -1;
	}
	
	public void hide()
	{
		super.hide();
		// Every hide, including the one before opening a URL, also hides the Browser's title bar
		// icon.
		Browser.mMe.hideTitleBarIcon();
	}
	
	public void paint(Pen pen)
	{
		
		// The flag is cleared before rebuilding, so store changes made elsewhere trigger one
		// rebuild on the next paint.
		if (Bookmarks.sMe.IsModified())
		{
			Bookmarks.sMe.SetModified(false);
			ReBuildFolderView();
		}
		
		super.paint(pen);
	}
	
	public void adjustActionMenuState()
	{
		
		Browser mMe = Browser.mMe;
		ResourceDatabase rdb = mMe.getResources();
		
		Object selection = mFolderView.getSelection();
		
		Menu actionMenu = getActionMenu();
		
		// All four optional items are removed first, so each call leaves exactly one pair in the
		// menu.
		actionMenu.removeItemWithID(2);
		actionMenu.removeItemWithID(3);
		actionMenu.removeItemWithID(4);
		actionMenu.removeItemWithID(5);
		
		// offer different menu items depending on whether a bookmark or a folder is selected
		if (selection != null && !(selection instanceof Folder))
		{
			// A bookmark selection gets items 4 and 5; a folder or no selection gets items 2 and
			// 3. The first item of each pair goes to the Browser and the second to this window.
			actionMenu.addItemFromResource(rdb, 50, 4, 0, null, mMe);
			actionMenu.addItemFromResource(rdb, 50, 5, 0, null, this);
		}
		else
		{
			actionMenu.addItemFromResource(rdb, 50, 2, 0, null, mMe);
			actionMenu.addItemFromResource(rdb, 50, 3, 0, null, this);
		}
	}
	
	public boolean eventWidgetUp(int eventType, Event event)
	{
		boolean consumed = true;
		
		switch (eventType)
		{
			default:
				consumed = super.eventWidgetUp(eventType, event);
				break;
			// For event type -3 the window hides only when the superclass did not consume it, and
			// the event is still reported as consumed.
			case -3:
				if (!super.eventWidgetUp(eventType, event))
					hide();
				break;
		}
		
		return consumed;
	}
	
	/**
	 * Used by both AddFolder and EditFolder, so folder order stays the same after either one.
	 */
	static final Comparator sFolderComparator =
		Folder.CASE_INSENSITIVE_TITLE_COMPARATOR;
	
	/**
	 * A window-local event type, handled in receiveEvent.
	 */
	static final int kEvent_BookmarkGotoURL = 100;
	
	static final boolean _DEBUG = false;
	
	// fields
	
	BookmarkFolderView mFolderView;
	StaticText mNoBookmarkMessageField;
	
	/**
	 * Set in ShowEditBookmarkWindow and read by EditBookmark after the edit window commits.
	 */
	int mEditBookmarkID;
}
