/*
 * Exercises IM's sign-on window and preferences on a simulated device with no IM service set up.
 * The tests run in name order because they share one IM session. Setup boots the device, opens IM
 * and waits for its sign-on window. The helpers type keys, move the focus and drive the action
 * menu, and the tests check field focus, when the sign-on button is enabled, stored preferences
 * and the saved screen names.
 */
package apps.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** IM without the service: the sign-on window, saved screen names, preferences. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IMTest {
    static Bundle sIM;

    @BeforeClass
    public static void boot() throws Exception {
        Sim.boot();
        sIM = Bundle.findByName("apps.im");
        Sim.openFromRing("apps.im");
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sIM && IM.mLogonWindow != null
                             && IM.mLogonWindow.isVisible()));
    }

    static void type(String s) throws Exception {
        for (char c : s.toCharArray())
            Sim.key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
    }

    @Test
    public void t01_signOnNeedsNameAndPassword() throws Exception {
        LogonWindow w = IM.mLogonWindow;
        assertEquals("Sign On", w.getTitle());
        // The button stays disabled with a name but no password, and turns on once both are filled
        // in.
        assertFalse(w.mSignOnButton.isEnabled());
        assertTrue(w.mScreenNameField.isFocused());
        type("alice");
        assertTrue(Sim.until(() -> w.GetScreenName().equals("alice")));
        assertFalse(w.mSignOnButton.isEnabled());
        // the next stop is the saved-names button beside the name, then the password
        Sim.key(KeyEvent.VK_DOWN);
        assertTrue(Sim.until(() -> w.mScreenNameMenuButton.isFocused()));
        Sim.key(KeyEvent.VK_DOWN);
        assertTrue(Sim.until(() -> w.mPasswordField.isFocused()));
        type("pw");
        assertTrue(Sim.until(() -> w.mSignOnButton.isEnabled() && w.GetPassword().equals("pw")));
    }

    /** Moves the focus up until the view has it. */
    static void focus(danger.ui.View v) throws Exception {
        // Only moves up, at most six presses, each waiting for the focus to change before the
        // next.
        for (int i = 0; i < 6 && !v.isFocused(); i++) {
            danger.ui.View was = IM.mLogonWindow.getFocusedChild();
            Sim.key(KeyEvent.VK_UP);
            Sim.until(() -> IM.mLogonWindow.getFocusedChild() != was);
        }
        assertTrue(Sim.until(v::isFocused));
    }

    static boolean menuOpen() {
        // The open menu is recognised only by its class's simple name, MenuWindow.
        return app().getFrontWindow() != null && app().getFrontWindow().getClass().getSimpleName().equals("MenuWindow");
    }

    static IM app() {
        return (IM)IM.mLogonWindow.getApplication();
    }

    /** The action menu opened with the menu key, its first item chosen with a click. */
    static void chooseFirstMenuItem() throws Exception {
        // The menu is expected to open with its first item highlighted, so an immediate VK_END
        // picks that item.
        Sim.key(KeyEvent.VK_INSERT);
        assertTrue(Sim.until(() -> menuOpen()));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> !(menuOpen())));
    }

    @Test
    public void t02_preferencesAreKept() throws Exception {
        // The smileys setting is compared as 0 or 1; after one toggle the test expects 1 -
        // smileys, so 0 becomes 1.
        int smileys = IMPrefs.GetDoSmileys();
        // Event 12 opens the preferences window, as the next line waits for.
        app().sendEvent(new Event(app(), 12));
        assertTrue(Sim.until(() -> IM.mPrefsWindow != null && app().getFrontWindow() == IM.mPrefsWindow));
        PrefsView v = IM.mPrefsWindow.mView;
        // IM's own sounds, registered as its tones, are offered by its pickers
        assertEquals("Sign On", danger.audio.ToneGallery.getNameFromID(v.mLogonPicker.getRingTone().getID()));
        assertEquals("New Message", v.mLogonPicker.getItem(v.mLogonPicker.itemCount() - 1).getTitle());
        assertTrue(Sim.until(() -> v.mShowSmileysCheckBox.isFocused()));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> v.mShowSmileysCheckBox.getValue() != smileys));
        // Done
        chooseFirstMenuItem();
        assertTrue(Sim.until(() -> IM.mPrefsWindow == null && app().getFrontWindow() == IM.mLogonWindow));
        assertEquals(1 - smileys, IMPrefs.GetDoSmileys());
        // Done writes the preference to the im_settings database.
        assertTrue(danger.app.SettingsDB.findDB("im_settings"));
        // shown again as stored
        app().sendEvent(new Event(app(), 12));
        assertTrue(Sim.until(() -> IM.mPrefsWindow != null && app().getFrontWindow() == IM.mPrefsWindow));
        assertEquals(1 - smileys, IM.mPrefsWindow.mView.mShowSmileysCheckBox.getValue());
        // This time the menu is closed through an item further down, reached with PAGE_DOWN; the
        // test checks only that the window goes away.
        Sim.key(KeyEvent.VK_INSERT);
        assertTrue(Sim.until(() -> menuOpen()));
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> IM.mPrefsWindow == null));
    }

    @Test
    public void t03_savedScreenNamesFillTheFieldsAndCanBeForgotten() throws Exception {
        LogonWindow w = IM.mLogonWindow;
        // Storing a password for carol is expected to add carol to the saved names that the menu
        // lists.
        IMPrefs.SetPassword("carol", "pw3");
        // the button beside the name opens the menu of saved names
        focus(w.mScreenNameMenuButton);
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> menuOpen()));
        // Typing c moves the menu's highlight to carol, and the click fills both fields and checks
        // the save box.
        type("c");
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> w.GetScreenName().equals("carol") && w.GetPassword().equals("pw3")));
        assertEquals(1, w.mSaveButton.getValue());

        // Remove Screen Names: choosing the name forgets it
        focus(w.mScreenNameMenuButton);
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> menuOpen()));
        // r reaches Remove Screen Names; the click in its window forgets the highlighted name,
        // leaving no names saved.
        type("r");
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> app().getFrontWindow() instanceof RemoveNamesWindow));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> IMPrefs.GetUserNames().length == 0));
    }
}
