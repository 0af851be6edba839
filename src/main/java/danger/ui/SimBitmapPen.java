/*
 * Draws into a Bitmap's own pixel array, picking a brush from the bitmap's colorspace: GRAY4 packs
 * two inverted 4-bit pixels per byte, and BGR16 stores a 5-6-5 value low byte first. Every brush
 * shifts coordinates by mLeft and mTop and drops pixels outside the bitmap. Thin and thick
 * variants swap through makeThin and makeThick; thick ones paint an mPenWidth by mPenHeight block
 * for each point.
 */
package danger.ui;

/**
 * Simulates a Pen that targets a Bitmap for output.
 */
public class SimBitmapPen extends SimPen {
    /**
     * Called after pixels are written so the bitmap's cache is not reused with stale contents.
     */
    void flushCache() { mBitmap.setCache(null); }
    
    public void fillRect(int l, int t, int r, int b) {
        Brush b1 = mBrush;
        // r and b are exclusive bounds; r is reduced by one before it is passed as the line's
        // right end, and a rectangle with t >= b draws nothing.
        --r;
        for ( ; t < b; ++t) 
            b1.drawThinLineH(l, t, r);
        flushCache();
    }

    /**
     * The clone gets zero offsets from the two-argument constructor; copyCommon then copies the
     * shared pen state from this pen.
     */
    public Pen clonePen()  {
        SimBitmapPen pr = new SimBitmapPen(mBitmap);
        pr.copyCommon(this);
        return pr;
    }

    protected void copy(Pen p) {
        copyCommon((SimPen)p);
        // p must be a SimBitmapPen, otherwise the cast throws ClassCastException.
        mBitmap = ((SimBitmapPen)p).mBitmap;
    }

    // ----- Implementation

    Bitmap mBitmap;
    
    class BrushThinGray4 extends Brush {  // package-private to allow subclassing
        void drawColorPixel(int x, int y, int color) 
        {
            // make this assignment to eliminate field lookups.
            Bitmap bm = mBitmap;
            x += mLeft; y += mTop;
            // (x|y) >= 0 holds only when neither value has its sign bit set, so this one test
            // checks both lower bounds.
            if ( ((x|y) >= 0) &&
                 x < bm.mWidth && y < bm.mHeight) {
                // For example x=5, y=2 and stride 4 give 2*4 + 2 = byte 10; x is odd, so the low
                // nibble is used.
                int offset = y * bm.mStride + (x >> 1);
                byte [] pixels = bm.mPixels;
                byte pixel = pixels[offset];
                // The stored nibble is inverted, matching the inversion PNG applies when decoding
                // GRAY4 rows.
                int srcGray = 15 - (rgbDownsampleTo16Grays(color) & 0xf);
                // write the new pixel; even x is the high nibble
                if ((x & 1) == 0) {
                    pixels[offset] = (byte)((pixel & 0x0f) | (srcGray << 4));
                } else {
                    pixels[offset] = (byte)((pixel & 0xf0) | srcGray);
                }
            }   
        }
        
        void drawPixel(int x, int y) { drawColorPixel(x, y, mColor); } 
        void drawPoint(int x, int y) { drawColorPixel(x, y, mColor); } 
        Brush makeThin() { return this; }
        Brush makeThick() { return new BrushThickGray4(); }
    }
    
    class BrushThickGray4 extends BrushThinGray4 {
        void drawPoint(int ax, int ay) {
            for (int y = 0; y < mPenHeight; ++y) {
                for (int x = 0; x < mPenWidth; ++x) {
                    drawPixel(ax + x, ay + y);
                }
            }
        }
        Brush makeThin() { return new BrushThinGray4(); }
        Brush makeThick() { return this; }
    }
    
    class BrushThinBGR16 extends Brush {
        void drawColorPixel(int x, int y, int color)
        {
            // make this assignment to eliminate field lookups.
            Bitmap bm = mBitmap;
            x += mLeft; y += mTop;
            if ( ((x|y) >= 0) &&
                 x < bm.mWidth && y < bm.mHeight) {
                int offset = y * bm.mStride + 2 * x;
                int srcColor;
                int b = ((color >>  0) & 0xFF) >> 3;
                int g = ((color >>  8) & 0xFF) >> 2;
                int r = ((color >> 16) & 0xFF) >> 3;
                // 5-6-5 with blue in the top bits and red in the low bits, the layout the PNG
                // palette uses. For example 0xFF0000 gives r=31 and is written as bytes 0x1F,
                // 0x00.
                srcColor = (b << 11) | (g << 5) | (r << 0);
                bm.mPixels[offset++] = (byte)(srcColor);
                bm.mPixels[offset++] = (byte)(srcColor >> 8);
            }   
        }
        void drawPixel(int x, int y) { drawColorPixel(x, y, mColor); } 
        void drawPoint(int x, int y) { drawColorPixel(x, y, mColor); } 
        Brush makeThin() { return this; }
        Brush makeThick() { return new BrushThickBGR16(); }
    }
    
    class BrushThickBGR16 extends BrushThinBGR16 {
        void drawPoint(int ax, int ay) {
            for (int y = 0; y < mPenHeight; ++y) {
                for (int x = 0; x < mPenWidth; ++x) {
                    drawPixel(ax + x, ay + y);
                }
            }
        }
        Brush makeThin() { return new BrushThinBGR16(); }
        Brush makeThick() { return this; }
    }
    
    SimBitmapPen(Bitmap bm, int dx, int dy) {
        mBitmap = bm;
        mColor = 0x000000;
        mTextOutlineColor = 0x00ffffff;
        mLeft = dx;
        mTop = dy;
        
        mFont = (DeviceFont)Font.findSystemFont();
        // The drawing limits r and b start at the bitmap's full width and height.
        r = mBitmap.mWidth;
        b = mBitmap.mHeight;
        // Other colorspaces get no brush from this switch.
        switch (mBitmap.getColorSpace()) {
        case 259: // GRAY4
            mBrush = new BrushThinGray4();
            break;
        case 265: // BGR16
            mBrush = new BrushThinBGR16();
            break;
        }
    }
    
    SimBitmapPen(Bitmap bm) { 
        this(bm, 0, 0);
    }
}
