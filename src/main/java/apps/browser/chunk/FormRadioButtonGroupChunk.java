package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

/**
 * FormRadioButtonGroupChunk - encapsulates a group of radio buttons on a single form.
 */
public class FormRadioButtonGroupChunk extends FormSubChunk
{
    /** Size of fixed length portion */
    static final int FIXED_LENGTH_DATA_SIZE   = 1;

    /** ID used in Hild tag file */
    static final public short TCDE_C_FORM_RADIO = 138;

    /** Radio Group Id */
    private byte radioGroupId;

    /** The group name */
    String formName;

    public FormRadioButtonGroupChunk(CacheEntry in) throws IOException
    {
        super(in);
    }

    /**
     * Returns the chunk ID
     */
    public int getTypeID()
    {
        return 129;
    }

    /**
    * Read the fixed-length information associated with this item
    */
    @Override
    protected void parseFixedLengthData(CacheEntry in) throws IOException
    {
        // One signed byte, the whole fixed-length portion.
        radioGroupId = in.readByte();
    }

    /**
     * How many data bytes are used by this chunk
     */
    public int getFixedLengthDataSize()
    {
        return FIXED_LENGTH_DATA_SIZE;
    }

    /**
     * Creates the child chunk for the given type ID
     */
    public Chunk getContextSensitiveChunk(int typeID, CacheEntry in) throws IOException
    {
        switch (typeID&0xff)
        {
            // Matches FormRadioButtonChunk.getTypeID. Only the low byte of typeID is compared.
            case TCDE_C_FORM_RADIO:
                return new FormRadioButtonChunk(in);
         }

        return super.getContextSensitiveChunk(typeID,in);
    }

    public byte getGroupId()
    {
        return radioGroupId;
    }

    public FormChunk getForm()
    {
        // Throws ClassCastException if the parent is not a FormChunk.
        return (FormChunk) mParent;
    }

    /**
     * Get the group name
     */
    public String getName()
    {
        return formName;
    }

    /**
     * Set the group name
     */
    public void setName(String name)
    {
        formName = name;
    }
}
