package danger.audio;

import danger.system.Settings;

/**
 * The tones the pickers offer (the system's, those the apps register, those added as data) and
 * the default ring tones for calls and for voice mail, kept in the settings.
 */
public class
ToneGallery
{
    public static RingToneObject getDefaultCallRingTone() { return get("default_call_ringtone"); }

    public static void setDefaultCallRingTone(RingToneObject r) { set("default_call_ringtone", r); }

    public static RingToneObject getDefaultVoicemailRingTone() { return get("default_vm_ringtone"); }

    public static void setDefaultVoicemailRingTone(RingToneObject r) { set("default_vm_ringtone", r); }

    /**
     * Registers the app's own tones, the tone set id of r (a line "tone id=N" each, with its
     * name), as the tone group group (one bit; the apps' groups are 65536 and up).
     */
    public static synchronized void
    register(danger.app.ResourceDatabase r, int id, int group)
    {
        String set = r == null ? null : r.getToneSet(id);
        if (set == null)
            return;
        for (String line : set.split("\n"))
        {
            java.util.regex.Matcher m = kToneLine.matcher(line.trim());
            if (m.matches())
                add(Integer.parseInt(m.group(1)), m.group(2), group);
        }
    }

    /** The name the tone's picker shows for it. */
    public static synchronized String
    getNameFromID(int id)
    {
        Object[] t = find(id);
        return t != null && t[1] != null ? (String)t[1] : "Tone " + (id & 0xffff);
    }

    /**
     * The tones of the groups in filter (bits; 0 for the system's and the added ones), in the
     * order they were registered; each tone's filter flags name its group.
     */
    public static synchronized RingToneObject[]
    getTones(int filter)
    {
        if (filter == 0)
            filter = kSystemGroup | kAddedGroup;
        tones();
        java.util.Vector v = new java.util.Vector();
        for (int i = 0; i < sTones.size(); i++)
        {
            Object[] t = (Object[])sTones.elementAt(i);
            int group = ((Integer)t[2]).intValue();
            if ((group & filter) != 0)
                v.addElement(new RingToneObject(((Integer)t[0]).intValue(), group));
        }
        RingToneObject[] list = new RingToneObject[v.size()];
        v.copyInto(list);
        return list;
    }

    /** The tones registered so far, the system's (its tone set 1) first: {id, name, group}. */
    private static java.util.Vector
    tones()
    {
        if (sTones == null)
        {
            sTones = new java.util.Vector();
            register(danger.app.ResourceDatabase.sSystemDB, 1, kSystemGroup);
            // those added before, kept across restarts: each record the name, then the data
            for (int i = 0; i < added().getRecordCount(); i++)
                try
                {
                    add(kFirstAddedTone + i, new java.io.DataInputStream(new java.io.ByteArrayInputStream(
                        sAdded.getRecordData(i))).readUTF(), kAddedGroup);
                }
                catch (java.io.IOException e)
                {
                    add(kFirstAddedTone + i, null, kAddedGroup);
                }
        }
        return sTones;
    }

    private static Object[]
    find(int id)
    {
        for (int i = 0; i < tones().size(); i++)
            if (((Integer)((Object[])sTones.elementAt(i))[0]).intValue() == id)
                return (Object[])sTones.elementAt(i);
        return null;
    }

    private static void
    add(int id, String name, int group)
    {
        if (find(id) == null)
            sTones.addElement(new Object[] { Integer.valueOf(id), name == null || name.isEmpty() ? null : name,
                                             Integer.valueOf(group) });
    }

    /**
     * Takes in a tone that came as data (format 0 a file, 1 a ring-tone message) and keeps it;
     * returns its id. The other arguments (its name and details, repeat count, flags, whether to
     * tell the user) change nothing here: the simulator plays no tones.
     */
    public static synchronized int
    add(int format, byte[] data, String name, Object a, Object b, Object c, int count, int flags,
        boolean notify)
    {
        tones();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try
        {
            java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
            out.writeUTF(name == null ? "" : name);
            out.write(data);
        }
        catch (java.io.IOException e)
        {
            // a ByteArrayOutputStream does not fail
        }
        int id = kFirstAddedTone + added().addRecord(bytes.toByteArray());
        add(id, name, kAddedGroup);
        return id;
    }

    static synchronized RingToneObject
    get(String key)
    {
        int id = Settings.getIntValue(key, kBuiltInRingTone);
        Object[] t = find(id);
        return new RingToneObject(id, t != null ? ((Integer)t[2]).intValue() : 0);
    }

    static void
    set(String key, RingToneObject r)
    {
        if (r != null)
            Settings.setIntValue(key, r.getID());
        else
            Settings.remove(key);
    }

    /** The store of the tones added as data, taken back at boot. */
    private static danger.app.DataStore
    added()
    {
        if (sAdded == null)
            sAdded = danger.app.DataStore.createDataStore("ToneGallery");
        return sAdded;
    }

    private static danger.app.DataStore sAdded;
    private static java.util.Vector sTones;
    private static final java.util.regex.Pattern kToneLine = java.util.regex.Pattern.compile("tone id=(-?\\d+) ?(.*)");
    /** The groups of the system's tones and of those added as data. */
    static final int kSystemGroup = 1;
    static final int kAddedGroup = 256;
    static final int kFirstAddedTone = 1879113728;

    // the tone that plays when no other is set
    static final int kBuiltInRingTone = 1879048392;
}
