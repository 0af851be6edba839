/*
 * Holds a hyperlink whose variable part is a sequence of streams, each tagged by one byte: ALT
 * streams are skipped, and NAME streams are decoded into the URL bytes. On a pointer release or
 * Enter key, it checks that the parent's window box overlaps the browse window vertically, then
 * hands the URL to the browser through sendEvent.
 */
package apps.browser.chunk;

import apps.browser.Browser;
import apps.browser.BrowserEvent;
import apps.browser.BrowserView;
import apps.browser.CacheEntry;

import java.io.IOException;

public class LinkChunk extends Chunk{
    static final int FIXED_LENGTH_DATA_SIZE = 0;

    public LinkChunk(CacheEntry in) throws IOException{
        super(in);
    }

    public int getTypeID(){
        return 8;
    }

    public String getURL(){
        // Decodes with the platform default charset; a NAME stream must have been parsed first.
        return new String(mURLBytes);
    }

    protected void parseFixedLengthData(CacheEntry entry) throws IOException{
    }

    public int getFixedLengthDataSize(){
        return FIXED_LENGTH_DATA_SIZE;
    }

    /**
     * Any tag other than ALT or NAME throws IOException, which ends the parse of this chunk.
     */
    protected void parseVariableLengthData(CacheEntry entry) throws IOException{
        int remainingBytes = getLength() - getHeaderSize();
        while(remainingBytes > 0){
            // Fewer than 4 bytes cannot hold a stream header, so they are consumed and parsing
            // stops.
            if (remainingBytes<4){
                /* eat the rest of the header! */
                for (int i=0; i<remainingBytes; i++){
                    entry.readByte();
                }
                remainingBytes = 0;
                return;
            }
            boolean link = false;
            switch ((short)(entry.readByte() & 0xFF)){
                case TCDE_C_LINK_ALT:
                    link = false;
                    break;
                case TCDE_C_LINK_NAME:
                    link = true;
                    break;
                default:
                    throw new IOException();
            }
            remainingBytes -= readStream(entry,link);
        }
    }

    /**
     * Parses one stream header (flags byte with the pad count in its low nibble, 16-bit length
     * with a 0xFFFF escape to a 32-bit length, then the pad bytes) and returns the total length
     * including the header. Example: 2 pad bytes and a total of 20 give a 6-byte header and 14
     * bytes of string.
     */
    private final int readStream(CacheEntry entry, boolean isLink) throws IOException{
        int totalLength = 0;
        int numPadBytes = entry.readByte() & 0x000F;
        int headerSize = 4 + numPadBytes;

        totalLength = entry.readUnsignedShort();
        if ( totalLength >= 0xFFFF ) {
            totalLength = entry.readInt();
            headerSize += 4;
        }
        entry.skipBytes(numPadBytes);

        int length = totalLength - headerSize;
        if ( isLink ) {
            // Converts the parsed string to bytes with the platform default charset; a later NAME
            // stream replaces the earlier URL.
            mURLBytes = TextStringUtil.parseString(entry, length ).getBytes();
        } else {
            /* skip TCDE_C_LINK_ALT stream */
            if ( length > 0 ) {
                entry.skipBytes(length);
            }
        }
        return totalLength;
    }

    public boolean handleEvent(BrowserEvent be){
        // pointer released, or key down with a carriage return / line feed
        if ( ( be.mEventType == 3 ) || 
             ( be.mEventType == 2 &&
               ( be.mChar == '\r' || be.mChar == '\n' ) ) ){ {
            
                BrowserView view = Browser.mMe.GetBrowseWindow().GetView();

                // Fills the working rectangle with the parent's bounding box in window
                // coordinates.
                mParent.getWindowCoordBoundingBox(sWorkingRect);
                // ignore the link if its parent is scrolled out of the window
                if(sWorkingRect.bottom < 0) return false;
                // The link is ignored when the box lies wholly below the window, just as when it
                // lies wholly above.
                if(sWorkingRect.top > view.GetWindowHeight()) return false;
				// Returns true only when a URL was parsed and sent; otherwise control falls
				// through to false.
				if (mURLBytes != null) {
					Browser.mMe.sendEvent(1, 0, (int) 0, getURL());
					return true;
				}
            }
        }
        return false;
    }


    // attributes
    private byte[] mURLBytes;

    // constants
    public static final short TCDE_C_LINK_ALT	= 0x80;
    public static final short TCDE_C_LINK_NAME  = 0x81;

} // public class LinkChunk extends Chunk
