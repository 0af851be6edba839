package danger.app;

/**
 * An app: made on its own thread by Starter, it receives its events there. The constructor does
 * most of the work; launch() follows once, then resume() and suspend() as it comes to the front
 * and leaves it.
 */
public class
Application
extends Listener
{
    public
    Application()
    {
        sAppImpl.registerApp(this);
        mBundle = Bundle.findByDispatcher(mDispatcher);
        if (mBundle != null)
            mBundle.mApp = this;
    }

    public static Application
    getCurrentApp()
    {
        return sAppImpl.getCurrentApp();
    }

    public static void
    setAppImpl(AppImpl impl)
    {
        sAppImpl = impl;
    }

    /** Starts the bundle's app unless it is running. */
    public static void
    launchApp(Bundle b)
    {
        synchronized (b)
        {
            if (b.mDispatcher == null)
                sAppImpl.launchApp(b);
        }
    }

    public void launch() {}

    /** Waits until the app is made: its constructor has returned. */
    public void
    waitUntilMade()
        throws InterruptedException
    {
        synchronized (mMadeLock)
        {
            while (!mMade)
                mMadeLock.wait();
        }
    }

    void
    made()
    {
        synchronized (mMadeLock)
        {
            mMade = true;
            mMadeLock.notifyAll();
        }
    }

    public void resume() {}

    public void suspend() {}

    public Bundle getBundle() { return mBundle; }

    public ResourceDatabase getResources() { return mBundle.getResources(); }

    public String getString(int id) { return getResources().getString(id); }

    public String[] getStringArray(int id) { return getResources().getStringArray(id); }

    public String getLocaleString(String locale, int id) { return getResources().getLocaleString(locale, id); }

    public danger.ui.Bitmap getBitmap(int id) { return getResources().getBitmap(id); }

    public void bringToForeground() { Registrar.bringToForeground(mBundle); }

    /** Opens a link of a scheme the app registered for (Registrar.registerURLSchemeHandler). */
    public void openURL(danger.net.URL url) {}

    /** Answers the launcher's requests; hands the keys and buttons to the app's top window. */
    public boolean
    receiveEvent(Event e)
    {
        switch (e.type)
        {
            case -34069:    // the launcher wants a fresh preview
                paintSplashScreen();
                return true;
            case -35:       // URL.gotoURL: a link of a scheme the app registered for
                openURL((danger.net.URL)e.argument);
                return true;
            case -34070:    // the menu key and this letter were pressed on the app in the launcher
                boolean handled = handleLauncherMenuShortcut((char)e.what);
                // an app that takes it comes to the front (the phone shows its book as it resumes)
                if (handled)
                    bringToForeground();
                Registrar.sendToChooser(new Event(-34076, 0, handled ? 1 : 0));
                return true;
        }
        return danger.ui.WindowManager.dispatch(this, e);
    }

    public void sendEvent(int type, int what, int data, Object arg) { sendEvent(new Event(type, what, data, arg)); }

    /** Queued behind the app's other events. */
    public void
    sendLowPriorityEvent(Event e)
    {
        if (e.getListener() == null)
            e.setListener(this);
        mDispatcher.sendLowPriorityEvent(e);
    }

    /** Puts the launcher in front. */
    public void returnToLauncher() { Registrar.showChooser(); }

    /** Tells the launcher that the preview no longer shows the app's state; the app's windows are painted anew. */
    public void
    updatePreviewScreen()
    {
        Registrar.sendToChooser(new Event(-34067, 0, 0, mBundle));
        danger.ui.WindowManager.repaint(this);
    }

    /** Draws the preview into the bundle now and has the launcher show it. */
    public void
    paintSplashScreen()
    {
        danger.ui.Bitmap preview = mBundle.mPreview;
        if (preview == null)
            preview = mBundle.mPreview = new danger.ui.Bitmap(Bundle.kPreviewWidth, Bundle.kPreviewHeight);
        danger.ui.View v = new danger.ui.View(0, 0, preview.getWidth(), preview.getHeight());
        renderSplashScreen(v, preview.createPen());
        mBundle.mDirty = false;
        Registrar.sendToChooser(new Event(-34068, 0, 0, mBundle));
    }

    /** Draws the app's preview for the launcher; by default the app's name on a blank view. */
    public void
    renderSplashScreen(danger.ui.View v, danger.ui.Pen p)
    {
        v.clear(p);
        danger.ui.Font f = danger.ui.Font.findBoldSystemFont();
        String name = mBundle.getDisplayName();
        p.setFont(f);
        p.setColor(v.getStyle().getTextColor(true, false));
        p.drawText((v.getWidth() - f.getWidth(name)) / 2, 50, name);
    }

    /** A letter typed with the menu key while the launcher has this app selected; true if used. */
    public boolean handleLauncherMenuShortcut(char c) { return false; }

    public danger.ui.Window getFrontWindow() { return danger.ui.WindowManager.getFrontWindow(this); }

    public danger.ui.ScreenWindow getFrontScreenWindow() { return danger.ui.WindowManager.getFrontScreenWindow(this); }

    public danger.ui.AlertWindow getAlert(int id, Listener l) { return getResources().getAlert(id, l); }

    public danger.ui.AlertWindow getAlert(int id) { return getAlert(id, this); }

    public danger.ui.AlertWindow
    showAlert(int id, Listener l)
    {
        danger.ui.AlertWindow a = getAlert(id, l);
        a.show();
        return a;
    }

    public danger.ui.AlertWindow showAlert(int id) { return showAlert(id, this); }

    public danger.ui.DialogWindow getDialog(int id, Listener l) { return getResources().getDialog(id, l); }

    public danger.ui.DialogWindow
    showDialog(int id, Listener l)
    {
        danger.ui.DialogWindow d = getDialog(id, l);
        d.show();
        return d;
    }

    public danger.ui.TextInputAlertWindow getTextInputAlert(int id, Listener l) { return getResources().getTextInputAlert(id, l); }

    static AppImpl sAppImpl;

    private Bundle mBundle;
    private boolean mMade;
    private final Object mMadeLock = new Object();
}
