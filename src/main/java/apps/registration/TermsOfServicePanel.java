/*
 * Terms-of-service step between the time zone and accept-license states. It offers a view-license
 * command that opens a license window, and on restore focus goes to Next.
 */
package apps.registration;

import danger.SystemStrings;
import danger.app.Event;
import danger.internal.DangerLicenseWindow;
import danger.ui.Button;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;

public class TermsOfServicePanel extends RegistrationPanel implements SystemStrings
{
    public void onDecoded() 
    {
        mNextButton = (Button)getChildWithID(kTermsOfServicePanelNextButtonID);
    }

	public boolean receiveEvent(Event evt) {
		switch (evt.type)
		{
		case 1011: // view license
			// The license window is built only on the first view-license event and reused
			// afterwards. Its action menu gets clones of the parent window's menu items, all
			// pointing at this panel, so choosing one there is handled by this panel's
			// receiveEvent.
			if (mLicenseWindow == null) {
				mLicenseWindow = new DangerLicenseWindow(true);
				
				// Duplicate the action menu from the parent window
				Menu menu = mLicenseWindow.getActionMenu();
				Menu pwMenu = ((ScreenWindow)getWindow()).getActionMenu();
				for (int i = 0; i < pwMenu.itemCount(); i++) {
					MenuItem item = (MenuItem) pwMenu.getItem(i).clone();
					menu.addItem(item);
				}
				menu.setListenerForAllItems(this);
			}
			mLicenseWindow.show();
			return true;
		}
		return super.receiveEvent(evt);
	}

    public void showNextPanel()
    {
        setState(kAcceptLicenseState);
    }

    public void showPreviousPanel()
    {
        setState(kTimezoneState);
    }

    public void restore()
    {
        setFocusedChild(mNextButton);
    }

    private Button mNextButton;
    private DangerLicenseWindow mLicenseWindow;
}
