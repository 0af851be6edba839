package apps.browser.chunk;

import apps.browser.CacheEntry;
import apps.browser.FormData;

import danger.util.BooleanObject;

import java.io.IOException;

/**
 * Option of a multi-select list. Unlike FormListOptionChunk, it also keeps a checked state that is
 * saved, restored and reset.
 */
public class FormMultiselOptionChunk extends FormSubChunk
{
    /** Size of fixed length portion */
    static final int FIXED_LENGTH_DATA_SIZE = 0;

    /** List caption */
    String formCaption;
    String formValue;
    /**
     * Field initializers run after super(in) returns, so this reads whatever mFlags holds once the
     * superclass constructor is done.
     */
    boolean isSelected = isDefaultSelected();

    /**
    * Constructs one List Option Chunk
    */
    public FormMultiselOptionChunk(CacheEntry in) throws IOException
    {
        super(in);
    }

    /**
     * Returns the chunk ID
     */
    public int getTypeID()
    {
        // Same ID as FormListOptionChunk. FormMultiselectChunk maps 131 to this class.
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

    public boolean isSelected()
    {
        return isSelected;
    }

    /** The option is selected by default when flag bit 0x10 is set */
    boolean isDefaultSelected()
    {
        return ((mFlags & 0x10) != 0);
    }

    public void setSelected(boolean selected)
    {
        isSelected = selected;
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

    /*package*/ void reset()
    {
        // Puts the checked state back to what the 0x10 flag bit says, dropping user changes.
        isSelected = isDefaultSelected();
    }

    public void saveFormData(FormData formData)
    {
        // Writes exactly one entry per option. FormMultiselectChunk.getRestorableControlCount
        // counts on that.
        BooleanObject tmp = new BooleanObject(isSelected);
        formData.addElementData(tmp);
    }

    @Override
    public void restoreFormData(FormData formData) throws FormDataRestoreException
    {
        RestoreFormData(formData);
    }

    public void RestoreFormData(FormData formData) throws FormDataRestoreException
    {
        Object o = formData.nextFormData();

        // A missing entry is a NoFormDataException, while an entry of the wrong type is a plain
        // FormDataRestoreException.
        if (o == null)
            throw new NoFormDataException();

        if (o instanceof BooleanObject == false)
           throw new FormDataRestoreException();

        isSelected = ((BooleanObject)o).getValue();
    }
}
