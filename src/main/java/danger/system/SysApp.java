package danger.system;

/** System-wide device modes kept outside the apps. */
public class
SysApp
{
    /** True while the keys are locked. */
    public static boolean
    inKeyGuardMode()
    {
        return sKeyGuard;
    }

    /** Restores the sound profile's vibration at boot; the profiles come with their window. */
    public static void
    checkSoundProfileOnBoot()
    {
    }

    static boolean sKeyGuard;
}
