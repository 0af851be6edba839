/*
 * Drives the launcher's Controls, Sound and Battery & Display modules with simulated keys after
 * one boot shared by the whole class, then checks hardware, settings, the sound profiles and the
 * output of a second boot on a copy of the stored settings. The tests run in name order, so l11b
 * runs before l11c and l12. Later tests rely on what earlier ones leave: l10c makes "Loud" the
 * current profile, and l11a expects to find it there and then deletes it. The helpers wait for a
 * window class to come to the front, pace key presses, and turn a time editor's wheels the shorter
 * way round.
 */
package apps.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Event;
import danger.audio.ProfileGallery;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.Preferences;
import danger.system.Settings;
import danger.system.SimPhone;
import danger.system.SoundControlsWindow;
import danger.system.SysApp;
import danger.ui.AlertWindow;
import danger.ui.PopupMenu;
import danger.ui.Slider;
import danger.ui.Window;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The launcher's Controls submenu and its Sound and Battery & Display modules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ControlsTest {
    /**
     * Boots once for every test and waits until the launcher instance exists with its ring window
     * in front, because each test sends its events to Launcher.sMe.
     */
    @BeforeClass
    public static void boot() throws Exception {
        Sim.boot();
        assertTrue(Sim.until(() -> Launcher.sMe != null && window() instanceof LauncherWindow));
    }

    static Window window() {
        return Launcher.sMe.getFrontWindow();
    }

    /** Waits for a window of the class in front. */
    static <T> T front(Class<T> c) throws Exception {
        // The class's simple name is the failure message, so a timeout names the window that never
        // came to the front; the cast is made only after the wait has seen an instance.
        assertTrue(c.getSimpleName(), Sim.until(() -> c.isInstance(window())));
        return c.cast(window());
    }

    /**
     * Pauses 100 ms after each key, so a sequence that opens a popup, moves in it and chooses is
     * sent at a steady pace rather than all at once.
     */
    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            Sim.key(code);
            Thread.sleep(100);
        }
    }

    /**
     * Each character goes out with its extended key code and no modifiers, with no pause between
     * characters.
     */
    static void type(String s) throws Exception {
        for (char c : s.toCharArray())
            Sim.key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
    }

    /** Sets the focused time editor to the time of day (in seconds) with its keys: open, hour, minutes, AM/PM, close. */
    static void setTime(danger.ui.DateTimeEditor e, int t) throws Exception {
        // s is the editor's current time of day in the same seconds as t; every difference below
        // is taken against it, so only the wheels that differ are turned.
        int s = e.getDate().getTime();
        // The first END opens the editor on its hour part.
        Sim.key(KeyEvent.VK_END);
        // Hour difference on a 12-step wheel: from 10:20 (s = 37200) to 10:22 (t = 37320) it is 10
        // - 10 = 0, so the hour is not touched.
        steps(Math.floorMod(t / 3600 - s / 3600, 12), 12);
        Sim.key(KeyEvent.VK_RIGHT);
        // t / 60 - s / 60 counts whole minutes, and floorMod 60 keeps the minute-of-hour
        // difference: 622 - 620 = 2, so two steps up.
        steps(Math.floorMod(t / 60 - s / 60, 60), 60);
        Sim.key(KeyEvent.VK_RIGHT);
        // The AM/PM part has two positions, so it turns once only when t and s fall in different
        // halves of the day: from 11:59 (43140) to 12:00 (43200) the halves are 0 and 1, so one
        // step.
        steps(t / 43200 == s / 43200 ? 0 : 1, 2);
        Sim.key(KeyEvent.VK_END);
        // Compared to the minute only, since the wheels set no seconds.
        assertTrue(Sim.until(() -> e.getDate().getTime() / 60 == t / 60));
    }

    /** n steps up the wheel in a part of size steps that wraps, or the shorter way down. */
    static void steps(int n, int size) throws Exception {
        // Turns min(n, size - n) times, up when n <= size - n and down otherwise: n = 10 of 12
        // gives 2 steps down, n = 6 gives 6 steps up because a tie goes up, and n = 0 gives no key
        // at all.
        for (int i = 0; i < Math.min(n, size - n); i++)
            Sim.key(n <= size - n ? KeyEvent.VK_PAGE_UP : KeyEvent.VK_PAGE_DOWN);
    }

    /** The output of a fresh boot on the settings stored so far. */
    static String reboot(String... commands) throws Exception {
        // The child boots in a fresh temp directory on a copy of FLASH.Settings.out, so it sees
        // everything stored so far while this device's own file is left as it is; the child's
        // output for the commands is returned.
        File dir = Sim.tempDir();
        Files.copy(new File("FLASH.Settings.out").toPath(), new File(dir, "FLASH.Settings.out").toPath());
        return Sim.child(dir, commands);
    }

    @Test
    public void l10a_wirelessTurnsTheRadioOffAndRoamingOn() throws Exception {
        // Event 32812 brings up the wireless options, as the next line waits for; they open on
        // item 3 with roaming unticked.
        Launcher.sMe.sendEvent(new Event(32812));
        WirelessOptionsWindow w = front(WirelessOptionsWindow.class);
        assertEquals(3, w.mOnOff.getIDOfSelectedItem());
        assertEquals(0, w.mRoamCheckbox.getValue());
        // Three focus moves each followed by END; the asserts after show that together they turn
        // the radio off, tick roaming and close the window.
        keys(KeyEvent.VK_DOWN, KeyEvent.VK_END, KeyEvent.VK_DOWN, KeyEvent.VK_END, KeyEvent.VK_DOWN, KeyEvent.VK_END);
        front(LauncherWindow.class);
        assertFalse(Hardware.isRadioEnabled());
        assertTrue(Settings.isDataRoamingEnabled());
        // The network status follows the radio change later, so it is waited for rather than read
        // once.
        assertTrue(Sim.until(() -> NetworkStatus.instance().getState() == 1));

        Launcher.sMe.sendEvent(new Event(32812));
        w = front(WirelessOptionsWindow.class);
        // Reopened, the window shows the stored choice: item 4 and roaming ticked.
        assertEquals(4, w.mOnOff.getIDOfSelectedItem());
        assertEquals(1, w.mRoamCheckbox.getValue());
        // The whole child output is the failure message, so a missing radio=false or data_roaming
        // value=1 shows what was stored instead.
        String after = reboot("hw", "get", "data_roaming");
        assertTrue(after, after.contains("radio=false") && after.contains("value=1"));
        // Sets the radio back on before leaving, since l10b2 expects item 3 again.
        keys(KeyEvent.VK_END, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_END);
        assertTrue(Sim.until(Hardware::isRadioEnabled));
        front(LauncherWindow.class);
    }

    @Test
    public void l10b_theRadioStaysOnDuringACall() throws Exception {
        SimPhone phone = (SimPhone)Hardware.getPhoneInterface();
        // Puts the simulated phone into the call the test's name speaks of; the same call with
        // false, false at the end clears it so later tests run without one.
        phone.voiceStatusChanged(false, true);
        Launcher.sMe.sendEvent(new Event(32812));
        front(WirelessOptionsWindow.class);
        // Tries to turn the radio off and close; the launcher answers with an alert instead, and
        // the radio stays enabled.
        keys(KeyEvent.VK_DOWN, KeyEvent.VK_END, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_END);
        AlertWindow a = front(AlertWindow.class);
        assertTrue(danger.ui.Peek.alertText(a).contains("until the call ends"));
        assertTrue(Hardware.isRadioEnabled());
        // ENTER dismisses the alert, which brings the launcher back.
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        front(LauncherWindow.class);
        phone.voiceStatusChanged(false, false);
    }

    /** With the focus on it, a radio button (Off, unchosen) or check box (as l10a left it) shows the same inside as without it. */
    @Test
    public void l10b2_aBoxReadsTheSameFocusedOrNot() throws Exception {
        Launcher.sMe.sendEvent(new Event(32812));
        WirelessOptionsWindow w = front(WirelessOptionsWindow.class);
        // Item 3 is the state l10a left, so the Off button (view 4) is not the chosen one.
        assertEquals(3, w.mOnOff.getIDOfSelectedItem());
        for (danger.ui.View box : new danger.ui.View[] { w.getDescendantWithID(4), w.mRoamCheckbox }) {
            // A 3 x 3 sample centred in a 10-pixel box: with a height of 20 the rows are (20 - 10)
            // / 2 + 4 = 9 to 11, at x 4 to 6.
            danger.ui.Rect inside = danger.ui.Rect.newXYWH(4, (box.getHeight() - 10) / 2 + 4, 3, 3);
            // The view must be on screen as painted before its pixels are read, both before and
            // after the focus moves.
            assertTrue(Sim.shownAsPainted(Launcher.sMe, box));
            int[] unfocused = danger.ui.Peek.pixels(box, inside);
            // DOWN moves the focus to the next box in order: first to Off, then on the next pass
            // to the roaming box.
            Sim.key(KeyEvent.VK_DOWN);
            assertTrue(Sim.until(box::isFocused));
            assertTrue(Sim.shownAsPainted(Launcher.sMe, box));
            assertArrayEquals(unfocused, danger.ui.Peek.pixels(box, inside));
        }
        // HOME leaves the window without going through its Done.
        Sim.key(KeyEvent.VK_HOME);
        front(LauncherWindow.class);
    }

    @Test
    public void l10c_soundControlsPickTheProfileAndItsVolume() throws Exception {
        Launcher.sMe.sendEvent(new Event(32813));
        SoundControlsWindow w = front(SoundControlsWindow.class);
        // The profile popup is the view with ID 1 and starts on "Normal".
        PopupMenu profiles = (PopupMenu)w.getDescendantWithID(1);
        assertEquals("Normal", profiles.getItem(profiles.getValue()).getTitle());
        // END opens the popup, one PAGE_DOWN moves to the next profile and END chooses it, which
        // makes "Loud" current.
        keys(KeyEvent.VK_END, KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_END);
        assertTrue(Sim.until(() -> ProfileGallery.getCurrent().getName().equals("Loud")));
        // DOWN reaches the volume slider and two LEFTs lower it; reopened it reads 8 for a volume
        // of 80.
        keys(KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_LEFT);
        assertTrue(Sim.until(() -> ProfileGallery.getCurrent().getForegroundVolume() == 80));
        // DOWN and END close the window, after which the chosen profile is kept under
        // sound_profile.
        keys(KeyEvent.VK_DOWN, KeyEvent.VK_END);
        front(LauncherWindow.class);
        assertEquals("Loud", Settings.getStringValue("sound_profile"));

        Launcher.sMe.sendEvent(new Event(32813));
        w = front(SoundControlsWindow.class);
        assertEquals(8, ((Slider)w.getDescendantWithID(2)).getValue());
        Sim.key(KeyEvent.VK_HOME);
        front(LauncherWindow.class);
    }

    @Test
    public void l10d_displayControlsSetTheContrastAndBacklight() throws Exception {
        // The contrast is read first because every check is relative to it.
        int contrast = Hardware.getContrast();
        Launcher.sMe.sendEvent(new Event(32814));
        // The Display module is found by its title rather than by a window class.
        assertTrue(Sim.until(() -> "Display".equals(window().getTitle())));
        assertEquals(contrast, ((Slider)window().getDescendantWithID(1)).getValue());
        // RIGHT raises the contrast one step, then two DOWN and END pairs; the asserts after show
        // automatic backlight ends up off and the window closed.
        keys(KeyEvent.VK_RIGHT, KeyEvent.VK_DOWN, KeyEvent.VK_END, KeyEvent.VK_DOWN, KeyEvent.VK_END);
        front(LauncherWindow.class);
        assertEquals(contrast + 1, Hardware.getContrast());
        assertFalse(SysApp.automaticBacklight());
        // The child boot reports the raised contrast, showing it was stored and not only applied.
        assertTrue(reboot("hw").contains("contrast=" + (contrast + 1)));
    }

    @Test
    public void l11a_newProfilesAreNamedMovedAndDeleted() throws Exception {
        Launcher.sMe.sendEvent(new Event(32825));
        SoundWindow s = front(SoundWindow.class);
        // "Loud" is still current from l10c.
        assertEquals("Loud", s.mProfilePopup.getProfileName());
        // Event 32797 opens a new profile, named "Profile 1" by default; sent again to the editor
        // it is refused with an "at most 5" alert.
        s.sendEvent(new Event(32797));
        ProfileEditWindow e = front(ProfileEditWindow.class);
        assertTrue(Sim.until(() -> "Profile 1".equals(e.mNameTextField.toString())));
        e.sendEvent(new Event(32797));
        assertTrue(danger.ui.Peek.alertText(front(AlertWindow.class)).contains("at most 5"));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        front(ProfileEditWindow.class);
        keys(KeyEvent.VK_DOWN, KeyEvent.VK_DOWN);
        // Nine backspaces clear exactly the nine characters of "Profile 1".
        for (int i = 0; i < 9; i++)
            Sim.key(KeyEvent.VK_BACK_SPACE, '\b', 0);
        // Leaving with an empty name is refused with an alert; after it is dismissed the editor is
        // still in front and takes the typed name.
        keys(KeyEvent.VK_HOME);
        assertTrue(danger.ui.Peek.alertText(front(AlertWindow.class)).contains("Give the profile a name"));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        front(ProfileEditWindow.class);
        type("Car");
        // UP and END open the move window, where five PAGE_DOWNs bring the list to row 4.
        keys(KeyEvent.VK_UP, KeyEvent.VK_END);
        ProfileMoveWindow m = front(ProfileMoveWindow.class);
        keys(KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_PAGE_DOWN);
        assertTrue(Sim.until(() -> m.mListView.getValue() == 4));
        keys(KeyEvent.VK_END, KeyEvent.VK_PAGE_UP, KeyEvent.VK_HOME);
        front(ProfileEditWindow.class);
        // After the move the new profile stands at gallery index 3.
        assertTrue(Sim.until(() -> "Car".equals(ProfileGallery.get(3).getName())));
        keys(KeyEvent.VK_HOME);
        front(SoundWindow.class);
        // Event 32808 on the sound window opens the editor on the current profile, "Loud", so the
        // delete confirmed below removes it.
        s.sendEvent(new Event(32808));
        front(ProfileEditWindow.class);
        e.sendEvent(new Event(32807));
        front(AlertWindow.class);
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> ProfileGallery.get("Loud") == null));
        keys(KeyEvent.VK_HOME);
        front(SoundWindow.class);
        keys(KeyEvent.VK_HOME);
        front(LauncherWindow.class);
        String after = reboot("get", "sound_profiles");
        // The child boot's profile list must hold "Car" ahead of "Silent" and no "Loud", showing
        // the move and the delete were both stored.
        assertTrue(after, after.contains("Car") && after.indexOf("Car") < after.indexOf("Silent") && !after.contains("Loud"));
    }

    /** L11: a pending-events tone, then None (the list's first item): no tone is kept over a power-off. */
    @Test
    public void l11c_thePendingEventsToneSetBackToNoneStaysNone() throws Exception {
        // First pass picks a tone with PAGE_DOWN; second pass goes back to the first item, None,
        // with PAGE_UP.
        for (int top : new int[] { 0, 1 }) {
            Launcher.sMe.sendEvent(new Event(32825));
            danger.ui.RingTonePicker p = front(SoundWindow.class).mPendingRingtonePicker;
            keys(KeyEvent.VK_DOWN, KeyEvent.VK_DOWN);
            assertTrue(Sim.until(p::isFocused));
            keys(KeyEvent.VK_END, top == 1 ? KeyEvent.VK_PAGE_UP : KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_END);
            // The picker holds a tone after the first pass (top 0) and none after the second (top
            // 1).
            assertTrue(Sim.until(() -> p.isFocused() && (p.getRingTone() == null) == (top == 1)));
            keys(KeyEvent.VK_HOME);
            front(LauncherWindow.class);
        }
        // After the second pass the child boot reads value=0 for the pending-events tone.
        assertTrue(reboot("get", "pref.PENDINGRING").contains("value=0"));
    }

    @Test
    public void l12_batteryAndDisplay() throws Exception {
        // Both values are read first, since the checks expect the contrast one lower and the
        // backlight setting flipped.
        boolean backlight = SysApp.automaticBacklight();
        int contrast = Hardware.getContrast();
        Launcher.sMe.sendEvent(new Event(32817));
        BatteryDisplayWindow w = front(BatteryDisplayWindow.class);
        assertEquals("70%", w.mBatteryPercent.getText());
        assertEquals(contrast, w.mContrastSlider.getValue());
        // The key guard starts off; two ENDs turn it on.
        assertFalse(SysApp.getKeyGuardEnabled());
        keys(KeyEvent.VK_END, KeyEvent.VK_END);
        assertTrue(Sim.until(SysApp::getKeyGuardEnabled));
        // The next popup moves one item down, which the asserts show as an idle time of 1800
        // stored under DSDL and item 3 on reopening.
        keys(KeyEvent.VK_DOWN, KeyEvent.VK_END, KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_END);
        // LEFT lowers the contrast one step, DOWN and END change automatic backlight, and HOME
        // closes.
        keys(KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_DOWN, KeyEvent.VK_END, KeyEvent.VK_HOME);
        front(LauncherWindow.class);
        assertEquals(1800, Preferences.getIntValue("DSDL", 0));
        assertEquals(contrast - 1, Hardware.getContrast());
        assertEquals(!backlight, SysApp.automaticBacklight());

        Launcher.sMe.sendEvent(new Event(32817));
        w = front(BatteryDisplayWindow.class);
        assertEquals(3, w.mIdleTime.getValue());
        // The check box reads 0 when automatic backlight started on and 1 when it started off,
        // matching the flip.
        assertEquals(backlight ? 0 : 1, w.mAutoBacklight.getValue());
        keys(KeyEvent.VK_HOME);
        front(LauncherWindow.class);
        String after = reboot("hw", "get", "pref.DSDL");
        assertTrue(after, after.contains("contrast=" + (contrast - 1)) && after.contains("value=1800"));
    }

    @Test
    public void l11b_pendingRingTimedSwitchAndWeeklySchedule() throws Exception {
        Launcher.sMe.sendEvent(new Event(32825));
        SoundWindow s = front(SoundWindow.class);
        // Runs before l11c and l12 in name order; the pending-ring popup starts on item 3 and
        // "Normal" is current.
        assertEquals(3, s.mPendingRingSecondsPopup.getValueAsItemID());
        assertEquals("Normal", ProfileGallery.getCurrent().getName());
        // Moves to the pending-ring popup and picks the item above, stored as 300 seconds and
        // shown as item 2 on reopening.
        keys(KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_END, KeyEvent.VK_PAGE_UP, KeyEvent.VK_END);
        // The asserts after show these keys turn the timed switch on and choose "Quiet" as its
        // profile.
        keys(KeyEvent.VK_DOWN, KeyEvent.VK_END, KeyEvent.VK_DOWN, KeyEvent.VK_END, KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_END);
        // at the next whole minute, set with the time editor's keys
        int now = new danger.internal.Date().getTime(), at = (now / 60 + (now % 60 < 45 ? 1 : 2)) * 60 % 86400;
        keys(KeyEvent.VK_DOWN);
        assertTrue(Sim.until(s.mSwitchToTimeEditor::isFocused));
        // at is the next whole minute, or the one after when 15 s or fewer remain: now 36030 gives
        // 36060, now 36050 gives 36120; % 86400 keeps it a time of day past midnight, as setTime
        // expects.
        setTime(s.mSwitchToTimeEditor, at);
        keys(KeyEvent.VK_HOME);
        front(LauncherWindow.class);
        assertEquals(300, Preferences.getIntValue("PENDINGRINGSECONDS", 0));
        boolean quiet = false;
        // The switch happens only when the clock reaches at, which can be close to two minutes
        // away, so the wait is repeated up to nine times rather than made once.
        for (int i = 0; i < 9 && !quiet; i++)
            quiet = Sim.until(() -> ProfileGallery.getCurrent().getName().equals("Quiet"));
        assertTrue(quiet);

        Launcher.sMe.sendEvent(new Event(32825));
        s = front(SoundWindow.class);
        assertEquals(2, s.mPendingRingSecondsPopup.getValueAsItemID());
        assertEquals(1, s.mSwitchToGroupbox.getValue());
        assertEquals("Quiet", s.mSwitchToProfilePopup.getProfileName());
        // Ten DOWNs reach the weekly schedule's controls; END, two more DOWNs and END change them.
        keys(KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN,
             KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_END, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_END);
        // s was reassigned above, so the lambda needs this effectively final copy.
        SoundWindow w = s;
        assertTrue(Sim.until(() -> w.mSwitchToCheckbox.getTitle().equals("Every weekday, switch to")));
        keys(KeyEvent.VK_HOME);
        front(LauncherWindow.class);
        // The weekly schedule is stored as enabled with value 1.
        assertTrue(Preferences.getBooleanValue("WEEKSCHEDENABLED", false));
        assertEquals(1, Preferences.getIntValue("WEEKSCHEDVALUE", 0));
    }
}
