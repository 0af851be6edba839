package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.internal.Date;
import danger.system.Strings;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Rect;
import danger.ui.StaticText;

/**********************************************************************************
**
** SimpleMissedCallAlert
**
**********************************************************************************/
class SimpleMissedCallAlert extends DialogWindow implements Resources, SystemStrings
{
    /*********************************************************************************
    **
    ** Constants
    **
    **********************************************************************************/
    final static int kTextIndentLeft    = 30;   // left indent for text offset
        
    final static int kPad               = 2;    // pixels
    final static int kButtonOffset      = 11;   // pixel adjust for button
    final static int kEvent_Button      = 1;    // button clicked
    
    /**********************************************************************************
    **
    ** Members
    **
    **********************************************************************************/
    String      mMessage;
    
    /**********************************************************************************
    ** Events
    **********************************************************************************/
    public boolean receiveEvent (Event event)
    {
        boolean result = false;
        
        switch (event.type)
        {
            case kEvent_Button:
                // the OK button dismisses the window
                
                MissedCallAlert.DismissAlert ();
                
                result = true;
                break;
        }
        
        // basic event match fell through, send it along
        //
        
        if (!result)
            result = super.receiveEvent (event);
            
        return (result);
    }
    
    /**********************************************************************************
    ** getSleepScreenMessage
    **********************************************************************************/
    public String  getSleepScreenMessage () { return mMessage; }

    /**********************************************************************************
    ** SimpleMissedCallAlert
    **********************************************************************************/
    SimpleMissedCallAlert (String message)
    {
        super (Telephone.sMe.getString (163), 1);     

        Rect r = getContentRect ();
        StaticText text = null;
        StaticText date = null;
        ImageView img = null;
        int left;
        
        setAutoSize (false);
        setSize (238, 114);
        
        // add the missed call icon
        
        img = new ImageView ();
        img.setSize (64, 64);
        img.setTop (r.top + kPad);
        img.setLeft (r.left + 8);
        img.setImage (PhoneBitmaps.Get (12));
        addChild (img);     
        img.show ();
        
        left = img.getRight() + kPad;
        
        // add the two lines of text
        
        text = new StaticText (message, Font.findFont ("BortBold12"));
        text.setLeft (left);
        text.setTop (img.getTop());
        addChild (text);
        text.show ();

        Date nowDate = new Date ();
        date = new StaticText (nowDate.getShortDateString() + ' ' +
            nowDate.getTimeString(), Font.findSystemFont());
        date.setStyleColor (6, mStyle.getFrameColor (true));
        date.setLeft (left);
        Layout.positionBelow (date, text, kPad);
        addChild (date);        
        date.show ();
        
         // add the OK button
        
        setDefaultFrameButton (addBottomFrameButton (Strings.get (-9071), kEvent_Button, 0, null, '\u0002'));
        
        // create the sleep screen message
        
        mMessage = message + '\r' + nowDate.getShortDateString() + ' ' + nowDate.getTimeString ();
    }   
}
