package danger.ui;

import danger.app.Event;

/**
 * A push button: a framed title, with an optional bitmap to its left (alignment 0) or right (1).
 * Released select, or Enter, sends its event.
 */
public class
Button
extends Control
{
    public
    Button(String title)
    {
        mTitle = title;
        calcSize();
    }

    public
    Button(Bitmap b, String title)
    {
        mBitmap = b;
        mTitle = title;
        calcSize();
    }

    public
    Button(Bitmap b)
    {
        this(b, null);
    }

    public String getTitle() { return mTitle; }

    /** A dialog's frame button takes the new title's size; the dialog places it as it shows. */
    public void
    setTitle(String title)
    {
        mTitle = title;
        if (mParent instanceof DialogWindow && ((DialogWindow)mParent).mFrameButtons.contains(this))
            calcSize();
        invalidate();
    }

    public void setBitmap(Bitmap b) { setBitmap(b, true); }

    /** Changes the bitmap, and refits the button to it if resize. */
    public void
    setBitmap(Bitmap b, boolean resize)
    {
        mBitmap = b;
        if (resize)
            calcSize();
        invalidate();
    }

    /** Whether the bitmap is drawn inverted while the button has the focus (yes by default). */
    public void setBitmapInvertOnHighlight(boolean b) { mInvertOnHighlight = b; }

    public void
    setBitmapAlignment(int a)
    {
        mBitmapAlignment = a;
        invalidate();
    }

    Font getFont() { return mStyle.getFont(73); }

    /** Sizes the button to its title and bitmap. */
    public void
    calcSize()
    {
        Font f = getFont();
        int w = mTitle == null ? 0 : f.getWidth(mTitle);
        int h = f.getAscent() + f.getDescent();
        if (mBitmap != null)
        {
            w += mBitmap.getWidth() + (w > 0 ? 3 : 0);
            h = Math.max(h, mBitmap.getHeight());
        }
        setSize(w + 12, h + 4);
    }

    public boolean
    eventWidgetUp(int what, Event e)
    {
        if (what == -2)
        {
            press();
            return true;
        }
        return super.eventWidgetUp(what, e);
    }

    public boolean
    eventKeyUp(char c, Event e)
    {
        if (c == '\r' || c == '\n')
        {
            press();
            return true;
        }
        return super.eventKeyUp(c, e);
    }

    /** The key that works the button when it is a dialog's frame button; 2 stands for Enter. */
    public void
    setShortcut(char c)
    {
        if (mParent instanceof DialogWindow)
            ((DialogWindow)mParent).setFrameButtonShortcut(mID, c);
    }

    /** The user worked the button. */
    void
    press()
    {
        sendEvent();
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
            p.fillRoundRect(0, 0, mWidth, mHeight, 4, 4);
        }
        if (mHasFrame)
        {
            p.setColor(mStyle.getFrameColor(isEnabled(), focused));
            p.drawRoundRect(0, 0, mWidth, mHeight, 4, 4);
        }
        Font f = getFont();
        int tw = mTitle == null ? 0 : f.getWidth(mTitle);
        int bw = mBitmap == null ? 0 : mBitmap.getWidth() + (tw > 0 ? 3 : 0);
        int x = (mWidth - tw - bw) / 2;
        if (mBitmap != null)
        {
            int bx = mBitmapAlignment == 1 ? x + tw + (tw > 0 ? 3 : 0) : x;
            p.drawBitmap(bx, (mHeight - mBitmap.getHeight()) / 2, mBitmap, focused && mInvertOnHighlight);
            if (mBitmapAlignment != 1)
                x += bw;
        }
        if (mTitle != null)
        {
            p.setFont(f);
            p.setColor(mStyle.getTextColor(isEnabled(), focused));
            p.drawText(x, (mHeight - f.getAscent() - f.getDescent()) / 2 + f.getAscent(), mTitle);
        }
    }

    String mTitle;
    Bitmap mBitmap;
    int mBitmapAlignment;
    boolean mInvertOnHighlight = true;
}
