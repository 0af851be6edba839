/*
 * Fills a scrolling list with one AccountView for each stored mail profile. When more than one
 * profile exists, it also adds a header with a popup for choosing the primary account and an
 * explanation box. The owning AccountsWindow rebuilds the list by clearing the children and
 * calling Init again. It calls the count, add, delete and save methods in response to its menu
 * events. Each popup item carries its profile as the event argument, which is how
 * SavePrimaryAccount maps the chosen item back to a slot.
 */
package apps.email;

import danger.app.Event;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;

/**
 * This is the main View for the Accounts Window. It is a vertical ScrollView.
 * Each item in the list is an AccountView tracking a MailProfile object,
 * together with its signature
 * 
 */
class AccountsView extends ScrollView implements EmailResources, EmailCommands
{
  /**
   * Stays null when the list is built with at most one profile; SavePrimaryAccount relies on that.
   */
  PopupMenu mPrimaryMenu;
  int mNumProfiles;

  void Init()
  {
    MailProfile p;
    StaticText text;
    StaticTextBox box;
    int slot;
    AccountView view;
    // Stays true only when no header was added, so slot 0's row can be pinned to the top.
    boolean first = true;
    
    int maxProfiles = MailPrefs.MaxProfiles();
    
    setHasScrollbar(true);
    
    // Only display the instructions/popup if there is more than one account
    
    if (MailPrefs.NumProfiles() > 1)
    {
      int index;
      
      index = 0;
      
      text = new StaticText(Email.GetInstance().getString(250), Font.findBoldSystemFont());
      text.setPosition(2, 3);
      addChild(text);
      
      mPrimaryMenu = new PopupMenu("Primary Account");
      mPrimaryMenu.setValue(0);
      maxProfiles = MailPrefs.MaxProfiles();
      for (slot = 0; slot < maxProfiles; slot++)
      {
        p = MailPrefs.GetProfile(slot);
        if (p == null)
          continue;
        mPrimaryMenu.addItem(p.GetAddressDisplayString(), 0, 0, p, this);
        // Menu indexes count only occupied slots, so they can differ from slot numbers: with slots
        // 0 and 2 filled and slot 2 the default, the popup selects index 1.
        if (MailPrefs.GetDefaultAccountSlot() == p.GetSlot())
        {
          mPrimaryMenu.setValue(index);
        }
        index++;
      }

      Layout.positionToRight(mPrimaryMenu, text, 2);
      mPrimaryMenu.setWidth(getContentWidth() - mPrimaryMenu.getLeft() - 5);
      addChild(mPrimaryMenu);
      mPrimaryMenu.show();
      text.show();
      
      box = new StaticTextBox();
      Layout.positionBelow(box, mPrimaryMenu, 5);
      box.setLeft(5);
      box.setHasBorder(false);
      box.setWidth(getContentWidth() - 10);
      box.setAutoResize(true);
      box.setText(Email.GetInstance().getString(237));
      addChild(box);
      box.show();
      
      first = false;
    }

    for (slot = 0; slot < maxProfiles; slot++)
    {
      p = MailPrefs.GetProfile(slot);
      if (p == null)
        continue;
        
      view = new AccountView(p);
      // Once a header exists, and for later slots, each row is stacked under the lowest child so
      // far.
      if (slot != 0 || !first)
      {
        view.Init(this);
        Layout.positionBelow(view, getBottomChild(), 2);
      }
      else
      {
        view.Init(this);
        view.setPosition(0, 0);
      }
      addChild(view);
      view.show();
      // Focus goes to slot 0's row, if that slot holds a profile.
      if (slot == 0)
        setFocusedChild(view);
    }
  }
  
  /**
   * Counts the account rows on screen rather than asking MailPrefs, so the result reflects the
   * list as last built.
   */
  final int NumProfiles()
  {
    int numChildren = 0;
    int numProfiles = 0;
    int index;
 
    numChildren = childCount();
    
    for (index = 0; index < numChildren; index++)
    {
      if (getChildAt(index) instanceof AccountView)
        numProfiles++;
    }
    
    return numProfiles;
  }
  
  /**
   * Puts a blank profile into the first free slot, then asks the window to open it for editing;
   * does nothing when every slot is taken.
   */
  final void MakeNewAccount()
  {
    int slot = 0;

    int maxProfiles = MailPrefs.MaxProfiles();
    
    for (slot = 0; slot < maxProfiles; slot++)
    {
      if (MailPrefs.GetProfile(slot) == null)
        break;
    }
    
    if (slot == MailPrefs.MaxProfiles())
      return;
    
    MailProfile profile = new MailProfile();
    profile.SetSlot(slot);
    MailPrefs.SetProfile(profile, slot, false);
    
    // Pass on to AccountsWindow to handle the edit events.    
    Event e = new Event(getWindow(), 2, 0, 1, profile);
    sendEventToWindow(e);
  }

  /**
   * Clears the matching slot in MailPrefs and drops the row, then posts event 27, which makes the
   * window rebuild the whole list.
   */
  final void DeleteEntry(AccountView view)
  {
    MailProfile profile;
    int slot = 0;

    // Find the saved profile, and delete it
    int maxProfiles = MailPrefs.MaxProfiles();
    
    for (slot = 0; slot < maxProfiles; slot++)
    {
      profile = MailPrefs.GetProfile(slot);
      if (profile == null)
        continue;
      if (profile.GetSlot() == view.GetProfile().GetSlot())
      {
        MailPrefs.SetProfile(null, slot, true);
        break;
      }
    }
    
    // Now delete the GUI component
    removeChild(view);
    
    // Ask the window to rebuild the list
    sendEventToWindow(new Event(getWindow(), 27));
  }

  /**
   * Removes only the first row showing the given slot; MailPrefs is left unchanged.
   */
  final void DeleteEntry(int slot)
  {
    int numChildren = childCount();
    View v;
    AccountView view;
    
    for (int index = 0; index < numChildren; index++)
    {
      v = getChildAt(index);
      if (!(v instanceof AccountView))
        continue;

      view = (AccountView) v;
      view = (AccountView) getChildAt(index);
      if (view.mProfile.GetSlot() != slot)
        continue;
        
      removeChild(view);
      break;
    }
  }
  
  final void SaveSignatures()
  {
    View v;
    int numChildren = childCount();
    
    for (int index = 0; index < numChildren; index++)
    {
      v = getChildAt(index);
      if (v instanceof AccountView)
        ((AccountView) v).SaveSignature();
    }
  }
  
  /**
   * Without a popup the default account is slot 0; otherwise the slot comes from the profile of
   * the selected item.
   */
  final void SavePrimaryAccount()
  {
    MailProfile profile;
    
    if (mPrimaryMenu == null)
    {
      MailPrefs.SetDefaultAccountSlot(0, true);
      return;
    }
    
    profile = (MailProfile) mPrimaryMenu.getItem(mPrimaryMenu.getValue()).getEvent().argument;
    MailPrefs.SetDefaultAccountSlot(profile.GetSlot(), true);
  }
}
