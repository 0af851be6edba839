package danger.util;

/**
 * LZSS unpacking as the service packs mail headers and some attachments: a 4096-byte window
 * (first filled with spaces, writing from 4078), then groups of eight items, each led by a flag
 * byte read from its low bit: 1 = one literal byte, 0 = a two-byte reference (12-bit window
 * position, 4-bit length + 3).
 */
public class
Lzss
{
    /** Unpacks length bytes of in from offset into out, until out is full or in is used up. */
    public static void
    decode(byte[] in, int offset, int length, byte[] out)
    {
        byte[] window = new byte[4096];
        java.util.Arrays.fill(window, (byte)' ');
        int r = 4096 - 18, i = offset, end = offset + length, o = 0, flags = 0;
        while (o < out.length && i < end)
        {
            flags >>= 1;
            if ((flags & 0x100) == 0)
            {
                flags = (in[i++] & 0xff) | 0xff00;
                if (i >= end)
                    break;
            }
            if ((flags & 1) != 0)
            {
                out[o++] = window[r] = in[i++];
                r = (r + 1) & 4095;
            }
            else
            {
                if (i + 1 >= end)
                    break;
                int pos = (in[i] & 0xff) | ((in[i + 1] & 0xf0) << 4);
                int n = (in[i + 1] & 0x0f) + 3;
                i += 2;
                for (int k = 0; k < n && o < out.length; k++)
                {
                    out[o++] = window[r] = window[(pos + k) & 4095];
                    r = (r + 1) & 4095;
                }
            }
        }
    }
}
