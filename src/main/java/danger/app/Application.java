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

    public void resume() {}

    public void suspend() {}

    public Bundle getBundle() { return mBundle; }

    public ResourceDatabase getResources() { return mBundle.getResources(); }

    public String getString(int id) { return getResources().getString(id); }

    public String[] getStringArray(int id) { return getResources().getStringArray(id); }

    public String getLocaleString(String locale, int id) { return getResources().getLocaleString(locale, id); }

    public danger.ui.Bitmap getBitmap(int id) { return getResources().getBitmap(id); }

    public void bringToForeground() { Registrar.bringToForeground(mBundle); }

    static AppImpl sAppImpl;

    private Bundle mBundle;
}
