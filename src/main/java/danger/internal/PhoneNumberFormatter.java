package danger.internal;

/**
 * Lays a North American number out as it is typed: 555-0100, (206) 555-0100, 1 (206) 555-0100.
 * Numbers with other characters (+, *, #, pauses, letters) or other lengths stay as typed, less
 * the layout characters.
 */
public class
PhoneNumberFormatter
{
    public static String
    formatPhoneNumber(String s)
    {
        return formatPhoneNumber(s, false);
    }

    /** With keepLetters a number holding letters (1-800-FLOWERS) is left exactly as given. */
    public static String
    formatPhoneNumber(String s, boolean keepLetters)
    {
        if (s == null)
            return null;
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '(' || c == ')' || c == '-' || c == ' ' || c == '.')
                continue;
            if (Character.isLetter(c) && keepLetters)
                return s;
            if (c < '0' || c > '9')
                return stripped(s);
            b.append(c);
        }
        String d = b.toString();
        int n = d.length();
        if (n == 11 && d.charAt(0) == '1')
            return "1 " + formatPhoneNumber(d.substring(1));
        if (n <= 3 || n > 10)
            return d;
        if (n <= 7)
            return d.substring(0, 3) + "-" + d.substring(3);
        return "(" + d.substring(0, 3) + ") " + d.substring(3, 6) + "-" + d.substring(6);
    }

    static String
    stripped(String s)
    {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c != '(' && c != ')' && c != '-' && c != ' ' && c != '.')
                b.append(c);
        }
        return b.toString();
    }
}
