package danger.io;

import danger.system.Hardware;

/**
 * An object kept in step with the service by a SyncObjectStore. mUID is 0 until the store gives
 * the object a UID: a negative one of its own until the service assigns the real one. The
 * last-mod stamps are device clock seconds.
 */
public class
SyncObject
{
    public int mUID;
    public int mDeviceLastMod;
    public int mServiceLastMod;

    /** True once the service knows the object, i.e. it has a UID from the service. */
    public boolean
    isConfirmed()
    {
        return mUID > 0;
    }

    /** Marks a change made on the device; the stamp always moves on, even within a second. */
    public void
    touchDeviceMod()
    {
        mDeviceLastMod = Math.max(Hardware.getDate(), mDeviceLastMod + 1);
    }

    /** Takes over the changes of updated, the same object as the service now has it. */
    public void
    update(SyncObject updated)
    {
        mDeviceLastMod = updated.mDeviceLastMod;
        mServiceLastMod = updated.mServiceLastMod;
    }

    public void
    updateUID(int uid)
    {
        mUID = uid;
    }

    public void
    updateServiceLastMod(int serviceLastMod)
    {
        mServiceLastMod = serviceLastMod;
    }

    /** What the store's checksum of its objects counts of this one: the UID and both stamps. */
    public void
    writeChecksumData(ObjectOutputStream out)
        throws java.io.IOException
    {
        out.writeInt(mUID);
        out.writeInt(mDeviceLastMod);
        out.writeInt(mServiceLastMod);
    }
}
