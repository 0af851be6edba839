/*
 * A settings window that hosts either a category editor or a label editor, both built on
 * CategoryEditor. Each editor is given this window as its listener, plus three event types (30-32
 * for categories, 33-35 for labels). receiveEvent sends those events to the New, Edit and Delete
 * handlers. Each handler updates the shared model (Contacts.mMe.mCategories or Contacts.mLabels),
 * mirrors the change in mCustomList, and reports it through a Contacts.Send call. Event 36 or
 * widget -3 hides the window and clears Contacts.mMe.mPrefsWindow.
 */
package apps.contacts;

import danger.app.Event;
import danger.system.Hardware;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.util.DEBUG;
import danger.util.TextInputFilter;
import danger.util.VectorUtils;

import java.util.Vector;

public class PrefsWindow extends ScreenWindow
    implements Resources, ContactCommands
{
    /**
     * Row positions of the fixed rows; they must match the order of the addItem calls in
     * OpenCategoryEditor.
     */
    final static int kItemIndex_All = 0;
    final static int kItemIndex_Unfiled = 1;
    final static int kItemIndex_Trash = 2;

    /**
     * Both editors share these two lists. The label editor replaces them with its own, and its
     * static list stays empty.
     */
    CategoryListView mStaticList;
    CategoryListView mCustomList;
    CategoryEditor mCategoryEditor;
    CategoryEditor mLabelEditor;

    public PrefsWindow()
    {
	setTitle(Contacts.GetAppString(kStr_PrefsTitle));
	setIcon(Contacts.mIcon_Small);
	setBackgroundColor(mStyle.getColor(28));
    }

    public boolean eventWidgetUp(int id, Event ev)
    {
	// Widget -3 closes the window; any other widget goes to ScreenWindow.
	switch (id)
	{
	  case -3:
	    hide();
	    Contacts.mMe.mPrefsWindow = null;
	    return true;

	  default:
	    return super.eventWidgetUp(id, ev);
	}
    }

    public boolean receiveEvent(Event ev)
    {
	switch (ev.type)
	{
	  // 30-32 are the types given to the category editor's setEvents and 33-35 those given to the
	  // label editor's; 36 closes whichever editor is open.
	  case 30:
	    NewCategory((String)ev.argument);
	    return true;

	  case 31:
	    EditCategory((Object[])ev.argument);
	    return true;

	  case 32:
	    DeleteCategory((IDString)ev.argument);
	    return true;

	  case 33:
	    NewLabel((String)ev.argument);
	    return true;

	  case 34:
	    EditLabel((Object[])ev.argument);
	    return true;

	  case 35:
	    DeleteLabel((IDString)ev.argument);
	    return true;

	  case 36:
	    HandleEditorClosed();
	    return true;

	  default:
	    return super.receiveEvent(ev);
	}
    }

    /**
     * The three fixed rows are added with zero counts and a null argument. The UpdateDisplay call
     * at the end fills in their real counts and adds the custom rows. Up to 10 custom categories
     * are allowed, each up to 32 characters.
     */
    void OpenCategoryEditor()
    {
	mStaticList = new CategoryListView();
	mStaticList.autoResize(true);
	mStaticList.setFont(Contacts.mBoldFont);
	mStaticList.addItem(Contacts.kStrAll, 0, 0, null);
	mStaticList.addItem(Contacts.kStrUnfiled, 0, 0, null);
	mStaticList.addItem(Contacts.kStrTrash, 0, 0, null);
	
	mCustomList = new CategoryListView();
	mCustomList.autoResize(true);
	mCustomList.setFont(Contacts.mBoldFont);
	CategoryEditor editor = new CategoryEditor(Contacts.GetAppString(kStr_Category), 
						   Contacts.GetAppString(kStr_Categories),
						   Contacts.mIcon_Small);
	editor.setMaxCustomItems(10);
	editor.setItemInputFilter(TextInputFilter.newLengthFilter(32));
	editor.setHeaderView(new CategoryEditorHeader(Contacts.GetAppString(kStr_Category), Contacts.GetAppString(kStr_Contacts)));
	editor.setStaticList(mStaticList);
	editor.setCustomList(mCustomList);
	editor.setListener(this);
	editor.setEvents(30, 
			 31, 
			 32);
	mCategoryEditor = editor;
	mCategoryEditor.show();
	UpdateDisplay();
    }

    /**
     * The category branch wins if both editor fields are set. counts[0] is the unfiled count and
     * counts[i+1] belongs to the i-th category, so GetCategoryCounts must return the categories in
     * the same order as GetCategories, with one extra slot. Label rows pass -1 as their count.
     */
    void UpdateDisplay()
    {
	if (mCategoryEditor != null)
	{
	    int counts[] = Contacts.GetCategoryCounts();
	    mStaticList.setItem(kItemIndex_All, Contacts.kStrAll, 0, Contacts.mMe.mContacts.size(), null);
	    mStaticList.setItem(kItemIndex_Unfiled, Contacts.kStrUnfiled, 0, counts[0], null);
	    mStaticList.setItem(kItemIndex_Trash, Contacts.kStrTrash, 0, Contacts.mMe.mTrash.size(), null);
	    // Remove all custom items and repopulate them.
	    mCustomList.removeAllItems();
	    Vector categories = Contacts.GetCategories();
	    int count = categories.size();
	    for (int i = 0; i < count; i++)
	    {
		IDString c = (IDString)categories.elementAt(i);
		mCustomList.addItem(c.mString, 0, counts[i+1], c);
	    }
	}
	else
	if (mLabelEditor != null)
	{
	    // Remove all custom items and repopulate them.
	    mCustomList.removeAllItems();
	    Vector labels = Contacts.GetLabels();
	    int count = labels.size();
	    for (int i = 0; i < count; i++)
	    {
		IDString c = (IDString)labels.elementAt(i);
		mCustomList.addItem(c.mString, 0, -1, c);
	    }
	}
	invalidate();
    }

    /**
     * Refreshes only the three fixed rows, and it needs the static list built by
     * OpenCategoryEditor; custom row counts are left as they are.
     */
    void UpdateCategoryCounts()
    {
	int counts[] = Contacts.GetCategoryCounts();
	mStaticList.setItem(kItemIndex_All, Contacts.kStrAll, 0, Contacts.mMe.mContacts.size(), null);
	mStaticList.setItem(kItemIndex_Unfiled, Contacts.kStrUnfiled, 0, counts[0], null);
	mStaticList.setItem(kItemIndex_Trash, Contacts.kStrTrash, 0, Contacts.mMe.mTrash.size(), null);
    }

    /**
     * Labels are limited to 12 characters, and the header has no second title.
     */
    void OpenLabelEditor()
    {
	mStaticList = new CategoryListView();
	mCustomList = new CategoryListView();
	mCustomList.autoResize(true);
	mCustomList.setFont(Contacts.mBoldFont);
	CategoryEditor editor = new CategoryEditor(Contacts.GetAppString(kStr_Label), 
						   Contacts.GetAppString(kStr_Labels),
						   Contacts.mIcon_Small);
	editor.setMaxCustomItems(10);
	editor.setItemInputFilter(TextInputFilter.newLengthFilter(12));
	editor.setHeaderView(new CategoryEditorHeader(Contacts.GetAppString(kStr_Label), null));
	editor.setStaticList(mStaticList);
	editor.setCustomList(mCustomList);
	editor.setListener(this);
	editor.setEvents(33, 
			 34, 
			 35);
	mLabelEditor = editor;
	mLabelEditor.show();
	UpdateDisplay();
    }

    /**
     * If all IDs 1..10 are taken, the name is dropped without any message to the user. Otherwise
     * the category is added to the model, then to the list, then sent, with count 0.
     */
    void NewCategory(String newName)
    {
	int id = GetNextItemID(Contacts.mMe.mCategories);
	if (id == -1)
	    return;
	IDString c = new IDString(id, newName);
	Contacts.mMe.mCategories.addElement(c);
	mCustomList.addItem(newName, 0, 0, c);
	Contacts.SendCreateCategory(c);
    }

    /**
     * args holds the IDString and then the new name. The name is changed on the shared IDString
     * itself, so every holder of that object sees it, and then CategoryNameChanged is told which
     * ID changed.
     */
    void EditCategory(Object args[])
    {
	IDString c = (IDString)args[0];
	String newName = (String)args[1];
	System.err.println(">>>>> old name - " + c.mString);
	System.err.println(">>>>> new name - " + newName);
	MenuItem mi = GetListViewItemByObject(mCustomList, c);
	if (mi != null)
	    mi.setTitle(newName);
	c.mString = newName;
	Contacts.CategoryNameChanged(c.mID);
	Contacts.SendEditCategory(c, Hardware.getDate());
    }

    void DeleteCategory(IDString c)
    {
	System.err.println(">>>>> delete category - " + c.mString);
	// One date is read and passed both to the send call and to the local deletion, so the two
	// carry the same time.
	int date = Hardware.getDate();
	Contacts.SendDeleteCategories(c.mID, date);
	Contacts.CategoryDeleted(c.mID, date, 0);
	VectorUtils.eqRemoveElement(Contacts.mMe.mCategories, c);
	RemoveListViewItem(mCustomList, c);
	// The fixed row counts are refreshed after the model change; the custom rows are not
	// recounted.
	UpdateCategoryCounts();
    }

    /**
     * Matches on the very same object (==) as each row's event argument, which is the IDString
     * passed last to addItem. It returns null if no row matches.
     */
    final MenuItem GetListViewItemByObject(ListView lv, Object o)
    {
	int count = lv.itemCount();
	for (int i = 0; i < count; i++)
	{
	    MenuItem mi = lv.getItem(i);
	    if (mi.getEvent().argument == o)
		return mi;
	}
	return null;
    }

    /**
     * Removes only the first matching row, and does nothing if none matches.
     */
    final void RemoveListViewItem(ListView lv, Object o)
    {
	int count = lv.itemCount();
	for (int i = 0; i < count; i++)
	{
	    MenuItem mi = lv.getItem(i);
	    if (mi.getEvent().argument == o)
	    {
		lv.removeItem(i);
		return;
	    }
	}
    }

    /**
     * Same ID rule as NewCategory; label rows carry a count of -1.
     */
    void NewLabel(String newName)
    {
	int id = GetNextItemID(Contacts.mLabels);
	if (id == -1)
	    return;
	IDString c = new IDString(id, newName);
	Contacts.mLabels.addElement(c);
	mCustomList.addItem(newName, 0, -1, c);
	Contacts.SendCreateLabel(c);
    }

    /**
     * Unlike EditCategory, the rename goes through Contacts.SetLabel with a date instead of
     * assigning mString here.
     */
    void EditLabel(Object args[])
    {
	IDString c = (IDString)args[0];
	String newName = (String)args[1];
	System.err.println(">>>>> old name - " + c.mString);
	System.err.println(">>>>> new name - " + newName);
	MenuItem mi = GetListViewItemByObject(mCustomList, c);
	if (mi != null)
	    mi.setTitle(newName);
	int date = Hardware.getDate();
	Contacts.SetLabel(c, newName, date);
	Contacts.SendEditLabel(c, date);
    }

    /**
     * No counts are refreshed, since label rows show none.
     */
    void DeleteLabel(IDString c)
    {
	System.err.println(">>>>> delete label - " + c.mString);
	int date = Hardware.getDate();
	Contacts.SendDeleteLabels(c.mID, date);
	Contacts.LabelDeleted(c, date);
	VectorUtils.eqRemoveElement(Contacts.mLabels, c);
	RemoveListViewItem(mCustomList, c);
    }

    /**
     * Returns the smallest ID in 1..10 that no item holds, checking each candidate against every
     * item. For example, with IDs {1, 2, 4} in use it returns 3, and with all ten in use it
     * returns -1.
     */
    final int GetNextItemID(Vector items)
    {
	// Customs use item ID's 1..10
	int count = items.size();
	int i, j;
	for (i = 1; i <= 10; i++)
	{
	    for (j = 0; j < count; j++)
	    {
		IDString c = (IDString)items.elementAt(j);
		if (c.mID == i)
		    break;
	    }
	    // j reaches count only when the inner loop never broke, meaning no item holds ID i.
	    if (j == count)
		break; // item ID available
	}
	// The outer loop only ends without a break with i = 11.
	if (i > 10)
	{
	    // couldn't find one!
	    DEBUG.p("PrefsWindow.GetNextItemID couldn't find a free item ID");
	    i = -1;
	}
	return i;
    }

    /**
     * Clears both editor fields, then does the same hide and unregister as widget -3.
     */
    final void HandleEditorClosed()
    {
	if (mCategoryEditor != null)
	    mCategoryEditor = null;
	if (mLabelEditor != null)
	    mLabelEditor = null;
	hide();
	Contacts.mMe.mPrefsWindow = null;
    }
}
