package danger.util;

import java.util.Vector;

/**
 * A list that tells its delegate of each item added, removed or changed. An ActiveObject item
 * reports its own changes through the list while it is in it.
 */
public class
ActiveList
implements ActiveObject$Delegate
{
    public void setDelegate(ActiveList$Delegate d) { mDelegate = d; }

    public int size() { return mItems.size(); }

    public Object getItem(int i) { return mItems.elementAt(i); }

    public void addItem(Object item) { insertItemAt(item, mItems.size()); }

    public void
    insertItemAt(Object item, int i)
    {
        mItems.insertElementAt(item, i);
        if (item instanceof ActiveObject)
            ((ActiveObject)item).setDelegate(this);
        if (mDelegate != null)
            mDelegate.onItemAdded(this, item, i);
    }

    public void
    removeItemAt(int i)
    {
        Object item = mItems.elementAt(i);
        mItems.removeElementAt(i);
        if (mDelegate != null)
            mDelegate.onItemRemoved(this, item, i);
    }

    public void
    removeAllItems()
    {
        mItems.removeAllElements();
        if (mDelegate != null)
            mDelegate.onRemoveAllItems(this);
    }

    public void
    onUpdate(ActiveObject item)
    {
        int i = mItems.indexOf(item);
        if (i >= 0 && mDelegate != null)
            mDelegate.onItemUpdated(this, item, i);
    }

    private final Vector mItems = new Vector();
    private ActiveList$Delegate mDelegate;
}
