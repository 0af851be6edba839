package apps.registration;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.TextField;
import danger.util.StringTokenizer;

public class SuggestUsernamePanel extends RegistrationPanel 
    implements RegistrationResources 
{
    /**
     * Every suggestion menu item sends this event type to this panel; receiveEvent then copies the
     * chosen title into the username field.
     */
    private static final int kCmd_UsernameSelected = 4000;
    
    public void onDecoded()
    {
        mSuggestionMenu = (PopupMenu)getChildWithID(kSuggestUsernamePanelSuggestionsMenuID);
        mUsernameTextField = (TextField)getChildWithID(kSuggestUsernamePanelUsernameTextFieldID);
        mNextButton = (Button)getChildWithID(kSuggestUsernamePanelNextButtonID);

        // 2004: text field updated
        mUsernameTextField.setEvent(new Event(this, 2004));
        mUsernameTextField.setInputFilter(new UsernameTextInputFilter());
    }

    public boolean receiveEvent(Event evt) {
    		switch (evt.type) {
	    	case kCmd_UsernameSelected:
	        	final PopupMenu menu = mSuggestionMenu;
	    		MenuItem item = menu.getItem( menu.getValue() );
	    		String username = item.getTitle();
	    		mUsernameTextField.setText(username);
	    		mUsernameTextField.invalidate();
	    		handleTextFieldUpdated();
	    		return true;
    		}
    		return super.receiveEvent(evt);
    }

	public void showNextPanel()
    {
		// validateUsername returns 1 for a locally valid name. Any other value is the reason code
		// passed to showErrorAlert.
		int valid = validateUsername(mUsernameTextField.toString());
		// 1: username is locally valid, check it with the server (event 2003)
		if (valid == 1) {
	        // setState runs save() first, so sAccountInfo already holds the typed username when
	        // the event carries it to the app.
	        setState(kTransmittingState);
	        sendEvent(new Event(RegistrationApp.sInstance, 2003, 0, 0, sAccountInfo));
		} else {
			showErrorAlert(valid);
			// The rejected name is cleared so the user retypes it from an empty field.
			mUsernameTextField.clear();
			setFocusedChild(mUsernameTextField);
		}
    }

    public void save()
    {
        sAccountInfo.setUsername( mUsernameTextField.toString() );
    }

    public void restore()
    {
        String username = sAccountInfo.getUsername();
        mUsernameTextField.setText(username);

        if(mUsernameTextField.length() == 0)
        		setFocusedChild(mSuggestionMenu);
        else
        		setFocusedChild(mNextButton);
    }

    /** Set the list of username suggestions to show in the menu.
     * @param list: A single String, with the usernames separated by commas. 
     */
    public void setUsernameList(String list) { 
        // A list like "bob1,bob2" replaces the menu with two items and puts "bob1" in the field. A
        // list with no tokens returns early and keeps the current items and field text.
        final PopupMenu menu = mSuggestionMenu;
    		//	Parse result value and add these to menu value
        StringTokenizer tokenizer = new StringTokenizer(list, ",", false);
        	
        // If tokenizer is empty, quit now to not blow away default form value
        if (tokenizer.countTokens() < 1)
            return;
        	
        menu.removeAllItems();
        while (tokenizer.hasMoreTokens()) {
            menu.addItem(new MenuItem(tokenizer.nextToken(), 
            		kCmd_UsernameSelected, 0, null, this));      		
        }
        
        // Set text field to the first value in the menu
        MenuItem item = menu.getItem(0);
        mUsernameTextField.setText(item.getTitle());	
        
        setFocusedChild(menu);
    }
	  

    protected void handleTextFieldUpdated()
    {
        if (mUsernameTextField.length() > 0) {
            mNextButton.enable();
        } else {
            mNextButton.disable();
        }
    }

	private TextField mUsernameTextField;
    private PopupMenu mSuggestionMenu;
    private Button mNextButton;
}
