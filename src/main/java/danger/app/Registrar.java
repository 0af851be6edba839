package danger.app;

/** Keeps track of the apps: which one is in front, and the system's own dispatcher. */
public class
Registrar
{
    /** Starts the dispatcher that framework listeners made off the app threads use. */
    public static void
    initializeSystemApp()
    {
        Dispatcher.system();
    }

    /**
     * Starts the app if it isn't running and puts it in front of the one there now. The launcher
     * is told its app lists (-32867) and to select its default app (-32868) before it first
     * comes to the front.
     */
    public static synchronized void
    bringToForeground(Bundle b)
    {
        Bundle front = sFront;
        sFront = b;
        Application.launchApp(b);
        if (b == chooser() && !sChooserToldApps)
        {
            sChooserToldApps = true;
            b.sysSendEvent(new Event(-32867));
            b.sysSendEvent(new Event(-32868));
        }
        if (front != null && front != b)
            front.suspend();
        b.post(true);
    }

    /** Called by Starter when an app could not be made: the launcher comes back in front. */
    static synchronized void
    startFailed(Bundle b)
    {
        if (sFront != b)
            return;
        if (b != chooser() && chooser() != null)
            bringToForeground(chooser());
        else
            sFront = null;
    }

    public static Bundle
    currentBundle()
    {
        return sFront;
    }

    /** Puts the launcher in front; one in front already is resumed again (it may have work to do on it, as an upgrade). */
    public static void
    showChooser()
    {
        Bundle c = chooser();
        if (c == null)
            return;
        synchronized (Registrar.class)
        {
            if (sFront == c)
                c.mResumed = false;
        }
        bringToForeground(c);
    }

    /** Has the launcher show its hints. */
    public static void showHintsWindow() { sendToChooser(new Event(-32870)); }

    /** Has the launcher offer the upgrade that the message describes. */
    public static void offerSystemUpgrade(IPCMessage m) { sendToChooser(new Event(-44, 0, 0, m)); }

    /** Has the launcher offer again an upgrade that was put off, once its wait is over (-45). */
    public static void checkSystemUpgrade() { sendToChooser(new Event(-45)); }

    public static Bundle getPhoneBundle() { return Bundle.findByName("apps.telephone"); }

    public static Bundle getRegistrationBundle() { return Bundle.findByName("apps.registration"); }

    /** The calling app opens the links of that scheme, e.g. "todo:". */
    public static synchronized void
    registerURLSchemeHandler(String scheme)
    {
        sURLSchemeHandlers.put(scheme, Application.getCurrentApp().getBundle());
    }

    /** The bundle that opens the links of that scheme; null if none does. */
    public static synchronized Bundle
    findURLSchemeHandler(String scheme)
    {
        return (Bundle)sURLSchemeHandlers.get(scheme);
    }

    /** The version of the system ("OS") or of the bundle of that name; null if there is none. */
    public static ComponentVersion
    findComponentVersionByName(String name)
    {
        Bundle[] all = Bundle.getList();
        for (int i = 0; i < all.length; i++)
        {
            boolean system = all[i].getClassName() == null;
            if (name.equals("OS") ? system : name.equals(all[i].getName()))
            {
                ComponentVersion v = new ComponentVersion(name);
                all[i].getComponentVersion(v);
                return v;
            }
        }
        return null;
    }

    // ---- the launcher's ring: the phone, then the gallery (the apps the user may move and
    // discard), then the registration and the launcher itself

    /** The ring's apps in order; the caller's own copy. */
    public static synchronized java.util.Vector
    getChooserRingApps()
    {
        return (java.util.Vector)ring().clone();
    }

    /** The tools listed in the launcher's menu instead of the ring. */
    public static synchronized java.util.Vector
    getChooserMenuApps()
    {
        java.util.Vector menu = new java.util.Vector();
        Bundle[] all = Bundle.getList();
        for (int i = 0; i < all.length; i++)
            if (all[i].getClassName() != null && all[i].isDebuggingTool() && !isDiscarded(all[i]))
                menu.addElement(all[i]);
        return menu;
    }

    public static synchronized boolean
    isAppInGallery(Bundle b)
    {
        return ring().contains(b) && b != getPhoneBundle() && b != chooser()
            && !"apps.registration".equals(b.getName());
    }

    public static synchronized int
    getGalleryAppCount()
    {
        return Math.max(0, getMaxGallerySlotIndex() - getMinGallerySlotIndex() + 1);
    }

    /** The first ring index of the gallery. */
    public static synchronized int
    getMinGallerySlotIndex()
    {
        return getPhoneBundle() != null && ring().contains(getPhoneBundle()) ? 1 : 0;
    }

    /** The last ring index of the gallery; below the first when the gallery is empty. */
    public static synchronized int
    getMaxGallerySlotIndex()
    {
        int last = -1;
        for (int i = 0; i < ring().size(); i++)
            if (isAppInGallery((Bundle)sRing.elementAt(i)))
                last = i;
        return last;
    }

    /** Moves a gallery app to that ring index, within the gallery, and keeps the order. */
    public static synchronized void
    moveChooserRingApp(Bundle b, int index)
    {
        if (!isAppInGallery(b))
            return;
        index = Math.max(getMinGallerySlotIndex(), Math.min(index, getMaxGallerySlotIndex()));
        sRing.removeElement(b);
        sRing.insertElementAt(b, index);
        StringBuffer order = new StringBuffer();
        for (int i = 0; i < sRing.size(); i++)
            order.append(((Bundle)sRing.elementAt(i)).getName()).append(',');
        danger.system.Settings.setStringValue("chooser_ring_order", order.toString());
        sendToChooser(new Event(-32867));
    }

    /** Takes the app off the device for good: it stops, and leaves the ring. */
    public static synchronized void
    discardApp(Bundle b, boolean removeFromFlash)
    {
        if (!isAppInGallery(b))
            return;
        String discarded = danger.system.Settings.getStringValue("chooser_discarded");
        danger.system.Settings.setStringValue("chooser_discarded",
                                              (discarded == null ? "" : discarded) + b.getName() + ',');
        if (removeFromFlash)
            danger.system.Hardware.removeBundleFromFlash(b);
        if (b.mDispatcher != null)
            b.mDispatcher.abort();
        b.mDispatcher = null;
        sRing.removeElement(b);
        sendToChooser(new Event(-32867));
    }

    /** Queues the event on the launcher's thread. */
    static void
    sendToChooser(Event e)
    {
        Bundle chooser = chooser();
        if (chooser != null)
            chooser.sysSendEvent(e);
    }

    private static Bundle chooser() { return Bundle.findByName("apps.launcher"); }

    static boolean
    isDiscarded(Bundle b)
    {
        String discarded = danger.system.Settings.getStringValue("chooser_discarded");
        return discarded != null && ("," + discarded).indexOf("," + b.getName() + ",") >= 0;
    }

    /** Made on first use from the installed bundles and the order the user last chose. */
    private static java.util.Vector
    ring()
    {
        if (sRing != null)
            return sRing;
        sRing = new java.util.Vector();
        java.util.Vector apps = new java.util.Vector();
        Bundle[] all = Bundle.getList();
        for (int i = 0; i < all.length; i++)
            if (all[i].getClassName() != null && !all[i].invisibleToUser()
                && !all[i].isDebuggingTool() && !isDiscarded(all[i]))
                apps.addElement(all[i]);
        String order = danger.system.Settings.getStringValue("chooser_ring_order");
        if (order != null)
        {
            String[] names = order.split(",");
            for (int i = names.length - 1; i >= 0; i--)
            {
                Bundle b = Bundle.findByName(names[i]);
                if (apps.removeElement(b))
                    apps.insertElementAt(b, 0);
            }
        }
        Bundle[] last = { Bundle.findByName("apps.registration"), chooser() };
        for (int i = 0; i < last.length; i++)
            if (apps.removeElement(last[i]))
                apps.addElement(last[i]);
        if (apps.removeElement(getPhoneBundle()))
            apps.insertElementAt(getPhoneBundle(), 0);
        sRing = apps;
        return sRing;
    }

    // ---- messages between apps

    /** Has the listener get the messages sent to the name, as events -34 with that what. */
    public static synchronized boolean
    registerProvider(String name, Listener l, int what)
    {
        sProviders.put(name, new Object[] { l, Integer.valueOf(what) });
        return true;
    }

    /**
     * Sends the message to the provider of the name, on the provider's thread. When the exchange
     * completes, reply (if any) is sent with data the returned token and argument the message
     * holding the answer. Returns 0 when no provider has the name.
     */
    public static int
    sendMessage(String name, IPCMessage m, Event reply)
    {
        final Object[] p;
        final IPCIncoming in;
        synchronized (Registrar.class)
        {
            p = (Object[])sProviders.get(name);
            if (p == null)
                return 0;
            Application app = Application.getCurrentApp();
            in = new IPCIncoming(m, app != null ? app.getBundle() : null, reply, ++sLastToken);
        }
        final Listener provider = (Listener)p[0];
        new Listener(provider.mDispatcher)
        {
            public boolean
            receiveEvent(Event e)
            {
                provider.receiveEvent(new Event(provider, -34, ((Integer)p[1]).intValue(), 0, in));
                if (in.mAutoComplete)
                    completeIPC(in);
                return true;
            }
        }.sendEvent(new Event(-34));
        return in.mToken;
    }

    /** Sends the sender its reply, for a provider that turned auto-completion off. */
    public static void
    completeIPC(IPCIncoming in)
    {
        Event r = in.mReply;
        if (r == null)
            return;
        r.data = in.mToken;
        r.argument = in.mMessage;
        if (r.getListener() != null)
            r.sendToTarget();
        else if (in.mSender != null)
            in.mSender.sysSendEvent(r);
    }

    /** Sends the sender its reply and brings the sender back to the front. */
    public static void
    completeIPCReturnToSender(IPCIncoming in)
    {
        completeIPC(in);
        if (in.mSender != null)
            bringToForeground(in.mSender);
    }

    private static Bundle sFront;
    private static boolean sChooserToldApps;
    static java.util.Vector sRing;
    private static java.util.Hashtable sProviders = new java.util.Hashtable();
    private static int sLastToken;
    private static java.util.Hashtable sURLSchemeHandlers = new java.util.Hashtable();
}
