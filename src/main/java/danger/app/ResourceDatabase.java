package danger.app;

import danger.ui.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A bundle's resources: a chain of resource chunks, read only through the three accessors of
 * the subclass that holds the bytes. Each chunk is one resource: 'J4FF', kind, chunk length,
 * id, locale (8 bytes, NUL padded), payload length P, then P bytes of payload from byte 28
 * (src/build/PackResources.java writes them). The chain's head answers the lookups, by kind and
 * id, in its own chunks first, then in the system's.
 */
public abstract class
ResourceDatabase
{
    /** The system bundle's resources, looked in after an app's own. */
    public static ResourceDatabase sSystemDB;

    /** Chunk kinds. Menus, alerts, dialogs, screens and tone sets are read by their windows. */
    static final int kString = 0x53545220;          // 'STR '
    static final int kStringArray = 0x53415252;     // 'SARR'
    static final int kBitmap = 0x424d4150;          // 'BMAP'
    static final int kAppInfo = 0x494e464f;         // 'INFO'
    static final int kMenu = 0x4d454e55;            // 'MENU'
    static final int kAlert = 0x414c5254;           // 'ALRT'
    static final int kTextInputAlert = 0x54414c52;  // 'TALR'
    static final int kDialog = 0x444c4f47;          // 'DLOG'
    static final int kScreen = 0x5343524e;          // 'SCRN'
    static final int kToneSet = 0x544f4e45;         // 'TONE'

    static final int kPayloadOffset = 28;

    abstract String mkstring(int off, int len);

    abstract void getBytes(byte[] dest, int srcOff, int len);

    abstract void getInts(int[] dest, int srcOff, int byteCount);

    /** Reads the chunk header, through the accessors only; called by the subclass constructor. */
    void
    init()
    {
        int[] header = new int[7];
        getInts(header, 0, 28);
        mKind = header[1];
        mID = header[3];
        // the NUL padding goes with trim()
        mLocale = mkstring(16, 8).trim();
        mLength = header[6];
    }

    void
    addChild(ResourceDatabase r)
    {
        ResourceDatabase last = this;
        while (last.mNext != null)
            last = last.mNext;
        last.mNext = r;
    }

    /** Orders the chain by kind and id and indexes it; returns its new head. */
    ResourceDatabase
    sort()
    {
        ArrayList<ResourceDatabase> all = new ArrayList<ResourceDatabase>();
        for (ResourceDatabase r = this; r != null; r = r.mNext)
            all.add(r);
        all.sort((a, b) -> a.mKind != b.mKind ? Integer.compare(a.mKind, b.mKind)
                                              : Integer.compare(a.mID, b.mID));

        ResourceDatabase head = all.get(0);
        head.mIndex = new HashMap<Long, ResourceDatabase>();
        for (int i = all.size() - 1; i >= 0; i--)
        {
            ResourceDatabase r = all.get(i);
            r.mNext = i + 1 < all.size() ? all.get(i + 1) : null;
            // the first of several with one key (one per locale) is the one indexed
            head.mIndex.put(key(r.mKind, r.mID), r);
        }
        return head;
    }

    private static Long
    key(int kind, int id)
    {
        return Long.valueOf(((long) kind << 32) | (id & 0xffffffffL));
    }

    /**
     * This database's resource of that kind and id: the one for the locale, else one for any
     * locale, else the first; null if there is none.
     */
    final ResourceDatabase
    findOwn(int kind, int id, String locale)
    {
        ResourceDatabase first = mIndex.get(key(kind, id));
        ResourceDatabase any = null;
        for (ResourceDatabase r = first; r != null && r.mKind == kind && r.mID == id;
             r = r.mNext)
        {
            if (r.mLocale.equals(locale))
                return r;
            if (any == null && r.mLocale.length() == 0)
                any = r;
        }
        return any != null ? any : first;
    }

    /** The resource in this database, else in the system's. */
    final ResourceDatabase
    find(int kind, int id, String locale)
    {
        ResourceDatabase r = findOwn(kind, id, locale);
        if (r == null && sSystemDB != null && sSystemDB != this)
            r = sSystemDB.findOwn(kind, id, locale);
        return r;
    }

    /** The payload as UTF-8 text. */
    final String
    text()
    {
        return mkstring(kPayloadOffset, mLength);
    }

    public String
    getString(int id)
    {
        return getLocaleString("", id);
    }

    public String
    getLocaleString(String locale, int id)
    {
        ResourceDatabase r = find(kString, id, locale);
        return r == null ? null : r.text();
    }

    /** The items of a string array; null if there is none. */
    public String[]
    getStringArray(int id)
    {
        ResourceDatabase r = find(kStringArray, id, "");
        if (r == null)
            return null;
        // each item ends with a NUL
        String t = r.text();
        return t.isEmpty() ? new String[0] : t.substring(0, t.length() - 1).split("\0", -1);
    }

    /** The bitmap, made once and then shared; null if there is none. */
    public Bitmap
    getBitmap(int id)
    {
        ResourceDatabase r = find(kBitmap, id, "");
        if (r == null)
            return null;
        synchronized (r)
        {
            if (r.mBitmap == null)
            {
                int[] size = new int[2];
                r.getInts(size, kPayloadOffset, 8);
                r.mBitmap = new Bitmap(size[0], size[1]);
            }
            return r.mBitmap;
        }
    }

    /** The bundle's Application class; null if it has none. */
    public String
    getAppClassName()
    {
        ResourceDatabase r = findOwn(kAppInfo, 0, "");
        return r == null ? null : r.text();
    }

    public static String
    getSysString(int id)
    {
        return sSystemDB.getString(id);
    }

    public static Bitmap
    getSysBitmap(int id)
    {
        return sSystemDB.getBitmap(id);
    }

    /** A new menu from the resource, its items' events sent to l; null if there is none. */
    public danger.ui.Menu
    getMenu(int id, Listener l)
    {
        ResourceDatabase r = find(kMenu, id, "");
        return r == null ? null : danger.ui.WindowDecoder.decodeMenu(r.text(), l);
    }

    /** The text of the tone set (ToneGallery.register); null if there is none. */
    public String
    getToneSet(int id)
    {
        ResourceDatabase r = find(kToneSet, id, "");
        return r == null ? null : r.text();
    }

    /** A new alert from the resource; its buttons' events go to l (the app if null). */
    public danger.ui.AlertWindow
    getAlert(int id, Listener l)
    {
        ResourceDatabase r = find(kAlert, id, "");
        return r == null ? null : danger.ui.WindowDecoder.decodeAlert(r.text(), l, this, false);
    }

    public danger.ui.TextInputAlertWindow
    getTextInputAlert(int id, Listener l)
    {
        ResourceDatabase r = find(kTextInputAlert, id, "");
        return r == null ? null
            : (danger.ui.TextInputAlertWindow)danger.ui.WindowDecoder.decodeAlert(r.text(), l, this, true);
    }

    public danger.ui.DialogWindow
    getDialog(int id, Listener l)
    {
        ResourceDatabase r = find(kDialog, id, "");
        return r == null ? null : danger.ui.WindowDecoder.decodeDialog(r.text(), l, this);
    }

    public danger.ui.DialogWindow getDialog(int id) { return getDialog(id, null); }

    public danger.ui.ScreenWindow
    getScreen(int id)
    {
        ResourceDatabase r = find(kScreen, id, "");
        return r == null ? null : danger.ui.WindowDecoder.decodeScreen(r.text(), this);
    }

    /** The same; l (the app) gets the screen's events, as it does for getScreen(id). */
    public danger.ui.ScreenWindow getScreen(int id, Listener l) { return getScreen(id); }

    /** A new alert from the system's resources, its buttons' events sent to l. */
    public static danger.ui.AlertWindow getSysAlert(int id, Listener l) { return sSystemDB.getAlert(id, l); }

    public static danger.ui.AlertWindow getSysAlert(int id) { return getSysAlert(id, null); }

    /** The locales that the system's resources have text for. */
    public static String[]
    getAvailableLocales()
    {
        ArrayList<String> locales = new ArrayList<String>();
        for (ResourceDatabase r = sSystemDB; r != null; r = r.mNext)
            if (r.mLocale.length() > 0 && !locales.contains(r.mLocale))
                locales.add(r.mLocale);
        return locales.toArray(new String[locales.size()]);
    }

    ResourceDatabase mNext;

    /** The head's index of the chain, by kind and id. */
    private HashMap<Long, ResourceDatabase> mIndex;

    int mKind;
    int mID;
    String mLocale;
    /** The payload's length; it starts at kPayloadOffset. */
    int mLength;
    private Bitmap mBitmap;
}
