package danger.ui;

/**
 * Draws into the screen or a bitmap. Coordinates are relative to the pen's offset; right and
 * bottom edges are exclusive, and text y is the baseline.
 */
public abstract class
Pen
{
    public abstract void drawPoint(int x, int y);

    public abstract void drawLine(int x0, int y0, int x1, int y1);

    public abstract void drawRect(int x0, int y0, int x1, int y1);

    public abstract void fillRect(int x0, int y0, int x1, int y1);

    public abstract void drawOval(int left, int top, int right, int bottom);

    public abstract void fillOval(int left, int top, int right, int bottom);

    public abstract void drawRoundRect(int left, int top, int right, int bottom, int radiusX, int radiusY);

    public abstract void fillRoundRect(int left, int top, int right, int bottom, int radiusX, int radiusY);

    public void fillRect(Rect r) { fillRect(r.left, r.top, r.right, r.bottom); }

    public void drawRoundRect(Rect r, int rx, int ry) { drawRoundRect(r.left, r.top, r.right, r.bottom, rx, ry); }

    public void fillRoundRect(Rect r, int rx, int ry) { fillRoundRect(r.left, r.top, r.right, r.bottom, rx, ry); }

    public void drawOval(Rect r) { drawOval(r.left, r.top, r.right, r.bottom); }

    public void fillOval(Rect r) { fillOval(r.left, r.top, r.right, r.bottom); }

    /** Draws the part src of the bitmap with its top-left at (x, y). */
    public void drawBitmap(int x, int y, Bitmap b, Rect src) { drawBitmap(x, y, b, src.left, src.top, src.right, src.bottom); }

    public abstract void drawPoly(int[] x, int[] y);

    public abstract void fillPoly(int[] x, int[] y);

    /** Returns the advance in pixels. */
    public abstract int drawChar(int x, int y, char c);

    /** Returns the advance in pixels. */
    public abstract int drawText(int x, int y, String s);

    /** Draws count characters of s from start; returns their width. */
    public int drawText(int x, int y, String s, int start, int count) { return drawText(x, y, s.substring(start, start + count)); }

    /** Text given as bytes in the default charset. */
    public int drawText(int x, int y, byte[] b, int start, int count) { return drawText(x, y, new String(b, start, count)); }

    public abstract void drawBitmap(int x, int y, Bitmap b);

    public abstract void drawBitmap(int x, int y, Bitmap b, boolean invert);

    public abstract void drawBitmap(int x, int y, Bitmap b, int sx, int sy, int sex, int sey);

    public abstract void drawBitmap(int x, int y, Bitmap b, int sx, Bitmap mask, int sy);

    public abstract Rect getClipGlobal();

    public abstract boolean isClipEmpty();

    public abstract Rect getClip();

    /** Intersects the clip with the given global rectangle. */
    public abstract void setClipGlobal(int l, int t, int r, int b);

    public abstract void setColorAlpha(int argb);

    public abstract int getColor();

    /** Sets an opaque color from 0xRRGGBB. */
    public void
    setColor(int rgb)
    {
        setColorAlpha(0xff000000 | rgb);
    }

    public void
    setColor(int r, int g, int b)
    {
        setColor((r << 16) | (g << 8) | b);
    }

    public abstract void setTextOutlineColor(int c);

    public abstract int getTextOutlineColor();

    public abstract void setFont(Font f);

    public abstract Font getFont();

    public abstract void offset(int x, int y);

    /** Brush size, 1..8 pixels each way. */
    public abstract void setSize(int w, int h);

    public abstract int getVisibleTop();

    public abstract int getVisibleBottom();

    public abstract void getVisibleRect(Rect r);

    public abstract Pen clonePen();

    protected abstract void copy(Pen p);

    protected abstract int getLeft();

    protected abstract int getTop();

    /** Drops what the pen's target caches of its pixels. */
    abstract void flushCache();
}
