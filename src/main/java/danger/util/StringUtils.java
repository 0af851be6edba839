package danger.util;

/** String helpers of the runtime. */
public class
StringUtils
{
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
