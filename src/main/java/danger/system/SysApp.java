package danger.system;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.ui.AlertWindow;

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

    /**
     * Locks the keys: until the select button is pressed twice in a row, the keys reach no app
     * (EventManager asks keyGuardEatsEvent for each).
     */
    public static void
    enterKeyGuardMode()
    {
        sSelectsSeen = 0;
        sKeyGuard = true;
    }

    /** True when the key guard keeps the event from the apps; two selects unlock. */
    public static boolean
    keyGuardEatsEvent(danger.app.Event e)
    {
        if (!sKeyGuard)
            return false;
        if (e.type == -7 && e.what == -2)
        {
            if (++sSelectsSeen == 2)
                sKeyGuard = false;
        }
        else if (e.type != -8 && e.type != -10)
            sSelectsSeen = 0;
        return true;
    }

    /** Whether the keys lock by themselves after getKeyGuardDelay() idle. */
    public static boolean getKeyGuardEnabled() { return Settings.getBooleanValue("keyguard_enabled", false); }

    public static void setKeyGuardEnabled(boolean on) { Settings.setBooleanValue("keyguard_enabled", on); }

    /** Milliseconds idle before the keys lock; -1 for never. */
    public static int getKeyGuardDelay() { return Settings.getIntValue("keyguard_delay", -1); }

    public static void setKeyGuardDelay(int ms) { Settings.setIntValue("keyguard_delay", ms); }

    /** The owner's message on the key guard screen: at most 40 characters. */
    public static boolean
    keyGuardScreenMessageIsValid(String s)
    {
        return s != null && s.length() <= 40;
    }

    /** Whether the backlight follows the light and goes off after getBacklightDelay(). */
    public static boolean automaticBacklight() { return Settings.getBooleanValue("auto_backlight", true); }

    public static void automaticBacklight(boolean on) { Settings.setBooleanValue("auto_backlight", on); }

    /** Seconds idle before the backlight goes off. */
    public static int getBacklightDelay() { return Settings.getIntValue("backlight_delay", 15); }

    public static void setBacklightDelay(int seconds) { Settings.setIntValue("backlight_delay", seconds); }

    /** True while the registration app runs; it sets this as it comes and goes. */
    public static boolean isInRegistration() { return sInRegistration; }

    public static void setInRegistration(boolean in) { sInRegistration = in; }

    /** Off while an upgrade installs, so the power key cannot cut it short. */
    public static void setPowerSwitchEnabled(boolean enabled) { sPowerSwitchEnabled = enabled; }

    /** Asks before the device is turned off (alert -9500). */
    public static void
    showConfirmPowerOffDialog()
    {
        ResourceDatabase.getSysAlert(-9500, new Listener()
        {
            public boolean
            receiveEvent(Event e)
            {
                if (e.type == 1)
                    Hardware.powerOff();
                return true;
            }
        }).show();
    }

    public static void displaySoundControls() {}

    public static void displayScreenControls() {}

    /** Shows the radio, the network, the signal and the data link (alert -9501). */
    public static void
    displayNetStatDialog()
    {
        Phone phone = Hardware.getPhoneInterface();
        String operator = phone.getOperatorAlpha();
        AlertWindow a = ResourceDatabase.getSysAlert(-9501);
        a.setMessageFormatText(Strings.get(Hardware.isRadioEnabled() ? -9502 : -9503),
                               operator != null ? operator : Strings.get(-9504),
                               String.valueOf(phone.getSignalStrength()),
                               ResourceDatabase.sSystemDB.getStringArray(-9505)[NetworkStatus.instance().getState()]);
        a.show();
    }

    public static void bringSoundControlsToFront() {}

    /** Sets the sound profile switches again from the sound preferences. */
    public static void
    resetMuteAlarms()
    {
    }

    static boolean sKeyGuard;
    private static int sSelectsSeen;
    private static boolean sInRegistration;
    private static boolean sPowerSwitchEnabled = true;
}
