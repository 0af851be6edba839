/*
 * Draws a small picture of the device into a shared off-screen image and asks the frame to
 * repaint: a gray case, a screen filled with the backlight color, and an LED. The LED and
 * backlight setters change a color and redraw at once. vibrate only records a deadline and a
 * minimum shake count, and then notifies a daemon VibrateThread that the constructor starts. That
 * thread redraws every 75 ms, shifting the picture left or right. vibrate and the thread share the
 * vibration fields under the puppet's own monitor. paint locks the image so the two threads never
 * draw at the same time.
 */
package danger.system;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;

/**
 * Controls and displays a puppet of the hardware that lies beneath.
 */
public class HardwarePuppet {
   public void setLEDRGB(int r, int g, int b) {
      mLedColor = new Color(r, g, b);
      paint();
   }

   public void setLEDHSV(int h, int s, int v) {
      // Hue is scaled by 360, and saturation and value by 256. So h=180 gives a hue of 0.5, and
      // s=255 gives about 0.996, just short of full saturation.
      mLedColor = Color.getHSBColor(((float)h) / 360, ((float)s) / 256, ((float)v) / 256);
      paint();
   }

   public void setBacklight(boolean on) {
      // The puppet repaints only on a real change, so repeated calls with the same state cost
      // nothing.
      if (on != mBacklightOn) {
         mBacklightOn = on;
         mBacklightColor = on ? Color.white : Color.black;
         paint();
      }
   }

   public void vibrate(int time) {
      synchronized (this) {
         // 0 stops shaking and -1 shakes with no end. Any other value is milliseconds from now,
         // plus a minimum of 4 toggles so that even a very short pulse is visible.
         if (time == 0) {
            mVibrateUntil = 0;
         } else if (time == -1) {
            mVibrateUntil = Long.MAX_VALUE;
         } else {
            mVibrateUntil = System.currentTimeMillis() + time;
            mVibrateMinIterations = 4;
         }
         // This wakes the VibrateThread if it is parked in owner.wait().
         notify();
      }
   }

   public void paint() {
      synchronized (mImage) {
         mGraphics.setColor(BACKGROUND);
         mGraphics.fillRect(mX, mY, mWidth, mHeight);

         int centerRegionWidth = mWidth - 6;
         int centerRegionHeight = mHeight - 2;

         // Worked layout for a 106x42 image: the center region is 100x40, the screen is 30 high
         // and 45 wide at offset (27,5), and the LED is 9 wide and 13 high at offset (82,13).
         int screenHeight = centerRegionHeight * 3 / 4;
         int screenWidth = screenHeight * 3 / 2;

         int screenXOffset = (centerRegionWidth - screenWidth) / 2;
         int screenYOffset = (centerRegionHeight - screenHeight) / 2;

         int ledSize = (int)(centerRegionWidth / 32.0 * 3);
         int ledHeight = centerRegionHeight / 3;

         int ledXOffset = screenWidth + (centerRegionWidth - screenWidth) * 3 / 4 - ledSize / 2;
         int ledYOffset = (centerRegionHeight - ledHeight) / 2;

         // mVibrateState is -1, 0 or 1, giving offsets 0, 2 or 4. At rest the picture sits 2
         // pixels right of mX and shakes 2 pixels either way.
         int offset = (mVibrateState + 1) * 2;

         int x = mX + offset;
         int y = mY + 1;

         mGraphics.setColor(CASE_COLOR);
         mGraphics.fillRoundRect(x, y, centerRegionWidth - 1, centerRegionHeight - 1, 10, 10);
         mGraphics.setColor(mBacklightColor);
         mGraphics.fillRect(x + screenXOffset, y + screenYOffset, screenWidth, screenHeight);

         mGraphics.setColor(mLedColor);
         mGraphics.fillRoundRect(x + ledXOffset, y + ledYOffset, ledSize, ledHeight, ledSize, ledSize);

         mFrame.repaint();
      }
   }

   /**
    * Constructor
    * @param frame The java.awt.Frame this object uses to paint
    * @param img The image the puppet is drawn into
    * @param x Horizontal position of the puppet in the image
    * @param y Vertical position of the puppet in the image
    */
   public HardwarePuppet(Frame frame, Image img, int x, int y) {
      mFrame = frame;
      mImage = img;

      mGraphics = (Graphics2D)mImage.getGraphics();

      mX = x;
      mY = y;

      mWidth = mImage.getWidth(null);
      mHeight = mImage.getHeight(null);

      mLedColor = Color.black;
      mBacklightOn = false;
      mBacklightColor = Color.black;
      
      mVibrateState = 0;
      mVibrateUntil = 0;
      mVibrateMinIterations = 0;
      // The thread starts inside its own constructor and calls paint immediately. The image,
      // graphics, size and colors must therefore be set before this line.
      mVibrateThread = new VibrateThread(this);

      paint();
   }

   private static final Color CASE_COLOR = Color.gray;
   private static final Color BACKGROUND = Color.black;

   private Color mLedColor;

   private boolean mBacklightOn;
   private Color mBacklightColor;

   private int mVibrateState;
   private long mVibrateUntil;
   private int mVibrateMinIterations;

   private static final long VIBRATE_DELAY_MSEC = 75;
   private VibrateThread mVibrateThread;

   private static class VibrateThread extends Thread {
      final HardwarePuppet owner;

      public VibrateThread(HardwarePuppet owner) {
         super();
         this.owner = owner;
         setDaemon(true);
         start();
      }

      /*
       * Shakes the puppet back and forth while vibrating; waits for a
       * notify when there is nothing to do.
       */
       public void run() {
         while(true) {
            // The thread paints unconditionally at the top of each pass, so the last shake
            // position is drawn before it checks whether to stop.
            owner.paint();
            try {
               Thread.sleep(VIBRATE_DELAY_MSEC);
            } catch (InterruptedException ie) {
            }

            synchronized (owner) {
               // The condition is rechecked after every wake-up, so a spurious wake-up or
               // vibrate(0) sends the thread back to waiting. Before waiting, the thread recenters
               // the picture and redraws it.
               while (owner.mVibrateUntil <= System.currentTimeMillis() &&
                      owner.mVibrateMinIterations <= 0) {
                  owner.mVibrateState = 0; 
                  owner.mVibrateMinIterations = 0;
                  owner.paint();
                  try {
                     owner.wait();
                  } catch (InterruptedException ie) {
                  }
               }
               owner.mVibrateMinIterations--;
               // Each pass counts down one minimum iteration and flips the shift: from 0 or -1 to
               // 1, and from 1 to -1.
               owner.mVibrateState = owner.mVibrateState == 1 ? -1 : 1;
            }
         }
       }
   }

   private int mX;
   private int mY;

   private int mWidth;
   private int mHeight;

   private Image mImage; 
   private Graphics2D mGraphics;
   private Frame mFrame;
}
