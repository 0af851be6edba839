package danger.io;

import java.io.IOException;

/**
 * A message of a SyncObjectStore to or from the service. Going out, mBytes begins with the command
 * int; coming in, readFromStream takes the command into mCommand and keeps the rest as mBytes.
 * Each app subclasses it with its class ID and the kind of object it syncs.
 */
public abstract class
SyncObjectTransaction
    implements Storable
{
    public int mCommand;
    public byte[] mBytes;
    public int mVersion;
    public Object mArgument;
    public int mData;

    /** A new, empty object of the kind this app syncs, to be read from the service's bytes. */
    protected abstract SyncObject newObject();

    public int getClassVersion() { return mVersion; }

    public void
    writeToStream(ObjectOutputStream out)
        throws IOException
    {
        out.write(mBytes);
    }

    public void
    readFromStream(ObjectInputStream in, int version)
        throws IOException, ObjectFormatException
    {
        mVersion = version;
        mCommand = in.readInt();
        // the link hands each payload as a stream of its own, so the rest is this one's
        mBytes = in.readAllBytes();
    }
}
