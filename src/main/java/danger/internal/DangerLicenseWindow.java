package danger.internal;

import danger.app.Event;
import danger.system.Strings;
import danger.ui.ScreenWindow;
import danger.ui.StaticTextBox;

/** The device's license, to read before accepting it: its text over the window; Back closes it. */
public class
DangerLicenseWindow
extends ScreenWindow
{
    /** inRegistration: opened from the registration, which the license is accepted in. */
    public
    DangerLicenseWindow(boolean inRegistration)
    {
        super(Strings.get(-9754));
        StaticTextBox text = new StaticTextBox(Strings.get(-9755));
        text.setSize(getWidth(), getHeight());
        addChild(text);
        text.show();
    }

    public boolean
    eventWidgetUp(int what, Event e)
    {
        if (what == -3)
        {
            hide();
            return true;
        }
        return super.eventWidgetUp(what, e);
    }
}
