package apps.todo;

import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Bundle;
import danger.io.Service;
import danger.io.SimSocketImpl;

import java.awt.event.KeyEvent;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/** To Do kept on the service stand-in: a device signed in as tester, and a second one of tester. */
public class TodoSyncTest {
    @BeforeClass
    public static void boot() throws Exception {
        Sim.service();
        Sim.boot();
        assertTrue(Sim.until(() -> Service.isLoggedIn()) || Sim.until(() -> Service.isLoggedIn()));
        TodoTest.sTodo = Bundle.findByName("apps.todo");
        TodoTest.openFromRing();
    }

    @Test
    public void t18_aTaskChangedOnAnotherDeviceShowsItsNewTitleWithoutAKey() throws Exception {
        TodoTest.newTask();
        TodoTest.type("pay rent");
        TodoTest.back();
        assertTrue(Sim.until(() -> TodoTest.task("pay rent") != null && TodoTest.task("pay rent").mUID > 0));
        File dir = Sim.tempDir();
        Sim.settings(dir);
        String other = Sim.child(dir, "todo", "pay rent", " now", "read", "Tasks-1");
        assertTrue(other, Sim.until(() -> TodoTest.task("pay rent now") != null) || Sim.until(() -> TodoTest.task("pay rent now") != null));
        TodoView row = TodoTest.view(TodoTest.task("pay rent now"));
        assertTrue(row.mTitle.equalsIgnoreCase("pay rent now"));
        assertTrue(Sim.shownAsPainted(Todo.mMe, row));
    }

    /** F3: a task changed on another device while the link here is lost is changed here once the link is back. */
    @Test
    public void t19_aTaskChangedOnAnotherDeviceWhileTheLinkIsLostIsChangedHereOnceItIsBack() throws Exception {
        TodoTest.newTask();
        TodoTest.type("feed cat");
        TodoTest.back();
        assertTrue(Sim.until(() -> TodoTest.task("feed cat") != null && TodoTest.task("feed cat").mUID > 0));
        SimSocketImpl.simulateRadioLoss(0, 60);
        assertTrue(Sim.until(() -> !Service.isLoggedIn()));
        File dir = Sim.tempDir();
        Sim.settings(dir);
        String other = Sim.child(dir, "todo", "feed cat", " now", "read", "Tasks-1");
        assertTrue(other, other.toLowerCase().contains("feed cat now") && !Service.isLoggedIn());
        SimSocketImpl.simulateRadioLoss(0, 0);
        // the link tries again after its back-off, signs in, and the store starts again
        assertTrue(Sim.until(() -> TodoTest.task("feed cat now") != null, 600));
    }

    /** On the other device (Probe's todo): To Do opened, the task clicked, the text typed after its title and kept by Back. */
    public static void appendToTitle(String title, String text) throws Exception {
        TodoTest.sTodo = Bundle.findByName("apps.todo");
        TodoTest.openFromRing();
        assertTrue(Sim.until(() -> TodoTest.task(title) != null) || Sim.until(() -> TodoTest.task(title) != null));
        TodoTest.open(TodoTest.task(title));
        Sim.key(KeyEvent.VK_UP);
        assertTrue(Sim.until(() -> TodoTest.editor().mTitleEditText.isFocused()));
        TodoTest.type(text);
        TodoTest.back();
    }
}
