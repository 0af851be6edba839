package apps.telephone;

import danger.app.Event;
import danger.ui.ScreenWindow;

/**
 * A phone screen over the main one: showing and hiding it tells the app, which sets the key
 * sounds; Back closes it.
 */
class PhoneSecondaryWindow extends ScreenWindow
{
    PhoneSecondaryWindow()
    {
    }

    public void show()
    {
        super.show();
        Telephone.sMe.OnSecondaryWindowShow();
    }

    public void hide()
    {
        super.hide();
        Telephone.sMe.OnSecondaryWindowHide();
    }

    public boolean eventWidgetUp(int what, Event e)
    {
        if (what == -3)
        {
            hide();
            return true;
        }
        return super.eventWidgetUp(what, e);
    }
}
