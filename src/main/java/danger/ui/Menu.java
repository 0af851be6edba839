package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.system.Strings;

import java.util.ArrayList;

/**
 * A list of MenuItems, opened as a popup over the window (MenuWindow). Choosing an item sends
 * its event: to its listener, else to the menu's window, which passes commands it leaves to
 * its listener. The action menu of a ScreenWindow is one.
 */
public class
Menu
extends Control
{
    public Menu(String title) { mTitle = title; }

    public Menu(String title, boolean b) { this(title); }

    public MenuItem
    addItem(String title, int type, int data, Object arg, Listener l)
    {
        return addItem(new MenuItem(title, type, data, arg, l));
    }

    public MenuItem addItem(String title) { return addItem(new MenuItem(title)); }

    public MenuItem addItem(String title, int type) { return addItem(title, type, 0, null, null); }

    public MenuItem
    addItem(MenuItem m)
    {
        mItems.add(m);
        invalidate();
        return m;
    }

    public void
    addItemAtPosition(MenuItem m, int i)
    {
        mItems.add(i, m);
        invalidate();
    }

    public void addDivider() { addItem(MenuItem.newDivider()); }

    public void
    removeAllItems()
    {
        mItems.clear();
        invalidate();
    }

    public void
    removeItem(int i)
    {
        mItems.remove(i);
        invalidate();
    }

    public void
    removeItemWithID(int id)
    {
        MenuItem m = getItemWithID(id);
        if (m != null && !mItems.remove(m))
            for (MenuItem s : mItems)
                if (s.mSubMenu != null && s.mSubMenu.getItemWithID(id) == m)
                {
                    s.mSubMenu.removeItemWithID(id);
                    break;
                }
    }

    /** The item with the resource id, in this menu or its submenus. */
    public MenuItem
    getItemWithID(int id)
    {
        for (MenuItem m : mItems)
        {
            if (m.mID == id && !m.mDivider)
                return m;
        }
        for (MenuItem m : mItems)
        {
            MenuItem s = m.mSubMenu == null ? null : m.mSubMenu.getItemWithID(id);
            if (s != null)
                return s;
        }
        return null;
    }

    public MenuItem getItem(int i) { return mItems.get(i); }

    public int itemCount() { return mItems.size(); }

    public int indexOfItem(MenuItem m) { return mItems.indexOf(m); }

    /** The items' events go to l. */
    public void
    setListenerForAllItems(Listener l)
    {
        for (MenuItem m : mItems)
            m.setListener(l);
    }

    /** Clears the mark of every item. */
    public void
    unmarkAll()
    {
        for (MenuItem m : mItems)
            m.unmark();
    }

    public String getTitle() { return mTitle; }

    public void setTitle(String t) { mTitle = t; }

    /** Whether the open menu shows its title above its items; it never does here. */
    public void setShowTitle(boolean b) {}

    /** Appends the items of the menu resource, their events sent to l. */
    public void
    addFromResource(ResourceDatabase r, int id, Listener l)
    {
        Menu m = r.getMenu(id, l);
        if (m != null)
            mItems.addAll(m.mItems);
    }

    /** As above; the second listener takes the items that name none, the first the rest. */
    public void
    addFromResource(ResourceDatabase r, int id, Listener l, Listener fallback)
    {
        addFromResource(r, id, l != null ? l : fallback);
    }

    /** The window whose listener gets the events of items that have none. */
    public void setWindow(Window w) { mWindow = w; }

    public Window getWindow() { return mWindow != null ? mWindow : super.getWindow(); }

    /** Typing a letter in the open menu moves to the next item starting with it. */
    public void enablePrefixHilite(boolean b) { mPrefixHilite = b; }

    /** Long item titles end in an ellipsis (the drawing cuts them at the edge either way). */
    public void setEllipsizeTruncatedMenuText(boolean b) {}

    /** Whether the first item is highlighted when the menu opens (it always is here). */
    public void setDefaultSelectionToFirstMenuItem(boolean b) {}

    /** Whether the menu opens in the middle of its window (it opens where menus open). */
    public void centerOnParentWindow(boolean b) {}

    /**
     * Adds item itemID of menu resource menuID, its event sent to l with data and arg; nothing
     * when the resource has no such item.
     */
    public void
    addItemFromResource(ResourceDatabase r, int menuID, int itemID, int data, Object arg, Listener l)
    {
        Menu m = new Menu(null);
        m.addFromResource(r, menuID, l);
        MenuItem item = m.getItemWithID(itemID);
        if (item == null)
            return;
        if (item.getEvent() != null)
            item.mEvent = new Event(l, item.getEvent().type, item.getEvent().what, data, arg);
        addItem(item);
    }

    /**
     * Brings the cut, copy and paste items up to date for the window's focused view; the items of
     * addTextEditItems act on whatever view has the focus when chosen, so there is nothing to do.
     */
    public void updateTextEditItems(Window w) {}

    /**
     * Adds the Copy/Paste item; its submenu copies the whole text of w's focused text view to the
     * pasteboard or pastes the pasteboard into it.
     */
    public MenuItem
    addTextEditItems(Window w)
    {
        Listener l = new TextEditListener(w);
        Menu sub = new Menu(Strings.get(-9325));
        sub.addItem(Strings.get(-9181), 1, 0, null, l);
        sub.addItem(Strings.get(-9182), 2, 0, null, l);
        MenuItem m = addItem(Strings.get(-9325));
        m.addSubMenu(sub);
        return m;
    }

    /** Copies from and pastes into the focused text view of its window (or the text view itself). */
    static class
    TextEditListener
    extends Listener
    {
        TextEditListener(View w) { mWindow = w; }

        public boolean
        receiveEvent(Event e)
        {
            View v = mWindow;
            while (v instanceof Container && ((Container)v).getFocusedChild() != null)
                v = ((Container)v).getFocusedChild();
            if (!(v instanceof EditText))
                return false;
            EditText t = (EditText)v;
            if (e.type == 1)
                danger.util.Pasteboard.setString(t.toString());
            else if (e.type == 2 && danger.util.Pasteboard.getString() != null)
                t.insert(danger.util.Pasteboard.getString());
            t.invalidate();
            return true;
        }

        private View mWindow;
    }

    /** Opens the menu now, over the front window. */
    public void
    enterMenu()
    {
        mOpen = new MenuWindow(this, null);
        mOpen.show();
    }

    public void enterMenu(boolean b) { enterMenu(); }

    /** Moves the open menu to the middle of the screen. */
    public void
    centerOnScreen()
    {
        if (mOpen != null)
            mOpen.setPosition((Screen.getWidth() - mOpen.getWidth()) / 2,
                              (Screen.getHeight() - mOpen.getHeight()) / 2);
    }

    /** Hilites item i of the open menu. */
    public void
    selectItem(int i)
    {
        if (mOpen != null)
            mOpen.hilite(i);
    }

    /** Back never runs an item with Backspace ('\b') as its shortcut: it only closes the menu, with or without this. */
    public void setIgnoreBackButtonShortcut(boolean b) { mIgnoreBack = b; }

    /** As a shortcut typed to the menu: sends the event of the item with shortcut c; false if none. */
    public boolean matchAndDispatchShortcut(char c, Event e) { return dispatchShortcut(c); }

    /**
     * Sends the event of the enabled item with shortcut c, here or in a submenu, or opens its
     * submenu; true, doing nothing, for a disabled one; false if none.
     */
    boolean
    dispatchShortcut(char c)
    {
        c = Character.toLowerCase(c);
        for (MenuItem m : mItems)
        {
            if (!m.mDivider && !m.mEnabled && m.mShortcut != 0 && Character.toLowerCase(m.mShortcut) == c)
                return true;
            if (m.mDivider || !m.mEnabled)
                continue;
            if (m.mSubMenu == null && Character.toLowerCase(m.mShortcut) == c)
            {
                itemChosen(m);
                return true;
            }
            if (m.mSubMenu != null && Character.toLowerCase(m.mShortcut) == c)
            {
                // an item with a submenu opens it
                m.mSubMenu.mWindow = getWindow();
                m.mSubMenu.enterMenu();
                return true;
            }
            if (m.mSubMenu != null && m.mSubMenu.dispatchShortcut(c))
                return true;
        }
        return false;
    }

    /** The user chose the item: its event goes out. */
    /** Told as the open menu hilites m (a ring tone picker plays it). */
    void itemHilited(MenuItem m) {}

    void
    itemChosen(MenuItem m)
    {
        if (m.mEvent == null)
            return;
        Event e = new Event(m.mEvent);
        if (e.getListener() != null)
            e.sendToTarget();
        else if (getWindow() != null)
            sendEventToWindow(e);
        else if (Application.getCurrentApp() != null)
            Application.getCurrentApp().sendEvent(e);
    }

    String mTitle;
    final ArrayList<MenuItem> mItems = new ArrayList<MenuItem>();
    Window mWindow;
    boolean mPrefixHilite;
    boolean mIgnoreBack;
    /** The popup last opened for the menu. */
    MenuWindow mOpen;
}
