package apps.launcher;

import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Bundle;
import danger.app.Event;
import danger.ui.Rect;
import danger.ui.View;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/** The hints (L21) and a dialog built by the launcher's code: what is drawn where. */
public class HintsAndDialogsTest {
    @BeforeClass
    public static void boot() throws Exception {
        Sim.boot();
        assertTrue(Sim.until(() -> Launcher.sMe != null && Launcher.sMe.getFrontWindow() instanceof LauncherWindow));
    }

    static int darkInMiddleRow(View v) {
        int[] px = danger.ui.Peek.pixels(v);
        int n = 0, row = v.getHeight() / 2 * v.getWidth();
        for (int x = 0; x < v.getWidth(); x++)
            if ((px[row + x] & 0xffffff) < 0x404040)
                n++;
        return n;
    }

    @Test
    public void l21_theFirstHintDrawsNoPreviousButton() throws Exception {
        Launcher.sMe.sendEvent(new Event(150));
        assertTrue(Sim.until(() -> HintWindow.mInstance != null && HintWindow.mInstance.isVisible()));
        HintWindow h = HintWindow.mInstance;
        // the button's title would darken its middle row; the frame's edge crosses it only once
        assertTrue(Sim.until(() -> !h.mPrevButton.isVisible() && darkInMiddleRow(h.mPrevButton) < 6));
        Sim.key(KeyEvent.VK_RIGHT);
        assertTrue(Sim.until(() -> h.mPrevButton.isVisible() && darkInMiddleRow(h.mPrevButton) >= 6));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> HintWindow.mInstance == null));
    }

    /** Every hint: its title stands whole in the strip, left of Done, and the buttons lie inside the frame. */
    @Test
    public void l21_eachHintsTitleAndButtonsAreInsideTheFrame() throws Exception {
        Launcher.sMe.sendEvent(new Event(150));
        assertTrue(Sim.until(() -> HintWindow.mInstance != null && HintWindow.mInstance.isVisible()));
        HintWindow h = HintWindow.mInstance;
        danger.ui.Font f = danger.ui.Font.findBoldOutlineSystemFont();
        for (int i = 0; i < h.mHintCount; i++) {
            int hint = i;
            assertTrue(Sim.until(() -> h.mHintIndex == hint && h.getTitle().startsWith(h.mHintTitles[hint])));
            // drawn as HintWindow.drawFrame draws it, from x 8, its baseline 7 above the strip's bottom
            assertTrue(h.getTitle(), h.getTitleBarHeight() - 7 - f.getAscent() >= 0);
            assertTrue(h.getTitle(), 8 + f.getWidth(h.getTitle()) < h.mDoneButton.localToWindow(h.mDoneButton.getBounds()).left);
            for (danger.ui.Button b : new danger.ui.Button[] { h.mPrevButton, h.mNextButton }) {
                Rect r = b.localToWindow(b.getBounds());
                assertTrue(h.getTitle(), !b.isVisible() || r.left >= 3 && r.right <= h.getWidth() - 3);
            }
            Sim.key(KeyEvent.VK_RIGHT);
        }
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> HintWindow.mInstance == null));
    }

    /** Jump Shortcuts' Assign Key: its first line is below the title strip, not under it. */
    @Test
    public void theDialogsChildrenStartBelowItsTitle() throws Exception {
        ShortcutAssignWindow[] w = { null };
        Launcher.sMe.sendEvent(new Event(new danger.app.Listener() {
            public boolean receiveEvent(Event e) {
                w[0] = new ShortcutAssignWindow(null, Bundle.findByName("apps.notes"));
                w[0].show();
                return true;
            }
        }, 1));
        assertTrue(Sim.until(() -> w[0] != null && w[0].isVisible()));
        View first = w[0].getChildAt(0);
        assertTrue(Sim.until(() -> first.localToWindow(first.getBounds()).top >= w[0].getTitleBarHeight()));
        w[0].hide();
    }
}
