package danger.audio;

import java.util.HashSet;

/** Which sound channels are muted (the phone mutes the ringer and the other sounds in a call). */
public class
VolumeManager
{
    public static synchronized boolean isMuted(int channel) { return sMuted.contains(Integer.valueOf(channel)); }

    public static synchronized void mute(int channel) { sMuted.add(Integer.valueOf(channel)); }

    public static synchronized void unmute(int channel) { sMuted.remove(Integer.valueOf(channel)); }

    private static final HashSet sMuted = new HashSet();
}
