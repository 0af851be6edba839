package danger.ui;

/** A container drawn as a rectangle with round corners, in its fill and frame colours. */
public class
RoundRectContainer
extends Container
{
    public RoundRectContainer() {}

    public void
    setArc(int rx, int ry)
    {
        mArcX = rx;
        mArcY = ry;
    }

    public void setFillColor(int c) { mFillColor = c; }

    public void setFrameColor(int c) { mFrameColor = c; }

    public void
    paint(Pen p)
    {
        p.setColor(mFillColor);
        p.fillRoundRect(0, 0, mWidth, mHeight, mArcX, mArcY);
        p.setColor(mFrameColor);
        p.drawRoundRect(0, 0, mWidth, mHeight, mArcX, mArcY);
        paintChildren(p);
    }

    private int mArcX, mArcY;
    private int mFillColor, mFrameColor;
}
