package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

/**
 * Holds the element count of an option list as 2 bytes of fixed-length data.
 */
public class FormNumElementsChunk extends FormSubChunk
{
    /** Size of fixed length portion */
    static final int FIXED_LENGTH_DATA_SIZE = 2;

    /** Number of elements in the option list */
    private short mNumElements;

    /**
    * Constructs one form list chunk
    *
    * @param in is the open file descriptor for this cache entry
    */
    public FormNumElementsChunk(CacheEntry in) throws IOException
    {
        super(in);
    }

    /**
     * Returns the chunk ID
     */
    public int getTypeID()
    {
        return 130;
    }

    /**
    * Read the fixed-length information associated with this item
    */
    @Override
    protected void parseFixedLengthData(CacheEntry in) throws IOException
    {
        // The cast keeps the low 16 bits as a signed value. A stored 0xFFFF gives -1, and
        // getNumElements passes that on.
        mNumElements = (short)in.readShort();
    }

    /**
     * How many data bytes are used by this chunk
     */
    public int getFixedLengthDataSize()
    {
        return FIXED_LENGTH_DATA_SIZE;
    }

    /**
     * @return the number of elements
     */
    public int getNumElements()
    {
        return mNumElements;
    }
  }
