package danger.ui;

import danger.util.format.StringFormat;

import java.util.ArrayList;

/**
 * A dialog with a message, wrapped to its width, an optional bitmap to its left, and frame
 * buttons. The message and title may hold ^0, ^1, ... that the format calls fill in.
 */
public class
AlertWindow
extends DialogWindow
{
    static final int kWidth = 200;

    public AlertWindow(String message) { this(null, message); }

    public
    AlertWindow(String title, String message)
    {
        super(title);
        mTitleFormat = title;
        setMessage(message);
    }

    public AlertWindow(String title, String message, boolean b, int style) { this(title, message); }

    /** Sets the message, which is also the format for setMessageFormatText. */
    public void
    setMessage(String message)
    {
        mFormat = message;
        setText(message);
    }

    public void setMessageFormatText(String... args) { setText(StringFormat.withFormat(mFormat, args)); }

    public void
    setTitle(String title)
    {
        mTitleFormat = title;
        super.setTitle(title);
        setText(mText);
    }

    public void
    setTitleFormatText(String... args)
    {
        super.setTitle(StringFormat.withFormat(mTitleFormat, args));
        setText(mText);
    }

    /** Takes the frame button with the id out of the alert. */
    public void hideControlWithID(int id) { removeFrameButtonWithID(id); }

    public void
    setBitmap(Bitmap b)
    {
        mBitmap = b;
        setText(mText);
    }

    /** Room the alert needs under its text. */
    int belowText() { return 0; }

    /** Wraps the text and sizes the alert to it. */
    void
    setText(String text)
    {
        mText = text == null ? "" : text;
        Font f = Font.findSystemFont();
        int iconW = mBitmap == null ? 0 : mBitmap.getWidth() + 5;
        mLines = wrap(mText, f, kWidth - 10 - iconW);
        int h = mLines.size() * (f.getAscent() + f.getDescent() + 1) + 8;
        if (mBitmap != null)
            h = Math.max(h, mBitmap.getHeight() + 8);
        mTextHeight = h;
        setContentSize(kWidth, h + belowText());
        reflowFrameButtons();
        if (mVisible)
            positionDialog();
    }

    /** Breaks the text into lines no wider than width, at spaces where it can, and at \n. */
    static ArrayList<String>
    wrap(String text, Font f, int width)
    {
        ArrayList<String> lines = new ArrayList<String>();
        for (String para : text.split("\n", -1))
        {
            int i = 0;
            do
            {
                int n = Math.max(1, f.getFitLtoR(para, i, width));
                if (i + n < para.length())
                {
                    int sp = para.lastIndexOf(' ', i + n);
                    if (sp > i)
                        n = sp - i;
                }
                lines.add(para.substring(i, Math.min(para.length(), i + n)));
                i += n;
                while (i < para.length() && para.charAt(i) == ' ')
                    i++;
            }
            while (i < para.length());
        }
        return lines;
    }

    public void setShowTone(danger.audio.RingToneObject tone) { mShowTone = tone.getID(); }

    /** The same with the event made of type, data and arg, for l. */
    public void
    setAutoDismiss(int ms, int type, int data, danger.app.Listener l, Object arg)
    {
        setAutoDismiss(ms, new danger.app.Event(l, type, 0, data, arg));
    }

    /** Once shown, the alert hides itself after ms and sends e (to e's listener). */
    public void
    setAutoDismiss(int ms, danger.app.Event e)
    {
        mDismissEvent = e;
        mDismissTimer = new danger.app.Timer(ms, false, this, kDismissTimerData, null);
    }

    /** The alert's events (its timer's) are handled on its app's thread, whichever thread made it. */
    public void
    sendEvent(danger.app.Event e)
    {
        if (e.getListener() == null)
            e.setListener(this);
        if (getApplication() != null)
            getApplication().sendEvent(e);
        else
            super.sendEvent(e);
    }

    public void
    show()
    {
        super.show();
        if (mDismissTimer != null)
            mDismissTimer.start();
    }

    public boolean
    receiveEvent(danger.app.Event e)
    {
        if (e.type == -26 && e.data == kDismissTimerData && mDismissTimer != null)
        {
            mDismissTimer = null;
            hide();
            if (mDismissEvent == null)
                return true;
            if (mDismissEvent.getListener() != null)
                mDismissEvent.getListener().sendEvent(mDismissEvent);
            else
                getApplication().sendEvent(mDismissEvent);
            return true;
        }
        return super.receiveEvent(e);
    }

    /** The look of the alert's frame; the simulator draws every alert alike. */
    public void setWindowStyle(int style) { mWindowStyle = style; }

    public void
    paint(Pen p)
    {
        super.paint(p);
        Font f = Font.findSystemFont();
        p.setFont(f);
        p.setColor(mStyle.getColor(6));
        int x = kBorder + 5, top = getTitleBarHeight() - childrenTop() + 4;
        if (mBitmap != null)
        {
            p.drawBitmap(x, top, mBitmap);
            x += mBitmap.getWidth() + 5;
        }
        int y = top + f.getAscent();
        for (String line : mLines)
        {
            p.drawText(x, y, line);
            y += f.getAscent() + f.getDescent() + 1;
        }
    }

    private static final int kDismissTimerData = 0x41444d53;
    private danger.app.Timer mDismissTimer;
    private danger.app.Event mDismissEvent;
    private int mWindowStyle;
    private String mFormat;
    private String mTitleFormat;
    String mText;
    /** The height the text takes, from the top. */
    int mTextHeight;
    private Bitmap mBitmap;
    private ArrayList<String> mLines = new ArrayList<String>();
}
