package apps.email;

import danger.ui.Bitmap;
import danger.ui.Pen;
import danger.ui.View;

import java.io.IOException;

//
// A View that displays an image.  The image is supplied
// as a byte[] of PNG or JPEG image data and decoded lazily.
//

class LazyImageView extends View
{
    @Override
    public void paint(Pen p)
    {
	if (mBitmap == null)
	    makeBitmap();

	if (mBitmap != null)
	{
	    if (mBitmap.canDrawInverted())
		p.drawBitmap(0,0, mBitmap, mInvertBitmap);
	    else
		p.drawBitmap(0, 0, mBitmap);
	}
    }


    void makeBitmap()
    {
	Bitmap full = null;
	try { full = Bitmap.newFromEncodedData(mBytes); }
	catch (IOException e) { e.printStackTrace(); }

	// Failure keeps mBytes and leaves mBitmap null, so each paint retries the decode.
	if (full == null)
	{
	    System.err.println("bitmap decode failed");
	    return;
	}

	if (full.getWidth() <= mWidth)
	{
	    mBitmap = full;
	    mBytes = null;
	    return;
	}

	int w = mWidth;
	// Multiplying before dividing keeps precision, e.g. 800x600 at width 200 gives height 150.
	int h = full.getHeight()*mWidth/full.getWidth();
	if (h < 1) h = 1;
	Bitmap scaled = new Bitmap(w,h);
	scaled.copyScaled(full);
	mBitmap = scaled;
	mBytes = null;
    }


    static // package
    void imageSize(byte[] b, int[] dim)
    {
	dim[0] = -1;
	dim[1] = -1;

	// Length over 24 keeps index 23 in range; width and height follow the 8-byte signature and
	// 8-byte chunk header.
	if (b.length > 24
	    && b[0] == (byte)137 && b[1] == 80 && b[2] == 78 && b[3] == 71)
	{
	    // PNG
	    // The IHDR chunk header is 8 bytes.
	    // IHDR data:
	    //   width 4 bytes
	    //   height 4 bytes
	    dim[0] = (((int)b[16]&255)<<24) | (((int)b[17]&255)<<16)
		| (((int)b[18]&255)<<8) | ((int)b[19]&255);
	    dim[1] = (((int)b[20]&255)<<24) | (((int)b[21]&255)<<16)
		| (((int)b[22]&255)<<8) | ((int)b[23]&255);
	    return;
	}

	if (b.length < 2)
	    return;
	if (b[0] != (byte)255)
	    return;
	if (b[1] != (byte)216)
	    return;

	// JPEG
	int i=2;
	int lim=b.length;
	while (i < lim)
	{
	    // Skip to start of segment
	    while (i < lim && b[i] != (byte)255)
		++i;

	    // Skip to header byte.  Should be zero iterations
	    // because the encoders aren't supposed to write
	    // duplicate 0xFF's that don't mark anything,
	    // but we need to be able to read such files
	    // anyway, in case someone manually manipulated
	    // the data.
	    while (i < lim && b[i] == (byte)255)
		++i;

	    if (i >= lim) break; // corrupt?
	    byte h = b[i++];
	    if (i+1 >= lim) break; // corrupt?

	    // Extract size of this segment
	    int len = (((int)b[i++]&255)<<8) | ((int)b[i++]&255);
	    if (len <= 2) break; // invalid? corrupt?

	    // As signed bytes, -64 to -49 are markers 0xC0 through 0xCF.
	    // 0xC4, 0xC8 and 0xCC (-60, -56, -52) are not frame headers.
	    if (h >= -64 && h <= -49 && h != -60 && h != -56 && h != -52)
	    {
		// This is a header segment containing
		// frame parameters, which includes the
		// image size.  The first such segment
		// found is used.
		if (i+4 < lim)
		{
		    // After the two length bytes comes one precision byte, then height before width, each
		    // two bytes big-endian.
		    dim[1] = ((int)b[i+1]&255)*256 + ((int)b[i+2]&255);
		    dim[0] = ((int)b[i+3]&255)*256 + ((int)b[i+4]&255);
		    return;
		}
	    }

	    // The length counts its own two bytes, which have already been read.
	    i += len-2;
	}
    }


    private void initialize()
    {
	mBitmap = null;
	mInvertBitmap = false;
    }


    public LazyImageView(byte[] b, int w)
    {
	initialize();
	int[] dim = new int[2];

	mBytes = b;
	mWidth = w;

	imageSize(b, dim);

	if (dim[0] >= 0 && dim[1] >= 0)
	{
	    if (dim[0] <= w)
	    {
		setSize(dim[0], dim[1]);
		return;
	    }

	    // Same scaling as makeBitmap, so the preset size matches the later decoded bitmap.
	    int h = dim[1]*w/dim[0];
	    if (h < 1) h = 1;
	    setSize(w, h);
	    return;
	}

	// Note: the above code is just an optimization; this is
	// the essential line.
	makeBitmap();

	if (mBitmap != null)
	    setSize(mBitmap.getWidth(), mBitmap.getHeight());
    }


    byte[] mBytes;
    Bitmap mBitmap;
    public boolean mInvertBitmap;
    int mWidth; // We scale large images to fit this width
}
