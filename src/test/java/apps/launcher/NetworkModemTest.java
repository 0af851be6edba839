/*
 * Boots with the simulated modem and opens the Network module through SecurityNetworkTest's
 * helpers, then chooses Choose Manually. The dialog's popup is read in order up to its first
 * divider, and those titles must be exactly the two networks the modem reports.
 */
package apps.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Event;
import danger.ui.DialogWindow;
import danger.ui.PopupMenu;

import org.junit.BeforeClass;
import org.junit.Test;

/** Network ▸ Choose Manually on the modem stand-in (job L18). */
public class NetworkModemTest {
    @BeforeClass
    public static void boot() throws Exception {
        Sim.bootWithModem();
        assertTrue(Sim.until(() -> Launcher.sMe != null && SecurityNetworkTest.window() instanceof LauncherWindow));
    }

    /** The list holds the networks the modem finds, not its list of modes after them. */
    @Test
    public void l18c_chooseManuallyListsTheModemsNetworks() throws Exception {
        NetworkWindow w = SecurityNetworkTest.open(32823, NetworkWindow.class);
        w.sendEvent(new Event(32786));      // Choose Manually
        SecurityNetworkTest.waitFor(() -> SecurityNetworkTest.window() instanceof DialogWindow
                                    && ((DialogWindow)SecurityNetworkTest.window()).getDescendantWithID(2) instanceof PopupMenu);
        PopupMenu networks = (PopupMenu)((DialogWindow)SecurityNetworkTest.window()).getDescendantWithID(2);
        String listed = "";
        // Stops at the first divider, so the entries after it are left out of the list.
        for (int i = 0; i < networks.itemCount() && !networks.getItem(i).isDivider(); i++)
            listed += networks.getItem(i).getTitle() + ";";
        // Each title ends in ";", so order and count both count.
        assertEquals("Loopback;Elsewhere;", listed);
    }
}
