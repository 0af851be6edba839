/*
 * Settings window that hosts an AccountsView and turns menu and alert events into list operations.
 * Adding, editing, deleting and rebuilding are all event types handled in receiveEvent. Deleting
 * goes through a confirmation alert that reposts the same event with data 1. Saving writes the
 * signatures and the primary account, then refreshes the other settings screens.
 */
package apps.email;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.app.Event;
import danger.ui.AlertWindow;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.View;

/**
 * This window allows the user to add, edit and delete a set of accounts.
 * 
 */
public class AccountsWindow extends SettingsWindow implements EmailCommands, SystemStrings, AppResources
{
  /**
   * Event types handled by receiveEvent.
   */
  static final int CMD_ADD_ENTRY = 1;
  static final int CMD_EDIT_ENTRY = 2;
  static final int CMD_DELETE_ENTRY = 3;
  static final int CMD_REMOVE_EMPTY = 4;

  AccountsView mView;
  
  public final void adjustActionMenuState()
  {
    Menu menu = getActionMenu();
    int slot = -1;
    MenuItem item;
    
    View focusedChild = mView.getFocusedChild();
    int index = mView.getChildIndex(focusedChild);
    int numChildren = mView.childCount();
    
    // Slot stays -1 when the focus is not on an account row.
    if (focusedChild instanceof AccountView)
      slot = ((AccountView) focusedChild).GetProfile().GetSlot();
    
    // New Account
    item = menu.getItemWithID(CMD_EDIT_ENTRY);
    // Adding is blocked once the list shows as many rows as MailPrefs allows.
    if (mView.NumProfiles() == MailPrefs.MaxProfiles())
      item.disable();
    else
    {
      item.enable();
      item.setEvent(this, CMD_ADD_ENTRY, 0, null);
    }
      
    // Delete Entry
    // Allow if this is not the current account and this is a MailProfile
    item = menu.getItemWithID(CMD_DELETE_ENTRY);
    // Delete stays disabled for slot 0 and when the focus is not on an account row.
    if (slot < 1)
      item.disable();
    else
    {
      item.enable();
      item.setEvent(this, CMD_DELETE_ENTRY, 0, focusedChild);
    }
  }

  public boolean receiveEvent(Event event)
  {
    MailProfile profile;

    switch (event.type)
    {
      case CMD_ADD_ENTRY:
      {
        mView.MakeNewAccount();
        return true;
      }

      case CMD_EDIT_ENTRY:
      {
        // Signature edits are stored first, because any later Refresh rebuilds the rows from the
        // stored profiles and drops unsaved text.
        mView.SaveSignatures();
        profile = (MailProfile) event.argument;
        // Data 1 comes from MakeNewAccount; the row's edit button sends 0.
        new ProfileEditWindow(profile, (event.data == 1)).show();
        return true;
      }

      case CMD_DELETE_ENTRY:
      {
        // The deletion may already be confirmed
        if (event.data == 0)
          ConfirmAccountDeletion((AccountView)event.argument);
        else
          mView.DeleteEntry((AccountView)event.argument);
        return true;
      }
      
      case 44:
      {
        // show rebuilds the list before the new account is created.
        show();
        mView.MakeNewAccount();
        break;
      }
      
      case 27:
      {
        // Posted by AccountsView.DeleteEntry after a profile is removed.
        Refresh();
        return true;
      }
      
      case CMD_REMOVE_EMPTY:
      {
        mView.DeleteEntry(event.data);
        return true;
      }
    }
    
    return super.receiveEvent(event);
  }
  
  protected void SaveSettings()
  {
    mView.SaveSignatures();
    mView.SavePrimaryAccount();
    
    // Let the other settings screens pick up the account changes.
    
    Email.GetInstance().GetPrefsWindow().Refresh();
    Email.GetInstance().GetAttachmentLimits().Refresh();
    Email.GetInstance().GetMessageManagement().Refresh();
  }
  
  public void show()
  {
    // The list is rebuilt from MailPrefs each time the window appears.
    Refresh();
    super.show();
  }
  
  public final void Refresh()
  {
    mView.removeAllChildren();
    mView.Init();
    invalidate();
  }
  
  private final void ConfirmAccountDeletion(AccountView view)
  {
    AlertWindow aw = Email.GetInstance().getAlert(256, this);
    aw.setMessageFormatText(view.GetProfile().GetDisplayString());
    // Control 1 of the alert posts a delete event with data 1, so receiveEvent deletes without
    // asking again.
    aw.setEventForControlWithID(1, new Event(CMD_DELETE_ENTRY, 0, 1, view));
    aw.show();
  }
  
  /**
   * Create the account add page and command bars
   */
  public AccountsWindow()
  {
    m_settingsSubMenuItemID = 1;
    setTitle(Email.GetInstance().getString(181));
    setIcon(Email.GetInstance().getBitmap(-1005));
    buildActionMenu(1 | 2 | 64, 1);

    mView = new AccountsView();
    mView.setPosition(0, 0);
    mView.setActualSize(getWidth(), getHeight());
    addChild(mView);
    mView.Init();
    mView.show();
    setFocusedChild(mView);
  }
}
