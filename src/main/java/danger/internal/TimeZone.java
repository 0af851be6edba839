package danger.internal;

import danger.system.Settings;

import java.util.Locale;

/**
 * A time zone of the device, known by an int id: the regional zones of kRegions from 1 up,
 * and the whole-hour GMT offsets from kGMTBase (kGMTBase + 12 is GMT itself). The device's zone
 * is kept in the setting "timezone"; until one is set, the host's.
 */
public class
TimeZone
{
    TimeZone(int id, java.util.TimeZone zone)
    {
        mID = id;
        mZone = zone;
    }

    /** The device's zone. */
    public static TimeZone
    getDefault()
    {
        TimeZone zone = getTimeZone(Settings.getIntValue("timezone", 0));
        if (zone != null)
            return zone;
        java.util.TimeZone host = java.util.TimeZone.getDefault();
        for (int i = 0; i < kRegions.length; i++)
            if (kRegions[i].equals(host.getID()))
                return getTimeZoneAt(i);
        return getTimeZone(kGMTBase + 12 + host.getRawOffset() / 3600000);
    }

    public static void
    setDefault(int id)
    {
        Settings.setIntValue("timezone", id);
    }

    /** Null for an unknown id. */
    public static synchronized TimeZone
    getTimeZone(int id)
    {
        String name;
        if (id >= 1 && id <= kRegions.length)
            name = kRegions[id - 1];
        else if (id >= kGMTBase && id <= kGMTBase + 26)
            name = String.format("GMT%+03d:00", id - kGMTBase - 12);
        else
            return null;
        if (sZones[id] == null)
            sZones[id] = new TimeZone(id, java.util.TimeZone.getTimeZone(name));
        return sZones[id];
    }

    /** The zone of a whole-hour offset from GMT; null beyond -12..+14. */
    public static TimeZone
    getTimeZoneFromGMTOffset(int hours)
    {
        return hours < -12 || hours > 14 ? null : getTimeZone(kGMTBase + 12 + hours);
    }

    public static int getCount() { return kRegions.length; }

    public static TimeZone getTimeZoneAt(int i) { return getTimeZone(i + 1); }

    public static int getGMTOffsetCount() { return 27; }

    public static TimeZone getGMTOffsetAt(int i) { return getTimeZone(kGMTBase + i); }

    public int getID() { return mID; }

    /** Seconds the zone is ahead of GMT now. */
    public int getOffset() { return mZone.getOffset(System.currentTimeMillis()) / 1000; }

    public boolean isGMTOffset() { return mID >= kGMTBase; }

    public String
    getDisplayName()
    {
        return isGMTOffset() ? mZone.getID()
            : mZone.getDisplayName(false, java.util.TimeZone.LONG, Locale.US);
    }

    static final String[] kRegions = { "Pacific/Honolulu", "America/Anchorage",
        "America/Los_Angeles", "America/Phoenix", "America/Denver", "America/Chicago",
        "America/New_York", "America/Halifax", "America/St_Johns", "America/Sao_Paulo",
        "Atlantic/Azores", "Europe/London", "Europe/Paris", "Europe/Athens", "Europe/Moscow",
        "Asia/Dubai", "Asia/Karachi", "Asia/Kolkata", "Asia/Bangkok", "Asia/Shanghai",
        "Asia/Tokyo", "Australia/Adelaide", "Australia/Sydney", "Pacific/Auckland" };
    static final int kGMTBase = 100;

    private static TimeZone[] sZones = new TimeZone[kGMTBase + 27];

    private int mID;
    java.util.TimeZone mZone;
}
