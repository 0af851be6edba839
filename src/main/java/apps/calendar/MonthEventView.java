/*
 * Draws one month as a grid of day cells under a row of weekday labels, keeps a selected day, and
 * marks each day that has an event. GotoDate and GotoMonth set the shown month, resize the per-day
 * flag array and call UpdateEvents to fill it, so paint depends on that having run first. Key,
 * wheel and widget events move the selection through Increment and Decrement, which hand a new
 * date to the window when the selection leaves the month, and SelectDay sends the chosen date to
 * the window.
 */
package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.Font;
import danger.ui.Pen;

import java.util.Vector;

public class MonthEventView
extends EventView
	implements CalendarEvents
{
	/**
	 * One entry per day of the shown month, at index day - 1; 1 means at least one event overlaps
	 * that day. GotoMonth reallocates it before UpdateEvents fills it.
	 */
	int[]	dayEventFlags;
	/**
	 * First day of the shown month at time 0; set through GotoMonth.
	 */
	Date	mStartDate;
	/**
	 * Last second of the last day of the shown month; the upper bound of the event query.
	 */
	Date	mEndDate;
	/**
	 * Scratch date reused by Increment and Decrement to build the neighbouring month.
	 */
	Date	mWorkDate;
	/**
	 * Bounds that GotoMonth clamps any requested date into, in local Unix seconds.
	 */
	Date	mMin;
	Date	mMax;
	/**
	 * Selected day of month, 1-based; GotoMonth caps it at the month's length.
	 */
	int		mFocusDay;
	int		mDayCount;
	int		mHeaderHeight;
	
	public MonthEventView()
	{
		mHeaderHeight  = Font.findBoldSystemFont().getAscent() + 4;
		mWorkDate = new Date(0, null);
		mMin = new Date(0);
		mMax = new Date(0);
		// 0x7fffffff is the largest positive 32-bit int, so the upper clamp is the latest time a
		// signed 32-bit seconds value can hold.
		mMax.setUnixTimeLocal(0x7fffffff);
	}

	public void Init(Date date)
	{
		GotoDate(new Date(date));
	}
	
	public void paint(Pen pen)
	{
		int		cellX;
		int		cellY;
		int		cellBottom;
		int		day = 1;
		int		focusDay = mFocusDay;
		int		daysInMonth;
		int		rowCount;
		int		rowHeight;
		int		height, width;
		Font	bodyFont = Font.findBoldSystemFont();
		boolean focused = isFocused();
		boolean todayFlag;
		int		fontHeight, leftMargin, topMargin, baseline;
		int		day_of_week = mStartDate.getDayOfWeek();
		Date	today = new Date();
		int		todayDay = -1;
	
		width = getWidth();
		height = getHeight();
		// Adding the blank cells before day 1 gives the cells needed: a 31-day month whose first
		// day has day-of-week 5 needs 36 cells, so rowCount = 5 + 1 = 6. The offset is removed
		// again afterwards.
		daysInMonth = mStartDate.getDaysInMonth() + day_of_week;
		rowCount = (daysInMonth / 7) + ((daysInMonth % 7) > 0 ? 1 : 0);
		daysInMonth -= day_of_week;
	
		topMargin = mHeaderHeight;
		fontHeight = bodyFont.getAscent();
		baseline = fontHeight;
	
		pen.setFont(bodyFont);
		pen.setColor(mStyle.getBackgroundColor(false));
		pen.fillRect(0, 0, width + 1, height + 1);
		// Row height is kept in 16.16 fixed point so fractional pixels add up across rows; cellY
		// advances in the same units and is shifted right by 16 to get a pixel row.
		rowHeight = (((height - topMargin) << 16) / rowCount);
		// Center the seven columns: half of the leftover pixels go to the left
		leftMargin = (width % 7) >> 1;
		// For a 240-pixel view, leftMargin = 1 and each column is 34 pixels wide.
		width = width / 7;
	
		cellX = leftMargin;
		cellY = 0;
			
		for (day = 0; day < 7; day++, cellX += width)
		{
			String	weekDayStr;
			int		dayWidth;
	
			weekDayStr = Date.getShortDayString(day);
			dayWidth = bodyFont.getWidth(weekDayStr);
			pen.setColor(0x5868B0);
			pen.fillRect(cellX + 1, cellY, cellX + width - 1, cellY + mHeaderHeight - 2);
			pen.setColor(mStyle.getLabelColor(true));
			// Weekday names are right-aligned in their column, one pixel in from its edge.
			pen.drawText(cellX + width - bodyFont.getWidth(weekDayStr) - 1, cellY + fontHeight, weekDayStr);
			}
		
		day = 1;
		todayDay = -1;
		// todayDay stays -1 unless the shown month is the current one, so then no cell matches it.
		if (mStartDate.getYear() == today.getYear() && mStartDate.getMonth() == today.getMonth())
			todayDay = today.getDay();
	
		// The first row starts at the column of day 1; day_of_week is reset to 0 after that row so
		// later rows start at column 0.
		cellX = leftMargin + (day_of_week * width);
		cellY = topMargin << 16;
				
		for (int week = 0; week < rowCount; week++)
		{
			if (day > daysInMonth)
				break;
			for (int d = day_of_week; d < 7; d++)
			{
				if (day > daysInMonth)
					break;
				focused = false;
		
				if (day == focusDay)
					focused = true;

				// todayFlag holds only when the selected day is also today; that cell gets an
				// outline and today's text colour over the selection fill.
				todayFlag = focused && (day == todayDay);
					
				cellBottom = cellY >> 16;
	
				if (focused)
				{
					// Prompt color for selection
					pen.setColor(0x1c48);
					pen.fillRect(cellX, cellBottom, cellX + width, cellBottom + (rowHeight >> 16));
					}
				else if (day == todayDay)
				{
					pen.setColor(Calendar.CurrentDayColor());
					pen.fillRect(cellX, cellBottom, cellX + width, cellBottom + (rowHeight >> 16));
					}
	
				if (todayFlag)
				{
					pen.setColor(Calendar.CurrentDayColor());
					pen.drawRect(cellX + 1, cellBottom + 1, cellX + width, cellBottom + (rowHeight >> 16));
					}	
					
				pen.setColor(todayFlag ? Calendar.CurrentDayColor() : mStyle.getLabelColor(focused));
					
				pen.drawText(cellX + 3, cellBottom + baseline + 2, String.valueOf(day));

				pen.setColor(0x9CAEFF);
				pen.drawLine(cellX, cellBottom, cellX + width - 2, cellBottom);
				pen.drawLine(cellX, cellBottom, cellX, cellBottom + (rowHeight >> 16) - 2);
				
				// The marker is a 4-pixel square in the cell's lower-right corner; moving
				// cellBottom to the bottom edge is harmless because it is recomputed for each
				// cell.
				if (dayEventFlags[day-1] == 1)
				{
					cellBottom += (rowHeight >> 16);
					pen.setColor(todayFlag ? Calendar.CurrentDayColor() : mStyle.getTextColor(focused));
					pen.fillRect(cellX + width - 6, cellBottom - 6, cellX + width - 2, cellBottom - 2);
					}
				day++;
				cellX += width;
				}
			day_of_week = 0;
			cellY += rowHeight;
			cellX = leftMargin;
			}
		}

	public void EventChanged(EventRecord evt)
	{
		UpdateEvents();
		invalidate();
	}

	public void EventDiscarded(EventRecord evt)
	{
		EventChanged(evt);
	}

	public Date GetSelectedDate()
	{
		Date selDate = new Date(mStartDate);
		
		selDate.setDay(mFocusDay);
		selDate.setHours(12);
		return selDate;
	}

	public String GetTitle()
	{
		return mStartDate.getMonthString() + ' ' + mStartDate.getYear();
	}
	
	/**
	 * Moves the selection forward n days. Past the month end it wraps by the shown month's length:
	 * with 30 days, day 28 + 7 = 35 becomes 35 % 30 = 5 of the next month; a remainder of 0
	 * becomes mDayCount.
	 */
	void Increment(int n)
	{
		mFocusDay += n;
		if (mFocusDay > mDayCount)
		{
			mWorkDate.set(mStartDate.getYear(), mStartDate.getMonth() + 1, 1);
			int maxDays = mWorkDate.getDaysInMonth();
			mFocusDay %= (int)mDayCount;
			if (mFocusDay == 0)
				mFocusDay = mDayCount;
			mWorkDate.setDay(mFocusDay);
			((CalendarWindow)getWindow()).GotoDate(mWorkDate);
			}
		
		invalidate();
		}

	/**
	 * Moves the selection back n days, wrapping by the previous month's length: from day 3, n = 7
	 * gives -4, and with a 31-day month 31 - 4 = 27; from day 1, n = 1 gives 0 and lands on day
	 * 31.
	 */
	void Decrement(int n)
	{
		mFocusDay -= n;
		if (mFocusDay < 1)
		{
			mWorkDate.set(mStartDate.getYear(), mStartDate.getMonth() - 1, 1);
			int numDays = mWorkDate.getDaysInMonth();

			// Unary minus binds before %, so this is numDays - ((-mFocusDay) % numDays).
			mFocusDay = numDays - -mFocusDay % numDays;
			if (mFocusDay < 1)
				mFocusDay = 1;
			mWorkDate.setDay(mFocusDay);
			((CalendarWindow)getWindow()).GotoDate(mWorkDate);
			}
		invalidate();
		}

	void HandlePageUp()
	{
		Decrement(7);
		}

	void HandlePageDown()
	{
		Increment(7);
		}

	void SelectDay()
	{
		Date date = new Date(mStartDate);
		date.setDay(mFocusDay);
		sendEventToWindow(new Event(35, 0, 42, date));
		}	

	public boolean eventKeyUp(char key, Event e)
	{
		switch (key)
		{
			case 13:
			case 10:
				SelectDay();
				return true;
			}
			
		return false;
		}

	public boolean eventKeyDown(char key, Event e)
	{
		switch (key)
		{
			case 64:
				HandlePageUp();
				return true;
				
			case 32:
				HandlePageDown();
				return true;
				
			}
			
		return false;
		}

	public boolean eventKeyRepeat(char key, Event e)
	{
		switch (key)
		{
			case 64:
				HandlePageUp();
				return true;
				
			case 32:
				HandlePageDown();
				return true;
				
			}
			
		return false;
		}

	public boolean eventWidgetUp(int id, Event e)
	{
		switch (id)
		{
			// The wheel moves by its count of steps: up goes back in days, down goes forward.
			case -10:
			case -1:	// Used by wheel
				Decrement(e.getWheelCount());
				return true;			
				
			case -2:
				SelectDay();
				return true;
				
			case -11:
				HandlePageUp();
				return true;
				
			}
					
		return super.eventWidgetUp(id, e);
		}

	public boolean eventWidgetDown(int id, Event e)
	{
		switch (id)
		{
			case -10:
			case -1:	// Used by wheel
				Increment(e.getWheelCount());
				return true;
				
			case -12:
				HandlePageDown();
				return true;

			case -8:
				Increment(7);
				return true;

			case -7:
				// With modifier 16 active the event is not handled here and goes to the
				// superclass.
				if (!e.modifierIsActive(16))
				{
					Increment(1);
					return true;
					}
				break;

			case -6:
				Decrement(7);
				return true;

			case -5:
				if (!e.modifierIsActive(16))
				{
					Decrement(1);
					return true;
					}
				break;
				
			}
					
		return super.eventWidgetDown(id, e);
		}
		
	public void GotoDate(Date date)
	{
		// The day is read first because GotoMonth rewrites the date's day to 1.
		mFocusDay = date.getDay();
		GotoMonth(date);
	}

	void GotoMonth(Date date)
	{
		// Out-of-range dates are clamped; the given Date object itself is then set to day 1 at
		// time 0 and kept as mStartDate, so the caller's object changes.
		int sec = date.getUnixTimeLocal();
		int i;
	
		if (sec < mMin.getUnixTimeLocal())
		{
			date.setUnixTimeLocal(mMin.getUnixTimeLocal());
			}
		else if (sec > mMax.getUnixTimeLocal())
		{
			date.setUnixTimeLocal(mMax.getUnixTimeLocal());
			}
	
		date.setDay(1);
		date.setTime(0);
		mStartDate = date;
		mDayCount = mStartDate.getDaysInMonth();

		Date end = new Date(date);
		
		i = end.getDaysInMonth();
		// Time 86399 seconds on the last day gives the month's final second.
		end.setTime(60 * 60 * 24 - 1);
		end.setDay(i);
	
		mEndDate = end;
		// Must be resized before UpdateEvents, which writes one entry per day; the focus cap keeps
		// day 31 valid when moving to a 30-day month.
		dayEventFlags = new int[i];
	
		if (mFocusDay > i)
			mFocusDay = i;
			
		UpdateEvents();
		}
	

	public void GoNext()
	{
		mStartDate.addMonths(1);
		mStartDate.setDay(1);
		GotoMonth(mStartDate);
	}
	
	public void GoPrevious()
	{
		mStartDate.addMonths(-1);
		mStartDate.setDay(mStartDate.getDaysInMonth());
		GotoMonth(mStartDate);
	}
	
	/**
	 * Sweeps days and events together with one event index j, which only moves past events ending
	 * at or before the current day's start, so it relies on events arriving in ascending start
	 * order; an event spanning several days stays at j and marks each of them.
	 */
	final void UpdateEvents()
	{
		EventRecord	rec;
		int			dayStart;
		int			dayEnd;
		Vector		v = new Vector();
		int			i, j, n, days;
	
		days = mStartDate.getDaysInMonth();
		Calendar.GetEventRange(v, mStartDate, mEndDate, Category());
		
		n = v.size();
		i = 0;
		dayStart = mStartDate.getUnixTimeLocal();
		// Days are fixed 86400-second spans of local time from the month start; dayEnd is each
		// day's last second.
		dayEnd = dayStart + (86400 - 1);

		for (j = 0; i < days;)
		{
			dayEventFlags[i] = 0;
			for (; j < n; j++)
			{
				rec = (EventRecord)v.elementAt(j);

				if (rec.mStartTimeLocal >= dayEnd)
					break;
					
				if ((rec.mStartTimeLocal + rec.mDuration) <= dayStart)
					continue;

				dayEventFlags[i] = 1;
				break;
				}
			i++;
			dayStart += 86400;
			dayEnd += 86400;
			}
		}
			
	}
