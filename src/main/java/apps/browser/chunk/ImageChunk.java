/*
 * Parses one image element of a page from its cache entry and serves it for painting, focus and
 * input. The fixed part gives the image's box in page coordinates and the image's original size.
 * The variable part is a run of sub-chunks: the last plain link is kept in mLink, the image data
 * in mImageData, and every region chunk is appended to the child list and scaled to the displayed
 * box. When region children exist, the image refuses focus and focus search goes to the base
 * class; otherwise only a direct link makes it focusable, and a confirm event is passed to mLink.
 */
package apps.browser.chunk;

import apps.browser.BrowserEvent;
import apps.browser.CacheEntry;
import apps.browser.SetFocusInfo;

import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.DEBUG;

import java.io.IOException;

public class ImageChunk extends Chunk {
	/**
	 * Six unsigned shorts of two bytes each are read in parseFixedLengthData, so 6 × 2 = 12.
	 */
	static final int FIXED_LENGTH_DATA_SIZE = 12;

	/**
	 * Sub-chunk type codes that only mean something inside an image; getContextSensitiveChunk
	 * matches them against the low byte of the type.
	 */
	static final short TCDE_C_IMG_DATA = 0x80;
	static final short TCDE_C_IMG_FULLLINK = 0x81;
	static final short TCDE_C_IMG_SCREENLINK = 0x82;
	static final short TCDE_C_IMG_REGION = 0x84;

	/**
	 * Image box in page coordinates, shifted by the caller's xoffset and yoffset before drawing or
	 * hit tests; right - left and bottom - top are the displayed size.
	 */
	int left;
	int top;
	int right;
	int bottom;

	/* width and height of entire image (maybe this should be in ImageDataChunk?) */
	int originalHeight;
	int originalWidth;

	/**
	 * Last plain link sub-chunk parsed; it stays null when none arrives, and then handleEvent
	 * returns false.
	 */
	LinkChunk mLink;
	ImageDataChunk mImageData;

	/**
	 * Possible values of flag bits 4 and 5, as returned by getImageLinkType.
	 */
	static final int kNoLink = 0;
	static final int kImageLink = 1;
	static final int kServerSideImageMap = 2;
	static final int kClientSideImageMap = 3;

	public ImageChunk(CacheEntry in) throws IOException {
		super(in);
	} // constructor

	public int getTypeID() {
		return 0x83;
	}

	/**
	 * Masks flag bits 4-5 and shifts them down; for flags 0x25, 0x20 >> 4 gives 2, a server-side
	 * image map.
	 */
	int getImageLinkType() {
		return (mFlags & 0x30) >> 4;
	}


	/**
	 * True for a plain image link and for a server-side map; a client-side map gets its links from
	 * its region children instead.
	 */
	private boolean hasLink() {
		int linkType = getImageLinkType();
		if (linkType == kNoLink || linkType == kClientSideImageMap)
			return false;
		return true;
	}

    /**
     * Reads in stream order: left, top, right, bottom, then original width and height, all as
     * unsigned 16-bit values, so each lies in 0..65535.
     */
    protected void parseFixedLengthData(CacheEntry in) throws IOException {
		left = in.readUnsignedShort();
		top = in.readUnsignedShort();
		right = in.readUnsignedShort();
		bottom = in.readUnsignedShort();
		originalWidth = in.readUnsignedShort();
		originalHeight = in.readUnsignedShort();
	} // parseFixedLengthData

	public int getFixedLengthDataSize() {
		return FIXED_LENGTH_DATA_SIZE;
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

	public int getOriginalHeight() {
		return originalHeight;
	}

	public int getOriginalWidth() {
		return originalWidth;
	}

    /**
     * Called for type codes that Chunk.getGlobalChunk did not recognise; any code outside the four
     * image sub-chunk types returns null, which makes the caller skip that chunk.
     */
    public Chunk getContextSensitiveChunk(int type, CacheEntry in)
			throws IOException {
		switch (type & 0xFF) {
			case TCDE_C_IMG_DATA:
				return new ImageDataChunk(in);
			case TCDE_C_IMG_FULLLINK:
				return new FullSizeLinkChunk(in);
			case TCDE_C_IMG_SCREENLINK:
				return new ScreenSizeLinkChunk(in);
			case TCDE_C_IMG_REGION:
				return new ImageRegionChunk(in);
		}
		DEBUG.p("ImageChunk.getContextSensitiveChunk(): type("+type+") unknown, returns NULL!!!");
		return null;
	}

	protected void parseVariableLengthData(CacheEntry in) throws IOException {
        // Bytes left after this chunk's own header; the getLength() of each sub-chunk is
        // subtracted as it is consumed.
        int remainingBytes = getLength() - getHeaderSize();
        Chunk currentChild = null;
        // Walks to the tail of any existing child list, so new region chunks are appended after
        // children already there instead of replacing them.
        if (mFirstChild != null) {
            currentChild = mFirstChild;
            while (currentChild.mNext != null)
               currentChild = currentChild.mNext;
        }
        while (remainingBytes > 0) {
            // Fewer than 4 bytes cannot hold a sub-chunk header (type byte, flags byte and
            // two-byte length), so the remainder is read and dropped to keep the stream aligned
            // for the next chunk.
            if (remainingBytes<4) {
                /* puke the rest of the header! */
                for (int i=0; i<remainingBytes; i++) {
                    in.readByte();
                };
                remainingBytes = 0;
                break;
            }

            // Masking the byte makes codes 0x80 and above come out as 128..255 instead of
            // negative.
            short type = (short) ((short) in.readByte() & 0x00FF );

            Chunk subChunk = Chunk.getGlobalChunk(type, in);
            if (subChunk == null)
                subChunk = getContextSensitiveChunk(type, in);

            if (subChunk != null) {
                // Tested before the LinkChunk branch, so these chunks never end up in mLink; their
                // bytes still count against remainingBytes below.
                if (subChunk instanceof FullSizeLinkChunk ||
                    subChunk instanceof ScreenSizeLinkChunk) {
                    // ignore in favor of the client-side image map link
                }
                else if (subChunk instanceof LinkChunk) {
                    // A later link chunk overwrites an earlier one.
                    mLink = (LinkChunk)subChunk;
                    mLink.setParentChunk(this);
                }
                else if (subChunk instanceof ImageDataChunk) {
                    mImageData = (ImageDataChunk)subChunk;
                    mImageData.setParentChunk(this);
                }
                else if (subChunk instanceof ImageRegionChunk) {
                    // add to children
                    if (mFirstChild == null)
                        mFirstChild = subChunk;
                    else
                        currentChild.mNext = subChunk;
                    // currentChild always points at the tail of the list, so the next region is
                    // linked after this one.
                    currentChild = subChunk;
                    // After linking, the region is scaled from the original image size to the
                    // displayed box; for example, left 10, right 110 and originalWidth 200 pass a
                    // width of 100 against 200.
                    subChunk.setParentChunk(this);
                    ((ImageRegionChunk)subChunk).normalize(right - left, originalWidth, bottom - top, originalHeight);
                }
                // The whole sub-chunk length, header included, counts against the bytes remaining.
                remainingBytes -= subChunk.getLength();
            } else {
                DEBUG.p("ImageChunk.parseVarLenData: find unknown chunk");
                // An unrecognised type is still parsed as a GenericChunk, so that its length can
                // be consumed and subtracted.
                remainingBytes -= new GenericChunk(in).getLength();
            }
        }
	} // parseVariableLengthData


    /**
     * Shifts the chunk-local box by the offsets and tests it against the visible rectangle.
     */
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
	 * In a forward search the image is out of range when its top lies below yBound; in a backward
	 * search, when its bottom lies above it. For example, yoffset 100, top 50 and yBound 120 give
	 * 150 > 120, so a forward search reports it as not visible.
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
	 * Without region children the image never returns itself as a focus target; it only ends a
	 * forward search once its top is past yBound.
	 */
	public Chunk findNextFocus(SetFocusInfo focusInfo, int xoffset, int yoffset) {
		// don't even start searching if the hit region is off screen.
		// (This will take care of the case where this chunk has
		// several areas.  ie: client-side image map)
		if (mFirstChild != null)
			return super.findNextFocus(focusInfo, xoffset, yoffset);

		if (focusInfo.mForward) {
			if (!isVisible(xoffset, yoffset, focusInfo.mForward, focusInfo.yBound))
				focusInfo.mStopSearch = true;
		}
		return null;
	}

	/**
	 * Frames the whole image box, using colour 30 of the browser view's style for the outer lines
	 * and 0xFFFFFF for the inner one.
	 */
	public void drawSelection(Pen pen, int xoffset, int yoffset) {
		drawSelection(pen,
					  xoffset + left,
					  yoffset + top,
					  xoffset + right,
					  yoffset + bottom,
					  Chunk.browserView.getStyle().getColor(30),
					  0xFFFFFF);
	}

	/**
	 * Takes absolute coordinates and keeps the frame inside the view: the box is clamped by a
	 * 3-pixel margin on the left, top and right, while bottom is left unclamped.
	 */
	static void drawSelection(Pen pen, int left, int top, int right, int bottom,
								int color1, int color2) {
		int margin = 3;

		int kLeftMargin = margin;
		int kRightMargin = Chunk.browserView.getWidth() - margin;
		int kTopMargin = margin;

		// Example with a view 240 wide: left 0 becomes 3, and right 1024 is first decremented to
		// 1023 and then clamped to 237.
		if (left < kLeftMargin) left = kLeftMargin;
		if (top < kTopMargin) top = kTopMargin;
		--right;  // in this case, right == 1024 means "(0..1023) or whatever"
		if (right > kRightMargin) right = kRightMargin;

		// A 2-pixel rectangle in color2 is drawn first, then two 1-pixel rectangles in color1, one
		// stretched 3 pixels vertically and one 3 pixels horizontally, so color1 traces around the
		// inner line.
		pen.setColor(color2);
		pen.setSize(2, 2);
		pen.drawRect(left - 1, top - 1, right - 1, bottom);
		pen.setColor(color1);
		pen.setSize(1, 1);
		pen.drawRect(left - 2, top - 3, right + 2, bottom + 3);
		pen.drawRect(left - 3, top - 2, right + 3, bottom + 2);

	}

    /**
     * Paints only the image data, with its top-left at the shifted box corner; region children
     * draw nothing here.
     */
    public void paint(Pen pen, Rect visibleRect, int xoffset, int yoffset) {
		if (!isVisible(xoffset, yoffset, visibleRect))
			return;
		final int l = xoffset + left;
		final int t = yoffset + top;
		// With no image data sub-chunk nothing is painted, but the box still takes part in the
		// visibility check above.
		if (mImageData != null) {
			mImageData.paint(pen, visibleRect, l, t);
		}
	}

	public boolean handleEvent(BrowserEvent be) {
		boolean result = false;

		// pointer released, or key down with a carriage return / line feed
		if ((be.mEventType == 3)
			|| (be.mEventType == 2
				&& (be.mChar == '\r'
					|| be.mChar == '\n'))) {
				// The event is passed on only when a link sub-chunk was parsed; otherwise the
				// result stays false.
				if (mLink != null)
					result = mLink.handleEvent(be);
		}
		return result;
	}

	/**
	 * An image with region children refuses focus, while its regions return true from their own
	 * acceptFocus; without children it is focusable only for a plain link or a server-side map.
	 */
	public boolean acceptFocus() {
		if (mFirstChild != null)
			return false;
		if (hasLink())
			return true;
		return false;
	} // acceptFocus
} // class ImageChunk
