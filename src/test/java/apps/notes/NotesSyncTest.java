package apps.notes;

import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Bundle;
import danger.app.Event;
import danger.io.Service;
import danger.io.SimSocketImpl;
import danger.ui.ScrollView;

import java.awt.event.KeyEvent;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/** Notes kept on the service stand-in: a device signed in as tester, and a second one of tester. */
public class NotesSyncTest {
    @BeforeClass
    public static void boot() throws Exception {
        Sim.service();
        Sim.boot();
        assertTrue(Sim.until(() -> Service.isLoggedIn()));
        NotesTest.sNotes = Bundle.findByName("apps.notes");
        NotesTest.openFromRing();
    }

    @Test
    public void aNoteWrittenHereReachesTheServiceAndComesBackOnAFreshDeviceOfTheSameUser() throws Exception {
        NotesTest.newNote("fig jam");
        NoteRecord note = NotesTest.window().GetSelectedNoteView().mNote;
        // the service's confirmation replaces the device's own (negative) UID
        assertTrue(eventually(() -> note.mUID > 0 && note.Body().equalsIgnoreCase("fig jam")));
        File dir = Sim.tempDir();
        Sim.settings(dir);
        String stored = Sim.child(dir, "wait", "Notes-1", "fig jam", "read", "Notes-1").toLowerCase();
        assertTrue(stored, stored.contains("record=") && stored.contains("fig jam"));
    }

    @Test
    public void aNoteWrittenWhileTheRadioIsLostReachesTheServiceOnceTheLinkIsBack() throws Exception {
        // a loss longer than the test: the note is surely written while the device is offline
        SimSocketImpl.simulateRadioLoss(0, 60);
        assertTrue(Sim.until(() -> !Service.isLoggedIn()));
        NotesTest.newNote("pear tart");
        NoteRecord note = NotesTest.window().GetSelectedNoteView().mNote;
        assertTrue(!Service.isLoggedIn() && note.mUID <= 0);
        SimSocketImpl.simulateRadioLoss(0, 0);
        // the link tries again after its back-off, signs in, and sends what waited
        assertTrue(eventually(() -> Service.isLoggedIn() && note.mUID > 0));
    }

    @Test
    public void aSortOrderChosenOnAnotherDeviceOfTheUserSortsTheNotesHere() throws Exception {
        File dir = Sim.tempDir();
        Sim.settings(dir);
        Sim.child(dir, "setting", "NotesSettings", "sortby", "2", "setting", "NotesSettings", "sortorder", "1");
        // by creation date, newest at the bottom, as the other device keeps them
        assertTrue(Sim.until(() -> Notes.mMe.mSortBy == 2 && Notes.mMe.mSortOrder == 1 && NotesTest.stored("sortby") == 2));
    }

    @Test
    public void aNoteTrashedOrRetrievedOnAnotherDeviceMovesAloneWithOrWithoutASelectedNote() throws Exception {
        NotesTest.newNote("plum cake");
        NoteRecord plum = NotesTest.window().GetSelectedNoteView().mNote;
        // the trash shown empty, so no note selected: the note shows in it
        NotesTest.command(32771);
        assertTrue(Sim.until(() -> NotesTest.window().mCategory == -1 && NotesTest.window().GetSelectedNoteView() == null));
        Notes.mMe.sendEvent(new Event(Notes.mMe, -1007, 0, 1, plum));  // as the sync store tells of it
        assertTrue(Sim.until(() -> NotesTest.window().mNotesContainer.childCount() == 1 && plum.InTrash()));
        NotesTest.command(32770);
        // back out of the trash while another note is open for typing: that one stays so
        NotesTest.newNote("quince jelly");
        NoteView open = NotesTest.window().GetSelectedNoteView();
        Notes.mMe.sendEvent(new Event(Notes.mMe, -1007, 0, 0, plum));
        assertTrue(Sim.until(() -> Notes.mMe.mNotes.contains(plum) && Notes.mMe.mTrash.isEmpty()));
        assertTrue(open.mIsEditable);
    }

    @Test
    public void aNoteOpenOutOfSightKeepsTheChangeFromAnotherDeviceWhenClosed() throws Exception {
        for (int i = 0; i < 5; i++)
            NotesTest.newNote("note " + i);
        NotesTest.newNote("apricot tart");
        NoteView tart = NotesTest.window().GetSelectedNoteView();
        assertTrue(eventually(() -> tart.mNote.mUID > 0));
        // sorted A to Z it is the first; the arrows move the caret on, note by note, to the last
        NotesTest.command(32785);
        ScrollView list = NotesTest.window().mNotesContainer;
        assertTrue(Sim.until(() -> list.getChildIndex(tart) == 0));
        for (int i = 0; i < 20 && NotesTest.window().GetSelectedNoteView() != list.getChildAt(list.childCount() - 1); i++) {
            Sim.key(KeyEvent.VK_DOWN);
            Sim.keysHandled();
        }
        File dir = Sim.tempDir();
        Sim.settings(dir);
        String other = Sim.child(dir, "note", "Apricot tart", " cake");
        // open, out of sight, when the change comes
        assertTrue(other, Sim.until(() -> tart.mNote.Body().equals("Apricot tart cake") && tart.IsOpen()
                                    && tart.getBottom() <= list.getOriginY()));
        // Close All from the menu, with the keys
        NotesTest.menu();
        Sim.key(KeyEvent.VK_DOWN);
        Sim.key(KeyEvent.VK_DOWN);
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> Notes.mMe.getOpenState() == Notes.kState_Closed));
        Sim.settled(Notes.mMe);
        assertTrue(tart.mNote.Body(), tart.mNote.Body().equals("Apricot tart cake"));
        // the other device, started again with an empty store, gets the note from the service
        String stored = Sim.child(dir, "wait", "Notes-1", "tart cake", "read", "Notes-1");
        assertTrue(stored, stored.contains("Apricot tart cake"));
    }

    @Test
    public void aNoteFromTheServiceLongerThanTheEditorTakesKeepsItsEndWhenOpenedAndClosed() throws Exception {
        StringBuilder b = new StringBuilder("Walnut loaf");
        while (b.length() < 8100)
            b.append(" walnut");
        String body = b.toString();
        NoteRecord note = new NoteRecord();
        note.mUID = 424242;
        note.Body(body);
        Notes.mMe.sendEvent(new Event(Notes.mMe, -1006, 0, 0, note));  // as the sync store tells of it
        assertTrue(Sim.until(() -> note.mNoteView != null));
        assertTrue(Sim.wheelTo(() -> NotesTest.window().GetSelectedNoteView(), note.mNoteView));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> note.mNoteView.IsOpen()));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> !note.mNoteView.IsOpen()));
        Sim.settled(Notes.mMe);
        assertTrue(String.valueOf(note.Body().length()), note.Body().equals(body));
    }

    /** On the other device (Probe's note): Notes opened, the note clicked open, the text typed at its end and kept by Back. */
    public static void appendToNote(String body, String text) throws Exception {
        NotesTest.sNotes = Bundle.findByName("apps.notes");
        NotesTest.openFromRing();
        java.util.function.Supplier<NoteRecord> note = () -> {
            for (Object n : Notes.mMe.mNotes)
                if (((NoteRecord)n).Body().equals(body))
                    return (NoteRecord)n;
            return null;
        };
        assertTrue(eventually(() -> note.get() != null && note.get().mNoteView != null));
        NoteView view = note.get().mNoteView;
        int stamp = note.get().ServiceLastMod();
        assertTrue(Sim.wheelTo(() -> NotesTest.window().GetSelectedNoteView(), view));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> view.IsOpen() && view.mTextView.isFocused()));
        for (int i = 0; i < body.length(); i++)
            Sim.key(KeyEvent.VK_RIGHT);
        NotesTest.type(text);
        Sim.key(KeyEvent.VK_HOME);
        // the service has it once it confirms it
        assertTrue(eventually(() -> view.mNote.Body().equals(body + text) && view.mNote.ServiceLastMod() != stamp));
    }

    /** Up to fifteen seconds: the link's back-off after a loss runs to several. */
    static boolean eventually(java.util.function.BooleanSupplier condition) throws Exception {
        return Sim.until(condition) || Sim.until(condition) || Sim.until(condition);
    }
}
