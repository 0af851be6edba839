package apps.browser.chunk;

import apps.browser.BrowserEvent;
import apps.browser.CacheEntry;
import apps.browser.FormData;

import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.PopupMenu;
import danger.ui.Rect;
import danger.util.IntegerObject;

import java.io.IOException;

/**
 * A pull down list behaves similar to a list box,
 * with the exception that only the currently selected
 * option is visible and when clicked, provides
 * a list of alternatives to choose from...
 */
public class FormPopupChunk extends FormLayoutableSubChunk
{
  /** Size of fixed length portion */
    static final int FIXED_LENGTH_DATA_SIZE = 11;

    /** Shared popup menus and font used for drawing */
    static private PopupMenu        sPopupMenu = null;
    static private PopupMenu        sActivePopupMenu = null;
    static private Font             sFont = null;

    /** The "active" pop up menu that user is interacting with */
    static private PopupMenu        gPopupMenu = null;

    /** The currently selected popup menu item */
    private int                     selection;

    /** The default popup menu item */
    private int                     defaultSelection;

    /** The internal pulldown name */
    String formName;

    /**
    * Constructor
    */
    public FormPopupChunk(CacheEntry in) throws IOException
    {
        super(in);

        if (sFont == null)
            sFont = Font.findSystemFont();
    }

    /**
     * Returns the chunk ID
     */
    public int getTypeID()
    {
        return 146;
    }

    /**
    * Read the fixed-length information associated with this item
    */
    @Override
    protected void parseFixedLengthData(CacheEntry in) throws IOException
    {
        left = in.readUnsignedShort();
        top = in.readUnsignedShort();
        right = in.readUnsignedShort();
        bottom = in.readUnsignedShort();
        // The initial selection is also kept as the default that reset() goes back to.
        selection = in.readUnsignedShort();
        defaultSelection = selection;
        // Masked so the stored byte becomes 0..255, not -128..127.
        formID = in.readByte() & 0xff;
    }
    
    /**
     * How many data bytes are used by this chunk
     */
    public int getFixedLengthDataSize()
    {
        return FIXED_LENGTH_DATA_SIZE;
    }

    /**
     * The two menus are static and shared by all pull-down chunks, so callers refill their items
     * before each use.
     */
    private PopupMenu getPopupMenu(boolean active)
    {
        if (active)
        {
            if (sActivePopupMenu == null)
            {
                sActivePopupMenu = new PopupMenu("");
                sActivePopupMenu.setStyleFont(73, sFont);
            }

            return sActivePopupMenu;
        }
        else
        {
            if (sPopupMenu == null)
            {
                sPopupMenu = new PopupMenu("");
                sPopupMenu.setStyleFont(73, sFont);
            }
            return sPopupMenu;
        }
    }

    /**
     * Fills the popup with all options, or only the selected one when not included
     */
    /*package*/ void InitPopupEntries(PopupMenu popUpMenu, boolean included)
    {
        Chunk chunk;
        FormListOptionChunk option;
        String caption;
        int i = 0;

        popUpMenu.removeAllItems();

        chunk = mFirstChild;
        while (chunk != null)
        {
            if (chunk instanceof FormListOptionChunk)
            {
                // When not included, only the caption at index selection is added, which is all
                // the closed pull-down shows. If selection is past the last option, the menu stays
                // empty.
                if (included || i == selection)
                {
                    option = (FormListOptionChunk) chunk;
                    caption = option.getCaption();
                    popUpMenu.addItem(caption);

                    if (!included)
                        return;
                }

                i ++;
            }

            chunk = chunk.mNext;
        }

        // Reached only when every option was added, so selection indexes the full list.
        popUpMenu.setValue(selection);
    }

    public FormSubmitNameValuePair getSubmitNameValuePair()
    {
        Chunk chunk;
        FormListOptionChunk option;
        FormSubmitNameValuePair nvPair = null;
        int i = 0;

        chunk = mFirstChild;
        while (chunk != null)
        {
            if (chunk instanceof FormListOptionChunk)
            {
                // Only option children advance i. The result is null if selection is past the last
                // option.
                if (i == selection)
                {
                    option = (FormListOptionChunk) chunk;
                    nvPair = new FormSubmitNameValuePair(formName, option.getValue());
                    break;
                }

                i ++;
            }

            chunk = chunk.mNext;
        }

        return nvPair;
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

        int penOffsetX = offsetX + left;
        int penOffsetY = offsetY + top;
        PopupMenu popUpMenu;

        // The focused chunk paints the open menu without refilling it.
        if (Chunk.browserView.GetFocusObject() == this)
        {
            popUpMenu = gPopupMenu;
        }
        else
        {
            // Unfocused chunks show only the selected caption in the shared menu.
            popUpMenu = getPopupMenu(false);

            popUpMenu.setSize(right - left, bottom - top);
            InitPopupEntries(popUpMenu, false);
        }

        pen.offset(penOffsetX, penOffsetY);
        popUpMenu.paint(pen);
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
                // The menu gets screen coordinates before show and page coordinates after
                // takeFocus. Keep this order.
                getScreenCoordBoundingBox(r);

                gPopupMenu = getPopupMenu(true);
                gPopupMenu.setPosition(r.left, r.top);
                gPopupMenu.setSize(right - left, bottom - top);
                InitPopupEntries(gPopupMenu, true);
                gPopupMenu.show();
                gPopupMenu.takeFocus(true);

                getPageCoordBoundingBox(r);
                gPopupMenu.setPosition(r.left, r.top);

                Chunk.browserView.SetActiveNativeControl(gPopupMenu);
                handled = true;
                break;

            case 10 : // focus off
                // The menu value is read before the menu is hidden and gPopupMenu is cleared.
                selection = gPopupMenu.getValue();
                Chunk.browserView.SetActiveNativeControl(gPopupMenu);
                gPopupMenu.hide();
                gPopupMenu = null;
                handled = true;
                break;

            case 1 : // key down
                // Only Return is passed to the menu. Other keys stay unhandled and can reach other
                // handlers.
                if (event.mChar == '\r')
                {
                    gPopupMenu.eventKeyDown(event.mChar, event.mNativeEvent);
                    if (formDataModifiedByUser() == false)
                        formDataModifiedByUser(true);
                    handled = true;
                }
                break;

            case 2 : // key up
                if (event.mChar == '\r')
                {
                    gPopupMenu.eventKeyUp(event.mChar, event.mNativeEvent);

                    handled = true;
                }
                break;

            case 3 :
                gPopupMenu.eventWidgetUp(event.mNativeEvent.what, event.mNativeEvent);
                if (formDataModifiedByUser() == false)
                    formDataModifiedByUser(true);
                handled = true;
                break;
        }

        return handled;
    }

    /**
     * Get the internal pulldown name
     */
    public String getName()
    {
        return formName;
    }

    /**
     * Set the internal pulldown name
     */
    public void setName(String s)
    {
        formName = s;
    }

    /*package*/ void reset()
    {
        selection = defaultSelection;
    }

    public int getSelection()
    {
        return selection;
    }

    public int getRestorableControlCount()
    {
        // just need one
        return 1;
    }

    public void saveFormData(FormData formData)
    {
        IntegerObject obj = new IntegerObject(selection);
        formData.addElementData(obj);
    }

    public void restoreFormData(FormData formData) throws FormDataRestoreException
    {
        // The entry is read before the user-modified check, so a skipped restore still consumes
        // its one entry.
        Object o = formData.nextFormData();

        /* Only restore the form if it has not been updated by the user
            since entering the page
         */
        if (formDataModifiedByUser() == true)
            return;

        if (o == null)
            throw new NoFormDataException();

        if (o instanceof IntegerObject == false)
            throw new FormDataRestoreException();

        // The restored index is not range-checked. An out-of-range value leaves the closed
        // pull-down empty.
        selection = ((IntegerObject)o).getValue();
    }

   /**
     * Creates the child chunk for the given type ID
     */
    public Chunk getContextSensitiveChunk(int typeID, CacheEntry in) throws IOException
    {
        switch (typeID&0xff)
        {
            // Options here are FormListOptionChunk, although FormMultiselectChunk maps the same ID
            // to FormMultiselOptionChunk.
            case 131:
                return new FormListOptionChunk(in);
         }

        return super.getContextSensitiveChunk(typeID,in);
    }
}
