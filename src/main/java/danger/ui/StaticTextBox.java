package danger.ui;

import java.util.ArrayList;

/**
 * Text wrapped at word breaks over as many lines as it needs, framed by default. Unless
 * setAutoResize(false), its height follows the text, and its parent is told of each change.
 */
public class
StaticTextBox
extends View
{
    public
    StaticTextBox()
    {
        this("");
    }

    public
    StaticTextBox(String text)
    {
        mText = text == null ? "" : text;
        mHasBorder = true;
        relayout();
    }

    public String getText() { return mText; }

    public void
    setText(String text)
    {
        mText = text == null ? "" : text;
        mFirstLine = 0;
        relayout();
    }

    public void clear() { setText(""); }

    /** Marks the text as mail that may quote other mail ('>' lines); it is drawn as any text. */
    public void setWantQuoteHack(boolean b) { mWantQuoteHack = b; }

    /** Shows the text a line further on; false when its last line is in sight already. */
    public boolean
    scrollDown()
    {
        Font f = getFont();
        int rows = Math.max(1, (mHeight - 2 * inset()) / (f.getAscent() + f.getDescent()));
        if (mFirstLine + rows >= mLines.size())
            return false;
        mFirstLine++;
        invalidate();
        return true;
    }

    public Font getFont() { return mFont != null ? mFont : mStyle.getFont(71); }

    public void
    setFont(Font f)
    {
        mFont = f;
        relayout();
    }

    public void
    setAutoResize(boolean b)
    {
        mAutoResize = b;
        relayout();
    }

    public void
    setHasBorder(boolean b)
    {
        super.setHasBorder(b);
        relayout();
    }

    public void
    setSize(int w, int h)
    {
        super.setSize(w, h);
        if (mAutoResize)
            relayout();
    }

    /**
     * Rewraps the text and, when auto-resizing, fits the height to it; a box with no text before
     * or after keeps the height it was given, and takes one line in its parent if given none.
     */
    void
    relayout()
    {
        boolean hadText = !mLines.isEmpty();
        mLines = wrap(mText, getFont(), mWidth - 2 * inset());
        boolean blank = mLines.isEmpty() && mHeight == 0 && mParent != null;
        if (mAutoResize && (hadText || !mLines.isEmpty() || blank))
        {
            Font f = getFont();
            int h = (blank ? 1 : mLines.size()) * (f.getAscent() + f.getDescent()) + 2 * inset();
            int delta = h - mHeight;
            if (delta != 0)
            {
                super.setSize(mWidth, h);
                // a box that took no room had nothing laid out against it (views beside it or placed later)
                if (mParent != null && h != delta)
                    mParent.reflowChildren(this, delta);
            }
        }
        invalidate();
    }

    int inset() { return mHasBorder ? 3 : 0; }

    /** Where the line from start ends: its next \n or \r, -1 if none. */
    static int
    lineBreak(String s, int start)
    {
        int n = s.indexOf('\n', start), r = s.indexOf('\r', start);
        return n < 0 ? r : r < 0 ? n : Math.min(n, r);
    }

    /** Breaks s into lines no wider than width, at spaces where it can and at \n or \r always. */
    static ArrayList<String>
    wrap(String s, Font f, int width)
    {
        ArrayList<String> lines = new ArrayList<String>();
        int start = 0;
        while (start < s.length())
        {
            int nl = lineBreak(s, start);
            int end = nl < 0 ? s.length() : nl;
            int n = Math.max(1, f.getFitLtoR(s, start, width));
            if (start + n >= end)
            {
                lines.add(s.substring(start, end));
                start = end + (end + 1 < s.length() && s.charAt(end) == '\r' && s.charAt(end + 1) == '\n' ? 2 : 1);
                continue;
            }
            int brk = s.lastIndexOf(' ', start + n);
            if (brk <= start)
                brk = start + n;
            lines.add(s.substring(start, brk));
            start = brk < s.length() && s.charAt(brk) == ' ' ? brk + 1 : brk;
        }
        return lines;
    }

    public void
    paint(Pen p)
    {
        super.paint(p);
        Font f = getFont();
        int lh = f.getAscent() + f.getDescent();
        p.setFont(f);
        p.setColor(mStyle.getTextColor(isEnabled(), false));
        int y = inset() + f.getAscent();
        for (int i = mFirstLine; i < mLines.size(); i++)
        {
            p.drawText(inset(), y, mLines.get(i));
            y += lh;
        }
    }

    String mText;
    Font mFont;
    boolean mAutoResize = true;
    boolean mWantQuoteHack;
    int mFirstLine;
    ArrayList<String> mLines = new ArrayList<String>();
}
