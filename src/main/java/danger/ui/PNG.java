/*
 * Decodes a PNG byte stream into a caller-supplied buffer, using the device pixel layouts named by
 * colorspace codes. The constructor checks the signature, then ProcessStream reads chunks one at a
 * time and dispatches on each tag until IEND. IHDR must come first because it fixes colorspace,
 * stride and height, which the other handlers use. IDAT rows are inflated into out at offset; PLTE
 * or DpLT write a 16-bit palette after the pixel area; tRNS records a transparent value. With a
 * null out, only the header fields are filled, so the caller can size the buffer before a second
 * decoding pass.
 */
package danger.ui;

import java.util.zip.Inflater;

// A simple PNG decoder
class PNG { 
    private final static int kIHDR = 0x49484452; // IHDR
    private final static int kIDAT = 0x49444154; // IDAT
    private final static int kIEND = 0x49454E44; // IEND
    private final static int ktRNS = 0x74524E53; // tRNS
    private final static int kPLTE = 0x504c5445; // PLTE
    private final static int kDpLT = 0x44704c54; // DpLT
    /**
     * Input shorter than this is not parsed at all; width, height and stride stay zero.
     */
    private final static int kMinimumPNGSize = 58;
    /**
     * The two big-endian ints of the 8-byte PNG signature, checked in order by the constructor.
     */
    private final static int kMAGIC0 = 0x89504E47;
    private final static int kMAGIC1 = 0x0D0A1A0A;

    PNGInputStream in;
    int width, height;
    /**
     * A device colorspace code picked in ProcessIHDR; -1 while the header maps to no supported
     * format.
     */
    int colorspace;
    /**
     * Bytes per output row; row r starts at r * stride in out.
     */
    int stride;
    /**
     * Stays -1 without a usable tRNS chunk; otherwise a palette index or a 4-bit gray level.
     */
    int transparent;

    /**
     * Kept across IDAT chunks because one zlib stream may be split over several of them.
     */
    Inflater inflater;

    /**
     * Null during the sizing pass, which makes IDAT, PLTE and DpLT skip their data.
     */
    byte[] out;
    /**
     * Write position in out; it grows by one row per decoded scanline.
     */
    int offset;

    void ProcessIHDR(int len) 
    {
        width = in.ReadInt();
        height = in.ReadInt();
        // Bit depth; the next byte is the PNG color type, and the last three header bytes are
        // skipped.
        int bpp = in.ReadByte();
        int ftype = in.ReadByte();
        in.ReadByte();
        in.Advance(2);
        colorspace = -1;

        if (ftype == 0) {
            switch (bpp) {
                case 4: colorspace = 259; // GRAY4
                        // Rounds up to whole bytes, for example width 5 gives 6 / 2 = 3 bytes.
                        stride = ((width + 1) & ~1)/2; // two pixels per byte
                        break;
                default:
                        break;
            }
        } else if (ftype == 3) {
            switch (bpp) {
                case 4: colorspace = 519; // PALETTIZED4
                        stride = ((width + 1) & ~1)/2; // two pixels per byte
                        break;
                case 8: colorspace = 520; // PALETTIZED8
                        stride = width;
                        break;
                default:
                        break;
            }
        } else if (ftype == 9) {
            switch (bpp) {
                case 16: colorspace = 265; // BGR16
                        stride = 2 * width;
                        break;
                default:
                        break;
            }
        } 
        // Any type and depth pair other than the four mapped above ends decoding here.
        if (colorspace == -1)
            throw new RuntimeException("Unsupported PNG");
        // The product is taken as a long so it cannot overflow. The 515-byte margin covers
        // rounding the pixel area up to 4 bytes plus the 512-byte palette placed after it.
        if (width < 0 || height < 0 ||
            (long) stride * height > Integer.MAX_VALUE - 515)
            throw new RuntimeException("Unsupported PNG");
    }
    
    /**
     * Sub filter: each byte after the first adds the already-decoded byte to its left; the first
     * byte has a zero left neighbour, so it stays as it is.
     */
    private final void ind8_expand_sub(byte[] raw, byte[] last) 
    {
        int i = stride - 1;
        int p = 1;
        int l = 0;
        while (i-- > 0) {
            raw[p] = (byte)((raw[p] + raw[l]) & 0xff);
            ++p;
            ++l;
        }
    }
    
    /**
     * Up filter: adds the byte directly above. prev starts zeroed, so on the first row this
     * changes nothing.
     */
    private final void ind8_expand_up (byte[] raw, byte[] last)
    {
        int i = stride - 1;
        int p = 0;
        while (p <= i) {
            raw[p] = (byte)((raw[p] + last[p]) & 0xff);
            ++p;
        }
    }

    /**
     * Average filter: adds the floor of the unsigned mean of left and above. The first byte has no
     * left neighbour, so it adds half of the byte above.
     */
    private final void ind8_expand_average(byte[] raw, byte[] last)
    {
        int i = stride;
        int p = 0, a = 0;
        int l = 0;

        raw[p] = (byte)((raw[p] + ((last[a++] & 0xff) / 2)) & 0xff);
        ++p;
        --i;
        
        while (i-- > 0) {
            raw[p] = (byte)((raw[p] + (((last[a++] & 0xff) + (raw[l] & 0xff)) / 2)) & 0xff);
            ++p;
            ++l;
        }
    }
    
    /**
     * Paeth filter: la is left, lb is above and lc is upper-left. pa, pb and pc are the distances
     * of the estimate left + above - upperleft from each neighbour. Ties prefer left, then above.
     * For example, left 10, above 20 and upper-left 15 give pa 5, pb 5 and pc 0, so 15 is added.
     */
    private final void ind8_expand_paeth(byte[] raw, byte[] last)
    {
        int i = stride;
        int p = 0;
        int a = 0, c = 0;
        int l = 0;
        byte la, lb, lc, lp;
    
        // At the first byte, left and upper-left count as zero, so the predictor reduces to the
        // byte above.
        raw[p] = (byte)((raw[p] + last[a++]) & 0xff);
        ++p;
        --i;
    
        while (i-- > 0) {
            la = raw[l++];
            lb = last[a++];
            lc = last[c++];

            int db = (lb & 0xff) - (lc & 0xff);
            int da = (la & 0xff) - (lc & 0xff);
            int pa = (db < 0) ? -db : db;
            int pb = (da < 0) ? -da : da;
            int pc = (db + da < 0) ? -(db + da) : (db + da);
            lp = (pa <= pb && pa <= pc) ? la : (pb <= pc) ? lb : lc;
            
            raw[p] = (byte)((raw[p] + lp) & 0xff);
            ++p;
        }
    }

    void ProcessIDAT(int len)
    {
        // Sizing pass: skip the compressed bytes so the CRC read stays aligned.
        if (out == null) {
            in.Advance(len);
            return;
        }

        byte [] type = new byte[1];
        byte [] data = new byte[stride];
        byte [] prev = new byte[stride];
        int l;

        try {
            if (inflater == null)
                inflater = new Inflater();

            // The inflater reads the chunk body straight from the backing array, which is why the
            // stream is advanced by len afterwards.
            inflater.setInput(in.mData, in.mMark, len);
                            
            // Each scanline is one filter-type byte followed by stride data bytes. The loop ends
            // when no further type byte can be inflated from this chunk.
            while ((l = inflater.inflate(type, 0, 1)) != 0) {
                l = inflater.inflate(data, 0, stride);

                if (l == 0) 
                    break;
                // GRAY4 rows are copied unfiltered; 255 - b inverts both nibbles, so each 4-bit
                // level n becomes 15 - n.
                if (colorspace == 259) {
                    int i = 0;
                    while (i < stride) {
                        out[offset + i] = (byte)(255 - data[i]);
                        ++i;
                    }
                } else if (colorspace == 520) {
                    // Filter types are applied only for PALETTIZED8, where one pixel is one byte,
                    // so the left neighbour is simply the previous byte.
                    switch (type[0]) {
                    case 1: 
                        ind8_expand_sub(data, prev); break;
                    case 2:
                        ind8_expand_up(data, prev); break;
                    case 3:
                        ind8_expand_average(data, prev); break;
                    case 4:
                        ind8_expand_paeth(data, prev); break;
                    }
                    System.arraycopy(data, 0, out, offset, stride);
                } else {
                    System.arraycopy(data, 0, out, offset, stride);
                }
                offset += l;
                // The decoded row, after filtering, becomes the reference row for the next
                // scanline's Up, Average and Paeth filters.
                System.arraycopy(data, 0, prev, 0, stride);
            }
        } catch (Throwable z) {
            // Inflater errors such as corrupt data are rethrown unchecked with their description.
            throw new RuntimeException(z.toString());
        }

        offset += l;
        in.Advance(len);
    }
    
    void ProcesstRNS(int len) 
    {
        if (len < 1) {
            System.err.println("PNG: tRNS chunk is empty");
            in.Advance(len);
            return;
        }
        if (colorspace == 259) {
            for (int i = 1; i < len; ++i) {
                in.ReadByte();
            }
            // For GRAY4 only the last byte of the chunk is kept, and it is inverted the same way
            // the IDAT pixels are.
            transparent = 15 - in.ReadByte();
        } else if ((colorspace == 520) || 
                   (colorspace == 519)) {
            // For palettes, the last entry with alpha 0 wins; for example alphas 255, 0, 0 set
            // transparent to 2.
            for (int i = 0; i < len; ++i) {
                if (in.ReadByte()==0)
                    transparent = i;
            }
        }
    }

    void ProcessPLTE(int len)
    {
        if (out == null) {
            in.Advance(len);
            return;
        }

        // Entries are RGB triples, at most 256 of them, so the 16-bit table fits the 512 bytes
        // reserved after the pixel area.
        if ((len % 3) != 0) {
            System.err.println("PNG: PLTE chunk is not divisible by 3");
            in.Advance(len);
            return;
        }

        if (len > 768) {
            System.err.println("PNG: PLTE chunk is too big: " + len);
            in.Advance(len);
            return;
        }

        // The local offset shadows the field, so the row position is untouched. It is the pixel
        // area rounded up to a multiple of 4, the same value the sizing pass stores as the palette
        // offset.
        int offset = (stride * height + 3) & -4;
        int max = len / 3;
        
        while (max-- > 0) {
            int r = in.ReadByte() >> 3;
            int g = in.ReadByte() >> 2;
            int b = in.ReadByte() >> 3;
            // Packs 5-6-5 with red in the low bits and stores it low byte first. For example r=8,
            // g=4, b=8 gives 1 | 1<<5 | 1<<11 = 0x0821, written as 0x21 and then 0x08.
            int c = (r) | (g << 5) | (b << 11);

            out[offset++] = (byte)(c & 0xff);
            out[offset++] = (byte)((c >> 8) & 0xff);
        }
    }

    void ProcessDpLT(int len)
    {
        if (out == null) {
            in.Advance(len);
            return;
        }

        // Entries are already 2-byte colors and are copied into the same palette slot PLTE uses;
        // whichever chunk comes later overwrites the other.
        if ((len % 2) != 0) {
            System.err.println("PNG: DpLT chunk is not divisible by 2");
            in.Advance(len);
            return;
        }

        if (len > 512) {
            System.err.println("PNG: DpLT chunk is too big: " + len);
            in.Advance(len);
            return;
        }
        int offset = (stride * height + 3) & -4;
        int max = len / 2;
        
        while (max-- > 0) {
            int c1 = in.ReadByte();
            int c2 = in.ReadByte();
            out[offset++] = (byte)(c1 & 0xff);
            out[offset++] = (byte)(c2 & 0xff);
        }
    }
    
    void ProcessStream()
    {
        for (;;) {
            // Each chunk is length, tag, len data bytes and then a CRC. Every handler must consume
            // exactly len bytes for the CRC read below to line up.
            int len = in.ReadInt();
            int tag = in.ReadInt();
            // ReadInt is signed, so a length of 2^31 or more shows up as negative here.
            if (len < 0)
                throw new RuntimeException("invalid png chunk length");
            
            switch (tag) {
            case kIHDR: {
                ProcessIHDR(len);
                break;
            }
            case kIDAT: {
                ProcessIDAT(len);
                break;
            }
            case kIEND: {
                // Returns before the CRC is read; nothing after IEND is examined.
                return;
            }
            case ktRNS: {
                ProcesstRNS(len);
                break;
            }
            case kPLTE: {
                ProcessPLTE(len);
                break;
            }
            case kDpLT: {
                ProcessDpLT(len);
                break;
            }
            default: {
                // The warning is printed unless the property is set to something other than
                // "true".
                if ("true".equals(System.getProperty("com.danger.displayerrs.png",  "true")))
                    System.err.println("PNG: UNKNOWN Chunk: " + tag);
                in.Advance(len);
                break;
            }
            }
            in.ReadInt(); // CRC, not checked
        }
    }

    PNG(byte [] data, int offset, int length, byte [] out)
    {
        // Too-short input leaves in null and skips the signature check.
        if (data == null || data.length < kMinimumPNGSize) {
            width = 0;
            height = 0;
            stride = 0;
            return;
        }

        in = new PNGInputStream(data, offset, length);
        this.out = out;
                        
        // The -1 values mark the dimensions as unset until an IHDR chunk fills them.
        this.width = -1;
        this.height = -1;
        this.transparent = -1;
        
        if (in.ReadInt() != kMAGIC0 || in.ReadInt() != kMAGIC1)
            throw new RuntimeException("invalid png header");

        try {
            ProcessStream();
        } finally {
            // Releases the inflater's native zlib memory even when decoding throws.
            if (inflater != null) {
                inflater.end();
                inflater = null;
            }
        }
    }
}
