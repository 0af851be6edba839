package danger.util;

import danger.ui.Font;

/** Finds where the lines of a text end when it is wrapped to a width in a font. */
public class
LineBreaker
{
    public
    LineBreaker(String text, Font font, int width)
    {
        mText = text;
        mFont = font;
        mWidth = width;
    }

    public void setText(String text) { mText = text; }

    /**
     * The end of the line that starts at offset: after the newline that ends it, else after the
     * last space that lets it fit, else after the last character that fits (at least one).
     */
    public int
    nextLineBreak(int offset)
    {
        int space = -1;
        int end = offset;
        while (end < mText.length())
        {
            char c = mText.charAt(end);
            if (c == '\n')
                return end + 1;
            if (end > offset && mFont.getWidth(mText.substring(offset, end + 1)) > mWidth)
                return space > 0 ? space : end;
            if (c == ' ')
                space = end + 1;
            end++;
        }
        return end;
    }

    private String mText;
    private Font mFont;
    private int mWidth;
}
