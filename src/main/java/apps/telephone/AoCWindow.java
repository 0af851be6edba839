/*
 * Settings window that shows the modem's ACM and AMM counters and lets the user clear the ACM or
 * set the AMM. Values are requested from ModemDriver asynchronously and come back to receiveEvent
 * as AsyncResult events, which update two static text labels. While the window is shown it listens
 * for call-log changes and refreshes both values on each one. Set and clear requests start from
 * menu and dialog commands, and their completion events alert on error and then refresh.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.ui.DialogWindow;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.ui.TextInputAlertWindow;
import danger.util.AsyncResult;
import danger.util.StringUtils;

/**
 *	Window for viewing and setting Advice of Charge settings.
 */
public class AoCWindow extends SettingsWindow implements	TelephoneEvents, Resources
{
	/**
	 * Event types handed to the modem driver and phone controller so their replies return to
	 * receiveEvent, where each one is a separate case.
	 */
	static final int
		kEventCallLogChanged		= 1,
		kEvent_ACMRetrieved			= 2,
		kEvent_AMMRetrieved			= 3,
		kEventACMCleared			= 6,
		kEventAMMSet				= 8;
	
	/**
	 * Keeps repeated show() calls from registering more than once with the phone controller;
	 * hide() clears it.
	 */
	boolean			mRegisteredForCallLogChanged;
	
	protected int	getSettingsSubMenuItemID()		{ return 5; }
	
	/*
	 * updateDisplay - request the current ACM and AMM values from the modem
	 */
	private final void updateDisplay()
	{
		// Both calls return at once, and the values arrive later as kEvent_ACMRetrieved and
		// kEvent_AMMRetrieved.
		ModemDriver.Get().GetACM(
			new Event(this, kEvent_ACMRetrieved));
		ModemDriver.Get().GetAMM(
			new Event(this, kEvent_AMMRetrieved));
	}
	
	private final void updateACM(int newACM)
	{
		StaticText acmLabel = (StaticText)getDescendantWithID(3);
		
		acmLabel.setText(String.valueOf(newACM));
	}
	
	private final void updateAMM(int newAMM)
	{
		StaticText ammLabel = (StaticText)getDescendantWithID(4);
		
		ammLabel.setText(String.valueOf(newAMM));
	}
	
	public void show()
	{
		// Fresh values are requested before the window appears, and the labels change only when
		// the replies arrive.
		updateDisplay();
		super.show();
		if (!mRegisteredForCallLogChanged)
		{
			PhoneController ctrlr = PhoneController.GetPhoneController();
			
			ctrlr.RegisterForCallLogChangedEvent(this, kEventCallLogChanged);
			mRegisteredForCallLogChanged = true;
		}
	}
	
	public void hide()
	{
		PhoneController ctrlr = PhoneController.GetPhoneController();
		
		ctrlr.UnregisterForCallLogChangedEvent(this);
		mRegisteredForCallLogChanged = false;
		super.hide();
	}
	
	/*
	 * AoCWindow - constructor
	 */
	public AoCWindow()
	{
		buildActionMenu(303, 1);
	}
	
	public void onDecoded() {}
	
	/*
	 * receiveEvent - handle button and menu events
	 */
	public boolean receiveEvent(Event ev)
	{
		switch (ev.type)
		{
		case kEventCallLogChanged:
			updateDisplay();
			return true;
			
		case kEvent_ACMRetrieved:
			{
				// A failed request or a null result leaves the label showing its previous value.
				AsyncResult	interpretMe = (AsyncResult)ev.argument;
				if (interpretMe.mError == null && interpretMe.mResult != null)
					updateACM(((Integer)interpretMe.mResult).intValue());
				return true;
			}

		case kEvent_AMMRetrieved:
			{
				AsyncResult	interpretMe = (AsyncResult)ev.argument;
				if (interpretMe.mError == null && interpretMe.mResult != null)
					updateAMM(((Integer)interpretMe.mResult).intValue());
				return true;
			}

		case kEventAMMSet:
			// The display is refreshed even after an error, so the labels show whatever the modem
			// now reports.
			if (((AsyncResult)ev.argument).mError != null)
				Telephone.sMe.showAlert(267);
			updateDisplay();
			return true;
			
		case kEventACMCleared:
			if (((AsyncResult)ev.argument).mError != null)
				Telephone.sMe.showAlert(266);
			updateDisplay();
			return true;
		
		// set AMM dialog confirmed
		case 32771:
			{
				DialogWindow	dlg = (DialogWindow)ev.argument;
				TextField		ammText =
					(TextField)dlg.getDescendantWithID(4);
				TextField		mPasswordField =
					(TextField)dlg.getDescendantWithID(5);
				String			ammString = ammText.toString();
				String			password = mPasswordField.toString();
				
				// StringUtils.toInt converts the typed AMM text, which goes to the modem with the
				// typed password. The outcome returns as kEventAMMSet.
				ModemDriver.Get().SetAMM (
					 StringUtils.toInt(ammString), password,
					new Event(this, kEventAMMSet));
				return true;
			}
		
		// show the clear ACM dialog
		case 32772:
			{
				TextInputAlertWindow	dlg = Telephone.sMe.getResources().getTextInputAlert(293, this);
				
				// disallow any nonnumeric characters
				dlg.setGSMPINPUKMode(true);
				dlg.show();
				return true;
			}
		
		// show the set AMM dialog
		case 32773:
			{
				DialogWindow	dlg = Telephone.sMe.getResources().getDialog(268);
				
				dlg.setListener(this);
				dlg.show();
				return true;
			}
		
		case 32779:
			return true;
		
		// clear ACM text input confirmed
		case 32780:
			{
				IPCMessage	msg = (IPCMessage)ev.argument;
				String			pw = TextInputAlertWindow.getTextFieldValue(msg, 1);
				
				ModemDriver.Get().ClearACM (
					pw, new Event(this, kEventACMCleared));
				return true;
			}
		
		default:
			return super.receiveEvent(ev);
		}
		}
};
