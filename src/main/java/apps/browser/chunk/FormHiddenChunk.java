package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

/**
 *	This chunk represents a hidden form field.
 */

public class FormHiddenChunk extends FormLayoutableSubChunk
{
	/**
	 * Name field contains the name element of the name-value pair
	 */
	String formName;

	/**
	 * Value contains the value element of the name-value pair
	 */
	String formValue;

	// The top-level form data which FormHiddenChunk needs:
	// formID
	static final int FIXED_LENGTH_DATA_SIZE = 1;

	/**
	 * This method constructs a FormHiddenChunk.
	 *
	 * @param in CacheEntry which is currently positioned at the first portion
	 *			of data for the chunk (Chunk ID byte stream has already been read).
	 * @exception	IOException				Processing errors associated with input/output to the file
	*/
	public FormHiddenChunk( CacheEntry in ) throws IOException 
	{
		// The parent constructor registers this element with the page chunk, so hidden fields join
		// their form by formID like visible controls.
		super( in );
	}

	/**
	 * This method returns the type ID for this particular type of chunk
	 *
	 * @return int The type of this chunk
	*/
	public int getTypeID()
	{
		return 151;
	}
	
	/**
	 * This method reads the remaining fixed portion of this particular
	 * type of chunk.
	 *
	 * @param in The stream which contains the chunk
	 * @exception	IOException				Processing errors associated with input/output to the file
	*/
	protected void parseFixedLengthData( CacheEntry in ) throws IOException
	{
		// Hidden fields carry no rectangle, so only the form ID byte is read and the four sides
		// are never set here.
		formID = in.readByte() & 0xFF;
	}


	/**
	 * This method specifies how long the fixed-length portion of
	 * the data is for this particular form adornment type.  This
	 * information is useful for derived classes to know in order to
	 * tap into the proprietary data of any chunk.
	 *
	 * @return int The length (in bytes) of the the fixed-length data
	 * 			portion of this chunk
	*/
	public int getFixedLengthDataSize()
	{
		return FIXED_LENGTH_DATA_SIZE;
	}

	/**
	 * This method returns a FormSubmitNameValuePair with this class'
	 * name and value information.
	 *
	 * @return FormSubmitNameValuePair
	 */
	public FormSubmitNameValuePair getSubmitNameValuePair()
	{
		// Built fresh from the current fields on each call; name or value may be null, and
		// FormChunk.addNameValuePair turns a null value into an empty string.
		return new FormSubmitNameValuePair( formName, formValue );
	}


	/**
	 * This method returns the name of this form element.
	 *
	 * @return String
	 */
	public String getName()
	{
		return formName;
	}

	/**
	 * Sets the name of this element.
	 *
	 * @param String name
	 */
	public void setName( String name )
	{
		formName = name;
	}


	/**
	 * This method returns the value of this form element.
	 *
	 * @return String
	 */
	public String getValue()
	{
		return formValue;
	}


	/**
	 * Sets the value of this element.
	 *
	 * @param String value
	 */
	public void setValue( String value )
	{
		formValue = value;
	}


	/**
	 * Hidden fields never take focus, overriding the layoutable default of true.
	 */
	public boolean acceptFocus()
	{
		return false;
	}


};
