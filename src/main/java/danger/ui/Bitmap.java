package danger.ui;

/**
 * An image in one of the device's pixel layouts: 259 GRAY4 (two pixels a byte, high nibble
 * first, 0 white), 265 BGR16 (little-endian b<<11|g<<5|r), 519 PALETTIZED4 and 520 PALETTIZED8
 * (a palette of 5-6-5 entries at mPaletteOffset in mPixels).
 */
public class
Bitmap
{
    int mWidth, mHeight;
    /** Bytes per row. */
    int mStride;
    int mColorSpace;
    /** The pixel value drawn as transparent, or -1. */
    int mTransparentColor = -1;
    int mPaletteOffset = -1;
    byte[] mPixels;
    /** What a pen keeps of the pixels for drawing, or null. */
    private Object mCache;

    /** An empty bitmap for a codec to fill. */
    Bitmap()
    {
    }

    /** A blank bitmap in the screen's layout, GRAY4 or BGR16, so a pen can draw into it. */
    public
    Bitmap(int w, int h)
    {
        mWidth = w;
        mHeight = h;
        if (Screen.isColor())
        {
            mColorSpace = 265;
            mStride = 2 * w;
        }
        else
        {
            mColorSpace = 259;
            mStride = (w + 1) / 2;
        }
        mPixels = new byte[mStride * h];
    }

    public Pen
    createPen()
    {
        return Screen.sImpl.createBitmapPen(this, 0, 0);
    }

    public int
    getWidth()
    {
        return mWidth;
    }

    public int
    getHeight()
    {
        return mHeight;
    }

    public int
    getColorSpace()
    {
        return mColorSpace;
    }

    public int
    getTransparentColor()
    {
        return mTransparentColor;
    }

    Object
    getCache()
    {
        return mCache;
    }

    void
    setCache(Object cache)
    {
        mCache = cache;
    }
}
