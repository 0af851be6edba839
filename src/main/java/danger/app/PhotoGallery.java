package danger.app;

import java.util.Vector;

/**
 * The photos kept on the device (a camera's pictures, or ones saved from mail), each known by a
 * uid. The simulator has no camera, so the gallery holds what is added to it while it runs.
 */
public class
PhotoGallery
{
    public static synchronized PhotoGallery
    instance()
    {
        if (sInstance == null)
            sInstance = new PhotoGallery();
        return sInstance;
    }

    /** Adds a photo; its uid. */
    public synchronized int
    addPhoto(String name, byte[] jpeg)
    {
        PhotoRecord r = new PhotoRecord(++mLastUID, name, jpeg);
        mRecords.addElement(r);
        return r.getUID();
    }

    public synchronized int getRecordCount() { return mRecords.size(); }

    public synchronized PhotoRecord getRecord(int index) { return (PhotoRecord)mRecords.elementAt(index); }

    /** The index of the photo with uid; -1 if there is none. */
    public synchronized int
    getRecordIndexWithUid(int uid)
    {
        for (int i = 0; i < mRecords.size(); i++)
            if (getRecord(i).getUID() == uid)
                return i;
        return -1;
    }

    /** Null if there is none. */
    public synchronized PhotoRecord
    getRecordWithUid(int uid)
    {
        int i = getRecordIndexWithUid(uid);
        return i < 0 ? null : getRecord(i);
    }

    private final Vector mRecords = new Vector();
    private int mLastUID;
    private static PhotoGallery sInstance;
}
