/*
 * Collects the account username. restore fills the field from sAccountInfo and builds a greeting
 * from the first name. handleTextFieldUpdated enables Next once the field holds two or more
 * characters. showNextPanel validates the text before moving on, and on failure shows the error,
 * clears the field and refocuses it. save writes the field's text back to sAccountInfo.
 */
package apps.registration;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.StaticTextBox;
import danger.ui.TextField;
import danger.util.format.StringFormat;

public class UsernamePanel extends RegistrationPanel
{
    /* =============================== members ================================= */
    private TextField    mUsername;
    private StaticTextBox mTextBox;
    private Button         mNextButton;
    
    /* =============================== methods ================================= */
    public UsernamePanel()
    {
    }
    
    public void onDecoded()
    {
        mUsername   = (TextField)     getChildWithID(30);
        mTextBox    = (StaticTextBox) getChildWithID(31);
        mNextButton = (Button)        getChildWithID(34);
        
        // Every edit in the field raises event 2004 on this panel.
        mUsername.setEvent(new Event(this, 2004));
        mUsername.attachInputFilter(new UsernameTextInputFilter());
        
        // fit the text box into the height above the button
        mTextBox.setAutoResize(false);
        // For example, a text box top of 40 and a button top of 120 give a height of 78, leaving a
        // gap of 2 above the button.
        mTextBox.setHeight(mNextButton.getFrame().top - mTextBox.getFrame().top - 2);
        
        // default to the edit text
        setFocusedChild(mUsername);
    }
    
    // ----------------------- RegistrationPanel overrides -------------------------
    public void showNextPanel()
    {
        int errorID = validateUsername(mUsername.toString());
        
        // validateUsername returns 1 for an acceptable name; any other value is an error id, which
        // is passed to showErrorAlert.
        if (errorID == 1)
        {
            setState(4);
        }
        else
        {
            showErrorAlert(errorID);
            mUsername.clear();
            setFocusedChild(mUsername);
        }
    }
    
    public void showPreviousPanel()
    {
        setState(2);
    }
    
    public void save()
    {
        sAccountInfo.setUsername(mUsername.toString());
    }
    
    public void restore()
    {
        String username = sAccountInfo.getUsername();
        mUsername.setText(username);
        
        String str = StringFormat.fromRsrc(88, sAccountInfo.getFirstName());
        mTextBox.setText(str);
        
        // Brings the Next button into line with the restored text; for example, an empty stored
        // name leaves it disabled.
        handleTextFieldUpdated();
        
        // An empty name sends focus to the field, so the user can type at once; otherwise focus
        // goes to Next.
        if (mUsername.length() == 0)
        {
            setFocusedChild(mUsername);
        }
        else
        {
            setFocusedChild(mNextButton);
        }
    }
    
    // ----------------------- overrides -------------------------
    protected void handleTextFieldUpdated()
    {
        // Names shorter than two characters keep Next disabled, so showNextPanel only runs
        // validation on two or more characters.
        if (mUsername.length() >= 2)
        {
            mNextButton.enable();
        }
        else
        {
            mNextButton.disable();
        }
    }
}
