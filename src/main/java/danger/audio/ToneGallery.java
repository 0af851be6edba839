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

    /** The name the tone's picker shows for it. */
    public static String getNameFromID(int id) { return "Tone " + (id & 0xffff); }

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

    // the tone that plays when no other is set
    static final int kBuiltInRingTone = 1879048392;
}
