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
        DataStore ds = new DataStore(name);
        sStores.addElement(ds);
        return ds;
    }

    /**
     * autoSync asks that the store be kept in step with the service, which comes with the service
     * issue; every caller passes false for the last flag, which the simulator has no use for.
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
                return (DataStore)sStores.elementAt(i);
        return null;
    }

    /** Takes back every store the platform kept. */
    public static synchronized void
    recoverDataStores()
    {
        for (DataStore ds; (ds = Application.sAppImpl.recoverDataStore()) != null; )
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

    public synchronized byte[] getRecordData(int index) { return (byte[])mRecords.elementAt(index); }

    public synchronized void setRecordData(int index, byte[] data) { mRecords.setElementAt(data, index); }

    /** Returns the new record's index. */
    public synchronized int
    addRecord(byte[] data)
    {
        mRecords.addElement(data);
        return mRecords.size() - 1;
    }

    /** The same, for a record the service knows by uid; the store keys records by index only. */
    public int addRecord(byte[] data, int flags, int uid) { return addRecord(data); }

    public synchronized void removeRecord(int index) { mRecords.removeElementAt(index); }

    public synchronized void removeAllRecords() { mRecords.removeAllElements(); }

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
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            ds.mRecords.addElement(data);
        }
        return ds;
    }

    private String mName;
    private int mVersion;
    private Vector mRecords = new Vector();

    private static Vector sStores = new Vector();
}
