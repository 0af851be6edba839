package danger.util;

/** String helpers of the runtime. */
public class
StringUtils
{
    /** True for null and for "". */
    public static boolean
    isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    /** The keys that open what is selected: Return (the host's Enter arrives as '\r'). */
    public static boolean
    isActivateChar(char c)
    {
        return c == '\r' || c == '\n';
    }

    /** The first line of s, cut with an ellipsis to fit width pixels in font. */
    public static String
    makeDisplayString(String s, int width, danger.ui.Font font)
    {
        int end = s.indexOf('\n');
        if (end >= 0)
            s = s.substring(0, end);
        if (font.getWidth(s) <= width)
            return s;
        int n = s.length();
        while (n > 0 && font.getWidth(s.substring(0, n) + "\u2026") > width)
            n--;
        return s.substring(0, n) + "\u2026";
    }

    /**
     * s cut with an ellipsis to fit width pixels in font: at its end, or with mode 4 at its
     * start (to keep the last characters typed in sight).
     */
    public static String
    truncate(String s, int width, danger.ui.Font font, int mode)
    {
        if (s == null || font.getWidth(s) <= width)
            return s;
        int n = s.length();
        if (mode == 4)
        {
            int i = 0;
            while (i < n && font.getWidth("\u2026" + s.substring(i)) > width)
                i++;
            return "\u2026" + s.substring(i);
        }
        while (n > 0 && font.getWidth(s.substring(0, n) + "\u2026") > width)
            n--;
        return s.substring(0, n) + "\u2026";
    }

    /** Equal strings, or both null. */
    public static boolean
    equalsHandleNulls(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }

    /** A character that shows: not a control character. */
    public static boolean
    isPrintable(char c)
    {
        return c >= ' ' && c != 0x7f;
    }

    public static boolean
    startsWithIgnoreCase(String s, String prefix)
    {
        return s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static boolean
    isHexDigit(char c)
    {
        return Character.digit(c, 16) >= 0;
    }

    /** "1st", "2nd", "3rd", "4th", ... "11th", "21st" */
    public static String
    getOrdinalNumberString(int n)
    {
        int tens = n % 100;
        String[] kSuffixes = { "th", "st", "nd", "rd" };
        return n + (tens / 10 == 1 || n % 10 > 3 ? "th" : kSuffixes[n % 10]);
    }

    /** Parses a decimal int; 0 when the text is not a number. */
    public static int
    toInt(String s)
    {
        try
        {
            return Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /** s with an ellipsis after it, to show it was cut. */
    public static String ellipsize(String s) { return s + "\u2026"; }

    /** Compares len bytes of b from off with s, ignoring case; 0 when equal. */
    public static int
    compareToIgnoreCase(byte[] b, int off, int len, String s)
    {
        return new String(b, off, len).compareToIgnoreCase(s);
    }

    /** Parses the decimal int that s holds from index start on ("au:42" from 3 is 42); 0 if none. */
    public static int
    toInt(String s, int start)
    {
        return toInt(s.substring(start));
    }
}
