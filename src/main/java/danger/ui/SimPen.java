/*
 * Rasterizes shapes, text and bitmaps onto an AWT Graphics, with its own integer algorithms for
 * lines, circles, ovals and rounded rectangles. Each shape method works out pixel positions and
 * horizontal spans in pen-relative coordinates and passes them to the current Brush, whose inner
 * AWT subclasses turn every point or span into a fillRect shifted by mLeft/mTop. Bitmaps are
 * either converted once into a BufferedImage cached on the Bitmap and blitted, or decoded pixel by
 * pixel through drawColorPixel. Colors pass through packColorToARGB and fixPackedColor, which snap
 * channels to 0 or 0xff in low-bit mode and reduce to 16 grays when the screen is not color. The
 * clip is kept in global coordinates in l,t,r,b and can only shrink.
 */
package danger.ui;

import danger.util.DEBUG;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Implements a simulated Pen
 * @hide
 */

public class SimPen extends Pen {
/**
 * When true, each non-inverted bitmap draw first tries the cached BufferedImage path in
 * drawBitmapCached and falls back to per-pixel decoding only if that returns false.
 */
static final boolean USE_CACHE = true;
static final boolean CACHE_ALL = true;

/**
 * Global switch shared by every pen; when set, packColorToARGB and fixPackedColor force each
 * channel to 0 or 0xff, splitting at 127.
 */
static boolean sLowBitMode;

/**
 * ARGB value written for transparent pixels in cached images; with alpha bits 0 in TYPE_INT_ARGB
 * these pixels come out fully transparent when blitted.
 */
static int ALPHA_ARGB = 0;

/**
 * Location information
 */
int mLeft,mTop;

/**
 * Pen drawing info
 */
int mPenWidth;
/**
 * Width and height are kept within 1..8 by setSize; BrushAWT.drawPoint fills a rectangle of
 * exactly this size, so thick lines are made by stamping it at every point.
 */
int mPenHeight;
/**
 * Current ARGB color as stored by setColorAlpha, already reduced to one of 16 grays when the
 * screen is not color.
 */
int mColor;
/**
 * Stored and returned only; the constructor starts it at 0xffffff.
 */
int mTextOutlineColor;
/**
 * Font used by drawChar and drawText; setFont leaves it null when given a font that is not a
 * DeviceFont.
 */
DeviceFont mFont;

/**
 * Clipping info
 */
int l,t,r,b;
int tx, ty;

/**
 * AWT target for every fill; brushes, fillRect and the bitmap blit all draw through it, and
 * setClipGlobal sets its clip in global coordinates.
 */
Graphics mGraphics;

/**
 * Active brush, swapped between mThinBrush and mThickBrush by setSize; shape methods only ever
 * emit points and spans through it.
 */
Brush mBrush;
/**
 * Both are cached after first use; setSize creates a missing one by asking the current brush for
 * makeThin or makeThick.
 */
private Brush mThinBrush, mThickBrush;



//////////////////////////////////////////////////////////////////////
//
//////////////////////////////////////////////////////////////////////

void flushCache() {}

/**
 * flushCache is empty here, but every drawing method calls it as its last step.
 */
public void drawPoint(int x, int y) {
    mBrush.drawPoint(x,y);
    flushCache();
}

/**
 * Bresenham line drawing, plotting each pixel with the current brush.
 */
public void drawLine(int x0, int y0, int x1, int y1) {
    // Bresenham walk along the major axis: inc is the error term; while it is negative only the
    // major coordinate advances (xAdjStep/yAdjStep), otherwise both advance (the DirPixStep
    // values). Example (0,0)-(4,2): dx=4, dy=2, decInc_1=4, inc=0, decInc_2=-4; plotted points are
    // (0,0),(1,1),(2,1),(3,2),(4,2).
    Brush b = mBrush;
    int dx = Math.abs(x1-x0), dy = Math.abs(y1-y0);
    int pix;
    int inc, decInc_1, decInc_2;
    int xAdjStep, xdirPixStep;
    int yAdjStep, ydirPixStep;

    // Ties go to the x-major branch, so an exact 45 degree line steps diagonally on every pixel;
    // pix counts both endpoints, so equal endpoints still plot one point.
    if (dx >= dy) {
        pix = dx+1;
        decInc_1 = dy*2;       // error increment
        inc = decInc_1 - dx;   // initial error
        decInc_2 = (dy-dx)*2;  // error increment upon carry
        yAdjStep = 0;
        ydirPixStep = 1;
        xAdjStep = 1;
        xdirPixStep = 1;
    } else {
        pix = dy+1;
        decInc_1 = dx*2;
        inc = decInc_1 - dy;
        decInc_2 = (dx-dy)*2;
        yAdjStep = 1;
        ydirPixStep = 1;
        xAdjStep = 0;
        xdirPixStep = 1;
    }
    // Negating the steps lets the same loop walk from (x0,y0) toward (x1,y1) whatever the
    // direction; the error terms depend only on absolute deltas.
    if (x0 > x1) {
        xAdjStep = -xAdjStep;
        xdirPixStep = -xdirPixStep;
    }
    if (y0 > y1) {
        yAdjStep = -yAdjStep;
        ydirPixStep = -ydirPixStep;
    }
    
    int x = x0, y = y0;
    
    for (int i = 0; i < pix; ++i) {
        b.drawPoint(x,y);

        if (inc < 0) {
            inc += decInc_1;
            x += xAdjStep;
            y += yAdjStep;
        } else {
            inc += decInc_2;
            x += xdirPixStep;
            y += ydirPixStep;
        }
    }
    flushCache();
}


/**
 * Edges sit on rows y0 and y1-1 and columns x0 and x1-1, so the right and bottom bounds are
 * exclusive as in fillRect; corner points are plotted twice.
 */
public void drawRect(int x0, int y0, int x1, int y1) {
    Brush b = mBrush;

    int x;
    for (x = x0; x < x1; ++x) {
        b.drawPoint(x,y0);
        b.drawPoint(x,y1-1);
    }
    int y;
    for (y = y0; y < y1; ++y) {
        b.drawPoint(x0,y);
        b.drawPoint(x1-1,y);
    }
    flushCache();
}

public void fillRect(int x0, int y0, int x1, int y1) {
    // Converts pen-relative exclusive bounds to device origin plus size; x1 <= x0 or y1 <= y0
    // gives a non-positive size.
    mGraphics.fillRect(mLeft + x0, mTop + y0, x1-x0,y1-y0);
    flushCache();
}

/**
 * Midpoint circle algorithm.
 *
 * Even diameters have their points on the positive side shifted
 * back by one pixel.
 */

void drawCircle(int x0, int y0, int x1, int y1) {
    // Only drawOval calls this, after checking width equals height, so the diameter is taken from
    // the x bounds alone.
    Brush b = mBrush;

    // 1 if the diameter is even, 0 if odd.
    int evenDia = ((x1-x0)&1) == 0 ? 1 : 0;
    // Example bounds 0..10: center 5, radius 5, evenDia 1, so the point 5+5=10 on the exclusive
    // edge is pulled back to 9, while the negative side stays at 0.
    int xCenter = (x0+x1)/2;
    int yCenter = (y0+y1)/2;
    int diameter = (x1-x0);

    int radius = diameter/2;

    // f is the midpoint decision value; dE and dSE are how much f changes on an E or SE move, and
    // they grow by 2 and by 2 or 4 each step so the loop needs only additions.
    int x = 0, y = radius, f = 1 - radius;// Used in midpoint algorithm


    // Set up the decision variable to its initial value

    int dE = 3, dSE = 5 - 2 * radius;

    // Sets the pixel at distance radius from the center
    // horizontal and vertical

    b.drawPoint(xCenter + x       - evenDia, yCenter + y          - evenDia);
    b.drawPoint(xCenter + y       - evenDia, yCenter + x          - evenDia);
    b.drawPoint(xCenter + y       - evenDia, yCenter - x);
    b.drawPoint(xCenter + x       - evenDia, yCenter - y);
    // Points on the negative side use the raw center, since only the positive side needs the
    // even-diameter correction.
    b.drawPoint(xCenter - x                , yCenter - y);
    b.drawPoint(xCenter - y                , yCenter - x);
    b.drawPoint(xCenter - y                , yCenter + x          - evenDia);
    b.drawPoint(xCenter - x                , yCenter + y          - evenDia);

    // Find points along one of the octants, and set
    // points in all octants for each one

    while (y > x) {
        // Walks one octant from (0,radius) until x reaches y, plotting eight reflections each
        // step. Radius 3: f=-2, so E gives x=1,f=1; then SE gives x=2,y=2 and the loop ends,
        // visiting (0,3),(1,3),(2,2).
        if (f < 0) {
        // Select E (ergo increment x)
            f += dE;
            dE += 2;
            dSE += 2;
            x++;
        } else {
            // Select SE (ergo increment x, decrement y)
            f += dSE;
            dE += 2;
            dSE += 4;

            x++;
            y--;
        }

        b.drawPoint(xCenter + x       - evenDia, yCenter + y          - evenDia);
        b.drawPoint(xCenter + y       - evenDia, yCenter + x          - evenDia);
        b.drawPoint(xCenter + y       - evenDia, yCenter - x);
        b.drawPoint(xCenter + x       - evenDia, yCenter - y);
        b.drawPoint(xCenter - x                , yCenter - y);
        b.drawPoint(xCenter - y                , yCenter - x);
        b.drawPoint(xCenter - y                , yCenter + x          - evenDia);
        b.drawPoint(xCenter - x                , yCenter + y          - evenDia);
    }
    flushCache();
}

/**
 * Draws the outline of an oval; squares are drawn as circles.
 */
public void drawOval(int left, int top, int right, int bottom) {

    Brush b = mBrush;

    // if we are drawing a circle, just do that
    if ((right - left) == (bottom - top)) {
        // The circle routine receives the original, still exclusive bounds.
        drawCircle(left, top, right, bottom);
        return;
    }

    // From here the bounds are inclusive. Example left=0,right=10 becomes right=9, giving center
    // xc=4 and radius x=4.
    right--;
    bottom--;

    int xc = (left + right)/2;
    int yc = (top + bottom)/2;
    int x = xc-left;// radius
    int y = yc-top;
    // Keeps both radii at least 1, because the scaling below divides by x or y.
    if (x < 1) x = 1;
    if (y < 1) y = 1;
    int quad1;
    
    
    // these are the values for the last drawn points
    int yprev2 = (char)-1;
    // (char)-1 is 65535, a sentinel no real coordinate matches, so the first computed point always
    // counts as changed.
    int yprev1 = (char)-1;
    
    int xprev2 = (char)-1;
    int xprev1 = (char)-1;

    // Steps along the longer radius and scales the other coordinate by the axis ratio (y/x here),
    // squashing a circle walk into the ellipse.
    if (x>y) {
        // quad1 and accum are fixed point with 6 fractional bits; +32 then >>6 rounds. Radius 4:
        // quad1=256, accum=0, and the rounded pairs (accum, quad1) go (0,4),(1,4),(2,3),(3,3),
        // where they meet and the loop stops.
        quad1 = x*64;
        int accum = 0;
        do {
            // remember previous values
            int xtmp1 = xprev2;
            int xtmp2 = xprev1;
            int ytmp1 = yprev1;
            int ytmp2 = yprev2;

            // calculate new values
            xprev2 = (accum+64/2) >> 6;
            xprev1 = (quad1+64/2)  >> 6;
            // (xprev2, yprev2) and (xprev1, yprev1) are the stepped point and its mirror across
            // the diagonal, each with its other coordinate scaled by y/x.
            yprev1 = xprev2*y/x;
            yprev2 = xprev1*y/x;
            
            // Draw Quadrant 2
            
            if (xprev2 != xtmp1 || yprev2 != ytmp2) {
                if (xprev2 < xtmp2) {
                    b.drawPoint(xc + xprev2, yc + yprev2);
                    if (xprev2 != 0) b.drawPoint(xc - xprev2, yc + yprev2);
                    if (yprev2 != 0) {
                        b.drawPoint(xc + xprev2, yc - yprev2);
                        if (xprev2 != 0) b.drawPoint(xc - xprev2, yc - yprev2);
                    }
                }
            }

            // Draw quadrant 1
            if (xprev1 != xtmp2 || yprev1 != ytmp1) {
                if (xprev2 < xprev1) {
                    b.drawPoint(xc + xprev1, yc + yprev1);
                    if (xprev1 != 0) b.drawPoint(xc - xprev1, yc + yprev1);
                    if (yprev1 != 0) {
                        b.drawPoint(xc + xprev1, yc - yprev1);
                        if (xprev1 != 0) b.drawPoint(xc - xprev1, yc - yprev1);
                    }
                }
            }

            // Rotation-like update: accum grows by quad1/x and quad1 shrinks by accum/x, moving
            // the fixed-point point around the radius-x circle until the two rounded values cross.
            accum += quad1/x;
            quad1 = quad1-accum/x;
        } while (xprev1 > xprev2);
    } else {
            
        // Same stepping with y as the longer radius; the stepped values become vertical offsets
        // and the scaled ones horizontal, so plotting swaps the pair order.
        quad1 = y*64;
        int accum = 0;
        do {
            // remember previous values
            int tmpx1 = xprev2;
            int tmpx2 = xprev1;
            int tmpy1 = yprev1;
            int tmpy2 = yprev2;

            // calculate new values
            xprev2 = (accum+64/2) >> 6;
            xprev1 = (quad1+64/2)  >> 6;
            yprev1 = xprev2*x/y;
            yprev2 = xprev1*x/y;
            

            // Draw Quadrant 2
            if (yprev1 != tmpy1 || xprev1 != tmpx2) {
               if (xprev2 < xprev1) {
                     b.drawPoint(xc + yprev1, yc + xprev1);
                     if (yprev1 != 0) b.drawPoint(xc - yprev1, yc + xprev1);
                     if (xprev1 != 0) {
                         b.drawPoint(xc + yprev1, yc - xprev1);
                         if (yprev1 != 0) b.drawPoint(xc - yprev1, yc - xprev1);
                     }
                 }
            }
            
            
            // Draw quadrant 1
            if (yprev2 != tmpy2 || xprev2 != tmpx1) {
                if (xprev2 < tmpx2) {
                    b.drawPoint(xc + yprev2, yc + xprev2);
                    if (yprev2 != 0) b.drawPoint(xc - yprev2, yc + xprev2);
                    if (xprev2 != 0) {
                        b.drawPoint(xc + yprev2, yc - xprev2);
                        if (yprev2 != 0) b.drawPoint(xc - yprev2, yc - xprev2);
                    }
                }
            }

            accum += quad1/y;
            quad1 = quad1-accum/y;
        } while (xprev1 > xprev2);
    }
     
    flushCache();
}

/**
 * Fills the four horizontal spans of a circle for one octant step.
 */

private static final void fillCirclePoints(Brush b, int left, int top, int x, int y, int evenDia) {
    // Fills four mirrored rows per step; rows at +x and +y are drawn one lower and spans one wider
    // when evenDia is 1. Example bounds 0..10: cx=4, radius 4, evenDia 1, so the center row spans
    // 0..9, ten pixels.
    b.drawThinLineH(left - y             , top + x + evenDia, left + y + evenDia);
    b.drawThinLineH(left - x             , top + y + evenDia, left + x + evenDia);
    b.drawThinLineH(left - x             , top - y          , left + x + evenDia);
    b.drawThinLineH(left - y             , top - x          , left + y + evenDia);
}

/**
 * Midpoint circle algorithm, filled with horizontal spans.
 *
 * @param left,top,right,bottom  The bounds of the oval. (must be a square!)
 */

private final void fillCircle(int left, int top, int right, int bottom) {

    // Called only from fillOval, which has already checked that width equals height.
    Brush b = mBrush;

    // Bounds become inclusive, so evenW is 1 when the original width is even.
    right--; bottom--;
    int cx = (left+right)/2;
    int cy = (top+bottom)/2;
    int radius = (right-left)/2;
    int evenW = (right-left)&1;

    // Same midpoint stepping as drawCircle; each step fills rows instead of plotting points.
    int x = 0, y = radius, f = 1 - radius;// Used in midpoint algorithm


    // Set up the decision variable to its initial value

    int dE = 3, dSE = 5 - 2 * radius;

    // Sets the line at distance radius from the center
    // horizontal and vertical

    fillCirclePoints(b, cx,cy,x,y,evenW);

    // Find points along one of the octants, and set
    // points in all octants for each one

    while (y > x) {
        if (f < 0) {
        // Select E (ergo increment x)
            f += dE;
            dE += 2;
            dSE += 2;
            x++;
        } else {
            // Select SE (ergo increment x, decrement y)
            f += dSE;
            dE += 2;
            dSE += 4;

            x++;
            y--;
        }

        fillCirclePoints(b, cx,cy,x,y,evenW);
    }
}

public void fillOval(int left, int top, int right, int bottom) {

    // Shapes two pixels thick or less become plain rectangles, and non-positive sizes draw
    // nothing.
    int w = right - left, h = bottom-top;

    if (w <= 2 || h <= 2) {
        if (w > 0 && h > 0) {
            fillRect(left,top,right,bottom);
        }
        return;
    }
    
    // if we are drawing a circle, just do that
    if (w == h) {
        // Circles take the separate span routine, which handles even sizes with evenW.
        fillCircle(left, top, right, bottom);
        return;
    }
    
    Brush b = mBrush;

    // Inclusive bounds from here; evenW and evenH are 1 when the original width or height is even.
    right--; bottom--;
    
    int xc = (left + right)/2;
    int yc = (top + bottom)/2;
    int evenW = (right-left)&1, evenH = (bottom-top)&1;
    int x = xc-left; //radius
    int y = yc-top;
    if (x < 1) x = 1;
    if (y < 1) y = 1;

    // With even height, lower rows are drawn at yc+dy+1 and upper rows at yc-dy; the loop skips
    // the upper copy at dy=0, so row yc is filled here over the full width.
    if (evenH != 0) b.drawThinLineH(left, yc, right);

    if (x>y) {
        // rows already filled, growing from the middle and shrinking from the edge
        int ylow = -1;
        int yhigh = (char)-1;
        int accum = 0;
        int quad1 = 64*x;
        int xprev2 = 0;
        int xprev1 = (quad1+64/2) >> 6;
        int yh1 = 0;
        int yh2 = xprev1*y/x;
        int tmpx1, tmpx2;
        // Values run one step ahead: spans use the previous pass's values (tmp*), and xprev1 and
        // yh2 are preset to the outermost point before the first pass.
        do {
            // remember previous values
            tmpx1 = xprev2;
            tmpx2 = xprev1;
            int tmpy1 = yh1;
            int tmpy2 = yh2;

            // calculate new values
            accum += quad1/x;
            quad1 = quad1-accum/x;
            xprev2 = (accum+64/2) >> 6;
            xprev1 = (quad1+64/2)  >> 6;
            yh1 = xprev2*y/x;
            yh2 = xprev1*y/x;

            if (tmpy1 > ylow && tmpy1 < yhigh) {
                // The row at dy=tmpy1 spans half-width tmpx2, the quad1-side value; it raises
                // ylow.
                b.drawThinLineH(xc - tmpx2, yc + tmpy1+evenH, xc + tmpx2+evenW);
                if (tmpy1 != 0) b.drawThinLineH(xc - tmpx2, yc - tmpy1, xc + tmpx2+evenW);
                ylow = tmpy1;
            }

            if (tmpy2 < yhigh && tmpy2 > ylow) {
                // The row at dy=tmpy2 spans half-width tmpx1, the accum-side value; it lowers
                // yhigh.
                b.drawThinLineH(xc - tmpx1, yc + tmpy2+evenH, xc + tmpx1+evenW);
                b.drawThinLineH(xc - tmpx1, yc - tmpy2, xc + tmpx1+evenW);
                yhigh = tmpy2;
            }
        } while (tmpx2 > tmpx1);
    } else {
        // Same span filling with y as the longer radius; the stepped values now act as row offsets
        // and the scaled ones as half-widths.
        int ylow = -1;
        int yhigh = (char)-1;
        int accum = 0;
        int quad1 = 64*y;
        int xprev2 = 0;
        int xprev1 = (quad1+64/2) >> 6;
        int xh1 = 0;
        int xh2 = xprev1*x/y;
        int tmpx1, tmpx2;
        do {
            // remember previous values
            tmpx1 = xprev2;
            tmpx2 = xprev1;
            int tmpy1 = xh1;
            int tmpy2 = xh2;

            // calculate new values
            accum += quad1/y;
            quad1 = quad1-accum/y;
            xprev2 = (accum+64/2) >> 6;
            xprev1 = (quad1+64/2)  >> 6;
            xh1 = xprev2*x/y;
            xh2 = xprev1*x/y;

            if (tmpx1 > ylow && tmpx1 < yhigh) {
                b.drawThinLineH(xc - tmpy2, yc + tmpx1+evenH, xc + tmpy2+evenW);
                if (tmpx1 != 0) b.drawThinLineH(xc - tmpy2, yc - tmpx1, xc + tmpy2+evenW);
                ylow = tmpx1;
            }

            if (tmpx2 < yhigh && tmpx2 > ylow) {
                b.drawThinLineH(xc - tmpy1, yc + tmpx2+evenH, xc + tmpy1+evenW);
                b.drawThinLineH(xc - tmpy1, yc - tmpx2, xc + tmpy1+evenW);
                yhigh = tmpx2;
            }
        } while (tmpx2 > tmpx1);
    }
    flushCache();
}




public void drawRoundRect(int left, int top, int right, int bottom, int radiusX, int radiusY) {
    Brush b = mBrush;

    // Shapes two pixels thick or less fall back to an outlined rectangle; non-positive sizes draw
    // nothing.
    int w = right - left, h = bottom-top;

    if (w <= 2 || h <= 2) {
        if (w > 0 && h > 0) {
            drawRect(left,top,right,bottom);
        }
        return;
    }
    
    right--; bottom--;
    // Each radius is capped at half the inclusive size, so opposite corner arcs can meet but not
    // overlap.
    if (radiusX > (right-left)/2) radiusX = (right-left)/2;
    if (radiusY > (bottom-top)/2) radiusY = (bottom-top)/2;
    

    // Draw lines.  Inset by radius.
    int lxi = left+radiusX;
    // lxi..rxi and tyi..byi form the inner rectangle whose corners are the arc centers. Example
    // left=0,right=20 with radiusX=5: right becomes 19, lxi=5, rxi=14.
    int rxi = right-radiusX;
    int tyi = top+radiusY;
    int byi = bottom-radiusY;
    // Straight edges run between arc ends: the side edges at x=left and x=right, the top and
    // bottom edges at y=top and y=bottom; a fully rounded axis has no straight part.
    if (tyi <= byi) {
        drawLine(lxi-radiusX,tyi,lxi-radiusX,byi);
        drawLine(rxi+radiusX,tyi,rxi+radiusX,byi);
    }
    if (lxi <= rxi) {
        drawLine(lxi,tyi-radiusY,rxi,tyi-radiusY);
        drawLine(lxi,byi+radiusY,rxi,byi+radiusY);
    }

    // Corners

    if (radiusX < 1) radiusX = 1;
    // The edges above use the unclamped radii; only the arc stepping uses these clamped values, so
    // its divisions never see zero.
    if (radiusY < 1) radiusY = 1;
    int quad1;

    int xprev2 = (char)-1;
    int xprev1 = (char)-1;

    // Same fixed-point stepping as drawOval, but each arc point is mirrored around the nearest
    // inset corner (rxi or lxi, tyi or byi) instead of one center.
    if (radiusX>radiusY) {
        quad1 = 64*radiusX;
        int yh1 = (char)-1, yh2 = (char)-1;
        int accum = 0;
        for (;;) {
            // remember previous values
            int tmpx1 = xprev2;
            int tmpx2 = xprev1;
            int tmpy1 = yh1;
            int tmpy2 = yh2;

            // calculate new values
            xprev2 = (accum+64/2) >> 6;
            xprev1 = (quad1+64/2)  >> 6;
            yh1 = xprev2*radiusY/radiusX;
            yh2 = xprev1*radiusY/radiusX;
            

            // Draw Quadrant 2
            if (xprev2 != tmpx1 || yh2 != tmpy2) { 
                if (xprev2 < tmpx2) {
                    b.drawPoint(rxi + xprev2, byi + yh2);
                    if (xprev2 != 0) b.drawPoint(lxi - xprev2, byi + yh2);
                    if (yh2 != 0) {
                        b.drawPoint(rxi + xprev2, tyi - yh2);
                        if (xprev2 != 0) b.drawPoint(lxi - xprev2, tyi - yh2);
                    }
                }
            }

            // Draw quadrant 1
            if (xprev1 != tmpx2 || yh1 != tmpy1) {
                if (xprev2 < xprev1) {
                    b.drawPoint(rxi + xprev1, byi + yh1);
                    if (xprev1 != 0) b.drawPoint(lxi - xprev1, byi + yh1);
                    if (yh1 != 0) {
                        b.drawPoint(rxi + xprev1, tyi - yh1);
                        if (xprev1 != 0) b.drawPoint(lxi - xprev1, tyi - yh1);
                    }
                }
            }
            accum += quad1/radiusX;
            quad1 = quad1-accum/radiusX;
            // Stops once the rounded values cross; this is the do-while test of drawOval placed
            // after the update.
            if (xprev1 <= xprev2) break;
        }
    } else {
        // Taller radius case: stepped values become vertical offsets from tyi or byi and scaled
        // ones horizontal.
        quad1 = 64*radiusY;
        int xh1 = (char)-1, xh2 = (char)-1;
        int accum = 0;
        for (;;) {
            // remember previous values
            int tmpx1 = xprev2;
            int tmpx2 = xprev1;
            int tmpxh1 = xh1;
            int tmpxh2 = xh2;

            // calculate new values
            xprev2 = (accum+64/2) >> 6;
            xprev1 = (quad1+64/2)  >> 6;
            xh1 = xprev2 * radiusX / radiusY;
            xh2 = xprev1 * radiusX / radiusY;
            

            // Draw Quadrant 2
            if (xh1 != tmpxh1 || xprev1 != tmpx2) {
                if (xprev2 < xprev1) {
                      b.drawPoint(rxi + xh1, byi + xprev1);
                      if (xh1 != 0) b.drawPoint(lxi - xh1, byi + xprev1);
                      if (xprev1 != 0) {
                          b.drawPoint(rxi + xh1, tyi - xprev1);
                          if (xh1 != 0) b.drawPoint(lxi - xh1, tyi - xprev1);
                      }
                  }
            }
        
        
            // Draw quadrant 1
            if (xh2 != tmpxh2 || xprev2 != tmpx1) {
                if (xprev2 < tmpx2) {
                    b.drawPoint(rxi + xh2, byi + xprev2);
                    if (xh2 != 0) b.drawPoint(lxi - xh2, byi + xprev2);
                    if (xprev2 != 0) {
                        b.drawPoint(rxi + xh2, tyi - xprev2);
                        if (xh2 != 0) b.drawPoint(lxi - xh2, tyi - xprev2);
                    }
                }
            }

            accum += quad1/radiusY;
            quad1 = quad1-accum/radiusY;
            if (xprev1 <= xprev2) break;
        }
    }
    flushCache();

}

public void fillRoundRect(int left, int top, int right, int bottom, int radiusX, int radiusY) {
    int w = right - left, h = bottom-top;

    if (w <= 2 || h <= 2) {
        if (w > 0 && h > 0) {
            // Thin shapes become plain filled rectangles.
            fillRect(left,top,right,bottom);
        }
        return;
    }
    
    Brush b = mBrush;

    right--; bottom--;
    if (radiusX > (right-left)/2) radiusX = (right-left)/2;
    if (radiusY > (bottom-top)/2) radiusY = (bottom-top)/2;
    

    // Fill the middle band.  Inset by radius.
    int lxi = left+radiusX;
    int rxi = right-radiusX;
    int tyi = top+radiusY;
    int byi = bottom-radiusY;

    // Fills rows tyi up to byi-1 across the full width; rxi+radiusX+1 turns the inclusive right
    // edge back into fillRect's exclusive bound. Corner spans below fill the rows above and below
    // this band.
    fillRect(lxi-radiusX,tyi, rxi+radiusX+1,byi);

    // Corners

    if (radiusX < 1) radiusX = 1;
    if (radiusY < 1) radiusY = 1;
    int quad1;

    int xprev2 = (char)-1;
    int xprev1 = (char)-1;

    if (radiusX>radiusY) {
        quad1 = 64*radiusX;
        int yh1 = (char)-1, yh2 = (char)-1;
        int accum = 0;
        for (;;) {
            // remember previous values
            int tmpx1 = xprev2;
            int tmpx2 = xprev1;
            int tmpy1 = yh1;
            int tmpy2 = yh2;

            // calculate new values
            xprev2 = (accum+64/2) >> 6;
            xprev1 = (quad1+64/2)  >> 6;
            yh1 = xprev2*radiusY/radiusX;
            yh2 = xprev1*radiusY/radiusX;
            

            // Each corner step fills one row above and one below, spanning from the left arc point
            // to the right arc point.
            if (xprev2 != tmpx1 || yh2 != tmpy2) { 
                if (xprev2 < tmpx2) {
                    b.drawThinLineH(lxi - xprev2, byi + yh2, rxi + xprev2);
                    b.drawThinLineH(lxi - xprev2, tyi - yh2, rxi + xprev2);
                }
            }

            // Draw quadrant 1
            if (xprev1 != tmpx2 || yh1 != tmpy1) {
                if (xprev2 < xprev1) {
                    b.drawThinLineH(lxi - xprev1, byi + yh1, rxi + xprev1);
                    b.drawThinLineH(lxi - xprev1, tyi - yh1, rxi + xprev1);
                }
            }
            accum += quad1/radiusX;
            quad1 = quad1-accum/radiusX;
            if (xprev1 <= xprev2) break;
        }
    } else {
        quad1 = 64*radiusY;
        int xh1 = (char)-1, xh2 = (char)-1;
        int accum = 0;
        for (;;) {
            // remember previous values
            int tmpx1 = xprev2;
            int tmpx2 = xprev1;
            int tmpxh1 = xh1;
            int tmpxh2 = xh2;

            // calculate new values
            xprev2 = (accum+64/2) >> 6;
            xprev1 = (quad1+64/2)  >> 6;
            xh1 = xprev2 * radiusX / radiusY;
            xh2 = xprev1 * radiusX / radiusY;
       
            // Taller radius case: the row offset is the stepped value and the half-width is the
            // scaled one.
            if (xh1 != tmpxh1 || xprev1 != tmpx2) {
                if (xprev2 < xprev1) {
                    b.drawThinLineH(lxi - xh1, byi + xprev1, rxi + xh1);
                    b.drawThinLineH(lxi - xh1, tyi - xprev1, rxi + xh1);
                }
            }

            if (xh2 != tmpxh2 || xprev2 != tmpx1) {
                if (xprev2 < tmpx2) {
                    b.drawThinLineH(lxi - xh2, byi + xprev2, rxi + xh2);
                    b.drawThinLineH(lxi - xh2, tyi - xprev2, rxi + xh2);
                }
            }

            accum += quad1/radiusY;
            quad1 = quad1-accum/radiusY;
            if (xprev1 <= xprev2) break;
        }
    }
    flushCache();
}


public void drawPoly(int[] x, int[] y) {
    // Vertex arrays go to AWT unchanged and without the mLeft/mTop shift; the point count is
    // x.length, so y needs at least that many entries.
    mGraphics.drawPolygon(x,y,x.length);
    flushCache();
}




public void fillPoly(int[] x, int[] y) {
    // Same as drawPoly, filled: the point count is x.length and the vertices are not shifted by
    // the pen origin.
    mGraphics.fillPolygon(x,y,x.length);
    flushCache();
}

public int drawChar(int x, int y, char c) {
    // Saves the pen size and renders the glyph at size 1, since the font draws back into this pen;
    // the saved size is restored afterwards. Returns the character's advance width.
    int w = mPenWidth;
    int h = mPenHeight;
    
    // draw the chars with size 1
    setSize(1, 1);
    mFont.render(c, x, y, this);
    setSize(w,h);
    
flushCache();    
    return mFont.charWidth(c);
}


public int drawText(int x, int y, String s) {
    // Advances by each character's width and returns the total advance; an empty string draws
    // nothing and returns 0.
    int l = s.length();
    int initialX = x;
    int i;
    for (i = 0; i < l; ++i) {
        char c = s.charAt(i);
        drawChar(x, y, c);
        x += mFont.charWidth(c);
    }
flushCache();    
    return x - initialX;
}


public void drawBitmap(int x, int y, Bitmap b) {
    // Draws the whole bitmap without inversion.
    drawBitmap(x, y, b, false);
    flushCache();    
}

public void drawBitmap(int x, int y, Bitmap b, boolean invert) {
    // Uses the full bitmap as source rectangle.
    drawBitmap(x, y, b, invert, 0, 0, b.mWidth, b.mHeight);
    flushCache();    
}

protected void drawGrayPixelWithColor(int x, int y, int c, boolean invert) {
    // c is a 4-bit gray level; unless inverted, 0 becomes white. Example c=3: c2=12, d=0xcccccc,
    // drawn as opaque 0xffcccccc; 15 maps to 0xffffff.
    int c2 = invert ? c : (15-c);
    int d = c2 * 0x111111;
    
    mBrush.drawColorPixel(x, y, d | 0xff000000);
}



public void drawBitmap(int x, int y, Bitmap b, int sx, int sy, int sex, int sey) {
    // Source rectangle (sx,sy)-(sex,sey) with exclusive end, drawn at (x,y) without inversion.
    drawBitmap(x, y, b, false, sx, sy, sex, sey);
    flushCache();    
}

public void drawBitmap(int x, int y, Bitmap b, int sx, Bitmap mask, int sy) {
    DEBUG.p("Implement me!");
flushCache();
}

private final boolean drawBitmapCached(int x, int y, Bitmap b, int sx, int sy, int sex, int sey) {
    // The converted image is stored on the bitmap with setCache and reused by every later draw, so
    // it keeps the low-bit and color mode in force when it was made. Conversion needs the screen
    // frame; unhandled color spaces leave im null, the method returns false, and the caller
    // decodes pixels instead.
    Image im = (Image)b.getCache();

    if (im == null) {
        Frame fr = SimScreen.getFrame();
        if (fr != null) {
            switch (b.getColorSpace()) {
            case 259:
                {
                    im = bitmapGray4ToImage(fr, b);
                    b.setCache(im);
                }
                break;
            
            case 265:
                {
                    im = bitmapRGB16_BGRToImage(fr, b);
                    b.setCache(im);
                }
                break;
            
            case 519:
                {
                    im = bitmapIndexed4ToImage(fr, b);
                    b.setCache(im);
                }
                break;

            case 520:
                {
                    im = bitmapIndexed8ToImage(fr, b);
                    b.setCache(im);
                }
                break;
            }
        }
    }

    if (im != null && mGraphics != null) {
        // Destination is shifted by the pen origin and matches the source size, so the blit copies
        // pixels one to one without scaling.
        mGraphics.drawImage(im, x + mLeft, y + mTop, x + mLeft + (sex-sx), y + mTop + (sey-sy), sx, sy, sex, sey, null);
        return true;
    }
    return false;
}


private final void drawBitmap(int x, int y, Bitmap b, boolean invert, int sx, int sy, int sex, int sey) {

    // Inverted draws skip the cache, because cached gray images hold only the non-inverted
    // mapping.
    if (USE_CACHE && !invert && drawBitmapCached(x, y, b, sx, sy, sex, sey)) {
        flushCache();
        return;
    }
    
    // Per-pixel fallback; a color space not listed draws nothing.
    switch (b.getColorSpace()) {
    case 259:
        drawBitmap_Gray4(x,y,b,sx,sy,sex,sey,invert);
        break;

    case 265:
        drawBitmap_RGB16_BGR(x,y,b,sx,sy,sex,sey);
        break;

    case 519:
        drawBitmap_Indexed4(x,y,b,sx,sy,sex,sey);
        break;

    case 520:
        drawBitmap_Indexed8(x,y,b,sx,sy,sex,sey);
        break;
    }
    flushCache();
}

private final void drawBitmap_Gray4(int x, int y, Bitmap b, int sx, int sy, int sex, int sey, boolean invert) {
    // Four bits per pixel, two per byte, with the left pixel in the high nibble; the transparent
    // color is compared against the raw nibble.
    int tcolor = b.getTransparentColor();
    byte[] pixels = b.mPixels;
    
    // The source rectangle is clamped to the bitmap; an empty result draws nothing.
    sx = danger.internal.Math.clamp(sx, 0, b.mWidth);
    sy = danger.internal.Math.clamp(sy, 0, b.mHeight);
    sex = danger.internal.Math.clamp(sex, 0, b.mWidth);
    sey = danger.internal.Math.clamp(sey, 0, b.mHeight);

    if (sx >= sex || sy >= sey) return;

    int syi = sy*b.mStride;
    // Byte offset of the pair holding column sx.
    int sxi = sx * 4 / 8;
    final int syiStride = b.mStride;

    int i;

    i = syi;
    for (int py = sy; py < sey; ++py) {
        int k;
        k = i + sxi;
        // Starts at the even column so k lines up with a byte boundary; the px >= sx test skips
        // the left nibble when sx is odd. Example sx=3: px starts at 2, nibble 2 is skipped and
        // nibble 3 lands at x.
        for (int px = sx & ~1; px < sex; px += 2) {
            int val = pixels[k];
            int hi = (val & 0xf0)>>4;
            if (hi != tcolor) {
                if (px >= sx && px < b.mWidth) { 
                    drawGrayPixelWithColor(x + px - sx, y + py - sy, hi, invert);
                }
            }
            int lo = (val & 0xf);
 
            if (lo != tcolor) {
                if (px+1 < sex && px+1 < b.mWidth) {
                    drawGrayPixelWithColor(x + px - sx + 1, y + py - sy, lo, invert);
                }
            }
                        

            ++k;
        }
 
        i += syiStride;
    }
}

private static final byte getPixel4(Bitmap bm, int x, int y) {
    byte datum;
    
    // Odd x takes the low nibble and even x the high one; the & 0xf clears sign bits that >>
    // copies from a negative byte, so the result is always 0..15.
    datum = bm.mPixels[bm.mStride * y + (x/2)];

    if ((x & 1) == 1) {
        datum &= 0xf;
    } else {
        datum = (byte)((datum>>4) & 0xf);
    }
    
    return datum;
}

private final void drawBitmap_Indexed4(int x, int y, Bitmap b, int sx, int sy, int sex, int sey) {
    // The palette lives in the same byte array at mPaletteOffset, two bytes per entry, low byte
    // first.
    int tcolor = b.getTransparentColor();
    int colors = b.mPaletteOffset;
    
    Brush pen = mBrush;

    byte[] pixels = b.mPixels;
    
    sx = danger.internal.Math.clamp(sx, 0, b.mWidth);
    sy = danger.internal.Math.clamp(sy, 0, b.mHeight);
    sex = danger.internal.Math.clamp(sex, 0, b.mWidth);
    sey = danger.internal.Math.clamp(sey, 0, b.mHeight);

     if (sx >= sex || sy >= sey) return;
    
    int py,px;
    for (py = sy; py < sey; ++py) {
        for (px = sx; px < sex; ++px) {
            byte datum = getPixel4(b, px, py);
            
            if (datum != tcolor) {
                int colorIndex = colors + datum * 2;
                int c1 = pixels[colorIndex++] & 0xff;
                int c2 = pixels[colorIndex] & 0xff;
                // Entries are 5-6-5: red in the low 5 bits, green split over both bytes, blue in
                // the top 5 bits, each shifted up to 8 bits. Example c1=0x1f, c2=0: r=0xf8, g=0,
                // bl=0.
                int r = (c1  & 0x1f) << 3; // low 5 bits
                int g = ((c1 & 0xe0) >> 5 | (c2 & 0x07) << 3) << 2;
                int bl = (c2 & 0xf8)>>3 << 3;


                pen.drawColorPixel(x + px - sx, y + py - sy, packColorToARGB(r, g, bl));
            }
        }
    }
}

private final void drawBitmap_Indexed8(int x, int y, Bitmap b, int sx, int sy, int sex, int sey) {
    // One byte per pixel, read with & 0xff so indices 128..255 are not negative; rows are mStride
    // bytes apart.
    int tcolor = b.getTransparentColor();
    int colors = b.mPaletteOffset;

    Brush pen = mBrush;

    byte[] pixels = b.mPixels;
    
    sx = danger.internal.Math.clamp(sx, 0, b.mWidth);
    sy = danger.internal.Math.clamp(sy, 0, b.mHeight);
    sex = danger.internal.Math.clamp(sex, 0, b.mWidth);
    sey = danger.internal.Math.clamp(sey, 0, b.mHeight);

     if (sx >= sex || sy >= sey) return;
    
    int syi = sy*b.mStride;
    int syiStride = b.mStride;
    int sxi = sx;
    int i;

    i = syi;
    for (int py = sy; py < sey; ++py) {
        int k;
        k = i + sxi;
        for (int px = sx; px < sex; px += 1) {
            int val = pixels[k] & 0xff;
            if (val != tcolor) { 
                int colorIndex = colors + val * 2;
                int c1 = pixels[colorIndex++] & 0xff;
                int c2 = pixels[colorIndex] & 0xff;
                int r = (c1  & 0x1f) << 3; // low 5 bits
                int g = ((c1 & 0xe0) >> 5 | (c2 & 0x07) << 3) << 2;
                int bl = (c2 & 0xf8)>>3 << 3;


                pen.drawColorPixel(x + px - sx, y + py - sy, packColorToARGB(r, g, bl));
            }
            ++k;
        }
 
        i += syiStride;
    }
}


private static final Image bitmapRGB16_BGRToImage(Frame fr, Bitmap b) {
    // Each pixel is two bytes, low byte first, in 5-6-5 order; every pixel is written opaque,
    // since this conversion has no transparent color check.
    BufferedImage img = new BufferedImage(b.getWidth(), b.getHeight(), BufferedImage.TYPE_INT_ARGB);
    byte[] pixels = b.mPixels;
    int mWidth = b.getWidth();
    int mHeight = b.getHeight();
    
    int py,px,ptr = 0;

    for (py = 0; py < mHeight; ++py) {
        int ptr2 = ptr;
        for (px = 0; px < mWidth; ++px) {
            int d = (int)(pixels[ptr2] & 0xff) | (int)(pixels[ptr2+1] & 0xff) << 8;
            d = packColorToARGB(((d>> 0) & 0x1f) << 3,((d>> 5) & 0x3f) << 2,((d>>11) & 0x1f) << 3);
            img.setRGB(px,py,d);
            ptr2 += 2;
        }
        ptr += b.mStride;
    }
    return img;
}

private static final Image bitmapIndexed8ToImage(Frame fr, Bitmap b) {
    // Transparent indices become ALPHA_ARGB; others are looked up in the 16-bit palette at
    // mPaletteOffset.
    int tcolor = b.getTransparentColor();
    int colors = b.mPaletteOffset;

    BufferedImage img = new BufferedImage(b.getWidth(), b.getHeight(), BufferedImage.TYPE_INT_ARGB);
    byte[] pixels = b.mPixels;
    int mWidth = b.getWidth();
    int mHeight = b.getHeight();
    
    int py,px,ptr = 0;

    for (py = 0; py < mHeight; ++py) {
        int ptr2 = ptr;
        for (px = 0; px < mWidth; ++px) {
            int ci = pixels[ptr2] & 0xff;
            if (ci != tcolor) {
                int d = (int)(pixels[colors + ci*2] & 0xff) | (int)(pixels[colors + ci*2+1] & 0xff) << 8;
                d = packColorToARGB(((d>> 0) & 0x1f) << 3,((d>> 5) & 0x3f) << 2,((d>>11) & 0x1f) << 3);
                img.setRGB(px,py,d);
            } else {
                img.setRGB(px,py,ALPHA_ARGB);
            }
            ++ptr2;
        }
        ptr += b.mStride;
    }
    return img;
}

private static final Image bitmapIndexed4ToImage(Frame fr, Bitmap b) {
    // Reads nibbles through getPixel4, so odd widths are handled by the stride, and looks them up
    // in the same 5-6-5 palette layout as drawBitmap_Indexed4.
    int tcolor = b.getTransparentColor();
    int colors = b.mPaletteOffset;

    BufferedImage img = new BufferedImage(b.getWidth(), b.getHeight(), BufferedImage.TYPE_INT_ARGB);
    byte[] pixels = b.mPixels;
    int mWidth = b.getWidth();
    int mHeight = b.getHeight();
    
    int py,px;

    for (py = 0; py < mHeight; ++py) {
        for (px = 0; px < mWidth; ++px) {
            byte datum = getPixel4(b, px, py);
            if (datum != tcolor) {
                int colorIndex = colors + datum * 2;
                int c1 = pixels[colorIndex++] & 0xff;
                int c2 = pixels[colorIndex] & 0xff;
                int r = (c1  & 0x1f) << 3; // low 5 bits
                int g = ((c1 & 0xe0) >> 5 | (c2 & 0x07) << 3) << 2;
                int bl = (c2 & 0xf8)>>3 << 3;
                img.setRGB(px,py,packColorToARGB(r, g, bl));
            } else {
                img.setRGB(px,py,ALPHA_ARGB);
            }
        }
    }
    return img;
}

private static final Image bitmapGray4ToImage(Frame fr, Bitmap b) {
    // Gray levels are inverted and the nibble is copied into both halves of the byte, so each
    // channel is full range. Example datum 3: 15-3=12, g=0xcc, the same shade
    // drawGrayPixelWithColor gives when not inverted.
    int tcolor = b.getTransparentColor();
    int colors = b.mPaletteOffset;

    BufferedImage img = new BufferedImage(b.getWidth(), b.getHeight(), BufferedImage.TYPE_INT_ARGB);
    byte[] pixels = b.mPixels;
    int mWidth = b.getWidth();
    int mHeight = b.getHeight();
    
    int py,px;

    for (py = 0; py < mHeight; ++py) {
        for (px = 0; px < mWidth; ++px) {
            byte datum = getPixel4(b, px, py);
            if (datum != tcolor) {
                datum = (byte)(15-datum);
                int g = (int)(datum | datum << 4);
                img.setRGB(px,py,packColorToARGB(g,g,g));
            } else {
                img.setRGB(px,py,ALPHA_ARGB);
            }
        }
    }
    return img;
}


private final void drawBitmap_RGB16_BGR(int x, int y, Bitmap b, int sx, int sy, int sex, int sey) {
    int tcolor = b.getTransparentColor();
    Brush pen = mBrush;

    byte[] pixels = b.mPixels;
    
    sx = danger.internal.Math.clamp(sx, 0, b.mWidth);
    sy = danger.internal.Math.clamp(sy, 0, b.mHeight);
    sex = danger.internal.Math.clamp(sex, 0, b.mWidth);
    sey = danger.internal.Math.clamp(sey, 0, b.mHeight);

    if (sx >= sex || sy >= sey) return;
    
    int py,px;
    // Byte offset of the first source pixel, two bytes per pixel.
    int j,ptr = sy*b.mStride+ sx*2;
    int savedColor = mColor;

    for (py = sy; py < sey; ++py) {
        j = ptr;
        for (px = sx; px < sex; ++px, j += 2) {
            int d = (pixels[j]& 0xff) | (int)(pixels[j+1] & 0xff) << 8;
            int r = (d  & 0x1f) << 3; // low 5 bits
            int g = ((d >> 5) & 0x3f) << 2;  // middle 6 bits
            int bl = ((d >> 11) & 0x1f) << 3; // high 5 bits

            // The pen color follows every pixel, and the saved color is put back through
            // setColorAlpha after the loop.
            setColor(r,g,bl);

            pen.drawColorPixel(x + px - sx, y + py - sy, packColorToARGB(r, g, bl));
        }
        ptr += b.mStride;
    }
    setColorAlpha(savedColor);
}


public Rect getClipGlobal() {
    // Clip edges are global screen coordinates, not shifted by the pen origin.
    return new Rect(l,t,r,b);
}

public boolean isClipEmpty() {
    // Empty when the clip has zero width or height; the setters keep l <= r and t <= b.
    return (l==r || t==b);
}

public Rect getClip() {
    // Converts the global clip into coordinates relative to the pen origin.
    return new Rect(l-mLeft,t-mTop,r-mLeft,b-mTop);
}



/**
 * The new clip is limited to the current clip.
 */

public void setClipGlobal(int nl, int nt, int nr, int nb) {
    // Each edge can only move inward and is clamped against the opposite edge, which is updated
    // first. With l=0, r=100: nl=-5 keeps l=0; nl=20 with nr=200 gives l=20, r=100; nl=150 makes
    // l=100 and the clip empty.
    if (nl >= r) l = r; 
    else if (nl < l) { /* nothing */ }
    else { l = nl;}

    if (nr <= l) r = l; 
    else if (nr > r) { /* nothing */ }
    else { r = nr;}

    if (nt >= b) t = b; 
    else if (nt < t) { /* nothing */ }
    else { t = nt;}
    
    if (nb <= t) b = t; 
    else if (nb > b) { /* nothing */ }
    else { b = nb;}
    
    // AWT takes origin plus size, so the edges are turned into width r-l and height b-t.
    mGraphics.setClip(l,t,r-l,b-t);
    
}

protected int getLeft() { return mLeft; }
protected int getTop() { return mTop; }


protected static int rgbDownsampleTo16Grays(int c) {
    int cr = (c>>16) & 0xff;    
    int cg = (c>>8) & 0xff;    
    int cb = (c>>0) & 0xff;    

    // Weighted sum r+2g+b runs 0..1020; >>6 gives a 0..15 gray level, repeated into all three
    // channels by 0x111111. Example white: 1020>>6=15 gives 0xffffffff; 128 per channel gives 8,
    // 0xff888888.
    int grey = (cr + (cg<<1) + cb) >> 6;
    
    return 0xff000000| (grey*0x111111);    
}
    
//////////////////////////////////////////////////////////////////////
// Update mColor with appropriately downsampled greyscale if needed.
// 
//////////////////////////////////////////////////////////////////////
public void setColorAlpha(int c) {
    // Stores the possibly downsampled color and passes it to AWT through fixPackedColor;
    // java.awt.Color(int) drops the alpha byte.
    if (!Screen.isColor()) {
        // downsample;
        c = rgbDownsampleTo16Grays(c);
    }

    mColor = c;
    if (mGraphics != null) {
        Color c1 = new Color(fixPackedColor(mColor));
        mGraphics.setColor(c1);
    }
}

private static final int packColorToARGB(int r, int g, int b) {
    
    // Low-bit mode first snaps each channel, then the gray or color packing runs; the result
    // always has alpha 0xff.
    if (sLowBitMode) {
        r = (r <= 127) ? 0 : 0xff;
        g = (g <= 127) ? 0 : 0xff;
        b = (b <= 127) ? 0 : 0xff;
    } 

    if (!Screen.isColor()) {
        int grey = (r + (g<<1) + b) >> 6;
        return 0xff000000| (grey*0x111111);    
    } else {
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }
}


private static final int fixPackedColor(int c) {

    // Outside low-bit mode the color passes unchanged; otherwise its channels are snapped and
    // repacked, which also applies the gray reduction on a non-color screen.
    if (!sLowBitMode) { return c; }
    
    int cr = (c>>16) & 0xff;    
    int cg = (c>> 8) & 0xff;    
    int cb = (c>> 0) & 0xff;
    

    return packColorToARGB(
        (cr <= 127) ? 0 : 0xff, 
        (cg <= 127) ? 0 : 0xff, 
        (cb <= 127) ? 0 : 0xff);    
}


public int getColor() {
    return mColor;
}



public void setTextOutlineColor(int c) {
    mTextOutlineColor = c;
}
public int getTextOutlineColor() {
    return mTextOutlineColor;
}




public void setFont(Font f) {
    // A font that is not a DeviceFont throws ClassCastException in the cast, which leaves the font
    // null.
    try { mFont = (DeviceFont)f; } catch (Exception ex) {
        mFont = null;
    }
}
public Font getFont() {
    return mFont;
}


public void offset(int x, int y) {
    // Moves only the drawing origin; the clip stays in global coordinates.
    mLeft += x;
    mTop += y;
}


public void setSize(int w, int h) {
    // Values outside 1..8 are ignored and the old value kept; size 1 by 1 selects the thin brush,
    // anything else the thick one.
    if (w > 0 && w <= 8) mPenWidth = w;
    if (h > 0 && h <= 8) mPenHeight = h;
    
    if (mPenHeight == 1 && mPenWidth == 1) {
        if (mThinBrush == null) mThinBrush = mBrush.makeThin();
        mBrush = mThinBrush;
    } else {
        if (mThickBrush == null) mThickBrush = mBrush.makeThick();
        mBrush = mThickBrush;
    }
}

protected void copyCommon(SimPen m) {
    // Copies the drawing state but not the Graphics; setSize picks or creates this pen's own brush
    // for the copied size.
    mLeft = m.mLeft;
    mTop = m.mTop;
    setSize(m.mPenWidth, m.mPenHeight);
    mColor = m.mColor;
    mTextOutlineColor = m.mTextOutlineColor;
    mFont = m.mFont;
    l = m.l;
    t = m.t;
    r = m.r;
    b = m.b;
    tx = m.tx;
    ty = m.ty;
}


protected void copy(Pen o) {
    SimPen m = (SimPen)o;
    copyCommon(m);
    // Graphics.create gives this pen its own context, so later clip or color changes here leave
    // the source pen's context alone.
    mGraphics = m.mGraphics.create();
}


public Pen clonePen() {
    // Starts from the screen Graphics, then copies state and applies the source's AWT color and
    // global clip to the new context.
    SimPen m = new SimPen(SimScreen.getGraphics());
    m.copyCommon(this);
    m.mGraphics.setColor(mGraphics.getColor());
    m.mGraphics.setClip(l, t, r - l, b - t);
    return m;
}

public final int getVisibleTop() {
    return t-mTop;
}
public final int getVisibleBottom() {
    return b-mTop;
}
public void getVisibleRect(Rect r) {
    // Visible area is the global clip converted into pen-relative coordinates.
    r.top = t-mTop;
    r.bottom = b-mTop;
    r.left = l-mLeft;
    r.right = this.r-mLeft;
}

public static void setLowBitMode(boolean b) { sLowBitMode = b; }

public static boolean isInLowBitMode() { return sLowBitMode; }


private void initSize() {
    mPenWidth = 1;
    mPenHeight = 1;
}

SimPen() {
    // No Graphics here and a plain Brush, so AWT-backed drawing needs one of the other
    // constructors.
    initSize();
    mBrush = new Brush();
}


SimPen(Graphics g, int x, int y) {
    // Same as the Graphics-only constructor, but the drawing origin starts at (x,y).
    this(g);
    mLeft = x;
    mTop = y;
}


SimPen(Graphics g) {
    initSize();
    mColor = 0;
    mTextOutlineColor = 0xffffff;
    mGraphics = g;

    setColor(0);
    
    // The clip starts as the whole screen: l and t keep their default 0, and r and b take the
    // screen size.
    r = Screen.sWidth;
    b = Screen.sHeight;
    // The initial brush is the thin one, matching the 1 by 1 size set by initSize.
    mBrush = new ThinBrushAWT();
    mThinBrush = mBrush;
}

/**
 * Inner class, so every call uses the enclosing pen's mGraphics, origin and size; each point or
 * span becomes one fillRect in device coordinates.
 */
class BrushAWT extends Brush {
    void drawPixel(int x, int y) {
        mGraphics.fillRect(x+mLeft,y+mTop,1,1);
    }

    void drawColorPixel(int x, int y, int c) {
        // Saves and restores the AWT color, so a colored pixel does not change the pen's current
        // color.
        Color oldColor = mGraphics.getColor();
        
        Color c1 = new Color(fixPackedColor(c));
        
        mGraphics.setColor(c1);
        mGraphics.fillRect(x+mLeft,y+mTop,1,1);
        mGraphics.setColor(oldColor);
    }

    void drawPoint(int x, int y) {
        // Stamps a pen-sized rectangle whose top-left corner is the point.
        mGraphics.fillRect(x+mLeft,y+mTop,mPenWidth,mPenHeight);
    }
    void drawThinLineH(int x0, int y, int x1) {
        int tmp;

        // Both ends are inclusive and may come in either order. Example x0=5, x1=2: swapped, fills
        // columns 2..5, width 4.
        if (x1 < x0) { 
            tmp=x0;x0=x1;x1=tmp;
        }

        mGraphics.fillRect(x0+mLeft,y+mTop,1+x1-x0,1);
    }

    Brush makeThin() {
        return new ThinBrushAWT();
    }

    BrushAWT() {
    }
}

class ThinBrushAWT extends BrushAWT {
    /**
     * Always a single pixel, whatever the pen size.
     */
    void drawPoint(int x, int y) {
        mGraphics.fillRect(x+mLeft,y+mTop,1,1);
    }    

    Brush makeThick() { return new BrushAWT(); }
    
    ThinBrushAWT() { }
}


}
