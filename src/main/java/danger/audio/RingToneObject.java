package danger.audio;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/** A ring tone, named by its resource id. */
public class
RingToneObject
implements Storable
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

    /** No tone yet (id 0); a setting fills it. */
    public
    RingToneObject()
    {
        this(0);
    }

    /** A copy of tone. */
    public
    RingToneObject(RingToneObject tone)
    {
        this(tone.mID, tone.mFilterFlags);
    }

    public int getID() { return mID; }

    public void setID(int id) { mID = id; }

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

    public int getClassID() { return 0; }

    public int getClassVersion() { return 0; }

    /** The id and the group, as a setting keeps them. */
    public void
    writeToStream(ObjectOutputStream out) throws IOException
    {
        out.writeInt(mID);
        out.writeInt(mFilterFlags);
    }

    public void
    readFromStream(ObjectInputStream in, int version) throws IOException
    {
        mID = in.readInt();
        mFilterFlags = in.readInt();
    }

    private int mID;
    private int mFilterFlags;
}
