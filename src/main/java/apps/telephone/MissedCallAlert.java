/*
 * Shows one alert at a time for missed calls, shared through static state. The first missed call
 * that can be returned gets a detailed alert with a call-back button. Later calls, or calls that
 * cannot be returned, replace it with a simpler alert that shows a count.
 */
package apps.telephone;

import danger.app.Event;
import danger.internal.Date;
import danger.system.Strings;
import danger.system.SysApp;
import danger.ui.DialogWindow;
import danger.util.format.StringFormat;

class MissedCallAlert extends CallDialog implements Resources
{
    static final int kCmd_CallBack =    0;
    static final int kCmd_OK =          1;

    /**
     * Counts the calls missed since the alert was last dismissed; DismissAlert resets it to 0.
     */
    static int sCountMissedCalls = 0;
    static DialogWindow sAlert = null;      // Set while an alert is displayed
    
    CallInfo mInfo;    


    /**
     * A second missed call raises the count to 2 and swaps the detailed alert for the simple one
     * with the counted message.
     */
    static void OnMissedCall(CallInfo info)
    {
        if(sAlert == null && info.CanCallAgain()) {
            sAlert = new MissedCallAlert(info);
            sCountMissedCalls = 1;
        }
        else {
            sCountMissedCalls++;
            if(sAlert != null)
                sAlert.hide();

            String s;
            if(sCountMissedCalls == 1)
                s = Telephone.sMe.getString(169);
            else
                s = StringFormat.fromRsrc(170, String.valueOf(sCountMissedCalls));
            sAlert = new SimpleMissedCallAlert(s);
        }
        sAlert.show(2, true);
    }

    
    static void DismissAlert()
    {
        if(sAlert != null)
            sAlert.hide();
        
        sAlert = null;
        sCountMissedCalls = 0;
    }

    
    public boolean receiveEvent(Event e) 
    {
        switch(e.type) {
            // Dismissing first resets the alert and the count before the call is placed and the
            // main phone screen is shown.
            case kCmd_CallBack:
                DismissAlert();
                mInfo.CallAgain();
                SysApp.keyGuardModeHandleIncomingPhoneCall();
                Telephone.sMe.ShowPhoneMainScreen();
                return true;

            case kCmd_OK:
                DismissAlert();
                return true;
        }

        return super.receiveEvent(e);
    }

    
    MissedCallAlert(CallInfo info)
    {
        super(Telephone.sMe.getString(162));
        this.mInfo = info;

        Init(Telephone.sMe.getString(168),
            Strings.get(-9026),
            false,
            false);

        mButton1.setBitmap(PhoneBitmaps.Get(299));

        Date d = new Date();
        // Line three starts as the current date and time; UpdateFromCallInfo then fills in the
        // alert from the call.
        mDisplayLine3 = d.getShortDateString() + ' ' + d.getTimeString();
        
        UpdateFromCallInfo(mInfo);
    }
}
