package danger.sleep;

import danger.ui.Font;
import danger.ui.ScreenWindow;

/**
 * A screen that can be shown while the device is locked (the emergency screens): it keeps the
 * chooser from switching apps, and its fonts are the shared sFont and sBoldFont.
 */
public class
SleepBaseWindow
extends ScreenWindow
{
    protected static Font sFont = Font.findSystemFont();
    protected static Font sBoldFont = Font.findBoldSystemFont();

    public boolean blocksChooser() { return true; }

    /** Sizes the window to the screen again, with or without the title bar as it is set. */
    public void recalcSize() { setFullScreen(isFullScreen()); }
}
