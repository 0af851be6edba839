package apps.im;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import danger.Sim;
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
}
