package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.util.format.StringFormat;

public class WeekGridView extends EventGridView implements Resources
{	
	Date	mMin = new Date(0);		// Range the view date is clamped to
	Date	mMax;					//
		
	public void Init(Date date)
	{	
		// Clamp the date to the supported range.
		
		if(date.getUnixTimeLocal() < mMin.getUnixTimeLocal())
			date.setUnixTimeLocal(mMin.getUnixTimeLocal());
		else if(date.getUnixTimeLocal() > mMax.getUnixTimeLocal())
			date.setUnixTimeLocal(mMax.getUnixTimeLocal());									
			
		super.Init(date);
			
		// Go back to the first day of the week of the start date
		
		mStartDate.addDays(-mStartDate.getDayOfWeek());	
		mStartDate.setTime(0);				// 00:00:00
		
		mEndDate.set(mStartDate);
		mEndDate.setTime((24 * 60 * 60) - 1); 	//23:59:59
		mEndDate.addDays(7);
			
		UpdateEvents();
		CreateEventCells();		
		
		Layout();
	}
	
	// Layout the week grid display.
	public final void Layout()
	{
		Date date = new Date(mStartDate);
		int maxDayLength = 0;
		int minDayLength = 21;
		DayView focusedDay = null;
		
		// Offset by 10 pixels.
		int widthFP = ((getWidth() - (10)) << 16);
		// Compute per-day width in 16.16 fixed point
		widthFP /= 7;
		// Example: width 250 gives 240 / 7 = 34.29, so dayWidth is 34 and the fraction is about
		// 0.29 of a pixel.
		int fractionToAdd = widthFP & 0xffff;
		int fractionSum = fractionToAdd;
		
		int dayWidth = widthFP >> 16;
		int left = 0;
		
		removeAllChildren();
		
		// Create a new DayView per day and position and size them accordingly
		// Width is width / 7 (plus 12 pixels for the first day) plus an extra pixel if the fraction exceeds one.
		for(int i = 0; i < 7; ++i)
		{		
			// At most one pixel carries per day. With 0.29 the sum passes 1.0 on the fourth day,
			// which gets 35 pixels. The sum then restarts at 0.29 and the remainder is dropped.
			int extraPixel = fractionSum >> 16;
			
			DayView day = new DayView();
			day.setPosition(left, 0);
			day.setWidth(dayWidth + ((i == 0) ? 12 : 0) + extraPixel);
			day.setAcceptFocus(false);
			
			left += dayWidth + ((i == 0) ? 12 : 0) + extraPixel;
			
			addChild(day);
			
			if(mViewDate.getDaysBetween(date) == 0)
				focusedDay = day;			
				
			day.Init(this, date, maxDayLength, minDayLength);
			
			date.addDays(1);
			// The first day gets 0 and 21; later days get 360, 720 and so on, with 20.
			maxDayLength += 6*60;
			minDayLength = 20;
			
			// Update the fraction accumulate and reset accordingly.
			if(extraPixel > 0)
			{
				fractionSum = fractionToAdd;
			}
			else
				fractionSum += fractionToAdd;
							
			day.show();
		}
		
		// Falls back to the first day when the view date lies outside the displayed week. Seven
		// children are always added, so this is never null.
		if(focusedDay == null)
			focusedDay = (DayView)getFirstChild();
		focusedDay.setAcceptFocus(true);
		
		// Time of day
		Date now = new Date();
		// Both dates are moved back to the first day of their week, so the test below matches only
		// when today falls in the displayed week.
		now.addDays(-now.getDayOfWeek());
		
		int hours = 7;
		if(now.getDaysBetween(mStartDate) == 0)
		{
			// Scrolls so the current hour sits four hours below the top; for example, 14:00 gives
			// 10. Early hours and other weeks use 7. Each hour is 15 pixels high.
			hours = now.getHours();
			if(hours > 6)
				hours -= 4;
		}
		
		setOrigin(0, -(focusedDay.getTop() + (hours*15)));
		setFocusedChild(focusedDay);		
		focusedDay.SelectFirstVisibleCell();
	}
	

	 
	public String GetTitle()
	{
		return StringFormat.fromRsrc(47, mStartDate.getShortDateString());
	}
	
	public boolean eventWidgetUp(int when, Event ev)
	{
		switch(when)
		{
			// Swallowed; the press is handled in eventWidgetDown.
			case -8:
			case -6:
			{
				return true;
			}
		}
		
		return super.eventWidgetUp(when, ev);
	}
						
	public boolean eventWidgetDown(int when, Event ev)
	{
		switch(when)
		{
			case -8:	
				// The event itself is rewritten to -1 before being passed to the superclass down
				// handler.
				ev.what = -1;
				super.eventWidgetDown(ev.what, ev);
				
				return true;
			
			case -7:	
				// Returns true even when modifier 16 is held or an event is moving, so the
				// superclass never sees these.
				if(!ev.modifierIsActive(16) && !EventIsMoving())
					FocusNextDay();
				return true;
				
			case -6:
				// The event is turned into an up event with -1 and passed to the superclass up
				// handler.
				ev.type = -7;
				ev.what = -1;
				super.eventWidgetUp(ev.what, ev);
				
				return true;
				
			case -5:
				if(!ev.modifierIsActive(16) && !EventIsMoving())
					FocusPreviousDay();
				return true;
		}
		
		return super.eventWidgetDown(when, ev);
	}
	
	private final void FocusNextDay()
	{
		DayView day = (DayView)getFocusedChild();
		
		if(day != null)
		{
			DayView next = (DayView)day.getSibling();
			
			// See if we've reached the end of the current displayed week.
			if(next != null)
			{							
				day.setAcceptFocus(false);
				next.setAcceptFocus(true);
				setFocusedChild(next);
			
				next.SelectFirstVisibleCell();
			
				invalidate();	
			}
			else
			{
				// Go to the next week and reset the focus to the first cell 
				// on the first day.
				((CalendarWindow)getWindow()).GoNext();
				
				// Focus the first day of the next week
				next = (DayView)getFirstChild();
				// Skipped when the first child is still the focused day, so that the focus is not
				// taken off it.
				if(next != null && next != day)
				{
					day.setAcceptFocus(false);
					next.setAcceptFocus(true);
					
					setFocusedChild(next);
					next.SelectFirstVisibleCell();
			
					invalidate();	
				}
			}
		}	
	}
	
	private final void FocusPreviousDay()
	{
		DayView previous = null;
		DayView day = (DayView)getFocusedChild();
		
		if(day != null)
		{
			// Walk through children until we find the currently focused day.
			if(day == ((DayView)getFirstChild()))
			{
				// Go to the previous week and reset the focus to the last cell 
				// on the last day.
				((CalendarWindow)getWindow()).GoPrevious();
				FocusLastDay();
			}
			else for(DayView next = (DayView)getFirstChild();
				next != null;
				 next = (DayView)next.getSibling())
			{
				if(next == day)
				{
					day.setAcceptFocus(false);
					previous.setAcceptFocus(true);
					setFocusedChild(previous);
				
					previous.SelectLastVisibleCell();
				
					invalidate();
					break;
				}
				
				previous = next;
			}	
		}
	}
	
	private final void FocusLastDay()
	{
		DayView previous = null;
		DayView day = (DayView)getFocusedChild();
		
		// Find the last day.
		for(DayView next = (DayView)getFirstChild();
			next != null;
			 previous = next, next = (DayView)next.getSibling()) { }
		
		if(previous != null)
		{
			day.setAcceptFocus(false);
			previous.setAcceptFocus(true);
			setFocusedChild(previous);
		
			previous.SelectLastVisibleCell();
		
			invalidate();
		}		
	}
	
	public void GotoDate(Date date)
	{
		GotoWeek(date, true);
	}
	
		// Change the current view to the week containing the given date.
	void GotoWeek(Date date, boolean adjustFocus)
	{
		// Clamp the date to the supported range.
		if(date.getUnixTimeLocal() < mMin.getUnixTimeLocal())
			date.setUnixTimeLocal(mMin.getUnixTimeLocal());
		else if(date.getUnixTimeLocal() > mMax.getUnixTimeLocal())
			date.setUnixTimeLocal(mMax.getUnixTimeLocal());	

		// Captured before date is moved back to the start of the week; it picks which day gets the
		// focus.
		int dayOfWeek = date.getDayOfWeek();

		mViewDate = new Date(date);
		
		date.addDays(-date.getDayOfWeek());
		date.setTime(0);
			
		// A copy is needed because date keeps advancing in the loop below, and GoNext and
		// GoPrevious pass mStartDate itself in.
		mStartDate = new Date(date);
		
		Date end = new Date(mStartDate);
		end.setTime((24 * 60 * 60) - 1); 	//23:59:59
		end.addDays(7);
		mEndDate = end;
		
		UpdateEvents();
		CreateEventCells();
		
		DayView day = (DayView)getFirstChild();
		int i = 0;
		
		DayView oldDay = (DayView)getFocusedChild();
		
		// The existing DayView children are reused and only their dates change; no layout is done
		// here.
		while(day != null)
		{
			day.SetStartDate(date);
			date.addDays(1);
			
			if(adjustFocus && (dayOfWeek == i))
			{
				oldDay.setAcceptFocus(false);
				day.setAcceptFocus(true);
				setFocusedChild(day);
			
				day.SelectFirstVisibleCell();
			}
				
			++i;
			day = (DayView)day.getSibling();
		}
	}
		
	public void GoNext()
	{
		// Uses the same limit as mMax.
		if(mStartDate.getUnixTimeLocal() < 2146878847)
		{
			mStartDate.addDays(7);
			GotoWeek(mStartDate, false);
		}
	}
	
	public void GoPrevious()
	{
		// 604800 seconds is one week, so moving back seven days never goes below zero; the value
		// equals mMin.
		if(mStartDate.getUnixTimeLocal() >= 604800)
		{
			mStartDate.addDays(-7);
			GotoWeek(mStartDate, false);
		}
	}
	
	protected boolean HandleWheelUp(int incrementInMinutes)
	{
		int newStartTime;
				
		if(mMoveCell == null)
			return false;

		// Decrement by the number of fifteen minute cells and stay at or above the minimum.
		newStartTime = mMoveCell.mEvent.mStartTimeLocal - incrementInMinutes*(60*15);				
		
		if(newStartTime < mMoveStartTimeMin)
			newStartTime = mMoveStartTimeMin;
		

		if(newStartTime != mMoveCell.mEvent.mStartTimeLocal)
		{
			// The GMT start moves by the same delta as the local start, keeping the two in step.
			mMoveCell.mEvent.StartTimeGMT(mMoveCell.mEvent.StartTimeGMT() + (newStartTime - mMoveCell.mEvent.mStartTimeLocal));
			EventCellMoved(mMoveCell);
			
			// At the top, scroll
			if(newStartTime == mMoveStartTimeMin || !IsCellVisible(mMoveCell, 10))
				offsetOrigin(incrementInMinutes*15);					
		}
		// Always scroll
		else				
			offsetOrigin(incrementInMinutes*15);		
			
		// Force invalidation of the window.
		getWindow().invalidate();
		return true;
	}
	
	protected boolean HandleWheelDown(int incrementInMinutes)
	{
		int newStartTime;
				
		if(mMoveCell == null)
			return false;

		// Increment by the number of fifteen minute cells and stay at or below the maximum.
		newStartTime = mMoveCell.mEvent.mStartTimeLocal + incrementInMinutes*(60*15);				
		
		if(newStartTime > mMoveStartTimeMax)
			newStartTime = mMoveStartTimeMax;
		

		if(newStartTime != mMoveCell.mEvent.mStartTimeLocal)
		{
			mMoveCell.mEvent.StartTimeGMT(mMoveCell.mEvent.StartTimeGMT() + (newStartTime - mMoveCell.mEvent.mStartTimeLocal));
			EventCellMoved(mMoveCell);
			
			// Scroll if the cell is no longer visible
			if(!IsCellVisible(mMoveCell, 10))
				offsetOrigin(-incrementInMinutes*15);					
		}
		// Always scroll
		else				
			offsetOrigin(-incrementInMinutes*15);		
			
		// Force invalidation of the window.
		getWindow().invalidate();
		return true;
	}
	
	protected void HandlePageUp()
	{
		try
		{
			// With no focused day this is null, and the catch turns page up into a no-op.
			DayView day = (DayView)getFocusedChild();
			day.SelectLastVisibleCell();
		}
		catch (NullPointerException e)
		{
		}
	}
	
	protected void HandlePageDown()
	{
		try
		{
			DayView day = (DayView)getFocusedChild();
			day.SelectFirstVisibleCell();
		}
		catch (NullPointerException e)
		{
		}
	}
	
	public WeekGridView()
	{
		mMin.setUnixTimeLocal(604800);
		mMax = new Date(0);
		mMax.setUnixTimeLocal(2146878847);
	}

	
 }
