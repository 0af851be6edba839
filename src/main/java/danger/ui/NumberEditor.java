package danger.ui;

import danger.app.Event;

/**
 * A whole number between a minimum and a maximum. Focused, left and right step it down and up
 * by the increment, digits typed make a new number and Backspace takes off its last digit; each
 * change sends the control's event.
 */
public class
NumberEditor
extends Control
{
    public NumberEditor() { this(0, 0, 999); }

    public
    NumberEditor(int value, int min, int max)
    {
        mMin = min;
        mMax = max;
        mValue = value;
        Font f = mStyle.getFont(71);
        setSize(f.getWidth("000") + 8, f.getAscent() + f.getDescent() + 4);
    }

    /** How far left and right step the number. */
    public void setIncrement(int increment) { mIncrement = increment; }

    public void
    setValue(int value)
    {
        super.setValue(Math.max(mMin, Math.min(mMax, value)));
    }

    private void
    change(int value)
    {
        setValue(value);
        if (mEvent != null)
            sendEvent();
    }

    public boolean
    eventWidgetDown(int what, Event e)
    {
        if (what == -5 || what == -7)
        {
            mTyped = false;
            change(mValue + (what == -7 ? mIncrement : -mIncrement));
            return true;
        }
        return super.eventWidgetDown(what, e);
    }

    public boolean
    eventKeyDown(char c, Event e)
    {
        if (c >= '0' && c <= '9')
        {
            int digit = c - '0';
            change(mTyped && mValue * 10 + digit <= mMax ? mValue * 10 + digit : digit);
            mTyped = true;
            return true;
        }
        // Backspace takes off the last digit; digits typed go on from what is left, or start
        // afresh when no digit is left
        if (c == '\b')
        {
            mTyped = mValue / 10 != 0;
            change(mValue / 10);
            return true;
        }
        return super.eventKeyDown(c, e);
    }

    public void
    loseFocus()
    {
        mTyped = false;
        super.loseFocus();
    }

    public void
    paint(Pen p)
    {
        boolean focused = isFocused();
        if (!mTransparent)
            clear(p);
        if (focused)
        {
            p.setColor(mStyle.getBackgroundColor(true, true));
            p.fillRect(2, 2, mWidth - 2, mHeight - 2);
        }
        p.setColor(mStyle.getFrameColor(isEnabled(), focused));
        p.drawRect(0, 0, mWidth, mHeight);
        Font f = mStyle.getFont(71);
        String s = String.valueOf(mValue);
        p.setFont(f);
        p.setColor(mStyle.getTextColor(isEnabled(), focused));
        p.drawText(mWidth - 4 - f.getWidth(s), (mHeight - f.getAscent() - f.getDescent()) / 2 + f.getAscent(), s);
    }

    int mMin, mMax;
    int mIncrement = 1;
    boolean mTyped;
}
