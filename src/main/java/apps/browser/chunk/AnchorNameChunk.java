/*
 * Reads a chunk whose only distinguishing trait is the fixed type ID 128, with all parsing done by
 * StringDataChunk.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

public class AnchorNameChunk extends StringDataChunk {
    public int getTypeID() {
        return 128;
    }
    
    public AnchorNameChunk(CacheEntry in) throws IOException {
        super(in);
    }
}
