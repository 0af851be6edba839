/*
 * Lists the events from today's midnight to the end of the mDays-th day, in
 * Calendar.GetEventRange's order, with a heading item before each day's first event. Init must set
 * mDays before UpdateDisplay, which reads it for the range.
 */
package apps.calendar;

import danger.internal.Date;
import danger.ui.Pen;

import java.util.Vector;

/** The events of today and the next days, under a heading for each day that has some. */
public class UpcomingView extends EventListView
{
	int mDays;

	public void Init(int days)
	{
		mDays = days;
		UpdateDisplay();
		SelectFirstVisibleEvent();
	}

	protected void UpdateDisplay()
	{
		EventRecord selected = GetSelectedEvent();
		Date start = new Date();
		start.setTime(0);
		Date end = new Date(start);
		// The end is the last second of the final day: with mDays 1, today 0 to 86399.
		end.addDays(mDays - 1);
		end.setTime(86399);
		Vector events = Calendar.GetEventRange(start, end, Category());

		removeAllChildren();
		int top = 0;
		// No day count is this value, so the first event gets a heading.
		int day = Integer.MIN_VALUE;
		for (int i = 0; i < events.size(); i++)
		{
			EventRecord e = (EventRecord) events.elementAt(i);
			Date date = e.StartDate();
			// A negative day count from start is clamped to start, so such an event goes under
			// start's heading.
			if (date.getDaysBetween(start) < 0)
				date = start;
			if (date.getDaysBetween(start) != day)
			{
				day = date.getDaysBetween(start);
				EventListItem heading = new EventListItem(date);
				heading.SetEvent(Calendar.mMe, 35, 30, date);
				top = AddItem(heading, top);
			}
			EventListItem item = new EventListItem(e, EventListItem.kFlag_ShowTime);
			item.SetEvent(Calendar.mMe, 10, 0, e);
			top = AddItem(item, top);
		}
		FitContent();
		if (selected != null)
			Select(selected);
		else
			setFocusedChild(getFirstChild());
		invalidate();
	}

	final int AddItem(EventListItem item, int top)
	{
		item.setPosition(0, top);
		addChild(item);
		item.show();
		return top + item.getHeight();
	}

	public void SelectFirstVisibleEvent()
	{
		setFocusedChild(getFirstChild());
	}

	public String GetTitle()
	{
		return Calendar.GetAppString(48);
	}

	public void paint(Pen p)
	{
		super.paint(p);
		if (getFirstChild() == null)
			DrawMessage(p, new int[] { Resources.kStr_NoUpcomingToday, Resources.kStr_NoUpcoming });
	}
}
