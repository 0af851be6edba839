package danger.util;

import danger.ui.EditText;

/**
 * Passes judgement on each character typed into an EditText: processChar returns the character
 * to insert, or 0 to drop it. A filter serves one field at a time.
 */
public class
TextInputFilter
{
    /** The field the filter is set on, and that field's text. */
    protected EditText mEditText;
    protected StringBuffer mText;

    private TextInputFilter mNext;

    public char
    processChar(char c)
    {
        return c;
    }

    /** Called by EditText.setInputFilter. */
    public void
    setEditText(EditText e, StringBuffer text)
    {
        mEditText = e;
        mText = text;
        if (mNext != null)
            mNext.setEditText(e, text);
    }

    /** The character as this filter and then those attached to it pass it. */
    public char
    filterChar(char c)
    {
        c = processChar(c);
        return c == 0 || mNext == null ? c : mNext.filterChar(c);
    }

    /** Has next judge the characters this one lets through, after it. */
    public void
    attach(TextInputFilter next)
    {
        if (mNext != null)
            mNext.attach(next);
        else
            mNext = next;
    }

    /** Refuses line breaks. */
    public static TextInputFilter
    newNewlineFilter()
    {
        return new TextInputFilter()
        {
            public char processChar(char c) { return c == '\r' || c == '\n' ? 0 : c; }
        };
    }

    /** Refuses characters once the text holds max of them. */
    public static TextInputFilter
    newLengthFilter(int max)
    {
        return new LengthFilter(max);
    }

    /** Capitalizes the first letter of each word. */
    public static TextInputFilter
    newInitialCapsFilter()
    {
        return new InitialCapsFilter();
    }

    /** Lets only digits through. */
    public static TextInputFilter
    newNumericFilter()
    {
        return new TextInputFilter()
        {
            public char processChar(char c) { return c >= '0' && c <= '9' ? c : 0; }
        };
    }

    /** Lets through the characters of an e-mail address: no spaces, quotes, brackets or separators. */
    public static TextInputFilter
    newEmailAddressFilter()
    {
        return new TextInputFilter()
        {
            public char processChar(char c) { return c > ' ' && c < 0x7f && "()<>,;:\\\"[]".indexOf(c) < 0 ? c : 0; }
        };
    }

    static class InitialCapsFilter extends TextInputFilter
    {
        public char
        processChar(char c)
        {
            int n = mText.length();
            return (n == 0 || mText.charAt(n - 1) == ' ') ? Character.toUpperCase(c) : c;
        }
    }

    static class LengthFilter extends TextInputFilter
    {
        LengthFilter(int max) { mMax = max; }

        public char
        processChar(char c)
        {
            return mText.length() < mMax ? c : 0;
        }

        final int mMax;
    }
}
