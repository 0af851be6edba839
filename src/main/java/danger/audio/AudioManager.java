package danger.audio;

/** The device audio, through the installed AudioManagerImpl. */
public class
AudioManager
{
    public static void
    installImpl(AudioManagerImpl impl)
    {
        sImpl = impl;
        impl.initialize();
    }

    public static int getDebugLevel() { return sImpl.getDebugLevel(); }

    /** 0 stops vibrating. */
    public static void vibrate(int intensity) { sImpl.vibrate(intensity); }

    /** The volume of one class, in percent. */
    public static int getVolume(int volumeClass) { return sImpl.getVolume(volumeClass); }

    public static void
    playDTMFTone(char tone, int durationMs, int pauseMs, int volumePercent)
    {
        sImpl.playDTMFTone(tone, durationMs, pauseMs, volumePercent);
    }

    /** Plays the tone on its own thread, so the caller goes on at once. */
    public static void
    playDTMFToneAsync(final char tone, final int durationMs, final int pauseMs, final int volumePercent)
    {
        new Thread("DTMF tone")
        {
            public void
            run()
            {
                sImpl.playDTMFTone(tone, durationMs, pauseMs, volumePercent);
            }
        }.start();
    }

    private static AudioManagerImpl sImpl;
}
