/*
 * Shows a secondary window with a bold please-wait message above a progress bar, which a repeating
 * 100 ms timer advances on each tick of event type -26. Other events go to PhoneSecondaryWindow,
 * and hide stops the timer that show starts again.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Timer;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.ProgressBar;
import danger.ui.StaticText;

class PleaseWaitWindow
    extends PhoneSecondaryWindow
    implements Resources
{
	public boolean
	receiveEvent(Event evt)
	{
        switch (evt.type) {
        case -26: // progress timer tick
            mProgress.advanceState();
            return true;

        default:
		    return super.receiveEvent(evt);
        }
	}

    public void
    hide()
    {
        mTimer.stop();
        super.hide();
    }

    public void
    show()
    {
        mTimer.start();
        super.show();
    }

    PleaseWaitWindow()
	{
        setTitle(Telephone.sMe.getString(kRsrc_DefaultTitle));
        setIcon(Telephone.sMe.mIcon_Small);

        // Repeating 100 ms timer whose ticks come to receiveEvent. It is stopped in hide() and
        // started again in show().
        mTimer = new Timer(100, true, this);
        mTimer.start();

        mProgress = new ProgressBar(0, -1, 100);
        addChild(mProgress);
        mProgress.show();
        // The bar is half the window's width; it is centred horizontally below, together with the
        // text.
        mProgress.setWidth(getWidth() / 2);

        StaticText text = new StaticText(Telephone.sMe.getString(kRsrc_PleaseWait),
                                         Font.findBoldSystemFont());
        addChild(text);
        text.show();

        // Centres the text and bar together vertically, leaving the 2 gap out of the sum. For a
        // 200-high window, a 14-high text and a 10-high bar, the text goes at (200 - 24) / 2 = 88
        // and the bar at 88 + 14 + 2 = 104.
        text.setTop((getHeight() - (text.getHeight() + mProgress.getHeight())) / 2);
        Layout.positionBelow(mProgress, text, 2);
        Layout.alignHorizontal(text, this);
        Layout.alignHorizontal(mProgress, this);
	}

    Timer mTimer;
    ProgressBar mProgress;
}
