package danger.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.sleep.Sleep;
import danger.sleep.WrongPasscodeWindow;
import danger.ui.AlertWindow;
import danger.ui.Peek;
import danger.ui.TextInputAlertWindow;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/** A device under the privacy lock (job L17): it starts locked and unlocks with its passcode. */
public class PrivacyLockTest {
    @BeforeClass
    public static void boot() throws Exception {
        Sim.setting("allow_privacy_lock:=1");
        Sim.setting("privacy_code:=2580");
        Sim.boot();
    }

    static boolean shows(Class<?> c) {
        return Sim.launcher() != null && c.isInstance(Sim.launcher().getFrontWindow());
    }

    /** Two wheel clicks, then the passcode typed into the prompt they bring, then Unlock. */
    static void unlockWith(String code) throws Exception {
        Sim.key(KeyEvent.VK_END);
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> Peek.priorityWindow() instanceof TextInputAlertWindow));
        TextInputAlertWindow prompt = (TextInputAlertWindow)Peek.priorityWindow();
        for (char c : code.toCharArray())
            Sim.key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
        assertTrue(Sim.until(() -> "****".equals(Peek.fieldShows((danger.ui.TextField)prompt.getChildWithID(1)))));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> !prompt.isVisible()));
    }

    @Test
    public void theDeviceStartsLockedAndAfterWrongPasscodesWaitsThenUnlocksWithTheRightOne() throws Exception {
        assertTrue(Sim.until(() -> SysApp.inKeyGuardMode() && shows(AlertWindow.class)));
        for (int i = 0; i < 4; i++) {
            unlockWith("1111");
            assertTrue(Sim.until(() -> shows(WrongPasscodeWindow.class)));
            assertTrue(SysApp.inKeyGuardMode());
            if (i < 3)
                assertTrue(Sim.until(() -> !shows(WrongPasscodeWindow.class)));
        }
        // the fourth wrong passcode makes the next try wait: the clicks ask for none meanwhile
        Sim.key(KeyEvent.VK_END);
        Sim.key(KeyEvent.VK_END);
        assertEquals(null, Peek.priorityWindow());
        assertTrue(Sim.until(() -> !shows(WrongPasscodeWindow.class), 400));
        unlockWith("2580");
        assertTrue(Sim.until(() -> !SysApp.inKeyGuardMode() && !Sleep.isDeviceLocked()));
    }
}
