package danger.internal;

import danger.ui.Bitmap;
import danger.ui.Button;

/** A button for a link found in a text: its icon, then the link, cut to the width given. */
public class
URLButton
extends Button
{
    public
    URLButton(Bitmap icon, String link, int width)
    {
        super(icon, link);
        mString = link;
        setBitmapAlignment(0);
        setSize(java.lang.Math.min(getWidth(), width), getHeight());
    }

    /** The whole link. */
    public String getString() { return mString; }

    private String mString;
}
