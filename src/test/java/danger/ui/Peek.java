package danger.ui;

import java.awt.image.BufferedImage;

/** What the user sees, for tests outside this package. */
public class Peek {
    public static String alertText(AlertWindow a) {
        return a.mText;
    }

    /** The window shown over every app with a priority (an alarm's, a call's), null if none. */
    public static Window priorityWindow() {
        return WindowManager.topPriorityWindow();
    }

    /** The title of the item hilited in w, an open menu; null if w is none. */
    public static String menuHilite(Window w) {
        if (!(w instanceof MenuWindow))
            return null;
        try {
            java.lang.reflect.Method m = MenuWindow.class.getDeclaredMethod("hilited");
            m.setAccessible(true);
            MenuItem item = (MenuItem)m.invoke(w);
            return item == null ? null : item.getTitle();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The title bar's clock. */
    public static String clock() {
        return TitleBar.clockText();
    }

    /** True when the hardware strip shows the colour somewhere. */
    public static boolean stripShows(int rgb) {
        BufferedImage strip = (BufferedImage)((AWTScreen)SimScreen.getFrame()).getPuppetImage();
        for (int x = 0; x < strip.getWidth(); x++)
            for (int y = 0; y < strip.getHeight(); y++)
                if ((strip.getRGB(x, y) & 0xffffff) == rgb)
                    return true;
        return false;
    }

    /** The device screen's pixels in r, a rectangle in v's coordinates, as the screen shows them. */
    public static int[] pixels(View v, Rect r) {
        r = v.localToWindow(new Rect(r));
        BufferedImage image = (BufferedImage)((AWTScreen)SimScreen.getFrame()).getBackBuffer();
        return image.getRGB(r.left + v.getWindow().getLeft(), r.top + v.getWindow().getTop(),
                            r.getWidth(), r.getHeight(), null, 0, r.getWidth());
    }
}
