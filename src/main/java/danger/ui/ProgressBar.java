package danger.ui;

/**
 * A bar filled in proportion to its value between min and max. Value -1 means the amount is not
 * known: the bar then shows moving stripes, one step per advanceState().
 */
public class
ProgressBar
extends View
{
    public ProgressBar() { this(0, -1, 100); }

    public
    ProgressBar(int min, int value, int max)
    {
        mMin = min;
        mValue = value;
        mMax = max;
        mHasBorder = true;
        setSize(100, 10);
    }

    public int getValue() { return mValue; }

    public void
    setValue(int v)
    {
        mValue = v;
        invalidate();
    }

    public void
    setMinValue(int v)
    {
        mMin = v;
        invalidate();
    }

    public void
    setMaxValue(int v)
    {
        mMax = v;
        invalidate();
    }

    public int getMaxValue() { return mMax; }

    /** Moves the stripes of an unknown amount on one step. */
    public void
    advanceState()
    {
        mState = (mState + 1) % 8;
        invalidate();
    }

    public void
    paint(Pen p)
    {
        super.paint(p);
        p.setColor(mStyle.getColor(1));
        if (mValue < 0)
        {
            for (int x = mState - 8; x < mWidth; x += 8)
                for (int k = 0; k < 4; k++)
                    p.drawLine(x + k, mHeight - 2, x + k + mHeight - 3, 1);
        }
        else if (mMax > mMin)
        {
            int v = Math.max(mMin, Math.min(mValue, mMax));
            p.fillRect(1, 1, 1 + (mWidth - 2) * (v - mMin) / (mMax - mMin), mHeight - 1);
        }
        if (mHasBorder)
        {
            p.setColor(mStyle.getFrameColor(isEnabled()));
            p.drawRect(0, 0, mWidth, mHeight);
        }
    }

    int mMin, mValue, mMax;
    int mState;
}
