package danger.ui;

/**
 * The bar across the top of the screen above the front screen window: its icon, title and
 * subtitle on the left, the clock on the right. One for the device.
 */
public class
TitleBar
{
    public static final int kHeight = 15;

    public static TitleBar getInstance() { return sInstance; }

    /** The tab pill marks the bar; the launcher toggles it. */
    public boolean getTabPill() { return mTabPill; }

    public void
    setTabPill(boolean b)
    {
        mTabPill = b;
        WindowManager.repaint(Screen.sFrontApp);
    }

    /** Draws the bar for w with a pen at the screen's origin. */
    void
    paint(Pen p, ScreenWindow w)
    {
        Style s = Style.sDefault;
        int width = Screen.getWidth();
        p.setColor(s.getTitleBarPillColor(true));
        p.fillRect(0, 0, width, kHeight);
        p.setColor(s.getColor(7));
        int x = 3;
        if (mTabPill)
        {
            p.fillRoundRect(x, 3, x + 6, kHeight - 3, 3, 3);
            x += 9;
        }
        Bitmap icon = w.getIcon();
        if (icon != null)
        {
            p.drawBitmap(x, (kHeight - icon.getHeight()) / 2, icon);
            x += icon.getWidth() + 3;
        }

        String clock = clockText();
        Font f = p.getFont();
        int clockX = width - 3 - (f == null ? 0 : f.getWidth(clock));
        int base = kHeight - 4;
        p.drawText(clockX, base, clock);

        Font tf = w.getTitleFont();
        if (tf != null)
            p.setFont(tf);
        String title = w.getTitle();
        if (w.getSubTitle() != null)
            title = title == null ? w.getSubTitle() : title + " - " + w.getSubTitle();
        Pen tp = p.clonePen();
        tp.setClipGlobal(p.getLeft(), p.getTop(), p.getLeft() + clockX - 4, p.getTop() + kHeight);
        if (title != null)
            tp.drawText(x, base, title);
        p.setFont(f);
    }

    /** The device's local time as H:MM. */
    static String
    clockText()
    {
        int t = new danger.internal.Date().getUnixTimeLocal();
        int minutes = ((t % 86400) + 86400) % 86400 / 60;
        int m = minutes % 60;
        return minutes / 60 + (m < 10 ? ":0" : ":") + m;
    }

    private static final TitleBar sInstance = new TitleBar();
    private boolean mTabPill;
}
