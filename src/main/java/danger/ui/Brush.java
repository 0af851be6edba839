package danger.ui;

/**
 * 
 * Portably represents a brush for doing pixel-based drawing.
 * 
 */
public class Brush {

    
   //
   // Package-private methods to be used directly by platform-specific Brush subclasses
   //

    /**
     * Specialized to draw a pixel at position (x, y).
     * Does nothing in this base version.
     */
    void drawPoint(int x, int y) {/* NOP */}

    /**
     * Plots a pixel at position (x, y).
     */
    void drawPixel(int x, int y) {/* NOP */};

    /**
     * Draw a pixel at position (x, y) with the given color.
     */
     void drawColorPixel(int x, int y, int color) {/* NOP */};

    /**
     * Draws a pixel-perfect, horizontal line from an endpoint
     * at (x1, y) to an endpoint at (x2, y).
     */
    void drawThinLineH(int x1, int y, int x2) {
        // Endpoints may come in either order. Both ends are drawn, so x1 == x2 plots one pixel.
        if (x2 < x1) {
            int temp = x2;
            x2 = x1;
            x1 = temp;
        }
        for (int i = x1; i <= x2; ++i)
            drawPixel(i, y);
    }

    /**
     * Asks this Brush to create a new version of itself which
     * can fill in two lateral pixels to itself to make itself
     * approximate the drawing of a thick pen.
     * <p>
     * Does nothing in this base version.
     * 
     * @see danger.ui.Brush#makeThin
     */
    Brush makeThick() {
        // Returns this same instance, so callers cannot rely on getting a separate brush.
        return this;
    }

    /**
     * Asks this Brush to create a new version of itself which
     * draws lines and outlines of primitives one pixel wide.
     * <p>
     * Does nothing in this base version.
     * 
     * @see danger.ui.Brush#makeThick
     */
    Brush makeThin() {
        return this;
    }
}
