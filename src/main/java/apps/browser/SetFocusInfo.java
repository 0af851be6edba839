package apps.browser;

import apps.browser.chunk.Chunk;

/**
 * The state of a search for the next focusable chunk.
 */
public class SetFocusInfo {
	public boolean	mForward;
	public boolean	mStopSearch;
	public boolean	mUseFirstChild;
	public Chunk	mOldFocus;
	public Chunk	mNewFocus;
	public int		yBound;
	public int		y2Bound;
}
