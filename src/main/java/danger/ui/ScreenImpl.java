package danger.ui;

/**
 * The device screen behind Screen: makes the pens that draw on it and into bitmaps, loads
 * fonts, and shows the finished back buffer.
 */
public abstract class
ScreenImpl
{
    /** The font new screen pens draw with; null if it cannot be loaded. */
    Font mDefaultFont;

    /** The size is Screen's; only the default font is loaded here. */
    public
    ScreenImpl(int w, int h)
    {
        mDefaultFont = createFont(Font.kSystemFontName);
    }

    /** A pen on the back buffer whose origin is at (x, y). */
    public abstract Pen createPen(int x, int y);

    abstract Pen createBitmapPen(Bitmap bitmap, int dx, int dy);

    /** Returns null if the font cannot be loaded. */
    abstract Font createFont(String name);

    /** Shows the back buffer. */
    public abstract void off2On();
}
