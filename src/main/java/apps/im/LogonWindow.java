/*
 * Builds and drives the IM sign-on screen: a screen-name field with a popup of saved names, a
 * password field, a save-password checkbox, a sign-on button and a progress bar for the connecting
 * state. The constructor lays out the widgets from the label widths and fills the fields from
 * IMPrefs. receiveEvent dispatches numbered events from widgets, menus, alerts and the app. Event
 * 18 puts the window into the connecting state and sends event 11 to the app; event 15 sends a
 * -510 transaction and calls Reset(false) to restore the idle state. mApp is static and set by the
 * constructor, so the constructor must run before anything reads it.
 */
package apps.im;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Timer;
import danger.internal.BitmapIDs;
import danger.io.Service;
import danger.net.URL;
import danger.net.URLException;
import danger.system.Bitmaps;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.PasswordTextField;
import danger.ui.Pen;
import danger.ui.ProgressBar;
import danger.ui.Rect;
import danger.ui.ScreenWindow;
import danger.ui.StaticTextBox;
import danger.ui.TextField;
import danger.util.TextInputFilter;

public class LogonWindow extends ScreenWindow implements IMResources, BitmapIDs, SystemStrings, IMCommands, IMNetworkEvents, IMEvents
{
	/**
	 * Shared by every instance and overwritten by each constructor call, so all windows use the
	 * app of the most recently built one.
	 */
	private static IM mApp;
	
	// LogonWindow Dialog commands
	static final int 	kCmd_ShowPrivacyPolicyAlert = 0;
	/**
	 * Sent as the data of event 49 by the privacy alert's control 1, so case 49 can tell "open
	 * URL" from data 0, "show alert".
	 */
	static final int	kCmd_GotoPrivacyPolicyURL = 2;

	// Text field max sizes
	final static int kMax_ScreenNameLength = 28;
	/**
	 * Both limits are enforced by the length filters attached in the constructor.
	 */
	final static int kMax_PasswordLength = 16;

	// My defaults
	final static int kPanelTop = 57;
	final static int kPanelLeftMargin = 8;
	/**
	 * Subtracted from the window width when sizing the fields, which leaves room for the
	 * screen-name menu button to their right.
	 */
	final static int kPanelRightMargin = 26;
	final static int kWidgetMargin = 2;
	
	// Child windows
	RemoveNamesWindow 		mRemoveNamesWindow;
	AlertWindow mNewAccountWindow;
	AlertWindow mPrivacyPolicyWindow;

	// UI Widgets
	CheckBox mSaveButton;
	Menu mScreenNameMenu;
	IconButton mScreenNameMenuButton;
	Button mSignOnButton;
	ProgressBar mStatusBar;
	Timer mTimer;

	// The panel text fields
	EditText mScreenNameField;
	PasswordTextField mPasswordField;

	/**
	 * Adds a borderless, unfocusable, transparent text label as a child at the given spot; the
	 * caller must still show() it.
	 */
	public StaticTextBox CreateLabel(int theInitialLeft, int theInitialTop, int theCustomLabelSize, String theLabel)
	{
		StaticTextBox aStatic = new StaticTextBox(null);
		aStatic.setHasBorder(false);
		aStatic.disableFocus();
		addChild(aStatic);
		aStatic.setWidth(theCustomLabelSize);
		aStatic.setText(theLabel);
		aStatic.setLeft(theInitialLeft);
		aStatic.setTop(theInitialTop);
		aStatic.setTransparent(true);
		return(aStatic);
	}

	/**
	 * The menu is rebuilt from scratch each time, so removeAllItems keeps items from piling up.
	 * Events 19, 48 and 49 target this window and are handled in receiveEvent; the last item sends
	 * event 12 to mApp instead.
	 */
	@Override
	public final void adjustActionMenuState()
	{
		Menu aMenu = getActionMenu();

		aMenu.removeAllItems();

		MenuItem aBuddyListItem = aMenu.addItem(mApp.getString(263));
		aBuddyListItem.setShortcut('D');
		aBuddyListItem.setIcon(mApp.getBitmap(196));
		mApp.AddChatMenuItems(aBuddyListItem);

		aMenu.addDivider();

		aMenu.addItem(mApp.getString(135), 19, 0, null, this).setShortcut('N');
		aMenu.addDivider();
		aMenu.addItem(mApp.getString(143), 48, 0, null, this); // Lost User Name / Password
		aMenu.addItem(mApp.getString(144), 49, 0, null, this); // Privacy Policy
		aMenu.addDivider();

		aMenu.addTextEditItems(this);
		aMenu.addDivider();
		aMenu.addItem(mApp.getString(111), 12, 0, null, mApp).setIcon(Bitmaps.get(-3060)); 
	}
	
	public void hide()
	{
		super.hide();
	}

	/**
	 * Cases that end in break fall through to the super.receiveEvent call at the bottom, while
	 * cases that return true stop here.
	 */
	public boolean receiveEvent(Event theEvent)
	{
		switch (theEvent.type)
		{
		default:
			return(super.receiveEvent(theEvent));
			
		// Steps the progress bar by one animation state and repaints it.
		case -26: // Advance the progress animation
			mStatusBar.advanceState();
			mStatusBar.invalidate();
			break;

		case 19:
			mNewAccountWindow = mApp.getAlert(188, this);
			mNewAccountWindow.show();
			break;

		case 17:
		{
		// Builds a fresh popup menu at the button's position. Item data is the array index; for
		// example, names {"a","b"} give: new account, divider, a (20, data 0), b (20, data 1),
		// divider, remove names (21).
		String[] aScreenNamesArray = IMPrefs.GetUserNames();
		mScreenNameMenu = new Menu("");
		mScreenNameMenu.setTop(mScreenNameMenuButton.getTop());
		mScreenNameMenu.setLeft(mScreenNameMenuButton.getLeft());
		mScreenNameMenu.addItem(mApp.getString(135), 19, 0, null, this);

		if (aScreenNamesArray != null && aScreenNamesArray.length > 0)
		{
			mScreenNameMenu.addDivider();
					
			for (int i = 0; i < aScreenNamesArray.length; i++)
			{
				mScreenNameMenu.addItem(aScreenNamesArray[i], 20, i, null, this);
			}

			mScreenNameMenu.addDivider();
			mScreenNameMenu.addItem(mApp.getString(116), 21, 0, null, this);
		}

		addChild(mScreenNameMenu);
		mScreenNameMenu.enterMenu();
		}
		break;

		case 21:
			mRemoveNamesWindow = new RemoveNamesWindow(mApp);
			mRemoveNamesWindow.show();
			break;
		
		case 20:

		String[] aArray = IMPrefs.GetUserNames();

		if (aArray != null)
		{
			// Indexes a fresh read of the saved names with the menu item's data, so it relies on
			// the list not changing while the popup was open. The checkbox is ticked only when a
			// saved password exists.
			String aPassword = IMPrefs.GetPassword(aArray[theEvent.data]);
			mScreenNameField.setText(aArray[theEvent.data]);
			mPasswordField.setText(aPassword);


			mSaveButton.setValue(aPassword.length() > 0 ? 1 : 0);
		}

			SetFocusAndButtonState(mScreenNameField.toString(), mPasswordField.toString());
			
			break;


		case 32768:
			mNewAccountWindow.hide();
			// A URLException is swallowed, so a bad new-account URL only hides the alert.
			try { danger.net.URL.gotoURL(IMPrefs.GetNewAccountURL());  }
			catch (URLException e) {;}
			break;

		case 48:
			try { danger.net.URL.gotoURL(IMPrefs.GetForgotPasswordURL());  } catch (URLException e) {;}
			return(true);

		case 49:
			switch(theEvent.data)
			{

			case 0: // Show the Alert
				mPrivacyPolicyWindow = mApp.getAlert(215, this);
				// Wires the alert's control 1 back to this case with data 2, which hides the alert
				// and opens the privacy URL.
				mPrivacyPolicyWindow.setEventForControlWithID(1, new Event(this, 49, 0, kCmd_GotoPrivacyPolicyURL, null));
				mPrivacyPolicyWindow.show();

			break;

			case kCmd_GotoPrivacyPolicyURL: // Go to the URL, & hide the alert
				mPrivacyPolicyWindow.hide();
				try { danger.net.URL.gotoURL(IMPrefs.GetPrivacyPolicyURL());  } catch (URLException e) {;}
			break;
			}
			return(true);

		case 78:
			// Both text fields send event 78 on edits. This applies the same both-nonempty rule as
			// SetFocusAndButtonState but leaves focus where it is.
			if (mScreenNameField.length() > 0 && mPasswordField.length() > 0)
			{
				mSignOnButton.enable();
			}
			else
			{
				mSignOnButton.disable();
			}
		return(true);
		
		case 47:

		String aUserName = mScreenNameField.toString();
		String aPassword = mPasswordField.toString();

		// An empty screen name is skipped, so no password is stored under an empty key.
		if (aUserName.length() > 0)
		{
			IMPrefs.SetPassword(aUserName, aPassword);
		}
		return(true);

		case 18:
			// Switches to the connecting state: the button is retitled and now sends 15, and the
			// bar is shown. The repeating 250 timer is created once and reused; Reset stops it.
			mSignOnButton.setTitle(mApp.getString(233));
			mSignOnButton.setEvent(this, 15);
			mStatusBar.show();
			if (mTimer == null){ mTimer = new Timer(250, true, this); }
			mTimer.start();
			DisableWidgets();

			// Let the app know a sign-on was requested
			new Event(mApp, 11).sendToTarget();

			invalidate();
		break;

		case 15:
			// Marks the logoff as manual and cancels the retry timer before sending command -510.
			// Reset(false) then restores the idle state but keeps the typed name and password.
			IMTransaction theTransaction = new IMTransaction();
			IM.mManualLogoff = true;
			mApp.LogonRetryTimerCancel();
			theTransaction.mCommand = -510;
			Service.send(theTransaction);
			Reset(false);
		break;
		}

	    return(super.receiveEvent(theEvent));
	}

	public boolean eventShortcut(char theKey, Event theEvent)
	{
		switch (theKey)
		{
		case '\r':
 		// Return only acts when IM.m3leet is set; otherwise it falls to the default handling.
 		if (!IM.m3leet)
 			break;

 		// Cycle through the available IM services
 		if (!mStatusBar.isVisible()) 
 		{
 			// Cycles the service class 53 → 54 → 6 → 61 → 53; any other value goes to 53. It is
 			// skipped while the bar is visible (connecting), but the key is still consumed.
 			if (IM.mClassID == 53)
 			{
 				IM.mClassID = 54; 
 				mSignOnButton.setTitle("Connect to Jabber");
 			}
 			else if (IM.mClassID == 54) 
 			{
 				IM.mClassID = 6; 
 				mSignOnButton.setTitle("Connect to Yahoo");
 			} 				
  			else if (IM.mClassID == 6) 
 			{
 				IM.mClassID = 61; 
 				mSignOnButton.setTitle("Connect to Say2");
 			} 				
 				
 			else 
 				{
				IM.mClassID = 53; 
 				mSignOnButton.setTitle("Connect to AIM");
 				}
 				 
			// Fits the button to its new title: for example, a bold title width of 100 gives
			// 112×16, placed at getWidth() − 115 so it stays 3 px from the right edge.
			mSignOnButton.setSize(Font.findBoldSystemFont().getWidth(mSignOnButton.getTitle()) + 12, 16);
			mSignOnButton.setLeft(getWidth() - mSignOnButton.getWidth() - 3);
			mSignOnButton.invalidate();
			invalidate();
		} 			
 		return(true);

	    case 'S':
	    	// Toggles the extra-smileys flag and reports the new state in an alert.
	    	IM.mUseExtraSmileys = !IM.mUseExtraSmileys;
	    	if (IM.mUseExtraSmileys) new AlertWindow("Extra smileys are now on.").show();
	    	else new AlertWindow("Extra smileys are now off.").show();
	    	return true;

		default:
			break;
		}

		return super.eventShortcut(theKey, theEvent);
	}

	public boolean eventWidgetUp(int theWidgetID, Event theEvent)
	{
		switch (theWidgetID)
		{
		// Widget -3 sends the user back to the launcher.
		case -3:
			getApplication().returnToLauncher();
			return(true);
		default:
			return(super.eventWidgetUp(theWidgetID, theEvent));
		}
	}

	public void paint(Pen pen)
	{
		Rect theBounds = getBounds();
		// Registers this window as the active IM window on every repaint.
		mApp.SetActiveIMWindow(this);
		clear(pen);
		// Fills a rounded panel 3 px short of the bottom, then draws bitmap 25 and the children
		// over it.
		theBounds.bottom -= 3;

		pen.setColor(mStyle.getColor(28));
		pen.fillRoundRect(theBounds, 12, 12);
	
		pen.drawBitmap(kPanelLeftMargin , 15, mApp.getBitmap(25));

		paintChildren(pen);
		
		// Outlines the credentials area from 4 px above the name field to 4 px below the checkbox,
		// inset 4 px; for example, field top 54 and checkbox top 90, height 16, give a box from 50
		// to 110.
		theBounds.top = (mScreenNameField.getTop() - 4);
		theBounds.bottom = (mSaveButton.getTop() + mSaveButton.getHeight() + 4);
		theBounds.left += 4;
		theBounds.right -= 4;
		pen.setColor(mStyle.getBackgroundColor(true, false));
		pen.drawRoundRect(theBounds, 4,  4);
	}

	final void EnableWidgets()
	{
		mScreenNameField.enable();
		mScreenNameMenuButton.enable();
		mPasswordField.enable();
		mSaveButton.enable();
	}

	final void DisableWidgets()
	{
		mScreenNameField.disable();
		mScreenNameMenuButton.disable();
		mPasswordField.disable();
		mSaveButton.disable();
	}

	final void ResetToLastScreenName()
	{
		// Changes nothing when no last screen name is stored. Otherwise the password field gets
		// the saved password or is cleared, and the checkbox is ticked only if that password is
		// nonempty.
		String aName = IMPrefs.GetLastScreenName();

		if (aName != null && aName.length() > 0)
		{
			mScreenNameField.setText(aName);
			String aPassword = IMPrefs.GetPassword(aName);
			boolean aState = (aPassword != null) ? (aPassword.length() > 0) : false;
			mSaveButton.setValue(aState ? 1 : 0);
	
			if (aState) 
				mPasswordField.setText(aPassword);
			else	
				mPasswordField.setText("");
		} 
	}

	/**
	 * Restores the idle state: button title 133 with event 18, timer stopped if it exists, bar
	 * hidden. theReset true also reloads the last screen name.
	 */
	final void Reset(boolean theReset)
	{
		EnableWidgets();
		mSignOnButton.setTitle(mApp.getString(133));
		mSignOnButton.setEvent(this, 18);
		if (mTimer != null){mTimer.stop();} // Stop the timer
		mStatusBar.hide();
		if (theReset){ResetToLastScreenName();}
		SetFocusAndButtonState(mScreenNameField.toString(), mPasswordField.toString());
		invalidate();
	}
	
	final void SetFocusAndButtonState(String theName, String thePassword)
	{
		// Focus goes to the first empty field, and the button is enabled only when both are
		// filled; for example, name "bob" with an empty password disables the button and focuses
		// the password field.
		if (theName.length() == 0)
		{
			mSignOnButton.disable();
			setFocusedChild(mScreenNameField);
		}
		else if (thePassword.length() == 0)
		{
			mSignOnButton.disable();
			setFocusedChild(mPasswordField);
		}
		else
		{
			mSignOnButton.enable();
			setFocusedChild(mSignOnButton);
		}
	}

	boolean ScreenNameAndPasswordAvailable(){return((mScreenNameField.length() > 0 && mPasswordField.length() > 0) ? true : false);}
	String GetScreenName()
	{
		return(mScreenNameField.toString());
	}

	String GetPassword()
	{
		return(mPasswordField.toString());
	}
	
	public LogonWindow(IM theApp)
	{
		// Figure out the fonts
		Font aFont = Font.findSystemFont();
		// Labels are right-aligned on a common edge. With label widths 70 and 50, the name label
		// sits at 8 and the password label at 28. Both fields start at 8+70+2 = 80, with width
		// getWidth() − 8 − 70 − 26.
		int aTop = kPanelTop;
		
		// Get Last Logon information
		String aLastScreenName = IMPrefs.GetLastScreenName();
		String aLastPassword = IMPrefs.GetLastPassword();
		
		mApp = theApp;

		String aScreenNameText = mApp.getString(131);
		int aScreenNameTextSize = aFont.getWidth(aScreenNameText);

		String aPasswordText = mApp.getString(132);
		int aPasswordTextSize = aFont.getWidth(aPasswordText);

		setTitle(mApp.getString(192));
		setIcon(IM.mSmallAppIcon);

		// Determine the available field width
		int aMaxTextSize = Math.max(aScreenNameTextSize, aPasswordTextSize);
		int aFieldWidth = (getWidth() - kPanelLeftMargin - aMaxTextSize - kPanelRightMargin);

		// Position the labels, right-aligned against the fields
		CreateLabel(kPanelLeftMargin + (aMaxTextSize - aScreenNameTextSize), aTop, aScreenNameTextSize, aScreenNameText).show();
		
		mScreenNameField = new TextField(true, true);
		mScreenNameField.setEvent(new Event(this, 78));

		// Chains a length filter onto the newline filter, so the name takes no newlines and at
		// most 28 characters; the password gets only the length filter.
		TextInputFilter aNewlineFilter = TextInputFilter.newNewlineFilter();
		aNewlineFilter.attach(TextInputFilter.newLengthFilter(kMax_ScreenNameLength));
		mScreenNameField.setInputFilter(aNewlineFilter);
		
		mScreenNameField.setAutoCap(false);
		mScreenNameField.setAutoText(false);
		mScreenNameField.setLeft(kPanelLeftMargin + aMaxTextSize + kWidgetMargin);
		mScreenNameField.setTop(aTop - 3);
		mScreenNameField.setWidth(aFieldWidth);
		mScreenNameField.setText(aLastScreenName);
		
		// Create the the password label
		CreateLabel(kPanelLeftMargin + (aMaxTextSize - aPasswordTextSize), aTop + 20, aPasswordTextSize, aPasswordText).show();

		mPasswordField = new PasswordTextField();
		mPasswordField.setEvent(new Event(this, 78));
		mPasswordField.setInputFilter(TextInputFilter.newLengthFilter(kMax_PasswordLength));
		Layout.positionBelow(mPasswordField, mScreenNameField, kWidgetMargin);
		mPasswordField.setLeft(kPanelLeftMargin + aMaxTextSize + kWidgetMargin);
		mPasswordField.setWidth(aFieldWidth);
		mPasswordField.setText(aLastPassword);

		mScreenNameMenuButton = new IconButton(mApp.getBitmap(23), mApp.getBitmap(24), mApp.getBitmap(22));
		Layout.positionToRight(mScreenNameMenuButton, mScreenNameField, kWidgetMargin);
		mScreenNameMenuButton.setTop(aTop - 2);
		mScreenNameMenuButton.setEvent(this, 17, 0, null);
		
		mSaveButton = new CheckBox(mApp.getString(134));
		mSaveButton.setStyleColor(0, mStyle.getColor(28));
		mSaveButton.setStyleColor(8, mStyle.getColor(28));

		mSaveButton.setTop(mPasswordField.getTop() + mPasswordField.getHeight() + kWidgetMargin);
		mSaveButton.setLeft(mPasswordField.getLeft() - 3);

		// The checkbox starts ticked only when a nonempty last password was stored.
		if (aLastPassword != null)
			mSaveButton.setValue(aLastPassword.length() > 0 ? 1 : 0);
			else mSaveButton.setValue(0);

		// Create the sign on button

		mSignOnButton = new Button(mApp.getString(133));
		mSignOnButton.setWidth(80);
		mSignOnButton.setTop(getHeight() - mSignOnButton.getHeight() - 6);
		mSignOnButton.setLeft(getWidth() - mSignOnButton.getWidth() - 3);
		mSignOnButton.setEvent(this, 18, 0, null);

		// Starts disabled; the focus block below enables it only when both fields were prefilled,
		// matching SetFocusAndButtonState.
		mSignOnButton.disable();
		addChild(mScreenNameField);
		addChild(mScreenNameMenuButton);
		addChild(mPasswordField);
		addChild(mSaveButton);
		addChild(mSignOnButton);
		mScreenNameField.show();
		mScreenNameMenuButton.show();
		mPasswordField.show();
		mSaveButton.show();
		mSignOnButton.show();

		// Determine which text widget needs the focus
		if (mScreenNameField.length() == 0)
		{
			setFocusedChild(mScreenNameField);
		}
		else if (mPasswordField.length() == 0)
		{
			setFocusedChild(mPasswordField);
		}
		else
		{
			mSignOnButton.enable();
			setFocusedChild(mSignOnButton);
		}
		
		// Added without show(): case 18 shows the bar and Reset hides it.
		mStatusBar = new ProgressBar(0, -1, 100);
		mStatusBar.setWidth(100);
		addChild(mStatusBar);
		mStatusBar.setLeft(26);
		mStatusBar.setBottom(127);
	}
}
