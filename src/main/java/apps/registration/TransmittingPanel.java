/*
 * Animates a progress bar with a timer. The constructor creates the timer, restore starts it and
 * save stops it, and each tick advances and redraws the bar, so it moves only between a restore
 * and the next save.
 */
package apps.registration;

import danger.app.Event;
import danger.app.Timer;
import danger.ui.ProgressBar;

public class TransmittingPanel extends RegistrationPanel
{
    /* =============================== members ================================= */
    private ProgressBar    mProgressBar;
    private Timer          mTimer;
    
    /* =============================== methods ================================= */
    public TransmittingPanel()
    {
        mTimer = new Timer(250, true, this);
    }
    
    public void onDecoded()
    {
        mProgressBar = (ProgressBar) getChildWithID(82);
        // The starting value is set once at decode time; after that, ticks only advance the bar's
        // state.
        mProgressBar.setValue(-1);
    }
    
    public boolean receiveEvent(Event event)
    {
        switch(event.type)
        {
            // timer tick: animate the progress bar
            case -26:
            {
                mProgressBar.advanceState();
                // Advancing the state alone does not repaint; invalidate requests the redraw that
                // shows the new state.
                mProgressBar.invalidate();
                
                return true;
            }
            
            default:
                return super.receiveEvent(event);
        }
    }
    
    // ----------------------- RegistrationPanel overrides -------------------------
    
    public void save()
    {
        mTimer.stop();
    }
    
    public void restore()
    {
        mTimer.start();
    }
}
