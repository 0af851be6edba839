package apps.todo;

import danger.app.Event;
import danger.internal.BitmapIDs;
import danger.internal.Date;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.View;

import java.util.Vector;

public class TodoWindow extends ScreenWindow implements TodoCommands, Resources, BitmapIDs
{
    static final int 	kTodoLeftMargin = 13;
	static final int	kNewTaskTypingDelay = 5;		// in seconds
	
    Vector     		mTodos;        	// Displayed todos
    TodoPaperView	mTodoContainer;
    String     		mTestString;
    
    String				mTypingAccumulator;		// for latching
    int					mLastTypingTime;

    public void adjustActionMenuState ()
    {
    	// Adjust the menu items
    	
    	Menu	menu = getActionMenu ();
    	TodoRecord	todo = GetSelectedTodo ();
    	boolean	itemSelected = (todo != null);
    	Todo	me = Todo.mMe;
    	int		myCategory = me.mCategory;
		// A category of -1 is handled as "not viewing a list". Every -1 test in this class makes
		// that split.
		boolean	viewingList = (myCategory != -1);
    	int		itemID;

	    // The menu is rebuilt from its resource on each call, so earlier disables and marks never
	    // carry over.
	    menu.removeAllItems ();		//** Why no removeItemAt?
		
	    if (viewingList)
		{
			menu.addFromResource (me.getResources (), 63, me);
			// itemID is the sort submenu item in whichever menu resource was loaded.
			itemID = 4;
			
			if (todo == null || !todo.IsDone ())
			{
				MenuItem	mi = menu.getItemWithID (1);
				mi.setTitle (Todo.GetAppString (27));
				if (todo == null)
					mi.disable ();
			}
			
			if (!itemSelected)
				menu.getItemWithID (2).disable ();
	
			if (Todo.GetCompletedTasksCount () < 1)
				menu.getItemWithID (3).disable ();
		}
	    else
	    {
	    	menu.addFromResource (me.getResources (), 64, me);
	    	itemID = 2;
	    	
		    if (!itemSelected)
			{
				menu.getItemWithID (1).disable ();
				menu.getItemWithID (4).disable ();
			}
	    }

		// Set up the sort menu
		
		Menu	subMenu = menu.getItemWithID (itemID).getSubMenu ();
		subMenu.setListenerForAllItems (me);
	
		//** Should we also disable sorting if there is only a single item in the trash?
		
	    if ((viewingList || me.mTrash.size () != 0) &&
	    	(!viewingList || me.mTodos.size () != 0))
	   	{
	    	int itemIndex = me.mTodoComparator.getSortField ();
	
	    	if (itemIndex == 0)
	    	{
			    subMenu.getItemWithID (1).mark ();
				subMenu.getItemWithID (1).disable ();
	    	}
			if (itemIndex == 1)
			{
			    subMenu.getItemWithID (2).mark ();
				subMenu.getItemWithID (2).disable ();
			}
			if (itemIndex == 2)
			{
			    subMenu.getItemWithID (3).mark ();
				subMenu.getItemWithID (3).disable ();
			}
	    }
	    else
			menu.getItemWithID (itemID).disable ();
    }

    final void AddTodo (TodoRecord inTodo)
    {
    	// New rows go in at index 0, and reflow pushes the others down by the new row's height plus the 1 pixel gap.
    	TodoView	newview = new TodoView (inTodo, mTodoContainer.getWidth () - kTodoLeftMargin);
	
		newview.setPosition (kTodoLeftMargin, 4);
		mTodoContainer.addChildAt (newview, 0);
		newview.show ();
	
	    // Bounce all the subviews
	    
	    mTodoContainer.reflowChildren (newview, newview.getHeight () + 1);
		mTodoContainer.setFocusedChild (newview);
    }

    void UpdateTitle ()
    {
    	// Set the title for this window appropriately
    	
    	int stringID;
    	
    	if (Todo.mMe.mCategory != -1)
	    	stringID = 16;
		else
		    stringID = 17;
	
    	setTitle (Todo.GetAppString (stringID));
    }

    public final void UpdateDisplay ()
    {
    	// Updates some or all of the displayed tasks in order
    	
		int				i = 0;
		TodoView		view = (TodoView) mTodoContainer.getFirstChild ();
		int				myCategory = Todo.mMe.mCategory;
	
	    // If we have the current number of views, just update them all
	    
	    if (mTodos.size () == mTodoContainer.childCount ())
		{
			// When the counts match, views are rebound in place instead of rebuilt, which keeps
			// focus. View i must pair with mTodos element i.
			while (view != null)
			{
			   	TodoRecord	todo = (TodoRecord) mTodos.elementAt (i);
				TodoView	next = (TodoView) view.getSibling ();
				
				view.SetTodo (todo);
				view = next;
				++i;
			}
		}
	    else
	    {
			UpdateDisplay (mTodos);
		}
    }

	// Updates a specific todo, wherever it might be, if present
    
    public final void UpdateDisplay (TodoRecord inTodo)
    {
		TodoView	view = (TodoView) mTodoContainer.getFirstChild ();
	
		while (view != null)
	    {
		    TodoRecord	thisView = view.mTodo;
			
		    // Matches by mUID, so a fresh record object with the same UID still updates its row.
		    // DiscardTodo and SelectTodo match by identity instead.
		    if (thisView.mUID == inTodo.mUID)
		    {
				view.UpdateDisplay ();
		    	return;
		    }
	
		    view = (TodoView) view.getSibling ();
	    }
    }

    public final void UpdateDisplay (Vector inTodos)
    {		//** Should TodoWindow maintain the toDos list internally instead of having everyone else do it?
		// Count of todos to display
		
		int       	count = inTodos.size ();
	    TodoView   	newview = null, lastview = null;	// Previous & current TodoViews
		Todo		me = Todo.mMe;
		int			myCategory = me.mCategory;
	
		// Store the currently selected todo
	    
	    TodoView	view = GetSelectedTodoView ();
	    TodoRecord	selectedRec = (view != null) ? view.mTodo : null;
	    // The position is saved rather than the record, so after rebuilding the same slot is
	    // selected even if a different task now sits there.
	    int			itemToSelect = mTodoContainer.getChildIndex (view);;
		
		// Remove all current todos and create new ones
	
	    mTodos = inTodos;
	        
		mTodoContainer.removeAllChildren ();
	
	    for (int i = 0; i < count; ++i)
		{
			// Create a new todo line
			
		    TodoRecord		todo = (TodoRecord) inTodos.elementAt (i);
			
		    newview = new TodoView (todo, mTodoContainer.getWidth () - kTodoLeftMargin);
	
		    // Position the first under the right header, others under the previous
	
		    if (lastview != null)
			{
				// Rows stack with a 1 pixel gap below a first row at y 4. With 14 high rows: 4,
				// 19, 34.
				Layout.positionBelow (newview, lastview, 1);
				newview.setLeft (kTodoLeftMargin);
		    }
		    else
				newview.setPosition (kTodoLeftMargin, 4);
	
			mTodoContainer.addChild (newview);
			newview.show ();
			lastview = newview;
		}
	    
		// Select the item at the previously selected position, or the last item
		
	    Object		viewToSelect = mTodoContainer.getChildAt (itemToSelect);
	
		// If the old slot is past the end of the shorter list, the last row is selected.
		if (viewToSelect == null)
			viewToSelect = mTodoContainer.getChildAt (mTodoContainer.childCount () - 1);
	
		mTodoContainer.setFocusedChild ((View) viewToSelect, true);
    }

    final void UpdateOrAddTodo (TodoRecord inTodo)
    {
		// If a view is alread present, update it.
		// Otherwise add a new view.

	    int 		todoID = inTodo.mUID;		
		int			myCategory = Todo.mMe.mCategory;
	    TodoView	view = (TodoView) mTodoContainer.getFirstChild ();
	
	    while (view != null)
		{
	    	TodoRecord	thisTodo = view.mTodo;
			
	    	if (thisTodo.mUID == todoID)
		    {
				view.UpdateDisplay ();
				return;
	    	}
		    else
				view = (TodoView) view.getSibling ();
	    }
		
	    AddTodo (inTodo);
    }

    public final void DiscardTodo (TodoRecord inTodo)
    {
		TodoView	view = (TodoView) mTodoContainer.getFirstChild ();
	
		while (view != null)
		{
	    	if (view.mTodo == inTodo)
	    	{
				DiscardTodoView (view);
				break;
	    	}
			view = (TodoView) view.getSibling ();
	    }
    }

    final void DiscardTodoView (TodoView inTodoView)
    {
    	View		view;
	    // The index is taken before removal, so the row that slides into this slot becomes
	    // selected.
	    int			itemToSelect = mTodoContainer.getChildIndex (inTodoView);;
		
		// Locate the view preceding the one being removed
		
	    view = mTodoContainer.getFirstChild ();
	    // When the removed row is first, no predecessor matches and view ends as null.
	    while (view != null)
		{
	    	if (view.getSibling () == inTodoView)
				break;
			view = view.getSibling ();
	    }

		// Remove the view from the container, and bounce up the rest
		
		mTodoContainer.removeChild (inTodoView);
		// Shifts the following rows up by the row height plus the 1 pixel gap, for example 14 + 1
		// = 15.
		mTodoContainer.reflowChildren (view, -(inTodoView.getHeight () + 1));
	
		// Select the item now at the original position, or the last item
		
	    Object		viewToSelect = mTodoContainer.getChildAt (itemToSelect);
	
		if (viewToSelect == null)
			viewToSelect = mTodoContainer.getChildAt (mTodoContainer.childCount () - 1);
	
		mTodoContainer.setFocusedChild ((View) viewToSelect, true);
    }

    /**
     * Each ID rescans from the first child because discarding changes the sibling chain. IDs with
     * no row are ignored.
     */
    final void DiscardTodosByID (int[] inTodoIDs)
    {
    	// Find each record ID in the view and discard it
		
		for (int i : inTodoIDs)
		{
	    	TodoView	view = (TodoView) mTodoContainer.getFirstChild ();
			
	    	while (view != null)
			{
				if (view.mTodo.mUID == i)
				{
		    		DiscardTodoView (view);
		    		break;
				}
	
		    	view = (TodoView) view.getSibling ();
	    	}
		}
    }

    final TodoView GetSelectedTodoView ()
    {
    	// Return the selected TodoView, or null
		
		View		focusedChild;
	
	    focusedChild = mTodoContainer.getFocusedChild ();
	    
	    if (focusedChild != null && focusedChild instanceof TodoView)
			return (TodoView) focusedChild;
		else
			return null;
    }

    public final TodoRecord GetSelectedTodo ()
    {
    	// Return the selected TodoRecord, or null
		
		TodoView	view = GetSelectedTodoView ();
	    
	    if (view != null)
			return view.mTodo;
	    return null;
    }

    public final void SelectTodo (TodoRecord inTodo)
    {
		TodoView	view = (TodoView) mTodoContainer.getFirstChild ();
	
		while (view != null)
		{
	    	if (view.mTodo == inTodo)
	    	{
				mTodoContainer.setFocusedChild (view, true);
				break;
	    	}
			view = (TodoView) view.getSibling ();
	    }
    }

    public boolean eventWidgetUp (int inWidget, Event inEvent)
	{
		switch (inWidget)
	    {
	    case -3:
			//** gotta tell macro code???
			
			if (Todo.mMe.mCategory == -1)
		    	sendEventToWindow(new Event(90, 0, 0, null));
			else
		    	getApplication ().returnToLauncher ();
			return true;
			
	    // Acts on the selected task only while viewing a list.
	    case -2:
	    	if (Todo.mMe.mCategory != -1)
	    	{
				TodoView	view = GetSelectedTodoView ();
				if (view != null)
					sendEventToWindow(new Event(15, 0, 0, view.mTodo));
			}
			return true;

	    default:
			return super.eventWidgetUp (inWidget, inEvent);		//** event type unused?
	    }
    }

	//**	Extend ScreenWindow to make sure key events get to the paper view
	//		when they're actually typed in the list.  That is, when pressed on a biz card, the return should go to the
	//		list to toggle the selected entry but when pressed on other cards, the return should go to the "what next"
	//		input, which would normally be for latching.
	
	public boolean eventKeyUp (char inKey, Event inEvent)
	{
		//** Should handle keystrokes here that latch and send them to the view
		//** Gotta spawn the typing dialog first
		
		if (inKey < '\001')
			return false;
		
		switch (inKey)
	    {
	    // Sends the same event as widget -2, but without the category check.
	    case '\r':		//** Should actually be handled by the todocontainer/paperview
	    	TodoView	view = GetSelectedTodoView ();
	    			
	    	if (view != null)
	    		sendEventToWindow(new Event(15, 0, 0, view.mTodo));
	    	break;
	    
	    case '\b':
			return super.eventKeyUp (inKey, inEvent);		//** event type unused?

		default:
			// Create a line from any non special key that occurs in rapid succession
			
			Date	today = new Date ();
			int		now = today.getUnixTimeGMT ();
			
			// A key typed 5 or more seconds after the last one, or with none pending, starts a new
			// latch. For example, a key at t=100 followed by one at t=103 sends a two-character
			// string and resets. A key at t=106 then starts over. Zero means no key is pending.
			if (mLastTypingTime == 0 || (now - mLastTypingTime >= kNewTaskTypingDelay))
			{
				mTypingAccumulator = "" + inKey;
				mLastTypingTime = now;
			}
			else
			{
				mTypingAccumulator += inKey;
				sendEventToWindow(new Event(155, 0, 0, mTypingAccumulator));

				mLastTypingTime = 0;
				mTypingAccumulator = null;
			}
			break;
	    }
	    return true;
	}

    public TodoWindow ()
    {
    	//** why would you just allocate a TodoWindow w/o args?
		setTitle (Todo.GetAppString (15));
		setIcon (Todo.kBitmap_TitleIcon);
    }

	public TodoWindow (Vector inTodos)
    {
		// The no-argument constructor sets the title and icon first.
		this ();
	    mTodos = inTodos;

		mTodoContainer = new TodoPaperView ();
		
		mTodoContainer.setPosition (0, 0);
		// Makes the paper view fill the window.
		mTodoContainer.setActualSize (getWidth (), getHeight ());
		mTodoContainer.setSize (mTodoContainer.getWidth (), mTodoContainer.getHeight ());
	
	    addChild (mTodoContainer);
		mTodoContainer.show ();
		setFocusedChild (mTodoContainer);
    }

}
