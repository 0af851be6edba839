package apps.im;

import danger.app.Event;
import danger.system.Strings;
import danger.ui.DialogWindow;
import danger.ui.Layout;
import danger.ui.ListView;
import danger.ui.StaticTextBox;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
 * Asked when a message would open an eleventh chat: the user picks which open chat to close
 * (event 46 to the app, data = index into sortedChats, what 1 to show the new chat) or cancels
 * (event 61, argument = the new chat's user name).
 */
public class ReplaceChatWindow extends DialogWindow implements IMResources, IMCommands
{
	public ReplaceChatWindow(IM app, Vector sortedChats, MessengerScreen newChat, boolean show)
	{
		super(false);
		setTitle(app.getString(kStr_Conversations));
		setListener(app);

		StaticTextBox message = new StaticTextBox();
		message.setAutoResize(true);
		message.setHasBorder(false);
		message.setPosition(0, 0);
		message.setWidth(200);
		message.setText(StringFormat.fromRsrc(kFmt_ReplaceMessage, newChat.Buddy().DisplayName()));
		addChild(message);
		message.show();

		ListView list = new ListView();
		int size = sortedChats.size();
		for (int i = 0; i < size; i++)
		{
			MessengerScreen chat = (MessengerScreen)sortedChats.elementAt(i);
			list.addItem(chat.Buddy().DisplayName(), app, kCmd_ReplaceChat, i, newChat).getEvent().what = show ? 1 : 0;
		}
		list.setSize(200, 60);
		list.snapHeight();
		Layout.positionBelow(list, message, 4);
		addChild(list);
		list.show();

		String name = newChat.Buddy().DisplayName();
		addBottomFrameButton(Strings.get(-9026), kCmd_CancelReplaceChat, 0, name, (char)0);
		setBackEvent(new Event(app, kCmd_CancelReplaceChat, 0, 0, name));
		setFocusedChild(list);
		snapToChildren(5, 5, 5, 5);
	}
}
