/*
 * Renames a folder through a dialog. init points the name field at the old title and filters its
 * input, and on CMD_EDIT a trimmed name that changed and isn't empty is sent to the browse window
 * as a RenameFolderRec before the dialog hides.
 */
package apps.email;

import danger.app.Event;
import danger.ui.TextField;
import danger.util.StringUtils;

public
class EditDialog extends AddDialog
{
    public boolean
    receiveEvent(Event e)
    {
        switch (e.type) {
	case EmailEvents.CMD_EDIT:
	    {
		RenameFolderRec rfr = new RenameFolderRec();
                
		String new_folder = mName.toString();
		new_folder = StringUtils.trimWhitespace(new_folder);

		// An unchanged or blank name just closes the dialog and sends nothing.
		if (!mOldName.equals(new_folder) &&
		    !StringUtils.isEmpty(new_folder)) {
		    rfr.mFromFolder = mOldName;
		    rfr.mToFolder   = new_folder;
        
		    Event n = new Event(mBrowser, 2,
					0, 1, rfr);
		    sendEventToWindow(n);
		}
		hide();
		return true;
	    }
        }
        // Other events go to AddDialog.
        return super.receiveEvent(e);
    }
    void
    init(BrowseWindow browser, String old_name)
    {
	mBrowser = browser;
	mName = (TextField)getDescendantWithID(2);
	mName.setInputFilter(new FolderNameFilter());
	setFocusedChild(mName);

	mOldName = old_name;

	/*
	 * Display original folder title.
	 */
	mName.setText(mOldName);
    }
    

    String mOldName;
}
