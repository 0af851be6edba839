package danger.app;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An app's named categories (e.g. bookmark folders), each with an ID of its own and flags, kept
 * in a DataStore of their own so that they survive a reboot. Each category is one record: int
 * ID, int flags, the name.
 */
public class
CategoryDB
{
    /** autoSync asks that they be kept in step with the service, as SettingsDB's. */
    public
    CategoryDB(String name, boolean autoSync)
    {
        mStore = DataStore.findDataStore(kStorePrefix + name);
        if (mStore == null)
            mStore = DataStore.createDataStore(kStorePrefix + name);
    }

    public void setAutoSyncNotifyee(Listener l) { mStore.setAutoSyncNotifyee(l); }

    /** Whether the categories are shown in alphabetical order. */
    public boolean getSortCategories() { return true; }

    public int numCategories() { return mStore.getRecordCount(); }

    /** The index of the category of that name, or -1. */
    public int
    find(String name)
    {
        for (int i = 0; i < numCategories(); i++)
            if (name.equals(getCategory(i)))
                return i;
        return -1;
    }

    public String getCategory(int i) { return (String)read(i)[2]; }

    public int getCategoryID(int i) { return ((Integer)read(i)[0]).intValue(); }

    public int getCategoryFlags(int i) { return ((Integer)read(i)[1]).intValue(); }

    public void setCategoryFlags(int i, int flags) { write(i, getCategoryID(i), flags, getCategory(i)); }

    /** The index of the category with that ID, or -1. */
    public int
    getCategoryIndexByID(int id)
    {
        for (int i = 0; i < numCategories(); i++)
            if (getCategoryID(i) == id)
                return i;
        return -1;
    }

    /** Null when no category has that ID. */
    public String
    getCategoryByID(int id)
    {
        int i = getCategoryIndexByID(id);
        return i < 0 ? null : getCategory(i);
    }

    /** Adds a category and returns its new ID. */
    public synchronized int
    addCategory(String name)
    {
        int id = 0;
        for (int i = 0; i < numCategories(); i++)
            id = Math.max(id, getCategoryID(i));
        write(-1, id + 1, 0, name);
        return id + 1;
    }

    /** Renames category i; false when another one has that name. */
    public synchronized boolean
    editCategory(int i, String name)
    {
        int other = find(name);
        if (other >= 0 && other != i)
            return false;
        write(i, getCategoryID(i), getCategoryFlags(i), name);
        return true;
    }

    public synchronized boolean
    removeCategory(int i)
    {
        if (i < 0 || i >= numCategories())
            return false;
        mStore.removeRecord(i);
        return true;
    }

    /** ID, flags and name of category i. */
    private Object[]
    read(int i)
    {
        try
        {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(mStore.getRecordData(i)));
            return new Object[] { Integer.valueOf(in.readInt()), Integer.valueOf(in.readInt()), in.readString() };
        }
        catch (IOException e)
        {
            return new Object[] { Integer.valueOf(0), Integer.valueOf(0), null };
        }
    }

    /** Writes category i, or a new one when i is -1. */
    private void
    write(int i, int id, int flags, String name)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try
        {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeInt(id);
            out.writeInt(flags);
            out.writeString(name);
        }
        catch (IOException e)
        {
            // a ByteArrayOutputStream does not fail
        }
        if (i < 0)
            mStore.addRecord(bytes.toByteArray());
        else
            mStore.setRecordData(i, bytes.toByteArray());
    }

    private static final String kStorePrefix = "CategoryDB:";

    private DataStore mStore;
}
