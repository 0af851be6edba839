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

    /** A vector of bits bits, all off. */
    public static byte[]
    newBitVector(int bits)
    {
        return new byte[(bits + 7) >> 3];
    }

    /** Sets the bit as set does, first growing bits (null: none yet) to hold it; the vector set. */
    public static byte[]
    stretchSet(byte[] bits, int index, boolean on)
    {
        if (bits == null || bits.length <= index >> 3)
        {
            byte[] b = newBitVector(index + 1);
            if (bits != null)
                System.arraycopy(bits, 0, b, 0, bits.length);
            bits = b;
        }
        set(bits, index, on);
        return bits;
    }
}
