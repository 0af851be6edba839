/*
 * Records which application owns each thread group and launches each bundle on a fresh thread
 * group with its own dispatcher, so getCurrentApp resolves the caller's application from its
 * thread's group. Bundles and datastores to recover are drawn from SimLoader and SimHeap, and
 * datastores are written as files under ./datastores.
 */
package danger.app;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public class
SimAppImpl
extends AppImpl
{
    Application
    getCurrentApp()
    {
        ThreadGroup tg = Thread.currentThread().getThreadGroup();
        // Returns null when the calling thread's group has no registered application.
        return (Application)sAppMap.get(tg);
    }

    void
    registerApp(Application app)
    {
        ThreadGroup tg = Thread.currentThread().getThreadGroup();

        synchronized (sAppMap)
        {
            // Only the first application registered for a thread group is kept; later
            // registrations from that group are ignored.
            if (sAppMap.get(tg) == null)
            {
                sAppMap.put(tg, app);
            }
        }
    }

    void
    launchApp(Bundle b)
    {
        Dispatcher d = new Dispatcher();
        ThreadGroup tg = new ThreadGroup(b.getClassName());
        Thread t = new Thread(tg, new Starter(b, d), b.getDisplayName());
        // The dispatcher is attached to the bundle before start, so it is in place when the new
        // thread begins running.
        b.mDispatcher = d;
        t.start();
    }

    public final Bundle
    findNextBundle()
    {
        return SimLoader.nextBundle();
    }

    public int
    getFlags()
    {
        // -1 has every bit set.
        return -1;
    }

    public DataStore
    recoverDataStore()
    {
        return SimHeap.nextDataStore();
    }

    public final OutputStream
    makeDataStoreOutputStream(String name)
        throws IOException, FileNotFoundException
    {
        // The directory is relative to the working directory; null is returned if it or the store
        // file cannot be created.
        File directory = new File("./datastores");
        String  path = makeStoreFileName(name);

        if (!directory.exists())
        {
            if (!directory.mkdir())
                return null;
        }

        File datastore = new File(directory, path);
        if (!datastore.exists())
        {
            if (!datastore.createNewFile())
            {
                return null;
            }
        }

        return new FileOutputStream(datastore);
    }

    private final static String
    makeStoreFileName(String name)
    {
        // Slashes become @ and colons become -, then .store is appended, so apps/mail:inbox
        // becomes apps@mail-inbox.store.
        StringBuffer path = new StringBuffer(name);
        for (int i = 0; i < path.length(); i++)
        {
            char c = path.charAt(i);
            switch (c)
            {
                case '/':
                    path.setCharAt (i, '@');
                    break;

                case ':':
                    path.setCharAt (i, '-');
                    break;

                default:
                    break;
            }
        }

        path.append(".store");
        return path.toString();
    }

    private static Hashtable    sAppMap;

    public SimAppImpl()
    {
        super();
        // sAppMap is static, so constructing another SimAppImpl discards all earlier thread group
        // registrations.
        sAppMap = new Hashtable();
    }
}
