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
    }

    /** Refuses characters once the text holds max of them. */
    public static TextInputFilter
    newLengthFilter(int max)
    {
        return new LengthFilter(max);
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
