/*
 * Restarts the simulated device with the SIM PIN lock stored as on, then drives the launcher's
 * unlock prompt with the helpers from SecurityNetworkTest. Tests run in name order: the first only
 * checks the masked field and leaves with Home, so the second still starts from status 2, the
 * locked state. In the second, three wrong PINs block the SIM (status 3), and a PUK with a new PIN
 * unblocks it (status 1) and stores that PIN as PINCODE.
 */
package apps.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Event;
import danger.system.GSMSecurity;
import danger.system.Settings;
import danger.ui.TextInputAlertWindow;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A device restarted with its SIM's PIN lock on (jobs L8, S12). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SimPinTest {
    @BeforeClass
    public static void boot() throws Exception {
        // The setting must be in place before boot so the device starts with the lock on.
        Sim.setting("PINLOCKON:=1");
        Sim.boot();
        assertTrue(Sim.until(() -> Launcher.sMe != null && SecurityNetworkTest.window() instanceof LauncherWindow));
    }

    /** The prompt in front, once its title and message are these. */
    static void asked(String title, String words) throws Exception {
        // The title tells the PIN prompt from the blocked-SIM prompt, and the words tell the first
        // ask from a retry.
        SecurityNetworkTest.waitFor(() -> SecurityNetworkTest.window() instanceof TextInputAlertWindow
            && title.equals(SecurityNetworkTest.window().getTitle())
            && danger.ui.Peek.alertText((TextInputAlertWindow)SecurityNetworkTest.window()).contains(words));
    }

    @Test
    public void thePinShowsAStarForEachDigit() throws Exception {
        Launcher.sMe.sendEvent(new Event(LauncherCommands.kEvent_UnlockSIM));
        asked("SIM PIN", "Enter its PIN");
        TextInputAlertWindow w = (TextInputAlertWindow)SecurityNetworkTest.window();
        SecurityNetworkTest.type("12");
        // In this prompt the PIN field has ID 1, not 2 as in the security window's prompt.
        SecurityNetworkTest.waitFor(() -> "**".equals(danger.ui.Peek.fieldShows((danger.ui.TextField)w.getChildWithID(1))));
        Sim.key(java.awt.event.KeyEvent.VK_HOME);
        SecurityNetworkTest.waitFor(() -> SecurityNetworkTest.window() instanceof LauncherWindow);
    }

    @Test
    public void wrongPinsBlockTheSimAndThePukUnblocksItWithANewPin() throws Exception {
        assertEquals(2, GSMSecurity.getSIMStatus());
        Launcher.sMe.sendEvent(new Event(LauncherCommands.kEvent_UnlockSIM));
        asked("SIM PIN", "Enter its PIN");
        SecurityNetworkTest.answer("1234");
        asked("SIM PIN", "wrong");
        SecurityNetworkTest.answer("4321");
        asked("SIM PIN", "wrong");
        SecurityNetworkTest.answer("2222");
        asked("SIM Blocked", "Enter the PUK");
        assertEquals(3, GSMSecurity.getSIMStatus());
        // One prompt takes the PUK and the new PIN, in its two fields.
        SecurityNetworkTest.answer("11111111", "2468");
        SecurityNetworkTest.waitFor(() -> GSMSecurity.getSIMStatus() == 1);
        assertEquals("2468", Settings.getStringValue("PINCODE"));
    }
}
