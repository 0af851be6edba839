package apps.im;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.util.StringUtils;

/** NonBuddyChatWindow is the window popped up when the user wants to start
  * a new instant messaging session with an individual.
  */
public class NonBuddyChatWindow
    extends DialogWindow
    implements IMResources, IMCommands
{
    private static IM mApp;
    TextField   mSendToNameField;
    
    IconButton  mSendToNameButton;

    Button      mStartConversationButton;

    Menu        mSendToNameMenu;

    protected void positionDialog()
    {
        centerUnderTitleBar();
    }
    
    public NonBuddyChatWindow(IM app)
    {
        super();
        mApp = app;
        setTitle(mApp.getString(162));
        setSize(225,130);
    
        StaticText n = new StaticText(mApp.getString(160));
        n.setHasBorder(false);
        n.setPosition(5, 7);
        addChild(n);
        n.show();
    
        mSendToNameField = new TextField();
        mSendToNameField.setEvent(new Event(this, 78));
        mSendToNameField.setTop(5); 
        mSendToNameField.setWidth(130);
        Layout.positionToRight(mSendToNameField, n,5);
        mSendToNameField.show();
        addChild(mSendToNameField);
    
        // Previous names button
        mSendToNameButton = new IconButton(mApp.getBitmap(23),
                                           mApp.getBitmap(24),
                                           mApp.getBitmap(22));
        
        mSendToNameButton.setEvent(this, 35, 0, null);
        mSendToNameButton.setTop(5);
        Layout.positionToRight(mSendToNameButton, mSendToNameField,5);

        String rgOldUserNames[] = IMPrefs.GetSendToUserNames();

        if (rgOldUserNames != null && rgOldUserNames.length > 0)
            mSendToNameButton.enable();
        else
            mSendToNameButton.disable();

        mSendToNameButton.show();
        addChild(mSendToNameButton);
        setListener(mApp);

        mStartConversationButton = 
            addBottomFrameButton(mApp.getString(161),
                                 30, 1, null,
                                 '\u0002');
        mStartConversationButton.disable();

        setFocusedChild(mSendToNameField);
        snapToChildren(5, 5, 5, 5);
    } 

    // Handles typing in the name field, opening the menu of previous names,
    // and picking a name from that menu.
    public boolean receiveEvent(Event event)
    {
        switch(event.type)
        {
            case 78:

                if (StringUtils.stripChar(mSendToNameField.toString(), ' ').length() > 0)
                    mStartConversationButton.enable();
                else
                    mStartConversationButton.disable();

                return true;
    
            case 35:
            {
                String rgOldNames[] = IMPrefs.GetSendToUserNames();
                mSendToNameMenu = new Menu("");
        
                mSendToNameMenu.setTop(mSendToNameButton.getTop());
                mSendToNameMenu.setLeft(mSendToNameButton.getLeft());  
        
                if (rgOldNames != null)
                for (int i = rgOldNames.length - 1; i >= 0; i--)
                    mSendToNameMenu.addItem(rgOldNames[i], 
                                            20,
                                            i, null, this);
    
                addChild(mSendToNameMenu);
                mSendToNameMenu.enterMenu();
                break;
            }

            case 20:
            
                String rgOldUserNames[] = IMPrefs.GetSendToUserNames();
      
                if (rgOldUserNames != null && rgOldUserNames[event.data].length() > 0)
                {
                    mSendToNameField.setText(rgOldUserNames[event.data]);
                    mStartConversationButton.enable();

                    setDefaultFrameButton(mStartConversationButton);
                }

            break;

            default:

            break;
        }

        return super.receiveEvent(event);
    }
      
    
    public String GetBuddyName() { return mSendToNameField.toString(); }  
}
