package danger.ui;

/** Decodes PNG data into a Bitmap, in two steps so the caller allocates the pixels. */
public abstract class
PNGCodecImpl
{
    /** Fills bm's size and layout fields and returns the byte count its mPixels needs. */
    abstract int allocate(byte[] in, int offset, int length, Bitmap bm);

    /** Decodes into bm.mPixels, allocated at the size allocate returned. */
    abstract void decode(byte[] in, int offset, int length, Bitmap bm);
}
