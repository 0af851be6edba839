package danger.ui;

/** Decodes encoded images with the installed codecs. */
public class
ImageCodec
{
    private static JPEGCodecImpl sJPEGImpl;
    private static PNGCodecImpl sPNGImpl;

    public static void
    installJPEGImpl(JPEGCodecImpl impl)
    {
        sJPEGImpl = impl;
    }

    public static void
    installPNGImpl(PNGCodecImpl impl)
    {
        sPNGImpl = impl;
    }

    /** Decodes the PNG in in[offset..offset+length); an unsupported one gives an empty bitmap. */
    public static Bitmap
    decodePNG(byte[] in, int offset, int length)
    {
        Bitmap bm = new Bitmap();
        int size = sPNGImpl.allocate(in, offset, length, bm);
        bm.mPixels = new byte[size];
        sPNGImpl.decode(in, offset, length, bm);
        return bm;
    }

    /** Decodes the JPEG in in[offset..offset+length); null if it cannot be read. */
    public static Bitmap
    decodeJPEG(byte[] in, int offset, int length)
    {
        return sJPEGImpl.decode(in, offset, length);
    }
}
