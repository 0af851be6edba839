package danger.system;

import danger.app.Alarm;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.audio.ProfileGallery;
import danger.internal.Date;
import danger.sleep.WrongPasscodeWindow;
import danger.ui.AlertWindow;
import danger.ui.CheckBox;
import danger.ui.DialogWindow;
import danger.ui.Slider;
import danger.ui.TextInputAlertWindow;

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

    /** Sets the scheduled sound profile switches going at boot. */
    public static void
    checkSoundProfileOnBoot()
    {
        resetMuteAlarms();
    }

    /**
     * Locks the device and its keys: until the select button is pressed twice in a row, the keys
     * reach no app (EventManager asks keyGuardEatsEvent for each), and the key guard screen
     * (alert -9540) shows the owner's message.
     */
    public static void
    enterKeyGuardMode()
    {
        sSelectsSeen = 0;
        sKeyGuard = true;
        sDeviceLocked = true;
        showKeyGuardScreen(true);
    }

    /**
     * Locks the device; on a locked device whose keys a call has freed (the phone's Unlock), it
     * brings back the key guard screen, where the device is unlocked.
     */
    public static void enterLockMode() { enterKeyGuardMode(); }

    /** True from the lock until the user unlocks, also while a call has the keys free. */
    public static boolean isDeviceLocked() { return sDeviceLocked; }

    /** A call is coming in: the keys unlock so that it can be answered; the device stays locked. */
    public static void
    keyGuardModeHandleIncomingPhoneCall()
    {
        sKeyGuard = false;
        showKeyGuardScreen(false);
    }

    /** Lights the screen, key guard or not. */
    public static void
    activateBacklightEvenInKeyguard()
    {
        Hardware.wakeupFromSleep();
        userActivity();
    }

    /** Shows or hides the key guard screen, in the app in front: the owner's message (UMSG). */
    private static void
    showKeyGuardScreen(boolean show)
    {
        if (sKeyGuardScreen != null)
            sKeyGuardScreen.hide();
        sKeyGuardScreen = null;
        if (!show)
            return;
        String message = Preferences.getStringValue("UMSG");
        sKeyGuardScreen = ResourceDatabase.getSysAlert(-9540);
        sKeyGuardScreen.setMessageFormatText(message != null ? message : "");
        sKeyGuardScreen.show();
    }

    /**
     * Starts the watch over idle time, each second: the backlight goes off and the keys lock after
     * their delays. Each minute the launcher also checks for an upgrade offer that was put off.
     */
    public static void
    startIdleWatch()
    {
        userActivity();
        new danger.app.Timer(1000, true, new Listener()
        {
            public boolean
            receiveEvent(Event e)
            {
                if (++sSeconds % 60 == 0)
                    danger.app.Registrar.checkSystemUpgrade();
                long idle = System.currentTimeMillis() - sLastActivity;
                if (automaticBacklight() && Hardware.isBacklightOn() && idle >= getBacklightDelay() * 1000L)
                    Hardware.setBacklight(false);
                if (getKeyGuardEnabled() && getKeyGuardDelay() > 0 && idle >= getKeyGuardDelay() && !sKeyGuard
                    && !Hardware.getPhoneInterface().isOffHookOrRinging())
                    enterKeyGuardMode();
                return true;
            }
        }).start();
    }

    /** The user pressed a key or turned the wheel: the backlight comes on and the idle time starts again. */
    public static void
    userActivity()
    {
        sLastActivity = System.currentTimeMillis();
        if (!Hardware.isBacklightOn())
            Hardware.setBacklight(true);
    }

    /** After the settings have been cleared: starts the device afresh. */
    public static void clearUserDataAndReboot() { Hardware.reboot(); }

    /**
     * True when the key guard keeps the event from the apps; two selects unlock, or with the
     * privacy lock on ask for the passcode, whose prompt then takes the keys; a ringing call's keys pass.
     */
    public static boolean
    keyGuardEatsEvent(danger.app.Event e)
    {
        if (!sKeyGuard)
            return false;
        // a call that rings is answered or refused on its alert, locked or not
        Phone phone = Hardware.getPhoneInterface();
        if (phone.isOffHookOrRinging() && !phone.isOffHook())
            return false;
        if (sPasscodePrompt != null && sPasscodePrompt.isVisible())
            return false;
        if (e.type == -7 && e.what == -2)
        {
            if (++sSelectsSeen == 2 && Security.isSecurityEnabled())
                askForPasscode();
            else if (sSelectsSeen == 2)
                unlockKeys();
        }
        else if (e.type != -8 && e.type != -10)
            sSelectsSeen = 0;
        return true;
    }

    private static void
    unlockKeys()
    {
        sKeyGuard = sDeviceLocked = false;
        showKeyGuardScreen(false);
    }

    /**
     * Asks for the privacy lock's passcode (textalert -9541) over the app in front; the right one
     * unlocks, a wrong one is shown struck through while the next try waits Security's delay.
     */
    private static void
    askForPasscode()
    {
        sSelectsSeen = 0;
        if (System.currentTimeMillis() < sNextTry)
            return;
        if (sPasscodeListener == null)
            sPasscodeListener = new Listener()
            {
                public boolean
                receiveEvent(Event e)
                {
                    if (e.type != 1)
                        return false;
                    String code = TextInputAlertWindow.getTextFieldValue((IPCMessage)e.argument, 1);
                    sPasscode.clearPasscode();
                    for (int i = 0; i < code.length(); i++)
                        sPasscode.keyEntry(code.charAt(i) - '0');
                    if (sPasscode.verifyCode())
                    {
                        sPasscode.reset();
                        unlockKeys();
                        return true;
                    }
                    WrongPasscodeWindow w = new WrongPasscodeWindow();
                    w.setPasscode(code);
                    w.setDelay(sPasscode.computeDelay());
                    sNextTry = System.currentTimeMillis() + sPasscode.computeDelay() * 1000L;
                    w.show();
                    return true;
                }
            };
        sPasscodePrompt = ResourceDatabase.sSystemDB.getTextInputAlert(-9541, sPasscodeListener);
        sPasscodePrompt.show(2);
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
                if (e.type == 1 && sPowerSwitchEnabled)
                    Hardware.powerOff();
                return true;
            }
        }).show();
    }

    /** Whether the screen window in front of the calling app keeps the floating controls away. */
    private static boolean
    floatingControlsBlocked()
    {
        danger.app.Application app = danger.app.Application.getCurrentApp();
        danger.ui.ScreenWindow w = app == null ? null : app.getFrontScreenWindow();
        return w != null && w.blocksFloatingControls();
    }

    /** Shows the sound controls (dialog -9510), or brings them forward if they are showing. */
    public static void
    displaySoundControls()
    {
        if (floatingControlsBlocked())
            return;
        if (SoundControlsWindow.isActive())
            bringSoundControlsToFront();
        else
        {
            sSoundControls = (SoundControlsWindow)ResourceDatabase.sSystemDB.getDialog(-9510, null);
            sSoundControls.show();
        }
    }

    /** Shows the display controls (dialog -9511): contrast (slider 1) and automatic backlight (2). */
    public static void
    displayScreenControls()
    {
        if (floatingControlsBlocked())
            return;
        final DialogWindow d = ResourceDatabase.sSystemDB.getDialog(-9511, new Listener()
        {
            public boolean
            receiveEvent(Event e)
            {
                if (e.type == 1)
                {
                    Hardware.setContrast(e.data);
                    Settings.setContrast(e.data);
                }
                else if (e.type == 2)
                    automaticBacklight(((CheckBox)e.argument).getValue() == 1);
                return true;
            }
        });
        Slider contrast = (Slider)d.getDescendantWithID(1);
        contrast.setMinValue(Hardware.getContrastMin());
        contrast.setMaxValue(Hardware.getContrastMax());
        contrast.setValue(Hardware.getContrast());
        CheckBox backlight = (CheckBox)d.getDescendantWithID(2);
        backlight.setValue(automaticBacklight() ? 1 : 0);
        backlight.setEvent(null, 2, 0, backlight);
        d.show();
    }

    /** Shows the radio, the network, the signal and the data link (alert -9501). */
    public static void
    displayNetStatDialog()
    {
        Phone phone = Hardware.getPhoneInterface();
        String operator = phone.getOperatorAlpha();
        AlertWindow a = ResourceDatabase.getSysAlert(-9501);
        a.setMessageFormatText(Strings.get(Hardware.isRadioEnabled() ? -9502 : -9503),
                               operator != null ? operator : Strings.get(-9504),
                               String.valueOf(NetworkStatus.instance().getSignalStrength()),
                               ResourceDatabase.sSystemDB.getStringArray(-9505)[NetworkStatus.instance().getState()]);
        a.show();
    }

    public static void
    bringSoundControlsToFront()
    {
        if (sSoundControls != null)
            sSoundControls.show();
    }

    /**
     * Sets the next sound profile switch from the sound preferences (the launcher's Sound module):
     * every day SWITCHTOPROFILE at SWITCHTOTIME and SWITCHBACKPROFILE at SWITCHBACKTIME (times of
     * day of the moments kept), each when enabled; with WEEKSCHEDENABLED the days of
     * WEEKSCHEDVALUE (0 weekdays, 1 weekends) instead switch to WEEKSCHEDPROFILE at midnight. An
     * Alarm fires at the next switch; an earlier alarm is dropped when it fires.
     */
    public static void
    resetMuteAlarms()
    {
        if (sAlarmListener == null)
            sAlarmListener = new Listener()
            {
                public boolean
                receiveEvent(Event e)
                {
                    if (e.type == -27 && e.argument == sNextSwitch)
                    {
                        ProfileGallery.setCurrent(sNextSwitch[0]);
                        resetMuteAlarms();
                    }
                    return true;
                }
            };
        sNextSwitch = null;
        boolean week = Preferences.getBooleanValue("WEEKSCHEDENABLED", false);
        int weekends = Preferences.getIntValue("WEEKSCHEDVALUE", 0);
        int now = new Date().getUnixTimeLocal();
        int today = now - now % 86400;
        int next = 0;
        String profile = null;
        for (int day = today; day <= today + 7 * 86400 && profile == null; day += 86400)
        {
            int weekday = (day / 86400 + 4) % 7;    // 1970-01-01 was a Thursday; 0 is Sunday
            boolean weekend = weekday == 0 || weekday == 6;
            if (week && weekend == (weekends == 1))
            {
                if (day > now)
                {
                    next = day;
                    profile = Preferences.getStringValue("WEEKSCHEDPROFILE");
                }
                continue;
            }
            int to = day + timeOfDay("SWITCHTOTIME", 60 * 60 * 22);
            int back = day + timeOfDay("SWITCHBACKTIME", 60 * 450);
            boolean toOn = Preferences.getBooleanValue("SWITCHTOENABLED", false) && to > now;
            boolean backOn = Preferences.getBooleanValue("SWITCHBACKENABLED", false) && back > now;
            if (toOn && (!backOn || to <= back))
            {
                next = to;
                profile = Preferences.getStringValue("SWITCHTOPROFILE");
            }
            else if (backOn)
            {
                next = back;
                profile = Preferences.getStringValue("SWITCHBACKPROFILE");
            }
        }
        if (profile == null)
            return;
        sNextSwitch = new String[] { profile };
        new Alarm(next - now, sAlarmListener, sNextSwitch).activate();
    }

    /** The local time of day, in seconds, of the moment kept under the preference key. */
    private static int
    timeOfDay(String key, int defaultValue)
    {
        Date d = new Date();
        d.setTime(Preferences.getIntValue(key, defaultValue));
        return (d.getUnixTimeLocal() % 86400 + 86400) % 86400;
    }

    static boolean sKeyGuard;
    private static boolean sDeviceLocked;
    private static AlertWindow sKeyGuardScreen;
    private static volatile long sLastActivity;
    private static int sSeconds;
    private static int sSelectsSeen;
    private static boolean sInRegistration;
    private static boolean sPowerSwitchEnabled = true;
    private static SoundControlsWindow sSoundControls;
    private static Listener sAlarmListener;
    private static String[] sNextSwitch;
    private static TextInputAlertWindow sPasscodePrompt;
    private static Listener sPasscodeListener;
    private static final Security sPasscode = new Security();
    private static long sNextTry;
}
