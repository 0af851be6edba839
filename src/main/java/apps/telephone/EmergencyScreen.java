/*
 * Shows a window of numbers read from a string-array resource, where each entry is
 * "number;description", and dials the one the user picks. Picking an item posts
 * kDialEmergencyNumber back to this window. receiveEvent then passes the number to an
 * EmergencyDialScreen, created on first use, and hides the window. The optional event given to the
 * constructor goes to that dial screen and is also sent again when widget -3 is released.
 * Receiving event 32791 clears settings and user data and reboots the device.
 */
package apps.telephone;

import danger.app.Event;
import danger.audio.Meta;
import danger.sleep.Sleep;
import danger.sleep.SleepBaseWindow;
import danger.system.Settings;
import danger.system.SysApp;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.ScrollView;
import danger.ui.StaticTextBox;

class EmergencyScreen extends SleepBaseWindow
	implements Resources, TelephoneEvents
{
	static final int LEFT_MARGIN = 6;
	static final int RIGHT_MARGIN = 6;
	
	static final int 	kGroupboxLeftMargin = 6,
						kGroupboxTopMargin = 6,
						kGroupboxRightMargin = 6,
						kGroupboxBottomMargin = 4;
	static final int kDialEmergencyNumber = 100;
	static final int kPrivacyLockedMode = 0, kWaitingForActivationMode = 1;


	// private instance variables
	EmergencyDialScreen			mDialScreen;
	ScrollView 					mView;
	TheListView 				mListView;
	Event						mCallbackEvent;
	
	
	
	void Layout()
	{
		// With a window width of 240, groupWidth is 240 - 6 - 6 = 228 and contentWidth is 228 - 6
		// - 6 = 216.
		int groupWidth = getWidth() - LEFT_MARGIN - RIGHT_MARGIN;
		
		int contentWidth = groupWidth - kGroupboxLeftMargin - kGroupboxRightMargin;

		// create a scroll view to contain the rest of the widgets
		mView = new ScrollView();
		mView.setPosition(0, 0);
		mView.setActualSize(getWidth(), getHeight());
		addChild(mView);
		mView.show();
		// Focus is handed down the chain window, scroll view, group box, list view (see the end of
		// this method) so that key input reaches the list.
		setFocusedChild(mView);


		// create the top image
		ImageView box = new ImageView(PhoneBitmaps.Get(74));
		box.setPosition(0, 0);
		mView.addChild(box);
		box.show();



		/// create the groupbox
		TheGroupBox vgb = new TheGroupBox();
		Layout.positionBelow(vgb, box, 3);
		vgb.setLeft(LEFT_MARGIN);
		vgb.setWidth(groupWidth);
		vgb.setHasBorder(false);
		vgb.setBackgroundColor(mStyle.getFrameColor(true, false));
		mView.addChild(vgb);
		vgb.show();


		/// add the text instructions
		StaticTextBox text = new StaticTextBox("");
		text.setPosition(kGroupboxLeftMargin, 0);
		text.setWidth(contentWidth);
		text.setAcceptFocus(false);
		text.setHasBorder(false);
		text.setBackgroundColor(mStyle.getFrameColor(true, false));
		text.setFont(sFont);
		text.setAutoResize(true);
		text.setText(Telephone.sMe.getString(254));
		vgb.addChild(text);
		text.show();
	
		/// add the listView
		mListView = new TheListView();
		// The list is indented by twice the groupbox margin: left 12, width contentWidth - 12 (204
		// in the 240-wide example).
		Layout.positionBelow(mListView, text, 4);
		mListView.setLeft(kGroupboxLeftMargin * 2);
		mListView.setWidth(contentWidth - (kGroupboxLeftMargin * 2));
		mListView.setFont(sBoldFont);
		mListView.setAcceptFocus(true);
		mListView.setHasBorder(true);
		InitListView();
		vgb.addChild(mListView);
		mListView.show();
		
		// This must come after the text and the list are added, because the group box sizes itself
		// around the children it already has.
		vgb.snapToChildren(kGroupboxLeftMargin, kGroupboxTopMargin, kGroupboxRightMargin, kGroupboxBottomMargin);
		vgb.setAutoResize(true);

		
		mView.setFocusedChild(vgb);
		vgb.setFocusedChild(mListView);
	}




	void InitListView()
	{
		// Auto-resize stays off while items are rebuilt and is turned back on once all are added.
		mListView.autoResize(false);
		mListView.removeAllItems();

		// entries are "number;description"
		String [] stringArray = Telephone.sMe.getStringArray(257);

		// A null array simply leaves the list empty.
		for (int i=0; stringArray != null && i < stringArray.length; i++)
		{

		    int location = stringArray[i].indexOf(';');
			// This skips entries with no ';', with ';' first (an empty number), or with nothing
			// after it. For "112;Emergency", location is 3, the number is "112" and the item reads
			// "112 - Emergency".
			if (location <= 0 || stringArray[i].length() <= location + 1)
				continue;


			String shortPhoneNumber = stringArray[i].substring(0, location);
			String displayString = shortPhoneNumber + " - " + stringArray[i].substring(location + 1);
			// The number rides along as the event argument, which receiveEvent casts back to
			// String.
			mListView.addItem(displayString, this, kDialEmergencyNumber, 0, shortPhoneNumber);
		} 

		mListView.autoResize(true);
	}
	

	void EmergencyDial(String emergencyNumber)
	{
		// One dial screen is reused for every dial, so the callback event is fixed when it is
		// first created.
		if (mDialScreen == null)
			mDialScreen = new EmergencyDialScreen(mCallbackEvent);
		mDialScreen.DialNumber(emergencyNumber);
	}


	// base class ovrrides	
	public boolean blocksChooser()
	{
		return true;
	}


	public void paint(Pen pen)
	{
		super.paint(pen);
	}


	public boolean receiveEvent(Event ev)
	{
		switch (ev.type)
		{
			case kDialEmergencyNumber:
				EmergencyDial((String)ev.argument);
				hide();
				return true;
			case 32791:
				ResetToFactoryDefaults();
				return true;
		}
		return super.receiveEvent(ev);
	}


	public boolean eventWidgetUp(int widget, danger.app.Event ev)
	{
		switch (widget)
		{
			// Widget -9 only plays a sound and is consumed.
			case -9:
				Meta.play(1879048194);
				return true;
			case -3:
				// The window hides and returns to lock mode if the device is still locked. It then
				// sends a new Event built from the callback event, when one was given.
				hide();
				if (Sleep.isDeviceLocked())
					SysApp.enterLockMode();
				if (mCallbackEvent != null)
					(new Event(mCallbackEvent)).sendToTarget();
				return true;
		}
		return super.eventWidgetUp(widget, ev);
	}

	public void hide()
	{
		super.hide();
	}

	public boolean eventShortcut(char ch, danger.app.Event ev)
	{
		switch (ch)
		{
			/// show the reset-everything alert
			case 'Q':
				// 'Q' shows alert resource 201 with this window as its target. Any other key
				// returns false and is left unhandled.
				Telephone.sMe.getAlert(201, this).show();
				return true;

			default:
				return false;
		}
	}
	
	
	void ResetToFactoryDefaults()
	{
		Settings.clearToFactoryDefaults();
		SysApp.clearUserDataAndReboot();
	}






	// EmergencyScreen
	public EmergencyScreen()
	{
		this(null);
	}


	public EmergencyScreen(Event frontmostMode)
	{
		mCallbackEvent = frontmostMode;
		// Size must be settled before Layout, because Layout reads getWidth and getHeight.
		recalcSize();
		Layout();
	}




}
