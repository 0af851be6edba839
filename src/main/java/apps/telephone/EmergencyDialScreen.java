/*
 * Full-screen window that places one call to a given number and shows its progress until the call
 * ends. The constructor builds the layout and a repeating 250 ms timer. DialNumber starts the call
 * through PhoneController, registers for change events, shows the window and starts the timer.
 * receiveEvent passes events of type -26 and call changes to the status refresh, and the end
 * button hangs up. When the call state becomes 4, the window unregisters, stops the timer, hides,
 * and then sends the stored callback or, without one, re-enters lock mode if the device is locked.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Timer;
import danger.audio.Meta;
import danger.sleep.Sleep;
import danger.sleep.SleepBaseWindow;
import danger.system.SysApp;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.GroupBox;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.StaticTextBox;
import danger.util.DEBUG;

class EmergencyDialScreen
	extends SleepBaseWindow 
	implements Resources
{
	/**
	 * Set by DialNumber and repeated in every status text.
	 */
	String mEmergencyNumber;
	
	Button mEndCallButton;

	StaticTextBox mStatusTextBox;

	/**
	 * Null until DialNumber runs; UpdateStatus, CallInfoChanged and the end message all read it,
	 * so DialNumber must come first.
	 */
	CallInfo mCallInfo;
	/**
	 * Repeating timer, stopped either by the end button or when the call state reaches 4.
	 */
	Timer mCallTimerUpdate;
	/**
	 * Optional event sent when the call ends; when null, the screen may enter lock mode instead.
	 */
	Event mCallbackEvent;
	
	static final int kStatusGroupBoxHeight = 29;
	static final int kGroupboxLeftMargin = 10;
	static final int kGroupboxRightMargin = 10;
	
	/**
	 * Builds all children once from the window's size at call time; the constructor calls it after
	 * setFullScreen.
	 */
	void Layout()
	{
		int width = getWidth();
		int height = getHeight();

		//
		// Our image is at 0, 0
		//
        ImageView mPigeonImage = new ImageView(PhoneBitmaps.Get(74));
        mPigeonImage.setPosition(0, 0);
        addChild(mPigeonImage);
        mPigeonImage.show();
        
        // Status strip, 29 pixels high and full width, filled with the frame color; it holds the
        // icon, the status text and the end button.
        TheGroupBox statusGroupBox = new TheGroupBox();
        Layout.positionBelow(statusGroupBox, mPigeonImage, 3);
        statusGroupBox.setLeft(0);
        statusGroupBox.setSize(width, kStatusGroupBoxHeight);
        statusGroupBox.setHasBorder(false);
        statusGroupBox.setBackgroundColor(mStyle.getFrameColor(true, false));
        addChild(statusGroupBox);
        statusGroupBox.show();

        final int kPigeonRight = 6;
        final int kIconLeft = 9;
        final int kStatusTextBoxTop = 3;
        final int kButtonRightMargin = 1;
        final int kStatusTextBoxBottomMargin = 3;
        
        ImageView icon = new ImageView(PhoneBitmaps.Get(72));
        // Centers the icon in the strip: a 17-pixel-high icon gets top (29 - 17) / 2 = 6, and
        // integer division rounds down.
        icon.setPosition(kIconLeft, (kStatusGroupBoxHeight - icon.getHeight()) / 2);
        statusGroupBox.addChild(icon);
        icon.show();

        mEndCallButton = new Button(PhoneBitmaps.Get(71), Telephone.sMe.getString(82));
        
        mEndCallButton.setTop((kStatusGroupBoxHeight - mEndCallButton.getHeight()) / 2);
        mEndCallButton.setRight(width - kButtonRightMargin);
        // A press arrives in receiveEvent as kMsg_End.
        mEndCallButton.setEvent(this, kMsg_End);
        statusGroupBox.addChild(mEndCallButton);
        mEndCallButton.show();

        //
        // Space to the right of the icon..
        //
        int TheWidth;

        // Width left between the icon and the button after two 6-pixel gaps and the right margin;
        // for example, width 240, icon 16 and button 60 give 240 - 9 - 16 - 12 - 60 - 1 = 142.
        TheWidth = width - kIconLeft - icon.getWidth() - kPigeonRight*2 - mEndCallButton.getWidth() - kButtonRightMargin;
        mStatusTextBox = new StaticTextBox("");
        Layout.positionToRight(mStatusTextBox, icon, kPigeonRight);
        mStatusTextBox.setTop(kStatusTextBoxTop);
        mStatusTextBox.setWidth(TheWidth);
        // Height 29 - 3 - 3 = 23 pixels, fixed because auto-resize is turned off below.
        mStatusTextBox.setHeight(kStatusGroupBoxHeight
            - kStatusTextBoxTop - kStatusTextBoxBottomMargin);
        mStatusTextBox.setAcceptFocus(false);
        mStatusTextBox.setHasBorder(false);
        mStatusTextBox.setBackgroundColor(mStyle.getFrameColor(true, false));
        mStatusTextBox.setFont(sBoldFont);
        mStatusTextBox.setAutoResize(false);
        
        statusGroupBox.addChild(mStatusTextBox);
        mStatusTextBox.show();

        //
        // The two textboxes are the body of the screen and will scroll if they
        // need to.
        //
        GroupBox bodyGroupBox = new GroupBox();
        Layout.positionBelow(bodyGroupBox, statusGroupBox, 3);
        bodyGroupBox.setLeft(0);
        // Body height is the window height minus the strip, the 3-pixel gap and 14 more pixels;
        // for example, a height of 200 gives 154.
        bodyGroupBox.setSize(width, height - 14 - kStatusGroupBoxHeight - 3);
        bodyGroupBox.setHasBorder(false);
        bodyGroupBox.setAcceptFocus(false);
        addChild(bodyGroupBox);
        bodyGroupBox.show();

        TheWidth = width - kGroupboxLeftMargin - kGroupboxRightMargin;
        
        StaticTextBox prompt1 = new StaticTextBox("");
        prompt1.setPosition(kGroupboxLeftMargin, 0);
        prompt1.setWidth(TheWidth);
        prompt1.setAcceptFocus(false);
        prompt1.setHasBorder(false);
        prompt1.setFont(sBoldFont);
        prompt1.setAutoResize(true);
        prompt1.setText(Telephone.sMe.getString(255));
        bodyGroupBox.addChild(prompt1);
        prompt1.show();

        Bitmap leftPigeonBitmap = PhoneBitmaps.Get(76);
        
        Bitmap rightPigeonBitmap = PhoneBitmaps.Get(75);

        int gutter = 10;
        // Centers the two pigeons plus the 10-pixel gutter: width 240 with bitmaps 80 and 70 wide
        // gives (240 - 80 - 70 - 10) / 2 = 40.
        int offsetLeftPigeon = (width - leftPigeonBitmap.getWidth() - rightPigeonBitmap.getWidth() - gutter) / 2;
        
        ImageView leftPigeon = new ImageView(leftPigeonBitmap);
        Layout.positionBelow(leftPigeon, prompt1, 3);
        leftPigeon.setLeft(offsetLeftPigeon);
        bodyGroupBox.addChild(leftPigeon);
        leftPigeon.show();

        ImageView rightPigeon = new ImageView(rightPigeonBitmap);
        Layout.alignVertical(rightPigeon, leftPigeon);
        Layout.positionToRight(rightPigeon, leftPigeon, gutter);
        bodyGroupBox.addChild(rightPigeon);
        rightPigeon.show();

        
        StaticTextBox prompt2 = new StaticTextBox("");
        Layout.positionBelow(prompt2, leftPigeon, 3);
        prompt2.setLeft(kGroupboxLeftMargin);
        prompt2.setWidth(TheWidth);
        prompt2.setAcceptFocus(false);
        prompt2.setHasBorder(false);
        prompt2.setFont(sBoldFont);
        prompt2.setAutoResize(true);
        prompt2.setText(Telephone.sMe.getString(256));
        bodyGroupBox.addChild(prompt2);
        prompt2.show();

		
		//
		// Focus the status box.
		//
		setFocusedChild(statusGroupBox);
	}

	void DialNumber(String number)
	{
		mEmergencyNumber = number;
		DEBUG.p("EmergencyScreen - dialing " + mEmergencyNumber);
		
		mCallInfo = PhoneController.GetPhoneController().InitiateCall(number);
		// Later changes to the call come back as kMsg_CallInfoChanged.
		mCallInfo.RegisterForChangedEvent(this, kMsg_CallInfoChanged);
		UpdateStatus();

		show();

		// The timer starts only after the status text is set and the window is shown.
		mCallTimerUpdate.start();
	}

	
	void UpdateStatus()
	{
		String status;

		// State 1 shows a fixed string; every other state shows the call's running duration.
		if (mCallInfo.mCallState == 1)
		{
			status = Telephone.sMe.getString(154);
		}
		else
		{
			status = mCallInfo.GetDurationAsString();
		}

		//
		// Format is <status>\n<number> - <prompt>
		//
		status += '\n';
		String number = mEmergencyNumber;
		// The result is the status, a newline, then the number, " - " and string 253.
		status += number + " - " + Telephone.sMe.getString(253);

		mStatusTextBox.setText(status);
	}
	
	static final int kMsg_End = 1;
	static final int kMsg_CallInfoChanged = 2;
	
    public boolean receiveEvent(Event e)
    {
        switch (e.type) 
        {
            case -26:
            	UpdateStatus();
            	return true;
            	
            case kMsg_End:
                // Hanging up does not hide the window; that waits until CallInfoChanged sees state
                // 4.
                mCallInfo.Hangup();
                mCallTimerUpdate.stop();
				return true;
            	
            case kMsg_CallInfoChanged:
            	CallInfoChanged(e);
            	return true;
            	
        }
        return super.receiveEvent(e);
    }
    
    public boolean eventWidgetUp(int type, Event e)
    {
		switch (type) 
		{
			//
			// Swallow the back button and play the invalid sound.
			//		
			case -9:
				{
					// Back is consumed, so it cannot leave this screen; other widget-up types go
					// to the superclass.
					Meta.play(1879048194);
					return true;
				}
				
			default:
				return super.eventWidgetUp(type, e);
		}
	}
	
	public void CallInfoChanged(Event e)
	{
		// Only state 4 closes the screen; any other change just refreshes the text.
		if (mCallInfo.mCallState == 4)
		{
			mCallInfo.UnregisterForChangedEvent(this);
			mCallTimerUpdate.stop();
			hide();
			
			if (mCallbackEvent != null)
			{
				// The lock-mode branch runs only when no callback event was given.
				new Event(mCallbackEvent).sendToTarget();
			}
            else if (Sleep.isDeviceLocked())
            {
                SysApp.enterLockMode();
            }
		}
		else
		{
			UpdateStatus();
		}
	}
		
	public boolean blocksChooser()
	{
		return true;
	}

	private final void initFields()
	{
		mCallInfo = null;
	}

	EmergencyDialScreen(Event event)
	{
		initFields();
		
		mCallbackEvent = event;
		// Created here so that DialNumber can start it; it does not run until then.
		mCallTimerUpdate = new Timer(250, true, this, null);
		
		setFullScreen(true);		
		Layout();
	}
	
}
