/*
 * Link chunk parsed exactly as its parent class, reporting type ID 130.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

public class ScreenSizeLinkChunk extends LinkChunk
{
	public ScreenSizeLinkChunk(CacheEntry in)
		throws IOException
	{
		super(in);
	}

	public int getTypeID()
	{
		return(130);
	}	
}
