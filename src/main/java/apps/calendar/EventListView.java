/*
 * Base list view whose children are EventListItems; change and discard notifications just call
 * UpdateDisplay, which is empty here and can be overridden. Selection queries read the focused
 * child, and both Select overloads walk the siblings from the first child, falling back to the
 * first child when nothing matches. Space pages down and '@' pages up, on key down and on repeat.
 */
package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.util.DEBUG;

/**
 * Base view for lists of EventListItems.
 */
public class EventListView extends EventView {
	protected void UpdateDisplay()	
	{		
	}

	public void EventChanged(EventRecord eventRec) 
	{
		UpdateDisplay();
	}

	public void EventDiscarded(EventRecord eventRec) 
	{
		UpdateDisplay();
	}

	public Date GetSelectedDate() 
	{
		// The cast assumes every child is an EventListItem.
		EventListItem eventItem = (EventListItem)getFocusedChild();
		if (eventItem != null) {
			try {
				// Returns a copy of the event's start date or the header's date, and a new Date
				// when nothing is focused or an exception is caught.
				Date stDate = (eventItem.mEvent != null) ? eventItem.mEvent.StartDate() : eventItem.mDate;
				return new Date(stDate);
			} catch (Exception e) {
				DEBUG.p("EventListView.GetSelectedDate caught exception " + e);
			}

		}
		return new Date();
	}

	public EventRecord GetSelectedEvent() 
	{
		EventListItem eventItem = (EventListItem)getFocusedChild();
		try {
			// With no focused child this throws NullPointerException, which is caught so that null
			// is returned.
			return eventItem.mEvent;
		} catch (Exception e) { }
		return null;
	}

	public boolean IsSelectionVisible() 
	{
		return GetSelectedEvent() != null;
	}	

	public void Select(EventRecord eventRec) 
	{
		if (eventRec == null) return;
		EventListItem eventItem = (EventListItem)getFirstChild();
		// Recurring instances share their root UID, so a match also requires the same local start
		// time and duration.
		int givenEventUID = eventRec.mRootEvent != null ? eventRec.mRootEvent.mUID : eventRec.mUID;
		while (eventItem != null) {
			EventRecord itemRec = eventItem.mEvent;
			if (itemRec != null) {
				int itemUID = itemRec.mRootEvent != null ? itemRec.mRootEvent.mUID : itemRec.mUID;
				if (givenEventUID == itemUID && eventRec.mStartTimeLocal == itemRec.mStartTimeLocal && eventRec.mDuration == itemRec.mDuration)
					break;
			}
			eventItem = (EventListItem)eventItem.getSibling();
		}
		// The fallback may still be null in an empty list.
		if (eventItem == null)
			eventItem = (EventListItem)getFirstChild();
		setFocusedChild(eventItem);
	}	
	public void Select(EventListItem eventItem) 
	{
		if (eventItem == null) return;
		EventRecord eventRec = eventItem.mEvent;
		EventListItem itemListItem = (EventListItem)getFirstChild();
		Date eventItemDate = null;
		try {
			// Header items are matched by comparing mEventArg as a Date, and failed casts are
			// ignored.
			eventItemDate = (Date)eventItem.mEventArg;
		} catch (Exception e) {}
		int givenEventUID = (int)0;
		if (eventRec != null) {
			givenEventUID = eventRec.mRootEvent != null ? eventRec.mRootEvent.mUID : eventRec.mUID;
		}
		while (itemListItem != null) {
			EventRecord itemRec = itemListItem.mEvent;
			if (eventRec != null && itemRec != null) {
				int itemUID = itemRec.mRootEvent != null ? itemRec.mRootEvent.mUID : itemRec.mUID;
				if (givenEventUID == itemUID && eventRec.mStartTimeLocal == itemRec.mStartTimeLocal && eventRec.mDuration == itemRec.mDuration)
					break;
			} else if (eventItemDate != null) {
				try {
					Date itemDate = (Date)itemListItem.mEventArg;
					if (itemDate != null && eventItemDate.compareTo(itemDate) == 0) 
						break;
				} catch (Exception e) {}
			}
			itemListItem = (EventListItem)itemListItem.getSibling();
		}
		if (itemListItem == null)
			itemListItem = (EventListItem)getFirstChild();
		setFocusedChild(itemListItem);
	}	

    public boolean eventKeyDown(char ch, Event evt)
	{
		// Characters below 1 return false without reaching the superclass.
		if (ch < 1)
			return false;
		switch (ch) {
			case ' ' :
				pageDown();
				return true;
			case '@' :
				pageUp();
				return true;
		}
		return super.eventKeyDown(ch, evt);
	}	 

    public boolean eventKeyRepeat(char ch, Event evt)
	{
		if (ch < 1)
			return false;
		switch (ch) {
			case ' ' :
				pageDown();
				return true;
			case '@' :
				pageUp();
				return true;
		}
		return super.eventKeyRepeat(ch, evt);
	}	 
}
