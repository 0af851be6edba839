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

    String mText;
    Bitmap mIcon;
    int mDuration;
}
