package apps.sms;

import danger.app.Event;
import danger.app.Timer;
import danger.ui.DialogWindow;
import danger.ui.ProgressBar;
import danger.ui.StaticTextBox;

public class SMSProgressDialog extends DialogWindow implements SMSConstants
{
	private StaticTextBox mTextBox;
	private ProgressBar mProgressBar;
	
	/**
	 * Repeating 250 ms tick that drives the barber-pole animation. It runs only between show and
	 * hide.
	 */
	private Timer mTimer = new Timer(250, true /* repeats */, this);

	
	public void onDecoded()
	{
		mTextBox = (StaticTextBox) getDescendantWithID(2);
		mProgressBar = (ProgressBar) getDescendantWithID(3);
		mProgressBar.setValue(-1); // Make horizontal bar an indeterminate (barberpole)
	}
	
	// Start timer
	public void show()
	{
		super.show();	
		mTimer.start();
	}
	
	
	public void hide()
	{
		super.hide();
		mTimer.stop();
	}
	
	public boolean receiveEvent(Event event)
	{
		// Animate progress bar on each timer tick
		if (event.type == -26)
		{
			// Each tick advances the bar one step and repaints it. The event is consumed here.
			mProgressBar.advanceState();
			mProgressBar.invalidate();
			return true;
		}
		return super.receiveEvent(event);
	}

	// Set DialogWindow title
	public void setTitle(String title)
	{
		super.setTitle(title);
		invalidate();	// Redraw with the new title
	}

	// Set the static text that describes the operation
	public void setDescription(String text)
	{
		mTextBox.setText(text);
	}
}
