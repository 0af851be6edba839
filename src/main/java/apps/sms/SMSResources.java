/*
 * Thin static helpers that fetch strings, bitmaps, alerts and dialogs by resource ID from the
 * running SMS instance.
 */
package apps.sms;

import danger.app.Listener;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.DialogWindow;

public class SMSResources
{
	static public String GetString( int stringResourceID)
	{
		return GetString( stringResourceID, true);
	}

	
	/**
	 * With returnEmpty true, a missing string becomes ""; with false, the null is returned to the
	 * caller.
	 */
	static public String GetString( int stringResourceID, boolean returnEmpty)
	{
	    SMS sms = SMS.getInstance();
	    String resource = sms.getString( stringResourceID);
		return (resource == null && returnEmpty) ? "" : resource;
	}
	
	
	static public Bitmap GetBitmap( int bitmapResourceID)
	{
		return SMS.getInstance().getBitmap( bitmapResourceID);
	}
	
	static public AlertWindow getAlertWindow( int windowID, Listener handler)
	{
		return SMS.getInstance().getAlert( windowID, handler);
	}
	
    static public DialogWindow GetDialogWindow( int id)
    {
        return SMS.getInstance().getResources().getDialog( id);
    }
}
