package danger.ui;

/** Encodes and decodes JPEG data. */
public abstract class
JPEGCodecImpl
{
    /** Writes bm as JPEG at out[offset] and returns the byte count. */
    abstract int encode(Bitmap bm, byte[] out, int offset);

    /** Returns the image in in[offset..offset+length), or null. */
    abstract Bitmap decode(byte[] in, int offset, int length);
}
