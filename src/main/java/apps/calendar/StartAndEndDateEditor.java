/*
 * Event time editor that takes both a start and an end, each made of a date field, a date picker
 * and a time field. SetDateAndDuration fills both sides from a start and a length, and GetDate and
 * GetDuration read them back by merging each date field with its time field. Whenever the start
 * moves, handleStartTimeChanged makes the end controls refuse anything earlier and pushes an end
 * that equals the start forward by the default duration. Start changes also refresh the repeat
 * date in the event edit window; end changes only keep the end picker in line.
 */
package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.DatePicker;
import danger.ui.DateTimeEditor;

public class StartAndEndDateEditor extends DateAndDurationEditor
                            implements CalendarEvents, Resources
{
    @Override
    public void onDecoded ()
    {
        // limitToUnixEpoch is applied to each text editor, while the pickers are left as they are.
        mStartDateEditor = (DateTimeEditor)getDescendantWithID(11);
        mStartDateEditor.limitToUnixEpoch();
        
        mStartDatePicker = (DatePicker)getDescendantWithID(12);
        
        mStartTimeEditor = (DateTimeEditor)getDescendantWithID(13);
        mStartTimeEditor.limitToUnixEpoch();
        
        mEndDateEditor = (DateTimeEditor)getDescendantWithID(15);
        mEndDateEditor.limitToUnixEpoch();
        
        mEndDatePicker = (DatePicker)getDescendantWithID(16);
        
        mEndTimeEditor = (DateTimeEditor)getDescendantWithID(17);
        mEndTimeEditor.limitToUnixEpoch();
    }
    
    public void SetDateAndDuration (Date date, int duration)
    {
        mStartDate = new Date(date);
        mStartDateEditor.setDate(mStartDate);
        mStartDatePicker.setDate(mStartDate);
        mStartTimeEditor.setDate(mStartDate);

        // The end is the start plus duration seconds, e.g. 9:00 plus 5400 gives 10:30.
        mEndDate = new Date(mStartDate);
        mEndDate.addSeconds(duration);
        mEndDateEditor.setDate(mEndDate);
        mEndDatePicker.setDate(mEndDate);
        mEndTimeEditor.setDate(mEndDate);
        
        // update limits
        handleStartTimeChanged();
    }
    
    public Date GetDate ()
    {
        // The date field supplies the day and the time field the time of day, so each can be
        // edited on its own.
        Date date = mStartDateEditor.getDate();
        Date time = mStartTimeEditor.getDate();
        
        date.setTime(time.getTime());
        
        return date;
    }
    
    public int GetDuration ()
    {
        Date startDate = mStartDateEditor.getDate();
        int startTime = mStartTimeEditor.getDate().getTime();
        Date endDate = mEndDateEditor.getDate();
        int endTime = mEndTimeEditor.getDate().getTime();

        startDate.setTime(startTime);
        endDate.setTime(endTime);

        // Both ends are merged the same way GetDate merges the start before subtracting, so a
        // change to either date or either time changes the result.
        int duration = endDate.getDangerTimeLocal() - startDate.getDangerTimeLocal();
        
        return duration;
    }
    
    @Override
    public boolean receiveEvent (Event e)
    {
        switch(e.type) {
            // Only the start changes (162 and 164) touch the repeat date in the event edit window;
            // the end changes just re-sync the end controls.
            case 162:
                handleStartTimeChanged();
                Calendar.mMe.mEventEditWindow.updateRepeatDate();
                return true;
            case 163:
                handleEndTimeChanged();
                return true;
            case 164:
                handleStartDatePickerChanged((Date)e.argument);
                Calendar.mMe.mEventEditWindow.updateRepeatDate();
                return true;
            case 165:
                handleEndDatePickerChanged((Date)e.argument);
                return true;
        }
        
        return super.receiveEvent(e);
    }
    
    //======================================================================
    
    final void handleStartDatePickerChanged (Date date)
    {
        // Rules:
        //
        // If start date is greater than end date, set end date to start date
        
        mStartDateEditor.setDate(date);
        // The picker and the editor are both set so they agree, and then the end limits are
        // recomputed from the new start.
        mStartDatePicker.setDate(date);

        handleStartTimeChanged();
    }
    
    //======================================================================
    
    final void handleEndDatePickerChanged (Date date)
    {
        // No limit check runs here; the end controls' minimum was set the last time the start
        // changed.
        mEndDateEditor.setDate(date);
        mEndDatePicker.setDate(date);
    }
    
    //======================================================================
    
    final void UpdateDateDisplay (Date date)
    {
        // Year, day and month come from date, while the existing time of day is kept.
        Date date2 = mStartDateEditor.getDate();
        
        date2.setYear(date.getYear());
        date2.setDay(date.getDay());
        date2.setMonth(date.getMonth());
    
        mStartDateEditor.setDate(date2);
        mStartDatePicker.setDate(date2);

        handleStartTimeChanged();
    }
    
    void handleStartTimeChanged ()
    {
        // The start merged from the date and time fields, exactly as GetDate returns it.
        Date newStartDate = GetDate();
        
        // Rules:
        //
        // If start date/time is greater than end date/time,
        // then set end date/time to start date/time
        
        mEndDateEditor.min(newStartDate);
        mEndDatePicker.min(newStartDate);
        mEndTimeEditor.min(newStartDate);
        
        // Also, the start and end date/times should never be equal so
        // set the end date/time to a default duration later than the start
        // time in that case
        
        Date endDate = newStartDate;

        // endDate is the same object as newStartDate, so the addSeconds below moves it, after the
        // min calls have already used it. With a default of 3600, an end equal to a 9:00 start
        // becomes 10:00.
        if(newStartDate.equals(mEndDateEditor.getDate())) {
            
            int durationSeconds = Settings.GetDefaultDuration();
            
            endDate.addSeconds(durationSeconds);
            
            mEndDateEditor.setDate(endDate);
            mEndTimeEditor.setDate(endDate);
        }
        
        // Runs in both branches so the end picker shows the end date field even when only the new
        // minimum changed it.
        mEndDatePicker.setDate(mEndDateEditor.getDate());
    }
    
    void handleEndTimeChanged ()
    {
        // After a direct edit, the end picker follows the end date field.
        mEndDatePicker.setDate(mEndDateEditor.getDate());
    }
    
    //======================================================================
    
    DateTimeEditor mStartDateEditor;
    DatePicker mStartDatePicker;
    DateTimeEditor mStartTimeEditor;
    Date mStartDate;
    
    DateTimeEditor mEndDateEditor;
    DatePicker mEndDatePicker;
    DateTimeEditor mEndTimeEditor;
    Date mEndDate;
}
