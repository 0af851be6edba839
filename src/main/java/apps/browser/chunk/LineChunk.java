/*
 * Draws a line or box given by a bounding box in page coordinates: depending on flag bits, it
 * paints a rectangle outline or one of the two diagonals of the box. It never returns itself as a
 * focus target; in a forward search it only sets mStopSearch.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;
import apps.browser.SetFocusInfo;

import danger.ui.Pen;
import danger.ui.Rect;

import java.io.IOException;

public class LineChunk extends Chunk {
    /**
     * Four unsigned shorts, read in the order left, top, right, bottom.
     */
    static final int FIXED_LENGTH_DATA_SIZE = 8;

    private int left,right,top,bottom;

    public LineChunk(CacheEntry in) throws IOException {
        super(in);
    }

    public int getTypeID() {
        return 0x82;
    }

    public int getLeft() {
        return left;
    }
    public int getRight() {
        return right;
    }
    public int getTop() {
        return top;
    }
    public int getBottom() {
        return bottom;
    }

    protected void parseFixedLengthData(CacheEntry in) throws IOException {
        left = in.readUnsignedShort();
        top = in.readUnsignedShort();
        right = in.readUnsignedShort();
        bottom = in.readUnsignedShort();
    }

    public int getFixedLengthDataSize() {
        return FIXED_LENGTH_DATA_SIZE;
    }

    /**
     * All coordinates are shifted by the offsets before the visibility test, so nothing is drawn
     * for a line outside the visible rectangle.
     */
    public void paint(Pen pen, Rect visibleRect, int xoffset, int yoffset) {
        final int l = xoffset + left;
        final int t = yoffset + top;
        final int r = xoffset + right;
        final int b = yoffset + bottom;
        if (!visibleRect.intersects(l, t, r, b)) {
            return;
        }
        pen.setColor(0x00000000);
        // Bit 0x10 is tested first, so flags with both 0x10 and 0x20 set, such as 0x30, draw a
        // rectangle, not a diagonal.
        if ((getFlags() & 0x10) == 0x10) {
            /* rectangle */
            pen.drawRect(l, t, r, b);
        } else if ((getFlags() & 0x20) == 0x20) {
            /* top-left to bottom-right */
            pen.drawLine(l, t, r, b);
        } else {
            /* bottom-left to top-right */
            pen.drawLine(l, b, r, t);
        }
	}

	protected boolean isVisible(int xoffset, int yoffset, Rect visibleRect) {
		if (!visibleRect.intersects(
			xoffset + left,
			yoffset + top,
			xoffset + right,
			yoffset + bottom)) {
			return false;
		}
		return true;
	}

	/**
	 * A forward search treats the line as out of range once its top is below yBound, a backward
	 * search once its bottom is above it.
	 */
	protected boolean isVisible(int xoffset, int yoffset, boolean forward, int yBound) {
		if (forward) {
			if ( (yoffset + top) > yBound)
				return false;
		} else {
			if ((yoffset + bottom) < yBound)
				return false;
		}
		return true;
	}


	/**
	 * Never returns a focus target; in a forward search it sets mStopSearch once the line lies
	 * beyond yBound.
	 */
	public Chunk findNextFocus(SetFocusInfo focusInfo, int xoffset, int yoffset) {
		if (focusInfo.mForward) {
			if (!isVisible(xoffset, yoffset, focusInfo.mForward, focusInfo.yBound))
				focusInfo.mStopSearch = true;
		}
		return null;
	}
	public Chunk updateFocus(SetFocusInfo focusInfo, int x,int y) {
		return null;
	}

}
