package apps.im;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import java.awt.event.KeyEvent;
import danger.ui.Peek;
import danger.ui.Rect;
import danger.ui.StaticTextBox;
import danger.ui.Style;
import danger.ui.View;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Sign On window's labels (I1) and the colours of the buddy list's rows (I3). */
public class SignOnScreenTest {
    @BeforeClass
    public static void boot() throws Exception {
        IMTest.boot();
    }

    @Test
    public void i01_theSignOnLabelsAreShown() throws Exception {
        assertTrue(Sim.until(() -> labelsShown(IM.mLogonWindow) >= 2));
    }

    /** The labels with text, each with a height; -1 if one has none. */
    static int labelsShown(LogonWindow w) {
        int labels = 0;
        for (int i = 0; i < w.childCount(); i++) {
            View v = w.getChildAt(i);
            if (v instanceof StaticTextBox && v.isVisible() && ((StaticTextBox)v).getText().length() > 0) {
                if (v.getHeight() == 0)
                    return -1;
                labels++;
            }
        }
        return labels;
    }

    /** BuddyBrowser draws a row's name in getLabelColor(hilited) over getBackgroundColor(true, hilited). */
    @Test
    public void i03_aRowsNameStandsOutFromItsBackground() throws Exception {
        Style s = IM.mLogonWindow.getStyle();
        assertNotEquals(s.getBackgroundColor(true, true), s.getLabelColor(true));
        assertNotEquals(s.getBackgroundColor(true, false), s.getLabelColor(false));
        assertTrue(s.getLabelColor(false) == s.getTextColor(false));
    }

    /** The Save password box's check is drawn over the box, filled in the panel's grey, not in that grey. */
    @Test
    public void i02_theSavePasswordCheckIsSeen() throws Exception {
        LogonWindow w = IM.mLogonWindow;
        IMServiceTest.focus(w.mSaveButton, KeyEvent.VK_DOWN);
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> w.mSaveButton.getValue() == 1));
        IMServiceTest.focus(w.mPasswordField, KeyEvent.VK_UP);
        int y = (w.mSaveButton.getHeight() - 10) / 2;
        try {
            assertTrue(Sim.until(() -> java.util.Arrays.stream(Peek.pixels(w.mSaveButton, Rect.newXYWH(1, y + 1, 8, 8)))
                                           .map(p -> p & 0xffffff).distinct().count() >= 2));
        } finally {
            IMServiceTest.focus(w.mSaveButton, KeyEvent.VK_DOWN);
            Sim.key(KeyEvent.VK_END);
            assertTrue(Sim.until(() -> w.mSaveButton.getValue() == 0));
        }
    }
}
