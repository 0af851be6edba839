/*
 * Boots the simulator once, waits for the launcher and the phone app, then drives the phone with
 * host key events and checks its windows, call state, call log, speed dials, settings and SIM
 * codes. Tests run in name order and share state: p01 leaves 555-1234 in the field for p02 to
 * extend and call, the call p02 logs is read in p03 and p10, and the speed dial p04 saves is read
 * in p10 and p13. Each step posts keys through Sim and then polls with Sim.until inside an
 * assertion. home() returns to an empty phone window between tests.
 */
package apps.telephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.system.Preferences;
import danger.ui.AlertWindow;
import danger.ui.Peek;
import danger.ui.StaticText;
import danger.ui.Window;
import danger.util.Pasteboard;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The phone on the simulator's own radio (SimPhone, StubModemDriver), driven with the keys of the host keyboard. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TelephoneTest {
    /**
     * Found once in boot and compared with Registrar.currentBundle() and Sim.takesKeys to tell
     * which app is in front.
     */
    static Bundle sPhone, sLauncher;

    @BeforeClass
    public static void boot() throws Exception {
        Sim.boot();
        sPhone = Bundle.findByName("apps.telephone");
        sLauncher = Bundle.findByName("apps.launcher");
        // Waits until the launcher is current, the phone app has set its instance and the launcher
        // takes keys.
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sLauncher && Telephone.sMe != null
                             && Sim.takesKeys(sLauncher)));
        // both have started: the launcher asks the phone for what a held key shows
        Sim.settled(Sim.launcher());
        // Both apps are settled before p00 posts its first key, the launcher first.
        Sim.settled(Telephone.sMe);
    }

    /**
     * Each character becomes one key with the code KeyEvent maps it to, so '*', '#' and ' ' take
     * the same path as digits; nothing waits between keys.
     */
    static void type(String s) throws Exception {
        for (char c : s.toCharArray())
            Sim.key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
    }

    /** The menu button held with a letter: the front window's menu item with that shortcut. */
    static void shortcut(char c) throws Exception {
        // INSERT pressed stands for the menu button; it stays down while the letter is keyed and
        // is released only afterwards, which makes the letter a shortcut rather than typed text.
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        Sim.key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
    }

    static PhoneWindow phone() {
        // Read from the app instance on each call; p01 also checks it for null while the phone is
        // still coming forward.
        return Telephone.sMe.mPhoneWindow;
    }

    static Window front() {
        return Telephone.sMe.getFrontWindow();
    }

    static String entry() {
        // The formatted text of the entry field, e.g. "555-1234" after typing 5551234, not the
        // bare digits.
        return phone().mPrimaryPane.GetEntryFieldContents();
    }

    /** Back until the phone's own window is in front with an empty number. */
    static void home() throws Exception {
        // each Back is waited for, so that none goes on past the phone
        for (int i = 0; i < 5 && front() != phone(); i++) {
            // The front window is remembered so the wait below ends as soon as this Back has taken
            // effect; at most 5 Backs are sent, and if the phone is still not in front the final
            // assertion fails.
            Object was = front();
            Sim.key(KeyEvent.VK_HOME);
            Sim.until(() -> front() != was);
        }
        // One backspace per character of the formatted text, e.g. "(555) 123-4206" is 14
        // characters, so 14 backspaces for a 10-digit number.
        for (int n = entry().length(); n > 0; n--)
            Sim.key(KeyEvent.VK_BACK_SPACE, '\b', 0);
        // Fails the calling test if the phone is not in front or its field still holds text.
        assertTrue(Sim.until(() -> front() == phone() && entry().length() == 0));
    }

    @Test
    public void p00_keysHeldOnTheLauncher() throws Exception {
        // the wheel held before any call: the favourites, with no recent calls
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED, KeyEvent.CTRL_MASK);
        // Ctrl with End pressed and released is the held wheel; the launcher's menu then has
        // titles, which menuTitles reads.
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED, KeyEvent.CTRL_MASK);
        assertTrue(Sim.until(() -> menuTitles().size() > 0));
        Sim.key(KeyEvent.VK_HOME);
        // Back closes the menu; menuTitles gives an empty list once the front window has no
        // readable menu, so this also passes when the menu window is gone.
        assertTrue(Sim.until(() -> menuTitles().isEmpty()));
        // a digit held until the host repeats it: its speed dial (2, none set), not a typed 2
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_2, '2', 0);
        // A second KEY_PRESSED with no release between is the host's auto-repeat, which turns the
        // 2 into a held key.
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_2, '2', 0);
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_2, '2', 0);
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sPhone && front() == phone()));
        Sim.settled(Sim.launcher());
        Sim.settled(Telephone.sMe);
        // The phone comes forward with an empty field: the held digit must not reach it as a typed
        // 2.
        assertEquals("", entry());
        Sim.key(KeyEvent.VK_HOME);
        // Back from the empty phone window returns to the launcher, so p01 starts from there.
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sLauncher && Sim.takesKeys(sLauncher)));
    }

    /** Waits until the app has handled what was queued for it so far. */
    @Test
    public void p01_digitsTypedOnTheLauncherDialFromThePhone() throws Exception {
        // the first digit brings the phone forward; the rest are typed into it
        type("5");
        // The first 5 is sent alone and waited on so the other digits are not delivered to the
        // launcher while the phone is still coming forward.
        assertTrue(Sim.until(() -> Sim.takesKeys(sPhone)));
        type("551234");
        // "5" plus "551234" formats as 555-1234; this number is left in the field for p02, which
        // runs next because of the name order.
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sPhone && phone() != null
                             && "555-1234".equals(entry())));
        assertEquals(phone(), front());
    }

    @Test
    public void p02_typeANumberCallItAndHangUp() throws Exception {
        // Extends p01's number: 5551234 plus 206 gives ten digits, which the field formats as
        // (555) 123-4206.
        type("206");
        assertTrue(Sim.until(() -> "(555) 123-4206".equals(entry())));
        // Backspace removes the last digit, and the 6 is typed back before the space.
        Sim.key(KeyEvent.VK_BACK_SPACE, '\b', 0);
        assertTrue(Sim.until(() -> "(555) 123-420".equals(entry())));
        // The space after the 6 places the call, after which mPrimaryCall is set.
        type("6 ");
        assertTrue(Sim.until(() -> phone().mPrimaryCall != null));
        CallInfo call = (CallInfo)phone().mPrimaryCall;
        // The dialed number is kept as digits only; below, Sim.until is tried twice because one
        // wait may end before the radio's 5 s timer, and mCallState 2 is the answered state the
        // test waits for.
        assertEquals("5551234206", call.mDialedNumber);
        // the simulated radio answers when its timer (5 s) runs out
        assertTrue(Sim.until(() -> call.mCallState == 2) || Sim.until(() -> call.mCallState == 2));
        // Home during the answered call hangs it up.
        Sim.key(KeyEvent.VK_HOME);
        // hung up by the user: no alert, the call is logged and the phone is ready for the next
        assertTrue(Sim.until(() -> call.mCallState == 4 && phone().mPrimaryCall == null
                             && CallLog.GetCallLog().GetElements().size() == 1));
        // Clears the number so p03 starts from an empty phone window.
        home();
    }

    @Test
    public void p03_theCallLogShowsTheCallAndFiltersIt() throws Exception {
        // The menu button with L opens the call log, whose focused item is the call from p02.
        shortcut('L');
        assertTrue(Sim.until(() -> front() instanceof CallLogWindow));
        CallLogWindow log = (CallLogWindow)front();
        CallLogViewItem item = (CallLogViewItem)log.mListView.getFocusedItem();
        assertEquals("(555) 123-4206", item.mTopLine);
        assertEquals("Call Log", log.getTitle());
        // Filter events go straight to the log window; the missed filter leaves nothing focused
        // since the only call was outgoing.
        log.sendEvent(new Event(log, CallLogWindow.kEventFilterMissed));
        assertTrue(Sim.until(() -> "Missed Calls".equals(log.getTitle()) && log.mListView.getFocusedItem() == null));
        log.sendEvent(new Event(log, CallLogWindow.kEventFilterOutgoing));
        // The outgoing filter must focus the same item object, compared by identity.
        assertTrue(Sim.until(() -> log.mListView.getFocusedItem() == item));
        home();
    }

    @Test
    public void p04_addASpeedDialForTheTypedNumber() throws Exception {
        // The digits are typed before the shortcut, so the dialog opens with the number filled in
        // as 555-0100.
        type("5550100");
        shortcut('D');
        assertTrue(Sim.until(() -> front() instanceof SpeedDialDialog));
        SpeedDialDialog d = (SpeedDialDialog)front();
        assertEquals("555-0100", d.mNumberField.toString());
        // Focus is set on the name field so the typed name goes there and not into the number.
        d.setFocusedChild(d.mNameField);
        type("Mom");
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> front() == phone()));
        // Index 1 of GetInfos holds this speed dial; p10 and p13 read it and the SPEEDDIAL
        // preference written here.
        SpeedDialInfo mom = SpeedDialInfo.GetInfos()[1];
        assertEquals("Mom", mom.mFavoriteLabel);
        assertTrue(Preferences.getStringValue("SPEEDDIAL") != null);
        home();
    }

    @Test
    public void p05_aSpeedDialNeedsANumber() throws Exception {
        // The entry is empty after p04's home(), so the dialog has no number and Enter must bring
        // an alert instead of saving.
        shortcut('D');
        assertTrue(Sim.until(() -> front() instanceof SpeedDialDialog));
        SpeedDialDialog d = (SpeedDialDialog)front();
        d.setFocusedChild(d.mNameField);
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> front() instanceof AlertWindow));
        assertTrue(Peek.alertText((AlertWindow)front()).contains("Enter a phone number"));
        home();
    }

    @Test
    public void p06_settingsShowMyNumberAndResetTheCallTime() throws Exception {
        // Sent straight to the phone window; the test relies only on it bringing up
        // SettingsGeneralWindow.
        phone().sendEvent(new Event(phone(), 32783));
        assertTrue(Sim.until(() -> front() instanceof SettingsGeneralWindow));
        Window w = front();
        // Views 5 and 2 are the texts read here; the call time is passed as the assertion message
        // so a failure shows it.
        String time = ((StaticText)w.getDescendantWithID(5)).getText();
        assertTrue(time, time.startsWith("Total call time: "));
        assertTrue(((StaticText)w.getDescendantWithID(2)).getText().startsWith("My number: "));
        // After this event the time text must read 0:00 and the odometer must be 0.
        w.sendEvent(new Event(w, 32775));
        assertTrue(Sim.until(() -> ((StaticText)w.getDescendantWithID(5)).getText().equals("Total call time: 0:00")));
        assertEquals(0, Telephone.sMe.GetPhoneOdometer());
        home();
    }

    @Test
    public void p07_theImeiCode() throws Exception {
        // Typed like a number; the phone must answer with an alert and clear the field rather than
        // keep the code.
        type("*#06#");
        assertTrue(Sim.until(() -> front() instanceof AlertWindow));
        assertTrue(Peek.alertText((AlertWindow)front()).contains("124123423"));
        assertEquals("", entry());
        home();
    }

    @Test
    public void p08_emergencyNumbersAndBack() throws Exception {
        // Sent to the app, not a window; the screen must list two numbers, 112 first.
        Telephone.sMe.sendEvent(new Event(-28));
        assertTrue(Sim.until(() -> front() instanceof EmergencyScreen));
        EmergencyScreen e = (EmergencyScreen)front();
        assertEquals(2, e.mListView.itemCount());
        assertEquals("112 - Emergency", e.mListView.getItemText(0));
        Sim.key(KeyEvent.VK_HOME);
        // No home() here: Back only hides the emergency screen, and p09 calls home() first.
        assertTrue(Sim.until(() -> !e.isVisible()));
    }

    @Test
    public void p09_copyAndPasteANumber() throws Exception {
        home();
        type("5559876");
        // The menu button with C copies the formatted number, dash included.
        shortcut('C');
        assertTrue(Sim.until(() -> "555-9876".equals(Pasteboard.getString())));
        home();
        // With the field cleared by home(), V pastes the same formatted number back.
        shortcut('V');
        assertTrue(Sim.until(() -> "555-9876".equals(entry())));
        home();
    }

    @Test
    public void p10_holdingTheWheelOnTheLauncherListsFavoritesAndRecentCalls() throws Exception {
        home();
        // Back from the empty phone window leaves for the launcher, where the held wheel is tried
        // again.
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sLauncher && Sim.takesKeys(sLauncher)));
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED, KeyEvent.CTRL_MASK);
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED, KeyEvent.CTRL_MASK);
        // Unlike p00, both the speed dial from p04 and the call from p02 must now be listed.
        assertTrue(Sim.until(() -> menuTitles().contains("Mom") && menuTitles().contains("(555) 123-4206")));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> menuTitles().isEmpty()));
    }

    /** The titles of the menu open over the launcher; empty when none is. */
    static java.util.List<String> menuTitles() {
        java.util.List<String> titles = new java.util.ArrayList<String>();
        try {
            // The launcher's static sMe and its front window's mMenu are not reachable from this
            // package, so both are read by reflection.
            java.lang.reflect.Field me = Class.forName("apps.launcher.Launcher").getDeclaredField("sMe");
            me.setAccessible(true);
            Window w = ((danger.app.Application)me.get(null)).getFrontWindow();
            java.lang.reflect.Field f = w.getClass().getDeclaredField("mMenu");
            f.setAccessible(true);
            danger.ui.Menu m = (danger.ui.Menu)f.get(w);
            for (int i = 0; i < m.itemCount(); i++)
                titles.add(m.getItem(i).getTitle());
        } catch (ReflectiveOperationException | RuntimeException e) {
        }
        // Any reflective or runtime failure, such as no launcher instance, no mMenu field on the
        // front window or a null menu, leaves the list empty, which callers read as no menu open.
        return titles;
    }

    @Test
    public void p11_ringtoneSettingsKeepTheDefaultTones() throws Exception {
        // p10 left the launcher in front, so the phone is brought back before its window gets
        // events.
        Telephone.sMe.ShowPhoneMainScreen();
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sPhone && front() == phone()));
        phone().sendEvent(new Event(phone(), 32785));
        assertTrue(Sim.until(() -> front() instanceof RingtonesWindow));
        RingtonesWindow w = (RingtonesWindow)front();
        // The picker must start at the app's default call ringtone, compared by ID.
        assertEquals(Telephone.sMe.GetDefaultCallRingtone().getID(), w.mCallPicker.getRingTone().getID());
        w.sendEvent(new Event(w, 32788));
        assertTrue(Sim.until(() -> front() == phone()));
        // After the event that closes the window, the picked ID must be found in the
        // default_call_ringtone setting.
        assertEquals(w.mCallPicker.getRingTone().getID(), danger.system.Settings.getIntValue("default_call_ringtone", 0));
    }

    @Test
    public void p12_callForwardingIsReadAfterItsWarning() throws Exception {
        phone().sendEvent(new Event(phone(), 32784));
        assertTrue(Sim.until(() -> front() instanceof AlertWindow));
        // Enter accepts the warning; only then must the forwarding window show a visible current
        // view.
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> front() instanceof ForwardingWindow && ((ForwardingWindow)front()).mCurrentView != null
                             && ((ForwardingWindow)front()).mCurrentView.isVisible()));
        home();
    }

    @Test
    public void p13_speedDialsChangedFromOutsideThePhoneAreReread() throws Exception {
        String stored = Preferences.getStringValue("SPEEDDIAL");   // Mom, from p04
        // Overwritten from outside the phone; the app must reflect it with no event sent to it.
        Preferences.setStringValue("SPEEDDIAL", "FFFFFFFF");       // none, as another app would write it
        assertTrue(Sim.until(() -> SpeedDialInfo.GetInfos()[1] == null));
        // Writing back the saved value must bring Mom back at index 1.
        Preferences.setStringValue("SPEEDDIAL", stored);
        assertTrue(Sim.until(() -> SpeedDialInfo.GetInfos()[1] != null
                             && "Mom".equals(SpeedDialInfo.GetInfos()[1].mFavoriteLabel)));
    }

    @Test
    public void p14_thePUK2CodeLeavesThePINUnblocked() throws Exception {
        home();
        for (int i = 0; i < 3; i++) {      // a wrong PIN1 three times would block it
            // Three tries of the same code, each answered with a MessageDialog that Back closes
            // before the next try.
            type("**052*22222222*5555*5555#");
            assertTrue(Sim.until(() -> front() instanceof MessageDialog));
            Sim.key(KeyEvent.VK_HOME);
            assertTrue(Sim.until(() -> front() == phone()));
        }
        // After the three tries the SIM status must still be 1.
        assertEquals(1, danger.system.GSMSecurity.getSIMStatus());
    }
}
