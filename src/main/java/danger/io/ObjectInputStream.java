/*
 * Decodes the length-prefixed byte arrays and strings that ObjectOutputStream writes; readString
 * builds on readBinary and decodes its bytes as UTF-8.
 */
package danger.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads what ObjectOutputStream wrote. */
public class
ObjectInputStream
    extends DataInputStream
{
    public
    ObjectInputStream(InputStream in)
    {
        super(in);
    }

    /** Null where null was written. */
    public String
    readString()
        throws IOException
    {
        byte[] data = readBinary();
        return data == null ? null : new String(data, "UTF-8");
    }

    /** Null where null was written. */
    public byte[]
    readBinary()
        throws IOException
    {
        int length = readInt();
        // Any negative length, not only -1, reads as null; a zero length gives an empty array.
        if (length < 0)
            return null;
        byte[] data = new byte[length];
        readFully(data);
        return data;
    }
}
