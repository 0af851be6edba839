/*
 * Information step after the success panel; restoring it focuses its Next button, and the back
 * action returns to kSuccessState.
 */
package apps.registration;

import danger.ui.Button;

public class SuccessMoreInfoPanel extends RegistrationPanel
{
    public void onDecoded()
    {
        mNextButton = (Button)getChildWithID(kSuccessMoreInfoPanelNextButtonID);
    }

    public void showPreviousPanel()
    {
        setState(kSuccessState);
    }

    public void restore()
    {
        setFocusedChild(mNextButton);
    }

    private Button mNextButton;
}
