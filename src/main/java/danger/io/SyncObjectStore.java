package danger.io;

import danger.app.Event;
import danger.app.Listener;
import danger.util.DEBUG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Keeps an app's objects (notes, tasks, events, contacts) in step with the service.
 *
 * Each transaction's bytes begin with its command. An object travels as [int uid][int
 * deviceLastMod][int serviceLastMod][binary: what its writeToStream writes].
 * Device to service: -1000 start [int version]; -1006 add (object, with the store's own negative
 * UID); -1001 update (object); -1007 set trash [int uid][int deviceLastMod][int 1/0]; -1003 delete
 * [int n][int uid]*n; -1008 object list [int nChan, protocol 2 on][int n][int uid, deviceLastMod,
 * serviceLastMod]*n.
 * Service to device: -1000 version preference [int version]; -1005 confirm [int uid][int new
 * uid][int serviceLastMod]; -1006 add and -1001 update (object); -1002 update all [int n][object]*n;
 * -1003 delete [int n][int uid]*n; -1004 delete all; -1007 set trash [int uid][int
 * serviceLastMod][int 1/0]; -1008 object list request [int nChan, protocol 2 on].
 * The app hears of each change from the service as an event of the same number, with the object
 * (the one it already has, updated) or a Vector as argument; -1005 and -1008 stay in the store.
 *
 * Changes made while the link is down wait for the next sign-in (Service.send reliable); each
 * time the link comes up the store starts again (once: not when the app's start already went or
 * waits for that sign-in), and the object list answers what the service asks.
 */
public class
SyncObjectStore
{
    public
    SyncObjectStore(int protocolVersion, Listener listener, SyncObjectTransaction prototype)
    {
        mProtocolVersion = protocolVersion;
        mListener = listener;
        mPrototype = prototype;
    }

    public void debugAppName(String name) { mAppName = name; }

    /**
     * Offers the service the protocol version; it answers with its preference (the lower of the two is
     * used from then on, by the store and the app's records alike) and a list request.
     */
    public void
    start(int version)
    {
        mStartVersion = version;
        mStarted = true;
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = begin(bytes, -1000);
            out.writeInt(version);
            send(-1000, bytes);
        }
        catch (IOException e)
        {
            dp("start: " + e);
        }
    }

    /** An object loaded on the device; nothing is sent. */
    public void
    addObject(SyncObject o)
    {
        if (o.mUID == 0)
            o.updateUID(mNextLocalUID--);
        else if (o.mUID <= mNextLocalUID)
            mNextLocalUID = o.mUID - 1;
        mObjects.addElement(o);
    }

    /** A new object made on the device. */
    public void
    addAndUpdateObject(SyncObject o)
    {
        addObject(o);
        sendObject(-1006, o);
    }

    public void
    updateObject(SyncObject o)
    {
        sendObject(-1001, o);
    }

    public void moveToTrash(SyncObject o) { sendTrash(o, 1); }

    public void retrieveFromTrash(SyncObject o) { sendTrash(o, 0); }

    /** Deletes the objects for good, as emptying the trash does. */
    public void
    removeObjects(Vector objects)
    {
        Vector uids = new Vector();
        for (int i = 0; i < objects.size(); i++)
        {
            SyncObject o = (SyncObject)objects.elementAt(i);
            mObjects.removeElement(o);
            // the service has never heard of an unconfirmed one
            if (o.isConfirmed())
                uids.addElement(o);
        }
        if (uids.size() == 0)
            return;
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = begin(bytes, -1003);
            out.writeInt(uids.size());
            for (int i = 0; i < uids.size(); i++)
                out.writeInt(((SyncObject)uids.elementAt(i)).mUID);
            send(-1003, bytes);
        }
        catch (IOException e)
        {
            dp("removeObjects: " + e);
        }
    }

    public void
    setObjects(Vector objects)
    {
        mObjects.removeAllElements();
        for (int i = 0; i < objects.size(); i++)
            addObject((SyncObject)objects.elementAt(i));
    }

    /** The index of the object with that UID, or -1. */
    public int
    findObjectByID(int uid)
    {
        for (int i = 0; i < mObjects.size(); i++)
            if (((SyncObject)mObjects.elementAt(i)).mUID == uid)
                return i;
        return -1;
    }

    /** True when o is this store's and was handled; the app handles anything else itself. */
    public boolean
    handleNetworkEvent(Object o)
    {
        if (o instanceof ConnectionStatus)
        {
            // one start for each sign-in: the service answers each with all the device lacks
            if (((ConnectionStatus)o).mConnectionStatus != ConnectionStatus.kUp)
                mStarted = false;
            else if (!mStarted && mStartVersion != 0)
                start(mStartVersion);
            return false;
        }
        if (!mPrototype.getClass().isInstance(o))
            return false;
        SyncObjectTransaction t = (SyncObjectTransaction)o;
        if (t.mCommand < -1008 || t.mCommand > -1000)
            return false;
        try
        {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
                t.mBytes != null ? t.mBytes : new byte[0]));
            switch (t.mCommand)
            {
            case -1000:
            {
                int version = in.readInt();
                mProtocolVersion = Math.min(version, mStartVersion);
                post(-1000, mProtocolVersion, null);
                break;
            }
            case -1002:
                handleNetworkUpdateAll(in, t.mVersion);
                break;
            case -1008:
                handleNetworkObjectList(in, t.mVersion);
                break;
            default:
                handleNetworkChange(t.mCommand, in, t.mVersion);
                break;
            }
        }
        catch (IOException e)
        {
            dp("handleNetworkEvent " + t.mCommand + ": " + e);
        }
        return true;
    }

    protected void
    handleNetworkUpdateAll(ObjectInputStream in, int version)
        throws IOException
    {
        Vector objects = new Vector();
        for (int n = in.readInt(); n > 0; n--)
            objects.addElement(readObject(in, version));
        setObjects(objects);
        post(-1002, 0, objects);
    }

    /** Answers the service's list request with the UID and stamps of every object. */
    protected void
    handleNetworkObjectList(ObjectInputStream in, int version)
        throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = begin(bytes, -1008);
        if (mProtocolVersion >= 2)
            out.writeInt(in.readInt());
        out.writeInt(mObjects.size());
        for (int i = 0; i < mObjects.size(); i++)
        {
            SyncObject o = (SyncObject)mObjects.elementAt(i);
            out.writeInt(o.mUID);
            out.writeInt(o.mDeviceLastMod);
            out.writeInt(o.mServiceLastMod);
        }
        send(-1008, bytes);
    }

    /** The commands about single objects: -1001, -1003, -1004, -1005, -1006, -1007. */
    private void
    handleNetworkChange(int command, ObjectInputStream in, int version)
        throws IOException
    {
        switch (command)
        {
        case -1006:
        case -1001:
        {
            SyncObject o = readObject(in, version);
            int i = findObjectByID(o.mUID);
            if (i == -1)
            {
                addObject(o);
                post(-1006, 0, o);
                break;
            }
            SyncObject old = (SyncObject)mObjects.elementAt(i);
            old.update(o);
            post(-1001, 0, old);
            break;
        }
        case -1003:
            for (int n = in.readInt(); n > 0; n--)
            {
                int i = findObjectByID(in.readInt());
                if (i != -1)
                {
                    SyncObject old = (SyncObject)mObjects.elementAt(i);
                    mObjects.removeElementAt(i);
                    post(-1003, 0, old);
                }
            }
            break;
        case -1004:
            mObjects.removeAllElements();
            post(-1004, 0, null);
            break;
        case -1005:
        {
            int i = findObjectByID(in.readInt());
            int uid = in.readInt();
            int serviceLastMod = in.readInt();
            if (i != -1)
            {
                SyncObject o = (SyncObject)mObjects.elementAt(i);
                o.updateUID(uid);
                o.updateServiceLastMod(serviceLastMod);
            }
            break;
        }
        case -1007:
        {
            int i = findObjectByID(in.readInt());
            int serviceLastMod = in.readInt();
            int inTrash = in.readInt();
            if (i != -1)
            {
                SyncObject o = (SyncObject)mObjects.elementAt(i);
                o.updateServiceLastMod(serviceLastMod);
                post(-1007, inTrash, o);
            }
            break;
        }
        }
    }

    private SyncObject
    readObject(ObjectInputStream in, int version)
        throws IOException
    {
        SyncObject o = mPrototype.newObject();
        o.mUID = in.readInt();
        o.mDeviceLastMod = in.readInt();
        o.mServiceLastMod = in.readInt();
        byte[] data = in.readBinary();
        ((Storable)o).readFromStream(new ObjectInputStream(new ByteArrayInputStream(data)), version);
        return o;
    }

    private void
    sendObject(int command, SyncObject o)
    {
        try
        {
            ByteArrayOutputStream record = new ByteArrayOutputStream();
            ((Storable)o).writeToStream(new ObjectOutputStream(record));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = begin(bytes, command);
            out.writeInt(o.mUID);
            out.writeInt(o.mDeviceLastMod);
            out.writeInt(o.mServiceLastMod);
            out.writeBinary(record.toByteArray());
            send(command, bytes);
        }
        catch (IOException e)
        {
            dp("send " + command + ": " + e);
        }
    }

    private void
    sendTrash(SyncObject o, int inTrash)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = begin(bytes, -1007);
            out.writeInt(o.mUID);
            out.writeInt(o.mDeviceLastMod);
            out.writeInt(inTrash);
            send(-1007, bytes);
        }
        catch (IOException e)
        {
            dp("set trash: " + e);
        }
    }

    /** A new transaction of the app's kind, at the protocol version in use. */
    protected SyncObjectTransaction
    newTransaction()
    {
        try
        {
            SyncObjectTransaction t = (SyncObjectTransaction)mPrototype.getClass()
                .getDeclaredConstructor().newInstance();
            t.mVersion = mProtocolVersion;
            return t;
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e.toString());
        }
    }

    private static ObjectOutputStream
    begin(ByteArrayOutputStream bytes, int command)
        throws IOException
    {
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeInt(command);
        return out;
    }

    /** Makes the transaction of bytes, which begin with command, for the link. */
    private void
    send(int command, ByteArrayOutputStream bytes)
    {
        SyncObjectTransaction t = newTransaction();
        t.mCommand = command;
        t.mBytes = bytes.toByteArray();
        Service.send(t, true);
    }

    private void post(int type, int data, Object arg) { mListener.sendEvent(new Event(type, 0, data, arg)); }

    protected void
    dp(String s)
    {
        DEBUG.p("SyncObjectStore(" + mAppName + "): " + s);
    }

    protected Vector mObjects = new Vector();
    protected int mProtocolVersion;

    private Listener mListener;
    private SyncObjectTransaction mPrototype;
    private String mAppName;
    private int mNextLocalUID = -1;
    private int mStartVersion;
    /** A start was sent, or waits for the sign-in, since the link last went down. */
    private boolean mStarted;
}
