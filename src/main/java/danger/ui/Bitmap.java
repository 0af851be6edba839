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

    /** The image in a PNG or JPEG file's bytes. */
    public static Bitmap
    newFromEncodedData(byte[] data)
        throws java.io.IOException
    {
        boolean png = data.length > 8 && (data[0] & 0xff) == 0x89 && data[1] == 'P';
        Bitmap b = png ? ImageCodec.decodePNG(data, 0, data.length) : ImageCodec.decodeJPEG(data, 0, data.length);
        if (b == null || b.mPixels == null || b.mWidth <= 0)
            throw new java.io.IOException("not an image the device reads");
        return b;
    }

    /** Whether a pen can draw the bitmap inverted (for a selected line); every layout here can. */
    public boolean canDrawInverted() { return true; }

    /** Fills this bitmap with from, scaled to its size (nearest pixel). */
    public void
    copyScaled(Bitmap from)
    {
        Bitmap full = new Bitmap(from.mWidth, from.mHeight);
        if (full.mColorSpace != mColorSpace)
            return;
        full.createPen().drawBitmap(0, 0, from);
        int bpp = mColorSpace == 259 ? 4 : 16;
        for (int y = 0; y < mHeight; y++)
            for (int x = 0; x < mWidth; x++)
                putRaw(y, x, bpp, full.raw(y * from.mHeight / mHeight, x * from.mWidth / mWidth, bpp));
        mCache = null;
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

    /** The pixel at x, y: the gray level (0 white) or 0xRRGGBB with 5 bits a channel. */
    public int
    getPoint(int x, int y)
    {
        if (mColorSpace == 259)
        {
            int p = mPixels[y * mStride + (x >> 1)];
            return (x & 1) == 0 ? (p >> 4) & 0xf : p & 0xf;
        }
        int o = y * mStride + 2 * x;
        int c = (mPixels[o] & 0xff) | (mPixels[o + 1] & 0xff) << 8;
        return (c & 0x1f) << 19 | ((c >> 6) & 0x1f) << 11 | ((c >> 11) & 0x1f) << 3;
    }

    /**
     * Copies the pixels of from into dest's rectangle to, scaled to its size (nearest pixel); they
     * may overlap. A source in another layout than dest is drawn into dest's layout first.
     */
    public void
    copyBitsTo(Bitmap dest, Rect to, Rect from)
    {
        Bitmap source = this;
        if (mColorSpace != dest.mColorSpace)
        {
            source = new Bitmap(mWidth, mHeight);
            source.createPen().drawBitmap(0, 0, this);
        }
        if (source == dest)
        {
            source = new Bitmap();
            source.mStride = mStride;
            source.mPixels = (byte[])mPixels.clone();
        }
        int bpp = dest.mColorSpace == 259 ? 4 : 16;
        for (int y = 0; y < to.getHeight(); y++)
        {
            int dy = to.top + y;
            int row = from.top + y * from.getHeight() / to.getHeight();
            int w = to.getWidth();
            int[] line = new int[w];
            for (int x = 0; x < w; x++)
                line[x] = source.raw(row, from.left + x * from.getWidth() / w, bpp);
            for (int x = 0; x < w; x++)
                dest.putRaw(dy, to.left + x, bpp, line[x]);
        }
        dest.mCache = null;
    }

    private int
    raw(int y, int x, int bpp)
    {
        if (bpp == 4)
            return (mPixels[y * mStride + (x >> 1)] >> ((x & 1) == 0 ? 4 : 0)) & 0xf;
        int o = y * mStride + 2 * x;
        return (mPixels[o] & 0xff) | (mPixels[o + 1] & 0xff) << 8;
    }

    private void
    putRaw(int y, int x, int bpp, int v)
    {
        if (bpp == 4)
        {
            int o = y * mStride + (x >> 1);
            mPixels[o] = (byte)((x & 1) == 0 ? (mPixels[o] & 0x0f) | v << 4 : (mPixels[o] & 0xf0) | v);
        }
        else
        {
            int o = y * mStride + 2 * x;
            mPixels[o] = (byte)v;
            mPixels[o + 1] = (byte)(v >> 8);
        }
    }
}
