package apps.contacts;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Timer;
import danger.internal.BitmapIDs;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Layout;
import danger.ui.ProgressBar;
import danger.ui.StaticText;
import danger.util.format.StringFormat;

/**
 * view containing progress bar 
 */
class ImportStatusWindow extends DialogWindow implements Resources, ContactCommands, SystemStrings, BitmapIDs
{
	ContactSIMSlurper mSlurper;
	StaticText mStatusText;
	ProgressBar mProgress;
	Button mButton;
	Timer mTimer;
	
    void init()
    {
		// create the children

		// status
		mStatusText = new StaticText(Contacts.GetAppString(110));
		addChild(mStatusText);
		mStatusText.setWidth(getWidth() - 20);
		Layout.centerHorizontal(mStatusText);
		mStatusText.show();

		// progress bar
		mProgress = new ProgressBar(0, -1, 100);
		addChild(mProgress);
		mProgress.setWidth(getWidth() - 28);
		Layout.centerHorizontal(mProgress);
		Layout.positionBelow(mProgress, mStatusText, 4);
		mProgress.show();

		// stop button
		mButton = addBottomFrameButton(Strings.get(-9026), 90, 0, null, '\u0002');

		snapToChildren(4, 6, 4, 4);
		show();
        setFocusedChild(mButton);
        
        mTimer = new Timer(100, true, this);
        mTimer.start();
	}


	public boolean receiveEvent(Event ev)
	{
		switch (ev.type)
		{
			case 1:
				handleProgress(ev.data);
				return true;

			case 2:
				handleDone(ev.data);
				return true;
			
			case 90:
				handleCancel();
				return true;

			case 91:
				hide();
				return true;

			case -7:
			    if (!super.receiveEvent(ev))
				{
					if (ev.what == -3)
					{
						if (mButton.isEnabled())
							mButton.sendEvent();
					}
					else
						return false;
				}
			    return true;
 			 
			case -26:
				mProgress.advanceState();
			 	return true;
			
		}
		return super.receiveEvent(ev);
	}

	void handleProgress(int percentComplete) {
	    killTimer();
		mProgress.setValue(percentComplete);
	}
	
	void handleDone(int newContacts) {
	    killTimer();
		String s;
		if (newContacts < 0)
			s = Contacts.GetAppString(112);
		else if (newContacts == 0)
			s = Contacts.GetAppString(113);
		else
			s = StringFormat.fromRsrc(114, String.valueOf(newContacts));
			
		mStatusText.setText(s);
		mProgress.hide();
		mButton.setTitle(Strings.get(-9071));
		mButton.setEvent(this, 91);
		mButton.enable();
	}
	
	void handleCancel() {
	    mSlurper.stop();
	    mStatusText.setText(Contacts.GetAppString(111));
	    mButton.disable();
	}

    void killTimer() {
        try {
            mTimer.stop();
            mTimer = null;
        } catch (NullPointerException e) {
        }
    }

	ImportStatusWindow(ContactSIMSlurper slurper)
    {
		super(Contacts.GetAppString(109), 0, false);
        mSlurper = slurper;
	}
}
