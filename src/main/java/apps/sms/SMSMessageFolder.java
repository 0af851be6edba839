package apps.sms;

import danger.ui.FolderView;
import danger.util.Folder;

import java.util.Comparator;

public class SMSMessageFolder extends Folder {
  private int mFolderID;

  /**
  * The position (order) that this folder should be listed in the folder's
  * view.
  */
  private int mSortOrderPosition;
  
  /**
  * The (cached) number of unread messages in the folder.
  */
  private int mNumUnread;
  
  /**
  * Gets called before any item is added to the SMSMessageFolder collection.
  * Used to help with listbox selection when adding items.
  */
  public final void
  beforeItemAdded(
    Object item)
  {
    // This is paired with restoreSelectionHack in onItemAdded.
    SMSMessageFolderView folderView = (SMSMessageFolderView) getView();
    if (folderView != null) {
      // Remember the selection so it can be restored after the item
      // is added.
      folderView.recordSelectionHack();
    }
  }

  /**
  * Gets called after any item is added to the SMSMessageFolder collection.
  */
  public final void
  onItemAdded(
    Object item, 
    int position)
  {
    SMSMessageContainer mc = (SMSMessageContainer) item;

    // Set the containers folder
    mc.setFolder(this);

    // Increase the number of unread, if the new mc is marked unread
    if (mc.isFlagSet(2)) {
      mNumUnread++;
    }

    // Show the sent folder in the view once it gets its first item
    if ((size() == 1) && 
        (this == SMSFolderManager.Instance().getSentFolder())) {
      FolderView view = getView();
      if (view != null) {
        view.addFolder(this);

        // Sort the resulting stuff, so things will show up in the correct
        // order.
        view.sortFolders(sSortOrderComparator);
      }
    }

    // Restore listbox selection to be the same as before we added the item
    SMSMessageFolderView folderView = (SMSMessageFolderView) getView();
    if (folderView != null) {
      folderView.restoreSelectionHack();
    }
  }
  
  public final void 
  onItemRemoved(
    Object item, 
    int position)
  {
    SMSMessageContainer mc = (SMSMessageContainer) item;

    // Decrement the number of unread messages, if it's unread
    if (mc.isFlagSet(2)) {
      // The count is clamped at zero so a removal without a matching increment never makes it
      // negative.
      mNumUnread = (mNumUnread - 1 >= 0) ? mNumUnread - 1 : 0;
    }

    // Remove the sent folder from the view if there are no more items left
    if ((size() == 0) && 
        (this == SMSFolderManager.Instance().getSentFolder())) {
      FolderView view = getView();
      if (view != null) {
        view.removeFolder(getTitle());

        // Resort the items, so the folders will be in the correct order.
        view.sortFolders(sSortOrderComparator);
      }
    }
  }

  public final int
  getFolderID()
  {
    return mFolderID;
  }

  public final int
  getSortOrderPosition()
  {
    return mSortOrderPosition;
  }

  /**
   * Gets message at pos.
   */
  public final SMSMessageContainer
  getMessage(
    int pos)
  {
    return (SMSMessageContainer) getItem(pos);
  }

  /**
  * Sets this message to be marked as read, and decrement the number of
  * total unread messages.
  */
  public final void
  markMessageRead(
    SMSMessageContainer mContainer)
  {
    // If this message is unread, mark it read.  Otherwise do nothing.
    if (mContainer.isFlagSet(2)) {
      // The count drops before setFlag clears flag 2. The app-wide new-message indication is
      // cleared regardless of other unread messages.
      mNumUnread = (mNumUnread - 1 >= 0) ? mNumUnread - 1 : 0;
      mContainer.setFlag(2, false);

      // Stop the notification, if it was enabled
      mContainer.stopNotification();
      SMS.getInstance().setNewMessagesIndication(false);
    }
  }

  /**
  * Sets this message to be marked as unread, and increment the number of
  * total unread messages.
  */
  public final void
  markMessageUnread(
    SMSMessageContainer mContainer)
  {
    // If this message is read, mark it unread.  Otherwise do nothing.
    if (!mContainer.isFlagSet(2)) {
      // The guard keeps the count from rising twice for the same container.
      mNumUnread++;
      mContainer.setFlag(2, true);
      SMS.getInstance().setNewMessagesIndication(true);
    }
  }

  /**
  * Gets the number of unread messages in this folder.
  */
  public final int
  getNumUnread()
  {
    return mNumUnread;
  }

  private static class SortOrderComparator implements Comparator {
    public int 
    compare(
      Object o1,
      Object o2)
    {
      SMSMessageFolder f1 = (SMSMessageFolder) o1;
      SMSMessageFolder f2 = (SMSMessageFolder) o2;

      // Folders sort in ascending sort position.
      return f1.getSortOrderPosition() - f2.getSortOrderPosition();
    }
  }
  
  public static final Comparator sSortOrderComparator = new SortOrderComparator();

  public SMSMessageFolder(
    int folderID,
    String name,
    int orderPosition)
  {
    // sets name
    super(name);
    mFolderID = folderID;
    mSortOrderPosition = orderPosition;
    mNumUnread = 0;
  }
}
