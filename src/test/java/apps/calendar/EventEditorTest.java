package apps.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.Sim;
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
        for (DateAndDurationEditor d : w.mDateAndDurationEditors)
            shown += d.isVisible() ? 1 : 0;
        assertEquals(1, shown);
        for (int i = 0; i < 20; i++)
            Sim.key(KeyEvent.VK_DOWN);
        assertTrue(Sim.until(() -> {
            Rect r = w.mNoteEditText.localToWindow(w.mNoteEditText.getBounds());
            return w.mNoteEditText.isFocused() && w.mBaseView.getOriginY() > 0 && r.bottom <= w.getHeight();
        }));
    }

    @Test
    public void c05_theStartKeepsItsTimeWhenTheDayIsTakenApart() throws Exception {
        CalendarTest.command(5, 0);
        assertTrue(Sim.until(() -> CalendarTest.editor() != null));
        StartAndEndDateEditor d = (StartAndEndDateEditor)CalendarTest.editor().mDateAndDurationEditors[0];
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
