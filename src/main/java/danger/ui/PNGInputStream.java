package danger.ui;

/** Reads the big-endian fields of a PNG held in a byte array. */
class
PNGInputStream
{
    byte[] mData;
    /** Index in mData of the next byte to read. */
    int mMark;

    PNGInputStream(byte[] data, int offset, int length)
    {
        mData = data;
        mMark = offset;
    }

    int
    ReadInt()
    {
        int v = ((mData[mMark] & 0xff) << 24) | ((mData[mMark + 1] & 0xff) << 16)
              | ((mData[mMark + 2] & 0xff) << 8) | (mData[mMark + 3] & 0xff);
        mMark += 4;
        return v;
    }

    /** Returns the next byte, 0..255. */
    int
    ReadByte()
    {
        return mData[mMark++] & 0xff;
    }

    void
    Advance(int n)
    {
        mMark += n;
    }
}
