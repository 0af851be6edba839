/*
 * Event type codes shared by the calendar classes that implement this interface and switch on them
 * in receiveEvent. Each code handled in one switch must differ from the others there, or the
 * switch will not compile. The view commands from kEvent_ShowUpcoming to kEvent_ShowTrash are also
 * kept as back-navigation entries in CalendarWindow, where 0 means an empty slot, so none of them
 * may be 0.
 */
package apps.calendar;

public interface
CalendarEvents {

    int kEvent_NewEvent = 5;
    /**
     * Sent by CalendarServices with a new EventRecord as its argument.
     */
    int kEvent_AddEvent = 6;
    
    int kEvent_EditEvent = 10;
    int kEvent_Save = 11;
    int kEvent_SaveAndContinue = 12;
    int kEvent_SaveSeriesAndContinue = 13;
    int kEvent_Continue = 14;
    int kEvent_DuplicateEvent = 15;

    int kEvent_DiscardEventRequest = 20;
    int kEvent_DiscardEventConfirm = 21;

    int kEvent_MoveEvent = 25;
    /**
     * These are numbered 58 and 59, apart from kEvent_MoveEvent, so they do not collide with
     * kEvent_ShowGotoWindow (56) or kEvent_EventChanged (60).
     */
    int kEvent_MoveEventConfirm = 58;
    int kEvent_MoveEventCancel = 59;

    int kEvent_ShowUpcoming = 30;
    int kEvent_ShowDay = 35;
    int kEvent_ShowDayFocus = 36;
    int kEvent_ShowWeek = 40;
    int kEvent_ShowMonth = 42;
    int kEvent_ShowYear = 45;
    int kEvent_ShowTrash = 46;
    
    int kEvent_GotoToday = 50;
    /**
     * Also the result event of the goto date dialog, whose argument is the chosen Date.
     */
    int kEvent_GotoDate = 55;
    int kEvent_ShowGotoWindow = 56;
    int kEvent_EventEditWindowClosed = 57;
    int kEvent_EventChanged = 60;
    int kEvent_EventDiscarded = 61;
    int kEvent_UpdateRepeat = 62;
    
    int kEvent_SetEventType = 65;
    
    int kEvent_ShowCalendar = 70;
    int kEvent_ShowRepeatWindow = 75;

    int kEvent_CreateReminder = 85;
    int kEvent_EditReminder = 86;
    int kEvent_UpdateOrAddReminder = 87;
    int kEvent_EditInvite = 90;

    int kEvent_GoNext = 95;
    int kEvent_GoPrevious = 100;

    int kEvent_DiscardItem = 110;
    
    int EVENT_CANCEL = 115;

    int kEvent_ShowViewMenu = 116;

    int kEvent_Close = 117;

    int kEvent_ChangeTimeView = 120;

    int kEvent_EditEventOrSeries = 130;
    
    int	kEvent_DurationPopup = 140;
    int	kEvent_CategoryPopup = 150;
    int kEvent_ShowCategory = 155;
    int kEvent_PickIcon = 160;
    
    int	kEvent_PickDate = 161;
    /**
     * These arrive in AllDayDateAndDurationEditor when its date field or date picker changes.
     */
    int	kEvent_StartDateChanged = 162;
    int	kEvent_EndDateChanged = 163;
    int	kEvent_StartDatePickerChanged = 164;
    int	kEvent_EndDatePickerChanged = 165;
    
    int kEvent_RetrieveEvent = 170;
    int kEvent_EmptyTrash = 175;
    int kEvent_EmptyTrashAndContinue = 176;
    int kEvent_EmptyTrashConfirmed = 177;

    int kEvent_Update = 200;

    int kEvent_ReminderViewEvent = 300;
    int kEvent_ReminderSnooze = 305;

    int kEvent_Done = 555;

    int kEvent_ShowSettings = 600;

    int kEvent_DiscardOldRequest = 610;
    int kEvent_DiscardOldConfirm = 615;
    int kEvent_DiscardAllRequest = 620;
    int kEvent_DiscardAllConfirm = 625;
}
