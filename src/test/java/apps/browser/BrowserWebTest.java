/*
 * Drives the browser in the simulator against a small HTTP server on the loopback interface, which
 * is started once before the device boots. Tests open pages with the browser's own commands and
 * keys, then read the result from the page's chunk tree (text, find), the front window or screen
 * pixels. The tests run in name order and share one browser, so later ones depend on what earlier
 * ones left: t03 expects the history from t01, and t07's Back lands on the answer that t06b
 * posted.
 */
package apps.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apps.browser.chunk.Chunk;
import apps.browser.chunk.TextChunk;

import com.sun.net.httpserver.HttpServer;

import danger.Sim;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.ui.AlertWindow;
import danger.ui.Peek;
import danger.ui.Rect;

import java.awt.event.KeyEvent;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Pages of a web server on this machine, through the service's web proxy stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrowserWebTest {
    static String sSite;

    @BeforeClass
    public static void boot() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the server's default.
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page(site, "/index.html", "<html><head><title>Start</title></head><body><h1>Welcome</h1>"
             + "<p>Hello from the test site.</p><p><a href=\"next.html\">Next page</a></p></body></html>");
        page(site, "/links.html", "<html><body><a href=\"a.html\">One</a> and <a href=\"b.html\">Two</a>"
             + " and <a href=\"c.html\">Three</a></body></html>");
        page(site, "/next.html", "<html><head><title>Second</title></head><body>You followed the link.</body></html>");
        // a page that sets a cookie and tells whether it came back
        site.createContext("/cookie", x -> {
            // The Cookie header is read before seen=1 is set below, so a first visit shows "No
            // cookie" and any later visit that sends the cookie back shows "Cookie back".
            String c = x.getRequestHeaders().getFirst("Cookie");
            byte[] b = ("<html><body>" + (c != null && c.contains("seen=1") ? "Cookie back" : "No cookie")
                        + "</body></html>").getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "text/html");
            x.getResponseHeaders().add("Set-Cookie", "seen=1; Path=/");
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        page(site, "/form.html", "<html><head><title>Form</title></head><body><form action=\"answer\" method=\"post\">"
             + "Name <input type=\"text\" name=\"who\"> <input type=\"checkbox\" name=\"agree\" value=\"yes\"> Agree"
             + "<input type=\"radio\" name=\"color\" value=\"red\" checked> Red <input type=\"radio\" name=\"color\" value=\"blue\"> Blue"
             + "<select name=\"size\"><option>Small</option><option selected>Large</option></select>"
             + "<input type=\"hidden\" name=\"token\" value=\"t1\"><input type=\"submit\" value=\"Send\"></form></body></html>");
        // what a form posts, its pairs as words
        site.createContext("/answer", x -> {
            // The body is form-encoded pairs joined by '&'. Replacing each '&' with a space makes
            // every pair a separate word, so tests can look for "who=Zoe" in the page text.
            String posted = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] b = ("<html><head><title>Answer</title></head><body>" + posted.replace('&', ' ')
                        + "</body></html>").getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "text/html");
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        site.start();
        sSite = "http://127.0.0.1:" + site.getAddress().getPort();
        // The service is set up before the device boots, and the browser is opened last, from the
        // launcher's ring.
        Sim.service();
        Sim.boot();
        BrowserTest.openFromRing();
    }

    /**
     * Serves html for one path. A context also receives longer paths beneath it, so any request
     * whose path is not exactly the registered one gets a 404 status, with the same body.
     */
    static void page(HttpServer site, String path, String html) {
        site.createContext(path, x -> {
            byte[] b = html.getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            x.sendResponseHeaders(path.equals(x.getRequestURI().getPath()) ? 200 : 404, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
    }

    static String title() {
        BrowserView v = Browser.mMe.mBrowserWindow.GetView();
        return v.GetPage() == null ? null : v.GetPage().getPageTitle();
    }

    /** The text the page shows, its runs joined by spaces. */
    static String text() throws Exception {
        StringBuilder b = new StringBuilder();
        // TextChunk's getBytes is looked up with getDeclaredMethod and made accessible, so it can
        // be invoked whatever its access.
        java.lang.reflect.Method bytes = TextChunk.class.getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        collect(Browser.mMe.mBrowserWindow.GetView().GetPage(), bytes, b);
        return b.toString();
    }

    /**
     * Walks the chunk tree depth first, appending each TextChunk's bytes and a space before
     * visiting that chunk's own children, so runs come out in tree order. The bytes are decoded
     * with the platform's default charset, and a null page yields nothing.
     */
    static void collect(Chunk c, java.lang.reflect.Method bytes, StringBuilder b) throws Exception {
        for (Chunk k = c == null ? null : c.getFirstChild(); k != null; k = k.getNext()) {
            if (k instanceof TextChunk)
                b.append(new String((byte[])bytes.invoke(k))).append(' ');
            collect(k, bytes, b);
        }
    }

    /** Open URL: the address typed into the window, then Return. */
    static void open(String url) throws Exception {
        // Event 14 opens the Open URL window. The wait for it to show keeps the typed keys from
        // reaching the page.
        Browser.mMe.sendEvent(new Event(14));
        assertTrue(Sim.until(() -> Browser.mMe.mOpenURLWindow.isVisible()));
        BrowserTest.type(url);
        Sim.key(KeyEvent.VK_ENTER, '\r', 0);
    }

    @Test
    public void t00_theSearchListAskedForBeforeSignInComesAfterIt() throws Exception {
        assertTrue(Sim.until(() -> BrowserInfo.mSearchEngineDisplayList != null
                             && BrowserInfo.mSearchEngineDisplayList.length > 0));
    }

    @Test
    public void t01_openAPageAndFollowItsLink() throws Exception {
        // Waits for the link's words, the last text on the page, so the body has been laid out
        // before the title and text are read.
        openAndWait(sSite + "/index.html", "Next page");
        String t = text();
        assertTrue(t, "Start".equals(title()) && t.contains("Welcome") && t.contains("Hello from the test site."));
        // the wheel takes the focus to the link; a click follows it
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        // The first downward turn must put the focus on a TextChunk, the link's words, before the
        // click.
        assertTrue(Sim.until(() -> Browser.mMe.mBrowserWindow.GetView().GetFocusObject() instanceof TextChunk));
        // its highlight is as wide as the device draws its words
        TextChunk link = (TextChunk)Browser.mMe.mBrowserWindow.GetView().GetFocusObject();
        // The focused chunk's span from left to right must equal the width the browser's font
        // manager gives "Next page" in that chunk's font.
        assertEquals(Browser.mMe.GetFontMgr().GetFont(link.getFont()).getWidth("Next page"), link.getRight() - link.getLeft());
        // END is the click. The next page counts as shown only when both its title and its text
        // have arrived.
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> "Second".equals(title()) && shows("You followed the link.")));
    }

    @Test
    public void t02_aMissingPageIsReported() throws Exception {
        // No context serves /gone.html, so the server answers 404, and the browser's alert must
        // name both the code and the path.
        open(sSite + "/gone.html");
        assertTrue(Sim.until(() -> Browser.mMe.getFrontWindow() instanceof AlertWindow));
        String m = Peek.alertText((AlertWindow)Browser.mMe.getFrontWindow());
        assertTrue(m, m.contains("404") && m.contains("/gone.html"));
        Sim.key(KeyEvent.VK_ENTER, '\r', 0);
        assertTrue(Sim.until(() -> BrowserTest.inFrontNow()));
    }

    @Test
    public void t03_historyOpensAPageSeenBefore() throws Exception {
        Browser.mMe.sendEvent(new Event(13));
        assertTrue(Sim.until(() -> Browser.mMe.getFrontWindow() instanceof HistoryWindow));
        HistoryWindow hw = (HistoryWindow)Browser.mMe.getFrontWindow();
        // newest first
        assertTrue(Sim.until(() -> hw.mView.childCount() == 2));
        // Only the two pages t01 loaded are listed, so t02's failed load adds no entry; Second,
        // seen last, comes first.
        assertEquals("Second", ((HistoryNodeView)hw.mView.getChildAt(0)).mNode.mTitle);
        assertEquals("Start", ((HistoryNodeView)hw.mView.getChildAt(1)).mNode.mTitle);
        // One turn moves the selection down to Start's index.html entry, and END then opens that
        // entry.
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        assertTrue(Sim.until(() -> sSite.concat("/index.html").equals(hw.mView.GetSelectedURL())));
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> "Start".equals(title()) && BrowserTest.inFrontNow()));
    }

    @Test
    public void t04_searchThePagesSeen() throws Exception {
        // words, not an address: the window offers to search for them, below the typed text
        Browser.mMe.sendEvent(new Event(14));
        assertTrue(Sim.until(() -> Browser.mMe.mOpenURLWindow.isVisible()));
        BrowserTest.type("followed link");
        // The match list must be open with nothing highlighted yet, so until the wheel moves, the
        // typed words are still what Return would act on.
        assertTrue(Sim.until(() -> matchesOpen() && Peek.menuHilite(Browser.mMe.getFrontWindow()) == null));
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        assertTrue(Sim.until(() -> String.valueOf(Peek.menuHilite(Browser.mMe.getFrontWindow())).startsWith("Search")));
        Sim.key(KeyEvent.VK_ENTER, '\r', 0);
        // Only pages seen whose text has the words are listed: next.html holds "followed" and
        // "link", and index.html holds neither, so Second appears and Start does not.
        assertTrue(Sim.until(() -> String.valueOf(title()).startsWith("Search") && shows("Second")));
        String t = text();
        assertTrue(t, t.contains("Second") && !t.contains("Start"));
    }

    static boolean matchesOpen() {
        // The match list is recognised by its class's simple name.
        return Browser.mMe.getFrontWindow().getClass().getSimpleName().equals("MenuWindow");
    }

    @Test
    public void t04b_goToOpensWhatIsTyped() throws Exception {
        // an address without http://
        openAndWait(sSite.substring("http://".length()) + "/next.html", "You followed the link.");
        assertEquals("Second", title());
        // search: and its words
        open("search:okapi");
        assertTrue(Sim.until(() -> "Search: okapi".equals(title())));
        // Back closes the list of matches, and then the window
        Browser.mMe.sendEvent(new Event(14));
        assertTrue(Sim.until(() -> Browser.mMe.mOpenURLWindow.isVisible()));
        BrowserTest.type("127.0");
        // each key typed closes the matches and its release opens them anew: read after the last
        Sim.keysHandled();
        assertTrue(Sim.until(BrowserWebTest::matchesOpen));
        // the matches open below the field, whose text stays in sight
        danger.ui.View field = Browser.mMe.mOpenURLWindow.mURLTextField;
        Rect r = field.localToWindow(field.getBounds());
        // The field's bounds are converted to window coordinates and then offset by the window's
        // top, which gives the field's bottom on screen; the match window must start at or below
        // that.
        assertTrue(Browser.mMe.getFrontWindow().getTop() >= r.bottom + field.getWindow().getTop());
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> Browser.mMe.getFrontWindow() == Browser.mMe.mOpenURLWindow));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> !Browser.mMe.mOpenURLWindow.isVisible()));
    }

    /** Whether the page shows the text yet: a page is laid out as its parts arrive. */
    static boolean shows(String text) {
        // Any exception while the text is read counts as not shown yet, so a poll by Sim.until
        // keeps trying.
        try {
            return text().contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    static void openAndWait(String url, String text) throws Exception {
        open(url);
        assertTrue(Sim.until(() -> shows(text)));
    }

    @Test
    public void t05_clearingCookiesForgetsThem() throws Exception {
        // Each load uses a different query, which the handler ignores, so each one is a separate
        // URL.
        openAndWait(sSite + "/cookie?1", "No cookie");
        openAndWait(sSite + "/cookie?2", "Cookie back");
        // System.err is swapped for a buffer so that any stack trace printed while the alert
        // closes can be checked at the end. The finally block restores the old stream.
        java.io.PrintStream err = System.err;
        java.io.ByteArrayOutputStream seen = new java.io.ByteArrayOutputStream();
        System.setErr(new java.io.PrintStream(seen, true));
        // the system's event thread busy meanwhile: the alert, shown from the network's thread, closes on its app's
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        // This listener blocks in receiveEvent until the latch is released, so sending it an event
        // keeps the delivering thread occupied throughout the check.
        new danger.app.Listener() {
            public boolean receiveEvent(Event e) {
                try {
                    busy.await();
                } catch (InterruptedException x) {
                }
                return true;
            }
        }.sendEvent(new Event(0));
        try {
            // Event 28 clears the cookies and brings up an alert saying they were cleared.
            Browser.mMe.sendEvent(new Event(28));
            assertTrue(Sim.until(() -> Browser.mMe.getFrontWindow() instanceof AlertWindow
                                 && Peek.alertText((AlertWindow)Browser.mMe.getFrontWindow()).contains("cleared")));
            // The alert must close and hand the front back to the browser window while the other
            // thread is still blocked.
            assertTrue(Sim.until(() -> BrowserTest.inFrontNow(), 100));
            // Once the cookies are cleared, seen=1 is no longer sent, so the page says "No cookie"
            // again.
            openAndWait(sSite + "/cookie?3", "No cookie");
        } finally {
            // Releasing the latch in the finally block frees the blocked thread even when an
            // assertion above fails.
            busy.countDown();
            System.setErr(err);
        }
        // the alert's dismissal reaches its app without a throw
        assertTrue(seen.toString(), !seen.toString().contains("AlertWindow.receiveEvent"));
    }

    /** Turns the wheel (down, or up) until the page's focus is on a control of the class. */
    static void focus(Class<?> control, int key) throws Exception {
        // Takes up to ten turns, each waiting for the focus to move before the next key, so keys
        // are not sent faster than the focus follows. The final wait allows for the last turn.
        BrowserView v = Browser.mMe.mBrowserWindow.GetView();
        for (int i = 0; i < 10 && !control.isInstance(v.GetFocusObject()); i++) {
            Object was = v.GetFocusObject();
            Sim.key(key);
            Sim.until(() -> v.GetFocusObject() != was);
        }
        assertTrue(Sim.until(() -> control.isInstance(v.GetFocusObject())));
    }

    /** The chunk as the screen shows it. */
    static int[] shown(Chunk c) {
        Rect r = new Rect();
        c.getPageCoordBoundingBox(r);
        return Peek.pixels(Browser.mMe.mBrowserWindow.GetView(), r);
    }

    /** The page's first chunk of the class. */
    static Chunk find(Chunk c, Class<?> k) {
        // Searches depth first, testing each chunk before its children, so the first match in tree
        // order is returned. Returns null when no chunk matches.
        for (Chunk x = c.getFirstChild(); x != null; x = x.getNext()) {
            Chunk f = k.isInstance(x) ? x : find(x, k);
            if (f != null)
                return f;
        }
        return null;
    }

    @Test
    public void t05b_theFormsControlsShowTheFocus() throws Exception {
        openAndWait(sSite + "/form.html", "Agree");
        // One control of each kind: the text box, the checkbox, the select's popup and the submit
        // button.
        Class<?>[] controls = { apps.browser.chunk.FormTextBoxChunk.class, apps.browser.chunk.FormCheckBoxChunk.class,
                                apps.browser.chunk.FormPopupChunk.class, apps.browser.chunk.FormSubmitButtonChunk.class };
        for (Class<?> k : controls) {
            Chunk c = find(Browser.mMe.mBrowserWindow.GetView().GetPage(), k);
            // Waits until the control has been drawn, meaning its box holds a pixel that is not
            // white once alpha is masked off. Only then is the unfocused picture taken.
            assertTrue(Sim.until(() -> java.util.Arrays.stream(shown(c)).anyMatch(p -> (p & 0xffffff) != 0xffffff)));
            int[] unfocused = shown(c);
            focus(k, KeyEvent.VK_PAGE_DOWN);
            // Moving the focus onto the control must change how it looks. The class name in the
            // message tells which control did not change.
            assertTrue(k.getSimpleName(), Sim.until(() -> !java.util.Arrays.equals(shown(c), unfocused)));
        }
    }

    @Test
    public void t06_fillInAFormAndPostIt() throws Exception {
        openAndWait(sSite + "/form.html", "Agree");
        // the controls are the form's, not text
        assertTrue(text(), !text().contains("Small"));
        // PAGE_DOWN reaches the checkbox and END ticks it. PAGE_UP then goes back to the text box,
        // which comes earlier in the form, and END clicks it before typing.
        focus(apps.browser.chunk.FormCheckBoxChunk.class, KeyEvent.VK_PAGE_DOWN);
        Sim.key(KeyEvent.VK_END);
        focus(apps.browser.chunk.FormTextBoxChunk.class, KeyEvent.VK_PAGE_UP);
        Sim.key(KeyEvent.VK_END);
        BrowserTest.type("Zoe");
        // Return in the text field submits the form. The answer page counts as shown once the
        // hidden field's pair appears.
        Sim.key(KeyEvent.VK_ENTER, '\r', 0);
        assertTrue(Sim.until(() -> "Answer".equals(title()) && shows("token=")));
        String t = text();
        // Each pair comes from the form's own state: the radio marked checked gives color=red, the
        // option marked selected gives size=Large and the hidden input gives token=t1. The other
        // radio's value must not be posted.
        assertTrue(t, t.contains("who=Zoe") && t.contains("agree=yes") && t.contains("color=red")
                   && t.contains("size=Large") && t.contains("token=t1") && !t.contains("blue"));
    }

    @Test
    public void t06b_aNameLongerThanItsFieldStaysInsideItAndIsPostedWhole() throws Exception {
        openAndWait(sSite + "/form.html", "Agree");
        Rect r = new Rect();
        find(Browser.mMe.mBrowserWindow.GetView().GetPage(), apps.browser.chunk.FormTextBoxChunk.class).getPageCoordBoundingBox(r);
        // the label "Name" left of the field
        Rect label = new Rect(0, r.top, r.left, r.bottom);
        // Waits until the label has been drawn, then records its pixels for comparison after
        // typing.
        assertTrue(Sim.until(() -> java.util.Arrays.stream(Peek.pixels(Browser.mMe.mBrowserWindow.GetView(), label)).anyMatch(p -> (p & 0xffffff) != 0xffffff)));
        int[] before = Peek.pixels(Browser.mMe.mBrowserWindow.GetView(), label);
        focus(apps.browser.chunk.FormTextBoxChunk.class, KeyEvent.VK_PAGE_UP);
        Sim.key(KeyEvent.VK_END);
        // This name is far wider than the field, so any text drawn past the field's left edge
        // would change the label's pixels.
        BrowserTest.type("Zoe Quentin Abernathy of Llanfair");
        Sim.keysHandled();
        assertTrue(java.util.Arrays.equals(before, Peek.pixels(Browser.mMe.mBrowserWindow.GetView(), label)));
        Sim.key(KeyEvent.VK_ENTER, '\r', 0);
        assertTrue(Sim.until(() -> "Answer".equals(title()) && shows("token=")));
        // The whole name is posted, form-encoded with a '+' for each space.
        assertTrue(text(), text().contains("who=Zoe+Quentin+Abernathy+of+Llanfair"));
    }

    @Test
    public void t10_aPageAskedForWhileTheRadioIsLostIsFetchedOnceTheServiceIsBack() throws Exception {
        // The radio is dropped, and the wait for the state to fall below 5 makes sure the request
        // below is made while the service is gone.
        danger.io.SimSocketImpl.simulateRadioLoss(0, 4);
        assertTrue(Sim.until(() -> danger.system.NetworkStatus.instance().getState() < 5));
        // The query makes this URL differ from the index.html loaded earlier, so the page has to
        // be fetched anew.
        open(sSite + "/index.html?again");
        // The wait for state 8 is repeated once, which gives recovery two periods of Sim.until.
        assertTrue(Sim.until(() -> danger.system.NetworkStatus.instance().getState() == 8)
                   || Sim.until(() -> danger.system.NetworkStatus.instance().getState() == 8));
        // The page asked for while offline must load on its own once the service is back, without
        // being opened again.
        assertTrue(Sim.until(() -> "Start".equals(title())));
    }

    @Test
    public void t07_backThenForwardFromTheMenu() throws Exception {
        // Loads next.html after t06b's answer page, so the history now ends with the answer, then
        // Second.
        openAndWait(sSite + "/next.html", "You followed the link.");
        // Back goes to the posted form's answer; the form's text field, left behind, takes no keys
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> "Answer".equals(title())));
        // Forward (menu+f) goes to the page left
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        Sim.key(KeyEvent.VK_F, 'f', 0);
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        assertTrue(Sim.until(() -> "Second".equals(title())));
    }

    @Test
    public void t08_menuShortcutsWorkOnAPageWithATextField() throws Exception {
        openAndWait(sSite + "/form.html", "Agree");
        // The focus sits in a form text field, and the menu shortcut below must still reach the
        // menu instead of that field.
        focus(apps.browser.chunk.FormTextBoxChunk.class, KeyEvent.VK_PAGE_DOWN);
        // Open URL (menu+g) comes up, and takes what is typed
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        Sim.key(KeyEvent.VK_G, 'g', 0);
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        assertTrue(Sim.until(() -> Browser.mMe.mOpenURLWindow != null && Browser.mMe.mOpenURLWindow.isVisible()));
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> BrowserTest.inFrontNow()));
    }

    @Test
    public void t09_anHttpLinkFromAnotherAppOpensInTheBrowser() throws Exception {
        // The launcher is brought to the front and must be taking keys before the link is
        // followed, so the browser is not already in front.
        Registrar.showChooser();
        assertTrue(Sim.until(() -> Registrar.currentBundle() == Bundle.findByName("apps.launcher") && danger.Sim.takesKeys(Bundle.findByName("apps.launcher"))));
        // A URL opened from outside the browser must switch to the browser and load the page.
        danger.net.URL.gotoURL(sSite + "/index.html");
        assertTrue(Sim.until(() -> Registrar.currentBundle() == Bundle.findByName("apps.browser") && "Start".equals(title())));
    }

    /** The number of colours in the middle row of the chunk, as the screen shows it. */
    static int coloursAcross(Chunk c) {
        Rect r = new Rect();
        c.getPageCoordBoundingBox(r);
        int[] row = Peek.pixels(Browser.mMe.mBrowserWindow.GetView(), Rect.newXYWH(r.left, (r.top + r.bottom) / 2, r.getWidth(), 1));
        // Alpha is masked off so that only the colour counts. A row of a single colour has no
        // visible words on it.
        return (int)java.util.Arrays.stream(row).map(p -> p & 0xffffff).distinct().count();
    }

    @Test
    public void t08_theSelectedLinkShowsItsWords() throws Exception {
        openAndWait(sSite + "/links.html", "Three");
        BrowserView v = Browser.mMe.mBrowserWindow.GetView();
        for (int i = 0; i < 3; i++) {
            Object was = v.GetFocusObject();
            Sim.key(KeyEvent.VK_PAGE_DOWN);
            assertTrue(Sim.until(() -> v.GetFocusObject() != was && v.GetFocusObject() instanceof TextChunk));
            // the words stand out from the bar that marks the link
            TextChunk link = (TextChunk)v.GetFocusObject();
            // The middle row must hold at least two colours: the bar that marks the link and its
            // words in another colour.
            assertTrue(Sim.until(() -> coloursAcross(link) >= 2));
        }
    }
}
