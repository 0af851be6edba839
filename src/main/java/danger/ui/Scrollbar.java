package danger.ui;

/** A vertical bar showing which part of a document is in sight. */
public class
Scrollbar
extends View
{
    /** The document is total high; visible of it is in sight from position on. */
    public void
    setData(int position, int visible, int total)
    {
        mPosition = position;
        mVisible = visible;
        mTotal = total;
        invalidate();
    }

    public void
    paint(Pen p)
    {
        p.setColor(mStyle.getFrameColor(true));
        p.drawRect(0, 0, mWidth - 1, mHeight - 1);
        if (mTotal <= 0)
            return;
        int top = mHeight * mPosition / mTotal;
        int bottom = Math.min(mHeight, mHeight * (mPosition + mVisible) / mTotal);
        p.fillRect(0, top, mWidth - 1, Math.max(bottom, top + 2) - 1);
    }

    private int mPosition;
    private int mVisible;
    private int mTotal;
}
