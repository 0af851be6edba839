/*
 * Shows why account creation failed: setErrorCode turns a result code into a localized explanation
 * in the text box, and Next moves the window to state 8.
 */
package apps.registration;

import danger.system.Strings;
import danger.ui.Button;
import danger.ui.StaticTextBox;
import danger.util.format.StringFormat;

public class FailurePanel extends RegistrationPanel
{
	public void onDecoded()
	{
		mTextBox = (StaticTextBox) getChildWithID(111);
		mNextButton = (Button) getChildWithID(114);
	}

	public void showNextPanel()
	{
		setState(8);
	}

	public void restore()
	{
		setFocusedChild(mNextButton);
	}

	/**
	 * The four client-side failures (no service, I/O, general exception, timeout) share string 84;
	 * a code with no case of its own, e.g. 42, goes through format resource 28 with string 85 and
	 * "42", so the raw number still reaches the user.
	 */
	public void setErrorCode(int errorCode)
	{
		final String str;
		
		if (	errorCode == kNoServiceExceptionFailure
			||	errorCode == kIOExceptionFailure
			||	errorCode == kGeneralExceptionFailure
			||	errorCode == kCreationTimedOutFailure)
		{
			str = getAppString(84);
		}
		else if (errorCode == kDeviceAlreadyRegistered)
		{
			str = getAppString(80);
		}
		else if (errorCode == kSIMIDInvalid)
		{
			str = getAppString(82);
		}
		else if (errorCode == kSIMIDAlreadyExists)
		{
			// Unlike the other cases, this message is built by formatting resource 81 with a
			// system string instead of being read from the app strings.
			final String errString = StringFormat.fromRsrc(
					81, Strings.get(-9750));
			str = errString;
		}
		else if (errorCode == kMSISDNAlreadyInUse)
		{
			str = getAppString(83);
		}
		else if (errorCode == UNKNOWN_ERROR)
		{
			str = getAppString(85);
		}
		else
		{
			final String errString = StringFormat.fromRsrc(
					28,
					getAppString(85),
					String.valueOf(errorCode));
			str = errString;
		}
		
		setExplanation(str);
	}

	private final void setExplanation(String explanation)
	{
		mTextBox.setText(explanation);
	}

	private StaticTextBox	mTextBox;
	private Button			mNextButton;
}
