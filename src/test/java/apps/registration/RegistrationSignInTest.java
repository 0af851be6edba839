package apps.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Registrar;
import danger.io.Service;
import danger.system.Settings;
import danger.ui.TextInputAlertWindow;

import org.junit.BeforeClass;
import org.junit.Test;

/** A new device whose user signs in with the account they have (jobs R1, R2). */
public class RegistrationSignInTest {
    @BeforeClass
    public static void boot() throws Exception {
        Sim.service(null, null);
        Sim.unregistered();
        Sim.boot();
        RegistrationTest.open();
    }

    @Test
    public void iHaveOneAsksForTheNameAndPasswordThenSignsInAndLeavesForTheLauncher() throws Exception {
        RegistrationTest.click(16);
        assertTrue(Sim.until(() -> RegistrationApp.sInstance.getFrontWindow() instanceof TextInputAlertWindow));
        RegistrationTest.type("tester");
        Sim.key(java.awt.event.KeyEvent.VK_DOWN);
        RegistrationTest.type("secret");
        Sim.key(java.awt.event.KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> Service.isLoggedIn()));
        assertEquals("tester", Settings.getUserName());
        assertTrue(Sim.until(() -> Registrar.currentBundle() == danger.app.Bundle.findByName("apps.launcher") && danger.Sim.takesKeys(danger.app.Bundle.findByName("apps.launcher"))));
    }
}
