package danger.audio;

import danger.system.Settings;

/** The default ring tones for calls and for voice mail, kept in the settings. */
public class
ToneGallery
{
    public static RingToneObject getDefaultCallRingTone() { return get("default_call_ringtone"); }

    public static void setDefaultCallRingTone(RingToneObject r) { set("default_call_ringtone", r); }

    public static RingToneObject getDefaultVoicemailRingTone() { return get("default_vm_ringtone"); }

    public static void setDefaultVoicemailRingTone(RingToneObject r) { set("default_vm_ringtone", r); }

    /**
     * Registers the app's own tones (a resource of r) as the tone group group. The pickers here
     * list no tones (RingTonePicker), so nothing more is kept of them.
     */
    public static void register(danger.app.ResourceDatabase r, int id, int group) {}

    /** The name the tone's picker shows for it. */
    public static String getNameFromID(int id) { return "Tone " + (id & 0xffff); }

    /**
     * Takes in a tone that came as data (format 0 a file, 1 a ring-tone message); returns its id.
     * The other arguments (its name and details, repeat count, flags, whether to tell the user)
     * change nothing here: the simulator plays no tones.
     */
    public static synchronized int
    add(int format, byte[] data, String name, Object a, Object b, Object c, int count, int flags,
        boolean notify)
    {
        sAdded.addElement(data);
        return kFirstAddedTone + sAdded.size() - 1;
    }

    static RingToneObject
    get(String key)
    {
        return new RingToneObject(Settings.getIntValue(key, kBuiltInRingTone));
    }

    static void
    set(String key, RingToneObject r)
    {
        if (r != null)
            Settings.setIntValue(key, r.getID());
    }

    static final java.util.Vector sAdded = new java.util.Vector();
    static final int kFirstAddedTone = 1879113728;

    // the tone that plays when no other is set
    static final int kBuiltInRingTone = 1879048392;
}
