package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

/**
 * Marker chunk whose contents come from a separate cache entry; the parser
 * attaches the chunks parsed from that entry as its children.
 */

public class ReferenceChunk extends LayoutChunk
{
	
	public ReferenceChunk(CacheEntry in)
		throws IOException
	{
		super(in);
	}
	
	
	/**
	 * TcdeParser finds reference chunks by class, not by this ID.
	 */
	public int getTypeID()
	{
		return(10);
	}

}
