/*
 * Checks two browser screens in the simulator, after BrowserTest's boot has opened the browser.
 * The settings button with ID 10 must empty the home field while no page is open. Dialog 71's
 * static text must be laid out taller than two lines' ascent yet end inside the dialog.
 */
package apps.browser;

import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.StaticTextBox;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/** Web settings' Use Current (B6), and the text of the browser's dialogs (B11). */
public class BrowserSettingsTest {
    @BeforeClass
    public static void boot() throws Exception {
        BrowserTest.boot();
    }

    @Test
    public void b06_useCurrentPutsThePageInTheHomeField() throws Exception {
        SettingsWindow sw = BrowserTest.openSettings();
        sw.mView.mHomeField.setText("http://127.0.0.1/old.html");
        ((Button)sw.mView.getDescendantWithID(10)).sendEvent();
        // no page is open: the field is emptied
        assertTrue(Sim.until(() -> sw.mView.mHomeField.toString().equals("")));
        // Back closes the settings window, and the wait for the browser window leaves the next
        // test starting from it.
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> BrowserTest.inFrontNow()));
    }

    @Test
    public void b11_theTextOfADialogIsShown() throws Exception {
        DialogWindow d = Browser.mMe.getResources().getDialog(71, null);
        StaticTextBox text = (StaticTextBox)d.getDescendantWithID(1);
        assertTrue(text.getHeight() > 2 * text.getFont().getAscent() && text.getBottom() < d.getHeight());
    }
}
