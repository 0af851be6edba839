package danger.app;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An app's named settings, key to value, kept in a DataStore of their own so that they survive a
 * reboot. Each setting is one record: the key, then the value.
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
     * kept in step with the service, which comes with the service issue.
     */
    public
    SettingsDB(String name, boolean autoSync)
    {
        mName = name;
        mStore = DataStore.findDataStore(kStorePrefix + name);
        if (mStore == null)
            mStore = DataStore.createDataStore(kStorePrefix + name);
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
            ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(mStore.getRecordData(index)));
            in.readString();
            return in.readInt();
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
        int index = find(key);
        if (index == -1)
            mStore.addRecord(bytes.toByteArray());
        else
            mStore.setRecordData(index, bytes.toByteArray());
    }

    /** The index of the record of key, or -1. */
    private int
    find(String key)
    {
        for (int i = 0; i < mStore.getRecordCount(); i++)
        {
            try
            {
                ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(mStore.getRecordData(i)));
                if (key.equals(in.readString()))
                    return i;
            }
            catch (IOException e)
            {
                // not a setting: skipped
            }
        }
        return -1;
    }

    private static final String kStorePrefix = "SettingsDB:";

    private String mName;
    private DataStore mStore;
    private Listener mNotifyee;
}
