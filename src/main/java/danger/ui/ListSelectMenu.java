package danger.ui;

import java.util.Vector;

/**
 * The menu of matches under a TypeAheadTextField. Its finder fills it; it opens below the field
 * when there is something to choose, and choosing an item sends the item's event.
 */
public class
ListSelectMenu
extends Menu
{
    public ListSelectMenu() { super(null); }

    /** The field the matches are for: what is typed while they are open goes on to it. */
    View mField;

    public void
    updateMenuContents(MenuItem[] items)
    {
        Vector v = new Vector();
        for (int i = 0; items != null && i < items.length; i++)
            v.addElement(items[i]);
        updateMenuContents(v);
    }

    /** Chooses the hilited match when the menu is open, as Select would; else does nothing. */
    public void
    select()
    {
        if (mOpen != null && mOpen.isVisible())
            mOpen.chooseHilited();
    }

    /** A match without an event of its own goes into the field (TypeAheadTextField.matchChosen). */
    void
    itemChosen(MenuItem m)
    {
        if (m.getEvent() == null && mField instanceof TypeAheadTextField)
            ((TypeAheadTextField)mField).matchChosen(m);
        super.itemChosen(m);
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
