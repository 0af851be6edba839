package apps.browser.chunk;

import apps.browser.CacheEntry;

import danger.ui.Pen;
import danger.ui.Rect;

import java.io.IOException;

/**
 *	This chunk represents a form element with a rectangular extent.  The
 *	left, top, right and bottom sides are each specified via 2 bytes.
 */

public abstract class FormGenericDimensionChunk extends FormLayoutableSubChunk
{
	// The top-level form data which FormGenericDimensionChunk needs:
	// Left, top, right, bottom, formID
	static final int FIXED_LENGTH_DATA_SIZE = 9;


	public FormGenericDimensionChunk( CacheEntry in ) throws IOException 
	{
		super( in );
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
		// Reads nine bytes: four unsigned 16-bit sides, then one unsigned form ID byte.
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
	 * 			portion of this chunk
	*/
	public int getFixedLengthDataSize()
	{
		// Must equal the bytes parseFixedLengthData reads: 4 × 2 + 1 = 9.
		return FIXED_LENGTH_DATA_SIZE;
	}

	public void paint(Pen pen, Rect intersect, int xoffset, int yoffset)
	{
		// Skip drawing entirely when the element's rectangle misses the clip region.
		if ( !isVisible( xoffset, yoffset, intersect ) )
		{
			return;
		}
		// Only a gray outline is drawn; the offsets shift page coordinates into the pen's space.
		pen.setColor( 0x777777 );
		pen.drawRect( xoffset + left, yoffset + top, xoffset + right, yoffset + bottom );

	}

};
