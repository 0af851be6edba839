/*
 * Draws a form button with this chunk's caption and resets its form on event type 3. It paints
 * through the button widget it shares with submit buttons, and it consumes event types 10 and 11
 * without acting on them.
 */
package apps.browser.chunk;

import apps.browser.BrowserEvent;
import apps.browser.CacheEntry;

import danger.ui.Button;
import danger.ui.Pen;
import danger.ui.Rect;

import java.io.IOException;

public class FormResetButtonChunk extends FormGenericDimensionChunk
{
    String formCaption;

    public FormResetButtonChunk(CacheEntry in) throws IOException
    {
        super(in);
    }

    public int getTypeID() { return 150; }

    public void paint(Pen pen, Rect visible, int x, int y)
    {
        if (!isVisible(x, y, visible))
            return;

        int xoffset = x + left;
        int yoffset = y + top;

        // The Button is one shared instance, so title, size and focus are set on every paint to
        // replace what the previously painted button left behind.
        Button button = FormSubmitButtonChunk.getButton();
        button.setTitle(formCaption);
        button.setSize(right - left, bottom - top);

        if (Chunk.browserView.GetFocusObject() == this)
            button.takeFocus(true);
        else button.loseFocus();

        pen.offset(xoffset, yoffset);
        button.paint(pen);
        pen.offset(-xoffset, -yoffset);
    }

    public boolean handleEvent(BrowserEvent event)
    {
        boolean handled = false;

        switch (event.mEventType) {
        case 3:
            try {
                // Any exception from the reset is dropped, and the event still counts as handled.
                getForm().reset();
            }
            catch(Exception e) {}

            handled = true;
            break;

        case 10:
            handled = true;
            break;

        case 11:
            handled = true;
            break;

        default:
            handled = false;
            break;
        }
        return handled;
    }

    public String getCaption()           { return formCaption; }
    public void   setCaption(String in)  { formCaption = in; }
}
