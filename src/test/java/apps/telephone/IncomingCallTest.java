/*
 * Drives incoming calls through a simulated modem and checks how the alert and the Phone app react
 * while the launcher is in front. boot waits until the launcher holds the keys and the modem has
 * one line. ring asks the modem's control port to call that line and waits for the alert to become
 * visible. The tests run in name order and share the booted system: a01 declines a call before
 * Phone's window exists, a02 opens Phone, a03 answers a call over the launcher, and a04 ends that
 * call before storing a caller card that has its own ringtone.
 */
package apps.telephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Bundle;
import danger.app.Registrar;

import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A call that comes in while the launcher is in front, before Phone was ever opened. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IncomingCallTest {
    static modem.Modem sModem;
    static Bundle sPhone, sLauncher;

    @BeforeClass
    public static void boot() throws Exception {
        sModem = Sim.bootWithModem();
        sPhone = Bundle.findByName("apps.telephone");
        sLauncher = Bundle.findByName("apps.launcher");
        // All four must hold together: the launcher is current, Phone's instance exists, the modem
        // has exactly one line, and the launcher takes the keys.
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sLauncher && Telephone.sMe != null
                             && sModem.numbers().size() == 1 && Sim.takesKeys(sLauncher)));
    }

    /** The modem's control port rings the device from 5551234. */
    static void ring() throws Exception {
        try (Socket s = new Socket("127.0.0.1", sModem.controlPort())) {
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            // The control port's call command names the called line, our only number, and then the
            // caller's number; the single reply line must be OK.
            out.println("call " + sModem.numbers().get(0) + " 5551234");
            assertEquals("OK", in.readLine());
        }
        // The socket is already closed here, so only the alert the app shows proves the ring
        // reached it.
        assertTrue(Sim.until(() -> IncomingCallAlert.sAlert != null && IncomingCallAlert.sAlert.isVisible()));
    }

    @Test
    public void a01_theAlertTakesTheKeysOverTheLauncherAndDeclines() throws Exception {
        ring();
        Thread.sleep(1500);                        // a caller in no contact keeps the default ringtone
        // The tone is read after the 1.5 s wait so the caller lookup has had time to settle it;
        // its ID must equal the default's.
        danger.audio.RingToneObject tone = IncomingCallAlert.sAlert.mInfo.mRingTone;
        assertTrue(tone != null && tone.getID() == Telephone.sMe.GetDefaultCallRingtone().getID());
        Sim.key(KeyEvent.VK_LEFT);                 // Send to Voicemail
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        // Declining clears the static alert reference, and the launcher stays current and keeps
        // the keys.
        assertTrue(Sim.until(() -> IncomingCallAlert.sAlert == null));
        assertTrue(Registrar.currentBundle() == sLauncher && Sim.takesKeys(sLauncher));
    }

    @Test
    public void a02_phoneOpenedFirstAfterTheCallShowsItsWindow() throws Exception {
        Sim.openFromRing("apps.telephone");
        assertTrue(Sim.until(() -> Telephone.sMe.mPhoneWindow != null
                             && danger.ui.Screen.isScreenWindowActive(Telephone.sMe.mPhoneWindow)));
    }

    @Test
    public void a03_answeredOverTheLauncherThePhoneComesForward() throws Exception {
        // Back to the launcher first, so the ring arrives over it as it did in a01.
        Registrar.showChooser();
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sLauncher && Sim.takesKeys(sLauncher)));
        ring();
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);       // Answer
        // Answering makes Phone the current bundle with a primary call, and a04 relies on that
        // call still being up.
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sPhone
                             && Telephone.sMe.mPhoneWindow.mPrimaryCall != null));
    }

    /** A static helper of a Contacts test class (package private there), called with args. */
    static Object contacts(String testClass, String method, Object... args) {
        try {
            // Only the first declared method with a matching name is invoked, so an overloaded
            // helper may resolve to either overload; invoking with null requires the helper to be
            // static.
            for (java.lang.reflect.Method m : Class.forName("apps.contacts." + testClass).getDeclaredMethods())
                if (m.getName().equals(method)) {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                }
            throw new NoSuchMethodException(method);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // An exception thrown inside the helper is unwrapped, so the test reports the helper's
            // own failure.
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Find 4: a caller whose card has a ringtone of its own keeps it past the 500 ms contacts timeout. */
    @Test
    public void a04_aContactsOwnRingtoneOutlastsTheContactsTimeout() throws Exception {
        try (Socket s = new Socket("127.0.0.1", sModem.controlPort())) {   // the call answered before ends
            new PrintWriter(s.getOutputStream(), true).println("hangup " + sModem.numbers().get(0));
            assertEquals("OK", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
        }
        assertTrue(Sim.until(() -> Telephone.sMe.mPhoneWindow.mPrimaryCall == null));
        Registrar.showChooser();
        contacts("ContactsTest", "boot");          // Contacts opened from the ring
        contacts("ContactItemsTest", "saveWithATone", "Bea", "5551234");
        // stored returns null until the card is saved; once it is saved, the value is read again
        // as the tone's ID.
        assertTrue(Sim.until(() -> contacts("ContactItemsTest", "stored", "Bea", 10, 0) != null));
        int tone = (Integer)contacts("ContactItemsTest", "stored", "Bea", 10, 0);
        // Setting the default to a different tone lets the next check tell Bea's tone apart from
        // the default.
        danger.audio.ToneGallery.setDefaultCallRingTone(danger.audio.ToneGallery.getTones(0)[1]);  // not Bea's
        assertTrue(tone != 0 && tone != Telephone.sMe.GetDefaultCallRingtone().getID());
        ring();
        Thread.sleep(1500);
        assertEquals(tone, IncomingCallAlert.sAlert.mInfo.mRingTone.getID());
        assertEquals("Bea", IncomingCallAlert.sAlert.mDisplayName);     // the alert names the caller
    }
}
