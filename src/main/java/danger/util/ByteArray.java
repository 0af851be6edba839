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

    /** Whether b from off (len bytes) starts with keys, ignoring case (keys in upper case). */
    public static boolean
    startsWithIgnoreCase(byte[] b, int off, int len, byte[] keys)
    {
        return indexOfIgnoreCase(b, off, len, keys, 0) == 0;
    }

    /** Whether b from off (len bytes) holds keys, ignoring case (keys in upper case). */
    public static boolean
    containsIgnoreCase(byte[] b, int off, int len, byte[] keys)
    {
        for (int i = 0; i + keys.length <= len; i++)
            if (indexOfIgnoreCase(b, off, len, keys, i) == i)
                return true;
        return false;
    }

    /** at when keys are at that offset of the range, else -1. */
    private static int
    indexOfIgnoreCase(byte[] b, int off, int len, byte[] keys, int at)
    {
        if (at + keys.length > len)
            return -1;
        for (int i = 0; i < keys.length; i++)
            if (Character.toUpperCase((char)(b[off + at + i] & 0xff)) != Character.toUpperCase((char)(keys[i] & 0xff)))
                return -1;
        return at;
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

    public static void
    writeInt(byte[] b, int off, int value)
    {
        b[off] = (byte)(value >> 24);
        b[off + 1] = (byte)(value >> 16);
        b[off + 2] = (byte)(value >> 8);
        b[off + 3] = (byte)value;
    }
}
