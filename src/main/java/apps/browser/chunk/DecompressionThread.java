/*
 * Runs CompressionChunk.decompress on its own thread named "Browser:Decompression", filling the
 * output CacheEntry from the input one.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

class DecompressionThread extends Thread
{
	CompressionChunk mChunk;
	CacheEntry mInputBuffer;
	CacheEntry mOutputBuffer;

	DecompressionThread( CompressionChunk chunk, CacheEntry in, CacheEntry out) {
		super("Browser:Decompression");
		mChunk = chunk;
		mInputBuffer = in;
		mOutputBuffer = out;
	}

	public void run() {
		mChunk.decompress( mInputBuffer, mOutputBuffer);
	}

}
