/*
 * Drives the simulator through the launcher's Sign In while the service refuses the stored
 * password. It checks the prompt that asks again, its hidden password field and, last, a sign-in
 * the service takes. The tests run in name order, so the four that only look at the prompt run
 * while the device is still refused. Each of them closes the prompt with Home and waits until no
 * prompt is in front. The one that signs in sorts last.
 */
package danger.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Event;
import danger.system.Authentication;
import danger.system.Settings;
import danger.ui.Peek;
import danger.ui.TextInputAlertWindow;
import danger.ui.Window;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A device whose stored password the service does not take (job L8). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignInTest {
    @BeforeClass
    public static void boot() throws Exception {
        // Given before Sim.boot so it is in place when the device first tries to sign in. The
        // later tests find wrong kept as the stored password, and they find secret taken.
        Sim.service("tester", "wrong");
        Sim.boot();
    }

    @Test
    public void aRefusedSignInLeavesTheDeviceWaitingForTheUser() throws Exception {
        // Waits until the refusal is recorded as an error above zero before checking that the
        // device is not logged in and is still waiting for a login.
        assertTrue(Sim.until(() -> Authentication.getAuthenticationError() > 0));
        assertTrue(!Service.isLoggedIn() && Service.waitingForLogin());
        assertTrue(Sim.until(() -> danger.system.NetworkStatus.instance().getState() == 5));   // not reached
    }

    /** The launcher's Sign In; its prompt once it says the words. */
    static TextInputAlertWindow signIn(String words) throws Exception {
        // Sim.launcher() is dereferenced on the next line, so the wait also covers the launcher
        // being up.
        assertTrue(Sim.until(() -> Authentication.getAuthenticationError() > 0 && Sim.launcher() != null));
        Sim.launcher().sendEvent(new Event(8000));
        // The prompt is matched by its words, so a caller can tell the refusal prompt from one
        // that asks for something else.
        assertTrue(Sim.until(() -> prompt() != null && Peek.alertText(prompt()).contains(words)));
        return prompt();
    }

    static void type(String s) throws Exception {
        // A backspace character in s becomes the Back Space key, and every other character goes
        // with the key code Java gives for it: type("\b\bab") deletes two characters, then types
        // ab.
        for (char c : s.toCharArray())
            Sim.key(c == '\b' ? KeyEvent.VK_BACK_SPACE : KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
    }

    @Test
    public void anEmptyNameOrPasswordIsAskedForAgainSayingWhichIsMissing() throws Exception {
        TextInputAlertWindow w = signIn("did not take");
        // Six backspaces empty the name field, so the submission that follows has only a password
        // and must come back asking for the user name.
        type("\b\b\b\b\b\b");
        Sim.key(KeyEvent.VK_DOWN);
        type("secret");
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        // Checking prompt() != w makes sure a new prompt replaced the first one, rather than the
        // first one still showing.
        assertTrue(Sim.until(() -> prompt() != null && prompt() != w && Peek.alertText(prompt()).contains("user name")));
        TextInputAlertWindow again = prompt();
        type("tester");
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> prompt() != null && prompt() != again && Peek.alertText(prompt()).contains("password")));
        // Child 1 is the name field: the name typed at the second prompt is kept while the
        // password is asked for.
        assertEquals("tester", prompt().getChildWithID(1).toString());
        // Neither resubmission signed in, and neither replaced the stored password.
        assertTrue(!Service.isLoggedIn() && "wrong".equals(Settings.getPassword()));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> prompt() == null));
    }

    @Test
    public void passwordShowsAStarForEachCharacter() throws Exception {
        TextInputAlertWindow w = signIn("did not take");
        Sim.key(KeyEvent.VK_DOWN);
        type("abc");
        // Child 2 is the password field; fieldShows reads what the field draws, not its text.
        assertTrue(Sim.until(() -> "***".equals(Peek.fieldShows((danger.ui.TextField)w.getChildWithID(2)))));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> prompt() == null));
    }

    /** The caret stands after the stars, not where the hidden letters would end: six m's look as six i's. */
    @Test
    public void passwordsCaretStandsAfterTheStars() throws Exception {
        TextInputAlertWindow w = signIn("did not take");
        danger.ui.TextField field = (danger.ui.TextField)w.getChildWithID(2);
        Sim.key(KeyEvent.VK_DOWN);
        type("mmmmmm");
        // toString gives the real text, so this waits until all six letters have arrived before
        // the pixels are read.
        assertTrue(Sim.until(() -> "mmmmmm".equals(field.toString())));
        // Checked first, so the pixels read are those of the latest paint.
        assertTrue(Sim.shownAsPainted(Sim.launcher(), field));
        int[] wide = Peek.pixels(field);
        type("\b\b\b\b\b\biiiiii");
        assertTrue(Sim.until(() -> "iiiiii".equals(field.toString())));
        assertTrue(Sim.shownAsPainted(Sim.launcher(), field));
        // Equal pixels mean that neither the stars nor the caret moved when the hidden text
        // narrowed from m's to i's.
        assertTrue(java.util.Arrays.equals(wide, Peek.pixels(field)));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> prompt() == null));
    }

    @Test
    public void signInAsksForTheNameAndPasswordAgainUntilTheServiceTakesThem() throws Exception {
        assertTrue(Sim.until(() -> Authentication.getAuthenticationError() > 0 && Sim.launcher() != null));
        Sim.launcher().sendEvent(new Event(8000));       // the launcher's Sign In
        assertTrue(Sim.until(() -> prompt() != null && Peek.alertText(prompt()).contains("did not take")));
        Sim.key(KeyEvent.VK_DOWN);
        for (char c : "secret".toCharArray())
            Sim.key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        // This test leaves the device signed in. That is why it sorts last, and the accepted
        // password replaces wrong in the settings.
        assertTrue(Sim.until(() -> Service.isLoggedIn()));
        assertEquals("secret", Settings.getPassword());
        assertTrue(Sim.until(() -> danger.system.NetworkStatus.instance().getState() == 8));    // "Service reached"
        assertTrue(Sim.until(() -> Settings.getBooleanValue("allow_privacy_lock", false)));  // the privacy lock may be set now
    }

    /**
     * The launcher's front window when it is a text prompt, else null, so null also means that the
     * prompt was closed.
     */
    static TextInputAlertWindow prompt() {
        Window w = Sim.launcher().getFrontWindow();
        return w instanceof TextInputAlertWindow ? (TextInputAlertWindow)w : null;
    }
}
