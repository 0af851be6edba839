package apps.im;

import danger.SystemStrings;
import danger.app.Event;
import danger.system.Strings;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.util.StringUtils;
import danger.util.TextInputFilter;

import java.util.Vector;

public class NewBuddyWindow extends DialogWindow implements IMResources,IMCommands,SystemStrings
{
    static final int kMax_Buddy_Name_Length = 97;

    private static IM mApp;
    TextField mBuddyName;
    PopupMenu mGroupMenu;
    MessengerScreen mMessengerScreen;
    int mDefaultGroupValue;

    protected void positionDialog()
    {
        centerUnderTitleBar();
    }


    public void AdjustGroupsMenu(String rgMustBePresent)
    {
        Vector rgGroups = mApp.mGroups;
        
        mGroupMenu.removeAllItems();
        
        if (rgGroups.size() != 0)
        {
            int nc = rgGroups.size();
            for (int i = 0; i < nc; i++)
            {
                BuddyGroup rgGroup = (BuddyGroup)rgGroups.elementAt(i);
                mGroupMenu.addItem(rgGroup.getTitle());
                if (rgMustBePresent != null &&
                    rgMustBePresent.compareTo(rgGroup.getTitle()) == 0)
                    mGroupMenu.setValue(i);
            }
            mGroupMenu.addDivider();
            mGroupMenu.addItem(mApp.getString(157))
            .setEvent(this, 57, 0, null);
        }
        else
           mGroupMenu.addItem(mApp.getString(124));
    }

    
    public boolean receiveEvent(Event event)
    {
        switch(event.type)
        {
        case 76:
            hide();
            return true;

        case 57:
            mGroupMenu.setValue(mDefaultGroupValue);
            (new Event(mApp, 57, 0, 0, null)).sendToTarget();
            return true;

        case 31:
        {
            ValidateBuddyName();
            return true;
        }

        default:
            break;
        }

        return super.receiveEvent(event);
    }


    public void ValidateBuddyName()
    {
        if (mBuddyName.toString().length() < 1)
        {
            hide();
            return;
        }

        String rgNewName = StringUtils.stripChar(mBuddyName.toString(), ' ');
        BuddyRecord rgBuddy = (BuddyRecord)mApp.mBuddyHashtable.get(rgNewName);

        if (rgNewName.length() < 1)
        {
            setFocusedChild(mBuddyName);
            mApp.showAlert(264);
        }
        else if (rgBuddy != null &&
             rgBuddy.InGroup(mApp.FindBuddyGroup(GetGroupName())))
        {
            setFocusedChild(mBuddyName);
            mApp.showAlert(152);
        }
        else
           (new Event(mApp,
                  31, 0, 1,
                  GetMessengerScreen())).sendToTarget();
    }


    public String GetBuddyName() { return mBuddyName.toString(); }

    public boolean IsNewGroup()
    {
        boolean fNewGroup = false;
        
        if (mGroupMenu.getValue() >= mApp.mGroups.size())
            fNewGroup = true;
        return fNewGroup;
    }

    public String GetGroupName()
    {
        int i = mGroupMenu.getValue();
        return mGroupMenu.getItem(i).getTitle();
    }

    public void SetMessengerScreen(MessengerScreen rgScreen)
    { mMessengerScreen = rgScreen; }

    public MessengerScreen GetMessengerScreen() { return mMessengerScreen; }

    private final String GetDefaultGroupName()
    {
        Object rgSelectedObject = mApp.mBrowseWindow.GetSelectedObject();
        if (rgSelectedObject instanceof BuddyGroup)
            return ((BuddyGroup)rgSelectedObject).getTitle();
        else
            return mApp.mBrowseWindow.GetSelectedGroup().getTitle();
    }

    public NewBuddyWindow(IM app, Vector rgGroups)
    {
        super();
        Font rgFont = Font.findBoldSystemFont();

        String rgDefaultGroup = GetDefaultGroupName();
        mApp = app;
        setTitle(app.getString(104));
        setSize(225, 100);
        setHideOnButtonEvent(false);

        mDefaultGroupValue = 0;

        mBuddyName = new TextField();
        mBuddyName.setPosition(75, 20);
        mBuddyName.setWidth(getWidth() - mBuddyName.getLeft() - 5);
        mBuddyName.setInputFilter(TextInputFilter.newLengthFilter(kMax_Buddy_Name_Length));
        addChild(mBuddyName);
        mBuddyName.show();

        StaticText s = new StaticText(app.getString(131));
        s.setFont(rgFont);
        Layout.positionToLeft(s, mBuddyName, 23,2);
        s.show();
        addChild(s);

        // Set up the group(s) pull down menu.
        mGroupMenu = new PopupMenu("");
        if (rgGroups.size() != 0)
        {
            int nc = rgGroups.size();
            for (int i = 0; i < nc; i++)
            {
                BuddyGroup rgGroup = (BuddyGroup)rgGroups.elementAt(i);
                mGroupMenu.addItem(rgGroup.getTitle());
                if (rgDefaultGroup != null &&
                    rgDefaultGroup.compareTo(rgGroup.getTitle()) == 0)
                    mDefaultGroupValue = i;
            }
            mGroupMenu.addDivider();
            mGroupMenu.addItem(app.getString(157))
            .setEvent(this, 57, 0, null);
        }
        else
           mGroupMenu.addItem(app.getString(124));
        Layout.positionBelow(mGroupMenu, mBuddyName, 75, 2);
        mGroupMenu.setWidth(getWidth() - 75 - 5);
        mGroupMenu.setValue(mDefaultGroupValue);
        mGroupMenu.show();
        addChild(mGroupMenu);

        s = new StaticText(app.getString(151));
        s.setFont(rgFont);
        Layout.positionToLeft(s, mGroupMenu, mGroupMenu.getTop() + 2, 2);
        s.show();
        addChild(s);

        addBottomFrameButton(Strings.get(-9071), 31, 0, null, '\u0002');
        setCancelButtonEvent(new Event(this, 76));
        setFocusedChild(mBuddyName);
        snapToChildren(5, 5, 5, 5);
    }    
}
