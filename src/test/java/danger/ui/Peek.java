package danger.ui;

import java.awt.image.BufferedImage;

/** What the user sees, for tests outside this package. */
public class Peek {
    public static String alertText(AlertWindow a) {
        return a.mText;
    }

    /** The app that the keys go to: a priority window's, else the one in front (EventManager). */
    public static danger.app.Application keyApp() {
        Window over = WindowManager.topPriorityWindow();
        return over != null ? over.mApplication : Screen.sFrontApp;
    }

    /** The texts of the app's shown alerts, bottom first. */
    public static java.util.List<String> alertTexts(danger.app.Application app) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (Window w : WindowManager.windows(app))
            if (w instanceof AlertWindow)
                texts.add(((AlertWindow)w).mText);
        return texts;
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

    /** The views of the class in v and below it, depth first. */
    public static <T> java.util.List<T> find(View v, Class<T> c) {
        java.util.List<T> l = new java.util.ArrayList<>();
        if (c.isInstance(v))
            l.add(c.cast(v));
        for (int i = 0; v instanceof Container && i < ((Container)v).childCount(); i++)
            l.addAll(find(((Container)v).getChildAt(i), c));
        return l;
    }

    /** The bitmap an image view shows. */
    public static Bitmap image(ImageView v) {
        return v.mImage;
    }

    /** The title bar's clock. */
    public static String clock() {
        return TitleBar.clockText();
    }

    /** The device screen's pixels in the view's rectangle, as the screen shows them, row by row. */
    public static int[] pixels(View v) {
        return pixels(v, v.getBounds());
    }

    /** How many colours the view shows: 1 when its text, if any, can't be told from its background. */
    public static int colours(View v) {
        return (int)java.util.Arrays.stream(pixels(v)).map(c -> c & 0xffffff).distinct().count();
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

    /** What a text field shows of its text (a password field a star for each character). */
    public static String fieldShows(EditText t) {
        return t.lineText(0);
    }

    /** The device screen's pixel at (x, y), as the screen shows it. */
    public static int screenPixel(int x, int y) {
        // read between paints: mid-paint, the windows under the front one are drawn and it is not
        synchronized (WindowManager.sPaintLock) {
            return ((BufferedImage)((AWTScreen)SimScreen.getFrame()).getBackBuffer()).getRGB(x, y) & 0xffffff;
        }
    }

    /** The device screen's pixels in r, a rectangle in v's coordinates, as the screen shows them. */
    public static int[] pixels(View v, Rect r) {
        r = v.localToWindow(new Rect(r));
        BufferedImage image = (BufferedImage)((AWTScreen)SimScreen.getFrame()).getBackBuffer();
        synchronized (WindowManager.sPaintLock) {
            return image.getRGB(r.left + v.getWindow().getLeft(), r.top + v.getWindow().getTop(),
                                r.getWidth(), r.getHeight(), null, 0, r.getWidth());
        }
    }
}
