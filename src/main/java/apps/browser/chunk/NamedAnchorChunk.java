/*
 * Reads a named anchor: a fixed part holding its x and y position, then streams of which only the
 * anchor-name type 0x80 is allowed. The name is decoded into anchorName, and getLeft and getTop
 * expose the position.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

public class NamedAnchorChunk extends Chunk{

    /**
     * Two unsigned shorts, x then y.
     */
    static final int FIXED_LENGTH_DATA_SIZE = 4;

    public NamedAnchorChunk(CacheEntry in) throws IOException{
        super(in);
    }

    public String getAnchorName(){
    	return anchorName;
    }

    public int getTypeID(){
        return 0x09;
    }   //getTypeID

    public int getLeft(){
        return xOffset;
    }   // getXOffset

    public int getTop(){
        return yOffset;
    }   // getYOffset

    protected void parseFixedLengthData(CacheEntry in) throws IOException{
        xOffset = in.readUnsignedShort();
        yOffset = in.readUnsignedShort();
    }

    public int getFixedLengthDataSize(){
        return FIXED_LENGTH_DATA_SIZE;
    }

    protected void parseVariableLengthData(CacheEntry in) throws IOException{
        int remainingBytes = getLength() - getHeaderSize();

        while(remainingBytes > 0){
            if (remainingBytes<4){
                /* eat the rest of the header! */
                for (int i=0; i<remainingBytes; i++){
                    in.readByte();
                }
                remainingBytes = 0;
                return;
            }
            short type = (short) (in.readByte() & 0x00FF);
            // Any tag except TCDE_C_ANCHOR_NAME aborts parsing with IOException; a later name
            // stream overwrites an earlier one.
            switch(type & 0x00FF){
                case TCDE_C_ANCHOR_NAME:
                    remainingBytes -= readStream(in);
                    break;
                default:
                    throw new IOException("AnchorChunk contains unknown data!");
            }
        }
    }

    private int readStream(CacheEntry in) throws IOException{
        int length = 0;
        // readByte may return a negative value, but masking with 0x0F keeps only the pad count: a
        // flags byte of 0xF3 still gives 3 pad bytes.
        int flags = in.readByte();
        int numPadBytes = flags & 0x000F;
        int headerSize = 4 + numPadBytes;

        length = in.readUnsignedShort();
        if ( length >= 0xFFFF ) {
            length = in.readInt();
            headerSize += 4;
        }
        in.skipBytes(numPadBytes);
        // The string length is the total minus this stream's header, for example 20 - 4 = 16 with
        // no pad bytes; the total is returned so the caller can subtract it.
        anchorName = TextStringUtil.parseString(in, length - headerSize);
        return length;
    }

    /**
     * Maps 0x80 to AnchorNameChunk and leaves every other code to the base class.
     */
    public Chunk getContextSensitiveChunk(int type, CacheEntry in) throws IOException{
        switch (type & 0xFF){
            case TCDE_C_ANCHOR_NAME:
                return new AnchorNameChunk(in);

        }
        return super.getContextSensitiveChunk(type,in);
    }

    // attributes
    private int xOffset;
    private int yOffset;
    private String anchorName;

    // Anchor Name constants
    public static final short TCDE_C_ANCHOR_NAME   = 0x80;
}// public class NamedAnchorChunk extends Chunk
