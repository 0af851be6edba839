package danger.util;

import danger.ui.Bitmap;
import danger.ui.FolderView;

import java.util.Comparator;
import java.util.Vector;

/**
 * A titled list of items that a FolderView shows as one folder line, with its items below it
 * while it is open. Subclasses hear of each change through the before/on hooks.
 */
public class
Folder
{
    /** Orders folders by title, ignoring case. */
    public static final Comparator CASE_INSENSITIVE_TITLE_COMPARATOR = new Comparator()
    {
        public int
        compare(Object a, Object b)
        {
            return ((Folder)a).getTitle().compareToIgnoreCase(((Folder)b).getTitle());
        }
    };

    public
    Folder(String title)
    {
        mTitle = title;
    }

    public String getTitle() { return mTitle; }

    public void setTitle(String title) { mTitle = title; }

    public int size() { return mItems.size(); }

    public Object getItem(int i) { return mItems.elementAt(i); }

    public Vector getItems() { return mItems; }

    /** The index of this very item (not an equal one); -1 if it is not here. */
    public int
    eqIndexOf(Object item)
    {
        for (int i = 0; i < mItems.size(); i++)
            if (mItems.elementAt(i) == item)
                return i;
        return -1;
    }

    public void
    addItem(Object item)
    {
        insertItemAt(item, mItems.size());
    }

    /** Adds item after every item the comparator puts before or level with it. */
    public void
    insertItemSorted(Comparator c, Object item)
    {
        int i = mItems.size();
        while (i > 0 && c.compare(mItems.elementAt(i - 1), item) > 0)
            i--;
        insertItemAt(item, i);
    }

    public void
    insertItemAt(Object item, int i)
    {
        beforeItemAdded(item);
        mItems.insertElementAt(item, i);
        onItemAdded(item, i);
        changed();
    }

    public void
    removeItem(Object item)
    {
        int i = eqIndexOf(item);
        if (i < 0)
            return;
        mItems.removeElementAt(i);
        onItemRemoved(item, i);
        changed();
    }

    public void
    sort(Comparator c)
    {
        java.util.Collections.sort(mItems, c);
        changed();
    }

    public void beforeItemAdded(Object item) {}

    public void onItemAdded(Object item, int position) {}

    public void onItemRemoved(Object item, int position) {}

    /** Removes every item. */
    public void
    removeAllItems()
    {
        mItems.removeAllElements();
        onRemoveAllItems();
        changed();
    }

    public void onRemoveAllItems() {}

    public boolean isOpen() { return mOpen; }

    public void
    setOpen(boolean open)
    {
        mOpen = open;
        onSetOpen(open);
        changed();
    }

    /** The folder was opened or closed. */
    protected void onSetOpen(boolean open) {}

    public Bitmap getOpenIcon() { return mOpenIcon; }

    public void setOpenIcon(Bitmap b) { mOpenIcon = b; }

    public Bitmap getClosedIcon() { return mClosedIcon; }

    public void setClosedIcon(Bitmap b) { mClosedIcon = b; }

    public FolderView getView() { return mView; }

    public void setView(FolderView v) { mView = v; }

    private void
    changed()
    {
        if (mView != null)
            mView.folderChanged(this);
    }

    private String mTitle;
    private final Vector mItems = new Vector();
    private boolean mOpen;
    private Bitmap mOpenIcon;
    private Bitmap mClosedIcon;
    private FolderView mView;
}
