/*
 * Runs a device with no account from the welcome panel into the sign-in prompt twice, in name
 * order. The first test gives a refused password and cancels. It then checks that a second run, on
 * the settings file this one wrote, still starts in registration. The second test signs in with
 * the accepted pair and waits until the launcher is in front and takes the keys. Both tests share
 * the one boot, so the second starts on the welcome panel the first leaves.
 */
package apps.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Registrar;
import danger.io.Service;
import danger.system.Settings;
import danger.ui.TextInputAlertWindow;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new device whose user signs in with the account they have (jobs R1, R2). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegistrationSignInTest {
    /**
     * The device is made unregistered before it boots, so it comes up in registration; open() then
     * steps past the language panel.
     */
    @BeforeClass
    public static void boot() throws Exception {
        Sim.service(null, null);
        Sim.unregistered();
        Sim.boot();
        RegistrationTest.open();
    }

    @Test
    public void aRefusedPasswordThenCancelLeavesTheDeviceToStartInRegistrationAgain() throws Exception {
        RegistrationTest.click(16);
        assertTrue(Sim.until(() -> RegistrationApp.sInstance.getFrontWindow() instanceof TextInputAlertWindow));
        TextInputAlertWindow asked = (TextInputAlertWindow)RegistrationApp.sInstance.getFrontWindow();
        RegistrationTest.type("tester");
        Sim.key(java.awt.event.KeyEvent.VK_DOWN);
        RegistrationTest.type("wrong");
        Sim.key(java.awt.event.KeyEvent.VK_ENTER, '\n', 0);
        // The refusal brings up a second prompt; comparing against the first window keeps the
        // still-open first prompt from passing this wait.
        assertTrue(Sim.until(() -> RegistrationApp.sInstance.getFrontWindow() instanceof TextInputAlertWindow
                             && RegistrationApp.sInstance.getFrontWindow() != asked));
        Sim.key(java.awt.event.KeyEvent.VK_HOME);      // Cancel
        RegistrationTest.at(WelcomePanel.class);
        // The settings file is copied into a fresh directory so the child run starts from exactly
        // what this device saved, with no other state.
        java.io.File dir = Sim.tempDir();
        java.nio.file.Files.copy(new java.io.File("FLASH.Settings.out").toPath(), new java.io.File(dir, "FLASH.Settings.out").toPath());
        String out = Sim.child(dir, "front", "apps.registration");
        assertTrue(out, out.contains("front=apps.registration"));
    }

    @Test
    public void iHaveOneAsksForTheNameAndPasswordThenSignsInAndLeavesForTheLauncher() throws Exception {
        RegistrationTest.click(16);
        assertTrue(Sim.until(() -> RegistrationApp.sInstance.getFrontWindow() instanceof TextInputAlertWindow));
        RegistrationTest.type("tester");
        Sim.key(java.awt.event.KeyEvent.VK_DOWN);
        RegistrationTest.type("secret");
        Sim.key(java.awt.event.KeyEvent.VK_ENTER, '\n', 0);
        // The prompt gives no panel to wait on, so the test waits for the login itself and then
        // for the launcher to hold the keys.
        assertTrue(Sim.until(() -> Service.isLoggedIn()));
        assertEquals("tester", Settings.getUserName());
        assertTrue(Sim.until(() -> Registrar.currentBundle() == danger.app.Bundle.findByName("apps.launcher") && danger.Sim.takesKeys(danger.app.Bundle.findByName("apps.launcher"))));
    }
}
