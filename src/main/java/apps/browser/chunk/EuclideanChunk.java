/*
 * Abstract base for region chunks that keep a bounding box in left, top, right and bottom,
 * relative to a drawing origin x, y given by callers. Subclasses fill the box while parsing, and
 * the visibility tests, focus search, selection drawing and normalize all read or rewrite these
 * fields.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;
import apps.browser.SetFocusInfo;

import danger.ui.Pen;
import danger.ui.Rect;

import java.io.IOException;

public abstract class EuclideanChunk extends Chunk
{

	protected int left, top, right, bottom;
	
	public EuclideanChunk(CacheEntry in) throws IOException
	{
		super(in);
	}
	public int getLeft() {return left;}
	public int getRight() {return right;}
	public int getTop() {return top;}
	public int getBottom() {return bottom;}

	protected boolean isVisible(int x, int y, Rect rect)
	{
        if (rect.intersects(x + left, y + top, x + right, y + bottom))
            return true;
        return false;
	}

    /**
     * Checks one horizontal bound only. Going forward, the chunk is hidden once its top edge is
     * below boundingboxtop; going back, once its bottom edge is above it. For example y=100,
     * top=30 and bound=120 give 130 > 120, so forward returns false.
     */
    protected boolean isVisible(int x, int y, boolean forward, int boundingboxtop)
        {
          if (forward) {
                if(y+top > boundingboxtop) {
                    return false;
                }
          }
          else {
                if (y+bottom < boundingboxtop) {
                    return false;
                }
          }
          return true;
        }


	/**
	 * Never returns a focus target; it only sets fi.mStopSearch when searching forward past
	 * fi.yBound.
	 */
	public Chunk findNextFocus(SetFocusInfo fi,int x,int y)
	{
		// If we are below screen bottom, there is no more focus
		if ( fi.mForward && ! this.isVisible(x, y, fi.mForward, fi.yBound)) {
			fi.mStopSearch = true;
        }

		return null;
	}



	public void drawSelection(Pen pen, int x, int y)
	{
		ImageChunk.drawSelection(pen, x + getLeft(), y + getTop(), x + getRight(), y + getBottom(), browserView.getStyle().getColor( 30), 16777215);
	}

	/**
	 * Scales the box from the original size to the natural size, then clips it to the size of the
	 * parent's parent chunk. For example left 50 and right 99, with natural width 200 and original
	 * 100, become 100 and 200. An exception while clipping keeps the scaled values.
	 */
	void normalize(int imageNaturalWidth, int originalWidth, int imageNaturalHeight, int originalHeight)
	{
		int curMaxWidth,curMaxHeight;
		// normalize scaling
		left = this.left * imageNaturalWidth / originalWidth;
		right = (this.right+1) * imageNaturalWidth / originalWidth;
		top = this.top * imageNaturalHeight / originalHeight;
		bottom = (this.bottom+1) * imageNaturalHeight / originalHeight;

		// clip
		try
		{
			// get the width and height of parent
			// while these maynot be exactly the number
			// of pixels, it is enough to keep us within range.
			Chunk parent_img = mParent.getParentChunk();


			curMaxWidth = parent_img.getRight()-parent_img.getLeft();
			curMaxHeight = parent_img.getBottom()-parent_img.getTop();


			if (this.left > curMaxWidth)
			{
				this.left = curMaxWidth;
			}

			if (this.right - this.left > curMaxWidth)
			{
				this.right = this.left + curMaxWidth;
			}

			if (this.top > curMaxHeight)
			{
				this.top = curMaxHeight;
			}

			if (this.bottom - this.top > curMaxHeight)
			{
				this.bottom = this.top + curMaxHeight;
			}
		}
		catch( Exception ex )
		{
		}
	}
}
