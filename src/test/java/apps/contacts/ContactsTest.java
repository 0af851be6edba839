/*
 * Boots the device once, opens Contacts from the launcher's ring and drives it with host keys and
 * with command events sent to the app. JUnit runs the tests in name order, and they all share one
 * app and one contact list, so each test starts from the state the one before it left. For
 * example, k01 leaves three contacts, k06 and k07 discard and then empty one, and k08 discards the
 * last two. Every expected state is polled through Sim.until and asserted on its result, because
 * the app handles keys and events on its own schedule.
 */
package apps.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.app.SettingsDB;
import danger.ui.AlertWindow;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Contacts opened from the launcher's ring and driven with the keys of the host keyboard. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsTest {
    /**
     * The Contacts bundle, looked up once at boot and compared with Registrar.currentBundle to
     * confirm that Contacts is the app in front.
     */
    static Bundle sContacts;

    @BeforeClass
    public static void boot() throws Exception {
        Sim.boot();
        sContacts = Bundle.findByName("apps.contacts");
        Sim.openFromRing("apps.contacts");
        // Every test starts from this state: Contacts is the current bundle, its instance exists
        // and its browse window is in front.
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sContacts && Contacts.mMe != null
                             && Contacts.mMe.getFrontWindow() == Contacts.mBrowseWindow));
    }


    /** The browser's selection, read as the app may be changing its list (null meanwhile). */
    static ContactCacheItem selection() {
        // Callers read this inside Sim.until, so a null result only makes that one check false.
        try {
            return Contacts.mBrowseWindow.currentSelection();
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * The event has no target window, the type given and the data in its fourth argument. The
     * tests use 1 for New and use 11 with -1 or -2 to switch the browser's category, which the k06
     * and k08 waits read back from mCategory.
     */
    static void command(int type, int data) {
        Contacts.mMe.sendEvent(new Event(null, type, 0, data, null));
    }

    static void type(String s) throws Exception {
        // Each character becomes one key event. Its key code comes from getExtendedKeyCodeForChar,
        // the character itself is passed along, and no modifier mask is set.
        for (char c : s.toCharArray())
            Sim.key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
    }

    static String names() {
        StringBuilder b = new StringBuilder();
        // Each display name is followed by a semicolon, so three contacts give, for example,
        // "Charles Babbage;Ada Lovelace;Alan Turing;" with a trailing separator that the
        // assertions include.
        for (Object o : Contacts.mMe.mContacts.toArray())  // a copy: the app may sort meanwhile
            b.append(((ContactCacheItem)o).mDisplayFirstString).append(';');
        return b.toString();
    }

    /** New (1), the name typed into the identity editor (down arrow to the next field), Done, Back. */
    static void addContact(String first, String last) throws Exception {
        // The count is taken before New, so the final wait can require that the list grew by
        // exactly one.
        int n = Contacts.mMe.mContacts.size();
        command(1, 0);
        assertTrue(Sim.until(() -> Contacts.mMe.getFrontWindow() instanceof BaseEditWindow));
        BaseEditWindow editor = (BaseEditWindow)Contacts.mMe.getFrontWindow();
        type(first);
        // Two presses move the focus from the first-name field to the last-name field, as the
        // check on both fields that follows confirms.
        Sim.key(KeyEvent.VK_DOWN);
        Sim.key(KeyEvent.VK_DOWN);
        type(last);
        // Both fields must hold the full typed text before Enter. Otherwise Done could act on
        // names that are only partly typed.
        assertTrue(Sim.until(() -> editor.mLastNameField.toString().equals(last) && editor.mFirstNameField.toString().equals(first)));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> Contacts.mMe.getFrontWindow() instanceof CardWindow));
        // Home acts as Back and takes the card back to the browser.
        Sim.key(KeyEvent.VK_HOME);
        // The names are the failure message, so a wrong count shows which contacts are there.
        assertTrue(names(), Sim.until(() -> Contacts.mMe.mContacts.size() == n + 1
                                      && Contacts.mMe.getFrontWindow() == Contacts.mBrowseWindow));
    }

    @Test
    public void k01_addContactsByName() throws Exception {
        addContact("Ada", "Lovelace");
        addContact("Charles", "Babbage");
        addContact("Alan", "Turing");
        // sorted by last name, A to Z; the record keeps the names
        assertEquals("Charles Babbage;Ada Lovelace;Alan Turing;", names());
        ContactRecord r = Contacts.mMe.GetContact((ContactCacheItem)Contacts.mMe.mContacts.elementAt(1));
        assertEquals("Ada", r.mFirstName);
        assertEquals("Lovelace", r.mLastName);
        // The data store holds one record per saved contact.
        assertEquals(3, Contacts.mMe.mContactsDB.getRecordCount());
    }

    @Test
    public void k02_aContactWithoutANameIsNotSaved() throws Exception {
        command(1, 0);
        assertTrue(Sim.until(() -> Contacts.mMe.getFrontWindow() instanceof BaseEditWindow));
        // Done is pressed with both name fields empty.
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> Contacts.mMe.getFrontWindow() instanceof CardWindow));
        CardWindow card = (CardWindow)Contacts.mMe.getFrontWindow();
        // Touching the contact makes Back raise an alert instead of just closing, as the next wait
        // expects.
        card.mContact.Touch();
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> Contacts.mMe.getFrontWindow() instanceof AlertWindow));
        // Enter dismisses the alert and leaves the card in front.
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> Contacts.mMe.getFrontWindow() == card));
        // Event type 10 on the card returns to the browser without a save, so the count stays at
        // the three from k01.
        card.sendEvent(new Event(card, 10));
        assertTrue(Sim.until(() -> Contacts.mMe.getFrontWindow() == Contacts.mBrowseWindow));
        assertEquals(3, Contacts.mMe.mContacts.size());
    }

    @Test
    public void k03_viewAContact() throws Exception {
        // Two page-ups bring the selection to the top of the list, which is the first contact by
        // last name.
        Sim.key(KeyEvent.VK_PAGE_UP);
        Sim.key(KeyEvent.VK_PAGE_UP);
        assertTrue(Sim.until(() -> selection() == Contacts.mMe.mContacts.elementAt(0)));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> Contacts.mMe.getFrontWindow() instanceof CardWindow));
        CardWindow card = (CardWindow)Contacts.mMe.getFrontWindow();
        assertEquals("Babbage", card.mContact.mLastName);
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> Contacts.mMe.getFrontWindow() == Contacts.mBrowseWindow));
    }

    /** The device's Alt: the host's Alt key pressed and let go alone. */
    static void alt() throws Exception {
        // The press carries ALT_DOWN_MASK and the release carries no mask, with no other key
        // between them.
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_ALT, KeyEvent.CHAR_UNDEFINED, KeyEvent.ALT_DOWN_MASK);
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_ALT, KeyEvent.CHAR_UNDEFINED, 0);
    }

    @Test
    public void k03b_altOnceOrLockedTakesTheArrowsToTheEndsThenOff() throws Exception {
        // This test starts where k03 left the selection, at index 0 of the three contacts.
        assertTrue(Sim.until(() -> selection() == Contacts.mMe.mContacts.elementAt(0)));
        alt();
        Sim.key(KeyEvent.VK_DOWN);
        // The expected indices trace each Alt. After the first and the second Alt, one arrow jumps
        // to the far end of the list (index 2, then index 0). After the third, Down moves one step
        // to index 1 and a plain Up returns to index 0.
        assertTrue(Sim.until(() -> selection() == Contacts.mMe.mContacts.elementAt(2)));
        alt();
        Sim.key(KeyEvent.VK_UP);
        assertTrue(Sim.until(() -> selection() == Contacts.mMe.mContacts.elementAt(0)));
        alt();
        Sim.key(KeyEvent.VK_DOWN);
        assertTrue(Sim.until(() -> selection() == Contacts.mMe.mContacts.elementAt(1)));
        Sim.key(KeyEvent.VK_UP);
        assertTrue(Sim.until(() -> selection() == Contacts.mMe.mContacts.elementAt(0)));
    }

    @Test
    public void k04_sortByFirstNameIsKept() throws Exception {
        command(25, 0);
        // Command 25 orders the list by first name.
        assertTrue(names(), Sim.until(() -> names().equals("Ada Lovelace;Alan Turing;Charles Babbage;")));
        // The choice is stored in the ContactsSettings database under "sorttype", where it reads
        // as 0.
        assertEquals(0, new SettingsDB("ContactsSettings", false).getIntValue("sorttype"));
        // Command 17 gives yet another order, checked exactly.
        command(17, 0);
        assertTrue(names(), Sim.until(() -> names().equals("Alan Turing;Ada Lovelace;Charles Babbage;")));
    }

    @Test
    public void k05_theCategoryScreenCountsEveryContactUnfiledWhenThereAreNoCategories() throws Exception {
        command(23, 0);
        assertTrue(Sim.until(() -> Contacts.mMe.mPrefsWindow != null && Contacts.mMe.mPrefsWindow.mStaticList != null));
        // getUserData returns an Object, so the boxed 3 is compared with equals. All three
        // contacts count as unfiled.
        assertTrue(Sim.until(() -> Integer.valueOf(3).equals(Contacts.mMe.mPrefsWindow.mStaticList.getItem(PrefsWindow.kItemIndex_Unfiled).getUserData())));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> Contacts.mMe.getFrontWindow() == Contacts.mBrowseWindow));
    }

    @Test
    public void k06_discardViewTheTrashAndRetrieve() throws Exception {
        ContactCacheItem item = selection();
        // Backspace discards the selection, which leaves two in the list.
        Sim.key(KeyEvent.VK_BACK_SPACE, '\b', 0);
        assertTrue(Sim.until(() -> Contacts.mMe.mTrash.contains(item) && Contacts.mMe.mContacts.size() == 2 && item.InTrash()));
        // Category -1 shows the trash, and its selection is the discarded item.
        command(11, -1);
        assertTrue(Sim.until(() -> Contacts.mBrowseWindow.mCategory == -1 && selection() == item));
        // Command 12 puts the item back and empties the trash.
        command(12, 0);
        assertTrue(Sim.until(() -> Contacts.mMe.mContacts.contains(item) && Contacts.mMe.mTrash.isEmpty()));
        // Category -2 returns the browser to its normal list, which later tests expect.
        command(11, -2);
        assertTrue(Sim.until(() -> Contacts.mBrowseWindow.mCategory == -2));
    }

    @Test
    public void k07_emptyTheTrash() throws Exception {
        ContactCacheItem item = selection();
        // Command 3 also discards the selection, as the wait on the trash shows.
        command(3, 0);
        assertTrue(Sim.until(() -> Contacts.mMe.mTrash.contains(item)));
        // Command 13 asks first, and Enter confirms, so the record count drops to 2 and the item's
        // id is no longer found.
        command(13, 0);
        assertTrue(Sim.until(() -> Contacts.mMe.getFrontWindow() instanceof AlertWindow));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> Contacts.mMe.mTrash.isEmpty() && Contacts.mMe.mContactsDB.getRecordCount() == 2));
        assertEquals(2, Contacts.mMe.mContacts.size());
        assertNull(Contacts.mMe.FindContactByID(item.mUID));
    }

    /** Two contacts discarded, the lower one first: the trash lists them in the contacts' order. */
    @Test
    public void k08_theTrashIsInTheContactsOrder() throws Exception {
        ContactCacheItem first = (ContactCacheItem)Contacts.mMe.mContacts.elementAt(0);
        ContactCacheItem second = (ContactCacheItem)Contacts.mMe.mContacts.elementAt(1);
        // PageUp then PageDown selects index 1, the lower of the two remaining contacts.
        Sim.key(KeyEvent.VK_PAGE_UP);
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        assertTrue(Sim.until(() -> selection() == second));
        Sim.key(KeyEvent.VK_BACK_SPACE, '\b', 0);
        // Once the lower contact is discarded, the selection moves to the one above it.
        assertTrue(Sim.until(() -> Contacts.mMe.mTrash.contains(second) && selection() == first));
        Sim.key(KeyEvent.VK_BACK_SPACE, '\b', 0);
        assertTrue(Sim.until(() -> Contacts.mMe.mTrash.contains(first) && Contacts.mMe.mContacts.isEmpty()));
        command(11, -1);
        assertTrue(Sim.until(() -> Contacts.mBrowseWindow.mCategory == -1 && Contacts.mBrowseWindow.mDisplayList.size() == 2));
        // The trash lists the contact discarded second ahead of the one discarded first, which
        // keeps the list's order.
        assertTrue(Contacts.mBrowseWindow.mDisplayList.elementAt(0) == first && Contacts.mBrowseWindow.mDisplayList.elementAt(1) == second);
        command(11, -2);
        assertTrue(Sim.until(() -> Contacts.mBrowseWindow.mCategory == -2));
    }
}
