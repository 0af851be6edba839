package danger.sleep;

/** Deep sleep: whether the device may go into it, and after how many idle seconds. */
public class
Sleep
{
    public static void setDeepSleepEnabled(boolean enabled) { sEnabled = enabled; }

    public static void setDeepSleepInitialTimeout(int seconds) { sInitialTimeout = seconds; }

    /** True while the device is locked, also while a call has its keys free (see SysApp). */
    public static boolean isDeviceLocked() { return danger.system.SysApp.isDeviceLocked(); }

    private static boolean sEnabled = true;
    private static int sInitialTimeout = 600;
}
