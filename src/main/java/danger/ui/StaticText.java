package danger.ui;

/**
 * One line of text. Made with text it is sized to fit it, and refits on setText or setFont until
 * its size is set; calcSizeToFit fits it again. Alignment 0 left, 1 right, 2 centred.
 */
public class
StaticText
extends View
{
    public
    StaticText()
    {
        this("");
    }

    public
    StaticText(String text)
    {
        mText = text == null ? "" : text;
        fit();
    }

    public
    StaticText(String text, Font f)
    {
        mFont = f;
        mText = text == null ? "" : text;
        fit();
    }

    public String getText() { return mText; }

    public void
    setText(String text)
    {
        mText = text == null ? "" : text;
        if (mFitted)
            fit();
        invalidate();
    }

    public Font getFont() { return mFont != null ? mFont : mStyle.getFont(71); }

    public void
    setFont(Font f)
    {
        mFont = f;
        if (mFitted)
            fit();
        invalidate();
    }

    public void
    setAlignment(int a)
    {
        mAlignment = a;
        invalidate();
    }

    /** Cuts the text, with an ellipsis, to the view's width. */
    public void
    fitTextToWidth()
    {
        mText = danger.util.StringUtils.makeDisplayString(mText, mWidth - (mHasBorder ? 4 : 0), getFont());
        invalidate();
    }

    /** Sizes the view to its text in its font. */
    public void
    calcSizeToFit()
    {
        fit();
    }

    /** A size set from outside is kept. */
    public void
    setSize(int w, int h)
    {
        mFitted = false;
        super.setSize(w, h);
    }

    private void
    fit()
    {
        Font f = getFont();
        super.setSize(f.getWidth(mText) + (mHasBorder ? 4 : 0),
                      f.getAscent() + f.getDescent() + (mHasBorder ? 4 : 0));
    }

    public void
    paint(Pen p)
    {
        super.paint(p);
        Font f = getFont();
        int w = f.getWidth(mText);
        int x = mHasBorder ? 2 : 0;
        if (mAlignment == 1)
            x = mWidth - w - x;
        else if (mAlignment == 2)
            x = (mWidth - w) / 2;
        p.setFont(f);
        p.setColor(mStyle.getTextColor(isEnabled(), false));
        p.drawText(x, (mHeight - f.getAscent() - f.getDescent()) / 2 + f.getAscent(), mText);
    }

    String mText;
    Font mFont;
    int mAlignment;
    boolean mFitted = true;
}
