package danger.app;

/** The version record of a bundle. */
public class
ComponentVersion
{
    public
    ComponentVersion(String name)
    {
        mName = name;
    }

    /** "major.minor"; in advanced mode also the build number and the origin. */
    public String
    getVersionString(boolean advanced)
    {
        String v = mPubMajor + "." + mPubMinor;
        return advanced ? v + " (" + mBuildNumber + ", " + mOrigin + ")" : v;
    }

    /** When the bundle was built, as local date and time. */
    public String
    getTimeStamp()
    {
        java.text.DateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        return f.format(new java.util.Date(mTimestamp * 1000L));
    }

    public String mName;
    public String mOrigin;
    public int mPubFlags;
    public int mPubPartner;
    public int mPubMajor;
    public int mPubMinor;
    public int mReqFlags;
    public int mReqPartner;
    public int mReqMajor;
    public int mReqMinor;
    public int mBuildNumber;
    public int mTimestamp;
}
