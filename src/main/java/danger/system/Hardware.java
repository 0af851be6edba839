package danger.system;

/** The device hardware, through the installed HardwareImpl. */
public class
Hardware
{
    /**
     * The device clock starts at the host's time, in seconds since 1970 GMT, moved by the time
     * last set on the device.
     */
    public static void
    installImpl(HardwareImpl impl)
    {
        sImpl = impl;
        impl.setDate((int)(System.currentTimeMillis() / 1000) + Settings.getIntValue("clock_offset", 0));
        // the radio and contrast as the user left them
        impl.enableRadio(Settings.getBooleanValue("radio_enabled", true));
        impl.setContrast(Settings.getIntValue("contrast", impl.getContrast()));
    }

    public static void vibrate(int msec) { sImpl.vibrate(msec); }
    public static void setLEDHSV(int h, int s, int v) { sImpl.setLEDHSV(h, s, v); }
    public static void setLEDRGB(int r, int g, int b) { sImpl.setLEDRGB(r, g, b); }
    public static int getDate() { return sImpl.getDate(); }
    /** The time set is kept as its distance from the host's clock, so it runs on after a reboot. */
    public static void
    setDate(int date)
    {
        Settings.setIntValue("clock_offset", date - (int)(System.currentTimeMillis() / 1000));
        sImpl.setDate(date);
        danger.ui.EventManager.sendTimeChangedEvent();
    }

    public static int getSystemTime() { return sImpl.getSystemTime(); }
    public static int getAbsoluteTime() { return sImpl.getAbsoluteTime(); }
    public static String getDeviceID() { return sImpl.getDeviceID(); }
    public static Phone getPhoneInterface() { return sImpl.getPhoneInterface(); }
    public static int getBootCount() { return sImpl.getBootCount(); }
    public static void reboot() { sImpl.reboot(); }
    public static void powerOff() { sImpl.powerOff(); }
    public static void useLightMeter(boolean use) { sImpl.useLightMeter(use); }
    public static int getContrast() { return sImpl.getContrast(); }
    public static void setContrast(int level) { sImpl.setContrast(level); }
    public static int getContrastMax() { return sImpl.getContrastMax(); }
    public static int getContrastMin() { return sImpl.getContrastMin(); }
    public static boolean isHingeOpen() { return sImpl.isHingeOpen(); }
    public static int getBatteryLevel() { return sImpl.getBatteryLevel(); }
    public static int getBatteryState() { return sImpl.getBatteryState(); }
    public static boolean isSIMPresent() { return sImpl.isSIMPresent(); }
    /** Kept in the settings, so the radio stays as the user left it after a reboot. */
    public static void
    enableRadio(boolean enable)
    {
        Settings.setBooleanValue("radio_enabled", enable);
        sImpl.enableRadio(enable);
    }

    public static boolean isRadioEnabled() { return sImpl.isRadioEnabled(); }
    public static void hackResetRadio() { sImpl.hackResetRadio(); }
    public static void setKeyRepeatRate(int rate) { sImpl.setKeyRepeatRate(rate); }
    public static int getKeyRepeatRate() { return sImpl.getKeyRepeatRate(); }
    public static void setKeyRepeatDelay(int delay) { sImpl.setKeyRepeatDelay(delay); }
    public static int getKeyRepeatDelay() { return sImpl.getKeyRepeatDelay(); }
    public static int getScreenColorSpace() { return sImpl.getScreenColorSpace(); }
    public static void wakeupFromSleep() { sImpl.wakeupFromSleep(); }
    public static void setBacklight(boolean on) { sImpl.setBacklight(on); }
    public static boolean isBacklightOn() { return sImpl.isBacklightOn(); }

    /** A call starts and ends its voice path; the simulator has no audio path to switch. */
    public static void beginVoiceActivity() {}

    public static void endVoiceActivity() {}
    public static danger.io.ATInterface getATInterface(int type) throws Exception { return sImpl.getATInterface(type); }

    /** An upgrade may start only with the battery at half charge or more. */
    public static boolean
    isSafeToUpgrade()
    {
        return getBatteryLevel() >= 50;
    }

    /** Removes the bundle's code from flash; the simulator runs from files it never changes. */
    public static int
    removeBundleFromFlash(danger.app.Bundle b)
    {
        return 0;
    }

    private static HardwareImpl sImpl;
}
