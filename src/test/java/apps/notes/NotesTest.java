/*
 * Drives the Notes app in the simulator, opened from the launcher's ring, with host key events and
 * with command events posted straight to it. The simulator is booted once per class and the tests
 * run in name order on the same app instance, so each test depends on the notes, selection, open
 * state and trash that the earlier tests left behind. Every step is asynchronous: keys and
 * commands are posted, and Sim.until polls until the app's state, the screen or the stored
 * settings match. The helpers newNote, type, command, menu, stored and shownInOrder are shared
 * with NotesSyncTest.
 */
package apps.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Bundle;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.Registrar;
import danger.app.SettingsDB;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.View;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Notes opened from the launcher's ring and driven with the keys of the host keyboard. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NotesTest {
    /**
     * sNotes must be set before openFromRing, because its wait compares the current bundle with
     * it; NotesSyncTest assigns it itself for that reason.
     */
    static Bundle sNotes, sLauncher;

    @BeforeClass
    public static void boot() throws Exception {
        Sim.boot();
        sNotes = Bundle.findByName("apps.notes");
        sLauncher = Bundle.findByName("apps.launcher");
        openFromRing();
    }


    /** Opens Notes from the launcher's ring. */
    static void openFromRing() throws Exception {
        // The wait below means Notes.mMe and its notes window exist once this returns, which
        // window() and every test rely on.
        Sim.openFromRing("apps.notes");
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sNotes && Notes.mMe != null
                             && Notes.mMe.getFrontWindow() == Notes.mMe.mNotesWindow));
    }

    static NotesWindow window() {
        // Only valid after openFromRing; earlier, Notes.mMe may still be null.
        return Notes.mMe.mNotesWindow;
    }

    static void command(int type) {
        // The event carries only a type and is handled later on the app's side, so each caller
        // waits for the effect it expects instead of checking right away.
        Notes.mMe.sendEvent(new Event(type));
    }

    static void type(String s) throws Exception {
        for (char c : s.toCharArray())
            Sim.key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
    }

    /**
     * Indexes the app's own note vector, which follows the current sort order, as shownInOrder
     * checks.
     */
    static String body(int i) {
        return ((NoteRecord)Notes.mMe.mNotes.elementAt(i)).Body();
    }

    /** A new note from the menu shortcut (menu button held, n), with the text typed into it. */
    static void newNote(String text) throws Exception {
        // The count is taken before any key is posted, so the wait can tell when exactly one note
        // has been added.
        int n = Notes.mMe.mNotes.size();
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        Sim.key(KeyEvent.VK_N, 'n', 0);
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        // typed once the new, empty note has the caret (the last note may still be selected a moment)
        assertTrue(Sim.until(() -> Notes.mMe.mNotes.size() == n + 1 && window().GetSelectedNoteView() != null
                             && window().GetSelectedNoteView().mTextView != null
                             && window().GetSelectedNoteView().mTextView.isFocused()
                             && window().GetSelectedNoteView().mTextView.toString().isEmpty()));
        type(text);
        // The text is compared ignoring case because the editor capitalizes the start of a
        // sentence: typing "see" shows "See" (n07c).
        assertTrue(Sim.until(() -> window().GetSelectedNoteView() != null
                             && window().GetSelectedNoteView().mTextView.toString().equalsIgnoreCase(text)));
    }

    @Test
    public void n01_writeNewNotesEachFirstInTheList() throws Exception {
        for (String s : new String[] { "banana bread", "apple pie", "cherry jam" }) {
            newNote(s);
            assertTrue(Sim.until(() -> {
                NoteView first = (NoteView)window().mNotesContainer.getFirstChild();
                return first.isFocused() && first.IsOpen() && first.mTextView.toString().equalsIgnoreCase(s);
            }));
            // notes are dated to the second: the next one comes a second later, as a user's would
            Thread.sleep(1000);
        }
        // Later tests assume exactly these three notes, with cherry jam created last and still
        // selected.
        assertTrue(Sim.until(() -> window().mNotesContainer.childCount() == 3));
    }

    @Test
    public void n02_anEditedNoteSavesItselfAndOutlivesARestart() throws Exception {
        // The selected view is cherry jam, left open and focused by n01, so the typed text is
        // appended to it.
        NoteView view = window().GetSelectedNoteView();
        type(" and tea");
        // no key for the note's idle time: it saves itself, without being closed
        assertTrue(view.mTextView.toString(), Sim.until(() -> view.mTextView.toString().equalsIgnoreCase("cherry jam and tea")));
        assertTrue(view.mNote.Body(), Sim.until(() -> view.mNote.Body().equalsIgnoreCase("cherry jam and tea")));
        assertTrue(view.IsOpen());
        // The stores are written to disk before the copy, so the child run reads the edited note
        // and not an older file.
        DataStore.flattenStores();
        File dir = Sim.tempDir();
        new File(dir, "datastores").mkdirs();
        // The child run gets its own copy of the store in a temporary directory, and its output is
        // searched in lower case.
        Files.copy(new File("datastores/Notes-1.store").toPath(), new File(dir, "datastores/Notes-1.store").toPath());
        String stored = Sim.child(dir, "read", "Notes-1").toLowerCase();
        assertTrue(stored, stored.contains("cherry jam and tea") && stored.contains("banana bread"));
    }

    @Test
    public void n03_openAndCloseNotes() throws Exception {
        command(32782);
        // Every note is closed first, so each key press below has a single visible effect on the
        // selected note.
        assertTrue(Sim.until(() -> Notes.mMe.getOpenState() == Notes.kState_Closed));
        Sim.key(KeyEvent.VK_END);   // the wheel click opens the selected note
        assertTrue(Sim.until(() -> window().GetSelectedNoteView().IsOpen()));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> !window().GetSelectedNoteView().IsOpen()));
        // Return opens a closed note as the wheel click does.
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> window().GetSelectedNoteView().IsOpen()));
        command(32783);
        assertTrue(Sim.until(() -> Notes.mMe.getOpenState() == Notes.kState_Open));
        // Close All chosen with Return: the key's release does not open the selected note again
        menu();
        Sim.key(KeyEvent.VK_DOWN);
        Sim.key(KeyEvent.VK_DOWN);
        // Press and release are posted apart so the closed state can be checked before the release
        // reaches the list.
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> Notes.mMe.getOpenState() == Notes.kState_Closed));
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_ENTER, '\n', 0);
        // Settling first lets the release be handled, so the two asserts would catch it reopening
        // a note or leaving the menu in front.
        Sim.settled(Notes.mMe);
        assertEquals(Notes.kState_Closed, Notes.mMe.getOpenState());
        assertEquals(window(), Notes.mMe.getFrontWindow());
    }

    @Test
    public void n03a_theWheelAndTheArrowsSelectClosedNotes() throws Exception {
        java.util.function.Supplier<Object> selected = () -> window().GetSelectedNoteView();
        View first = window().mNotesContainer.getChildAt(0), second = window().mNotesContainer.getChildAt(1);
        // Assumes at least two notes and that n03 left them all closed.
        assertTrue(Sim.wheelTo(selected, first));
        Sim.key(KeyEvent.VK_DOWN);
        assertTrue(Sim.until(() -> selected.get() == second && second.isFocused() && !first.isFocused()));
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        // With three notes a page down from the second stops at the last one, index 2.
        assertTrue(Sim.until(() -> selected.get() == window().mNotesContainer.getChildAt(2)));
        Sim.key(KeyEvent.VK_UP);
        // Moving back with the arrow selects the note but does not open it.
        assertTrue(Sim.until(() -> selected.get() == second && !((NoteView)second).IsOpen()));
    }

    @Test
    public void n03b_backClosesTheMenuAndDiscardsNothing() throws Exception {
        int n = Notes.mMe.mNotes.size();
        menu();
        // Home acts as Back here: the menu goes away, and the unchanged note count and empty trash
        // show that no action was taken.
        Sim.key(KeyEvent.VK_HOME);
        Sim.settled(Notes.mMe);
        assertEquals(window(), Notes.mMe.getFrontWindow());
        assertEquals(n, Notes.mMe.mNotes.size());
        assertTrue(Notes.mMe.mTrash.isEmpty());
    }

    /** Opens the action menu with the menu button. */
    static void menu() throws Exception {
        Sim.key(KeyEvent.VK_INSERT);
        // Waits only for some other window to be in front, on the assumption that it is the menu.
        assertTrue(Sim.until(() -> Notes.mMe.getFrontWindow() != window()));
    }

    /** Waits until Notes has handled what was queued for it so far. */
    @Test
    public void n04_moveANoteToTheTrash() throws Exception {
        // The note is captured before the command so it can still be checked once it has left the
        // list.
        NoteRecord note = window().GetSelectedNote();
        command(32781);
        // Three notes become two in the list, with the moved one held in mTrash and marked as in
        // the trash.
        assertTrue(Sim.until(() -> Notes.mMe.mTrash.contains(note) && !Notes.mMe.mNotes.contains(note)
                             && note.InTrash() && window().mNotesContainer.childCount() == 2));
    }

    @Test
    public void n05_viewTheTrashAndGoBack() throws Exception {
        command(32771);
        assertTrue(Sim.until(() -> window().mCategory == -1 && window().mNotesContainer.childCount() == 1
                             && "Notes Trash".equals(window().getTitle())));
        // Back from the trash stays in Notes, unlike Back from the list in n09, which goes to the
        // launcher.
        Sim.key(KeyEvent.VK_HOME);  // Back in the trash shows all notes again
        assertTrue(Sim.until(() -> window().mCategory == 0 && window().mNotesContainer.childCount() == 2));
        assertEquals(sNotes, Registrar.currentBundle());
    }

    @Test
    public void n06_retrieveANote() throws Exception {
        command(32771);
        // The trash holds the single note from n04, and it is selected on entry.
        assertTrue(Sim.until(() -> window().GetSelectedNote() != null && window().mCategory == -1));
        NoteRecord note = window().GetSelectedNote();
        command(32780);
        assertTrue(Sim.until(() -> Notes.mMe.mNotes.contains(note) && Notes.mMe.mTrash.isEmpty() && !note.InTrash()));
        command(32770);
        // Back in the list, all three notes are shown again.
        assertTrue(Sim.until(() -> window().mCategory == 0 && window().mNotesContainer.childCount() == 3));
    }

    @Test
    public void n07_emptyTheTrashAfterItsAlert() throws Exception {
        // The body is kept so the same note can be written again at the end, restoring the three
        // notes that n08 counts.
        String gone = window().GetSelectedNote().Body().toLowerCase();
        command(32781);
        assertTrue(Sim.until(() -> Notes.mMe.mTrash.size() == 1));
        command(32784);
        assertTrue(Sim.until(() -> Notes.mMe.getFrontWindow() instanceof AlertWindow));
        // Return accepts the alert's default choice, after which the trash is empty and the list
        // is in front again.
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> Notes.mMe.mTrash.isEmpty() && Notes.mMe.getFrontWindow() == window()));
        // The data store holds two records because the emptied note is removed from it as well.
        assertTrue(Sim.until(() -> NoteRecord.mDataStore.getRecordCount() == 2));
        newNote(gone);
    }

    @Test
    public void n07b_shiftedKeysTwiceAndCapitalsOnlyAfterASentence() throws Exception {
        newNote("see www.example.com. ok");
        // Shift let go before the key, twice: both colons arrive
        for (int i = 0; i < 2; i++) {
            Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED, KeyEvent.SHIFT_DOWN_MASK);
            Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_SEMICOLON, ':', KeyEvent.SHIFT_DOWN_MASK);
            // Shift is released before the key itself, and the key's release carries ';', yet ':'
            // must still arrive each time.
            Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED, 0);
            Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_SEMICOLON, ';', 0);
        }
        NoteView view = window().GetSelectedNoteView();
        assertTrue(view.mTextView.toString(), Sim.until(() -> view.mTextView.toString().equals("See www.example.com. Ok::")));
        // the note goes for good, so the tests after find the notes they expect
        command(32781);
        command(32784);
        assertTrue(Sim.until(() -> Notes.mMe.getFrontWindow() instanceof AlertWindow));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> Notes.mMe.mTrash.isEmpty() && Notes.mMe.getFrontWindow() == window()));
    }

    /** The device's Shift: the host's Shift key pressed and let go alone. */
    static void shift() throws Exception {
        // Pressed and released with no other key between, which is how the device's own Shift is
        // modelled.
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED, KeyEvent.SHIFT_DOWN_MASK);
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED, 0);
    }

    @Test
    public void n07c_shiftOnceForOneCapitalTwiceForAllThenOff() throws Exception {
        // Traced: "see" becomes "See", one Shift capitalizes only "A", two in a row lock capitals
        // for "CD", and one more turns that off for "e", giving "See AbCDe".
        newNote("see");
        type(" ");
        shift();
        type("ab");
        shift();
        shift();
        type("cd");
        shift();
        type("e");
        NoteView view = window().GetSelectedNoteView();
        assertTrue(view.mTextView.toString(), Sim.until(() -> view.mTextView.toString().equals("See AbCDe")));
        command(32781);
        command(32784);
        assertTrue(Sim.until(() -> Notes.mMe.getFrontWindow() instanceof AlertWindow));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> Notes.mMe.mTrash.isEmpty() && Notes.mMe.getFrontWindow() == window()));
    }

    @Test
    public void n08_theSixSortOrdersAreKeptInTheSettings() throws Exception {
        // Each row holds a command, the mSortBy it must set and the mSortOrder it must set; the
        // last row goes back to 0,0, alphabetical and ascending.
        int[][] sorts = { { 32786, 0, 1 }, { 32787, 1, 0 }, { 32788, 1, 1 }, { 32789, 2, 0 }, { 32790, 2, 1 }, { 32785, 0, 0 } };
        for (int[] s : sorts) {
            command(s[0]);
            assertTrue(Sim.until(() -> Notes.mMe.mSortBy == s[1] && Notes.mMe.mSortOrder == s[2]));
            // The settings are checked as well as the fields, so the choice is known to persist.
            assertTrue(Sim.until(() -> stored("sortby") == s[1] && stored("sortorder") == s[2]));
            assertTrue(Sim.until(() -> shownInOrder(s[1], s[2])));
        }
        // Under 0,0 "apple pie" sorts before banana bread and cherry jam, whatever the other
        // bodies now say.
        assertEquals("apple pie", body(0).toLowerCase());
    }

    static int stored(String key) {
        try {
            // The settings are opened anew on each call, so the value is read as currently stored.
            return new SettingsDB("NotesSettings", false).getIntValue(key);
        } catch (danger.app.SettingsDBException e) {
            // A missing setting gives -1 rather than an error, so a wait can keep polling until it
            // is written.
            return -1;
        }
    }

    /** Whether the notes are listed in that order, on the screen as in the app. */
    static boolean shownInOrder(int by, int order) {
        try {
            for (int i = 1; i < 3; i++) {
                // Checks the neighbouring pairs (0,1) and (1,2), so only the first three notes are
                // compared.
                NoteRecord a = (NoteRecord)Notes.mMe.mNotes.elementAt(i - 1), b = (NoteRecord)Notes.mMe.mNotes.elementAt(i);
                // For dates, c is b minus a: with a.ModDate 100 and b.ModDate 90, c is -10, which
                // passes order 0 (newest first) and fails order 1. Equal values pass either order.
                int c = by == 0 ? a.Body().compareToIgnoreCase(b.Body())
                    : by == 1 ? b.ModDate() - a.ModDate() : b.CreationDate() - a.CreationDate();
                // The view at the same index in the container must also belong to the note, so the
                // screen matches the vector.
                if ((order == 0 ? c > 0 : c < 0) || window().mNotesContainer.getChildAt(i - 1) != a.mNoteView)
                    return false;
            }
            return window().mNotesContainer.childCount() == 3;
        } catch (IndexOutOfBoundsException e) {
            // Returning false here lets the caller's wait try again instead of failing the test.
            return false;   // laid out at this moment
        }
    }

    @Test
    public void n09_theLauncherPreviewShowsTheTitles() throws Exception {
        // Notes is reopened at the end of this test so that the tests after it start from the
        // list.
        Sim.key(KeyEvent.VK_HOME);  // Back in the list saves and goes to the launcher
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sLauncher && Sim.takesKeys(sLauncher)));
        // the notes are drawn 23 apart from y 21, each title 16 in from its frame's left (5 or 1)
        assertTrue(Sim.until(() -> {
            Bitmap preview = sNotes.getPreviewScreen();
            // Rows 0 to 2 must show ink and rows 3 and 4 must not; for example row 3 starts at y
            // 90 and must be blank.
            for (int i = 0; preview != null && i < 5; i++)
                if (inked(preview, 21 + 23 * i) != i < 3)
                    return false;
            return preview != null;
        }));
        openFromRing();
    }

    /** Whether the start of a title is drawn on the note frame filled at top. */
    static boolean inked(Bitmap b, int top) {
        // Samples the block x 22 to 35, y top+4 to top+15. A blank or evenly filled frame yields
        // one colour, and drawn text yields more.
        java.util.HashSet<Integer> colours = new java.util.HashSet<>();
        for (int y = top + 4; y < top + 16; y++)
            for (int x = 22; x < 36; x++)
                colours.add(b.getPoint(x, y));
        return colours.size() > 1;
    }

    @Test
    public void n09a_aNoteTypedPastTheScreenKeepsItsCaretInSight() throws Exception {
        newNote("long");
        NoteView view = window().GetSelectedNoteView();
        for (int i = 0; i < 15; i++)
            type("\nline " + i);
        assertTrue(Sim.until(() -> view.mTextView.toString().endsWith(" 14")));
        // Settling first lets any scroll that follows the caret be finished before the list
        // position is read.
        Sim.settled(Notes.mMe);
        // the caret's line, the last, is in the part of the list shown
        danger.ui.EditText t = view.mTextView;
        // The line's bottom is taken in the list's coordinates, the view's top plus the editor's
        // bottom less 2, and its top is one font height above that.
        int bottom = view.getTop() + t.getBottom() - 2, top = bottom - t.getFont().getAscent() - t.getFont().getDescent();
        // The vertical origin is how far the list is scrolled; the visible span runs from o to o
        // plus the list's height.
        int o = window().mNotesContainer.getOrigin().v;
        assertTrue(top + " " + o, top >= o && bottom <= o + window().mNotesContainer.getHeight());
    }

    @Test
    public void n09b_theListScrolledToItsEndEndsAtItsLastNote() throws Exception {
        danger.ui.ScrollView list = window().mNotesContainer;
        // the wheel turned down until a notch moves neither the selection nor the list
        for (int i = 0; i < 60; i++) {
            Object was = window().GetSelectedNoteView();
            int o = list.getOrigin().v;
            Sim.key(KeyEvent.VK_PAGE_DOWN);
            Sim.settled(Notes.mMe);
            if (was == window().GetSelectedNoteView() && o == list.getOrigin().v)
                break;
        }
        // (leaving the long note sorted the list)
        View last = list.getChildAt(list.childCount() - 1);
        assertEquals(last, window().GetSelectedNoteView());
        // When the list is scrolled fully, the last note's bottom lines up exactly with the bottom
        // of the visible area.
        assertEquals(last.getBottom(), list.getOrigin().v + list.getHeight());
    }

    @Test
    public void n10_aNewNoteAtTheLimitIsRefused() throws Exception {
        // Commands are posted until 50 notes exist; they are handled later, so the wait below
        // confirms the total.
        for (int i = Notes.mMe.mNotes.size(); i < 50; i++)
            command(32779);
        assertTrue(Sim.until(() -> Notes.mMe.mNotes.size() == 50));
        command(32781);
        // A note in the trash still counts toward the limit, so 49 live notes plus 1 in the trash
        // is already 50.
        assertTrue(Sim.until(() -> Notes.mMe.mTrash.size() == 1));
        // 49 notes and one in the trash: a new one is refused, with the way out offered
        newNote_refused();
        assertTrue(((AlertWindow)Notes.mMe.getFrontWindow()).getControlWithID(1) != null);
        // Return picks the offered choice, which empties the trash and creates the note, leaving
        // 50 live notes.
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);  // empty trash and create
        assertTrue(Sim.until(() -> Notes.mMe.mNotes.size() == 50 && Notes.mMe.mTrash.isEmpty()));
        // 50 live notes: emptying the trash would not help, so it is not offered
        newNote_refused();
        // The alert now has no control with ID 1, and Home dismisses it.
        assertNull(((AlertWindow)Notes.mMe.getFrontWindow()).getControlWithID(1));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> Notes.mMe.getFrontWindow() == window()));
        // The store must hold 50 records, matching the 50 live notes.
        assertTrue(Sim.until(() -> NoteRecord.mDataStore.getRecordCount() == 50));
    }

    @Test
    public void n11_mailANoteAndWriteToWhomWithTheMenuClosed() throws Exception {
        String body = window().GetSelectedNote().Body();
        // The menu button is still held when Email comes forward and is released only afterwards,
        // so its release reaches Email and must open nothing there.
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        Sim.key(KeyEvent.VK_M, 'm', 0);
        Bundle email = Bundle.findByName("apps.email");
        assertTrue(Sim.until(() -> Sim.takesKeys(email) && apps.email.Email.GetInstance().getFrontWindow()
                             instanceof apps.email.ComposeWindow));
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        // the menu button's release opens no menu: what is typed next goes into the message
        apps.email.ComposeWindow w = (apps.email.ComposeWindow)apps.email.Email.GetInstance().getFrontWindow();
        type("bob");
        // The typed name lands in the To field, so no menu caught the keys.
        assertTrue(Sim.until(() -> w.GetToFields().length == 1 && "bob".equals(w.GetToFields()[0].GetAddress())));
        assertEquals(body, w.GetBody());
        assertEquals(w, apps.email.Email.GetInstance().getFrontWindow());
    }

    static void newNote_refused() throws Exception {
        // Asserts the refusal: an alert mentioning the limit, with the live notes plus the trashed
        // ones totalling 50.
        command(32779);
        assertTrue(Sim.until(() -> Notes.mMe.getFrontWindow() instanceof AlertWindow));
        String text = danger.ui.Peek.alertText((AlertWindow)Notes.mMe.getFrontWindow());
        assertTrue(text, text.contains("limit of 50"));
        assertEquals(50, Notes.GetTotalNoteCount());
    }
}
