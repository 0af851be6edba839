/*
 * Checks two things in Email: the titles in the browser's sort menu, and the text a compose window
 * is filled with from an existing draft. Booting runs through EmailTest's boot, so the browser is
 * in front. Each test makes its own draft with EmailTest.draft, opens a compose window from it,
 * reads the message field, and presses Back to close it.
 */
package apps.email;

import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Event;
import danger.ui.EditText;
import danger.ui.Menu;
import danger.ui.MenuItem;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/** Email's sort menu (E2) and the lines of the text it builds for a forward (E9). */
public class MailTextTest {
    @BeforeClass
    public static void boot() throws Exception {
        EmailTest.boot();
    }

    @Test
    public void e02_everySortItemHasATitle() throws Exception {
        // the menu button pressed: the window fills its menu
        Sim.key(KeyEvent.VK_INSERT);
        Menu sort = null;
        Menu menu = EmailTest.browser().getActionMenu();
        assertTrue(Sim.until(() -> menu.itemCount() > 0));
        Sim.key(KeyEvent.VK_HOME);
        // Picks the item whose title is the app's string 169. If several match, the last one is
        // kept.
        for (int i = 0; i < menu.itemCount(); i++)
            if (Email.GetInstance().getString(169).equals(menu.getItem(i).getTitle()))
                sort = menu.getItem(i).getSubMenu();
        assertTrue(sort != null && sort.itemCount() == 8);
        for (int i = 0; i < sort.itemCount(); i++) {
            MenuItem item = sort.getItem(i);
            assertTrue(item.getTitle() != null && item.getTitle().length() > 0);
        }
    }

    @Test
    public void e09_theForwardedHeadersAreLinesOfTheMessage() throws Exception {
        MailBody mail = EmailTest.draft("ann@example.com", "Agenda");
        Email.GetInstance().sendEvent(new Event(7, 0, 0, mail));
        assertTrue(Sim.until(() -> EmailTest.compose() != null));
        EditText[] body = { null };
        // A one-element array lets the polled lambda store the message field for use after the
        // wait.
        assertTrue(Sim.until(() -> (body[0] = message(EmailTest.compose())) != null && body[0].length() > 0));
        String text = body[0].toString();
        // Counts carriage returns and newlines by comparing lengths: "a\nb\r\nc" is 6 long and
        // "abc" is 3, so there are 3 breaks.
        int breaks = text.length() - text.replace("\r", "").replace("\n", "").length();
        // The headers must hold more than one break, and the message must show more lines than it
        // has breaks.
        assertTrue(breaks > 1 && body[0].numLines() > breaks);
        Sim.key(KeyEvent.VK_HOME);
    }

    @Test
    public void e09b_aReplyQuotesEveryLineOfTheMail() throws Exception {
        // The previous test's Back must have returned to the browser before a new draft is typed.
        assertTrue(Sim.until(() -> EmailTest.app().getFrontWindow() == EmailTest.browser()));
        MailBody mail = EmailTest.draft("ann@example.com", "Lines", "One\ntwo\nthree");     // Return between the lines
        Email.GetInstance().sendEvent(new Event(5, 0, 0, mail));        // Reply
        assertTrue(Sim.until(() -> EmailTest.compose() != null && EmailTest.compose().GetSubject().equals("Re: Lines")));
        String body = message(EmailTest.compose()).toString();
        // Each line of the original body comes back prefixed with ">" and joined by newlines.
        assertTrue(body, body.endsWith(">One\n>two\n>three"));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> EmailTest.app().getFrontWindow() == EmailTest.browser()));
    }

    static EditText message(ComposeWindow w) {
        // Returns the message field of the first ComposeView child. It returns null for a null
        // window or one with no such child, so polling stays false rather than failing.
        for (int i = 0; w != null && i < w.childCount(); i++)
            if (w.getChildAt(i) instanceof ComposeView)
                return ((ComposeView)w.getChildAt(i)).mMessage;
        return null;
    }
}
