/*
 * Holds a mutable rectangle by its edges; size and emptiness derive from them, while translate,
 * inset and clip change it in place.
 */
package danger.ui;

/** A rectangle; right and bottom are exclusive. */
public class
Rect
{
    public int left, top, right, bottom;

    public
    Rect(int l, int t, int r, int b)
    {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

    public Rect() {}

    public Rect(Rect r) { this(r.left, r.top, r.right, r.bottom); }

    /**
     * For example, x 2, y 3, w 10, h 5 gives edges 2, 3, 12, 8.
     */
    public static Rect newXYWH(int x, int y, int w, int h) { return new Rect(x, y, x + w, y + h); }

    public int getWidth() { return right - left; }

    public int getHeight() { return bottom - top; }

    public boolean isEmpty() { return right <= left || bottom <= top; }

    public void
    setTo(Rect r)
    {
        left = r.left;
        top = r.top;
        right = r.right;
        bottom = r.bottom;
    }

    public void
    translate(int dx, int dy)
    {
        left += dx;
        right += dx;
        top += dy;
        bottom += dy;
    }

    public void inset(int d) { inset(d, d); }

    public void
    inset(int dx, int dy)
    {
        left += dx;
        right -= dx;
        top += dy;
        bottom -= dy;
    }

    public boolean
    intersects(int l, int t, int r, int b)
    {
        // The comparisons are strict because right and bottom are exclusive, so rectangles that
        // only share an edge do not intersect.
        return l < right && left < r && t < bottom && top < b;
    }

    /** Makes this rectangle a and b's overlap. */
    public void
    clip(Rect a, Rect b)
    {
        // Without overlap, right ends at or before left, or bottom at or before top, so isEmpty
        // then holds.
        left = Math.max(a.left, b.left);
        top = Math.max(a.top, b.top);
        right = Math.min(a.right, b.right);
        bottom = Math.min(a.bottom, b.bottom);
    }
}
