package danger.ui;

import danger.app.Event;

/**
 * An open menu: a framed list of the menu's items over the app's windows, one line each, with
 * the hilite moved by the wheel and the arrows. Select chooses, right opens a submenu beside
 * it, Back and left close it, the menu button closes them all.
 */
class
MenuWindow
extends Window
{
    MenuWindow(Menu menu, MenuWindow parent)
    {
        mMenu = menu;
        mParentMenu = parent;
        Font f = font();
        mLineHeight = f.getAscent() + f.getDescent() + 2;
        int w = 40;
        for (MenuItem m : menu.mItems)
        {
            if (m.mDivider)
                continue;
            int iw = 14 + f.getWidth(m.mTitle == null ? "" : m.mTitle) + 6;
            if (m.mIcon != null)
                iw += m.mIcon.getWidth() + 2;
            String s = m.shortcutText();
            if (s != null)
                iw += f.getWidth(s) + 10;
            if (m.mSubMenu != null)
                iw += 8;
            w = Math.max(w, iw);
        }
        int h = 4;
        for (MenuItem m : menu.mItems)
            h += m.mDivider ? 5 : mLineHeight;
        int maxH = Screen.getHeight() - TitleBar.kHeight;
        w = Math.min(w, Screen.getWidth());
        h = Math.min(h, maxH);

        int x = 2, y = TitleBar.kHeight;
        if (parent != null)
        {
            x = parent.getRight() - 8;
            y = parent.getTop() + parent.lineTop(parent.mHilite);
        }
        else if (menu.mParent != null)
        {
            // a popup menu opens over its field
            Rect r = menu.localToWindow(new Rect(0, 0, 0, 0));
            Window win = menu.getWindow();
            x = r.left + win.mLeft;
            y = r.top + win.mTop;
        }
        else if (menu instanceof ListSelectMenu && ((ListSelectMenu)menu).mField.getWindow() != null)
        {
            // a list of matches opens below its field, so that what is typed stays in sight
            View field = ((ListSelectMenu)menu).mField;
            Rect r = field.localToWindow(new Rect(0, field.getHeight(), 0, field.getHeight()));
            x = r.left + field.getWindow().mLeft;
            y = r.top + field.getWindow().mTop;
            h = Math.min(h, Math.max(Screen.getHeight() - y, mLineHeight + 4));
        }
        x = Math.max(0, Math.min(x, Screen.getWidth() - w));
        y = Math.max(TitleBar.kHeight, Math.min(y, Screen.getHeight() - h));
        mLeft = x;
        mTop = y;
        mWidth = w;
        mHeight = h;
        // a list of matches opens with none hilited: the typed text stands until one is chosen
        mHilite = menu instanceof ListSelectMenu ? -1 : next(menu instanceof PopupMenu ? menu.mValue - 1 : -1, 1);
        // the list is scrolled to show the popup's chosen item
        if (mHilite >= 0)
            moveHilite(0);
    }

    private Font
    font()
    {
        Font f = mMenu.getStyle().getFont(71);
        return f != null ? f : Screen.sImpl.mDefaultFont;
    }

    /** The top of item i, from the window's top, with the list scrolled. */
    int
    lineTop(int i)
    {
        int y = 2;
        for (int k = mFirst; k < i && k < mMenu.mItems.size(); k++)
            y += mMenu.mItems.get(k).mDivider ? 5 : mLineHeight;
        return y;
    }

    /** The next enabled item from i in direction dir, or i if there is none. */
    private int
    next(int i, int dir)
    {
        int n = mMenu.mItems.size();
        for (int k = i + dir; k >= 0 && k < n; k += dir)
        {
            MenuItem m = mMenu.mItems.get(k);
            if (!m.mDivider && m.mEnabled)
                return k;
        }
        return i < 0 ? 0 : i;
    }

    void
    hilite(int i)
    {
        mHilite = i;
        moveHilite(0);
    }

    private void
    moveHilite(int dir)
    {
        if (dir != 0)
            mHilite = next(mHilite, dir);
        if (mHilite < mFirst)
            mFirst = mHilite;
        while (mFirst < mHilite && lineTop(mHilite) + mLineHeight > mHeight - 2)
            mFirst++;
        if (dir != 0)
            mMenu.itemHilited(hilited());
        invalidate();
    }

    public void
    paint(Pen p)
    {
        Style s = mMenu.getStyle();
        Font f = font();
        p.setFont(f);
        p.setColor(s.getColor(0));
        p.fillRect(0, 0, mWidth, mHeight);
        p.setColor(s.getColor(8));
        p.drawRect(0, 0, mWidth, mHeight);
        int y = 2;
        for (int i = mFirst; i < mMenu.mItems.size() && y < mHeight - 2; i++)
        {
            MenuItem m = mMenu.mItems.get(i);
            if (m.mDivider)
            {
                p.setColor(s.getColor(55));
                p.drawLine(2, y + 2, mWidth - 3, y + 2);
                y += 5;
                continue;
            }
            boolean hilite = i == mHilite;
            if (hilite)
            {
                p.setColor(s.getBackgroundColor(true, true));
                p.fillRect(2, y, mWidth - 2, y + mLineHeight);
            }
            p.setColor(s.getTextColor(m.mEnabled, hilite));
            int base = y + 1 + f.getAscent();
            if (m.mMarked)
                p.fillOval(5, y + mLineHeight / 2 - 2, 10, y + mLineHeight / 2 + 3);
            int x = 14;
            if (m.mIcon != null)
            {
                p.drawBitmap(x, y + (mLineHeight - m.mIcon.getHeight()) / 2, m.mIcon);
                x += m.mIcon.getWidth() + 2;
            }
            if (m.mTitle != null)
                p.drawText(x, base, m.mTitle);
            String sc = m.shortcutText();
            if (m.mSubMenu != null)
                p.drawText(mWidth - 9, base, ">");
            else if (sc != null)
            {
                if (m.mShortcutColor != -1 && !hilite)
                    p.setColor(m.mShortcutColor);
                p.drawText(mWidth - 5 - f.getWidth(sc), base, sc);
            }
            y += mLineHeight;
        }
    }

    public boolean
    eventWidgetDown(int what, Event e)
    {
        switch (what)
        {
        case -1:
        case -8:
            moveHilite(1);
            return true;
        case -6:
            moveHilite(-1);
            return true;
        case -7:
            openSubMenu();
            return true;
        }
        return true;
    }

    public boolean
    eventWidgetUp(int what, Event e)
    {
        switch (what)
        {
        case -1:
            moveHilite(-1);
            return true;
        case -2:
            choose();
            return true;
        case -3:
        case -5:
            hide();
            return true;
        case -4:
            closeAll();
            return true;
        }
        return true;
    }

    public boolean
    eventKeyDown(char c, Event e)
    {
        View field = mMenu instanceof ListSelectMenu ? ((ListSelectMenu)mMenu).mField : null;
        if (c == '\r' || c == '\n')
        {
            // with no match hilited, Return is the field's window's
            if (field != null && hilited() == null)
            {
                closeAll();
                return false;
            }
            choose();
            return true;
        }
        if (field != null && (c >= ' ' || c == '\b'))
        {
            // typing goes on in the field, whose finder offers the matches again
            closeAll();
            return field.eventKeyDown(c, e);
        }
        if (mMenu.mItems.size() > 0)
        {
            int n = mMenu.mItems.size();
            for (int k = 1; k <= n; k++)
            {
                int i = (mHilite + k) % n;
                MenuItem m = mMenu.mItems.get(i);
                if (!m.mDivider && m.mEnabled && m.mTitle != null && m.mTitle.length() > 0
                    && Character.toLowerCase(m.mTitle.charAt(0)) == Character.toLowerCase(c))
                {
                    hilite(i);
                    return true;
                }
            }
        }
        return true;
    }

    /** A shortcut typed while the menu is open chooses from the whole menu. */
    public boolean
    eventShortcut(char c, Event e)
    {
        MenuWindow root = this;
        while (root.mParentMenu != null)
            root = root.mParentMenu;
        closeAll();
        root.mMenu.dispatchShortcut(c);
        return true;
    }

    private void
    openSubMenu()
    {
        MenuItem m = hilited();
        if (m != null && m.mEnabled && m.mSubMenu != null && m.mSubMenu.itemCount() > 0)
        {
            if (m.mSubMenu.mWindow == null)
                m.mSubMenu.mWindow = mMenu.getWindow();
            new MenuWindow(m.mSubMenu, this).show();
        }
    }

    /** A text field's list of matches belongs to the field's window: keys go on there. */
    Window
    keyOwner()
    {
        View field = mMenu instanceof ListSelectMenu ? ((ListSelectMenu)mMenu).mField : null;
        return field != null && field.getWindow() != null ? field.getWindow() : this;
    }

    /** Chooses the hilited item, as Select does. */
    void chooseHilited() { choose(); }

    private void
    choose()
    {
        MenuItem m = hilited();
        if (m == null || !m.mEnabled)
            return;
        if (m.mSubMenu != null)
        {
            openSubMenu();
            return;
        }
        closeAll();
        mMenu.itemChosen(m);
    }

    private MenuItem
    hilited()
    {
        if (mHilite < 0 || mHilite >= mMenu.mItems.size())
            return null;
        MenuItem m = mMenu.mItems.get(mHilite);
        return m.mDivider ? null : m;
    }

    private void
    closeAll()
    {
        for (MenuWindow w = this; w != null; w = w.mParentMenu)
            w.hide();
    }

    private final Menu mMenu;
    private final MenuWindow mParentMenu;
    private final int mLineHeight;
    private int mHilite;
    private int mFirst;
}
