package apps.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import danger.Sim;
import danger.system.Settings;
import danger.ui.StaticTextBox;

import org.junit.BeforeClass;
import org.junit.Test;

/** Registration on a device with no service to reach (no dispatcher setting). */
public class RegistrationOfflineTest {
    @BeforeClass
    public static void boot() throws Exception {
        Sim.unregistered();
        Sim.boot();
        RegistrationTest.open();
    }

    @Test
    public void theFailurePanelSaysTheServiceCannotBeReachedAndTryAgainGoesBack() throws Exception {
        RegistrationTest.fillInAccount("Tess", "Ter", "tess", "pass12");
        RegistrationTest.at(FailurePanel.class);
        StaticTextBox why = (StaticTextBox)RegistrationTest.panel().getChildWithID(111);
        assertEquals(RegistrationApp.getAppString(84), why.getText());
        assertNull(Settings.getUserName());
        RegistrationTest.click(114);
        RegistrationTest.at(AcceptLicensePanel.class);
    }

    @Test
    public void theJumpKeyDoesNotLeaveRegistration() throws Exception {
        // the launcher would come forward as the key is pressed (on the window's thread)
        danger.Sim.key(java.awt.event.KeyEvent.VK_DELETE);
        assertEquals(danger.app.Registrar.getRegistrationBundle(), danger.app.Registrar.currentBundle());
    }
}
