package danger.ui;

import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.system.Hardware;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;

/** The booted simulator's window, its keys and its hardware strip. */
public class DeviceWindowTest {
    @BeforeClass
    public static void boot() {
        Sim.boot();
    }

    @Test
    public void f1ZoomsTheWindow() throws Exception {
        Frame f = Sim.frame();
        int before = f.getWidth();
        Sim.key(KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED, 0);
        assertTrue(Sim.until(() -> f.getWidth() == before + Screen.getWidth()));
        Sim.key(KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED, 0);
        Sim.key(KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED, 0);
        assertTrue(Sim.until(() -> f.getWidth() == before));
    }

    @Test
    public void f2DumpsTheWindows() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            Sim.key(KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED, 0);
        } finally {
            System.setErr(err);
        }
        assertTrue(out.toString().contains("front app"));
    }

    @Test
    public void theLedShowsItsColourOnTheStrip() throws Exception {
        Hardware.setLEDRGB(255, 0, 0);
        assertTrue(Peek.stripShows(0xff0000));
    }

    @Test
    public void theDeviceClockRunsOnTheHostsTime() {
        long host = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(Hardware.getDate() - host) <= 2);
        // the minutes agree within one, across the turn of an hour too
        int minutes = Math.floorMod(new danger.internal.Date().getMinutes() - Calendar.getInstance().get(Calendar.MINUTE), 60);
        assertTrue(minutes <= 1 || minutes == 59);
    }
}
