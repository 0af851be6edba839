/*
 * Collects the account password with a confirmation field. Both fields filter each typed
 * character, both post change events that enable Next only when both hold text, and Next validates
 * the pair before moving to state 5; only the first field is stored in sAccountInfo.
 */
package apps.registration;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.PasswordTextField;
import danger.util.TextInputFilter;

public class PasswordPanel extends RegistrationPanel
{
	class PasswordFilter extends TextInputFilter
	{
		final PasswordPanel mPanel;

		public char processChar(char theChar)
		{
			char c;

			// Once the text already holds 15 characters, matching kMaxPasswordLength, every
			// further character is answered with 0 in place of the character.
			if (mText.length() + 1 > 15)
				c = 0;
			else
				c = isValidPasswordCharacter(theChar) ? theChar : 0;

			return c;
		}

		private final boolean isValidPasswordCharacter(char c)
		{

			// Excludes quotes, semicolon, backslash, space and percent, then anything outside
			// printable ASCII 32 to 126.
			if (c == '"' || c == '\'' || c == ';' || c == '\\' || c == ' '
					|| c == '%')
			{
				return false;
			} else
			{
				if (c < 32 || c > 126)
					return false;
				else
					return true;
			}
		}

		PasswordFilter(PasswordPanel thePanel)
		{
			mPanel = thePanel;
		}

	}

	public void onDecoded()
	{
		mPassword = (PasswordTextField) getChildWithID(39);
		mConfirm = (PasswordTextField) getChildWithID(41);
		mNextButton = (Button) getChildWithID(44);

		mPassword.setEvent(new Event(this, kCmd_TextFieldContentsChanged));
		mPassword.attachInputFilter(new PasswordFilter(this));

		mConfirm.setEvent(new Event(this, kCmd_TextFieldContentsChanged));
		mConfirm.attachInputFilter(new PasswordFilter(this));

		setFocusedChild(mPassword);
	}

	public void showNextPanel()
	{
		int error;

		error = validatePassword(mPassword.toString(), mConfirm.toString());

		if (error == RegistrationCommands.kValidField)
			setState(5);
		else
		{
			showErrorAlert(error);

			mPassword.clear();
			mConfirm.clear();

			setFocusedChild(mPassword);
		}
	}

	public void showPreviousPanel()
	{
		setState(3);
	}

	public void save()
	{
		sAccountInfo.setPassword(mPassword.toString());
	}

	public void restore()
	{
		String str;

		str = sAccountInfo.getPassword();
		mPassword.setText(str);
		// The confirmation is always emptied, so a returning user has to retype it; with a saved
		// password, focus lands on the confirmation and Next stays disabled.
		mConfirm.setText("");

		handleTextFieldUpdated();

		// set the proper initial focus

		if (mPassword.length() == 0)
			setFocusedChild(mPassword);
		else if (mConfirm.length() == 0)
			setFocusedChild(mConfirm);
		else
			setFocusedChild(mNextButton);
	}

	protected void handleTextFieldUpdated()
	{
		// enable the button iff there is some text both text fields.

		if (mPassword.length() > 0 && mConfirm.length() > 0)
			mNextButton.enable();
		else
			mNextButton.disable();
	}

	private PasswordTextField mPassword, mConfirm;
	private Button mNextButton;
}
