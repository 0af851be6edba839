/*
 * Finds its Next button by id 120 and focuses it on every restore; the panel overrides neither
 * save nor the navigation methods.
 */
package apps.registration;

import danger.ui.Button;

public class UseExistingAccountPanel extends RegistrationPanel
{
    /* =============================== members ================================= */
    private Button mNextButton;
    
    /* =============================== methods ================================= */
    public UseExistingAccountPanel()
    {
    }
    
    public void onDecoded()
    {
        mNextButton = (Button) getChildWithID(120);
    }
    
    // ----------------------- RegistrationPanel overrides -------------------------
    
    
    public void restore()
    {
        setFocusedChild(mNextButton);
    }
}
