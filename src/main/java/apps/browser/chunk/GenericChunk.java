/*
 * Represents a chunk of any type that has no dedicated class: it records the type id set after
 * construction and skips its whole body.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

public class GenericChunk extends Chunk
{
    private int id;
    /**
     * Counts the instances created, incremented in each constructor call.
     */
    static int count=0;

    public GenericChunk(CacheEntry in) throws IOException
    {
        super(in);
        count++;
    }

    public int getTypeID() { return id; }

    public void setTypeID(int in)
    {
        id = in;
    }

    protected void parseFixedLengthData(CacheEntry in) throws IOException
    {
    }


    protected void parseVariableLengthData(CacheEntry in) throws IOException
    {
        // The body length excludes the header; bytes are read and discarded one at a time so the
        // stream ends up just past this chunk.
        int len = getLength() - getHeaderSize();

        for (int i=0; i < len; i++)
            in.readByte();
    }

    // derived classes should override this to return the length of the fixed-length data
    // for that object
    public int getFixedLengthDataSize()  { return FIXED_LENGTH_DATA_SIZE; }
    public static final int FIXED_LENGTH_DATA_SIZE = 0;

}
