package apps.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Registrar;
import danger.system.Settings;
import danger.ui.Peek;
import danger.ui.StaticTextBox;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Registration on a device with no service to reach (no dispatcher setting). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegistrationOfflineTest {
    @BeforeClass
    public static void boot() throws Exception {
        Sim.unregistered();
        Sim.boot();
        RegistrationTest.open();
    }

    /** R1: Welcome's first line ("Welcome! Customer Care is a call away."), wider than the screen, is on two lines, above the text under it. */
    @Test
    public void aWelcomeLineWiderThanTheScreenIsReadInFull() throws Exception {
        danger.ui.View line = RegistrationTest.panel().getChildWithID(11);
        StaticTextBox text = (StaticTextBox)RegistrationTest.panel().getChildWithID(12);
        danger.ui.Font f = text.getFont();
        assertTrue(line.getHeight() >= 2 * (f.getAscent() + f.getDescent()) && line.getBottom() <= text.getTop());
    }

    @Test
    public void theFailurePanelSaysTheServiceCannotBeReachedAndTryAgainGoesBack() throws Exception {
        RegistrationTest.fillInAccount("Tess", "Ter", "tess", "pass12");
        RegistrationTest.at(FailurePanel.class);
        StaticTextBox why = (StaticTextBox)RegistrationTest.panel().getChildWithID(111);
        assertEquals(RegistrationApp.getAppString(84), why.getText());
        assertNull(Settings.getUserName());
        // Try Again stays inside the panel, below the reason, and is drawn there
        danger.ui.View again = RegistrationTest.panel().getChildWithID(114);
        assertTrue(again.getTop() >= why.getBottom() && again.getBottom() <= RegistrationTest.panel().getHeight());
        assertTrue(Sim.until(() -> Peek.colours(again) > 1));
        RegistrationTest.click(114);
        RegistrationTest.at(AcceptLicensePanel.class);
    }

    @Test
    public void theJumpKeyDoesNotLeaveRegistration() throws Exception {
        // the launcher would come forward as the key is pressed (on the window's thread)
        danger.Sim.key(java.awt.event.KeyEvent.VK_DELETE);
        assertEquals(danger.app.Registrar.getRegistrationBundle(), danger.app.Registrar.currentBundle());
    }

    @Test
    public void thenAnEmergencyCallFromTheMenuReachesThePhoneAndBackReturns() throws Exception {
        for (int i = 0; i < 2; i++) {   // a second call too
            Sim.key(KeyEvent.VK_INSERT);
            assertTrue(Sim.until(() -> "Emergency Call".equals(Peek.menuHilite(RegistrationApp.sInstance.getFrontWindow()))));
            Sim.key(KeyEvent.VK_END);
            assertTrue(Sim.until(() -> Registrar.currentBundle() == Registrar.getPhoneBundle()
                                 && "EmergencyScreen".equals(phoneFront()) && Sim.takesKeys(Registrar.getPhoneBundle())));
            Sim.key(KeyEvent.VK_HOME);
            // back in front with the panel it left
            assertTrue(Sim.until(() -> RegistrationTest.panel() instanceof AcceptLicensePanel
                                 && danger.ui.Screen.isScreenWindowActive(RegistrationApp.sInstance.getFrontScreenWindow())));
        }
    }

    /** The class of the phone's front window, while it is seen. */
    static String phoneFront() {
        try {
            java.lang.reflect.Field f = Class.forName("apps.telephone.Telephone").getDeclaredField("sMe");
            f.setAccessible(true);
            danger.ui.ScreenWindow w = ((danger.app.Application)f.get(null)).getFrontScreenWindow();
            return w == null || !danger.ui.Screen.isScreenWindowActive(w) ? null : w.getClass().getSimpleName();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
