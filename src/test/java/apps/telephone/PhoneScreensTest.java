/*
 * Checks that three phone screens really draw content: the Ringtones window, the emergency screen
 * with its highlighted number and call status, and the closed Recent popup. seen decides whether a
 * view is shown, has height and lies inside its window. Peek reads back colours and pixels so the
 * tests can judge what was drawn. Boot is shared with TelephoneTest, and the tests open the
 * windows they need; most of them bring Phone to the front first.
 */
package apps.telephone;

import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Event;
import danger.ui.Container;
import danger.ui.GroupBox;
import danger.ui.Peek;
import danger.ui.ScrollView;
import danger.ui.StaticTextBox;
import danger.ui.View;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/** The phone's Ringtones settings (P18) and its emergency screen (P21) show their contents. */
public class PhoneScreensTest {
    @BeforeClass
    public static void boot() throws Exception {
        TelephoneTest.boot();
    }

    /** Shown, with height, and inside its window. */
    static boolean seen(View v) {
        // The bounds are converted to window coordinates so the top can be compared with the
        // window's height; a view scrolled above or below the window fails.
        danger.ui.Rect r = v.localToWindow(v.getBounds());
        return v.isVisible() && v.getHeight() > 10 && r.top >= 0 && r.top < v.getWindow().getHeight();
    }

    @Test
    public void p18_theRingtonesWindowShowsItsTonePickers() throws Exception {
        danger.app.Registrar.bringToForeground(danger.app.Bundle.findByName("apps.telephone"));
        assertTrue(Sim.until(() -> Telephone.sMe.mPhoneWindow != null));
        // Event 32785 sent to the phone window is what brings up the RingtonesWindow here.
        Telephone.sMe.mPhoneWindow.sendEvent(new Event(32785));
        assertTrue(Sim.until(() -> Telephone.sMe.getFrontWindow() instanceof RingtonesWindow));
        Container w = Telephone.sMe.getFrontWindow();
        ScrollView view = (ScrollView)w.getChildAt(0);
        assertTrue(Sim.until(() -> seen(view) && view.getChildAt(0) instanceof GroupBox && seen(view.getChildAt(0))));
        w.hide();
    }

    @Test
    public void p21_theEmergencyScreenShowsItsInstructions() throws Exception {
        // The test sends this event to the application to make the emergency screen appear.
        Telephone.sMe.sendEvent(new Event(null, -28, 0, 0, null));
        assertTrue(Sim.until(() -> Telephone.sMe.mEmergencyScreen != null && Telephone.sMe.mEmergencyScreen.isVisible()));
        // The second child of the screen's view is the box, and the box's first child holds the
        // instructions text.
        StaticTextBox text = (StaticTextBox)((Container)Telephone.sMe.mEmergencyScreen.mView.getChildAt(1)).getChildAt(0);
        assertTrue(Sim.until(() -> seen(text) && text.getText().length() > 0));
        Telephone.sMe.mEmergencyScreen.hide();
    }

    /** The highlighted number stands out from the box around the list; the instructions and the call's status are seen. */
    @Test
    public void p21_theHighlightedNumberIsTheOneDialledAndTheTextCanBeRead() throws Exception {
        danger.app.Registrar.bringToForeground(danger.app.Bundle.findByName("apps.telephone"));
        Telephone.sMe.sendEvent(new Event(null, -28, 0, 0, null));
        assertTrue(Sim.until(() -> Telephone.sMe.mEmergencyScreen != null && Telephone.sMe.mEmergencyScreen.isVisible()));
        EmergencyScreen e = Telephone.sMe.mEmergencyScreen;
        assertTrue(Sim.until(() -> danger.ui.Screen.isScreenWindowActive(e) && Sim.takesKeys(danger.app.Bundle.findByName("apps.telephone"))));
        Container box = (Container)e.mView.getChildAt(1);
        assertTrue(Sim.until(() -> Peek.colours(box.getChildAt(0)) > 1));
        // a pixel left of each row's text: the box, the first (highlighted) row, the second
        assertTrue(Sim.until(() -> {
            // Halving the list's height gives one row, so top lands in the middle of the first row
            // and top + row in the middle of the second; with the list at top 20 and height 40,
            // row is 20 and the rows are sampled at y 30 and y 50.
            int w = box.getWidth(), left = e.mListView.getLeft() + 2, row = e.mListView.getHeight() / 2;
            int[] px = Peek.pixels(box);
            // The pixels are row-major with width w; the mask drops the top byte so only RGB is
            // compared, and column 1 stands for the box's own colour.
            int top = e.mListView.getTop() + row / 2, boxColour = px[top * w + 1] & 0xffffff;
            int first = px[top * w + left] & 0xffffff, second = px[(top + row) * w + left] & 0xffffff;
            return first != boxColour && first != second;
        }));
        Sim.key(KeyEvent.VK_END);       // 112 is dialled
        assertTrue(Sim.until(() -> e.mDialScreen != null && e.mDialScreen.isVisible()
                             && e.mDialScreen.mStatusTextBox.getText().contains("112")));
        assertTrue(Sim.until(() -> e.mDialScreen.mStatusTextBox.getHeight() > 10 && Peek.colours(e.mDialScreen.mStatusTextBox) > 1));
        Sim.key(KeyEvent.VK_END);       // End
        assertTrue(Sim.until(() -> !e.mDialScreen.isVisible()));
    }

    /** P9: the closed Recent popup, which shows no call, draws its label. */
    @Test
    public void p09_theRecentPopupDrawsItsLabel() throws Exception {
        danger.app.Registrar.bringToForeground(danger.app.Bundle.findByName("apps.telephone"));
        assertTrue(Sim.until(() -> Telephone.sMe.mPhoneWindow != null && danger.ui.Screen.isScreenWindowActive(Telephone.sMe.mPhoneWindow)));
        View menu = Telephone.sMe.mPhoneWindow.mPrimaryPane.mRecentMenu;
        // pixels unlike the field's own, left of its arrow
        assertTrue(Sim.until(() -> {
            int[] px = Peek.pixels(menu);
            int w = menu.getWidth(), n = 0;
            // The reference is the pixel at x 2, y 2; the scan skips 2 pixels at the top and
            // bottom, 3 on the left and 11 on the right, so on a 60 by 20 menu it covers x 3 to 48
            // and y 2 to 17, and more than 10 pixels must differ.
            for (int y = 2; y < menu.getHeight() - 2; y++)
                for (int x = 3; x < w - 11; x++)
                    if (px[y * w + x] != px[2 * w + 2])
                        n++;
            return menu.isVisible() && n > 10;
        }));
    }
}
