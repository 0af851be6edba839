/*
 * Tests the email app with no mail service behind it. The app is opened from the launcher's ring
 * and driven only through simulated keys and posted events. The tests run in name order and share
 * one booted app, so each test starts from the state the one before it leaves. The "Lunch" draft
 * from t02 is what t03 sorts and searches, t06 leaves a compose window open for t06a, and t07 and
 * t08 each begin by pressing Back to close the message left by the test before. The static helpers
 * are reused by MailTextTest.
 */
package apps.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

/** Email without the service: opened from the launcher's ring and driven with the keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EmailTest {
    /**
     * The bundle found at boot, compared with the registrar's current bundle to tell whether Email
     * is in front.
     */
    static Bundle sEmail;

    @BeforeClass
    public static void boot() throws Exception {
        Sim.boot();
        sEmail = Bundle.findByName("apps.email");
        Sim.openFromRing("apps.email");
        // Boot waits until Email is the current bundle, its instance exists and its front window
        // is the folder browser, so every test starts from the browser.
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sEmail && Email.GetInstance() != null
                             && Email.GetInstance().getFrontWindow() == browser()));
    }

    static Email app() {
        return Email.GetInstance();
    }

    static BrowseWindow browser() {
        // Returns null while no Email instance exists, so a condition polled during startup sees
        // null instead of throwing.
        return Email.GetInstance() == null ? null : Email.GetInstance().mBrowseWindow;
    }

    static void type(String s) throws Exception {
        // Each character goes out as one key with its extended key code, the character itself and
        // no modifiers.
        for (char c : s.toCharArray())
            Sim.key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
    }

    /** A menu shortcut: the menu button held, the letter. */
    static void shortcut(int code, char c) throws Exception {
        // Pressing and releasing the menu button as separate posts keeps it held down while the
        // letter key is sent between them.
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        Sim.key(code, c, 0);
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
    }

    /** The compose window's view (its fields). */
    static danger.ui.Container view(ComposeWindow w) {
        try {
            // Reads the private mView field by reflection and turns any reflection failure into an
            // unchecked exception, so it can be called from inside polled lambdas.
            java.lang.reflect.Field f = ComposeWindow.class.getDeclaredField("mView");
            f.setAccessible(true);
            return (danger.ui.Container)f.get(w);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns the wheel until the focus leaves the field it is in (a field may hold several lines). */
    static void next(ComposeWindow w) throws Exception {
        danger.ui.View from = view(w).getFocusedChild();
        // One wheel turn may only move the caret within a field that holds several lines, so the
        // wheel is turned again until focus changes. The loop gives up after five turns, and the
        // wait inside it does not fail the test.
        for (int i = 0; i < 5 && view(w).getFocusedChild() == from; i++) {
            Sim.key(KeyEvent.VK_PAGE_DOWN);
            Sim.until(() -> view(w).getFocusedChild() != from);
        }
    }

    static ComposeWindow compose() {
        // Null unless the front window is a compose window, so callers can poll for it to appear.
        return app().getFrontWindow() instanceof ComposeWindow ? (ComposeWindow)app().getFrontWindow() : null;
    }

    @Test
    public void t01_openShowsTheFolderList() throws Exception {
        assertEquals("Email", browser().getTitle());
        assertNotNull(browser().mFolderView);
        assertTrue(browser().mFolderView.isFocused());
    }

    @Test
    public void t02_composeAndSaveADraft() throws Exception {
        // The menu shortcut with N opens a compose window with focus in the To field.
        shortcut(KeyEvent.VK_N, 'n');
        assertTrue(Sim.until(() -> compose() != null));
        ComposeWindow w = compose();
        type("bob@example.com");
        next(w);
        type("Lunch");
        next(w);
        type("At noon?");
        // The failure message joins subject, body and To-field count, showing where typed text
        // went if focus moved wrongly.
        assertTrue(w.GetSubject() + "|" + w.GetBody() + "|" + w.GetToFields().length,
                   Sim.until(() -> w.GetBody().equals("At noon?")));
        assertEquals("Lunch", w.GetSubject());
        assertEquals("bob@example.com", w.GetToFields()[0].GetAddress());
        // Back with something written saves it as a draft
        Sim.key(KeyEvent.VK_HOME);
        // The Drafts folder may not exist before the first draft, so the null check comes before
        // its size. Exactly one draft is expected here.
        assertTrue(Sim.until(() -> app().GetFolderView().getFolder("Drafts") != null
                             && app().GetFolderView().getFolder("Drafts").size() == 1));
        MailBody draft = (MailBody)app().GetFolderView().getFolder("Drafts").getItem(0);
        assertEquals("Lunch", draft.GetSubject());
        assertEquals("bob@example.com", draft.GetToAddress(0));
        assertTrue(Sim.until(() -> app().getFrontWindow() == browser()));
    }

    /** Writes a message (with the text given, if any) and leaves it with Back: a draft. */
    static MailBody draft(String to, String subject, String... text) throws Exception {
        // Records the Drafts count beforehand so the wait below can look for exactly one more
        // entry, whether or not the folder exists yet.
        int before = app().GetFolderView().getFolder("Drafts") == null ? 0 : app().GetFolderView().getFolder("Drafts").size();
        shortcut(KeyEvent.VK_N, 'n');
        assertTrue(Sim.until(() -> compose() != null));
        ComposeWindow w = compose();
        type(to);
        next(w);
        type(subject);
        // Waiting for the subject before moving on keeps the next wheel turn from arriving while
        // the subject is still being typed.
        assertTrue(Sim.until(() -> w.GetSubject().equals(subject)));
        for (String t : text) {
            next(w);
            type(t);
            // Each text is confirmed by the body's length matching that text before anything else
            // is sent.
            assertTrue(Sim.until(() -> w.GetBody().length() == t.length()));
        }
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> app().GetFolderView().getFolder("Drafts") != null
                             && app().GetFolderView().getFolder("Drafts").size() == before + 1));
        assertTrue(Sim.until(() -> app().getFrontWindow() == browser()));
        // Returns the first draft whose subject matches, in the folder's current order. It returns
        // null if none matches.
        for (Object o : app().GetFolderView().getFolder("Drafts").getItems())
            if (((MailBody)o).GetSubject().equals(subject))
                return (MailBody)o;
        return null;
    }

    @Test
    public void t03_sortBySubject() throws Exception {
        MailBody agenda = draft("ann@example.com", "Agenda");
        danger.util.Folder drafts = app().GetFolderView().getFolder("Drafts");
        // subject, A to Z
        app().sendEvent(new Event(59, 0, (EmailCommands.SORT_ASCENDING << 16) | EmailCommands.SORT_SUBJECT, null));
        // Drafts now hold "Lunch" from t02 and "Agenda". A to Z puts "Agenda" at index 0.
        assertTrue(Sim.until(() -> MailPrefs.GetSortType() == EmailCommands.SORT_SUBJECT && drafts.getItem(0) == agenda));
        // subject, Z to A
        app().sendEvent(new Event(59, 0, (EmailCommands.SORT_DESCENDING << 16) | EmailCommands.SORT_SUBJECT, null));
        // Z to A puts "Lunch" first, so "Agenda" moves to index 1.
        assertTrue(Sim.until(() -> drafts.getItem(1) == agenda));
        // typing finds by subject in the open folder
        MailFolderView v = browser().mFolderView;
        // The wheel is turned up at most ten times until the Drafts folder itself is selected.
        for (int i = 0; i < 10 && v.getSelection() != drafts; i++) {
            Sim.key(KeyEvent.VK_PAGE_UP);
            Sim.until(() -> v.getSelection() == drafts);
        }
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> drafts.isOpen()));
        type("l");
        // With Z to A order, "l" matches "Lunch", which is item 0.
        assertTrue(Sim.until(() -> v.getSelection() == drafts.getItem(0)));
        assertEquals("Lunch", ((MailBody)v.getSelection()).GetSubject());
    }

    @Test
    public void t04_preferences() throws Exception {
        // Sizes start off, so reaching true below shows the checkbox change was applied by Done.
        assertTrue(!MailPrefs.ShowSizes());
        app().sendEvent(new Event(32772));          // Settings: General
        assertTrue(Sim.until(() -> app().getFrontWindow() instanceof PrefsWindow));
        PrefsWindow w = (PrefsWindow)app().getFrontWindow();
        Sim.key(KeyEvent.VK_END);                   // check Show sizes
        w.sendEvent(new Event(w, 32775));           // Done
        assertTrue(Sim.until(() -> MailPrefs.ShowSizes() && !w.isVisible()));
    }

    @Test
    public void t05_accounts() throws Exception {
        app().sendEvent(new Event(32771));          // Settings: Accounts
        assertTrue(Sim.until(() -> app().getFrontWindow() instanceof AccountsWindow));
        AccountsWindow w = (AccountsWindow)app().getFrontWindow();
        // the service's own mailbox, not signed in: the default account
        assertTrue(Sim.until(() -> w.mView.NumProfiles() == 1));
        assertEquals(app().getString(47), MailPrefs.GetProfile(0).GetDisplayString());
        w.sendEvent(new Event(w, 32770));           // Cancel
        assertTrue(Sim.until(() -> app().getFrontWindow() == browser()));
    }

    @Test
    public void t06_sendWithoutAnAddressIsRefused() throws Exception {
        shortcut(KeyEvent.VK_N, 'n');
        assertTrue(Sim.until(() -> compose() != null));
        ComposeWindow w = compose();
        // The To field is left empty and focus moves straight to the subject.
        next(w);
        type("No one");
        assertTrue(Sim.until(() -> w.GetSubject().equals("No one")));
        shortcut(KeyEvent.VK_M, 'm');
        assertTrue(Sim.until(() -> app().getFrontWindow() instanceof danger.ui.AlertWindow));
        assertEquals("Add an address to send the message to.",
                     danger.ui.Peek.alertText((danger.ui.AlertWindow)app().getFrontWindow()));
        // Enter dismisses the alert and returns to the same compose window, which t06a keeps
        // typing in.
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> app().getFrontWindow() == w));
    }

    @Test
    public void t06a_theBodyTypedPastTheScreenKeepsItsCaretInSight() throws Exception {
        ComposeWindow w = compose();
        next(w);
        for (int i = 0; i < 15; i++)
            type("line " + i + "\n");
        assertTrue(Sim.until(() -> w.GetBody().endsWith(" 14\n")));
        Sim.settled(app());
        // the caret's line, the last, is on the screen: in the window, in the part of the message shown
        ComposeView v = (ComposeView)view(w);
        // The message's bottom on screen is the view's top, less the view's vertical scroll
        // origin, plus the message's bottom, less two. The caret's line spans one font height,
        // ascent plus descent, above that.
        int bottom = v.getTop() - v.getOrigin().v + v.mMessage.getBottom() - 2;
        int top = bottom - v.mMessage.getFont().getAscent() - v.mMessage.getFont().getDescent();
        // The line must lie below the view's top and above both the view's bottom and the window's
        // height.
        assertTrue(top + " " + bottom, top >= v.getTop() && bottom <= Math.min(v.getBottom(), w.getHeight()));
    }

    @Test
    public void t07_aMailLinkOpensAMessageToItsAddress() throws Exception {
        Sim.key(KeyEvent.VK_HOME);                  // the unsent message of t06 is left as a draft
        assertTrue(Sim.until(() -> app().getFrontWindow() == browser()));
        danger.net.URL.gotoURL("mailto:ann@example.com,bob@example.com");
        // The comma-separated addresses in the link become two To fields, in the order written.
        assertTrue(Sim.until(() -> compose() != null && compose().GetToFields().length == 2));
        assertEquals("ann@example.com", compose().GetToFields()[0].GetAddress());
        assertEquals("bob@example.com", compose().GetToFields()[1].GetAddress());
    }

    @Test
    public void t08_backAndTheJumpKeyLeaveTheFolderListForTheLauncher() throws Exception {
        Bundle launcher = Bundle.findByName("apps.launcher");
        Sim.key(KeyEvent.VK_HOME);                  // the message of t07 is left as a draft
        assertTrue(Sim.until(() -> app().getFrontWindow() == browser()));
        // Back from the folder list leaves Email for the launcher.
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> Registrar.currentBundle() == launcher));
        Sim.openFromRing("apps.email");
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sEmail && danger.ui.Screen.isScreenWindowActive(browser())));
        // The jump key must also leave the browser for the launcher once Email is back in front.
        Sim.key(KeyEvent.VK_DELETE);
        assertTrue(Sim.until(() -> Registrar.currentBundle() == launcher));
    }
}
