package danger.ui;

public class DeviceFont1 extends DeviceFont {

    /**
     * get the height from the baseline to the top of the font, in pixels
     */
    public int getAscent() {
        return data[5];
    }
    
    
    /**
     * get the height from the baseline to the bottom of the font, in pixels
     */
    public int getDescent() {
        return data[6];
    }
    
    /**
     * get the horizontal spacing between characters in the font, in pixels
     */
    public int getGap() {
        return data[7];
    }
    
    
    /**
        * gets the name of the font, get a handle to a font using this name
        */
    public String getName() {return name;}
    
    
    /**
        * get the string width of the given character in pixels
        */
    public int charWidth(int ch) {
        char _ch = (char) ch;
        int offset = seekToGlyph(_ch);
        if (offset == 0)
            offset = seekToGlyph(' '); // if there are no characters, look for a space
        // A missing character falls back to the space glyph. The advance is the glyph's width byte
        // plus the gap in byte 7.
        return (offset == 0 ? 0 : data[offset] + data[7]);
    }
    
    
//
// Definition of what it takes to render a device font - to be implemented by sub-classes
//
    
    /**
        * Do the drawing of an individual glyph.
        */
    public void render(char ch, int left, int baseline, Pen pen) {
        byte bitmap = 0;
        byte min_y,
             width, height;

        int top = baseline - data[5];
        int offset = seekToGlyph((char) ch);
        if (offset == 0)
            offset = seekToGlyph(' '); // if there are no characters, look for a space

        // Each glyph record starts with width, height and min_y bytes, followed by the bitmap.
        width = data[offset++];
        height = data[offset++];
        min_y = data[offset++];
        
        // Rows start min_y below the ascent line. Each row begins on a fresh byte because x
        // restarts at 0, so a row takes ceil(width/8) bytes, with the most significant bit
        // leftmost.
        for (int y = top + min_y; y < top + min_y + height; ++y) {
            for (int x = 0; x < width; ++x) {
                 if ( (x & 0x7) == 0)
                      bitmap = data[offset++];
                 if ( (bitmap & 0x80) == 0x80)
                      pen.drawPoint(left + x, y);
                 bitmap <<= 1;
            }
        }
    } // render()
    
    /**
        * Reads a U16 out of the given byte array, from a given
        * index in u16's.
        */
    int readU16(byte[] b, int offset) {
        int shifted = offset * 2;
        // Little-endian and indexed in 16-bit units: offset 5 reads bytes 10 and 11.
        return (0 |
                (b[shifted] & 255) |
                (b[shifted + 1] & 255) << 8);
    }
    
    /** 
        * function that seeks to the bitmap data associated
        * with a given character and returns the index into
        * the array which gives its offset.
        */
    int seekToGlyph(char ch) {
        int offset = 4;
        // The range count sits at byte 8. Each range is three u16s: first char, last char, and the
        // byte distance from the range entry to its glyph offset table.
        int num_ranges = readU16(data, offset++);
        
        while (num_ranges-- > 0) {
            // Ranges must be ascending; a character below the current range's start returns 0
            // without checking later ranges.
            if (ch < readU16(data, offset)) // are we not even in the region yet?
                return 0;
            else if (ch <= readU16(data, offset + 1)) {
                // do an index to glyph dereference 
                char udt_ch = (char) (ch - readU16(data, offset));
                offset += readU16(data, offset + 2) / 2; // move up to the glyph starts
                // Table entries are byte offsets relative to the start of the table.
                return offset * 2 + readU16(data, offset + udt_ch);
            }
            else
                offset += 3; // skip ahead to the next series of vectors
        } // while we still have characters
        return 0;
    } // seekToGlyph()
    
    
    /**
        * Constructor to create me around the given data.
        * This does NOT make a copy of it: be careful!
        */
    DeviceFont1(byte[] data, String name) {
        this.data = data;
        this.name = name;
    }
    
}
