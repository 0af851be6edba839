/*
 * A resource database over one resource's bytes, as copied out of a bundle by SimLoader; strings,
 * raw bytes and ints are read directly from that array.
 */
package danger.app;

import danger.util.ByteArray;

import java.io.UnsupportedEncodingException;

public class
SimRsrcDatabase
extends ResourceDatabase
{

    /* Decode a UTF-8 string from the resource data */
    String
    mkstring (int off, int len)
    {
        try
        {
            return new String (mData, off, len, "UTF8");
        }
        catch (UnsupportedEncodingException e)
        {
            System.err.println ("UTF8 encoding not supported");
            e.printStackTrace ();
            // Returns null when UTF-8 is unavailable.
            return null;
        }
    }

    void
    getBytes (byte[] dest, int offset, int length)
    {
        System.arraycopy (mData, offset, dest, 0, length);
    }

    void
    getInts (int[] dest, int offset, int count)
    {
        // count arrives in bytes, so 12 reads three ints, and trailing bytes beyond a multiple of
        // four are skipped.
        count /= 4;
        for (int i = 0; i < count;)
        {
            dest[i++] = ByteArray.readInt (mData, offset);
            offset += 4;
        }
    }

    SimRsrcDatabase (byte[] buffer)
    {
        mData = buffer;
        // mData is set before init runs.
        init ();
    }

    private byte[] mData;
}
