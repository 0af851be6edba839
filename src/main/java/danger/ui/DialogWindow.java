package danger.ui;

import danger.app.Event;
import danger.app.Listener;

import java.util.ArrayList;

/**
 * A framed window over the app's screen. Its bounds take in the frame: a title strip at the top
 * (getTitleBarHeight), the content (getContentRect), and a row of frame buttons at the bottom.
 * The children's coordinates start below the title strip, and so do a subclass's own drawing's.
 * A frame button's event goes to its listener, else through the dialog to the dialog's
 * listener; the dialog hides itself on it unless told not to. Back sends the cancel event (the
 * cancel button's) and hides the dialog.
 */
public class
DialogWindow
extends Window
{
    static final int kBorder = 3;

    public
    DialogWindow()
    {
        super(0, 0, 200, 60);
    }

    public DialogWindow(boolean b) { this(); }

    public
    DialogWindow(String title)
    {
        this();
        mTitle = title;
    }

    public DialogWindow(String title, int style) { this(title); }

    /** With cancel, the dialog has a Cancel button, which Back works too. */
    public
    DialogWindow(String title, int style, boolean cancel)
    {
        this(title);
        if (cancel)
            mCancelButton = addBottomFrameButton("Cancel", 0, 0, null, (char)0);
    }

    /** Places the dialog each time it is shown; centred on the screen by default. */
    protected void positionDialog() { centerOnScreen(); }

    public void
    show()
    {
        if (mAutoSize && childCount() > 0)
        {
            int w = mWidth;
            snapToChildren(mBorders[0], mBorders[1], mBorders[2], mBorders[3]);
            // it keeps its width, and grows no wider than the screen
            setSize(Math.min(Math.max(w, mWidth), Math.max(w, Screen.getWidth())), mHeight);
        }
        reflowFrameButtons();
        positionDialog();
        super.show();
    }

    /** The tone played as the dialog shows. */
    public void setShowTone(int id) { mShowTone = id; }

    public void show(int priority) { show(priority, false); }

    /**
     * Shows the dialog with its tone over whichever app is in front, and it takes the input
     * until it hides; of several, the lowest priority (1 is an incoming call) is on top.
     */
    public void
    show(int priority, boolean animate)
    {
        mPriority = Math.max(priority, 1);
        if (mShowTone != 0)
            danger.audio.Meta.play(mShowTone);
        show();
    }

    public void
    centerOnScreen()
    {
        centerHorizontal();
        centerVertical();
    }

    /** Centres the dialog across the screen, just below the title bar. */
    public void centerUnderTitleBar() { setPosition((Screen.getWidth() - mWidth) / 2, TitleBar.kHeight); }

    public void centerHorizontal() { setPosition((Screen.getWidth() - mWidth) / 2, mTop); }

    public void centerVertical() { setPosition(mLeft, (Screen.getHeight() - mHeight) / 2); }

    /** The height of the title strip, with room for the buttons placed in it; just the frame with no title. */
    public int
    getTitleBarHeight()
    {
        int h = TitleBar.kHeight;
        for (int i = 0; mTopButtons != null && i < mTopButtons.size(); i++)
            h = Math.max(h, mTopButtons.get(i).mHeight + 2);
        return mTitle == null ? kBorder : h;
    }

    /** The width that shows the whole title. */
    public int
    getWidthToFitTitle()
    {
        return mTitle == null ? 0 : getTitleFont().getWidth(mTitle) + 8 + 2 * kBorder;
    }

    /** The part inside the frame, between the title strip and the frame buttons, where the children are. */
    public Rect
    getContentRect()
    {
        return new Rect(kBorder, getTitleBarHeight() - childrenTop(), mWidth - kBorder,
                        mHeight - kBorder - buttonRowHeight() - childrenTop());
    }

    /** The children's y 0 is just below the title strip. */
    int childrenTop() { return mTitle == null ? 0 : getTitleBarHeight(); }

    public void
    setContentSize(int w, int h)
    {
        setSize(w + 2 * kBorder, h + getTitleBarHeight() + buttonRowHeight() + kBorder);
    }

    /** Sizes the dialog to its children and frame, with the margins inside the content. */
    public void
    snapToChildren(int l, int t, int r, int b)
    {
        super.snapToChildren(l, t, r + kBorder, b + kBorder + buttonRowHeight() + childrenTop());
    }

    /** Whether show() grows the dialog to take in its children. */
    public void setAutoSize(boolean b) { mAutoSize = b; }

    /** The space show() leaves around the children when it sizes the dialog to them. */
    public void setBorders(int l, int t, int r, int b) { mBorders = new int[] { l, t, r, b }; }

    /** Whether a child growing or shrinking (reflowChildren) changes the dialog's height too. */
    public void setReflowAdjustHeight(boolean b) { mReflowAdjustHeight = b; }

    public void
    reflowChildren(View child, int delta)
    {
        super.reflowChildren(child, delta);
        if (mReflowAdjustHeight)
            setSize(mWidth, mHeight + delta);
    }

    /** Whether the dialog goes away by itself when left idle; kept for the callers that set it. */
    public void autoHideIfIdle(boolean b) { mAutoHide = b; }

    // ---- frame buttons

    /**
     * A button whose event carries data, and l as its argument: to l, else to the dialog's
     * listener. (The apps' "empty trash, then resend" buttons read both back.)
     */
    public Button
    addBottomFrameButton(String title, int type, int data, Listener l, char shortcut)
    {
        Button b = new Button(title);
        b.setEvent(l, type, 0, data, l);
        addFrameButton(b, shortcut);
        return b;
    }

    /** A button whose event, carrying arg, goes to the dialog's listener. */
    public Button
    addBottomFrameButton(String title, int type, int what, Object arg, char shortcut)
    {
        Button b = new Button(title);
        b.setEvent(null, type, what, arg);
        addFrameButton(b, shortcut);
        return b;
    }

    /** A button at the right of the title strip. */
    public Button
    addTopFrameButton(String title, int type, int what, Listener l, char shortcut)
    {
        Button b = addBottomFrameButton(title, type, what, l, shortcut);
        mTopButtons.add(b);
        reflowFrameButtons();
        return b;
    }

    public Button
    addFrameButton(int pos, String title, int type, int what, Listener l)
    {
        return addBottomFrameButton(title, type, what, l, (char)0);
    }

    public Button
    addFrameButton(int pos, String title, int type, int what, Listener l, char shortcut)
    {
        return addBottomFrameButton(title, type, what, l, shortcut);
    }

    /** The same with the event's data; a button without a title says OK. */
    public Button
    addFrameButton(int pos, String title, int type, int what, int data, Listener l, char shortcut)
    {
        Button b = new Button(title != null ? title : danger.system.Strings.get(-9170));
        b.setEvent(l, type, what, data, null);
        addFrameButton(b, shortcut);
        return b;
    }

    void
    addFrameButton(Button b, char shortcut)
    {
        if (b.mID == 0)
            b.mID = mFrameButtons.size() + 1;
        b.mParent = this;
        b.mVisible = true;
        int row = buttonRowHeight();
        mFrameButtons.add(b);
        mShortcuts.add(Character.valueOf(shortcut));
        // the dialog grows by the button row
        setSize(mWidth, mHeight + buttonRowHeight() - row);
    }

    public void
    removeFrameButtonWithID(int id)
    {
        for (int i = 0; i < mFrameButtons.size(); i++)
        {
            Button b = mFrameButtons.get(i);
            if (b.mID == id)
            {
                mFrameButtons.remove(i);
                mShortcuts.remove(i);
                if (mFocusedChild == b)
                    mFocusedChild = null;
                if (mCancelButton == b)
                    mCancelButton = null;
                b.mParent = null;
                reflowFrameButtons();
                return;
            }
        }
    }

    /** Keeps the frame buttons at the bottom as the dialog changes size. */
    public void
    setSize(int w, int h)
    {
        super.setSize(w, h);
        if (mFrameButtons != null)
            reflowFrameButtons();
    }

    public void
    setFrameButtonShortcut(int id, char c)
    {
        for (int i = 0; i < mFrameButtons.size(); i++)
            if (mFrameButtons.get(i).mID == id)
                mShortcuts.set(i, Character.valueOf(c));
    }

    public void setDefaultFrameButton(Button b) { setFocusedChild(b); }

    public Button getCancelButton() { return mCancelButton; }

    /**
     * Centres the frame buttons in a row at the bottom; top ones go right in the title strip. Their
     * coordinates are the children's, so the strip's height is taken off.
     */
    public void
    reflowFrameButtons()
    {
        int total = 0;
        for (Button b : mFrameButtons)
            if (!mTopButtons.contains(b))
                total += b.mWidth + 4;
        int x = (mWidth - total + 4) / 2;
        int right = mWidth - kBorder - 1;
        for (Button b : mFrameButtons)
        {
            if (mTopButtons.contains(b))
            {
                right -= b.mWidth;
                b.mLeft = right;
                b.mTop = 1 - childrenTop();
                right -= 3;
                continue;
            }
            b.mLeft = x;
            b.mTop = mHeight - kBorder - b.mHeight - 1 - childrenTop();
            x += b.mWidth + 4;
        }
        invalidate();
    }

    int
    buttonRowHeight()
    {
        int h = 0;
        for (Button b : mFrameButtons)
            if (!mTopButtons.contains(b))
                h = Math.max(h, b.mHeight + 3);
        return h;
    }

    public void setCancelButtonEvent(Event e) { mCancelEvent = e; }

    public void setBackEvent(Event e) { mCancelEvent = e; }

    public void setHideOnButtonEvent(boolean b) { mHideOnButtonEvent = b; }

    /** Gives the event to the control with the id, a frame button or a child. */
    public void
    setEventForControlWithID(int id, Event e)
    {
        View v = getControlWithID(id);
        if (v instanceof Control)
            ((Control)v).setEvent(e);
    }

    public View
    getControlWithID(int id)
    {
        for (Button b : mFrameButtons)
            if (b.mID == id)
                return b;
        return getDescendantWithID(id);
    }

    /** The frame buttons count among the dialog's children. */
    public View
    getChildWithID(int id)
    {
        for (Button b : mFrameButtons)
            if (b.mID == id)
                return b;
        return super.getChildWithID(id);
    }

    void
    controlUsed(Control c, Event e)
    {
        if (mHideOnButtonEvent && mFrameButtons.contains(c))
            hide();
    }

    ArrayList<View> focusOrder()
    {
        ArrayList<View> order = new ArrayList<View>(mChildren);
        order.addAll(mFrameButtons);
        return order;
    }

    // ---- input

    /** Back sends the cancel event, else uses the cancel button, and hides the dialog. */
    public boolean
    eventWidgetUp(int what, Event e)
    {
        if (what == -3)
        {
            if (mCancelEvent != null)
            {
                Event ce = new Event(mCancelEvent);
                if (ce.getListener() == null)
                    sendEventToWindow(ce);
                else
                    ce.sendToTarget();
            }
            else if (mCancelButton != null)
            {
                mCancelButton.sendEvent();
                if (mHideOnButtonEvent)
                    return true;
            }
            hide();
            return true;
        }
        return super.eventWidgetUp(what, e);
    }

    /** A frame button's shortcut sends its event; shortcut character 2 stands for Enter. */
    public boolean
    eventKeyUp(char c, Event e)
    {
        for (int i = 0; i < mFrameButtons.size(); i++)
        {
            char s = mShortcuts.get(i).charValue();
            boolean enter = s == '\u0002' && (c == '\r' || c == '\n');
            if (s != 0 && (enter || Character.toLowerCase(s) == Character.toLowerCase(c)))
            {
                mFrameButtons.get(i).sendEvent();
                return true;
            }
        }
        return super.eventKeyUp(c, e);
    }

    // ---- painting

    /** The frame, then the children; what a subclass draws after this is placed as its children are. */
    public void
    paint(Pen p)
    {
        drawFrame(p);
        paintChildren(p);
        p.offset(0, childrenTop());
    }

    /** The background, the frame and the title strip. */
    public void
    drawFrame(Pen p)
    {
        if (!mTransparent)
            clear(p);
        p.setColor(mStyle.getColor(8));
        p.drawRect(0, 0, mWidth, mHeight);
        if (mTitle != null)
        {
            int th = getTitleBarHeight();
            p.setColor(mStyle.getTitleBarPillColor(true));
            p.fillRect(1, 1, mWidth - 1, th);
            p.setColor(mStyle.getColor(7));
            Font f = p.getFont();
            p.setFont(getTitleFont());
            p.drawText(kBorder + 2, th - 4, mTitle);
            p.setFont(f);
        }
    }

    /** The frame buttons, over whatever the dialog painted; p is at the screen's origin. */
    void
    paintFrame(Pen p)
    {
        Pen wp = p.clonePen();
        wp.offset(mLeft, mTop);
        for (Button fb : mFrameButtons)
            paintChild(wp, fb);
    }

    ArrayList<Button> mFrameButtons = new ArrayList<Button>();
    private ArrayList<Button> mTopButtons = new ArrayList<Button>();
    private boolean mAutoSize = true;
    private int[] mBorders = { 5, 5, 5, 5 };
    private boolean mReflowAdjustHeight = true;
    boolean mAutoHide;
    int mShowTone;
    private ArrayList<Character> mShortcuts = new ArrayList<Character>();
    Button mCancelButton;
    private Event mCancelEvent;
    private boolean mHideOnButtonEvent = true;
}
