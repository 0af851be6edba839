/*
 * Settings panel that shows the primary phone number and a running call-time total, and lets the
 * user edit the number or reset the total. The constructor registers an odometer update event with
 * the Telephone app, and hide sets it back to null. Editing opens a dialog whose result starts an
 * asynchronous setPrimaryPhoneNumber call. That call carries a progress alert through to a
 * completion event, which hides the alert, reports any error and redraws.
 */
package apps.telephone;

import danger.app.Event;
import danger.internal.PhoneNumberFormatter;
import danger.internal.PhoneUtils;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.ui.AlertWindow;
import danger.ui.DialogWindow;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.util.AsyncResult;

/**********************************************************************************
**
** SettingsGeneralWindow
**
**********************************************************************************/
public class SettingsGeneralWindow extends SettingsWindow implements TelephoneEvents, Resources
{
	/**
	 * These private event types cover odometer ticks and completion of the asynchronous number
	 * change.
	 */
	final static int kEvent_OdometerUpdate		= 1;
	final static int kEvent_SetPhoneNumberDone	= 2;
	
	/**********************************************************************************
	** getSettingsSubMenuItemID
	**********************************************************************************/
	protected int	getSettingsSubMenuItemID () { return 1; }

    /**********************************************************************************
    ** updateDisplay
    **********************************************************************************/
    private final void updateDisplay ()
    {
    	String			phoneNumber;
    	
		// Read fresh each time so the text reflects any change made through the dialog.
		phoneNumber = Hardware.getPhoneInterface ().getPrimaryPhoneNumber ();

		StaticText statictext = (StaticText) getDescendantWithID (2);
		
		// With no number, string 271 follows the prefix in place of a formatted number.
		if (phoneNumber == null)
			statictext.setText (Telephone.sMe.getString (192) +
				Telephone.sMe.getString (271));
		else
			statictext.setText (Telephone.sMe.getString (192) +
				PhoneNumberFormatter.formatPhoneNumber (phoneNumber));
		
		updateCallTime ();
    }

    /**********************************************************************************
    ** updateCallTime
    **********************************************************************************/
    private final void updateCallTime ()
    {
		// Child 5 holds the call-time line: prefix string 196 followed by the odometer formatted
		// as a duration.
		StaticText st = (StaticText) getDescendantWithID (5);
		
		st.setText (
			Telephone.sMe.getString (196) +
			PhoneUtils.formatDurationString (Telephone.sMe.GetPhoneOdometer ()));
    }
    
    /**********************************************************************************
    ** onDecoded
    **********************************************************************************/
    public void onDecoded () { }

    /**********************************************************************************
    ** show
    **********************************************************************************/
    public void show ()
    {
        // Text is refreshed before the window becomes visible, so stale values are not shown.
        updateDisplay ();
        
    	super.show ();
    }
    
    /**********************************************************************************
    ** hide
    **********************************************************************************/
    public void hide ()
    {
		// disable the update event
		
		Telephone.sMe.SetOdometerUpdateEvent (null);
    
    	super.hide ();
    }

	/**********************************************************************************
	** EVENTS
	**********************************************************************************/
	public boolean receiveEvent (Event event)
	{
	    boolean result = false;
	    
		switch (event.type)
		{
			// update the call time
			
			case kEvent_OdometerUpdate:
				// Arrives through the event the constructor registered with the Telephone app.
				updateCallTime ();

    			result = true;
    			break;

			// ask for the phone number
			
			case 32774:
			{
				String		s;
				TextField	field;
				DialogWindow request;

				// Field 3 is prefilled with the formatted current number only when one exists;
				// otherwise it is left as the dialog resource builds it.
				s = Hardware.getPhoneInterface ().getPrimaryPhoneNumber ();		    

				request = Telephone.sMe.getResources ().getDialog (272, this);
		
				if (s != null)
				{
					field = (TextField) request.getChildWithID (3);
	
					field.setText (PhoneNumberFormatter.formatPhoneNumber (s));
				}
				
				request.show ();

    			result = true;
    			break;
    		}

			// set the primary phone number entered in the dialog
			
			case 32776:
			{	
				String			number;
				DialogWindow 	dialog;
				AlertWindow 	alert;
							
				// The dialog arrives as the event argument, and its field 3 text is passed on as
				// typed.
				dialog 	= (DialogWindow) event.argument;
				number 	= ((TextField) dialog.getDescendantWithID (3)).toString ();

				// Alert 150 stays up while the change is pending. It rides along as the completion
				// event's argument so the completion handler can hide it.
				alert = Telephone.sMe.getResources ().getAlert (150, this);
				alert.setBitmap (Bitmaps.get (-1434));
				alert.show ();
			
				// Reusing the variable is harmless because result becomes true, so the original
				// event is never forwarded.
				event = new Event (this, kEvent_SetPhoneNumberDone, 0, 0, alert);
			
				// The outcome comes back later as kEvent_SetPhoneNumberDone carrying an
				// AsyncResult whose mUserArg is the alert.
				Hardware.getPhoneInterface ().setPrimaryPhoneNumber (number, event);
				
				result = true;
				break;
			}
			
			case kEvent_SetPhoneNumberDone:
			{
				AsyncResult 	asyncResult;

				asyncResult 	= (AsyncResult) event.argument;

				((AlertWindow) asyncResult.mUserArg).hide ();
				
				// Any error shows alert 151. The display refreshes either way, so it shows
				// whatever number the hardware now reports.
				if (asyncResult.mError != null)
					Telephone.sMe.getResources ().getAlert (151, this).show ();

				updateDisplay ();
				result = true;
				break;
			}

			case 32775:
				// The odometer is reset first so the redrawn line shows the cleared total.
				Telephone.sMe.ResetPhoneOdometer ();
				updateCallTime ();
    			result = true;
    			break;
    	}
	    
	    // if we did not handle the event, send it along
	    //
	    if (!result)
	        result = super.receiveEvent (event);

    	return (result);
	}

	/**********************************************************************************
	** SettingsGeneralWindow
	**********************************************************************************/
	public SettingsGeneralWindow ()
	{
		// Registered once here; hide clears it with null.
		Telephone.sMe.SetOdometerUpdateEvent (new Event (this, kEvent_OdometerUpdate));
		
		// The action menu comes from resource 303, with the settings submenu hung under item 1.
		buildActionMenu (303, 1);
	}
}
