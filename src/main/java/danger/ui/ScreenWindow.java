package danger.ui;

import danger.app.Event;

/**
 * An app's full-screen window: the title bar across the top (TitleBar draws it with the clock)
 * and the window's content below, in the window's own coordinates. The menu button opens the
 * action menu; the menu button held with a letter chooses the item with that shortcut.
 */
public class
ScreenWindow
extends Window
{
    public ScreenWindow() { this(false); }

    /** A full-screen window covers the title bar too. */
    public
    ScreenWindow(boolean fullScreen)
    {
        setFullScreen(fullScreen);
    }

    public
    ScreenWindow(String title)
    {
        this(false);
        mTitle = title;
    }

    public void
    setFullScreen(boolean b)
    {
        mFullScreen = b;
        int top = b ? 0 : TitleBar.kHeight;
        mLeft = 0;
        mTop = top;
        setSize(Screen.getWidth(), Screen.getHeight() - top);
    }

    public boolean isFullScreen() { return mFullScreen; }

    public Menu
    getActionMenu()
    {
        if (mActionMenu == null)
        {
            mActionMenu = new Menu(null);
            mActionMenu.setWindow(this);
        }
        return mActionMenu;
    }

    /** Called before the action menu opens or a shortcut is looked up in it. */
    public void adjustActionMenuState() {}

    public void
    setTitle(String title, Font f)
    {
        mTitleFont = f;
        setTitle(title);
    }

    protected Font getTitleFont() { return mTitleFont != null ? mTitleFont : super.getTitleFont(); }

    public void
    setSubTitle(String s)
    {
        mSubTitle = s;
        invalidate();
    }

    public String getSubTitle() { return mSubTitle; }

    public void
    setIcon(Bitmap b)
    {
        mIcon = b;
        invalidate();
    }

    public Bitmap getIcon() { return mIcon; }

    /** Whether the chooser (the jump key) is kept from switching apps while this is in front. */
    public boolean blocksChooser() { return false; }

    public boolean blocksBackButton() { return false; }

    public boolean blocksFloatingControls() { return false; }

    /**
     * Told when a menu shortcut chose an item (true) or found none (false). One that none took
     * is the system's, as the launcher's menu labels them: L locks the keys, S the sound
     * controls, R the display controls.
     */
    protected void
    onShortcutConsumed(char c, boolean used)
    {
        if (used)
            return;
        switch (Character.toLowerCase(c))
        {
        case 'l':
            danger.system.SysApp.enterKeyGuardMode();
            break;
        case 's':
            danger.system.SysApp.displaySoundControls();
            break;
        case 'r':
            danger.system.SysApp.displayScreenControls();
            break;
        }
    }

    /** Moves r from window coordinates to the screen's, in place. */
    public Rect
    localToGlobal(Rect r)
    {
        r.translate(mLeft, mTop);
        return r;
    }

    /** Focuses v, giving each of its parents the focus on the way. */
    public void
    setFocusedDescendant(View v)
    {
        for (; v.mParent != null; v = v.mParent)
            v.mParent.setFocusedChild(v);
    }

    /** Opens the action menu on the menu button's release, unless a shortcut was typed while it was down. */
    public boolean
    eventWidgetUp(int what, Event e)
    {
        if (what == -4)
        {
            if (!sShortcutTyped)
                openActionMenu();
            return true;
        }
        return super.eventWidgetUp(what, e);
    }

    public boolean
    eventWidgetDown(int what, Event e)
    {
        if (what == -4)
        {
            sShortcutTyped = false;
            return true;
        }
        return super.eventWidgetDown(what, e);
    }

    /** Chooses the action menu item with the shortcut. */
    public boolean
    eventShortcut(char c, Event e)
    {
        sShortcutTyped = true;
        adjustActionMenuState();
        boolean used = mActionMenu != null && mActionMenu.dispatchShortcut(c);
        onShortcutConsumed(c, used);
        return used;
    }

    /**
     * A shortcut goes to the window first (its own keys, its action menu, the system's), then
     * from the focused view up; whoever takes it, the menu button's release opens no menu.
     */
    boolean
    dispatchEvent(Event e)
    {
        if (e.type != -6 || !e.isMenuEvent())
            return super.dispatchEvent(e);
        sShortcutTyped = true;
        if (dispatchFrom(this, e))
            return true;
        View v = this;
        while (v instanceof Container && ((Container)v).mFocusedChild != null
               && ((Container)v).mFocusedChild.mVisible)
            v = ((Container)v).mFocusedChild;
        for (; v != this; v = v.mParent)
            if (offer(v, e))
            {
                sTaker = v;
                return true;
            }
        return false;
    }

    void
    openActionMenu()
    {
        Menu m = getActionMenu();
        adjustActionMenuState();
        if (m.itemCount() > 0)
            m.enterMenu();
    }

    boolean covers() { return true; }

    private Menu mActionMenu;
    private Font mTitleFont;
    private String mSubTitle;
    private Bitmap mIcon;
    boolean mFullScreen;
    // one keyboard: the release may reach a window the shortcut brought up
    private static boolean sShortcutTyped;
}
