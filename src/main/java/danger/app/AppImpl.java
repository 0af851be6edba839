package danger.app;

import java.io.IOException;
import java.io.OutputStream;

/** How the platform runs apps, finds bundles and keeps datastores. */
public abstract class
AppImpl
{
    abstract Application getCurrentApp();
    abstract void registerApp(Application app);
    abstract void launchApp(Bundle b);

    public abstract Bundle findNextBundle();
    public abstract int getFlags();
    public abstract DataStore recoverDataStore();
    public abstract OutputStream makeDataStoreOutputStream(String name) throws IOException;
}
