package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.Point;
import danger.ui.ScreenWindow;

public class DayGridView extends EventGridView implements CalendarEvents
{
	Point	mWorkOrigin	= new Point();
	
	DayView mTopView, mBottomView, mCurView;
	DayView mTitleView;
	
	Date mMin = new Date(0);
	Date mMax = new Date(0);
	
	public DayGridView()
	{
		mMax.setUnixTimeLocal(Integer.MAX_VALUE);
	}
	
	public void Init(Date date)
	{
		super.Init(date);
		Layout();
		GotoDate(mStartDate);
	}
	
	public final void Layout()
	{
		// calc date range for the grid
		Date date = new Date(mStartDate);
		int flags = 11;
		int numDays = 3;

		// add day views for each day
		int top = 0;
		DayView last = null;
		int timeOffset = 0;
		for (int i = 0; i < numDays; i++)
		{
			DayView view = new DayView();
			last = view;
			view.setPosition(0, top);
			view.setAcceptFocus(true);
			this.addChild(view);
			view.Init(this, date, timeOffset, flags);
			view.show();
			date.addDays(1);
			// The day views are stacked with a 2-pixel gap between them.
			top += view.getHeight() + 2;
			timeOffset += 360;
		}
		mBottomView = last;
		
		mTopView = (DayView)getFirstChild();
		// The second of the three views is the current day, with one day shown above it and one
		// below.
		mCurView = (DayView)mTopView.getSibling();
		mTitleView = mCurView;
		
		// if this is the day containing the current time, scroll near the current hour
		
		Date now = new Date();
		int hour = 0;
		if(now.getDaysBetween(mCurView.mStartDate) == 0)
		{
			hour = now.getHours();
			// Leaves two hours above the current hour in view. Hours 0 to 4 are used unchanged.
			if(hour > 4) hour -= 2;
		}
		else hour = 7;
		
		setOrigin(0, -(mCurView.getTop() + hour*15));
		setFocusedChild(mCurView);
		mCurView.SelectFirstVisibleCell();
	}

	/**
	 * Rebuilds the event cells and banners and passes the change
	 * on to each day view.
	 */
	public void EventChanged(EventRecord e)
	{
		DayView child = (DayView)getFirstChild();
		// reread events
		UpdateEvents();
		// build a list of events for each event cell view
		CreateEventCells();
		// build the all-day banners
		CreateAllDayBanners(mStartDate.getUnixTimeLocal(), mEndDate.getUnixTimeLocal());
		while(child != null)
		{
			child.EventChanged(e);
			child = (DayView)child.getSibling();
		}
		invalidate();
	}
	
	protected void HandlePostWheel()
	{
		
		/**
		 *  check whether the visible area has moved past the top or
		 *  bottom day view, and if so shift the date range by a day,
		 *  unless the limits of the date range are reached.
		 */
		
		DayView dv = (DayView) getFirstChild();
		getOrigin(mWorkOrigin);
		
		int top = -mWorkOrigin.v;
		
		// scroll the date title
		dv = mTopView;
		while(dv != null)
		{
			int dy = dv.getTop() + dv.getHeight();
			if(dy > top)
			{
				// The title changes only when the first day whose bottom is below the top of the
				// view changes.
				if(mTitleView == null || dv != mTitleView)
				{
					mTitleView = dv;
					((ScreenWindow)getWindow()).setTitle(GetTitle());
				}
				break;
			}
			dv = (DayView)dv.getSibling();
		}
		
		
		dv = mBottomView;
		// The view has scrolled into the last day. The range moves forward one day, so the old
		// bottom day is now shown by mCurView, the second view. Keeping the same pixel offset in
		// it leaves the screen where it was.
		if(dv.getTop() <= top)
		{
			// already have maximum date range? 
			if(mEndDate.getUnixTimeLocal() >= mMax.getUnixTimeLocal() - 86400) return;
			
			int offset = top - dv.getTop();
			// The day views are re-inited by ResetDayViews, so the selection is read first and
			// restored on mCurView afterwards.
			EventRecord realEvent = dv.GetSelectedEvent();
			mStartDate.addDays(1);
			mEndDate.addDays(1);
			ResetDayViews();
			setOrigin(0, -(mCurView.getTop() + offset));
			setFocusedChild(mCurView, true);
			mCurView.SetSelectedEvent(realEvent);
			invalidate();
		}
		else if(mTopView.getTop() + mTopView.getHeight() >= top + getHeight())
		{
			// already have minimum date range? 
			if(mStartDate.getUnixTimeLocal() <= 0) return;

			EventRecord realEvent = mTopView.GetSelectedEvent();

			mStartDate.addDays(-1);
			mEndDate.addDays(-1);
			ResetDayViews();
			setOrigin(0, -(mCurView.getTop() + top));
			setFocusedChild(mCurView, false);
			mCurView.SetSelectedEvent(realEvent);
			invalidate();
		}
	}

	/**
	 * Layout the date range again.
	 * 
	 * keep all settings from previous layout 
	 * except moving the date range. 
	 */
	private final void ResetDayViews()
	{
		// calc date range for the grid
		Date date = new Date(mStartDate);

		// reinit the day view for each day
		DayView dv = mTopView;
		int timeOffset = 0;
		EventRecord realEvent = null;
		// The events are reread below. The moving event is remembered here so that mMoveCell can
		// point to the new cell for the same event.
		if(mMoveCell != null) realEvent = mMoveCell.mEvent;
		
		System.out.println("Calendar: DayView.ResetDayViews called");
		// reread events
		UpdateEvents();
		
		// build a list of events for each event cell view
		CreateEventCells();
		// build the all-day banners
		CreateAllDayBanners(mStartDate.getUnixTimeLocal(), mEndDate.getUnixTimeLocal());
		
		if(realEvent != null)
		{
			realEvent = FindRealEvent(realEvent);
			
			if(realEvent != null)
				mMoveCell = FindEventCell(realEvent);
		}
		
		
		// The views keep their positions and flags; only their dates change.
		while (dv != null) {
			dv.Init(this, date, timeOffset, dv.mFlags);
			dv = (DayView) dv.getSibling();
			date.addDays(1);
			timeOffset += 360;
		}
	}

	public boolean eventWidgetUp(int what, Event event)
	{
		// these keys are handled on key down
		switch(what)
		{
			// These keys were handled on key down, so the matching key up is consumed here and not
			// passed on.
			case -8:
				return true;
			case -6:
				return true;
		}
		return super.eventWidgetUp(what, event);
	}
	
	public boolean eventWidgetDown(int what, Event event)
	{
		// remap these keys and pass them on to the base class
		switch(what)
		{
			case -8:
				event.what = -1;
				super.eventWidgetDown(-1, event);
				return true;
				
			case -6:
				event.type = -7;
				event.what = -1;
				super.eventWidgetUp(-1, event);
				return true;
		}
		return super.eventWidgetDown(what, event);
	}
	
	public void GotoDate(Date date)
	{
		int y = 0;
		
		mTitleView = null;
		
		if(date.getUnixTimeLocal() <= 86400)
		{
			date.setUnixTimeLocal(mMin.getUnixTimeLocal());
			mViewDate = new Date(date);
			date.setTime(0);
			mStartDate = new Date(date);
			Date finish = new Date(date);
			finish.setTime(60*60*24 - 1);
			finish.addDays(3);
			mEndDate = finish;
			y = 0;
			ResetDayViews();
			mTitleView = mTopView;
		}
		else if(date.getUnixTimeLocal() >= mMax.getUnixTimeLocal() - 86400)
		{
			date.setUnixTimeLocal(mMax.getUnixTimeLocal());
			mViewDate = new Date(date);
			date.setTime(0);
			date.addDays(-2);
			mStartDate = new Date(date);
			Date finish = new Date(date);
			finish.setTime(60*60*24 - 1);
			finish.addDays(2);
			mEndDate = finish;
			y = mBottomView.getTop();
			ResetDayViews();
			mTitleView = mBottomView;
		}
		else
		{
			mViewDate = new Date(date);
			date.setTime(0);
			// The range starts the day before the requested date, so that date lands in mCurView,
			// the middle view.
			date.addDays(-1);
			mStartDate = new Date(date);
			Date finish = new Date(date);
			finish.setTime(60*60*24 - 1);
			finish.addDays(3);
			mEndDate = finish;
			y = mCurView.getTop();
			ResetDayViews();
		}
		
		// if this is the day containing the current time, scroll near the current hour
		
		Date now = new Date();
		int hour = 0;
		if(now.getDaysBetween(mCurView.mStartDate) == 0)
		{
			hour = now.getHours();
			if(hour > 4) hour -= 2;
		}
		else hour = 7;
		
		setOrigin(0, -(y + hour*15));
	}

	public void GoNext()
	{
		if(mStartDate.getUnixTimeLocal() < Integer.MAX_VALUE - 60*60*24)
		{
			Date date = new Date(mStartDate);
			date.addDays(2);
			// GotoDate starts the range one day before the given date, so adding 2 days moves the
			// range forward by one.
			GotoDate(date);
			mCurView.SelectFirstVisibleCell();
		}
	}

	public void GoPrevious()
	{
		if(mStartDate.getUnixTimeLocal() >= 60*60*24)
		{
			Date date = new Date(mStartDate);
			// GotoDate starts the range one day before mStartDate, so the range moves back by one
			// day.
			GotoDate(date);
			mCurView.SelectLastVisibleCell();
		}
	}

	public String GetTitle()
	{
		Date date = (mTitleView != null) ? mTitleView.mStartDate :  mCurView.mStartDate;
		return date.getDayString().substring(0,3) + ' ' + date.getShortDateString();
	}

	public void SelectFirstVisibleEvent()
	{
		mCurView.SelectFirstVisibleCell();
	}

	
	
	
	
	
	protected boolean HandleWheelUp(int clicks)
	{
		if (mMoveCell == null)
			return false;
		EventRecord event = mMoveCell.mEvent;
		int startTime0 = event.StartTimeGMT();
		// Each wheel click moves the event by 15 minutes.
		int startTime1 = startTime0 - clicks * 15*60;
		int newTimeTop = GetViewTopTime() + 60*60*1;
		int duration = event.Duration();
		// The event must not end above one hour below the top of the view.
		if (startTime1 + duration < newTimeTop)
			startTime1 = newTimeTop - duration;
		// The event cannot move any further inside the view. The view scrolls, and the event is
		// placed so that it ends one hour below the new top.
		if (startTime1 == startTime0)
		{
			reverseFocusOrScroll(clicks);
			startTime1 = GetViewTopTime() + 60*60*1 - duration;
		}
		if (startTime1 < mMoveStartTimeMin)
			startTime1 = mMoveStartTimeMin;
		if (startTime1 > 0)
		{
			event.StartTimeGMT(startTime1);
			// The limit is in local time. The local start is checked again after setting, and the
			// event is pushed back by the difference.
			if (event.mStartTimeLocal < mMoveStartTimeMin)
				event.StartTimeGMT(event.StartTimeGMT() + (mMoveStartTimeMin - event.mStartTimeLocal));
			EventCellMoved(mMoveCell);
		}
		getWindow().invalidate();
		return true;
	}

	protected boolean HandleWheelDown(int clicks)
	{
		if (mMoveCell == null)
			return false;
		EventRecord event = mMoveCell.mEvent;
		int startTime0 = event.StartTimeGMT();
		int startTime1 = startTime0 + clicks * 15*60;
		int newTimeBottom = GetViewBottomTime();
		if (newTimeBottom < 0)
			newTimeBottom = GetViewTopTime() + this.getHeight()*240;
		newTimeBottom -= 60*60*1;
		if (startTime1 > newTimeBottom)
			startTime1 = newTimeBottom;
		if (startTime1 == startTime0)
		{
			advanceFocusOrScroll(clicks);
			startTime1 = GetViewBottomTime() - 60*60*1;
		}
		if (startTime1 > 0)
		{
			event.StartTimeGMT(startTime1);
			if (event.mStartTimeLocal > mMoveStartTimeMax)
				event.StartTimeGMT(event.StartTimeGMT() - (event.mStartTimeLocal - mMoveStartTimeMax));
			EventCellMoved(mMoveCell);
		}
		getWindow().invalidate();
		return true;
	}
	
	protected void HandlePageUp()
	{
		mCurView.SelectLastVisibleCell();
	}
	
	protected void HandlePageDown()
	{
		mCurView.SelectFirstVisibleCell();
	}
	
	public void EventMoveStart()
	{
		EventCell eventCell = GetSelectedEventCell();
		if (eventCell == null)
			return;
		DayView dayView = (DayView) getFocusedChild();
		EventRecord event = eventCell.mEvent;
		if (event.IsRepeating())
		{
			// repeating events may only be moved within their own day
			mMoveStartTimeMin = event.mStartTimeLocal;
			// Rounds the start down to midnight. For example, a local start of 90000 gives 86400.
			mMoveStartTimeMin -= mMoveStartTimeMin%(60*60*24);
			// Repeating events may only move between midnight and 22:59:59 of their day: 86400 -
			// 7200 + 3540 + 59 = 82799 seconds after midnight.
			mMoveStartTimeMax = mMoveStartTimeMin + 60*60*24 - 2*60*60 + 59*60 + 59;
		}
		else
		{
			mMoveStartTimeMin = Integer.MIN_VALUE;
			mMoveStartTimeMax = Integer.MAX_VALUE;
		}
		mMoveStartTimeGMT = event.StartTimeGMT();
		this.mMoveCell = eventCell;
		this.mMoveCellIndex = dayView.mSelectedCellIndex;
		invalidate();
	}
	
	void EventMoveCancel()
	{
		super.EventMoveCancel();
		// The move may have scrolled past a boundary, so the date range is checked again.
		HandlePostWheel();
	}
	
	void EventMoveFinish()
	{
		super.EventMoveFinish();
		HandlePostWheel();
	}
}
