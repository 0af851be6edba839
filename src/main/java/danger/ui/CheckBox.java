package danger.ui;

/**
 * A box that is checked (value 1) or not (0), with its title to the right. Using it toggles the
 * value and then sends its event.
 */
public class
CheckBox
extends Button
{
    public
    CheckBox()
    {
        this("");
    }

    public
    CheckBox(String title)
    {
        super(title);
    }

    Font getFont() { return mStyle.getFont(71); }

    public void
    calcSize()
    {
        Font f = getFont();
        setSize(kBox + 4 + (mTitle == null ? 0 : f.getWidth(mTitle)) + 2,
                Math.max(kBox, f.getAscent() + f.getDescent()) + 2);
    }

    /** Sets the title and refits the width to it. */
    public void
    setTitle(String title)
    {
        mTitle = title;
        calcSize();
    }

    /** Toggles the value, then sends the event. */
    void
    press()
    {
        setValue(mValue == 0 ? 1 : 0);
        if (mParent instanceof GroupBox)
            ((GroupBox)mParent).enableGroup();
        sendEvent();
    }

    public void
    paint(Pen p)
    {
        boolean focused = isFocused();
        if (!mTransparent)
            clear(p);
        int y = (mHeight - kBox) / 2;
        paintMark(p, y);
        if (mTitle == null || mTitle.length() == 0)
            return;
        Font f = getFont();
        int x = kBox + 4;
        int w = f.getWidth(mTitle);
        if (focused)
        {
            p.setColor(mStyle.getBackgroundColor(true, true));
            p.fillRect(x - 1, 0, x + w + 1, mHeight);
        }
        p.setFont(f);
        p.setColor(mStyle.getTextColor(isEnabled(), focused));
        p.drawText(x, (mHeight - f.getAscent() - f.getDescent()) / 2 + f.getAscent(), mTitle);
    }

    /** Draws the box, and its check when set, with its top at y. */
    void
    paintMark(Pen p, int y)
    {
        // the box is drawn in the text color (a panel may give its frame color its own); a double
        // frame in the focused color shows the focus, its inside reads the same focused or not
        boolean focused = isFocused();
        p.setColor(mStyle.getBackgroundColor(true, false));
        p.fillRect(0, y, kBox, y + kBox);
        p.setColor(focused ? mStyle.getBackgroundColor(true, true) : mStyle.getTextColor(isEnabled(), false));
        p.drawRect(0, y, kBox, y + kBox);
        if (focused)
            p.drawRect(1, y + 1, kBox - 1, y + kBox - 1);
        p.setColor(mStyle.getTextColor(isEnabled(), false));
        if (mValue != 0)
        {
            p.drawLine(2, y + 4, 4, y + 6);
            p.drawLine(4, y + 6, 7, y + 2);
            p.drawLine(2, y + 5, 4, y + 7);
            p.drawLine(4, y + 7, 7, y + 3);
        }
    }

    static final int kBox = 10;
}
