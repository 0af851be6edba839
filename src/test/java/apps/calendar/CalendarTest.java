package apps.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.Registrar;
import danger.internal.Date;
import danger.ui.AlertWindow;
import danger.ui.NumberEditor;

import java.awt.event.KeyEvent;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Calendar brought to the front and driven with the keys of the host keyboard and its commands. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CalendarTest {
    /**
     * Found once in boot and brought forward again before each test, since some tests leave the
     * calendar (c02 ends at another bundle).
     */
    static Bundle sCalendar;

    /**
     * Waits for the launcher to be the current bundle before bringing the calendar forward. The
     * last wait tests Calendar.mMe for null first because window() dereferences it, so it passes
     * only once the app exists and its calendar window is in front.
     */
    @BeforeClass
    public static void boot() throws Exception {
        Sim.boot();
        Bundle launcher = Bundle.findByName("apps.launcher");
        assertTrue(Sim.until(() -> Registrar.currentBundle() == launcher));
        sCalendar = Bundle.findByName("apps.calendar");
        Registrar.bringToForeground(sCalendar);
        assertTrue(Sim.until(() -> Calendar.mMe != null && Calendar.mMe.getFrontWindow() == window()));
    }

    /** Each test starts in front of the calendar window, in the Upcoming view, with no events. */
    @Before
    public void calendarInFront() throws Exception {
        // The wait covers both the registrar's current bundle and the screen's front app, because
        // Sim.key delivers to the latter.
        Registrar.bringToForeground(sCalendar);
        // the keys go to the app in front
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sCalendar && frontApp() == app()));
        // Windows left above the calendar window by an earlier test, such as the editor, alerts or
        // settings, are hidden one at a time until the calendar window is front, and then every
        // event is removed, all in one run on the app's thread.
        on(() -> {
            while (app().getFrontWindow() != window())
                app().getFrontWindow().hide();
            Calendar.RemoveAllEvents();
        });
        // Command 30 selects the view that c01 pairs with UpcomingView. The wait then confirms
        // that view and an empty event list before the test body starts.
        command(30, 0);
        assertTrue(Sim.until(() -> window().mViewCmd == 30 && Calendar.GetEvents().isEmpty()));
    }

    static Application app() { return Calendar.mMe; }

    /** The app that gets the keys. */
    static Object frontApp() {
        // Reads the private static field Screen.sFrontApp by reflection. A missing or inaccessible
        // field becomes an IllegalStateException, so callers need not declare a checked exception.
        try {
            java.lang.reflect.Field f = danger.ui.Screen.class.getDeclaredField("sFrontApp");
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static CalendarWindow window() { return Calendar.mMe.mCalendarWindow; }

    static EventEditWindow editor() { return Calendar.mMe.mEventEditWindow; }

    /** Runs r on the calendar's own thread and waits for it. */
    static void on(Runnable r) throws Exception {
        // The flag is a one-element array because the anonymous listener may only capture
        // effectively final locals. It is set after r returns, so when Sim.until sees it true, r's
        // effects are complete; if r throws, the flag stays false and the assertion fails.
        boolean[] done = { false };
        app().sendEvent(new Event(new danger.app.Listener() {
            public boolean receiveEvent(Event e) { r.run(); done[0] = true; return true; }
        }, 1));
        assertTrue(Sim.until(() -> done[0]));
    }

    static void command(int type, int data) throws Exception {
        // Calls the app's receiveEvent directly rather than posting to its queue, wrapped in on so
        // that it runs on the app's thread and has finished when command returns.
        on(() -> Calendar.mMe.receiveEvent(new Event(null, type, 0, data, null)));
    }

    static void windowCommand(int type) throws Exception {
        // The same for the calendar window, with an event that carries only a type.
        on(() -> window().receiveEvent(new Event(type)));
    }

    /**
     * Each character is sent as one key press, with its extended key code, the character itself
     * and no modifiers.
     */
    static void type(String s) throws Exception {
        for (char c : s.toCharArray())
            Sim.key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
    }

    /** An event of an hour, today at hour h, added as the app adds one. */
    static EventRecord add(String title, int h) throws Exception {
        // setTime takes seconds into the day, so h = 12 gives 43200, which is noon today, and the
        // record lasts 3600 s. AddEvent and the window's EventChanged run together on the app's
        // thread, so the window is told of the record in the same step that adds it.
        Date d = new Date();
        d.setTime(h * 3600);
        EventRecord e = new EventRecord(d, 3600, title);
        on(() -> { Calendar.mMe.AddEvent(e); window().EventChanged(e); });
        return e;
    }

    static EventRecord selectedEvent() {
        EventRecord[] e = { null };
        // Wraps the checked exception from on, so that callers, including the Sim.until conditions
        // in c05 and c11, need not declare it.
        try {
            on(() -> e[0] = window().GetSelectedEvent());
        } catch (Exception x) {
            throw new IllegalStateException(x);
        }
        return e[0];
    }

    static Date selectedDate() throws Exception {
        Date[] d = { null };
        // Read on the app's thread like every other view state.
        on(() -> d[0] = window().GetSelectedDate());
        return d[0];
    }

    /**
     * Indexes the live vector from Calendar.GetEvents directly on the test thread and casts the
     * element.
     */
    static EventRecord event(int i) { return (EventRecord) Calendar.GetEvents().elementAt(i); }

    @Test
    public void c01_viewsByShortcut() throws Exception {
        // The three arrays run in parallel: key i must give view command views[i] and a view of
        // type classes[i]. For example, '7' gives 42 and a MonthEventView. The last key, '0',
        // returns to 30, the view @Before chose.
        char[] keys = { '9', '8', '7', '6', 't', '0' };
        int[] views = { 35, 40, 42, 45, 46, 30 };
        Class[] classes = { DayGridView.class, WeekGridView.class, MonthEventView.class, YearView.class,
                            TrashView.class, UpcomingView.class };
        for (int i = 0; i < keys.length; i++) {
            type(String.valueOf(keys[i]));
            int k = i;
            assertTrue(Sim.until(() -> window().mViewCmd == views[k] && classes[k].isInstance(window().mEventView)));
            String[] title = { null };
            // The view's own title, read on the app's thread, must equal the window's title after
            // each switch.
            on(() -> title[0] = window().mEventView.GetTitle());
            assertEquals(title[0], window().getTitle());
        }
    }

    /** C1: the Upcoming and Trash views say when they have nothing to list. */
    @Test
    public void c01b_theEmptyUpcomingAndTrashViewsSaySo() throws Exception {
        // A colour count above 1 means the empty view draws more than a blank fill, which the test
        // takes as its message being shown.
        assertTrue(Sim.until(() -> window().mEventView instanceof UpcomingView && danger.ui.Peek.colours(window().mEventView) > 1));
        type("t");
        assertTrue(Sim.until(() -> window().mEventView instanceof TrashView && danger.ui.Peek.colours(window().mEventView) > 1));
    }

    @Test
    public void c02_moveThroughTime() throws Exception {
        // Key '9' gives the day view. Here getDaysBetween(today) is the selected date minus today
        // in days: command 95 takes it to 1, a second 95 followed by 100 leaves it at 1, so 100
        // takes back one step of 95, and 50 returns it to 0.
        type("9");
        assertTrue(Sim.until(() -> window().mViewCmd == 35));
        Date today = new Date();
        assertEquals(0, selectedDate().getDaysBetween(today));
        windowCommand(95);
        assertEquals(1, selectedDate().getDaysBetween(today));
        windowCommand(95);
        windowCommand(100);
        assertEquals(1, selectedDate().getDaysBetween(today));
        windowCommand(50);
        assertEquals(0, selectedDate().getDaysBetween(today));

        // a month later in the month view, then a click on a day opens that day
        type("7");
        assertTrue(Sim.until(() -> window().mViewCmd == 42));
        // In the month view, 95 moves on one month. The expected title is the month name, a space
        // and the year of the first day of next month. Calling setDay(1) before addMonths(1) keeps
        // a day such as the 31st from spilling past a shorter month.
        windowCommand(95);
        Date next = new Date();
        next.setDay(1);
        next.addMonths(1);
        assertEquals(next.getMonthString() + ' ' + next.getYear(), window().getTitle());
        // End opens the selected day in the day view (35), and the selected date stays in the
        // month just shown.
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> window().mViewCmd == 35));
        assertEquals(next.getMonth(), selectedDate().getMonth());

        // Back goes to the month, then out of the app
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> window().mViewCmd == 42));
        // A second Back from the month view leaves the calendar, and the next test's @Before
        // brings it back.
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> Registrar.currentBundle() != sCalendar));
    }

    /** The day view's title for the day of d. */
    static String dayTitle(Date d) {
        // For a Monday this gives "Mon " followed by the short date string.
        return d.getDayString().substring(0, 3) + ' ' + d.getShortDateString();
    }

    @Test
    public void c02b_theDayViewMovesByDayWithTheArrowsAndTheWheel() throws Exception {
        type("9");
        assertTrue(Sim.until(() -> window().mViewCmd == 35));
        // After each arrow key, days holds the expected offset from today: two Lefts reach -2, and
        // three Rights then reach +1. Each step waits for the title and then checks that the
        // selected date agrees with it.
        int[] keys = { KeyEvent.VK_LEFT, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_RIGHT, KeyEvent.VK_RIGHT };
        int[] days = { -1, -2, -1, 0, 1 };
        for (int i = 0; i < keys.length; i++) {
            Sim.key(keys[i]);
            Date d = new Date();
            d.addDays(days[i]);
            assertTrue(Sim.until(() -> dayTitle(d).equals(window().getTitle())));
            assertEquals(days[i], selectedDate().getDaysBetween(new Date()));
        }
        // the wheel turned up: the title is the day at the top of the view each time, through two days
        java.util.HashSet<String> seen = new java.util.HashSet<>();
        // Every Page Up must leave the title equal to the day at the view's top time, not only the
        // last one. The set of distinct titles then has to reach at least three within fifty
        // presses, so the top must cross two day boundaries.
        for (int i = 0; i < 50; i++) {
            Sim.key(KeyEvent.VK_PAGE_UP);
            String[] top = { null };
            on(() -> {
                Date d = new Date();
                // The cast holds because the view was confirmed as 35, the DayGridView, at the
                // start of the test.
                d.setUnixTimeLocal(((DayGridView)window().mEventView).GetViewTopTime());
                top[0] = dayTitle(d);
            });
            assertEquals(top[0], window().getTitle());
            seen.add(top[0]);
        }
        assertTrue(seen.toString(), seen.size() >= 3);
    }

    @Test
    public void c04_createEvent() throws Exception {
        newEvent("Dentist");
        // Event 11 sent to the editor is what adds the record, so the wait is for the event list
        // to reach one.
        on(() -> editor().receiveEvent(new Event(11)));
        assertTrue(Sim.until(() -> Calendar.GetEvents().size() == 1));
        EventRecord e = event(0);
        assertEquals("Dentist", e.Title());
        assertEquals(Settings.GetDefaultDuration(), e.Duration());
        // started at the next whole hour
        Date next = new Date();
        next.addHours(1);
        assertEquals(next.getHours(), e.StartDate().getHours());
        assertEquals(0, e.StartDate().getMinutes());
        // kept in the Events datastore
        DataStore store = DataStore.findDataStore("Events-1");
        assertEquals(1, store.getRecordCount());
        // Record 0 is decoded from its stored bytes, so the title is checked as it was written,
        // not as held in memory.
        assertEquals("Dentist", new EventRecord(0, store.getRecordData(0)).Title());
        assertTrue(Sim.until(() -> app().getFrontWindow() == window()));
        // the list shows today's (or tomorrow's) heading and the event
        int[] n = { 0 };
        on(() -> n[0] = window().mEventView.childCount());
        // Two children: the day heading and the one event.
        assertEquals(2, n[0]);
    }

    @Test
    public void c04b_timeStyleAndReminderUnitFromTheirPopups() throws Exception {
        command(5, 0);
        assertTrue(Sim.until(() -> app().getFrontWindow() == editor() && editor() != null));
        // from the icon down past title and location to the time style: all day
        for (int i = 0; i < 3; i++)
            Sim.key(KeyEvent.VK_DOWN);
        assertTrue(Sim.until(() -> editor().mDateAndDurationEditorPopup.isFocused()));
        // choose moves relative to the item chosen now, so passing the difference reaches the
        // all-day style from any start. If the style were 1 and the all-day index 3, that would be
        // two Downs.
        int style = editor().mActiveDateAndDurationEditorIndex;
        choose(EventEditWindow.kAllDayEditorIndex - style);
        assertTrue(Sim.until(() -> editor().mActiveDateAndDurationEditorIndex == EventEditWindow.kAllDayEditorIndex));
        // a reminder, in hours
        on(() -> editor().setFocusedDescendant(editor().getDescendantWithID(45)));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> editor().mReminderView.isEnabled()));
        on(() -> editor().setFocusedDescendant(editor().mReminderView.mPriorPopup));
        // 1 - value lands on item 1 whatever is chosen now, and the wait confirms that this item
        // sets mPriorFactor to 3600 seconds.
        choose(1 - editor().mReminderView.mPriorPopup.getValue());
        assertTrue(Sim.until(() -> editor().mReminderView.mPriorFactor == 3600));
        // The number is read before saving, so 2 hours would have to be stored as 7200 s prior.
        // The start hour is 0 because the event is now all day.
        int hours = editor().mReminderView.mPriorEditor.getValue();
        on(() -> editor().receiveEvent(new Event(11)));
        assertTrue(Sim.until(() -> Calendar.GetEvents().size() == 1));
        assertEquals(0, event(0).StartDate().getHours());
        assertEquals(hours * 3600, event(0).ReminderAt(0).mSecondsPrior);
    }

    /** C7: 84, Backspace twice, 80 in the reminder's number: 80 is kept. */
    @Test
    public void c04c_backspaceTakesTheReminderNumbersLastDigitOff() throws Exception {
        newEvent("Tea");
        on(() -> editor().setFocusedDescendant(editor().getDescendantWithID(45)));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> editor().mReminderView.isEnabled()));
        Sim.key(KeyEvent.VK_DOWN);
        assertTrue(Sim.until(() -> editor().mReminderView.mPriorEditor.isFocused()));
        // After "84", two Backspaces leave no digit, and "80" is typed afresh. The factor is read
        // rather than assumed: with 60 the expected prior would be 4800 s.
        type("84");
        Sim.key(KeyEvent.VK_BACK_SPACE, '\b', 0);
        Sim.key(KeyEvent.VK_BACK_SPACE, '\b', 0);
        type("80");
        int factor = editor().mReminderView.mPriorFactor;
        on(() -> editor().receiveEvent(new Event(11)));
        assertTrue(Sim.until(() -> Calendar.GetEvents().size() == 1));
        assertEquals(80 * factor, event(0).ReminderAt(0).mSecondsPrior);
    }

    /** C6: Repeat ▸ Other…, 3, Backspace, 5 in "Every" (its least is 1): every 5 days is kept. */
    @Test
    public void c04d_backspaceLeavingNoDigitInTheRepeatIntervalLetsTheNextStartAfresh() throws Exception {
        newEvent("Walk");
        // Focus goes to descendant 35, End turns the repeat section on, and Down moves focus to
        // its popup.
        on(() -> editor().setFocusedDescendant(editor().getDescendantWithID(35)));
        Sim.key(KeyEvent.VK_END);
        Sim.key(KeyEvent.VK_DOWN);
        danger.ui.PopupMenu p = editor().mRepeatView.mRepeatPopup;
        assertTrue(Sim.until(p::isFocused));
        // Counts the non-divider items above the first item whose event type is
        // kEvent_RepeatOther, because choose steps over selectable items only. For the items
        // Never, divider, Daily, Other, the count is 2. The count is taken from the top of the
        // menu but passed to choose as a move from the item chosen now.
        int other = 0;
        for (int i = 0; p.getItem(i).isDivider() || p.getItem(i).getEvent().type != RepeatView.kEvent_RepeatOther; i++)
            other += p.getItem(i).isDivider() ? 0 : 1;
        choose(other);
        assertTrue(Sim.until(() -> editor().mRepeatView.mRepeatMoreWindow != null
                             && editor().mRepeatView.mRepeatMoreWindow.mPopup.isFocused()));
        // Choosing that item opens a RepeatMoreWindow with its popup focused, and Down moves on to
        // its interval editor. Enter closes the window and returns to the editor.
        RepeatMoreWindow w = editor().mRepeatView.mRepeatMoreWindow;
        Sim.key(KeyEvent.VK_DOWN);
        assertTrue(Sim.until(w.mIntervalEditor::isFocused));
        type("3");
        Sim.key(KeyEvent.VK_BACK_SPACE, '\b', 0);
        type("5");
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> app().getFrontWindow() == editor()));
        editorCommand(11);
        assertTrue(Sim.until(() -> Calendar.GetEvents().size() == 1));
        // The record is decoded from the datastore, so the repeat type 1 and the interval 5 are
        // checked as stored.
        EventRecord stored = new EventRecord(0, DataStore.findDataStore("Events-1").getRecordData(0));
        assertEquals(1, stored.RepeatType());
        assertEquals(5, stored.GetDateRepeater().mPrimary);
    }

    /** A new event's editor (command 5), its title typed. */
    static void newEvent(String title) throws Exception {
        // The first Down moves focus from the editor's first control to the title field.
        command(5, 0);
        assertTrue(Sim.until(() -> app().getFrontWindow() == editor() && editor() != null));
        Sim.key(KeyEvent.VK_DOWN);
        type(title);
    }

    /** Opens the focused popup and chooses the item that many below (above) the one chosen now. */
    static void choose(int down) throws Exception {
        // End opens the popup, each arrow moves one item, and End chooses. A negative count moves
        // up, and 0 opens the popup and chooses the same item again.
        Sim.key(KeyEvent.VK_END);
        for (int i = 0; i < Math.abs(down); i++)
            Sim.key(down > 0 ? KeyEvent.VK_DOWN : KeyEvent.VK_UP);
        Sim.key(KeyEvent.VK_END);
    }

    @Test
    public void c05_changeEvent() throws Exception {
        EventRecord e = add("Lunch", 12);
        // the day's heading, then the event: open it
        Sim.key(KeyEvent.VK_DOWN);
        // The wait goes through selectedEvent on the app's thread and compares by identity with
        // the record add returned.
        assertTrue(Sim.until(() -> selectedEvent() == e));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> app().getFrontWindow() == editor()));
        Sim.key(KeyEvent.VK_DOWN);
        // The result "Lunch with Ann" shows that typed text goes after the existing title.
        type(" with Ann");
        on(() -> editor().receiveEvent(new Event(11)));
        assertTrue(Sim.until(() -> "Lunch with Ann".equals(event(0).Title())));
        // Still one event and one record 0, so the change replaced the record rather than adding
        // another.
        assertEquals(1, Calendar.GetEvents().size());
        DataStore store = DataStore.findDataStore("Events-1");
        assertEquals("Lunch with Ann", new EventRecord(0, store.getRecordData(0)).Title());
    }

    @Test
    public void c06_repeatingEventFillsTheWeek() throws Exception {
        EventRecord e = add("Standup", 9);
        // The same type and weekday mask that RepeatsEveryWeekday is shown to accept at the end,
        // with an interval of 1. It is attached and saved on the app's thread.
        DateRepeater r = new DateRepeater();
        r.mRepeatType = 2;
        r.mInterval = 1;
        r.mWeekDays = 0x3e;
        on(() -> { e.SetDateRepeater(r); Calendar.mMe.SaveEvent(e); });
        Date start = new Date();
        // The range runs from today at 0:00 to 14 days later, and GetEventRange expands the series
        // within it.
        start.setTime(0);
        Date end = new Date(start);
        end.addDays(14);
        Vector v = Calendar.GetEventRange(start, end, 0);
        // ten weekdays in two weeks from today, each at 9:00
        int weekdays = 0;
        Date d = new Date(start);
        // Day 0 counts whatever its weekday, since the event itself sits today. Other days count
        // unless their day from Sunday is 0 or 6, which are the days where % 6 gives 0. If today
        // is a Saturday: 1 + 5 + 5 = 11.
        for (int i = 0; i < 14; i++, d.addDays(1))
            if (i == 0 || (d.getDayOfWeekFromSunday() % 6) != 0)
                weekdays++;
        assertEquals(weekdays, v.size());
        for (int i = 0; i < v.size(); i++)
            assertEquals(9, ((EventRecord) v.elementAt(i)).StartDate().getHours());
        assertTrue(new DateRepeater() {{ mRepeatType = 2; mWeekDays = 0x3e; }}.RepeatsEveryWeekday());
    }

    @Test
    public void c07_reminderScheduled() throws Exception {
        // The event starts two hours from now and lasts 1800 s, with reminder 0 set 900 s before.
        // Because on waits for AddEvent, the cache is filled when read, so a 14:00 start must give
        // a remind time of 13:45.
        Date d = new Date();
        d.addHours(2);
        EventRecord e = new EventRecord(d, 1800, "Call Bob");
        e.AddReminder(0, 900);
        on(() -> Calendar.mMe.AddEvent(e));
        Vector reminders = Calendar.mMe.mReminderManager.mReminders;
        assertEquals(1, reminders.size());
        assertEquals(e, ((ReminderCacheEntry) reminders.elementAt(0)).mEvent);
        ReminderCacheEntry r = (ReminderCacheEntry) reminders.elementAt(0);
        assertEquals(e.mStartTimeLocal, r.mEventTime);
        assertEquals(e.mStartTimeLocal - 900, r.mRemindTime);
    }

    @Test
    public void c08_remindedAndSnooze() throws Exception {
        Date d = new Date();
        // The event starts 122 s ahead with a reminder 120 s prior, so the reminder falls due
        // about 2 s after adding. The launcher is shown first, and must take the keys, so that the
        // alert arrives while another app is current.
        d.addSeconds(122);
        EventRecord e = new EventRecord(d, 1800, "Train");
        e.AddReminder(0, 120);
        danger.app.Registrar.showChooser();
        assertTrue(Sim.until(() -> danger.app.Registrar.currentBundle() == danger.app.Bundle.findByName("apps.launcher") && danger.Sim.takesKeys(danger.app.Bundle.findByName("apps.launcher"))));
        on(() -> Calendar.mMe.AddEvent(e));
        // the reminder comes over the launcher, and takes the keys
        assertTrue(Sim.until(() -> danger.ui.Peek.priorityWindow() instanceof AlertWindow));
        AlertWindow alert = (AlertWindow) danger.ui.Peek.priorityWindow();
        assertTrue(danger.ui.Peek.alertText(alert), danger.ui.Peek.alertText(alert).contains("Train"));
        // Once the reminder has been given, its entry leaves mReminders.
        assertTrue(Calendar.mMe.mReminderManager.mReminders.isEmpty());
        // Snooze: the reminder comes back five minutes on
        Sim.key(KeyEvent.VK_LEFT);
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> app().getFrontWindow() == window()));
        assertTrue(Sim.until(() -> Calendar.mMe.mReminderManager.mReminders.size() == 1));
        ReminderCacheEntry r = (ReminderCacheEntry) Calendar.mMe.mReminderManager.mReminders.elementAt(0);
        // More than 200 s ahead, which leaves room below the 300 s of five minutes for time spent
        // in the steps.
        assertTrue(r.mRemindTime - new Date().getUnixTimeLocal() > 200);
        // Discard Old, with an event of 40 days ago to discard, leaves the snooze
        Date old = new Date();
        // 40 × 86400 = 3,456,000 s before now.
        old.setUnixTimeLocal(old.getUnixTimeLocal() - 40 * 86400);
        EventRecord gone = new EventRecord(old, 1800, "Old");
        on(() -> Calendar.mMe.AddEvent(gone));
        on(() -> Calendar.RemoveOldEvents());
        assertTrue(Sim.until(() -> Calendar.GetEvents().size() == 1));
        // The same entry object is still there: RemoveOldEvents dropped the old event without
        // rebuilding the snoozed reminder. The one event left is "Train".
        assertEquals(r, Calendar.mMe.mReminderManager.mReminders.elementAt(0));
        // Reopens the calendar from the ring and waits until it is current again.
        Sim.openFromRing("apps.calendar");
        assertTrue(Sim.until(() -> danger.app.Registrar.currentBundle() == danger.app.Bundle.findByName("apps.calendar")));
    }

    @Test
    public void c08b_aReminderGivenIsNotGivenAgain() throws Exception {
        Date d = new Date();
        // 602 s ahead with a reminder 600 s prior is due about 2 s after adding, and End dismisses
        // the alert.
        d.addSeconds(602);
        EventRecord e = new EventRecord(d, 1800, "Dentist");
        e.AddReminder(0, 600);
        on(() -> Calendar.mMe.AddEvent(e));
        assertTrue(Sim.until(() -> danger.ui.Peek.priorityWindow() instanceof AlertWindow));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> danger.ui.Peek.priorityWindow() == null));
        // saved in the editor, then the reminders made again as at boot: it is not due again
        openEditor(e);
        editorCommand(11);
        assertTrue(Sim.until(() -> app().getFrontWindow() == window()));
        int[] due = { -1 };
        on(() -> {
            // The cache is rebuilt from every event, and its size is read in the same run on the
            // app's thread. 0 means the saved event's reminder counts as already given, and the
            // second wait must see no alert appear.
            Calendar.mMe.mReminderManager.UpdateReminders(Calendar.GetEvents());
            due[0] = Calendar.mMe.mReminderManager.mReminders.size();
        });
        assertEquals(0, due[0]);
        assertFalse(Sim.until(() -> danger.ui.Peek.priorityWindow() instanceof AlertWindow, 20));
    }

    static void openEditor(EventRecord e) throws Exception {
        on(() -> Calendar.mMe.ShowEventEditWindow(e));
        assertTrue(Sim.until(() -> app().getFrontWindow() == editor()));
    }

    static void editorCommand(int type) throws Exception {
        on(() -> editor().receiveEvent(new Event(type)));
    }

    @Test
    public void c09_duplicate() throws Exception {
        // Command 15 in the editor is followed by a title change and a save. The checks show that
        // it produced a second record with its own object and mUID while the first kept "Yoga".
        add("Yoga", 18);
        openEditor(event(0));
        editorCommand(15);
        Sim.key(KeyEvent.VK_DOWN);
        type(" 2");
        editorCommand(11);
        assertTrue(Sim.until(() -> Calendar.GetEvents().size() == 2));
        assertEquals("Yoga", event(0).Title());
        assertEquals("Yoga 2", event(1).Title());
        assertTrue(event(0) != event(1) && event(0).mUID != event(1).mUID);
        assertEquals(2, DataStore.findDataStore("Events-1").getRecordCount());
    }

    @Test
    public void c10_cancelLeavesTheEvent() throws Exception {
        EventRecord e = add("Yoga", 18);
        openEditor(e);
        Sim.key(KeyEvent.VK_DOWN);
        type("xyz");
        // Command 115 returns to the calendar window, and the record's title keeps its old value
        // without the typed "xyz".
        editorCommand(115);
        assertTrue(Sim.until(() -> app().getFrontWindow() == window()));
        assertEquals("Yoga", e.Title());
    }

    @Test
    public void c11_discard() throws Exception {
        EventRecord e = add("Haircut", 17);
        Sim.key(KeyEvent.VK_DOWN);
        assertTrue(Sim.until(() -> selectedEvent() == e));
        // Command 20 on the window, with the event selected, moves it to the trash: it leaves
        // GetEvents, joins the discarded list and reports InTrash. No wait is needed, since
        // windowCommand has finished on return.
        windowCommand(20);
        assertTrue(Calendar.GetEvents().isEmpty());
        assertTrue(Calendar.GetDiscardedEvents().contains(e) && e.InTrash());

        // a repeating one asks how much of the series goes; all of it, here
        EventRecord r = add("Class", 19);
        // The repeat is set on the app's thread after adding, so command 20 now brings up an
        // EditEventAlert. The test hides that alert and sends the window event 21 itself, carrying
        // kEditEntireSeries and r. Both records end in the trash.
        on(() -> { r.RepeatType(1); r.RepeatPrimary(1); });
        Sim.key(KeyEvent.VK_DOWN);
        assertTrue(Sim.until(() -> selectedEvent() == r));
        windowCommand(20);
        assertTrue(Sim.until(() -> app().getFrontWindow() instanceof EditEventAlert));
        on(() -> app().getFrontWindow().hide());
        on(() -> window().receiveEvent(new Event(null, 21, 0, Calendar.kEditEntireSeries, r)));
        assertTrue(Calendar.GetEvents().isEmpty());
        assertEquals(2, Calendar.GetDiscardedEvents().size());
    }

    @Test
    public void c11b_justTheFirstOfASeriesMovesItOnButNotPastItsEnd() throws Exception {
        Date monday = new Date();
        // Goes back to the Monday of the previous Monday-to-Sunday week. On a Wednesday (3) that
        // is -7 - (9 % 7) = -9 days; on a Sunday (0) it is -7 - 6 = -13. The start is then set to
        // 9:00.
        monday.addDays(-7 - (monday.getDayOfWeekFromSunday() + 6) % 7);
        monday.setTime(9 * 3600);
        EventRecord e = new EventRecord(monday, 900, "Standup");
        e.SetDateRepeater(new DateRepeater() {{ mRepeatType = 2; mInterval = 1; mWeekDays = 0x3e; }});
        on(() -> Calendar.mMe.AddEvent(e));
        Date from = new Date(monday);
        Date to = new Date(monday);
        to.addDays(14);
        // a running series: just its Monday goes, its Tuesday comes first
        on(() -> window().receiveEvent(new Event(null, 21, 0, Calendar.kEditSingle, e)));
        Vector v = Calendar.GetEventRange(from, to, 0);
        assertEquals(9, v.size());
        assertEquals(1, ((EventRecord) v.elementAt(0)).StartDate().getDaysBetween(monday));
        // ended from its Wednesday on, then just its Tuesday discarded: no Standup is left
        on(() -> window().receiveEvent(new Event(null, 21, 0, Calendar.kEditSeriesOnward, v.elementAt(1))));
        assertEquals(1, Calendar.GetEventRange(from, to, 0).size());
        on(() -> window().receiveEvent(new Event(null, 21, 0, Calendar.kEditSingle, v.elementAt(0))));
        assertEquals(0, Calendar.GetEventRange(from, to, 0).size());
    }

    @Test
    public void c12_moveInDayView() throws Exception {
        Date now = new Date();
        // The hour is capped at 21. Command 25 starts a move, and two Page Downs add 1800 s, so
        // each press moves 900 s.
        EventRecord e = add("Meeting", Math.min(now.getHours(), 21));
        int start = e.StartTimeGMT();
        type("9");
        assertTrue(Sim.until(() -> window().mViewCmd == 35 && selectedEvent() == e));
        windowCommand(25);
        assertTrue(window().mEventView.EventIsMoving());
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        assertTrue(Sim.until(() -> e.StartTimeGMT() == start + 1800));
        // Press and release are posted separately, so the move can be seen ending on the press
        // before the release arrives. The stored record must then carry the new start.
        Sim.post(java.awt.event.KeyEvent.KEY_PRESSED, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED, 0);
        assertTrue(Sim.until(() -> !window().mEventView.EventIsMoving()));
        Sim.post(java.awt.event.KeyEvent.KEY_RELEASED, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED, 0);
        assertTrue(Sim.until(() -> new EventRecord(0, DataStore.findDataStore("Events-1").getRecordData(0)).StartTimeGMT() == start + 1800));

        // the click's release does not open the moved event
        int[] n = { 0 };
        // A round trip through the app's queue, after the release was posted, lets that release be
        // handled before the front window is checked.
        on(() -> n[0]++);
        assertEquals(window(), app().getFrontWindow());

        // Back while moving puts it back
        windowCommand(25);
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        assertTrue(Sim.until(() -> e.StartTimeGMT() == start + 2700));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> e.StartTimeGMT() == start + 1800 && !window().mEventView.EventIsMoving()));
        assertEquals(sCalendar, Registrar.currentBundle());
    }

    @Test
    public void c14_trashRetrieveEmpty() throws Exception {
        EventRecord a = add("Alpha", 8);
        EventRecord b = add("Beta", 9);
        // Only a goes to the trash. Key 't' shows the trash with a selected, and command 170
        // brings it back to the event list.
        on(() -> Calendar.mMe.MoveToTrash(a));
        type("t");
        assertTrue(Sim.until(() -> window().mViewCmd == 46 && selectedEvent() == a));
        command(170, 0);
        assertTrue(Calendar.GetDiscardedEvents().isEmpty() && Calendar.GetEvents().size() == 2 && !a.InTrash());

        on(() -> Calendar.mMe.MoveToTrash(b));
        // Command 175 asks first, and Enter confirms. Afterwards only a is left, in memory and in
        // the datastore.
        command(175, 0);
        assertTrue(Sim.until(() -> app().getFrontWindow() instanceof AlertWindow));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> Calendar.GetDiscardedEvents().isEmpty()));
        assertEquals(1, Calendar.GetEvents().size());
        assertEquals(1, DataStore.findDataStore("Events-1").getRecordCount());
    }

    @Test
    public void c15_stoppedAtTheLimit() throws Exception {
        on(() -> {
            // Fills the trash to kLimit_EventCount records, each written to the datastore and
            // appended to the discarded list on the app's thread.
            for (int i = 0; i < Calendar.kLimit_EventCount; i++) {
                EventRecord e = new EventRecord(new Date(), 3600, "Old " + i);
                e.InTrash(true);
                e.AddToDataStore();
                Calendar.GetDiscardedEvents().addElement(e);
            }
        });
        command(5, 0);
        assertTrue(Sim.until(() -> app().getFrontWindow() instanceof AlertWindow));
        AlertWindow alert = (AlertWindow) app().getFrontWindow();
        // Command 5 then brings up an alert that mentions "1000" instead of an editor.
        assertTrue(danger.ui.Peek.alertText(alert), danger.ui.Peek.alertText(alert).contains("1000"));
        assertTrue(app().getFrontWindow() != editor() || editor() == null);
        // its Empty Trash button makes room
        on(() -> ((danger.ui.Button) alert.getControlWithID(2)).getEvent().getListener()
                .receiveEvent(new Event(((danger.ui.Button) alert.getControlWithID(2)).getEvent())));
        assertTrue(Sim.until(() -> Calendar.GetDiscardedEvents().isEmpty()));
        assertEquals(0, DataStore.findDataStore("Events-1").getRecordCount());
    }

    @Test
    public void c16_settings() throws Exception {
        command(600, 0);
        assertTrue(Sim.until(() -> app().getFrontWindow() instanceof SettingsWindow));
        SettingsWindow w = (SettingsWindow) app().getFrontWindow();
        danger.ui.PopupMenu style = (danger.ui.PopupMenu) w.getDescendantWithID(6);
        // Descendants 9 and 11 are set to 2 and 15, giving 2 × 3600 + 15 × 60 = 8100 s. The style
        // popup takes whichever of its first two items is titled "Duration", and event 555 closes
        // the window.
        on(() -> { ((NumberEditor) w.getDescendantWithID(9)).setValue(2); ((NumberEditor) w.getDescendantWithID(11)).setValue(15); });
        on(() -> style.setValue(style.getItem(0).getTitle().equals("Duration") ? 0 : 1));
        on(() -> w.receiveEvent(new Event(555)));
        assertTrue(Sim.until(() -> app().getFrontWindow() == window()));
        assertEquals(2 * 3600 + 15 * 60, Settings.GetDefaultDuration());
        assertEquals(Settings.kSettings_Duration, Settings.GetEventLengthSpecifier());
        // what the next start reads
        danger.app.DataRecord stored = new danger.app.DataRecord(DataStore.findDataStore("Settings").getRecordData(0), 2);
        assertEquals(2 * 3600 + 15 * 60, stored.getInt(1, 1));
        // a new event lasts as long
        newEvent("Long one");
        editorCommand(11);
        assertTrue(Sim.until(() -> Calendar.GetEvents().size() == 1));
        assertEquals(2 * 3600 + 15 * 60, event(0).Duration());
    }

    @Test
    public void c17_discardAllFromSettings() throws Exception {
        discardAllWithOneInTheTrash(0);
    }

    @Test
    public void c17b_discardAllFromSettingsAlsoRemovesTheLastAddedWhenItIsInTheTrash() throws Exception {
        // Index 2 is the last event added, whereas c17 uses the first.
        discardAllWithOneInTheTrash(2);
    }

    /** Three events, the i-th put in the trash, then Discard All from the settings: nothing is left. */
    static void discardAllWithOneInTheTrash(int i) throws Exception {
        add("One", 8);
        add("Two", 9);
        add("Three", 10);
        on(() -> Calendar.mMe.MoveToTrash(event(i)));
        command(600, 0);
        assertTrue(Sim.until(() -> app().getFrontWindow() instanceof SettingsWindow));
        SettingsWindow w = (SettingsWindow) app().getFrontWindow();
        // Event 620 brings up an alert, which is hidden; event 625 is then sent directly. Both
        // lists and the datastore must end empty.
        on(() -> w.receiveEvent(new Event(620)));
        assertTrue(Sim.until(() -> app().getFrontWindow() instanceof AlertWindow));
        on(() -> app().getFrontWindow().hide());
        on(() -> w.receiveEvent(new Event(625)));
        assertTrue(Calendar.GetEvents().isEmpty() && Calendar.GetDiscardedEvents().isEmpty());
        assertEquals(0, DataStore.findDataStore("Events-1").getRecordCount());
    }

    @Test
    public void c18_anAllDayEventAddedByAnotherAppKeepsItsDaysThroughAnUntouchedSave() throws Exception {
        // The message asks for a new event starting one day from now in GMT, with "allday" set to
        // 2. After it is opened and saved untouched, the duration must be 2 × 86400 - 1 = 172799
        // s.
        danger.app.IPCMessage m = new danger.app.IPCMessage();
        m.addItem("action", "new");
        m.addItem("title", "Holiday");
        m.addItem("start", new Date().getUnixTimeGMT() + 86400);
        m.addItem("allday", 2);
        Registrar.sendMessage("Calendar", m, null);
        assertTrue(Sim.until(() -> Calendar.GetEvents().size() == 1));
        openEditor(event(0));
        editorCommand(11);
        assertTrue(Sim.until(() -> app().getFrontWindow() == window()));
        assertEquals(2 * 86400 - 1, event(0).Duration());
    }

    @Test
    public void c19_dateLink() throws Exception {
        // The link holds start, end and title separated by colons, with the start one day ahead.
        // The test expects the title, that start and a duration of 1800 s.
        int start = new Date().getUnixTimeGMT() + 86400;
        danger.net.URL.gotoURL("date:" + start + ":" + (start + 600) + ":Flight");
        assertTrue(Sim.until(() -> Calendar.GetEvents().size() == 1));
        assertEquals("Flight", event(0).Title());
        assertEquals(start, event(0).StartTimeGMT());
        assertEquals(1800, event(0).Duration());
        // the calendar in front lists it, under its day's heading
        assertTrue(Sim.until(() -> app().getFrontWindow() == window() && window().mEventView.childCount() == 2));
    }

    @Test
    public void c20_launcherPreview() throws Exception {
        add("Dinner", 23);
        // Posted through the app's queue with sendEvent, unlike command. The wait is for
        // mPreviewEvents to hold the one event.
        app().sendEvent(new Event(-34069));
        assertTrue(Sim.until(() -> Calendar.mMe.mPreviewEvents != null && Calendar.mMe.mPreviewEvents.size() == 1));
        assertEquals("Dinner", ((EventRecord) Calendar.mMe.mPreviewEvents.elementAt(0)).Title());
    }

    /** C20: the preview's "Upcoming Events" heading, above the first event, is drawn where the art is blank. */
    @Test
    public void c20b_thePreviewsHeadingIsSeen() throws Exception {
        add("Dinner", 23);
        app().sendEvent(new Event(-34069));
        // Counts pixels in rows 20 to 29 and columns 4 to 99 that differ from the corner pixel (0,
        // 0). A null bitmap skips the scan, so the wait goes on until a preview exists, more than
        // 20 pixels differ and the preview lists one event.
        assertTrue(Sim.until(() -> {
            danger.ui.Bitmap b = sCalendar.getPreviewScreen();
            int n = 0;
            for (int y = 20; b != null && y < 30; y++)
                for (int x = 4; x < 100; x++)
                    if (b.getPoint(x, y) != b.getPoint(0, 0))
                        n++;
            return Calendar.mMe.mPreviewEvents.size() == 1 && n > 20;
        }));
    }
}
