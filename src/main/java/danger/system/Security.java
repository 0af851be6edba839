package danger.system;

/**
 * The privacy lock's passcode: four digits, kept in the settings while the lock is on. An
 * instance takes one entry digit by digit and checks it; failed checks make the next try wait.
 */
public class
Security
{
    static final int kCodeLength = 4;

    public static boolean
    isSecurityEnabled()
    {
        String code = Settings.getStringValue("privacy_code");
        return code != null && code.length() > 0;
    }

    public static void enableSecurity(String code) { Settings.setStringValue("privacy_code", code); }

    public static void disableSecurity() { Settings.remove("privacy_code"); }

    /** Adds a digit; true once the entry is complete. */
    public boolean
    keyEntry(int digit)
    {
        if (mEntry.length() < kCodeLength)
            mEntry.append((char)('0' + digit));
        return mEntry.length() == kCodeLength;
    }

    public void
    removeLastChar()
    {
        if (mEntry.length() > 0)
            mEntry.setLength(mEntry.length() - 1);
    }

    public String getLastPassCodeEntered() { return mEntry.toString(); }

    public void clearPasscode() { mEntry.setLength(0); }

    /** Clears the entry and the count of failed checks. */
    public void
    reset()
    {
        clearPasscode();
        mFailures = 0;
    }

    /** True when the entry is the passcode; a wrong one counts as a failure. */
    public boolean
    verifyCode()
    {
        if (getLastPassCodeEntered().equals(Settings.getStringValue("privacy_code")))
            return true;
        mFailures++;
        return false;
    }

    /** Seconds to wait before the next try: none for the first three failures, then doubling. */
    public int
    computeDelay()
    {
        return mFailures < 3 ? 0 : Math.min(300, 5 << Math.min(mFailures - 3, 6));
    }

    private StringBuffer mEntry = new StringBuffer();
    private int mFailures;
}
