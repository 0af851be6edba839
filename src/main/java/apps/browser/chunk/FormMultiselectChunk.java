/*
 * Drives an HTML multi-select list: each option child (created by getContextSensitiveChunk) keeps
 * its own selected flag, and this chunk mirrors those flags into a shared ListBox for drawing and
 * editing. The list boxes are static and shared by every instance: one is rebuilt on each paint of
 * an unfocused control, the other is loaded on focus-on, held in gListBox while focused, and
 * copied back into the options on focus-off. Every event case other than focus-on uses gListBox,
 * so it relies on focus-on having run first. Submission, reset and save/restore all walk the
 * option children in order.
 */
package apps.browser.chunk;

import apps.browser.BrowserEvent;
import apps.browser.CacheEntry;
import apps.browser.FormData;

import danger.internal.ListBox;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Window;

import java.io.IOException;
import java.util.Vector;

/**
 * An HTML Form where you can have multiple options selected
 */
public class FormMultiselectChunk extends FormGenericDimensionChunk
{
    /** ID used in Hild tag file */
    static final public short TCDE_C_FORM_MULTISELECT_OPTION = 131;

    /**
     * Shared by all instances for unfocused painting; its contents are overwritten by whichever
     * chunk painted last.
     */
    private static ListBox sListBox = null;
    /**
     * Kept apart from sListBox so that painting other multi-select controls does not disturb the
     * one the user is editing.
     */
    private static ListBox sActiveListBox = null;
    private static Font sFont = null;

    /** The "active" list box that user is interacting with */
    private static ListBox gListBox = null;

    /** The list option property name */
    String formName;

    /**
    * Constructor
    */
    public FormMultiselectChunk(CacheEntry in) throws IOException
    {
        super(in);

        // The font is looked up only once, by the first instance built, and getListBox applies it
        // to each new box.
        if (sFont == null)
            sFont = Font.findSystemFont();
    }

    /**
     * Returns the chunk ID
     */
    public int getTypeID()
    {
        return 152;
    }

    /**
     * Creates the child chunk for the given type ID
     */
    public Chunk getContextSensitiveChunk(int typeID, CacheEntry in) throws IOException
    {
        // Only the low byte of the ID is compared, so 0x183 matches 131 (0x83) and yields an
        // option chunk; any other ID goes to the superclass.
        switch (typeID&0xff)
        {
            case TCDE_C_FORM_MULTISELECT_OPTION:
                return new FormMultiselOptionChunk(in);
         }

        return super.getContextSensitiveChunk(typeID,in);
    }

    /**
     * Lazily creates one box per role and reuses it for every later call.
     */
    private ListBox getListBox(boolean active)
    {
        if (active)
        {
            if (sActiveListBox == null)
            {
                sActiveListBox = new ListBox();
                sActiveListBox.setStyleFont(73, sFont);
            }
            return sActiveListBox;
        }
        else
        {
            if (sListBox == null)
            {
                sListBox = new ListBox();
                sListBox.setStyleFont(73, sFont);
            }
            return sListBox;
        }
    }

    /*package*/ void InitListBoxEntries(ListBox listbox)
    {
        Chunk chunk;
        FormMultiselOptionChunk option;
        String caption;
        boolean         gotFirstChecked = false;
        int i = 0;

        // The box is shared, so earlier items must be cleared before refilling.
        listbox.removeAllItems();

        chunk = mFirstChild;

        while (chunk != null)
        {
            // i counts only option children, so list item i always matches the i-th option;
            // ExtractListBoxEntryValues relies on the same indexing.
            if (chunk instanceof FormMultiselOptionChunk)
            {
                option = (FormMultiselOptionChunk) chunk;
                caption = option.getCaption();
                listbox.addItem(caption);
                if (option.isSelected())
                {
                    // Every selected option is checked, but only the first one becomes the list's
                    // value. With options 1 and 3 selected, both are checked and the value is 1;
                    // if none are selected, setValue is not called.
                    listbox.checkItem(i);
                    if (!gotFirstChecked)
                    {
                        listbox.setValue(i);
                        gotFirstChecked = true;
                    }
                }

                i ++;
            }

            chunk = chunk.mNext;
        }
    }

    /**
     * Always null; the checked options are submitted through getSubmitNameValuePairList.
     */
    public FormSubmitNameValuePair getSubmitNameValuePair()
    {
        // getSubmitNameValuePairList returns whatever is checked
        return null;
    }

    /**
     * Yields one pair per selected option, each using formName. With name "c" and options "a" and
     * "b" selected, the result is (c,a),(c,b); with nothing selected it is an empty vector.
     */
    public Vector getSubmitNameValuePairList()
    {
        // this method only needs to return the items that are checked
        Vector list = new Vector();
        Chunk chunk;
        FormMultiselOptionChunk option;
        FormSubmitNameValuePair nvPair;

        chunk = mFirstChild;

        while (chunk != null)
        {
            if (chunk instanceof FormMultiselOptionChunk)
            {
                option = (FormMultiselOptionChunk) chunk;

                if (option.isSelected())
                {
                    nvPair = new FormSubmitNameValuePair(formName, option.getValue());
                    list.addElement(nvPair);
                }
            }

            chunk = chunk.mNext;
        }

        return list;
    }

    /*package*/ void ExtractListBoxEntryValues(ListBox listbox)
    {
        Chunk chunk;
        FormMultiselOptionChunk option;
        int i = 0;

        chunk = mFirstChild;

        while (chunk != null)
        {
            if (chunk instanceof FormMultiselOptionChunk)
            {
                option = (FormMultiselOptionChunk) chunk;
                // Reads the checked state from gListBox, so this must run while gListBox is still
                // set, before focus-off clears it.
                option.setSelected(gListBox.isItemChecked(i));
                i ++;
            }

            chunk = chunk.mNext;
        }

    }

    /**
     * Paint the chunk
     */
    @Override
    public void paint(Pen pen, Rect clipBounds, int offsetX, int offsetY)
    {
        // Is this chunk visible ?
        if (isVisible(offsetX, offsetY, clipBounds) == false)
            return;

        // The pen is shifted by the chunk's own left and top edges on top of the caller's offset.
        int penOffsetX = offsetX + left;
        int penOffsetY = offsetY + top;

        Window parent = (Window)(Chunk.browserView.getParent());
        ListBox box;

        // While focused, the live box is drawn so the user's unsaved checks stay visible;
        // otherwise the shared box is rebuilt from the options' state.
        if (Chunk.browserView.GetFocusObject() == this)
        {
            box = gListBox;
        }
        else
        {
            box = getListBox(false);
            box.setMultiSelect(true);
            box.setSize(right - left, bottom - top);
            InitListBoxEntries(box);
            box.setWindow(parent);
        }

        // The offset is undone afterwards so that later chunks draw at their own coordinates.
        pen.offset(penOffsetX, penOffsetY);
        box.paint(pen);
        pen.offset(-penOffsetX, -penOffsetY);
    }

    /**
     * Handle the UI event
     */
    public boolean handleEvent(BrowserEvent event)
    {
        boolean                     handled = false;
        Rect                        r = sWorkingRect;

       switch (event.mEventType)
       {
            case 11 : // focus on
                // Loads the active box from the current option state, shows and focuses it, places
                // it at page coordinates and registers it as the active native control.
                gListBox = getListBox(true);
                gListBox.setMultiSelect(true);
                gListBox.setSize(right - left, bottom - top);
                InitListBoxEntries(gListBox);
                gListBox.show();
                gListBox.takeFocus(true);
                gListBox.enablePrefixHilite(true);
                getPageCoordBoundingBox(r);
                gListBox.setPosition(r.left, r.top);

                Chunk.browserView.SetActiveNativeControl(gListBox);
                handled = true;
                break;

            case 10 : // focus off
                // Copies checks back into the options before gListBox is set to null.
                ExtractListBoxEntryValues(gListBox);
                Chunk.browserView.SetActiveNativeControl(gListBox);
                gListBox.deactivate(false);
                gListBox.hide();
                gListBox = null;
                handled = true;
                break;

            case 12 :
                // Events 12 and 8 are forwarded as widget-up, and 9, 5, 6 and 7 as widget-down;
                // handled follows the list box's return value.
                if (gListBox.eventWidgetUp(event.mNativeEvent.what, event.mNativeEvent))
                    handled = true;
                break;

            case 9 :
                if (gListBox.eventWidgetDown(event.mNativeEvent.what, event.mNativeEvent))
                    handled = true;
                break;

            case 5 :
            case 6 :
            case 7 :
                if (gListBox.eventWidgetDown(event.mNativeEvent.what, event.mNativeEvent))
                    handled = true;
                break;

            case 8 :
                if (gListBox.eventWidgetUp(event.mNativeEvent.what, event.mNativeEvent))
                    handled = true;
                break;

            case 4 :
                // Only native codes -10, -1 and -6 are forwarded; any other code leaves the event
                // unhandled.
                switch(event.mNativeEvent.what)
                {
                    case -10 :
                    case -1 :
                        if (gListBox.eventWidgetUp(event.mNativeEvent.what, event.mNativeEvent))
                            handled = true;
                        break;

                    case -6 :
                        if (gListBox.eventWidgetDown(event.mNativeEvent.what, event.mNativeEvent))
                            handled = true;
                        break;
                }
                break;

            case 3 :
                gListBox.eventWidgetUp(event.mNativeEvent.what, event.mNativeEvent);
                // The first interaction marks the form as user-modified, which makes
                // restoreFormData discard saved values.
                if (formDataModifiedByUser() == false)
                    formDataModifiedByUser(true);
                handled = true;
                break;

            case 1 : // key down
                gListBox.eventKeyDown(event.mChar, event.mNativeEvent);
                if (formDataModifiedByUser() == false)
                    formDataModifiedByUser(true);
                handled = true;
                break;

            // Key up does not set the modified flag; only key down and event 3 do.
            case 2 : // key up
                gListBox.eventKeyUp(event.mChar, event.mNativeEvent);
                handled = true;
                break;
        }

        return handled;
    }

    /*package*/ void reset()
    {
        Chunk       chunk;
        FormMultiselOptionChunk option;

        // Each option falls back to its default selection taken from its own flags.
        chunk = mFirstChild;
        while (chunk != null)
        {
            if (chunk instanceof FormMultiselOptionChunk)
            {
                option = (FormMultiselOptionChunk) chunk;
                option.reset();
            }

            chunk = chunk.mNext;
        }
    }

    /**
     * Counts one entry per option, matching how many values saveFormData writes.
     */
    public int getRestorableControlCount()
    {
        // One chunk for every select VALUE
        int count = 0;
        Chunk       chunk;

        chunk = mFirstChild;
        while (chunk != null)
        {
            if (chunk instanceof FormMultiselOptionChunk)
                count ++;

            chunk = chunk.mNext;
        }

        return count;
    }

    /**
     * Writes one BooleanObject per option in child order; restoreFormData must read them back in
     * the same order.
     */
    public void saveFormData(FormData formData)
    {
        Chunk       chunk;
        FormMultiselOptionChunk option;

        chunk = mFirstChild;
        while (chunk != null)
        {
            if (chunk instanceof FormMultiselOptionChunk)
            {
                option = (FormMultiselOptionChunk) chunk;
                option.saveFormData(formData);
            }

            chunk = chunk.mNext;
        }
    }

    public void restoreFormData(FormData formData) throws FormDataRestoreException
    {
        Chunk       chunk;
        FormMultiselOptionChunk option;
        boolean     ignoreAllSaves = false;

        // If the user has already changed the list, saved entries are still consumed but thrown
        // away, which keeps the FormData cursor aligned for later controls. For example, three
        // options skip three entries.
        if (formDataModifiedByUser() == true)
            ignoreAllSaves = true;

        chunk = mFirstChild;
        while (chunk != null)
        {
            if (chunk instanceof FormMultiselOptionChunk)
            {
                if (ignoreAllSaves)
                    formData.nextFormData();
                else
                {
                    option = (FormMultiselOptionChunk) chunk;
                    // The option throws if the next entry is missing or not a BooleanObject; the
                    // exception ends the loop and leaves the remaining options unchanged.
                    option.restoreFormData(formData);
                }
            }

            chunk = chunk.mNext;
        }
    }

    /**
     * Get the list name
     */
    public String getName()
    {
        // This name is shared by every submitted pair.
        return formName;
    }

    /**
     * Set the list name
     */
    public void setName(String name)
    {
        formName = name;
    }

}
