package apps.im;

import danger.app.Event;
import danger.ui.Menu;
import danger.ui.ScreenWindow;

public class EditBuddyWindow extends ScreenWindow implements IMResources {

    private static IM mApp;

    final static int kCmd_Save = 1;
    final static int kCmd_Discard = 2;

    EditView mView;

    BuddyRecord mBuddy;

    public final void BuildActionMenu() {
	Menu actionMenu = getActionMenu ();
	actionMenu.removeAllItems();
	actionMenu.addItem (mApp.getString(237), kCmd_Save, 0, null, this).setShortcut ('\u0002');
	actionMenu.addItem (mApp.getString(234), kCmd_Discard, 0, null, this).setShortcut ('.');
    }

    public final boolean receiveEvent (Event e) {
	switch (e.type) {
	case 1:
	    mView.SaveSettings ();
	    CloseWindow ();
	    return true;

	case 2:
	    CloseWindow ();
	    return true;
	}

	return super.receiveEvent (e);
    }

    void CloseWindow () {
	hide ();
	IM.mEditBuddyWindow = null;
	MessengerScreen aw = mApp.ActiveChatWindow ();
	if (null != aw) {
	    aw.show ();
	}
    }

    void Reset () {
	mView.Reset ();
    }

    public EditBuddyWindow (IM a, BuddyRecord br) {
	super ();
	mApp = a;
	mBuddy = br;
	setTitle (mApp.getString(117) + mBuddy.DisplayName());
	setIcon (IM.mSmallAppIcon);

	IMPrefs.RestoreBuddyPrefs (mBuddy);

	mView = new EditView (mApp, mBuddy);
	mView.setPosition (0, 0);
	mView.setActualSize (getWidth (), getHeight ());
	addChild (mView);
	mView.show ();
	mView.Init ();
	BuildActionMenu ();
	setFocusedChild (mView);
    }

}
