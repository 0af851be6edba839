/*
 * Drives the calendar's event editor through the simulator with key presses and checks both what
 * the editor shows and what ends up stored. Each test opens an editor, either through a menu
 * command or on an event added beforehand, and waits with Sim.until for the window state it
 * expects. Work that must run inside the app goes through CalendarTest.on. The booted app is
 * shared by all tests, so a test that changes a setting puts it back in a finally block.
 */
package apps.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.DataStore;
import danger.internal.Date;
import danger.ui.Rect;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/** The event editor (C4-C7): its time style editors and the long form's scrolling. */
public class EventEditorTest {
    @BeforeClass
    public static void boot() throws Exception {
        CalendarTest.boot();
    }

    @Test
    public void c04_oneTimeStyleShownAndTheFormScrollsToItsNotes() throws Exception {
        CalendarTest.command(5, 0);
        assertTrue(Sim.until(() -> CalendarTest.editor() != null
                             && CalendarTest.app().getFrontWindow() == CalendarTest.editor()));
        EventEditWindow w = CalendarTest.editor();
        int shown = 0;
        // Counts the visible date-and-duration editors; exactly one must be shown.
        for (DateAndDurationEditor d : w.mDateAndDurationEditors)
            shown += d.isVisible() ? 1 : 0;
        assertEquals(1, shown);
        // Twenty Down presses walk the focus down the form. The check then needs the note field
        // focused, the base view scrolled (origin Y above 0), and the note's bottom, in window
        // coordinates, inside the window.
        for (int i = 0; i < 20; i++)
            Sim.key(KeyEvent.VK_DOWN);
        assertTrue(Sim.until(() -> {
            Rect r = w.mNoteEditText.localToWindow(w.mNoteEditText.getBounds());
            return w.mNoteEditText.isFocused() && w.mBaseView.getOriginY() > 0 && r.bottom <= w.getHeight();
        }));
    }

    @Test
    public void c04_theEndAndTheRepeatFollowTheStart() throws Exception {
        new CalendarTest().calendarInFront();
        // Day 10 of the current month at 17:00 (17 * 3600 = 61200 seconds), with a one-hour
        // duration.
        Date tenth = new Date();
        tenth.setDay(10);
        tenth.setTime(17 * 3600);
        EventRecord e = new EventRecord(tenth, 3600, "Review");
        CalendarTest.on(() -> Calendar.mMe.AddEvent(e));
        CalendarTest.openEditor(e);
        EventEditWindow w = CalendarTest.editor();
        StartAndEndDateEditor d = (StartAndEndDateEditor)w.mDateAndDurationEditors[0];
        // From: a day later, then Right to its time (no field unseen between them), an hour later
        CalendarTest.on(() -> w.setFocusedDescendant(w.getDescendantWithID(11)));
        for (int k : new int[] { KeyEvent.VK_END, KeyEvent.VK_RIGHT, KeyEvent.VK_UP, KeyEvent.VK_END, KeyEvent.VK_RIGHT })
            Sim.key(k);
        // Reaching descendant 13 shows that Right moved from the date part to the time part.
        assertTrue(Sim.until(() -> w.getDescendantWithID(13).isFocused()));
        for (int k : new int[] { KeyEvent.VK_END, KeyEvent.VK_UP, KeyEvent.VK_END })
            Sim.key(k);
        // The start hour goes from 17 to 18 while the duration stays 3600, so the end moved with
        // the start.
        assertTrue(Sim.until(() -> d.GetDate().getHours() == 18 && d.GetDuration() == 3600));
        // repeat every month on the start's new day
        CalendarTest.on(() -> w.setFocusedDescendant(w.getDescendantWithID(35)));
        Sim.key(KeyEvent.VK_END);
        Sim.key(KeyEvent.VK_DOWN);
        danger.ui.PopupMenu p = w.mRepeatView.mRepeatPopup;
        assertTrue(Sim.until(p::isFocused));
        int monthly = 0;
        // Counts the non-divider items before the first "Every month" title, giving its index
        // among the choosable items. For example, with [Never, divider, Every day, Every month]
        // the loop adds 1, 0 and 1, so monthly is 2.
        for (int i = 0; p.getItem(i).isDivider() || !p.getItem(i).getTitle().startsWith("Every month"); i++)
            monthly += p.getItem(i).isDivider() ? 0 : 1;
        CalendarTest.choose(monthly);
        assertTrue(Sim.until(() -> w.mRepeatView.mRepeatCommand == RepeatView.kEvent_RepeatEveryNthDayOfMonth));
        CalendarTest.editorCommand(11);
        assertTrue(Sim.until(() -> CalendarTest.app().getFrontWindow() == CalendarTest.window()));
        // The first record of the "Events-1" store, read after Done returns to the calendar
        // window.
        EventRecord stored = new EventRecord(0, DataStore.findDataStore("Events-1").getRecordData(0));
        // The expected start is day 11 at 18:00, and the repeat's primary value of 11 is that new
        // day.
        tenth.addDays(1);
        tenth.addHours(1);
        assertEquals(tenth.getUnixTimeGMT(), stored.StartTimeGMT());
        assertEquals(3600, stored.Duration());
        assertEquals(3, stored.RepeatType());
        assertEquals(11, stored.GetDateRepeater().mPrimary);
    }

    @Test
    public void c04_aNewEventLeftUntouchedIsNotKeptWhateverTheDefaultLength() throws Exception {
        new CalendarTest().calendarInFront();
        // A default length other than 3600 checks that discarding does not depend on the default.
        // The finally block restores 3600 for later tests.
        CalendarTest.on(() -> Settings.SetDefaultDuration(1800));
        try {
            CalendarTest.command(5, 0);
            assertTrue(Sim.until(() -> CalendarTest.editor() != null
                                 && CalendarTest.app().getFrontWindow() == CalendarTest.editor()));
            Sim.key(KeyEvent.VK_HOME);
            assertTrue(Sim.until(() -> CalendarTest.app().getFrontWindow() == CalendarTest.window()));
            Sim.settled(CalendarTest.app());
            assertTrue(Calendar.GetEvents().isEmpty());
        } finally {
            CalendarTest.on(() -> Settings.SetDefaultDuration(3600));
        }
    }

    @Test
    public void c05_theStartKeepsItsTimeWhenTheDayIsTakenApart() throws Exception {
        CalendarTest.command(5, 0);
        assertTrue(Sim.until(() -> CalendarTest.editor() != null));
        StartAndEndDateEditor d = (StartAndEndDateEditor)CalendarTest.editor().mDateAndDurationEditors[0];
        // A one-element array lets the lambda hand back its result.
        int[] time = { 0 };
        CalendarTest.on(() -> {
            Date start = new Date();
            start.setTime(10 * 3600);
            d.SetDateAndDuration(start, 3600);
            // as EventEditWindow.UpdateEventSeries takes the day of a changed occurrence
            d.GetDate().setTime(0);
            time[0] = d.GetDate().getTime();
        });
        assertEquals(10 * 3600, time[0]);
    }
}
