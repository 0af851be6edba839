/*
 * Moves a bitmap around a view: each call to advance shifts the stored position by the stored
 * velocity, and paint draws the bitmap with its top left at that position.
 */
package danger.ui;

/** A bitmap that moves by its velocity each time it is advanced. */
public class
BitmapSprite
{
    public BitmapSprite() {}

    public void setBitmap(ImmutableBitmap b) { mBitmap = b; }

    public void setPosition(Point p) { mPosition = new Point(p); }

    public void
    setVelocity(int dh, int dv)
    {
        mVelocity.h = dh;
        mVelocity.v = dv;
    }

    public void advance() { mPosition.translate(mVelocity.h, mVelocity.v); }

    public void
    paint(Pen p)
    {
        // Nothing is drawn until setBitmap has given the sprite a bitmap.
        if (mBitmap != null)
            p.drawBitmap(mPosition.h, mPosition.v, mBitmap);
    }

    private ImmutableBitmap mBitmap;
    private Point mPosition = new Point();
    private final Point mVelocity = new Point();
}
