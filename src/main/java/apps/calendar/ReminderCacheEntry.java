package apps.calendar;

/** A reminder due: the event, its occurrence's local start and the local time to remind. */
public class ReminderCacheEntry
	implements Comparable
{
	EventRecord mEvent;
	int mEventTime;
	int mRemindTime;

	public ReminderCacheEntry(EventRecord ev, int eventTimeLocal, int remindTimeLocal)
	{
		mEvent = ev;
		mEventTime = eventTimeLocal;
		mRemindTime = remindTimeLocal;
	}

	// The earliest reminder first.
	public int compareTo(Object o)
	{
		return Integer.compare(mRemindTime, ((ReminderCacheEntry) o).mRemindTime);
	}
}
