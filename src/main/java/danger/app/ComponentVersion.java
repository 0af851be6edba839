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
