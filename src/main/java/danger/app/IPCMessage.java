package danger.app;

import java.util.Hashtable;

/** A message of named items, passed between apps and to the system. */
public class
IPCMessage
{
    public void addItem(String name, String value) { mItems.put(name, value); }

    public void addItem(String name, int value) { mItems.put(name, Integer.valueOf(value)); }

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

    private Hashtable mItems = new Hashtable();
}
