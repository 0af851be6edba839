/*
 * A LinkChunk that differs only in reporting type id 129.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

public class FullSizeLinkChunk extends LinkChunk
{
    public FullSizeLinkChunk(CacheEntry in) throws IOException
    {
        super(in);
    }

    public int getTypeID() { return 129; }
}
