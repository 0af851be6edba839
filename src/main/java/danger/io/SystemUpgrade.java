package danger.io;

import danger.system.Hardware;

/** Installs a system upgrade that the service has staged on the device. */
public class
SystemUpgrade
{
    /**
     * Verifies the staged upgrade and installs it, then reboots. Returns -2 when the battery is
     * too low and -3 when verification fails; the simulator stages no upgrade, so there is
     * nothing that verifies.
     */
    public static int
    commit(String name, String version)
    {
        if (!Hardware.isSafeToUpgrade())
            return -2;
        return -3;
    }
}
