package danger.ui;

import danger.app.Event;
import danger.app.Listener;

/** One line of a Menu: a title and the event it sends, or a submenu, or a divider. */
public class
MenuItem
implements Cloneable, Comparable
{
    public MenuItem() {}

    /** By title, ignoring case (as completion menus list their items). */
    public int
    compareTo(Object o)
    {
        return String.valueOf(mTitle).compareToIgnoreCase(String.valueOf(((MenuItem)o).mTitle));
    }

    public MenuItem(String title) { mTitle = title; }

    public
    MenuItem(String title, int type, int data, Object arg, Listener l)
    {
        mTitle = title;
        mEvent = new Event(l, type, 0, data, arg);
    }

    public static MenuItem
    newDivider()
    {
        MenuItem m = new MenuItem();
        m.makeDivider();
        return m;
    }

    public void makeDivider() { mDivider = true; }

    public boolean isDivider() { return mDivider; }

    public String getTitle() { return mTitle; }

    public void setTitle(String t) { mTitle = t; }

    public void enable() { mEnabled = true; }

    public void disable() { mEnabled = false; }

    public void setEnabled(boolean b) { mEnabled = b; }

    public boolean isDisabled() { return !mEnabled; }

    /** Chosen with the menu button and c. */
    public void setShortcut(char c) { mShortcut = c; }

    /** b: the key is also the focused text's (Notes, Contacts and mail set it while one types); shortcuts act only with the menu key. */
    public void setShortcut(char c, boolean b) { mShortcut = c; }

    /** A shortcut shown as label, for keys that have no letter. */
    public void
    setShortcut(char c, String label)
    {
        mShortcut = c;
        mShortcutLabel = label;
    }

    public char getShortcut() { return mShortcut; }

    public void setShortcutColor(int c) { mShortcutColor = c; }

    public void setIcon(Bitmap b) { mIcon = b; }

    public void mark() { mMarked = true; }

    public void unmark() { mMarked = false; }

    public void setMarked(boolean b) { mMarked = b; }

    public boolean isMarked() { return mMarked; }

    public void addSubMenu(Menu m) { mSubMenu = m; }

    public Menu getSubMenu() { return mSubMenu; }

    public Event getEvent() { return mEvent; }

    /** The item sends type with data (as addItem's third argument) and arg to l. */
    public void setEvent(Listener l, int type, int data, Object arg) { mEvent = new Event(l, type, 0, data, arg); }

    public void
    setListener(Listener l)
    {
        if (mEvent != null)
            mEvent.setListener(l);
    }

    public void setUserData(Object o) { mUserData = o; }

    public Object getUserData() { return mUserData; }

    public Object
    clone()
    {
        try
        {
            MenuItem m = (MenuItem)super.clone();
            if (mEvent != null)
                m.mEvent = new Event(mEvent);
            return m;
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }

    /** The text shown for the shortcut, or null. */
    String
    shortcutText()
    {
        if (mShortcutLabel != null)
            return mShortcutLabel;
        return mShortcut > ' ' ? String.valueOf(Character.toUpperCase(mShortcut)) : null;
    }

    String mTitle;
    Event mEvent;
    boolean mEnabled = true;
    boolean mDivider;
    boolean mMarked;
    char mShortcut;
    String mShortcutLabel;
    int mShortcutColor = -1;
    Bitmap mIcon;
    Menu mSubMenu;
    Object mUserData;
    int mID;
}
