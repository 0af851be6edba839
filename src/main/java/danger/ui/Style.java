package danger.ui;

/**
 * The colors and fonts a view draws with, by key: 0 background, 1 focused background,
 * 6 text, 7 focused text, 8 frame, 14 light (disabled) text, 28 panel background,
 * 30 selection, 31 and 33 a panel's title and its outline, 32 panel, 47 panel frame, 49 and 50
 * splash text and its outline, 55 divider; fonts 71 plain, 73 menu.
 * Views share the default until they change a key (View.setStyleColor).
 */
public class
Style
{
    static final Style sDefault = new Style();

    Style()
    {
        boolean color = Screen.sImpl == null || Screen.isColor();
        mColors[0] = 0xffffff;
        mColors[1] = color ? 0x3a5fcd : 0x000000;
        mColors[6] = 0x000000;
        mColors[7] = 0xffffff;
        mColors[8] = 0x999999;
        mColors[14] = 0x808080;
        mColors[28] = color ? 0xdde4ee : 0xd0d0d0;
        mColors[30] = mColors[1];
        mColors[31] = 0xffffff;
        mColors[32] = mColors[28];
        mColors[33] = 0x000000;
        mColors[47] = 0x000000;
        mColors[49] = 0x000000;
        mColors[50] = 0xffffff;
        mColors[55] = 0x808080;
    }

    Style(Style s)
    {
        System.arraycopy(s.mColors, 0, mColors, 0, mColors.length);
        System.arraycopy(s.mFonts, 0, mFonts, 0, mFonts.length);
    }

    public int getColor(int key) { return mColors[key]; }

    void setColor(int key, int color) { mColors[key] = color; }

    /** The font for the key, else the system font (bold for 73). */
    public Font
    getFont(int key)
    {
        if (mFonts[key] != null)
            return mFonts[key];
        return key == 73 ? Font.findBoldSystemFont() : Font.findSystemFont();
    }

    void setFont(int key, Font f) { mFonts[key] = f; }

    public int getTextColor(boolean hilited) { return getTextColor(true, hilited); }

    public int
    getTextColor(boolean enabled, boolean focused)
    {
        return focused ? mColors[7] : enabled ? mColors[6] : mColors[14];
    }

    public int getLightTextColor(boolean focused) { return focused ? mColors[7] : mColors[14]; }

    public int getLabelColor(boolean hilited) { return getTextColor(true, hilited); }

    public int getLabelColor(boolean enabled, boolean focused) { return getTextColor(enabled, focused); }

    public int getBackgroundColor(boolean enabled) { return getBackgroundColor(enabled, false); }

    public int getBackgroundColor(boolean enabled, boolean focused) { return focused ? mColors[1] : mColors[0]; }

    public int getForegroundColor(boolean enabled, boolean focused) { return getTextColor(enabled, focused); }

    public int getFrameColor(boolean enabled) { return enabled ? mColors[8] : mColors[14]; }

    public int getFrameColor(boolean enabled, boolean focused) { return focused ? mColors[1] : getFrameColor(enabled); }

    public int getTitleBarPillColor(boolean active) { return active ? mColors[1] : mColors[14]; }

    /**
     * Draws an up arrow and, one pixel below it, a down arrow, each dx wide and dy high, from
     * (x, y), in the text color (focused when hilited).
     */
    public static void
    drawPopupArrows(Pen p, Style s, int x, int y, int dx, int dy, boolean hilited)
    {
        p.setColor(s.getTextColor(true, hilited));
        for (int i = 0; i < dy; i++)
        {
            int inset = dy > 1 ? (dy - 1 - i) * (dx - 1) / (2 * (dy - 1)) : 0;
            p.drawLine(x + inset, y + i, x + dx - 1 - inset, y + i);
            p.drawLine(x + inset, y + 2 * dy - i, x + dx - 1 - inset, y + 2 * dy - i);
        }
    }

    /** A filled arrow dx wide and dy high from (x, y), pointing up (direction 0) or down (1). */
    public static void
    drawArrow(Pen p, Style s, int x, int y, int dx, int dy, boolean hilited, int direction)
    {
        p.setColor(s.getTextColor(true, hilited));
        for (int i = 0; i < dy; i++)
        {
            int inset = dy > 1 ? (dy - 1 - i) * (dx - 1) / (2 * (dy - 1)) : 0;
            int row = direction == 0 ? y + i : y + dy - 1 - i;
            p.drawLine(x + inset, row, x + dx - 1 - inset, row);
        }
    }

    private final int[] mColors = new int[80];
    private final Font[] mFonts = new Font[80];
}
