package apps.calendar;

import danger.io.SyncObject;
import danger.io.SyncObjectTransaction;

/** The Calendar sync store's messages to and from the service: class 30, carrying EventRecords. */
public class CalendarTransaction extends SyncObjectTransaction
{
	public int getClassID()
	{
		return 30;
	}

	protected SyncObject newObject()
	{
		return new EventRecord();
	}
}
