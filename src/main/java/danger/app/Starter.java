package danger.app;

/** Runs one app on its own thread: makes it, launches it and delivers its events. */
class
Starter
implements Runnable
{
    Starter(Bundle b, Dispatcher d)
    {
        mBundle = b;
        mDispatcher = d;
    }

    public void
    run()
    {
        // The app's listeners, made in its constructor, bind to its dispatcher.
        Dispatcher.bind(Thread.currentThread().getThreadGroup(), mDispatcher);
        try
        {
            Class c = Class.forName(mBundle.getClassName());
            java.lang.reflect.Constructor ctor = c.getConstructor();
            ctor.setAccessible(true);
            Application app = (Application)ctor.newInstance();
            mDispatcher.setDefaultListener(app);
            app.made();
            app.launch();
            // an app is made behind and suspended, as one that leaves the front, before any resume:
            // one made in front may see the front move on before its resume is handled
            app.suspend();
        }
        catch (Throwable t)
        {
            System.err.println("cannot start " + mBundle.getName() + ": " + t);
            t.printStackTrace();
            mBundle.mDispatcher = null;
            Registrar.startFailed(mBundle);
            return;
        }
        mDispatcher.run();
    }

    private Bundle mBundle;
    private Dispatcher mDispatcher;
}
