/*
 * Drives the SMS app on a device without a modem through the same key presses a user makes. It
 * covers the folder browser, the compose window's counter and its guards, sending with no radio,
 * the settings window's Done and Cancel, and the tone picker's list. The tests run in name order
 * on one shared app. Each one ends back on the browser window, which the next one expects in
 * front.
 */
package apps.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Bundle;
import danger.app.Registrar;
import danger.app.Event;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.Peek;
import danger.ui.StaticText;
import danger.ui.Window;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** SMS without a modem (SimPhone): its windows, driven with the keys of the host keyboard. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SMSTest {
    static Bundle sSMS;

    @BeforeClass
    public static void boot() throws Exception {
        Sim.boot();
        sSMS = Bundle.findByName("apps.sms");
        Sim.openFromRing("apps.sms");
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sSMS && SMS.getInstance() != null
                             && front() instanceof SMSBrowserWindow));
    }

    static Window front() {
        return SMS.getInstance().getFrontWindow();
    }

    static void type(String s) throws Exception {
        for (char c : s.toCharArray())
            Sim.key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
    }

    /**
     * The letter is typed while VK_INSERT is held, which makes it a menu shortcut rather than
     * text.
     */
    static void shortcut(char c) throws Exception {
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        Sim.key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
    }

    @Test
    public void s01_browserShowsInboxAndTrash() throws Exception {
        // The browser's folder view has ID 1, and its first two folders are the inbox and the
        // trash.
        SMSMessageFolderView view = (SMSMessageFolderView)front().getDescendantWithID(1);
        assertEquals(2, view.folderCount());
        assertEquals("Inbox", view.getFolder(0).getTitle());
        assertEquals("Trash", view.getFolder(1).getTitle());
    }

    @Test
    public void s02_theWheelMovesOverTheFoldersAndAClickOpensOne() throws Exception {
        SMSMessageFolderView view = (SMSMessageFolderView)front().getDescendantWithID(1);
        SMSMessageFolder trash = SMSFolderManager.Instance().getTrashFolder();
        assertTrue(SMSFolderManager.Instance().getInboxFolder().isOpen());
        // The inbox is open, yet one PAGE_DOWN reaches the trash, so the open inbox holds no
        // messages here.
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        assertTrue(Sim.until(() -> view.getSelection() == trash));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> trash.isOpen()));
        // A second click on the open folder closes it again.
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> !trash.isOpen()));
        Sim.key(KeyEvent.VK_PAGE_UP);
        assertTrue(Sim.until(() -> view.getSelection() == SMSFolderManager.Instance().getInboxFolder()));
    }

    @Test
    public void s03_composeCountsCharactersAndAsksBeforeDiscarding() throws Exception {
        shortcut('n');
        assertTrue(Sim.until(() -> front() instanceof SMSComposeWindow));
        Window compose = front();
        // Send stays disabled until the number field has text.
        Button send = (Button)compose.getDescendantWithID(6);
        assertTrue("no number, no Send", !send.isEnabled());
        // Send's shortcut, disabled, is still not the sound controls': the number goes to the field
        shortcut('s');
        type("5551234");
        assertTrue(Sim.until(() -> send.isEnabled()));
        assertTrue(!danger.system.SoundControlsWindow.isActive());
        Sim.key(KeyEvent.VK_DOWN);
        // The counter adds 6 plain characters to 2 braces taking two septets each, so it should
        // read 10.
        type("Hi {you}");
        // braces take two septets each
        assertTrue(Sim.until(() -> ((StaticText)compose.getDescendantWithID(5)).getText().equals("10/160")));
        // Leaving a compose window with text brings up an alert, and Enter answers it.
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> front() instanceof AlertWindow));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> front() instanceof SMSBrowserWindow));
    }

    @Test
    public void s04_withoutARadioAMessageIsNotSent() throws Exception {
        shortcut('n');
        assertTrue(Sim.until(() -> front() instanceof SMSComposeWindow));
        type("5551234");
        Sim.key(KeyEvent.VK_DOWN);
        type("hello");
        // The two alerts come from two threads, so they may show in either order, or one over the
        // other.
        shortcut('s');
        // the radio cannot be reached, and the message is not sent: two alerts, shown from two threads
        java.util.List<String> both = java.util.List.of("The phone cannot reach the radio.",
                                                        "The message could not be sent.");
        assertTrue(Peek.alertTexts(SMS.getInstance()).toString(),
                   Sim.until(() -> Peek.alertTexts(SMS.getInstance()).containsAll(both)));
        // Each alert is closed only after the one before it has left the front, so one key is
        // never taken for two alerts.
        while (front() instanceof AlertWindow) {
            Window alert = front();
            Sim.key(KeyEvent.VK_ENTER, '\n', 0);
            assertTrue(Sim.until(() -> front() != alert));
        }
        assertTrue("the draft stays", front() instanceof SMSComposeWindow);
        // The failed send must not file anything in the sent folder.
        assertEquals(0, SMSFolderManager.Instance().getSentFolder().size());
        front().sendEvent(new Event(15));
        assertTrue(Sim.until(() -> front() instanceof SMSBrowserWindow));
    }

    @Test
    public void s05_settingsAreKeptByDoneAndDroppedByCancel() throws Exception {
        // Read before either round, as 0 or 1. The final check expects the opposite value.
        int before = SMSSettings.Instance().getShowMessageSize();
        // The first round closes the settings with event 24 and the second with event 25. Each
        // round toggles the checkbox once.
        for (int close : new int[] { 24, 25 }) {
            SMS.getInstance().sendEvent(new Event(9));
            assertTrue(Sim.until(() -> front() instanceof SMSSettingsWindow));
            CheckBox size = (CheckBox)front().getDescendantWithID(2);
            int shown = size.getValue();
            Sim.key(KeyEvent.VK_END);
            // The wheel click toggles the checkbox, and the wait ends once its value differs from
            // the one shown on opening.
            assertTrue(Sim.until(() -> size.getValue() != shown));
            front().sendEvent(new Event(close));
            assertTrue(Sim.until(() -> front() instanceof SMSBrowserWindow));
        }
        // Done kept the first change, Cancel dropped the second
        assertEquals(1 - before, SMSSettings.Instance().getShowMessageSize());
    }

    /** The tone list opens with the chosen tone in sight, the last one too. */
    @Test
    public void s06_theToneListShowsTheChosenTone() throws Exception {
        SMS.getInstance().sendEvent(new Event(9));
        assertTrue(Sim.until(() -> front() instanceof SMSSettingsWindow));
        Window settings = front();
        danger.ui.RingTonePicker tone = (danger.ui.RingTonePicker)settings.getDescendantWithID(4);
        // One PAGE_DOWN moves the focus onto the tone picker.
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        assertTrue(Sim.until(() -> tone.isFocused()));
        Sim.key(KeyEvent.VK_END);
        // the list is made afresh as it opens: its items are read once it is open
        assertTrue(Sim.until(() -> front() != settings));
        // Read only after the list has opened, since its items are built as it opens.
        String last = tone.getItem(tone.itemCount() - 1).getTitle();
        // One PAGE_DOWN for each item takes the highlight to the last item, whatever it started
        // on.
        for (int i = 0; i < tone.itemCount(); i++)
            Sim.key(KeyEvent.VK_PAGE_DOWN);
        assertTrue(Sim.until(() -> last.equals(Peek.menuHilite(front()))));
        Sim.key(KeyEvent.VK_END);
        // Picking the last item closes the list and sets the picker's value to that item's index.
        assertTrue(Sim.until(() -> front() == settings && tone.getValue() == tone.itemCount() - 1));
        Sim.key(KeyEvent.VK_END);
        // a row across the open list in the hilite's colour: the chosen tone is shown
        int hilite = tone.getStyle().getBackgroundColor(true, true) & 0xffffff;
        // Each row but the first and last is scanned from x = 3 while its pixels match the
        // highlight colour, with alpha masked off. A row counts once the scan reaches w - 3,
        // meaning that whole row is highlighted.
        assertTrue(Sim.until(() -> {
            Window list = front();
            int w = list.getWidth();
            int[] px = Peek.pixels(list);
            for (int y = 1; y < list.getHeight() - 1; y++) {
                int x = 3;
                while (x < w - 3 && (px[y * w + x] & 0xffffff) == hilite)
                    x++;
                if (x == w - 3)
                    return true;
            }
            return false;
        }));
        // Closes the list without picking; Cancel then drops the tone choice made above.
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> front() == settings));
        settings.sendEvent(new Event(25));     // Cancel
        assertTrue(Sim.until(() -> front() instanceof SMSBrowserWindow));
    }
}
