package apps.im;

import danger.ui.Bitmap;

/** One smiley found in a text by IM.FindNextSmiley: where it starts, how long it is, its bitmap. */
public class SmileyInfo
{
	public Bitmap mBitmap;		// one of IM.mSmileys, null when none
	public int mStartIndex;		// -1 when none was found
	public int mLength;
}
