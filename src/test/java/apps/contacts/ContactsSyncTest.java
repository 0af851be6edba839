package apps.contacts;

import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.io.Service;

import java.awt.event.KeyEvent;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/** Contacts kept on the service stand-in: a device signed in as tester, and a second one of tester. */
public class ContactsSyncTest {
    @BeforeClass
    public static void boot() throws Exception {
        Sim.service();
        Sim.boot();
        assertTrue(Sim.until(() -> Service.isLoggedIn()) || Sim.until(() -> Service.isLoggedIn()));
        Sim.openFromRing("apps.contacts");
        assertTrue(Sim.until(() -> Registrar.currentBundle() == Bundle.findByName("apps.contacts") && Contacts.mMe != null
                             && Contacts.mMe.getFrontWindow() == Contacts.mBrowseWindow));
    }

    @Test
    public void aCategoryAndALabelMadeHereAreStoredAndReachAnotherDeviceOfTheUser() throws Exception {
        ContactsTest.command(23, 0);
        assertTrue(Sim.until(() -> Contacts.mMe.mPrefsWindow != null && Contacts.mMe.mPrefsWindow.mCategoryEditor != null));
        Contacts.mMe.mPrefsWindow.sendEvent(new Event(Contacts.mMe.mPrefsWindow, 30, 0, 0, "Chess club"));
        Contacts.mMe.mPrefsWindow.sendEvent(new Event(Contacts.mMe.mPrefsWindow, 33, 0, 0, "Pager"));
        Sim.key(KeyEvent.VK_HOME);
        // kept once the service has them
        assertTrue(Sim.until(() -> stored("Contacts:Categories", "Chess club") && stored("Contacts:Labels", "Pager")));
        File dir = Sim.tempDir();
        Sim.settings(dir);
        String other = Sim.child(dir, "wait", "Contacts:Labels", "Pager", "read", "Contacts:Categories", "read", "Contacts:Labels");
        assertTrue(other, other.contains("Chess club") && other.contains("Pager"));
    }

    @Test
    public void aContactDiscardedHereIsInTheTrashOfADeviceThatStartsLater() throws Exception {
        ContactsTest.addContact("Grace", "Hopper");
        ContactCacheItem grace = Contacts.mBrowseWindow.currentSelection();
        assertTrue(Sim.until(() -> grace.isConfirmed()));
        int stamp = grace.mServiceLastMod;
        Sim.key(KeyEvent.VK_BACK_SPACE, '\b', 0);
        assertTrue(Sim.until(() -> grace.InTrash() && grace.mServiceLastMod != stamp));
        File dir = Sim.tempDir();
        Sim.settings(dir);
        // the flags (row 0, column 8) of the stored contact: 4 is the trash
        String other = Sim.child(dir, "wait", "Contacts:Base", "Hopper", "int", "Contacts:Base", "13", "0", "8", "4");
        assertTrue(other, other.contains("int=true"));
    }

    /** K22: a contact whose phone has a ring tone reaches a new device of the user, with the tone. */
    @Test
    public void aContactWithARingToneReachesADeviceThatStartsLater() throws Exception {
        ContactRecord dora = ContactItemsTest.saveWithATone("Dora", "5550102");
        assertTrue(Sim.until(() -> {
            for (Object o : Contacts.mMe.mContacts.toArray())
                if (((ContactCacheItem)o).mDisplayFirstString.contains("Dora") && ((ContactCacheItem)o).isConfirmed())
                    return true;
            return false;
        }));
        File dir = Sim.tempDir();
        Sim.settings(dir);
        // the tone's id is stored at row 10, column 0
        String other = Sim.child(dir, "wait", "Contacts:Base", "Dora", "int", "Contacts:Base", "13", "10", "0",
                                 String.valueOf(dora.mPhoneNumbers[0].mPhoneRingTone.getID()));
        assertTrue(other, other.contains("int=true"));
    }

    /** K7: a contact duplicated here and renamed is a new one: a device that starts later has both. */
    @Test
    public void aDuplicatedContactIsANewOneOnADeviceThatStartsLater() throws Exception {
        ContactsTest.addContact("Ada", "Byron");
        assertTrue(Sim.until(() -> Contacts.mBrowseWindow.currentSelection().isConfirmed()));
        Sim.key(KeyEvent.VK_END);       // its card
        assertTrue(Sim.until(() -> Contacts.mMe.getFrontWindow() instanceof CardWindow));
        CardWindow card = (CardWindow)Contacts.mMe.getFrontWindow();
        card.sendEvent(new Event(card, 61));        // Duplicate
        card.sendEvent(new Event(card, 8));         // its name edited
        assertTrue(Sim.until(() -> Contacts.mMe.getFrontWindow() instanceof BaseEditWindow));
        BaseEditWindow name = (BaseEditWindow)Contacts.mMe.getFrontWindow();
        ContactsTest.type("\b\b\bAugusta");
        assertTrue(Sim.until(() -> name.mFirstNameField.toString().equals("Augusta")));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> Contacts.mMe.getFrontWindow() == card));
        Sim.key(KeyEvent.VK_HOME);      // Back saves the copy
        assertTrue(Sim.until(() -> ContactsTest.names().contains("Augusta Byron") && ContactsTest.names().contains("Ada Byron")));
        assertTrue(Sim.until(() -> Contacts.mBrowseWindow.currentSelection().isConfirmed()));
        File dir = Sim.tempDir();
        Sim.settings(dir);
        String other = Sim.child(dir, "wait", "Contacts:Base", "Augusta", "wait", "Contacts:Base", "Ada", "read", "Contacts:Base");
        assertTrue(other, other.contains("Augusta") && other.contains("Ada"));
    }

    /** K22: a new device of a user with several contacts gets each once (no update, no exception in its log). */
    @Test
    public void aNewDeviceGetsEachContactOnce() throws Exception {
        for (String last : new String[] {"Curie", "Meitner", "Noether", "Franklin", "Goeppert"})
            ContactsTest.addContact("Marie", last);
        assertTrue(Sim.until(() -> Contacts.mBrowseWindow.currentSelection().isConfirmed()));
        int n = Contacts.mMe.mContacts.size() + Contacts.mMe.mTrash.size();
        File dir = Sim.tempDir();
        Sim.settings(dir);
        String other = Sim.child(dir, "wait", "Contacts:Base", "Goeppert", "read", "Contacts:Base");
        // a contact delivered twice is logged as updated, or as an exception when it came before the first was stored
        assertTrue(n + other, other.split("record=", -1).length - 1 == n
                   && !other.contains("updating contact") && !other.contains("IndexOutOfBounds"));
    }

    static boolean stored(String store, String text) {
        danger.app.DataStore ds = danger.app.DataStore.findDataStore(store);
        return ds != null && ds.getRecordCount() > 0 && new String(ds.getRecordData(0), java.nio.charset.StandardCharsets.UTF_8).contains(text);
    }
}
