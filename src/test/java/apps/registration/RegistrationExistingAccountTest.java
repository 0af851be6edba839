/*
 * Boots an unregistered device against the service, fills in the account form with tester's
 * existing name and password, and expects the panel for using an existing account. After clicking
 * control 120 it waits for sign-in, and checks through the gateway kept in sService that the
 * service holds exactly one session for tester.
 */
package apps.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.io.Service;
import danger.system.Settings;

import org.junit.BeforeClass;
import org.junit.Test;

/** Registration on a new device by a user who has an account on the service already. */
public class RegistrationExistingAccountTest {
    static service.Gateway sService;

    @BeforeClass
    public static void boot() throws Exception {
        sService = Sim.service(null, null);
        Sim.unregistered();
        Sim.boot();
        RegistrationTest.open();
    }

    @Test
    public void theUsersOwnNameAndPasswordKeepTheAccountAndSignIn() throws Exception {
        RegistrationTest.fillInAccount("Tess", "Ter", "tester", "secret");
        RegistrationTest.at(UseExistingAccountPanel.class);
        assertEquals("tester", Settings.getUserName());
        RegistrationTest.click(120);
        assertTrue(Sim.until(() -> Service.isLoggedIn()));
        assertEquals(1, sService.sessionsOf("tester").size());
    }
}
