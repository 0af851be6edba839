/*
 * Edits one reminder's offset as a number plus a unit chosen from a popup. SetReminder splits the
 * stored seconds into the largest whole unit and a count; GetReminder multiplies them back into
 * the record. The popup items send kEvent_PriorPopup events carrying their unit in seconds, which
 * receiveEvent stores as the current factor.
 */
package apps.calendar;

import danger.app.Event;
import danger.app.Listener;
import danger.ui.Container;
import danger.ui.NumberEditor;
import danger.ui.PopupMenu;

public class ReminderView
	extends Container
	implements CalendarEvents, Resources
{
	static final int	kEvent_PriorPopup		= 700;
	
	ReminderRecord	mReminder;
	int				mIndex;
	int				mType;
	int				mEventType;
	Listener		mListener;
	NumberEditor	mPriorEditor;
	PopupMenu		mPriorPopup;
	/**
	 * Seconds per chosen unit: 60, 3600 or 86400.
	 */
	int				mPriorFactor;
	
	public void SetReminder(ReminderRecord rec)
	{
		int secondsPrior, factor = 0, type = 0;
		
		mReminder = rec;
		if (rec != null)
		{
			secondsPrior = rec.mSecondsPrior;
			mType = rec.mType;
			}
		else
		{
			secondsPrior = Settings.GetDefaultReminder();
			mType = 0;
			}
		
		// 172800 seconds shows as 2 with day units; 5400 seconds is not a whole hour and shows as
		// 90 minutes.
		if ((secondsPrior % (3600 * 24)) == 0)
		{
			factor = 3600 * 24;
			secondsPrior /= factor;
			type = 2;
			}
		else if ((secondsPrior % 3600) == 0)
		{
			factor = 3600;
			secondsPrior /= factor;
			type = 1;
			}
		else
		{
			factor = 60;
			secondsPrior /= factor;
			type = 0;
			}
		
		// Child widgets are looked up once and cached; the popup items are wired to send their
		// unit only on the first call.
		if (mPriorEditor == null)
			mPriorEditor = (NumberEditor)getDescendantWithID(49);
		mPriorEditor.setValue(secondsPrior);
		
		if (mPriorPopup == null)
		{
			mPriorPopup = (PopupMenu)getDescendantWithID(50);
			mPriorPopup.getItemWithID(1).setEvent(this, 
															kEvent_PriorPopup, 
															60, 
															null);
			mPriorPopup.getItemWithID(2).setEvent(this, 
														  kEvent_PriorPopup, 
														  3600, 
														  null);
			mPriorPopup.getItemWithID(3).setEvent(this, 
														 kEvent_PriorPopup, 
														 86400, 
														 null);
			}
		mPriorPopup.setValue(type);
		mPriorFactor = factor;
		invalidate();
		}
		
	public boolean receiveEvent(Event event)
	{
		if (event.type == kEvent_PriorPopup)
		 	mPriorFactor = event.data;
		return super.receiveEvent(event);
		}
		
	final ReminderRecord GetReminder()
	{
		// The record from SetReminder is reused when present, so it is updated in place rather
		// than replaced.
		ReminderRecord r = mReminder;
		
		if (r == null)
			r = new ReminderRecord();
		r.mType = (short)mType;
		r.mSecondsPrior = mPriorEditor.getValue() * mPriorFactor;
		mReminder = r;
		return r;
		}
	}
