package danger.io;

/**
 * A fixed byte buffer filled at a write offset and read, big-endian, from a read offset;
 * dataSize() is what is written and not read yet.
 */
public class
SimpleIOBuffer
{
    public SimpleIOBuffer(int size) { mData = new byte[size]; }

    public byte[] getData() { return mData; }

    public int size() { return mData.length; }

    public int dataSize() { return mWrite - mRead; }

    public int getReadOffset() { return mRead; }

    public int getWriteOffset() { return mWrite; }

    public void setWriteOffset(int off) { mWrite = off; }

    public void
    reset()
    {
        mRead = 0;
        mWrite = 0;
    }

    public byte readByte() { return mData[mRead++]; }

    public short
    readShort()
    {
        int hi = readByte() & 0xFF;
        return (short)((hi << 8) | (readByte() & 0xFF));
    }

    public int
    readInt()
    {
        int hi = readShort() & 0xFFFF;
        return (hi << 16) | (readShort() & 0xFFFF);
    }

    private final byte[] mData;
    private int mRead;
    private int mWrite;
}
