package danger.ui;

/**
 * A frame with a title at its top edge around a group of views; the children are placed from
 * y 14 down. The title can be a CheckBox, whose value is then the box's value. With
 * setAutoResize(true) the height follows the lowest child.
 */
public class
GroupBox
extends Container
{
    public GroupBox() { mHasBorder = true; }

    public
    GroupBox(String title)
    {
        this();
        mTitle = title;
    }

    public
    GroupBox(CheckBox title)
    {
        this();
        setCheckBox(title);
    }

    /** The same; style is the frame's look, which is the one look here. */
    public GroupBox(CheckBox title, int style) { this(title); }

    /** The decoder of screens sets the title with these. */
    void
    setTitle(String title)
    {
        mTitle = title;
        invalidate();
    }

    /** Makes c the title. */
    void
    setCheckBox(CheckBox c)
    {
        mCheckBox = c;
        mTitle = null;
        c.setPosition(4, 0);
        addChild(c);
        c.show();
    }

    public int
    getValue()
    {
        return mCheckBox != null ? mCheckBox.getValue() : mValue;
    }

    public void
    setValue(int v)
    {
        if (mCheckBox != null)
            mCheckBox.setValue(v);
        mValue = v;
        enableGroup();
        invalidate();
    }

    /** With a check box as its title, the other children work only while it is checked. */
    void
    enableGroup()
    {
        if (mCheckBox == null)
            return;
        for (View v : mChildren)
            if (v != mCheckBox && getValue() != 0)
                v.enable();
            else if (v != mCheckBox)
                v.disable();
    }

    public void
    setAutoResize(boolean b)
    {
        mAutoResize = b;
        fitHeight();
    }

    public void
    addChild(View v)
    {
        super.addChild(v);
        fitHeight();
    }

    public void
    removeChild(View v)
    {
        super.removeChild(v);
        fitHeight();
    }

    public void
    reflowChildren(View child, int delta)
    {
        super.reflowChildren(child, delta);
        fitHeight();
    }

    public void
    show()
    {
        fitHeight();
        super.show();
    }

    /** When auto-resizing, sets the height to 5 below the lowest child and tells the parent. */
    void
    fitHeight()
    {
        if (!mAutoResize)
            return;
        int bottom = 0;
        for (View v : mChildren)
            if (v != mCheckBox)
                bottom = Math.max(bottom, v.getBottom());
        int delta = bottom + 5 - mHeight;
        if (bottom == 0 || delta == 0)
            return;
        grow(delta);
    }

    public void
    paint(Pen p)
    {
        if (!mTransparent)
            clear(p);
        Font f = mStyle.getFont(73);
        int top = (f.getAscent() + f.getDescent()) / 2;
        if (mHasBorder)
        {
            p.setColor(mStyle.getFrameColor(isEnabled()));
            p.drawRoundRect(0, top, mWidth, mHeight, 4, 4);
        }
        if (mTitle != null && mTitle.length() > 0)
        {
            int w = f.getWidth(mTitle);
            p.setColor(mBackgroundColor);
            p.fillRect(4, 0, 4 + w + 4, f.getAscent() + f.getDescent());
            p.setFont(f);
            p.setColor(mStyle.getTextColor(isEnabled(), false));
            p.drawText(6, f.getAscent(), mTitle);
        }
        paintChildren(p);
    }

    String mTitle;
    CheckBox mCheckBox;
    int mValue;
    boolean mAutoResize;
}
