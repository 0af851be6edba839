package danger.ui;

import danger.app.Event;

import java.util.Vector;

/**
 * Picks one of a row of icons: it shows the chosen one in a frame; left and right (or the wheel
 * once selected) step through them. The value is the icon's index; each change sends the event.
 */
public class
IconPicker
extends Control
{
    public IconPicker() { this(2); }

    /** border is the space around the icon inside the frame. */
    public
    IconPicker(int border)
    {
        mBorder = border;
        setSize(2 * border + 2, 2 * border + 2);
    }

    public void
    addIcon(Bitmap icon)
    {
        mIcons.addElement(icon);
        if (icon != null)
            setSize(Math.max(mWidth, icon.getWidth() + 2 * mBorder + 2),
                    Math.max(mHeight, icon.getHeight() + 2 * mBorder + 2));
    }

    public void
    setValue(int i)
    {
        super.setValue(Math.max(0, Math.min(i, mIcons.size() - 1)));
    }

    private boolean
    step(int d)
    {
        int i = mValue + d;
        if (i < 0 || i >= mIcons.size())
            return false;
        setValue(i);
        sendEvent();
        return true;
    }

    public boolean
    eventWidgetDown(int what, Event e)
    {
        if (what == -7 && step(1))
            return true;
        if (what == -5 && step(-1))
            return true;
        if (mOpen && (what == -1 || what == -8) && step(1))
            return true;
        if (mOpen && what == -6 && step(-1))
            return true;
        return super.eventWidgetDown(what, e);
    }

    public boolean
    eventWidgetUp(int what, Event e)
    {
        if (what == -2)
        {
            mOpen = !mOpen;
            invalidate();
            return true;
        }
        if (mOpen && what == -1 && step(-1))
            return true;
        return super.eventWidgetUp(what, e);
    }

    public void
    loseFocus()
    {
        mOpen = false;
        super.loseFocus();
    }

    public void
    paint(Pen p)
    {
        super.paint(p);
        p.setColor(mStyle.getFrameColor(isEnabled(), isFocused()));
        p.drawRect(0, 0, mWidth - 1, mHeight - 1);
        if (mOpen)
            p.drawRect(1, 1, mWidth - 2, mHeight - 2);
        Bitmap b = mValue >= 0 && mValue < mIcons.size() ? (Bitmap)mIcons.elementAt(mValue) : null;
        if (b != null)
            p.drawBitmap((mWidth - b.getWidth()) / 2, (mHeight - b.getHeight()) / 2, b);
    }

    private Vector mIcons = new Vector();
    private int mBorder;
    private boolean mOpen;
}
