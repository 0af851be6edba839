package danger.system;

import danger.ui.DialogWindow;

/** The floating sound controls; isActive() while one is showing. */
public class
SoundControlsWindow
extends DialogWindow
{
    public static boolean isActive() { return sActive; }

    public void
    show()
    {
        sActive = true;
        super.show();
    }

    public void
    hide()
    {
        sActive = false;
        super.hide();
    }

    private static boolean sActive;
}
