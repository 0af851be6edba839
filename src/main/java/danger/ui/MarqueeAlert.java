package danger.ui;

/** A message that passes along the title bar: its text, icon and how many times it passes. */
public class
MarqueeAlert
{
    public
    MarqueeAlert(String text, Bitmap icon, int duration)
    {
        mText = text;
        mIcon = icon;
        mDuration = duration;
    }

    /** Without an icon; count is how many times the text passes. */
    public
    MarqueeAlert(String text, int count)
    {
        this(text, null, count);
    }

    public void setText(String text) { mText = text; }

    /** How many times the text passes. */
    public void setLoop(int count) { mDuration = count; }

    /** How many times the message has crossed a title area that wide since it was put up. */
    int passesDone() { return (int)((System.currentTimeMillis() - mStart) * kSpeed / 1000 / Math.max(mDistance, 1)); }

    /** Where the message starts now, in an area of that width for a message of that width. */
    int
    offset(int area, int width)
    {
        mDistance = area + width;
        return area - (int)((System.currentTimeMillis() - mStart) * kSpeed / 1000 % mDistance);
    }

    /** Pixels per second. */
    static final int kSpeed = 60;

    String mText;
    Bitmap mIcon;
    int mDuration;
    long mStart;
    private int mDistance = 300;
}
