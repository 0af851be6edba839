package apps.registration;

import danger.app.Event;
import danger.ui.Button;

public class AcceptLicensePanel extends RegistrationPanel
{
	public void onDecoded() 
	{
		mNextButton = (Button) getChildWithID(77);
	}

	/**
	 * Sets state 9 before asking the app to create the account; the app reads everything from the
	 * shared sAccountInfo.
	 */
	public void showNextPanel()
	{
		setState(9);
		
		// send an event to the app object to actually create the account.
		// all client data is now in CreateAccountInfo object sAccountInfo.
		
		sendEvent(new Event(RegistrationApp.sInstance,
				RegistrationCommands.kCmd_CreateAccount, 0, 0, sAccountInfo));
	}
	
	public void showPreviousPanel()
	{
		setState(7);
	}

	public void restore()
	{
		setFocusedChild(mNextButton);
	}
	
	private Button					mNextButton;
}
