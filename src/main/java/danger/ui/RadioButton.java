package danger.ui;

/**
 * A choice of a RadioGroup: using it sets it and clears the other buttons of its group, then
 * sends its event.
 */
public class
RadioButton
extends CheckBox
{
    public
    RadioButton(String title)
    {
        super(title);
    }

    void
    press()
    {
        if (mParent instanceof RadioGroup)
            ((RadioGroup)mParent).select(this);
        else
            setValue(1);
        sendEvent();
    }

    void
    paintMark(Pen p, int y)
    {
        boolean focused = isFocused();
        p.setColor(mStyle.getBackgroundColor(true, false));
        p.fillOval(0, y, kBox, y + kBox);
        p.setColor(focused ? mStyle.getBackgroundColor(true, true) : mStyle.getTextColor(isEnabled(), false));
        p.drawOval(0, y, kBox, y + kBox);
        if (focused)
            p.drawOval(1, y + 1, kBox - 1, y + kBox - 1);
        p.setColor(mStyle.getTextColor(isEnabled(), false));
        if (mValue != 0)
            p.fillOval(3, y + 3, kBox - 3, y + kBox - 3);
    }
}
