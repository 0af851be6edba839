/*
 * A rectangular region chunk: its eight bytes of fixed data hold left, top, right and bottom as
 * unsigned shorts.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

public class EuclideanRectangleChunk extends EuclideanChunk
{
	static final int FIXED_LENGTH_DATA_SIZE = 2+2+2+2; // left, top, right, bottom
	
	public EuclideanRectangleChunk(CacheEntry in) throws IOException
	{
		super(in);
		
	}
	
	public int getTypeID()
	{
		return 129;
	}
	
	protected void parseFixedLengthData(CacheEntry in) throws IOException
	{
		left = in.readUnsignedShort();
		top = in.readUnsignedShort();
		right = in.readUnsignedShort();
		bottom = in.readUnsignedShort();
        // A top below bottom is moved up; for example top 50 with bottom 20 becomes top 19.
        if (top > bottom) {
		top =  bottom-1; // keep top above bottom for invalid input
        }
	}
	
	public int getFixedLengthDataSize()
	{
		return FIXED_LENGTH_DATA_SIZE;
	}

}
