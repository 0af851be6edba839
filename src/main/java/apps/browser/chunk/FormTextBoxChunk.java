/*
 * Implements a form text input that parses its box, maximum length and form id, then switches
 * between a passive drawn copy and a live editing widget. While the box is unfocused, paint loads
 * formValue and the saved cursor into a shared static widget. Event type 11 sets up gEditTextBox,
 * the single active widget, and type 10 copies its text and cursor back into this chunk and clears
 * it. Key and widget events in between are forwarded to gEditTextBox, so they depend on type 11
 * having run first. Flag bits in mFlags select password, multi-line, read-only and disabled
 * behaviour.
 */
package apps.browser.chunk;

import apps.browser.BrowserEvent;
import apps.browser.CacheEntry;
import apps.browser.FormData;

import danger.ui.EditText;
import danger.ui.PasswordTextField;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.TextField;
import danger.ui.UIException;
import danger.util.StringUtils;
import danger.util.TextInputFilter;

import java.io.IOException;

public class FormTextBoxChunk extends FormLayoutableSubChunk
{
    String formName;
    String formValue;
    /**
     * Set from the parsed value item; reset copies it back into formValue.
     */
    String defaultFormValue;
    /**
     * Holds an insertion point for an editable box or a cursor line for a read-only one.
     */
    int    mSavedCursorPos;
    /**
     * Must equal the bytes parseFixedLengthData reads: five unsigned shorts and one byte, 11 in
     * all.
     */
    static final int FIXED_LENGTH_DATA_SIZE = 11;
    /**
     * Zero means no length filter is installed when the box gains focus.
     */
    private        int    maxLen;

    public FormTextBoxChunk(CacheEntry in) throws IOException
    {
        super(in);
    }

    public int getTypeID() { return 144; }

    protected void parseFixedLengthData(CacheEntry in) throws IOException
    {
        left = in.readUnsignedShort();
        top = in.readUnsignedShort();
        right = in.readUnsignedShort();
        bottom = in.readUnsignedShort();
        maxLen = in.readUnsignedShort();
        formID = in.readByte() & 0xff;
    }

    public int getFixedLengthDataSize()  { return FIXED_LENGTH_DATA_SIZE; }

    public FormSubmitNameValuePair getSubmitNameValuePair()
    {
        // The value needs to be converted to CRLF line breaks
        String crlfValue = StringUtils.toStringCRLF(formValue);
        return new FormSubmitNameValuePair(formName, crlfValue);
    }

    /**
     * Picks one of six lazily created static widgets by kind and by active or passive use, so
     * drawing other boxes never alters the one being edited. The password flag is checked first,
     * so mFlags 0x30 gives a password field, not a multi-line one.
     */
    private EditText getTextBox(boolean inActive)
    {
        EditText result = null;

        if (isPasswordField())
        {
            if (inActive)
            {
                if (sActivePasswordTextField == null)
                    sActivePasswordTextField = new PasswordTextField("");
                result = sActivePasswordTextField;
            }
            else
            {
                if (sPasswordTextField == null)
                    sPasswordTextField = new PasswordTextField("");
                result = sPasswordTextField;
            }
        }
        else if (!isMultiLine())
        {
            if (inActive)
            {
                if (sActiveTextField == null)
                    sActiveTextField = new TextField(true, false);
                result = sActiveTextField;
            }
            else
            {
                if (sTextField == null)
                    sTextField = new TextField(true, false);
                result = sTextField;
            }
        }
        else
        {
            if (inActive)
            {
                if (sActiveEditText == null)
                    sActiveEditText = new EditText(true, true);
                result = sActiveEditText;
            }
            else
            {
                if (sEditText == null)
                    sEditText = new EditText(true, true);
                result = sEditText;
            }
        }

        // The enabled state is reapplied on every call because the widgets are shared between
        // boxes; a disabled box also moves its insertion point to 0.
        if (isDisabled())
        {
            result.disable();
            result.setInsertionPoint(0);
        }
        else result.enable();

        return result;
    }

    public void paint(Pen pen, Rect visible, int x, int y)
    {
        if (!isVisible(x, y, visible))
            return;

        int xoffset = x + left;
        int yoffset = y + top;

        EditText textbox = null;

        // The focused box draws the live widget, which already holds the user's current text.
        if (Chunk.browserView.GetFocusObject() == this)
            textbox = gEditTextBox;
        else
        {
            // An unfocused box loads its own position, size, text and cursor into the passive
            // widget before drawing.
            textbox = getTextBox(false);
            textbox.setPosition(x + left, y + top);
            textbox.setSize(right - left, bottom - top);
            textbox.setText(formValue);
            textbox.setInsertionPoint(mSavedCursorPos);
        }
        
        pen.offset(xoffset, yoffset);
        textbox.paint(pen);
        pen.offset(-xoffset, -yoffset);
    }

    public boolean handleEvent(BrowserEvent event)
    {
        boolean handled = false;

        Rect r = Chunk.sWorkingRect;

        switch (event.mEventType) {
        case 1:
            // A carriage return in a single-line box is not typed; event type 2 handles it as a
            // submit instead.
            if (isMultiLine() || (event.mChar != '\r'))
            {
                gEditTextBox.eventKeyDown(event.mChar, event.mNativeEvent);
                
                // Any accepted key marks the data as user-modified, which makes restoreFormData
                // keep it.
                if (!formDataModifiedByUser())
                    formDataModifiedByUser(true);
            }
            handled = true;
            break;

        case 2:
            if (!isMultiLine() && (event.mChar == '\r'))
            {
                // The text is copied out first because the submission reads formValue, not the
                // widget.
                formValue = gEditTextBox.toString();
                submitForm(this);
                handled = true;
            }
            break;

        case 3:
            handled = true;
            break;

        case 4:
            {
                // Only the listed native codes reach the widget; for -6 both the down and up
                // handlers run, and either one returning true marks the event handled.
                switch (event.mNativeEvent.what)
                {
                case -10:
                case -1:
                    if (gEditTextBox.eventWidgetUp(event.mNativeEvent.what, event.mNativeEvent))
                        handled = true;
                    break;

                case -6:
                    if (gEditTextBox.eventWidgetDown(event.mNativeEvent.what, event.mNativeEvent))
                        handled = true;
                    if (gEditTextBox.eventWidgetUp(event.mNativeEvent.what, event.mNativeEvent))
                        handled = true;
                    break;

                default:
                    break;
                }

            }
            break;

        case 5:
            {
                 switch (event.mNativeEvent.what)
                {
                case -10:
                case -1:
                    if (gEditTextBox.eventWidgetDown(event.mNativeEvent.what, event.mNativeEvent))
                        handled = true;
                    break;

                case -8:
                    if (gEditTextBox.eventWidgetDown(event.mNativeEvent.what, event.mNativeEvent))
                        handled = true;
                    if (gEditTextBox.eventWidgetUp(event.mNativeEvent.what, event.mNativeEvent))
                        handled = true;
                    break;

                default:
                    break;
                }
            }
            break;

        case 6:
        case 7:
            // Both handlers run, and the event always counts as handled.
            gEditTextBox.eventWidgetDown(event.mNativeEvent.what, event.mNativeEvent);
            gEditTextBox.eventWidgetUp(event.mNativeEvent.what, event.mNativeEvent);
            handled = true;
            break;

        case 11:
            {
                // focus gained: show the active text-entry box
                boolean readOnly = isReadOnly();

                gEditTextBox = getTextBox(true);
                gEditTextBox.setSize(right - left, bottom - top);
 
                gEditTextBox.resetSelection();

                if (readOnly)
                    gEditTextBox.setEditable(false);
                else gEditTextBox.setEditable(true);

                // The input filter is set before setText; a maxLen of 5 installs a length filter
                // of 5, and a UIException from the filter is ignored.
                try 
                {   
                    if (maxLen != 0) 
                        gEditTextBox.setInputFilter(TextInputFilter.newLengthFilter(maxLen));
                    else gEditTextBox.setInputFilter(null);   
                }
                catch (UIException e) {}

                gEditTextBox.setText(formValue);
                
                // Focus is taken before the cursor is restored, and the saved position is read as
                // an insertion point or a cursor line depending on editability, matching how type
                // 10 stored it.
                gEditTextBox.takeFocus(true);
                
                // restore selection

                if (gEditTextBox.isEditable())
                {
                    gEditTextBox.setInsertionPoint(mSavedCursorPos);
                }
                else
                {
                    gEditTextBox.setCursorLine(mSavedCursorPos);
                }

                gEditTextBox.show();
                // The shared sWorkingRect receives the page coordinates used to place the live
                // widget over this box.
                getPageCoordBoundingBox(r);
               
                gEditTextBox.setPosition(r.left, r.top);
                Chunk.browserView.SetActiveNativeControl(gEditTextBox);

                handled = true;
            }
            break;

        case 10:
            // focus lost: save the value and cursor, hide the text-entry box
            formValue = gEditTextBox.toString();
            // The same field stores either kind of position, and the read-only flag decides how
            // the next type 11 reads it back.
            if (gEditTextBox.isEditable())
            {
                mSavedCursorPos = gEditTextBox.getInsertionPoint();
            }
            else
            {
                mSavedCursorPos = gEditTextBox.getCursorLine();
            }
            gEditTextBox.hide();
            Chunk.browserView.SetActiveNativeControl(gEditTextBox);
            // Clearing the static marks that no box is being edited; events that use gEditTextBox
            // must come after a type 11.
            gEditTextBox = null;
            handled = true;
            break;

        default:
            handled = false;
            break;
        }

        return handled;
    }

    /**
     * A disabled box refuses focus, so it never gets the active widget.
     */
    public boolean acceptFocus()
    {
        if (isDisabled())
            return false;
        else return true;
    }

    boolean isMultiLine()
    {
        return (mFlags & 0x20) != 0;
    }

    boolean isPasswordField()
    {
        return (mFlags & 0x10) != 0;
    }



    boolean isReadOnly()
    {
        return (mFlags & 0x40) != 0;
    }

    boolean isDisabled()
    {
        return (mFlags & 0x80) != 0;
    }

    public String getName()              { return formName; }

    public void   setName(String in)     { formName = in; }

    public String getValue()             { return formValue; }

    public void   setValue(String in)    { formValue = in; }

    void          setDefaultValue(String in) { defaultFormValue = in; }

    public int    getMaxLength()         { return maxLen; }

    void          reset()                { formValue = defaultFormValue; }

    /**
     * One entry, matching the single addElementData call in saveFormData.
     */
    public int getRestorableControlCount()
    {
        return 1;
    }

    public void saveFormData(FormData formData)
    {
        formData.addElementData(formValue);
    }

    public void restoreFormData(FormData formData) 
        throws FormDataRestoreException
    {
        // The entry is consumed before the modified check so that later controls still read their
        // own entries in order.
        Object data = formData.nextFormData();

        // Don't change the value if the user has already changed it
        if (formDataModifiedByUser())
            return;

        // A missing entry and a non-string entry throw different exceptions.
        if (data == null)
            throw new NoFormDataException();
 
        if (data instanceof String)
            formValue = (String) data;
        else throw new FormDataRestoreException();
    }

	// The text box widget
    private static PasswordTextField sPasswordTextField = null;
    private static PasswordTextField sActivePasswordTextField = null;
    private static TextField sTextField = null;
    private static TextField sActiveTextField = null;
    private static EditText  sEditText = null;
    private static EditText  sActiveEditText = null;
    static        EditText  gEditTextBox = null;

}
