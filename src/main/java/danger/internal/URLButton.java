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

    /**
     * A link's event that names no listener goes where its view's own commands go, to the window's
     * listener (the app, which opens links), not to the window that holds the link.
     */
    public void
    sendEvent()
    {
        if (getEvent() != null && getEvent().getListener() == null)
            sendEventToWindow(new danger.app.Event(getEvent()));
        else
            super.sendEvent();
    }

    /** The whole link. */
    public String getString() { return mString; }

    private String mString;
}
