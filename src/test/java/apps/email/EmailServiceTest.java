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

/** Email signed in to the service stand-in as tester. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EmailServiceTest {
    static service.Gateway sGateway;

    @BeforeClass
    public static void boot() throws Exception {
        sGateway = Sim.service();
        Sim.boot();
        // the device signs in as tester
        assertTrue(Sim.until(() -> danger.io.Service.isLoggedIn()));
        Sim.openFromRing("apps.email");
        assertTrue(Sim.until(() -> Registrar.currentBundle() == Bundle.findByName("apps.email")
                             && Email.GetInstance() != null && Email.GetInstance().getFrontWindow() == browser()));
        // the first listing brings the service's folders
        assertTrue(Sim.until(() -> folder("Inbox") != null && folder("Trash") != null));
        // and the mail quota
        assertTrue(Sim.until(() -> danger.system.Settings.getMailQuota() == 10 * 1024 * 1024));
    }

    static BrowseWindow browser() {
        return Email.GetInstance() == null ? null : Email.GetInstance().mBrowseWindow;
    }

    static MailFolder folder(String name) {
        return (MailFolder)Email.GetInstance().GetFolderView().getFolder(name);
    }

    static ComposeWindow compose() {
        Object w = Email.GetInstance().getFrontWindow();
        return w instanceof ComposeWindow ? (ComposeWindow)w : null;
    }

    @Test
    public void t01_sendToOneselfAndReadIt() throws Exception {
        EmailTest.shortcut(KeyEvent.VK_N, 'n');
        assertTrue(Sim.until(() -> compose() != null));
        ComposeWindow w = compose();
        EmailTest.type("tester@" + sGateway.mailDomain());
        EmailTest.next(w);
        EmailTest.type("Hello");
        EmailTest.next(w);
        EmailTest.type("Hi me");
        assertTrue(Sim.until(() -> w.GetBody().equals("Hi me")));
        EmailTest.shortcut(KeyEvent.VK_M, 'm');       // Send Now
        // the copy in Sent gets the service's index; the delivered mail comes to the Inbox
        assertTrue(Sim.until(() -> folder("Sent").size() == 1
                             && ((MailBody)folder("Sent").getItem(0)).GetCurrentIndex() > 0));
        assertTrue(Sim.until(() -> folder("Inbox").size() == 1));
        MailBody mail = (MailBody)folder("Inbox").getItem(0);
        assertEquals("Hello", mail.GetSubject());
        assertTrue(mail.IsUnread());
        assertTrue(Sim.until(() -> mail.FullyRead()));
        assertEquals("Hi me", mail.GetBody());

        // read it: the Inbox opened with the wheel, the message clicked
        select(folder("Inbox"));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> folder("Inbox").isOpen()));
        select(mail);
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> read() != null && read().mMail == mail));
        assertTrue(Sim.until(() -> !mail.IsUnread()));
    }

    @Test
    public void t02_reply() throws Exception {
        MailBody original = read().mMail;
        EmailTest.shortcut(KeyEvent.VK_R, 'r');
        assertTrue(Sim.until(() -> compose() != null));
        ComposeWindow w = compose();
        assertEquals("tester@" + sGateway.mailDomain(), w.GetToFields()[0].GetAddress());
        assertEquals("Re: Hello", w.GetSubject());
        EmailTest.shortcut(KeyEvent.VK_M, 'm');
        assertTrue(Sim.until(() -> folder("Inbox").size() == 2));
        MailBody reply = (MailBody)folder("Inbox").getItem(folder("Inbox").getItem(0) == original ? 1 : 0);
        assertEquals("Re: Hello", reply.GetSubject());
        assertTrue(Sim.until(() -> reply.FullyRead() && reply.GetBody().contains("Hi me")));
    }

    @Test
    public void t02b_theOtherMessageFromTheReadWindowAndItsMoveMenu() throws Exception {
        // a message of the Inbox read
        for (int i = 0; i < 3 && Email.GetInstance().getFrontWindow() != browser(); i++) {
            Sim.key(KeyEvent.VK_HOME);
            Sim.until(() -> Email.GetInstance().getFrontWindow() == browser());
        }
        MailBody shown = (MailBody)folder("Inbox").getItem(0);
        select(shown);
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> read() != null && read().mMail == shown));
        // right for the next message, left for the previous
        boolean next = Email.GetInstance().ShouldEnableNextMessageMenuItem();
        Sim.key(next ? KeyEvent.VK_RIGHT : KeyEvent.VK_LEFT);
        assertTrue(Sim.until(() -> read() != null && read().mMail != shown));
        Sim.key(next ? KeyEvent.VK_LEFT : KeyEvent.VK_RIGHT);
        assertTrue(Sim.until(() -> read() != null && read().mMail == shown));
        // menu+O opens the Move To submenu; Back closes it
        EmailTest.shortcut(KeyEvent.VK_O, 'o');
        assertTrue(Sim.until(() -> danger.ui.Peek.menuHilite(Email.GetInstance().getFrontWindow()) != null));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> read() != null && read().mMail == shown));
    }

    @Test
    public void t03_createRenameAndDiscardAFolder() throws Exception {
        Sim.key(KeyEvent.VK_HOME);      // back to the folder list
        assertTrue(Sim.until(() -> Email.GetInstance().getFrontWindow() == browser()));
        browser().sendEvent(new Event(browser(), BrowseWindow.CMD_NEW_FOLDER));
        assertTrue(Sim.until(() -> Email.GetInstance().getFrontWindow() instanceof AddDialog));
        EmailTest.type("Work/");        // a slash is no folder-name character
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> folder("Work") != null));
        // a second folder of the name is refused before it reaches the service
        browser().sendEvent(new Event(1, 0, 1, "work"));
        assertTrue(Sim.until(() -> Email.GetInstance().getFrontWindow() instanceof danger.ui.AlertWindow));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);

        browser().sendEvent(new Event(browser(), BrowseWindow.CMD_RENAME_FOLDER, 0, 0, folder("Work")));
        assertTrue(Sim.until(() -> Email.GetInstance().getFrontWindow() instanceof EditDialog));
        for (int i = 0; i < 4; i++)
            Sim.key(KeyEvent.VK_BACK_SPACE, '\b', 0);
        EmailTest.type("Projects");
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> folder("Projects") != null && folder("Work") == null));

        MailFolder projects = folder("Projects");
        browser().sendEvent(new Event(browser(), BrowseWindow.CMD_ASK_DISCARD_FOLDER, 0, 0, projects));
        assertTrue(Sim.until(() -> Email.GetInstance().getFrontWindow() instanceof danger.ui.AlertWindow));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> folder("Projects") == null));
    }

    @Test
    public void t04_discardToTrashThenDelete() throws Exception {
        MailBody mail = (MailBody)folder("Inbox").getItem(0);
        int inbox = folder("Inbox").size();
        select(mail);
        Sim.key(KeyEvent.VK_BACK_SPACE, '\b', 0);      // Discard: to the Trash
        // the service files it and gives it its index there
        assertTrue(Sim.until(() -> mail.mFolder == folder("Trash") && mail.GetCurrentIndex() > 0));
        assertEquals(inbox - 1, folder("Inbox").size());
        // deleted from the Trash for good, after the question
        Email.GetInstance().sendEvent(new Event(38, 0, 0, mail));
        assertTrue(Sim.until(() -> Email.GetInstance().getFrontWindow() instanceof danger.ui.AlertWindow));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> folder("Trash").size() == 0));
    }

    @Test
    public void t05_mailToAnAddressTheServiceCannotReach() throws Exception {
        EmailTest.shortcut(KeyEvent.VK_N, 'n');
        assertTrue(Sim.until(() -> compose() != null));
        ComposeWindow w = compose();
        EmailTest.type("nobody@example.com");
        EmailTest.next(w);
        EmailTest.type("Lost");
        assertTrue(Sim.until(() -> w.GetSubject().equals("Lost")));
        EmailTest.shortcut(KeyEvent.VK_M, 'm');
        // the copy in Sent is marked with the error, and the user is told
        assertTrue(Sim.until(() -> {
            for (Object o : folder("Sent").getItems())
                if (((MailBody)o).GetSubject().equals("Lost") && ((MailBody)o).GetFlag(MailBody.SEND_ERROR))
                    return true;
            return false;
        }));
        assertTrue(Sim.until(() -> Email.GetInstance().getFrontWindow() instanceof danger.ui.AlertWindow));
        assertTrue(danger.ui.Peek.alertText((danger.ui.AlertWindow)Email.GetInstance().getFrontWindow()).contains("Lost"));
        Sim.key(KeyEvent.VK_HOME);
    }

    @Test
    public void t06_aDraftIsKeptByTheService() throws Exception {
        MailBody draft = EmailTest.draft("ann@example.com", "Plans");
        // filed in the service's Drafts, under its index there
        assertTrue(Sim.until(() -> draft.GetCurrentIndex() > 0 && draft.mFolder == folder("Drafts")));
    }

    @Test
    public void t07_forward() throws Exception {
        MailBody hello = null;
        for (Object o : folder("Inbox").getItems())
            if (((MailBody)o).GetSubject().equals("Hello"))
                hello = (MailBody)o;
        Email.GetInstance().sendEvent(new Event(7, 0, 0, hello));      // Forward
        assertTrue(Sim.until(() -> compose() != null));
        ComposeWindow w = compose();
        assertEquals("Fw: Hello", w.GetSubject());
        EmailTest.type("tester@" + sGateway.mailDomain());
        int inbox = folder("Inbox").size();
        EmailTest.shortcut(KeyEvent.VK_M, 'm');
        assertTrue(Sim.until(() -> folder("Inbox").size() == inbox + 1));
        MailBody fw = null;
        for (Object o : folder("Inbox").getItems())
            if (((MailBody)o).GetSubject().equals("Fw: Hello"))
                fw = (MailBody)o;
        assertNotNull(fw);
        MailBody forwarded = fw;
        assertTrue(Sim.until(() -> forwarded.FullyRead() && forwarded.GetBody().contains("Hi me")));
    }

    @Test
    public void t09_addTheSenderToContacts() throws Exception {
        MailBody mail = (MailBody)folder("Inbox").getItem(0);
        String from = mail.GetFromAddress(0);
        Email.GetInstance().sendEvent(new Event(4, 0, 0, mail));       // Add to Contacts
        // Contacts keeps a new card with the address
        assertTrue(Sim.until(() -> {
            danger.app.DataStore cards = danger.app.DataStore.findDataStore("Contacts:Base");
            for (int i = 0; cards != null && i < cards.getRecordCount(); i++)
                if (new String(cards.getRecordData(i), java.nio.charset.StandardCharsets.UTF_8).contains(from))
                    return true;
            return false;
        }));
    }

    /** Turns the wheel until the focus is in v. */
    static void focus(danger.ui.View v) throws Exception {
        for (int i = 0; i < 15 && !v.isFocused(); i++) {
            Sim.key(KeyEvent.VK_PAGE_DOWN);
            Thread.sleep(100);
        }
        assertTrue(Sim.until(() -> v.isFocused()));
    }

    @Test
    public void t08_addAnOutsideAccount() throws Exception {
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> Email.GetInstance().getFrontWindow() == browser()));
        Email.GetInstance().sendEvent(new Event(32771));               // Settings: Accounts
        assertTrue(Sim.until(() -> Email.GetInstance().getFrontWindow() instanceof AccountsWindow));
        AccountsWindow accounts = (AccountsWindow)Email.GetInstance().getFrontWindow();
        accounts.sendEvent(new Event(accounts, AccountsWindow.CMD_ADD_ENTRY));   // New Account
        assertTrue(Sim.until(() -> Email.GetInstance().getFrontWindow() instanceof ProfileEditWindow));
        ProfileEditWindow w = (ProfileEditWindow)Email.GetInstance().getFrontWindow();
        // Done with no server, user or password: refused
        w.sendEvent(new Event(w, 32775));
        assertTrue(Sim.until(() -> Email.GetInstance().getFrontWindow() instanceof danger.ui.AlertWindow));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> Email.GetInstance().getFrontWindow() == w));
        focus(w.mView.mServerAddress);
        EmailTest.type("pop.example.com");
        focus(w.mView.mLogin);
        EmailTest.type("ann");
        focus(w.mView.mPassword);
        EmailTest.type("pw");
        assertTrue(Sim.until(() -> w.mView.mPassword.toString().equals("pw")));
        w.sendEvent(new Event(w, 32775));
        // kept in slot 1: the service hands it back as it keeps it, and that copy replaces the edited one
        assertTrue(Sim.until(() -> MailPrefs.GetProfile(1) != null && MailPrefs.GetProfile(1) != w.mProfile
                             && "ann".equals(MailPrefs.GetProfile(1).GetLogin())
                             && "pop.example.com".equals(MailPrefs.GetProfile(1).GetServer())));
        assertTrue(Sim.until(() -> Email.GetInstance().getFrontWindow() == accounts && accounts.mView.NumProfiles() == 2));
    }

    static ReadWindow read() {
        Object w = Email.GetInstance().getFrontWindow();
        return w instanceof ReadWindow ? (ReadWindow)w : null;
    }

    /** Turns the wheel in the folder list until o (a folder or a message) is selected. */
    static void select(Object o) throws Exception {
        MailFolderView v = browser().mFolderView;
        for (int i = 0; i < 40 && v.getSelection() != o; i++) {
            Sim.key(i < 15 ? KeyEvent.VK_PAGE_DOWN : KeyEvent.VK_PAGE_UP);
            Thread.sleep(20);
        }
        assertTrue(Sim.until(() -> v.getSelection() == o));
    }
}
