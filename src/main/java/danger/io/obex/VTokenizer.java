package danger.io.obex;

/**
 * Splits a structured vCard value at its unescaped ';' (as N and ADR are made); each part comes
 * unquoted, and "" once the parts run out.
 */
public class
VTokenizer
{
    public
    VTokenizer(String value)
    {
        mValue = value == null ? "" : value;
    }

    public String
    next()
    {
        int i = mPos;
        while (i < mValue.length() && mValue.charAt(i) != ';')
            i += mValue.charAt(i) == '\\' ? 2 : 1;
        i = Math.min(i, mValue.length());
        String part = mValue.substring(Math.min(mPos, i), i);
        mPos = i + 1;
        return VEntityParser.unquoteString(part);
    }

    private String mValue;
    private int mPos;
}
