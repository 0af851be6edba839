package danger.ui;

import java.util.Vector;

/**
 * The menu of matches under a TypeAheadTextField. Its finder fills it; it opens over the window
 * when there is something to choose, and choosing an item sends the item's event.
 */
public class
ListSelectMenu
extends Menu
{
    public ListSelectMenu() { super(null); }

    public void
    updateMenuContents(MenuItem[] items)
    {
        Vector v = new Vector();
        for (int i = 0; i < items.length; i++)
            v.addElement(items[i]);
        updateMenuContents(v);
    }

    /** Puts the items in the menu, and opens it if there are any. */
    public void
    updateMenuContents(Vector items)
    {
        removeAllItems();
        for (int i = 0; i < items.size(); i++)
            addItem((MenuItem)items.elementAt(i));
        if (items.size() > 0)
            enterMenu();
    }
}
