/*
 * Event time editor that takes a start, made of a date field, a date picker and a time field, plus
 * a length in separate hours and minutes editors. Every start change keeps the picker and the
 * field in step and refreshes the repeat date in the event edit window. Unlike the start-and-end
 * editor, it applies no limits, and the duration is read straight back from the two number
 * editors.
 */
package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.DatePicker;
import danger.ui.DateTimeEditor;
import danger.ui.NumberEditor;

public class StartDateAndDurationEditor extends DateAndDurationEditor
                                        implements CalendarEvents, Resources
{
    /*------------------------------------------------------------------*/

    @Override
    public void onDecoded ()
    {
        mStartDateEditor = (DateTimeEditor)getDescendantWithID(20);
        mStartDateEditor.limitToUnixEpoch();
        
        mStartDatePicker = (DatePicker)getDescendantWithID(21);
        
        mStartTimeEditor = (DateTimeEditor)getDescendantWithID(22);
        mStartTimeEditor.limitToUnixEpoch();
        
        mDurationHoursEditor = (NumberEditor)getDescendantWithID(24);
        mDurationMinutesEditor = (NumberEditor)getDescendantWithID(26);
        // Minutes step by five; hours keep the editor's own increment.
        mDurationMinutesEditor.setIncrement(5);
    }
    
    //======================================================================
    
    @Override
    public boolean receiveEvent (Event e)
    {
        switch(e.type) {
            case 162:
                handleStartDateChanged();
                return true;
            case 164:
                handleStartDatePickerChanged((Date)e.argument);
                return true;
        }
        
        return super.receiveEvent(e);
    }
    
    //======================================================================
    
    final void handleStartDatePickerChanged (Date date)
    {
        mStartDateEditor.setDate(date);
        mStartDatePicker.setDate(date);
        
        // The repeat date in the event edit window is refreshed after each start change, from
        // either the picker or the field.
        Calendar.mMe.mEventEditWindow.updateRepeatDate();
    }
    
    //======================================================================
    
    final void handleStartDateChanged ()
    {
        mStartDatePicker.setDate(mStartDateEditor.getDate());
        
        Calendar.mMe.mEventEditWindow.updateRepeatDate();
    }
    
    //======================================================================
    
    public void SetDateAndDuration (Date startDate, int durationSeconds)
    {
        mStartDateEditor.setDate(startDate);
        mStartDatePicker.setDate(startDate);
        mStartTimeEditor.setDate(startDate);

        // Seconds are split into hours and leftover minutes, e.g. 5430 gives 1 and 30. The 30
        // spare seconds are lost, so GetDuration would then return 5400.
        mDurationHoursEditor.setValue(durationSeconds / 3600);
        mDurationMinutesEditor.setValue((durationSeconds % 3600) / 60);
    }
    
    public Date GetDate ()
    {
        Date date = mStartDateEditor.getDate();
        Date time = mStartTimeEditor.getDate();
        
        // The day comes from the date field and the time of day from the time field.
        date.setTime(time.getTime());
        
        return date;
    }
    
    public int GetDuration ()
    {
        // Rebuilt from the two editors: 1 hour and 30 minutes gives 3600 + 1800 = 5400.
        return (mDurationHoursEditor.getValue() * 3600)
                    +
                (mDurationMinutesEditor.getValue() * 60);
    }
    
    //======================================================================
    
    DateTimeEditor mStartDateEditor;
    DatePicker mStartDatePicker;
    DateTimeEditor mStartTimeEditor;
    
    NumberEditor mDurationHoursEditor;
    NumberEditor mDurationMinutesEditor;
}
