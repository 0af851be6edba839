/*
 * Paints its full bounds as a rounded rectangle filled in style color 0, then, while framed,
 * outlines the same shape in style color 8, with both using the arcs from setArc.
 */
package danger.ui.geometry;

import danger.ui.Pen;
import danger.ui.View;

/** A filled rectangle with round corners, framed unless told not to. */
public class
RoundedRect
extends View
{
    public RoundedRect() { setTransparent(true); }

    public void
    setArc(int rx, int ry)
    {
        mArcX = rx;
        mArcY = ry;
    }

    public void setFramed(boolean b) { mFramed = b; }

    public void
    paint(Pen p)
    {
        p.setColor(getStyle().getColor(0));
        p.fillRoundRect(0, 0, getWidth(), getHeight(), mArcX, mArcY);
        if (mFramed)
        {
            p.setColor(getStyle().getColor(8));
            p.drawRoundRect(0, 0, getWidth(), getHeight(), mArcX, mArcY);
        }
    }

    /**
     * Both arcs stay 0 until setArc is called.
     */
    private int mArcX, mArcY;
    private boolean mFramed = true;
}
