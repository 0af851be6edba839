package apps.contacts;

import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.ui.Button;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** K4: items added to a new card through the card's Add buttons. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactItemsTest {
    @BeforeClass
    public static void boot() throws Exception {
        ContactsTest.boot();
    }

    static danger.ui.Window front() { return Contacts.mMe.getFrontWindow(); }

    @Test
    public void k04_addEachKindOfItemTwice() throws Exception {
        ContactsTest.command(1, 0);
        assertTrue(Sim.until(() -> front() instanceof BaseEditWindow));
        ContactsTest.type("Ann");
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> front() instanceof CardWindow));
        CardWindow card = (CardWindow)front();
        Button[] adds = { card.mPhoneAddButton, card.mEmailAddButton, card.mURLAddButton, card.mAddressAddButton };
        String[] values = { "555123", "ann@example.com", "www.example.com", "1 Main St" };
        for (int k = 0; k < adds.length; k++)
            for (int i = 0; i < 2; i++) {
                adds[k].sendEvent();
                assertTrue(Sim.until(() -> front() instanceof ItemEditWindow));
                ContactsTest.type(values[k] + i);
                if (k == 3)
                    Sim.key(KeyEvent.VK_DOWN);  // from the street to the city, where Enter is Done
                Sim.key(KeyEvent.VK_ENTER, '\n', 0);
                assertTrue(Sim.until(() -> front() == card));
            }
        ContactRecord c = card.mContact;
        assertTrue(Sim.until(() -> c.GetPhoneNumberCount() == 2 && c.GetEmailAddressCount() == 2
                             && c.GetURLCount() == 2 && c.GetStreetAddressCount() == 2));
        // the lists push the headings below them down, so no row is drawn over the next heading
        assertTrue(Sim.until(() -> card.mPhoneListView.getBottom() <= card.mEmailAddButton.getParent().getTop()
                             && card.mAddressListView.getBottom() > card.mAddressAddButton.getParent().getBottom()));
    }

    /** The hilite moved in the card's email list, and an email edited, show without another repaint. */
    @Test
    public void k04b_theHiliteAndAnEditedItemShowAtOnce() throws Exception {
        CardWindow card = (CardWindow)front();
        LabelListView emails = card.mEmailListView;
        assertTrue(Sim.wheelTo(() -> card.mBaseView.getFocusedChild(), emails));
        assertTrue(Sim.until(() -> emails.getValue() == 0));
        Sim.key(KeyEvent.VK_DOWN);
        assertTrue(Sim.until(() -> emails.getValue() == 1));
        assertTrue(Sim.shownAsPainted(Contacts.mMe, emails));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> front() instanceof ItemEditWindow));
        for (int i = 0; i < "ann@example.com1".length(); i++)
            Sim.key(KeyEvent.VK_BACK_SPACE, '\b', 0);
        ContactsTest.type("bob@example.com");
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> front() == card && "bob@example.com".equals(card.mContact.mEmailAddresses[1].mAddress)));
        assertTrue(Sim.shownAsPainted(Contacts.mMe, emails));
    }

    /** K1: a note of six lines, on the card reopened, is wheeled to its end in sight, and typed into at its last line. */
    @Test
    public void k04c_aReopenedNoteIsInSightToItsLastLine() throws Exception {
        CardWindow card = newCard("Dora");
        focus(card.mNoteEditText);
        ContactsTest.type("One\ntwo\nthree\nfour\nfive\nsix");
        home();
        CardWindow again = reopen("Dora");
        danger.ui.EditText note = again.mNoteEditText;
        danger.ui.View label = note.getParent();
        java.util.function.BooleanSupplier inSight = () -> note.getBottom() <= label.getHeight()
            && label.getTop() + note.getBottom() <= again.mBaseView.getOriginY() + again.mBaseView.getHeight();
        focus(note);
        for (int i = 0; i < 10; i++)
            Sim.key(KeyEvent.VK_PAGE_DOWN);
        assertTrue(Sim.until(inSight));
        for (int i = 0; i < 5; i++)
            Sim.key(KeyEvent.VK_DOWN);
        for (int i = 0; i < 3; i++)
            Sim.key(KeyEvent.VK_RIGHT);
        ContactsTest.type(" seven");
        assertTrue(Sim.until(() -> note.toString().endsWith("six seven") && note.getCursorLine() == 5 && inSight.getAsBoolean()));
        home();
        assertTrue(Sim.until(() -> record("Dora") != null && "One\ntwo\nthree\nfour\nfive\nsix seven".equals(record("Dora").getString(1, 6))));
    }

    /** Back until the list of contacts is in front (a card left open is saved). */
    static void home() throws Exception {
        for (int i = 0; i < 3 && front() != Contacts.mBrowseWindow; i++) {
            Sim.key(KeyEvent.VK_HOME);
            Sim.until(() -> front() == Contacts.mBrowseWindow);
        }
        assertTrue(Sim.until(() -> front() == Contacts.mBrowseWindow));
    }

    /** Turns the wheel until the focus is in v. */
    static void focus(danger.ui.View v) throws Exception {
        for (int i = 0; i < 12 && !v.isFocused(); i++) {
            Sim.key(KeyEvent.VK_PAGE_DOWN);
            Thread.sleep(100);
        }
        assertTrue(Sim.until(() -> v.isFocused()));
    }

    /** The phone editor's ring tone chosen: its list opened on the tone shown, the wheel turned by steps, clicked. */
    static void chooseTone(ItemEditWindow w, int steps) throws Exception {
        focus(w.mRingPicker);
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> front() != w));
        for (int i = 0; i < Math.abs(steps); i++)
            Sim.key(steps > 0 ? KeyEvent.VK_PAGE_DOWN : KeyEvent.VK_PAGE_UP);
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> front() == w));
    }

    /** New, from the list of contacts, with the first name typed: its card. */
    static CardWindow newCard(String name) throws Exception {
        home();
        ContactsTest.command(1, 0);
        assertTrue(Sim.until(() -> front() instanceof BaseEditWindow));
        ContactsTest.type(name);
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> front() instanceof CardWindow));
        CardWindow card = (CardWindow)front();
        return card;
    }

    /** A new card of the name with the phone number, its ring tone the first of the list after None; saved. */
    static ContactRecord saveWithATone(String name, String number) throws Exception {
        CardWindow card = newCard(name);
        card.mPhoneAddButton.sendEvent();
        assertTrue(Sim.until(() -> front() instanceof ItemEditWindow));
        ContactsTest.type(number);
        chooseTone((ItemEditWindow)front(), 1);
        front().sendEvent(new danger.app.Event(front(), 24));       // Done
        assertTrue(Sim.until(() -> front() == card && card.mContact.GetPhoneNumberCount() == 1
                             && card.mContact.mPhoneNumbers[0].mPhoneRingTone != null));
        home();
        return card.mContact;
    }

    /** The int at row, column of the stored card whose first name is name, or null. */
    static Integer stored(String name, int row, int column) {
        danger.app.DataRecord r = record(name);
        return r == null ? null : r.getInt(row, column);
    }

    /** The stored card of the first name. */
    static danger.app.DataRecord record(String name) {
        danger.app.DataStore cards = danger.app.DataStore.findDataStore("Contacts:Base");
        for (int i = 0; cards != null && i < cards.getRecordCount(); i++) {
            danger.app.DataRecord r = new danger.app.DataRecord(cards.getRecordData(i), 13);
            if (name.equals(r.getString(1, 0)))
                return r;
        }
        return null;
    }

    /** The card of the first name, opened from the list. */
    static CardWindow reopen(String name) throws Exception {
        ContactCacheItem item = null;
        for (Object o : Contacts.mMe.mContacts.toArray())
            if (((ContactCacheItem)o).mDisplayFirstString.equals(name))
                item = (ContactCacheItem)o;
        assertTrue(Sim.wheelTo(() -> ContactsTest.selection(), item));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> front() instanceof CardWindow));
        return (CardWindow)front();
    }

    /** K4: a phone's ring tone set back to None (the list's first item) is stored as no tone. */
    @Test
    public void k04_aRingToneSetBackToNoneIsStoredAsNone() throws Exception {
        ContactRecord bea = saveWithATone("Bea", "5550101");
        assertTrue(Sim.until(() -> stored("Bea", 10, 0) != null && stored("Bea", 10, 0) == bea.mPhoneNumbers[0].mPhoneRingTone.getID()));
        Sim.key(KeyEvent.VK_END);       // the card of the contact selected
        assertTrue(Sim.until(() -> front() instanceof CardWindow));
        CardWindow card = (CardWindow)front();
        card.sendEvent(new danger.app.Event(card, 62, 0, 0, null));     // its phone selected
        assertTrue(Sim.until(() -> front() instanceof ItemEditWindow));
        ItemEditWindow w = (ItemEditWindow)front();
        assertTrue(Sim.until(() -> w.mRingPicker.getRingTone() != null));
        chooseTone(w, -40);
        assertTrue(Sim.until(() -> w.mRingPicker.getRingTone() == null));
        w.sendEvent(new danger.app.Event(w, 24));
        assertTrue(Sim.until(() -> front() == card));
        home();
        assertTrue(Sim.until(() -> Integer.valueOf(0).equals(stored("Bea", 10, 0))));
    }

    /** K3: the birthday's editor edits the date: Up on its first part is a month later, as stored. */
    @Test
    public void k03_theBirthdayIsEditedAsADate() throws Exception {
        CardWindow card = newCard("Cleo");
        card.sendEvent(new danger.app.Event(card, 9));      // Edit Personal Info
        assertTrue(Sim.until(() -> front() instanceof BaseEditWindow && front() != card));
        BaseEditWindow info = (BaseEditWindow)front();
        int month = info.mDateEditor.getDate().getMonth();
        focus(info.mDateCheckBox);
        Sim.key(KeyEvent.VK_END);       // Born checked: the editor can be used
        assertTrue(Sim.until(() -> info.mDateEditor.isEnabled()));
        focus(info.mDateEditor);
        Sim.key(KeyEvent.VK_END);       // opened on its first part
        Sim.key(KeyEvent.VK_UP);
        Sim.key(KeyEvent.VK_END);
        info.sendEvent(new danger.app.Event(info, 24));     // Done
        assertTrue(Sim.until(() -> front() == card));
        home();
        assertTrue(Sim.until(() -> Integer.valueOf(month % 12 + 1).equals(stored("Cleo", 0, 5))));
    }

    /** K3: reopened on the birthday, the date field beside the editor shows it too, and Up on its month is a month on from it. */
    @Test
    public void k03b_theBirthdayReopenedIsInBothDateFields() throws Exception {
        int month = stored("Cleo", 0, 5);
        CardWindow card = reopen("Cleo");
        card.sendEvent(new danger.app.Event(card, 9));      // Edit Personal Info
        assertTrue(Sim.until(() -> front() instanceof BaseEditWindow && front() != card));
        BaseEditWindow info = (BaseEditWindow)front();
        assertTrue(Sim.until(() -> info.mDatePicker.getDate().getMonth() == month));
        focus(info.mDatePicker);
        Sim.key(KeyEvent.VK_END);       // opened on its first part
        Sim.key(KeyEvent.VK_UP);
        Sim.key(KeyEvent.VK_END);
        info.sendEvent(new danger.app.Event(info, 24));     // Done
        assertTrue(Sim.until(() -> front() == card));
        home();
        assertTrue(Sim.until(() -> Integer.valueOf(month % 12 + 1).equals(stored("Cleo", 0, 5))));
    }

    /** Settings, Categories, New: the name typed goes into the name box, and Done adds it. */
    @Test
    public void k13_aNewCategoryTakesTheNameTyped() throws Exception {
        ContactsTest.command(23, 0);
        assertTrue(Sim.until(() -> front() instanceof CategoryEditor));
        CategoryEditor editor = (CategoryEditor)front();
        editor.sendEvent(new danger.app.Event(editor, 1));
        assertTrue(Sim.until(() -> front() instanceof danger.ui.TextInputAlertWindow));
        ContactsTest.type("Work");
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> {
            for (Object o : Contacts.GetCategories().toArray())
                if ("Work".equals(((IDString)o).mString))
                    return true;
            return false;
        }));
    }
}
