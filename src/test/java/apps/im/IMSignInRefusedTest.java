/*
 * Checks that IM shows a refusal alert when the device's stored password is one the service does
 * not take. Setup starts the service for "tester" with "wrong", boots, waits for the device's
 * authentication error and opens IM. The test reuses IMServiceTest's signOn and app helpers.
 */
package apps.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Bundle;
import danger.app.Registrar;
import danger.system.Authentication;
import danger.ui.AlertWindow;

import org.junit.BeforeClass;
import org.junit.Test;

/** IM on a device whose stored password the service does not take. */
public class IMSignInRefusedTest {
    @BeforeClass
    public static void boot() throws Exception {
        Sim.service("tester", "wrong");
        Sim.boot();
        assertTrue(Sim.until(() -> Authentication.getAuthenticationError() > 0));
        Sim.openFromRing("apps.im");
        Bundle im = Bundle.findByName("apps.im");
        assertTrue(Sim.until(() -> Registrar.currentBundle() == im && IM.mLogonWindow != null && IM.mLogonWindow.isVisible()));
    }

    @Test
    public void signingOnIsRefusedWithAnAlertUnderIMsName() throws Exception {
        IMServiceTest.signOn("tester", "secret");
        IM app = IMServiceTest.app();
        assertTrue(Sim.until(() -> app.getFrontWindow() instanceof AlertWindow));
        // The alert's title is compared with IM's string 99, read from the app.
        assertEquals(app.getString(99), app.getFrontWindow().getTitle());
        assertFalse(IM.mLoggedOn);
    }
}
