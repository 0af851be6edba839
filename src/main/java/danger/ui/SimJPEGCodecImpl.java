/*
 * Converts between Bitmap and JPEG bytes with javax.imageio. encode paints the bitmap through a
 * SimPen into an RGB BufferedImage, writes it as JPEG into memory and copies the bytes into out.
 * decode reads any format ImageIO recognises, converts it to packed RGB, and paints each pixel
 * into a new Bitmap with a 1x1 pen. IOExceptions are printed and returned as length 0 or null.
 */
package danger.ui;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SimJPEGCodecImpl extends JPEGCodecImpl {

    /**
     * Returns the number of bytes written at offset. out must have room for them, because the
     * arraycopy bounds error is not caught here.
     */
    int encode(Bitmap bm, byte [] out, int offset) 
    {
        int length = 0;

        try {
            BufferedImage im;
            im = new BufferedImage(bm.getWidth(), bm.getHeight(), 
                                   BufferedImage.TYPE_INT_RGB);
                    
            Graphics2D g = im.createGraphics();        
            SimPen pen = new SimPen(g, 0, 0);
            pen.drawBitmap(0, 0, bm);
                    
            ByteArrayOutputStream a = new ByteArrayOutputStream();
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageOutputStream ios = ImageIO.createImageOutputStream(a);
            writer.setOutput(ios);
                    
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            // Quality 1.0 is the highest JPEG setting, trading file size for fidelity.
            param.setCompressionQuality((float)1.0);
            writer.write(null, new IIOImage(im, null, null), param);
            ios.close();
            writer.dispose();
            System.arraycopy(a.toByteArray(), 0, out, offset,
                             a.toByteArray().length);
            length = a.toByteArray().length;

        } catch(IOException  e) {
            System.err.println( "SimJPEGCodecImpl.encode() caught exception!" );
            e.printStackTrace();
        }

        return length;
    }

    Bitmap decode(byte [] in, int offset, int length) 
    {
        try {           
            BufferedImage im = 
                ImageIO.read(new ByteArrayInputStream(in, offset, length));
            // ImageIO.read returns null when no installed reader recognises the bytes.
            if (im == null)
                return null;
            BufferedImage converted_im = 
                new BufferedImage(im.getWidth(), im.getHeight(), 
                                  BufferedImage.TYPE_INT_RGB);
                
                // Converting into a TYPE_INT_RGB target ensures the raster below yields an int per
                // pixel, whatever the source color model was.
                new ColorConvertOp(null).filter(im, converted_im);
                
                Raster r = converted_im.getRaster();                    
                // For TYPE_INT_RGB this returns an int[] in row-major order, each element
                // 0xRRGGBB.
                Object data = r.getDataElements(0, 0,
                                                r.getWidth(),
                                                r.getHeight(),
                                                null);
                Bitmap bm = new Bitmap(r.getWidth(),
                                              r.getHeight());
                    
                Pen p = bm.createPen();
                // A 1x1 pen makes each drawPoint set exactly one pixel rather than a block.
                p.setSize(1,1);

                // Walks the pixel array in the same row-major order as the loops.
                int offname = 0;
                int[] pixels = (int[]) data;
                
                for (int y = 0; y < r.getHeight(); y++)
                    for (int x = 0; x < r.getWidth(); x++) {
                        p.setColor(pixels[offname]);
                        p.drawPoint(x, y);
                        offname++;
                    }
                    return bm;
        } catch(IOException  e ) {
            System.err.println( "SimJPEGCodecImpl.decode() caught exception!" );
            e.printStackTrace();
            return null;
        }
    }
}
