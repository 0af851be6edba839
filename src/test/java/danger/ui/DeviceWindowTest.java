/*
 * Boots the simulator once and checks its host window: the function keys that resize it and dump
 * its windows, and the title bar's icons, call time, passing messages and signal bars. It also
 * checks the hardware strip's LED, the instrument bank and the device clock. The title bar checks
 * paint into the shared back buffer and compare the pixels read out as text, so a test sees only
 * whether the bar changed, not what it shows.
 */
package danger.ui;

import static org.junit.Assert.assertEquals;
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
        // One F1 press widens the frame by one device screen width; after two more presses the
        // frame is back at its first width.
        assertTrue(Sim.until(() -> f.getWidth() == before + Screen.getWidth()));
        Sim.key(KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED, 0);
        Sim.key(KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED, 0);
        assertTrue(Sim.until(() -> f.getWidth() == before));
    }

    @Test
    public void f2DumpsTheWindows() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Standard error goes to a buffer while F2 runs, and the finally restores it even if the
        // key press throws.
        System.setErr(new PrintStream(out, true));
        // Waits for the launcher's front window so that the dump has a window to list.
        assertTrue(Sim.until(() -> Sim.launcher() != null && WindowManager.getFrontWindow(Sim.launcher()) != null));
        try {
            Sim.key(KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED, 0);
        } finally {
            System.setErr(err);
        }
        // each app's windows, front to back, with their place
        assertTrue(out.toString(), out.toString().contains("apps.launcher (front): 1 window\n"
                                                           + "    apps.launcher.LauncherWindow (0,15 240x145)"));
    }

    /** The title bar as it is drawn over w on the screen, from its left edge to x1. */
    static String titleBar(ScreenWindow w, int x1) {
        StringBuilder s = new StringBuilder();
        // Painting and reading under the paint lock keeps another paint from changing the buffer
        // between the two steps.
        synchronized (WindowManager.sPaintLock) {
            TitleBar.getInstance().paint(Screen.sImpl.createPen(0, 0), w);
            java.awt.image.BufferedImage b = (java.awt.image.BufferedImage)((AWTScreen)SimScreen.getFrame()).getBackBuffer();
            // Reads the rows from the top for the bar's height and the columns from 0 up to x1,
            // writing each pixel's RGB followed by a comma, so two bars compare as two strings.
            for (int y = 0; y < TitleBar.kHeight; y++)
                for (int x = 0; x < x1; x++)
                    s.append(b.getRGB(x, y)).append(',');
        }
        return s.toString();
    }

    @Test
    public void theTitleBarShowsPendingIconsTheCallAndPassingMessages() throws Exception {
        ScreenWindow w = new ScreenWindow("Notes");
        int all = Screen.getWidth();
        String plain = titleBar(w, all);
        NotificationManager.registerPendingIcon("test", new Bitmap(7, 7), null);
        NotificationManager.setPendingIconVisible("test", true);
        // A visible pending icon must change the bar, and hiding it must restore every pixel.
        assertTrue(!titleBar(w, all).equals(plain));
        NotificationManager.setPendingIconVisible("test", false);
        assertEquals(plain, titleBar(w, all));
        NotificationManager.phoneCallDurationChanged("0:05");
        assertTrue(!titleBar(w, all).equals(plain));
        NotificationManager.phoneCallDurationChanged(null);
        // a message passes once in the title's place, then the title is back
        String title = titleBar(w, 100);
        NotificationManager.marqueeAlertNotify(new MarqueeAlert("New message", 1));
        assertTrue(!titleBar(w, 100).equals(title));
        // Sim.until waits for the message to pass; the bar then matches its first image again.
        assertTrue(Sim.until(() -> titleBar(w, 100).equals(title)));
    }

    /** S11: the bars differ at no, some and full signal, and Network Status (launcher command 130) says the strength. */
    @Test
    public void theSignalBarsAndNetworkStatusShowTheStrength() throws Exception {
        ScreenWindow w = new ScreenWindow("Notes");
        danger.system.NetworkStatus status = danger.system.NetworkStatus.instance();
        java.util.Set<String> bars = new java.util.HashSet<>();
        // 0, 80 and 256 are no, some and full signal; each must draw different bars, so the set
        // ends with three images.
        for (int signal : new int[] { 0, 80, 256 }) {
            status.sendEvent(new danger.app.Event(status, 1000, 0, signal));
            // The event is handled later, so the strength is waited for before the bar is read.
            assertTrue(Sim.until(() -> status.getSignalStrength() == signal));
            bars.add(titleBar(w, Screen.getWidth()));
        }
        assertEquals(3, bars.size());
        // The loop left the signal at 256, so 80 is set again for the alert to report as 80 of
        // 256.
        status.sendEvent(new danger.app.Event(status, 1000, 0, 80));
        assertTrue(Sim.until(() -> status.getSignalStrength() == 80));
        Sim.launcher().sendEvent(new danger.app.Event(130));
        assertTrue(Sim.until(() -> WindowManager.getFrontWindow(Sim.launcher()) instanceof AlertWindow));
        AlertWindow a = (AlertWindow)WindowManager.getFrontWindow(Sim.launcher());
        assertTrue(Peek.alertText(a), Peek.alertText(a).contains("80 of 256"));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> !a.isVisible()));
    }

    @Test
    public void aNewItemWithItsToneOnFlashesTheLedWhereTheProfileAllowsUntilStopped() throws Exception {
        danger.audio.ProfileGallery.setCurrent("Loud");
        // The finally puts the Normal profile back and hides the icon even when an assertion
        // fails, so later tests do not start with a flashing LED.
        try {
            NotificationManager.setPendingIconVisible("test-sound", true, true);
            // Green on the strip is the LED flashing for the new item; it is checked at once,
            // without waiting.
            assertTrue(Peek.stripShows(0x00ff00));
            NotificationManager.stopNotify(null);
            assertTrue(!Peek.stripShows(0x00ff00));
        } finally {
            NotificationManager.setPendingIconVisible("test-sound", false);
            danger.audio.ProfileGallery.setCurrent("Normal");
        }
    }

    @Test
    public void theInstrumentBankShipsAsASoundFontJavaSoundReads() throws Exception {
        // The bank comes from the classpath, and try-with-resources closes the stream. MidiSystem
        // must find at least one instrument in it.
        try (java.io.InputStream in = danger.audio.SimAudioManagerImpl.class.getResourceAsStream("/audio/bank/dangerBank.hsb")) {
            assertTrue(javax.sound.midi.MidiSystem.getSoundbank(in).getInstruments().length > 0);
        }
    }

    @Test
    public void theLedShowsItsColourOnTheStrip() throws Exception {
        Hardware.setLEDRGB(255, 0, 0);
        assertTrue(Peek.stripShows(0xff0000));
    }

    @Test
    public void theDeviceClockRunsOnTheHostsTime() {
        long host = System.currentTimeMillis() / 1000;
        // Both values are seconds since the epoch; the tolerance of 2 allows for a second boundary
        // passing between the two reads.
        assertTrue(Math.abs(Hardware.getDate() - host) <= 2);
        // the minutes agree within one, across the turn of an hour too
        int minutes = Math.floorMod(new danger.internal.Date().getMinutes() - Calendar.getInstance().get(Calendar.MINUTE), 60);
        assertTrue(minutes <= 1 || minutes == 59);
    }
}
