package apps.browser.chunk;

import apps.browser.BrowserEvent;
import apps.browser.CacheEntry;

import danger.ui.Pen;
import danger.ui.Rect;

import java.io.IOException;

/**
 *	This chunk represents a form image submit chunk.
 */

public class FormImageSubmitChunk extends FormLayoutableSubChunk
{
	/**
	 * Name field contains the name element of the name-value pair
	 */
	String formName;

	/**
	 * Value contains the value element of the name-value pair
	 */
	String formValue;

	/**
	 * The original height of the image replaced by the button
	 */
	private int originalHeight;
	/**
	 * The original width of the image replaced by the button
	 */
	private int originalWidth;

	// The top-level form data which FormImageSubmitChunk needs:
	// Left, top, right, bottom, original height, original width, formID
	static final int FIXED_LENGTH_DATA_SIZE = 13;

	/**
	 * This method constructs a FormImageSubmitChunk.
	 *
	 * @param in CacheEntry which is currently positioned at the first portion
	 *			of data for the chunk (Chunk ID byte stream has already been read).
	 * @exception	IOException				Processing errors associated with input/output to the file
	*/
	public FormImageSubmitChunk( CacheEntry in ) throws IOException 
	{
		super( in );
	}

	/**
	 * This method returns the type ID for this particular type of chunk
	 *
	 * @return int The type of this chunk
	*/
	public int getTypeID()
	{
		// FormChunk.submit matches 147 to cast to this class and emit the ".x" and ".y" pairs
		// instead of a single pair.
		return 147;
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
		// Get the left position of the image
		left = in.readUnsignedShort();

		// Get the top position of the image
		top = in.readUnsignedShort();

		// Get the right position of the image
		right = in.readUnsignedShort();

		// Get the bottom position of the image
		bottom = in.readUnsignedShort();

		// Get the original height of the image
		originalHeight = in.readUnsignedShort();

		// Get the original width of the image
		originalWidth = in.readUnsignedShort();

		// Get the formID which ties the form together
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
		// Six unsigned shorts plus one byte: 6 × 2 + 1 = 13, matching what parseFixedLengthData
		// reads.
		return FIXED_LENGTH_DATA_SIZE;
	}

	/**
	 * This method allows the FormImageSubmitChunk to paint focus when this
	 * form control is selected or not.
	 *
	 * @param pen Contains all the pen information for the current chunk
	*/
	public void paint(Pen pen, Rect intersect,  int xoffset, int yoffset)
	{
		if ( !isVisible( xoffset, yoffset, intersect ) )
		{
			return;
		}

		// Is this element the active element?
		if ( browserView.GetFocusObject() == this )
		{
			int xl = xoffset + left;
			int yl = yoffset + top;

			// Focus is shown only as a selection frame around the button's rectangle in a style
			// color; nothing is drawn while unfocused.
			ImageChunk.drawSelection( pen, xoffset + left, yoffset + top, xoffset + right, yoffset + bottom,
									  browserView.getStyle().getColor( 30 ),
									  0xFFFFFF );

		}
	}

	/**
	 * This method allows the FormImageSubmitChunk methods the capability of
	 * processing events such as the returning of a document URL which needs
	 * to be processed by the BrowserView.
	 *
	 * @param event BrowserEvent that is passed into this class from the
	 *				BrowserView
	 * @return		boolean					True if the event was processed by the form item or
	 *										false if not
	*/
	public boolean handleEvent( BrowserEvent event )
	{
		boolean handled = false;

		switch ( event.mEventType )
		{
			case 2:
				// Event type 2 submits only for carriage return (13) or line feed (10); any other
				// key is left unhandled.
				if ( ( ( event.mChar == 13 ) || ( event.mChar == 10 ) ) )
				{
					// Passes itself as the submit control that triggered the submission.
					submitForm( this );
					handled = true;
				}
				break;
			case 3:
				// Event type 3 submits with no further check.
				submitForm( this );
				handled = true;
				break;
			// Types 10 and 11 are consumed without any action so the view does nothing more with
			// them.
			case 10:
				handled = true;
				break;
			case 11:
				handled = true;
				break;
			default:
				handled = false;
				break;
		}

		return handled;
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
	 * This returns the original height which was replaced by this button
	 *
	 * @return int Returns the original height of this button
	*/
	public int getOriginalHeight()
	{
		return originalHeight;
	}

	/**
	 * This returns the original width which was replaced by this button
	 *
	 * @return int Returns the original width of this button
	*/
	public int getOriginalWidth()
	{
		return originalWidth;
	}
	
	/**
	 * Coordinate selectors for getSubmitNameValuePair(int); any value other than kSubmitX is
	 * treated as the y coordinate.
	 */
	static final int	kSubmitX = 0 ;
	static final int 	kSubmitY = 1 ;

	/**
	 * This method returns a FormSubmitNameValuePair with this class'
	 * name and value information.  Note that this differs from the others
	 * and explicitly generates ".x" and ".y" extensions on the button name
	 * as referenced in the real form HTML file.
	 *
	 * @return FormSubmitNameValuePair
	*/
	public FormSubmitNameValuePair getSubmitNameValuePair( int coordinate )
	{
		// Stays null when formName is null, and FormChunk.submit then adds nothing for that
		// coordinate.
		FormSubmitNameValuePair pair = null;
		String name;

		// The image submit chunk has no default for value, so we will add our own
		if ( formName != null )
		{
			if ( formValue == null )
			{
				// The default "0" is stored back into formValue, so later calls and getValue()
				// also return "0".
				formValue = "0";
			}

			if ( coordinate == kSubmitX )
			{
				// For example, name "go" gives the pairs "go.x" and "go.y", both carrying the same
				// value.
				name = formName + ".x";
			}
			else
			{
				name = formName + ".y";
			}

			pair = new FormSubmitNameValuePair( name, formValue );
		}

		return pair;
	}


};
