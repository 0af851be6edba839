package danger.app;

/** One photo of the device's gallery: its name and its JPEG bytes. */
public class
PhotoRecord
{
    PhotoRecord(int uid, String name, byte[] jpeg)
    {
        mUID = uid;
        mName = name;
        mData = jpeg;
    }

    public int getUID() { return mUID; }

    public String getName() { return mName; }

    public byte[] getRawBitmapData() { return mData; }

    public int getRawBitmapDataSize() { return mData.length; }

    private final int mUID;
    private final String mName;
    private final byte[] mData;
}
