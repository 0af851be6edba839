package danger.app;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A named store of records on the device. The stores live in memory; flattenStores writes each
 * to the platform at power-off and recoverDataStores takes them back at boot.
 */
public class
DataStore
{
    DataStore(String name)
    {
        mName = name;
    }

    public static synchronized DataStore
    createDataStore(String name)
    {
        // the first to ask for a store recovered at boot gets it back; later, a new one replaces it
        for (int i = 0; i < sStores.size(); i++)
        {
            DataStore ds = (DataStore)sStores.elementAt(i);
            if (ds.mName.equals(name) && ds.mRecovered)
            {
                ds.mRecovered = false;
                return ds;
            }
        }
        sStores.removeElement(findDataStore(name));
        DataStore ds = new DataStore(name);
        sStores.addElement(ds);
        return ds;
    }

    /**
     * autoSync asks that the store be kept in step with the service; every caller passes false for
     * the last flag, which the simulator has no use for.
     */
    public static DataStore
    createDataStore(String name, boolean autoSync, boolean unused)
    {
        return createDataStore(name);
    }

    public static DataStore
    createDataStore(String name, boolean autoSync)
    {
        return createDataStore(name);
    }

    /** Null when there is none of that name. */
    public static synchronized DataStore
    findDataStore(String name)
    {
        for (int i = 0; i < sStores.size(); i++)
            if (((DataStore)sStores.elementAt(i)).mName.equals(name))
            {
                ((DataStore)sStores.elementAt(i)).mRecovered = false;
                return (DataStore)sStores.elementAt(i);
            }
        return null;
    }

    /** Takes back every store the platform kept. */
    public static synchronized void
    recoverDataStores()
    {
        for (DataStore ds; (ds = Application.sAppImpl.recoverDataStore()) != null; ds.mRecovered = true)
            sStores.addElement(ds);
    }

    /** Writes every store to the platform. */
    public static synchronized void
    flattenStores()
        throws IOException
    {
        for (int i = 0; i < sStores.size(); i++)
        {
            DataStore ds = (DataStore)sStores.elementAt(i);
            OutputStream os = Application.sAppImpl.makeDataStoreOutputStream(ds.mName);
            if (os == null)
                continue;
            ds.write(os);
            os.close();
        }
    }

    public String getName() { return mName; }

    public synchronized int getRecordCount() { return mRecords.size(); }

    /** Null when there is no record at index. */
    public synchronized byte[]
    getRecordData(int index)
    {
        return index < 0 || index >= mRecords.size() ? null : (byte[])mRecords.elementAt(index);
    }

    public synchronized void setRecordData(int index, byte[] data) { mRecords.setElementAt(data, index); }

    /** Returns the new record's index. */
    public synchronized int
    addRecord(byte[] data)
    {
        // a new record gets a uid of its own, negative until the service knows it
        int uid = 0;
        for (int i = 0; i < mUIDs.size(); i++)
            uid = Math.max(uid, Math.abs(getRecordUID(i)));
        mRecords.addElement(data);
        mUIDs.addElement(Integer.valueOf(-(uid + 1)));
        return mRecords.size() - 1;
    }

    /** The uid kept with the record at index (addRecord gives each new one its own). */
    public synchronized int getRecordUID(int index) { return ((Integer)mUIDs.elementAt(index)).intValue(); }

    public synchronized void setRecordUID(int index, int uid) { mUIDs.setElementAt(Integer.valueOf(uid), index); }

    /** Adds the record where the uids stay in ascending order; returns its index. */
    public synchronized int
    insertRecordSorted(int uid, byte[] data)
    {
        int i = mUIDs.size();
        while (i > 0 && getRecordUID(i - 1) > uid)
            i--;
        mRecords.insertElementAt(data, i);
        mUIDs.insertElementAt(Integer.valueOf(uid), i);
        return i;
    }

    /** The index of the record with uid, in a store whose uids ascend; -1 if there is none. */
    public synchronized int
    binarySearch(int uid)
    {
        int lo = 0, hi = mUIDs.size() - 1;
        while (lo <= hi)
        {
            int mid = (lo + hi) >>> 1, u = getRecordUID(mid);
            if (u == uid)
                return mid;
            if (u < uid)
                lo = mid + 1;
            else
                hi = mid - 1;
        }
        return -1;
    }

    /** Null when no record has uid. */
    public synchronized byte[]
    getRecordDataByUID(int uid)
    {
        int i = indexOfUID(uid);
        return i < 0 ? null : (byte[])mRecords.elementAt(i);
    }

    /** The bytes the records take. */
    public synchronized int
    getBytesUsed()
    {
        int n = 0;
        for (int i = 0; i < mRecords.size(); i++)
            n += ((byte[])mRecords.elementAt(i)).length;
        return n;
    }

    /** The bytes the store takes: its records and 8 bytes of bookkeeping each. */
    public synchronized int getByteSize() { return getBytesUsed() + 8 * mRecords.size(); }

    /** The same, for a record known by uid, with its flags. */
    public synchronized int
    addRecord(byte[] data, int flags, int uid)
    {
        mRecords.addElement(data);
        mUIDs.addElement(Integer.valueOf(uid));
        mFlags.put(Integer.valueOf(uid), Integer.valueOf(flags));
        return mRecords.size() - 1;
    }

    /** The index of the record with uid, in any order; -1 if there is none. */
    public synchronized int
    indexOfUID(int uid)
    {
        return mUIDs.indexOf(Integer.valueOf(uid));
    }

    public synchronized void
    setRecordDataByUID(int uid, byte[] data)
    {
        int i = indexOfUID(uid);
        if (i >= 0)
            mRecords.setElementAt(data, i);
    }

    public synchronized void
    removeRecordByUID(int uid)
    {
        int i = indexOfUID(uid);
        if (i >= 0)
            removeRecord(i);
    }

    /** Flags kept with a record while the device runs (not written at power-off). */
    public synchronized int
    getRecordFlags(int index)
    {
        Integer f = (Integer)mFlags.get(mUIDs.elementAt(index));
        return f == null ? 0 : f.intValue();
    }

    public synchronized void setRecordFlagsByUID(int uid, int flags) { mFlags.put(Integer.valueOf(uid), Integer.valueOf(flags)); }

    /** The same as removeRecord: the service is not told of it. */
    public void removeRecordWithoutAutoSync(int index) { removeRecord(index); }

    /** l is to get event -23 when the service's copy conflicts with this one. */
    public void setAutoSyncNotifyee(Listener l) { mNotifyee = l; }

    /** Tells the sync that the conflict the notifyee was told of is resolved. */
    public void doneResolvingConflict() {}

    public synchronized void removeRecord(int index) { mFlags.remove(mUIDs.elementAt(index)); mRecords.removeElementAt(index); mUIDs.removeElementAt(index); }

    public synchronized void removeAllRecords() { mRecords.removeAllElements(); mUIDs.removeAllElements(); mFlags.clear(); }

    public int getVersion() { return mVersion; }

    public void setVersion(int version) { mVersion = version; }

    /** The name goes inside, since a file name can't be turned back into it. */
    synchronized void
    write(OutputStream os)
        throws IOException
    {
        DataOutputStream out = new DataOutputStream(os);
        out.writeUTF(mName);
        out.writeInt(mVersion);
        out.writeInt(mRecords.size());
        for (int i = 0; i < mRecords.size(); i++)
        {
            byte[] data = (byte[])mRecords.elementAt(i);
            out.writeInt(getRecordUID(i));
            out.writeInt(data.length);
            out.write(data);
        }
        out.flush();
    }

    static DataStore
    read(InputStream is)
        throws IOException
    {
        DataInputStream in = new DataInputStream(is);
        DataStore ds = new DataStore(in.readUTF());
        ds.mVersion = in.readInt();
        for (int n = in.readInt(); n > 0; n--)
        {
            ds.mUIDs.addElement(Integer.valueOf(in.readInt()));
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            ds.mRecords.addElement(data);
        }
        return ds;
    }

    private String mName;
    private int mVersion;
    private Vector mRecords = new Vector();
    private Vector mUIDs = new Vector();
    private java.util.Hashtable mFlags = new java.util.Hashtable();
    private Listener mNotifyee;
    private boolean mRecovered;

    private static Vector sStores = new Vector();
}
