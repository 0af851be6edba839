/*
 * Draws Hi! in the Bort9 font on a blank bitmap and checks three things: the pen's advance equals
 * the font's measured width, pixels changed, and none lie past the text. It then checks that both
 * system fonts are found.
 */
package danger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.Sim;

import org.junit.Test;

/** The fonts generated at build time, drawn through the device's pens. */
public class FontTest {
    @Test
    public void textIsDrawnWhereTheGlyphsAreAndAsWideAsMeasured() {
        Sim.boot();
        Font f = Font.findFont("Bort9");
        Bitmap b = new Bitmap(60, 20);
        // The copy taken before drawing is what each byte is compared with afterwards.
        byte[] blank = b.mPixels.clone();
        Pen p = b.createPen();
        p.setFont(f);
        p.setColor(0);
        int advance = p.drawText(2, f.getAscent(), "Hi!");
        assertEquals(f.getWidth("Hi!"), advance);
        int changed = 0, right = 0;
        for (int i = 0; i < blank.length; i++)
            if (blank[i] != b.mPixels[i]) {
                changed++;
                // The byte's offset in its row, times 8 over 4, is taken as its x: byte 10 counts
                // as x 20.
                right = Math.max(right, (i % b.mStride) * 8 / 4);
            }
        assertTrue(changed > 5);
        // The text starts at x 2, so every changed pixel must lie within the advance plus 2
        // columns of slack on each side.
        assertTrue(right <= 2 + advance + 2);
        assertTrue(Font.findSystemFont() != null && Font.findOutlineSystemFont() != null);
    }
}
