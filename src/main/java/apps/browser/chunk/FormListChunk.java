package apps.browser.chunk;

import apps.browser.BrowserEvent;
import apps.browser.CacheEntry;
import apps.browser.FormData;

import danger.internal.ListBox;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Window;
import danger.util.IntegerObject;

import java.io.IOException;

/**
 *	This chunk represents a form listbox chunk.  
 *	Each list has a key and a list of values.  This chunk
 *	represents the key.  Each key will have a number of 
 *	listOptionChunks. 
 */

public class FormListChunk extends FormLayoutableSubChunk
{        
        // Shared listbox used to paint lists which do not have the focus
        private static ListBox sListBox = null ;
        // Use an additional listbox for when we actually click on it
        private static ListBox sActiveListBox = null ;
        // Need to create the font
        private static Font sFont = null ;
                
        // The listbox of the list which currently has the focus
        private static ListBox  gListBox = null;
        
    /**
	 * Name field contains the name element of the name-value pair
	 */
	String formName;
        
	// The top-level form data which FormListChunk needs:
	// Left, top, right, bottom, selection, formId
	static final int FIXED_LENGTH_DATA_SIZE = 11;
        
    // The current selection and the selection read from the chunk
        private int selection;
        /**
         * Keeps the value read from the chunk so reset() can return to it after user changes or
         * restores.
         */
        private int defaultSelection;
        
	// This is the child chunk which contains the list option
	public static final short TCDE_C_FORM_LIST_OPTION = 0x83;	//C_FORM_LIST_OPTION 	0x83

	/**
	 * This method constructs a FormListChunk.
	 *
	 * @param in CacheEntry which is currently positioned at the first portion
	 *			of data for the chunk (Chunk ID byte stream has already been read).
	 * @exception	IOException				Processing errors associated with input/output to the file
	*/
	public FormListChunk( CacheEntry in )
	throws IOException
	{
        super( in );
                // The font is shared by all lists and fetched only on the first construction.
                if ( sFont == null )
                {
                    sFont = Font.findSystemFont();
                }
   	}
        
        public int getTypeID()
	{
		return 153;
	}
        
        public boolean isFormItem()
        {
            return true;
        }

	/**
	 * This method reads the remaining fixed portion of this particular
	 * type of chunk.
	 *
	 * @param in The stream which contains the chunk
	 * @exception	IOException				Processing errors associated with input/output to the file
	*/
	protected void parseFixedLengthData( CacheEntry in )
	throws IOException
	{
		// Get the left-most side of the list element
		left = in.readUnsignedShort();
		
		// Get the top-most point of the list element
		top = in.readUnsignedShort();
		
		// Get the right-most side of the list element
		right = in.readUnsignedShort();
		
		// Get the bottom-most point of the list element
		bottom = in.readUnsignedShort();
		
		// Get the initially selected item
		selection = in.readUnsignedShort();
                // Captured at parse time, before any restore or user edit can change selection.
                defaultSelection = selection;
		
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
		// Five unsigned shorts plus one byte: 5 × 2 + 1 = 11.
		return FIXED_LENGTH_DATA_SIZE;
	}
        
        /**
        * This function creates the listbox
        * encapsulates the code necessary to create the actual menu
        */
        private ListBox getListBox( boolean active )
        {
            // Two shared static listboxes: the active one serves the focused list, the other is
            // reused to paint every unfocused list, so their contents must be refilled before each
            // use.
            if ( active )
            {
                if ( sActiveListBox == null )
                {
                    sActiveListBox = new ListBox();
                    sActiveListBox.setStyleFont( 73, sFont );
                }    
                return sActiveListBox;
            }    
            else
            {
              if ( sListBox == null )
                {
                    sListBox = new ListBox();
                    sListBox.setStyleFont( 73, sFont );
                }    
                return sListBox;                
            }    
        }
        
        
        /**
        * Assign the current entries in the listbox to the listbox
        *
        * @param                listbox        The listbox to fill
        */
        void InitListBoxEntries( ListBox listbox )
        {
            // Clears items left over from whichever list last used this shared listbox.
            listbox.removeAllItems();
            // Add items from our children
            Chunk chunk = mFirstChild;
            FormListOptionChunk optionChunk;
            String caption;
            while ( chunk != null )
            {
                // Only option children become items, in child order, so item index i is the i-th
                // option that getSubmitNameValuePair counts.
                if ( chunk instanceof FormListOptionChunk )
                {
                    optionChunk = (FormListOptionChunk)chunk;
                    caption = optionChunk.getCaption();
                    // This may make it long, but don't truncate for now
                    listbox.addItem( caption );
                }
                chunk = chunk.mNext;
            }
            listbox.checkItem( selection );
            listbox.setValue( selection );
        }

	/**
	 * Returns a FormSubmitNameValuePairInfo with this class'
	 * name and value information.
	 *
	 * @return FormSubmitNameValuePairInfo
	 */
	public FormSubmitNameValuePair getSubmitNameValuePair()
	{
		FormSubmitNameValuePair pair = null;
		int i = 0;
                Chunk chunk = mFirstChild;
                FormListOptionChunk optionChunk;

		while ( chunk != null )
		{
			if ( chunk instanceof FormListOptionChunk )
			{
				// i counts only option children, so selection 2 picks the third option even when
				// other child types sit between them.
				if ( i == selection )
				{
					optionChunk = (FormListOptionChunk)chunk; 
					// If no option matches selection, pair stays null and FormChunk.submit sends
					// nothing for this list.
					pair = new FormSubmitNameValuePair( formName, optionChunk.getValue() );
					break;
				}
				i++;
			}
                        chunk = chunk.mNext;
		}
		return pair;
	}

        /**
	 * This method paints a list box which is part of a Form
	 *
        * @param        Pen                pen        Pen object to pass in for drawing functions. It has information about the current PageHeap
        * @param        Rect        intersect                The rectangle clip region
        * @param        int            xoffset                The X offset
        * @param        int            yoffset                The Y offset
	 */
	public void paint(Pen pen, Rect intersect,  int xoffset, int yoffset)
	{
		if ( !IsVisible( xoffset, yoffset, intersect ) )
		{
			return;
		}        
		// From here the offsets point to the list's top-left corner in window coordinates.
		xoffset += left;
		yoffset += top;
                ListBox listbox;
                // The focused list paints the live gListBox so in-progress edits show; any other
                // list paints the shared listbox refilled from its own selection.
                if ( browserView.GetFocusObject() == this )
                {
                    // Relies on event 11 having created gListBox when this list took focus.
                    listbox = gListBox;
                }
                else
                {
        		listbox = getListBox( false );
                        // Size comes from the page rectangle, e.g. left 10 and right 110 give
                        // width 100.
                        listbox.setSize( right - left, bottom - top );
                        InitListBoxEntries( listbox );
        		//  This should always be true
        		Window window = (Window) browserView.getParent();
                }
                // The pen is shifted so the listbox paints at its own origin, then shifted back so
                // later chunks draw in place.
                pen.offset( xoffset, yoffset );
                listbox.paint( pen );
                pen.offset( -xoffset, -yoffset );
	}
        
        /**
	 * Cull out those areas which are not visible.
        */
	protected boolean IsVisible( int x, int y, Rect clip )
	{
		if ( !clip.intersects( x + left, y + top, x + right, y + bottom )  )
		{
			return false;
		}
		return true;
	}

	/**
	 * This method forwards events from the BrowserView to the listbox
	 * which is part of the form.
	 *
	 * @param    event	BrowserEvent detailing the event triggered by the BrowserView
	 * @return  True if no further action in BrowserView is required
	*/
   	public boolean handleEvent( BrowserEvent event )
	{
            boolean handled = false;
            
            // Shared scratch rectangle; only event 11 fills it, via getPageCoordBoundingBox.
            Rect rect = sWorkingRect;
            switch ( event.mEventType )
            {            	
        		case 1:
                    // Every case except 11 uses gListBox and assumes an earlier 11 created it and
                    // no 10 has cleared it since.
                    gListBox.eventKeyDown( event.mChar, event.mNativeEvent );
                    // Marking the list as user-modified makes restoreFormData keep this selection.
                    if ( !formDataModifiedByUser() )
                    {
                        formDataModifiedByUser( true );
                    }
                    // Assume we handled it properly
                    handled = true;
                    break;
        		case 2:
                    // Key-up is forwarded but does not mark the list as modified.
                    gListBox.eventKeyUp( event.mChar, event.mNativeEvent );
                    handled = true;
                    break;
        		case 3:
                    gListBox.eventWidgetUp( event.mNativeEvent.what, event.mNativeEvent );
                    if ( !formDataModifiedByUser() )
                    {
                        formDataModifiedByUser( true );
                    }
                    handled = true;
                    break;
                case 4:
              		// Type 4 dispatches on the native event code: -10 and -1 go to widget-up, -6
              		// to widget-down, anything else is unhandled.
              		switch ( event.mNativeEvent.what )
		        	{
		        	case -10:
		        	case -1:
                        if ( gListBox.eventWidgetUp( event.mNativeEvent.what, event.mNativeEvent ) )
                        {
                            handled = true;
                        }                        
                        break;
                    case -6:
                        if ( gListBox.eventWidgetDown( event.mNativeEvent.what, event.mNativeEvent ) )
                        {
                            handled = true;
                        }                        
                        break;
                    default:
                        break ;
                    }
                    break;
                case 5:
                case 6:
                case 7:
                    if ( gListBox.eventWidgetDown( event.mNativeEvent.what, event.mNativeEvent ) )
                    {
                        handled = true;
                    }
                    break;
                case 8:
                    if ( gListBox.eventWidgetUp( event.mNativeEvent.what, event.mNativeEvent ) )
                    {
                        handled = true;
                    }                        
                    break;
                case 9:
                    if ( gListBox.eventWidgetDown( event.mNativeEvent.what, event.mNativeEvent ) )
                    {
                        handled = true;
                    }                        
                    break;
                case 10:
                    // Release the control
                    {
                        // Selection takes the first checked item; if none is checked, selection
                        // keeps its previous value.
                        int i;
                        for ( i = 0; i < gListBox.itemCount(); i++ )
                        {
                            if ( gListBox.isItemChecked( i ) )
                            {
                                selection = i ;
                                break ;
                            }
                        }
                    }
                    browserView.SetActiveNativeControl( gListBox );
                    gListBox.deactivate( false );
                    gListBox.hide();
                    // Cleared so paint falls back to the shared painter and the next focused list
                    // builds its own state.
                    gListBox = null;
                    // Assume we handled it properly
                    handled = true;
                    break;
                case 11:
                     // Create the control
                    gListBox = getListBox( true );
                    // Single-select ensures at most one checked item to read back when event 10
                    // releases the control.
                    gListBox.setMultiSelect( false );
                    gListBox.setSize( right - left, bottom - top );
                    // Filled from the option children and the current selection before being
                    // shown.
                    InitListBoxEntries( gListBox );
        			gListBox.show();
                    gListBox.takeFocus( true );
                    gListBox.enablePrefixHilite( true );
                    // Places the native listbox at the element's page coordinates.
                    getPageCoordBoundingBox( rect );  
                    gListBox.setPosition( rect.left, rect.top );
                    browserView.SetActiveNativeControl( gListBox );
                    // Assume we handled it properly
                    handled = true;
                    break;
                case 12:
                    if ( gListBox.eventWidgetUp( event.mNativeEvent.what, event.mNativeEvent ) )
                    {
                        handled = true;
                    }                        
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

        /**
	 * This method lets the calling method know that this particular
	 * chunk (and thus the form item) is selectable.
	 *
	 * @return boolean Returns true as the default for this method
	*/
	public boolean acceptFocus()
	{
		return true;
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
	 * This method returns the selection in this element.
	 *
	 * @return int
	 */
	public int getSelection()
	{
		return selection;
	}

	/**
	 * This method restores the default selection of this element.
	 */
	void reset()
	{
		// Returns to the value read from the chunk; the listboxes pick it up on their next refill.
		selection = defaultSelection;
	}

	/**
	 * This method returns the number of restorable controls inside this
	 * FormListChunk.
	 */
	public int getRestorableControlCount()
	{
        // Exactly one entry, matching the single IntegerObject that saveFormData writes.
        return 1;
	}

	/**
	 * This method stores in formData the state of this FormListChunk.
	 *
	 * @param formData The FormData object to store this chunk's state in
	 */
	public void saveFormData( FormData formData )
	{
        // The option index is saved, not the option's value, so a restore selects by position.
        IntegerObject tmp = new IntegerObject( selection );
		formData.addElementData( tmp );
	}

	/**
	 * This method restores selection from formData.
	 *
	 * @param formData The FormData from which to restore this chunk's state
	 */
	public void restoreFormData( FormData formData )
	throws FormDataRestoreException
	{
		// Read before the modified check so this element's entry is consumed even when it is kept,
		// keeping later elements aligned with their own data.
		Object data = formData.nextFormData();

		// Keep what the user has changed
		if ( formDataModifiedByUser() )
	 	{
	 		return;
	 	}
        
	 	if ( data == null )
	 	{
        	// Running out of data raises NoFormDataException, which FormChunk.restoreFormData
        	// catches outside its loop, so the remaining elements are not restored.
        	throw new NoFormDataException();
		}
		else if ( ! ( data instanceof IntegerObject ) )
		{
	 		// Data of the wrong type raises the unchecked FormDataRestoreException, which
	 		// propagates out of FormChunk.restoreFormData.
	 		throw new FormDataRestoreException();
		}
		selection = ( (IntegerObject)data ).getValue();
	}

        public Chunk getContextSensitiveChunk( int type, CacheEntry in ) throws IOException
        {
            // Only option chunks (0x83) are claimed here; every other type goes to the superclass.
            switch ( type & 0xFF )
            {
                
                case TCDE_C_FORM_LIST_OPTION:
                {
                    // Options are kept in the order they are read, and that order defines the
                    // selection indices.
                    return new FormListOptionChunk( in );
                }
                default:
                {
                return super.getContextSensitiveChunk( type, in );
                }
            }
        }
};
