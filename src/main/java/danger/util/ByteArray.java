package danger.util;

/** Big-endian access and comparisons on byte arrays. */
public class
ByteArray
{
    public static int
    readInt(byte[] b, int off)
    {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16)
            | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    /** Compares two ranges byte by byte; 0 when they are equal. */
    public static int
    compareTo(byte[] a, int aOff, int aLen, byte[] b, int bOff, int bLen)
    {
        int n = Math.min(aLen, bLen);
        for (int i = 0; i < n; i++)
        {
            int d = (a[aOff + i] & 0xff) - (b[bOff + i] & 0xff);
            if (d != 0)
                return d;
        }
        return aLen - bLen;
    }
}
