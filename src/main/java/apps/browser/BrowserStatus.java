/*
 * Keeps one global page-load status, an extension code and an optional override message in static
 * fields, and turns error statuses into alerts. Negative statuses count as errors. ShowAlert picks
 * the message, shows it through ShowErrorAlert, and then resets the state. ShowFlashAlert shows a
 * titled message that dismisses itself after a delay.
 */
package apps.browser;

import danger.SystemStrings;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;

public class BrowserStatus implements Resources, SystemStrings
{
	/**
	 * Holds one of the constants below; values under zero are errors.
	 */
	static int mStatus;
	static int mErrorExt;
	/**
	 * When set, this message is used in place of the one looked up from the status.
	 */
	static String mErrorMsg;
		
	//////////////////////////////////////////////////////////////////////////////////////////////	
	
	static int GetStatus() { return mStatus; }
	static void SetStatus(int status) { mStatus = status; }
	
	static void setErrorExt(int ext) { mErrorExt = ext; }
	static int getErrorExt() { return mErrorExt; }
	
	// Status Messages /////////////////////////////////////////////////////////
		
	static final int kNoServiceError =			-11;
	static final int kDeviceAuthenticationError = -10;
	static final int kWebProxyAuthenticationError = -9;
	static final int kNoJavascriptSupport =		-8;	// fail, doesn't support javascript
	static final int kPageParsingError = 		-7;
	static final int kConnectionTimedout = 		-6;	// display short alert
	static final int kServerErrorMsg = 			-5;
	static final int kDataTruncatedError = 		-4;	// display short alert
	static final int kMalformedURLError = 		-3;	// display short alert
	static final int kConnectionError = 		-2;	// display short alert
	static final int ERROR = 					-1;
	static final int NO_ERROR = 				0;
	static final int kCompleted = 				3;	// display no message
		
	//////////////////////////////////////////////////////////////////////////////////////////////	
				  	
	private final static void Reset()
	{
		// Clears the message, the status and the extension together, so a later error starts
		// fresh.
		mErrorMsg = null;
		mStatus = NO_ERROR;
		mErrorExt = 0;
	}
		
	static boolean HasError() 
	{
		boolean hasError = false; 
		
		if (mStatus < 0)
			hasError = true;
		
		return hasError;
	}

	/**
	 * Returns the override message if one is set. kNoServiceError gives null, so ShowAlert shows
	 * nothing for it. Status codes with no string of their own give an empty string.
	 */
	private final static String GetErrorMessage()
	{
		if (mErrorMsg != null)
			return mErrorMsg;
			
		Browser me = Browser.mMe;
		String errorMsg = "";
		
		switch (mStatus)
		{
			case kServerErrorMsg:
				break;

			case kWebProxyAuthenticationError:
				break;
				
			case kNoJavascriptSupport:
				errorMsg = me.getString(36);
				break;
				
			case kPageParsingError:
				errorMsg = me.getString(39);
				break;
				
			case kMalformedURLError:
				break;

			case kConnectionError:
				errorMsg = me.getString(33);
				break;
										
			case kDataTruncatedError:
				errorMsg = me.getString(40);
				break;
			
			case kConnectionTimedout:
				errorMsg = me.getString(34);
				break;
			
			case kNoServiceError:
				return null;
								
			case kCompleted:
			default:
				break;
		}
		
		return errorMsg;
	}
	
	static void SetErrorMessage(String msg)
	{
		mErrorMsg = msg;
	}
	
	/**
	 * Acts only on a negative status. The state is reset even when no alert is shown, so each
	 * error is reported once. Non-negative statuses such as kCompleted are left in place.
	 */
	static void ShowAlert()
	{
		if (mStatus < 0)
		{
			String errorMsg = GetErrorMessage();
			if (errorMsg != null)
			{
				Browser me = Browser.mMe;
				ShowErrorAlert(me.getString(31), errorMsg, me.GetAppAlertIcon(), true);
			}
			Reset();
		}
	}		
	
	public static void ShowErrorAlert(String title, String msg, Bitmap icon, boolean cancellable)
	{
		// no alerts while Tourist is running
		if (Tourist.IsRunning())
			return;
					
		Browser me = Browser.mMe;			
		AlertWindow alert = new AlertWindow(title, msg);
		alert.setListener(me);
		
		if (icon != null)
			alert.setBitmap(icon);
		
		// The cancellable choice is passed as the button's control-type character.
		char controlTypes = (char) ((cancellable) ? 2 : 0);
		alert.addFrameButton(0, null, 4, 0, 0, null, controlTypes);
			
		alert.show();
	}
	
	/**
	 * Always uses the large browser icon and dismisses itself after delay. Unlike ShowErrorAlert,
	 * it does not check whether Tourist is running.
	 */
	static void ShowFlashAlert(String title, String msg, int delay)
	{
		Browser me = Browser.mMe;
		AlertWindow alert = new AlertWindow(title, msg);
		alert.setListener(me);
		alert.setBitmap(me.sBrowserIconLarge);
		
		alert.setAutoDismiss(delay, 0, 0, null, null);
		alert.show();
	}
}
