/*
 * Collects first and last name into the shared sAccountInfo; Next stays disabled until both fields
 * hold text, kept current because each field posts kCmd_TextFieldContentsChanged back to this
 * panel.
 */
package apps.registration;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.TextField;

public class FirstLastNamePanel extends RegistrationPanel
{
	public void onDecoded() 
	{
		mFirstName = (TextField) getChildWithID(20);
		mLastName = (TextField) getChildWithID(22);
		mNextButton = (Button) getChildWithID(25);
		
		mFirstName.setAutoCap(true);
		mFirstName.setEvent(new Event(this, kCmd_TextFieldContentsChanged));
		mLastName.setAutoCap(true);
		mLastName.setEvent(new Event(this, kCmd_TextFieldContentsChanged));

		setFocusedChild(mFirstName);
	}

	public void showNextPanel()
	{
		setState(3);
	}

	public void showPreviousPanel()
	{
		setState(1);
	}

	public void save()
	{
		// toString reads the typed text; this is where the names reach sAccountInfo.
		sAccountInfo.setFirstName(mFirstName.toString());
		sAccountInfo.setLastName(mLastName.toString());
	}

	public void restore()
	{
		String str;

		str = sAccountInfo.getFirstName();
		mFirstName.setText(str);
		str = sAccountInfo.getLastName();
		mLastName.setText(str);

		// Recompute the button from the restored text so its state matches the refilled fields.
		handleTextFieldUpdated();
		
		// set the proper initial focus

		if (mFirstName.length() == 0)
			setFocusedChild(mFirstName);
		else if (mLastName.length() == 0)
			setFocusedChild(mLastName);
		else
			setFocusedChild(mNextButton);
	}

	protected void handleTextFieldUpdated()
	{
		// enable the button iff there is some text both text fields.
		
		if (	mFirstName.length() > 0
			&&	mLastName.length() > 0)
		{
			mNextButton.enable();
		}
		else
		{
			mNextButton.disable();
		}
	}

	private TextField		mFirstName, mLastName;
	private Button			mNextButton;
}
