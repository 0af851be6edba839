package apps.im;

import danger.ui.Layout;

/**
 * Shown while the service holds back messages sent too fast: the loading window's dialog with
 * its own title and text, its bar stepped by IM up to IM.kTooManyMessagesDuration.
 */
public class TooManyMessagesWindow extends LoadingBuddiesWindow
{
	public TooManyMessagesWindow(IM mainApp)
	{
		super(mainApp, IM.kTooManyMessagesDuration);
		setTitle(mainApp.getString(kStr_TooManyMessagesTitle));
		mDescription.setText(mainApp.getString(kStr_TooManyMessagesMessage));
		Layout.positionBelow(mProgressBar, mDescription, 6);
		snapToChildren(5, 5, 5, 5);
	}
}
