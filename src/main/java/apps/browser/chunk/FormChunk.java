package apps.browser.chunk;

import apps.browser.Browser;
import apps.browser.CacheEntry;
import apps.browser.FormData;

import danger.app.Event;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.IOException;
import java.util.Vector;

/**
 *  This chunk encapsulates the basic form data.  There can be several
 *  contained elements within a form.
 */

public class FormChunk extends Chunk 
{
    // The top-level form data which FormChunk needs:
    // Left, top, right, bottom, formId
    static final int FIXED_LENGTH_DATA_SIZE = 9;

    // The left side of this form in page coordinates
    private int  left;

    // The top side of this form in page coordinates
    private int  top;

    // The right side of this form in page coordinates
    private int  right;

    // The bottom side of this form in page coordinates
    private int  bottom;

    // The ID of this form, which is used to tie form elements into this
    // form
    private int  formID;

    // All of the elements contained in this form
    private Vector mElements;


    // The radio button group ID is contained in this tag
    public static final short TCDE_C_FORM_RADIOGROUP = 0x81;                //C_FORM_RADIOGROUP 0x81
    
        // The number of items in the form is contained in this tag
    public static final short TCDE_C_FORM_NUMELEMENTS = 0x82;               //C_FORM_NUMELEMENTS 0x82
    
    /**
     * This method constructs a FormChunk.
     *
     * @param        in                        CacheEntry which is currently positioned at the first portion
     *                                        of data for the chunk (Chunk ID byte stream has already been read).
     * @exception    IOException                Processing errors associated with input/output to the file
     */
    public FormChunk( CacheEntry in ) throws IOException
    {
        // Read the flags to make sure which type of terse data this chunk is
        mFlags = (short)(in.readByte() & 0x00ff);
        
        // Get the amount of padding inserted at the end of the header
        int numPadBytes = ( mFlags & 0x0F );
        
        // Add up the fixed part of the chunk header, including the padding
        mHeaderLength = 2 + getFixedLengthDataSize() + 2 + numPadBytes;
        
        // Get the length of the chunk content
        mLength = in.readUnsignedShort();
        
        // If the length if 0xFFFF, then the length is actually held in a 4 byte field
        if ( mLength >= 0xFFFF )
        {
            mLength = in.readInt();
            
            // Adjust header length for additional 4 byte length field
            mHeaderLength += 4;
        }
        
        // Now, read the rest of the fixed length data
        parseFixedLengthData( in );
        
        // Skip any padding that may have been written into the data
        in.skipBytes( numPadBytes );
        
        // Initialize the collection which will hold the elements contained within this form
        mElements = new Vector();

        // Inform the page chunk of the new FormChunk
        sPageChunk.addForm( this );
    }
    
    /**
     * This method returns the type ID for this particular type of chunk
     *
     * @return int The type of this chunk
     */
    public int getTypeID()
    {
        return 11;
    }
    
    /**
     * This method reads the remaining fixed portion of this particular
     * type of chunk.
     *
     * @param in The stream which contains the chunk
     * @exception    IOException                Processing errors associated with input/output to the file
     */
    protected void parseFixedLengthData( CacheEntry in ) throws IOException
    {
        left = in.readUnsignedShort();
        top = in.readUnsignedShort();
        right = in.readUnsignedShort();
        bottom = in.readUnsignedShort();
        formID = in.readByte() & 0xFF;
    }

    /**
     * This method specifies how long the fixed-length portion of
     * the data is for this particular form adornment type.  This
     * information is useful for derived classes to know in order to
     * tap into the proprietary data of any chunk.
     *
     * @return int The length (in bytes) of the the fixed-length data
     *                          portion of this chunk
     */
    public int getFixedLengthDataSize()
    {
        return FIXED_LENGTH_DATA_SIZE;
    }
    
    /**
     * This method returns the left side of this form in page coordinates
     *
     * @return int The left side of the form in page coordinates
     */
    public int getLeft()
    {
        return left;
    }

    /**
     * This method returns the right side of this form in page coordinates
     *
     * @return int The right side of the form in page coordinates
     */
    public int getRight()
    {
        return right;
    }

    /**
     * This method returns the top side of this form in page coordinates
     *
     * @return int The top side of the form in page coordinates
     */
    public int getTop()
    {
        return top;
    }

    /**
     * This method returns the bottom side of this form in page coordinates
     *
     * @return int The bottom side of the form in page coordinates
     */
    public int getBottom()
    {
        return bottom;
    }
    
    /**
     * This method gives the chunk a chance to return a chunk which is
     * part of the overall chunk but with separate output position
     * requirements.
     *
     * @param    type                        The type of the next chunk which has already been read
     * @return   Chunk                        The resultant chunk which can be contained within this
     *                                        particular parent form of property chunk context.
     * @exception IOException                Processing errors associated with input/output to the file
     */
    public Chunk getContextSensitiveChunk(int type, CacheEntry in) throws IOException
    {
        // Read the specific chunk which was the next piece of data
        switch ( type & 0xFF )
        {
            case TCDE_C_FORM_RADIOGROUP:
            {
                return new FormRadioButtonGroupChunk( in );
            }
            case TCDE_C_FORM_NUMELEMENTS:
            {
                return new FormNumElementsChunk( in );
            }
            default:
            {
                // No other chunk types are contained within a form
                return null;
            }
        }
    }
    
    void progressiveUpdate()
    {
        // nothing to do
    }

    public void paint(Pen pen, Rect intersect, int xoffset, int yoffset)
    {
    }

    /**
     * Goes through the child chunks and finds out how many form elements
     * are contained within this form.
     *
     * @return int The number of form elements within the form
     */
    int getNumElements()
    {
        for ( Chunk chunk = mFirstChild; chunk != null; chunk = chunk.mNext )
        {
            if ( chunk instanceof FormNumElementsChunk )
            {
                return ( (FormNumElementsChunk)chunk ).getNumElements();
            }
        }

        return 0;
    }

    /**
     * Determine if this FormChunk has all of its children (as indicated by
     * its FormNumElementsChunk child).
     *
     * @return                                                boolean          true if present, else false
     *
     */
    boolean hasAllItsChildren()
    {
        return getNumElements() == mElements.size();
    }

    /**
     * Determines if this form is going to be submitted via GET or
     * POST.
     *
     * @return 	true if the form's submit method is GET, false for POST
     */
    boolean isGetMethod()
    {
        // Grab the method type from the chunk flags
        // 1= GET, 0= POST
        return ( ( mFlags & 0x10 ) != 0 );
    }
    
    String addNameValuePair( FormSubmitNameValuePair pair, boolean isFirstPair, boolean isGetMethod )
    {
        String retURL = "";

        // Grab the name and value pair from this particular form element
        // Make sure that the data exists
        if ( pair.mValue == null )
        {
            pair.mValue = "";
        }

        // This isn't the first pair, so add the data spacing character
        if ( !isFirstPair )
        {
            // Locally separate each of the name and value pairs
            // We will decide if they are to be appended as part
            // of the URL or part of the HTTP POST data later
            retURL += ( ( isGetMethod ) ? "&" : "\u0001" );
        }

        // Depending upon the method type, we determine if we are going to be encoding
        // the name of the element or not
        if ( isGetMethod )
        {
            retURL += StringUtils.urlEncode( pair.mName );
        }
        else
        {
            retURL += pair.mName;
        }

        // Set up a name value separator string
        retURL += ( ( isGetMethod ) ? "=" : "\u0001" );

        // Encode and add on the value pair
        if ( isGetMethod )
        {
            retURL += StringUtils.urlEncode( pair.mValue );
        }
        else
        {
            retURL += pair.mValue;
        }
        
        return retURL;
    }

    /**
     * Submits a form back to the server
     *
     * @param        inSubmitControl        Form control that acts as the submit button. If null, the values of all submit controls are included.
     *
     * @return                                                boolean          true if successful, else false
     *
     */
    public boolean submit( FormSubChunk inSubmitControl )
    {
        String submitURL = null;

        Browser browser = null;
        Event e = null;

        // Grab the method type from the chunk flags
        // 1= GET, 0= POST
        boolean isGetMethod = isGetMethod();

        // Find the text which would give us our base URL for form submitting
        for ( Chunk chunk = mFirstChild; chunk != null; chunk = chunk.mNext )
        {
            if ( chunk instanceof NameChunk )
            {
                submitURL = ( (NameChunk)chunk ).getString();
                break;
            }
        }

        // Form isn't complete
        if ( submitURL == null )
        {
            return false;
        }

        // Determine the method type of this form
        // By default, add the data character
        // to the start of the query
        // string
        submitURL += ( ( isGetMethod ) ? "?" : "\u0001" );

        // The first element of data has not been entered yet
        boolean isFirstPair = true;
        int count = mElements.size();

        // Go through each of the elements of this form and add on the appropriate
        // name value pair information for it.
        for ( int j = 0; j < count; j++ )
        {
            FormSubChunk subchunk = (FormSubChunk)mElements.elementAt( j );

            switch ( subchunk.getTypeID() )
            {
            case 152:
            {
                // The multiselect chunk is special in that it contains more than one name value pair
                // We call a special method to handle this type
                FormSubmitNameValuePair pair;
                FormMultiselectChunk msChunk = (FormMultiselectChunk)subchunk;
                Vector pairList = msChunk.getSubmitNameValuePairList();
                for ( int i = 0; i < pairList.size(); i++ )
                {
                    pair = (FormSubmitNameValuePair)pairList.elementAt( i );
                    submitURL += addNameValuePair( pair, isFirstPair, isGetMethod );
                    isFirstPair = false;
                }
                break;
            }
            
            // Image submit and submit controls
            case 147:
            case 149:
            {
                if ( ( inSubmitControl != null ) && ( inSubmitControl != subchunk ) )
                {
                    break;
                }

                if ( subchunk.getTypeID() == 147 )
                {
                    FormImageSubmitChunk imageSubmit = (FormImageSubmitChunk)subchunk;

                    FormSubmitNameValuePair info_x = imageSubmit.getSubmitNameValuePair( FormImageSubmitChunk.kSubmitX );
                    FormSubmitNameValuePair info_y = imageSubmit.getSubmitNameValuePair( FormImageSubmitChunk.kSubmitY );

                    if ( info_x != null )
                    {
                        submitURL += addNameValuePair( info_x, isFirstPair, isGetMethod );
                        isFirstPair = false;
                    }

                    if ( info_y != null )
                    {
                        submitURL += addNameValuePair( info_y, isFirstPair, isGetMethod );
                        isFirstPair = false;
                    }

                    break;
                }
            }
            // No break for the plain submit control
            default:
            {
                FormSubmitNameValuePair pair;

                // FALL THROUGH: Note default jumps to here.

                pair = subchunk.getSubmitNameValuePair();
                if ( pair != null )
                {
                    submitURL += addNameValuePair( pair, isFirstPair, isGetMethod );
                    isFirstPair = false;
                }
                break;
            }
            }

        }

        DEBUG.p( "Submit form(id=" + formID + "):" );
        DEBUG.p( "Submit url = " + submitURL );

        browser = Browser.mMe;
        if ( isGetMethod )
        {
            // URL path
            e = new Event( browser, 1, 0, 0, submitURL );
        }
        else
        {
            // Post data
            e = new Event( browser, 2, 0, 0, submitURL );
        }

        browser.sendEvent( e );
        return true;
    }

    public void reset()
    {
        int count = mElements.size();
        for ( int i = 0; i < count; i++ )
        {
            FormSubChunk subchunk = (FormSubChunk)mElements.elementAt( i );
            subchunk.reset();
        }
        browserView.InvalidateRect( null );
    }


    /**
     * Get the ID of this form, which is used to tie form elements into this
     * form
     */
    public int getFormId()
    {
        return formID;
    }

    /**
     * Set all radio button elements which belong to this form and are of the same group as the
     * passed in radio button as false, except for the one passed in, which is checked.
     *
     * @param                radioButton        The radio button to check
     */

    public void setRadioButtonChecked( FormRadioButtonChunk radioButton )
    {
        int count = mElements.size();
        int i;
        int       groupId = radioButton.getGroupId();
        FormSubChunk chunk;


        for ( i = 0; i < count; i++ )
        {
            chunk = (FormSubChunk)mElements.elementAt( i );
            if ( chunk instanceof FormRadioButtonChunk )
            {
                FormRadioButtonChunk rChunk = (FormRadioButtonChunk)chunk;
                if ( rChunk != radioButton && rChunk.getGroupId() == groupId )
                {
                    if ( rChunk.isChecked() )
                    {
                        rChunk.setChecked( false );
                        if ( !rChunk.formDataModifiedByUser() )
                        {
                            rChunk.formDataModifiedByUser( true );
                        }
                        rChunk.getPageCoordBoundingBox( sWorkingRect );

                        browserView.InvalidateRect( sWorkingRect );
                    }
                }
            }
        }
    }

    /**
     * Get a form radiogroup chunk with a specific Id
     *
     * @param                groupId                The Id of the group to find
     * @return                a FormRadioButtonGroupChunk child chunk
     */
    public FormRadioButtonGroupChunk getRadioButtonGroupChunk( byte groupId )
    {
        FormRadioButtonGroupChunk retChunk = null;
        Chunk chunk = mFirstChild;
        FormRadioButtonGroupChunk radioGroup;
        while ( chunk != null )
        {
            if ( chunk instanceof FormRadioButtonGroupChunk )
            {
                radioGroup = (FormRadioButtonGroupChunk)chunk;

                if ( radioGroup.getGroupId() == groupId )
                {
                    retChunk = radioGroup;
                    break;
                }
            }
            chunk = chunk.mNext;
        }
        return retChunk;
    }

    /**
     * Returns the number of restorable form elements inside this form.
     */
    public int getRestorableControlCount()
    {
        int result = 0;
        int count = mElements.size();
        for ( int i = 0; i < count; i++ )
        {
            FormSubChunk chunk = (FormSubChunk)mElements.elementAt( i );
            result += chunk.getRestorableControlCount();
        }
        return result;
    }

    /**
     * Save his form's data into a FormData object.
     */
    public void saveFormData( FormData formData )
    {
        int count = mElements.size();
        FormSubChunk chunk;

        int i;
        for ( i = 0; i < count; i++ )
        {
            chunk = (FormSubChunk)mElements.elementAt( i );
            chunk.saveFormData( formData );
        }
    }

    /**
     * Restore a FormData object into this form. This may throw a
     * FormDataRestoreException if any element data does not specify the correct type.
     */
    public void restoreFormData( FormData formData )
    throws FormDataRestoreException
    {
        int count = mElements.size();

        try
        {
            FormSubChunk chunk;

            int i;
            for ( i = 0; i < count; i++ )
            {
                chunk = (FormSubChunk)mElements.elementAt( i );
                chunk.restoreFormData( formData );
            }

        }
        catch ( NoFormDataException ex )
        {
            DEBUG.p( "FormChunk.restoreFormData: caught " + ex );
        }
    }

    /**
     * Adds an element to this form
     */
    void addElement( FormSubChunk elem )
    {
        mElements.addElement( ( elem ) );
    }

    void copyElements( TempForm tmpForm )
    {
        int count = tmpForm.size();
        for ( int i = 0; i < count; i++ )
        {
            FormSubChunk elem = tmpForm.getFormElementAt( i );
            mElements.addElement( ( elem ) );
        }
    }

    void dump()
    {
        int count = mElements.size();
        FormSubChunk elem;

        DEBUG.p( "Form(" + formID + "): count = " + count );
        for ( int i = 0; i < count; i++ )
        {
            elem = (FormSubChunk)mElements.elementAt( i );
            DEBUG.p( "  elem[" + i + "]: " + elem.getClass().getName() );
        }
        DEBUG.p( "" );
    }

}
