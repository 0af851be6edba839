package apps.browser.chunk;

import apps.browser.CacheEntry;

import danger.ui.Bitmap;
import danger.ui.ImageCodec;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.DEBUG;

import java.io.IOException;

/**
 * Holds the decoded bitmap; the encoded bytes are decoded straight from the cache buffer.
 */
public class ImageDataChunk extends Chunk {
	static final int FIXED_LENGTH_DATA_SIZE = 0;

	Bitmap mBitmap;

	public ImageDataChunk(CacheEntry in) throws IOException  {
		super(in);
	} // constructor

	// maybe this should be in the base class?
	public int getTypeID() {
		return 0x80;
	}

    protected void parseFixedLengthData(CacheEntry in) throws IOException {
	}

    protected void parseVariableLengthData(CacheEntry in) throws IOException {
        int len = getLength() - getHeaderSize();

        if ( len < 0 ) {
            throw new IOException("ImageDataChunk: len = "+len);
        }

		/* skip the data so we don't copy the image - saves memory, speeds up the decoding */
		int offset = in.getDataRead() + in.getDataOffset();
		in.skipBytes(len);
		byte[] data = in.getData();

		/* decode the image */
		try {
			// Lock the entry while its shared buffer is being decoded.
			synchronized (in) {
				/* Now, we should decode the images we get. */
				if (isPNG()) {
					mBitmap = ImageCodec.decodePNG(data, offset, len);
				} else if (isJPEG()) {
					mBitmap = ImageCodec.decodeJPEG(data, offset, len);
				}
			}
		} catch (Exception e) {
			// On failure mBitmap stays null, but parsing goes on because the bytes were already
			// skipped.
			DEBUG.p("### Image decode failed!");
			e.printStackTrace();
		}
	} // parse

	public int getFixedLengthDataSize() {
		return FIXED_LENGTH_DATA_SIZE;
	}

	public void paint(Pen pen, Rect visibleRect, int x, int y) {
		try {
			pen.drawBitmap(x, y, mBitmap);
		} catch (java.lang.Exception e) {}
	}

	boolean isPNG() {
		// Bit 0x40 picks the codec: clear means PNG, set means JPEG, so exactly one is true.
		return (mFlags & 0x40) == 0;
	}

	boolean isJPEG() {
		return (mFlags & 0x40) != 0;
	}

	int getBitDepth() {
		return mFlags & 0x30;
	}

} // class ImageDataChunk
