package apps.browser;

import danger.SystemStrings;
import danger.app.Event;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.TextField;
import danger.util.Folder;
import danger.util.StringUtils;

public class EditFolderWindow extends DialogWindow
	implements Resources, SystemStrings 
{
	// data

	TextField mTitleField;
	Folder    mEditFolder;
	int       mEditCategoryIndex;
	Button    mDoneButton;

	// events

	static final int kEvent_RemoveFolder	= 100;

	// InitControls
	//
	// Get pointers to controls for later use.

	void
	InitControls()
	{
		mTitleField = (TextField)getControlWithID(3);
		mDoneButton = (Button)(Object)getControlWithID(4);

		Button removeButton = (Button)(Object)getControlWithID(1);
		removeButton.setEvent(this, kEvent_RemoveFolder);
	}


	// Init
	//
	// Initialize the title field.

	void
	Init(int categoryIndex, Folder folder)
	{
		mEditFolder = folder;
		mEditCategoryIndex = categoryIndex;

		SetFolderTitle(mEditFolder.getTitle());
	}


	// SetFolderTitle
	//
	// Set the title field to some text.

	void
	SetFolderTitle(String title)
	{
		mTitleField.setText(title);
	}


	// GetFolderTitle
	//
	// Get the string from the title field.

	String
	GetFolderTitle()
	{
		return mTitleField.toString();
	}

	// CommitChange
	//
	// Rename the folder record to the title field's text.

	boolean
	CommitChange()
	{
		String title = GetFolderTitle();
		Bookmarks db = Bookmarks.sMe;
		// The Folder object is renamed only after the database edit succeeds; on failure it keeps
		// its old title.
		if (db.EditFolder(mEditCategoryIndex, title)) 
		{
			mEditFolder.setTitle(title);
			return true;
		}
		
		return false;
	}
	
	public boolean
	receiveEvent(Event e)
	{
		switch (e.type) 
		{
			case 37:
			{		
				Browser.mMe.GetBookmarkWindow().EditFolder();
				return true;
			}

			case 42:
			{
				updateDoneButtonState();
				return true;
			}
			
			case kEvent_RemoveFolder:
			{
				// send the folder to remove
				Browser.mMe.sendEvent(new Event(Browser.mMe.GetBookmarkWindow(),
												32, 0, 0, mEditFolder));
				// The folder is passed as the event argument to the bookmark window before this
				// dialog hides.
				hide();
				return true;
			}
		}

		return super.receiveEvent(e);
	}
	
	// utilities

	private final void
	updateDoneButtonState()
	{
		String s = mTitleField.toString();
		
		try
		{
			// Done stays disabled while the title is empty or only spaces.
			s = s.trim();
		}
		catch (Exception e) {}
		
		if (StringUtils.isEmpty(s))
			mDoneButton.disable();
		else
			mDoneButton.enable();	
	}


	// overrides

	public void
	show()
	{
		// Focus and button state are set before super.show, so the window first appears in its
		// final state.
		setFocusedChild(mTitleField);
		updateDoneButtonState();
		super.show();
	}
	
	
	// EditFolderWindow
	//
	// Initializing CTOR for EditFolderWindow.
	public
	EditFolderWindow()
	{
		super(true);
	}
}
