package apps.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.Sim;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.ui.AlertWindow;
import danger.ui.Peek;
import danger.util.Folder;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The web browser opened from the launcher's ring: bookmarks and settings (pages: BrowserWebTest). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrowserTest {
    @BeforeClass
    public static void boot() throws Exception {
        Sim.boot();
        openFromRing();
    }

    /**
     * Opens the browser from the launcher's ring: turns the wheel (either way) until the ring has
     * it selected and clicks it; once more if the click was lost while the ring still turned.
     */
    static void openFromRing() throws Exception {
        Bundle app = Bundle.findByName("apps.browser");
        Bundle home = Bundle.findByName("apps.launcher");
        for (int tries = 0; tries < 3 && !(tries > 0 && inFront()); tries++) {
            if (!Sim.until(() -> Registrar.currentBundle() == home && Sim.launcher() != null
                           && Sim.launcher().getFrontScreenWindow() != null))
                continue;
            Object ring = Sim.launcher().getFrontScreenWindow();
            java.util.function.Supplier<Object> selected = Sim.selected(ring);
            java.lang.reflect.Field apps = ring.getClass().getDeclaredField("sRingApps");
            apps.setAccessible(true);
            java.util.Vector ringApps = (java.util.Vector)apps.get(null);
            for (int i = 0; i < 40 && selected.get() != app; i++) {
                Object was = selected.get();
                Sim.key(ringApps.indexOf(app) > ringApps.indexOf(was) ? KeyEvent.VK_PAGE_DOWN : KeyEvent.VK_PAGE_UP);
                Sim.until(() -> selected.get() != was);
            }
            Sim.until(() -> selected.get() == app);
            Sim.key(KeyEvent.VK_END);
        }
        assertTrue(inFront());
    }

    static boolean inFront() throws Exception {
        Bundle app = Bundle.findByName("apps.browser");
        return Sim.until(() -> Registrar.currentBundle() == app && Browser.mMe != null && Browser.mMe.mBrowserWindow != null
                         && Browser.mMe.getFrontWindow() == Browser.mMe.mBrowserWindow);
    }

    static void command(int type) {
        Browser.mMe.sendEvent(new Event(type));
    }

    static void type(String s) throws Exception {
        for (char c : s.toCharArray())
            Sim.key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
    }

    /** Settings (command 17), once its window is in front. */
    static SettingsWindow openSettings() throws Exception {
        command(17);
        assertTrue(Sim.until(() -> front() instanceof SettingsWindow));
        return (SettingsWindow)front();
    }

    static Object front() {
        return Browser.mMe.getFrontWindow();
    }

    @Test
    public void t01_foldersAndBookmarks() throws Exception {
        command(20);
        assertTrue(Sim.until(() -> front() instanceof BookmarkWindow));
        BookmarkWindow bw = (BookmarkWindow)front();
        // a new folder from the bookmark window's menu
        command(21);
        assertTrue(Sim.until(() -> front() instanceof AddFolderWindow));
        type("News");
        Sim.key(KeyEvent.VK_ENTER, '\r', 0);
        assertTrue(Sim.until(() -> Bookmarks.sMe.FindFolder("News") >= 0 && front() == bw
                             && bw.mFolderView.getFolder("News") != null));
        // not a second one of the same name
        command(21);
        assertTrue(Sim.until(() -> front() instanceof AddFolderWindow));
        type("News");
        Sim.key(KeyEvent.VK_ENTER, '\r', 0);
        assertTrue(Sim.until(() -> front() instanceof AlertWindow
                             && Peek.alertText((AlertWindow)front()).contains("already exists")));
        Sim.key(KeyEvent.VK_ENTER, '\r', 0);
        assertTrue(Sim.until(() -> front() == bw && Bookmarks.sMe.NumFolders() == 1 && bw.mFolderView.folderCount() == 1));
        // a bookmark into it
        command(18);
        assertTrue(Sim.until(() -> front() instanceof AddBookmarkWindow));
        AddBookmarkWindow abw = (AddBookmarkWindow)front();
        abw.SetBookmarkTitle("Local");
        abw.SetBookmarkURL("http://127.0.0.1/a.html");
        Sim.key(KeyEvent.VK_ENTER, '\r', 0);
        assertTrue(Sim.until(() -> Bookmarks.sMe.NumBookmarks() == 1));
        Bookmark b = Bookmarks.sMe.GetBookmark(0);
        assertEquals("Local", b.GetTitle());
        assertEquals("News", Bookmarks.sMe.GetFolderByID(b.GetFolder()));
        Folder f = bw.mFolderView.getFolder("News");
        assertTrue(Sim.until(() -> f.size() == 1));
    }

    /** The bookmark window's folder view with the wheel on the line of o (a folder or a UID). */
    static void select(BookmarkWindow bw, Object o) throws Exception {
        assertTrue(Sim.wheelTo(() -> bw.mFolderView.getSelection(), o));
    }

    @Test
    public void t02_editThenDeleteABookmark() throws Exception {
        BookmarkWindow bw = (BookmarkWindow)front();
        int uid = Bookmarks.sMe.GetRecordUID(0);
        select(bw, Integer.valueOf(uid));
        command(19);
        assertTrue(Sim.until(() -> front() instanceof EditBookmarkWindow));
        EditBookmarkWindow ebw = (EditBookmarkWindow)front();
        assertEquals("http://127.0.0.1/a.html", ebw.mURLField.toString());
        ebw.mTitleField.setText("Local site");
        // Done (the folder menu has the focus, so Enter would open it)
        ((danger.ui.Button)ebw.getControlWithID(5)).sendEvent();
        assertTrue(Sim.until(() -> front() == bw && "Local site".equals(Bookmarks.sMe.GetBookmarkByUID(uid).GetTitle())));
        // Backspace on a bookmark asks first; Delete takes it out of the store and the view
        Sim.key(KeyEvent.VK_BACK_SPACE, '\b', 0);
        assertTrue(Sim.until(() -> front() instanceof AlertWindow));
        assertTrue(Peek.alertText((AlertWindow)front()).contains("Local site"));
        Sim.key(KeyEvent.VK_ENTER, '\r', 0);
        assertTrue(Sim.until(() -> Bookmarks.sMe.NumBookmarks() == 0 && bw.mFolderView.getFolder("News").size() == 0));
    }

    @Test
    public void t03_renameThenDeleteAFolder() throws Exception {
        BookmarkWindow bw = (BookmarkWindow)front();
        Folder news = bw.mFolderView.getFolder("News");
        select(bw, news);
        command(22);
        assertTrue(Sim.until(() -> front() instanceof EditFolderWindow));
        ((EditFolderWindow)front()).mTitleField.setText("World");
        Sim.key(KeyEvent.VK_ENTER, '\r', 0);
        assertTrue(Sim.until(() -> front() == bw && Bookmarks.sMe.FindFolder("World") >= 0
                             && Bookmarks.sMe.FindFolder("News") < 0 && "World".equals(news.getTitle())));
        Sim.key(KeyEvent.VK_BACK_SPACE, '\b', 0);
        assertTrue(Sim.until(() -> front() instanceof AlertWindow));
        Sim.key(KeyEvent.VK_ENTER, '\r', 0);
        assertTrue(Sim.until(() -> Bookmarks.sMe.NumFolders() == 0 && bw.mFolderView.folderCount() == 0));
        // Back leaves the bookmarks for the page
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(inFront());
    }

    @Test
    public void t04_settingsAreKept() throws Exception {
        SettingsWindow sw = openSettings();
        assertTrue(sw.mView.mDownloadImageCheckbox.getValue() != 0);
        sw.mView.mHomeField.setText("http://127.0.0.1/home.html");
        sw.mView.mDownloadImageCheckbox.setValue(0);
        // Back saves and closes
        Sim.key(KeyEvent.VK_HOME);
        assertTrue(Sim.until(() -> inFrontNow()));
        assertEquals("http://127.0.0.1/home.html", Pref.GetHomeURL());
        assertTrue(!Pref.DownloadImage());
        // opened again it shows them; Cancel keeps what was stored
        command(17);
        assertTrue(Sim.until(() -> front() == sw && sw.mView.mHomeField.toString().equals("http://127.0.0.1/home.html")));
        sw.mView.mHomeField.setText("http://127.0.0.1/other.html");
        // Cancel, from the menu
        menuShortcut('c');
        assertTrue(Sim.until(() -> inFrontNow()));
        assertEquals("http://127.0.0.1/home.html", Pref.GetHomeURL());
    }

    @Test
    public void t05_thePageLoadedToneIsChosenFromTheSystemsTones() throws Exception {
        SettingsWindow sw = openSettings();
        danger.ui.RingTonePicker picker = sw.mView.mRingTonePicker;
        sw.setFocusedDescendant(picker);
        Sim.key(KeyEvent.VK_END);                   // the list opens on None, above the tones
        assertTrue(Sim.until(() -> front() != sw));
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        Sim.key(KeyEvent.VK_PAGE_DOWN);
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> front() == sw && picker.getRingTone() != null));
        assertEquals("Tone 202", danger.audio.ToneGallery.getNameFromID(picker.getRingTone().getID()));
        Sim.key(KeyEvent.VK_HOME);                  // Back saves
        assertTrue(Sim.until(() -> inFrontNow()));
        assertEquals(1879048394, Pref.GetRingToneID());
    }

    /** B12: the page-loaded tone set back to None (the list's first item) is stored as none: no notice at page load. */
    @Test
    public void t05b_thePageLoadedToneSetBackToNoneIsStoredAsNone() throws Exception {
        SettingsWindow sw = openSettings();
        danger.ui.RingTonePicker picker = sw.mView.mRingTonePicker;
        assertTrue(Sim.until(() -> picker.getRingTone() != null));
        sw.setFocusedDescendant(picker);
        Sim.key(KeyEvent.VK_END);                   // the list opens on the tone, None at its top
        assertTrue(Sim.until(() -> front() != sw));
        for (int i = 0; i < 5; i++)
            Sim.key(KeyEvent.VK_PAGE_UP);
        Sim.key(KeyEvent.VK_END);
        assertTrue(Sim.until(() -> front() == sw && picker.getRingTone() == null));
        Sim.key(KeyEvent.VK_HOME);                  // Back saves
        assertTrue(Sim.until(() -> inFrontNow()));
        assertEquals(0, Pref.GetRingToneID());
    }

    /** The menu button held, c typed. */
    static void menuShortcut(char c) throws Exception {
        Sim.post(KeyEvent.KEY_PRESSED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
        Sim.key(KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
        Sim.post(KeyEvent.KEY_RELEASED, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED, 0);
    }

    static boolean inFrontNow() {
        return Browser.mMe.getFrontWindow() == Browser.mMe.mBrowserWindow;
    }
}
