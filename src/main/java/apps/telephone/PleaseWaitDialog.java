/*
 * Shows a titled dialog holding one progress bar that a repeating 100 ms timer advances one step
 * per tick, delivered as event type -26. show starts the timer, and hide stops it before hiding.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Timer;
import danger.ui.DialogWindow;
import danger.ui.ProgressBar;

class PleaseWaitDialog
    extends DialogWindow
    implements Resources
{
    public void
    show()
    {
        super.show();
        mThrobberTimer.start();
    }

    public void
    hide()
    {
        mThrobberTimer.stop();
        super.hide();
    }

    public boolean
    receiveEvent(Event evt)
    {
        switch (evt.type) {
        case -26: // throbber timer tick
            mProgress.advanceState();
            return true;
        }

        return super.receiveEvent(evt);
    }

    PleaseWaitDialog()
    {
        super(false);

        setTitle(Telephone.sMe.getString(kRsrc_PleaseWait));

        mProgress = new ProgressBar(0, -1, 100);
        addChild(mProgress);
        mProgress.show();
        mProgress.setWidth(200);

        mThrobberTimer = new Timer(100, true, this);
        mThrobberTimer.start();

        // Runs last, after the bar's width is set, so the dialog fits around the bar with 5 on
        // every side.
        snapToChildren(5, 5, 5, 5);
    }

    ProgressBar mProgress;
    Timer mThrobberTimer;
}
