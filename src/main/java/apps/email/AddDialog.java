/*
 * Dialog that collects a folder name and passes it to the BrowseWindow given to init, which must
 * be called before the dialog handles events.
 */
package apps.email;

import danger.SystemStrings;
import danger.app.Event;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.TextField;
import danger.util.StringUtils;

/**
 * Dialog asking for the name of a new folder. Hidden once the name is
 * entered (or left empty)
 * 
 */
public class AddDialog extends DialogWindow implements EmailResources, SystemStrings, EmailCommands, EmailEvents
{
  BrowseWindow mBrowser;
  TextField mName;
  Button mButton;
  
  void init(BrowseWindow caller)
  {
    mBrowser = caller;
    // The text field is looked up by its ID 2 in the dialog layout and restricted by
    // FolderNameFilter.
    mName = (TextField) getDescendantWithID(2);
    mName.setInputFilter(new FolderNameFilter());
    setFocusedChild(mName);
  }
  
  public boolean receiveEvent(Event event)
  {
    switch (event.type)
    {
      case 32769:
      {
        // The name is trimmed, so one made only of spaces counts as empty and nothing is sent; the
        // dialog hides either way.
        String name = StringUtils.trimWhitespace(mName.toString());
        if (!StringUtils.isEmpty(name))
        {
          // Type 1 with data 1 and the name as argument goes to the browser.
          sendEventToWindow(new Event(mBrowser, 1, 0, 1, name));
        }
        hide();
        return true;
      }
    }
    return super.receiveEvent(event);
  }
}
