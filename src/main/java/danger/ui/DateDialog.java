package danger.ui;

import danger.app.Listener;
import danger.internal.Date;

/**
 * Asks for a date with a DatePicker. Done (or Enter) sends the listener an event of the type
 * given, the chosen Date as its argument; Back leaves without one.
 */
public class
DateDialog
extends DialogWindow
{
    /** Starts at today. */
    public DateDialog(String title, Listener l, int type) { this(title, l, type, null); }

    /** Starts at date, or today when it is null; date itself is not changed. */
    public
    DateDialog(String title, Listener l, int type, Date date)
    {
        super(title);
        Date d = date != null ? new Date(date) : new Date();
        mPicker = new DatePicker(d);
        Rect r = getContentRect();
        mPicker.setPosition(r.left + 5, r.top + 5);
        addChild(mPicker);
        mPicker.show();
        addBottomFrameButton(danger.system.Strings.get(-9071), type, 0, l, '\u0002').getEvent().argument = d;
    }

    /** Done takes the date the picker shows. */
    void
    controlUsed(Control c, danger.app.Event e)
    {
        if (e != null && e.argument instanceof Date)
            e.argument = mPicker.getDate();
        super.controlUsed(c, e);
    }

    /** Keeps the date within the moments that Unix seconds in an int reach. */
    public void limitToUnixEpoch() { mPicker.limitToUnixEpoch(); }

    private DatePicker mPicker;
}
