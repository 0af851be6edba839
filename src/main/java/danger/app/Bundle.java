package danger.app;

import java.util.Vector;

/** An installed bundle: the system's resources, or an app with its resources. */
public class
Bundle
{
    Bundle(String name, ResourceDatabase r, ComponentVersion v, boolean first)
    {
        mName = name;
        mResources = r;
        mVersion = v;
        mSystem = first;
    }

    /** Registers every bundle the platform found. */
    public static void
    checkForBundles()
    {
        for (Bundle b; (b = Application.sAppImpl.findNextBundle()) != null; )
            sBundles.addElement(b);
    }

    public static Bundle
    findByName(String name)
    {
        for (int i = 0; i < sBundles.size(); i++)
            if (name.equals(((Bundle)sBundles.elementAt(i)).mName))
                return (Bundle)sBundles.elementAt(i);
        return null;
    }

    public static Bundle
    findByClassName(String className)
    {
        for (int i = 0; i < sBundles.size(); i++)
            if (className.equals(((Bundle)sBundles.elementAt(i)).getClassName()))
                return (Bundle)sBundles.elementAt(i);
        return null;
    }

    public static Bundle[]
    getList()
    {
        Bundle[] list = new Bundle[sBundles.size()];
        sBundles.copyInto(list);
        return list;
    }

    static Bundle
    findByDispatcher(Dispatcher d)
    {
        for (int i = 0; i < sBundles.size(); i++)
            if (((Bundle)sBundles.elementAt(i)).mDispatcher == d)
                return (Bundle)sBundles.elementAt(i);
        return null;
    }

    public String getName() { return mName; }

    /** The app's class; null for the system bundle. */
    public String getClassName() { return mSystem ? null : mResources.getAppClassName(); }

    public String getDisplayName() { return mResources.getString(-1001); }

    public ResourceDatabase getResources() { return mResources; }

    /** Brings the app to the front, on its own thread, once it is made. */
    public void resume() { post(true); }

    public void suspend() { post(false); }

    private void
    post(boolean front)
    {
        if (mDispatcher != null)
            mDispatcher.sendEvent(new Event(new Lifecycle(), 0, front ? 1 : 0));
    }

    /** Calls resume() or suspend() on the app's thread, each only when the app changes side. */
    private class
    Lifecycle
    extends Listener
    {
        public boolean
        receiveEvent(Event e)
        {
            boolean front = e.what == 1;
            if (mApp == null || front == mResumed)
                return true;
            mResumed = front;
            if (front)
            {
                danger.ui.Screen.setFrontApplication(mApp);
                mApp.resume();
            }
            else
                mApp.suspend();
            return true;
        }
    }

    String mName;
    int mSize;
    Dispatcher mDispatcher;
    Application mApp;
    private ResourceDatabase mResources;
    private ComponentVersion mVersion;
    private boolean mSystem;
    private boolean mResumed;

    private static Vector sBundles = new Vector();
}
