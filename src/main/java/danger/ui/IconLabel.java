package danger.ui;

/**
 * A heading with an icon at its left, its text in bold beside it, and optionally a button at its
 * right; views added below the heading line belong to it.
 */
public class
IconLabel
extends Container
{
    public
    IconLabel(Bitmap icon, String text)
    {
        mIcon = icon;
        mText = text;
        mFont = Font.findBoldSystemFont();
        setTransparent(true);
        // one heading line high; as wide as the caller makes it, else see onAddedToParent
        int line = mFont.getAscent() + mFont.getDescent() + 2;
        setSize(0, icon != null ? Math.max(line, icon.getHeight() + 2) : line);
    }

    /** Not sized yet, it reaches across its parent, to 4 short of the right edge. */
    public void
    onAddedToParent()
    {
        if (mWidth == 0)
            setWidth(getParent().getWidth() - mLeft - 4);
    }

    /** 0 centres the icon on the heading line, 1 puts it at the top. */
    public void setIconVerticalAlignment(int alignment) { mAlignment = alignment; }

    /** A button at the right end of the heading, which it sizes to fit. */
    public Button
    addButton(String title)
    {
        Button b = new Button(title);
        addChild(b);
        b.setPosition(mWidth - b.getWidth() - 2, 0);
        b.show();
        mButton = b;
        return b;
    }

    public void
    setSize(int w, int h)
    {
        super.setSize(w, h);
        if (mButton != null)
            mButton.setPosition(w - mButton.getWidth() - 2, 0);
    }

    /** With true the label's height follows its lowest child, as a GroupBox's does. */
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
    reflowChildren(View child, int delta)
    {
        super.reflowChildren(child, delta);
        fitHeight();
    }

    private void
    fitHeight()
    {
        if (!mAutoResize)
            return;
        int bottom = 0;
        for (int i = 0; i < childCount(); i++)
            bottom = Math.max(bottom, getChildAt(i).getBottom());
        int delta = bottom + 2 - mHeight;
        if (bottom == 0 || delta == 0)
            return;
        super.setSize(mWidth, bottom + 2);
        if (mParent != null)
            mParent.reflowChildren(this, delta);
    }

    public void
    paint(Pen p)
    {
        super.paint(p);
        int x = 2;
        int line = mFont.getAscent() + mFont.getDescent() + 2;
        if (mIcon != null)
        {
            int y = mAlignment == 1 ? 1 : Math.max(0, (line - mIcon.getHeight()) / 2);
            p.drawBitmap(x, y, mIcon);
            x += mIcon.getWidth() + 3;
        }
        p.setFont(mFont);
        p.setColor(mStyle.getColor(6));
        p.drawText(x, 1 + mFont.getAscent(), mText);
    }

    private Bitmap mIcon;
    private String mText;
    private Font mFont;
    private int mAlignment;
    private Button mButton;
    private boolean mAutoResize;
}
