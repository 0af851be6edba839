package apps.calendar;

import danger.SystemStrings;
import danger.app.Event;
import danger.internal.Date;
import danger.system.Strings;
import danger.ui.CheckBox;
import danger.ui.Container;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.NumberEditor;
import danger.ui.PopupMenu;
import danger.ui.Rect;
import danger.ui.StaticText;

public class RepeatMoreWindow extends DialogWindow implements CalendarEvents, Resources, SystemStrings
{

//----------------------------------------------------------
	public boolean receiveEvent (Event event)
	{
		switch (event.type)
		{
			case kEvent_RepeatPopup:
				HandleRepeatPopup (event.data);
				return true;
			
			case kEvent_EveryWeek:
			case kEvent_EveryOtherWeek:
			case kEvent_EveryNthOrdinalWeek:
				mRepeatCommand = event.type;
				mOrdinalWeek = event.data;
				return true;
				
			case kEvent_EveryNthDay:
			case kEvent_EveryNthWeek:
			case kEvent_EveryNthMonthByDay:
			case kEvent_EveryNthMonthByDate:
			case kEvent_EveryNthYear:
				mRepeatNthCommand = event.type;
				return true;
			
			// the OK button
			case 555:
				Save();
				hide();
				return true;
			
			default:
				return super.receiveEvent (event);
		}
	}
	
//--------------------------------------------------------
	final void HandleRepeatPopup (int index)
	{
		if (mLastPopupValue == index)
			return;
		mLastPopupValue = index;
		if (index == kPopupItem_Interval)
		{
			mIntervalContainer.show();
			mDayRepeatContainer.hide();
		} else
		{
			mIntervalContainer.hide();
			mDayRepeatContainer.show();
		}
	}
	
//----------------------------------------------------------
	public RepeatMoreWindow (DateRepeater repeat, Date date)
	{
		super (Calendar.GetAppString (75));
		
		mRepeater = repeat;
		mStartDate = date;
		setSize (240, 128);
		Rect rr = getContentRect();
		int w = rr.getWidth();
		rr.getHeight();
		int left = rr.left;
		int top = rr.top;
		Font font = Font.findBoldSystemFont();
		int fh = font.getAscent() + font.getDescent();
		GroupBox gb;
		
		gb = mGroupBox = new GroupBox();
		gb.setAcceptFocus (false);
		gb.setPosition (left + 4, top + 6);
		gb.setSize (w - 8, 50);
		addChild (gb);
		
		// the popup to choose the type of repeat: every or by daynames
		PopupMenu pop;
		pop = mPopup = new PopupMenu ("");
		pop.setPosition (left + 8, top + 2);
		pop.setWidth (pop.getWidth() + font.getWidth (Calendar.GetAppString (115)));
		pop.addItem (Calendar.GetAppString (115), kEvent_RepeatPopup, kPopupItem_Interval, null, this);
		pop.addItem (Calendar.GetAppString (114), kEvent_RepeatPopup, kPopupItem_DayRepeat, null, this);
		addChild (pop);
		pop.show();

		Container cont;		
	// second, the container for repeat by day
		cont = mDayRepeatContainer = new Container();
		cont.setPosition (gb.getLeft() + 2, gb.getTop() + 14);
		cont.setSize (gb.getWidth() - 4, 30);
		addChild (cont);

		int i;
		
		// the label in front of the popup
		StaticText st = new StaticText (Calendar.GetAppString (116));
		st.setFont (font);
		st.setPosition (5, 9);
		cont.addChild (st);
		st.show();
		
		// the "every" popup to choose the primary rule
		pop = mPrimaryPopup = new PopupMenu ("");
		Layout.positionToRight (pop, st, (st.getTop() - 2), 3);
		pop.setSize (72, 16);
		pop.addItem (Calendar.GetAppString (117), kEvent_EveryWeek, 0, null, this);
		pop.addItem (Calendar.GetAppString (118), kEvent_EveryOtherWeek, 0, null, this);
		pop.addDivider();
		pop.addItem (Calendar.GetAppString (119), kEvent_EveryNthOrdinalWeek, 1, null, this);
		pop.addItem (Calendar.GetAppString (120), kEvent_EveryNthOrdinalWeek, 2, null, this);
		pop.addItem (Calendar.GetAppString (121), kEvent_EveryNthOrdinalWeek, 3, null, this);
		pop.addItem (Calendar.GetAppString (122), kEvent_EveryNthOrdinalWeek, 4, null, this);
		pop.addItem (Calendar.GetAppString (123), kEvent_EveryNthOrdinalWeek, 5, null, this);
		cont.addChild (pop);
		pop.show();
		mRepeatCommand = kEvent_EveryWeek;
		mOrdinalWeek = 0;

		
		// the weekday checkboxes
		mDayCheckBoxes = new CheckBox[7];
		CheckBox cb;
		String token;
		int cx = pop.getLeft() + pop.getWidth() + 2;
		int cw = 15;
		for (i = 0; i < 7; i++)
		{
			token = Date.getDayString (i).substring (0, 2 - (i & 1));
			st = new StaticText (token);
			st.setFont (font);
			st.setSize (cw, fh);
			st.setPosition (cx + (i * cw), 0);
			st.setAlignment (2);
			cont.addChild (st);
			st.show();
			
			cb = new CheckBox();
			Layout.positionBelow (cb, st, -2);
			cb.setWidth (cw - 1);
			cb.setLeft (st.getLeft() + ((st.getWidth() / 2) - (cb.getWidth() / 2)));
			cb.setEvent (this, kEvent_DayCheck, i, null);
			cont.addChild (cb);
			cb.show();
			mDayCheckBoxes[i] = cb;
		}
		
		cont.show();
		
	// third, the container for interval repeating
		cont = mIntervalContainer = new Container();
		cont.setPosition (gb.getLeft() + 2, gb.getTop() + 14);
		cont.setSize (gb.getWidth() - 4, 30);
		addChild (cont);
		
		// the label in front of the number editor
		st = new StaticText (Calendar.GetAppString (116));
		st.setFont (font);
		st.setPosition (5, 9);
		cont.addChild (st);
		st.show();
		
		// the number editor for number of days/weeks/etc
		NumberEditor ne = mIntervalEditor = new NumberEditor (1, 1, 99);
		Layout.positionToRight (ne, st, (st.getTop()) - 2, 3);
		cont.addChild (ne);
		ne.show();
		
		pop = mIntervalPopup = new PopupMenu ("");
		Layout.positionToRight (pop, ne, (ne.getTop()), 4);
		pop.setSize (font.getWidth (Calendar.GetAppString (127)) + pop.getWidth(), pop.getHeight());
		pop.addItem (Calendar.GetAppString (124), kEvent_EveryNthDay, 0, null, this);
		pop.addItem (Calendar.GetAppString (125), kEvent_EveryNthWeek, 0, null, this);
		pop.addItem (Calendar.GetAppString (126), kEvent_EveryNthMonthByDay, 0, null, this);
		pop.addItem (Calendar.GetAppString (127), kEvent_EveryNthMonthByDate, 0, null, this);
		pop.addItem (Calendar.GetAppString (128), kEvent_EveryNthYear, 0, null, this);		
		cont.addChild (pop);
		pop.show();
		
		cont.show();
		mRepeatNthCommand = kEvent_EveryNthDay;
		gb.show();
		
		addBottomFrameButton (Strings.get (-9071), 555, 0, null, '\u0002');
		snapToChildren (3, 4, 3, 3);
		UpdateDisplay();
		
		setFocusedChild (mPopup);
	}
	
//-----------------------------------------------------------
	final void UpdateWeekdayDisplay()
	{
		int i;
		for (i = 0; i < 7; i++)
			mDayCheckBoxes[i].setValue (((mRepeater.mWeekDays & (1 << i)) != 0) ? 1 : 0);
	}

//-----------------------------------------------------------
	final void SaveWeekDays()
	{
		int i;
		mRepeater.mWeekDays = 0;
		for (i = 0; i < 7; i++)
		{
			if (mDayCheckBoxes[i].getValue() == 1)
				mRepeater.mWeekDays |= (1 << i);
		}
	}

//-----------------------------------------------------------
	final void UpdateDisplay()
	{	
		int i = mRepeater.mInterval;
		int dayMask = (1 << mStartDate.getDayOfWeekFromSunday());
		boolean showInterval = true;
		
		switch (mRepeater.mRepeatType)
		{
			case 1:
			{
				mIntervalPopup.setValue (0);
				mRepeatNthCommand = kEvent_EveryNthDay;
				i = mRepeater.mPrimary;
				break;
			}
			
			case 2:
			{
				showInterval = (mRepeater.mWeekDays == dayMask);
				if (showInterval)
				{
					mIntervalPopup.setValue (1);
					mRepeatNthCommand = kEvent_EveryNthWeek;
					break;
				}

				if (mRepeater.mInterval <= 1)
				{
					mRepeatCommand = kEvent_EveryWeek;
					mPrimaryPopup.setValue (0);
				} else
				{
					mRepeatCommand = kEvent_EveryOtherWeek;
					mPrimaryPopup.setValue (1);
				}
				break;
			}
			
			case 3:
			{
				mIntervalPopup.setValue (3);
				mRepeatNthCommand = kEvent_EveryNthMonthByDate;
				break;
			}
			
			case 4:
			{
				showInterval = ((mRepeater.mWeekDays == dayMask) && (mRepeater.mPrimary == mStartDate.getOrdinalDayOfMonth()));
				if (showInterval)
				{
					mIntervalPopup.setValue (2);
					mRepeatNthCommand = kEvent_EveryNthMonthByDay;
					break;
				}
				
				mPrimaryPopup.setValue (mRepeater.mPrimary + 2);
				mRepeatCommand = kEvent_EveryNthOrdinalWeek;
				mOrdinalWeek = mRepeater.mPrimary;
				break;
			}
					
			case 5:
			{
				mIntervalPopup.setValue (4);
				mRepeatNthCommand = kEvent_EveryNthYear;
				break;
			}
		}
		
		if (showInterval)
		{		
			if (i <= 0) i = 2;
			mIntervalEditor.setValue (i);
			mPopup.setValue (kPopupItem_Interval);
			mLastPopupValue = kPopupItem_Interval;
			mIntervalContainer.show();
			mDayRepeatContainer.hide();
		} else
		{
			UpdateWeekdayDisplay();
			mPopup.setValue (kPopupItem_DayRepeat);
			mLastPopupValue = kPopupItem_DayRepeat;
			mIntervalContainer.hide();
			mDayRepeatContainer.show();
		}
	}
	
//-----------------------------------------------------------
	final void Save()
	{
		if (mPopup.getValue() == kPopupItem_DayRepeat)
		{
			switch (mRepeatCommand)
			{
				case kEvent_EveryWeek:
					mRepeater.mRepeatType = 2;
					mRepeater.mPrimary = 0;
					mRepeater.mInterval = 1;
					break;
													
				case kEvent_EveryOtherWeek:
					mRepeater.mRepeatType = 2;
					mRepeater.mPrimary = 0;
					mRepeater.mInterval = 2;
					break;
													
				case kEvent_EveryNthOrdinalWeek:
					mRepeater.mRepeatType = 4;
					mRepeater.mPrimary = mOrdinalWeek;
					mRepeater.mInterval = 1;
					break;
				
			}
			SaveWeekDays();
			if (mRepeater.mWeekDays == 0)
			{
				// make sure at least the start day is checked
				mRepeater.mWeekDays =  1 << mStartDate.getDayOfWeekFromSunday();
			}
		} else
		{
			int i = mIntervalEditor.getValue();
			if (i < 0) i = 0;
			
			mRepeater.mWeekDays = 0;
			switch (mRepeatNthCommand)
			{
				case kEvent_EveryNthDay:
					mRepeater.mRepeatType = 1;
					mRepeater.mPrimary = (i > 0) ? i : 1;
					i = 0;
					break;
					
				case kEvent_EveryNthWeek:
					mRepeater.mRepeatType = 2;
					mRepeater.mPrimary = 0;
					mRepeater.mWeekDays =  1 << mStartDate.getDayOfWeekFromSunday();
					break;
					
				case kEvent_EveryNthMonthByDay:
					mRepeater.mRepeatType = 4;
					mRepeater.mPrimary = mStartDate.getOrdinalDayOfMonth();
					mRepeater.mWeekDays =  1 << mStartDate.getDayOfWeekFromSunday();
					break;
					
				case kEvent_EveryNthMonthByDate:
					mRepeater.mRepeatType = 3;
					mRepeater.mPrimary = mStartDate.getDay();
					break;
					
				case kEvent_EveryNthYear:
					mRepeater.mRepeatType = 5;
					mRepeater.mPrimary = 0;
					break;
			}
			mRepeater.mInterval = i;
		}
	}
	
	Container mDayRepeatContainer;
	Container mIntervalContainer;
	PopupMenu mPrimaryPopup;
	PopupMenu mIntervalPopup;
	PopupMenu mPopup;
	CheckBox[] mDayCheckBoxes;
	NumberEditor mIntervalEditor;
	DateRepeater mRepeater;
	Date mStartDate;
	GroupBox mGroupBox;
	int mLastPopupValue;
	
	int mRepeatCommand; // the primary repeat interval command
	int mRepeatNthCommand; // secondary repeat interval commands (every nth day, week etc)
	
	int mOrdinalWeek;
	
	static final int kPopupItem_Interval = 0;
	static final int kPopupItem_DayRepeat = 1;
	
	static final int kEvent_RepeatPopup = 300;
	static final int kEvent_DayCheck = 302;
	
	static final int kEvent_EveryWeek = 400;
	static final int kEvent_EveryOtherWeek = 401;
	static final int kEvent_EveryNthOrdinalWeek = 402;

	static final int kEvent_EveryNthDay = 500;
	static final int kEvent_EveryNthWeek = 501;
	static final int kEvent_EveryNthMonthByDay = 502;
	static final int kEvent_EveryNthMonthByDate = 503;
	static final int kEvent_EveryNthYear = 504;
}
