package danger.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.system.Authentication;

import org.junit.BeforeClass;
import org.junit.Test;

/** A device whose stored password the service does not take. */
public class SignInTest {
    @BeforeClass
    public static void boot() throws Exception {
        Sim.service("tester", "wrong");
        Sim.boot();
    }

    @Test
    public void aRefusedSignInLeavesTheDeviceWaitingForTheUser() throws Exception {
        assertTrue(Sim.until(() -> Authentication.getAuthenticationError() > 0));
        assertTrue(!Service.isLoggedIn() && Service.waitingForLogin());
    }
}
