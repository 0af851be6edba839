package danger.ui;

import danger.app.Event;

/**
 * A value between min and max set on a track: the title at the left, the track at the right
 * (setSliderPortionWidth), and before the track a bitmap picked by the value (setBitmaps: the
 * first for min, the others spread over the rest). Left and right change the value while it has
 * the focus; select opens it so the wheel changes the value too, and select or Back closes it
 * (exitPopup). Each change sends the event with the value in data. The style argument of the
 * constructors is kept but drawn the same.
 */
public class
Slider
extends Control
{
    public Slider() { this("", 0, 0, 0, 10); }

    public Slider(String title, int value) { this(title, 0, value, 0, 10); }

    public Slider(String title, int value, int min, int max) { this(title, 0, value, min, max); }

    public
    Slider(String title, int style, int value, int min, int max)
    {
        mTitle = title;
        mStyleFlags = style;
        mValue = value;
        mMin = min;
        mMax = max;
        mHasBorder = false;
        Font f = mStyle.getFont(71);
        setSize(120, f.getAscent() + f.getDescent() + 4);
    }

    public void
    setValue(int v)
    {
        super.setValue(Math.max(mMin, Math.min(v, mMax)));
    }

    public void
    setMinValue(int v)
    {
        mMin = v;
        setValue(mValue);
    }

    public void
    setMaxValue(int v)
    {
        mMax = v;
        setValue(mValue);
    }

    public void
    setBitmaps(Bitmap[] b)
    {
        mBitmaps = b;
        int h = 0;
        for (Bitmap x : b)
            h = Math.max(h, x.getHeight() + 4);
        if (h > mHeight)
            setSize(mWidth, h);
        invalidate();
    }

    /** The decoder of screens sets the title with it. */
    void
    setTitle(String title)
    {
        mTitle = title;
        invalidate();
    }

    public void
    setDescription(String s)
    {
        mDescription = s;
        invalidate();
    }

    public void
    setSliderPortionWidth(int w)
    {
        mPortion = w;
        invalidate();
    }

    /** A window that select shows to set the value in, instead of opening the slider in place. */
    public void setSliderWindow(Window w) { mSliderWindow = w; }

    /** Closes the slider if it is open. */
    public void
    exitPopup()
    {
        mOpen = false;
        invalidate();
    }

    /** Changes the value by d and sends the event if it changed. */
    void
    step(int d)
    {
        int old = mValue;
        setValue(mValue + d);
        if (mValue != old && mEvent != null)
        {
            mEvent.data = mValue;
            sendEvent();
        }
    }

    public boolean
    eventWidgetDown(int what, Event e)
    {
        if (what == -5 || what == -7)
        {
            step(what == -7 ? 1 : -1);
            return true;
        }
        if (mOpen && (what == -1 || what == -6 || what == -8))
        {
            step(what == -6 ? 1 : -1);
            return true;
        }
        return super.eventWidgetDown(what, e);
    }

    public boolean
    eventWidgetUp(int what, Event e)
    {
        if (mOpen && what == -1)
        {
            step(1);
            return true;
        }
        if (what == -2 && mSliderWindow != null)
        {
            mSliderWindow.show();
            return true;
        }
        if (what == -2 || (mOpen && what == -3))
        {
            mOpen = what == -2 && !mOpen;
            invalidate();
            return true;
        }
        return super.eventWidgetUp(what, e);
    }

    public void
    loseFocus()
    {
        mOpen = false;
        super.loseFocus();
    }

    public void
    paint(Pen p)
    {
        boolean focused = isFocused();
        if (!mTransparent)
            clear(p);
        Font f = mStyle.getFont(71);
        int baseline = (mHeight - f.getAscent() - f.getDescent()) / 2 + f.getAscent();
        String title = mOpen && mDescription != null ? mDescription : mTitle;
        int portion = mPortion > 0 ? mPortion : Math.max(40, mWidth - 4 - (title == null ? 0 : f.getWidth(title)));
        int trackLeft = mWidth - portion;
        if (title != null)
        {
            if (focused)
            {
                p.setColor(mStyle.getBackgroundColor(true, true));
                p.fillRect(0, 0, Math.min(f.getWidth(title) + 2, trackLeft), mHeight);
            }
            p.setFont(f);
            p.setColor(mStyle.getTextColor(isEnabled(), focused));
            p.drawText(1, baseline, title);
        }
        if (mBitmaps != null && mBitmaps.length > 0)
        {
            int i = mValue <= mMin || mMax <= mMin ? 0
                : 1 + (mValue - mMin - 1) * (mBitmaps.length - 1) / (mMax - mMin);
            Bitmap b = mBitmaps[Math.min(i, mBitmaps.length - 1)];
            p.drawBitmap(trackLeft, (mHeight - b.getHeight()) / 2, b);
            trackLeft += b.getWidth() + 3;
        }
        int mid = mHeight / 2;
        int right = mWidth - 4;
        p.setColor(mStyle.getFrameColor(isEnabled(), focused));
        p.drawRect(trackLeft, mid - 1, right, mid + 2);
        int x = mMax > mMin ? trackLeft + (right - trackLeft - 1) * (mValue - mMin) / (mMax - mMin) : trackLeft;
        p.setColor(mOpen ? mStyle.getColor(1) : mStyle.getColor(0));
        p.fillRect(x - 2, mid - 4, x + 3, mid + 5);
        p.setColor(mStyle.getFrameColor(isEnabled(), focused));
        p.drawRect(x - 2, mid - 4, x + 3, mid + 5);
    }

    String mTitle;
    String mDescription;
    int mStyleFlags;
    int mMin, mMax;
    int mPortion;
    Bitmap[] mBitmaps;
    boolean mOpen;
    Window mSliderWindow;
}
