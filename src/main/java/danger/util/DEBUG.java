package danger.util;

/** Debug output of the runtime and the apps, to the host's standard error. */
public class
DEBUG
{
    public static void
    p(String s)
    {
        System.err.println(s);
    }

    /** Prints data from offset on as hex, 16 bytes a line; withOffsets starts each line with its offset, withText adds the characters. */
    public static void
    hexDump(byte[] data, int offset, boolean withOffsets, boolean withText)
    {
        for (int i = offset; i < data.length; i += 16)
        {
            StringBuffer line = new StringBuffer(withOffsets ? Integer.toHexString(i) + ": " : "");
            StringBuffer text = new StringBuffer();
            for (int j = i; j < i + 16 && j < data.length; j++)
            {
                line.append(Integer.toHexString((data[j] & 0xff) | 0x100).substring(1)).append(' ');
                text.append(data[j] >= ' ' && data[j] < 0x7f ? (char)data[j] : '.');
            }
            System.err.println(withText ? line + " " + text : line.toString());
        }
    }
}
