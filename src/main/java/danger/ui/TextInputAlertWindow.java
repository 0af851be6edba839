package danger.ui;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.util.TextInputFilter;

import java.util.ArrayList;

/**
 * An alert with text fields under its message, each with a label. The event of a frame button
 * carries an IPCMessage with the fields' text by id (getTextFieldValue reads it); the fields have
 * the ids 1, 2, ... in the order added, unless their resource gives others.
 */
public class
TextInputAlertWindow
extends AlertWindow
{
    public
    TextInputAlertWindow(int fields, String message, boolean b)
    {
        super(null, message);
    }

    /** The text of field n (from 1) in the message a frame button sent. */
    public static String
    getTextFieldValue(IPCMessage m, int n)
    {
        return m.findString("field" + n);
    }

    /** A field under the others; hidden shows a star for each character (a password or PIN). */
    public TextField
    addTextField(String label, String value, int maxLen, boolean hidden)
    {
        TextField t = hidden ? new PasswordTextField() : new TextField();
        t.setText(value);
        t.setID(mFields.size() + 1);
        mFields.add(t);
        mMaxLengths.add(maxLen);
        t.setInputFilter(filter(mFields.size() - 1));
        mLabels.add(label == null ? "" : label);
        addChild(t);
        t.show();
        setText(mText);
        return t;
    }

    public void
    setTextField(int n, String value)
    {
        mFields.get(n - 1).setText(value);
    }

    /** PIN and PUK entry: the fields take digits only. */
    public void
    setGSMPINPUKMode(boolean b)
    {
        mPINMode = b;
        for (int i = 0; i < mFields.size(); i++)
            mFields.get(i).setInputFilter(filter(i));
    }

    /** Field i's filter: its maximum length, after digits only in PIN mode. */
    private TextInputFilter
    filter(int i)
    {
        int max = mMaxLengths.get(i);
        TextInputFilter f = mPINMode ? digits() : max > 0 ? TextInputFilter.newLengthFilter(max) : null;
        if (mPINMode && max > 0)
            f.attach(TextInputFilter.newLengthFilter(max));
        return f;
    }

    int
    belowText()
    {
        int h = 0;
        // the alert's constructor asks before the fields exist
        for (int i = 0; mFields != null && i < mFields.size(); i++)
            h += mFields.get(i).getHeight() + 3;
        return h;
    }

    /** Puts each field below the text, right of the widest label. */
    public void
    setSize(int w, int h)
    {
        super.setSize(w, h);
        Font f = Font.findSystemFont();
        int lw = 0;
        if (mLabels != null)
            for (String l : mLabels)
                lw = Math.max(lw, f.getWidth(l));
        int y = getTitleBarHeight() - childrenTop() + mTextHeight;
        for (int i = 0; mFields != null && i < mFields.size(); i++)
        {
            TextField t = mFields.get(i);
            t.setPosition(kBorder + 5 + (lw > 0 ? lw + 4 : 0), y);
            t.setWidth(w - t.getLeft() - kBorder - 5);
            y += t.getHeight() + 3;
        }
    }

    public void
    paint(Pen p)
    {
        super.paint(p);
        Font f = Font.findSystemFont();
        p.setFont(f);
        p.setColor(mStyle.getColor(6));
        for (int i = 0; i < mFields.size(); i++)
        {
            TextField t = mFields.get(i);
            p.drawText(kBorder + 5, t.getTop() + (t.getHeight() + f.getAscent() - f.getDescent()) / 2, mLabels.get(i));
        }
    }

    /** A frame button's event takes the fields' text along. */
    void
    controlUsed(Control c, Event e)
    {
        IPCMessage m = new IPCMessage();
        for (int i = 0; i < mFields.size(); i++)
            m.addItem("field" + mFields.get(i).getID(), mFields.get(i).toString());
        if (e != null)
            e.argument = m;
        super.controlUsed(c, e);
    }

    /** A filter that keeps digits only; one per field. */
    private static TextInputFilter
    digits()
    {
        return new TextInputFilter()
        {
            public char
            processChar(char c)
            {
                return c >= '0' && c <= '9' ? c : 0;
            }
        };
    }

    private final ArrayList<TextField> mFields = new ArrayList<TextField>();
    private final ArrayList<String> mLabels = new ArrayList<String>();
    private final ArrayList<Integer> mMaxLengths = new ArrayList<Integer>();
    private boolean mPINMode;
}
