/*
 * Shows one contact as a scrollable card and lets the user view, edit, duplicate, save or trash
 * it. The constructor loads the stored record into mOriginalContact and puts a copy in mContact;
 * all edits change only that copy. Init then builds, top to bottom inside mBaseView, the identity
 * and personal-info containers, the category popup, the phone, email, web and address lists, and
 * the note field. receiveEvent routes button, list, menu and edit-window callbacks to
 * Add/Edit/Remove methods, which change mContact, mirror the change in the matching list and call
 * Touch so HasChanged notices it. Save writes the copy back, and Update redraws after the record
 * is replaced.
 */
package apps.contacts;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.Registrar;
import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.IconLabel;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.ListContainer;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.geometry.RoundedRect;
import danger.util.StringUtils;
import danger.util.TextInputFilter;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

public class CardWindow extends ScreenWindow
    implements ContactCommands, SystemStrings, Resources, BitmapIDs
{
    /**
     * Shared by all instances and created by the first constructor call. Each constructed window
     * appends itself, and Close removes it by identity.
     */
    static Vector mCardWindows = null;

    static final int LEFT_MARGIN = 36;

    /**
     * Offset of the icon's rounded frame from the identity container's top-left corner, used for
     * both x and y.
     */
    static final int kIconGap = 4;

    static final int kInitialGap = 1;
    /**
     * Vertical space added below the name and nickname lines when the identity container's height
     * is computed.
     */
    static final int kInterEntryGap = 3;
    /**
     * Height given to each section header row and to the add button placed on it.
     */
    static final int kIconLabel_Height = 16;

    /**
     * Item IDs for the sub-item and context menus; the Handle*ContextSelect methods receive them
     * as event.data and switch on them.
     */
    static final int kContextItem_Action1 = 1;
    static final int kContextItem_Action2 = 2;
    static final int kContextItem_Action3 = 3;
    static final int kContextItem_Edit     = 5;
    static final int kContextItem_Remove   = 6;

    /**
     * The stored record this card was opened on, or null while the contact has never been saved;
     * Save sets it after the first successful add, and Duplicate clears it.
     */
    ContactRecord mOriginalContact;
    /**
     * Working copy that every edit changes; its contents reach mOriginalContact only through
     * UpdateContact's Copy during Save.
     */
    ContactRecord mContact;

    /**
     * Null for a new contact; set by the constructor or by a successful AddContact in Save, and
     * cleared by Duplicate on editable cards.
     */
    ContactCacheItem mCacheItem; // can be null

    /**
     * Touch count of mContact when it was loaded or last reverted; HasChanged compares against it,
     * so any Touch after that point marks the card as changed.
     */
    int mSaveTouchCount;

    /**
     * Scrolling parent of every section; its focused child decides which list BuildSubItemMenu
     * adds actions for.
     */
    ScrollView mBaseView;

    /**
     * Rebuilt in place by the Layout* methods, so references to them stay valid across Update.
     */
    Container mIdentityContainer;
    Container mPersonalInfoContainer;
    ImageView mIconView;
    PopupMenu mCategoryPopup;
    StaticTextBox mNameView;
    StaticText mTitleView;
    StaticText mCompanyView;
    StaticText mBirthDayView;
    EditText mNoteEditText;
    /**
     * Each list is null until its Build* method first runs; a read-only card builds a list only if
     * the contact has entries of that kind, and Update skips lists that are still null.
     */
    ListContainer mPhoneListView;
    LabelListView mEmailListView;
    LabelListView mIMListView;
    LabelListView mURLListView;
    ListContainer mAddressListView;

    /**
     * Null on read-only cards; the Build*, Add* and Remove* methods enable or disable them at the
     * per-kind limits: 10 phones, 5 emails, 3 URLs, 3 addresses.
     */
    Button mPhoneAddButton;
    Button mEmailAddButton;
    Button mIMAddButton;
    Button mURLAddButton;
    Button mAddressAddButton;

    // Action Menu
    MenuItem mDuplicateMenuItem;
    MenuItem mRemoveMenuItem;
    MenuItem mRevertMenuItem;
    MenuItem mSaveMenuItem;

    // Context Menu
    Menu mContextMenu;

    Font mPlainFont;
    Font mBoldFont;

    /**
     * True only when the stored record is a calling card; it hides the edit, add and remove
     * controls and makes a list tap run the item's action instead of opening an editor.
     */
    boolean mIsReadOnly;

    /**
     * The most recently opened editor; HandleAcceptUpdate hides it if it is still visible.
     */
    Window mEditWindow;

    // if this is non-null, it is completed when the window is hidden
    IPCIncoming	mCallingIPC;

    /**
     * Builds the whole card from mContact, so the constructor sets mContact and mOriginalContact
     * before calling it. Each list section is placed below the view returned by the previous one
     * through topView, so the order of the Build* calls sets the vertical order.
     */
    public final void Init()
    {
        mIsReadOnly = mOriginalContact != null &&
            mOriginalContact.IsCallingCard();

        mPlainFont = Font.findSystemFont();
        mBoldFont = Font.findBoldSystemFont();

        mBaseView = new ScrollView();
        mBaseView.setPosition(0, 0);
        mBaseView.setActualSize(getWidth(), getHeight()-1);
        addChild(mBaseView);
        mBaseView.show();
        this.setFocusedChild(mBaseView);

        // The identity container must exist first because LayoutPersonalInfoContainer places its
        // own container at the identity container's height plus 2.
        LayoutIdentityContainer();
        LayoutPersonalInfoContainer();
        {
            StaticText prompt = new StaticText(Contacts.GetAppString(29));
            prompt.setFont(mBoldFont);
            Layout.positionBelow(prompt, this.mPersonalInfoContainer, 20, 4);
            mBaseView.addChild(prompt);
            prompt.show();

            // The popup fills the width to the right of the prompt and leaves 10 pixels at the
            // window's right edge.
            PopupMenu menu = new PopupMenu("");
            mCategoryPopup = menu;

            Layout.positionToRight(menu, prompt, prompt.getTop() - 2, 2);
            menu.setSize(getWidth() - menu.getLeft() - 10, menu.getHeight());

            // Example: categories A (ID 4) and B (ID 9) with mCategoryID 9 give the items Unfiled,
            // A, B; the match at i = 1 sets index 2, which selects B. An ID that matches nothing
            // leaves index 0, which is Unfiled.
            Vector categories = Contacts.GetCategories();
            int count = categories.size();
            int categoryID = mContact.mCategoryID;
            int index = 0;

            // item 0 is "Unfiled", so category items are shifted by one
            menu.addItem(Contacts.kStrUnfiled, 77, 0, null, this);
            // Each item is registered with command 77 and its category ID, which receiveEvent
            // passes to EditCategory. The loop does not stop at a match, because every category
            // still needs its item.
            for (int i = 0; i < count; i++)
            {
                IDString item = (IDString) categories.elementAt(i);
                int ID = item.mID;
                String label = item.mString;
                menu.addItem(label, 77, ID, null, this);
                if (ID == categoryID)
                    index = i + 1;
            }

            categories = null;

            menu.setValue(index);

            mBaseView.addChild(menu);
            menu.show();
        }

        // Editable cards build every list so that each kind has an add button; read-only cards
        // build only the kinds the contact actually has.
        View topView = mCategoryPopup;
        if (!mIsReadOnly || this.mContact.mPhoneNumbers != null)
            topView = this.BuildPhoneList(topView);

        if (!mIsReadOnly || this.mContact.mEmailAddresses != null)
            topView = this.BuildEmailList(topView);

        if (!mIsReadOnly || this.mContact.mURLs != null)
            topView = this.BuildWebList(topView);

        if (!mIsReadOnly || this.mContact.mStreetAddresses != null)
            topView = this.BuildAddressList(topView);

        {
            Bitmap bitmap = Bitmaps.get(-7320);
            IconLabel label = (IconLabel) BuildIconLabelWidget(topView, Contacts.GetAppString(30), bitmap);
            label.setIconVerticalAlignment(1);

            EditText editText = new EditText(null, true, true);
            mNoteEditText = editText;
            // The note is capped at 250 characters by the input filter.
            editText.setInputFilter(TextInputFilter.newLengthFilter(250));
            // The field sits below the header line inside the label, and the label is grown to
            // enclose the auto-resized field plus 2 pixels.
            editText.setPosition(2, label.getHeight());
            editText.setSize(label.getWidth()-4, 8);
            editText.setAutoResize(true);
            label.addChild(editText);
            label.setHeight(label.getHeight() + editText.getHeight() + 2);
            editText.show();
            // After the note is inserted, the caret is moved back to 0 so the field opens at the
            // start of the note.
            editText.insert(mContact.mNote);
            editText.setInsertionPoint(0);
        }

        // The card opens scrolled to the top, with focus on the identity section.
        mBaseView.setOrigin(0);
        this.mBaseView.setFocusedChild(mIdentityContainer);

        this.invalidate();
    }

    /**
     * Creates the identity container on the first call, or clears and refills it on later calls
     * from UpdateIdentityDisplay. If the container had focus before the call, focus goes back to
     * its edit button. The final height is the larger of the stacked text height and the bottom of
     * the icon frame.
     */
    final void LayoutIdentityContainer()
    {
        boolean readOnly = this.mIsReadOnly;
        int containerWidth = getWidth();
        int minBoxHeight = 0;
        // Starts at the 16-pixel minimum; each line that is shown adds its height to it.
        int nextY = 16; // min box height
        RoundedRect previousBox = null;
        Container container;
        boolean wasFocused = false;
        int iconIndex = mContact.mIcon;

        if (mIdentityContainer == null)
        {
            container = new Container(0, 0, containerWidth, 120);
            container.setBackgroundColor(mStyle.getColor(28));
            container.setAcceptFocus(!readOnly);
            mBaseView.addChild(container);
            container.show();
            this.mIdentityContainer = container;
        }
        else
        {
            container = mIdentityContainer;
            // Focus must be read before removeAllChildren, which discards the focused child.
            if (mBaseView.getFocusedChild() == container)
                wasFocused = true;
        }

        // The 42 pixels taken off here are the left column where the icon sits; text starts at x
        // 42 when no icon is shown.
        containerWidth -= 42;
        container.removeAllChildren();
        container.setFocusedChild(null);

        // mIcon is one-based, and zero or less means no icon, so a value of 3 selects GetIcon(2).
        if (iconIndex > 0)
        {
            Bitmap bitmap;

            previousBox = new RoundedRect();
            previousBox.setArc(8, 8);
            previousBox.setFramed(false);

            previousBox.setPosition(kIconGap, kIconGap);

            previousBox.setSize(36, 36);

            container.addChild(previousBox);
            previousBox.show();
            // Frame top 4 plus height 36 plus 2 gives 42, the smallest height the container can
            // have when an icon is shown.
            minBoxHeight = previousBox.getTop() + previousBox.getHeight() + 2;
            bitmap = iconIndex > 0 ? Contacts.GetIcon(iconIndex - 1) : Bitmaps.get(-7190);
            mIconView = new ImageView(bitmap);
            Layout.alignVertical(mIconView, previousBox);
            Layout.alignHorizontal(mIconView, previousBox);
            container.addChild(mIconView);
            mIconView.show();
        }

        {
            StaticTextBox staticText = new StaticTextBox();
            String fullName;
            String tmpString;
            String middleName;

            staticText.setAutoResize(true);

            // First, middle and last names are joined with single spaces, and empty parts are
            // skipped: first "Ann", middle "", last "Lee" gives "Ann Lee". The first and last
            // names must be non-null because length() is called on both.
            fullName = mContact.mFirstName;
            middleName = mContact.mMiddleName;
            if (middleName != null && middleName.length() > 0)
            {
                if (fullName.length() > 0)
                    fullName += ' ';
                fullName += middleName;
            }

            tmpString = mContact.mLastName;
            if (tmpString.length() > 0)
            {
                if (fullName.length() > 0)
                    fullName += ' ';
                fullName += tmpString;
            }

            staticText.setText(fullName);
            staticText.setWidth(containerWidth);

            staticText.setBackgroundColor(mStyle.getColor(28));
            staticText.setFont(mBoldFont);

            if (previousBox != null)
                Layout.positionToRight(staticText, previousBox, previousBox.getTop(), 2);
            else
                staticText.setPosition(42, 4);
            container.addChild(staticText);
            staticText.setHasBorder(false);
            staticText.show();

            mNameView = staticText;

            // An empty name adds no height, so the container does not reserve a blank line.
            if (fullName.length() > 0)
                nextY += staticText.getHeight() + kInterEntryGap;
        }

        {
            String nickName = mContact.NickName();
            if (nickName.length() != 0)
            {
                StaticText staticText;
                String subString = nickName;
                // The extra width that format 57 adds around the nickname is measured as the width
                // of the formatted text minus the width of the bare nickname. The nickname is then
                // truncated to containerWidth minus that extra width minus 2, so the whole
                // formatted line fits. For example, 198 pixels of space and 20 pixels of extra
                // text leave 176 pixels for the nickname.
                int width = mPlainFont.getWidth(StringFormat.fromRsrc(57, subString));
                width -= mPlainFont.getWidth(subString);
                subString = StringUtils.truncate(nickName, containerWidth - width - 2, mPlainFont, 2);
                staticText = new StaticText(StringFormat.fromRsrc(57, subString));
                staticText.setBackgroundColor(mStyle.getColor(28));

                Layout.positionBelow(staticText, this.mNameView, mNameView.getLeft(), 2);
                staticText.setFont(mPlainFont);
                container.addChild(staticText);
                staticText.show();

                nextY += staticText.getHeight() + kInterEntryGap + 1;
            }
        }

        // A container with an icon is never shorter than the icon frame, even when the text lines
        // are shorter.
        if (nextY < minBoxHeight)
            nextY = minBoxHeight;

        container.setSize(getWidth(), nextY);

        // The edit button sits at the container's bottom-right corner and sends event 8, which
        // receiveEvent routes to EditIdentity.
        if (!readOnly)
        {
            Button button;

            button = new Button(Contacts.GetAppString(26));
            button.setHeight(16);
            button.setPosition(container.getWidth() - button.getWidth(),
                               container.getHeight() - button.getHeight());
            button.setEvent(this, 8);
            container.addChild(button);
            button.show();
            if (wasFocused)
                container.setFocusedChild(button);
        }
    }

    /**
     * Creates or refills the personal-info container with the title, company and birth date, using
     * the same create-or-clear pattern and focus restoring as LayoutIdentityContainer.
     */
    final void LayoutPersonalInfoContainer()
    {
        View bottomView = null;
        boolean readOnly = this.mIsReadOnly;
        int containerWidth = getWidth();
        int bottomY = 0;
        int nextY;
        Container container;
        boolean wasFocused = false;

        if (mPersonalInfoContainer == null)
        {
            // The top position is set only when the container is created; later changes in
            // identity height move it through reflowChildren in UpdateIdentityDisplay.
            int top = mIdentityContainer.getHeight() + 2;
            container = new Container(0, top, containerWidth, 120);
            container.setBackgroundColor(mStyle.getColor(28));
            container.setAcceptFocus(!readOnly);
            mBaseView.addChild(container);
            container.show();
            mPersonalInfoContainer = container;
        }
        else
        {
            container = mPersonalInfoContainer;
            if (mBaseView.getFocusedChild() == container)
                wasFocused = true;
        }

        container.removeAllChildren();
        container.setFocusedChild(null);

        nextY = 3;
        containerWidth -= 42;
        {
            StaticText text;
            String refString = mContact.Title();
            if (refString.length() != 0)
            {
                String subString;
                subString = StringUtils.truncate(refString, containerWidth, mPlainFont, 2);
                text = new StaticText(subString);
                text.setBackgroundColor(mStyle.getColor(28));
                text.setSize(containerWidth, 8);
                text.setPosition(42, nextY);
                text.setFont(mPlainFont);
                container.addChild(text);
                text.show();
                mTitleView = text;
                bottomView = text;
                nextY += text.getHeight() + 1;
                // The extra 4 pixels of bottom padding apply only when a title or company is
                // shown; a birth date shown alone leaves bottomY at 0.
                bottomY = 4;
            }

            refString = mContact.Company();
            if (refString.length() != 0)
            {
                String subString;
                subString = StringUtils.truncate(refString, containerWidth, mBoldFont, 2);
                text = new StaticText(subString);
                text.setBackgroundColor(mStyle.getColor(28));

                text.setFont(mBoldFont);
                text.setSize(containerWidth, 8);
                text.setPosition(42, nextY);
                text.setFont(Font.findBoldSystemFont());
                container.addChild(text);
                text.show();
                mCompanyView = text;
                bottomView = text;
                nextY += text.getHeight() + 1;
                bottomY = 4;
            }

            if (mContact.HasBirthDate())
            {
                // The birth-date caption is right-aligned in a 36-pixel column that ends 2 pixels
                // left of x 42, so its left edge is x 4.
                text = new StaticText(Contacts.GetAppString(24));
                text.setBackgroundColor(mStyle.getColor(28));
                text.setStyleColor(6, mStyle.getLightTextColor(false));
                text.setWidth(36);
                text.setAlignment(1);
                text.setPosition(42 - text.getWidth() - 2, nextY);
                text.setFont(mBoldFont);
                container.addChild(text);
                text.show();

                View previousView = text;

                refString = mContact.BirthDate().getDateString();
                text = new StaticText(refString);
                text.setBackgroundColor(mStyle.getColor(28));
                Layout.positionToRight(text, previousView, previousView.getTop(), 2);
                text.setFont(mBoldFont);
                container.addChild(text);
                text.show();
                mBirthDayView = text;
                bottomView = text;
                nextY += text.getHeight() + 1;
            }
        }

        // Height is bottomY plus the bottom edge of the last view plus 12. For example, a title
        // alone at top 3 with height 12 gives 4 + 3 + 12 + 12 = 31. With nothing shown, the
        // container is 16 pixels high so its edit button still fits.
        if (bottomView != null)
            nextY = bottomY + bottomView.getTop() + bottomView.getHeight() + 12;
        else
            nextY = 16;

        container.setSize(getWidth(), nextY);
        // This button sends event 9, which receiveEvent routes to EditPersonalInfo.
        if (!readOnly)
        {
            Button button;

            button = new Button(Contacts.GetAppString(28));
            button.setHeight(16);
            button.setPosition(container.getWidth() - button.getWidth(),
                               container.getHeight() - button.getHeight());
            button.setEvent(this, 9);
            container.addChild(button);
            button.show();
            if (wasFocused)
                container.setFocusedChild(button);
        }
    }

    /**
     * Adds a full-width header row with an icon, placed below containerView in mBaseView. It is
     * returned as a View, so callers cast it back to IconLabel.
     */
    public final  View BuildIconLabelWidget(View containerView, String text, Bitmap icon)
    {
        IconLabel widget;
        widget = new IconLabel(icon, text);

        Layout.positionBelow(widget, containerView, 2);
        widget.setSize(getWidth(), kIconLabel_Height);
        mBaseView.addChild(widget);
        widget.show();

        return widget;
    }

    /**
     * Creates an auto-resizing text list, 4 pixels narrower than the window, that reports
     * selections to this window as changedEvent.
     */
    final LabelListView BuildLabelListView(View previousView, int changedEvent)
    {
        LabelListView w = new LabelListView();
        w.setEvent(this, changedEvent);

        w.setHasBorder(false);
        w.setSize(getWidth() - 4, w.getHeight());
        w.AutoResize(true);

        Layout.positionBelow(w, previousView, 2, 2);
        mBaseView.addChild(w);
        w.show();

        return w;
    }

    /**
     * The add button sends event 60 with recordType as its data, which receiveEvent passes to
     * NewItem. Both the button and its header are forced to the 16-pixel row height.
     */
    Button BuildIconLabelAddButton(IconLabel label, int recordType)
    {
        Button button = label.addButton(Contacts.GetAppString(32));

        button.setHeight(kIconLabel_Height);
        label.setHeight(kIconLabel_Height);

        button.setEvent(this, 60, recordType, null);

        return button;
    }

    /**
     * The first call builds the header, the add button and an empty list below previousView. Later
     * calls, made by Update with a null previousView, only clear and refill the existing list, so
     * previousView matters only the first time. The list is returned so that the next section can
     * be placed below it.
     */
    View BuildPhoneList(View previousView)
    {
        int count;
        ContactPhoneRecord[] items = mContact.mPhoneNumbers;
        ListContainer listView;
        IconLabel label;

        count = mContact.GetPhoneNumberCount();

        if (mPhoneListView == null)
        {
            label = (IconLabel) BuildIconLabelWidget(previousView,
                                                     Contacts.GetAppString(31), Contacts.mMe.getBitmap(1));
            if (!this.mIsReadOnly)
                mPhoneAddButton = BuildIconLabelAddButton(label, 0);

            // Each row is a PhoneNumberView, and selections reach receiveEvent as event 62 with
            // the row index as data.
            listView = new ListContainer(1, true);
            listView.setActualSize(getWidth() - 4, 0);
            listView.setEvent(this, 62);
            Layout.positionBelow(listView, label, 2, 2);
            mBaseView.addChild(listView);
            listView.show();
            mPhoneListView = listView;
        }
        else
        {
            listView = mPhoneListView;
            listView.removeAllItems();
        }

        // read-only cards have no add button
        if (mPhoneAddButton != null)
        {
            if (count >= 10)
                mPhoneAddButton.disable();
            else
                mPhoneAddButton.enable();
        }

        // mPhoneNumbers may be null when the contact has no numbers; count limits the loop to the
        // filled entries.
        if (items != null)
            for (int i = 0; i < count; i++)
                listView.addItem(new PhoneNumberView(items[i]));

        // An empty list refuses focus, so focus moves past it instead of landing on a list with no
        // rows.
        listView.setAcceptFocus(listView.childCount() > 0);

        return listView;
    }

    /**
     * Email rows are plain label/text pairs; "Unlabeled" labels show blank, selections send event
     * 63, and the add button is disabled at 5 entries.
     */
    View BuildEmailList(View previousView)
    {
        LabelListView list;
        int count;
        ContactEmailRecord[] items = mContact.mEmailAddresses;

        count = mContact.GetEmailAddressCount();

        if (mEmailListView == null)
        {
            IconLabel label = (IconLabel) BuildIconLabelWidget(previousView,
                                                               Contacts.GetAppString(33), Bitmaps.get(-7180));

            if (!mIsReadOnly)
                mEmailAddButton = BuildIconLabelAddButton(label, 1);

            list = BuildLabelListView(label, 63);
            mEmailListView = list;
        }
        else
        {
            list = mEmailListView;
            list.RemoveAllItems();
        }

        if (mEmailAddButton != null)
        {
            if (count >= 5)
                mEmailAddButton.disable();
            else
                mEmailAddButton.enable();
        }

        if (items != null)
            for (int i = 0; i < count; i++)
            {
                ContactEmailRecord record;

                record = items[i];
                list.AddItem(canonicalLabel(record.GetLabel()), record.mAddress);
            }

        return list;
    }

    View BuildWebList(View topView)
    {
        LabelListView list;
        int count;
        ContactURLRecord[] items = mContact.mURLs;

        count = mContact.GetURLCount();

        if (mURLListView == null)
        {
            IconLabel label = (IconLabel) BuildIconLabelWidget(topView,
                                                               Contacts.GetAppString(35), Bitmaps.get(-7030));

            if (!mIsReadOnly)
                mURLAddButton = BuildIconLabelAddButton(label, 3);

            list = BuildLabelListView(label, 65);
            mURLListView = list;
        }
        else
        {
            list = mURLListView;
            list.RemoveAllItems();
        }

        if (mURLAddButton != null)
        {
            if (count >= 3)
                mURLAddButton.disable();
            else
                mURLAddButton.enable();
        }

        if (items != null)
            for (int i = 0; i < count; i++)
            {
                ContactURLRecord record;
                String url;

                record = items[i];
                url = record.mURL;
                if (url.startsWith("http://"))
                    url = url.substring(7);
                list.AddItem(canonicalLabel(record.GetLabel()), url);
            }

        return list;
    }

    /**
     * Address rows are AddressView children; selections send event 66 with the row index, and the
     * add button is disabled at 3 entries.
     */
    View BuildAddressList(View topView)
    {
        ContactAddressRecord[] items = mContact.mStreetAddresses;
        int count = mContact.GetStreetAddressCount();
        IconLabel label;
        ListContainer list;

        if (mAddressListView == null)
        {
            label = (IconLabel) BuildIconLabelWidget(topView,
                                                     Contacts.GetAppString(36), Bitmaps.get(-7230));
            if (!this.mIsReadOnly)
                mAddressAddButton = BuildIconLabelAddButton(label, 4);

            list = new ListContainer(1, true);
            list.setActualSize(getWidth() - 4, 0);
            list.setEvent(this, 66);
            Layout.positionBelow(list, label, 2, 2);
            mBaseView.addChild(list);
            list.show();
            mAddressListView = list;
        }
        else
        {
            list = mAddressListView;
            list.removeAllItems();
        }

        if (mAddressAddButton != null)
        {
            if (count >= 3)
                mAddressAddButton.disable();
            else
                mAddressAddButton.enable();
        }

        if (items != null)
            for (int i = 0; i < count; i++)
            {
                ContactAddressRecord record;

                record = items[i];
                list.addItem(new AddressView(record));
            }

        list.setAcceptFocus(list.childCount() > 0);

        return list;
    }

    /**
     * The window is removed from the shared list before hide runs, so code that walks mCardWindows
     * no longer sees a closing card.
     */
    void Close()
    {
        VectorUtils.eqRemoveElement(mCardWindows, this);
        hide();
    }

    /**
     * Before hiding, a pending IPC request is completed: it is returned to the sender when the
     * application reports that doing so is possible, and completed plainly otherwise.
     */
    public void hide()
    {
        if (mCallingIPC != null)
        {
            if (Contacts.mMe.ReturnToCallerSafe())
                Registrar.completeIPCReturnToSender(mCallingIPC);
            else
                Registrar.completeIPC(mCallingIPC);
        }
        super.hide();
    }

    public final void SetCallingIPC(IPCIncoming pCallingIPC)
    {
        mCallingIPC = pCallingIPC;
    }

    /**
     * Rebuilds the action menu from resource 127 for read-only cards or 126 for editable ones,
     * then prunes it. A new contact loses items 1 and 2, and item 4 is retitled. Item 3 is removed
     * for new contacts and for the user's own card. When the contact total has reached its limit,
     * item 1 (read-only) or item 2 (stored editable) is disabled. Editable cards finally get the
     * actions for the focused list.
     */
    public void adjustActionMenuState()
    {
        boolean isNew = mOriginalContact == null;
        Menu menu;

        menu = getActionMenu();
        menu.removeAllItems();
        if (mIsReadOnly)
        {
            menu.addFromResource(Contacts.mMe.getResources(), 127, this);
            if (Contacts.GetTotalContactCount() >= Contacts.kLimit_ContactCount)
                menu.getItemWithID(1).disable();
        }
        else
        {
            menu.addFromResource(Contacts.mMe.getResources(), 126, this);
            menu.updateTextEditItems(this);

            if (isNew)
            {
                menu.removeItemWithID(1);
                menu.removeItemWithID(2);

                MenuItem item = menu.getItemWithID(4);
                item.setTitle(Contacts.GetAppString(115));
            }
            else if (Contacts.GetTotalContactCount() >= Contacts.kLimit_ContactCount)
                menu.getItemWithID(2).disable();

            if (mOriginalContact == null ||
                    mOriginalContact.IsMine())
                menu.removeItemWithID(3);

            BuildSubItemMenu(menu);
        }
    }

    /**
     * Appends actions for the focused list. The item text comes only from a LabelListView
     * selection, truncated to half the screen width in bold; for a ListContainer, labelName stays
     * empty. The commands 81, 82, 84 and 85 match the context menus, so both paths reach the same
     * Handle*ContextSelect methods.
     */
    final void BuildSubItemMenu(Menu menu)
    {
        View view = this.mBaseView.getFocusedChild();

        if (view == null)
            return;

        int count;
        String labelName = "";
        if (view instanceof LabelListView)
        {
            LabelListView listView = (LabelListView) view;
            int selection = listView.getValue();
            count = listView.GetItemCount();
            labelName = StringUtils.truncate(listView.GetItemText(selection),
                                             Screen.getWidth() / 2, Font.findBoldSystemFont(), 2);
        }
        else if (view instanceof ListContainer)
        {
            ListContainer listView = (ListContainer) view;
            count = listView.childCount();
        }
        else
            return;

        if (count > 0)
        {
            if (view == this.mPhoneListView)
            {
                menu.addDivider();
                menu.addItem(StringFormat.fromRsrc(74, labelName),
                             81, kContextItem_Action1, null, this);

                menu.addItem(Contacts.GetAppString(77), 81,
                             kContextItem_Action2, null, this);
            }
            else if (view == this.mEmailListView)
            {
                menu.addDivider();
                menu.addItem(StringFormat.fromRsrc(78, labelName),
                             82, kContextItem_Action1, null, this);
            }
            else if (view == this.mURLListView)
            {
                menu.addDivider();
                menu.addItem(StringFormat.fromRsrc(80, labelName),
                             84, kContextItem_Action1, null, this);
            }
            else if (view == this.mAddressListView)
            {
                menu.addDivider();
                menu.addItem(StringFormat.fromRsrc(82, labelName),
                             85, kContextItem_Action1, null, this);
            }
        }
    }

    final void EditIdentity()
    {
        EditIdentity(false);
    }

    /**
     * With replaceSelf, the editor is given event 10, which receiveEvent maps to Close, so the
     * card closes when that event is delivered back to it.
     */
    final void EditIdentity(boolean replaceSelf)
    {
        BaseEditWindow window;
        window = new BaseEditWindow(this, mContact);
        mEditWindow = window;
        Event event = null;
        if (replaceSelf)
            event = new Event(this, 10);
        window.LayoutIdentity(event);
        window.show();
    }

    final void EditPersonalInfo()
    {
        BaseEditWindow window;
        window = new BaseEditWindow(this, mContact);
        mEditWindow = window;
        window.LayoutPersonalInfo();
        window.show();
    }

    /**
     * Only the record changes, because the popup already shows the new choice; Touch makes
     * HasChanged report the change.
     */
    final void EditCategory(int categoryID)
    {
        mContact.mCategoryID = categoryID;
        mContact.Touch();
    }

    /**
     * Central dispatcher. Commands handled here fall through to the final return true, and unknown
     * types go to the superclass.
     */
    public final boolean receiveEvent(Event event)
    {
        switch (event.type)
        {
            case -7:
                // Only when the superclass leaves this event unhandled is event.what -3 acted on.
                // A changed card is saved and closed, but an incomplete one stays open after
                // CanSaveContact's alert.
                if (!super.receiveEvent(event))
                {
                    if (event.what != -3)
                        return false;

                    if (HasChanged())
                    {
                        if (!CanSaveContact())
                            return true;

                        Save();
                    }
                    Close();
                }
                return true;

            // An incomplete contact is neither saved nor closed; CanSaveContact has already shown
            // its alert.
            case 20:
                if (CanSaveContact())
                {
                    if (HasChanged())
                        Save();
                    Close();
                }
                break;

            case 3:
                Discard();
                break;

            case 61:
                Duplicate();
                break;

            case 10:
                Close();
                break;

            case 8:
                EditIdentity();
                break;

            case 9:
                EditPersonalInfo();
                break;

            case 60:
                NewItem(event.data);
                break;

            // event.what -9 is passed on as the context-menu flag, and event.data is the tapped
            // row index.
            case 62:
                HandlePhoneItemSelect(event.what == -9, event.data);
                break;

            case 63:
                HandleEmailItemSelect(event.what == -9);
                break;

            case 65:
                HandleURLItemSelect(event.what == -9);
                break;

            case 66:
                HandleAddressItemSelect(event.what == -9, event.data);
                break;

            // Events 67 to 71 come back from new-item editors opened by NewItem; a null argument
            // means nothing was created.
            case 67:
                if (event.argument != null)
                    AddPhone((ContactPhoneRecord) event.argument);
                break;

            // Events 72 to 76 come back from edit windows and menus; a non-null argument is the
            // edited record, and a null argument removes the selected entry.
            case 72:
                if (event.argument != null)
                    EditPhone((ContactPhoneRecord) event.argument);
                else
                    RemovePhone();
                break;

            case 68:
                if (event.argument != null)
                    AddEmail((ContactEmailRecord) event.argument);
                break;

            case 73:
                if (event.argument != null)
                    EditEmail((ContactEmailRecord) event.argument);
                else
                    RemoveEmail();
                break;

            case 69:
                // IM accounts have no list on the card
                break;

            case 74:
                break;

            case 70:
                if (event.argument != null)
                    AddURL((ContactURLRecord) event.argument);
                break;

            case 75:
                if (event.argument != null)
                    EditURL((ContactURLRecord) event.argument);
                else
                    RemoveURL();
                break;

            case 71:
                if (event.argument != null)
                    AddAddress((ContactAddressRecord) event.argument);
                break;

            case 76:
                if (event.argument != null)
                    EditAddress((ContactAddressRecord) event.argument);
                else
                    RemoveAddress();
                break;

            case 77:
                EditCategory(event.data);
                break;

            case 78:
                Close();
                break;

            case 80:
                HandleAcceptUpdate();
                break;

            case 79:
                HandleIgnoreUpdate();
                break;

            case 81:
                HandlePhoneContextSelect(event.data);
                break;

            case 83:
                HandleIMContextSelect(event.data);
                break;

            case 84:
                HandleURLContextSelect(event.data);
                break;

            case 82:
                HandleEmailContextSelect(event.data);
                break;

            case 85:
                HandleAddressContextSelect(event.data);
                break;

            default:
                return super.receiveEvent(event);
        }
        return true; // commands return true
    }

    /**
     * Closes any open editor, reloads the stored record into mOriginalContact through the cache
     * item, replaces the working copy with a fresh copy and redraws. Edits not yet saved in
     * mContact are dropped.
     */
    void HandleAcceptUpdate()
    {
        if (mEditWindow != null && mEditWindow.isVisible())
        {
            mEditWindow.hide();
            mEditWindow = null;
        }

        Contacts.mMe.GetContact(mCacheItem, mOriginalContact);
        mContact = new ContactRecord(mOriginalContact);
        Update();
    }

    /**
     * Takes the cache item's modification stamps into both records and saves the original, so the
     * stored stamps match the cache without taking on its contents.
     */
    void HandleIgnoreUpdate()
    {
        mOriginalContact.mServiceLastMod = mCacheItem.mServiceLastMod;
        mOriginalContact.mDeviceLastMod = mCacheItem.mDeviceLastMod;

        mContact.mServiceLastMod = mOriginalContact.mServiceLastMod;
        mContact.mDeviceLastMod = mOriginalContact.mDeviceLastMod;

        Contacts.mMe.SaveContact(mOriginalContact);
    }

    /**
     * A contact can be saved when it has a first name, a last name, a phone, an email or a
     * company. URLs, addresses or a note alone are not enough.
     */
    boolean IsContactComplete()
    {
        if (mContact.mFirstName.length() > 0 ||
                mContact.mLastName.length() > 0 ||
                mContact.GetPhoneNumberCount() > 0 ||
                mContact.GetEmailAddressCount() > 0 ||
                !StringUtils.isEmpty(mContact.mCompany))
            return true;

        return false;
    }

    /**
     * Shows alert 124 and returns false for an incomplete contact; receiveEvent relies on this to
     * keep the card open.
     */
    final boolean CanSaveContact()
    {
        if (!IsContactComplete())
        {
            Contacts.mMe.showAlert(124, this);
            return false;
        }

        return true;
    }

    final void Duplicate()
    {
        // When the contact limit has been reached, CheckContactLimit stops the duplicate before
        // anything is changed.
        if (!Contacts.mMe.CheckContactLimit(this, 61, 104))
            return;

        CardWindow window;

        // the copy is a new contact: the store gives it an ID of its own when it is added
        mContact.mUID = 0;

        // A read-only card hands a copy to a new editable window and closes itself. An editable
        // card instead detaches itself from the stored record, so its next Save adds a new
        // contact.
        if (mIsReadOnly)
        {
            mContact.IsCallingCard(false);
            mContact.mNote = mNoteEditText.toString();
            window = new CardWindow(null, mContact.mCategoryID, false);
            // The new window gets its own copy, so later edits there do not share objects with
            // this card's mContact.
            window.mContact = new ContactRecord(mContact);
            window.mOriginalContact = null;
            window.Update();
            window.show();
            Close();
        }
        else
        {
            mCacheItem = null;
            mOriginalContact = null;

            mBaseView.setOrigin(0, 0);
            this.mBaseView.setFocusedChild(mIdentityContainer);

            mContact.IsMine(false);
            mContact.Touch();  // so Save will be called again later
        }
    }

    /**
     * Only a stored contact is saved and then moved to the trash; a contact that was never saved
     * simply closes without being stored.
     */
    final void Discard()
    {
        if (mOriginalContact != null && mCacheItem != null)
        {
            Save();
            Contacts.mMe.MoveToTrash(mCacheItem);
        }
        Close();
    }

    /**
     * Reloads the stored record, copies it into the working copy and the cache entry, and redraws.
     * Resetting the touch baseline makes HasChanged false again, because Update also resets the
     * note field.
     */
    final void Revert()
    {
        if (mOriginalContact != null)
        {
            Contacts.mMe.GetContact(mCacheItem, mOriginalContact);
            mContact.Copy(mOriginalContact);
            mCacheItem.Set(mOriginalContact);
            Update();
        }
        mSaveTouchCount = mContact.GetTouchCount();
    }

    /**
     * A stored contact is reloaded first, then UpdateContact copies the edits over it before it is
     * stamped and saved. A new contact is added instead; if AddContact returns null, the card
     * stays new and a later Save tries again.
     */
    final void Save()
    {
        if (mOriginalContact != null)
        {
            Contacts.mMe.GetContact(mCacheItem, mOriginalContact);
            UpdateContact();
            mOriginalContact.mDeviceLastMod = Hardware.getDate();
            Contacts.mMe.SaveContact(mOriginalContact);
        }
        else
        {
            mContact.mNote = mNoteEditText.toString();
            mContact.mDeviceLastMod = Hardware.getDate();
            mCacheItem = Contacts.mMe.AddContact(mContact);
            if (mCacheItem != null)
            {
                // After a successful add, the added record becomes the original and editing
                // continues on a fresh copy, matching the stored-contact case.
                mOriginalContact = mContact;
                mContact = new ContactRecord(mContact);
            }
        }
    }

    /**
     * Maps the record types 0 to 4 to an empty record and the callback that adds it; any other
     * type opens nothing. The IM callback 69 is ignored by receiveEvent.
     */
    final void NewItem(int recordType)
    {
        int msg;
        LabelObject record = null;

        msg = 0;
        switch (recordType)
        {
            case 0: // phone
                record = new ContactPhoneRecord();
                msg = 67;
                break;
            case 1: // email
                record = new ContactEmailRecord();
                msg = 68;
                break;
            case 2: // IM
                record = new ContactIMRecord();
                msg = 69;
                break;
            case 3: // URL
                record = new ContactURLRecord();
                msg = 70;
                break;
            case 4: // address
                record = new ContactAddressRecord();

                msg = 71;
                break;
        }

        if (record != null)
            OpenItemEditWindow(recordType, record, true, msg);
    }

    /**
     * Updates the record and the list together so that row i stays record i, which EditPhone and
     * RemovePhone depend on. At 10 numbers the add button is disabled and focus moves on; the list
     * is then scrolled into view.
     */
    final void AddPhone(ContactPhoneRecord record)
    {
        mContact.AddPhoneNumber(record);
        this.mPhoneListView.addItem(new PhoneNumberView(record));
        mPhoneListView.setAcceptFocus(mPhoneListView.childCount() > 0);
        mContact.Touch();
        if (mContact.GetPhoneNumberCount() >= 10)
        {
            mPhoneAddButton.disable();
            this.mBaseView.advanceFocus();
        }

        mBaseView.keepRectInView(mPhoneListView, mPhoneListView.getInterestingRect());
    }

    final void AddEmail(ContactEmailRecord record)
    {
        mContact.AddEmailAddress(record);
        mEmailListView.AddItem(canonicalLabel(record.GetLabel()), record.mAddress);
        mContact.Touch();
        if (mContact.GetEmailAddressCount() >= 5)
        {
            mEmailAddButton.disable();
            this.mBaseView.advanceFocus();
        }
        mBaseView.keepRectInView(mEmailListView, mEmailListView.getInterestingRect());
    }

    /**
     * Needs mIMListView and mIMAddButton to be set, because both are used without null checks.
     */
    final void AddIM(ContactIMRecord record)
    {
        mContact.AddIMAccount(record);
        mIMListView.AddItem(canonicalLabel(record.GetLabel()), record.mIMAccount);
        mContact.Touch();
        if (mContact.GetIMAccountCount() >= 5)
        {
            mIMAddButton.disable();
            this.mBaseView.advanceFocus();
        }
        mBaseView.keepRectInView(mIMListView, mIMListView.getInterestingRect());
    }

    final void AddURL(ContactURLRecord record)
    {
        mContact.AddURL(record);
        String url = record.mURL;
        if (url.startsWith("http://"))
            url = url.substring(7);
        mURLListView.AddItem(canonicalLabel(record.GetLabel()), url);
        mContact.Touch();
        if (mContact.GetURLCount() >= 3)
        {
            mURLAddButton.disable();
            this.mBaseView.advanceFocus();
        }
        mBaseView.keepRectInView(mURLListView, mURLListView.getInterestingRect());
    }

    final void AddAddress(ContactAddressRecord record)
    {
        mContact.AddStreetAddress(record);
        this.mAddressListView.addItem(new AddressView(record));
        mAddressListView.setAcceptFocus(mAddressListView.childCount() > 0);
        mContact.Touch();
        if (mContact.GetStreetAddressCount() >= 3)
        {
            mAddressAddButton.disable();
            this.mBaseView.advanceFocus();
        }
        mBaseView.keepRectInView(mAddressListView, mAddressListView.getInterestingRect());
    }

    /**
     * The index is the focused row's position, which equals the record's position because Add and
     * Remove keep both in step. When the last number is removed, the record's array becomes null
     * and focus steps back to an earlier view.
     */
    final void RemovePhone()
    {
        View view;
        int index;

        view = this.mPhoneListView.getFocusedChild();
        if (view == null)
            return;

        index = mPhoneListView.getChildIndex(view);
        mContact.RemovePhoneNumber(index);
        this.mPhoneListView.removeItem(view);
        mPhoneListView.setAcceptFocus(mPhoneListView.childCount() > 0);
        mContact.Touch();
        if (mContact.GetPhoneNumberCount() < 10)
            mPhoneAddButton.enable();
        if (mContact.mPhoneNumbers == null)
            this.mBaseView.reverseFocus();
    }

    /**
     * Unlike phones and addresses, the email, IM and URL lists are addressed by their selection
     * value, not by a focused child.
     */
    final void RemoveEmail()
    {
        int index = mEmailListView.getValue();
        mContact.RemoveEmailAddress(index);
        mEmailListView.RemoveItem(index);
        mContact.Touch();
        if (mContact.GetEmailAddressCount() < 5)
            mEmailAddButton.enable();
        if (mContact.mEmailAddresses == null)
            this.mBaseView.reverseFocus();
    }

    final void RemoveIM()
    {
        int index = mIMListView.getValue();
        mContact.RemoveIMAccount(index);
        mIMListView.RemoveItem(index);
        mContact.Touch();
        if (mContact.GetIMAccountCount() < 5)
            mIMAddButton.enable();
        if (mContact.mIMAccounts == null)
            this.mBaseView.reverseFocus();
    }

    final void RemoveURL()
    {
        int index = mURLListView.getValue();
        mContact.RemoveURL(index);
        mURLListView.RemoveItem(index);
        mContact.Touch();
        if (mContact.GetURLCount() < 3)
            mURLAddButton.enable();
        if (mContact.mURLs == null)
            this.mBaseView.reverseFocus();
    }

    final void RemoveAddress()
    {
        View view;
        int index;

        view = this.mAddressListView.getFocusedChild();
        if (view == null)
            return;

        index = mAddressListView.getChildIndex(view);
        mContact.RemoveStreetAddress(index);
        this.mAddressListView.removeItem(view);
        mAddressListView.setAcceptFocus(mAddressListView.childCount() > 0);
        mContact.Touch();
        if (mContact.GetStreetAddressCount() < 3)
            mAddressAddButton.enable();
        if (mContact.mStreetAddresses == null)
            this.mBaseView.reverseFocus();
    }

    /**
     * The record is found by identity, because the editor changes that same object in place, and
     * its position gives the row to refresh. A failed cast or a missing row is ignored, but the
     * contact is still touched.
     */
    final void EditPhone(ContactPhoneRecord target)
    {
        ContactPhoneRecord[] items;
        ContactPhoneRecord record;
        int count;
        int i;

        items = mContact.mPhoneNumbers;
        count = mContact.GetPhoneNumberCount();
        for (i = 0; i < count; i++)
        {
            record = items[i];
            if (target == record)
            {
                PhoneNumberView v;

                try
                {
                    v = (PhoneNumberView) mPhoneListView.getChildAt(i);
                    v.Set(record);
                } catch (Exception ex)
                {
                }
                mContact.Touch();
                break;
            }
        }
    }

    final void EditEmail(ContactEmailRecord target)
    {
        ContactEmailRecord[] items;
        ContactEmailRecord record;
        int count;
        int i;

        items = mContact.mEmailAddresses;
        count = mContact.GetEmailAddressCount();
        for (i = 0; i < count; i++)
        {
            record = items[i];
            if (target == record)
            {
                mEmailListView.SetItem(i, canonicalLabel(record.GetLabel()), record.mAddress);
                mContact.Touch();
                break;
            }
        }
    }

    final void EditIM(ContactIMRecord target)
    {
        ContactIMRecord[] items;
        ContactIMRecord record;
        int count;
        int i;

        items = mContact.mIMAccounts;
        count = mContact.GetIMAccountCount();
        for (i = 0; i < count; i++)
        {
            record = items[i];
            if (target == record)
            {
                mIMListView.SetItem(i, canonicalLabel(record.GetLabel()), record.mIMAccount);
                mContact.Touch();
                break;
            }
        }
    }

    final void EditURL(ContactURLRecord target)
    {
        ContactURLRecord[] items;
        ContactURLRecord record;
        int count;
        int i;

        items = mContact.mURLs;
        count = mContact.GetURLCount();
        for (i = 0; i < count; i++)
        {
            record = items[i];
            if (target == record)
            {
                String url;

                url = record.mURL;
                if (url.startsWith("http://"))
                    url = url.substring(7);
                mURLListView.SetItem(i, canonicalLabel(record.GetLabel()), url);
                mContact.Touch();
                break;
            }
        }
    }

    final void EditAddress(ContactAddressRecord target)
    {
        ContactAddressRecord[] items;
        ContactAddressRecord record;
        int count;
        int i;

        items = mContact.mStreetAddresses;
        count = mContact.GetStreetAddressCount();
        for (i = 0; i < count; i++)
        {
            record = items[i];
            if (target == record)
            {
                AddressView v;

                try
                {
                    v = (AddressView) mAddressListView.getChildAt(i);
                    v.Set(record);
                } catch (Exception ex)
                {
                }
                mContact.Touch();
                break;
            }
        }
    }

    /**
     * One menu is reused and refilled on each call. An item is added for each non-null text, and a
     * remove item unless the card is read-only. The row's y is converted to screen space by adding
     * the scroll origin, the title bar height and 1: y 150, origin -40 and a bar of 18 give 129.
     */
    final void BuildContextMenu(int y, int msg, String configText,
                                String emailText)
    {
        int x = 100;

        if (mContextMenu == null)
        {
            mContextMenu = new Menu(null, false);
            mContextMenu.setWindow(this);
        }

        Menu menu = mContextMenu;
        menu.removeAllItems();
        if (configText != null)
            menu.addItem(configText, msg, kContextItem_Action1, null, this);
        if (emailText != null)
            menu.addItem(emailText, msg, kContextItem_Action2, null, this);

        if (!mIsReadOnly)
        {
            menu.addDivider();
            menu.addItem(Strings.get(-9061),
                         msg, kContextItem_Remove, null, this);

        }

        menu.setPosition(x, y + mBaseView.getOrigin().v +
                         Screen.getTitleBarHeight() + 1);
    }

    /**
     * Tapping a row on an editable card opens its editor with callback 72, and on a read-only card
     * starts a call. A context event shows a call/text menu at the row's actual y.
     */
    final void HandlePhoneItemSelect(boolean isContextEvent, int index)
    {
        ContactPhoneRecord target = mContact.mPhoneNumbers[index];

        if (!isContextEvent)
        {
            if (!mIsReadOnly)
                OpenItemEditWindow(0, target,
                                   72);
            else
                Contacts.InitiatePhoneCall(target.mPhoneNumber);
        }
        else
        {
            PhoneNumberView view;

            try
            {
                view = (PhoneNumberView) mPhoneListView.getChildAt(index);
            } catch (Exception ex)
            {
                return;
            }

            BuildContextMenu(mPhoneListView.getTop() + view.getTop(),
                             81,
                             Contacts.GetAppString(75),
                             Contacts.GetAppString(77));
            mContextMenu.enterMenu(true);
        }
    }

    /**
     * The email menu's y is estimated as 12 pixels per row: index 2 is placed at the list's top
     * plus 24.
     */
    final void HandleEmailItemSelect(boolean isContextEvent)
    {
        int index = mEmailListView.getValue();
        ContactEmailRecord target = mContact.mEmailAddresses[index];
        int height = 12;

        if (!isContextEvent)
        {
            if (!mIsReadOnly)
                OpenItemEditWindow(1, target,
                                   73);
            else
                Contacts.GotoURL(new StringBuffer().append("mailto:").append(target.mAddress).toString());
        }
        else
        {
            BuildContextMenu(mEmailListView.getTop() + index * height,
                             82,
                             Contacts.GetAppString(79), null);
            mContextMenu.enterMenu(true);
        }
    }

    final void HandleURLItemSelect(boolean isContextEvent)
    {
        int index = mURLListView.getValue();
        ContactURLRecord target = mContact.mURLs[mURLListView.getValue()];
        int height = 12;

        if (!isContextEvent)
        {
            if (!mIsReadOnly)
                OpenItemEditWindow(3, target,
                                   75);
            else
                Contacts.GotoURL(target.mURL);
        }
        else
        {
            BuildContextMenu(mURLListView.getTop() + index * height,
                             84, Contacts.GetAppString(81),
                             null);
            mContextMenu.enterMenu(true);
        }
    }

    /**
     * On a read-only card a tap does nothing. The map action is offered only when the street,
     * city, state or zip is non-empty.
     */
    final void HandleAddressItemSelect(boolean isContextEvent, int index)
    {
        ContactAddressRecord target = mContact.mStreetAddresses[index];

        if (!isContextEvent)
        {
            if (!mIsReadOnly)
                OpenItemEditWindow(4, target,
                                   76);
        }
        else
        {
            String sendText = null;
            AddressView view;

            try
            {
                view = (AddressView) mAddressListView.getChildAt(index);
            } catch (Exception ex)
            {
                return;
            }

            if (!StringUtils.isEmpty(target.mStreet) || !StringUtils.isEmpty(target.mCity) ||
                    !StringUtils.isEmpty(target.mState) || !StringUtils.isEmpty(target.mZip))
                sendText = Contacts.GetAppString(83);
            BuildContextMenu(mAddressListView.getTop() + view.getTop(),
                             85, sendText, null);

            mContextMenu.enterMenu(true);
        }
    }

    final void OpenItemEditWindow(int type, LabelObject target,
                                  int callbackCommand)
    {
        OpenItemEditWindow(type, target, false, callbackCommand);
    }

    /**
     * The editor works on mContact and sends callbackCommand back to this window when it finishes.
     */
    final void OpenItemEditWindow(int type, LabelObject target, boolean isNew,
                                  int callbackCommand)
    {
        ItemEditWindow window;
        window = ItemEditWindow.create(mContact, type, target, isNew, callbackCommand, this);
        mEditWindow = window;
        window.show();
    }

    /**
     * The target is the focused row's record; a missing row or a failed cast returns without doing
     * anything.
     */
    final void HandlePhoneContextSelect(int command)
    {
        ContactPhoneRecord target;
        String url;

        try
        {
            target = ((PhoneNumberView) mPhoneListView.getFocusedChild()).mRecord;
        } catch (Exception ex)
        {
            return;
        }

        switch (command)
        {
            case kContextItem_Action1: // Call
                Contacts.InitiatePhoneCall(target.mPhoneNumber);
                break;
            case kContextItem_Action2: // Text
                url = new StringBuffer().append("sms:").append(target.mPhoneNumber).toString();
                Contacts.GotoURL(url);
                break;
            case kContextItem_Edit:
                OpenItemEditWindow(0,
                                   target, 72);
                break;
            case kContextItem_Remove:
                RemovePhone();
                break;
        }
    }

    /**
     * The target is the email at the list's current selection, and the send action builds a
     * "mailto:" link from its address.
     */
    final void HandleEmailContextSelect(int command)
    {
        int index = mEmailListView.getValue();
        ContactEmailRecord target = mContact.mEmailAddresses[index];

        switch (command)
        {
            case kContextItem_Action1: // Send
                Contacts.GotoURL(new StringBuffer().append("mailto:").append(target.mAddress).toString());
                break;
            case kContextItem_Edit:
                OpenItemEditWindow(1,
                                   target, 73);
                break;
            case kContextItem_Remove:
                RemoveEmail();
                break;
        }
    }

    final void HandleIMContextSelect(int command)
    {
        int index = mIMListView.getValue();
        ContactIMRecord target = mContact.mIMAccounts[index];

        switch (command)
        {
            case kContextItem_Action1: // Chat
                Contacts.GotoURL(new StringBuffer().append("im:").append(target.mIMAccount).toString());
                break;
            case kContextItem_Edit:
                OpenItemEditWindow(2,
                                   target, 74);
                break;
        }
    }

    final void HandleURLContextSelect(int command)
    {
        int index = mURLListView.getValue();
        ContactURLRecord target = mContact.mURLs[index];
        String url;

        switch (command)
        {
            case kContextItem_Action1: // Browse
                url = target.mURL;
                if (!url.startsWith("http"))
                    url = new StringBuffer().append("http://").append(url).toString();
                Contacts.GotoURL(url);
                break;
            case kContextItem_Edit:
                OpenItemEditWindow(3,
                                   target, 75);
                break;
            case kContextItem_Remove:
                RemoveURL();
                break;
        }
    }

    /**
     * The map action does nothing when BuildLookupURL returns null.
     */
    final void HandleAddressContextSelect(int command)
    {
        ContactAddressRecord target;
        String url;

        try
        {
            target = ((AddressView) mAddressListView.getFocusedChild()).mRecord;
        } catch (Exception ex)
        {
            return;
        }

        switch (command)
        {
            case kContextItem_Action1: // Map
                url = target.BuildLookupURL();
                if (url != null)
                    Contacts.GotoURL(url);
                break;
            case kContextItem_Edit:
                OpenItemEditWindow(4,
                                   target, 76);
                break;
            case kContextItem_Remove:
                RemoveAddress();
                break;
        }
    }

    /**
     * Redraws everything from mContact after it has been replaced. The two containers are relaid
     * out and the sections below them moved, the category is selected again with the same index
     * shift as in Init, the existing lists are refilled in place, and the note is reset.
     */
    final void Update()
    {
        int categoryID;
        int index, count;

        UpdateIdentityDisplay();
        UpdatePersonalInfoDisplay();

        categoryID = mContact.mCategoryID;

        Vector categories = Contacts.GetCategories();
        count = categories.size();
        index = 0;

        // popup item 0 is "Unfiled", so category items are shifted by one
        for (int i = 0; i < count; i++)
            if (((IDString) categories.elementAt(i)).mID == categoryID)
            {
                index = i + 1;
                break;
            }

        categories = null;

        mCategoryPopup.setValue(index);

        if (mPhoneListView != null)
            BuildPhoneList(null);
        if (mEmailListView != null)
            BuildEmailList(null);
        if (mURLListView != null)
            BuildWebList(null);
        if (mAddressListView != null)
            BuildAddressList(null);

        mNoteEditText.setText(mContact.Note());

        mBaseView.setOrigin(0);
        this.mBaseView.setFocusedChild(mIdentityContainer);

        this.invalidate();
    }

    /**
     * Any change in height shifts the later sections by the difference: going from 42 to 58 moves
     * them down by 16.
     */
    final void UpdateIdentityDisplay()
    {
        int oldContainerHeight = this.mIdentityContainer.getHeight();
        LayoutIdentityContainer();
        int newContainerHeight = this.mIdentityContainer.getHeight();
        if (oldContainerHeight != newContainerHeight)
            mBaseView.reflowChildren(mIdentityContainer, newContainerHeight - oldContainerHeight);
    }

    final void UpdatePersonalInfoDisplay()
    {
        int oldContainerHeight = this.mPersonalInfoContainer.getHeight();
        LayoutPersonalInfoContainer();
        int newContainerHeight = this.mPersonalInfoContainer.getHeight();
        if (oldContainerHeight != newContainerHeight)
            mBaseView.reflowChildren(mPersonalInfoContainer, newContainerHeight - oldContainerHeight);
    }

    /**
     * The freshly loaded original's service stamp is carried into the working copy before Copy, so
     * the copy does not replace that stamp with the working copy's older value. The note is read
     * from its field because typing in it does not update mContact.
     */
    final void UpdateContact()
    {
        mContact.mNote = mNoteEditText.toString();
        mContact.mServiceLastMod = mOriginalContact.mServiceLastMod;
        mOriginalContact.Copy(mContact);
        mCacheItem.Set(mOriginalContact);
    }

    /**
     * Typing in the note does not call Touch, so the field is compared with the record's note
     * separately from the touch count.
     */
    final boolean HasChanged()
    {
        if (mContact.Note().compareTo(mNoteEditText.toString()) != 0)
            return true;

        if (mSaveTouchCount != mContact.GetTouchCount())
            return true;

        return false;
    }

    /**
     * A label equal to the "Unlabeled" string, ignoring case, is shown blank.
     */
    static final String canonicalLabel(String label)
    {
        if (label.compareToIgnoreCase(Contacts.kStrUnlabeled) == 0)
            return "";
        return label;
    }

    static final String canonicalAddressLabel(String label)
    {
        if (label.compareToIgnoreCase(Contacts.kStrUnlabeled) == 0)
            return Contacts.GetAppString(44);
        return label;
    }

    /**
     * Registers the window, chooses its title, and either loads the stored record and copies it,
     * or starts an empty contact in defaultCategoryID. The touch baseline is recorded before Init
     * so that building the card does not count as a change.
     */
    public CardWindow(ContactCacheItem cacheItem, int defaultCategoryID,
                      boolean isAddEvent)
    {
        if (mCardWindows == null)
            mCardWindows = new Vector();
        mCardWindows.addElement(this);

        String title;

        if (cacheItem != null)
        {
            if (!isAddEvent)
                title = cacheItem.mDisplayFirstString.length() > 0 ? cacheItem.mDisplayFirstString : Contacts.GetAppString(4);
            else
                title = Contacts.GetAppString(10);
            setTitle(title);

            mOriginalContact = Contacts.mMe.GetContact(cacheItem);
            mContact = new ContactRecord(mOriginalContact);
        }
        else
        {
            title = isAddEvent ? Contacts.GetAppString(10) : Contacts.GetAppString(6);
            setTitle(title);

            mOriginalContact = null;
            mContact = new ContactRecord();
            mContact.mCategoryID = defaultCategoryID;
        }
        mCacheItem = cacheItem;

        setIcon(Contacts.mIcon_Small);

        mSaveTouchCount = mContact.GetTouchCount();

        setBackgroundColor(mStyle.getColor(28));
        this.Init();
    }
}
