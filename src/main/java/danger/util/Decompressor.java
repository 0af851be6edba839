package danger.util;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/** Inflates a deflate (zlib) stream, fed in pieces as java.util.zip.Inflater is. */
public class
Decompressor
{
    public void setInput(byte[] b, int off, int len) { mInflater.setInput(b, off, len); }

    /** The bytes written into b; a stream that is not deflate data ends the work (0, no input). */
    public int
    inflate(byte[] b, int off, int len)
    {
        try
        {
            return mInflater.inflate(b, off, len);
        }
        catch (DataFormatException e)
        {
            mBroken = true;
            return 0;
        }
    }

    public boolean needsInput() { return mBroken || mInflater.needsInput() || mInflater.finished(); }

    public void end() { mInflater.end(); }

    private final Inflater mInflater = new Inflater();
    private boolean mBroken;
}
