package apps.telephone;

import danger.ui.Bitmap;
import danger.ui.Pen;
import danger.ui.View;

/** A view that draws one bitmap, centred. */
class IconWell extends View
{
    Bitmap mBitmap;

    IconWell()
    {
    }

    void SetBitmap(Bitmap b)
    {
        mBitmap = b;
        invalidate();
    }

    /** Sizes the view to its bitmap. */
    void CalcSize()
    {
        if (mBitmap != null)
            setSize(mBitmap.getWidth(), mBitmap.getHeight());
    }

    public void paint(Pen p)
    {
        super.paint(p);
        if (mBitmap != null)
            p.drawBitmap((getWidth() - mBitmap.getWidth()) / 2, (getHeight() - mBitmap.getHeight()) / 2, mBitmap);
    }
}
