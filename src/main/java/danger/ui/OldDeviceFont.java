package danger.ui;

public class OldDeviceFont extends DeviceFont {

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
        // The advance is glyph width (nibble + 1) plus the gap in byte 7; nibble 5 with gap 1
        // gives 7. A missing character is 0 wide rather than falling back to space.
        return (offset == 0 ? 0 : (data[offset] & 0x0f) + 1 + data[7]);
    }
    
    
//
// Definition of what it takes to render a device font - to be implemented by sub-classes
//
    
    /**
     * Do the drawing of an individual glyph.
     */
    public void render(char ch, int left, int baseline, Pen pen) {
        int offset = seekToGlyph(ch);
        // Missing glyphs draw nothing.
        if (offset == 0)
            return;

        byte wh0 = data[offset++];
        // The high nibble is height - 1 and the low nibble is width - 1, so each ranges 1..16.
        int height = ((wh0 >> 4) & 0xf) + 1;
        int width = (wh0 & 0xf) + 1;
        int stride;
        // Bytes per row, with the width rounded up: width 9 gives 2, width 8 gives 1. All 8 bits
        // of each byte are tested.
        if ((width & 7) != 0)
            stride = (width / 8) + 1;
        else
            stride = width / 8;
        int top = baseline - data[5];
        
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; x += 8) {
                byte b = data[offset + y * stride + x / 8];
                
                if ((b & 0x80) == 0x80)
                    pen.drawPoint(x + left + 0, y + top);
                if ((b & 0x40) == 0x40)
                    pen.drawPoint(x + left + 1, y + top);
                if ((b & 0x20) == 0x20)
                    pen.drawPoint(x + left + 2, y + top);
                if ((b & 0x10) == 0x10)
                    pen.drawPoint(x + left + 3, y + top);
                if ((b & 0x08) == 0x08)
                    pen.drawPoint(x + left + 4, y + top);
                if ((b & 0x04) == 0x04)
                    pen.drawPoint(x + left + 5, y + top);
                if ((b & 0x02) == 0x02)
                    pen.drawPoint(x + left + 6, y + top);
                if ((b & 0x01) == 0x01)
                    pen.drawPoint(x + left + 7, y + top);
            }
        }
    } // render()
    
    
    /** 
        * function that seeks to the bitmap data associated
        * with a given character and returns the index into
        * the array which gives its offset.
        */
    int seekToGlyph(char ch) {
        char index = (char) (ch - ' ');
        int offset = 8;
        while (true) {
            // do a skip to determine which offset vector to use
            int skip_bytes = (data[offset++] & 0xff);
            if (skip_bytes == 0) // have we arrived at the end?
                break;
            else if (index < skip_bytes) // are we still before the jump cosh?
                return offset + (char) (data[offset + index] & 0xff);
            else {
                index -= skip_bytes; // skip ahead to the next series of vectors
                offset += skip_bytes;
                offset += (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8;
            }
        } 
        // 0 means not found; no glyph can sit at offset 0, because the table starts at byte 8.
        return 0;
    }
    
    
    /**
        * Constructor to create me around the given data.
        * This does NOT make a copy of it: be careful!
        */
    OldDeviceFont(byte[] data, String name) {
        this.data = data;
        this.name = name;
    }
    
}
