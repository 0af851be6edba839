/*
 * Draws one row of the contact list: the name at the left, an info string right-aligned to a
 * shared edge, and a short label after it. buildDisplayStrings takes the texts from the cache
 * item, measures them in the bold system font and truncates them to fit. updateColors picks colors
 * from the selection state. paint draws only from these cached strings, widths and colors, so
 * setCacheItem or setIsSelected must run after the item or the selection changes.
 */
package apps.contacts;

import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.StringUtils;

/**
 * item views for the contact list.
 */
public class ContactView extends Container implements Resources
{
    static final int kNameColumnWidth = 110;
    static final int kInfoColumnWidth = 90;
    /**
     * Pixel limit for the name, the gap and the info together, and also the x offset where the
     * info text ends.
     */
    static final int kNameAndInfoColumnWidth = 200;
    static final int kLabelColumnWidth = 40;

    ContactCacheItem mCacheItem;
    boolean mIsSelected;
    int mAscent;
    int mNameTextColor, mInfoTextColor, mLabelTextColor;

    String mNameText;
    String mInfoText;
    String mLabelText;
    int mNameTextWidth;
    int mInfoTextWidth;

    Font mFontBold;
    
    private static Bitmap sDottedLineBitmap; 

    private final void buildDisplayStrings()
    {
        // A null item leaves the strings and widths unchanged, and paint then only fills the
        // bounds.
        if (mCacheItem == null)
            return;
        
        // name
        mNameText = Contacts.mMe.mSortType == 0 ? mCacheItem.mDisplayFirstString : mCacheItem.mDisplayLastString;
        
        // mInfoText
        mInfoText = mCacheItem.mDisplayInfoString;
        
        // label
        mLabelText = StringUtils.truncate(mCacheItem.mDisplayLabel, kLabelColumnWidth - 2, mFontBold, 2);
        int truncateInfo = 0;
        // The low bit of the item's flags later selects the truncation mode passed for the info
        // text.
        if (( mCacheItem.mFlags & 1 ) == 0)
            truncateInfo = 1;

        // name
        if (mNameText != null)
            mNameTextWidth = mFontBold.getWidth(mNameText);
        else
            mNameTextWidth = 0;

        // An empty info string is replaced by a fallback app string. updateColors runs after this
        // so it can recognise the fallback and color it with the label color.
        if (StringUtils.isEmpty(mInfoText)) // fallback string
            mInfoText = Contacts.GetAppString(62);
        
        updateColors();
        
        mInfoTextWidth = mFontBold.getWidth(mInfoText);
                
        int kSpaceBetweenNameAndInfo = 8;
        // The name is shortened first and the info only if the row still overflows. For example, a
        // 120 px name and 100 px info need 228 > 200, so the name is cut to at most 104 px. If it
        // ends at 100, the info is limited to 200 - 100 - 8 = 92 px.
        if ((mNameTextWidth+mInfoTextWidth+kSpaceBetweenNameAndInfo) > kNameAndInfoColumnWidth)
        {
            mNameText = StringUtils.truncate(mNameText, kNameColumnWidth-6, mFontBold, 2);
            mNameTextWidth = mFontBold.getWidth(mNameText);
            if ((mNameTextWidth+mInfoTextWidth+kSpaceBetweenNameAndInfo) > kNameAndInfoColumnWidth)
            {
                int i = truncateInfo != 0 ? 2 : 12;
                mInfoTextWidth = kNameAndInfoColumnWidth - mNameTextWidth - kSpaceBetweenNameAndInfo;
                mInfoText = StringUtils.truncate(mInfoText, mInfoTextWidth, mFontBold, i);
                mInfoTextWidth = mFontBold.getWidth(mInfoText);
            }
        }
        
    }

    private final void updateColors()
    {
        // label
        mNameTextColor = mStyle.getLabelColor(true, mIsSelected);
        // Colors depend only on selection and on whether the info is the fallback string, so
        // setIsSelected can refresh them without rebuilding the strings.
        mLabelTextColor = mStyle.getLightTextColor(mIsSelected);

        // info
        if (mInfoText != null && mInfoText.equals(Contacts.GetAppString(62)))
            mInfoTextColor = mLabelTextColor;
        else
            mInfoTextColor = mNameTextColor;
    }
    
    public void paint(Pen pen)
    {
        ContactCacheItem item = mCacheItem;
        Rect bounds = getBounds();
        
        int x = bounds.left+3;
        int y = bounds.top+mAscent;

        int defaultForeColor = mStyle.getForegroundColor(true, !mIsSelected);
        // With no item the whole row is filled with the foreground color chosen for the opposite
        // selection state.
        if (mCacheItem == null)
        {
            pen.setColor(defaultForeColor);
            pen.fillRect(bounds);
            return;
        }
        
        pen.setFont(mFontBold);
        
        if (mIsSelected)
        {
            pen.setColor(mStyle.getBackgroundColor(true, true));
            pen.fillRoundRect(bounds, 3, 3);
        }

        // draw the dotted line under the text.
        pen.setColor(mStyle.getForegroundColor(true, mIsSelected));
        // The dotted-line bitmap is loaded once, on first paint, and shared by every row.
        if (sDottedLineBitmap == null)
        {
            sDottedLineBitmap = Contacts.mMe.getBitmap(2);
        }
        pen.drawBitmap(x, y-1, sDottedLineBitmap);

        // draw name.
        if (mNameTextWidth > 0) {
            pen.setColor(defaultForeColor);
            // Draws a line one pixel above the baseline across the name's width, under the text
            // drawn next.
            pen.drawLine(x, y-1, x + mNameTextWidth, y-1);
            pen.setColor(mNameTextColor);
            pen.drawText(x, y, mNameText);
        }
    
        // draw info.        
        int infoColumnStart = (bounds.left+kNameAndInfoColumnWidth)-mInfoTextWidth;
        pen.setColor(defaultForeColor);
        pen.drawLine(infoColumnStart - 2, y-1, infoColumnStart + mInfoTextWidth + 2,y-1);
        pen.setColor(mInfoTextColor);
        pen.drawText(infoColumnStart, y, mInfoText);
        
        // draw label.
        int labelColumnStart = infoColumnStart + mInfoTextWidth + 2;
        if (!StringUtils.isEmpty(mLabelText))
        {
            pen.setColor(mLabelTextColor);
            pen.drawText(labelColumnStart, y, mLabelText);
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////

    public ContactView(ContactCacheItem item, int columnWidth)
    {
        // Display strings are built here and again by setCacheItem.
        mCacheItem = item;

        mFontBold = Font.findBoldSystemFont();
        mAscent = mFontBold.getAscent();
        buildDisplayStrings();

        // The row is one text line high: ascent plus descent of the bold font.
        setSize(columnWidth, mAscent + mFontBold.getDescent());
    }

    public final void setCacheItem(ContactCacheItem item)
    {
        mCacheItem = item;
        buildDisplayStrings();
    }

    public final void setIsSelected(boolean isSelected)
    {
        mIsSelected = isSelected;
        updateColors();
    }

}
