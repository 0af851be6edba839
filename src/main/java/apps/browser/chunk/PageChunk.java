package apps.browser.chunk;

import apps.browser.CacheEntry;
import apps.browser.FormData;
import apps.browser.FormDataList;
import apps.browser.SetFocusInfo;

import danger.system.Hardware;
import danger.util.DEBUG;

import java.io.IOException;
import java.util.Vector;

/**
 * Root chunk of a parsed page. Besides its layout children it owns the page's forms and any form
 * elements that arrived before their form.
 */
public class PageChunk extends Chunk
{
	static final int	FIXED_LENGTH_DATA_SIZE = 14;
	static final short	TCDE_C_TITLE = (short)0x0080;
	private int			expirationDate;
	private int			width, height;
	private byte		flags;
    String	    		mRequestURL; 		// Page URL

    Vector	mForms;				// forms associated with this page
    Vector	mTempForms;			// temporary forms that trailing form chunks may add elements to

    private FormSubChunk mPendingFormSubmitControl;

	public int getWidth()
	{	
		return width;	
	}
	
	public int getHeight()
	{	
		return height;	
	}

	public int getFixedLengthDataSize()
	{
		return(FIXED_LENGTH_DATA_SIZE);
	}
	
	public PageChunk(CacheEntry in)
		throws IOException
	{
		super();
		
		flags = in.readByte();
		// The low four bits of the header flags give the count of padding bytes after the fixed
		// data, 0 to 15.
		int numPadBytes = (flags & 0x0f);
		// The 4 covers the type byte, flags byte and 16-bit length; with 3 pad bytes the header is
		// 4 + 14 + 3 = 21.
		mHeaderLength = 4 + getFixedLengthDataSize() + numPadBytes;
		mLength = in.readUnsignedShort();
		// A 16-bit length of 65535 is an escape meaning a 32-bit length follows, which adds 4 to
		// the header.
		if (mLength >= 65535)
		{
			mLength = in.readInt();
			mHeaderLength += 4;
		}
		// This overwrites flags with the fixed-data flags byte, so numPadBytes must be taken
		// before this call.
		parseFixedLengthData(in);
		in.skipBytes(numPadBytes);
				
		mForms = new Vector();
		mTempForms = new Vector();

	}
	
	public int getTypeID()
	{
		return(3);
	}

	/**
	 * Reads the flags and length, including the 32-bit extension, and leaves the stream at the
	 * start of the fixed data. It returns only the pad count and discards the length.
	 */
	static int skipHeader(CacheEntry in)
		throws IOException				
	{
		int numPadBytes = 0;
		int flags = in.readByte();
		numPadBytes = (flags & 0x0f);
		int length = in.readUnsignedShort();
		if (length >= 65535)
			length = in.readInt();
		return numPadBytes;
	}
	
	public static void toFirstSubChunk(CacheEntry in)
		throws IOException				
	{
		int numPadBytes = skipHeader(in);
		// Must match the bytes parseFixedLengthData consumes, or the stream lands inside the fixed
		// data.
		in.skipBytes(FIXED_LENGTH_DATA_SIZE);
		in.skipBytes(numPadBytes);
	}
	
	/**
	 * Any value with the sign bit set clamps to 0x7FFFFFFF. For example, 0x7FFFFFF0 + 0x20 wraps
	 * negative and becomes the largest positive value.
	 */
	private static int handleSigned(int in)
	{
		int out;
		if ((in & 0x80000000) != 0)
			out = 0x7FFFFFFF;
		else out = in;
		return out;
	}
	/**
	 * Expects the stream just after the type byte. A relative expiration is made absolute once and
	 * written back into the entry.
	 */
	public static int getExpiration(CacheEntry in)
		throws IOException
	{
		int expire;
		skipHeader(in);
		expire = in.readInt();
		if (!in.hasAbsoluteExpireTime())
		{
			expire += Hardware.getDate();
			expire = handleSigned(expire);
			byte []absoluteExpire = new byte [4];
			absoluteExpire[0] = (byte)(expire >> 24);
			absoluteExpire[1] = (byte)(expire >> 16);
			absoluteExpire[2] = (byte)(expire >> 8);
			absoluteExpire[3] = (byte)(expire);
			// The int was just read, so its first byte sits 4 bytes before the current read
			// position.
			in.replaceBytes(absoluteExpire, in.getDataOffset() + in.getDataRead() - 4);
			// Marking the entry stops a later call from adding the current date a second time.
			in.hasAbsoluteExpireTime(true);
		}
		return expire;
	}

	
	protected void parseFixedLengthData(CacheEntry in)
		throws IOException
	{
		// 4 expiration + 4 skipped + 2 width + 2 height + 1 flags + 1 skipped = 14 =
		// FIXED_LENGTH_DATA_SIZE.
		expirationDate = in.readInt();		
		in.readInt();		
		width = in.readUnsignedShort();
		height = in.readUnsignedShort();		
		flags = in.readByte();
		in.readByte();
	}   
	
	public Chunk getContextSensitiveChunk(int type, CacheEntry in)
		throws IOException
	{
		// Only the low byte of the type is compared; 0x80 means a title here.
		switch (type&0xFF) 
		{
			case (TCDE_C_TITLE):			return new TitleChunk(in);
			default:				return super.getContextSensitiveChunk(type,in);
		}			
	}    
    
    public int getRight()
    {
        return width;
    }
    public int getBottom()
    {
        return height;
    }
        
	// Add a newly parsed form into this pages form list.
	// We also copy any elements that have been added to a temporary form with the same form id.
	void addForm(FormChunk form)
	{
		mForms.addElement(form);
		
		int id = ((FormChunk)form).getFormId();

		// Copy elements from temporary forms.
		int count = mTempForms.size();
		for (int i = 0; i < count; i++)
		{
			TempForm tmpForm = (TempForm)mTempForms.elementAt(i);
			
			if (tmpForm.getFormId() == id)
			{
				DEBUG.p("AddForm(id=" + id + "): copy data from temp form");
				form.copyElements(tmpForm);
				// The break is required: removing shifts later elements down and leaves count
				// stale.
				mTempForms.removeElementAt(i);
				break;
			}
		}	
	}
	
	// Associates a form element (i.e. subchunk) we just parsed to the form chunk it belongs to.
	// Scan through all of our forms, find a matching form, then add to it.
	void addFormElement(FormLayoutableSubChunk formElem)
	{
		// If there are no parent forms, look through temporarily stored forms for a form that 
		// matches the current formId.  This will happen if a parent form is parsed, followed by
		// a linked chunk (which we defer parsing), and then a child form is parsed immediately after 
		// (before the deferred pages are parsed).  The child form will not find the parent form
		// because it doesn't exist in the list yet (deferred parent chunk hasn't been parsed yet).
		// We need to hang on to the child form elements and reassociate them with the parent form
		// when we finally get around to parsing the parent chunk.  We do this by putting them in
		// a temporary form.
		
		int id = formElem.getFormId();
		int count = mForms.size();
		int i;
		for (i = 0; i < count; i++)
		{
			FormChunk form = (FormChunk)mForms.elementAt(i);
			
			if (form.getFormId() == id)
			{
				form.addElement(formElem);
				break;
			}
		}
		
		// i reaches count only when no parsed form matched the id.
		if (i == count)
		{
			// Now we scan all the temp forms to see if one matches the current formid.
			// if a matching temp form cannot be found, then we create a new TempForm
			// object.			
			DEBUG.p("AddFormElement: form not found, add to temp form(id=" + id +")");			
			count = mTempForms.size();

			int j;
			for (j = 0; j < count; j++)
			{
				TempForm tmpForm = (TempForm)mTempForms.elementAt(j);
				if (tmpForm.getFormId() == id)
				{
					tmpForm.addElement(formElem);	
					break;
				}
			}

			// No temp form exists for this id yet, so create one; this keeps at most one temp form
			// per id.
			if (j == count)
			{
				TempForm tmpForm = new TempForm();
				tmpForm.setFormId(id);
				tmpForm.addElement(formElem);

				mTempForms.addElement(tmpForm);
								
			}
		}
	}

	// Lookup a parsed FormChunk by id.
	FormChunk findFormByID(int id)
	{
		// Linear search to see if our form associated with the
		// element exists somewhere in our list.
		int count = mForms.size();
		for (int i = 0; i < count; i++)
		{
			FormChunk form = (FormChunk)mForms.elementAt(i);
			
			if (form.getFormId() == id)
				return form;
		}	
		// No parsed form has this id.
		return null;
	}

    // public method.
	public void saveFormData(FormDataList formDataList)
	{
		int formCount = mForms.size();

		// Saves one FormData per form in mForms order; restoreFormData relies on that same order.
		for (int i = 0; i < formCount; i++)
		{
			FormChunk form = (FormChunk)mForms.elementAt(i);

			FormData formData = new FormData();
			
			form.saveFormData(formData);
			formDataList.addForm(formData);
		}
	}
    
    // Public method.
    // Restores previously saved data into the forms of this page, in order.
	public void restoreFormData(FormDataList formDataList)
	{
		int formCount = mForms.size();

		for (int i = 0; i < formCount; i++)
		{
			FormChunk form = (FormChunk)mForms.elementAt(i);

			FormData formData = formDataList.nextForm();	
			
			// If fewer forms were saved than exist, the remaining forms keep their current state.
			if (formData == null) // no more saved data
				break;			

			// If the previous data doesn't match the form, then we need to
			// reset the form.	

			try
			{
				form.restoreFormData(formData);
			}
			catch (FormDataRestoreException ex)
			{
				DEBUG.p("PageChunk.restoreFormData: caught " + ex);
				// Only this form is reset; the loop goes on, and each later form takes the next
				// saved entry.
				form.reset(); // goto initial state
			}
		}
	}

	public void dumpForms()
	{
		int count = mForms.size();
		for (int i = 0; i < count; i++)
		{
			FormChunk form = (FormChunk)mForms.elementAt(i);
			form.dump();
		}
	}
	
	public void SetPendingFormSubmission(FormSubChunk inSubmitControl)
	{
		mPendingFormSubmitControl = inSubmitControl;
	}	

	public FormSubChunk GetPendingFormSubmission()
	{
		return mPendingFormSubmitControl;
	}

	// Return the title of this page. Look at each of the chunks children looking for
	// either a TitleChunk, or a CompressionChunk.
	public String getPageTitle()
	{
	  String title = null;

	  // The first TitleChunk or CompressionChunk child decides the title; null if there is
	  // neither.
	  for ( Chunk chunk = mFirstChild ; (chunk != null) ; chunk = chunk.mNext )
	    {
	    if ( chunk instanceof TitleChunk )
	      {
	      // We found an (uncompressed) title chunk. That should be the title
	       title = ((TitleChunk) chunk).getString();
	       break;
	      }
	    else if ( chunk instanceof CompressionChunk )
	      {
              title = ((CompressionChunk) chunk).getPageTitle();
              break;
	      }
	     }


	  return title;
	  }

	public  Chunk findNextFocus(SetFocusInfo focusInfo, int x, int y)
    {
    	Chunk retChunk = null;

		Chunk firstChild  = mFirstChild;
		// When stepping forward from an existing focus, the search starts at the old focus's next
		// sibling. The flag is cleared so this happens only once.
		if ( focusInfo.mForward && focusInfo.mUseFirstChild)
			{
			firstChild = focusInfo.mOldFocus.mNext;
			focusInfo.mUseFirstChild = false;
			}

      if ( firstChild != null )
        {
        Chunk chunk;
        for ( chunk = firstChild ; (chunk != null) ; chunk = chunk.mNext )
          {
          // Only the first layout or compression child from the start point is searched, and its
          // result is returned even if null.
          if (chunk instanceof LayoutChunk || chunk instanceof CompressionChunk)
            {
      		retChunk = chunk.findNextFocus(focusInfo, x + getLeft(), y + getTop());
      		break;
            }
          }
        }
		return retChunk;
    }

	public  Chunk updateFocus(SetFocusInfo focusInfo, int x, int y)
    {
      Chunk retChunk = null;


      if ( mFirstChild != null)
        {
        Chunk chunk;
        for ( chunk = mFirstChild ; (chunk != null) ; chunk = chunk.mNext )
          {
          if (chunk instanceof LayoutChunk || chunk instanceof CompressionChunk)
            {
      		retChunk = chunk.updateFocus(focusInfo, x + getLeft(), y + getTop());
      		break;
            }
          }
        }

      return retChunk;
    }

	void progressiveUpdate() {}

	public 	String	GetRequestURL() { return mRequestURL; }
}
