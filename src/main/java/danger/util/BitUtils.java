package danger.util;

/** Bit vectors kept in byte arrays, bit 0 the low bit of byte 0. */
public class
BitUtils
{
    public static void
    set(byte[] bits, int index, boolean on)
    {
        if (on)
            bits[index >> 3] |= (byte)(1 << (index & 7));
        else
            bits[index >> 3] &= (byte)~(1 << (index & 7));
    }

    public static boolean
    get(byte[] bits, int index)
    {
        return (bits[index >> 3] & (1 << (index & 7))) != 0;
    }
}
