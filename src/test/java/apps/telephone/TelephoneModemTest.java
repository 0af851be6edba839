/*
 * Runs whole calls between the phone app and the modem simulator's other lines, checking both the
 * app's windows and what the far ends hear. boot waits for the launcher and one line, then opens
 * two more lines, sFar and sThird; each has a daemon thread that copies everything the modem sends
 * into sHeard or sThirdHeard. Tests drive the far ends with AT commands through at and far, query
 * or change our own line through control, and press keys through Sim. The tests run in name order
 * and share the modem, the lines, the buffers and the phone's state. Several tests therefore
 * restore what they change, and most note a buffer's length first and search only past it.
 */
package apps.telephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.system.Hardware;

import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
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
    static Socket sFar, sThird;
    /**
     * StringBuffer is used because each buffer is appended to by a reader thread and read by the
     * test thread.
     */
    static final StringBuffer sHeard = new StringBuffer(), sThirdHeard = new StringBuffer();

    @BeforeClass
    public static void boot() throws Exception {
        sModem = Sim.bootWithModem();
        sPhone = Bundle.findByName("apps.telephone");
        sLauncher = Bundle.findByName("apps.launcher");
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sLauncher && Telephone.sMe != null
                             && sModem.numbers().size() == 1 && Sim.takesKeys(sLauncher)));
        // the far end: a second line, worked with AT commands; a third one for a second call
        sFar = line(sHeard);
        assertTrue(Sim.until(() -> sModem.numbers().size() == 2));
        sThird = line(sThirdHeard);
        assertTrue(Sim.until(() -> sModem.numbers().size() == 3));
    }

    static Socket line(StringBuffer heard) throws Exception {
        Socket s = new Socket("127.0.0.1", sModem.port());
        Thread reader = new Thread(() -> {
            try {
                InputStream in = s.getInputStream();
                int c;
                // Each byte becomes one char, and the loop ends at end of stream; an exception
                // when the socket closes ends the thread quietly.
                while ((c = in.read()) >= 0)
                    heard.append((char)c);
            } catch (Exception e) {
                // closed
            }
        });
        // As a daemon, the reader does not keep the JVM running once the tests finish.
        reader.setDaemon(true);
        reader.start();
        at(s, "AT+CLIP=1");     // callers' numbers and forwarded calls shown, as a device asks at start
        // With both +CSSN flags set, the line reports supplementary service notes: +CSSI on calls
        // it makes and +CSSU on calls it receives, which c06 and c12 look for.
        at(s, "AT+CSSN=1,1");
        return s;
    }

    static void at(Socket line, String command) throws Exception {
        OutputStream out = line.getOutputStream();
        // AT commands end with a carriage return, and ISO-8859-1 writes each char as one byte.
        out.write((command + "\r").getBytes("ISO-8859-1"));
        out.flush();
    }

    /** A command on the modem's control port; its answer lines up to OK or ERROR. */
    static String control(String command) {
        try (Socket s = new Socket("127.0.0.1", sModem.controlPort())) {
            // Each command opens a fresh socket, and the autoflushing PrintWriter sends the line
            // at println.
            new PrintWriter(s.getOutputStream(), true).println(command);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            StringBuilder b = new StringBuilder();
            String l;
            // Lines are gathered until the terminator, which is appended last so callers can test
            // endsWith("OK") or search the reply lines with contains.
            while ((l = in.readLine()) != null && !l.equals("OK") && !l.equals("ERROR"))
                b.append(l).append('\n');
            return b.append(l).toString();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    static String me() {
        // Index 0 is the device's own line; indexes 1 and 2 are sFar and sThird, in the order boot
        // opened them.
        return sModem.numbers().get(0);
    }

    static void far(String command) throws Exception {
        at(sFar, command);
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
        // Typing digits while the launcher is in front brings the phone forward with them in its
        // number field; non-digits are stripped before comparing, so formatting in the field does
        // not matter.
        type(far);
        // the phone is in front (and gets the keys) once its window is the active one
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sPhone && phone() != null
                             && danger.ui.Screen.isScreenWindowActive(phone())
                             && phone().mPrimaryPane.GetEntryFieldContents().replaceAll("\\D", "").equals(far)));
        type(" ");
        assertTrue(Sim.until(() -> phone().mPrimaryCall != null));
        CallInfo call = (CallInfo)phone().mPrimaryCall;
        assertEquals(far, call.mDialedNumber);
        // The far end sees RING and, because it enabled +CLIP, our number as the caller.
        assertTrue(Sim.until(() -> sHeard.indexOf("RING") >= 0
                             && sHeard.indexOf("+CLIP: \"" + sModem.numbers().get(0) + "\"") >= 0));
        far("ATA");
        assertTrue(Sim.until(() -> call.mCallState == 2));
        far("ATH");
        assertTrue(Sim.until(() -> call.mCallState == 4 && phone().mPrimaryCall == null));
    }

    @Test
    public void c02_theOtherLineCallsWeAnswerThenHangUp() throws Exception {
        // Searches start at this offset, so output heard before this test cannot match.
        int heard = sHeard.length();
        far("ATD" + sModem.numbers().get(0) + ";");
        assertTrue(Sim.until(() -> IncomingCallAlert.sAlert != null && IncomingCallAlert.sAlert.isVisible()));
        assertEquals(sModem.numbers().get(1), IncomingCallAlert.sAlert.mInfo.mDialedNumber);
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);     // Answer
        assertTrue(Sim.until(() -> phone().mPrimaryCall != null && ((CallInfo)phone().mPrimaryCall).mCallState == 2));
        far("AT+CLCC");
        // Read by the +CLCC format, the far end lists one call: index 1, made by it, active,
        // voice, and not a conference.
        assertTrue(Sim.until(() -> sHeard.indexOf("+CLCC: 1,0,0,0,0", heard) >= 0));
        Sim.key(KeyEvent.VK_HOME);                // hangs up
        // The far end learns of our hang-up through NO CARRIER.
        assertTrue(Sim.until(() -> sHeard.indexOf("NO CARRIER", heard) >= 0 && phone().mPrimaryCall == null));
    }

    @Test
    public void c03_importTheSIMsPhoneBookThenLookUpAContactFromThePhone() throws Exception {
        // control's "at <number>" form runs a command as that line; AT+CPBW here writes SIM phone
        // book entries 1 and 2, Bob and Ben.
        assertTrue(control("at " + me() + " AT+CPBW=1,\"5550101\",129,\"Bob\"").endsWith("OK"));
        assertTrue(control("at " + me() + " AT+CPBW=2,\"5550102\",129,\"Ben\"").endsWith("OK"));
        Class<?> contacts = Class.forName("apps.contacts.Contacts");
        Object browser = get(contacts, null, "mBrowseWindow");
        danger.app.Application app = (danger.app.Application)get(contacts, null, "mMe");
        // Contacts' statics are read by reflection, and event 22 aimed at the browse window is
        // sent to the app; the wait ends when mContacts holds both SIM entries.
        app.sendEvent(new Event((danger.app.Listener)browser, 22, 0, 0, null));
        assertTrue(Sim.until(() -> ((java.util.Vector)get(contacts, app, "mContacts")).size() == 2));
        // from the launcher a digit opens the phone; rubbed out, the number is empty
        for (int i = 0; i < 4 && Registrar.currentBundle() != sLauncher; i++) {
            // Home is pressed at most four times, each press followed by a wait whose result is
            // ignored, until the launcher is current; the assert after the loop checks the
            // outcome.
            Sim.key(KeyEvent.VK_HOME);
            Sim.until(() -> Registrar.currentBundle() == sLauncher && Sim.takesKeys(sLauncher));
        }
        assertTrue(Sim.until(() -> Sim.takesKeys(sLauncher)));
        type("5");
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sPhone && danger.ui.Screen.isScreenWindowActive(phone())
                             && phone().mPrimaryPane.GetEntryFieldContents().equals("5")));
        // Backspace rubs out the 5, leaving the empty number that the next letter needs.
        type("\b");
        // a letter on the phone's empty number opens the phone book with it; the next one refines
        type("b");
        Class<?> bookClass = Class.forName("apps.contacts.MiniPhoneBook");
        danger.ui.Window book = (danger.ui.Window)get(bookClass, null, "sInstance");
        // Both Bob and Ben start with b; typing bo leaves only Bob.
        assertTrue(Sim.until(() -> book.isVisible() && typed(book).equals("b") && named(book) == 2));
        type("o");
        assertTrue(Sim.until(() -> typed(book).equals("bo") && named(book) == 1));
        // Back closes Find, then the phone book, back to the phone
        for (int i = 0; i < 3 && Registrar.currentBundle() != sPhone; i++) {
            Sim.key(KeyEvent.VK_HOME);
            Sim.until(() -> Registrar.currentBundle() == sPhone);
        }
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sPhone && danger.ui.Screen.isScreenWindowActive(phone())));
    }

    /** A field of another app's class (static when o is null). */
    static Object get(Class<?> c, Object o, String name) {
        try {
            // getDeclaredField finds only fields declared on that exact class, not inherited ones,
            // which is why callers pass the object's runtime class.
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the phone book's Find holds. */
    static String typed(Object book) {
        Object lookup = get(book.getClass(), book, "mLookupView");
        return get(lookup.getClass(), lookup, "mTextField").toString();
    }

    /** The contacts the phone book lists (the typed number's row aside). */
    static int named(Object book) {
        int n = 0;
        java.util.Vector list = (java.util.Vector)get(book.getClass(), book, "mDisplayList");
        // A null list counts as zero, and null entries inside the list are not counted.
        for (int i = 0; list != null && i < list.size(); i++)
            n += list.elementAt(i) != null ? 1 : 0;
        return n;
    }

    @Test
    public void c04_aSecondCallWaitsThenTheTwoAreSwitchedAndJoined() throws Exception {
        // mLines holds the controller's calls: slot 0 is the first call, and slot 1 is the call
        // that arrives while slot 0 is up.
        PhoneController pc = PhoneController.GetPhoneController();
        far("ATD" + me() + ";");
        assertTrue(Sim.until(() -> IncomingCallAlert.sAlert != null && IncomingCallAlert.sAlert.isVisible()));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue("answered", Sim.until(() -> pc.mLines[0] != null && pc.mLines[0].mCallState == 2));
        // a call to a line already in a call waits
        at(sThird, "ATD" + me() + ";");
        assertTrue("waiting", Sim.until(() -> pc.mLines[1] != null && pc.mLines[1].mCallState == 0));
        assertTrue("alert", Sim.until(() -> IncomingCallAlert.sAlert != null && IncomingCallAlert.sAlert.isVisible()
                             && IncomingCallAlert.sAlert.mInfo == pc.mLines[1]));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        // answered: the first call is held, the second talks
        assertTrue("switched", Sim.until(() -> pc.mLines[0].mCallState == 3 && pc.mLines[1] != null
                             && pc.mLines[1].mCallState == 2));
        at(sThird, "AT+CLCC");
        // The third line sees its own call as active, which confirms that answering really
        // switched the talking call.
        assertTrue(Sim.until(() -> sThirdHeard.indexOf("+CLCC: 1,0,0,0,0") >= 0));
        // resume the held call: the other one is held
        pc.CallInfoResume(pc.mLines[0]);
        assertTrue("resumed", Sim.until(() -> pc.mLines[0].mCallState == 2 && pc.mLines[1].mCallState == 3));
        // conference: both talk together
        pc.AddHeldToConference();
        assertTrue("joined", Sim.until(() -> pc.GetMultiPartyCall() != null && pc.mLines[0].mCallState == 2
                             && pc.mLines[1].mCallState == 2));
        far("ATH");
        at(sThird, "ATH");
        // Both far ends hang up, leaving no call in progress for the next test.
        assertTrue(Sim.until(() -> pc.GetCountInProgressCalls() == 0));
    }

    @Test
    public void c05_tonesReachTheFarEndAndTheMicrophoneStaysMuted() throws Exception {
        far("ATD" + me() + ";");
        assertTrue(Sim.until(() -> IncomingCallAlert.sAlert != null && IncomingCallAlert.sAlert.isVisible()));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> phone().mPrimaryCall != null && ((CallInfo)phone().mPrimaryCall).mCallState == 2));
        type("5");
        // A key typed during a call reaches the far end as a DTMF tone, which it reports as +DTMF.
        assertTrue(Sim.until(() -> sHeard.indexOf("+DTMF: 5") >= 0));
        PhoneController.GetPhoneController().Mute();
        assertTrue(Sim.until(() -> Hardware.getPhoneInterface().isMicrophoneMuted()));
        far("ATH");
        assertTrue(Sim.until(() -> phone().mPrimaryCall == null));
    }

    @Test
    public void c06_serviceCodesForwardACallAndABarringNeedsItsPassword() throws Exception {
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sPhone && danger.ui.Screen.isScreenWindowActive(phone())));
        // *#06# is answered with an alert whose text is checked by prefix only; Enter then closes
        // the alert.
        type("*#06#");
        assertTrue(Sim.until(() -> Telephone.sMe.getFrontWindow() instanceof danger.ui.AlertWindow
                             && danger.ui.Peek.alertText((danger.ui.AlertWindow)Telephone.sMe.getFrontWindow())
                                .startsWith("35000005550001")));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        // forward every call to the third line: the far end's call rings there
        String third = sModem.numbers().get(2);
        // **21*<number># registers unconditional forwarding, and the AT+CCFC=0,2 query must then
        // list it as active for voice to the third line.
        code("**21*" + third + "#");
        assertTrue(Sim.until(() -> control("at " + me() + " AT+CCFC=0,2").contains("+CCFC: 1,1,\"" + third + "\"")));
        dismiss();
        int heard = sThirdHeard.length();
        far("ATD" + me() + ";");
        // The forwarded call rings the third line, which, with +CSSN on, gets +CSSU: 0 marking the
        // call as forwarded.
        assertTrue(Sim.until(() -> sThirdHeard.indexOf("RING", heard) >= 0 && sThirdHeard.indexOf("+CSSU: 0", heard) >= 0));
        far("ATH");
        code("##21#");
        // ##21# erases the forwarding, and the query then reports it inactive for class 7.
        assertTrue(Sim.until(() -> control("at " + me() + " AT+CCFC=0,2").contains("+CCFC: 0,7")));
        dismiss();
        // barring all outgoing calls takes the barring password
        code("*33*9999#");
        dismiss();
        // After a wrong password, barring of all outgoing calls stays off; this check follows the
        // dismissed result, so it uses no wait.
        assertTrue(control("at " + me() + " AT+CLCK=\"AO\",2").contains("+CLCK: 0"));
        code("*33*0000#");
        // With the right password, the query shows the barring active for voice.
        assertTrue(Sim.until(() -> control("at " + me() + " AT+CLCK=\"AO\",2").contains("+CLCK: 1,1")));
        dismiss();
        code("#33*0000#");
        assertTrue(Sim.until(() -> control("at " + me() + " AT+CLCK=\"AO\",2").contains("+CLCK: 0")));
        dismiss();
    }

    @Test
    public void c06b_aBarringCodeToRegisterIsRefusedAndTheWaitEnds() throws Exception {
        code("**33*0000#");
        dismiss();
        // A barring code with the ** prefix fails; the please-wait count must drop back to zero,
        // its dialog must hide, and the phone window must be active again.
        assertTrue(Sim.until(() -> Telephone.sMe.mPleaseWaitCount == 0 && !Telephone.sMe.mPleaseWaitDialog.isVisible()
                             && danger.ui.Screen.isScreenWindowActive(phone())));
        // No barring was set by the refused code.
        assertTrue(control("at " + me() + " AT+CLCK=\"AO\",2").contains("+CLCK: 0"));
    }

    /** A service code put in the phone's number field and sent. */
    static void code(String mmi) throws Exception {
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sPhone && danger.ui.Screen.isScreenWindowActive(phone())));
        // The code is set directly as the phone number instead of being typed, and a space then
        // sends it.
        phone().SetPhoneNumber(mmi);
        type(" ");
    }

    /** Waits for the code's result and closes it. */
    static void dismiss() throws Exception {
        // Each service code's result comes up as a MessageDialog in front of the phone.
        assertTrue(Sim.until(() -> Telephone.sMe.getFrontWindow() instanceof MessageDialog));
        Sim.key(KeyEvent.VK_HOME);      // Back: the dialog has no buttons
        assertTrue(Sim.until(() -> !(Telephone.sMe.getFrontWindow() instanceof MessageDialog)));
    }

    @Test
    public void c07_aWrongPINCountsDownToThePUK() throws Exception {
        danger.system.Phone p = Hardware.getPhoneInterface();
        // The PIN is changed to 2222, and the SIM PIN lock is then turned off through the control
        // port using the new PIN.
        p.changePIN("1111", "2222");
        assertTrue(control("at " + me() + " AT+CLCK=\"SC\",0,\"2222\"").endsWith("OK"));
        for (int i = 0; i < 3; i++) {
            try {
                // 1111 is no longer the PIN, so each attempt fails; if changePIN returned
                // normally, assertTrue(false) would throw an AssertionError, which the
                // PhoneException catch lets through.
                p.changePIN("1111", "3333");
                assertTrue("a wrong PIN is refused", false);
            } catch (danger.system.PhoneException e) {
                // The first two failures carry code 0 and the third carries code 1, after which
                // the SIM status reads 3.
                assertEquals(i < 2 ? 0 : 1, e.mCode);
            }
        }
        assertEquals(3, p.getSIMStatus());
        // The eight-digit code goes in the old-PIN argument and resets the PIN to 1111, bringing
        // the status back to 1.
        p.changePIN("11111111", "1111");       // the PUK while the PIN is blocked
        assertEquals(1, p.getSIMStatus());
    }

    @Test
    public void c08_theLauncherPreviewAndTheCallChargesComeFromTheModem() throws Exception {
        assertEquals("Loopback", Telephone.sMe.GetIdleModeTextLines()[0]);
        // the SIM offers call charges (Settings, Call Charges); the call made in c01 is on its meter
        assertTrue(PhoneWindow.getSettingsSubmenu().getItemWithID(5) != null);
        // The greedy regex keeps the last quoted word in the reply; for +CACM: "00001A" it keeps
        // 00001A, which parsed as hex is 26.
        String acm = control("at " + me() + " AT+CACM?").replaceAll("(?s).*\"(\\w+)\".*", "$1");
        assertTrue(acm, Integer.parseInt(acm, 16) > 0);
        // Event 32787 opens the AoC window, whose item 3 must show the same meter in decimal, 26
        // in that example.
        phone().sendEvent(new Event(phone(), 32787));
        assertTrue(Sim.until(() -> Telephone.sMe.getFrontWindow() instanceof AoCWindow
                             && ((danger.ui.StaticText)Telephone.sMe.getFrontWindow().getDescendantWithID(3)).getText()
                                .equals(String.valueOf(Integer.parseInt(acm, 16)))));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> danger.ui.Screen.isScreenWindowActive(phone())));
    }

    @Test
    public void c08b_theChargeLimitShowsAStarForEachDigitOfPIN2() throws Exception {
        phone().sendEvent(new Event(phone(), 32787));
        assertTrue(Sim.until(() -> Telephone.sMe.getFrontWindow() instanceof AoCWindow));
        Telephone.sMe.getFrontWindow().sendEvent(new Event(32773));     // Set Limit
        // Field 5 exists only after Set Limit has opened the limit form.
        assertTrue(Sim.until(() -> Telephone.sMe.getFrontWindow().getDescendantWithID(5) instanceof danger.ui.TextField));
        danger.ui.Window limit = Telephone.sMe.getFrontWindow();
        // The limit field takes the first keys; Down then moves to field 5, where PIN2 is typed.
        type("50");
        Sim.key(KeyEvent.VK_DOWN);
        type("2222");
        // fieldShows reads what a field displays, so field 4 must show its digits while field 5
        // shows one star per digit.
        assertTrue(Sim.until(() -> "50".equals(danger.ui.Peek.fieldShows((danger.ui.TextField)limit.getDescendantWithID(4)))
                             && "****".equals(danger.ui.Peek.fieldShows((danger.ui.TextField)limit.getDescendantWithID(5)))));
        // Two Home presses leave the limit form and then the AoC window.
        Sim.key(KeyEvent.VK_HOME);
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> danger.ui.Screen.isScreenWindowActive(phone())));
    }

    @Test
    public void c09_myNumberIsKeptOnTheSIM() throws Exception {
        // Event 32783 opens the general settings, and event 32774 sent there opens a dialog whose
        // field 3 starts with our number.
        phone().sendEvent(new Event(phone(), 32783));
        assertTrue(Sim.until(() -> Telephone.sMe.getFrontWindow() instanceof SettingsGeneralWindow));
        danger.ui.Window general = Telephone.sMe.getFrontWindow();
        general.sendEvent(new Event(general, 32774));
        assertTrue(Sim.until(() -> Telephone.sMe.getFrontWindow() instanceof danger.ui.DialogWindow
                             && Telephone.sMe.getFrontWindow().getDescendantWithID(3) != null
                             && Telephone.sMe.getFrontWindow().getDescendantWithID(3).toString().replaceAll("\\D", "").equals(me())));
        danger.ui.TextField field = (danger.ui.TextField)Telephone.sMe.getFrontWindow().getDescendantWithID(3);
        // The field is cleared first, so the typed number replaces the old one instead of adding
        // to it.
        field.setText("");
        type("5559876");
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);       // Done
        assertTrue(Sim.until(() -> control("at " + me() + " AT+CNUM").contains("\"5559876\"")));
        // After Done, AT+CNUM on the SIM shows the new number, and the phone interface then
        // reports it as the primary number.
        assertTrue(Sim.until(() -> "5559876".equals(Hardware.getPhoneInterface().getPrimaryPhoneNumber())));
    }

    @Test
    public void c10_withCallWaitingOffASecondCallerHearsBusy() throws Exception {
        // Up to three Home presses close whatever settings windows c09 left open.
        for (int i = 0; i < 3 && !danger.ui.Screen.isScreenWindowActive(phone()); i++) {
            Sim.key(KeyEvent.VK_HOME);     // out of the settings
            Sim.until(() -> danger.ui.Screen.isScreenWindowActive(phone()));
        }
        code("#43#");
        // #43# turns call waiting off, and the AT+CCWA query for voice then shows status 0.
        assertTrue(Sim.until(() -> control("at " + me() + " AT+CCWA=1,2").contains("+CCWA: 0")));
        dismiss();
        PhoneController pc = PhoneController.GetPhoneController();
        far("ATD" + me() + ";");
        assertTrue(Sim.until(() -> IncomingCallAlert.sAlert != null && IncomingCallAlert.sAlert.isVisible()));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> pc.mLines[0] != null && pc.mLines[0].mCallState == 2));
        int heard = sThirdHeard.length();
        at(sThird, "ATD" + me() + ";");
        // With waiting off, a second caller gets BUSY instead of a waiting call, and only one call
        // is counted.
        assertTrue(Sim.until(() -> sThirdHeard.indexOf("BUSY", heard) >= 0));
        assertEquals(1, pc.GetCountInProgressCalls());
        far("ATH");
        assertTrue(Sim.until(() -> pc.GetCountInProgressCalls() == 0));
        // *43# turns call waiting back on for the tests that follow.
        code("*43#");
        assertTrue(Sim.until(() -> control("at " + me() + " AT+CCWA=1,2").contains("+CCWA: 1,")));
        dismiss();
    }

    @Test
    public void c11_afterAFailedCallANormalEndIsNoFailure() throws Exception {
        // 5559999 belongs to no line, so dialling it fails and the ended-call alert shows.
        type("5559999");                            // no such line: the call fails
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sPhone && phone() != null
                             && danger.ui.Screen.isScreenWindowActive(phone())
                             && phone().mPrimaryPane.GetEntryFieldContents().replaceAll("\\D", "").equals("5559999")));
        type(" ");
        assertTrue(Sim.until(() -> EndedCallAlert.sAlert != null && EndedCallAlert.sAlert.isVisible()));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> !EndedCallAlert.sAlert.isVisible() && phone().mPrimaryCall == null));
        // the next call, ended by the far end, is a normal end: no alert
        far("ATD" + me() + ";");
        assertTrue(Sim.until(() -> IncomingCallAlert.sAlert != null && IncomingCallAlert.sAlert.isVisible()));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> phone().mPrimaryCall != null && ((CallInfo)phone().mPrimaryCall).mCallState == 2));
        far("ATH");
        assertTrue(Sim.until(() -> phone().mPrimaryCall == null));
        // The short bound of 20 turns this into a check that the alert stays hidden during that
        // wait.
        assertFalse(Sim.until(() -> EndedCallAlert.sAlert != null && EndedCallAlert.sAlert.isVisible(), 20));
    }

    @Test
    public void c12_sendToVoicemailIsBusyAndTakesTheBusyForwarding() throws Exception {
        // The first pass runs without busy forwarding; the second registers busy forwarding to
        // 5550000 through AT+CCFC with reason 1 and mode 3.
        for (String forward : new String[] { null, "5550000" }) {
            if (forward != null)
                assertTrue(control("at " + me() + " AT+CCFC=1,3,\"" + forward + "\"").endsWith("OK"));
            int heard = sHeard.length();
            far("ATD" + me() + ";");
            assertTrue(Sim.until(() -> IncomingCallAlert.sAlert != null && IncomingCallAlert.sAlert.isVisible()));
            Sim.key(KeyEvent.VK_LEFT);                 // Send to Voicemail
            Sim.key(KeyEvent.VK_ENTER, '\n', 0);
            // without forwarding the caller hears BUSY; with it the call is forwarded and talks on
            assertTrue(Sim.until(() -> sHeard.indexOf(forward == null ? "BUSY" : "+CSSI: 2", heard) >= 0));
            if (forward != null) {
                far("AT+CLCC");
                assertTrue(Sim.until(() -> sHeard.indexOf("+CLCC: 1,0,0,0,0", heard) >= 0));
                far("ATH");
            }
            // In neither pass may the caller hear NO CARRIER after the decline.
            assertTrue(sHeard.indexOf("NO CARRIER", heard) < 0);
            assertTrue(Sim.until(() -> PhoneController.GetPhoneController().GetCountInProgressCalls() == 0));
        }
        // Mode 4 erases the busy forwarding, so later tests start without it.
        assertTrue(control("at " + me() + " AT+CCFC=1,4").endsWith("OK"));
    }

    @Test
    public void c13_whatFollowsAPauseIsSentAsTonesOnceAnswered() throws Exception {
        String far = sModem.numbers().get(1);
        type(far);
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sPhone && phone() != null
                             && danger.ui.Screen.isScreenWindowActive(phone())
                             && phone().mPrimaryPane.GetEntryFieldContents().replaceAll("\\D", "").equals(far)));
        int heard = sHeard.length();
        // After the pause character, 1 and 2 wait until the far end answers; the check needs
        // +DTMF: 1 to be present and +DTMF: 2 to come after it.
        type("p12 ");                              // p is a pause
        assertTrue(Sim.until(() -> sHeard.indexOf("RING", heard) >= 0));
        far("ATA");
        assertTrue(Sim.until(() -> sHeard.indexOf("+DTMF: 2", heard) > sHeard.indexOf("+DTMF: 1", heard)
                             && sHeard.indexOf("+DTMF: 1", heard) > 0));
        far("ATH");
        assertTrue(Sim.until(() -> phone().mPrimaryCall == null));
    }

    @Test
    public void c14_theVolumeSliderSetsTheSpeakerVolumeForTheNextCallToo() throws Exception {
        for (int call = 0; call < 2; call++) {
            answerOverTheLauncher();
            VolumeButton volume = phone().mPrimaryPane.mVolume;
            if (call == 0) {
                // wheelTo moves focus within the primary pane onto the volume button.
                assertTrue(Sim.wheelTo(() -> phone().mPrimaryPane.getFocusedChild(), volume));
                Sim.key(KeyEvent.VK_END);              // opens the slider
                assertTrue(Sim.until(() -> Telephone.sMe.getFrontWindow() instanceof danger.ui.PhoneVolumeSliderWindow));
                for (int up = 2; up <= 3; up++) {     // each step waited for, from 1
                    int want = up;
                    Sim.key(KeyEvent.VK_PAGE_UP);
                    assertTrue(Sim.until(() -> volume.getValue() == want));
                }
                Sim.key(KeyEvent.VK_END);              // closes it
                assertTrue(Sim.until(() -> Telephone.sMe.getFrontWindow() == phone()));
                // the slider's last step reaches the modem after the window has closed
                assertTrue(Sim.until(() -> control("at " + me() + " AT+CLVL?").contains("+CLVL: 3"), 60));
            }
            // On the second call the slider is never touched, yet the button must still show 3.
            assertTrue(Sim.until(() -> volume.getValue() == 3));
            far("ATH");
            assertTrue(Sim.until(() -> phone().mPrimaryCall == null));
        }
    }

    /** The far end calls while the launcher is in front; answered, the phone comes in front with End focused. */
    static void answerOverTheLauncher() throws Exception {
        Registrar.showChooser();
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sLauncher && Sim.takesKeys(sLauncher)));
        far("ATD" + me() + ";");
        assertTrue(Sim.until(() -> IncomingCallAlert.sAlert != null && IncomingCallAlert.sAlert.isVisible()));
        // After the answer, the phone takes the keys, the call reaches state 2, and focus rests on
        // the primary pane's mSendEnd, which c15 relies on.
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> Sim.takesKeys(sPhone) && phone().mPrimaryCall != null
                             && ((CallInfo)phone().mPrimaryCall).mCallState == 2
                             && phone().getFocusedChild() == phone().mPrimaryPane
                             && phone().mPrimaryPane.getFocusedChild() == phone().mPrimaryPane.mSendEnd));
    }

    @Test
    public void c15_answeredOverTheLauncherTheWheelClickEndsTheCall() throws Exception {
        answerOverTheLauncher();
        int heard = sHeard.length();
        Sim.key(KeyEvent.VK_END);                 // the wheel click
        // The far end's NO CARRIER and the cleared primary call show that the click ended the
        // call.
        assertTrue(Sim.until(() -> sHeard.indexOf("NO CARRIER", heard) >= 0 && phone().mPrimaryCall == null));
    }

    @Test
    public void c16_withCLIROnTheCalledLineGetsNoNumber() throws Exception {
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sPhone && danger.ui.Screen.isScreenWindowActive(phone())));
        // *31# followed by a space is sent as a service code, and its result dialog is dismissed
        // before the call is made.
        type("*31# ");
        dismiss();
        int heard = sHeard.length();
        type(sModem.numbers().get(1) + " ");
        assertTrue(Sim.until(() -> phone().mPrimaryCall != null));
        // The far end gets +CLIP with an empty number instead of ours.
        assertTrue(Sim.until(() -> sHeard.indexOf("+CLIP: \"\",128", heard) >= 0));
        far("ATA");
        assertTrue(Sim.until(() -> ((CallInfo)phone().mPrimaryCall).mCallState == 2));
        far("ATH");
        assertTrue(Sim.until(() -> phone().mPrimaryCall == null));
        // AT+CLIR=0 restores the default, so later calls show our number again.
        assertTrue(control("at " + me() + " AT+CLIR=0").endsWith("OK"));
    }

    @Test
    public void c17_turningCallerIDOffIsDoneNotAnError() throws Exception {
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sPhone && danger.ui.Screen.isScreenWindowActive(phone())));
        type("#30# ");
        assertTrue(Sim.until(() -> Telephone.sMe.getFrontWindow() instanceof MessageDialog));
        // The dialog must show the app's string 126 as its text.
        assertEquals(Telephone.sMe.getString(126), danger.ui.Peek.alertText((danger.ui.AlertWindow)Telephone.sMe.getFrontWindow()));
        // Read by the +CLIP? format, presentation is now off while the service stays provisioned.
        assertTrue(control("at " + me() + " AT+CLIP?").contains("+CLIP: 0,1"));
        dismiss();
        code("*30#");       // callers' numbers shown again
        dismiss();
    }
}
