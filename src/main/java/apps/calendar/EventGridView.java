package apps.calendar;

import danger.app.Event;
import danger.internal.Date;

import java.util.Vector;

/**
 * A grid of DayViews over [mStartDate, mEndDate]: the events of the range, a cell for each timed
 * one (15 pixels an hour, 360 a day, counted from mStartDate's midnight) and a banner for each
 * all-day one. An event is moved by the wheel between EventMoveStart and EventMoveFinish (the
 * wheel click) or EventMoveCancel (Back).
 */
public abstract class EventGridView extends EventView
{
	Date mStartDate;
	Date mEndDate;
	Date mViewDate;
	Vector mEvents = new Vector();
	EventCell[] mEventCells;
	int mCellCount;
	EventBannerCell[] mAllDayBanners;

	EventCell mMoveCell;
	int mMoveCellIndex;
	int mMoveStartTimeGMT;
	int mMoveStartTimeMin;
	int mMoveStartTimeMax;

	static final int kSecondsPerPixel = 240;
	static final int kMinCellHeight = 8;

	public void Init(Date date)
	{
		mViewDate = new Date(date);
		mStartDate = new Date(date);
		mEndDate = new Date(date);
	}

	// Reads the events of the range again.
	void UpdateEvents()
	{
		mEvents.removeAllElements();
		Calendar.GetEventRange(mEvents, mStartDate, mEndDate, Category());
	}

	// A cell for each timed event, in start order; events that overlap share the width.
	void CreateEventCells()
	{
		Vector cells = new Vector();
		for (int i = 0; i < mEvents.size(); i++)
		{
			EventRecord e = (EventRecord) mEvents.elementAt(i);
			if (e.Type() != 2)
			{
				EventCell cell = new EventCell(e);
				PlaceCell(cell);
				cells.addElement(cell);
			}
		}
		mEventCells = new EventCell[cells.size()];
		cells.copyInto(mEventCells);
		mCellCount = mEventCells.length;
		LayoutColumns();
	}

	private void PlaceCell(EventCell cell)
	{
		cell.mTop = (cell.mEvent.mStartTimeLocal - mStartDate.getUnixTimeLocal()) / kSecondsPerPixel;
		cell.mBottom = cell.mTop + Math.max(cell.mEvent.mDuration / kSecondsPerPixel, kMinCellHeight);
	}

	// Each run of overlapping cells is split into columns, a cell in the first column free.
	private void LayoutColumns()
	{
		int start = 0;
		while (start < mCellCount)
		{
			int end = start + 1;
			int bottom = mEventCells[start].mBottom;
			while (end < mCellCount && mEventCells[end].mTop < bottom)
			{
				bottom = Math.max(bottom, mEventCells[end].mBottom);
				end++;
			}
			int[] columnBottoms = new int[end - start];
			int[] columns = new int[end - start];
			int columnCount = 0;
			for (int i = start; i < end; i++)
			{
				int c = 0;
				while (c < columnCount && columnBottoms[c] > mEventCells[i].mTop)
					c++;
				if (c == columnCount)
					columnCount++;
				columnBottoms[c] = mEventCells[i].mBottom;
				columns[i - start] = c;
			}
			for (int i = start; i < end; i++)
			{
				mEventCells[i].mLeft = (columns[i - start] << 16) / columnCount;
				mEventCells[i].mRight = ((columns[i - start] + 1) << 16) / columnCount;
			}
			start = end;
		}
	}

	// A banner for each all-day event that overlaps [startLocal, endLocal]; null when none.
	void CreateAllDayBanners(int startLocal, int endLocal)
	{
		Vector banners = new Vector();
		for (int i = 0; i < mEvents.size(); i++)
		{
			EventRecord e = (EventRecord) mEvents.elementAt(i);
			if (e.Type() == 2 && e.mStartTimeLocal <= endLocal && e.mStartTimeLocal + e.mDuration > startLocal)
				banners.addElement(new EventBannerCell(e));
		}
		mAllDayBanners = null;
		if (banners.size() > 0)
		{
			mAllDayBanners = new EventBannerCell[banners.size()];
			banners.copyInto(mAllDayBanners);
		}
	}

	public void EventChanged(EventRecord e)
	{
		UpdateEvents();
		CreateEventCells();
		CreateAllDayBanners(mStartDate.getUnixTimeLocal(), mEndDate.getUnixTimeLocal());
		for (DayView dv = (DayView) getFirstChild(); dv != null; dv = (DayView) dv.getSibling())
			dv.EventChanged(e);
		invalidate();
	}

	final DayView FocusedDay()
	{
		return (DayView) getFocusedChild();
	}

	EventCell GetSelectedEventCell()
	{
		DayView dv = FocusedDay();
		return dv == null ? null : dv.GetSelectedEventCell();
	}

	public EventRecord GetSelectedEvent()
	{
		DayView dv = FocusedDay();
		return dv == null ? null : dv.GetSelectedEvent();
	}

	// The selected event's start, else the focused day at the present hour.
	public Date GetSelectedDate()
	{
		EventRecord e = GetSelectedEvent();
		if (e != null)
			return e.StartDate();
		DayView dv = FocusedDay();
		Date d = new Date(dv != null ? dv.mStartDate : mViewDate);
		d.setTime(new Date().getTime());
		return d;
	}

	public boolean IsSelectionVisible()
	{
		DayView dv = FocusedDay();
		return dv != null && dv.IsSelectionVisible();
	}

	public void SelectFirstVisibleEvent()
	{
		DayView dv = FocusedDay();
		if (dv != null)
			dv.SelectFirstVisibleCell();
	}

	public String GetTitle() { return mStartDate.getShortDateString(); }

	// The local time at the top and at the bottom of what is in sight; -1 past the grid's days.
	int GetViewTopTime() { return TimeAt(getOriginY()); }

	int GetViewBottomTime() { return TimeAt(getOriginY() + getHeight()); }

	private int TimeAt(int y)
	{
		for (DayView dv = (DayView) getFirstChild(); dv != null; dv = (DayView) dv.getSibling())
		{
			if (y < dv.getTop() + dv.getHeight())
				return dv.mStartDate.getUnixTimeLocal() + Math.max(0, y - dv.getTop() - dv.mCellTop) * kSecondsPerPixel;
		}
		return -1;
	}

	boolean IsCellVisible(EventCell cell, int margin)
	{
		DayView dv = FocusedDay();
		return dv != null && dv.IsCellVisible(cell, margin);
	}

	// moving

	public boolean EventIsMoving() { return mMoveCell != null; }

	// Repeating events move within their own day only.
	public void EventMoveStart()
	{
		EventCell cell = GetSelectedEventCell();
		if (cell == null)
			return;
		EventRecord event = cell.mEvent;
		if (event.IsRepeating())
		{
			mMoveStartTimeMin = event.mStartTimeLocal - Math.floorMod(event.mStartTimeLocal, 86400);
			mMoveStartTimeMax = mMoveStartTimeMin + 86400 - 2 * 3600 + 59 * 60 + 59;
		}
		else
		{
			mMoveStartTimeMin = Integer.MIN_VALUE;
			mMoveStartTimeMax = Integer.MAX_VALUE;
		}
		mMoveStartTimeGMT = event.StartTimeGMT();
		mMoveCell = cell;
		mMoveCellIndex = FocusedDay().mSelectedCellIndex;
		invalidate();
	}

	// The event goes back where it was.
	void EventMoveCancel()
	{
		EventRecord event = mMoveCell.mEvent;
		mMoveCell = null;
		event.StartTimeGMT(mMoveStartTimeGMT);
		EventChanged(null);
	}

	// The event stays where the wheel put it; an occurrence moves its whole series by as much.
	void EventMoveFinish()
	{
		EventRecord event = mMoveCell.mEvent;
		mMoveCell = null;
		int delta = event.StartTimeGMT() - mMoveStartTimeGMT;
		if (delta == 0)
		{
			EventChanged(null);
			return;
		}
		if (event.mRootEvent != null)
		{
			EventRecord root = event.mRootEvent;
			event.StartTimeGMT(mMoveStartTimeGMT);
			root.StartTimeGMT(root.StartTimeGMT() + delta);
			event = root;
		}
		sendEventToWindow(new Event(60, 0, 0, event));
	}

	// The moved cell takes its event's new place; the cells stay in start order.
	void EventCellMoved(EventCell cell)
	{
		PlaceCell(cell);
		for (int i = 1; i < mCellCount; i++)
		{
			EventCell c = mEventCells[i];
			int j = i;
			while (j > 0 && mEventCells[j - 1].mEvent.mStartTimeLocal > c.mEvent.mStartTimeLocal)
			{
				mEventCells[j] = mEventCells[j - 1];
				j--;
			}
			mEventCells[j] = c;
		}
		LayoutColumns();
		for (DayView dv = (DayView) getFirstChild(); dv != null; dv = (DayView) dv.getSibling())
		{
			dv.UpdateCellIndices();
			if (dv == FocusedDay())
				dv.mSelectedCellIndex = dv.GetCellIndex(cell);
		}
		invalidate();
	}

	// The event of the grid's range that is e or the same occurrence of e's series.
	EventRecord FindRealEvent(EventRecord e)
	{
		int uid = e.mRootEvent != null ? e.mRootEvent.mUID : e.mUID;
		for (int i = 0; i < mEvents.size(); i++)
		{
			EventRecord r = (EventRecord) mEvents.elementAt(i);
			if (r == e || (r.EqualsRootUID(uid) && r.mStartTimeLocal == e.mStartTimeLocal))
				return r;
		}
		return null;
	}

	EventCell FindEventCell(EventRecord e)
	{
		for (int i = 0; i < mCellCount; i++)
		{
			if (mEventCells[i].mEvent == e)
				return mEventCells[i];
		}
		return null;
	}

	// hooks for the subclasses
	protected boolean HandleWheelUp(int clicks) { return false; }

	protected boolean HandleWheelDown(int clicks) { return false; }

	protected void HandlePageUp() {}

	protected void HandlePageDown() {}

	protected void HandlePostWheel() {}

	public boolean eventWidgetDown(int what, Event e)
	{
		switch (what)
		{
		case -1:
			if (!HandleWheelDown(e.getWheelCount()))
				super.eventWidgetDown(what, e);
			HandlePostWheel();
			return true;
		case -5:
		case -7:
			// Left and Right go to the day before or after (the week view moves its focus itself)
			if (!e.modifierIsActive(16) && !EventIsMoving())
			{
				if (what == -5)
					((CalendarWindow) getWindow()).GoPrevious();
				else
					((CalendarWindow) getWindow()).GoNext();
			}
			return true;
		case -2:
			if (EventIsMoving())
			{
				EventMoveFinish();
				return true;
			}
			break;
		}
		return super.eventWidgetDown(what, e);
	}

	public boolean eventWidgetUp(int what, Event e)
	{
		switch (what)
		{
		case -1:
			if (!HandleWheelUp(e.getWheelCount()))
				super.eventWidgetUp(what, e);
			HandlePostWheel();
			return true;
		case -3:
			if (EventIsMoving())
			{
				EventMoveCancel();
				return true;
			}
			break;
		}
		return super.eventWidgetUp(what, e);
	}

	// Space pages down and '@' up.
	public boolean eventKeyDown(char c, Event e)
	{
		switch (c)
		{
		case ' ':
			pageDown();
			HandlePageDown();
			HandlePostWheel();
			return true;
		case '@':
			pageUp();
			HandlePageUp();
			HandlePostWheel();
			return true;
		}
		return super.eventKeyDown(c, e);
	}
}
