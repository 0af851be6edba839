/*
 * Holds one named sound profile as plain mutable fields, which ProfileGallery keeps in a Vector
 * and saves in the settings. flatten() joins the nine fields with the unit separator character,
 * and unflatten() splits them back, so a profile survives as one line. ProfileGallery joins those
 * lines with the record separator.
 */
package danger.audio;

/**
 * A sound profile: volumes in percent for calls and alerts in front (foreground), those behind
 * (background), system sounds and key clicks, and whether alerts also flash the LED and buzz.
 */
public class
Profile
{
    /**
     * getMaxVolume always reports this ceiling, but no setter clamps to it, so volumes above 100
     * or below 0 are kept as given.
     */
    static final int kMaxVolume = 100;

    public
    Profile(String name, int foregroundVolume, int backgroundVolume, int systemVolume,
            int keyVolume, boolean flash, boolean buzz, int ringToneID, int alertToneID)
    {
        mName = name;
        mForegroundVolume = foregroundVolume;
        mBackgroundVolume = backgroundVolume;
        mSystemVolume = systemVolume;
        mKeyVolume = keyVolume;
        mFlash = flash;
        mBuzz = buzz;
        mRingToneID = ringToneID;
        mAlertToneID = alertToneID;
    }

    public String getName() { return mName; }

    public void setName(String name) { mName = name; }

    public int getForegroundVolume() { return mForegroundVolume; }

    public void setForegroundVolume(int volume) { mForegroundVolume = volume; }

    public int getBackgroundVolume() { return mBackgroundVolume; }

    public void setBackgroundVolume(int volume) { mBackgroundVolume = volume; }

    public int getSystemVolume() { return mSystemVolume; }

    public void setSystemVolume(int volume) { mSystemVolume = volume; }

    public int getKeyVolume() { return mKeyVolume; }

    public void setKeyVolume(int volume) { mKeyVolume = volume; }

    public int getMaxVolume() { return kMaxVolume; }

    public boolean allowFlash() { return mFlash; }

    public void setFlash(boolean flash) { mFlash = flash; }

    public boolean allowBuzz() { return mBuzz; }

    public void setBuzz(boolean buzz) { mBuzz = buzz; }

    /** The fields in one line, as ProfileGallery saves them. */
    String
    flatten()
    {
        // Booleans are written as 1 or 0. The field order here must match the indexes unflatten
        // reads, so a change to one needs the same change to the other.
        return mName + '\u001f' + mForegroundVolume + '\u001f' + mBackgroundVolume + '\u001f'
            + mSystemVolume + '\u001f' + mKeyVolume + '\u001f' + (mFlash ? 1 : 0) + '\u001f'
            + (mBuzz ? 1 : 0) + '\u001f' + mRingToneID + '\u001f' + mAlertToneID;
    }

    /** The profile of a line from flatten(). */
    static Profile
    unflatten(String s)
    {
        // Reading f[0] to f[8] by index needs nine fields. A shorter line throws
        // ArrayIndexOutOfBoundsException and a field that is not a number throws
        // NumberFormatException, and ProfileGallery.load does not catch either.
        String[] f = s.split("\u001f", -1);
        return new Profile(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]),
                           Integer.parseInt(f[3]), Integer.parseInt(f[4]), f[5].equals("1"),
                           f[6].equals("1"), Integer.parseInt(f[7]), Integer.parseInt(f[8]));
    }

    private String mName;
    private int mForegroundVolume;
    private int mBackgroundVolume;
    private int mSystemVolume;
    private int mKeyVolume;
    private boolean mFlash;
    private boolean mBuzz;
    /**
     * The ring and alert tone ids are carried only so they survive flatten and unflatten; no
     * getter or setter here exposes them.
     */
    private int mRingToneID;
    private int mAlertToneID;
}
