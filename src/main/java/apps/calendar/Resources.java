/*
 * Holds integer identifiers that the calendar code uses to look up pictures, localized strings,
 * menus, screens and alerts, and to address single menu items and views inside one menu or screen.
 * Because these are interface fields, each constant is implicitly public, static and final. A
 * class that implements Resources, as Settings does, can use the names without a prefix. The
 * picture, string, menu, screen and alert ids shown here never repeat one another. Menu item ids
 * and view ids restart at 1 in each menu or screen, so the same small number means different
 * things depending on where it is used.
 */
package apps.calendar;

public interface Resources {
    // Pictures
    static final int kDayIcon           = 1;
    /**
     * Picture ids 1 to 4 are followed directly by string ids starting at 5, so pictures and
     * strings share one sequence. A new picture cannot take 5 without clashing with
     * kStr_DefaultTitle.
     */
    static final int kRepeatIcon        = 2;
    static final int kCalendarSplash    = 3;
    static final int kCalendarSplashEmpty    = 4;
    
	// Local strings
	static final int kStr_DefaultTitle   = 5;	// default title if title field left empty
	static final int kStr_EventNoTitle   = 6;
	static final int kStr_MoreEvents     = 7;
    static final int kStr_AllDayHeading  = 8;
    static final int kStr_UpcomingHeading= 9;
    static final int kStr_NoEvents       = 10;
    static final int kStr_PhoneCallPreamble = 11;    
	static final int kStr_GotoTodayMenuItem = 12;
	static final int kStr_GotoMenuItem      = 13;
    static final int kStr_NewEvent          = 14;    // Command menu item
    static final int kStr_MoveEvent         = 15;    // Command menu item
    static final int kStr_DiscardEvent      = 16;    // Command menu item
    static final int kStr_DuplicateEvent    = 17;    // Command menu item
	static final int kStr_EditNoSelection   = 18; 	// Try to edit event w/ nothing selected
	/**
	 * Ids 19 to 24 are left unassigned after kStr_EditNoSelection. The navigation strings that
	 * follow run in next/previous pairs from 25 to 34, for week, day, month, year and event.
	 */
	static final int kStr_NextWeek          = 25;
	static final int kStr_PreviousWeek      = 26;
	static final int kStr_NextDay           = 27;
	static final int kStr_PreviousDay       = 28;
	static final int kStr_NextMonth         = 29;
	static final int kStr_PreviousMonth     = 30;
	static final int kStr_NextYear          = 31;
	static final int kStr_PreviousYear      = 32;
	static final int kStr_NextEvent         = 33;
	static final int kStr_PreviousEvent     = 34;
	static final int kStr_EditRepeat        = 35;
	static final int kStr_EditReminder      = 36;
	static final int kStr_All               = 37;

    /**
     * String ids continue without gaps from 38 up to 52.
     */
    static final int kStr_Revert            = 38;
    static final int kStr_ViewMenuItem      = 39;
    static final int kStr_SaveMessage       = 40;
    static final int kStr_ChangeAction      = 41;
    static final int kStr_MoveAction        = 42;
    static final int kStr_MoveButtonLabel   = 43;
    static final int kStr_GotoLabel         = 44;
    static final int kStr_RetrieveEvent     = 45;
    static final int kStr_EmptyTrash        = 46;
    static final int kStr_WeekViewTitle     = 47;
    
    static final int kStr_UpcomingTodayTitle= 48;
    static final int kStr_UpcomingTitle     = 49;
    /**
     * The three warn-empty-trash strings take 50 to 52. The alert id kID_AlertWarnEmptyTrash,
     * declared near the menubar ids, takes 53, so the next string id here is 54.
     */
    static final int kStr_WarnEmptyTrashTitle   = 50;
    static final int kStr_WarnEmptyTrashMessage = 51;
    static final int kStr_WarnEmptyTrashButtonTitle=52;

    // Repeat or no repeat dialog
    static final int kStr_EditEventTitle        = 54;
    static final int kStr_JustThisEvent         = 55;
    static final int kStr_SeriesOnward          = 56;
    static final int kStr_EntireSeries          = 57;
    static final int kFmt_UpcomingItemDate      = 58; // format string
    static final int kStr_ItemTitleToday        = 59;   // descriptive date title
    static final int kStr_ItemTitleTomorrow     = 60;    
    static final int kStr_UpcomingStartEndTime  = 61;
    static final int kStr_EventTimeAndTitle     = 62;
    static final int kStr_NoUpcomingToday       = 63;
    static final int kStr_NoUpcoming            = 64;
    static final int kStr_Close                 = 65;
    static final int kStr_AllDayEventLabel      = 66;
    static final int kStr_AllDayBullet          = 67;

    // Trash and limit messages
    static final int kStr_TrashEmptyMessage     = 68;
    static final int kStr_LimitTitle            = 69;
    static final int kStr_ReachedLimitMessage   = 70;
    static final int kStr_ExceededLimitMessage  = 71;
    static final int kStr_LimitDiscardMessage   = 72;
    static final int kStr_LimitEmptyTrashMessage= 73;

    static final int kStr_RepeatTitle           = 74;
    static final int kStr_RepeatMoreTitle       = 75;
    
	// Repeat description strings ..begin
	static final int kStr_NoRepeat              = 76;
	/**
	 * The repeat descriptions from 76 to 88 pair each single-interval form with its every-N form
	 * (day, week, month on date, month on ordinal weekday, year). Each pair takes adjacent ids,
	 * with the single form first.
	 */
	static final int kStr_RepeatEveryDay        = 77;
	static final int kStr_RepeatEveryNDays      = 78;
	static final int kStr_RepeatEveryWeekOn     = 79;
	static final int kStr_RepeatEveryNWeeksOn   = 80;	
	static final int kStr_RepeatEveryWeekday    = 81;
	static final int kStr_RepeatEveryMonthOnDate= 82;
	static final int kStr_RepeatEveryNMonthsOnDate = 83;
	static final int kStr_RepeatEveryMonthOnOrdinalWeekday = 84;
	static final int kStr_RepeatEveryNMonthsOnOrdinalWeekday = 85;
	static final int kStr_RepeatEveryYear       = 86;
	static final int kStr_RepeatEveryNYears     = 87;
	static final int kStr_RepeatUntil           = 88;
    /**
     * kStr_last (89) and kStr_Last (90) differ only in the case of one letter. Java treats them as
     * separate constants, so a wrong capital picks the other string without any compile error.
     */
    static final int kStr_last                  = 89;
	// Repeat description strings ...end


    //// Common for repeat and remind
    static final int kStr_Last                  = 90;
	static final int kStr_Year                  = 91;
	static final int kStr_Years                 = 92;
	static final int kStr_Hour                  = 93;
	static final int kStr_Hours                 = 94;
	static final int kStr_Minute                = 95;
	static final int kStr_Minutes               = 96;


    //// Repeat field dialog, popup
    static final int kStr_RepeatPopupLabel      = 97;
    static final int kStr_RepeatPopupDaily      = 98;
	static final int kStr_RepeatPopupWeekdays   = 99;
	/**
	 * The seven pluralized weekday strings take consecutive ids from 100 to 106. The string for
	 * weekday n (0 to 6) is therefore kStr_RepeatPopupPluralizedWeekday0 + n; for weekday 3 that
	 * is 100 + 3 = 103.
	 */
	static final int kStr_RepeatPopupPluralizedWeekday0   = 100;
	static final int kStr_RepeatPopupPluralizedWeekday1   = 101;
	static final int kStr_RepeatPopupPluralizedWeekday2   = 102;
	static final int kStr_RepeatPopupPluralizedWeekday3   = 103;
	static final int kStr_RepeatPopupPluralizedWeekday4   = 104;
	static final int kStr_RepeatPopupPluralizedWeekday5   = 105;
	static final int kStr_RepeatPopupPluralizedWeekday6   = 106;
	static final int kStr_RepeatPopupMWF        = 107;
	static final int kStr_RepeatPopupTuTh       = 108;
	static final int kStr_RepeatPopupItem6      = 109;
	static final int kStr_RepeatPopupItem7      = 110;
	static final int kStr_RepeatPopupItem8      = 111;
	static final int kStr_RepeatPopupItem9      = 112;

    //// Repeat For field (intervals: every day, every week, every month)
    static final int kStr_Until                 = 113;
	static final int kStr_DayRepeatPopupItem    = 114;
	static final int kStr_IntervalPopupItem     = 115;
	static final int kStr_Every                 = 116;
	/**
	 * kStr_PrimaryPopupItem1 to 7 take 117 to 123, and kStr_IntervalPopupItem1 to 5 take 124 to
	 * 128. Item k of either list is its first constant plus k − 1; for example, interval item 4 is
	 * 124 + 3 = 127. These are separate from kStr_IntervalPopupItem, which is 115.
	 */
	static final int kStr_PrimaryPopupItem1     = 117;
	static final int kStr_PrimaryPopupItem2     = 118;
	static final int kStr_PrimaryPopupItem3     = 119;
	static final int kStr_PrimaryPopupItem4     = 120;
	static final int kStr_PrimaryPopupItem5     = 121;
	static final int kStr_PrimaryPopupItem6     = 122;
	static final int kStr_PrimaryPopupItem7     = 123;
	static final int kStr_IntervalPopupItem1    = 124;
	static final int kStr_IntervalPopupItem2    = 125;
	static final int kStr_IntervalPopupItem3    = 126;
	static final int kStr_IntervalPopupItem4    = 127;
	static final int kStr_IntervalPopupItem5    = 128;

    //// Reminder popup and locale strings
	static final int kStr_ReminderWindowTitle           = 129;
	/**
	 * This alert id sits inside the string range, so 130 is taken and cannot be given to a string.
	 * Its kID_ prefix is also used further down for view and menu item ids, which restart at 1.
	 */
	static final int kID_AlertEventLimit                = 130;
    static final int kStr_HoursShort                    = 131;
    static final int kStr_Today                         = 132;
    static final int kStr_Tomorrow                      = 133;
    /**
     * The reminder formats come in singular/plural pairs for minute, hour and day, from 134 to
     * 139. The singular form always has the even id.
     */
    static final int kStr_RemindMinuteFormat            = 134;
    static final int kStr_RemindMinutesFormat           = 135;
    static final int kStr_RemindHourFormat              = 136;
    static final int kStr_RemindHoursFormat             = 137;
    static final int kStr_RemindDayFormat               = 138;
    static final int kStr_RemindDaysFormat              = 139;

    static final int kStr_AlertTypeLabel                = 140;
    static final int kStr_AlertPopupItem1               = 141;
	static final int kStr_ReminderEmailMenuItemTemplate = 142;
	static final int kStr_ReminderEmailMenuItem         = 143;
	static final int kStr_DeleteButtonLabel             = 144;


    // Reminder alert dialog
    static final int kStr_RemindAlertOK         = 145;
    static final int kStr_RemindAlertSnooze     = 146;
	static final int kStr_MinutesShort          = 147;
	static final int kStr_TrashViewTitle        = 148;
	static final int kStr_EventDetailTitle      = 149;    
	static final int kStr_IconLabel             = 150;	
	static final int kStr_TitleLabel            = 151;
	static final int kStr_LocationLabel         = 152;	
	static final int kStr_DateLabel             = 153;
	static final int kStr_TimeLabel             = 154;
	static final int kStr_BetweenTimeLabel      = 155;	// time during day
	/**
	 * Id 156 is skipped between kStr_BetweenTimeLabel and this label.
	 */
	static final int kStr_RepetitionLabel       = 157; // label for check box
	static final int kStr_RemindersLabel        = 158;
    static final int kStr_AddReminderLabel      = 159;
	static final int kStr_InvitesLabel          = 160;    
	static final int kStr_AddInviteLabel        = 161;
	static final int kStr_NotesLabel            = 162; // In event detail view
	static final int kStr_AddButtonTitle        = 163;
	static final int kStr_StartEndMenuItem      = 164; // Menu settings toggle
	static final int kStr_StartDurationMenuItem = 165; // Menu settings toggle
	static final int kStr_AllDayMenuItem        = 166; // Menu settings toggle
	static final int kStr_StartsLabel           = 167;
	static final int kStr_DurationLabel         = 168;
	static final int kStr_LastsLabel            = 169;
    static final int kStr_MinutesMenuItem       = 170;
	static final int kStr_HoursMenuItem         = 171;
	static final int kStr_DaysLabel             = 172;
	static final int kStr_Remind                = 173;
	static final int kStr_DaysBefore            = 174;
	static final int kStr_Before                = 175;
	static final int kStr_PriorPopupItem1       = 176;
    static final int kStr_PriorPopupItem2       = 177;
    static final int kStr_PriorPopupItem3       = 178;
    //// end of strings of Menu field

	static final int kMenu_EventTimerEditor     = 179;
	static final int kMenu_Duration             = 180;
	static final int kMenu_Remind               = 181;
	static final int kMenu_Repeat               = 182;
	static final int kMenu_RepeatOther          = 183;
	static final int kMenu_RepeatFixedInterval  = 184;
	static final int kMenu_RepeatSpecificDays   = 185;

    // Settings
    static final int kStr_SettingsTitle         = 187;
    static final int kStr_RingReminderCheckboxTitle = 188;
    static final int kStr_TimeSettingsTitle     = 189;
    static final int kStr_DefaultDurationTitle  = 191;
    //  Discard events
    static final int kStr_EventManagementTitle          = 192;
    static final int kStr_OldEventTitle                 = 193;
    static final int kStr_DiscardOldEventsButtonTitle   = 194;
    static final int kStr_TotalEventsTitle              = 195;
    static final int kStr_DiscardAllEventsButtonTitle   = 196;
    /**
     * String ids end at 198 and 199 is unassigned. From 200 up, the ids belong to the settings
     * menubar, the alerts, the settings screen and the main menubars.
     */
    static final int kStr_PermanentlyDiscardAll         = 197;
    static final int kStr_PermanentlyDiscardTitle       = 198;

    //// Resources end

    //// Menubar IDs
    // Start=1, Duration=2, All Day=3
	static final int kMenuItem_StartEnd                 = 1;
	static final int kMenuItem_StartDuration            = 2;
	static final int kMenuItem_AllDay                   = 3;

    // Other
    static final int kMenuItem_DurationMinutes          = 1;
	static final int kMenuItem_DurationHours            = 2;

	static final int kMenuItem_RemindMinutes            = 1;
	static final int kMenuItem_RemindHours              = 2;
	static final int kMenuItem_RemindDays               = 3;

	static final int kMenuItem_RepeatDaily              = 1;
	/**
	 * Both kMenuItem_RepeatDaily and this constant equal 1, so comparing against either matches
	 * the same item. Java also rejects both as case labels in one switch, because duplicate case
	 * values do not compile.
	 */
	static final int kMenuItem_RepeatSpecificDays       = 1;
	static final int kMenuItem_RepeatFixedInterval      = 2;

    //// Resource IDs
    // Screens Layout
    static final int kScreen_EventDetail	    	    = 186;
    static final int kScreen_Settings                   = 205;

    // Alerts
    static final int kID_AlertEventReminder             = 206;
    static final int kID_AlertPermanentlyDiscardAll     = 203;
    static final int kID_AlertPermanentlyDiscardOld     = 204;


    // Menubar
    static final int kID_MainCalendarMenu               = 211;
    static final int kID_TrashMenu                      = 212;

    /** Main **/
    static final int kID_NewEventMenu	            = 207;
    static final int kID_EditEventMenu              = 208;
    static final int kID_MainViewSubmenu            = 210;

    /**
     * Its value falls inside the string range, between kStr_WarnEmptyTrashButtonTitle (52) and
     * kStr_EditEventTitle (54).
     */
    static final int kID_AlertWarnEmptyTrash        = 53;
    
    /** Settings menubar **/
    static final int kSettingsMenuResID			        = 200;
    // Create event menubar submenus
    static final int kSettingsCreateEventMenuResID	    = 201;
    static final int kSettingsDefaultDurationMenuResID	= 202;

    //// Event detail screen view IDs
    static final int kID_EventDetailBaseView        = 1;
    static final int kID_EventIconPicker            = 2;
    static final int kID_EventTitleLabel            = 3;
    static final int kID_EventTitleField            = 4;
    static final int kID_EventLocationLabel         = 5;
    static final int kID_EventLocationField         = 6;
    static final int kID_TimeFrame                  = 7;
    static final int kID_EventTimeEditorPopup       = 8;
    static final int kID_StartEndContainer          = 9;
    static final int kID_FromLabel                  = 10;
    static final int kID_StartDate1                 = 11;
    static final int kID_StartDatePicker1           = 12;
    static final int kID_StartTime1                 = 13;
    static final int kID_ToLabel                    = 14;
    static final int kID_EndDate                    = 15;
    static final int kID_EndDatePicker              = 16;
    static final int kID_EndTime                    = 17;
    static final int kID_StartDurationContainer     = 18;
    static final int kID_StartsLabel                = 19;
    static final int kID_StartDate2                 = 20;
    static final int kID_StartDatePicker2           = 21;
    static final int kID_StartTime2                 = 22;
    static final int kID_DurationLabel              = 23;
    static final int kID_DurationHoursEditor        = 24;
    static final int kID_DurationHoursLabel         = 25;
    static final int kID_DurationMinutesEditor      = 26;
    static final int kID_DurationMinutesLabel       = 27;
    static final int kID_AllDayContainer            = 28;
    static final int kID_DateLabel                  = 29;
    static final int kID_StartDate3                 = 30;
    static final int kID_StartDatePicker3           = 31;
    static final int kID_AllDayDurationLabel        = 32;
    static final int kID_AllDayDurationEditor       = 33;
    static final int kID_DaysLabel                  = 34;
    /**
     * Repeat controls take 35 to 44, reminder controls 45 to 50 and the notes group 51 to 54. Ids
     * must stay unique within this screen, so a new view takes 55 or higher rather than a value
     * listed here.
     */
    static final int kID_RepeatCheckBox             = 35;
    static final int kID_RepeatGroupBox             = 36;
    static final int kID_RepeatIconImage            = 37;
    static final int kID_RepeatContainer            = 38;
    static final int kID_RepeatLabel                = 39;
    static final int kID_RepeatPopup                = 40;
    static final int kID_RepeatUntilCheckBox        = 41;
    static final int kID_RepeatUntilGroupBox        = 42;
    static final int kID_RepeatUntilDateEditor      = 43;
    static final int kID_RepeatUntilDatePicker      = 44;
    static final int kID_ReminderCheckBox           = 45;
    static final int kID_ReminderGroupBox           = 46;
    static final int kID_ReminderContainer          = 47;
    static final int kID_RemindLabel                = 48;
    static final int kID_RemindNumberEditor         = 49;
    static final int kID_RemindPopup                = 50;
    static final int kID_NotesGroupBox              = 51;
    static final int kID_NotesIcon                  = 52;
    static final int kID_NotesLabel                 = 53;
    static final int kID_NotesField                 = 54;

    // Event detail menu items
    static final int kID_DoneMenuItem               = 1;
    static final int kID_CancelMenuItem             = 2;

    // Create event submenu items
    static final int kSettingsCreateEventMenuDurationItem = 1;
    static final int kSettingsCreateEventMenuEndTimeItem  = 2;

    //// Settings screen view IDs
    static final int kID_SettingsView                       = 1;
    static final int kID_RingtoneGroupBox                   = 2;
    static final int kID_SettingsReminderRingtonePicker     = 3;
    static final int kID_SettingsTimeSettingsGroupBox       = 4;
    static final int kID_SettingsCreateEventsLabel          = 5;
    static final int kID_SettingsCreateEventsPopup          = 6;
    static final int kID_SettingsDefaultDurationLabel       = 7;
    static final int kID_LastsLabel                         = 8;
    static final int kID_DefaultDurationHoursEditor         = 9;
    static final int kID_DefaultDurationHoursLabel          = 10;
    static final int kID_DefaultDurationMinutesEditor       = 11;
    static final int kID_DefaultDurationMinutesLabel        = 12;
    static final int kID_SettingsDefaultReminderLabel       = 13;
    static final int kID_SettingsDefaultReminderNumber      = 14;
    static final int kID_SettingsDefaultReminderPopup       = 15;
    static final int kID_SettingsEventManagement            = 16;
    static final int kID_SettingsOldEventLabel              = 17;
    static final int kID_SettingsOldEventValue              = 18;
    static final int kID_SettingsOldEventExplanation        = 19;
    static final int kID_SettingsButton_DiscardOldEvents    = 20;
    static final int kID_SettingsTotalEventsLabel           = 21;
    static final int kID_SettingsTotalEventsValue           = 22;
    static final int kID_SettingsButton_DiscardAllEvents    = 23;

    // Event reminder alert
    static final int kID_ViewEventButton            = 1;

    // View submenu items
    static final int kID_UpcomingViewMenuItem       = 1;
    static final int kID_DayViewMenuItem            = 2;
    static final int kID_WeekViewMenuItem           = 3;
    static final int kID_MnthViewMenuItem           = 4;
    static final int kID_YearViewMenuItem           = 5;
    static final int kID_TrashViewMenuItem          = 6;

    // Main calendar menu items
    static final int kID_NewEventMenuItem           = 1;
    static final int kID_DiscardEventMenuItem       = 2;
    static final int kID_AfterDiscardMenuDivider    = 3;
    static final int kID_ShowTodayMenuItem          = 4;
    static final int kID_MainViewSubmenuItem        = 5;
    static final int kID_AfterViewMenuDivider       = 6;
    static final int kID_GoNextMenuItem             = 7;
    static final int kID_GoPreviousMenuItem         = 8;
    static final int kID_SettingsMenuItem           = 9;

    // Trash menu items
    static final int kID_RetrieveEventMenuItem      = 1;
    static final int kID_EmptyTrashMenuItem         = 2;
    static final int kID_TrashViewSubmenuItem       = 3;

}
