/*
 * Builds the list row for one mail account. The constructor sets the account icon and a shortened
 * name. Init needs mProfile to be set already, and it adds an edit button, an optional
 * verification tag, a bold caption and a signature editor. The row remembers the last stored
 * signature, so SaveSignature writes through ProfileTransaction only when the text has changed.
 */
package apps.email;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.system.Strings;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.IconLabel;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.StaticText;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.TextInputFilter;

/**
 * This shows the name, the verification state and the editable signature
 * for a single account
 * 
 */
class AccountView extends IconLabel implements EmailResources, SystemStrings, AppResources
{
  /**
   * Width limit passed to makeDisplayString, so the label's display name is shortened to fit in
   * the bold system font.
   */
  static final int NAME_CLEARANCE = 170;
  MailProfile mProfile;
  EditText mSignature;
  /**
   * Signature as last loaded or written; it is compared with the editor text so saves that change
   * nothing are skipped.
   */
  String mSavedSig;
  boolean mEmpty;

  void Init(AccountsView parent)
  {
    StaticText name;
    
    setWidth(parent.getContentWidth());
    setAutoResize(true);
    
    // The button posts event type 2 with data 0 and this profile to the window, and AccountsWindow
    // handles that as an edit of an existing account.
    addButton(Strings.get(-9072)).setEvent(parent.getWindow(), 2, 0, mProfile);

    // If there is a verify tag at the end of the line, add a line below that
    // and under the name to get out of the way.
    
    View verifyTag = AddVerifyTag();
    
    name = new StaticText(Email.GetInstance().getString(182));
    name.setLeft(5);
    // With no tag the caption sits at a fixed offset; otherwise it goes below the tag text so the
    // two do not overlap.
    if (verifyTag == null)
      name.setPosition(5, 18);
    else
      Layout.positionBelow(name, verifyTag, 2);
    name.setFont(Font.findBoldSystemFont());
    name.setTransparent(true);
    addChild(name);
    name.show();
    
    mSignature = new EditText();
    // Limits the signature to 320 characters.
    mSignature.setInputFilter(TextInputFilter.newLengthFilter(320));
    mSignature.setSize(getWidth() - 10, 10);
    Layout.positionBelow(mSignature, name, 5, 2);
    mSignature.setAutoResize(true);
    addChild(mSignature);
    mSavedSig = mProfile.GetSignature();
    mSignature.setText(mSavedSig);
    mSignature.setAutoText(true);
    mSignature.show();
    
    show();
  }
  
  private final View AddVerifyTag()
  {
    StaticText st;
    ImageView iv;
    
    Font font = Font.findItalicSystemFont();
    
    // Slot 0 never gets a tag, and neither does a valid profile that is not verifying; a null
    // return tells Init to use the fixed caption position.
    if (mProfile.GetSlot() == 0)
      return null;
      
    if (mProfile.IsVerifying())
    {
      st = new StaticText(Email.GetInstance().getString(216));
      iv = new ImageView(Email.GetInstance().getBitmap(16));
    }
    else if (mProfile.IsValid() || mProfile.GetSlot() == 0)
    {
      return null;
    }
    else
    {
      st = new StaticText(Email.GetInstance().getString(217));
      iv = new ImageView(Email.GetInstance().getBitmap(19));
    }

    iv.setPosition(23, 20);
    addChild(iv);
    iv.show();
    
    st.setFont(font);
    Layout.positionToRight(st, iv, 18, 3);
    st.setTransparent(true);
    addChild(st);
    st.show();
    
    // The text view is returned so Init can place the caption under it.
    return st;
  }
  
  final MailProfile GetProfile()
  {
    return mProfile;
  }
  
  final void SaveSignature()
  {
    if (mSavedSig.equals(mSignature.toString()))
      return;
    mSavedSig = mSignature.toString();
    mProfile.SetSignature(mSavedSig);
    // Stores the changed profile back into its own slot.
    ProfileTransaction.Edit(mProfile, mProfile.GetSlot());
  }
 
  AccountView(MailProfile p)
  {
    super(Email.GetInstance().getBitmap(-1005), 
        StringUtils.makeDisplayString(p.GetDisplayString(), NAME_CLEARANCE, Font.findBoldSystemFont()));
    setIconVerticalAlignment(1);
    mProfile = p;
  }
}
