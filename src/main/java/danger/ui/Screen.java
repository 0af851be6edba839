package danger.ui;

import danger.app.Application;
import danger.system.Hardware;

/** The device screen, 240 by 160, drawn by the installed ScreenImpl. */
public class
Screen
{
    public static int sWidth = 240;
    public static int sHeight = 160;

    public static void
    installScreen(ScreenImpl impl)
    {
        sImpl = impl;
    }

    public static int getWidth() { return sWidth; }

    public static int getHeight() { return sHeight; }

    /** 259 gray4, 265 color16. */
    public static int getColorSpace() { return Hardware.getScreenColorSpace(); }

    public static boolean isColor() { return getColorSpace() != 259; }

    /** The app whose windows are shown and that gets the keys. */
    public static void
    setFrontApplication(Application app)
    {
        sFrontApp = app;
        WindowManager.repaint(app);
    }

    /** Whether the window is the top screen window of the app in front. */
    public static boolean isScreenWindowActive(ScreenWindow w) { return WindowManager.isScreenWindowActive(w); }

    public static int getTitleBarHeight() { return TitleBar.kHeight; }

    static ScreenImpl sImpl;
    static Application sFrontApp;
}
