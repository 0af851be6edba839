/*
 * Hosts the registration wizard: a single screen window whose decoded layout holds every panel, of
 * which at most one is shown at a time. onDecoded caches each panel by its ID and picks the
 * starting state. After that, panels and the back button move the wizard along by calling setState
 * with a RegistrationStates value. setState saves and hides the outgoing panel, then shows,
 * focuses and restores the incoming one. This is how data entered on one panel reaches the next,
 * through each panel's save and restore.
 */
package apps.registration;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.ui.ScreenWindow;

public class RegistrationWindow extends ScreenWindow
    implements RegistrationStates, RegistrationCommands, RegistrationResources, ResourceIDs {

    /* Looks up all panels of the decoded window, then starts with the
     * locale panel if more than one locale is available, otherwise with
     * the welcome panel.
     */
    public void onDecoded() {
    	// Each cast assumes the layout child with that ID is of the matching panel class. All
    	// these fields must be set before setState runs, because setState copies them into
    	// mCurrentPanel.
    	mLocalePanel = (LocalePanel) getChildWithID(kLocalPanelID);
	    mWelcomePanel = (WelcomePanel) getChildWithID(kWelcomePanelID);
        mFirstLastNamePanel = (FirstLastNamePanel) getChildWithID(kFirstLastPanelID);
        mUsernamePanel = (UsernamePanel) getChildWithID(kUsernamePanelID);
        mPasswordPanel = (PasswordPanel) getChildWithID(kPasswordPanelID);
        mSecretQuestionPanel = (SecretQuestionPanel) getChildWithID(kSecretQuestionPanelID);
        mTimeZonePanel = (TimezonePanel) getChildWithID(kTimeZonePanelID);
        mTermsOfServicePanel = (TermsOfServicePanel) getChildWithID(kTermsOfServicePanelID);
        mAcceptLicensePanel = (AcceptLicensePanel) getChildWithID(kAcceptLicensePanelID);
        mTransmittingPanel = (TransmittingPanel) getChildWithID(kTransmittingPanelID);
        mSuggestUsernamePanel = (SuggestUsernamePanel) 
            getChildWithID(kSuggestUsernamePanelID);
        mSuccessPanel = (SuccessPanel) getChildWithID(kSuccessPanelID);
        mSuccessMoreInfoPanel = (SuccessMoreInfoPanel) getChildWithID(kSuccessMoreInfoPanelID);
        mFailurePanel = (FailurePanel) getChildWithID(kFailurePanelID);
        mUseExistingAccountPanel = (UseExistingAccountPanel) 
            getChildWithID(kUseExistingAccountPanelID);

        String [] locales = ResourceDatabase.getAvailableLocales();
        if(locales != null && locales.length > 1) {
        		setState(kLocaleState);
        } else {
        		setState(kWelcomeState);
        }
    }

    /** When this window is on top, we want to totally block the Chooser.
     */
    public boolean blocksChooser() { return true; }

    /**
     * Type -3 is consumed here and never reaches the superclass. The back action is routed through
     * the current panel, so each panel decides its own previous state.
     */
    public boolean eventWidgetUp(int type, Event t) {
    		switch(type) {
    			case -3: // device back button
    				handleDeviceBackButton();
    				return true;
    		}  	
        return super.eventWidgetUp(type, t);
    }

    public boolean eventShortcut(char c, Event event) {
        // The 'l' shortcut leaves the app from any panel without calling the current panel's save
        // here.
        if (c == 'l') {
            RegistrationApp.sInstance.exit(false);
            return true;
        }
        return super.eventShortcut(c, event);
    }

    public void setState(int state) {
        // Saving before hiding lets the outgoing panel write its fields into the shared account
        // info before the incoming panel's restore reads them. On the first call mCurrentPanel is
        // null, so this step is skipped.
        if(mCurrentPanel != null) {
            mCurrentPanel.save();
            mCurrentPanel.hide();
        }

        // A state value with no matching case leaves mCurrentPanel unchanged, so the same panel is
        // saved, hidden, then shown and restored again. Titles are fixed literal strings, not
        // looked up from resources.
        switch(state) {
        	case kLocaleState:
                setTitle("Locale");
            mCurrentPanel = mLocalePanel;
        		break;
        	case kWelcomeState:
                setTitle("Welcome");
            mCurrentPanel = mWelcomePanel;
        		break;
        	case kFirstLastNameState:
                setTitle("FirstLastName");
            mCurrentPanel = mFirstLastNamePanel;
        		break;
        	case kUsernameState:
                setTitle("Username");
            mCurrentPanel = mUsernamePanel;
        		break;
        	case kPasswordState:
                setTitle("Password");
            mCurrentPanel = mPasswordPanel;
        		break;
        	case kSecretQuestionState:
                setTitle("SecretQuestion");
            mCurrentPanel = mSecretQuestionPanel;
        		break;
        	case kTimezoneState:
                setTitle("Timezone");
            mCurrentPanel = mTimeZonePanel;
        		break;
        	case kTermsOfServiceState:
        	    setTitle("TermsOfService");
    	        mCurrentPanel = mTermsOfServicePanel;
        	    break;
            case kAcceptLicenseState:
                setTitle("AcceptLicense");
                mCurrentPanel = mAcceptLicensePanel;
                break;
        	case kTransmittingState:
        	    setTitle("Transmitting");
    	        mCurrentPanel = mTransmittingPanel;
        	    break;
            case kSuggestUsernameState:
                setTitle("SuggestUsername");
                mCurrentPanel = mSuggestUsernamePanel;
                break;
        	case kSuccessState:
        		setTitle("Success");
            mCurrentPanel = mSuccessPanel;
        		break;
        	case kSuccessMoreInfoState:
        	    setTitle("SuccessMoreInfo");
    	        mCurrentPanel = mSuccessMoreInfoPanel;
        	    break;
        	case kUseExistingAccountState:
        	    setTitle("UseExistingAccount");
    	        mCurrentPanel = mUseExistingAccountPanel;
        	    break;
            case kFailedState:
                setTitle("Failed");
                mCurrentPanel = mFailurePanel;
                break;
        }

        // restore runs last, after the window gives focus to the panel, so a panel's restore can
        // move focus to one of its own children without being overridden; SecretQuestionPanel
        // picks its menu or Next button this way. If the selected panel field is null, nothing is
        // shown.
        if(mCurrentPanel != null) {
            mCurrentPanel.show();
            setFocusedChild(mCurrentPanel);
            mCurrentPanel.restore();
        }
    }
	   
    /**
     * Returns null until onDecoded makes the first setState call.
     */
    public RegistrationPanel GetCurrentPanel() {
    		return mCurrentPanel;
    }
    
    /**
     * Requires that setState has already selected a panel. Each panel maps the back action to its
     * own earlier state; for example, SecretQuestionPanel goes to kPasswordState.
     */
    public void handleDeviceBackButton() {
		mCurrentPanel.showPreviousPanel();
	}
	
    private RegistrationPanel mCurrentPanel;
    private LocalePanel mLocalePanel;
    private WelcomePanel mWelcomePanel;
    private FirstLastNamePanel mFirstLastNamePanel;
    private UsernamePanel mUsernamePanel;
    private PasswordPanel mPasswordPanel;
    private SecretQuestionPanel mSecretQuestionPanel;
    private TimezonePanel mTimeZonePanel;
    private TermsOfServicePanel mTermsOfServicePanel;
    private AcceptLicensePanel mAcceptLicensePanel;
    private TransmittingPanel mTransmittingPanel;
    private SuggestUsernamePanel mSuggestUsernamePanel;
    private SuccessPanel mSuccessPanel;
    private SuccessMoreInfoPanel mSuccessMoreInfoPanel;
    private FailurePanel mFailurePanel;
    private UseExistingAccountPanel mUseExistingAccountPanel;
}
