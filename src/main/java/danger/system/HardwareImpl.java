/*
 * Declares what a concrete device layer must supply: vibration, LED colour, clock, device
 * identity, power, contrast, backlight, radio, battery, SIM and key repeat. Its abstract members
 * are package-private, so only classes in danger.system can call or implement them, apart from the
 * two public ones at the end.
 */
package danger.system;

/** The device hardware under Hardware's static calls. */
public abstract class
HardwareImpl
{
    abstract void vibrate(int msec);
    abstract void setLEDHSV(int h, int s, int v);
    abstract void setLEDRGB(int r, int g, int b);
    abstract int getDate();
    abstract void setDate(int date);
    abstract int getSystemTime();
    abstract int getAbsoluteTime();
    abstract String getDeviceID();
    abstract Phone getPhoneInterface();
    abstract int getBootCount();
    abstract void reboot();
    abstract void powerOff();
    abstract void useLightMeter(boolean use);
    /**
     * SysApp's display controls use the contrast minimum and maximum, through Hardware, as the
     * slider's bounds.
     */
    abstract int getContrast();
    abstract void setContrast(int level);
    abstract int getContrastMax();
    abstract int getContrastMin();
    abstract boolean isHingeOpen();
    abstract int getBatteryLevel();
    abstract int getBatteryState();
    abstract boolean isSIMPresent();
    abstract void enableRadio(boolean enable);
    abstract boolean isRadioEnabled();
    abstract void hackResetRadio();
    abstract void setKeyRepeatRate(int rate);
    abstract int getKeyRepeatRate();
    abstract void setKeyRepeatDelay(int delay);
    abstract int getKeyRepeatDelay();
    abstract int getScreenColorSpace();
    /**
     * SysApp's idle watch turns the backlight off after the delay, and each user action turns it
     * back on.
     */
    abstract void setBacklight(boolean on);
    abstract boolean isBacklightOn();

    public abstract void wakeupFromSleep();
    public abstract danger.io.ATInterface getATInterface(int type) throws Exception;
}
