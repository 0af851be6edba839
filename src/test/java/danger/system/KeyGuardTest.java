/*
 * Boots with a short backlight delay, the key guard on and an owner's message. It then checks the
 * backlight on the hardware strip and the key guard's alert in the launcher's front window. Name
 * order runs l7 before s8.
 */
package danger.system;

import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.ui.AlertWindow;
import danger.ui.Peek;
import danger.ui.Window;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The backlight and the key guard follow the idle time (jobs S8, L7, L17). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KeyGuardTest {
    @BeforeClass
    public static void boot() throws Exception {
        Sim.setting("backlight_delay:=1");
        Sim.setting("keyguard_enabled:=1");
        Sim.setting("keyguard_delay:=4000");
        Sim.setting("pref.UMSG:=Owner: Ann, 555 0100");
        Sim.boot();
        // Waiting for a front window means the launcher is up before any test presses a key.
        assertTrue(Sim.until(() -> Sim.launcher() != null && Sim.launcher().getFrontWindow() != null));
    }

    static boolean keyGuardScreen() {
        Window w = Sim.launcher().getFrontWindow();
        // The owner's message set before boot tells the key guard's alert apart from any other
        // alert.
        return w instanceof AlertWindow && Peek.alertText((AlertWindow)w).contains("Owner: Ann, 555 0100");
    }

    @Test
    public void s8_aKeyLightsTheBacklightThatGoesOffAfterItsDelay() throws Exception {
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        // White on the hardware strip is what the test takes as the lit backlight; the next wait
        // needs it to go again.
        assertTrue(Sim.until(() -> Peek.stripShows(0xffffff)));
        assertTrue(Sim.until(() -> !Peek.stripShows(0xffffff)));
    }

    @Test
    public void l7_theKeysLockAfterTheDelayWithTheOwnersMessageAndTwoClicksUnlock() throws Exception {
        assertTrue(Sim.until(KeyGuardTest::keyGuardScreen));
        Sim.key(KeyEvent.VK_HOME);              // Back reaches no app
        Sim.key(KeyEvent.VK_END);
        // One End press leaves the guard up; the second releases it.
        assertTrue(keyGuardScreen() && SysApp.inKeyGuardMode());
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> !keyGuardScreen() && !SysApp.inKeyGuardMode()));
    }
}
