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

    /** True when the hardware strip shows the colour somewhere. */
    public static boolean stripShows(int rgb) {
        BufferedImage strip = (BufferedImage)((AWTScreen)SimScreen.getFrame()).getPuppetImage();
        for (int x = 0; x < strip.getWidth(); x++)
            for (int y = 0; y < strip.getHeight(); y++)
                if ((strip.getRGB(x, y) & 0xffffff) == rgb)
                    return true;
        return false;
    }
}
