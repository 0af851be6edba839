package danger.app;

import java.util.HashMap;

/** A message of named items, passed between apps and to the system. */
public class
IPCMessage
{
    public void addItem(String name, String value) { mItems.put(name, value); }

    public void addItem(String name, int value) { mItems.put(name, Integer.valueOf(value)); }

    public void addItem(String name, String[] value) { mItems.put(name, value); }

    public void addItem(String name, int[] value) { mItems.put(name, value); }

    public void addItem(String name, IPCMessage[] value) { mItems.put(name, value); }

    public void addItem(String name, byte[] value) { mItems.put(name, value); }

    /** Null when absent. */
    public String
    findString(String name)
    {
        Object o = mItems.get(name);
        return o instanceof String ? (String)o : null;
    }

    /** 0 when absent. */
    public int
    findInt(String name)
    {
        Object o = mItems.get(name);
        return o instanceof Integer ? ((Integer)o).intValue() : 0;
    }

    /** Null when absent, as are the other arrays. */
    public String[]
    findStringArray(String name)
    {
        Object o = mItems.get(name);
        return o instanceof String[] ? (String[])o : null;
    }

    public int[]
    findIntArray(String name)
    {
        Object o = mItems.get(name);
        return o instanceof int[] ? (int[])o : null;
    }

    public IPCMessage[]
    findMessageArray(String name)
    {
        Object o = mItems.get(name);
        return o instanceof IPCMessage[] ? (IPCMessage[])o : null;
    }

    /** The kind of the named item: 0 none, 1 int, 2 String, 3 bytes, 4 String[], 5 int[], 6 IPCMessage[]. */
    public int
    findType(String name)
    {
        Object o = mItems.get(name);
        Class[] kinds = { Integer.class, String.class, byte[].class, String[].class, int[].class, IPCMessage[].class };
        for (int i = 0; o != null && i < kinds.length; i++)
            if (kinds[i].isInstance(o))
                return i + 1;
        return 0;
    }

    public byte[]
    findByteArray(String name)
    {
        Object o = mItems.get(name);
        return o instanceof byte[] ? (byte[])o : null;
    }

    /** An item given as null is kept as absent. */
    private HashMap mItems = new HashMap();
}
