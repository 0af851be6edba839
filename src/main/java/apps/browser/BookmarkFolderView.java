/*
 * Folder list of bookmarks in which each item is an Integer bookmark UID, looked up in the shared
 * Bookmarks store when drawn or selected. Items are grouped under view folders matched by title. A
 * view folder is created on first use with the open state saved in the store, and toggling a
 * folder writes the new state back. Backspace and item selection are passed to the window as
 * events. ChangeFolder moves an item after its folder has changed in the store.
 */
package apps.browser;

import danger.app.Event;
import danger.ui.FolderView;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.Folder;
import danger.util.StringUtils;

public class BookmarkFolderView extends FolderView implements Resources {
    
    /**
     * Ordering used by AddItemSorted to place a new UID within its folder.
     */
    static BookmarkIdComparator	sComparator = new BookmarkIdComparator();
    /**
     * Pixel gap between a row's left edge and its text.
     */
    static final int		kIconIndent = 8;

    private final void sendEventToWindow(int type, int data0, int data1, Object data) {
    	sendEventToWindow(new Event(getWindow(), type, data0, data1, data));
    }

    public boolean eventKeyUp(char ch, Event event) {
        // Backspace is handled only while a folder is current; other keys, and Backspace with no
        // folder current, go to FolderView.
        if (('\b' == ch) && (-1 != mCurrentFolder)) {
            if (-1 != mCurrentItem) {
                // delete bookmark
                sendEventToWindow(31, 0, 0, null);
            } 
            else {
                // delete folder
                sendEventToWindow(32, 0, 0, null);
            }
            return true;
        }
        return super.eventKeyUp(ch, event);
    }

    public Folder CreateFolder(String name, boolean open) {
        Folder f = new Folder(name);
        if (open == true) {
            f.setOpen(true);
        }
    	return addFolder(f);
    }

    public void drawItemLine(Pen p, Object item, Rect r, boolean highlightOnly) {
        // Items are bookmark UIDs boxed as Integer by AddItem, AddItemSorted or ChangeFolder.
        Integer id = (Integer)item;
        int indentH = r.left + kIconIndent;
        String text;
    	Bookmarks bookmarks = Bookmarks.sMe;

        Bookmark bookmark = bookmarks.GetBookmarkByUID(id.intValue());
        if (null != bookmark) {
            // draw text truncated at right margin of rect
            text = bookmark.GetTitle();
            // Truncated to the width that remains after the indent.
            text = StringUtils.truncate(text, r.right - indentH, mFontPlain, 2);
        }
        else {
           // A UID with no bookmark in the store is drawn as the literal text "null".
           text = "null";
        }

        p.setFont(mFontPlain);
        p.drawText(indentH, r.top + mAscent, text);
    }
    
    public void selectItem(Object item) {
        Integer a = (Integer)item;
    	Bookmarks bookmarks = Bookmarks.sMe;

        // send the selected bookmark's URL to the window
    	sendEventToWindow(100, 0, 0,
                          bookmarks.GetBookmarkByUID(a.intValue()).GetURL());
    }

    public boolean AddItem(int id, int folder) {
    	Bookmarks bookmarks = Bookmarks.sMe;
        
		// An ID with no folder name makes the store refile the bookmark under the unfiled folder
		// first; if that fails, nothing is added and false is returned.
		String folderName = bookmarks.GetFolderByID(folder);
		if (null == folderName) {
			// add a special unfiled folder
			if (false == AddToUnfiledFolder(id)) {
				return false;
			}
			folderName = Browser.mMe.getString(8);
		}

        // View folders are looked up by title, so the folder is created here on first use.
        Folder f = getFolder(folderName);
        Integer aInt = new Integer(id);
        if (null == f) {
            CreateFolder(folderName, bookmarks.IsFolderOpen(bookmarks.FindFolder(folderName)));
            f = getFolder(folderName);
        }
        f.addItem(aInt);
		invalidate();
        return true;
    }

    public boolean AddItemSorted(int id, int folder) {
    	Bookmarks bookmarks = Bookmarks.sMe;
        
    	// get appropriate folder and insert item
		String title = bookmarks.GetFolderByID(folder);
		// Unlike AddItem, an unknown folder ID is not refiled; nothing is added and false is
		// returned.
		if (null != title) {
			Folder f = getFolder(title);
            Integer aInt = new Integer(id);
            if (null == f) {
                CreateFolder(title, bookmarks.IsFolderOpen(bookmarks.FindFolder(title)));
                f = getFolder(title);
            }
            f.insertItemSorted(sComparator, aInt);
			invalidate();
			return true;
		}

		return false;
    }
    
    
    // Private methods

    boolean AddToUnfiledFolder(int id) {
    	Bookmarks bookmarks = Bookmarks.sMe;
        Bookmark bookmark = bookmarks.GetBookmarkByUID(id);
        boolean success = false;
        int folderID = -1;
        int index = -1;
    	String unfiledName = Browser.mMe.getString(8);

        // find or create the unfiled folder
        index = bookmarks.FindFolder(unfiledName);
        
        try {
			if (index < 0) {
                // add a special unfiled folder
				folderID = bookmarks.AddFolder(unfiledName);
				// Open state is set by index, so the new folder's ID is mapped back to its index.
				bookmarks.SetIsFolderOpen(bookmarks.GetFolderIndexByID(folderID), true);
			} 
            else {
				folderID = bookmarks.GetFolderID(index);
			}

            // move the bookmark to the Unfiled folder
            success = (bookmarks.EditBookmarkByUID(id, bookmark.GetTitle(),bookmark.GetURL(), folderID) >= 0);
		} 
        catch (Exception e) {
			e.printStackTrace();
		}		

        return success;
    }
    
    
    /**
     * Moves the view item for a UID into the folder named by the bookmark's current folder ID in
     * the store. It returns that folder, or null when the item was already there or no view folder
     * has that title. The scan stops once removal and addition are both done.
     */
    Folder ChangeFolder(int Bookmark_uid) {
    	Bookmarks bookmarks = Bookmarks.sMe;
    	Folder newFolder = null;
        
        // Find new folder
		String newTitle = bookmarks.GetFolderByID(bookmarks.GetBookmarkByUID(Bookmark_uid).GetFolder());

        // Remove item from old folder and add to new folder
        boolean removed = false;
        boolean added = false;
        int numFolders = folderCount();
        for (int i = 0; i < numFolders && (!removed || !added); i++) {
            Folder f = getFolder(i);
            int size = f.size();
            for (int j = 0; j < size; j++) {
                Integer aInt = (Integer)f.getItem(j);
                if (Bookmark_uid == aInt.intValue()) {
                    if (newTitle.equals(f.getTitle())) {
                        // Already in the correct folder.
            	        return null;
                    }
                    // Remove from old folder.
                    removeFolderItem(i, j);
                    removed = true;
                    // Only the first match in this folder is removed.
                    break;
                }
            }

            // The target can come before or after the old folder, so this check runs on every
            // folder whether or not the item was removed from it.
            if (!added && newTitle.equals(f.getTitle())) {
                // Add to new folder.
                f.addItem(new Integer(Bookmark_uid));
                newFolder = f;
                added = true;
            }
        }
        return newFolder;
    }
    
    protected void toggleFolder(Folder folder) {
    	Bookmarks bookmarks = Bookmarks.sMe;
        // FolderView flips the state first, so isOpen() below reads the new state; the store is
        // updated only if it has a folder with that title.
        super.toggleFolder(folder);
        if (folder != null) {
            int index = bookmarks.FindFolder(folder.getTitle());
            if (index >= 0) {
                bookmarks.SetIsFolderOpen(index, folder.isOpen());
            }
        }
    }
    
    // Constructor and initializer
    
    public BookmarkFolderView() {
        // drawItemLine depends on mFontPlain and mAscent, so they are set before any drawing.
        mFontPlain = Font.findSystemFont();
        mFontBold = Font.findBoldSystemFont();
        mAscent = mFontPlain.getAscent();

        setHasBorder(false);
        setHasScrollbar(true);
    }

}
