package apps.browser.chunk;

import apps.browser.BrowserEvent;
import apps.browser.CacheEntry;
import apps.browser.FormData;

import danger.ui.Pen;
import danger.ui.RadioButton;
import danger.ui.Rect;
import danger.util.BooleanObject;

import java.io.IOException;

/**
 * Radio button belonging to the group given by radioGroupId. It is submitted under its group's
 * name, not under a name of its own.
 */
public class FormRadioButtonChunk extends FormGenericDimensionChunk
{
    /** Size of fixed length portion */
    static final int FIXED_LENGTH_DATA_SIZE = 10;

    /** The place to store the list caption */
    String formCaption;
    String formValue;

    /**
     * The button is on (checked) or off (unchecked)
     */
    boolean mIsChecked = isDefaultChecked();

    /** Radio group id; all the radio buttons with the same id
     * are grouped together.
    */
    byte radioGroupId;

    /**
    * Constructor
    */
    public FormRadioButtonChunk(CacheEntry in) throws IOException
    {
        super(in);
    }

    /**
     * How many data bytes are used by this chunk
     */
    public int getFixedLengthDataSize()
    {
        // 10 bytes: four unsigned shorts of bounds, the group ID byte and the formID byte.
        return FIXED_LENGTH_DATA_SIZE;
    }

    /**
    * Read the fixed-length information associated with this item
    */
    @Override
    protected void parseFixedLengthData(CacheEntry in) throws IOException
    {
        left = in.readUnsignedShort();
        top = in.readUnsignedShort();
        right = in.readUnsignedShort();
        bottom = in.readUnsignedShort();
        // Kept as a signed byte, the same as FormRadioButtonGroupChunk, so group IDs compare equal
        // either way.
        radioGroupId = in.readByte();
        // Masked to 0..255, unlike radioGroupId.
        formID = in.readByte() & 0xff;
    }


    /**
     * Returns the chunk ID
     */
    public int getTypeID()
    {
        return 138;
    }

    /** sRadioButton is used to display an radio button widget */
    static private RadioButton sRadioButton = null;
    /**
     * One widget serves every radio chunk, so paint sets size, value and focus each time before
     * drawing.
     */
    private RadioButton getRadioButton()
    {
        if (sRadioButton == null)
            sRadioButton = new RadioButton("");
        return sRadioButton;
    }

    /**
    * Paint the chunk
    */
    @Override
    public void paint(Pen pen, Rect clipBounds, int offsetX, int offsetY)
    {
        // Is this chunk visible ?
        if (isVisible(offsetX, offsetY, clipBounds) == false)
            return;

        int penOffsetX = offsetX+left;
        int penOffsetY = offsetY+top;

        RadioButton field = getRadioButton();

        field.setSize(right-left, bottom-top );
        field.setValue(mIsChecked ? 1 : 0);

        if (Chunk.browserView.GetFocusObject() == this)
            field.takeFocus(true);
        else
            field.loseFocus();

        pen.offset(penOffsetX, penOffsetY);
        field.paint(pen);
        pen.offset(-penOffsetX, -penOffsetY);
    }

    /**
    * Handle the UI event
    */
    public boolean handleEvent(BrowserEvent event)
    {
        boolean handled = false;

        switch (event.mEventType)
        {
            case 11 : // focus on
                handled = true;
                break;

            case 10 : // focus off
                handled = true;
                break;

            // Only widget-up events of this kind and key-up Return or newline check the button.
            // Key-down is left unhandled.
            case 3 :
                handledChecked();
                handled = true;
                break;

            case 2 : // key up
                if ((event.mChar == '\r') || (event.mChar == '\n'))
                {
                    handledChecked();
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;

            default:
                handled = false;
        }
        return handled;
    }

    /** Clear other radio buttons iff this is newly checked */
    private void handledChecked()
    {
        try
        {
            // Checking an already checked button does nothing, so a radio button can never be
            // unchecked by the user.
            if (!mIsChecked)
            {
                // setChecked runs after the form call, so this button ends checked even if that
                // call clears the whole group.
                getForm().setRadioButtonChecked(this);
                setChecked(true);
                if (formDataModifiedByUser()==false)
                    formDataModifiedByUser(true);
                // Only this button's area is repainted here.
                getPageCoordBoundingBox(sWorkingRect);
                Chunk.browserView.InvalidateRect(sWorkingRect);
            }
        }
        catch (Exception e) {}
    }

    /** Set the state of the radio button. Does not update any other button states.
     * Other ones in the group are handled explicitly
     */
    public void setChecked(boolean checked)
    {
        mIsChecked = checked;
    }

    public boolean isChecked()
    {
        return mIsChecked;
    }


    /** See if this should be default checked */
    boolean isDefaultChecked()
    {
        return ((mFlags & 0x10) != 0);
    }

    public byte getGroupId()
    {
        return radioGroupId;
    }

    /** return encoded name value pairs for this object */
    public FormSubmitNameValuePair getSubmitNameValuePair()
    {
        FormSubmitNameValuePair nvPair;

        try
        {
            // Only the checked button of a group yields a pair. The name comes from the group
            // chunk with the same ID.
            if (mIsChecked == false)
                return null;

            FormRadioButtonGroupChunk grpChunk = getForm().getRadioButtonGroupChunk(radioGroupId);
            String groupName = grpChunk.getName();

            nvPair = new FormSubmitNameValuePair(groupName, formValue);
        }
        catch (Exception e)
        {
            // Also covers a missing group or form, which makes the button submit nothing.
            nvPair = null;
        }

        return nvPair;
    }

    /*package*/ void reset()
    {
        mIsChecked = isDefaultChecked();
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

    public int getRestorableControlCount()
    {
        // Just need one for the state
        return 1;
    }

    public void saveFormData(FormData formData)
    {
        BooleanObject obj = new BooleanObject(mIsChecked);
        formData.addElementData(obj);
    }

    public void restoreFormData(FormData formData) throws FormDataRestoreException
    {
        // Read before the user-modified check, so the one saved entry is consumed even when the
        // restore is skipped.
        Object o = formData.nextFormData();

        /* Only restore the form if it has not been updated by the user
            since entering the page
         */
        if (formDataModifiedByUser() == true)
            return;

        if (o == null)
            throw new NoFormDataException();

        if (o instanceof BooleanObject == false)
            throw new FormDataRestoreException();

        mIsChecked = ((BooleanObject)o).getValue();
    }

}
