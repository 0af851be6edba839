/*
 * Drives the IM application end to end against a simulated device and a local gateway. The tests
 * run in name order because each one starts from the state the one before left behind. The class
 * setup starts the gateway with two extra accounts, boots the device and waits for IM's sign-on
 * window. The tests then press keys or send events to IM and check its windows, preferences and
 * buddy records. Peer opens a second socket session on the gateway and writes and reads
 * length-prefixed frames, so a test can act as another user and wait for what IM sends. State
 * shared across tests lives in the static gateway, the pal Peer and IM's own static fields.
 */
package apps.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.io.Service;
import danger.ui.AlertWindow;
import danger.ui.Peek;

import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** IM signed on through the service stand-in, with a second IM user ("pal") on the gateway itself. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IMServiceTest {
    /**
     * Set once in boot; its port is where every Peer connects.
     */
    static service.Gateway sGateway;
    /**
     * Created in t02 and reused by the tests after it, so those later tests depend on t02 having
     * run first.
     */
    static Peer sPal;

    @BeforeClass
    public static void boot() throws Exception {
        sGateway = Sim.service();
        sGateway.addAccount("pal", "friend");
        sGateway.addAccount("stranger", "x");
        Sim.boot();
        // Waits for the device's own service session before IM is opened from the ring.
        assertTrue(Sim.until(Service::isLoggedIn));
        Sim.openFromRing("apps.im");
        Bundle im = Bundle.findByName("apps.im");
        assertTrue(Sim.until(() -> Registrar.currentBundle() == im && IM.mLogonWindow.isVisible()));
        // IM's probe at its start is answered (and, with no name to sign on with, nothing more)
        assertTrue(Sim.until(() -> IM.mConnectStatus == 1));
    }

    /** A second device on the gateway, spoken to frame by frame. */
    static class Peer {
        /**
         * One socket per Peer; mOut and mIn wrap its two streams and are used only by the frame
         * helpers below, so writes and reads stay in frame order.
         */
        final Socket mSocket;
        final DataOutputStream mOut;
        final DataInputStream mIn;

        /**
         * Connects and signs in as the given user with a classID-0 frame carrying the user, the
         * password and two more strings. next(0) then blocks until the gateway's classID-0 answer,
         * which the constructor does not check.
         */
        Peer(String user, String password) throws Exception {
            mSocket = new Socket("127.0.0.1", sGateway.port());
            // A 10 second read timeout makes a missing reply throw SocketTimeoutException instead
            // of hanging the test.
            mSocket.setSoTimeout(10000);
            mOut = new DataOutputStream(mSocket.getOutputStream());
            mIn = new DataInputStream(mSocket.getInputStream());
            frame(0, user, password, "peer", "peer");
            next(0);
        }

        /**
         * Writes one frame: an int payload length, a short classID, a second short that is 1 for
         * classID 0 and 4 otherwise, then the payload. The payload is a run of strings, each an
         * int byte count followed by its UTF-8 bytes. For frame(0, "pal", "friend", "peer",
         * "peer") the payload is 7 + 10 + 8 + 8 = 33 bytes, so the header is 33, 0, 1.
         */
        void frame(int classID, String... s) throws Exception {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream p = new DataOutputStream(b);
            for (String x : s) {
                // Lengths count UTF-8 bytes, not chars, so non-ASCII text is sized as it is sent.
                byte[] u = x.getBytes(StandardCharsets.UTF_8);
                p.writeInt(u.length);
                p.write(u);
            }
            // The payload is built in memory first so its size is known before the header is
            // written.
            mOut.writeInt(b.size());
            mOut.writeShort(classID);
            mOut.writeShort(classID == 0 ? 1 : 4);
            b.writeTo(mOut);
            mOut.flush();
        }

        /** An IMTransaction: command, count, strings. */
        void im(int command, String... s) throws Exception {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream p = new DataOutputStream(b);
            p.writeInt(command);
            p.writeInt(s.length);
            for (String x : s) {
                byte[] u = x.getBytes(StandardCharsets.UTF_8);
                p.writeInt(u.length);
                p.write(u);
            }
            mOut.writeInt(b.size());
            mOut.writeShort(53);
            mOut.writeShort(4);
            b.writeTo(mOut);
            mOut.flush();
        }

        /** The same, or null when nothing comes within a quarter second. */
        String[] poll(int command) throws Exception {
            // The short timeout applies only to this read. The finally puts back the 10 second
            // timeout, even when the short one fired, so later next calls wait as before.
            mSocket.setSoTimeout(250);
            try {
                return next(command);
            } catch (java.net.SocketTimeoutException e) {
                return null;
            } finally {
                mSocket.setSoTimeout(10000);
            }
        }

        /** Reads frames until an IM command (or, for classID 0, the sign-in answer); its strings. */
        String[] next(int command) throws Exception {
            while (true) {
                // The header's length covers only the payload, so the buffer is sized before the
                // two shorts are read.
                byte[] payload = new byte[mIn.readInt()];
                int classID = mIn.readShort();
                // The second short is read and skipped; only the classID and the payload are used.
                mIn.readShort();
                mIn.readFully(payload);
                DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(payload));
                // Only next(0) returns on a classID-0 frame, giving the payload's first int as a
                // one-element array of text.
                if (command == 0 && classID == 0)
                    return new String[] { String.valueOf(in.readInt()) };
                // Any other class, or an IM frame for a different command, is skipped. The string
                // count below is read only after the command has matched.
                if (classID != 53 || in.readInt() != command)
                    continue;
                String[] s = new String[in.readInt()];
                for (int i = 0; i < s.length; i++) {
                    byte[] u = new byte[in.readInt()];
                    in.readFully(u);
                    s[i] = new String(u, StandardCharsets.UTF_8);
                }
                return s;
            }
        }
    }

    /**
     * IM's application object, reached through the sign-on window, which boot waits for before any
     * test runs.
     */
    static IM app() {
        return (IM)IM.mLogonWindow.getApplication();
    }

    /**
     * Each char is sent as its key code plus the char itself, with no modifiers.
     */
    static void type(String s) throws Exception {
        for (char c : s.toCharArray())
            Sim.key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
    }

    /** Moves the focus down (or up) until the view has it. */
    static void focus(danger.ui.View v, int key) throws Exception {
        // At most six presses, each waiting for the focus to move before the next, so a press is
        // not sent while the last one is still being handled. If the focus never moves,
        // Sim.until's result is ignored here and the final assertion is what fails.
        for (int i = 0; i < 6 && !v.isFocused(); i++) {
            danger.ui.View was = IM.mLogonWindow.getFocusedChild();
            Sim.key(key);
            Sim.until(() -> IM.mLogonWindow.getFocusedChild() != was);
        }
        assertTrue(Sim.until(v::isFocused));
    }

    /** The sign-on window, empty, filled in with the keys; then its button clicked. */
    static void signOn(String name, String password) throws Exception {
        // Expects the name field to have the focus when called. The name is typed, then the
        // password, and the sign-on button is clicked with VK_END, which these tests use as the
        // wheel click.
        LogonWindow w = IM.mLogonWindow;
        assertTrue(Sim.until(() -> w.isVisible() && w.mScreenNameField.isFocused()));
        type(name);
        // Waiting for the field's text before moving on keeps keys from landing in the next field.
        assertTrue(Sim.until(() -> w.GetScreenName().equals(name)));
        focus(w.mPasswordField, KeyEvent.VK_DOWN);
        type(password);
        assertTrue(Sim.until(() -> w.GetPassword().equals(password)));
        focus(w.mSignOnButton, KeyEvent.VK_DOWN);
        Sim.key(KeyEvent.VK_END);
    }

    /** The chat's lines as "in: text" (received) and "out: text" (sent). */
    static String history(MessengerScreen s) {
        try {
            // Reads private fields by reflection: the screen's mHistory, then that history's
            // mRawLines. Renaming either one makes every caller fail with IllegalStateException.
            java.lang.reflect.Field h = MessengerScreen.class.getDeclaredField("mHistory");
            java.lang.reflect.Field l = ChatHistory.class.getDeclaredField("mRawLines");
            h.setAccessible(true);
            l.setAccessible(true);
            String text = "";
            for (Object o : (java.util.Vector)l.get(h.get(s))) {
                RawLine r = (RawLine)o;
                // Input lines get "in: ", output lines "out: " and any other type no prefix; a
                // received "hi back" becomes "in: hi back\n".
                text += (r.mType == RawLine.TYPE_INPUT ? "in: " : r.mType == RawLine.TYPE_OUTPUT ? "out: " : "") + r.mText + "\n";
            }
            return text;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void t01_signOnWithTheWrongPasswordThenTheRightOne() throws Exception {
        signOn("tester", "wrong");
        assertTrue(Sim.until(() -> app().getFrontWindow() instanceof AlertWindow));
        assertEquals("The screen name or password is not right.", Peek.alertText((AlertWindow)app().getFrontWindow()));
        // Dismisses the alert; the name field keeps "tester".
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> app().getFrontWindow() == IM.mLogonWindow));
        assertTrue(!IM.mLoggedOn);

        // the name stays; the password is typed again
        LogonWindow w = IM.mLogonWindow;
        focus(w.mPasswordField, KeyEvent.VK_UP);
        // Five backspaces clear "wrong", which is five characters long.
        for (int i = 0; i < 5; i++)
            Sim.key(KeyEvent.VK_BACK_SPACE, '\b', 0);
        type("secret");
        assertTrue(Sim.until(() -> w.GetPassword().equals("secret")));
        // with the password saved
        focus(w.mSaveButton, KeyEvent.VK_DOWN);
        Sim.key(KeyEvent.VK_END);
        // The save box is checked before signing on, which t05 relies on to find "secret" stored.
        assertTrue(Sim.until(() -> w.mSaveButton.getValue() == 1));
        focus(w.mSignOnButton, KeyEvent.VK_DOWN);
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> IM.mLoggedOn && IM.mBrowseWindow.isVisible() && app().getFrontWindow() == IM.mBrowseWindow));
        assertEquals("tester", IM.mMyName);
        // a new buddy list gets the default groups, once the service has sent it
        assertTrue(Sim.until(() -> app().FindBuddyGroup("Buddies") != null));
    }

    @Test
    public void t02_addABuddyWhoIsOnline() throws Exception {
        // pal signs in at the gateway level first, then sends command -503 with its name, its
        // password and two "0"s; the reply's first string is pal's name.
        sPal = new Peer("pal", "friend");
        sPal.im(-503, "pal", "friend", "0", "0");
        assertEquals("pal", sPal.next(-503)[0]);
        // Event 31 on the application brings up the new-buddy window, as the next line waits for.
        app().sendEvent(new Event(app(), 31, 0, 0, null));
        assertTrue(Sim.until(() -> IM.mNewBuddyWindow != null && app().getFrontWindow() == IM.mNewBuddyWindow));
        type("pal");
        Sim.key(KeyEvent.VK_ENTER, '\r', 0);
        // Status 0 is what a signed-on buddy reads as in these tests; t04 waits for -1 once pal
        // leaves.
        assertTrue(Sim.until(() -> app().FindBuddyRecord("pal", true) != null
                             && app().FindBuddyRecord("pal", true).Status() == 0));
        // The new buddy goes into the default Buddies group created in t01.
        assertTrue(app().FindBuddyRecord("pal", true).InGroup(app().FindBuddyGroup("Buddies")));
    }

    @Test
    public void t03_sendAndReceiveAnInstantMessage() throws Exception {
        // the group is opened with a click, then the buddy found by typing
        assertTrue(Sim.until(() -> IM.mBrowseWindow.GetSelectedObject() == app().FindBuddyGroup("Buddies")));
        // The Buddies group is selected first; VK_END opens it, then p moves the selection to pal.
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> app().FindBuddyGroup("Buddies").isOpen()));
        Sim.key(KeyEvent.VK_P, 'p', 0);
        assertTrue(Sim.until(() -> IM.mBrowseWindow.GetSelectedObject() == app().FindBuddyRecord("pal", true)));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> app().getFrontWindow() instanceof MessengerScreen));
        MessengerScreen chat = IM.mChats[app().FindChatIndex("pal")];
        assertEquals("pal", chat.Buddy().DisplayName());
        type("hello pal");
        Sim.key(KeyEvent.VK_ENTER, '\r', 0);
        // pal receives command -500 with the sender first and the text second. The typed "hello
        // pal" arrives as "Hello pal", capitalised before it is sent.
        String[] got = sPal.next(-500);
        assertEquals("tester", got[0]);
        assertEquals("Hello pal", got[1]);

        // pal replies with command -500 addressed to tester. The reply shows in the chat as an
        // input line, and the sent message as an output line.
        sPal.im(-500, "tester", "hi back");
        assertTrue(Sim.until(() -> history(chat).contains("in: hi back")));
        assertTrue(history(chat).contains("out: Hello pal"));
    }

    @Test
    public void t04_aBuddySignsOffAndAMessageToThemBounces() throws Exception {
        // Command -504 from pal with no strings; IM then reads pal's status as -1.
        sPal.im(-504);
        BuddyRecord pal = app().FindBuddyRecord("pal", true);
        assertTrue(Sim.until(() -> pal.Status() == -1));
        type("still there?");
        // a click of the wheel sends too
        Sim.key(KeyEvent.VK_END);
        // Sending to a buddy whose status is -1 brings up an alert instead; VK_END below dismisses
        // it.
        assertTrue(Sim.until(() -> app().getFrontWindow() instanceof AlertWindow
                             && Peek.alertText((AlertWindow)app().getFrontWindow()).startsWith("pal is not signed on")));
        Sim.key(KeyEvent.VK_END);
    }

    @Test
    public void t05_theBuddyListIsKeptAcrossSignOns() throws Exception {
        // Sign Off from the buddy list's menu: s moves to the next item starting with it
        Sim.key(KeyEvent.VK_HOME);  // from the chat
        assertTrue(Sim.until(() -> app().getFrontWindow() == IM.mBrowseWindow));
        // VK_INSERT opens the buddy list's menu, and Peek reads back its highlighted item.
        Sim.key(KeyEvent.VK_INSERT);
        assertTrue(Sim.until(() -> Peek.menuHilite(app().getFrontWindow()) != null));
        // At most ten presses of s, each waiting for the highlight to move, until the highlighted
        // item is Sign Off.
        for (int i = 0; i < 10 && !"Sign Off".equals(Peek.menuHilite(app().getFrontWindow())); i++) {
            String was = Peek.menuHilite(app().getFrontWindow());
            Sim.key(KeyEvent.VK_S, 's', 0);
            Sim.until(() -> !was.equals(Peek.menuHilite(app().getFrontWindow())));
        }
        Sim.key(KeyEvent.VK_END);
        // Signing off empties the buddy records and returns to the sign-on window.
        assertTrue(Sim.until(() -> !IM.mLoggedOn && IM.mLogonWindow.isVisible() && app().NumBuddies() == 0));
        // the name and the saved password are kept for the next sign-on
        assertTrue(Sim.until(() -> "secret".equals(IMPrefs.GetPassword("tester"))
                             && IMPrefs.GetUserNames().length > 0 && "tester".equals(IMPrefs.GetUserNames()[0])
                             && "secret".equals(IM.mLogonWindow.GetPassword())));
        // The focus lands on the sign-on button with the name and password already filled, so one
        // click signs on again.
        assertTrue(Sim.until(() -> IM.mLogonWindow.mSignOnButton.isFocused()));
        Sim.key(KeyEvent.VK_END);
        // pal and its group are back after the list was emptied at sign-off, so they come from the
        // service.
        assertTrue(Sim.until(() -> IM.mLoggedOn && app().FindBuddyRecord("pal", true) != null
                             && app().FindBuddyRecord("pal", true).InGroup(app().FindBuddyGroup("Buddies"))));
    }

    @Test
    public void t06_anAwayMessageReachesTheBuddiesWhoListUs() throws Exception {
        // pal signs on again with -503 and waits for command -525; next drops any frames that come
        // before it.
        sPal.im(-503, "pal", "friend", "0", "0");
        sPal.next(-525);
        assertTrue(Sim.until(() -> app().FindBuddyRecord("pal", true).Status() == 0));
        // pal sends -501 naming tester and "Friends"; the -502 that follows carries tester as its
        // first string.
        sPal.im(-501, "tester", "Friends");
        assertEquals("tester", sPal.next(-502)[0]);
        // Away Messages > On the Phone
        app().sendEvent(new Event(app(), 32, 0, 38, null));
        // The -502 sent when the away message is set has "99" in its second string and the message
        // text in its fourth.
        String[] away = sPal.next(-502);
        assertEquals("99", away[1]);
        assertEquals("I'm on the phone right now.", away[3]);
        assertTrue(Sim.until(() -> IM.mImAwayStatusWindow != null && app().getFrontWindow() == IM.mImAwayStatusWindow));
        // I'm Back
        Sim.key(KeyEvent.VK_END);
        // Coming back sends another -502, this time with "0" in the second string.
        assertEquals("0", sPal.next(-502)[1]);
        assertTrue(Sim.until(() -> IM.mImAwayStatusWindow == null));
    }

    @Test
    public void t07_aStrangerIsAskedAboutThenBlocked() throws Exception {
        // A second Peer that is not on tester's buddy list, so its message goes through the accept
        // window.
        Peer stranger = new Peer("stranger", "x");
        stranger.im(-503, "stranger", "x", "0", "0");
        stranger.next(-525);
        stranger.im(-500, "tester", "hey you");
        assertTrue(Sim.until(() -> IM.mAcceptMessageWindow != null && app().getFrontWindow() == IM.mAcceptMessageWindow));
        assertEquals("stranger is not on your buddy list and sent you a message.", Peek.alertText(IM.mAcceptMessageWindow));
        // Accept, Decline, Block: the third
        AlertWindow ask = IM.mAcceptMessageWindow;
        // Two DOWN presses, each waiting for the focus to move, step from the first button to the
        // third.
        for (int i = 0; i < 2; i++) {
            danger.ui.View was = ask.getFocusedChild();
            Sim.key(KeyEvent.VK_DOWN);
            assertTrue(Sim.until(() -> ask.getFocusedChild() != was));
        }
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> IMPrefs.IsBlockedUser("stranger") && IM.mAcceptMessageWindow == null));
        // once the service has the block, the stranger's messages come back
        String[] bounce = null;
        // Up to 40 tries, each resending the message and polling about a quarter second for
        // command -514, to allow for the service taking the block some time after IMPrefs records
        // it.
        for (int i = 0; i < 40 && bounce == null; i++) {
            stranger.im(-500, "tester", "let me in");
            bounce = stranger.poll(-514);
        }
        assertTrue(bounce[0].startsWith("tester is not signed on"));
        // No chat is opened for the blocked sender.
        assertEquals(-1, app().FindChatIndex("stranger"));
    }

    @Test
    public void t08_aRenamedGroupIsKeptByTheService() throws Exception {
        // Event 58 carrying the Buddies group opens the rename window with the group's name filled
        // in.
        app().sendEvent(new Event(app(), 58, 0, 0, app().FindBuddyGroup("Buddies")));
        assertTrue(Sim.until(() -> IM.mNewGroupWindow != null && app().getFrontWindow() == IM.mNewGroupWindow
                             && IM.mNewGroupWindow.GetGroupName().equals("Buddies")));
        // Seven backspaces clear "Buddies"; the typed "pals" is stored as "Pals".
        for (int i = 0; i < 7; i++)
            Sim.key(KeyEvent.VK_BACK_SPACE, '\b', 0);
        type("pals");
        Sim.key(KeyEvent.VK_ENTER, '\r', 0);
        assertTrue(Sim.until(() -> app().FindBuddyGroup("Pals") != null && app().FindBuddyGroup("Buddies") == null));
        // Event 3 signs off, as the next line waits for; signing on again then reloads the list
        // from the service.
        app().sendEvent(new Event(app(), 3));
        assertTrue(Sim.until(() -> !IM.mLoggedOn && IM.mLogonWindow.mSignOnButton.isFocused()));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> IM.mLoggedOn && app().FindBuddyRecord("pal", true) != null
                             && app().FindBuddyRecord("pal", true).InGroup(app().FindBuddyGroup("Pals"))));
        assertEquals(null, app().FindBuddyGroup("Buddies"));
    }

    @Test
    public void t09_aConversationIsCopiedAndItsChatClosed() throws Exception {
        // Event 4 carrying pal's record opens pal's chat, which still holds t03's lines.
        app().sendEvent(new Event(app(), 4, 0, 0, app().FindBuddyRecord("pal", true)));
        assertTrue(Sim.until(() -> app().getFrontWindow() instanceof MessengerScreen));
        MessengerScreen chat = IM.mChats[app().FindChatIndex("pal")];
        // Copy Conversation
        chat.sendEvent(new Event(chat, 73));
        // The copy writes each line as "name: text", with tester for sent lines and pal for
        // received ones.
        assertTrue(Sim.until(() -> danger.util.Pasteboard.getString() != null
                             && danger.util.Pasteboard.getString().contains("tester: Hello pal")));
        assertTrue(danger.util.Pasteboard.getString().contains("pal: hi back"));
        // End Chat: back to the buddy list
        app().sendEvent(new Event(app(), 7, 0, 0, chat));
        assertTrue(Sim.until(() -> app().FindChatIndex("pal") == -1 && app().getFrontWindow() == IM.mBrowseWindow));
    }

    @Test
    public void t10_aChatRoomIsJoinedAndTalkedIn() throws Exception {
        // menu + J: the room to join
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        Sim.key(KeyEvent.VK_J, 'j', 0);
        // The menu key is posted as pressed before j and released after it, so it stays held while
        // j is pressed; Sim.key alone would press and release it.
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        assertTrue(Sim.until(() -> app().getFrontWindow() instanceof danger.ui.TextInputAlertWindow));
        type("lounge");
        Sim.key(KeyEvent.VK_ENTER, '\r', 0);
        assertTrue(Sim.until(() -> app().FindChatIndex("lounge") >= 0 && app().getFrontWindow() == IM.mChats[app().FindChatIndex("lounge")]));
        MessengerScreen room = IM.mChats[app().FindChatIndex("lounge")];
        // The room is held as a buddy record whose IsChatRoom is true.
        assertTrue(room.Buddy().IsChatRoom());
        // pal joins the room with -531; the room's history then gets a "-> pal" line with no
        // in/out prefix.
        sPal.im(-531, "lounge");
        assertTrue(Sim.until(() -> history(room).contains("-> pal")));
        type("hi all");
        Sim.key(KeyEvent.VK_ENTER, '\r', 0);
        // Room text goes out as -534 with the sender as the second string and the text as the
        // third.
        String[] said = sPal.next(-534);
        assertEquals("tester", said[1]);
        assertEquals("Hi all", said[2]);
        // pal's -534 is addressed to the room. pal's line and tester's own are both recorded as
        // input lines, each prefixed with the speaker.
        sPal.im(-534, "lounge", "yo");
        assertTrue(Sim.until(() -> history(room).contains("in: pal: yo") && history(room).contains("in: tester: Hi all")));
    }

    @Test
    public void t11_aMessageIsSentToANameTypedIn() throws Exception {
        // Send Message To...
        app().sendEvent(new Event(app(), 30));
        // Event 30 opens the window for typing a name that is not on the buddy list.
        assertTrue(Sim.until(() -> IM.mNonBuddyChatWindow != null && app().getFrontWindow() == IM.mNonBuddyChatWindow));
        type("pal");
        Sim.key(KeyEvent.VK_ENTER, '\r', 0);
        assertTrue(Sim.until(() -> IM.mNonBuddyChatWindow == null && app().FindChatIndex("pal") >= 0
                             && app().getFrontWindow() == IM.mChats[app().FindChatIndex("pal")]));
        type("by name");
        Sim.key(KeyEvent.VK_ENTER, '\r', 0);
        assertEquals("By name", sPal.next(-500)[1]);
        // The typed name is saved at the front of the send-to names.
        assertEquals("pal", IMPrefs.GetSendToUserNames()[0]);
    }

    /** The chat's links of one kind (mURLs, mEmailAddresses, mPhoneNumbers) as "label=target". */
    static String links(MessengerScreen s, String kind) throws Exception {
        // Reads a private Vector of GotoThingy by reflection and joins its entries as "name=data",
        // separated by spaces.
        java.lang.reflect.Field f = MessengerScreen.class.getDeclaredField(kind);
        f.setAccessible(true);
        String all = "";
        for (Object o : (java.util.Vector)f.get(s))
            all += ((GotoThingy)o).name + "=" + ((GotoThingy)o).data + " ";
        // trim drops the trailing space; with no links the result is an empty string.
        return all.trim();
    }

    @Test
    public void t12_theLinksInAMessageAreOffered() throws Exception {
        // The chat opened in t11 is still open, so the message lands there. The phone number's
        // target keeps only its digits, so 555-0002 becomes 5550002.
        sPal.im(-500, "tester", "see www.example.test or call 555-0002");
        assertTrue(Sim.until(() -> app().FindChatIndex("pal") >= 0
                             && history(IM.mChats[app().FindChatIndex("pal")]).contains("in: see www.example.test")));
        MessengerScreen chat = IM.mChats[app().FindChatIndex("pal")];
        assertEquals("www.example.test=http://www.example.test", links(chat, "mURLs"));
        assertEquals("555-0002=5550002", links(chat, "mPhoneNumbers"));
    }

    @Test
    public void t13_aCustomAwayMessageIsSetOnceTyped() throws Exception {
        // Away Messages > I'm Away...: no message, no Set
        app().sendEvent(new Event(app(), 32, 0, 43, null));
        assertTrue(Sim.until(() -> IM.mImAwayMessageWindow != null && app().getFrontWindow() == IM.mImAwayMessageWindow));
        ImAwayMessageWindow w = IM.mImAwayMessageWindow;
        // The set button starts disabled and is enabled only once the message has text.
        assertTrue(!w.mButton.isEnabled());
        type("at lunch");
        // The typed "at lunch" is read back as "At lunch".
        assertTrue(Sim.until(() -> w.GetImAwayMessage().equals("At lunch") && w.mButton.isEnabled()));
        Sim.key(KeyEvent.VK_DOWN);
        assertTrue(Sim.until(w.mButton::isFocused));
        Sim.key(KeyEvent.VK_END);
        // The custom text travels in the fourth string of -502, as the canned one did in t06.
        String[] away = sPal.next(-502);
        assertEquals("At lunch", away[3]);
        assertTrue(Sim.until(() -> IM.mImAwayStatusWindow != null && app().getFrontWindow() == IM.mImAwayStatusWindow));
        Sim.key(KeyEvent.VK_END);
        assertEquals("0", sPal.next(-502)[1]);
    }

    @Test
    public void t14_aBuddyIsFoundByItsNameTypedAtAnEasyPace() throws Exception {
        // Up to three HOME presses, each waiting for the front window to change, to leave whatever
        // windows t13 left open.
        for (int i = 0; i < 3 && app().getFrontWindow() != IM.mBrowseWindow; i++) {
            Object was = app().getFrontWindow();
            Sim.key(KeyEvent.VK_HOME);
            Sim.until(() -> app().getFrontWindow() != was);
        }
        assertTrue(Sim.until(() -> app().getFrontWindow() == IM.mBrowseWindow));
        // pal's group and the open chat rooms (the lounge of t10) shown open
        BuddyRecord pal = app().FindBuddyRecord("pal", true);
        // Opens each group that is closed: Pals so pal's row is shown, and the chat-room folder so
        // the lounge from t10 is shown too. wheelTo moves the selection onto the group before the
        // click.
        for (BuddyGroup g : new BuddyGroup[] { app().FindBuddyGroup("Pals"), BuddyBrowser.GetChatRoomFolder() })
            if (!g.isOpen()) {
                assertTrue(Sim.wheelTo(() -> IM.mBrowseWindow.GetSelectedObject(), g));
                Sim.key(KeyEvent.VK_END);
                assertTrue(Sim.until(g::isOpen));
            }
        // after a pause, a letter every second or two finds pal, not the lounge
        Thread.sleep(3000);
        // Each letter is followed by waiting for the app to settle and then 1.5 seconds. The last
        // letter alone would match the lounge, so ending on pal shows the letters typed at this
        // pace are taken together.
        for (char c : "pal".toCharArray()) {
            Sim.key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
            Sim.settled(app());
            Thread.sleep(1500);
        }
        assertEquals(pal, IM.mBrowseWindow.GetSelectedObject());
    }
}
