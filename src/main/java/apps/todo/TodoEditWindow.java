package apps.todo;

import danger.SystemStrings;
import danger.app.Event;
import danger.internal.BitmapIDs;
import danger.internal.Date;
import danger.system.Bitmaps;
import danger.ui.CheckBox;
import danger.ui.DateDialog;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.IconLabel;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.PopupMenu;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;
import danger.util.LocaleUtils;
import danger.util.TextInputFilter;

public class TodoEditWindow extends ScreenWindow implements TodoCommands, Resources, SystemStrings, BitmapIDs
{
	/**
	 * Left inset in pixels shared by the group box and the notes label.
	 */
	static final int LEFT_MARGIN = 13;

	/**
	 * Values carried as event data by the fixed due-date items. They equal the item positions only
	 * when no explicit date item sits above them.
	 */
	static final int kDueNeverItemIndex = 0;
	static final int kDueTodayItemIndex = 1;
	static final int kDueTomorrowItemIndex = 2;
	static final int kDueThisWeekItemIndex = 3;
	static final int kDueNextWeekItemIndex = 4;
	static final int kDueOtherItemIndex = 5;

	/**
	 * Working copy that the controls edit. mOriginalTodo is the caller's own record, written back
	 * through Copy on save, and stays null while the task has never been saved.
	 */
	TodoRecord mTodo;
	TodoRecord mOriginalTodo;

	TodoPaperView mBaseView;
	GroupBox mGroupBox;
	CheckBox mIsDoneCheckBox;
	EditText mTitleEditText;
	PopupMenu mDuePopup;
	PopupMenu mPriorityPopup;
	EditText mNoteEditText;
	ImageView mOverdueImageIndicator;
	StaticText mOverdueTextIndicator;

	/**
	 * Event forwarded once by CloseAndSendPending, then cleared.
	 */
	Event mPendingEvent;

	public final void Init()
	{
		Font systemFont = Font.findSystemFont();
		Font systemBoldFont = Font.findBoldSystemFont();
		int boxHeight = systemFont.getAscent() + systemFont.getDescent();

		mBaseView = new TodoPaperView();
		mBaseView.setPosition(0,0);
		mBaseView.setActualSize(getWidth(), getHeight() - 1);
		mBaseView.setSize(mBaseView.getWidth(), mBaseView.getHeight() + 4);
		addChild(mBaseView);
		mBaseView.show();

		GroupBox groupBox = new GroupBox();
		mGroupBox = groupBox;
		mBaseView.addChild(groupBox);
		groupBox.setPosition(LEFT_MARGIN, 4);
		groupBox.setBackgroundColor(mStyle.getColor(28));
		groupBox.setHasBorder(false);
		// Spans from the left margin to 4 pixels short of the base view's right edge, with a fixed
		// height of 35.
		groupBox.setSize(mBaseView.getWidth() - LEFT_MARGIN - 4, 35);
		groupBox.show();

		StaticText staticText = new StaticText(Todo.GetAppString(kStr_Task) );
		staticText.setFont(systemBoldFont);
		staticText.setPosition(4,5);
		staticText.setTransparent(true);
		groupBox.addChild(staticText);
		staticText.show();

		// set up title line
		mTitleEditText = new EditText(null, true, true);
		// Titles are capped at 80 characters and kept on one line by chaining a newline filter
		// onto the length filter.
		TextInputFilter textInputFilter = TextInputFilter.newLengthFilter(80);
		textInputFilter.attach(TextInputFilter.newNewlineFilter());
		mTitleEditText.setInputFilter(textInputFilter);
		Layout.positionToRight(mTitleEditText, staticText, staticText.getTop() - 3, 1);
		mTitleEditText.setWidth(groupBox.getWidth() - mTitleEditText.getLeft() - 4);
		mTitleEditText.setAutoResize(true);
		mTitleEditText.setFont(systemBoldFont);
		groupBox.addChild(mTitleEditText);
		mTitleEditText.show();

		// set up completion checkbox
		CheckBox checkBox = new CheckBox(Todo.GetAppString(kStr_Completed));
		mIsDoneCheckBox = checkBox;
		checkBox.setTransparent(true);
		Layout.positionBelow(checkBox, mTitleEditText, mTitleEditText.getLeft(), 1);
		groupBox.addChild(checkBox);
		checkBox.show();

		// these two aren't shown initially
		mOverdueImageIndicator = new ImageView(Todo.kBitmap_OverdueIndicator);
		mOverdueTextIndicator = new StaticText(Todo.GetAppString(kStr_OverdueLabel));
		mOverdueTextIndicator.setFont(systemBoldFont);

		// set up due date line
		String text = Todo.GetAppString(kStr_DueLabel);
		StaticText dueLabel = new StaticText(text);
		dueLabel.setFont(systemBoldFont);
		Layout.positionBelow(dueLabel, groupBox, 43, 4);
		mBaseView.addChild(dueLabel);
		dueLabel.show();

		PopupMenu popupMenu = new PopupMenu("");
		mDuePopup = popupMenu;
		Layout.positionToRight(popupMenu, dueLabel, dueLabel.getTop() - 2, 1);
		// The popup is narrowed by both indicators' widths plus 10. That is why the indicators are
		// created before it, so they fit to its right when shown.
		int value = (getWidth() - popupMenu.getLeft() - dueLabel.getWidth() - mOverdueImageIndicator.getWidth() - mOverdueTextIndicator.getWidth() - 10);
		popupMenu.setWidth(value);
		popupMenu.setAcceptFocus(true);
		mBaseView.addChild(popupMenu);
		popupMenu.show();

		// put the overdue indicators in the right place
		Layout.positionToRight(mOverdueImageIndicator, popupMenu, popupMenu.getTop() + 3, 5);
		mBaseView.addChild(mOverdueImageIndicator);
		mOverdueImageIndicator.hide();

		Layout.positionToRight(mOverdueTextIndicator, mOverdueImageIndicator, mOverdueImageIndicator.getTop(), 2);
		mBaseView.addChild(mOverdueTextIndicator);
		mOverdueTextIndicator.hide();

		// set up priority line
		text = Todo.GetAppString(kStr_PriorityLabel);
		StaticText priorityLabel = new StaticText(text);
		priorityLabel.setFont(systemBoldFont);
		Layout.positionBelow(priorityLabel, mDuePopup, 43, 4);
		mBaseView.addChild(priorityLabel);
		priorityLabel.show();

		PopupMenu priorityPopup = new PopupMenu("");
		mPriorityPopup = priorityPopup;
		Layout.positionToRight(priorityPopup, priorityLabel, priorityLabel.getTop() - 2, 1);
		value = (getWidth() - priorityPopup.getLeft() - priorityLabel.getWidth() - 30);
		priorityPopup.setWidth(value);
		priorityPopup.setAcceptFocus(true);
		mBaseView.addChild(priorityPopup);
		priorityPopup.show();

		// set up the notes icon label
		IconLabel iconLabel = new IconLabel(Bitmaps.get(-7320), Todo.GetAppString(kStr_NotesLabel));
		iconLabel.setIconVerticalAlignment(1);
		Layout.positionBelow(iconLabel, priorityPopup, LEFT_MARGIN, 2);
		mBaseView.addChild(iconLabel);
		iconLabel.show();
		// set up the notes text field in the icon label
		mNoteEditText = new EditText(null, true, true);
		// Notes are capped at 500 characters and, unlike the title, may span several lines.
		mNoteEditText.setInputFilter(TextInputFilter.newLengthFilter(500));
		mNoteEditText.setPosition(2, iconLabel.getHeight());
		mNoteEditText.setSize(iconLabel.getWidth() - 4, 8);
		mNoteEditText.setFont(systemFont);
		mNoteEditText.setAutoResize(true);
		// The label grows by the field's height plus 2, so the notes field, placed at the label's
		// original height, lies inside it.
		iconLabel.setHeight(iconLabel.getHeight() + mNoteEditText.getHeight() + 2);
		iconLabel.addChild(mNoteEditText);
		mNoteEditText.show();

		// set initial focus
		setFocusedChild(mBaseView);
	}

	@Override
	public void adjustActionMenuState()
	{
		// The menu is emptied and rebuilt on every call, so it follows mOriginalTodo, which
		// becomes non-null after the first save and null again after a duplicate.
		Menu mActionMenu = getActionMenu();
		mActionMenu.removeAllItems();

		if (mOriginalTodo == null)
			mActionMenu.addFromResource(Todo.mMe.getResources(), kTodoEditWindowActionNewMenu, this, this);
		else
			mActionMenu.addFromResource(Todo.mMe.getResources(), kTodoEditWindowActionMenu, this, this);
	}

	public final void UpdateDisplay()
	{
		mIsDoneCheckBox.setValue(mTodo.IsDone() ? 1 : 0);
		mTitleEditText.setText(mTodo.Title());
		UpdateDueDateDisplay();
		UpdatePriorityDisplay();
		mNoteEditText.setText(mTodo.Notes());
	}

	final void UpdatePriorityDisplay()
	{
		mPriorityPopup.removeAllItems();
		mPriorityPopup.addFromResource(Todo.mMe.getResources(), kTodoPriorityMenu, this);
		// Each item sends event 150 whose data, 0 for Highest through 4 for Lowest, becomes the
		// stored priority, so setValue below selects by that same number. For example, choosing
		// Low stores 3 and later reselects item 3.
		mPriorityPopup.getItemWithID(kTodoPriorityMenuItemHighest).setEvent(this, 150, 0, null);
		mPriorityPopup.getItemWithID(kTodoPriorityMenuItemHigh).setEvent(this, 150, 1, null);
		mPriorityPopup.getItemWithID(kTodoPriorityMenuItemMedium).setEvent(this, 150, 2, null);
		mPriorityPopup.getItemWithID(kTodoPriorityMenuItemLow).setEvent(this, 150, 3, null);
		mPriorityPopup.getItemWithID(kTodoPriorityMenuItemLowest).setEvent(this, 150, 4, null);
		mPriorityPopup.setValue(mTodo.GetPriority());
	}

	/** Update the current choices and the selected item.
	 Add the current date as a first item if it matches none of the fixed choices. */
	final void UpdateDueDateDisplay()
	{
		// Starts from a cleared popup with hidden indicators, so a record with no due date shows
		// only the fixed items, with Never selected.
		Date currentDate = mTodo.GetDueDate();
		int currentSelection = kDueNeverItemIndex;
		mDuePopup.removeAllItems();
		mOverdueImageIndicator.hide();
		mOverdueTextIndicator.hide();

		if (currentDate != null)
		{
			Date nowDate = new Date();	// right now
			// A negative difference means the due date has passed; 0 is today and 1 is tomorrow.
			int daysDifference = currentDate.getDaysBetween(nowDate);
			int daysToEndOfWeek = GetDistanceToEndOfWeek(nowDate);
			int daysToEndOfNextWeek = daysToEndOfWeek + 7;

			// compensate at end of week
			if (daysToEndOfWeek == 0)
			{
				// On the last day of the week the distance is 0, so "this week" moves to 7 days
				// ahead and "next week" to 14.
				daysToEndOfWeek = 7;
				daysToEndOfNextWeek = 14;
			}

			// select the correct menu item
			if (daysDifference == 0)
				currentSelection = kDueTodayItemIndex;
			else if (1 == daysDifference)
				currentSelection = kDueTomorrowItemIndex;
			else if (daysToEndOfWeek == daysDifference)
				currentSelection = kDueThisWeekItemIndex;
			else if (daysToEndOfNextWeek == daysDifference)
				currentSelection = kDueNextWeekItemIndex;
			else
			{
				// select the explicit date item added at the top
				currentSelection = 0;
				// The explicit date goes first and carries the date as its argument, so picking it
				// again keeps that date. The divider pushes the fixed items down, so selection 0
				// picks this item. For example, with 3 days left in the week, a date 3 days out
				// selects This Week, 10 days out selects Next Week, and 5 days out lands here.
				mDuePopup.addItem(currentDate.getShortDateString(), 70, 0, currentDate, this);
				mDuePopup.addDivider();
			}
			// Overdue only when the date has passed and the task is not marked done, so a
			// completed late task shows no warning.
			if ((daysDifference < 0) && (!mTodo.IsDone()))
			{
				// show overdue indicators
				mOverdueImageIndicator.show();
				mOverdueTextIndicator.show();
			}
			else
			{	// don't show them
				mOverdueImageIndicator.hide();
				mOverdueTextIndicator.hide();
			}
		}

		// now add our menu items to the end
		mDuePopup.addItem(Todo.GetAppString(kStr_DueNeverItemTitle), 70, kDueNeverItemIndex, null, this);
		// The fixed choices come after any explicit date. Their event data stays 0 to 5 whatever
		// their position, because HandleSetDueDate switches on the data.
		mDuePopup.addItem(Todo.GetAppString(kStr_DueTodayItemTitle), 70, kDueTodayItemIndex, null, this);
		mDuePopup.addItem(Todo.GetAppString(kStr_DueTomorrowItemTitle), 70, kDueTomorrowItemIndex, null, this);
		mDuePopup.addItem(Todo.GetAppString(kStr_DueThisWeekItemTitle), 70, kDueThisWeekItemIndex, null, this);
		mDuePopup.addItem(Todo.GetAppString(kStr_DueNextWeekItemTitle), 70, kDueNextWeekItemIndex, null, this);
		mDuePopup.addItem(Todo.GetAppString(kStr_DueOtherItemTitle), 70, kDueOtherItemIndex, null, this);
		mDuePopup.setValue(currentSelection);
	}

	/** uses the entry fields to replace the contents of the current TodoRecord */
	public final void UpdateTodo()
	{
		// Only the completion flag, title and notes are read here; due date and priority were
		// already written into mTodo when their popups fired.
		boolean isDone = false;
		if (mIsDoneCheckBox.getValue() == 1)
		{
			isDone = true;
		}
		mTodo.IsDone(isDone);
		String s = mTitleEditText.toString();
		// An empty title is replaced by the kStr_TaskNoTitle string, so a saved record never has
		// an empty title.
		if (s.length() == 0)
		{
			s = Todo.GetAppString(kStr_TaskNoTitle);
		}
		mTodo.Title(s);
		mTodo.Notes(mNoteEditText.toString());
		mTodo.touchDeviceMod();
		if (mOriginalTodo != null)
		{	// keep the original service modification stamp
			mTodo.ServiceLastMod(mOriginalTodo.mServiceLastMod);
			// overwrite original data with the new record
			mOriginalTodo.Copy(mTodo);
			// Tell our parent about changes to this existing TodoRecord
			sendEventToWindow(new Event(20, 0, 0 /*arg*/, mOriginalTodo));
		}
		else
		{
			// Stores a copy as the original, so later saves from this window update it in place
			// with event 20 instead of creating another record.
			mOriginalTodo = new TodoRecord(mTodo);
			// Tell our parent window about this new TodoRecord
			sendEventToWindow(new Event(10, 0, 0 /*arg*/, mOriginalTodo));
		}
	}

	final void Close()
	{
		// Nothing is saved here; callers that keep the edits call UpdateTodo first.
		hide();
		Todo.mMe.mTodoEditWindow = null;
	}

	final void CloseAndSendPending()
	{
		if (mPendingEvent != null)
		{
			sendEventToWindow(mPendingEvent);
			mPendingEvent = null;
		}
		Close();
	}

	@Override
	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			case -7:
				// keys the superclass ignores: the back key saves and closes, others pass on
				if (!super.receiveEvent(e))
				{
					if (e.what != -3)
						return false;
					if (HasTodoChanged())
						UpdateTodo();
					Close();
				}
				// Returns true both when the superclass handled the key and after the
				// save-and-close, so this case never reaches the superclass call at the end.
				return true;
			// Saves only when a control differs from the record, then closes.
			case 25:
				if (HasTodoChanged())
					UpdateTodo();
				Close();
				break;
			// Saves like the case above, then forwards any pending event before closing. The next
			// case forwards it without saving the edits.
			case 30:
				if (HasTodoChanged())
					UpdateTodo();
				CloseAndSendPending();
				break;
			case 35:
				CloseAndSendPending();
				break;
			// Discard applies only to saved records. The edits are saved first, which sends event
			// 20, and then the record is handed to DiscardTodo. An unsaved new task is simply
			// closed.
			case 45:
				if (mOriginalTodo != null)
				{
					UpdateTodo();
					// Broadcast discard command
					Todo.mMe.DiscardTodo(mOriginalTodo);
				}
				Close();
				break;
			case 70:
				HandleSetDueDate(e.data, e.argument);
				break;
			case 110:
				HandleDuplicate();
				break;
			case 115:
				// Closes without saving.
				Close();
				break;
			case 150:
				HandleSetPriority(e.data);
				break;
			default:
				break;
		} // end switch
		// Every case other than the key events also reaches the superclass.
		return super.receiveEvent(e);
	}

	// Revert to the original record, only callable if this is an existing Todo record
	void HandleRevert()
	{
		try
		{
			// Overwrites the working copy with the original, scrolls back to the top, focuses the
			// checkbox and reloads every control.
			mTodo.Copy(mOriginalTodo);
			mBaseView.setOrigin(0,0);
			ResetFocus(true);
			UpdateDisplay();
		} catch (Exception ex) {}
	} // end HandleRevert()

	void HandleDuplicate()
	{
		try
		{
			// Duplicating only goes ahead when CheckTodoLimit returns true. The fields keep their
			// current values, and because mOriginalTodo becomes null, the next action menu rebuild
			// shows the new-task menu.
			if (Todo.mMe.CheckTodoLimit(this, 110))
			{
				// without an original record the next save creates a new one
				mOriginalTodo = null;
				mBaseView.setOrigin(0,0);
				ResetFocus(true);
			}
		} catch (Exception ex) {}
	}

	final void HandleSetDueDate(int index, Object dateObject)
	{
		Date date;
		// A Date argument comes from the explicit date item or from the DateDialog result and is
		// stored directly; otherwise the event data chooses a fixed option.
		if ((dateObject != null) && (dateObject instanceof Date))
		{
			date = (Date) dateObject;
			mTodo.SetDueDate(date);
			UpdateDueDateDisplay();
			return;
		}

		switch (index)
		{
			case kDueNeverItemIndex:
				mTodo.DueDate(0);
				break;
			case kDueTodayItemIndex:
				date = new Date();
				// 86399 is 24 × 3600 − 1, one second before midnight, so every computed date lands
				// at the last second of its day.
				date.setTime(86399);	// end of today
				mTodo.SetDueDate(date);
				break;
			case kDueTomorrowItemIndex:
				date = new Date();
				date.setTime(86399);	// end of day
				date.addDays(1);
				mTodo.SetDueDate(date);
				break;
			case kDueThisWeekItemIndex:
			{
				int daysToEndOfWeek;
				date = new Date();
				date.setTime(86399);	// set to end of day
				daysToEndOfWeek = GetDistanceToEndOfWeek(date);
				if (daysToEndOfWeek == 0)	// compensate at end of week
					daysToEndOfWeek = 7;
				date.addDays(daysToEndOfWeek);
				mTodo.SetDueDate(date);
				break;
			}
			case kDueNextWeekItemIndex:
			{
				int daysToEndOfWeek, daysToEndOfNextWeek;
				date = new Date();
				date.setTime(86399);	// end of today
				daysToEndOfWeek = GetDistanceToEndOfWeek(date);
				daysToEndOfNextWeek = daysToEndOfWeek + 7;
				// Same end-of-week rule as the display: a distance of 0 gives 14 days rather than
				// 7, so choosing Next Week and redisplaying selects the same item again.
				if (7 == daysToEndOfNextWeek)	/* compensate at end of week */
					daysToEndOfNextWeek = 14;
				date.addDays(daysToEndOfNextWeek);
				mTodo.SetDueDate(date);
				break;
			}
			case kDueOtherItemIndex:
			{
				// the chosen date comes back as an event handled in receiveEvent()
				DateDialog dateDialog = new DateDialog(Todo.GetAppString(kStr_DueDateEditorLabel), this, 70, mTodo.GetDueDate());
				dateDialog.limitToUnixEpoch();
				dateDialog.show();
				break;
			}
		}

		// Redisplays so the selection and the overdue indicators follow the new date. In the
		// DateDialog case, the unchanged date is shown until the dialog's result event arrives.
		UpdateDueDateDisplay();
	} // end HandleSetDueDate()

	final void HandleSetPriority(int priority)
	{
		// Applied to the working copy at once; it reaches the original only when UpdateTodo copies
		// mTodo over it.
		mTodo.SetPriority(priority);
	}

	final void initializeTitle(String title)
	{
		mTitleEditText.setText(title);
	}

	/** Check to see if the controls have the same state reflected in mTodo. */
	final boolean HasTodoChanged()
	{
		// Title, done flag and notes are compared against the controls, because they reach mTodo
		// only on save.
		if (mTodo.Title().compareTo(mTitleEditText.toString()) != 0)
			return true;

		int iIsDone = mTodo.IsDone() ? 1 : 0;
		if (mIsDoneCheckBox.getValue() != iIsDone)
			return true;

		// Due date and priority already live in mTodo, so for a saved record they are compared
		// against the original. For a new task only a set due date counts, so a priority change
		// alone returns false. For example, a new task whose only edit is Tomorrow has a non-zero
		// due date and reports a change.
		if (mOriginalTodo != null)
		{
			if (mOriginalTodo.DueDate() != mTodo.DueDate())
				return true;

			if (mTodo.GetPriority() != mOriginalTodo.GetPriority())
				return true;
		}
		else if (mTodo.DueDate() != 0)
			return true;

		if (mTodo.Notes().compareTo(mNoteEditText.toString()) != 0)
			return true;

		return false;
	}

	public final void SetTodo(TodoRecord todo)
	{
		// A null record starts a blank task with focus on the title; otherwise the window edits a
		// copy and focuses the checkbox.
		boolean focusOnTitle = false;
		if ((todo == null))
			focusOnTitle = true;
		if (focusOnTitle)
			mTodo = new TodoRecord("");
		else
			mTodo = new TodoRecord(todo);

		// Keeps the caller's object itself, so a save writes the edits back into it through Copy.
		mOriginalTodo = todo;
		UpdateDisplay();
		ResetFocus(focusOnTitle);
	}

	public final TodoRecord GetTodo()
	{
		return mTodo;
	}

	void ResetFocus(boolean newRecord)
	{
		// Focus is set at two levels, the base view to the group box and the group box to one of
		// its fields.
		mBaseView.setFocusedChild(mGroupBox);
		if (newRecord)
			mGroupBox.setFocusedChild(mTitleEditText);
		else
			mGroupBox.setFocusedChild(mIsDoneCheckBox);
	}

	//** work out how many days to the end of the current week
	private final int GetDistanceToEndOfWeek(Date date)
	{
		// Example: a first-day value of 2 gives 5. A current day value of 6 exceeds it, so 7 is
		// added and the result is 12 − 6 = 6. A day value of 5 gives 0, the case both callers turn
		// into a full week.
		int daysToSaturday = 7 - LocaleUtils.getFirstDayOfWeek();
		int currentDayOfWeek = date.getDayOfWeek();

		if (daysToSaturday < currentDayOfWeek)	// compensate at end of week
			daysToSaturday += 7;

		return daysToSaturday - currentDayOfWeek;
	}

	//** Uninitialized constructor
	public TodoEditWindow()
	{
		setTitle(Todo.GetAppString(kStr_TodoDetailTitle));
		setIcon(Todo.kBitmap_TitleIcon);
	}

	/** Constructor using existing record. */
	public TodoEditWindow(TodoRecord todo)
	{
		// Chains to the default constructor for the title and icon, then sets up the working copy
		// and original the same way SetTodo does, without filling any controls.
		this();

		if (todo == null)
			mTodo = new TodoRecord("");
		else
			mTodo = new TodoRecord(todo);

		mOriginalTodo = todo;
	}
} // end class TodoEditWindow
