/*
 * Base for form controls: parses a control's variable-length body into name, value and caption
 * strings plus a linked list of child chunks, and routes submissions to the owning form.
 * readStream decodes the string items and calls the setters. Here those setters and the form-data
 * hooks do nothing, so a subclass keeps only what it overrides. submitForm needs getForm to find
 * the form, and on a truncated page it may post event 50 to the browser instead of submitting.
 */
package apps.browser.chunk;

import apps.browser.Browser;
import apps.browser.CacheEntry;
import apps.browser.FormData;
import apps.browser.Resources;

import danger.app.Event;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.DEBUG;

import java.io.IOException;

public abstract class FormSubChunk extends Chunk implements Resources
{
    /**
     * Token bytes that mark a string item rather than a child chunk in the body.
     */
    static final short TCDE_C_FORM_ITEMNAME    = 0x80;
    static final short TCDE_C_FORM_ITEMVALUE   = 0x81;
    static final short TCDE_C_FORM_ITEMCAPTION = 0x82;

    public FormSubChunk(CacheEntry in) throws IOException
    {
        super(in);
    }

    protected void parseVariableLengthData(CacheEntry in) throws IOException
    {
        int bytesLeft = 0;                  // number of bytes left to read
        Chunk currentChild = null;          // last child, for linking siblings
        short token;                        // tag or value type
        int token2 = 0;

        // Only the body after the header is parsed, and each item's full length, token byte
        // included, is subtracted as it is read.
        bytesLeft = getLength() - getHeaderSize();
        // Walks to the last existing child so that new children are appended instead of replacing
        // the list.
        if (mFirstChild != null)
        {
            currentChild = mFirstChild;

            while (currentChild.mNext != null)
                currentChild = currentChild.mNext;
        }

        while (bytesLeft > 0)
        {
            // Going to be trying to read at least 4 bytes...
            if (bytesLeft < 4)
            {
                for (int i=0; i < bytesLeft; i++) // Just consume what we got in the pipe
                    in.readByte();
                bytesLeft = 0;
                return;
            }

            // One unsigned byte selects the item kind, for example 0x81 for a value string.
            token = (short) (in.readByte() & 0xff);

            switch (token & 0xff)
            {
            case TCDE_C_FORM_ITEMNAME:
            case TCDE_C_FORM_ITEMVALUE:
            case TCDE_C_FORM_ITEMCAPTION:
                token2 = readStream(in, token);
                bytesLeft -= token2;
                break;

            default:

                Chunk subChunk = null;

                // A token with no chunk class here becomes a GenericChunk tagged with the token,
                // which skips its body.
                if ((subChunk = getContextSensitiveChunk(token, in)) == null)
                {
                    subChunk = new GenericChunk(in);
                    ((GenericChunk) subChunk).setTypeID(token);
                }

                if (subChunk != null)
                {
                    // Children are chained through mNext in stream order, and each one points back
                    // to this chunk as its parent.
                    bytesLeft -= subChunk.getLength();

                    if (mFirstChild == null)
                        mFirstChild = subChunk;
                    else
                        currentChild.mNext = subChunk;

                    currentChild = subChunk;
                    subChunk.setParentChunk(this);
                }
                break;
            }
        }
    }

    // read a string in from the DataInput stream
    // return the length of the string chunk
    private int readStream(CacheEntry in, short type) throws IOException
    {
        int len = 0;
        // The low four bits of flags give the pad-byte count; the 4 fixed header bytes are the
        // token, this flags byte and the two-byte length.
        int flags = in.readByte();
        int numPadBytes = flags & 0xf;
        int numHeaderBytes = 4 + numPadBytes;

        len = in.readUnsignedShort();

        // A 16-bit length of 0xffff means a 32-bit length follows, which adds 4 header bytes.
        if (len >= 0xffff)
        {
            len = in.readInt();
            numHeaderBytes += 4;
        }

        // Example: flags 0x02 and a length of 10 give a 6-byte header and 4 string bytes; a length
        // below the header size or beyond the body throws.
        if (len < numHeaderBytes || len > getLength() - getHeaderSize())
        {
            DEBUG.p("FormSubChunk.readStream(): bad string length");
            throw new IOException();
        }

        in.skipBytes(numPadBytes);

        String str = TextStringUtil.parseString(in, len - numHeaderBytes);

        switch (type & 0xff)
        {
        case TCDE_C_FORM_ITEMNAME:
            setName(str);
            break;

        // The value also becomes the default, which a subclass's reset copies back.
        case TCDE_C_FORM_ITEMVALUE:
            setValue(str);
            setDefaultValue(str);
            break;

        case TCDE_C_FORM_ITEMCAPTION:
            setCaption(str);
            break;

        default:
            DEBUG.p("FormSubChunk.readStream(): unknown type");
            throw new IOException();
        }

        // Returns the whole item length so the caller can deduct it from bytesLeft.
        return len;
    }

    /**
     * Defaults for controls that hold no such data: the getters return null and the setters drop
     * their input.
     */
    public String getName()                       { return null; }
    public void   setName(String in)              {}

    public String getValue()                      { return null; }
    public void   setValue(String in)             {}
    void          setDefaultValue(String in)      {}

    public String getCaption()                    { return null; }
    public void   setCaption(String in)           {}

    public FormSubmitNameValuePair getSubmitNameValuePair()
    {
        return null;
    }

    void reset() {}

    /**
     * Zero saved entries by default; a subclass that saves data returns how many entries its
     * saveFormData adds.
     */
    public int getRestorableControlCount()
    {
        return 0;
    }

    public void saveFormData(FormData formData) {}

    public void restoreFormData(FormData formData) 
        throws FormDataRestoreException
    {}

    public void paint(Pen in, Rect visbleRect, int x, int y) {}

    protected FormChunk getForm()
    { return null; }

    public void submitForm(FormSubChunk inSubmitControl)
    {
        // Passes false so that on a truncated page the form is still checked for completeness.
        submitForm(inSubmitControl, false);
    }

    public void submitForm(FormSubChunk inSubmitControl, boolean inHaveAllItsChildren)
    {
        FormChunk form = getForm();
        Browser browser = Browser.mMe;
        CacheEntry currentCacheEntry = browser.GetCurrentCacheEntry();
        // Whether the current page is truncated decides if a missing or partial form waits for the
        // page or triggers event 50.
        boolean truncated = currentCacheEntry.isTruncated();

        if (form == null)                   // form chunk not found.
        {
            DEBUG.p("SUBMIT FORM: form chunk not found!");
            if (!truncated)   // page still loading: submit once the form is available
            {
                DEBUG.p("  Defering form submission...");
                browser.GetBrowseWindow().SetPendingFormSubmission(inSubmitControl);
            }
            else 
            {
                // look for form in truncated file
                Event e = new Event(browser,
                                     50,
                                     0,
                                     0,
                                     inSubmitControl);
                browser.sendEvent(e);
            }
	    return;
        }

        // A caller passing true skips the hasAllItsChildren check; on a truncated page with an
        // incomplete form, event 50 with argument 1 is posted instead of submitting.
        if (truncated && !inHaveAllItsChildren)
	{
	    if (!form.hasAllItsChildren())
	    {
		Event e = new Event(browser,
				    50,
				    0,
				    1,
				    inSubmitControl);
		browser.sendEvent(e);
		return;
	    }
	    else DEBUG.p("SUBMITFORM: page truncated, but form is complete");
	}

        form.submit(inSubmitControl);
    }
}
