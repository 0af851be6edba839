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

    public int getID() { return mID; }

    private int mID;
}
