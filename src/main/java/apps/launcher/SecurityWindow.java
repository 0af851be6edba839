/*
 * Provides the security settings window around a SecurityView holding the key guard delay, key
 * guard message and luggage tag controls. save writes the delay and the tag to system storage, and
 * revert reloads them into the view. createAndShow fills the view's controls from current settings
 * before the first display.
 */
package apps.launcher;

import danger.PartnerStrings;
import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.internal.BitmapIDs;
import danger.system.Preferences;
import danger.system.SysApp;

class SecurityWindow extends ModuleWindow implements LauncherResources, SystemStrings, PartnerStrings, ResourceIDs,
		                                        BitmapIDs, LauncherCommands, LauncherResourceEvents {
    final static int EVENT_CANCEL = 1;

    SecurityView mView;

    int getPrefsSubMenuItemID() {
        return 6;
    }

	public static ModuleWindow createAndShow()
	{
        SecurityWindow	win = new SecurityWindow();
		win.mView.updateControls();
        win.show();
		return win;
	}
    public boolean receiveEvent(Event ev) {
        switch (ev.type) {
        case 32775:
	    	hide();
            return true;
        }
        return super.receiveEvent(ev);
    }

    final boolean save() {
	    // A delay of -1 means the key guard is off
	    SysApp.setKeyGuardEnabled(mView.mKeyGuardDelayValue != -1);

		SysApp.setKeyGuardDelay(mView.mKeyGuardDelayValue);
	    
	    // The tag text is stored under preference key LTAG, which revert reads back.
	    Preferences.setStringValue(
								"LTAG",
								mView.mLuggageTag.getLuggageTagText());
		return true;
	}

    /**
     * Restores the stored delay, original message and stored tag into the view first, so even when
     * it then returns false with alert 204, because mUnrevertableChanges is set, the fields are
     * already reset.
     */
    boolean revert()
    {
	    mView.mKeyGuardDelayValue = SysApp.getKeyGuardDelay();
	    mView.mKeyGuardMessageTextField.setText(mView.mOrigSleepText);
        mView.mLuggageTag.setLuggageTagText(
			Preferences.getStringValue("LTAG"));

    // Keep the stored keyguard message in sync with the text field
    Preferences.setStringValue("UMSG",
									mView.mKeyGuardMessageTextField.toString()); 
	    
		if (mView.mUnrevertableChanges) 
		{
			Launcher.sMe.showAlert(204,this);
			return false;
		}        	
		return true;    	
    }
    
    public SecurityWindow() {
        super();
        setTitle(Launcher.sMe.getString(114));
        setIcon(Launcher.sMe.getBitmap(25));

        mView = new SecurityView();
        mView.setPosition(0, 0);
        mView.setActualSize(getWidth(), getHeight());
        addChild(mView);
        // init runs only after the view is sized to the window and added.
        mView.init();
        mView.show();
        setFocusedChild(mView);

        setupEditTextCancelMenu();
    }
}
