/*
 * Wizard step that collects a secret question picked from a popup menu and a free-text answer. It
 * stores both in the shared account info on save and refills them on restore, and Next is enabled
 * only while the answer is non-empty. The step sits between the password and time zone states.
 */
package apps.registration;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.TextField;

public class SecretQuestionPanel extends RegistrationPanel
{
    public void onDecoded()
    {
        mQuestionMenu = (PopupMenu)getChildWithID(kSecretQuestionPanelQuestionMenuID);
        mAnswerTextField = (TextField)getChildWithID(kSecretQuestionPanelAnswerTextFieldID);
        mNextButton = (Button)getChildWithID(kSecretQuestionPanelNextButtonID);

        mAnswerTextField.setAutoCap(true);

        // 2004: text field updated
        mAnswerTextField.setEvent(new Event(this, 2004));
    }

    public void showNextPanel()
    {
        setState(kTimezoneState);
    }

    public void showPreviousPanel()
    {
        setState(kPasswordState);
    }

    public void save()
    {
        // Both the chosen item's title and its menu index are kept. The title goes into the
        // account info, while the index is remembered so restore can reselect the same item.
        int value = mQuestionMenu.getValue();
        MenuItem item = mQuestionMenu.getItem(value);
        sAccountInfo.setSecretQuestion( item.getTitle() );
        sAccountInfo.setSecretQuestionAnswer( mAnswerTextField.toString() );

        mQuestionMenuValue = mQuestionMenu.getValue();
    }

    public void restore()
    {
        mQuestionMenu.setValue(mQuestionMenuValue);
        
        String answer = sAccountInfo.getSecretQuestionAnswer();
        mAnswerTextField.setText(answer);
        // Called directly so the Next button's enabled state matches the restored answer.
        handleTextFieldUpdated();
        
        if (mAnswerTextField.length() == 0) {
            setFocusedChild(mQuestionMenu);
        } else {
            setFocusedChild(mNextButton);
        }
    }

    protected void handleTextFieldUpdated()
    {
        if (mAnswerTextField.length() > 0) {
            mNextButton.enable();
        } else {
            mNextButton.disable();
        }
    }

    private TextField mAnswerTextField;
    private PopupMenu mQuestionMenu;
    private Button mNextButton;

    private int mQuestionMenuValue = 0;
}
