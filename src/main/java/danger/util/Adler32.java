package danger.util;

/** The Adler-32 checksum of the bytes given so far. */
public class
Adler32
{
    public void
    update(byte[] b)
    {
        mChecksum.update(b);
    }

    public int getValue() { return (int)mChecksum.getValue(); }

    private java.util.zip.Adler32 mChecksum = new java.util.zip.Adler32();
}
