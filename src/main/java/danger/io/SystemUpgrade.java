package danger.io;

import danger.system.Hardware;

/** Installs a system upgrade that the service has staged on the device. */
public class
SystemUpgrade
{
    /**
     * Verifies the staged upgrade, then reboots; the simulator has no system flash to write the
     * image to, so the reboot stands for the install. Returns -2 when the battery is
     * too low and -3 when verification fails: no image was staged, or it does not match the
     * check the service sent with it.
     */
    public static int
    commit(String name, String version)
    {
        if (!Hardware.isSafeToUpgrade())
            return -2;
        byte[] image;
        int check;
        synchronized (SystemUpgrade.class)
        {
            image = sImage;
            check = sCheck;
        }
        if (image == null)
            return -3;
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(image);
        if ((int)crc.getValue() != check)
            return -3;
        synchronized (SystemUpgrade.class)
        {
            sImage = null;
        }
        Hardware.reboot();
        return 0;
    }

    /** The image the service offers, with its CRC-32, kept until the commit. */
    static synchronized void
    stage(byte[] image, int check)
    {
        sImage = image;
        sCheck = check;
    }

    private static byte[] sImage;
    private static int sCheck;
}
