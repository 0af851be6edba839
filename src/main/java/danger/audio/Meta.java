package danger.audio;

/**
 * The system's sounds (ids 0x70000000 and up: clicks, beeps, alerts). Until the tone resources
 * exist, each one is a short beep at the current profile's system volume; none when it is 0.
 */
public class
Meta
{
    public static void
    play(int id)
    {
        int volume = ProfileGallery.getCurrent().getSystemVolume();
        if (volume > 0)
            AudioManager.playDTMFToneAsync('#', 50, 0, volume);
    }
}
