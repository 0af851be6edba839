/*
 * Draws the dialled number right-aligned and vertically centred in a bold font, dropping leading
 * characters until it fits so the last digits stay visible.
 */
package apps.telephone;

import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.View;

/** The number being dialled, in large type; a long number keeps its end in view. */
class EntryField extends View
{
    String mContents = "";

    EntryField()
    {
        setTransparent(true);
        show();
    }

    void SetContents(String s)
    {
        // Null becomes empty, so paint's trimming loop always has a string.
        mContents = (s == null) ? "" : s;
        invalidate();
    }

    public void paint(Pen p)
    {
        super.paint(p);
        Font f = Font.findFont("BortBold12");
        String s = mContents;
        // Trims from the front one character at a time; if "5551234" is one digit too wide,
        // "551234" is drawn.
        while (s.length() > 0 && f.getWidth(s) > getWidth())
            s = s.substring(1);
        p.setFont(f);
        p.setColor(mStyle.getTextColor(true, false));
        p.drawText(getWidth() - f.getWidth(s), (getHeight() + f.getAscent() - f.getDescent()) / 2, s);
    }
}
