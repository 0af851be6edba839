package danger.sleep;

import danger.app.Event;
import danger.app.Timer;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Pen;

/**
 * Shows the passcode that was wrong, struck through, and the seconds left before the next try;
 * it hides itself when they have run out (after a second when there is no wait).
 */
public class
WrongPasscodeWindow
extends DialogWindow
{
    public void setPasscode(String code) { mPasscode = code; }

    public void setDelay(int seconds) { mSecondsLeft = Math.max(seconds, 1); }

    /** Stops any count still running. */
    public void
    reset()
    {
        if (mTimer != null)
            mTimer.stop();
        mTimer = null;
    }

    public void
    show()
    {
        super.show();
        mTimer = new Timer(1000, true, this);
        mTimer.start();
    }

    public boolean
    receiveEvent(Event e)
    {
        if (e.type != -26)
            return super.receiveEvent(e);
        if (--mSecondsLeft <= 0)
        {
            reset();
            hide();
        }
        invalidate();
        return true;
    }

    public void
    paint(Pen p)
    {
        super.paint(p);
        Font f = Font.findBoldSystemFont();
        p.setFont(f);
        p.setColor(getStyle().getTextColor(true, false));
        int x = (getWidth() - f.getWidth(mPasscode)) / 2;
        int y = getHeight() / 2;
        p.drawText(x, y, mPasscode);
        p.drawLine(x, y - f.getAscent() / 2, x + f.getWidth(mPasscode), y - f.getAscent() / 2);
        String left = String.valueOf(mSecondsLeft);
        p.drawText(getWidth() - f.getWidth(left) - 4, getHeight() - 4, left);
    }

    private String mPasscode = "";
    private int mSecondsLeft;
    private Timer mTimer;
}
