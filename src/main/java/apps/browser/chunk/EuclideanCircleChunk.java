/*
 * A circular region chunk: its fixed data gives a centre and a radius, stored as the bounding
 * square and painted as a framed oval.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import danger.ui.Pen;
import danger.ui.Rect;

import java.io.IOException;

/**
 * {@code Chunk} which represents a circle.  
 */
public class EuclideanCircleChunk extends EuclideanChunk
{
	static final int FIXED_LENGTH_DATA_SIZE = 8;
	
	public EuclideanCircleChunk(CacheEntry in) throws IOException
	{
		super(in);
	}
	
	public int getTypeID()
	{
		return 128;
	}
	
    /**
     * Reads three unsigned shorts: x, y and radius. For example 40, 30 and 10 give left 30, top
     * 20, right 50 and bottom 40.
     */
    protected void parseFixedLengthData(CacheEntry in) throws IOException
{
	int x = in.readUnsignedShort();
	int y = in.readUnsignedShort();
	int radius = in.readUnsignedShort();

	this.left=x-radius;
	this.top=y-radius;
	this.right=x+radius;
	this.bottom=y+radius;

}
	
	public int getFixedLengthDataSize()
	{
	return FIXED_LENGTH_DATA_SIZE;
	}

	public void paint(Pen pen, Rect rect,int x, int y)
	{
        int minx = left + x;
		int miny = top + y;
		int maxx = right + x;
		int maxy = bottom + y;

		// draw a black version one pixel outside
		// the edges to make image stand out
		pen.setColor(0);
		pen.drawOval(minx-1, miny-1, maxx+1, maxy+1);
		// The white oval is drawn second, so it sits inside the black one.
		pen.setColor(16777215);
		pen.drawOval(minx, miny, maxx, maxy);
	}
}
