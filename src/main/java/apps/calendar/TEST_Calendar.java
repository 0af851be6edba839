/*
 * Debug-only calendar test hooks chosen by number, plus a demo data set. runTest does nothing when
 * Config.EXTERNAL() is true. Otherwise each case adds events through Calendar.mMe and refreshes
 * the calendar window, fires a reminder straight through the reminder manager, changes the default
 * time zone, or builds the demo data. createDemoData fills several days starting from the current
 * week with sample events and records when it ran in mDemoDataTime. testDateFunctions prints the
 * current date, time and time zone to standard error.
 */
package apps.calendar;

import danger.internal.Date;
import danger.internal.TimeZone;
import danger.system.Config;
import danger.system.Hardware;
import danger.util.DEBUG;

class TEST_Calendar
{
    static void runTest (int testNumber)
    {
        // This check gates every test, so none of them runs when Config.EXTERNAL() is true.
        if(Config.EXTERNAL())
            return;
        
        EventRecord event = null;
        int i;
        
        // A number outside 0 to 6 matches no case and does nothing.
        switch(testNumber) {
            case 0:
            {
                // Create an event whose reminder fires in one minute
                
                DEBUG.p("Calendar: Creating reminder test event");
                
                Date now = new Date();
                // The start moves 960 ahead while the reminder uses 900; the difference of 60 is
                // the one minute the log message promises.
                now.setTime(now.getTime() + 960);
                
                event = new EventRecord(now, 3600, 
                            "A reminder for this event should fire in one minute.");
                
                event.AddReminder(0, 900);
                
                // The event is stored first, and then the window is told about it so it redraws.
                Calendar.mMe.AddEvent(event);
                Calendar.mMe.mCalendarWindow.EventChanged(event);
                break;
            }
            
            case 1:
            {
                DEBUG.p("Calendar: Firing event reminder...");
                
                Date now = new Date();
                
                event = new EventRecord(now, 3600, "This is a test of the system alert mechanism.");
                
                // The event is never added to the calendar; a cache entry is built from the
                // current local Unix time plus 5 and the current local Unix time, and then fired
                // at once.
                ReminderCacheEntry reminder = new ReminderCacheEntry(event,
                                              now.getUnixTimeLocal() + 5,
                                              now.getUnixTimeLocal());
                
                Calendar.mMe.mReminderManager.FireEventReminder(reminder);
                break;
            }
            
            case 2:
            {
                DEBUG.p("Calendar: Birthday test");
                
                // A fixed past start with the repeat fields filled in, then stored and shown the
                // same way as case 0.
                Date birthday = new Date(1970, 6, 26);
                birthday.setHours(7);
                birthday.setMinutes(11);

                event = new EventRecord(birthday, 8 * 3600, "Morgan's Birthday");
                event.RepeatType(5);
                event.RepeatInterval(1);
                event.RepeatPrimary(0);
                event.RepeatWeekDays(0);

                Calendar.mMe.AddEvent(event);
                Calendar.mMe.mCalendarWindow.EventChanged(event);
                break;
            }
            
            case 3:
            {
                DEBUG.p("Calendar: Displaying time info...");
                
                Date now = new Date();
                
                // The text carries both the formatted local date and time and the raw
                // Hardware.getDate() value, so the two can be compared in the alert.
                event = new EventRecord(now, 3600, 
                            new StringBuffer("Date/time is: ")
                                .append(now.getShortDateString())
                                .append(" - ")
                                .append(now.getTimeString())
                                .append("\n(")
                                .append(Hardware.getDate())
                                .append(')')
                                .toString());
                
                ReminderCacheEntry reminder = new ReminderCacheEntry(event,
                        now.getUnixTimeLocal() + 5,
                        now.getUnixTimeLocal());

                Calendar.mMe.mReminderManager.FireEventReminder(reminder);
                
                break;
            }
            
            case 4:
            {
                // Create 3000 events
                
                DEBUG.p("Calendar: Creating 3000 events...");
                
                Date eventTime = new Date();
                
                // Each event starts two hours after the previous one, because the hour of the
                // shared Date is bumped each time; the window is refreshed once after the loop
                // with the last event, not after every add.
                for(i = 0;i < 3000;i++) {
                    event = new EventRecord(eventTime, 3600, new StringBuffer("#")
                                .append(i).toString());
                    
                    eventTime.setHours(eventTime.getHours() + 2);
                    Calendar.mMe.AddEvent(event);
                }               
                
                Calendar.mMe.mCalendarWindow.EventChanged(event);
                break;
            }
            
            case 5:
                // setup time zones
                
                DEBUG.p("Calendar: Setting timezone to EST");
                TimeZone.setDefault(2);
                break;
                
            case 6:
                // demo data
                
                DEBUG.p("Calendar: Creating demo data");
                createDemoData();
                
                break;
        }
    }
    
    /**
     * Most sample events start from a copy of the previous event's Date and then move its day or
     * hour, so the events form a chain across several days. The first group and the last group
     * start from the current date instead.
     */
    static final void createDemoData ()
    {
        Date eventTime;
        EventRecord event;
        
        // I. Concert
        
        eventTime = new Date();
        // Month, day and time are set directly on today's date, so the current year is kept.
        eventTime.setMonth(7);
        eventTime.setDay(23);
        eventTime.setHours(20);
        eventTime.setMinutes(0);
        eventTime.setSeconds(0);
        
        event = new EventRecord(eventTime, 5 * 3600,
                    "Sara Clardy & Kissing Contest @ Bottom Of The Hill");
        event.Notes("Doors open at 8, Kissing Contest begins PROMPTLY at 9pm, so don't be late!!!\n"
                    + "Bottom Of The Hill\n"
                    + "1235 17th St. at Mariposa\n"
                    + "San Francisco");
        Calendar.mMe.AddEvent(event);

        // II. Lunch and recovery work day
        
        eventTime = new Date();
        eventTime.addDays(-eventTime.getDayOfWeek());      // go to start of week
        // setTime(0) puts the time of day at midnight before the hour is applied, so the minutes
        // and seconds end up at zero.
        eventTime.setTime(0);
        eventTime.setHours(12);                     // go to 12 pm
        eventTime.setMinutes(0);
        
        event = new EventRecord(eventTime, 90 * 60, "Lunch at Darbar");
        Calendar.mMe.AddEvent(event);
        
        // Copied so the next event falls on the same day as the one above, at 16:00.
        Date eventTime2 = new Date(eventTime);
        eventTime2.setTime(0);
        eventTime2.setHours(16);
        eventTime2.setMinutes(0);
        
        event = new EventRecord(eventTime2, 180 * 60, "Recover from Lunch");
        Calendar.mMe.AddEvent(event);
        
        // III. More meaningless work :-)
        
        eventTime = new Date(eventTime2);
        // The next day at 10:00; the copy keeps the date of the previous event.
        eventTime.addDays(1);
        eventTime.setHours(10);
        eventTime.setMinutes(0);
        
        event = new EventRecord(eventTime, 120 * 60, "Once more into the breach");
        Calendar.mMe.AddEvent(event);
        
        // IV. More work, have some fun
        
        eventTime2 = new Date(eventTime);
        eventTime2.setHours(19);
        eventTime2.setMinutes(0);
        
        event = new EventRecord(eventTime2, 135 * 60, "Test Calendar");
        Calendar.mMe.AddEvent(event);
        
        // V. G'Morning breakfast before more work
        
        eventTime = new Date(eventTime2);
        eventTime.addDays(1);
        
        eventTime.setHours(8);
        eventTime.setMinutes(30);
        
        event = new EventRecord(eventTime, 60 * 60, "Eat at Joes");
        Calendar.mMe.AddEvent(event);
        
        // VI. Recover from breakfast before more work
        
        eventTime = new Date(eventTime);
        eventTime.setHours(10);
        eventTime.setMinutes(30);
        
        event = new EventRecord(eventTime, 60 * 60, "Now is the time for all good men to come to the aid of their country.");
        Calendar.mMe.AddEvent(event);
        
        // VI. Feeding time
        
        eventTime = new Date(eventTime);
        eventTime.setHours(14);
        eventTime.setMinutes(15);
        
        event = new EventRecord(eventTime, 120 * 60, "Feed Tama & Chu");
        Calendar.mMe.AddEvent(event);
        
        // VII. More work
        
        eventTime = new Date(eventTime);
        eventTime.addDays(1);
        eventTime.setHours(10);
        eventTime.setMinutes(0);
        
        event = new EventRecord(eventTime, 60 * 60, "Once more into the breach");
        Calendar.mMe.AddEvent(event);
        
        // VIII. Like more meetings!
        
        eventTime = new Date(eventTime);
        // The minutes are still 0 from the event above, so this one starts at 20:00.
        eventTime.setHours(20);
        
        event = new EventRecord(eventTime, 180 * 60, "Calendar meeting");
        Calendar.mMe.AddEvent(event);
        
        // IX. Party on!
        
        eventTime = new Date(eventTime);
        eventTime.setHours(21);
        eventTime.setMinutes(45);
        
        event = new EventRecord(eventTime, 480 * 60, "Thump Party with DJ Quillon");
        Calendar.mMe.AddEvent(event);
        
        // X. Birthday, all day
        
        eventTime = new Date(eventTime);
        eventTime.addDays(1);
        eventTime.setTime(0);
        
        // The all-day events here use Type(2) and a length one second short of whole days, 86399
        // seconds here, so they end just before the next midnight.
        event = new EventRecord(eventTime, (24 * 3600 - 1), "Tama's Birthday");
        event.Type(2);
        Calendar.mMe.AddEvent(event);
        
        // XII. More work
        
        eventTime = new Date(eventTime);
        eventTime.setHours(11);
        eventTime.setMinutes(45);
        
        event = new EventRecord(eventTime, 5 * 3600,
                        "This is an event with a very long title so you can see how "
                        + "the text behaves as it is scrolled off the top of the "
                        + "screen.");
        Calendar.mMe.AddEvent(event);
 
        // XI. Hockey
        
        eventTime = new Date(eventTime);
        eventTime.setHours(12);
        eventTime.setMinutes(30);

        event = new EventRecord(eventTime, 3 * 3600, "Pickup Hockey @ Redwood City");
        Calendar.mMe.AddEvent(event);
        
        // XII. Clone away
        
        eventTime = new Date(eventTime);
        eventTime.addDays(1);
        eventTime.setHours(8);
        eventTime.setMinutes(0);
        
        event = new EventRecord(eventTime, 2 * 3600,
                        "How are you gentlemen!! All your base are belong to us. "
                        + "You are on the way to destruction.");
        Calendar.mMe.AddEvent(event);

        // Each following event starts three hours after the previous one: 8:00, 11:00, 14:00, and
        // then 17:15 with the extra 15 minutes.
        eventTime2 = new Date(eventTime);
        eventTime2.setHours(eventTime2.getHours() + 3);

        event = new EventRecord(eventTime2, 2 * 3600, "In A.D. 2101 war was beginning.");
        Calendar.mMe.AddEvent(event);

        eventTime2 = new Date(eventTime2);
        eventTime2.setHours(eventTime2.getHours() + 3);

        event = new EventRecord(eventTime2, 2 * 3600, "Somebody set up us the bomb");
        Calendar.mMe.AddEvent(event);
        
        eventTime2 = new Date(eventTime2);
        eventTime2.setHours(eventTime2.getHours() + 3);
        eventTime2.setMinutes(eventTime2.getMinutes() + 15);

        event = new EventRecord(eventTime2, 2 * 3600, "Main screen turn on");
        Calendar.mMe.AddEvent(event);
        
        eventTime2 = new Date(eventTime2);
        // The next day at 8:45, and then 11:45 for the event after it.
        eventTime2.addDays(1);
        eventTime2.setHours(8);
        eventTime2.setMinutes(45);

        event = new EventRecord(eventTime2, 2 * 3600, "Play $20,000 ZIG");
        Calendar.mMe.AddEvent(event);

        eventTime2 = new Date(eventTime2);
        eventTime2.setHours(eventTime2.getHours() + 3);

        event = new EventRecord(eventTime2, 2 * 3600, "Somebody set up us the bomb");
        Calendar.mMe.AddEvent(event);
        
        // XIII. Danger Developers Conference!!!
        
        eventTime = new Date();
        // Today from midnight, independent of the chain above.
        eventTime.setTime(0);
        
        // an all day event, today
        event = new EventRecord(eventTime, (24 * 3600 - 1), "All Day Event");
        event.Type(2);
        Calendar.mMe.AddEvent(event);

        // also a three day event, starting today
        eventTime = new Date();
        eventTime.setTime(0);
        
        // Three days minus one second: 3 * 86400 - 1 = 259199 seconds.
        event = new EventRecord(eventTime, 3 * 24 * 3600 - 1, "Danger Developer Conference");
        event.Type(2);
        Calendar.mMe.AddEvent(event);
        
        // Records when the demo data was created, then refreshes the window without naming a
        // particular event.
        Calendar.mMe.mDemoDataTime = Hardware.getDate();
        Calendar.mMe.mCalendarWindow.EventChanged(null);
    }
    
    static final void testDateFunctions ()
    {
        Date date = new Date();
        
        System.err.println(new StringBuffer("Date/time: ")
                .append(date.getDateString())
                .append(' ')
                .append(date.getTimeString())
                .append(" (")
                .append(Hardware.getDate())
                .append(" GMT)")
                .toString());
        
        // The date is printed before and after setToday so the two lines can be compared.
        date.setToday();

        System.err.println(new StringBuffer("Date/time2: ")
                .append(date.getDateString())
                .append(' ')
                .append(date.getTimeString())
                .append(" (")
                .append(Hardware.getDate())
                .append(" GMT)")
                .toString());
                                
        // The zone's display name and offset are printed last, next to the two date lines.
        TimeZone tz = date.getTimeZone();
        
        System.err.println(new StringBuffer("Timezone: ")
                .append(tz.getDisplayName())
                .append(' ')
                .append(tz.getOffset())
                .toString());
    }
    
    /**
     * The names follow the same order as the case numbers in runTest, as their trailing comments
     * show.
     */
    static final String[] mTestStrings = new String[] {
        "remind",   // 0
        "alert",    // 1
        "nemain",   // 2
        "time",     // 3
        "max",      // 4
        "est",      // 5
        "demo"      // 6
    };
}
