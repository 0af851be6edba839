package apps.telephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Bundle;
import danger.app.Registrar;

import java.awt.event.KeyEvent;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Calls over the modem stand-in (SystemPhone, PhoneModemDriver): the far end is a second line. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TelephoneModemTest {
    static modem.Modem sModem;
    static Bundle sPhone, sLauncher;
    static Socket sFar;
    static final StringBuffer sHeard = new StringBuffer();

    @BeforeClass
    public static void boot() throws Exception {
        sModem = new modem.Modem(0, 0);
        sModem.start();
        System.setProperty("com.danger.ATInterface.ModemPort", String.valueOf(sModem.port()));
        Sim.boot();
        sPhone = Bundle.findByName("apps.telephone");
        sLauncher = Bundle.findByName("apps.launcher");
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sLauncher && Telephone.sMe != null
                             && sModem.numbers().size() == 1));
        // the far end: a second line, worked with AT commands
        sFar = new Socket("127.0.0.1", sModem.port());
        assertTrue(Sim.until(() -> sModem.numbers().size() == 2));
        Thread reader = new Thread(() -> {
            try {
                InputStream in = sFar.getInputStream();
                int c;
                while ((c = in.read()) >= 0)
                    sHeard.append((char)c);
            } catch (Exception e) {
                // closed
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    static void far(String command) throws Exception {
        OutputStream out = sFar.getOutputStream();
        out.write((command + "\r").getBytes("ISO-8859-1"));
        out.flush();
    }

    static void type(String s) throws Exception {
        for (char c : s.toCharArray())
            Sim.key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
    }

    static PhoneWindow phone() {
        return Telephone.sMe.mPhoneWindow;
    }

    @Test
    public void c01_callTheOtherLineItAnswersThenHangsUp() throws Exception {
        String far = sModem.numbers().get(1);
        type(far);
        // the phone is in front (and gets the keys) once its window is the active one
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sPhone && phone() != null
                             && danger.ui.Screen.isScreenWindowActive(phone())
                             && phone().mPrimaryPane.GetEntryFieldContents().replaceAll("\\D", "").equals(far)));
        type(" ");
        assertTrue(Sim.until(() -> phone().mPrimaryCall != null));
        CallInfo call = (CallInfo)phone().mPrimaryCall;
        assertEquals(far, call.mDialedNumber);
        assertTrue(Sim.until(() -> sHeard.indexOf("RING") >= 0
                             && sHeard.indexOf("+CLIP: \"" + sModem.numbers().get(0) + "\"") >= 0));
        far("ATA");
        assertTrue(Sim.until(() -> call.mCallState == 2));
        far("ATH");
        assertTrue(Sim.until(() -> call.mCallState == 4 && phone().mPrimaryCall == null));
    }

    @Test
    public void c02_theOtherLineCallsWeAnswerThenHangUp() throws Exception {
        int heard = sHeard.length();
        far("ATD" + sModem.numbers().get(0) + ";");
        assertTrue(Sim.until(() -> IncomingCallAlert.sAlert != null && IncomingCallAlert.sAlert.isVisible()));
        assertEquals(sModem.numbers().get(1), IncomingCallAlert.sAlert.mInfo.mDialedNumber);
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);     // Answer
        assertTrue(Sim.until(() -> phone().mPrimaryCall != null && ((CallInfo)phone().mPrimaryCall).mCallState == 2));
        far("AT+CLCC");
        assertTrue(Sim.until(() -> sHeard.indexOf("+CLCC: 1,0,0,0,0", heard) >= 0));
        Sim.key(KeyEvent.VK_HOME);                // hangs up
        assertTrue(Sim.until(() -> sHeard.indexOf("NO CARRIER", heard) >= 0 && phone().mPrimaryCall == null));
    }
}
