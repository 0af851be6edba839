package apps.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.system.Authentication;

import org.junit.BeforeClass;
import org.junit.Test;

/** Registration on a device on the modem (jobs R3, S13): the SIM's ID is read from it. */
public class RegistrationModemTest {
    static service.Gateway sService;
    static modem.Modem sModem;

    @BeforeClass
    public static void boot() throws Exception {
        sService = Sim.service(null, null);
        Sim.unregistered();
        sModem = Sim.bootWithModem();
        RegistrationTest.open();
    }

    @Test
    public void anAccountIsMadeWithTheSimsIdThatAboutShows() throws Exception {
        RegistrationTest.fillInAccount("Ann", "Lee", "annlee", "pass12");
        RegistrationTest.at(SuccessPanel.class);
        assertTrue(sService.hasAccount("annlee"));
        // About's SIM ID (the launcher's SystemInfoView shows this value)
        assertEquals("8901555" + String.format("%012d", Long.parseLong(sModem.numbers().get(0))), Authentication.getSIMID());
    }
}
