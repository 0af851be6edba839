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
        // the ring is made anew with the new bundles
        Registrar.sRing = null;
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

    /** Queues the event on the app's thread; the app gets it unless it names a listener. */
    public void
    sysSendEvent(Event e)
    {
        Dispatcher d = mDispatcher;
        if (d != null)
            d.sendEvent(e);
    }

    /** True until the app has drawn its preview since it last changed. */
    public boolean isDirty() { return mDirty; }

    public void setDirty() { mDirty = true; }

    /** The preview the app last drew for the launcher; null before the first. */
    public danger.ui.Bitmap getPreviewScreen() { return mPreview; }

    public danger.ui.Bitmap getLargeIcon() { return mResources.getBitmap(-1004); }

    /** The small icon; null when the bundle has none. */
    public danger.ui.ImmutableBitmap
    getSmallIcon()
    {
        danger.ui.Bitmap b = mResources.getBitmap(-1005);
        if (b != null && mSmallIcon == null)
            mSmallIcon = new danger.ui.ImmutableBitmap(b);
        return mSmallIcon;
    }

    /** A tool for developers: listed in the launcher's menu, in debug builds only. */
    public boolean isDebuggingTool() { return (mVersion.mPubFlags & kDebuggingToolFlag) != 0; }

    /** Hidden from the user's lists. */
    public boolean invisibleToUser() { return (mVersion.mPubFlags & kInvisibleFlag) != 0; }

    /** Copies the bundle's version record into out. */
    public void
    getComponentVersion(ComponentVersion out)
    {
        out.mName = mVersion.mName;
        out.mOrigin = mVersion.mOrigin;
        out.mPubFlags = mVersion.mPubFlags;
        out.mPubPartner = mVersion.mPubPartner;
        out.mPubMajor = mVersion.mPubMajor;
        out.mPubMinor = mVersion.mPubMinor;
        out.mReqFlags = mVersion.mReqFlags;
        out.mReqPartner = mVersion.mReqPartner;
        out.mReqMajor = mVersion.mReqMajor;
        out.mReqMinor = mVersion.mReqMinor;
        out.mBuildNumber = mVersion.mBuildNumber;
        out.mTimestamp = mVersion.mTimestamp;
    }

    /** Brings the app to the front, on its own thread, once it is made. */
    public void resume() { Registrar.bringToForeground(this); }

    public void suspend() { post(false); }

    void
    post(boolean front)
    {
        int n;
        synchronized (Bundle.class)
        {
            n = front ? ++sLastResume : 0;
        }
        if (mDispatcher != null)
            mDispatcher.sendEvent(new Event(new Lifecycle(), 0, front ? 1 : 0, n));
    }

    /** Calls resume() or suspend() on the app's thread, each only when the app changes side. */
    private class
    Lifecycle
    extends Listener
    {
        public boolean
        receiveEvent(Event e)
        {
            // only the latest resume asked for brings its app forward
            boolean front = e.what == 1 && e.data == sLastResume;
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

    /** Bits of the published version flags. */
    static final int kDebuggingToolFlag = 1;
    static final int kInvisibleFlag = 2;

    /** The preview's size: the screen right of the launcher's ring, below the title bar. */
    static final int kPreviewWidth = 150;
    static final int kPreviewHeight = danger.ui.Screen.sHeight - danger.ui.TitleBar.kHeight;

    String mName;
    int mSize;
    Dispatcher mDispatcher;
    Application mApp;
    danger.ui.Bitmap mPreview;
    boolean mDirty = true;
    private danger.ui.ImmutableBitmap mSmallIcon;
    private ResourceDatabase mResources;
    private ComponentVersion mVersion;
    private boolean mSystem;
    boolean mResumed;

    private static Vector sBundles = new Vector();
    private static volatile int sLastResume;
}
