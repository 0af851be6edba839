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

    static Object front() { return Contacts.mMe.getFrontWindow(); }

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
