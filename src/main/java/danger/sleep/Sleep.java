package danger.sleep;

/** Deep sleep: whether the device may go into it, and after how many idle seconds. */
public class
Sleep
{
    public static void setDeepSleepEnabled(boolean enabled) { sEnabled = enabled; }

    public static void setDeepSleepInitialTimeout(int seconds) { sInitialTimeout = seconds; }

    /** True while the device is locked (its keys held by the key guard). */
    public static boolean isDeviceLocked() { return danger.system.SysApp.inKeyGuardMode(); }

    private static boolean sEnabled = true;
    private static int sInitialTimeout = 600;
}
