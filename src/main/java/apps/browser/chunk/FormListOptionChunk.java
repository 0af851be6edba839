package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

/**
 * Option of a pull-down list (FormPopupChunk). It has no fixed-length data, and caption and value
 * are only set through the setters.
 */
public class FormListOptionChunk extends FormSubChunk
{
    /** Size of fixed length portion */
    static final int FIXED_LENGTH_DATA_SIZE = 0;

    /** List caption */
    String formCaption;
    String formValue;

    /**
    * Constructs one List Option Chunk
    */
    public FormListOptionChunk(CacheEntry in) throws IOException
    {
        super(in);
    }

    /**
     * Returns the chunk ID
     */
    public int getTypeID()
    {
        // Same ID as FormMultiselOptionChunk. The parent's getContextSensitiveChunk decides which
        // class is built for it.
        return 131;
    }

    /**
    * Read the fixed-length information associated with this item
    */
    @Override
    protected void parseFixedLengthData(CacheEntry in) throws IOException
    {
    }

    /**
     * How many data bytes are used by this chunk
     */
    public int getFixedLengthDataSize()
    {
        return FIXED_LENGTH_DATA_SIZE;
    }

    public String getValue()
    {
        return formValue;

    }

    public void setValue(String v)
    {
        formValue = v;

    }

  /** Get the form caption */
    public String getCaption()
    {
        return formCaption;
    }

    /** set the Form Caption */
    public void setCaption(String caption)
    {
        formCaption = caption;
    }
}
