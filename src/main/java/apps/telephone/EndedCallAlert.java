/*
 * Decides what the user sees when a call ends, keyed on CallInfo.mHangupReason. OnNormalHangup
 * first dismisses any earlier alert. It then posts a marquee notification, a failure alert with an
 * optional tone, a no-service error, a plain ended alert, or nothing. Only one alert is tracked,
 * in static sAlert, which DismissAlert hides and clears. The alert's redial button calls CallAgain
 * and brings up the main phone screen, and OK dismisses it.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Registrar;
import danger.internal.PhoneNumberFormatter;
import danger.system.Authentication;
import danger.system.Hardware;
import danger.system.NoServiceErrorHandler;
import danger.system.Strings;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.util.DEBUG;

class EndedCallAlert extends CallDialog implements Resources, SystemStrings
{
	
	static final int
		// constants used to tag events
		kCmd_Redial = 0,
		kCmd_OK = 1
		;


	// alert instance
	static EndedCallAlert	sAlert;
	

	
	
	// private
	CallInfo mInfo;

	
	public boolean receiveEvent(Event ev)
	{
		switch (ev.type)
		{
			case kCmd_Redial:
				// This uses hide rather than DismissAlert, so sAlert keeps pointing at this alert
				// until the next DismissAlert.
				hide();
				mInfo.CallAgain();
				Telephone.sMe.ShowPhoneMainScreen();
				return true;
			case kCmd_OK:
				DismissAlert();
				return true;
			default:
				return super.receiveEvent(ev);
		}
	}





	
	private static final void HandleCallEnded(CallInfo info)
	{
		sAlert = new EndedCallAlert(Telephone.sMe.getString(160), info);
		sAlert.show();
	}
	
	
	
	private static final void HandleCallFailed(CallInfo info)
	{
		String message;
		// Zero means no tone. Only reasons 2 and 6 set one.
		int showTone = 0;

		switch (info.mHangupReason)
		{
			case 2:
				showTone = 1879048266;
				message = Telephone.sMe.getString(158);
				break;
			
			case 3:
				message = Telephone.sMe.getString(159);
				break;

			case 6:
				showTone = 1879048271;
				message = Telephone.sMe.getString(155);
				DEBUG.p("Ended call / reorder");
				break;				
			
			case 7:
				message = Telephone.sMe.getString(115);
				break;

			default:
				// Reason 4, which reaches here from the no-service checks, gets string 155 and no
				// tone.
				message = Telephone.sMe.getString(155);
				break;
		}
		
		sAlert = new EndedCallAlert(message, info);
		if (showTone != 0)
			sAlert.setShowTone(showTone);
		sAlert.show();
	}
	


	static void DismissAlert()
	{
		if (sAlert != null)
			sAlert.hide();
		// The reference is cleared even when already null, so repeated calls do nothing more.
		sAlert = null;
	}




	// shows the appropriate notification or alert for the way the call ended
	static void OnNormalHangup(CallInfo info)
	{
		// Dismissing first means a new alert always replaces any one still showing.
		DismissAlert();
		
		switch(info.mHangupReason)
		{
			// The name prefers the entry name, then the formatted number, then the bare title from
			// string 160.
			case 1:
			{
				// only notify when the phone app is not in front
				if (Registrar.currentBundle() != Telephone.sMe.getBundle())
				{
					String name;
					if (info.mEntryName != null)
						name = Telephone.sMe.getString(160) + ' ' + info.mEntryName;
					else if (info.mPhoneNumber != null)
						name = Telephone.sMe.getString(160) + ' ' + PhoneNumberFormatter.formatPhoneNumber(info.mPhoneNumber);
					else
						name = Telephone.sMe.getString(160);
		
	
					// display the alert
					NotificationManager.marqueeAlertNotify(new MarqueeAlert(name, PhoneBitmaps.Get(71), 0));
				}
				break;
			}
			
			case 2:
			case 6:
			case 7:
				HandleCallFailed(info);
				break;
			
				
			case 3:
			case 4:
			{
				int serviceError = Authentication.getSIMError();
				int regStatus = Hardware.getPhoneInterface().getRegistrationStatus();
				
				// The checks run in order: registration -1, then any SIM error, then registration
				// 2 or 0 (error 9). For example, registration 1 with SIM error 0 falls through to
				// HandleCallFailed.
				if (regStatus == -1)
					NoServiceErrorHandler.AlertHandleError(2);
				else if (serviceError != 0)
					NoServiceErrorHandler.AlertHandleError(serviceError);
				else if (regStatus == 2 || regStatus == 0)
					NoServiceErrorHandler.AlertHandleError(9);
				else
					HandleCallFailed(info);

				break;
			}
			

			// Reason 8 shows nothing at all.
			case 8:
				break;

			default:
				// Other reasons show the ended alert only when the phone app is not the current
				// bundle.
				if (Registrar.currentBundle() != Telephone.sMe.getBundle())
					HandleCallEnded(info);
				break;
		}
	}	
	
	

	
	// EndedCallAlert
	EndedCallAlert(String alertTitle, CallInfo callInfo)
	{
		super(alertTitle);

		mInfo = callInfo;
		
		// With no redial, button 1 gets a null label, so only the OK button is set up.
		if (!mInfo.CanCallAgain()) // don't init the "call again" button
		{
			Init(null, Strings.get(-9170), false, false);
		}
		else // here is the init for the call_again button
		{
			Init(Telephone.sMe.getString(85), Strings.get(-9170), false, false);
			mButton1.setBitmap(PhoneBitmaps.Get(299));
		}

		
		UpdateFromCallInfo(mInfo);

		// show the call duration when there is one
		if (mInfo.mLengthSeconds > 0)		
			mDisplayLine3 = mInfo.GetDurationAsString();
	}



}
