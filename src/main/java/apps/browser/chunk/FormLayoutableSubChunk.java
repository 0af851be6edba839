package apps.browser.chunk;

import apps.browser.CacheEntry;

import danger.ui.Rect;

import java.io.IOException;

/**
 *	This abstract class contains common methods for those FormSubChunk
 *	classes which are layoutable.
 *
 *	This chunk represents a form field that is fixed in size.  In this case,
 *	the size of the child fields are known (e.g. check box, menu, small text
 *	entry fields).  What is the beginning point and end points of the field?
 */

public abstract class FormLayoutableSubChunk extends FormSubChunk
{
	// The left side of this form in page coordinates
	protected int left;

	// The top side of this form in page coordinates
	protected int top;

	// The right side of this form in page coordinates
	protected int right;

	// The bottom side of this form in page coordinates
	protected int bottom;

	// The ID of this form, which is used to tie form elements into this
	// form
	protected int formID;

	/**
	 * This method constructs a FormLayoutableSubChunk.
	 *
	 * @param in CacheEntry which is currently positioned at the first portion
	 *			of data for the chunk (Chunk ID byte stream has already been read).
	*/
	public FormLayoutableSubChunk( CacheEntry in ) throws IOException 
	{
		// Every layoutable form element, hidden ones included, is registered with the page chunk
		// when it is constructed.
		super( in );
		
		// Notify chunk of the new form item
		Chunk.getPageChunk().addFormElement( this );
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

	/*
	* This function determines a child chunk is visible given the
	* clip rect.
	*
	* @param                x	The window x-coord of this chunk's parent
	* @param                y	The window y-coord of this chunk's parent
	* @param                clip        The clipping region
	* @return               True if child object is visible within
	*                       the clip region
	*/
	protected boolean isVisible( int x, int y, Rect clip )
	{
		// Cull out those images which are not visible
		if ( !clip.intersects( x + left, y + top, x + right, y + bottom ) )
		{
			// The element's page rectangle is shifted by the parent's window position before
			// testing it against the clip.
			return false;
		}
		return true;
	}

	/**
	 * Is this form item visible
	 *
	 * @param                x			    X offset for this text line
	 * @param                y 			    Y offset for this text line
	 * @param                forward		true if going forward else false
	 * @param                yBound			maximum distance beyond 0 that 
	 *							            this element can be considered
	 *                                      still close
	 * @return               true	        If this element is still within reach
     */
	protected boolean IsVisible( int x, int y, boolean forward, int yBound )
	{
		// Cull out those text areas which are not visible
		if ( forward )
		{
			// Going forward, the element is out of reach once its top passes yBound; going
			// backward, once its bottom lies above yBound.
			if ( ( y + top ) > yBound )
			{
				return false;
			}
		}
		else
		{
			if ( ( y + bottom ) < yBound )
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * This method lets the calling method know that this particular
	 * chunk (and thus the form item) is selectable.
	 *
	 * @return boolean Returns true as the default for this method
	*/
	public boolean acceptFocus()
	{
		// Default for layoutable elements; FormHiddenChunk overrides it to return false.
		return true;
	}

	/**
	 * Get the ID of this form, which is used to tie form elements into this
	 * form
	*/
	public int getFormId()
	{
		// Subclasses read formID as one unsigned byte, so it ranges 0 to 255.
		return formID;
	}

	/**
	 * Look up the form this element belongs to by its form ID
	*/
	protected FormChunk getForm()
	{
		// The form is looked up by ID on every call; the element keeps no direct reference to its
		// FormChunk.
		return Chunk.getPageChunk().findFormByID( formID );
	}


};
