package danger.audio;

/** A ring tone, named by its resource id. */
public class
RingToneObject
{
    public
    RingToneObject(int id)
    {
        mID = id;
    }

    /** A tone picked from a group of tones (a contact's, an alarm's): filterFlags names the group. */
    public
    RingToneObject(int id, int filterFlags)
    {
        this(id);
        mFilterFlags = filterFlags;
    }

    public int getID() { return mID; }

    public int getFilterFlags() { return mFilterFlags; }

    public void setFilterFlags(int filterFlags) { mFilterFlags = filterFlags; }

    /** The same tone from the same group. */
    public boolean
    equals(Object o)
    {
        return o instanceof RingToneObject && ((RingToneObject)o).mID == mID
            && ((RingToneObject)o).mFilterFlags == mFilterFlags;
    }

    public int hashCode() { return mID; }

    /** False for no tone (id 0). */
    public boolean isValid() { return mID != 0; }

    private int mID;
    private int mFilterFlags;
}
