package danger.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes Storable payloads, for the service link and for records kept on the device alike: ints
 * and shorts big-endian, strings and byte arrays behind an int length (-1 for null).
 */
public class
ObjectOutputStream
    extends DataOutputStream
{
    public
    ObjectOutputStream(OutputStream out)
    {
        super(out);
    }

    /** UTF-8, so that a long text (a note of 8000 characters) fits. */
    public void
    writeString(String s)
        throws IOException
    {
        writeBinary(s == null ? null : s.getBytes("UTF-8"));
    }

    public void
    writeBinary(byte[] data)
        throws IOException
    {
        if (data == null)
        {
            writeInt(-1);
            return;
        }
        writeInt(data.length);
        write(data);
    }
}
