/*
 * A polygonal region chunk with no fixed data; its vertex list is reduced to a bounding box while
 * the variable data is read.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

/**
 * {@code Chunk} which represents polygonal regions.  
 */
public class EuclideanPolygonChunk extends EuclideanChunk
{
	static final int FIXED_LENGTH_DATA_SIZE = 0;
	
	public EuclideanPolygonChunk(CacheEntry in) throws IOException
	{
		super(in);
	}
	
	public int getTypeID()
	{
		return 130;
	}
	
	public int getFixedLengthDataSize()
	{
		return FIXED_LENGTH_DATA_SIZE;
	}
	
	protected void parseFixedLengthData(CacheEntry in) throws IOException
	{
		// has no fixed length data, ie all polygon parsing is done by parseVariableLengthData()
	}
	
	protected void parseVariableLengthData(CacheEntry in) throws IOException
	{
		short x,y; 
		int len = getLength() - getHeaderSize();
		
		// Left and top start at 0xFFFF, so the first vertex lowers them; right and bottom only
		// grow from their current values.
		left = 0xFFFF;
		top = 0xFFFF;
		
		while ( len > 0)
		{
			// A tail under 4 bytes cannot hold a vertex, so it is read and thrown away, which
			// leaves the stream at the chunk's end.
			if (len < 4)
			{
				for (int i = 0; i < len; i ++)
					in.readByte();
				len = 0;
				continue;
			}

			x = in.readShort();
			y = in.readShort();
			
			if ( x < left ) left = x;
			if ( x > right ) right = x;

			if ( y < top )	top = y;			
			if ( y > bottom ) bottom = y;
			
			len -= 4;
		}
	}
}
