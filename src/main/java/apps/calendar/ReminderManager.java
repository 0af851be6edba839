package apps.calendar;

import danger.app.Alarm;
import danger.app.Event;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.internal.Date;
import danger.internal.TimeZone;
import danger.ui.AlertWindow;
import danger.ui.IconGallery;
import danger.util.VectorUtils;

import java.util.Vector;

public class ReminderManager
	implements CalendarEvents, Resources
{
	static final int		kDefaultSnoozeInterval	= 5 * 60;

	static final boolean	TRACE = false;

	Vector					mReminders;
	Date					mReminderDate;
	Alarm					mReminderAlarm;
	
	
	{
		mReminders = new Vector();
	}
	
	// Rebuilds the reminders list and sets the alarm to
	// the first reminder in the list
	
	void UpdateReminders(Vector events)
	{
		Date			date = GetReminderWorkDate();
		int				current = date.getUnixTimeLocal();
		int				i, n;

		mReminders.removeAllElements();
		if (mReminderAlarm != null)
		{
			mReminderAlarm.deactivate();
			mReminderAlarm = null;
			}

		for (i = 0, n = events.size(); i < n; i++)
		{
			EventRecord rec = (EventRecord)events.elementAt(i);
			
			if ((rec.mStartTimeLocal >= current) || rec.IsRepeating())
			{
				if (rec.ReminderCount() > 0)
				{
					int eventTime = rec.GetNextReminderDue(current, date);

					if (eventTime == 0)
						continue;
						
					ReminderCacheEntry	r;
					
					r = new ReminderCacheEntry(rec, eventTime, date.getUnixTimeLocal());
					VectorUtils.insertSorted(mReminders, r);
					}
				}
			}

		ResetReminderAlarm();
		}

	void CheckReminders()
	{
		ReminderCacheEntry	r;
		int current = GetReminderWorkDate().getUnixTimeLocal();
		for (int count = mReminders.size(); count > 0; count--)
		{
			r = (ReminderCacheEntry)mReminders.elementAt(0);
			if (current < r.mRemindTime) 
				break;
			mReminders.removeElementAt(0);
			FireEventReminder(r);
			}

		ResetReminderAlarm();
		}
		
	void ResetReminderAlarm()
	{
		ReminderCacheEntry r;
		int				   current;
		
		current = GetReminderWorkDate().getUnixTimeLocal();
		if (mReminderAlarm != null)
		{
			mReminderAlarm.deactivate();
			mReminderAlarm = null;
			}
		
		if (mReminders.size() > 0) 
		{
			r = (ReminderCacheEntry)mReminders.elementAt(0);
			current = r.mRemindTime - current; 
			if (current < 0)
				current = 0; 
			mReminderAlarm = new Alarm(current, Calendar.mMe, 0, null);
			mReminderAlarm.activate();
			}
		}
	
	Date GetReminderWorkDate()
	{
		Date date;

		date = mReminderDate;
		if (date == null)
		{
			mReminderDate = date = new Date();
			}
		else
			date.setToday(TimeZone.getDefault());
		return date;
		}
	
	void AddReminder(EventRecord evt)
	{
		Date			date = GetReminderWorkDate();
		ReminderCacheEntry	r;
		int				curDate;
		int				eventTime;
		
		curDate = date.getUnixTimeLocal();
		if ((evt.mStartTimeLocal <  curDate) && (!evt.IsRepeating()))
			return;

		if ((evt.ReminderCount() <= 0) || evt.InTrash())
			return;

		eventTime = evt.GetNextReminderDue(curDate, date);
		if (eventTime == 0)
			return;

		r = new ReminderCacheEntry(evt, eventTime, date.getUnixTimeLocal());
		if (VectorUtils.insertSorted(mReminders, r) <= 1)
			ResetReminderAlarm();
		}

	void RemoveReminder(EventRecord evt)
	{
		ReminderCacheEntry r;
		
		for (int i = 0, n = mReminders.size(); i < n; i++)
		{
			r = (ReminderCacheEntry)mReminders.elementAt(i);
			if (r.mEvent.mUID == evt.mUID)
			{
				mReminders.removeElementAt(i);
				if (i == 0)
					ResetReminderAlarm();
				break;
				}
			}
		}
		
	void UpdateReminder(EventRecord evt)
	{
		Date				date = GetReminderWorkDate();
		int					i, n, curDate;
		ReminderCacheEntry	r;
		
		curDate = date.getUnixTimeLocal();
		
		for (i = 0, n = mReminders.size(); i < n; i++)
		{
			r = (ReminderCacheEntry)mReminders.elementAt(i);
			if (r.mEvent.mUID == evt.mUID)
			{
				mReminders.removeElementAt(i);
				break;
				}
			}

		if ((evt.mStartTimeLocal <  curDate) && (!evt.IsRepeating()))
		{
			ResetReminderAlarm();
			return;
			}

		if (evt.ReminderCount() <= 0 || evt.InTrash())
		{
			ResetReminderAlarm();
			return;
			}
			
		int eventTime = evt.GetNextReminderDue(curDate, date);
		if (eventTime == 0)
		{
			ResetReminderAlarm();
			return;
			}
				
		r = new ReminderCacheEntry(evt, eventTime, date.getUnixTimeLocal());
		VectorUtils.insertSorted(mReminders, r);

		ResetReminderAlarm();
		}
	
	static final int kDefaultReminderTone1	= 0x700000CA;

	void FireEventReminder(ReminderCacheEntry r)
	{
		EventRecord 	rec = r.mEvent;
		Date 			eventDate = rec.StartDate();
		Date			currentDate = GetReminderWorkDate();
		int				currentTime = currentDate.getUnixTimeLocal();
		AlertWindow		dlg = Calendar.mMe.getAlert(206, Calendar.mMe);
		String			date;
		
		eventDate.setUnixTimeLocal(r.mEventTime);

		switch(eventDate.getDaysBetween(currentDate)) 
		{
			case 0:
					date = Calendar.GetAppString(132);
					break;
			case 1:
					date = Calendar.GetAppString(133);
					break;
			default:
					date = eventDate.getShortDateString();
					break;
		}

		dlg.setMessageFormatText(date, eventDate.getTimeString(), rec.Title());
		
		if (rec.Icon() != 0) 
		{
			dlg.setBitmap(IconGallery.getIcon(1, 1, rec.Icon() - 1));
			}
	
		if (rec.IsRepeating() && (rec.mStartTimeLocal != eventDate.getUnixTimeLocal()))
			rec = rec.CreateRepeatEvent(eventDate);
		
		dlg.setEventForControlWithID(1, new Event(300, 0, 0, rec)); 
	
		if (currentTime <= r.mEventTime)
		{
			dlg.addBottomFrameButton(Calendar.GetAppString(146), 305, 0, r, '\0');	
			}
	
		dlg.setFocusedChild(dlg.addBottomFrameButton(Calendar.GetAppString(145), 0, 0, null, '\u0002'));

		RingToneObject tone = Settings.GetReminderRingTone();
		if (tone != null)
		{
			Meta.setLoop(tone, false);
			dlg.setShowTone(tone);
			}
		else
		{
			Meta.setLoop(kDefaultReminderTone1, false);
			dlg.setShowTone(kDefaultReminderTone1); 
			}

		boolean animate = tone != null && tone.isValid();
		dlg.show(3, animate);
		}
	
	void HandleReminderSnooze(ReminderCacheEntry r)
	{
		EventRecord evt = r.mEvent;
		if ((evt.ReminderCount() == 0) || evt.InTrash())
			return;
		
		int current = GetReminderWorkDate().getUnixTimeLocal();
		current = current - (current % 60);
		int newReminderTime = current + kDefaultSnoozeInterval;
		r.mRemindTime = newReminderTime;
		
		VectorUtils.insertSorted(mReminders, r);
		ResetReminderAlarm();
		}
	}
