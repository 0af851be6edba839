package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.system.Strings;
import danger.util.ShortcutDictionary;
import danger.util.ShortcutRules;
import danger.util.TextInputFilter;

/**
 * Editable text over several lines, wrapped at spaces. Typed characters pass the input filter and
 * go in at the insertion point; backspace deletes, the arrows move the insertion point (and let
 * the focus move on at the ends). Each change sends the control's event. The text is read with
 * toString(). The flags of the constructors are auto-text and auto-capitalisation.
 */
public class
EditText
extends Control
{
    public EditText() { this("", false, false); }

    public EditText(String text) { this(text, false, false); }

    public EditText(boolean autoText, boolean autoCap) { this("", autoText, autoCap); }

    public
    EditText(String text, boolean autoText, boolean autoCap)
    {
        mAutoText = autoText;
        mAutoCap = autoCap;
        mHasBorder = true;
        if (text != null)
            mText.append(text);
        mPoint = mText.length();
        Font f = getFont();
        setSize(0, f.getAscent() + f.getDescent() + 2 * kInset);
    }

    public String toString() { return mText.toString(); }

    public int length() { return mText.length(); }

    /** Capitalises the first letter of each sentence, if the rules say so. */
    public void setAutoCap(boolean autoCap) { mAutoCap = autoCap; }

    /** Replaces typed shortcuts by their text (the auto-text rules), or not. */
    public void setAutoText(boolean autoText) { mAutoText = autoText; }

    /** Marks the text as mail that may quote other mail ('>' lines); it is drawn as any text. */
    public void setWantQuoteHack(boolean b) { mWantQuoteHack = b; }

    /**
     * Replaces the text through clear and insert, which a subclass may take over (to count or
     * filter what it holds), and puts the insertion point at its end; sends no event.
     */
    public void
    setText(String text)
    {
        mSettingText = true;
        try
        {
            clear();
            if (text != null && text.length() > 0)
                insert(text);
        }
        finally
        {
            mSettingText = false;
        }
    }

    public void
    clear()
    {
        mText.setLength(0);
        mPoint = 0;
        changed();
    }

    public void
    setInputFilter(TextInputFilter f)
    {
        mFilter = f;
        if (f != null)
            f.setEditText(this, mText);
    }

    /** The same as setInputFilter. */
    public void attachInputFilter(TextInputFilter f) { setInputFilter(f); }

    public Font getFont() { return mFont != null ? mFont : mStyle.getFont(71); }

    public void
    setFont(Font f)
    {
        mFont = f;
        relayout();
    }

    public int getInsertionPoint() { return mPoint; }

    public void
    setInsertionPoint(int p)
    {
        mPoint = Math.max(0, Math.min(p, mText.length()));
        invalidate();
        keepCaretInView();
    }

    public void setEditable(boolean b) { mEditable = b; }

    /** With auto-resize the height follows the lines, and a shown field's parent grows with it. */
    public void
    setAutoResize(boolean b)
    {
        mAutoResize = b;
        relayout();
    }

    public boolean isEditable() { return mEditable; }

    /** The number of lines the text takes. */
    public int numLines() { return mLineStarts.length; }

    /** The line the insertion point is on. */
    public int getCursorLine() { return lineOf(mPoint); }

    /** Puts the insertion point at the start of line i. */
    public void
    setCursorLine(int i)
    {
        setInsertionPoint(mLineStarts[Math.max(0, Math.min(i, mLineStarts.length - 1))]);
    }

    /** The text has no selection apart from the insertion point: nothing to reset. */
    public void resetSelection() {}

    /** Makes m the Edit menu of this text: Copy its whole text, Paste at the insertion point. */
    public void
    addTextEditMenuItems(Menu m)
    {
        Listener l = new Menu.TextEditListener(this);
        m.removeAllItems();
        m.addItem(Strings.get(-9181), 1, 0, null, l);
        m.addItem(Strings.get(-9182), 2, 0, null, l);
    }

    /** Inserts at the insertion point, unfiltered. */
    public void
    insert(String s)
    {
        insertText(s);
    }

    // not through insert(String): a subclass may take that over and insert char by char; typing
    // goes through insert(String)
    public void insert(char c) { insertText(String.valueOf(c)); }

    private void
    insertText(String s)
    {
        mText.insert(mPoint, s);
        mPoint += s.length();
        changed();
    }

    /** Deletes up to count characters after the insertion point. */
    public void
    forwardDeleteChar(int count)
    {
        int end = Math.min(mText.length(), mPoint + count);
        if (end == mPoint)
            return;
        mText.delete(mPoint, end);
        changed();
    }

    /** Deletes up to count characters before the insertion point. */
    public void
    delete(int count)
    {
        int start = Math.max(0, mPoint - count);
        if (start == mPoint)
            return;
        mText.delete(start, mPoint);
        mPoint = start;
        changed();
    }

    /** Deletes the character before the insertion point. */
    public void
    deleteChar()
    {
        if (mPoint == 0)
            return;
        mText.deleteCharAt(--mPoint);
        changed();
    }

    void
    changed()
    {
        relayout();
        if (!mSettingText)
        {
            keepCaretInView();
            sendEvent();
        }
    }

    /** While the field has the focus, asks its parents to keep the insertion point's line in sight. */
    void
    keepCaretInView()
    {
        Font f = getFont();
        int lh = f.getAscent() + f.getDescent();
        // where paint draws it
        int y = kInset + (lineOf(mPoint) - firstShownLine(lh)) * lh;
        if (mParent != null && isFocused())
            mParent.keepRectInView(this, new Rect(0, y, mWidth, y + lh));
    }

    public void
    setSize(int w, int h)
    {
        super.setSize(w, h);
        relayout();
    }

    /** Whether the text runs on one line only. */
    boolean isSingleLine() { return false; }

    /** Finds where each line starts: after each \n or \r, and where a line would pass the width. */
    void
    relayout()
    {
        Font f = getFont();
        int width = mWidth - 2 * kInset;
        int[] starts = new int[mText.length() + 1];
        int n = 0;
        int start = 0;
        starts[n++] = 0;
        String s = mText.toString();
        while (true)
        {
            int nl = StaticTextBox.lineBreak(s, start);
            int end = nl < 0 ? s.length() : nl;
            int fit = isSingleLine() ? end - start : Math.max(1, f.getFitLtoR(s, start, width));
            if (start + fit >= end)
            {
                if (nl < 0)
                    break;
                start = nl + 1;
            }
            else
            {
                int brk = s.lastIndexOf(' ', start + fit - 1);
                start = brk >= start ? brk + 1 : start + fit;
            }
            starts[n++] = start;
        }
        mLineStarts = new int[n];
        System.arraycopy(starts, 0, mLineStarts, 0, n);
        int delta = n * (f.getAscent() + f.getDescent()) + 2 * kInset - mHeight;
        if (mAutoResize && delta != 0)
        {
            super.setSize(mWidth, mHeight + delta);
            if (mParent != null && mVisible)
            {
                mParent.reflowChildren(this, delta);
                mParent.grow(delta);
            }
        }
        invalidate();
    }

    /** The line holding text offset p. */
    int
    lineOf(int p)
    {
        int i = mLineStarts.length - 1;
        while (i > 0 && mLineStarts[i] > p)
            i--;
        return i;
    }

    /** The text of line i, less its line break. */
    String
    lineText(int i)
    {
        int end = i + 1 < mLineStarts.length ? mLineStarts[i + 1] : mText.length();
        if (end > mLineStarts[i] && (mText.charAt(end - 1) == '\n' || mText.charAt(end - 1) == '\r'))
            end--;
        return mText.substring(mLineStarts[i], end);
    }

    /** Capitalises a letter typed at the start of the text or of a sentence, if the rules say so. */
    char
    autoCap(char c)
    {
        if (!mAutoCap || !Character.isLetter(c) || !ShortcutRules.getInstance().getAutoCapitalization())
            return c;
        String before = mText.substring(0, mPoint), t = before.trim();
        // a sentence ends at . ! or ? with a space after it, not in "www.example.com"
        if (t.length() == 0 || ".!?".indexOf(t.charAt(t.length() - 1)) >= 0
            && Character.isWhitespace(before.charAt(before.length() - 1)))
            return Character.toUpperCase(c);
        return c;
    }

    /**
     * Before a space or punctuation mark: replaces the word just typed by its auto-text rule, if
     * the rules say so. A capitalised word matches its rule in lower case and stays capitalised.
     */
    void
    autoReplace(char c)
    {
        if (!mAutoText || Character.isLetterOrDigit(c) || !ShortcutRules.getInstance().getAutoReplace())
            return;
        int start = mPoint;
        while (start > 0 && Character.isLetterOrDigit(mText.charAt(start - 1)))
            start--;
        if (start == mPoint)
            return;
        String word = mText.substring(start, mPoint);
        ShortcutDictionary dict = ShortcutDictionary.getInstance();
        String with = (String)dict.get(word);
        if (with == null && Character.isUpperCase(word.charAt(0)))
        {
            with = (String)dict.get(Character.toLowerCase(word.charAt(0)) + word.substring(1));
            if (with != null && with.length() > 0)
                with = Character.toUpperCase(with.charAt(0)) + with.substring(1);
        }
        if (with == null)
            return;
        mText.replace(start, mPoint, with);
        mPoint = start + with.length();
    }

    /** A character typed: filtered, then inserted. */
    boolean
    typed(char c)
    {
        if (!mEditable)
            return false;
        if (c == '\b')
        {
            deleteChar();
            return true;
        }
        boolean enter = c == '\r' || c == '\n';
        if (enter && isSingleLine())
            return false;
        if (c < ' ' && !enter)
            return false;
        c = autoCap(c);
        if (mFilter != null)
            c = mFilter.filterChar(c);
        if (c != 0)
        {
            autoReplace(c);
            insert(String.valueOf(c == '\r' ? '\n' : c));
        }
        return true;
    }

    public boolean
    eventKeyDown(char c, Event e)
    {
        if (!typed(c))
            return super.eventKeyDown(c, e);
        mTaken = c;
        return true;
    }

    public boolean eventKeyRepeat(char c, Event e) { return typed(c) || super.eventKeyRepeat(c, e); }

    /** The releases of the keys it took are its too. */
    public boolean
    eventKeyUp(char c, Event e)
    {
        if (mEditable && c == mTaken)
            return true;
        return super.eventKeyUp(c, e);
    }

    public boolean
    eventWidgetDown(int what, Event e)
    {
        int line = lineOf(mPoint);
        switch (what)
        {
        case -5:
            if (mPoint == 0)
                break;
            setInsertionPoint(mPoint - 1);
            return true;
        case -7:
            if (mPoint == mText.length())
                break;
            setInsertionPoint(mPoint + 1);
            return true;
        case -6:
        case -8:
            int to = line + (what == -6 ? -1 : 1);
            if (to < 0 || to >= mLineStarts.length)
                break;
            Font f = getFont();
            int x = f.getWidth(mText.substring(mLineStarts[line], mPoint));
            setInsertionPoint(mLineStarts[to] + f.getFitLtoR(lineText(to), 0, x));
            return true;
        }
        return super.eventWidgetDown(what, e);
    }

    public void
    paint(Pen p)
    {
        // the text stays inside the box, whatever pen it is drawn with (a browser form's is the page's)
        p = p.clonePen();
        p.setClipGlobal(p.getLeft(), p.getTop(), p.getLeft() + mWidth, p.getTop() + mHeight);
        boolean focused = isFocused();
        if (!mTransparent)
            clear(p);
        if (mHasBorder)
        {
            p.setColor(mStyle.getFrameColor(isEnabled(), focused));
            p.drawRect(0, 0, mWidth, mHeight);
        }
        Font f = getFont();
        int lh = f.getAscent() + f.getDescent();
        int cursorLine = lineOf(mPoint);
        // placed by what the line shows (a password field's stars)
        int cursorX = kInset + f.getWidth(lineText(cursorLine).substring(0, mPoint - mLineStarts[cursorLine]));
        // a single line scrolls sideways to keep the insertion point in sight
        int dx = 0;
        if (isSingleLine() && cursorX > mWidth - kInset - 1)
            dx = cursorX - (mWidth - kInset - 1);
        int first = firstShownLine(lh);
        p.setFont(f);
        p.setColor(mStyle.getTextColor(isEnabled(), false));
        for (int i = first; i < mLineStarts.length; i++)
            p.drawText(kInset - dx, kInset + (i - first) * lh + f.getAscent(), lineText(i));
        if (focused && mEditable)
        {
            int y = kInset + (cursorLine - first) * lh;
            p.drawLine(cursorX - dx, y, cursorX - dx, y + lh - 1);
        }
    }

    /** The first line shown: many lines scroll downwards, as one does sideways, to keep the insertion point's in sight. */
    private int
    firstShownLine(int lh)
    {
        int shown = Math.max(1, (mHeight - 2 * kInset) / lh);
        return Math.max(0, lineOf(mPoint) - shown + 1);
    }

    static final int kInset = 2;

    final StringBuffer mText = new StringBuffer();
    /** The last key whose press this field took. */
    char mTaken;
    int[] mLineStarts = { 0 };
    int mPoint;
    Font mFont;
    TextInputFilter mFilter;
    boolean mEditable = true;
    boolean mAutoText, mAutoCap;
    boolean mWantQuoteHack;
    boolean mAutoResize;
    /** setText runs: its clear and insert send no event. */
    boolean mSettingText;
}
