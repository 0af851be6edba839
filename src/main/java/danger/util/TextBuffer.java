package danger.util;

/** Editable text, read a character at a time. */
public class
TextBuffer
{
    public int length() { return mText.length(); }

    public char charAt(int i) { return mText.charAt(i); }

    public String toString() { return mText.toString(); }

    private final StringBuffer mText = new StringBuffer();
}
