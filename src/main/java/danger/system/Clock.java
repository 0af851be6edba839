package danger.system;

/** The device clock shown on screen. */
public class
Clock
{
    /** Called each new minute and after the time is set; the title bar's clock is drawn anew. */
    public static void
    update()
    {
        danger.ui.WindowManager.repaintFront();
    }
}
