package apps.contacts;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.TextInputAlertWindow;
import danger.ui.View;
import danger.util.TextInputFilter;

/**
 * Edits a list of named items (categories or labels): a header, the fixed rows, then the user's
 * own rows. Its menu makes, renames and deletes the highlighted own row; the listener hears the new
 * name (String), {IDString, new name} and the IDString, with the events given to setEvents, and
 * type 36 when the editor is closed.
 */
public class CategoryEditor extends ScreenWindow
{
	static final int kEvent_New = 1, kEvent_Rename = 2, kEvent_Delete = 3;
	static final int kEvent_NewDone = 4, kEvent_RenameDone = 5;
	// its menu's strings, from the Contacts bundle
	static final int kStr_New = 130, kStr_Rename = 131, kStr_Delete = 132;

	String mItemName;
	int mMaxCustomItems;
	TextInputFilter mItemInputFilter;
	View mHeaderView;
	CategoryListView mStaticList, mCustomList;
	int mNewEvent, mEditEvent, mDeleteEvent;
	MenuItem mNewItem, mRenameItem, mDeleteItem;

	public CategoryEditor(String itemName, String pluralName, Bitmap icon)
	{
		super(pluralName);
		setIcon(icon);
		mItemName = itemName;
		Menu menu = getActionMenu();
		mNewItem = menu.addItem(Contacts.GetAppString(kStr_New) + " " + itemName, kEvent_New, 0, null, this);
		mRenameItem = menu.addItem(Contacts.GetAppString(kStr_Rename), kEvent_Rename, 0, null, this);
		mDeleteItem = menu.addItem(Contacts.GetAppString(kStr_Delete), kEvent_Delete, 0, null, this);
	}

	void setMaxCustomItems(int n) { mMaxCustomItems = n; }
	void setItemInputFilter(TextInputFilter f) { mItemInputFilter = f; }

	void setEvents(int newEvent, int editEvent, int deleteEvent)
	{
		mNewEvent = newEvent;
		mEditEvent = editEvent;
		mDeleteEvent = deleteEvent;
	}

	void setHeaderView(View v)
	{
		mHeaderView = v;
		addView(v, null);
	}

	void setStaticList(CategoryListView list)
	{
		mStaticList = list;
		if (list.itemCount() > 0)
			addView(list, mHeaderView);
	}

	void setCustomList(CategoryListView list)
	{
		mCustomList = list;
		addView(list, mStaticList != null && mStaticList.getParent() == this ? (View)mStaticList : mHeaderView);
		setFocusedChild(list);
	}

	/** Puts v across the window below above (at the top when null). */
	private void addView(View v, View above)
	{
		v.setWidth(getWidth() - 4);
		addChild(v);
		if (above == null)
			v.setPosition(2, 2);
		else
			Layout.positionBelow(v, above, 2, 2);
		v.show();
	}

	public void adjustActionMenuState()
	{
		super.adjustActionMenuState();
		boolean hasItem = mCustomList.getSelectedItem() != null;
		mNewItem.setEnabled(mCustomList.itemCount() < mMaxCustomItems);
		mRenameItem.setEnabled(hasItem);
		mDeleteItem.setEnabled(hasItem);
	}

	/** Asks for a name, starting from value; the OK button sends doneEvent. */
	private void askName(String value, int doneEvent)
	{
		TextInputAlertWindow alert = new TextInputAlertWindow(1, mItemName, false);
		alert.addTextField(mItemName, value, 0, false).setInputFilter(mItemInputFilter);
		Button ok = alert.addBottomFrameButton(danger.system.Strings.get(-9071), doneEvent, 0, this, '\u0002');
		alert.show();
	}

	public boolean receiveEvent(Event e)
	{
		MenuItem selected = mCustomList == null ? null : mCustomList.getSelectedItem();
		switch (e.type)
		{
			case kEvent_New:
				askName("", kEvent_NewDone);
				return true;
			case kEvent_Rename:
				if (selected != null)
					askName(selected.getTitle(), kEvent_RenameDone);
				return true;
			case kEvent_Delete:
				if (selected != null)
					getListener().sendEvent(new Event(mDeleteEvent, 0, 0, selected.getEvent().argument));
				return true;
			case kEvent_NewDone:
			case kEvent_RenameDone:
			{
				String name = TextInputAlertWindow.getTextFieldValue((IPCMessage)e.argument, 1);
				if (name == null || name.trim().length() == 0)
					return true;
				if (e.type == kEvent_NewDone)
					getListener().sendEvent(new Event(mNewEvent, 0, 0, name));
				else if (selected != null)
					getListener().sendEvent(new Event(mEditEvent, 0, 0, new Object[] { selected.getEvent().argument, name }));
				return true;
			}
		}
		return super.receiveEvent(e);
	}

	public boolean eventWidgetUp(int id, Event e)
	{
		if (id == -3)
		{
			hide();
			getListener().sendEvent(new Event(36));
			return true;
		}
		return super.eventWidgetUp(id, e);
	}
}
