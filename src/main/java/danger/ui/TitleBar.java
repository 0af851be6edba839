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

        // left of the clock: the signal bars, the pending icons, the length of the call
        int right = paintSignal(p, clockX - 3);
        Bitmap[] icons = NotificationManager.getVisiblePendingIcons(false);
        for (int i = icons.length - 1; i >= 0; i--)
        {
            right -= icons[i].getWidth() + 2;
            p.drawBitmap(right, (kHeight - icons[i].getHeight()) / 2, icons[i]);
        }
        String call = NotificationManager.sCallDuration;
        if (call != null && f != null)
        {
            right -= f.getWidth(call) + 3;
            p.drawText(right, base, call);
        }

        Font tf = w.getTitleFont();
        if (tf != null)
            p.setFont(tf);
        String title = w.getTitle();
        if (w.getSubTitle() != null)
            title = title == null ? w.getSubTitle() : title + " - " + w.getSubTitle();
        Pen tp = p.clonePen();
        tp.setClipGlobal(p.getLeft() + x, p.getTop(), p.getLeft() + right - 4, p.getTop() + kHeight);
        MarqueeAlert m = NotificationManager.currentMarquee();
        if (m != null)
        {
            // the passing message takes the title's place
            int iw = m.mIcon == null ? 0 : m.mIcon.getWidth() + 2;
            int mx = x + m.offset(right - 4 - x, iw + tp.getFont().getWidth(m.mText));
            if (m.mIcon != null)
                tp.drawBitmap(mx, (kHeight - m.mIcon.getHeight()) / 2, m.mIcon);
            tp.drawText(mx + iw, base, m.mText);
        }
        else if (title != null)
            tp.drawText(x, base, title);
        p.setFont(f);
    }

    /** The signal strength (0 to 256) as four bars ending at right, unlit ones a dot, while the radio is on; their left. */
    static int
    paintSignal(Pen p, int right)
    {
        if (!danger.system.Hardware.isRadioEnabled())
            return right;
        int lit = (danger.system.NetworkStatus.instance().getSignalStrength() + 63) / 64;
        int left = right - 4 * kBar;
        for (int i = 0; i < 4; i++)
        {
            int bx = left + i * kBar, top = kHeight - 3 - 3 - 2 * i;
            if (i < lit)
                p.fillRect(bx, top, bx + kBar - 1, kHeight - 3);
            else
                p.fillRect(bx, kHeight - 4, bx + kBar - 1, kHeight - 3);
        }
        return left - 2;
    }

    /** One signal bar's width with its gap. */
    static final int kBar = 3;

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
