package apps.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import danger.ui.DateDialog;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** To Do opened from the launcher's ring and driven with the keys of the host keyboard. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TodoTest {
    static Bundle sTodo, sLauncher;

    @BeforeClass
    public static void boot() throws Exception {
        Sim.boot();
        sTodo = Bundle.findByName("apps.todo");
        sLauncher = Bundle.findByName("apps.launcher");
        openFromRing();
    }


    /** Opens Todo from the launcher's ring. */
    static void openFromRing() throws Exception {
        Sim.openFromRing("apps.todo");
        // Done once To Do is the current bundle and its list window is in front.
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sTodo && Todo.mMe.getFrontWindow() == window()));
    }

    static TodoWindow window() {
        // Read from the app instance on each call, as the windows belong to it.
        return Todo.mMe.mTodoWindow;
    }

    static TodoEditWindow editor() {
        return Todo.mMe.mTodoEditWindow;
    }

    static void command(int type) {
        Todo.mMe.sendEvent(new Event(type));
    }

    static void type(String s) throws Exception {
        // One key per character with the code KeyEvent maps it to; nothing waits between keys.
        for (char c : s.toCharArray())
            Sim.key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
    }

    static TodoRecord task(String title) {
        // Linear scan ignoring case; returns the first match, so with two copies (t07) the earlier
        // one is found, and null if none.
        for (Object o : Todo.mMe.mTodos)
            if (((TodoRecord)o).Title().equalsIgnoreCase(title))
                return (TodoRecord)o;
        return null;
    }

    static TodoView view(TodoRecord t) {
        // Matches the row whose mTodo is this very record, by identity; null when no row shows it,
        // which tests use to check a task is gone.
        for (int i = 0; i < window().mTodoContainer.childCount(); i++)
            if (((TodoView)window().mTodoContainer.getChildAt(i)).mTodo == t)
                return (TodoView)window().mTodoContainer.getChildAt(i);
        return null;
    }

    /** New Task from the menu shortcut: the menu button held (the host repeats it), n. */
    static void newTaskShortcut() throws Exception {
        // Two INSERT presses with no release between stand for the host repeating the held menu
        // button; n is keyed while it is down.
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        Sim.key(KeyEvent.VK_N, 'n', 0);
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
    }

    /** New Task: the editor, its title in focus. */
    static void newTask() throws Exception {
        newTaskShortcut();
        // The editor must be in front with an empty, focused title, so the keys that follow become
        // the title.
        assertTrue(Sim.until(() -> Todo.mMe.getFrontWindow() == editor() && editor() != null
                             && editor().mTitleEditText.isFocused() && editor().mTitleEditText.toString().isEmpty()));
    }

    /** Back in the editor: it saves what changed and closes. */
    static void back() throws Exception {
        // Home is Back; the wait ends when the list window is in front again, whether or not
        // anything was kept.
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> Todo.mMe.getFrontWindow() == window()));
    }

    /** Selects the task with the wheel and clicks it: its editor. */
    static void open(TodoRecord t) throws Exception {
        select(t);
        // End clicks the selected task; the wait also checks the editor shows this task's title.
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> Todo.mMe.getFrontWindow() == editor() && editor() != null
                             && editor().mTitleEditText.toString().equals(t.Title())));
    }

    /** Turns the wheel until the task is selected. */
    static void select(TodoRecord t) throws Exception {
        // each turn is waited for, so that the wheel is not turned past the task
        for (int i = 0; i < 60 && window().GetSelectedTodo() != t; i++) {
            // Direction comes from list positions: a task below the current one gives page down,
            // above gives page up; with nothing selected indexOf(null) is -1, so page down. Each
            // turn is waited on, at most 60.
            TodoRecord was = window().GetSelectedTodo();
            Sim.key(window().mTodos.indexOf(t) > window().mTodos.indexOf(was) ? KeyEvent.VK_PAGE_DOWN : KeyEvent.VK_PAGE_UP);
            Sim.until(() -> window().GetSelectedTodo() != was);
        }
        // The title is the message so a failed selection names the task.
        assertTrue(t.Title(), Sim.until(() -> window().GetSelectedTodo() == t));
    }

    @Test
    public void t01_createTasksAndNotAnEmptyOne() throws Exception {
        // Each task is typed into a new editor and closed with Back, then waited for in both the
        // list and the rows.
        for (String s : new String[] { "pay rent", "buy milk", "call bob" }) {
            newTask();
            type(s);
            back();
            assertTrue(s, Sim.until(() -> task(s) != null && view(task(s)) != null));
        }
        assertEquals(3, window().mTodoContainer.childCount());
        // undated tasks in title order
        assertEquals("buy milk", ((TodoRecord)Todo.mMe.mTodos.elementAt(0)).Title().toLowerCase());
        // a new task left with nothing in it is not kept
        newTask();
        // A new task closed with no title: the list and the data store must both still hold 3.
        back();
        assertEquals(3, Todo.mMe.mTodos.size());
        assertEquals(3, TodoRecord.mDataStore.getRecordCount());
    }

    @Test
    public void t02_quickAddByTyping() throws Exception {
        // Typing on the list with nothing open starts a new task holding the typed letters.
        type("wa");
        assertTrue(Sim.until(() -> Todo.mMe.getFrontWindow() == editor() && editor().mTitleEditText.toString().equals("wa")));
        type("sh car");
        // The fourth task, wash car, which later tests mark done and discard.
        back();
        assertTrue(Sim.until(() -> task("wash car") != null && window().mTodoContainer.childCount() == 4));
    }

    @Test
    public void t03_changeATaskAndItOutlivesARestart() throws Exception {
        TodoRecord t = task("call bob");
        open(t);
        Sim.key(KeyEvent.VK_UP);    // from the Completed box up to the title
        assertTrue(Sim.until(() -> editor().mTitleEditText.isFocused()));
        // Appended after the existing title, giving call bob back.
        type(" back");
        back();
        assertTrue(Sim.until(() -> t.Title().equalsIgnoreCase("call bob back") && window().GetSelectedTodo() == t
                             && view(t) != null && view(t).mTitle.equalsIgnoreCase("call bob back")));
        // Stores are flattened so the file on disk has the change before it is copied.
        DataStore.flattenStores();
        File dir = Sim.tempDir();
        new File(dir, "datastores").mkdirs();
        // Copied into a fresh temp dir so a child started there reads this store; its output must
        // hold both titles.
        Files.copy(new File("datastores/Tasks-1.store").toPath(), new File(dir, "datastores/Tasks-1.store").toPath());
        String stored = Sim.child(dir, "read", "Tasks-1").toLowerCase();
        assertTrue(stored, stored.contains("call bob back") && stored.contains("wash car"));
    }

    @Test
    public void t04_dueDatesAndTheirMarks() throws Exception {
        // a new task with only a due date is kept, with the untitled title
        newTask();
        // Event 70 carrying kDueTodayItemIndex sets the due date; the wait checks DueDate is no
        // longer 0.
        editor().sendEvent(new Event(70, 0, TodoEditWindow.kDueTodayItemIndex));
        assertTrue(Sim.until(() -> editor().mTodo.DueDate() != 0));
        // Kept although untitled, because it has a due date; it is listed as Untitled Task.
        back();
        assertTrue(Sim.until(() -> task("Untitled Task") != null && view(task("Untitled Task")) != null));
        TodoRecord today = task("Untitled Task");
        assertTrue(Sim.until(() -> view(today).mIsDueToday));
        assertTrue(Sim.until(() -> "Today".equals(view(today).mDateString)));
        // the last second of today
        danger.internal.Date d = today.GetDueDate();
        // 86399 is 23*3600 + 59*60 + 59, one second before midnight.
        assertEquals(86399, d.getTime());
        assertEquals(0, d.getDaysBetween(new danger.internal.Date()));

        // another day through the date dialog: the day before yesterday, overdue
        TodoRecord rent = task("pay rent");
        open(rent);
        // kDueOtherItemIndex opens the date dialog instead of setting a date itself.
        editor().sendEvent(new Event(70, 0, TodoEditWindow.kDueOtherItemIndex));
        assertTrue(Sim.until(() -> Todo.mMe.getFrontWindow() instanceof DateDialog));
        Sim.key(KeyEvent.VK_END);           // open the picker
        Sim.key(KeyEvent.VK_RIGHT);         // the day
        // The day picked ends two days before today, as the -2 below checks.
        Sim.key(KeyEvent.VK_DOWN);
        Sim.key(KeyEvent.VK_DOWN);
        Sim.key(KeyEvent.VK_END);           // close it
        Sim.key(KeyEvent.VK_ENTER, '\n', 0); // Done
        assertTrue(Sim.until(() -> Todo.mMe.getFrontWindow() == editor() && editor().mTodo.DueDate() != 0));
        // The overdue indicator is checked in the editor, before Back.
        assertTrue(editor().mOverdueTextIndicator.isVisible());
        back();
        assertTrue(Sim.until(() -> rent.GetDueDate() != null && view(rent) != null && view(rent).mIsOverdue));
        assertEquals(-2, rent.GetDueDate().getDaysBetween(new danger.internal.Date()));
        // dated tasks first, the oldest on top
        assertEquals(rent, Todo.mMe.mTodos.elementAt(0));
        assertEquals(today, Todo.mMe.mTodos.elementAt(1));
    }

    @Test
    public void t05_setThePriority() throws Exception {
        TodoRecord t = task("buy milk");
        // buy milk starts at 2; one UP in the popup must make it 1.
        assertEquals(2, t.GetPriority());
        open(t);
        // from the Completed box down to the priority popup; in it, up from Medium to High
        Sim.key(KeyEvent.VK_DOWN);
        Sim.key(KeyEvent.VK_DOWN);
        assertTrue(Sim.until(() -> editor().mPriorityPopup.isFocused()));
        Sim.key(KeyEvent.VK_END);
        Sim.key(KeyEvent.VK_UP);
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> editor().mTodo.GetPriority() == 1));
        back();
        assertTrue(Sim.until(() -> t.GetPriority() == 1 && view(t).mPriority == 1));
        // Reread from the data store by index, so the priority is checked as stored, not only in
        // memory.
        assertEquals(1, new TodoRecord(t.mIndex, TodoRecord.mDataStore.getRecordData(t.mIndex)).GetPriority());
    }

    @Test
    public void t06_markDoneAndNotDone() throws Exception {
        TodoRecord t = task("wash car");
        select(t);
        // Command 120 toggles done on the selected task: sent twice, done then not done.
        command(120);
        assertTrue(Sim.until(() -> t.IsDone() && window().GetSelectedTodo() == t));
        command(120);
        assertTrue(Sim.until(() -> !t.IsDone()));
        // and in the editor, with its Completed box
        open(t);
        // End on the Completed box, focused when the editor opens, ticks it.
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> editor().mIsDoneCheckBox.getValue() == 1));
        back();
        // Left done: t10 discards completed tasks and expects wash car among them.
        assertTrue(Sim.until(() -> t.IsDone() && !view(t).mTitle.isEmpty()));
    }

    @Test
    public void t07_duplicateATask() throws Exception {
        TodoRecord t = task("pay rent");
        open(t);
        // Event 110 from the editor makes a copy; after Back the list has 6 tasks.
        editor().sendEvent(new Event(110));
        back();
        assertTrue(Sim.until(() -> Todo.mMe.mTodos.size() == 6));
        int copies = 0;
        for (Object o : Todo.mMe.mTodos)
            if (((TodoRecord)o).Title().equalsIgnoreCase("pay rent")) {
                copies++;
                assertEquals(t.DueDate(), ((TodoRecord)o).DueDate());
            }
        assertEquals(2, copies);
        // The two copies share rent's due date, so they sort to the top; their UIDs must differ.
        assertNotEquals(((TodoRecord)Todo.mMe.mTodos.elementAt(0)).mUID, ((TodoRecord)Todo.mMe.mTodos.elementAt(1)).mUID);
    }

    @Test
    public void t08_leaveTheEditorUnsaved() throws Exception {
        TodoRecord t = task("buy milk");
        open(t);
        Sim.key(KeyEvent.VK_UP);
        // Typed into the title; event 115 below leaves without saving, so the record keeps its old
        // title.
        type(" and bread");
        assertTrue(Sim.until(() -> editor().mTitleEditText.toString().endsWith(" and bread")));
        editor().sendEvent(new Event(115));    // Don't Save
        assertTrue(Sim.until(() -> Todo.mMe.getFrontWindow() == window()));
        assertEquals("buy milk", t.Title().toLowerCase());
    }

    /** A title on two lines moves the Due line down, so the Completed box is not under it; a one-line one after it moves it back. */
    @Test
    public void t08b_aLongTitleMovesTheLinesBelowIt() throws Exception {
        open(task("buy milk"));
        // The Due popup's top in window coordinates, before the title grows.
        int due = top(editor().mDuePopup);
        Sim.key(KeyEvent.VK_UP);
        type(" and bread and butter and eggs");
        // The popup must move down and clear the bottom of the Completed box.
        assertTrue(Sim.until(() -> top(editor().mDuePopup) > due && top(editor().mDuePopup)
                             >= editor().mIsDoneCheckBox.localToWindow(editor().mIsDoneCheckBox.getBounds()).bottom));
        editor().sendEvent(new Event(115));    // Don't Save
        assertTrue(Sim.until(() -> Todo.mMe.getFrontWindow() == window()));
        // A task with a one-line title must put the Due line back where it was.
        open(task("pay rent"));
        assertTrue(Sim.until(() -> top(editor().mDuePopup) == due));
        back();
    }

    static int top(danger.ui.View v) {
        // Window coordinates, so views in different parents compare.
        return v.localToWindow(v.getBounds()).top;
    }

    @Test
    public void t09_discardATask() throws Exception {
        TodoRecord t = task("buy milk");
        // One fewer once the discard is done.
        int left = Todo.mMe.mTodos.size() - 1;
        // Discard from the editor's menu: that task alone goes to the trash
        open(t);
        // The menu button held with d: Discard.
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        Sim.key(KeyEvent.VK_D, 'd', 0);
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        assertTrue(Sim.until(() -> Todo.mMe.mTrash.contains(t) && !Todo.mMe.mTodos.contains(t) && view(t) == null
                             && Todo.mMe.getFrontWindow() == window()));
        assertTrue(t.InTrash());
        assertTrue(Sim.until(() -> window().mTodoContainer.childCount() == left));
        assertEquals(left, Todo.mMe.mTodos.size());
        // The trash holds only this task; t10 expects 2 after adding wash car.
        assertEquals(1, Todo.mMe.mTrash.size());
    }

    @Test
    public void t10_discardAllCompleted() throws Exception {
        TodoRecord t = task("wash car");
        // Left done by t06.
        assertTrue(t.IsDone());
        // Command 46 must put only the completed task in the trash, leaving four rows.
        command(46);
        assertTrue(Sim.until(() -> Todo.mMe.mTrash.size() == 2 && Todo.mMe.mTrash.contains(t)
            && window().mTodoContainer.childCount() == 4));
    }

    @Test
    public void t11_viewTheTrashAndGoBack() throws Exception {
        command(95);
        // Command 95 shows the trash: category -1, its two tasks and the trash title.
        assertTrue(Sim.until(() -> Todo.mMe.mCategory == -1 && window().mTodoContainer.childCount() == 2
                             && "To Do Trash".equals(window().getTitle())));
        Sim.key(KeyEvent.VK_HOME);  // Back in the trash shows all tasks again
        assertTrue(Sim.until(() -> Todo.mMe.mCategory == 0 && window().mTodoContainer.childCount() == 4
                             && "To Do".equals(window().getTitle())));
        // Back stayed in To Do rather than leaving for the launcher.
        assertEquals(sTodo, Registrar.currentBundle());
    }

    @Test
    public void t12_retrieveFromTheTrash() throws Exception {
        command(95);
        assertTrue(Sim.until(() -> Todo.mMe.mCategory == -1 && window().GetSelectedTodo() != null));
        // The selected task in the trash is the one retrieved.
        TodoRecord t = window().GetSelectedTodo();
        command(100);
        // Back in the list, one left in the trash, and no longer marked as trashed.
        assertTrue(Sim.until(() -> Todo.mMe.mTodos.contains(t) && Todo.mMe.mTrash.size() == 1 && !t.InTrash()));
        // Command 90 leaves the trash view; five rows now.
        command(90);
        assertTrue(Sim.until(() -> Todo.mMe.mCategory == 0 && window().mTodoContainer.childCount() == 5));
    }

    @Test
    public void t13_emptyTheTrashAfterItsAlert() throws Exception {
        // Emptying the trash asks first; Enter confirms.
        command(105);
        assertTrue(Sim.until(() -> Todo.mMe.getFrontWindow() instanceof AlertWindow));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> Todo.mMe.mTrash.isEmpty() && Todo.mMe.getFrontWindow() == window()));
        // The last trashed task is gone from the data store too.
        assertEquals(5, TodoRecord.mDataStore.getRecordCount());
    }

    @Test
    public void t14_theThreeSortsAreKeptInTheSettings() throws Exception {
        // Each pair is a command and the sort field it must give, also stored as sorttype; 135
        // last leaves field 0 for later tests.
        for (int[] s : new int[][] { { 140, 1 }, { 145, 2 }, { 135, 0 } }) {
            command(s[0]);
            assertTrue(Sim.until(() -> Todo.mMe.mTodoComparator.getSortField() == s[1] && stored() == s[1]));
            assertTrue(Sim.until(() -> shownInOrder()));
        }
    }

    static int stored() {
        try {
            // Opened on each poll; a SettingsDBException becomes -1, which matches no sort field,
            // so the wait keeps going.
            return new SettingsDB("TodoSettings", false).getIntValue("sorttype");
        } catch (danger.app.SettingsDBException e) {
            return -1;
        }
    }

    /** Whether the tasks are listed in the order the sort asks, on the screen as in the app. */
    static boolean shownInOrder() {
        try {
            int n = Todo.mMe.mTodos.size();
            // At each position the previous task must not compare greater than this one, and the
            // row at the same index must show it.
            for (int i = 0; i < n; i++) {
                TodoRecord a = (TodoRecord)Todo.mMe.mTodos.elementAt(i);
                if (i > 0 && Todo.mMe.mTodoComparator.compare(Todo.mMe.mTodos.elementAt(i - 1), a) > 0)
                    return false;
                TodoView v = (TodoView)window().mTodoContainer.getChildAt(i);
                if (v == null || v.mTodo != a)
                    return false;
            }
            // Extra rows make it false too.
            return window().mTodoContainer.childCount() == n;
        } catch (IndexOutOfBoundsException e) {
            return false;   // changing at this moment
        }
    }

    @Test
    public void t15_theLauncherPreviewListsTheTasks() throws Exception {
        Sim.key(KeyEvent.VK_HOME);  // Back in the list goes to the launcher
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sLauncher && Sim.takesKeys(sLauncher)));
        // the open tasks (one is done) are listed one a line under the heading
        int ascent = Todo.mFont.getAscent() + 3, first = 36 + ascent;
        assertTrue(Sim.until(() -> {
            Bitmap preview = sTodo.getPreviewScreen();
            for (int i = 0; preview != null && i < 6; i++)
                if (inked(preview, first + ascent * i) != i < 4)
                    return false;
            return preview != null;
        }));
        // Reopened so the next test starts in To Do's list.
        openFromRing();
    }

    /** Whether the start of a line of text with that baseline is drawn. */
    static boolean inked(Bitmap b, int baseline) {
        java.util.HashSet<Integer> colours = new java.util.HashSet<>();
        // 7 rows above the baseline by 20 columns from x 30: more than one colour there means text
        // was drawn, a blank line gives one colour.
        for (int y = baseline - 7; y < baseline; y++)
            for (int x = 30; x < 50; x++)
                colours.add(b.getPoint(x, y));
        return colours.size() > 1;
    }

    @Test
    public void t16_aNewTaskAtTheLimitIsRefused() throws Exception {
        // Event 10 carrying a new record adds tasks until 50 are held.
        for (int i = Todo.mMe.mTodos.size(); i < 50; i++)
            Todo.mMe.sendEvent(new Event(10, 0, 0, new TodoRecord("task " + i)));
        assertTrue(Sim.until(() -> Todo.mMe.mTodos.size() == 50));
        // Command 45 must put exactly one task in the trash, leaving 49 live.
        command(45);
        assertTrue(Sim.until(() -> Todo.mMe.mTrash.size() == 1));
        // 49 tasks and one in the trash: refused, with the way out offered
        AlertWindow alert = refused();
        assertTrue(danger.ui.Peek.alertText(alert).contains("trash count too") && alert.getControlWithID(2) != null);
        // Down moves from OK to Empty Trash and End presses it.
        Sim.key(KeyEvent.VK_DOWN);  // from OK to Empty Trash
        Sim.key(KeyEvent.VK_END);
        // the trash is emptied and the new task begun
        assertTrue(Sim.until(() -> Todo.mMe.mTrash.isEmpty() && Todo.mMe.getFrontWindow() == editor()));
        // The emptied trash frees the place, so the fiftieth task is typed and kept.
        type("the fiftieth");
        back();
        assertTrue(Sim.until(() -> Todo.mMe.mTodos.size() == 50 && task("the fiftieth") != null));
        // 50 live tasks: emptying the trash would not help, so it is not offered
        alert = refused();
        assertTrue(danger.ui.Peek.alertText(alert).contains("Discard some tasks"));
        // No control with ID 2 when emptying the trash cannot help.
        assertNull(alert.getControlWithID(2));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> Todo.mMe.getFrontWindow() == window()));
        // The refused attempts left no record behind.
        assertEquals(50, TodoRecord.mDataStore.getRecordCount());
    }

    static AlertWindow refused() throws Exception {
        // Each refusal must show an alert naming the limit, whatever else its text says.
        newTaskShortcut();
        assertTrue(Sim.until(() -> Todo.mMe.getFrontWindow() instanceof AlertWindow));
        AlertWindow alert = (AlertWindow)Todo.mMe.getFrontWindow();
        assertTrue(danger.ui.Peek.alertText(alert).contains("limit of 50"));
        // 50 in both uses: 49 live plus one in the trash, then 50 live.
        assertEquals(50, Todo.GetTotalTodoCount());
        return alert;
    }
}
