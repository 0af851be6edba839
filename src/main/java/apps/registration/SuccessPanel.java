/*
 * Success step of the wizard; its only behaviour here is moving focus to its Next button on
 * restore.
 */
package apps.registration;

import danger.ui.Button;

public class SuccessPanel extends RegistrationPanel
{
    public void onDecoded() 
    {
        mNextButton = (Button)getChildWithID(kSuccessPanelNextButtonID);
    }

    public void restore()
    {
        setFocusedChild(mNextButton);
    }

    private Button mNextButton;
}
