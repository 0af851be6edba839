/*
 * Edits the start date and day count of an all-day event, keeping a typed date field and a date
 * picker showing the same date. SetDateAndDuration turns a duration in seconds into a whole-day
 * count, and GetDate and GetDuration turn the fields back into a start date and a duration in
 * seconds. onDecoded must run first, since every other method uses the child widgets it looks up.
 */
package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.DatePicker;
import danger.ui.DateTimeEditor;
import danger.ui.NumberEditor;

public class
AllDayDateAndDurationEditor extends DateAndDurationEditor
    implements CalendarEvents, Resources {

    DateTimeEditor	mStartDateEditor;
    DatePicker		mStartDatePicker;
    DateTimeEditor	mStartTimeEditor;
    NumberEditor	mDurationEditor;
    
    public void onDecoded() {
	mStartDateEditor = (DateTimeEditor)getDescendantWithID(30);
	mStartDateEditor.limitToUnixEpoch();
	mStartDatePicker = (DatePicker)getDescendantWithID(31);
	mDurationEditor = (NumberEditor)getDescendantWithID(33);
    }

    public boolean receiveEvent(Event e) {
	switch (e.type) {
	case kEvent_StartDateChanged:
	    mStartDatePicker.setDate(mStartDateEditor.getDate());
	    Calendar.mMe.mEventEditWindow.updateRepeatDate();
	    return true;
	case kEvent_StartDatePickerChanged:
	    handleStartDatePickerChanged((Date)e.argument);
	    Calendar.mMe.mEventEditWindow.updateRepeatDate();
	    return true;
	default:
	    return super.receiveEvent(e);
	}
    }
    
    final void handleStartDatePickerChanged(Date d) {
	mStartDateEditor.setDate(d);
	mStartDatePicker.setDate(d);
    }

    public void
    SetDateAndDuration(Date startDate, int duration) {
	// The incoming date is copied before either widget receives it.
	Date date = new Date(startDate);
	mStartDateEditor.setDate(date);
	mStartDatePicker.setDate(date);
	int days = duration / (24*60*60);
	// Integer division drops the extra second, so 172799 seconds gives 172799 / 86400 = 1, plus 1
	// shows 2 days, matching what GetDuration returns for 2.
	mDurationEditor.setValue(days+1);
    }

    public Date
    GetDate() {
	Date d = mStartDateEditor.getDate();
	// The time part is set to 0 so an all-day event carries no time of day.
	d.setTime(0);
	return d;
    }

    // duration in seconds, ending one second before midnight of the last day
    public int
    GetDuration() {
	int days = mDurationEditor.getValue() * (24*60*60);
	return days - 1;
    }
}
