package apps.calendar;

import danger.internal.Date;
import danger.ui.Container;

/** A part of the event editor that edits when an event is: its start and how long it lasts. */
public abstract class DateAndDurationEditor extends Container
{
	public abstract void SetDateAndDuration(Date start, int durationSecs);

	public abstract Date GetDate();

	// in seconds
	public abstract int GetDuration();
}
