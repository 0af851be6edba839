/*
 * Settings screen for calendar reminders, new-event timing and bulk event deletion. show registers
 * the window in the static mInstance and fills every control from Settings through UpdateViews.
 * hide clears mInstance, so the static Update and UpdateEventManagementViews then do nothing.
 * Seconds stored in Settings are split into hours, minutes or a number plus a unit when loaded,
 * and Save rebuilds seconds from those same controls before calling Settings.SendUpdate. The
 * loaded values are kept in fields so HasChanged can compare the controls against them.
 */
package apps.calendar;

import danger.app.Application;
import danger.app.Event;
import danger.audio.RingToneObject;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.NumberEditor;
import danger.ui.PopupMenu;
import danger.ui.RingTonePicker;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;

public class SettingsWindow extends ScreenWindow
                        implements CalendarEvents, Resources
{

    /*------------------------------------------------------------------*/

    @Override
    public void onDecoded ()
    {
        // Runs once the layout is decoded; the picker stored here is read by UpdateReminderViews,
        // HasChanged and Save, so this must have run before any of them.
        mBaseView = (Container)getDescendantWithID(1);
        
        mRingTonePicker = (RingTonePicker)getDescendantWithID(3);
        mRingTonePicker.setGroupFilter(265);
        
        NumberEditor editor = (NumberEditor)getDescendantWithID(11);
        // Control 11 holds the minutes part of the default duration, so it steps in five-minute
        // increments.
        editor.setIncrement(5);
    }
    
    /**
     * Set only while the window is shown; the static entry points check it so they do nothing for
     * a hidden window.
     */
    static SettingsWindow mInstance;
    
    Container mBaseView;
    RingTonePicker mRingTonePicker;
    
    /**
     * Lets other code refresh the window after settings or events change without holding a
     * reference to it; invalidate makes the new values get redrawn.
     */
    public static void Update ()
    {
        if(mInstance != null) {
            mInstance.UpdateViews();
            mInstance.invalidate();
        }
    }
    
    void UpdateViews ()
    {
        UpdateReminderViews();
        UpdateTimeSettingsViews();
        UpdateEventManagementViews();
    }
    
    void UpdateReminderViews ()
    {
        mRingTonePicker.setRingTone(Settings.GetReminderRingTone());
    }
    
    private static final int kPopupValue_Duration = 0;
    private static final int kPopupValue_EndTime = 1;
    
    /**
     * Values as loaded by UpdateTimeSettingsViews and kept for HasChanged: mDefaultDuration is in
     * seconds, and the reminder pair is a number plus a unit index (0 minutes, 1 hours, 2 days).
     */
    int mCreateEventsPopupValue;
    int mDefaultDuration;
    int mDefaultReminderNumberValue;
    int mDefaultReminderPopupValue;
    
    void UpdateTimeSettingsViews ()
    {
        PopupMenu menu = (PopupMenu)getDescendantWithID(6);
        
        // an unknown specifier keeps the previous selection
        switch(Settings.GetEventLengthSpecifier()) {
            case 0:
                // Specifier 0 selects the item with ID 2 and specifier 1 selects the item with ID
                // 1; Save applies the reverse mapping.
                mCreateEventsPopupValue = menu.indexOfItem(menu.getItemWithID(2));
                break;
            case 1:
                mCreateEventsPopupValue = menu.indexOfItem(menu.getItemWithID(1));
                break;
            default:
                break;
        }
        
        // set the value
        menu.setValue(mCreateEventsPopupValue);
        
        mDefaultDuration = Settings.GetDefaultDuration();

        NumberEditor editor = (NumberEditor)getDescendantWithID(9);
        // The duration is split into whole hours and leftover minutes, e.g. 5400 seconds gives 1
        // and 30; any leftover seconds are dropped.
        editor.setValue(mDefaultDuration / 3600);
        
        editor = (NumberEditor)getDescendantWithID(11);
        editor.setValue((mDefaultDuration % 3600) / 60);
        
        // The largest unit that divides the value evenly wins. For example, 7200 seconds is not a
        // whole number of days but is 2 whole hours, giving number 2 and unit 1. A value of 0
        // counts as 0 days, and 90 seconds falls to the last branch and shows as 1 minute.
        int defaultReminder = Settings.GetDefaultReminder();
        int reminderNum, reminderSpecifier;
        
        // convert seconds to the number and the specifier
        
        if((defaultReminder % (24 * 3600)) == 0) {
            reminderNum = defaultReminder / (24 * 3600);
            reminderSpecifier = 2;
        } else
        if((defaultReminder % 3600) == 0) {
            reminderNum = defaultReminder / 3600;
            reminderSpecifier = 1;
        } else {
            reminderNum = defaultReminder / 60;
            reminderSpecifier = 0;
        }
        
        editor = (NumberEditor)getDescendantWithID(14);
        menu = (PopupMenu)getDescendantWithID(15);

        editor.setValue(reminderNum);
        menu.setValue(reminderSpecifier);
        
        mDefaultReminderNumberValue = reminderNum;
        mDefaultReminderPopupValue = reminderSpecifier;
    }
    
    public static void UpdateEventManagementViews ()
    {
        // Static so it can be called from outside the window; it works on the shown instance and
        // returns early when there is none.
        if(mInstance == null)
            return;
        
        Container container = mInstance.mBaseView;
        int totalEvents, oldEvents;
        StaticText staticText;

        oldEvents = 0;
        totalEvents = Calendar.GetTotalEventCount();
        
        staticText = (StaticText)mInstance.getDescendantWithID(22);
        
        staticText.setText(String.valueOf(totalEvents));
        
        Button button = (Button)mInstance.getDescendantWithID(23);
        if (totalEvents > 0)
            button.enable();
        else
            button.disable();

        // Old events are counted only when there are events at all, so an empty calendar shows 0
        // without that call; each delete button is enabled only when its count is above zero.
        if(totalEvents > 0) {
            oldEvents = Calendar.CountOldEvents();
        }
        
        staticText = (StaticText)mInstance.getDescendantWithID(18);
        
        staticText.setText(String.valueOf(oldEvents));
        
        button = (Button)mInstance.getDescendantWithID(20);
        if(oldEvents > 0)
            button.enable();
        else
            button.disable();
    }
    
    @Override
    public void show()
    {
        // mInstance must be set before UpdateViews, otherwise UpdateEventManagementViews would see
        // null and leave the event counts unfilled.
        mInstance = this;
        UpdateViews();
        super.show();
    }
    
    @Override
    public void hide()
    {
        mInstance = null;
        super.hide();
    }
    
    @Override
    public boolean receiveEvent(Event event)
    {
        switch(event.type) {
            // 555 saves and then deliberately continues into 115 so the window closes either way;
            // 115 on its own closes without saving. 610 and 620 only raise a confirmation alert,
            // while 625 and 615 carry out the deletion. Any other type goes to the superclass.
            case 555:
                Save();

                // fall through to hide...
            case 115:
                hide();
                return true;

            case 610:
                ShowDiscardAlert(204);
                return true;

            case 620:
                ShowDiscardAlert(203);
                return true;

            case 625:
                HandleDiscardAll();
                return true;

            case 615:
                HandleDiscardOld();
                return true;
        }
        
        return super.receiveEvent(event);
    }
    
    void ShowDiscardAlert (int alert)
    {
        Application app = Application.getCurrentApp();
        // The alert is shown with this window as its target.
        app.showAlert(alert, this);
    }
    
    void HandleDiscardOld ()
    {
        Calendar.RemoveOldEvents();
        // After deleting, UpdateViews refreshes the counts and disables each button whose count is
        // now zero.
        UpdateViews();
    }
    
    void HandleDiscardAll ()
    {
        Calendar.RemoveAllEvents();
        UpdateViews();
    }
    
    /**
     * Returns true at the first control whose value differs from what was loaded or saved, and
     * false only when every one matches.
     */
    boolean HasChanged ()
    {
        RingToneObject current = mRingTonePicker.getRingTone();
        RingToneObject saved   = Settings.GetReminderRingTone();
        
        // Catches the case where exactly one ring tone is null; when both are null, neither this
        // check nor the next one fires.
        if((saved == null || current == null) && saved != current)
            return true;
        
        if(current != null && !current.equals(saved))
            return true;

        PopupMenu menu = (PopupMenu)getDescendantWithID(6);
        
        if(mCreateEventsPopupValue != menu.getValue())
            return true;
        
        // durations... in hours and minutes
        
        int durationHours = mDefaultDuration / 3600;
        // Recomputed from the loaded seconds in the same way UpdateTimeSettingsViews split them,
        // so an untouched form compares equal.
        int durationMinutes = (mDefaultDuration % 3600) / 60;
        
        if(((NumberEditor)getDescendantWithID(9)).getValue() != durationHours)
            return true;

        if(((NumberEditor)getDescendantWithID(11)).getValue() != durationMinutes)
            return true;

        NumberEditor editor;
        
        editor = (NumberEditor)getDescendantWithID(14);
        
        if(mDefaultReminderNumberValue != editor.getValue())
            return true;
        
        menu = (PopupMenu)getDescendantWithID(15);

        if(mDefaultReminderPopupValue != menu.getValue())
            return true;
        
        return false;
    }
    
    void Save ()
    {
        RingToneObject current = mRingTonePicker.getRingTone();
        
        Settings.SetReminderRingTone(current);
        
        
        PopupMenu menu = (PopupMenu)getDescendantWithID(6);
        
        // The selected index is turned back into an item ID; ID 2 stores specifier 0, and every
        // other item, including ID 1, stores 1.
        switch(menu.getIDOfItem(menu.getItem(menu.getValue()))) {
            case 2:
                Settings.SetEventLengthSpecifier(0);
                break;
            default:
                Settings.SetEventLengthSpecifier(1);
                break;
        }
        
        // For example, 1 hour and 30 minutes stores 5400 seconds.
        int duration = (((NumberEditor)getDescendantWithID(9)).getValue()) * 3600
                        + 
                        (((NumberEditor)getDescendantWithID(11)).getValue()) * 60;
        
        Settings.SetDefaultDuration(duration);
        
        
        menu = (PopupMenu)getDescendantWithID(15);
        NumberEditor editor = (NumberEditor)getDescendantWithID(14);

        // convert reminder units to seconds
        
        int[] REMINDER_MULTIPLIER = new int[] { 60, 3600, 24 * 3600 };
        // The popup index selects the unit size in seconds, the inverse of the split done on load:
        // 2 with unit 1 gives 2 * 3600 = 7200. The index must be 0, 1 or 2.
        int defaultReminder = editor.getValue() * REMINDER_MULTIPLIER[menu.getValue()];
        
        Settings.SetDefaultReminder(defaultReminder);
        // Sent once, after every setting has been written.
        Settings.SendUpdate();
    }
}
