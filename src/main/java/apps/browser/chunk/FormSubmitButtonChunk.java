/*
 * Draws a form submit button and submits its form on event type 3, or on event type 2 when it
 * carries a carriage return or line feed. Painting goes through one lazily built static Button
 * that reset buttons also use. getSubmitNameValuePair supplies this button's name and value to the
 * submission.
 */
package apps.browser.chunk;

import apps.browser.BrowserEvent;
import apps.browser.CacheEntry;

import danger.ui.Button;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;

import java.io.IOException;

public class FormSubmitButtonChunk extends FormGenericDimensionChunk
{
    String formName;
    String formValue;
    String formCaption;

    public FormSubmitButtonChunk(CacheEntry in) throws IOException
    {
        super(in);
    }

    public int getTypeID() { return 149; }

    /**
     * Created on the first getButton call and reused for every submit and reset button.
     */
    private static Font sFont = null;
    private static Button sButton;

    static Button getButton()
    {
        if (sButton == null)
        {
            if (sFont == null)
                sFont = Font.findSystemFont();

            sButton = new Button("");
            sButton.setStyleFont(71, sFont);
        }

        return sButton;
    }

    public void paint(Pen pen, Rect visible, int x, int y)
    {
        if (!isVisible(x, y, visible))
            return;

        int xoffset = x + left;
        int yoffset = y + top;

        Button button = getButton();
        // Title, size and focus are reapplied on each paint because the widget keeps the state of
        // the last button drawn.
        button.setTitle(formCaption);
        button.setSize(right - left, bottom - top);

        if (Chunk.browserView.GetFocusObject() == this)
            button.takeFocus(true);
        else button.loseFocus();

        // The pen is shifted to the button's position and then shifted back so that later painting
        // is unaffected.
        pen.offset(xoffset, yoffset);
        button.paint(pen);
        pen.offset(-xoffset, -yoffset);
    }

    public boolean handleEvent(BrowserEvent event)
    {
        boolean handled = false;

        switch (event.mEventType) {
        case 3:
            submitForm(this);
            handled = true;
            break;

        case 2:

            // Other characters of event type 2 are left unhandled.
            if ((event.mChar == '\r') || (event.mChar == '\n'))
            {
                submitForm(this);
                handled = true;
            }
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

    public String getName()              { return formName; }
    public void   setName(String in)     { formName = in; }

    public String getValue()             { return formValue; }
    public void   setValue(String in)    { formValue = in; }

    public String getCaption()           { return formCaption; }
    public void   setCaption(String in)  { formCaption = in; }

    /**
     * Returns null when the button has no name; a named button may still carry a null value.
     */
    public FormSubmitNameValuePair getSubmitNameValuePair()
    {
        FormSubmitNameValuePair result = null;
        if (formName != null)
            result = new FormSubmitNameValuePair(formName, formValue);
        return result;
    }
}
