package danger.ui;

/** A bitmap that is drawn but never drawn into; it shares the pixels of the one it is made from. */
public class
ImmutableBitmap
extends Bitmap
{
    public
    ImmutableBitmap(Bitmap b)
    {
        mWidth = b.mWidth;
        mHeight = b.mHeight;
        mStride = b.mStride;
        mColorSpace = b.mColorSpace;
        mTransparentColor = b.mTransparentColor;
        mPaletteOffset = b.mPaletteOffset;
        mPixels = b.mPixels;
    }
}
