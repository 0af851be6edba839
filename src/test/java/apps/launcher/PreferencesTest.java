/*
 * Opens each Preferences module of the launcher by sending its event, drives it with keys, then
 * checks Preferences, Settings, Hardware or HotKeyManager, and finally a child boot on a copy of
 * the stored settings. The tests run in name order on one device, so values one test stores stay
 * for the next: l19 clears the locale that l15 stored. Menu commands go to whatever window is in
 * front, so they are sent only while the module is there, and each test waits for the launcher to
 * be in front again before it checks.
 */
package apps.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.HotKeyManager;
import danger.internal.Date;
import danger.internal.TimeZone;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.system.Settings;
import danger.ui.AlertWindow;
import danger.ui.Container;
import danger.ui.Peek;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.ui.Window;
import danger.util.format.DateFormat;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.time.Instant;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The launcher's Preferences modules: opened from its menu, driven with keys, then rebooted. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PreferencesTest {
    @BeforeClass
    public static void boot() throws Exception {
        Sim.boot();
        assertTrue(Sim.until(() -> Launcher.sMe != null && window() instanceof LauncherWindow));
    }

    static Window window() {
        return Launcher.sMe.getFrontWindow();
    }

    /** Sends the Preferences submenu's event to the launcher and waits for the module. */
    @SuppressWarnings("unchecked")
    static <T extends Window> T open(int event, Class<T> module) throws Exception {
        // The wait for module.isInstance is what makes the unchecked cast hold.
        Launcher.sMe.sendEvent(new Event(event));
        assertTrue(Sim.until(() -> module.isInstance(window())));
        return (T)window();
    }

    /** A command of the module's menu (Done 32832, Cancel 32836, Restore Defaults 32805). */
    static void command(int event) {
        // Sent to the front window, so it reaches the module only while the module is the one in
        // front.
        window().sendEvent(new Event(event));
    }

    static void closed() throws Exception {
        assertTrue(Sim.until(() -> window() instanceof LauncherWindow));
    }

    /** Opens the focused popup, moves down steps items and chooses. */
    static void pick(int steps) throws Exception {
        // END opens the popup and END chooses; pick(0) chooses the item already shown.
        Sim.key(KeyEvent.VK_END);
        for (int i = 0; i < steps; i++)
            Sim.key(KeyEvent.VK_PAGE_DOWN);
        Sim.key(KeyEvent.VK_END);
    }

    /** Boots another device on a copy of this one's settings and runs Probe's commands there. */
    static String afterReboot(String... commands) throws Exception {
        // The child boots in a fresh temp directory on a copy of FLASH.Settings.out, so this
        // device's file stays as it is.
        File dir = Sim.tempDir();
        Files.copy(new File("FLASH.Settings.out").toPath(), new File(dir, "FLASH.Settings.out").toPath());
        return Sim.child(dir, commands);
    }

    /** Every text the window shows. */
    static String texts(View v) {
        // Depth first in child order: each StaticText or StaticTextBox adds its text and a
        // newline, and only Containers are walked into, so "pat\n" matches a text that ends in
        // pat.
        String s = v instanceof StaticText ? ((StaticText)v).getText() + "\n"
            : v instanceof StaticTextBox ? ((StaticTextBox)v).getText() + "\n" : "";
        for (int i = 0; v instanceof Container && i < ((Container)v).childCount(); i++)
            s += texts(((Container)v).getChildAt(i));
        return s;
    }

    @Test
    public void l03_assignAJumpKeyRefuseATakenOneRevertAndRestoreDefaults() throws Exception {
        Bundle notes = Bundle.findByName("apps.notes");
        JumpShortcutsWindow w = open(32819, JumpShortcutsWindow.class);
        int target = 0;
        // Finds the row whose JumpInfo names the notes app.
        while (((JumpInfo)w.mListView.getItem(target).getEvent().argument).app != notes)
            target++;
        // At most 15 moves toward that row, each waiting for the row to change.
        for (int i = 0; i < 15 && w.mListView.getValue() != target; i++) {
            int row = w.mListView.getValue();
            Sim.key(row < target ? KeyEvent.VK_PAGE_DOWN : KeyEvent.VK_PAGE_UP);
            Sim.until(() -> w.mListView.getValue() != row);
        }
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> window() instanceof ShortcutAssignWindow));
        // p is already the telephone's key, so it is refused with an alert; notes keeps 'n'.
        Sim.key(KeyEvent.VK_P, 'p', 0);
        assertTrue("p is the telephone's", Sim.until(() -> window() instanceof AlertWindow));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> window() instanceof ShortcutAssignWindow));
        assertEquals('n', HotKeyManager.hotKeyForApp(notes));
        Sim.key(KeyEvent.VK_Q, 'q', 0);
        assertTrue(Sim.until(() -> window() == w && HotKeyManager.hotKeyForApp(notes) == 'q'));
        Sim.key(KeyEvent.VK_HOME);
        closed();
        // The key is stored as its character code: (int) 'q' is 113, so the child shows value=113.
        assertTrue(afterReboot("get", "hotkey.apps.notes").contains("value=" + (int)'q'));

        open(32819, JumpShortcutsWindow.class);
        // Restore Defaults asks first; ENTER confirms and notes goes back to 'n', which Cancel
        // then undoes.
        command(32805);
        assertTrue(Sim.until(() -> window() instanceof AlertWindow));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> HotKeyManager.hotKeyForApp(notes) == 'n'));
        command(32836);
        closed();
        assertEquals("Cancel puts back the keys the window opened with", 'q', HotKeyManager.hotKeyForApp(notes));
    }

    @Test
    public void l13_keyRepeatIsAppliedStoredAndSetAgainAtBoot() throws Exception {
        KeyboardWindow w = open(32821, KeyboardWindow.class);
        // RIGHT raises the repeat delay to 3 at once; PAGE_DOWN moves to the rate slider.
        Sim.key(KeyEvent.VK_RIGHT);
        assertTrue(Sim.until(() -> Hardware.getKeyRepeatDelay() == 3));
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        for (int i = 0; i < 3; i++)
            Sim.key(KeyEvent.VK_LEFT);
        // Three LEFTs reach the slider's end, which is rate 2: reopened, the slider reads 0 while
        // KRAT holds 2.
        assertTrue("the slowest stop is rate 2, not 0", Sim.until(() -> Hardware.getKeyRepeatRate() == 2));
        Sim.key(KeyEvent.VK_HOME);
        closed();
        assertEquals(3, Preferences.getIntValue("KDLY", 0));
        assertEquals(2, Preferences.getIntValue("KRAT", 0));

        w = open(32821, KeyboardWindow.class);
        assertEquals(3, w.mRepeatDelaySlider.getValue());
        assertEquals(0, w.mRepeatRateSlider.getValue());
        Sim.key(KeyEvent.VK_RIGHT);
        assertTrue(Sim.until(() -> Hardware.getKeyRepeatDelay() == 4));
        // Cancel puts the delay back to the stored 3 after RIGHT applied 4.
        command(32836);
        closed();
        assertEquals("Cancel puts the hardware back", 3, Hardware.getKeyRepeatDelay());
        assertTrue(afterReboot("repeat").contains("repeat=3,2"));
    }

    @Test
    public void l15_chooseALanguageSeeItsFormatsAndKeepIt() throws Exception {
        LocaleWindow w = open(32822, LocaleWindow.class);
        assertEquals("English (United States)", w.mLocales.getItem(w.mLocales.getValue()).getTitle());
        // One item down from English (United States) is English (United Kingdom); its sample date
        // is shown as dd/MM/yyyy.
        pick(1);
        assertTrue(Sim.until(() -> w.mSampleDate.getText().equals(DateFormat.withFormat("dd/MM/yyyy", new Date()))));
        Sim.key(KeyEvent.VK_HOME);
        closed();
        assertEquals("en_GB", Settings.getLocale().toString());

        LocaleWindow again = open(32822, LocaleWindow.class);
        assertEquals("English (United Kingdom)", again.mLocales.getItem(again.mLocales.getValue()).getTitle());
        Sim.key(KeyEvent.VK_HOME);
        closed();
        assertTrue(afterReboot("get", "locale").contains("value=en_GB"));
    }

    @Test
    public void l16a_setTheDateTimeAndZoneTheDayStaysInItsMonth() throws Exception {
        // The clock is set to 31 January 10:20 UTC so the month change below has to clamp the day.
        int set = (int)Instant.parse("2026-01-31T10:20:00Z").getEpochSecond();
        Hardware.setDate(set);
        TimeZone.setDefault(112);
        DateTimeWindow w = open(32818, DateTimeWindow.class);
        // END, UP, END raise the month: there is no 31 February, so the day becomes 28.
        Sim.key(KeyEvent.VK_END);
        Sim.key(KeyEvent.VK_UP);
        Sim.key(KeyEvent.VK_END);
        assertTrue("January 31 becomes February 28", Sim.until(() -> w.mDate.getMonth() == 2 && w.mDate.getDay() == 28));
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        Sim.key(KeyEvent.VK_END);
        Sim.key(KeyEvent.VK_UP);
        Sim.key(KeyEvent.VK_END);
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        // Picks the next time zone, which the code later reads back as ID 113; an alert follows,
        // dismissed with HOME.
        pick(1);
        assertTrue("a GMT offset has no summer time", Sim.until(() -> window() instanceof AlertWindow));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> window() == w));
        Sim.key(KeyEvent.VK_HOME);
        closed();

        assertEquals(113, TimeZone.getDefault().getID());
        Date now = new Date();
        assertEquals(2, now.getMonth());
        assertEquals(28, now.getDay());
        assertEquals(11, now.getHours());
        assertTrue(Peek.clock(), Peek.clock().startsWith("11:2"));

        DateTimeWindow again = open(32818, DateTimeWindow.class);
        assertEquals(28, again.mDate.getDay());
        TimeZone shown = (TimeZone)again.mTimeZoneMenu.getItem(again.mTimeZoneMenu.getValue()).getEvent().argument;
        assertEquals(113, shown.getID());
        command(32836);
        closed();
        String rebooted = afterReboot("get", "timezone", "date");
        assertTrue(rebooted, rebooted.contains("value=113"));
        // Takes the digits after date= in the child output.
        int date = Integer.parseInt(rebooted.replaceAll("(?s).*date=(\\d+).*", "$1"));
        // 28 days after 31 January is 28 February at the same time; 120 s leaves room for the
        // clock to run during the test.
        assertTrue(Math.abs(date - (set + 28 * 86400)) < 120);
    }

    @Test
    public void l16b_aboutShowsTheVersions() throws Exception {
        AboutBox w = open(32815, AboutBox.class);
        String shown = texts(w);
        String os = danger.app.Registrar.findComponentVersionByName("OS").getVersionString(false);
        // The OS version string must appear after "OS ", along with "Home".
        assertTrue(shown, shown.contains("OS " + os) && shown.contains("Home"));
        Sim.key(KeyEvent.VK_HOME);
        closed();
    }

    @Test
    public void l16c_switchTheServiceAfterAskingFirst() throws Exception {
        ServiceWindow w = open(32824, ServiceWindow.class);
        // Picks the next service; leaving asks first, and HOME declines, so nothing is stored.
        pick(1);
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> window() instanceof AlertWindow));
        Sim.key(KeyEvent.VK_HOME);
        closed();
        assertNull("declined: nothing stored", Settings.getStringValue("dispatcher"));

        w = open(32824, ServiceWindow.class);
        pick(1);
        // PAGE_DOWN moves to the web proxy popup; this time ENTER accepts, and port 8080 and the
        // dispatcher string are stored.
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        pick(1);
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> window() instanceof AlertWindow));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> Settings.getIntValue("webproxy_port", 0) == 8080));
        closed();
        assertEquals("localhost secure,127.0.0.1,Config.GATEWAY_SECURE_PORT,true,false", Settings.getStringValue("dispatcher"));

        ServiceWindow again = open(32824, ServiceWindow.class);
        // Reopened, both popups show item 1; Cancel closes without changing them.
        assertEquals(1, again.mServiceMenu.getValue());
        assertEquals(1, again.mWebProxyMenu.getValue());
        command(32836);
        closed();
        assertTrue(afterReboot("get", "dispatcher").contains("value=localhost secure,"));
    }

    static void shortcut(int code, char c) throws Exception {
        // Holds the menu key around a shifted letter, then waits for the confirming alert.
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        Sim.key(code, c, KeyEvent.SHIFT_MASK);
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        assertTrue(Sim.until(() -> window() instanceof AlertWindow));
    }

    @Test
    public void l19_systemInfoAndItsResets() throws Exception {
        // A user name and proxy host are set first, so the resets below have something to clear.
        Settings.setStringValue("USERNAME", "pat");
        Settings.setStringValue("webproxy_host", "127.0.0.1");
        SystemInfoWindow w = open(32826, SystemInfoWindow.class);
        String shown = texts(w);
        assertTrue(shown, shown.contains("pat\n") && shown.contains(Hardware.getDeviceID()));

        shortcut(KeyEvent.VK_R, 'R');
        // HOME declines the reset and the name is kept; ENTER after the same shortcut clears it.
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> window() == w));
        assertEquals("declined: kept", "pat", Settings.getUserName());
        shortcut(KeyEvent.VK_R, 'R');
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> Settings.getUserName() == null));

        shortcut(KeyEvent.VK_W, 'W');
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> Settings.getStringValue("webproxy_host") == null));

        // X clears the locale, which l15 stored earlier in name order.
        shortcut(KeyEvent.VK_X, 'X');
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> Settings.getStringValue("locale") == null));
        Sim.key(KeyEvent.VK_HOME);
        closed();
    }
}
