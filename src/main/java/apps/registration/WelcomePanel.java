/*
 * Sets up a welcome screen. Its header and body texts are format resources filled with system
 * strings, and the body box is stretched to fill the gap between the header and the new-user
 * button. Event 1002 starts a service login, event 1003 moves to state 2, and every other event
 * goes to the superclass. The new-user button gets focus on decode and again on each restore.
 */
package apps.registration;

import danger.SystemStrings;
import danger.app.Event;
import danger.system.Authentication;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.StaticTextBox;
import danger.util.format.StringFormat;

public class WelcomePanel extends RegistrationPanel implements SystemStrings
{
    /* =============================== members ================================= */
    private Button mNewUserButton;
    
    /* =============================== methods ================================= */
    public WelcomePanel()
    {
    }
    
    public void onDecoded()
    {
        String formatString;
        
        mNewUserButton  = (Button)        getChildWithID(15);
        
        StaticTextBox   headerText      = (StaticTextBox) getChildWithID(11);
        StaticTextBox    userTextBox     = (StaticTextBox) getChildWithID(12);
        
        // The system string becomes the argument of format resource 90, and the result is the
        // header text.
        formatString = Strings.get(-9750);
        String str = StringFormat.fromRsrc(90, formatString);
        headerText.setText(str);
        
        // fit the text box between the header, on the lines it needs, and the button
        userTextBox.setAutoResize(false);
        // Fixing the size before placement stops the box from resizing itself. For example, a
        // header bottom of 30 puts the body top at 32, and a button top of 100 then gives a height
        // of 66.
        userTextBox.setTop(headerText.getFrame().bottom + 2);
        userTextBox.setHeight(mNewUserButton.getFrame().top - userTextBox.getFrame().top - 2);
        
        formatString = Strings.get(-9751);
        str = StringFormat.fromRsrc(49, formatString);
        // The text is set after the box is sized, so it is laid out within the fixed height.
        userTextBox.setText(str);
        
        setFocusedChild(mNewUserButton);
    }
    
    // --------------------------- overrides ---------------------------
    public boolean receiveEvent(Event event)
    {
        switch(event.type)
        {
            case 1002:
            {
                // log in to the service
                Authentication.serviceLogin(true);
                
                // The event is consumed here and is not passed to the superclass.
                return true;
            }
            
            case 1003:
            {
                setState(2);
                
                return true;
            }
            
            default:
            {
                return super.receiveEvent(event);
            }
        }
    }
    
    // ----------------------- RegistrationPanel overrides -------------------------
    public void restore()
    {
        setFocusedChild(mNewUserButton);
    }
}
