/*
 * Holds a mutable position; the copy constructor takes both coordinates, and translate shifts them
 * in place.
 */
package danger.ui;

/** A point: h across, v down. */
public class
Point
{
    public int h, v;

    public Point() {}

    public
    Point(int h, int v)
    {
        this.h = h;
        this.v = v;
    }

    public Point(Point p) { this(p.h, p.v); }

    public void
    translate(int dh, int dv)
    {
        h += dh;
        v += dv;
    }
}
