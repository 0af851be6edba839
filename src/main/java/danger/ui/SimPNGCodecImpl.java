package danger.ui;

public class SimPNGCodecImpl extends PNGCodecImpl {

    int allocate(byte [] in, int offset, int length, Bitmap bm) 
    {
        try {
            PNG png = new PNG(in, offset, length, null);

            // finish filling out bm with info from png
            bm.mWidth = png.width;
            bm.mHeight = png.height;
            bm.mStride = png.stride;
            bm.mColorSpace = png.colorspace;
            bm.mTransparentColor = png.transparent;
            
            int size = (png.stride * png.height + 3) & -4;
            switch (bm.mColorSpace) {
            case 520: // PALETTIZED8
            case 519: // PALETTIZED4
                bm.mPaletteOffset = size;
                size += 512; // room for the palette
                break;
            default:
                bm.mPaletteOffset = -1;
                break;
            }
            
            return size;
         } catch (Throwable z) {
            // todo: how to get this thru to developer
            System.err.println("PNG: " + z);
            return 0;
        }
    }

    void decode(byte [] in, int offset, int length, Bitmap bm) 
    {
        try {
            new PNG(in, offset, length, bm.mPixels);
        } catch (Throwable z) {
            // todo: how to get this thru to developer
            System.err.println("PNG: " + z);
        }
    }
}
