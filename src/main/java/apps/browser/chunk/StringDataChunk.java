/*
 * Reads a text string from a chunk's variable-length data; there are no fixed-length fields, and
 * construction records the system font's ascent.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import danger.ui.Font;

import java.io.IOException;

public class StringDataChunk extends Chunk
{
	static final int FIXED_LENGTH_DATA_SIZE = 0;
	
	private String mString;
	
	private Font mFont;
	int	mAscent;
	
	public StringDataChunk(CacheEntry in)
		throws IOException
	{
		super(in);
		
		mFont = Font.findSystemFont();
		mAscent = mFont.getAscent();		
	}

	public int getTypeID()
	{
		return(0);
	}

	public String getString()
	{
		return(mString);
	}

	public void setString(String newStr)
	{
		mString = newStr;
	}

	protected void parseFixedLengthData(CacheEntry in)
		throws IOException
	{	
	}
    
    protected void parseVariableLengthData(CacheEntry in)
        throws IOException
    {
		// Payload length is the chunk length minus its header; for example, length 12 with header
		// 4 gives 8 bytes.
		int len = getLength() - getHeaderSize();
		if (len > 0)
        {
			int offset = in.getDataRead() + in.getDataOffset();		
			byte[] data = in.getData();
			// Throws unless the buffer exists and the len-1 string bytes starting at the current
			// read position fit inside it.
			if (data == null || offset < 0 || offset > data.length || len - 1 > data.length - offset)
				throw new IOException("String chunk length exceeds available data");
			in.skipBytes(len);
			// The last payload byte is skipped but left out, so 8 payload bytes decode to a string
			// from 7 bytes.
			mString = new String(data, offset, len-1);		
        }
    }


	public int getFixedLengthDataSize()
	{
		return(FIXED_LENGTH_DATA_SIZE);
	}

}
