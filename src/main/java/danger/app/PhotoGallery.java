package danger.app;

import java.util.Vector;

/**
 * The photos kept on the device (a camera's pictures, or ones saved from mail), each known by a
 * uid. The simulator has no camera: a plain stand-in, the gallery starts with the JPEG pictures in
 * the folder photos/ of the working directory, and holds what is added to it while it runs. A
 * photo's uid comes from its bytes (uidOf), so the service's copy of the camera's pictures can
 * name the same photo by the same uid.
 */
public class
PhotoGallery
{
    public static synchronized PhotoGallery
    instance()
    {
        if (sInstance == null)
        {
            sInstance = new PhotoGallery();
            java.io.File[] files = new java.io.File("photos").listFiles(
                (d, n) -> n.toLowerCase().endsWith(".jpg") || n.toLowerCase().endsWith(".jpeg"));
            if (files != null)
            {
                java.util.Arrays.sort(files);
                for (java.io.File f : files)
                    try
                    {
                        sInstance.addPhoto(f.getName(), java.nio.file.Files.readAllBytes(f.toPath()));
                    }
                    catch (java.io.IOException e)
                    {
                        danger.util.DEBUG.p("PhotoGallery: can't read " + f);
                    }
            }
        }
        return sInstance;
    }

    /** A photo's uid: the CRC-32 of its bytes, odd and positive (the same bytes twice: the next free one). */
    public static int
    uidOf(byte[] jpeg)
    {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(jpeg);
        return (int)(crc.getValue() & 0x7fffffff) | 1;
    }

    /** Adds a photo; its uid. */
    public synchronized int
    addPhoto(String name, byte[] jpeg)
    {
        int uid = uidOf(jpeg);
        while (getRecordIndexWithUid(uid) >= 0)
            uid++;
        PhotoRecord r = new PhotoRecord(uid, name, jpeg);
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
    private static PhotoGallery sInstance;
}
