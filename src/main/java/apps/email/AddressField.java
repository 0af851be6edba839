package apps.email;

import danger.app.Event;
import danger.ui.TypeAheadTextField;
import danger.util.TextInputFilter;

/**
 * A subclass of TypeAheadTextField, this is a simple
 * text field with UI to let you add or delete the recipient
 * while this field has focus. The layout of multiple fields
 * in a To: dialog is managed by the parent.
 * 
 *
 */
public class AddressField extends TypeAheadTextField
{
  static final int CMD_UPDATE_ADDRESS = 1;
  
  private int mAddCommand;
  private int mDeleteCommand;
  private int mSplitCommand;
  Recipient mAddress;
  
  protected ContactsFinder mFinder;

  /**
   * Delegated events
   */
  public final boolean receiveEvent(Event event)
  {
    if (event.type == CMD_UPDATE_ADDRESS)
    {
      SetAddress((Recipient)event.argument);
      return true;
    }
    return super.receiveEvent(event);
  }
  
  /**
   * Press enter and the recipient is added
   */
  public final boolean eventShortcut(char ch, Event event)
  {
    Event enterEvent = null;

    switch (ch)
    {
      case '\u0007':
      case '\r':
      {
        mMenu.select();
        if (length() > 0 && mAddCommand != 0)
          enterEvent = new Event(getParent(), mAddCommand, 0, 0, this);
        break;
      }
    }
    
    if (enterEvent != null)
    {
      sendEventToWindow(enterEvent);
      return true;
    }
    else
      return super.eventShortcut(ch, event);
  }
  
  /**
   * Insert some text and update the address from it.
   */
  public final void insert(String s)
  {
    super.insert(s);
    SetAddress(SqueezeSpaces(this.toString()));
  }

  /**
   * Enter a comma or semicolon will send an event to split, or add a recipient
   */
  public final boolean eventKeyDown(char ch, Event event)
  {
    if (ch == ',' ||
        ch == ';')
    {
      mMenu.select();
      if (length() > 0)
      {
        int index = getInsertionPoint();
        if (mSplitCommand != 0 && index != 0 && index != length())
          sendEventToWindow(new Event(getParent(), mSplitCommand, index, 0, this));
        else if (mAddCommand != 0)
          sendEventToWindow(new Event(getParent(), mAddCommand));
      }
      return true;
    }
    
    // Let the field handle any other key, then track the typed
    // address without spaces.

    boolean resolve = super.eventKeyDown(ch, event);
    SetAddress(SqueezeSpaces(this.toString()));
    return resolve;
  }

  /**
   * Squelch commas and semicolons
   */
  public final boolean eventKeyUp(char ch, Event event)
  {
    if (ch == ',' ||
        ch == ';')
      return true;
    else
      return super.eventKeyUp(ch, event);
  }


  /**
   * Squeeze spaces out of the text; an empty field asks the parent to delete it
   */
  public final void loseFocus()
  {
    String strSave;
    String strSqueezed;
    
    if (!isFocused())
      return;
      
    strSave = toString();
    strSqueezed = SqueezeSpaces(strSave);
    if (!strSqueezed.equals(strSave))
      setText(strSqueezed);
    super.loseFocus();
    if (length() == 0 && mDeleteCommand != 0)
      sendEventToWindow(new Event(getParent(), mDeleteCommand, 0, 0, this));
  }
  
  /**
   * Get rid of any spaces on the line
   */
  private final String SqueezeSpaces(String s)
  {
    boolean found = false;
    int len = s.length();
    int i;
    for (i = 0; i < len; i++)
    {
      if (s.charAt(i) == (char) ' ')
      {
        found = true;
        break;
      }
    }
    if (!found)
      return s;
    StringBuffer sb = new StringBuffer();
    char c;
    for (i = 0; i < len; i++)
    {
      c = s.charAt(i);
      if (c == (char) ' ')
        continue;
      sb.append(c);
    }
    return sb.toString();
  }
  
  /**
   * Directly set an address without notifying parent.
   */
  final void SetAddress(Recipient recipient)
  {
    setText(recipient.GetAddress());
    mAddress.Clone(recipient);
  }

  final void SetAddress(String addr)
  {
    mAddress.SetName("");
    mAddress.SetAddress(addr);
  }
  
  final Recipient GetAddress()
  {
    return mAddress;
  }
  
  /**
   * Set the command sent to the parent to add a recipient
   */
  public final void SetAddCommand(int what)
  {
    mAddCommand = what;
    if (mAddCommand != 0)
      mFinder.mShowCommaHint = true;
    else
      mFinder.mShowCommaHint = false;
  }

  public final void SetDeleteCommand(int what)
  {
    mDeleteCommand = what;
  }
  
  public final void SetSplitCommand(int what)
  {
    mSplitCommand = what;
  }
  

  private final void clearCommands()
  {
    mAddCommand = 0;
    mDeleteCommand = 0;
    mSplitCommand = 0;
  }
  
  public AddressField()
  {
    this(new ContactsFinder());
  }
  
  public AddressField(ContactsFinder finder)
  {
    super(finder);
    
    clearCommands();
    mFinder = finder;
    
    setAutoText(false);

    setNumCharsNeededForCompletion(2);

    mFinder.mListener = this;
    mAddress = new Recipient();

    setInputFilter(TextInputFilter.newEmailAddressFilter());
  }
}
