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

    public static boolean
    isHexDigit(char c)
    {
        return Character.digit(c, 16) >= 0;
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
}
