package danger.app;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.Storable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An app's named settings, key to value, kept in a DataStore of their own so that they survive a
 * reboot. Each setting is one record: the key, then the value. Auto-synced settings go to the
 * service as they change, and the account's other devices store them (Change).
 */
public class
SettingsDB
{
    /** True when settings of that name exist on the device. */
    public static boolean
    findDB(String name)
    {
        return DataStore.findDataStore(kStorePrefix + name) != null;
    }

    /**
     * Opens the settings of that name, made empty when there are none. autoSync asks that they be
     * kept in step with the service: the service's copy is asked for at once.
     */
    public
    SettingsDB(String name, boolean autoSync)
    {
        mName = name;
        mStore = DataStore.findDataStore(kStorePrefix + name);
        if (mStore == null)
        {
            mStore = DataStore.createDataStore(kStorePrefix + name);
            // New auto-synced settings wait for the service's copy; the app hears at once (-67)
            // that they are in step, and of the service's settings as they come (-23).
            Application app = Application.getCurrentApp();
            if (autoSync && app != null)
                app.sendEvent(new Event(-67));
        }
        if (autoSync)
        {
            mAutoSync = true;
            sSynced.put(name, this);
            Service.send(new Change(name, null, null), true);
        }
    }

    /** l is to get event -23, with the settings' name as argument, when the service changes them. */
    public void setAutoSyncNotifyee(Listener l) { mNotifyee = l; }

    public synchronized int
    getIntValue(String key)
        throws SettingsDBException
    {
        int index = find(key);
        if (index == -1)
            throw new SettingsDBException(mName + ": no " + key);
        try
        {
            return valueOf(index).readInt();
        }
        catch (IOException e)
        {
            throw new SettingsDBException(mName + ": " + key + " is no int");
        }
    }

    public void setIntValue(String key, int value) { setIntValue(key, value, true); }

    /**
     * Stores value under key. overwrite is about the service's copy of auto-synced settings; on the
     * device the value is always written.
     */
    public synchronized void
    setIntValue(String key, int value, boolean overwrite)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try
        {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeString(key);
            out.writeInt(value);
        }
        catch (IOException e)
        {
            // a ByteArrayOutputStream does not fail
        }
        store(key, bytes.toByteArray());
    }

    /** The string under key; null when there is none. */
    public synchronized String
    getStringValue(String key)
    {
        int index = find(key);
        if (index == -1)
            return null;
        try
        {
            return valueOf(index).readString();
        }
        catch (IOException e)
        {
            return null;
        }
    }

    public void setStringValue(String key, String value) { setStringValue(key, value, true); }

    /** Stores value under key, as setIntValue does. */
    public synchronized void
    setStringValue(String key, String value, boolean overwrite)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try
        {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeString(key);
            out.writeString(value);
        }
        catch (IOException e)
        {
            // a ByteArrayOutputStream does not fail
        }
        store(key, bytes.toByteArray());
    }

    /** Fills o from the setting under key (written by setObject). */
    public synchronized void
    getObject(String key, Storable o)
        throws SettingsDBException
    {
        int index = find(key);
        if (index == -1)
            throw new SettingsDBException(mName + ": no " + key);
        try
        {
            ObjectInputStream in = valueOf(index);
            o.readFromStream(in, in.readInt());
        }
        catch (Exception e)
        {
            throw new SettingsDBException(mName + ": " + key + " is no " + o.getClass().getName());
        }
    }

    public void setObject(String key, Storable o) { setObject(key, o, true); }

    /** Stores o's version and payload under key, as setIntValue does. */
    public synchronized void
    setObject(String key, Storable o, boolean overwrite)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try
        {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeString(key);
            out.writeInt(o.getClassVersion());
            o.writeToStream(out);
        }
        catch (IOException e)
        {
            // a ByteArrayOutputStream does not fail
        }
        store(key, bytes.toByteArray());
    }

    /** Removes the setting under key, if there is one. */
    public synchronized void
    remove(String key)
    {
        int index = find(key);
        if (index != -1)
            mStore.removeRecord(index);
        if (mAutoSync)
            Service.send(new Change(mName, key, null), true);
    }

    public synchronized int getNumEntries() { return mStore.getRecordCount(); }

    /** The key of setting i, in the order they were first stored. */
    public synchronized String
    getKey(int i)
    {
        try
        {
            return new ObjectInputStream(new ByteArrayInputStream(mStore.getRecordData(i))).readString();
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /** The index of the record of key, or -1. */
    public int
    find(String key)
    {
        for (int i = 0; i < mStore.getRecordCount(); i++)
        {
            if (key.equals(getKey(i)))  // null for a record that is no setting
                return i;
        }
        return -1;
    }

    /** The record of key now holds record: replaced, or added when key has none. */
    private void
    store(String key, byte[] record)
    {
        int index = find(key);
        if (index == -1)
            mStore.addRecord(record);
        else
            mStore.setRecordData(index, record);
        if (mAutoSync)
            Service.send(new Change(mName, key, record), true);
    }

    /**
     * A setting from the service (a Change), stored as it is: a record of null removes it. The
     * notifyee hears of a setting that changed (-23).
     */
    public static void
    received(ObjectInputStream in)
        throws IOException
    {
        String name = in.readString(), key = in.readString();
        byte[] record = in.readBinary();
        SettingsDB db = (SettingsDB)sSynced.get(name);
        if (db == null || key == null)
            return;
        synchronized (db)
        {
            int index = db.find(key);
            if (java.util.Arrays.equals(record, index == -1 ? null : db.mStore.getRecordData(index)))
                return;
            if (record == null)
                db.mStore.removeRecord(index);
            else if (index == -1)
                db.mStore.addRecord(record);
            else
                db.mStore.setRecordData(index, record);
        }
        if (db.mNotifyee != null)
            db.mNotifyee.sendEvent(new Event(db.mNotifyee, -23, 0, 0, name));
    }

    /** Service class ID of a Change. */
    public static final int kClassID = 23;

    /**
     * One auto-synced setting on the service link: [string settings name, string key, binary
     * record (null: removed)]. Without a key it asks the service for all the settings of the name.
     */
    static class
    Change
    implements Storable
    {
        Change(String name, String key, byte[] record)
        {
            mName = name;
            mKey = key;
            mRecord = record;
        }

        public int getClassID() { return kClassID; }

        public int getClassVersion() { return 1; }

        public void
        writeToStream(ObjectOutputStream out)
            throws IOException
        {
            out.writeString(mName);
            out.writeString(mKey);
            out.writeBinary(mRecord);
        }

        public void readFromStream(ObjectInputStream in, int version) {}

        String mName, mKey;
        byte[] mRecord;
    }

    /** Record index read from just past its key, where the value begins. */
    private ObjectInputStream
    valueOf(int index)
        throws IOException
    {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(mStore.getRecordData(index)));
        in.readString();
        return in;
    }

    private static final String kStorePrefix = "SettingsDB:";

    private String mName;
    private DataStore mStore;
    private Listener mNotifyee;
    private boolean mAutoSync;

    /** The open auto-synced settings, by name. */
    private static java.util.Hashtable sSynced = new java.util.Hashtable();
}
