/*
 * Drives the SMS app on a device booted with a modem that it reaches over TCP. It sends, receives,
 * reads, forwards, trashes and erases messages. Outside events come from the modem's control port:
 * incoming texts, class 0 texts, voicemail flags, and raw SMS-SUBMIT PDUs from another line.
 * Results are checked in the folder manager, in the front window and, through the device's own AT
 * driver, in the SIM's count from AT+CPMS. The tests run in name order on one shared app and SIM.
 * m01 and m02 each file a message, and m03 relies on the inbox then holding two. m05b sorts after
 * m05 and before m05c, and m06 runs last because it fills the SIM.
 */
package apps.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Bundle;
import danger.app.Registrar;
import danger.system.ATDriver;
import danger.system.Hardware;
import danger.ui.AlertWindow;
import danger.ui.Peek;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.Window;

import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** SMS over the modem stand-in (SystemPhone, ATDriver, TCP to modem.Modem). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SMSModemTest {
    /**
     * Set once in boot and shared by all tests, so messages filed by one test are still there for
     * the next.
     */
    static modem.Modem sModem;
    static Bundle sSMS;
    static SMSFolderManager sFolders;

    @BeforeClass
    public static void boot() throws Exception {
        // The folder manager is read only after the browser window is up.
        sModem = Sim.bootWithModem();
        sSMS = Bundle.findByName("apps.sms");
        Sim.openFromRing("apps.sms");
        assertTrue(Sim.until(() -> Registrar.currentBundle() == sSMS && SMS.getInstance() != null
                             && front() instanceof SMSBrowserWindow));
        sFolders = SMSFolderManager.Instance();
    }

    static Window front() {
        return SMS.getInstance().getFrontWindow();
    }

    static void type(String s) throws Exception {
        for (char c : s.toCharArray())
            Sim.key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
    }

    /**
     * The letter is typed while VK_INSERT is held: pressed before it and released after, with no
     * character of its own.
     */
    static void shortcut(char c) throws Exception {
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        Sim.key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
    }

    /** The key on the alert in front; once it is gone, so that the next one is not taken for it. */
    static void closeAlert(int key, char ch) throws Exception {
        // The alert is taken before the key so that the wait below ends only once this very window
        // has left the front.
        Window alert = front();
        Sim.key(key, ch, 0);
        assertTrue(Sim.until(() -> front() != alert));
    }

    /**
     * Compares display bodies exactly, so a message counts only if its whole text matches.
     */
    static boolean inboxHas(String body) {
        SMSMessageFolder inbox = sFolders.getInboxFolder();
        for (int i = 0; i < inbox.size(); i++)
            if (inbox.getMessage(i).getDisplayBody().equals(body))
                return true;
        return false;
    }

    /** Messages on the SIM, as the modem counts them. */
    static int simUsed() throws Exception {
        return cpms(0);
    }

    /** Field i of the modem's AT+CPMS answer: 0 the messages on the SIM, 1 its slots. */
    static int cpms(int i) throws Exception {
        // AT+CPMS sets all three stores to the SIM. The "+CPMS" line is parsed as two ints, and
        // field i is picked from them. For an answer such as "+CPMS: 3,20" this returns 3 for i =
        // 0 and 20 for i = 1.
        ATDriver at = Hardware.getPhoneInterface().getSysATDriver();
        return ((Integer)ATDriver.parseResponseLine("ii",
            at.sendCommandGetResponse("AT+CPMS=\"SM\",\"SM\",\"SM\"\r", "+CPMS")).elementAt(i)).intValue();
    }

    @Test
    public void m01_sendToOwnNumberAndReadItInTheInbox() throws Exception {
        // Sends to the modem's first number, which is the device's own, so the sent text comes
        // back as an incoming one.
        String me = sModem.numbers().get(0);
        shortcut('n');
        assertTrue(Sim.until(() -> front() instanceof SMSComposeWindow));
        type(me);
        Sim.key(KeyEvent.VK_DOWN);
        // The braces, '@' and '$' are typed so the body has to come back unchanged through
        // encoding and decoding.
        type("Hi {me} @ $5");
        shortcut('s');
        assertTrue(Sim.until(() -> front() instanceof AlertWindow
                             && Peek.alertText((AlertWindow)front()).equals("The message was sent.")));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> inboxHas("Hi {me} @ $5")));
        assertTrue(Sim.until(() -> front() instanceof SMSBrowserWindow));
        // read it: the wheel onto the message, a click opens the reader
        SMSMessageFolderView view = (SMSMessageFolderView)front().getDescendantWithID(1);
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        assertTrue(Sim.until(() -> view.getSelection() instanceof SMSMessageContainer));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> front() instanceof SMSReadWindow));
        assertEquals("Hi {me} @ $5", ((StaticTextBox)front().getDescendantWithID(9)).getText());
        String from = ((StaticText)front().getDescendantWithID(3)).getText();
        // Non-digits are stripped from the sender line, so any formatting of the number still
        // matches the bare digits.
        assertTrue(from, from.replaceAll("\\D", "").contains(me));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> front() instanceof SMSBrowserWindow));
        // Puts the selection back on the inbox line, where m03 expects to start.
        Sim.key(KeyEvent.VK_PAGE_UP);
        assertTrue(Sim.until(() -> view.getSelection() == sFolders.getInboxFolder()));
    }

    @Test
    public void m02_receiveATextFromOutside() throws Exception {
        // The control port takes one text command per line and answers with a line; OK means the
        // modem took the message.
        try (Socket s = new Socket("127.0.0.1", sModem.controlPort())) {
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            out.println("sms " + sModem.numbers().get(0) + " 5551234 Hi from afar");
            assertEquals("OK", in.readLine());
        }
        assertTrue(Sim.until(() -> inboxHas("Hi from afar")));
    }

    @Test
    public void m03_discardToTheTrashThenEraseFromTheSIM() throws Exception {
        // Counted before anything changes, so each later check compares with the SIM as these
        // tests left it.
        int used = simUsed();
        SMSMessageFolderView view = (SMSMessageFolderView)front().getDescendantWithID(1);
        Sim.key(KeyEvent.VK_PAGE_DOWN);   // from the inbox's line to its first message
        assertTrue(Sim.until(() -> view.getSelection() instanceof SMSMessageContainer));
        Sim.key(KeyEvent.VK_BACK_SPACE, '\b', 0);
        // Discarding moves one of the inbox's two messages to the trash; the SIM count must stay
        // as it was.
        assertTrue(Sim.until(() -> sFolders.getTrashFolder().size() == 1 && sFolders.getInboxFolder().size() == 1));
        assertEquals("in the trash, still on the SIM", used, simUsed());
        // wheelTo turns the wheel until the selection is the trash folder, so how many lines sit
        // between the folders does not matter.
        assertTrue(Sim.wheelTo(() -> view.getSelection(), sFolders.getTrashFolder()));
        Sim.key(KeyEvent.VK_END);         // opens the trash
        assertTrue(Sim.until(() -> sFolders.getTrashFolder().isOpen()));
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        assertTrue(Sim.until(() -> view.getSelection() instanceof SMSMessageContainer));
        // Deleting from the trash asks first; Enter confirms, and only then does the message leave
        // the SIM too.
        Sim.key(KeyEvent.VK_BACK_SPACE, '\b', 0);
        assertTrue(Sim.until(() -> front() instanceof AlertWindow));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> sFolders.getTrashFolder().size() == 0));
        // simUsed can throw while the modem is busy; a throw counts as "not yet" so the wait goes
        // on.
        assertTrue(Sim.until(() -> {
            try {
                return simUsed() == used - 1;
            } catch (Exception e) {
                return false;
            }
        }));
    }

    /** Sends one command to the modem's control port; true on OK. */
    static boolean control(String command) throws Exception {
        // Opens one connection per command and reads only the first line of the answer.
        try (Socket s = new Socket("127.0.0.1", sModem.controlPort())) {
            new PrintWriter(s.getOutputStream(), true).println(command);
            return "OK".equals(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
        }
    }

    @Test
    public void m04_aClass0MessageIsOnlyShownAndVoicemailIsFlagged() throws Exception {
        String me = sModem.numbers().get(0);
        // The inbox size is taken first, so the last check can show that neither event filed a
        // message.
        int inbox = sFolders.getInboxFolder().size();
        assertTrue(control("flash " + me + " 5551234 Meet at five"));
        assertTrue(Sim.until(() -> front() instanceof AlertWindow
                             && Peek.alertText((AlertWindow)front()).contains("Meet at five")));
        closeAlert(KeyEvent.VK_ENTER, '\n');
        // Voicemail count 1 sets the message-waiting flag; count 0 below clears it again.
        assertTrue(control("voicemail " + me + " 1"));
        assertTrue(Sim.until(() -> Hardware.getPhoneInterface().getMessageWaitingFlag()));
        assertTrue(Sim.until(() -> front() instanceof AlertWindow));
        // Later (Back): its default, Call Voice Mail, would bring the phone forward
        closeAlert(KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED);
        // The flag has to go off too, so the phone's state is back as it was before m05.
        assertTrue(control("voicemail " + me + " 0"));
        assertTrue(Sim.until(() -> !Hardware.getPhoneInterface().getMessageWaitingFlag()));
        assertEquals("neither is filed", inbox, sFolders.getInboxFolder().size());
    }

    @Test
    public void m05_aNewMessageStartsWithANoughtCountAfterOneWasSent() throws Exception {
        // Starts from the browser, which m04's closed alerts left in front.
        assertTrue(Sim.until(() -> front() instanceof SMSBrowserWindow));
        shortcut('n');
        assertTrue(Sim.until(() -> front() instanceof SMSComposeWindow));
        StaticText count = (StaticText)front().getDescendantWithID(5);
        // A previous send must not leave its count in a new compose window.
        assertTrue(Sim.until(() -> count.getText().equals("0/160")));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> front() instanceof SMSBrowserWindow));
    }

    /** Sends the device a 7-bit SMS-SUBMIT over another line's socket s, UDH octets udh (hex) before text. */
    static void submit(Socket s, String udh, String text) throws Exception {
        // seven '@' (septet 0) take the header's 6 octets and its fill bit; the header replaces them
        String ud = udh + ATDriver.encode7bitTo8BitString("@@@@@@@" + text).substring(12);
        // For "Hello " the packed octets of seven '@' plus the text start with 12 hex digits of
        // zeros; dropping them leaves the zero fill bit and the text aligned after the header.
        String me = sModem.numbers().get(0);
        // Hex digits for an SMS-SUBMIT as AT+CMGS takes it in PDU mode. An odd-length number gets
        // an F before each nibble pair is swapped. The user-data length counts septets: for "Hello
        // " it is 7 + 6 = 13.
        String tpdu = "4100" + String.format("%02X", me.length()) + "81"
            + SMSPDUDecoder.swapNibbles(me.length() % 2 == 1 ? me + "F" : me) + "0000"
            + String.format("%02X", 7 + text.length()) + ud;
        java.io.InputStream in = s.getInputStream();
        // AT+CMGS gets the TPDU length in octets, half its hex digits. The "00" written later
        // before the TPDU is not counted.
        s.getOutputStream().write(("AT+CMGS=" + tpdu.length() / 2 + "\r").getBytes());
        StringBuilder seen = new StringBuilder();
        // Reads up to the modem's "> " prompt before the PDU is written; the loop also ends if the
        // stream closes.
        for (int c; seen.indexOf("> ") < 0 && (c = in.read()) >= 0; )
            seen.append((char)c);
        // The PDU ends with Ctrl-Z, and the reply is read up to OK, so the next submit starts on a
        // quiet line.
        s.getOutputStream().write(("00" + tpdu + "\u001A").getBytes());
        for (int c; seen.indexOf("OK") < 0 && (c = in.read()) >= 0; )
            seen.append((char)c);
    }

    @Test
    public void m05b_aTextInTwoPartsFromAnotherPhoneShowsItsWordsOnly() throws Exception {
        assertTrue(Sim.until(() -> front() instanceof SMSBrowserWindow));
        // The AT port, not the control port: the texts come in as if another line sent them.
        try (Socket s = new Socket("127.0.0.1", sModem.port())) {
            // The two headers differ only in their last octet, so the device must join the parts
            // and show neither header.
            submit(s, "050003070201", "Hello ");
            submit(s, "050003070202", "world");
        }
        assertTrue(Sim.until(() -> inboxHas("Hello world")));
    }

    @Test
    public void m05c_aTextReadAfterAVoicemailNoticeCanBeForwarded() throws Exception {
        assertTrue(Sim.until(() -> front() instanceof SMSBrowserWindow));
        String me = sModem.numbers().get(0);
        assertTrue(control("sms " + me + " 123 You have a voicemail"));
        assertTrue(control("sms " + me + " 5551234 Lunch at noon"));
        assertTrue(Sim.until(() -> inboxHas("You have a voicemail") && inboxHas("Lunch at noon")));
        SMSMessageFolderView view = (SMSMessageFolderView)front().getDescendantWithID(1);
        SMSMessageFolder inbox = sFolders.getInboxFolder();
        SMSMessageContainer notice = null;
        int lunch = 0;
        // Finds the notice and the lunch text by body, because their order in the inbox is not
        // fixed.
        for (int i = 0; i < inbox.size(); i++)
            if (inbox.getMessage(i).getDisplayBody().equals("You have a voicemail"))
                notice = inbox.getMessage(i);
            else if (inbox.getMessage(i).getDisplayBody().equals("Lunch at noon"))
                lunch = i;
        // If lunch sits after the notice, Next from the reader reaches it; otherwise Previous
        // does.
        String move = lunch > inbox.eqIndexOf(notice) ? "Next" : "Previous";
        assertTrue(Sim.wheelTo(() -> view.getSelection(), notice));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> front() instanceof SMSReadWindow));
        Window reader = front();
        // Next or Previous from the reader's menu: the other message, in the same window
        Sim.key(KeyEvent.VK_INSERT);
        // VK_INSERT opens the reader's menu; the wait makes sure it is up before its item's first
        // letter is typed.
        assertTrue(Sim.until(() -> Peek.menuHilite(front()) != null));
        char c = Character.toLowerCase(move.charAt(0));
        Sim.key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
        assertTrue(Sim.until(() -> move.equals(Peek.menuHilite(front()))));
        Sim.key(KeyEvent.VK_END);
        // The reader must show the other message in the same window, not open a new one.
        assertTrue(Sim.until(() -> front() == reader && ((StaticTextBox)reader.getDescendantWithID(9))
                                                            .getText().equals("Lunch at noon")));
        shortcut('f');
        assertTrue(Sim.until(() -> front() instanceof SMSComposeWindow));
        danger.ui.EditText text = (danger.ui.EditText)front().getDescendantWithID(4);
        // The compose field may start with other text; only its end must be the forwarded body.
        assertTrue(Sim.until(() -> Peek.fieldShows(text).endsWith("Lunch at noon")));
        Sim.key(KeyEvent.VK_HOME);
        // Leaving the filled compose window asks first, and Enter lets it go.
        assertTrue(Sim.until(() -> front() instanceof AlertWindow));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
        assertTrue(Sim.until(() -> front() instanceof SMSBrowserWindow));
    }

    @Test
    public void m06_theListShowsTheSIMsUseAndAFullSIMIsTold() throws Exception {
        assertTrue(Sim.until(() -> front() instanceof SMSBrowserWindow));
        // The SIM's slot count is read from the modem, so the test does not depend on its size.
        int size = cpms(1);
        // The percentage uses integer division: 3 used of 20 slots gives 15.
        assertEquals(simUsed() * 100 / size, sFolders.getSimUsageAsPercentage());
        String me = sModem.numbers().get(0);
        // simUsed() is read once, as the loop starts, and filler is sent until every slot is
        // taken.
        for (int i = simUsed(); i < size; i++)
            assertTrue(control("sms " + me + " 5551234 Filler " + i));
        assertTrue(Sim.until(() -> sFolders.getSimUsageAsPercentage() == 100));
        // the SIM holds no more: the next message is handed over at once, and the user is told
        assertTrue(control("sms " + me + " 5551234 One too many"));
        assertTrue(Sim.until(() -> inboxHas("One too many")));
        assertTrue(Sim.until(() -> front() instanceof AlertWindow
                             && Peek.alertText((AlertWindow)front()).contains("SIM card is full")));
        Sim.key(KeyEvent.VK_ENTER, '\n', 0);
    }
}
