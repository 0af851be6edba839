/*
 * Full-screen window that hosts a PrefsView and offers save and discard in its action menu. Both
 * commands hide the window and clear IM.mPrefsWindow, and save writes only when the view reports
 * changes.
 */
package apps.im;

import danger.app.AppResources;
import danger.app.Event;
import danger.ui.Menu;
import danger.ui.ScreenWindow;

public class PrefsWindow extends ScreenWindow
    implements IMResources, AppResources
{
    // Locals.
    
	static final int		kCmd_Save = 1;
	static final int		kCmd_Discard = 2;
	
	private static IM		mApp;
	
	PrefsView				mView;

	public final void BuildActionMenu()
	{
    	Menu actionMenu = getActionMenu();

    	actionMenu.removeAllItems();

		actionMenu.addItem(mApp.getString(238), kCmd_Save, 0, null, this).setShortcut('\2');
		actionMenu.addItem(mApp.getString(235), kCmd_Discard, 0, null, this).setShortcut('.');
	}
	
    public final boolean receiveEvent(Event event) 
    {
        switch (event.type)
        {
        	case kCmd_Save :
            	// When nothing changed, saving is skipped, so unedited preferences and pending
            	// unblocks are not rewritten.
            	if (mView.Changed())
            		mView.SaveSettings();
            	// falls through to close the window
        	case kCmd_Discard :
                hide();         
                IM.mPrefsWindow = null;
                return true;
        }
        return super.receiveEvent(event);
    }
    
    void Reset()
    {
    	mView.Reset();
    }
                      
	public PrefsWindow(IM app)
	{
		mApp = app;
		setTitle(app.getString(111));
		setIcon(IM.mSmallAppIcon);
		mView = new PrefsView();
		mView.setPosition(0, 0);
		// The view is sized to the window before Init, because Init lays out its controls from
		// getWidth.
		mView.setActualSize(getWidth(), getHeight());
		addChild(mView);
		mView.show();
		mView.Init(mApp);
		BuildActionMenu();
		setFocusedChild(mView);
	}
}
