/*
 * Boots the device against a simulated service gateway, waits until it is logged in, then follows
 * two install paths for offered system software. In the first, the gateway makes the offer and its
 * image is committed, which sets AutoUpgradeDone to 1. In the second, a launcher event makes the
 * offer with nothing staged, and the install must fail while AutoUpgradeDone reads 0. Both go
 * through the offer alert and then the install confirmation.
 */
package apps.launcher;

import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Event;
import danger.io.Service;
import danger.system.Settings;
import danger.ui.AlertWindow;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A system upgrade that the service offers (job L20). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpgradeTest {
    static service.Gateway sService;

    @BeforeClass
    public static void boot() throws Exception {
        // The gateway is created before boot and kept so the tests can make it send offers.
        sService = Sim.service();
        Sim.boot();
        assertTrue(Sim.until(() -> Launcher.sMe != null && Service.isLoggedIn()));
    }

    static boolean alertTitled(String title) {
        return SecurityNetworkTest.window() instanceof AlertWindow && title.equals(SecurityNetworkTest.window().getTitle());
    }

    @Test
    public void l20a_theServiceOffersAnUpgradeThatInstallsNowAfterConfirming() throws Exception {
        // The offer names version 2.1, which becomes the title of the alert that follows.
        sService.offerUpgrade("tester", "2.1");
        assertTrue(Sim.until(() -> alertTitled("System 2.1")));
        // Two Right presses move to the third choice before End picks it.
        Sim.key(KeyEvent.VK_RIGHT);
        Sim.key(KeyEvent.VK_RIGHT);
        Sim.key(KeyEvent.VK_END);                     // Install Now
        assertTrue(Sim.until(() -> alertTitled("Install System Software")));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);          // Install
        // the commit found the image the service sent as it was sent
        assertTrue(Sim.until(() -> Settings.getIntValue("AutoUpgradeDone", 0) == 1
                             && SecurityNetworkTest.window() instanceof LauncherWindow));
    }

    @Test
    public void l20b_anOfferWithoutAnImageFailsToVerify() throws Exception {
        Launcher.sMe.sendEvent(new Event(1500));      // the debug offer: nothing staged
        assertTrue(Sim.until(() -> alertTitled("New System Software")));
        Sim.key(KeyEvent.VK_RIGHT);
        Sim.key(KeyEvent.VK_RIGHT);
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> alertTitled("Install System Software")));
        // Enter confirms the install, which ends in the failure alert instead of the launcher
        // window.
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> alertTitled("Installation Failed") && Settings.getIntValue("AutoUpgradeDone", 0) == 0));
    }
}
