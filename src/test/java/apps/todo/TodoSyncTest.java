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
        syncedTask("pay rent");
        String other = nowOnAnotherDevice("pay rent");
        assertTrue(other, Sim.until(() -> TodoTest.task("pay rent now") != null) || Sim.until(() -> TodoTest.task("pay rent now") != null));
        TodoView row = TodoTest.view(TodoTest.task("pay rent now"));
        assertTrue(row.mTitle.equalsIgnoreCase("pay rent now"));
        assertTrue(Sim.shownAsPainted(Todo.mMe, row));
    }

    /** F3: a task changed on another device while the link here is lost is changed here once the link is back. */
    @Test
    public void t19_aTaskChangedOnAnotherDeviceWhileTheLinkIsLostIsChangedHereOnceItIsBack() throws Exception {
        syncedTask("feed cat");
        SimSocketImpl.simulateRadioLoss(0, 60);
        assertTrue(Sim.until(() -> !Service.isLoggedIn()));
        String other = nowOnAnotherDevice("feed cat");
        assertTrue(other, other.toLowerCase().contains("feed cat now") && !Service.isLoggedIn());
        SimSocketImpl.simulateRadioLoss(0, 0);
        // the link tries again after its back-off, signs in, and the store starts again
        assertTrue(Sim.until(() -> TodoTest.task("feed cat now") != null, 600));
    }

    /** A task typed here, once the service has given it its ID. */
    static void syncedTask(String title) throws Exception {
        TodoTest.newTask();
        TodoTest.type(title);
        TodoTest.back();
        assertTrue(Sim.until(() -> TodoTest.task(title) != null && TodoTest.task(title).mUID > 0));
    }

    /** Another device of the user appends " now" to the task's title; what its store then holds. */
    static String nowOnAnotherDevice(String title) throws Exception {
        File dir = Sim.tempDir();
        Sim.settings(dir);
        return Sim.child(dir, "todo", title, " now", "read", "Tasks-1");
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
