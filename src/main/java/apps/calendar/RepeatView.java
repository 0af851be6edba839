/*
 * Builds and runs the repeat-settings panel of a calendar event: a popup of common repeat patterns
 * worded for the event's start date, and an "until" choice with a date editor and date picker.
 * SetRepeater must be called first, because it stores the DateRepeater and start date and finds
 * the child controls that UpdateDisplay and Save use. UpdateDisplay reads the repeater's fields to
 * select the matching popup entry and fill in the end date. receiveEvent records the chosen entry
 * in mRepeatCommand and keeps the editor and picker in step. GetRepeater runs Save, which writes
 * that choice and the end setting back onto the same repeater object.
 */
package apps.calendar;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.internal.Date;
import danger.ui.Container;
import danger.ui.DatePicker;
import danger.ui.DateTimeEditor;
import danger.ui.GroupBox;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.util.LocaleUtils;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

public class RepeatView extends Container implements CalendarEvents, Resources, SystemStrings
{

//===========================================================================
//  Member variables
//===========================================================================

    DateRepeater mRepeater;
    /**
     * Start date of the event being edited; the menu wording, the editor's minimum date and the
     * weekday masks written by Save all come from it.
     */
    Date mStartDate;
    PopupMenu mRepeatPopup;
    DateTimeEditor mDateTimeEditor;
    DatePicker mDatePicker;
    GroupBox mUntilGroupBox;
    /**
     * Event code (201 to 208) of the chosen pattern; receiveEvent and UpdateDisplay set it, and
     * Save reads it.
     */
    int mRepeatCommand;
    Listener mListener;
    int mEventType;

    /**
     * Set only when the Other entry is chosen; the window works on the same DateRepeater object as
     * this panel.
     */
    RepeatMoreWindow mRepeatMoreWindow;

//===========================================================================
//  Drop-down menu items
//===========================================================================

    static final int
        kEvent_RepeatEveryDay = 201,
        kEvent_RepeatEveryWeekday = 202,
        kEvent_RepeatEveryDayOfWeek = 203,
        kEvent_RepeatEveryMWFTuTh = 204,
        kEvent_RepeatEveryNthDayOfMonth = 205,
        kEvent_RepeatEveryNthWeekdayOfMonth = 206,
        kEvent_RepeatYearly = 207,
        kEvent_RepeatOther = 208,
        kEvent_SetDate = 209,

        kMenuItem_EveryDay = 0,
        kMenuItem_EveryWeekday = 1,
        kMenuItem_EveryDayOfWeek = 2,
        kMenuItem_EveryMWFTuTh = 3,
        kMenuItem_EveryNthDayOfMonth = 5,
        kMenuItem_EveryNthWeekdayOfMonth = 6,
        kMenuItem_Yearly = 8,
        kMenuItem_Other = 10,

        kEvent_Remove = 300;

    /**
     * Stores the repeater and start date, rebuilds the popup for that date, finds the end-date
     * controls and sets their limits, then calls UpdateDisplay to show the repeater's current
     * settings.
     */
    public void SetRepeater(DateRepeater repeater, Date startDate)
    {
        mRepeater = repeater;
        mStartDate = startDate;

        PopupMenu popup;

        // On the first call the popup (child 40) is used with the items it already holds; on later
        // calls it is cleared and reloaded from resource 182, so the date-specific items are never
        // appended twice.
        if (mRepeatPopup == null) {
            popup = (PopupMenu) getDescendantWithID(40);
            mRepeatPopup = popup;
        } else {
            popup = mRepeatPopup;
            popup.removeAllItems();
            popup.addFromResource(Calendar.mMe.getResources(), 182, this);
        }

        int weekday = startDate.getDayOfWeek();
        int dayIndex;

        boolean weeklyMenuItems = true;

        {
            // Don't show options like "every weekday" if the date is on a weekend

            int first = 2 - LocaleUtils.getFirstDayOfWeek();
            // The five values first to first + 4 count as weekdays: if first is 1, weekday values
            // 1 through 5 keep the weekday-only entries, and 0 or 6 drops them.
            int last = first + 4;

            if (first == 0) {
                // Map the locale-relative day onto the Sunday-based day tables
                dayIndex = (weekday < 6) ? weekday + 1 : 0;
            } else {
                dayIndex = weekday;
            }

            if (weekday < first || weekday > last) {
                weeklyMenuItems = false;
            }
        }

        if (weeklyMenuItems) {
            popup.addItem(Calendar.GetAppString(99), kEvent_RepeatEveryWeekday, 0, null, this);
        }

        // String resource IDs for the day names, indexed by dayIndex 0 to 6.
        int[] dayNames = {
            100,
            101,
            102,
            103,
            104,
            105,
            106
        };

        popup.addItem(Calendar.GetAppString(dayNames[dayIndex]), kEvent_RepeatEveryDayOfWeek, 0, null, this);

        if (weeklyMenuItems) {
            String[] shortDays = LocaleUtils.getShortDays();
            String item;

            // 0x2A has bits 1, 3 and 5 set: dayIndex 3 gives 8 & 0x2A = 8, so the Mon/Wed/Fri
            // wording is used, while dayIndex 4 gives 16 & 0x2A = 0 and the Tue/Thu wording is
            // used.
            if (((1 << dayIndex) & 0x2A) != 0) {
                // The days of the week that we're going to say this is on are: Mon,Wed,Fri
                item = StringFormat.fromRsrc(107,
                                             shortDays[1], shortDays[3], shortDays[5]);
            } else {
                // The days of the week that we're going to say this is on are: Tue,Thu
                item = StringFormat.fromRsrc(108,
                                             shortDays[2], shortDays[4]);
            }

            popup.addItem(item, kEvent_RepeatEveryMWFTuTh, 0, null, this);
        }

        popup.addDivider();

        int dayOfMonth = startDate.getDay();
        popup.addItem(StringFormat.fromRsrc(109,
                        StringUtils.getOrdinalNumberString(dayOfMonth)), kEvent_RepeatEveryNthDayOfMonth, 0, null, this);

        // Rounds the day up to its week of the month: day 15 gives 15 / 7 = 2, and the remainder 1
        // makes it 3, while day 14 stays at 2.
        int weekOfMonth = dayOfMonth / 7;
        if (startDate.getDay() % 7 != 0) {
            weekOfMonth++;
        }

        String useString;
        // Days 29 to 31 give week 5, which is shown with app string 90 instead of an ordinal.
        if (weekOfMonth >= 5) {
            useString = Calendar.GetAppString(90);
        } else
            useString = StringUtils.getOrdinalNumberString(weekOfMonth);

        popup.addItem(StringFormat.fromRsrc(110, useString, startDate.getDayString()),
                kEvent_RepeatEveryNthWeekdayOfMonth, 0, null, this);

        popup.addDivider();

        useString = StringUtils.getOrdinalNumberString(startDate.getDay());
        useString = StringFormat.fromRsrc(111, startDate.getMonthString(), useString);

        popup.addItem(useString, kEvent_RepeatYearly, 0, null, this);
        popup.addDivider();
        popup.addItem(Calendar.GetAppString(112), kEvent_RepeatOther, 0, null, this);
        popup.resizeToFitLongestItem();

        // If the resized popup runs past this container's right edge, its width is reduced by the
        // overhang plus 2 pixels.
        int parentRight = getWidth();

        if (popup.getRight() > parentRight) {
            int width = popup.getWidth();
            width -= (popup.getRight() - parentRight);
            width -= 2;
            popup.setWidth(width);
        }

        if (mUntilGroupBox == null) {
            mUntilGroupBox = (GroupBox) getDescendantWithID(42);
        }

        if (mDateTimeEditor == null) {
            mDateTimeEditor = (DateTimeEditor) getDescendantWithID(43);
        }

        // The end date can't be set before the start date; the upper limit is the local time of
        // Unix second 0x7FFFFFFF, the largest signed 32-bit value.
        Date min = new Date(startDate);
        mDateTimeEditor.min(min);
        Date max = new Date(0);
        max.setUnixTimeLocal(0x7FFFFFFF);
        mDateTimeEditor.max(max);
        // The editor reports changes as kEvent_SetDate and the picker as event 161; both are
        // handled in receiveEvent.
        mDateTimeEditor.setEvent(this, kEvent_SetDate);

        if (mDatePicker == null) {
            mDatePicker = (DatePicker) getDescendantWithID(44);
        }

        mDatePicker.min(min);
        mDatePicker.setEvent(this, 161);

        UpdateDisplay();
    }

    /**
     * Handled events return true; any other type goes to the Container superclass.
     */
    public boolean receiveEvent(Event event)
    {
        switch (event.type) {
        default:
            return super.receiveEvent(event);

        case kEvent_RepeatEveryDay:
        case kEvent_RepeatEveryWeekday:
        case kEvent_RepeatEveryDayOfWeek:
        case kEvent_RepeatEveryMWFTuTh:
        case kEvent_RepeatEveryNthDayOfMonth:
        case kEvent_RepeatEveryNthWeekdayOfMonth:
        case kEvent_RepeatYearly:
            mRepeatCommand = event.type; break;

        case kEvent_RepeatOther:

            mRepeatCommand = event.type;

            // A new window is created each time Other is chosen; HideRepeatMoreWindow closes it.
            mRepeatMoreWindow = new RepeatMoreWindow(mRepeater, mStartDate);
            mRepeatMoreWindow.show();
            break;

        case kEvent_SetDate:

            // Copies the editor's date into the picker; any exception is swallowed, so a bad date
            // leaves the picker as it was.
            try {
                // Force the date picker to update
                mDatePicker.setDate(mDateTimeEditor.getDate());
            } catch (Exception e) {
                // Ignore
            }
            break;

        case 161:

            try {
                // The picker's event argument is taken to be a Date; only its year, month and day
                // are merged into the editor.
                UpdateDateDisplay((Date) event.argument);
            } catch (Exception e) {
                // Ignore
            }
            break;
        }

        return true;
    }

    final void UpdateDisplay()
    {
        boolean showNoEnd;
        Date untilDate;

        // --- Update the "until" date settings

        showNoEnd = mRepeater.IsRepeatForever();

        // The group box value is 0 for "no end" and 1 for "until", which is the same test Save
        // uses.
        mUntilGroupBox.setValue(showNoEnd ? 0 : 1);

        if (!mRepeater.IsRepeatForever()) {
            untilDate = new Date(mRepeater.mRepeatEndRefTime, mStartDate.getTimeZone());
        } else {
            // With no end set, a default end date is still shown: the start date plus 7 days, at
            // 86399 seconds, i.e. 23:59:59.
            untilDate = new Date(mStartDate);
            untilDate.addDays(7);
            untilDate.setTime(86399);
        }

        mDateTimeEditor.setDate(untilDate);
        mDatePicker.setDate(untilDate);

        // --- Update the repeat type menu
        {
            int fixedRepeatCommand = kEvent_RepeatOther;
            int repeatType = mRepeater.mRepeatType;

            // Maps the repeater's type, interval, primary value and weekday mask onto a popup
            // event. Any combination with no simple entry stays kEvent_RepeatOther, and a type
            // outside 1 to 5 shows as every day.
            switch (repeatType) {
            default:
                fixedRepeatCommand = kEvent_RepeatEveryDay;
                break;

            case 1:
                if (mRepeater.mPrimary <= 1)
                    fixedRepeatCommand = kEvent_RepeatEveryDay;
                break;

            case 2:
                if (mRepeater.mInterval <= 1) {
                    if (mRepeater.RepeatsEveryWeekday()) {
                        fixedRepeatCommand = kEvent_RepeatEveryWeekday;
                    } else if (mRepeater.mWeekDays == (0x20+0x08+0x02) || mRepeater.mWeekDays == (0x10+0x04)) {
                        if ((mRepeater.mWeekDays & (1 << mStartDate.getDayOfWeekFromSunday())) != 0) {
                            fixedRepeatCommand = kEvent_RepeatEveryMWFTuTh;
                        } else {
                            fixedRepeatCommand = kEvent_RepeatOther;
                        }
                    } else {
                        int day = mStartDate.getDayOfWeekFromSunday();
                        if (mRepeater.mWeekDays == (1 << day)) {
                            fixedRepeatCommand = kEvent_RepeatEveryDayOfWeek;
                        } else {
                            fixedRepeatCommand = kEvent_RepeatOther;
                        }
                    }
                }
                break;

            case 3:
                if (mRepeater.mInterval <= 1) {
                    fixedRepeatCommand = kEvent_RepeatEveryNthDayOfMonth;
                }
                break;

            case 4:
                int time = mStartDate.getOrdinalDayOfMonth();
                int day = mStartDate.getDayOfWeekFromSunday();

                // Don't match "every other week of the month", "every day", etc..
                if (mRepeater.mInterval <= 1 && time == mRepeater.mPrimary) {
                    // Passes when the mask has no bit other than the start day's. For example,
                    // start on a Tuesday (bit 2) with mask 4 gives 4 & ~4 = 0.
                    if ((mRepeater.mWeekDays & ~(1 << day)) == 0) {
                        fixedRepeatCommand = kEvent_RepeatEveryNthWeekdayOfMonth;
                    }
                }

                break;

            case 5:
                if (mRepeater.mInterval <= 1) {
                    fixedRepeatCommand = kEvent_RepeatYearly;
                }
                break;
            }

            mRepeatCommand = fixedRepeatCommand;
        }

        if (mRepeatPopup != null) {
            int count = mRepeatPopup.itemCount(), i;

            // Finds the first item that is not a divider and whose event matches mRepeatCommand.
            // If none matches, such as a Mon/Wed/Fri pattern on a weekend start date, item 0 is
            // selected.
            for (i = 0; i < count; i++) {
                MenuItem item = mRepeatPopup.getItem(i);
                Event evt = item.getEvent();

                if (!item.isDivider() && evt != null && evt.type == mRepeatCommand)
                    break;
            }

            mRepeatPopup.setValue(i < count ? i : 0);
        }
    }

    /**
     * Keeps the editor's time of day and replaces only its date with the picker's, then copies the
     * result back to the picker.
     */
    final void UpdateDateDisplay(Date newDate)
    {
        Date date = mDateTimeEditor.getDate();
        date.setYear(newDate.getYear());
        date.setDay(newDate.getDay());
        date.setMonth(newDate.getMonth());
        mDateTimeEditor.setDate(date);
        mDatePicker.setDate(mDateTimeEditor.getDate());
    }

    /**
     * Writes the chosen pattern onto mRepeater, then the end setting, which is either the editor's
     * date at 23:59:59 as GMT Unix time or no end.
     */
    final void Save()
    {
        switch (mRepeatCommand) {
        // For kEvent_RepeatOther the pattern fields are left as they are, keeping whatever
        // RepeatMoreWindow set on the shared repeater.
        default:
            break;

        case kEvent_RepeatEveryDay:

            mRepeater.mRepeatType = 1;
            mRepeater.mPrimary = 1;
            mRepeater.mInterval = 0;
            mRepeater.mWeekDays = 0;
            break;

        case kEvent_RepeatEveryWeekday:

            mRepeater.mRepeatType = 2;
            mRepeater.mPrimary = 0;
            mRepeater.mInterval = 1;
            // 62 sets bits 1 through 5, Monday to Friday counted from Sunday as bit 0.
            mRepeater.mWeekDays = 62;
            break;

        case kEvent_RepeatEveryDayOfWeek:

            mRepeater.mRepeatType = 2;
            mRepeater.mPrimary = 0;
            mRepeater.mInterval = 1;
            mRepeater.mWeekDays = 1 << mStartDate.getDayOfWeekFromSunday();
            break;

        case kEvent_RepeatEveryMWFTuTh:

            mRepeater.mRepeatType = 2;
            mRepeater.mPrimary = 0;
            mRepeater.mInterval = 1;

            int day = mStartDate.getDayOfWeekFromSunday();

            // Odd days counted from Sunday are Mon, Wed and Fri
            mRepeater.mWeekDays = ((day & 1) != 0) ?
                42 :
                20;
            break;

        case kEvent_RepeatEveryNthDayOfMonth:

            mRepeater.mRepeatType = 3;
            mRepeater.mPrimary = mStartDate.getDay();
            mRepeater.mInterval = 1;
            mRepeater.mWeekDays = 0;
            break;

        case kEvent_RepeatEveryNthWeekdayOfMonth:

            mRepeater.mRepeatType = 4;
            // Example: the 15th falling on a Tuesday gives the ordinal week from
            // getOrdinalDayOfMonth and a weekday mask of 1 << 2 = 4.
            mRepeater.mPrimary = mStartDate.getOrdinalDayOfMonth();
            mRepeater.mInterval = 1;
            mRepeater.mWeekDays = 1 << mStartDate.getDayOfWeekFromSunday();
            break;

        case kEvent_RepeatYearly:

            mRepeater.mRepeatType = 5;
            mRepeater.mPrimary = 0;
            mRepeater.mInterval = 1;
            mRepeater.mWeekDays = 0;
            break;
        }

        // The end time is set to the last second of the chosen day, so occurrences on that day
        // still fall within the range.
        if (mUntilGroupBox.getValue() != 0) {
            Date untilDate = mDateTimeEditor.getDate();
            untilDate.setTime(86399);
            mRepeater.SetRepeatUntilTime(untilDate.getUnixTimeGMT());
        } else {
            mRepeater.SetRepeatForever();
        }
    }

    /**
     * Save changes mRepeater in place, so each call writes the panel's current choices onto it; if
     * SetRepeater was never called, null is returned and nothing is saved.
     */
    public DateRepeater GetRepeater()
    {
        if (mRepeater != null) {
            Save();
        }

        return mRepeater;
    }

    /**
     * Expects the window opened by the Other entry in receiveEvent, and drops the reference once
     * it is hidden.
     */
    final void HideRepeatMoreWindow()
    {
        mRepeatMoreWindow.hide();
        mRepeatMoreWindow = null;
    }
}
