/*
 * Shows a year as twelve month calendars in a grid of four rows and three columns, and turns focus
 * moves and selections into window events. Init removes any old children, builds the grid for the
 * given date's year and focuses that date's month. SetYear only relabels the views Init created.
 * Moving focus past the first or last row calls the CalendarWindow's GoNext or GoPrevious, then
 * refocuses the wrapped month through mMonthViews. A super-focus event from any month sends
 * GetSelectedDate to the window as event 42, the same event type GotoDate sends with a given date.
 */
package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.Layout;
import danger.ui.MonthView;
import danger.ui.View;

// Display a scrollable year of month calendars. Moving beyond the first or last
// month causes the current year to increment/decrement

public class YearView extends EventView implements CalendarEvents
{
	/**
	 * Indexed by month minus one; filled row by row in Init and read by every focus move.
	 */
	MonthView[] mMonthViews = new MonthView[12];
	
	int	mYear = 0;
	int	mMin = 1970;
	int	mMax = 2038;
	
	/**
	 * Event type the month views raise on super focus; receiveEvent turns it into a date event for
	 * the window.
	 */
	static final int kEvent_MonthSuperFocus = 100;
	
	public YearView()
	{
		setAcceptFocus(true);
	}
	
	public final void Init(Date date)
	{
		int width = getWidth()/3;
		// In 16.16 fixed point the height is about 0.615 of the width: a width of 100 gives
		// 4033000 >> 16 = 61.
		int height = ((40330*width)>>16);
		
		MonthView view = null;
		
		// One event object is shared by all twelve month views.
		Event event = new Event(42, 0, 45, null);
		
		int row = 0;
		int i = 0;
		
		mYear = date.getYear();
		
		// Remove the current month views.
		View child = getFirstChild(); 
		
 		while(child != null)
		{
			removeChild(child);
			child = getFirstChild();
		}
		
		// These minimums apply after the height was derived from the unclamped width, so a view
		// 180 pixels wide gives width 60 and height 36, which become 78 and 50.
		if(width < 78)
			width = 78;
		
		if(height < 50)
			height = 50;
		
		// Row steps by three, giving four rows of three months; i runs from 1 to 12 as the month
		// number.
		for(row = 0; row < 12; row += 3)
		{
			++i;
			
			view = new MonthView(i, mYear);
			mMonthViews[row] = view;
			view.setTitle(Date.getMonthString(i).toUpperCase());
			view.setEvent(event);
			view.setSuperFocusEvent(this, kEvent_MonthSuperFocus);
			view.setSize(width, height);
			// Only the first month of a row is placed absolutely; the other two sit to its right
			// at its top.
			view.setPosition(0, (row/3)*height);
			addChild(view);
			view.show();			
			
			++i;
			
			view = new MonthView(i, mYear);
			mMonthViews[row + 1] = view;
			view.setTitle(Date.getMonthString(i).toUpperCase());
			view.setEvent(event);
			view.setSuperFocusEvent(this, kEvent_MonthSuperFocus);
			view.setSize(width, height);
			Layout.positionToRight(view, mMonthViews[row], mMonthViews[row].getTop(), 0);
			addChild(view);
			view.show();
			
			++i;
			
			view = new MonthView(i, mYear);
			mMonthViews[row + 2] = view;
			view.setTitle(Date.getMonthString(i).toUpperCase());
			view.setEvent(event);
			view.setSuperFocusEvent(this, kEvent_MonthSuperFocus);
			view.setSize(width, height);
			Layout.positionToRight(view, mMonthViews[row + 1], mMonthViews[row].getTop(), 0);
			addChild(view);
			view.show();
		}
		
		// getMonth is 1-based, matching the month numbers passed to MonthView.
		setFocusedChild(mMonthViews[date.getMonth() - 1]);
	}

	public final void SetYear(int year)
	{
		try
		{		
			for(int i = 0, length = mMonthViews.length; i < length; ++i)
			{
				MonthView view = mMonthViews[i];
				
				view.setMonthAndYear(i + 1, year);
				view.invalidate();
			}
			
			// Set only after every view accepted the year; if any view throws, the exception is
			// swallowed and mYear keeps its old value.
			mYear = year;
		}
		catch (Exception e)
		{
		}		
	}
					
	public Date GetSelectedDate()
	{
		Date date = new Date();			// Current day to compare against.
		
		// With no focused month these defaults give January 1 of mYear.
		int month = 1;
		int day = 1;
		
		try
		{
			MonthView view = (MonthView)getFocusedChild();
			Date selected = view.getDate();
			
			month = selected.getMonth();
			day = selected.getDay();
	
			// If today is not the 1st and the focused month is the current month, today's day
			// wins: today the 15th gives day 15.
			if(date.getDay() != 1)
			{
				if((date.getYear() == selected.getYear()) && (date.getMonth() == month))
					day = date.getDay();		
			}										
		}	
		catch (Exception e)
		{
		}

		// The year comes from mYear, not the selected date, and the time is set to noon.
		date = new Date(mYear, month, day);
		date.setHours(12);
		
		return date;
	}
	
	// Send the specified date to the calendar window for distribution.
	public final void GotoDate(Date date)
	{	
		sendEventToWindow(new Event(42, 0, 0, date));
	}

	public void GoNext()
	{
		// Years stay within 1970 to 2038.
		if(mYear < 2038)
			SetYear(mYear + 1);
	}
	
	public void GoPrevious()
	{
		if(mYear > 1970)
			SetYear(mYear - 1);
	}
	
	public String GetTitle()
	{
		return String.valueOf(mYear);
	}

	public final int GetYear()
	{
		return mYear;
	}
	
	private final void DimOtherMonths()
	{
		try
		{
			for(int i = 0, length = mMonthViews.length; i < length; ++i)
			{
				MonthView view = mMonthViews[i];
				View focused = getFocusedChild();

				if(view != focused)
					view.disable();
			}
			
			invalidate();
		}
		catch (Exception e)
		{
		}		
	}
	
	private final void RestoreDimmedMonths()
	{
		try
		{
			for(int i = 0, length = mMonthViews.length; i < length; ++i)
					mMonthViews[i].enable();
			
			invalidate();
		}
		catch (Exception e)
		{
		}
		
	}
	
	public boolean receiveEvent(Event theEvent)
	{
		switch(theEvent.type)
		{
			case kEvent_MonthSuperFocus:
				sendEventToWindow(new Event(null, 42, 0, 0, GetSelectedDate()));
				return true;
			
		}
		return super.receiveEvent(theEvent);
	}
	
	public boolean eventKeyDown(char what, Event ev)
	{
		// char is unsigned, so only the zero character is rejected here.
		if(what < 1)
			return false;
			
		switch(what)
		{
			case ' ':
				pageDown();
				return true;
			
			case '@':
				pageUp();
				return true;
		}
				
		return super.eventKeyDown(what, ev);
	}
	
	public boolean eventKeyRepeat(char what, Event ev)
	{
		if(what < 1)
			return false;
			
		switch(what)
		{
			case ' ':
				pageDown();
				return true;
			
			case '@':
				pageUp();
				return true;
		}
				
		return super.eventKeyRepeat(what, ev);
	}
	
	// Move the focus between months, wrapping into the adjacent year.
	public boolean eventWidgetDown(int when, Event theEvent)
	{
		switch(when)
		{
			// Down one row of months.
			case -8:
				// index is the 1-based month; October (10) fails 13 <= 12, so after GoNext index
				// 10 - 12 + 3 - 1 = 0 focuses January.
				int index = ((MonthView)getFocusedChild()).getDate().getMonth();
			
				// In the same year.
				if(index + 3 <= 12)
					setFocusedChild(mMonthViews[index + 3 - 1]);
				// Wrap to the next year.
				else
				{
					((CalendarWindow)getWindow()).GoNext();
					setFocusedChild(mMonthViews[index - 12 + 3 - 1]);				
				}
				keepRectInView(getFocusedChild(), getFocusedChild().getBounds());
				return true;
				
			case -7:
			case -5:			
				// With modifier 16 held, the sideways move is reported as unhandled.
				if(theEvent.modifierIsActive(16))
					return false;
			
				break;
				
			// Up one row of months.
			case -6:	
				// February (2) fails 2 - 3 >= 1, so after GoPrevious index 2 + 12 - 3 - 1 = 10
				// focuses November.
				index = ((MonthView)getFocusedChild()).getDate().getMonth();
			
				// In the same year.
				if(index - 3 >= 1)
					setFocusedChild(mMonthViews[index - 3 - 1]);
				// Wrap to the previous year.
				else
				{
					((CalendarWindow)getWindow()).GoPrevious();
					setFocusedChild(mMonthViews[index + 12 - 3 - 1]);				
				}
				keepRectInView(getFocusedChild(), getFocusedChild().getBounds());
				return true;
								
			case -1:
				// Only leaving the last focusable month advances the year; other cases go to the
				// superclass.
				if(getFocusedChild() == getLastFocusableChild())
				{				
					// Go to the next year
					((CalendarWindow)getWindow()).GoNext();
				
					// Set the focus to the first month view.
					setFocusedChild(mMonthViews[0]);
		
					// Reset origin to the top of the first month view.
					setOrigin(-mMonthViews[0].getTop() + 1);
				
					return true;
				}
				break;					
		}
		
		return super.eventWidgetDown(when, theEvent);
	}

	public boolean eventWidgetUp(int when, Event theEvent)
	{
		switch(when)
		{						
			case -1:
				// Mirror of the down case: leaving the first focusable month goes back a year and
				// focuses December.
				if(getFocusedChild() == getFirstFocusableChild())
				{				
					// Go to the previous year
					((CalendarWindow)getWindow()).GoPrevious();
				
					// Set the focus to the last month view.
					setFocusedChild(mMonthViews[11]);
		
					// Reset origin to the top of the last month view.
					setOrigin(-mMonthViews[11].getTop() + 1);
				
					return true;
				}
				break;
		}
		
		return super.eventWidgetUp(when, theEvent);
	}
 }
