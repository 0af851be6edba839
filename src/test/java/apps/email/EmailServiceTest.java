/*
 * Drives the Email app against the gateway that Sim.service returns. The gateway gets an account
 * and a photo folder before the device boots and signs in. JUnit runs the tests in name order on
 * one shared app, and many of them rely on what earlier ones left behind: t02 replies from the
 * read window t01 opened, t04 and t09 take the Inbox's first message, and t10b reads the mail t10
 * delivered. Mail arrives in one of two ways: composed and sent to the account's own address, or
 * handed to the gateway as MIME text through deliver. The helpers find folders, messages and the
 * front window, returning null when it is not of the expected kind, so that Sim.until can poll
 * them.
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

/** Email signed in to the service stand-in as tester. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EmailServiceTest {
    /**
     * Kept for adding the account, delivering mail, giving the mail domain, pointing at the photos
     * and running the nightly job.
     */
    static service.Gateway sGateway;

    @BeforeClass
    public static void boot() throws Exception {
        sGateway = Sim.service();
        // The account and the photos are set up before Sim.boot, so they are in place when the
        // device starts and signs in.
        sGateway.addAccount("tester", "secret", "Tess", "Ter");     // the names Registration would keep
        // a picture of the camera, in the device's gallery and in the service's copy of it
        java.io.File photos = new java.io.File("photos");
        photos.mkdirs();
        // A new BufferedImage is zero-filled, so the 160 by 120 JPEG is black. t03a checks for
        // those black pixels in the thumbnail.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(160, 120, java.awt.image.BufferedImage.TYPE_INT_RGB),
                                    "jpg", new java.io.File(photos, "snap.jpg"));
        // The gateway reads the gallery's pictures from this directory.
        sGateway.mPhotos = photos;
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

    /** A MIME message from outside for tester: text, then a part per {type, name, body}. */
    static String mime(String subject, String text, String[]... parts) {
        // The lines end in CRLF and the boundary is "b". The text part always comes first, and
        // each extra array adds a part with type p[0], attachment file name p[1] and body p[2]. So
        // mime("Card", text, card, tune) has three parts, which matches t10's attachment count of
        // 3.
        String m = "From: Dana <dana@outside.example>\r\nTo: tester@sim.example\r\nSubject: " + subject
            + "\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=b\r\n\r\n--b\r\n"
            + "Content-Type: text/plain\r\n\r\n" + text + "\r\n";
        for (String[] p : parts)
            m += "--b\r\nContent-Type: " + p[0] + "\r\nContent-Disposition: attachment; filename=" + p[1]
                + "\r\n\r\n" + p[2] + "\r\n";
        return m + "--b--\r\n";
    }

    static MailBody inbox(String subject) {
        // Returns the first message with exactly this subject, or null while none has arrived, so
        // callers poll it.
        for (Object o : folder("Inbox").getItems())
            if (((MailBody)o).GetSubject().equals(subject))
                return (MailBody)o;
        return null;
    }

    static String deliver(String mime) throws Exception {
        // The text is sent as UTF-8 bytes. The tests treat a null result as accepted and a
        // non-null one as the refusal text, which t11 reads.
        return sGateway.mail("tester", new java.io.ByteArrayInputStream(mime.getBytes("UTF-8")));
    }

    static BrowseWindow browser() {
        // This is null before the app has an instance, because boot polls it while Email is still
        // starting.
        return Email.GetInstance() == null ? null : Email.GetInstance().mBrowseWindow;
    }

    static MailFolder folder(String name) {
        // The result is null for a name the folder view doesn't have, which t03 uses to see a
        // folder gone.
        return (MailFolder)Email.GetInstance().GetFolderView().getFolder(name);
    }

    static ComposeWindow compose() {
        Object w = Email.GetInstance().getFrontWindow();
        return w instanceof ComposeWindow ? (ComposeWindow)w : null;
    }

    @Test
    public void t01_sendToOneselfAndReadIt() throws Exception {
        // Menu+N opens a compose window, and EmailTest.next moves to the next field.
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
        // The body is read only after FullyRead, once the whole message has come down.
        assertTrue(Sim.until(() -> mail.FullyRead()));
        assertEquals("Hi me", mail.GetBody());

        // read it: the Inbox opened with the wheel, the message clicked
        select(folder("Inbox"));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> folder("Inbox").isOpen()));
        // Once the folder is open, its messages can be selected, and End opens the selected one.
        select(mail);
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> read() != null && read().mMail == mail));
        // Opening the message in the reader clears its unread mark.
        assertTrue(Sim.until(() -> !mail.IsUnread()));
    }

    /** The read window's header labels stand level with their lines ("Date" beside the date). */
    @Test
    public void t01a_theHeaderLabelsStandBesideTheirLines() throws Exception {
        // This test uses the read window that t01 left in front.
        ReadView v = read().mView;
        int labels = 0;
        // The loop stops at the first index whose next child is null, so every adjacent pair of
        // children is examined. Each label followed by its text box must share that box's top
        // edge. The label's text is the failure message.
        for (int i = 0; v.getChildAt(i + 1) != null; i++)
            if (v.getChildAt(i) instanceof danger.ui.StaticText && v.getChildAt(i + 1) instanceof danger.ui.StaticTextBox) {
                assertEquals(((danger.ui.StaticText)v.getChildAt(i)).getText(), v.getChildAt(i + 1).getTop(), v.getChildAt(i).getTop());
                labels++;
            }
        assertTrue(labels >= 2);
    }

    @Test
    public void t02_reply() throws Exception {
        // The reply is made from the read window that t01a leaves in front.
        MailBody original = read().mMail;
        EmailTest.shortcut(KeyEvent.VK_R, 'r');
        assertTrue(Sim.until(() -> compose() != null));
        ComposeWindow w = compose();
        assertEquals("tester@" + sGateway.mailDomain(), w.GetToFields()[0].GetAddress());
        assertEquals("Re: Hello", w.GetSubject());
        EmailTest.shortcut(KeyEvent.VK_M, 'm');
        assertTrue(Sim.until(() -> folder("Inbox").size() == 2));
        // The order of the two Inbox messages isn't assumed, so the reply is whichever one isn't
        // the original.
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
        // A non-null menu highlight means the submenu is showing.
        assertTrue(Sim.until(() -> danger.ui.Peek.menuHilite(Email.GetInstance().getFrontWindow()) != null));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> read() != null && read().mMail == shown));
    }

    /**
     * Shift+Right (to the next unread, and none is) with Shift held, then with a one-shot Shift:
     * the arrows that follow are plain again.
     */
    @Test
    public void t02ba_afterShiftAndAnArrowTheArrowsArePlain() throws Exception {
        MailBody shown = read().mMail;
        // Every Inbox message has been read, so a Shift+arrow to the next unread has nowhere to
        // go.
        for (Object o : folder("Inbox").getItems())
            assertTrue(!((MailBody)o).IsUnread());
        boolean next = Email.GetInstance().ShouldEnableNextMessageMenuItem();
        int arrow = next ? KeyEvent.VK_RIGHT : KeyEvent.VK_LEFT, back = next ? KeyEvent.VK_LEFT : KeyEvent.VK_RIGHT;
        // Shift is held down through the shifted arrow and released. The plain arrow after it must
        // then move to another message, which shows that Shift did not stay in effect.
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED, KeyEvent.SHIFT_DOWN_MASK);
        Sim.key(arrow, KeyEvent.CHAR_UNDEFINED, KeyEvent.SHIFT_DOWN_MASK);
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED, 0);
        Sim.key(arrow);
        assertTrue(Sim.until(() -> read() != null && read().mMail != shown));
        // A press and release of Shift alone gives a one-shot Shift. After two back arrows the
        // shown message is expected again, which holds when the shifted one moves nowhere and the
        // plain one moves one step.
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED, KeyEvent.SHIFT_DOWN_MASK);
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED, 0);
        Sim.key(back);
        Sim.key(back);
        assertTrue(Sim.until(() -> read() != null && read().mMail == shown));
    }

    @Test
    public void t02c_aLinkInTheReadWindowOpensTheBrowserOrThePhone() throws Exception {
        assertEquals(null, deliver(mime("Links", "See http://127.0.0.1/a.html or call 555-0002")));
        assertTrue(Sim.until(() -> inbox("Links") != null && inbox("Links").FullyRead()));
        // Pass 0 follows the web link into the browser app. Pass 1 first moves the focus to the
        // phone number and follows it into the telephone app.
        for (int link = 0; link < 2; link++) {
            for (int i = 0; i < 3 && Email.GetInstance().getFrontWindow() != browser(); i++) {
                Sim.key(KeyEvent.VK_HOME);
                Sim.until(() -> Email.GetInstance().getFrontWindow() == browser());
            }
            select(inbox("Links"));
            Sim.key(KeyEvent.VK_END);
            assertTrue(Sim.until(() -> read() != null && read().mMail == inbox("Links")));
            // the first link has the focus; the wheel moves to the next
            if (link == 1)
                Sim.key(KeyEvent.VK_PAGE_DOWN);
            Sim.key(KeyEvent.VK_END);
            Bundle app = Bundle.findByName(link == 0 ? "apps.browser" : "apps.telephone");
            assertTrue(Sim.until(() -> Registrar.currentBundle() == app));
            // the app has opened the link (its queue has run past it) and is in front
            boolean[] opened = { false };
            // The event is queued on the other app with a listener that sets the flag. The flag is
            // held in a one-element array because an inner class can only capture effectively
            // final locals.
            app.sysSendEvent(new Event(new danger.app.Listener() {
                public boolean receiveEvent(Event e) { opened[0] = true; return true; }
            }, 1));
            assertTrue(Sim.until(() -> opened[0] && Registrar.currentBundle() == app && Sim.takesKeys(app)));
            // The launcher's chooser is shown and Email is opened again from the ring, ready for
            // the next pass or test.
            Registrar.showChooser();
            Sim.openFromRing("apps.email");
            assertTrue(Sim.until(() -> Registrar.currentBundle() == Bundle.findByName("apps.email")));
        }
    }

    @Test
    public void t03_createRenameAndDiscardAFolder() throws Exception {
        if (Email.GetInstance().getFrontWindow() != browser())
            Sim.key(KeyEvent.VK_HOME);  // back to the folder list (Back there goes to the launcher)
        assertTrue(Sim.until(() -> Email.GetInstance().getFrontWindow() == browser()));
        browser().sendEvent(new Event(browser(), BrowseWindow.CMD_NEW_FOLDER));
        assertTrue(Sim.until(() -> Email.GetInstance().getFrontWindow() instanceof AddDialog));
        // The check that follows expects the folder "Work", without the slash.
        EmailTest.type("Work/");        // a slash is no folder-name character
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> folder("Work") != null));
        // a second folder of the name is refused before it reaches the service
        browser().sendEvent(new Event(1, 0, 1, "work"));
        assertTrue(Sim.until(() -> Email.GetInstance().getFrontWindow() instanceof danger.ui.AlertWindow));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);

        browser().sendEvent(new Event(browser(), BrowseWindow.CMD_RENAME_FOLDER, 0, 0, folder("Work")));
        assertTrue(Sim.until(() -> Email.GetInstance().getFrontWindow() instanceof EditDialog));
        // Four backspaces erase the four letters of "Work" before the new name is typed.
        for (int i = 0; i < 4; i++)
            Sim.key(KeyEvent.VK_BACK_SPACE, '\b', 0);
        EmailTest.type("Projects");
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> folder("Projects") != null && folder("Work") == null));

        MailFolder projects = folder("Projects");
        // Discarding a folder asks first, and Enter confirms.
        browser().sendEvent(new Event(browser(), BrowseWindow.CMD_ASK_DISCARD_FOLDER, 0, 0, projects));
        assertTrue(Sim.until(() -> Email.GetInstance().getFrontWindow() instanceof danger.ui.AlertWindow));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> folder("Projects") == null));
    }

    @Test
    public void t03a_aPhotoGoesByReference() throws Exception {
        EmailTest.shortcut(KeyEvent.VK_N, 'n');
        assertTrue(Sim.until(() -> compose() != null));
        ComposeWindow w = compose();
        EmailTest.type("tester@" + sGateway.mailDomain());
        EmailTest.next(w);
        EmailTest.type("Snap");
        assertTrue(Sim.until(() -> w.GetSubject().equals("Snap")));
        EmailTest.shortcut(KeyEvent.VK_P, 'p');        // Attach Photo: the gallery's picture picked
        assertTrue(Sim.until(() -> w.mPhotoPicker != null && w.mPhotoPicker.isVisible()));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> w.GetAttachments().size() == 1));
        // its thumbnail (34 by 24) shows the black picture scaled down, across it
        int black = danger.ui.Screen.isColor() ? 0 : 15;
        assertTrue(Sim.until(() -> {
            for (danger.ui.ImageView v : danger.ui.Peek.find(w, danger.ui.ImageView.class)) {
                danger.ui.Bitmap b = danger.ui.Peek.image(v);
                // The thumbnail must be 34 by 24, and it is sampled near two opposite corners, 2
                // pixels in from each edge ((2, 2) and (31, 21)). This shows that the picture is
                // scaled across the whole thumbnail.
                if (b != null && b.getWidth() == 34 && b.getHeight() == 24 && b.getPoint(2, 2) == black && b.getPoint(31, 21) == black)
                    return true;
            }
            return false;
        }));
        EmailTest.shortcut(KeyEvent.VK_M, 'm');
        assertTrue(Sim.until(() -> inbox("Snap") != null && inbox("Snap").FullyRead()));
        MailBody mail = inbox("Snap");
        // The text body counts as attachment 0, so the photo is attachment 1, with its file name
        // and JPEG type.
        assertEquals(2, mail.NumAttachments());
        assertEquals("snap.jpg", mail.GetAttachmentName(1));
        assertEquals("image/jpeg", mail.GetAttachmentOriginalType(1));
    }

    @Test
    public void t04_discardToTrashThenDelete() throws Exception {
        // The Inbox's first message is whatever the earlier tests left there.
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
        // The alert's text names the failed mail by its subject.
        assertTrue(danger.ui.Peek.alertText((danger.ui.AlertWindow)Email.GetInstance().getFrontWindow()).contains("Lost"));
        Sim.key(KeyEvent.VK_HOME);
        // the Sent list shows whom it went to
        java.lang.reflect.Method column = MailFolderView.class.getDeclaredMethod("GetAddressString", MailBody.class);
        column.setAccessible(true);
        for (Object o : folder("Sent").getItems())
            if (((MailBody)o).GetSubject().equals("Lost"))
                assertEquals("nobody@example.com", column.invoke(browser().mFolderView, o));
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
        // The loop doesn't stop early, so the last message titled "Hello" is the one forwarded.
        for (Object o : folder("Inbox").getItems())
            if (((MailBody)o).GetSubject().equals("Hello"))
                hello = (MailBody)o;
        // Event type 7 with the message starts a forward of it.
        Email.GetInstance().sendEvent(new Event(7, 0, 0, hello));      // Forward
        assertTrue(Sim.until(() -> compose() != null));
        ComposeWindow w = compose();
        assertEquals("Fw: Hello", w.GetSubject());
        EmailTest.type("tester@" + sGateway.mailDomain());
        // The Inbox size is taken before sending, so the forward's arrival shows as exactly one
        // more message.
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
        // The sender's address is the text looked for in Contacts' stored cards.
        String from = mail.GetFromAddress(0);
        // Event type 4 with the message asks Contacts to keep its sender.
        Email.GetInstance().sendEvent(new Event(4, 0, 0, mail));       // Add to Contacts
        // Contacts keeps a new card with the address
        assertTrue(Sim.until(() -> {
            // Each record of the Contacts:Base store is decoded as UTF-8 and searched for the
            // address. A missing store counts as no match.
            danger.app.DataStore cards = danger.app.DataStore.findDataStore("Contacts:Base");
            for (int i = 0; cards != null && i < cards.getRecordCount(); i++)
                if (new String(cards.getRecordData(i), java.nio.charset.StandardCharsets.UTF_8).contains(from))
                    return true;
            return false;
        }));
    }

    @Test
    public void t07b_addToContactsInTheReaderTakesTheSenderNotALinkOutOfSight() throws Exception {
        String quoted = "";
        // Thirty quoted lines push the quoted address far below the part of the message in view.
        for (int i = 0; i < 30; i++)
            quoted += "> line " + i + "\r\n";
        assertEquals(null, deliver(mime("Quote", "Fine.\r\n" + quoted + "> mail quoted@other.example")
                                   .replace("Dana <dana@", "Erin <erin@")));
        assertTrue(Sim.until(() -> inbox("Quote") != null && inbox("Quote").FullyRead()));
        // Email is brought back if another app, such as Contacts, is in front.
        if (Registrar.currentBundle() != Bundle.findByName("apps.email")) {
            Registrar.showChooser();
            Sim.openFromRing("apps.email");
        }
        // Each Back press waits only until the front window changes, for at most five presses,
        // until the folder list is in front.
        for (int i = 0; i < 5 && Email.GetInstance().getFrontWindow() != browser(); i++) {
            Object was = Email.GetInstance().getFrontWindow();
            Sim.key(KeyEvent.VK_HOME);
            Sim.until(() -> Email.GetInstance().getFrontWindow() != was);
        }
        if (!folder("Inbox").isOpen()) {
            select(folder("Inbox"));
            Sim.key(KeyEvent.VK_END);
            assertTrue(Sim.until(() -> folder("Inbox").isOpen()));
        }
        select(inbox("Quote"));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> read() != null && read().mMail == inbox("Quote")));
        // the quoted address's link, far below, has the focus but is not in sight
        EmailTest.shortcut(KeyEvent.VK_AT, '@');
        assertTrue(Sim.until(() -> cards().contains("erin@outside.example")));
        assertTrue(!cards().contains("quoted@other.example"));
    }

    /** What Contacts keeps, its cards run together. */
    static String cards() {
        // Concatenates the UTF-8 text of every Contacts:Base record, and gives an empty string
        // when the store does not exist.
        String all = "";
        danger.app.DataStore cards = danger.app.DataStore.findDataStore("Contacts:Base");
        for (int i = 0; cards != null && i < cards.getRecordCount(); i++)
            all += new String(cards.getRecordData(i), java.nio.charset.StandardCharsets.UTF_8);
        return all;
    }

    @Test
    public void t10_outsideMailWithLinksACardAndATune() throws Exception {
        String card = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Outside;Dana\r\nTEL;CELL:5550009\r\nEND:VCARD";
        assertEquals(null, deliver(mime("Card", "See http://127.0.0.1/a.html, call 555-0002 or mail dana@outside.example",
                                        new String[] { "text/x-vcard", "dana.vcf", card },
                                        new String[] { "audio/midi", "tune.mid", "MThd" })));
        assertTrue(Sim.until(() -> inbox("Card") != null && inbox("Card").FullyRead()));
        MailBody mail = inbox("Card");
        assertEquals("Dana", mail.GetFromName(0));
        // the links found in the text, as the reader offers them
        assertEquals(3, mail.NumLinks());
        assertEquals("http://127.0.0.1/a.html", mail.GetLink(0));
        assertEquals("phone:5550002", mail.GetLink(1));
        assertEquals("mailto:dana@outside.example", mail.GetLink(2));
        assertEquals(3, mail.NumAttachments());     // the text, the card, the tune
        assertEquals("audio/midi", mail.GetAttachmentOriginalType(2));
        // the card goes to Contacts
        Attachment vcard = Attachment.Clone(mail, 1);
        assertTrue(vcard.isVCard());
        // Event type 52 with the attachment hands the card to Contacts. The wait then looks for
        // the card's phone number in the store.
        Email.GetInstance().sendEvent(new Event(52, 0, 0, vcard));
        assertTrue(Sim.until(() -> {
            danger.app.DataStore cards = danger.app.DataStore.findDataStore("Contacts:Base");
            for (int i = 0; cards != null && i < cards.getRecordCount(); i++)
                if (new String(cards.getRecordData(i), java.nio.charset.StandardCharsets.UTF_8).contains("5550009"))
                    return true;
            return false;
        }));
        // and shows it in front, which it does after storing it
        assertTrue(Sim.until(() -> Sim.takesKeys(Bundle.findByName("apps.contacts"))));
    }

    @Test
    public void t10b_aTuneAddedAsARingToneIsKept() throws Exception {
        // This uses the mail that t10 delivered.
        MailBody mail = inbox("Card");
        if (Registrar.currentBundle() != Bundle.findByName("apps.email")) {     // Contacts took the card
            Registrar.showChooser();
            Sim.openFromRing("apps.email");
        }
        assertTrue(Sim.until(() -> Registrar.currentBundle() == Bundle.findByName("apps.email")));
        Email.GetInstance().sendEvent(new Event(1, 0, 0, mail));        // Read
        assertTrue(Sim.until(() -> read() != null && read().mMail == mail));
        // the tune's Add Ring Tone button
        danger.ui.Button add = null;
        // The reader's buttons are searched by title, and the last one titled "Add Ring Tone" is
        // kept.
        for (danger.ui.Button b : danger.ui.Peek.find(read(), danger.ui.Button.class))
            if ("Add Ring Tone".equals(b.getTitle()))
                add = b;
        assertNotNull(add);
        add.sendEvent();
        // kept in the device's store of added tones, which a power-off keeps
        assertTrue(Sim.until(() -> {
            // The ToneGallery store must hold exactly one record, which names the tune's file.
            danger.app.DataStore tones = danger.app.DataStore.findDataStore("ToneGallery");
            return tones != null && tones.getRecordCount() == 1
                && new String(tones.getRecordData(0), java.nio.charset.StandardCharsets.UTF_8).contains("tune.mid");
        }));
    }

    @Test
    public void t10c_replyAllLeavesOutTheUsersOwnAddress() throws Exception {
        // A plain message, not MIME, sent to the account's own address and one other, with one
        // more in Cc.
        assertEquals(null, deliver("From: Dana <dana@outside.example>\r\nTo: tester@sim.example, eve@outside.example\r\n"
                                   + "Cc: fay@outside.example\r\nSubject: Lunch\r\n\r\nNoon?\r\n"));
        assertTrue(Sim.until(() -> inbox("Lunch") != null && inbox("Lunch").FullyRead()));
        Email.GetInstance().sendEvent(new Event(6, 0, 0, inbox("Lunch")));      // Reply All
        assertTrue(Sim.until(() -> compose() != null && compose().GetSubject().equals("Re: Lunch")));
        ComposeWindow w = compose();
        java.util.List<String> to = new java.util.ArrayList<>();
        for (Recipient r : w.GetToFields())
            to.add(r.GetAddress());
        for (Recipient r : w.GetCCFields())
            to.add(r.GetAddress());
        // The To and Cc fields are merged and sorted, so the check doesn't depend on which field
        // holds which address. The account's own address must not be among them.
        java.util.Collections.sort(to);
        assertEquals("[dana@outside.example, eve@outside.example, fay@outside.example]", to.toString());
        // Event type 18 discards the compose window, so no reply is sent.
        w.sendEvent(new Event(w, 18));      // Discard
    }

    @Test
    public void t10ca_aReplyGoesToTheReplyToAddresses() throws Exception {
        assertEquals(null, deliver("From: Dana <dana@outside.example>\r\nReply-To: gus@outside.example, hal@outside.example\r\n"
                                   + "To: tester@sim.example\r\nSubject: Party\r\n\r\nWho comes?\r\n"));
        assertTrue(Sim.until(() -> inbox("Party") != null && inbox("Party").FullyRead()));
        Email.GetInstance().sendEvent(new Event(5, 0, 0, inbox("Party")));      // Reply
        assertTrue(Sim.until(() -> compose() != null && compose().GetSubject().equals("Re: Party")));
        ComposeWindow w = compose();
        java.util.List<String> to = new java.util.ArrayList<>();
        for (Recipient r : w.GetToFields())
            to.add(r.GetAddress());
        // The reply goes to both Reply-To addresses, in their order, and not to the From address.
        assertEquals("[gus@outside.example, hal@outside.example]", to.toString());
        w.sendEvent(new Event(w, 18));      // Discard
    }

    /** With an empty subject, what follows the Subject label starts below it, with an attachment and without. */
    @Test
    public void t10d_anEmptySubjectKeepsItsLine() throws Exception {
        // Both mails have an empty subject: the first has an attachment and the second is plain.
        assertEquals(null, deliver(mime("", "with a file", new String[] { "text/plain", "list.txt", "eggs" })));
        assertEquals(null, deliver("From: Dana <dana@outside.example>\r\nTo: tester@sim.example\r\nSubject: \r\n\r\nplain\r\n"));
        java.util.List<MailBody> mails = new java.util.ArrayList<>();
        // The list is cleared on every poll, so matches from earlier polls don't pile up.
        assertTrue(Sim.until(() -> {
            mails.clear();
            for (Object o : folder("Inbox").getItems())
                if (((MailBody)o).GetSubject().isEmpty() && ((MailBody)o).FullyRead())
                    mails.add((MailBody)o);
            return mails.size() == 2;
        }));
        for (MailBody mail : mails) {
            Email.GetInstance().sendEvent(new Event(1, 0, 0, mail));        // Read
            assertTrue(Sim.until(() -> read() != null && read().mMail == mail));
            ReadView v = read().mView;
            int i = 0;
            // Scans for the static text equal to the app's string 111, the label whose neighbours
            // are checked.
            while (i < v.childCount() && !(v.getChildAt(i) instanceof danger.ui.StaticText
                     && Email.GetInstance().getString(111).equals(((danger.ui.StaticText)v.getChildAt(i)).getText())))
                i++;
            assertTrue(i < v.childCount());
            int below = v.getChildAt(i).getBottom();
            // i += 2 skips the label and the child right after it. Every later child must start at
            // or below the label's bottom edge.
            for (i += 2; i < v.childCount(); i++)
                assertTrue(v.getChildAt(i).toString(), v.getChildAt(i).getTop() >= below);
            // Back closes the read window before the next mail is read.
            Sim.key(KeyEvent.VK_HOME);
            assertTrue(Sim.until(() -> read() == null));
        }
    }

    @Test
    public void t11_mailTheSettingsRefuseIsNotDelivered() throws Exception {
        // The settings are cloned so they are edited apart from the current ones until
        // SetGeneralMailInfo installs them.
        GeneralMailInfo info = MailPrefs.GetGeneralMailInfo().Clone();
        info.RejectsPDF(true);
        info.BytesMenuSelection(0);         // larger than 100 KB
        MailPrefs.SetGeneralMailInfo(info, true);
        String pdf = mime("Pdf", "a report", new String[] { "application/pdf", "r.pdf", "%PDF-1.4" });
        // The PDF mail is delivered again and again until the gateway refuses it, since the
        // refusal depends on the settings just set. An exception counts as not yet refused.
        assertTrue(Sim.until(() -> {
            try {
                return deliver(pdf) != null;
            } catch (Exception e) {
                return false;
            }
        }));
        // 120 KB of text is over the 100 KB limit, so the refusal text names that limit.
        assertTrue(deliver(mime("Big", "x".repeat(120 * 1024))).contains("larger than 100 KB"));
        assertEquals(null, deliver(mime("Small", "fine")));
        assertTrue(Sim.until(() -> inbox("Small") != null));
        assertEquals(null, inbox("Big"));
        // PDFs are allowed again and the size choice is set to -1, so later tests' mail is not
        // filtered.
        info = MailPrefs.GetGeneralMailInfo().Clone();
        info.RejectsPDF(false);
        info.BytesMenuSelection(-1);
        MailPrefs.SetGeneralMailInfo(info, true);
    }

    @Test
    public void t12_theTrashIsEmptiedAtNight() throws Exception {
        MailBody mail = inbox("Small");
        // Event type 8 with the message discards it to the Trash.
        Email.GetInstance().sendEvent(new Event(8, 0, 0, mail));       // Discard: to the Trash
        assertTrue(Sim.until(() -> mail.mFolder == folder("Trash") && mail.GetCurrentIndex() > 0));
        // Emptying the Trash automatically is turned on before the gateway's nightly job runs.
        MailPrefs.SetAutoEmptyTrash(true, true);
        assertTrue(Sim.until(() -> {
            try {
                // The nightly job is run again on each poll until the Trash reads empty. An
                // IOException counts as not yet.
                sGateway.mMail.nightly();
            } catch (java.io.IOException e) {
                return false;
            }
            return folder("Trash").size() == 0;
        }));
    }

    @Test
    public void t13_theAccountsNamesComeAtSignIn() throws Exception {
        // These are the first and last names given to addAccount at boot.
        assertEquals("Tess", danger.system.Settings.getUserFirstName());
        assertEquals("Ter", danger.system.Settings.getUserLastName());
    }

    @Test
    public void t14_anotherDeviceGetsTheFoldersAndKeepsThemAcrossARestart() throws Exception {
        // A second device gets its own settings directory and a client id of its own.
        java.io.File dir = Sim.tempDir();
        Sim.settings(dir);
        java.nio.file.Files.writeString(new java.io.File(dir, "clientid").toPath(), "second\n");
        // a new device of the account is told of its folders, the empty ones too
        String out = Sim.child(dir, "email", "Trash", "esc");
        assertTrue(out, out.contains("folders=[Drafts, Inbox, Sent, Trash]"));
        // started again with the mail it keeps, it still has them all (E18's storage check reads the Trash)
        out = Sim.child(dir, "email", "Trash");
        assertTrue(out, out.contains("folders=[Drafts, Inbox, Sent, Trash]"));
    }

    /** E1: mail to the user's address typed in capitals comes to the Inbox with its new-mail alert, at once. */
    @Test
    public void t15_mailToTheAddressInCapitalsComesAtOnce() throws Exception {
        for (int i = 0; i < 3 && Email.GetInstance().getFrontWindow() != browser(); i++) {
            Sim.key(KeyEvent.VK_HOME);
            Sim.until(() -> Email.GetInstance().getFrontWindow() == browser());
        }
        EmailTest.shortcut(KeyEvent.VK_N, 'n');
        assertTrue(Sim.until(() -> compose() != null));
        ComposeWindow w = compose();
        // The account's address is typed all in capitals, domain included.
        EmailTest.type("TESTER@" + sGateway.mailDomain().toUpperCase());
        EmailTest.next(w);
        EmailTest.type("Shouted");
        assertTrue(Sim.until(() -> w.GetSubject().equals("Shouted")));
        EmailTest.shortcut(KeyEvent.VK_M, 'm');
        assertTrue(Sim.until(() -> inbox("Shouted") != null));
    }

    /** Turns the wheel until the focus is in v. */
    static void focus(danger.ui.View v) throws Exception {
        // Turns the wheel at most 15 times, 100 ms apart, and then asserts that the view has the
        // focus.
        for (int i = 0; i < 15 && !v.isFocused(); i++) {
            Sim.key(KeyEvent.VK_PAGE_DOWN);
            Thread.sleep(100);
        }
        assertTrue(Sim.until(() -> v.isFocused()));
    }

    @Test
    public void t08_addAnOutsideAccount() throws Exception {
        if (Email.GetInstance().getFrontWindow() != browser())
            Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> Email.GetInstance().getFrontWindow() == browser()));
        // Event 32771 opens the accounts settings.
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
        // Each field gets the focus before it is typed into, because typing goes to the focused
        // field.
        focus(w.mView.mServerAddress);
        EmailTest.type("pop.example.com");
        focus(w.mView.mLogin);
        EmailTest.type("ann");
        focus(w.mView.mPassword);
        EmailTest.type("pw");
        assertTrue(Sim.until(() -> w.mView.mPassword.toString().equals("pw")));
        // Done again, now with a server, login and password filled in.
        w.sendEvent(new Event(w, 32775));
        // kept in slot 1: the service hands it back as it keeps it, and that copy replaces the edited one
        assertTrue(Sim.until(() -> MailPrefs.GetProfile(1) != null && MailPrefs.GetProfile(1) != w.mProfile
                             && "ann".equals(MailPrefs.GetProfile(1).GetLogin())
                             && "pop.example.com".equals(MailPrefs.GetProfile(1).GetServer())));
        // The list now shows two profiles, the account already in slot 0 and the new one.
        assertTrue(Sim.until(() -> Email.GetInstance().getFrontWindow() == accounts && accounts.mView.NumProfiles() == 2));
    }

    static ReadWindow read() {
        // The result is null unless a read window is in front, so polls can wait for one.
        Object w = Email.GetInstance().getFrontWindow();
        return w instanceof ReadWindow ? (ReadWindow)w : null;
    }

    /** Turns the wheel in the folder list until o (a folder or a message) is selected. */
    static void select(Object o) throws Exception {
        MailFolderView v = browser().mFolderView;
        // Sim.wheelTo turns the wheel until the view's selection is o, and its result is asserted.
        assertTrue(Sim.wheelTo(() -> v.getSelection(), o));
    }
}
