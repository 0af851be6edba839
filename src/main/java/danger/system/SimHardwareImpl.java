/*
 * Provides the simulator's hardware layer on the host machine. Most queries return fixed values or
 * echo the last value stored by the matching setter. Backlight and LED requests are forwarded to a
 * static HardwarePuppet once setPuppet has registered one. Time comes from the host clock:
 * getAbsoluteTime counts seconds since construction, and getDate adds elapsed seconds to a
 * settable base. getPhoneInterface picks a modem-backed SystemPhone or a SimPhone depending on
 * whether getATInterface(3) succeeds. Flash files are read from a local flash_files directory,
 * named by numeric id.
 */
package danger.system;

import danger.app.DataStore;
import danger.audio.AudioManager;
import danger.io.ATInterface;
import danger.io.Service;
import danger.ui.SimPen;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SimHardwareImpl extends HardwareImpl {
    /**
     * getDeviceIDType requires exactly this length for an id to count as "ssid".
     */
    static final int kSSIDLength = 23;
    /**
     * This is the settings key read as a fallback device id when the clientid file cannot be used.
     */
    static final String kUsername = "USERNAME"; 

    void vibrate(int msec) {
	AudioManager.vibrate(msec);
    }

    void setBacklight(boolean on) {
	// The flag is kept even with no puppet, so isBacklightOn always reports the last request.
	mIsBacklightOn = on;
	if (sPuppet != null) {
	    sPuppet.setBacklight(on);
	}
    }

    boolean isBacklightOn() {
        return mIsBacklightOn;
    }

   void setLEDHSV(int h, int s, int v) {
      if (sPuppet != null) {
         sPuppet.setLEDHSV(h, s, v);
      }
   }

    void setLEDRGB(int r, int g, int b) {
      if (sPuppet != null) {
         sPuppet.setLEDRGB(r, g, b);
      }
    }

    int getDate() {
        long millis = System.currentTimeMillis();
        int deltaSeconds = (int)(millis / 1000);

        // A zero delta means no reference second has been latched yet, so the first call latches
        // the current host second. For example, with base 0 and a first call at host second 1000,
        // it returns 0, and a call at 1030 returns 30. After setDate(500) at host second 2000, a
        // call at 2010 returns 510.
        if (mDeltaSeconds == 0) {
            mDeltaSeconds = deltaSeconds;
        }
        return mBaseSeconds + (deltaSeconds - mDeltaSeconds);
    }

    void setDate(int date) {
        long millis = System.currentTimeMillis();

        mDeltaSeconds = (int)(millis / 1000);
        mBaseSeconds = date;
    }

    void setTimeZoneOffset (int i) {
        // Stub
    }

    int GetCPUSpeed() {
        // Stub
        return(0);
    }

    String getDeviceID() {
	String clientid = "";
	try {
	    byte[] array = new byte[32];
	    // It reads at most 32 bytes, with one read, from a file named clientid in the working
	    // directory. A single trailing newline is dropped, so a file holding "abc\n" yields "abc".
	    // A missing file raises FileNotFoundException, and an empty file makes read return -1.
	    // Both take the fallback path.
	    FileInputStream in = new FileInputStream("clientid");
	    int n = in.read(array);
	    in.close();
	    if (n < 0) throw new IOException("clientid is empty");
	    if (n > 0 && array[n-1] == (byte)'\n') --n;
	    clientid = new String(array, 0, n);
	}
	catch (IOException ex) {
	    // The fallback order is the USERNAME setting, then the literal "<simulator>".
	    if (clientid.length() == 0) {
		clientid = SimSettingsImpl.sMe.getStringValue(kUsername);
	    }
	    if (clientid == null || clientid.length() == 0) {
		clientid = "<simulator>";
	    }
	}
	return clientid;
    }

    String getDeviceIDType() {
	String client_id = getDeviceID();
	// Any id not exactly 23 characters long is "simulator". A 23-character id is "ssid" only if it
	// starts with two hex digits and a space, such as "3F ".
	if (client_id.length() != kSSIDLength) {
	    return "simulator";
	}
	// check for hex digit followed by space
	if (StringUtils.isHexDigit(client_id.charAt(0)) &&
	    StringUtils.isHexDigit(client_id.charAt(1)) &&
	    client_id.charAt(2) == ' ') {
	    return "ssid";
	}
	return "simulator";
    }

    void bootSuccess() {
        // Stub
    }

    int lastBootState() { 
        return(0);
    }

    ATInterface mATInterface;
    Phone getPhoneInterface() {
	// The phone object is created once, under the instance lock, and cached in mPhone.
	synchronized (this) {
	    if (mPhone == null) {
		// if we have access to the radio modem, then we have a
		// hardware simulator running and we return a SystemPhone
		// object.  otherwise, we return a simulator version
		// that fakes things.
		try {
		    // This is only a probe. Any exception from opening the modem interface selects the
		    // faking SimPhone instead.
		    getATInterface(3);
		    mPhone = new SystemPhone();
		    DEBUG.p("Simulator running with SystemPhone");
		}
		catch (Exception ex) {
		    DEBUG.p("Simulator running with SimPhone");
		    mPhone = SimPhone.getPhoneInterface();
		}
	    }
	}
        return(mPhone);
    }

    boolean netHasCarrier() { 
        return(true);
    }

    String getBootMode() {
        return "normal";
    }

    int getBootCount() {
        return 0;
    }

    void reboot() { 
        // Stub
    }

    void resetSleepTimeout() {
    }

    void resetDeepSleepTimeout(int seconds) {
    }

    boolean enterSleepMode(int timeout) { 
        synchronized (mSleepLock) {
            mSleepInterrupted = false;
        }

        // exit_time is in absolute seconds and is checked every 300 ms. If it is 0 or negative,
        // for instance a timeout of 0 within the first second after construction, only
        // wakeupFromSleep ends the loop.
        int exit_time = getAbsoluteTime() + timeout;

        while (!mSleepInterrupted && (exit_time <= 0 || exit_time > getAbsoluteTime())) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ie) {
            }
        }

        // The flag is cleared so the next sleep starts fresh. The method returns false when woken
        // and true when the timeout ran out.
        if (mSleepInterrupted) {
            synchronized (mSleepLock) {
                mSleepInterrupted = false;
            }
            DEBUG.p("SimHardwareImpl - sleep mode interrupted...");
            return (false);
        }

        DEBUG.p("SimHardwareImpl - Exiting sleep mode");
        return(true);
    }

    /**
     * The flag is static and volatile, so the polling loop sees writes made from another thread.
     * It is shared by all instances, while mSleepLock is per instance.
     */
    private static volatile boolean mSleepInterrupted;
    private Object mSleepLock;

    void enterKeyGuardMode(boolean run_applets) { 
    }

    public void wakeupFromSleep() {
        synchronized (mSleepLock) {
            mSleepInterrupted = true;
        }
    }

    void powerOff() { 
        try {
            // Failures to flatten the stores are only printed, so Service shutdown and System.exit
            // still run.
            DataStore.flattenStores();
        } catch (Exception e) {
            System.err.println("SimHardwareImpl.poweroff - " + e);
            e.printStackTrace();
        }
        Service.Shutdown();
        System.exit(0);
    }

    void disconnectBattery() { 
        powerOff();
    }

    int getLightLevel() {
        // Stub
        return(0);
    }

    void useLightMeter(boolean use) {
        // Stub
    }

    int getContrast() { 
        return mCurrentContrast;
    }

    void setContrast(int level) { 
        mCurrentContrast = level;
    }

    int getContrastMax() { 
        return 31;
    }

    int getContrastMin() { 
        return 0;
    }

    private int mCurrentContrast;
    private boolean mIsBacklightOn;
    private boolean mIsOffHook;
    private int mBaseSeconds;
    private int mDeltaSeconds;

    private ClockThread mClockThread;
    public void startClockThread() {
        mClockThread = new ClockThread();
        mClockThread.start();
    }

    int getSystemTime() { 
        // This is truncated to the low 32 bits of the millisecond clock, so the value wraps around
        // and can be negative.
        return (int)System.currentTimeMillis();
    }

    int getAbsoluteTime() { 
        // This counts seconds since the constructor recorded mSystemBootTime.
        return (int)(System.currentTimeMillis()/1000 - this.mSystemBootTime);
    }

    private long mSystemBootTime;

    boolean isHingeOpen() { 
        return(true);
    }

    int getBatteryLevel() {
        return(75);
    }

    int getBatteryState() { 
        return(0);
    }

    void installChargeParameter(String name, int param, boolean noBacklight) {
        // Stub
    }

    int serviceChargeFault(boolean a, boolean b, byte[] data) {
        // Stub
        return(0);
    }

    boolean isSIMPresent() {
        // Stub
        return(true);
    }

    void enableRadio(boolean enable) {
        this.mIsRadioEnabled = enable;
    }

    boolean isRadioEnabled() {
        return this.mIsRadioEnabled;
    }

    void setEnableRadioVoice(boolean enable) {
        this.mIsRadioVoiceEnabled = enable;
    }

    boolean isRadioVoiceEnabled() {
        return this.mIsRadioVoiceEnabled;
    }

    void enableRadioData(boolean enable) {
        this.mIsRadioDataEnabled = enable;
    }

    boolean isRadioDataEnabled() {
        return this.mIsRadioDataEnabled;
    }

    void notifyRadioAttach(boolean if_attached) {
        // Stub
    }

    boolean useProxySockets() {
	return(false);
    }

    private boolean mIsRadioEnabled;
    private boolean mIsRadioDataEnabled;
    private boolean mIsRadioVoiceEnabled;
    private int mKeyRepeatRate;
    private int mKeyRepeatDelay;
    private int mWheelAcceleration;
    private Phone mPhone;

    void setKeyRepeatRate(int rate) { 
        mKeyRepeatRate = rate;
    }

    int getKeyRepeatRate() {
        return mKeyRepeatRate;
    }

    void setKeyRepeatDelay(int delay) { 
        mKeyRepeatDelay = delay;
    }

    int getKeyRepeatDelay() {
        return mKeyRepeatDelay;
    }

    void setWheelAcceleration(int accel) { 
	mWheelAcceleration = accel;
    }

    int getWheelAcceleration() {
        return mWheelAcceleration;
    }

    void enableRestartOnX(boolean on) { 
        // stub
    }

    ///////////////////////////////////////////////////////////////////////////

    public ATInterface getATInterface(int if_type) throws Exception {
	if (if_type == 3) {
	    // A non-numeric property value makes parseInt throw NumberFormatException. A nonzero value
	    // loads the test interface by name once and caches it. If that class is absent, the code
	    // falls through to the TCP modem interface.
	    if (Integer.parseInt(System.getProperty("com.danger.ATInterface.useTestInterface",
							    "0")) != 0) {
		DEBUG.p ("SimHardwareImpl: using TEST_ATInterface");
		synchronized (this) {
		    try {
			// loaded by name so there is no compile-time
			// reference to the test class
			if (mATInterface == null) {
			    mATInterface =
				(ATInterface)Class.forName("danger.system.TEST_ATInterface").
				newInstance();
			}
			return mATInterface;
		    }
		    catch (ClassNotFoundException ex) {
			// never mind
		    }
		}
	    }

	    return SimModemInterface.getModemInterface();
	}
	// Every interface type other than 3 fails with a plain Exception, which getPhoneInterface
	// treats as "no modem".
	throw new Exception();
    }

    ///////////////////////////////////////////////////////////////////////////

    int getFlashSize() {
        // Stub
        return(4<<20);
    }

    int getRAMSize() {
        // 16<<20 is 16 MiB of RAM; the flash size above, 4<<20, is 4 MiB.
        return(16<<20);
    }

    String getRadioResetReason() {
	return "";
    }

    void debugEnableTracing(String cat, boolean on) {
    }

    int ping(String addressString) {
	return 0;
    }

    void traceroute(String addressString) {
    }


    void hackResetRadio() {
    }

    void notifyCrossedLacBoundary() {
    }

    void notifyGprsMacError() {
    }

    public int loadFile(int fileID, byte[] byteData) {
        // A fileID of 12 maps to "flash_files" + separator + "12" in the working directory.
        String path = getFlashFilesPlace() + Integer.toString(fileID);

        try {
            File f = new File(path);

            if (f.length() > Integer.MAX_VALUE)
                throw new RuntimeException("File " + path + " is too big.");

            int length = (int) f.length();
            
            // The caller must size the buffer from findFile first. Any size mismatch or I/O
            // failure is logged, and the method returns 0.
            if (byteData.length != length)
                throw new RuntimeException("buffer is the wrong size.");

            DataInputStream dis = new DataInputStream(new FileInputStream(f));

            dis.readFully(byteData);

            dis.close();

            return length;
	} catch (Throwable t) {
	    DEBUG.p("Simulator: Failed to load '" + path + '\'');
	    t.printStackTrace();
            return 0;
        }
    }

    public int loadFile(int a, char[] b) {
        throw new RuntimeException("Implement me!");
    }

    public int loadFile(int a, int[] b) {
        throw new RuntimeException("Implement me!");
    }

    public int findFile(int fileID) {
        String path = getFlashFilesPlace() + Integer.toString(fileID);

        try {
            File f = new File(path);

            if (f.length() > Integer.MAX_VALUE)
                throw new RuntimeException("File " + path + " is too big.");

            // File.length gives 0 for a missing file, so a result of 0 means the file is missing
            // or empty.
            int length = (int) f.length();
            
            return length;
	} catch (Throwable t) {
	    DEBUG.p("Simulator: Failed to find '" + path + '\'');
	    t.printStackTrace();
            return 0;
        }
    }

    private final String getFlashFilesPlace() {
        return "flash_files" + File.separator;
    }

    private final int stringToColorSpace(String s) {
	// The names are matched by prefix, so "color16x" also counts as color16. Unknown names are
	// logged and get the gray4 value.
	if (s.startsWith("gray4")) {
	    return(259);
	} else if (s.startsWith("color16")) {
	    return(265);
	}
	DEBUG.p("Unknown color space '" + s + "' - Valid spaces are 'gray4' and 'color16'");
	return(259);
    }

    int getScreenColorSpace() {
	String color_space = System.getProperties().getProperty("com.danger.screen.color_space", "gray4");
	return(stringToColorSpace(color_space));
    }

    void useReducedScreenDepth(boolean enable) {
	// Reduced screen depth is kept by SimPen, not by this class, so the two methods below just
	// delegate.
	SimPen.setLowBitMode(enable);
    }

    boolean isInReducedScreenDepth() {
	return(SimPen.isInLowBitMode());
    }

    void installFont(byte[] font_table, byte[] glyph_data) {
	DEBUG.p("Implement me!");
    }

    ///////////////////////////////////////////////////////////////////////////

    private static HardwarePuppet sPuppet;
    /**
     * The puppet is static and shared by all instances. Until it is set, backlight, LED and
     * vibration display requests are silently skipped.
     */
    public static void setPuppet(HardwarePuppet puppet) {
	sPuppet = puppet;
    }

    public static void tellPuppetToVibrate(int time) {
        if (sPuppet != null) {
            sPuppet.vibrate(time);
        }
    }

    public void notifySlotAllocationError() {
        // Stub
    }

    // initialize class instance variables
    private final void this_() { // special init method called from all constructors
        // These defaults apply to every instance. Contrast 5 lies inside the 0..31 range reported
        // by getContrastMin and getContrastMax.
        mCurrentContrast = 5;
        mIsBacklightOn = false;
        mIsOffHook = false;
        mBaseSeconds = 0;
        mDeltaSeconds = 0;
        mIsRadioEnabled = true;
        mIsRadioDataEnabled = true;
        mIsRadioVoiceEnabled = true;
        mKeyRepeatRate = 2;
        mKeyRepeatDelay = 3;
        mWheelAcceleration = 2;
        // enterSleepMode and wakeupFromSleep synchronize on this lock, so it must exist before
        // either is called.
        mSleepLock = new Object();
    }
    public SimHardwareImpl() { // constructor
        this_();
        // This is the boot second that getAbsoluteTime subtracts from the host clock.
        this.mSystemBootTime = System.currentTimeMillis()/1000;
    }
}
