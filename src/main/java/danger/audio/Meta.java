package danger.audio;

/**
 * The system's sounds (ids 0x70000000 and up: clicks, beeps, alerts). Until the tone resources
 * exist, each one is a short beep at the current profile's system volume; none when it is 0.
 */
public class
Meta
{
    /** Whether the sound plays over and over until stopped; the beep plays once either way. */
    public static void setLoop(int id, boolean loop) {}

    /** The volume sound id plays at: the current profile's system volume. */
    public static int getVolume(int id) { return ProfileGallery.getCurrent().getSystemVolume(); }

    public static void
    play(int id)
    {
        if (sMuted.contains(Integer.valueOf(id)))
            return;
        sEnds.put(Integer.valueOf(id), Long.valueOf(System.currentTimeMillis() + kLength));
        int volume = ProfileGallery.getCurrent().getSystemVolume();
        if (volume > 0)
            AudioManager.playDTMFToneAsync('#', kLength, 0, volume);
    }

    /** Sounds muted by id stay silent until unmuted (the phone quiets its key clicks so). */
    public static void muteID(int id) { sMuted.add(Integer.valueOf(id)); }

    public static void unmuteID(int id) { sMuted.remove(Integer.valueOf(id)); }

    /** True once the sound last played has finished, or was stopped. */
    public static boolean
    isDone(int id)
    {
        Long end = (Long)sEnds.get(Integer.valueOf(id));
        return end == null || end.longValue() <= System.currentTimeMillis();
    }

    public static void stop(int id) { sEnds.remove(Integer.valueOf(id)); }

    /** Ring tones are the same beep; count and priority do not change it. */
    public static void play(RingToneObject r, int count, int priority) { play(r.getID()); }

    public static void setLoop(RingToneObject r, boolean loop) {}

    public static void stop(RingToneObject r) { stop(r.getID()); }

    /** Every tone can be played, as the beep. */
    public static boolean isInstalled(RingToneObject r) { return r != null; }

    static final int kLength = 50;
    private static final java.util.Set sMuted = java.util.Collections.synchronizedSet(new java.util.HashSet());
    private static final java.util.Map sEnds = java.util.Collections.synchronizedMap(new java.util.HashMap());
}
