package danger.util;

/** One word of a text as a line breaker measures it: its characters and widths, with and without the whitespace after it. */
public class
WordRun
{
    public int mNumChars;
    public int mWidth;
    public int mWidthWithoutWhiteSpace;
    public boolean mHasHyphen;

    public void
    reset()
    {
        mNumChars = 0;
        mWidth = 0;
        mWidthWithoutWhiteSpace = 0;
        mHasHyphen = false;
    }
}
