/*
 * Boots the simulator once, loads a test bundle and has the launcher put it on its chooser ring,
 * then drives the launcher with host keyboard keys, checking which bundle is current and which
 * window is in front. The tests run in name order and share that one device, so what one test
 * changes stays for the next. An app is opened from the ring by turning to it and pressing END,
 * and back returns to the launcher only once each side is taking keys. The menu key is held by
 * posting its press and release around another key, which gives the chord shortcuts used in l05,
 * l07 and l22.
 */
package apps.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.system.SysApp;
import danger.ui.AlertWindow;
import danger.ui.Window;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The launcher after boot, driven with the keys of the host keyboard. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LauncherTest {
    /**
     * sLauncher lets back know when the launcher takes keys again; sTest is the bundle loaded for
     * these tests.
     */
    static Bundle sLauncher, sTest;

    @BeforeClass
    public static void boot() throws Exception {
        Sim.boot();
        sLauncher = Bundle.findByName("apps.launcher");
        assertTrue(Sim.until(() -> Launcher.sMe != null && window() instanceof LauncherWindow));
        sTest = Sim.loadTestBundle();
        // After event -32867 the ring must list the test bundle, which selectTestApp needs.
        Launcher.sMe.sendEvent(new Event(-32867));
        assertTrue(Sim.until(() -> Registrar.getChooserRingApps().contains(sTest)));
    }

    static Window window() {
        return Launcher.sMe.getFrontWindow();
    }

    /**
     * Casts the front screen window, so it assumes the ring is what is showing.
     */
    static LauncherWindow ring() {
        return (LauncherWindow)Launcher.sMe.getFrontScreenWindow();
    }

    static void selectTestApp() throws Exception {
        // At most 20 turns, more than one lap of a 12-app ring; each turn waits for the selection
        // to change, and the result of that wait is not checked, so a slow turn only costs a round
        // before the final assert.
        for (int i = 0; i < 20 && ring().getSelectedApp() != sTest; i++) {
            Bundle was = ring().getSelectedApp();
            Sim.key(KeyEvent.VK_PAGE_DOWN);
            Sim.until(() -> ring().getSelectedApp() != was);
        }
        assertTrue(Sim.until(() -> ring().getSelectedApp() == sTest));
    }

    static void back() throws Exception {
        // Back goes to the app in front once it takes the keys
        assertTrue(Sim.until(() -> Sim.takesKeys(Registrar.currentBundle())));
        Sim.key(KeyEvent.VK_HOME);
        // and the keys that follow reach the launcher once it has been resumed
        assertTrue(Sim.until(() -> Sim.takesKeys(sLauncher) && window() instanceof LauncherWindow));
    }

    @Test
    public void l01_pickAnAppWithTheWheelOpenItAndComeBack() throws Exception {
        // The ring holds 12 bundles, the loaded test bundle among them.
        assertEquals("the ring holds every bundle", 12, Registrar.getChooserRingApps().size());
        selectTestApp();
        // END opens the selected app, which must become current and resumed.
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sTest && danger.KeyAppState.resumed()));
        back();
    }

    @Test
    public void l02_theJumpButtonSelectsThePhoneWhichOpensAndComesBack() throws Exception {
        Bundle phone = Bundle.findByName("apps.telephone");
        // DELETE acts as the jump button and selects the telephone.
        Sim.key(KeyEvent.VK_DELETE);
        assertTrue(Sim.until(() -> ring().getSelectedApp() == phone));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> Registrar.currentBundle() == phone));
        back();
    }

    @Test
    public void l03_aHotKeyJumpsToItsApp() throws Exception {
        // The hot key k, once assigned, opens the test app straight from the launcher.
        danger.app.HotKeyManager.assignHotKey(sTest, 'k');
        Sim.key(KeyEvent.VK_K, 'k', 0);
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sTest && danger.KeyAppState.resumed()));
        back();
    }

    @Test
    public void l05_menuAndALetterGoToTheSelectedApp() throws Exception {
        selectTestApp();
        // The menu key's press and release are posted on their own around x, so x arrives while
        // the menu key is held.
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        Sim.key(KeyEvent.VK_X, 'x', 0);
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        // The test app records 'x' as the shortcut it was given.
        assertTrue(Sim.until(() -> danger.KeyAppState.shortcut() == 'x'));
        // the app that took it comes to the front
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sTest));
        back();
    }

    @Test
    public void l06_moveThenDiscardAnApp() throws Exception {
        selectTestApp();
        // The index before the move, so the check below expects exactly one place earlier.
        int before = Registrar.getChooserRingApps().indexOf(sTest);
        // Event 200 starts moving the selected app; keys count only once the ring's
        // MoveInstructions child is visible.
        Launcher.sMe.sendEvent(new Event(200));
        // the ring moves the app once it shows how to
        assertTrue(Sim.until(() -> {
            for (int i = 0; i < ring().childCount(); i++)
                if (ring().getChildAt(i).getClass().getSimpleName().equals("MoveInstructions") && ring().getChildAt(i).isVisible())
                    return true;
            return false;
        }));
        // PAGE_UP moves the app one place toward the start and END drops it there.
        Sim.key(KeyEvent.VK_PAGE_UP);
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> Registrar.getChooserRingApps().indexOf(sTest) == before - 1));

        // k is assigned again so the discard can be seen to clear it too.
        danger.app.HotKeyManager.assignHotKey(sTest, 'k');
        // Event 210 asks to discard the app; ENTER confirms the alert.
        Launcher.sMe.sendEvent(new Event(210));
        assertTrue(Sim.until(() -> window() instanceof AlertWindow));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> !Registrar.getChooserRingApps().contains(sTest)));
        assertEquals(null, danger.app.HotKeyManager.appForHotKey('k'));     // its jump key opens it no more
    }

    @Test
    public void l07_lockTheKeysAndBeAskedBeforePowerOff() throws Exception {
        // the keys the menu's labels name: menu+L, Back held
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        // menu+L locks the keys.
        Sim.key(KeyEvent.VK_L, 'l', 0);
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        // the key guard screen is up before the keys are pressed, as a user sees it
        assertTrue(Sim.until(() -> SysApp.inKeyGuardMode() && window() instanceof AlertWindow));
        Bundle selected = ring().getSelectedApp();
        // A turn and two ENDs are pressed while locked; the two ENDs unlock, and the turn is not
        // applied, as the turns after show.
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        Sim.key(KeyEvent.VK_END);
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> !SysApp.inKeyGuardMode() && window() instanceof LauncherWindow));
        // unlocked, a turn down and one up come back to the app: the turn made while locked was lost
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        assertTrue(Sim.until(() -> ring().getSelectedApp() != selected));
        Sim.key(KeyEvent.VK_PAGE_UP);
        assertTrue(Sim.until(() -> ring().getSelectedApp() == selected));

        // HOME with CTRL stands for Back held, which asks before power-off; plain HOME dismisses
        // the alert.
        Sim.key(KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED, KeyEvent.CTRL_MASK);
        assertTrue(Sim.until(() -> window() instanceof AlertWindow));
        assertTrue(danger.ui.Peek.alertText((AlertWindow)window()).contains("Turn the device off"));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> window() instanceof LauncherWindow));
    }

    @Test
    public void l09_networkStatusShowsTheRadioAndTheLink() throws Exception {
        // Event 130 shows the network status as an alert.
        Launcher.sMe.sendEvent(new Event(130));
        assertTrue(Sim.until(() -> window() instanceof AlertWindow));
        String text = danger.ui.Peek.alertText((AlertWindow)window());
        // no service here: the data link is up, the service not reached
        assertTrue(text, text.contains("Radio: On") && text.contains("Data: Connected"));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> window() instanceof LauncherWindow));
    }

    @Test
    public void l21_theHintsWindowStepsAndCloses() throws Exception {
        // Event 150 opens the hints, and HOME closes them.
        Launcher.sMe.sendEvent(new Event(150));
        assertTrue(Sim.until(() -> window() instanceof HintWindow));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> window() instanceof LauncherWindow));
    }

    @Test
    public void l22_flashlightAndMirror() throws Exception {
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        // With menu held, f turns on the light, shown as a white strip, and shift-M opens the
        // Mirror window.
        Sim.key(KeyEvent.VK_F, 'f', 0);
        Sim.key(KeyEvent.VK_M, 'M', KeyEvent.SHIFT_MASK);
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        assertTrue(Sim.until(() -> danger.ui.Peek.stripShows(0xffffff)));
        assertTrue(Sim.until(() -> window().getClass().getSimpleName().equals("Mirror")));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> window() instanceof LauncherWindow));
    }
}
