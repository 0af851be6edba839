/*
 * Runs the screen in a desktop simulator, backed by one AWT window held in a static field. Pens
 * draw into that window's back buffer, and off2On repaints the window to show it. Fonts load from
 * the classpath or a local fonts directory, and a magic header picks the font class. Each
 * constructor call replaces the static window, so every static accessor refers to the most
 * recently created screen.
 */
package danger.ui;

import danger.app.SimLoader;
import danger.system.HardwarePuppet;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class SimScreen extends ScreenImpl
{

    /**
     * w and h go to the SimPen; the pen draws on the back buffer, not the visible window.
     */
    public  Pen createPen(int w, int h) {
        Graphics g = mAwtScreen.getBackBuffer().getGraphics();
        SimPen p = new SimPen(g, w, h);
        p.mFont = (DeviceFont)mDefaultFont;
        return p;
    }

    /* package */ Pen createBitmapPen(Bitmap bitmap, int dx, int dy) {
        return new SimBitmapPen(bitmap, dx, dy);
    }
    
    /* package */ Font createFont(String name) {
        // Returns null on any failure after logging it; the classpath is tried before the file
        // system.
        String fontUrl = "/fonts/" + name + ".font";
        Font result = null;
        try {
            InputStream ins = this.getClass().getResourceAsStream( fontUrl);
            if ( ins == null ) {
                // Fallback path, relative to the process working directory.
                ins = new FileInputStream( new File( "./fonts", name + ".font" ) );
            }
            byte fontBytes [];
            try {
                fontBytes = SimLoader.getStreamBytes(ins);
            } finally {
                // Closed in finally so a failed read does not leak the stream.
                ins.close();
            }
            // The first four bytes pick the decoder, and for FFSS files the fifth byte selects
            // version 1 or 2. Files shorter than that throw an index error, which is caught below.
            if ( fontBytes[ 0] == 'D' && fontBytes[ 1] == 'F' &&
                    fontBytes[ 2] == 'N' && fontBytes[ 3] == 'T' ) {
                result = new OldDeviceFont( fontBytes, name );
            } else if ( fontBytes[ 0] == 'F' && fontBytes[ 1] == 'F' &&
                    fontBytes[ 2] == 'S' && fontBytes[ 3] == 'S' ) {
                if ( fontBytes[ 4] == 1 ) {
                    result = new DeviceFont1( fontBytes, name );
                } else if ( fontBytes[ 4] == 2 ) {
                    result = new DeviceFont2( fontBytes, name );
                } else {
                    throw new RuntimeException( "unknown font format" );
                }
            } else {
                throw new RuntimeException( "unknown font format" );
            }
        } catch (Throwable e) {            
            // Logging is on unless the property is set to something other than "true".
            if ("true".equals(System.getProperty("com.danger.displayerrs.font",  "true")))
                System.err.println( "Cannot load font '" + name + "' from '" + fontUrl
                                  + "': " + e );
        }
        return result;
    }

    public  void off2On() {
        // in the simulator we just paint the window.
        Graphics g = mAwtScreen.getGraphics();
        mAwtScreen.paint(g);
        // AWT returns null graphics for a component that is not displayable, hence the check.
        if (g != null) g.dispose();
    }

    /* package */ static Graphics getGraphics() {
        return mAwtScreen.getBackBuffer().getGraphics();
    }

    public HardwarePuppet makeHardwarePuppet() {
        Image puppetImage = mAwtScreen.getPuppetImage();
        return new HardwarePuppet( mAwtScreen, puppetImage, 0, 0);
    }
    
    public static java.awt.Point getLocation() {
      	return mAwtScreen.getLocation();
    }

    static Frame getFrame() {
        return mAwtScreen;
    }

    private static AWTScreen mAwtScreen;

    /**
     * Zoom factors range from 1 to 3; sZoomFactor is public and mutable, so other code may change
     * it.
     */
    static final int kDefaultZoomFactor = 1;
    static final int kMinZoomFactor = 1;
    static final int kMaxZoomFactor = 3;
    static public int sZoomFactor = kDefaultZoomFactor;

    public
    SimScreen() {
        // Passes 100 and 50 as the x and y for the window.
        this(100, 50);
    }

    public
    SimScreen(int x, int y) {
        // The base class is sized from Screen's dimensions before the AWT window exists.
        super(danger.ui.Screen.getWidth(), danger.ui.Screen.getHeight());
        
        mAwtScreen = new AWTScreen(x,y);
    }


}
