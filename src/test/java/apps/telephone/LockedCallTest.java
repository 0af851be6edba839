/*
 * Checks that a call arriving while the key guard is up can be answered, that the device stays
 * locked with an unlock button showing, and that unlocking and hanging up still work afterwards.
 * boot turns the key guard on with a 3000 ms delay before booting. It then opens a second modem
 * line, sFar, which dials in with AT commands.
 */
package apps.telephone;

import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Bundle;
import danger.app.Registrar;
import danger.sleep.Sleep;
import danger.system.SysApp;

import java.awt.event.KeyEvent;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/** A call comes in while the device is locked (jobs P22, L7). */
public class LockedCallTest {
    static modem.Modem sModem;
    static Socket sFar;

    @BeforeClass
    public static void boot() throws Exception {
        Sim.setting("keyguard_enabled:=1");
        Sim.setting("keyguard_delay:=3000");
        sModem = Sim.bootWithModem();
        assertTrue(Sim.until(() -> Telephone.sMe != null && sModem.numbers().size() == 1));
        // Connecting to the modem's port adds a line, so the count going from one to two marks the
        // line as ready.
        sFar = new Socket("127.0.0.1", sModem.port());
        assertTrue(Sim.until(() -> sModem.numbers().size() == 2));
    }

    static PrimaryPane pane() {
        return Telephone.sMe.mPhoneWindow.mPrimaryPane;
    }

    @Test
    public void theCallIsAnsweredLockedAndItsUnlockButtonTakesToTheKeyGuard() throws Exception {
        TelephoneModemTest.type("5");       // the phone in front
        Bundle phone = Bundle.findByName("apps.telephone");
        assertTrue(Sim.until(() -> Registrar.currentBundle() == phone));
        assertTrue(Sim.until(SysApp::inKeyGuardMode));          // idle past the delay
        OutputStream out = sFar.getOutputStream();
        // ATD with a trailing semicolon dials a voice call, and the carriage return ends the AT
        // command.
        out.write(("ATD" + sModem.numbers().get(0) + ";\r").getBytes("ISO-8859-1"));
        out.flush();
        assertTrue(Sim.until(() -> IncomingCallAlert.sAlert != null && IncomingCallAlert.sAlert.isVisible()));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);     // Answer: the ringing call's keys pass
        // Answering leaves key guard mode but not the device lock, and the primary pane's unlock
        // button then shows.
        assertTrue(Sim.until(() -> !SysApp.inKeyGuardMode() && Sleep.isDeviceLocked() && pane().mUnlock.isVisible()));
        pane().mUnlock.sendEvent();               // Unlock: back to the key guard, where it unlocks
        assertTrue(Sim.until(SysApp::inKeyGuardMode));
        // Two End presses at the key guard unlock the device.
        Sim.key(KeyEvent.VK_END);
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> !SysApp.inKeyGuardMode() && !Sleep.isDeviceLocked()));
        Sim.key(KeyEvent.VK_HOME);                // hangs up
        assertTrue(Sim.until(() -> Telephone.sMe.mPhoneWindow.mPrimaryCall == null));
    }
}
