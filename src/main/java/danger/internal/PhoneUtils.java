package danger.internal;

/** Phone number and call-time helpers. */
public class
PhoneUtils
{
    /** The characters a number may be dialled with: digits, + * #, and the post-dial pause , and wait ;. */
    static boolean
    isDialChar(char c)
    {
        return (c >= '0' && c <= '9') || c == '+' || c == '*' || c == '#' || c == ',' || c == ';';
    }

    /**
     * s without what cannot be dialled (spaces, dashes, brackets, letters...), up to its first pause
     * or wait: what follows is sent as tones once connected (extractPostDialString).
     */
    public static String
    filterStringForDial(String s)
    {
        if (s == null)
            return null;
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length() && s.charAt(i) != ',' && s.charAt(i) != ';'; i++)
            if (isDialChar(s.charAt(i)))
                b.append(s.charAt(i));
        return b.toString();
    }

    /** As filterStringForDial, but letters are kept. */
    public static String
    filterStringLeaveLetters(String s)
    {
        if (s == null)
            return null;
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (isDialChar(c) || Character.isLetter(c))
                b.append(c);
        }
        return b.toString();
    }

    /** The tone of a key: digits, * and # as they are, letters by the keypad (abc 2 ... wxyz 9); 0 for none. */
    public static char
    convertCharToNumber(char c)
    {
        if ((c >= '0' && c <= '9') || c == '*' || c == '#')
            return c;
        c = Character.toLowerCase(c);
        if (c < 'a' || c > 'z')
            return 0;
        return "22233344455566677778889999".charAt(c - 'a');
    }

    /** The keyboard's service keys in a number: p is a pause (,) and w a wait (;). */
    public static char
    mapCharDTMFServices(char c)
    {
        if (c == 'p' || c == 'P')
            return ',';
        if (c == 'w' || c == 'W')
            return ';';
        return c;
    }

    /** What follows the first pause or wait of a number (the tones sent once connected), or null. */
    public static String
    extractPostDialString(String number)
    {
        if (number == null)
            return null;
        for (int i = 0; i < number.length(); i++)
            if (number.charAt(i) == ',' || number.charAt(i) == ';')
                return number.substring(i);
        return null;
    }

    /** Whether two numbers are the same once filtered for dialling. */
    public static boolean
    comparePhoneNumbers(String a, String b)
    {
        if (a == null || b == null)
            return a == b;
        return compareStrippedPhoneNumbers(filterStringForDial(a), filterStringForDial(b));
    }

    /**
     * Whether two filtered numbers are the same: equal, or the last seven digits agree when both
     * have at least seven (a country or area code on one side only).
     */
    public static boolean
    compareStrippedPhoneNumbers(String a, String b)
    {
        if (a.equals(b))
            return true;
        if (a.length() < 7 || b.length() < 7)
            return false;
        return a.endsWith(b.substring(b.length() - 7)) && b.endsWith(a.substring(a.length() - 7));
    }

    /** Seconds as "M:SS", with hours "H:MM:SS". */
    public static String
    formatDurationString(int seconds)
    {
        int h = seconds / 3600;
        int m = (seconds / 60) % 60;
        int s = seconds % 60;
        if (h > 0)
            return h + ":" + two(m) + ":" + two(s);
        return m + ":" + two(s);
    }

    /** Seconds as "M:SS" with the minutes counted on past an hour. */
    public static String
    formatDurationStringShort(int seconds)
    {
        return (seconds / 60) + ":" + two(seconds % 60);
    }

    static String
    two(int n)
    {
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}
