/*
 * Indexes give where the item now sits, or sat before its removal; the list-only callbacks leave
 * the receiver to reread every item.
 */
package danger.util;

/** Told of each change to an ActiveList. */
public interface
ActiveList$Delegate
{
    public void onItemAdded(ActiveList list, Object item, int index);

    public void onItemRemoved(ActiveList list, Object item, int index);

    public void onItemUpdated(ActiveList list, Object item, int index);

    public void onItemsReordered(ActiveList list);

    public void onRemoveAllItems(ActiveList list);
}
