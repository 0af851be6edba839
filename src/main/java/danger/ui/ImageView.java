package danger.ui;

/** Shows a bitmap inside a margin; the view takes the bitmap's size plus the margin. */
public class
ImageView
extends View
{
    public ImageView() {}

    public
    ImageView(Bitmap b)
    {
        setImage(b);
    }

    public void
    setImage(Bitmap b)
    {
        mImage = b;
        fit();
    }

    public void
    setMargin(int m)
    {
        mMargin = m;
        fit();
    }

    void
    fit()
    {
        if (mImage != null)
            setSize(mImage.getWidth() + 2 * mMargin, mImage.getHeight() + 2 * mMargin);
        invalidate();
    }

    public void
    paint(Pen p)
    {
        super.paint(p);
        if (mImage != null)
            p.drawBitmap(mMargin, mMargin, mImage);
    }

    Bitmap mImage;
    int mMargin;
}
