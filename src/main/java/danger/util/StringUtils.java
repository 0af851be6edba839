package danger.util;

/** String helpers of the runtime. */
public class
StringUtils
{
    /** s in a URL's query: UTF-8, space as '+', other than letters, digits and .-*_ as %XX. */
    public static String
    urlEncode(String s)
    {
        try
        {
            return java.net.URLEncoder.encode(s, "UTF-8");
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            return s;
        }
    }

    /** s with each line break as CR LF. */
    public static String
    toStringCRLF(String s)
    {
        return s.replace("\r\n", "\n").replace("\r", "\n").replace("\n", "\r\n");
    }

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

    /**
     * A short date for a list column, in the device's zone: the time for today ("3:05p"), the
     * month and day for this year ("Dec 17"), else month/day/year ("12/17/05").
     */
    public static String
    makeDateString(int unixTimeGMT)
    {
        danger.internal.Date d = new danger.internal.Date(unixTimeGMT,
                                                          danger.internal.TimeZone.getDefault());
        danger.internal.Date now = new danger.internal.Date();
        if (d.getYear() != now.getYear())
            return d.getMonth() + "/" + d.getDay() + "/" + String.valueOf(d.getYear()).substring(2);
        if (d.getMonth() != now.getMonth() || d.getDay() != now.getDay())
            return d.getMonthString().substring(0, 3) + " " + d.getDay();
        int m = d.getTime() / 60 % 60;
        return d.get12HourString() + (m < 10 ? ":0" : ":") + m + (d.getHours() < 12 ? "a" : "p");
    }

    /** Two hex digits to a byte. */
    public static byte[]
    hexStringToBytes(String s)
    {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte)Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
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

    /** s without any c in it. */
    public static String
    stripChar(String s, char c)
    {
        return s.replace(String.valueOf(c), "");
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

    /** s without the white space at its start and end. */
    public static String
    trimWhitespace(String s)
    {
        return s == null ? null : s.trim();
    }

    /** True when s holds prefix at index start, ignoring case. */
    public static boolean
    startsWithIgnoreCase(String s, int start, String prefix)
    {
        return s.regionMatches(true, start, prefix, 0, prefix.length());
    }

    /** A byte count as it is shown: "512", "12K", "3.4M", "1.2G". */
    public static String
    makeSizeString(int bytes)
    {
        if (bytes < 1024)
            return Integer.toString(bytes);
        String[] kUnits = { "K", "M", "G" };
        long n = bytes;
        int u = 0;
        while (n >= 1024L * 1024 && u < 2)
        {
            n /= 1024;
            u++;
        }
        if (n < 10 * 1024)
            return (n * 10 / 1024) / 10 + "." + (n * 10 / 1024) % 10 + kUnits[u];
        return n / 1024 + kUnits[u];
    }

    /** The same; month, day, year (as Date gives them) and now are today's, as the one above finds them. */
    public static String
    makeDateString(int unixTime, int month, int day, int year, int now)
    {
        return makeDateString(unixTime);
    }

    /** The width, in font, of the widest of strings. */
    public static int
    widestWidth(String[] strings, danger.ui.Font font)
    {
        int w = 0;
        for (int i = 0; i < strings.length; i++)
            if (strings[i] != null)
                w = Math.max(w, font.getWidth(strings[i]));
        return w;
    }

    /** Hides s from a glance (a password kept or sent); obscuring twice gives s back. */
    public static String
    obscure(String s)
    {
        if (s == null)
            return null;
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++)
            c[i] ^= 0x15;
        return new String(c);
    }
}
