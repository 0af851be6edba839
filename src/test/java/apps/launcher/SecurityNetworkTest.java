/*
 * Drives the launcher's auto-text, security and network preference windows on a simulated device
 * by sending command events and key presses, then polling until the front window or a stored
 * setting matches. The helpers share one pattern: open posts a command and waits for its window,
 * type and pressUntil feed keys, waitFor asserts while naming what is in front, and done returns
 * to the launcher window. Tests run in name order on one booted device, so later tests depend on
 * state earlier ones leave, such as the SIM PIN 4321 from l17a that l17aa enters as the old PIN
 * and the passcode 2580 that l17b uses to unlock. afterReboot checks persistence by booting a
 * child device from a copy of the stored settings file.
 */
package apps.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Event;
import danger.system.GSMSecurity;
import danger.system.Security;
import danger.system.Settings;
import danger.ui.AlertWindow;
import danger.ui.Container;
import danger.ui.Control;
import danger.ui.DialogWindow;
import danger.ui.EditText;
import danger.ui.PopupMenu;
import danger.ui.ScreenWindow;
import danger.ui.TextField;
import danger.ui.TextInputAlertWindow;
import danger.ui.Window;
import danger.util.ShortcutDictionary;
import danger.util.ShortcutRules;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The launcher's auto-text, security and network preferences (jobs L14, L17, L18). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SecurityNetworkTest {
    /**
     * Boots the device once for the whole class and waits until the launcher instance exists and
     * its own window is in front, the state every test starts from and done restores.
     */
    @BeforeClass
    public static void boot() throws Exception {
        Sim.boot();
        assertTrue(Sim.until(() -> Launcher.sMe != null && window() instanceof LauncherWindow));
    }

    /**
     * The helpers compare this window by type or by identity to tell which screen the simulated
     * keys are reaching.
     */
    static Window window() {
        return Launcher.sMe.getFrontWindow();
    }

    /** Preferences ▸ the module of that command; its window once in front. */
    static <T> T open(int command, Class<T> c) throws Exception {
        // The launcher opens the window while it handles the event, not during sendEvent, so the
        // type is polled before the cast.
        Launcher.sMe.sendEvent(new Event(command));
        assertTrue(Sim.until(() -> c.isInstance(window())));
        return c.cast(window());
    }

    static void done(Window w) throws Exception {
        // Sends the window a fixed command event and requires the launcher window back in front,
        // so each test ends where the next one begins.
        w.sendEvent(new Event(32832));
        assertTrue(Sim.until(() -> window() instanceof LauncherWindow));
    }

    static void type(String s) throws Exception {
        // A '\b' in the string is sent as the backspace key, so type("\b\b\bx") erases three
        // characters and then types x.
        for (char c : s.toCharArray())
            Sim.key(c == '\b' ? KeyEvent.VK_BACK_SPACE : KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
    }

    static void enter() throws Exception {
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
    }

    /**
     * On a timeout the assertion message names the front window's class and title, plus the text
     * of an alert, which shows what the test stopped on.
     */
    static void waitFor(BooleanSupplier what) throws Exception {
        boolean held = Sim.until(what);
        Window w = window();
        assertTrue("in front: " + w.getClass().getSimpleName() + " " + w.getTitle()
                   + (w instanceof AlertWindow ? " " + danger.ui.Peek.alertText((AlertWindow)w) : ""), held);
    }

    /** The alert in front, its text once it holds the words. */
    static String alertSays(String words) throws Exception {
        // The wait only proves the words appear somewhere in the alert, so the whole text is read
        // again for the caller.
        waitFor(() -> window() instanceof AlertWindow
                && danger.ui.Peek.alertText((AlertWindow)window()).contains(words));
        return danger.ui.Peek.alertText((AlertWindow)window());
    }

    /** Types the entries into the text input alert in front, a field each, then OK; once it is gone. */
    static void answer(String... fields) throws Exception {
        waitFor(() -> window() instanceof TextInputAlertWindow);
        // The prompt is captured before Enter, so the final wait can tell it has closed even when
        // another text input alert follows at once, as the PUK prompt is followed by the new-PIN
        // prompt.
        Window asked = window();
        for (int i = 0; i < fields.length; i++) {
            // Down moves to the next field before each entry after the first, so ("1111", "4321",
            // "4321") fills old PIN, new PIN and confirmation in that order.
            if (i > 0)
                Sim.key(KeyEvent.VK_DOWN);
            type(fields[i]);
        }
        enter();
        waitFor(() -> window() != asked);
    }

    /** Presses the key until the condition holds. */
    static void pressUntil(int key, BooleanSupplier what) throws Exception {
        // Checks before each press so no key is sent once the condition holds; there are at most
        // 40 presses, 150 ms apart, about six seconds, and the final waitFor fails the test if
        // that is not enough.
        for (int i = 0; i < 40 && !what.getAsBoolean(); i++) {
            Sim.key(key);
            Thread.sleep(150);
        }
        waitFor(what);
    }

    /** The values the settings hold after the device boots again from what is stored now, a line each. */
    static String afterReboot(String... keys) throws Exception {
        // The running device's settings file is copied into a fresh temporary directory so the
        // child device boots from exactly what is stored now.
        File dir = Sim.tempDir();
        Files.copy(new File("FLASH.Settings.out").toPath(), new File(dir, "FLASH.Settings.out").toPath());
        // Commands alternate "get" and a key: keys ("a", "b") become get a get b.
        String[] commands = new String[keys.length * 2];
        for (int i = 0; i < keys.length; i++) {
            commands[2 * i] = "get";
            commands[2 * i + 1] = keys[i];
        }
        StringBuilder values = new StringBuilder();
        // Only lines starting with "value=" are kept, in their output order, so callers compare
        // against consecutive "value=..." lines in the order of their keys.
        for (String line : Sim.child(dir, commands).split("\n"))
            if (line.startsWith("value="))
                values.append(line).append('\n');
        return values.toString();
    }

    /**
     * Counts only direct children that are TextFields, from 0. Because n is decremented only on
     * text fields, n = 1 skips the first one and returns the second. Returns null when there are
     * fewer.
     */
    static TextField field(Container w, int n) {
        for (int i = 0; i < w.childCount(); i++)
            if (w.getChildAt(i) instanceof TextField && n-- == 0)
                return (TextField)w.getChildAt(i);
        return null;
    }

    @Test
    public void l14a_addEditAndDeleteAutoTextRules() throws Exception {
        AutoTextWindow w = open(32816, AutoTextWindow.class);
        // The count is kept so the test can expect one more rule after the add and the same number
        // again after the delete.
        int rules = w.mListView.itemCount();
        w.sendEvent(new Event(32833));
        waitFor(() -> window() instanceof AddReplacementRuleWindow);
        type("brb");
        // Right moves from the word field to the replacement field.
        Sim.key(KeyEvent.VK_RIGHT);
        type("be right back");
        enter();
        waitFor(() -> w.mListView.itemCount() == rules + 1);

        // Focus is first moved into the list, then Down walks the selection until the row reads
        // "brb".
        pressUntil(KeyEvent.VK_PAGE_DOWN, w.mListView::isFocused);
        pressUntil(KeyEvent.VK_DOWN, () -> "brb".equals(w.mListView.getItemText(w.mListView.getValue())));
        // End on the selected rule opens its edit window.
        Sim.key(KeyEvent.VK_END);
        waitFor(() -> window() instanceof EditReplacementRuleWindow);
        // Four backspaces remove "back" from "be right back", leaving "be right ", and "soon"
        // completes "be right soon".
        type("\b\b\b\bsoon");
        enter();
        waitFor(() -> "be right soon".equals(ShortcutDictionary.getInstance().get("brb")));

        // Moving up until the selection is no longer "brb" picks a neighbouring rule; whichever it
        // is becomes the one deleted and is recorded in gone.
        pressUntil(KeyEvent.VK_UP, () -> !"brb".equals(w.mListView.getItemText(w.mListView.getValue())));
        String gone = w.mListView.getItemText(w.mListView.getValue());
        w.sendEvent(new Event(32834));
        alertSays("Delete");
        enter();
        waitFor(() -> ShortcutDictionary.getInstance().get(gone) == null && w.mListView.itemCount() == rules);
        done(w);

        AutoTextWindow again = open(32816, AutoTextWindow.class);
        assertEquals(rules, again.mListView.itemCount());
        done(again);
        String out = afterReboot("autotext_rules");
        assertTrue(out, out.contains("brb\u001fbe right soon") && !out.contains(gone + "\u001f"));
    }

    @Test
    public void l14b_aRuleForAWordThatHasOneAsksFirst() throws Exception {
        AutoTextWindow w = open(32816, AutoTextWindow.class);
        int rules = w.mListView.itemCount();
        w.sendEvent(new Event(32833));
        waitFor(() -> window() instanceof AddReplacementRuleWindow);
        // "teh" already has a rule, so adding it raises an alert quoting the word instead of
        // adding a rule.
        type("teh");
        Sim.key(KeyEvent.VK_RIGHT);
        type("tea");
        enter();
        alertSays("\"teh\"");
        // Home leaves the alert; the old replacement "the" stays and no rule is added.
        Sim.key(KeyEvent.VK_HOME);
        waitFor(() -> window() == w);
        assertEquals("the", ShortcutDictionary.getInstance().get("teh"));
        assertEquals(rules, w.mListView.itemCount());
        done(w);
    }

    @Test
    public void l14c_rulesActWhileTypingAndCanBeTurnedOff() throws Exception {
        // With both rules on, "teh" at the sentence start becomes "The", and "dont" after the full
        // stop becomes "Don't".
        EditText text = typeIntoANewField("teh cat. dont go\n");
        waitFor(() -> text.toString().equals("The cat. Don't go\n"));

        AutoTextWindow w = open(32816, AutoTextWindow.class);
        // End acts on whatever has focus when the window opens; the wait below shows that this is
        // the capitalization box.
        Sim.key(KeyEvent.VK_END);
        // the box's event, after its value, changes the rule; Done saves the rules
        waitFor(() -> !ShortcutRules.getInstance().getAutoCapitalization());
        // The auto-replace box's first child is focused by paging down, and End then turns
        // auto-replace off.
        pressUntil(KeyEvent.VK_PAGE_DOWN, w.mAutoReplaceBox.getChildAt(0)::isFocused);
        Sim.key(KeyEvent.VK_END);
        waitFor(() -> !ShortcutRules.getInstance().getAutoReplace());
        done(w);
        // With both rules off, the same keys leave the text exactly as typed.
        EditText plain = typeIntoANewField("teh cat. dont go\n");
        waitFor(() -> plain.toString().equals("teh cat. dont go\n"));
        String out = afterReboot("autotext_capitalize", "autotext_replace");
        assertTrue(out, out.equals("value=0\nvalue=0\n"));
    }

    /** A window of the launcher with a text field that takes auto-text, as a note's does. */
    static EditText typeIntoANewField(String s) throws Exception {
        // A one-element array lets the anonymous listener hand the new field back through a final
        // local.
        EditText[] made = new EditText[1];
        // The window is built while the launcher handles the event, the same way the launcher
        // creates its other windows.
        Launcher.sMe.sendEvent(new Event(new danger.app.Listener() {
            public boolean receiveEvent(Event e) {
                ScreenWindow w = new ScreenWindow("Typing");
                made[0] = new EditText("", true, true);
                made[0].setSize(200, 40);
                w.addChild(made[0]);
                made[0].show();
                w.show();
                return true;
            }
        }, 1));
        waitFor(() -> made[0] != null && made[0].isFocused());
        type(s);
        // typed once the text ends with the last key
        waitFor(() -> made[0].toString().endsWith(s.substring(s.length() - 1)));
        // Hiding happens through another launcher event; the field is returned so the caller can
        // wait on its final text.
        Launcher.sMe.sendEvent(new Event(new danger.app.Listener() {
            public boolean receiveEvent(Event e) {
                made[0].getWindow().hide();
                return true;
            }
        }, 1));
        return made[0];
    }

    @Test
    public void l17a_keyGuardOwnerTagPrivacyLockAndSimPin() throws Exception {
        SecurityWindow w = open(32820, SecurityWindow.class);
        SecurityView v = w.mView;
        // These keys choose the delay from its popup; 15 * 60000 ms is 900000, the value expected
        // after reboot, and the popup shows index 2 on reopening.
        Sim.key(KeyEvent.VK_END);
        waitFor(() -> window() != w);
        Sim.key(KeyEvent.VK_PAGE_UP);
        Sim.key(KeyEvent.VK_END);
        waitFor(() -> v.mKeyGuardDelayValue == 15 * 60000);
        pressUntil(KeyEvent.VK_PAGE_DOWN, v.mKeyGuardMessageTextField::isFocused);
        type("back soon");
        pressUntil(KeyEvent.VK_PAGE_DOWN, v.mLuggageTag.mLuggageTagField::isFocused);
        type("call 555 0100");

        // While privacy lock is not allowed, the button only raises a sign-in alert. After the
        // setting allows it, the same button asks for the passcode twice.
        v.mPrivacyLockButton.sendEvent();
        alertSays("Sign in");
        enter();
        Settings.setBooleanValue("allow_privacy_lock", true);
        v.mPrivacyLockButton.sendEvent();
        waitFor(() -> window() instanceof PasscodeWindow);
        type("2580");
        waitFor(() -> "Enter Passcode Again".equals(window().getTitle()));
        type("2580");
        alertSays("passcode is set");
        enter();

        // Turning the SIM lock on takes the current PIN, 1111.
        v.mSIMLockButton.sendEvent();
        answer("1111");
        waitFor(GSMSecurity::isPINEnabled);
        // the lock is on: the SIM asks for its PIN before the PIN can be changed
        waitFor(() -> "Unlock SIM".equals(v.mSIMChangePinButton.getTitle()));
        v.mSIMChangePinButton.sendEvent();
        answer("1111");
        waitFor(() -> "Change PIN".equals(v.mSIMChangePinButton.getTitle()));
        v.mSIMChangePinButton.sendEvent();
        answer("1111", "4321", "4321");
        alertSays("PIN was changed");
        enter();
        done(w);

        // Reopening reads each value back from the stored state rather than from the window just
        // closed.
        SecurityView again = open(32820, SecurityWindow.class).mView;
        assertEquals(2, again.mDelayPopup.getValue());
        assertEquals("back soon", again.mKeyGuardMessageTextField.toString());
        assertEquals("call 555 0100", again.mLuggageTag.getLuggageTagText());
        assertEquals("Unlock Device", again.mPrivacyLockButton.getTitle());
        assertEquals("Turn Off SIM Lock", again.mSIMLockButton.getTitle());
        done(window());
        // The expected lines follow the order of these keys.
        String out = afterReboot("keyguard_delay", "pref.UMSG", "pref.LTAG", "privacy_code", "PINLOCKON", "PINCODE");
        assertTrue(out, out.contains("value=900000\nvalue=back soon\nvalue=call 555 0100\nvalue=2580\nvalue=1\nvalue=4321"));
    }

    @Test
    public void l17a0_theSimLockPromptShowsAStarForEachDigit() throws Exception {
        SecurityView v = open(32820, SecurityWindow.class).mView;
        v.mSIMLockButton.sendEvent();
        waitFor(() -> window() instanceof TextInputAlertWindow);
        // In this prompt the PIN field has ID 2.
        TextField pin = (TextField)window().getChildWithID(2);
        type("12");
        waitFor(() -> "**".equals(danger.ui.Peek.fieldShows(pin)));
        // Home closes the prompt after the check.
        Sim.key(KeyEvent.VK_HOME);
        done(v.getWindow());
    }

    @Test
    public void l17aa_aSimPinFieldTakesNoMoreDigitsThanItHolds() throws Exception {
        SecurityView v = open(32820, SecurityWindow.class).mView;
        v.mSIMChangePinButton.sendEvent();
        // Changes the PIN from the 4321 that l17a left to eight digits, so the prompt's full
        // length can be tested.
        answer("4321", "12345678", "12345678");
        alertSays("PIN was changed");
        enter();
        // the lock prompt's field holds 8: the last two digits typed are not taken
        v.mSIMLockButton.sendEvent();
        // The SIM lock is still on from l17a, so this press turns it off with the eight digits the
        // field kept, 12345678.
        answer("1234567890");
        waitFor(() -> !GSMSecurity.isPINEnabled() && window() == v.getWindow());
        // A second press turns the lock back on with exactly eight digits.
        v.mSIMLockButton.sendEvent();
        answer("12345678");
        waitFor(GSMSecurity::isPINEnabled);
        done(v.getWindow());
    }

    @Test
    public void l17b_aWrongPasscodeOrPinOrAnUnmatchedPasscodeChangesNothing() throws Exception {
        SecurityView v = open(32820, SecurityWindow.class).mView;
        v.mPrivacyLockButton.sendEvent();
        waitFor(() -> window() instanceof PasscodeWindow);
        // A wrong passcode shows the wrong-passcode window and keeps security on. The passcode
        // window then returns for another try with 2580, set by l17a.
        type("1234");
        waitFor(() -> window() instanceof danger.sleep.WrongPasscodeWindow);
        assertTrue(Security.isSecurityEnabled());
        waitFor(() -> window() instanceof PasscodeWindow);
        type("2580");
        // the button locks again once the view has caught up
        waitFor(() -> !Security.isSecurityEnabled() && !(window() instanceof PasscodeWindow)
                && v.mPrivacyLockButton.getEvent().type == SecurityView.kEvent_DeviceLock);

        // A new passcode whose confirmation differs (1234, then 1243) ends in an alert and leaves
        // the lock off.
        v.mPrivacyLockButton.sendEvent();
        waitFor(() -> window() instanceof PasscodeWindow);
        type("1234");
        waitFor(() -> "Enter Passcode Again".equals(window().getTitle()));
        type("1243");
        alertSays("didn't match");
        enter();
        assertFalse(Security.isSecurityEnabled());

        // The PIN is 12345678 after l17aa, so 1111 is wrong: another prompt appears and the PIN
        // lock stays enabled.
        v.mSIMLockButton.sendEvent();
        answer("1111");
        waitFor(() -> window() instanceof TextInputAlertWindow);
        assertTrue(GSMSecurity.isPINEnabled());
        Sim.key(KeyEvent.VK_HOME);
        done(v.getWindow());
    }

    /** Wrong PINs until the SIM blocks, then the lock button asks for the PUK. */
    static void blockThePin(SecurityWindow w) throws Exception {
        // The status is checked before each try, so at most three wrong PINs are sent and none
        // once it reads 3, the value the loop treats as blocked.
        for (int i = 0; i < 3 && GSMSecurity.getSIMStatus() != 3; i++) {
            w.mView.mSIMLockButton.sendEvent();
            answer("0000");
            waitFor(() -> window() instanceof TextInputAlertWindow);
            Sim.key(KeyEvent.VK_HOME);
            waitFor(() -> window() == w);
        }
        assertEquals(3, GSMSecurity.getSIMStatus());
        w.mView.mSIMLockButton.sendEvent();
        alertSays("PUK");
    }

    @Test
    public void l17c_aBlockedSimIsUnblockedWithThePukUntilItLocksOut() throws Exception {
        SecurityWindow w = open(32820, SecurityWindow.class);
        blockThePin(w);
        // The PUK is followed by a new PIN. The first pair differs and is asked for again; the
        // matching pair unblocks the SIM, leaving status 1.
        answer("11111111");
        answer("2468", "2486");
        alertSays("do not match");
        answer("2468", "2468");
        alertSays("unblocked");
        enter();
        assertEquals(1, GSMSecurity.getSIMStatus());

        blockThePin(w);
        // Here two PUKs other than the one that worked, each followed by a new PIN, end in the
        // permanent-lock alert and status 17.
        answer("12345678");
        answer("1357", "1357");
        answer("87654321");
        answer("1357", "1357");
        alertSays("permanently locked");
        enter();
        assertEquals(17, GSMSecurity.getSIMStatus());
        done(w);
    }

    /** The screen's pixels in a 7 by 7 box at (x, y) of the window. */
    static String box(Window w, int x, int y) {
        // The outer loop steps x and the inner loop steps y, so the 49 characters run column by
        // column. A pixel whose value, taken as one number, is below 0x808080 counts as '#';
        // otherwise it counts as '.'.
        StringBuilder b = new StringBuilder();
        for (int i = -3; i <= 3; i++)
            for (int j = -3; j <= 3; j++)
                b.append(danger.ui.Peek.screenPixel(w.getLeft() + x + i, w.getTop() + y + j) < 0x808080 ? '#' : '.');
        return b.toString();
    }

    /** The colours around (x, y) of the window, one letter each. */
    static String colours(Window w, int x, int y) {
        // Only the low byte of each pixel is used, divided by 16: 0x00 gives 'A' and 0xff gives
        // 'P', 16 letters in all.
        StringBuilder b = new StringBuilder();
        for (int i = -3; i <= 3; i++)
            for (int j = -3; j <= 3; j++)
                b.append((char)('A' + (danger.ui.Peek.screenPixel(w.getLeft() + x + i, w.getTop() + y + j) & 0xff) / 16));
        return b.toString();
    }

    @Test
    public void l17d_thePasscodeWindowShowsTheDigitOnItsRingAndEachDigitTyped() throws Exception {
        SecurityView v = open(32820, SecurityWindow.class).mView;
        v.mPrivacyLockButton.sendEvent();
        waitFor(() -> window() instanceof PasscodeWindow);
        Sim.settled(Launcher.sMe);          // and drawn
        Window w = window();
        // The position of the first digit on the large ring.
        danger.ui.Point ring = PasscodeWindow.sDigitPositions[0];
        // the digit stands out from the ring: more than one colour there
        assertTrue("the digit on the ring is seen", Sim.until(() -> colours(w, ring.h, ring.v).chars().distinct().count() > 1));
        String first = colours(w, ring.h, ring.v);
        // Page Down turns the ring, so the colours at that spot must change.
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        assertTrue("the digit on the ring turns", Sim.until(() -> !colours(w, ring.h, ring.v).equals(first)));
        // the third small ring, its middle, holds a mark for the digit typed
        int t = danger.ui.TitleBar.kHeight + PasscodeWindow.kComboWidget_y + PasscodeWindow.kSmallRingSize / 2;
        int l = PasscodeWindow.kComboWidget_x + 3 + 5 * PasscodeWindow.kSmallRingSize / 2;
        // Before a digit is typed, the box has no dark pixel; after typing 5 it must have one.
        assertFalse(box(w, l, t).contains("#"));
        type("5");
        assertTrue("the digit typed is marked", Sim.until(() -> box(w, l, t).contains("#")));
        Sim.key(KeyEvent.VK_HOME);
        waitFor(() -> window() != w);
        done(v.getWindow());
    }

    @Test
    public void l18a_chooseTheNetworkItsBandAndTheDataSettings() throws Exception {
        NetworkWindow w = open(32823, NetworkWindow.class);
        // The test starts from automatic selection of "Network One".
        assertEquals("Network One", w.m_networkNameText.getText());
        assertTrue(w.m_networkSelectionTypeText.getText().contains("automatically"));
        w.sendEvent(new Event(32786));
        waitFor(() -> window() instanceof DialogWindow && ((DialogWindow)window()).getDescendantWithID(2) instanceof PopupMenu);
        ((Control)((DialogWindow)window()).getControlWithID(1)).sendEvent();
        waitFor(() -> window() == w && w.m_networkSelectionTypeText.getText().contains("manually"));

        w.sendEvent(new Event(32787));
        waitFor(() -> window() instanceof ChangeNetworkBandDialog);
        ChangeNetworkBandDialog band = (ChangeNetworkBandDialog)window();
        // These keys move the band popup to its second entry, value 1, and pressing control 1
        // brings an alert naming the band.
        Sim.key(KeyEvent.VK_END);
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        Sim.key(KeyEvent.VK_END);
        waitFor(() -> band.m_bandMenu.getValue() == 1);
        ((Control)band.getControlWithID(1)).sendEvent();
        alertSays("900/1800");
        enter();
        done(w);

        Window apn = open(13000, NetworkAPNWindow.class);
        type("internet");
        done(apn);
        Window dns = open(13001, NetworkDNSWindow.class);
        // Fourteen backspaces come before the new address so that it replaces what the field held.
        type("\b\b\b\b\b\b\b\b\b\b\b\b\b\b10.0.0.1");
        done(dns);
        Window user = open(13002, NetworkUserPassWindow.class);
        type("ann");
        Sim.key(KeyEvent.VK_DOWN);
        type("secret");
        done(user);

        NetworkWindow again = open(32823, NetworkWindow.class);
        assertTrue(again.m_networkSelectionTypeText.getText().contains("manually"));
        done(again);
        // For the user and password window, index 1 is the second text field, which holds the
        // password.
        assertEquals("internet", field(open(13000, NetworkAPNWindow.class), 0).toString());
        done(window());
        assertEquals("10.0.0.1", field(open(13001, NetworkDNSWindow.class), 0).toString());
        done(window());
        assertEquals("secret", field(open(13002, NetworkUserPassWindow.class), 1).toString());
        done(window());
        String out = afterReboot("OPERATOR", "networkband", "apn", "dnsDefault", "network_username");
        assertTrue(out, out.contains("value=320123\nvalue=918\nvalue=internet\nvalue=10.0.0.1\nvalue=ann"));

        NetworkWindow restore = open(32823, NetworkWindow.class);
        // Returns to automatic selection and band "19", which l18b relies on when it checks that
        // selection is still automatic after its refusal.
        restore.sendEvent(new Event(32784));
        alertSays("automatically");
        enter();
        waitFor(() -> restore.m_networkSelectionTypeText.getText().contains("automatically")
                && "19".equals(Settings.getStringValue("networkband")));
        done(restore);
    }

    @Test
    public void l18b_aForbiddenNetworkIsRefused() throws Exception {
        NetworkWindow w = open(32823, NetworkWindow.class);
        w.sendEvent(new Event(32786));
        waitFor(() -> window() instanceof DialogWindow && ((DialogWindow)window()).getDescendantWithID(2) instanceof PopupMenu);
        DialogWindow d = (DialogWindow)window();
        // These keys move the network popup to its second entry, value 1, before control 1 is
        // pressed.
        Sim.key(KeyEvent.VK_END);
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        Sim.key(KeyEvent.VK_END);
        waitFor(() -> ((PopupMenu)d.getDescendantWithID(2)).getValue() == 1);
        ((Control)d.getControlWithID(1)).sendEvent();
        alertSays("could not be used");
        enter();
        // The refusal leaves the phone's operator selection automatic.
        assertTrue(danger.system.Hardware.getPhoneInterface().isOperatorSelectAutomatic());
        done(w);
    }
}
