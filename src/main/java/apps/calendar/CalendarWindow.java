/*
 * Main calendar screen, showing one EventView at a time (upcoming, day, week, month, year or
 * trash) as chosen by mViewCmd, and rebuilding the action menu from a resource to suit that view.
 * SetView swaps views, carries the selected date across in mDate, and records the previous view in
 * a two-slot back list that the back key pops. Menu commands, shortcut keys and the goto dialog
 * all reach receiveEvent, which hands them to navigation methods that forward to the current view
 * and refresh the title. The navigation methods use mEventView, so SetView must have run before
 * they are called.
 */
package apps.calendar;

import danger.app.Event;
import danger.app.Listener;
import danger.audio.Meta;
import danger.internal.BitmapIDs;
import danger.internal.Date;
import danger.ui.DateDialog;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;

public class
CalendarWindow
    extends ScreenWindow
    implements CalendarEvents, Resources, BitmapIDs {

    MenuItem	mRetrieveMenuItem;
    MenuItem	mDiscardMenuItem;
    MenuItem	mEmptyTrashMenuItem;
    MenuItem	mShowTodayMenuItem;
    int		mFirstCategoryItemIndex;
    Menu	mViewMenu;

    final void
    buildActionMenu() {

	// Cached items are cleared first. A null item means the current menu lacks it, and
	// adjustActionMenuState checks for this.
	Menu			menu = getActionMenu();
	Listener		l = getListener();

	menu.removeAllItems();
	mRetrieveMenuItem = null;
	mShowTodayMenuItem = null;
	mDiscardMenuItem = null;
	mEmptyTrashMenuItem = null;
	mFirstCategoryItemIndex = -1;

	if (mViewCmd == kEvent_ShowTrash) {
	    menu.addFromResource(Calendar.mMe.getResources(), 212, l);
	    mViewMenu = menu.getItemWithID(3).getSubMenu();
	    mViewMenu.setListenerForAllItems(l);
	    mEmptyTrashMenuItem = menu.getItemWithID(2);
	    mRetrieveMenuItem = menu.getItemWithID(1);
	    mRetrieveMenuItem.setListener(l);
	} else {
	    menu.addFromResource(Calendar.mMe.getResources(), 211, this);
	    mViewMenu = menu.getItemWithID(5).getSubMenu();
	    mViewMenu.setListenerForAllItems(l);

	    mShowTodayMenuItem = menu.getItemWithID(4);
	    mDiscardMenuItem = menu.getItemWithID(2);
	    menu.getItemWithID(1).setListener(l);
	    menu.getItemWithID(9).setListener(l);

	    // Month and year views remove item 2, which is the discard item, so mDiscardMenuItem is
	    // cleared as well.
	    switch(mViewCmd) {
	    case kEvent_ShowUpcoming:
		menu.removeItemWithID(6);
		menu.removeItemWithID(7);
		menu.removeItemWithID(8);
		break;
	    case kEvent_ShowDay:
		menu.getItemWithID(7).setTitle(Calendar.GetAppString(27));
		menu.getItemWithID(8).setTitle(Calendar.GetAppString(28));
		break;
	    case kEvent_ShowWeek:
		menu.getItemWithID(7).setTitle(Calendar.GetAppString(25));
		menu.getItemWithID(8).setTitle(Calendar.GetAppString(26));
		break;
	    case kEvent_ShowMonth:
		menu.removeItemWithID(2);
		menu.removeItemWithID(3);
		mDiscardMenuItem = null;
		menu.getItemWithID(7).setTitle(Calendar.GetAppString(29));
		menu.getItemWithID(8).setTitle(Calendar.GetAppString(30));
		break;
	    case kEvent_ShowYear:
		menu.removeItemWithID(2);
		menu.removeItemWithID(3);
		mDiscardMenuItem = null;
		menu.getItemWithID(7).setTitle(Calendar.GetAppString(31));
		menu.getItemWithID(8).setTitle(Calendar.GetAppString(32));
		break;
	    }
	}
    }

    //
    // Action Menu management
    //

    private final void
    adjustViewMenu() {
	int		i;
	MenuItem	mi;
	Event		e;
	Menu		m = mViewMenu;

	m.unmarkAll();

	// Only the entry whose event type equals the current view command is marked and disabled, and
	// the loop stops at the first match.
	for (i = 0, i = 0; i < m.itemCount(); i++) {
		mi = m.getItem(i);
		e = mi.getEvent();

		if (e != null) {
		    if (e.type == mViewCmd) {
			mi.disable();
			mi.mark();
			break;
		    }
		}
	}
    }

    public void
    adjustActionMenuState() {
	int		i;
	Menu		m = getActionMenu();
	int		n = m.itemCount();
	boolean		selVis;

	selVis = mEventView.IsSelectionVisible();

	// While an event is being moved, every item is disabled.
	if (!mEventView.EventIsMoving()) {
	    for (i = 0; i < n; i++) {
		m.getItem(i).enable();
	    }

	    if (mRetrieveMenuItem != null) {
		if (selVis)
		    mRetrieveMenuItem.enable();
		else
		    mRetrieveMenuItem.disable();
	    }

	    if (mDiscardMenuItem != null) {
		if (selVis)
		    mDiscardMenuItem.enable();
		else
		    mDiscardMenuItem.disable();
	    }

	    if (mViewCmd == kEvent_ShowTrash) {
		// mEmptyTrashMenuItem is set only by the trash branch of buildActionMenu, so it is
		// non-null whenever the view is trash.
		if (Calendar.mMe.mTrash.size() > 0)
		    mEmptyTrashMenuItem.enable();
		else
		    mEmptyTrashMenuItem.disable();
	    }

	    if (mViewCmd == kEvent_ShowUpcoming)
		mShowTodayMenuItem.disable();
	} else {
	    for (i = 0; i < n; i++) {
		m.getItem(i).disable();
	    }
	}

	adjustViewMenu();

	// The category item is found by offset, so with the first category at index 10 and category 2,
	// item 12 is marked.
	if (mFirstCategoryItemIndex > 0) {
	    for (i = mFirstCategoryItemIndex; i < n; i++)
		m.getItem(i).unmark();
	    i = mFirstCategoryItemIndex + mEventView.Category();
	    m.getItem(i).mark();
	}
    }

    Date		mDate;
    EventView		mEventView;

    int			mViewCmd;

    /**
     * mBackIndex is the next free slot in mBackList.
     */
    int			mBackIndex;
    int			mBackList[];

    public EventRecord
    GetSelectedEvent() {

	return mEventView.GetSelectedEvent();
    }

    public Date
    GetSelectedDate() {

	return mEventView.GetSelectedDate();
    }

    public final void
    EventChanged(EventRecord ev) {

	mEventView.EventChanged(ev);
    }

    public final void
    EventDiscarded(EventRecord ev) {

	mEventView.EventDiscarded(ev);
    }

    public final void
    SetView(int viewCmd, Object argument, int oldCmd) {

	EventView  newView;

	if (mViewCmd == viewCmd)
	    return;

	// Leaving a view pushes that view's command. Any other oldCmd, such as the 0 passed by
	// HandleBackButton, resets the list index to 0.
	switch(oldCmd) {
	case kEvent_ShowUpcoming:
	case kEvent_ShowDay:
	case kEvent_ShowDayFocus:
	case kEvent_ShowWeek:
	case kEvent_ShowMonth:
	case kEvent_ShowYear:
	case kEvent_ShowTrash:
	    mBackList[mBackIndex] = oldCmd;
	    mBackIndex++;
	    break;
	default:
	    mBackIndex = 0;
	    break;
	}

	mViewCmd = viewCmd;

	// The old view's selected date is taken before the view is removed, so the new view opens on
	// it.
	if (mEventView != null) {
	    mDate = mEventView.GetSelectedDate();
	    removeChild(mEventView);
	    mEventView = null;
	}

	if (mDate == null)
	    mDate = new Date();

	switch (mViewCmd) {
	case kEvent_ShowUpcoming:
	    newView = CreateUpcomingView();
	    break;
	case kEvent_ShowDay:
	    // A failed set, such as one given a non-Date argument, is ignored and the carried-over
	    // date is kept.
	    try { mDate.set((Date)argument); } catch (Exception e) {};
	    newView = CreateDayView();
	    break;
	case kEvent_ShowWeek:
	    newView = CreateWeekView();
	    break;
	case kEvent_ShowMonth:
	    if (argument != null) try { mDate.set((Date)argument); } catch (Exception e) {};
	    newView = CreateMonthView();
	    break;
	case kEvent_ShowYear:
	    newView = CreateYearView();
	    break;
	case kEvent_ShowTrash:
	    newView = CreateTrashView();
	    break;
	// Commands without a case, such as kEvent_ShowDayFocus, build the upcoming view while mViewCmd
	// keeps the requested command.
	default:
	    newView = CreateUpcomingView();
	    break; 
	}

	setTitle(newView.GetTitle());

	mEventView = newView;
	newView.show();
	setFocusedChild(newView);
	// The menu is rebuilt last because buildActionMenu branches on the new mViewCmd.
	buildActionMenu();
    }

    private final EventView
    CreateDayView() {

	DayGridView v = new DayGridView();

	addChild(v);
	v.Init(mDate);

	return v;
    }

    private final EventView
    CreateWeekView() {

	WeekGridView v = new WeekGridView();

	addChild(v);
	v.Init(mDate);

	return v;
    }

    private final EventView
    CreateMonthView() {

	MonthEventView v = new MonthEventView();

	addChild(v);
	v.Init(mDate);

	return v;
    }

    private final EventView
    CreateYearView() {

	YearView v = new YearView();

	addChild(v);
	v.Init(mDate);

	return v;
    }

    private final EventView
    CreateUpcomingView() {

	UpcomingView v = new UpcomingView();

	addChild(v);
	v.Init(7 /* days */);

	return v;
    }

    private final EventView
    CreateTrashView() {

	TrashView v = new TrashView();

	addChild(v);
	v.Init();

	return v;
    }

    final void
    GotoDate(Date d) {

	mDate.set(d);

	// The title is refreshed after each move because the shown period, and with it the view's
	// title, may have changed.
	mEventView.GotoDate(d);
	invalidate();
	setTitle(mEventView.GetTitle());
    }

    final void
    GoNext() {

	mEventView.GoNext();
	invalidate();
	setTitle(mEventView.GetTitle());
    }

    final void
    GoPrevious() {

	mEventView.GoPrevious();
	invalidate();
	setTitle(mEventView.GetTitle());
    }

    final void
    ShowCategory(int cat) {

	mEventView.Category(cat);
    }

    final void
    Move() {

	mEventView.EventMoveStart();
    }

    public boolean
    receiveEvent(Event e) {
	boolean handled = true;

	switch (e.type) {
	case -7:	// key down
	    // The superclass gets the key first, and the back key is handled only if it declines.
	    if (!super.receiveEvent(e)) {
		switch(e.what) {
		case -3:	// back key
		    HandleBackButton();
		    break;
		default:
		    handled = false;
		    break;
		}
	    }
	    break;
	case kEvent_DiscardEventRequest:
	    HandleDiscardRequest();
	    break;
	case kEvent_DiscardEventConfirm:
	    try {
		EventRecord ev = (EventRecord)e.argument;
		// e.data is passed through to DiscardEventSeries, and any exception leaves the view
		// unchanged.
		Calendar.mMe.DiscardEventSeries(ev, e.data);
		EventDiscarded(ev);
	    } catch (Exception ex) {}
	    break;
	case kEvent_MoveEvent:
	    Move();
	    break;
	case kEvent_ShowGotoWindow:
	    DateDialog
	    dlg = new DateDialog(Calendar.GetAppString(44), this, kEvent_GotoDate);
	    dlg.limitToUnixEpoch();
	    dlg.show();
	    break;
	case kEvent_GotoToday:
	    GotoDate(new Date());
	    mEventView.SelectFirstVisibleEvent();
	    break;
	case kEvent_GotoDate:
	    // without a date argument this advances to the next period
	    if ((e.argument == null) || !(e.argument instanceof Date)) {
		GoNext();
		break;
	    }
	    GotoDate((Date)e.argument);
	    break;
	case kEvent_GoNext:
	    GoNext();
	    break;
	case kEvent_GoPrevious:
	    GoPrevious();
	    break;

	case kEvent_ShowCategory:
	    ShowCategory(e.data);
	    break;
	default:
	    handled = super.receiveEvent(e);
	    break;
	}

	return handled;
    }

    /**
     * The last entry is popped and its slot cleared. With [ShowMonth, 0] and index 1, the index
     * becomes 0 and the month view is shown. An empty list yields 0 and returns to the launcher.
     */
    void HandleBackButton() {
	int on = 0;

	if (mBackIndex > 0)
	    mBackIndex--;

	on = mBackList[mBackIndex];
	mBackList[mBackIndex] = 0;

	if (on != 0)
	    SetView(on, null, 0);
	else
	    Calendar.mMe.returnToLauncher();
    }

    void HandleDiscardRequest() {
	EventRecord ev;

	ev = GetSelectedEvent();
	if (ev == null)
	    return;

	try {
	    // A repeating event goes to an alert that handles the series, while a single event moves
	    // straight to the trash with a sound.
	    if (ev.IsRepeating()) {
		Calendar.DisplayDiscardAlert(this, ev);
	    } else {
		Meta.play(1879048283);
		Calendar.mMe.MoveToTrash(ev);
		EventDiscarded(ev);
	    }
	} catch (Exception e) {}
    }

    /**
     * Shortcuts run on every key release whatever the result, and the release is always reported
     * as handled.
     */
    public boolean eventKeyUp(char key, Event e) {
	HandleShortcut(key);
	super.eventKeyUp(key, e);
	return true;
    }

    public boolean eventShortcut(char key, Event e) {

        if(HandleShortcut(key)) return true;

	return super.eventShortcut(key, e);
    }

    boolean HandleShortcut(char key) {
	int x = -1;

	// A key value of 0 is rejected.
	if (key < 1)
	    return false;
	switch(key) {
	case 'T':
	case 't':
	    x = kEvent_ShowTrash;
	    break;
	case '0':
	    x = kEvent_ShowUpcoming;
	    break;
	case '6':
	    x = kEvent_ShowYear;
	    break;
	case '7':
	    x = kEvent_ShowMonth;
	    break;
	case '8':
	    x = kEvent_ShowWeek;
	    break;
	case '9':
	    x = kEvent_ShowDay;
	    break;
	}

	if (x != -1) {
	    // View keys send the view command to the window as an event instead of calling SetView
	    // directly.
	    sendEventToWindow(new Event(getListener(), x));
	    return true;
	}

	// The remaining shortcuts match lowercase letters only, unlike the trash key, which accepts
	// either case.
	if (key == 'w') {
	    Calendar.mMe.mObjectStore.start(2);
	    return true;
	}

	if (key == 'q') {
	    Calendar.mMe.ValidateEvents();
	    return true;
	}

	if (key == ',') {
	    Calendar.mMe.Dump();
	    return true;
	}
            
	if (key == 'a') {
	    Calendar.mMe.getResources().getScreen(186).show();
	    return true;
	}

	return false;
    }

    int			mPulseCount;

    public boolean
    eventPeriodicPulse(int key) {

	mPulseCount++;
	// The view is refreshed and redrawn once every 120 pulses, after which the counter starts
	// again.
	if (mPulseCount >= 120) {
	    mPulseCount = 0;
	    mEventView.PeriodicUpdate();
	    invalidate();
	}

	return super.eventPeriodicPulse(key);
    }

    //
    // New/Init
    //
    public
    CalendarWindow() {

	setTitle(Calendar.GetAppString(5));

	setIcon(Calendar.mIcon_Small);

	// The back list holds two entries. buildActionMenu runs here with mViewCmd still 0, so the
	// standard menu is built without any view-specific changes.
	mBackList = new int[2];
	buildActionMenu();
	mDate = new Date();
    }
}
