/*
 * Base for every registration screen. receiveEvent routes navigation, emergency-call, support and
 * text-change commands to overridable hooks, and forwards both finish commands to RegistrationApp.
 * Subclasses move between screens through setState, which asks the parent RegistrationWindow to
 * switch, and share entered data through the static sAccountInfo; validateUsername and
 * validatePassword return kValidField or an error code that showErrorAlert turns into a message.
 */
package apps.registration;

import danger.PartnerStrings;
import danger.SystemStrings;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.io.ServiceObjects.CreateAccountInfo;
import danger.ui.AlertWindow;
import danger.ui.Container;

abstract class RegistrationPanel extends Container implements RegistrationCommands, RegistrationStates, RegistrationResources
                                                            , SystemStrings, PartnerStrings
{
	public RegistrationPanel()
	{
	}

	public boolean receiveEvent(Event event)
	{
		boolean stopProcessing = false;

		switch (event.type)
		{
		case kCmd_GoToEmergencyPhone:
			handleEmergencyPhone();
			stopProcessing = true;
			break;
		case kCmd_GoToSupport:
			handleSupport();
			stopProcessing = true;
			break;
		case kCmd_ShowPreviousPanel:
			showPreviousPanel();
			stopProcessing = true;
			break;
		case kCmd_ShowNextPanel:
			showNextPanel();
			stopProcessing = true;
			break;
		case kCmd_TextFieldContentsChanged:
			handleTextFieldUpdated();
			stopProcessing = true;
			break;
		// Re-posted to the application as a new event carrying only the type, where
		// RegistrationApp.receiveEvent runs the finish or the roaming check.
		case kCmd_FinishRegistration:		// send them along to the registration app to process (common for all panels).
		case kCmd_FinishWithRoamingCheck:	// send them along to the registration app to process (common for all panels).
			RegistrationApp app = RegistrationApp.sInstance;
			app.sendEvent(new Event(event.type));
			stopProcessing = true;
			break;
		default:
			stopProcessing = super.receiveEvent(event);
			break;
		}
		return stopProcessing;
	}

	public void showNextPanel()
	{

	}

	public void showPreviousPanel()
	{

	}

	public void handleEmergencyPhone()
	{
		Bundle phoneBundle = Registrar.getPhoneBundle();
		// Without a phone bundle the request is silently ignored.
		if (phoneBundle != null)
		{
			// The phone app receives this as the argument of the request; when it is sent back,
			// RegistrationApp relaunches and resumes the registration bundle.
			Event returnToRegistration = new Event(RegistrationApp.sInstance, RegistrationCommands.kCmd_ReturnToRegistration);

			Application.launchApp(phoneBundle);
			Registrar.bringToForeground(phoneBundle);

			int emergencyCall = -28;

			Event event = new Event(emergencyCall,
									0,
									0,
									returnToRegistration);

			phoneBundle.sysSendEvent(event);
		}
	}

	public void handleSupport()
	{
		Bundle phoneBundle = Registrar.getPhoneBundle();

		if (phoneBundle != null)
		{
			Event returnToRegistration = new Event(RegistrationApp.sInstance, RegistrationCommands.kCmd_ReturnToRegistration);

			Application.launchApp(phoneBundle);

			Registrar.bringToForeground(phoneBundle);

			int showSupport = -42;

			Event event = new Event(showSupport,
					0,
					0,
					returnToRegistration);

			phoneBundle.sysSendEvent(event);
		}

	}

	/*
	 * copy the data from any visual controls on the panel to the 
	 * sAccountInfo object.
	 * 
	 * default implementation does nothing.
	*/

	public void save()
	{
	}

	/*
	 * copy the data from the sAccountInfo object to any visual controls on the panel.
	 * 
	 * default implementation does nothing.
	*/

	public void restore()
	{
	}

	/**
	 * Assumes the panel's parent is a RegistrationWindow; the cast fails otherwise.
	 */
	public void setState(int state)
	{
		((RegistrationWindow)getParent()).setState(state);
	}

	public String getAppString(int resID)
	{
		return RegistrationApp.getAppString(resID);
	}

	public void showErrorAlert(int errorCode)
	{
		String errorMsg;

		switch(errorCode)
		{
		case kUsernameToShort:
			errorMsg = getAppString(60);
			break;
		case kUsernameToLong:
			errorMsg = getAppString(61);
			break;
		case kUsernameStartAlpha:
			errorMsg = getAppString(62);
			break;
		case kPasswordMismatch:
			errorMsg = getAppString(64);
			break;
		case kPasswordLengthWrong:
			errorMsg = getAppString(65);
			break;
		case kUsernameInvalidChar:
			errorMsg = getAppString(63);
			break;
		// Codes without a message, e.g. kValidField, still show the alert, with an empty message.
		default:
			errorMsg = "";
			break;
		}

		AlertWindow errorDialog = (AlertWindow) RegistrationApp.sInstance.getAlert(124, RegistrationApp.sInstance);

		errorDialog.setMessage(errorMsg);

		errorDialog.show();
	}

	public int validateUsername(String username)
	{
		int error;
		int len;
		char c;
		
		// The loop runs once; each break exits with the error set just before it, so the first
		// failing check wins. Example: "a" gives kUsernameToShort, "9lives" gives
		// kUsernameStartAlpha, "bob" gives kValidField.
		for (;;)
		{
			len = username.length();
		
			/* If length not in range, break out */
		
			error = kUsernameToShort;
			if (len < 2)
				break;
			
			error = kUsernameToLong;
			if (len > 32)
				break;
			
			error = kUsernameStartAlpha;
			c = username.charAt(0);
			if (!Character.isLetter(c))
				break;
			
			error =	kValidField;
			break;
		}
		
		return error;
	}

	public int validatePassword(String pass1, String pass2)
	{
		int len;
		int error;
		
		for (;;)
		{
			// Mismatch is checked before length, so "abc" with "abd" reports kPasswordMismatch,
			// while "abc" with "abc" passes that and fails with kPasswordLengthWrong, being
			// shorter than 4.
			int result = pass1.compareTo(pass2);
			
			if (result != 0)
			{
				error = kPasswordMismatch;
				break;
			}
			
			len = pass1.length();
			
			error = kPasswordLengthWrong;
			if (len < kMinPasswordLength || len > kMaxPasswordLength)
				break;
			
			error = kValidField;
			break;
		}
		
		return error;
	}
	
	/**
	 * Called on every kCmd_TextFieldContentsChanged; panels with fields override it to enable or
	 * disable Next.
	 */
	protected void handleTextFieldUpdated()
	{
		
	}
	
	// static local variable to temporarily hold all of the
	// information across all of the screens while the accounts are
	// being created.
	
	protected static CreateAccountInfo sAccountInfo = new CreateAccountInfo();
}
