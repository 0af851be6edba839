package apps.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Registrar;
import danger.io.Service;
import danger.system.Settings;
import danger.ui.Container;
import danger.ui.View;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/** Registration at first boot against the service stand-in, on a device without an account. */
public class RegistrationTest {
    static service.Gateway sService;

    @BeforeClass
    public static void boot() throws Exception {
        sService = Sim.service(null, null);
        Sim.unregistered();
        Sim.boot();
        // an account is asked for over the link, once it has reached the service
        assertTrue(Sim.until(Service::waitingForLogin));
        open();
    }

    /** A device that has not registered starts in registration; the language stays. */
    static void open() throws Exception {
        assertTrue(Sim.until(() -> RegistrationApp.sInstance != null
                             && Registrar.currentBundle() == Registrar.getRegistrationBundle()
                             && panel() instanceof LocalePanel));
        click(8);
        assertTrue(Sim.until(() -> panel() instanceof WelcomePanel));
    }

    static RegistrationPanel panel() {
        return RegistrationApp.sInstance.getFrontWindow() instanceof RegistrationWindow
            ? ((RegistrationWindow)RegistrationApp.sInstance.getFrontWindow()).GetCurrentPanel() : null;
    }

    static void type(String s) throws Exception {
        for (char c : s.toCharArray())
            Sim.key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
    }

    /** Moves the focus to the view with the id, then clicks the wheel. */
    static void click(int id) throws Exception {
        focus(id);
        Sim.key(KeyEvent.VK_END);
    }

    /** Moves the focus down the panel, then along its bottom row, to the view with the id. */
    static void focus(int id) throws Exception {
        RegistrationPanel p = panel();
        // a button is enabled by the field edits queued before
        assertTrue(Sim.until(() -> p.getChildWithID(id).isEnabled()));
        boolean right = false;
        for (int i = 0; i < 10 && focused(p) != id; i++) {
            int was = focused(p);
            Sim.key(right ? KeyEvent.VK_RIGHT : KeyEvent.VK_DOWN);
            Sim.keysHandled();
            right = focused(p) == was;      // at the bottom row: along it
        }
        assertEquals(id, focused(p));
    }

    static int focused(Container c) {
        View v = c.getFocusedChild();
        return v == null ? 0 : v.getID();
    }

    static void at(Class<?> panel) throws Exception {
        assertTrue(panel.getName(), Sim.until(() -> panel.isInstance(panel())));
    }

    /** Fills the panel's field that has the focus, then moves on with the id's button. */
    static void fill(Class<?> panel, String text, int next) throws Exception {
        at(panel);
        View field = panel().getFocusedChild();
        type(text);
        // the keys are in before the focus moves: the panel's buttons follow the field's text
        assertTrue(Sim.until(() -> !(field instanceof danger.ui.EditText)
                             || field.toString().toLowerCase().endsWith(text.toLowerCase())));
        click(next);
    }

    /** From the welcome panel through every panel to Accept, which sends the account. */
    static void fillInAccount(String first, String last, String user, String password) throws Exception {
        click(15);                                          // new account
        at(FirstLastNamePanel.class);
        type(first);
        focus(22);
        fill(FirstLastNamePanel.class, last, 25);
        fill(UsernamePanel.class, user, 34);
        at(PasswordPanel.class);
        type(password);
        focus(41);
        fill(PasswordPanel.class, password, 44);
        at(SecretQuestionPanel.class);
        focus(51);
        fill(SecretQuestionPanel.class, "rex", 54);
        fill(TimezonePanel.class, "", 62);
        fill(TermsOfServicePanel.class, "", 69);
        fill(AcceptLicensePanel.class, "", 77);
    }

    @Test
    public void createAccountTakenNameThenSuggestionThenSignIn() throws Exception {
        fillInAccount("Tess", "Ter", "tester", "pass12");   // the name is taken on the service

        // the service refuses the name and offers free ones; the first is in the field
        at(SuggestUsernamePanel.class);
        assertTrue(!sService.hasAccount("tesster"));
        SuggestUsernamePanel suggest = (SuggestUsernamePanel)panel();
        assertEquals("tesster", ((danger.ui.TextField)suggest.getChildWithID(91)).toString());
        click(94);

        at(SuccessPanel.class);
        assertTrue(sService.hasAccount("tesster"));
        assertEquals("tesster", Settings.getUserName());
        click(101);                                         // finish: the device signs in
        assertTrue(Sim.until(() -> Service.isLoggedIn()));
        assertEquals(1, sService.sessionsOf("tesster").size());
        assertTrue(Sim.until(() -> Registrar.currentBundle() != Registrar.getRegistrationBundle()));
    }
}
