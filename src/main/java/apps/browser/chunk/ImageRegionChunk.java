/*
 * Holds one area of a client-side image map: a link sub-chunk and a shape sub-chunk (circle,
 * rectangle or polygon). Bounds, focus search and selection drawing are passed to the shape, and
 * confirm events to the link. The parent ImageChunk calls normalize right after parsing this
 * chunk, so the shape must already be present by then.
 */
package apps.browser.chunk;

import apps.browser.BrowserEvent;
import apps.browser.CacheEntry;
import apps.browser.SetFocusInfo;

import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.DEBUG;

import java.io.IOException;

public class ImageRegionChunk extends Chunk {
	static final int FIXED_LENGTH_DATA_SIZE = 8;

	/**
	 * Shape type codes recognised only inside a region.
	 */
	static final short TCDE_C_EUCL_CIRCLE = 0x80;
	static final short TCDE_C_EUCL_RECT = 0x81;
	static final short TCDE_C_EUCL_POLYGON = 0x82;

    private LinkChunk mLinkChunk;
    private EuclideanChunk mEuclideanChunk;

	public ImageRegionChunk(CacheEntry in) throws IOException {
		super(in);
	} // constructor

	public int getTypeID() {
		return 0x84;
	}

	/**
	 * Reads the URL from the link sub-chunk, so one must have been parsed.
	 */
	public String getURL() {
		return mLinkChunk.getURL();
	}

    protected void parseFixedLengthData(CacheEntry in) throws IOException {
    }

	public int getFixedLengthDataSize() {
		return FIXED_LENGTH_DATA_SIZE;
	}

    /**
     * Returns null for anything but the three shape codes, which makes the parser skip the chunk
     * as a GenericChunk.
     */
    public Chunk getContextSensitiveChunk(int type, CacheEntry in)
			throws IOException {
		switch (type & 0xFF) {
			case TCDE_C_EUCL_CIRCLE:
				return new EuclideanCircleChunk(in);
			case TCDE_C_EUCL_RECT:
				return new EuclideanRectangleChunk(in);
			case TCDE_C_EUCL_POLYGON:
				return new EuclideanPolygonChunk(in);
		}
		return null;
	}

	/**
	 * Same sub-chunk loop as in ImageChunk: leftovers under 4 bytes are dropped, global types are
	 * tried before shape types, and unknown types are skipped by their length.
	 */
	protected void parseVariableLengthData(CacheEntry in) throws IOException {
        int remainingBytes = getLength() - getHeaderSize();
        while (remainingBytes > 0) {
            if (remainingBytes<4) {
                /* puke the rest of the header! */
                for (int i=0; i<remainingBytes; i++) {
                    in.readByte();
                };
                remainingBytes = 0;
                DEBUG.p("ImageRegionChunk.parse: HEADER TOO SMALL!");
                break;
            }

            short type = (short) ((short) in.readByte() & 0x00FF );

            Chunk subChunk = Chunk.getGlobalChunk(type, in);
            if (subChunk == null)
                subChunk = getContextSensitiveChunk(type, in);
            if (subChunk != null) {
                // Subtracted before the class test, so a recognised chunk of any other class is
                // consumed and ignored; a later link or shape replaces an earlier one.
                remainingBytes -= subChunk.getLength();
                if (subChunk instanceof LinkChunk) {
                    mLinkChunk = (LinkChunk)subChunk;
                    mLinkChunk.setParentChunk(this);
                } else if (subChunk instanceof EuclideanRectangleChunk ||
                           subChunk instanceof EuclideanCircleChunk ||
                           subChunk instanceof EuclideanPolygonChunk) {
                    mEuclideanChunk = (EuclideanChunk)subChunk;
                    mEuclideanChunk.setParentChunk(this);
                }
            } else {
                DEBUG.p("ImageRegionChunk: found unknown chunk");
                remainingBytes -= new GenericChunk(in).getLength();
            }
        }
    }

	/**
	 * Bounds come from the shape sub-chunk, since this chunk stores no box of its own.
	 */
	public int getLeft() {
		return mEuclideanChunk.getLeft();
	}
	public int getRight() {
		return mEuclideanChunk.getRight();
	}
	public int getTop() {
		return mEuclideanChunk.getTop();
	}
	public int getBottom() {
		return mEuclideanChunk.getBottom();
	}

	public Chunk findNextFocus(SetFocusInfo focusInfo, int xoffset, int yoffset) {
		return mEuclideanChunk.findNextFocus(focusInfo, xoffset, yoffset);
	}

	/**
	 * Always null, because a region has no children to pass focus to.
	 */
	public Chunk updateFocus(SetFocusInfo focusInfo, int x,int y) {
		/* ImageRegionChunk shouldn't have a child! */
		return null;
	}

    /**
     * Draws nothing: the parent ImageChunk paints the image, and a region only shows through
     * drawSelection.
     */
    public void paint(Pen pen, Rect visibleRect, int xoffset, int yoffset) { }

	public void drawSelection(Pen pen, int xoffset, int yoffset) {
		mEuclideanChunk.drawSelection(pen, xoffset, yoffset);
	}

	/**
	 * Confirm events go to the link sub-chunk; without one the result is false.
	 */
	public boolean handleEvent(BrowserEvent be) {
		boolean result = false;

		// pointer released, or key down with a carriage return / line feed
		if ( (be.mEventType == 3)
			|| (be.mEventType == 2
				&& (be.mChar == '\r'
					|| be.mChar == '\n'))) {
			ImageChunk parent = (ImageChunk) mParent;
			if (mLinkChunk != null)
				result = mLinkChunk.handleEvent(be);
		}
		return result;
	}

	/**
	 * Always focusable, unlike the parent image, which refuses focus once it has region children.
	 */
	public boolean acceptFocus() {
		return true;
	} // acceptFocus

	/**
	 * Arguments are displayed width, original width, displayed height and original height, in the
	 * order ImageChunk passes them.
	 */
	void normalize(int width, int originalWidth, int height, int originalHeight) {
		mEuclideanChunk.normalize(width, originalWidth, height, originalHeight);
	} // normalize

} // ImageRegionChunk
