/*
 * Builds a dialog with a line of text and a list of the saved screen names. Choosing an item
 * removes that name from IMPrefs and drops it from the list, and the bottom button hides the
 * dialog.
 */
package apps.im;

import danger.app.Event;
import danger.system.Strings;
import danger.ui.DialogWindow;
import danger.ui.Layout;
import danger.ui.ListView;
import danger.ui.StaticTextBox;

/** Lists the saved screen names; choosing one forgets it and its password (IMPrefs.RemoveUserName). */
public class RemoveNamesWindow extends DialogWindow implements IMResources, IMCommands
{
	public RemoveNamesWindow(IM app)
	{
		super(false);
		setTitle(app.getString(kStr_RemoveScreenNames));

		StaticTextBox message = new StaticTextBox();
		message.setAutoResize(true);
		message.setHasBorder(false);
		message.setPosition(0, 0);
		message.setWidth(200);
		message.setText(app.getString(kStr_RemoveMessage));
		addChild(message);
		message.show();

		mList = new ListView();
		String[] names = IMPrefs.GetUserNames();
		// Each item sends kCmd_RemoveName to this window and carries the name string itself as the
		// event argument.
		for (int i = 0; i < names.length; i++)
			mList.addItem(names[i], this, kCmd_RemoveName, 0, names[i]);
		mList.setSize(200, 60);
		mList.snapHeight();
		Layout.positionBelow(mList, message, 4);
		addChild(mList);
		mList.show();

		addBottomFrameButton(Strings.get(-9071), kCmd_Name, 0, this, (char)0);
		setFocusedChild(mList);
		snapToChildren(5, 5, 5, 5);
	}

	public boolean receiveEvent(Event event)
	{
		switch (event.type)
		{
			case 21:	// a name was chosen
				for (int i = 0; i < mList.itemCount(); i++)
					if (mList.getItem(i).getEvent().argument == event.argument)
					{
						IMPrefs.RemoveUserName((String)event.argument);
						mList.removeItem(i);
						break;
					}
				return true;

			case 20:	// done
				hide();
				return true;
		}
		return super.receiveEvent(event);
	}

	ListView mList;
}
