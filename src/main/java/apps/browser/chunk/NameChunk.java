/*
 * Type 2 chunk that inherits all parsing from StringDataChunk and only adds its type ID.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

public class NameChunk extends StringDataChunk {
    public NameChunk(CacheEntry in) throws IOException{
        super(in);
    }

    public int getTypeID(){
        return 2;
    }
}// public class NameChunk extends StringDataChunk
