package apps.im;

import danger.SystemStrings;
import danger.app.Event;
import danger.system.Strings;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.util.StringUtils;
import danger.util.TextInputFilter;

public class NewGroupWindow extends DialogWindow
                            implements SystemStrings,
                                       IMResources,
                                       IMCommands
{
    static final int kMax_Group_Name_Length = 48;

    private static IM mApp;
   
    TextField mGroupName;
    BuddyGroup mLastGroup;
    
    protected void positionDialog() {

	centerUnderTitleBar();
   
    }

    public boolean receiveEvent(Event event) {

	switch(event.type)
	{
	case 75:
	    hide();
	    return true;

	case 57:
	case 58:
	    ValidateGroupName();
	    return true;

	default:
	    break;
	}

	return super.receiveEvent(event);
    }


    public void ValidateGroupName()
    {
	String rgNewGroupName = mGroupName.toString();
	BuddyGroup rgLastGroup = GetLastGroup();

	// If a group name wasn't entered...get out.
	if (rgNewGroupName.length() < 1)
	{
	    hide();
	    return;
	}
    
        String rgNewName = StringUtils.trimWhitespace(rgNewGroupName);
        if (rgNewName.length() < 1)
        {
            setFocusedChild(mGroupName);
            mApp.showAlert(153);
        }
        else if (rgLastGroup != null &&
	         rgNewName.equalsIgnoreCase(rgLastGroup.getTitle()))
        {
	    hide();  // No name change. No problem...
        }
        else if (rgNewName.equalsIgnoreCase(mApp.getString(193)) ||
	         mApp.FindBuddyGroup(rgNewName) != null)
        {
            setFocusedChild(mGroupName);
	    mApp.showAlert(154);
        }
        else if (rgLastGroup == null)
	    (new Event(mApp, 57, 0, 1,
		       null)).sendToTarget();

	else
	    (new Event(mApp, 58, 0, 1,
		       null)).sendToTarget();

    }

    
    public void SetGroupName(String rgGroupName)
    {
        mGroupName.clear();
        mGroupName.insert(rgGroupName);
    }

    public String GetGroupName()
    { return StringUtils.trimWhitespace(mGroupName.toString()); }

    public void SetLastGroup(BuddyGroup rgGroup) { mLastGroup = rgGroup; }

    public BuddyGroup GetLastGroup() { return mLastGroup; }

    public NewGroupWindow(IM app)
    {
        super();
        Font rgFont = Font.findBoldSystemFont();

        mApp = app;
        setTitle(app.getString(156));
        setSize(225, 100);
        setHideOnButtonEvent(false);
        mGroupName = new TextField();
        mGroupName.setPosition(75, 20);
        mGroupName.setWidth(getWidth() - mGroupName.getLeft() - 5);
        mGroupName.setAutoCap(true);
        mGroupName.setInputFilter(TextInputFilter.newLengthFilter(kMax_Group_Name_Length));
        addChild(mGroupName);
        mGroupName.show();
    
        StaticText s = new StaticText(Strings.get(-9129));
        s.setFont(rgFont);
        Layout.positionToLeft(s, mGroupName, 23,2);
        s.show();
        addChild(s);

        addBottomFrameButton(Strings.get(-9071), 57, 0, null, '\u0002');
        setCancelButtonEvent(new Event(this, 75));
        setFocusedChild(mGroupName);
        snapToChildren(5, 5, 5, 5);
    }
}
