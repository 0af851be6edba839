/*
 * Checks that registration's panels draw their texts and that the license window is reached from
 * the terms panel and shows text. Unlike RegistrationTest, this boot does not make the device
 * unregistered; it opens registration from the ring and waits for the language panel. The two
 * tests run in name order on one shared session. r01 reads the language panel as the boot left it,
 * and r03 walks on from there to the terms panel.
 */
package apps.registration;

import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Registrar;
import danger.internal.DangerLicenseWindow;
import danger.ui.StaticTextBox;
import danger.ui.View;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** What registration's panels say (R1) and its license, reached by the focus (R3). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegistrationTextsTest {
    @BeforeClass
    public static void boot() throws Exception {
        Sim.boot();
        Sim.openFromRing("apps.registration");
        assertTrue(Sim.until(() -> RegistrationApp.sInstance != null
                             && Registrar.currentBundle() == Registrar.getRegistrationBundle()
                             && RegistrationTest.panel() instanceof LocalePanel));
    }

    /**
     * A text counts as shown only if its view is visible, more than 10 pixels tall and has a
     * non-empty string. The cast means v must be a StaticTextBox, or this throws.
     */
    static boolean shown(View v) {
        return v.isVisible() && v.getHeight() > 10 && ((StaticTextBox)v).getText().length() > 0;
    }

    @Test
    public void r01_theLanguagePanelShowsItsTexts() throws Exception {
        // The boot left the language panel in front, so no navigation is needed here.
        RegistrationPanel p = RegistrationTest.panel();
        assertTrue(Sim.until(() -> shown(p.getChildWithID(3)) && shown(p.getChildWithID(5))));
    }

    @Test
    public void r03_theLicenseIsReachedByTheFocusAndShown() throws Exception {
        RegistrationTest.click(8);
        RegistrationTest.at(WelcomePanel.class);
        assertTrue(Sim.until(() -> shown(RegistrationTest.panel().getChildWithID(12))));
        RegistrationTest.click(15);
        RegistrationTest.at(FirstLastNamePanel.class);
        // The same steps as RegistrationTest.fillInAccount, but they stop on the terms panel so
        // its texts and license can be checked before anything is accepted.
        RegistrationTest.type("Ann");
        RegistrationTest.focus(22);
        RegistrationTest.fill(FirstLastNamePanel.class, "Lee", 25);
        RegistrationTest.fill(UsernamePanel.class, "annlee", 34);
        RegistrationTest.at(PasswordPanel.class);
        RegistrationTest.type("pass12");
        RegistrationTest.focus(41);
        RegistrationTest.fill(PasswordPanel.class, "pass12", 44);
        RegistrationTest.at(SecretQuestionPanel.class);
        RegistrationTest.focus(51);
        RegistrationTest.fill(SecretQuestionPanel.class, "rex", 54);
        RegistrationTest.fill(TimezonePanel.class, "", 62);
        RegistrationTest.at(TermsOfServicePanel.class);
        assertTrue(Sim.until(() -> shown(RegistrationTest.panel().getChildWithID(66))));
        RegistrationTest.click(70);
        // The license window's first child must itself pass shown(), so it must be a StaticTextBox
        // with text.
        assertTrue(Sim.until(() -> RegistrationApp.sInstance.getFrontWindow() instanceof DangerLicenseWindow
                             && shown(((DangerLicenseWindow)RegistrationApp.sInstance.getFrontWindow()).getChildAt(0))));
        // Back from the license must land on the terms panel again, not move on through
        // registration.
        Sim.key(KeyEvent.VK_HOME);
        RegistrationTest.at(TermsOfServicePanel.class);
    }
}
