/*
 * Shows a single shared window that lists contacts with phone numbers, one row per number, and
 * dials the selected row by sending an IPC "dial" message to the "telephone" provider. Typing
 * opens the lookup strip, and handleMatchCharacter restarts a 200 ms timer. A later -26 event then
 * either narrows the current list or rebuilds it from mContacts. When the typed text has letters,
 * a null entry at index 0 stands for a row showing that text converted for dialing. Selection and
 * scrolling live in two int triples (row number, list index, number index), which the move helpers
 * step one row at a time. Painting walks the same triples from the first visible row.
 */
package apps.contacts;

import danger.SystemStrings;
import danger.app.Bundle;
import danger.app.DataFinder;
import danger.app.DataRecord;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.Timer;
import danger.internal.PhoneNumberFormatter;
import danger.internal.PhoneUtils;
import danger.system.Strings;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.ScreenWindow;
import danger.util.StringUtils;
import danger.util.VectorUtils;

import java.util.Vector;

public class MiniPhoneBook extends ScreenWindow
        implements SystemStrings, Resources { 
    /**
     * Created when the class initializes; the constructor reads Contacts.mMe, so that must already
     * be set. The static helpers act on this instance.
     */
    static MiniPhoneBook sInstance = new MiniPhoneBook();

    /**
     * Slots of the line-info triples: the absolute row across all numbers, the position in
     * mDisplayList, and which of that contact's numbers the row shows.
     */
    final static int kLI_LineNumber = 0;
    final static int kLI_ContactIndex = 1;
    final static int kLI_PhNumIndex = 2;

    static final int kTypedownRefinePauseMsec = 200;
    /**
     * Used both as the provider code registered with the Registrar and as the what value
     * receiveEvent accepts for display requests.
     */
    static final int kWhat_MiniPhoneBook = 10;

    // margins and paddings
    static final int kPad = 2;
    static final int kLinePad = 1;

    static final int LEFT_MARGIN = 6;
    static final int RIGHT_MARGIN = 2;
    static final int kNameFieldWidth = 110;
    static final int kNameFieldPad = 10;
    static final int kLabelFieldPad = 6;
    static final int kLabelFieldWidth = 39;
    static final int kNumberFieldWidth = 67;
    static final int kLookupViewHeight = 19;

    /**
     * Selected row and top visible row. The move helpers change them in place, but PageDown may
     * replace mSelectedLineInfo with a fresh array.
     */
    int[] mSelectedLineInfo;
    int[] mFirstDisplayLineInfo;

    Font mFont;
    Font mNumberFont;
    LookupView mLookupView;
    boolean mLookupViewDisplayed;
    /**
     * When set, the -3 widget release closes the whole window rather than only the lookup strip.
     */
    boolean mEnteredWithSearchString;
    Vector mContacts;
    /**
     * paint and navigation read mDisplayList; after any build or refine it is the same Vector as
     * mRefinedList.
     */
    Vector mDisplayList;
    Vector mRefinedList;
    String mTranslatedDisplayString;
    String mTranslatedDialString;
    DataFinder mFinder;
    /**
     * Becomes false once any typed change since the last list update was not at the end of the
     * text, which forces a full rebuild instead of a refine.
     */
    boolean mLastInsertAtEnd;
    /**
     * Sender of the last display request; it is brought back to the foreground when the window is
     * dismissed.
     */
    Bundle mInvokingApp;
    Timer mTypedownRefineTimer;

    /**
     * Replays each character through the window's key handling, so the focused lookup field
     * receives it as if typed. The strip is shown first so the field holds focus.
     */
    void setSearchString(String s) {
        if (!this.mLookupViewDisplayed) 
            ShowLookupView();

        Event event = new Event(-6, 0);
        int size = s.length();
        for (int i = 0; i < size; i++) {
            char c = s.charAt(i);
            event.what = c;
            super.eventKeyDown(c, event);
        }
    }

    /**
     * A non-null search string is typed into the lookup field and marks the window as opened with
     * a search string.
     */
    void displayMiniPhoneBook(String s) {
        if (s != null) {
            setSearchString(s);
            this.mEnteredWithSearchString = true;
        }
        Contacts.mBrowseWindow.hideMatchField();
        show();
        Contacts.mMe.bringToForeground();
    }

    void onAppSuspend() {
        hide();
        this.mInvokingApp = null;
    }

    void onAppResume() { }

    /**
     * Drops both derived lists and rebuilds from the new contacts, then resets the selection to
     * the top.
     */
    void setContacts(Vector vector) {
        this.mContacts = vector;
        this.mDisplayList = null;
        this.mRefinedList = null;
        buildDisplayList();
        resetSelection();
        invalidate();
    }

    /**
     * Rebuilds the list from the same Vector after a contact edit.
     */
    static void contactChanged() {
        sInstance.setContacts(sInstance.mContacts);
    }

    /**
     * Removes the item from both lists and resets the selection, because stored indexes may now
     * point past the removed entry.
     */
    static final void contactRemoved(ContactCacheItem contactcacheitem) {
        VectorUtils.eqRemoveElement(sInstance.mDisplayList, contactcacheitem);
        VectorUtils.eqRemoveElement(sInstance.mRefinedList, contactcacheitem);
        if (sInstance.mDisplayList != null)
            sInstance.resetSelection();
        sInstance.invalidate();
    }

    /**
     * Keeps only the letters of s. If any remain, it builds the display text wrapped in two system
     * strings and a formatted dial string from the dialable characters, then returns true;
     * otherwise it clears both and returns false.
     */
    boolean checkAndGenTranslatedEntry(String s) {
        String letters;

        if (s != null)
            letters = PhoneUtils.filterStringLeaveLetters(s);
        else
            letters = null;

        if ((letters != null) && (letters.length() > 0)) {
            mTranslatedDisplayString = new StringBuffer()
                    .append(Strings.get(-9207))
                    .append(letters)
                    .append(Strings.get(-9206))
                    .toString();
            mTranslatedDialString = PhoneNumberFormatter.formatPhoneNumber(
                    PhoneUtils.filterStringForDial(s));
            return true;
        }
        else {
            mTranslatedDisplayString = null;
            mTranslatedDialString = null;
            return false;
        }
    }

    /**
     * Rescans every contact. A contact is kept when its category is not -1, it has at least one
     * phone number and, if text is typed, it matches the upper-cased text. The null translated
     * entry goes first when the text has letters.
     */
    void buildDisplayList() {
        String matchString = mLookupView.mTextField.toString();
        Vector mContacts = this.mContacts;
        String longSearchString = matchString.toUpperCase();
        byte searchBytes[];

        if (matchString.length() > 0)
            searchBytes = longSearchString.getBytes();
        else
            searchBytes = null;

        // True when filtering for dial characters leaves the upper-cased text unchanged; the flag
        // is passed on to the matcher.
        boolean textSearch = 
                PhoneUtils.filterStringForDial(longSearchString).equals(longSearchString);
        if (mRefinedList == null)
            mRefinedList = new Vector();
        else
            mRefinedList.removeAllElements();

        if (checkAndGenTranslatedEntry(matchString))
            mRefinedList.addElement(null);
        int i = 0;

        for (int j = mContacts.size(); i < j; i++) {
            ContactCacheItem contactcacheitem = (ContactCacheItem)mContacts.elementAt(i);

            if (-1 != contactcacheitem.mCategory
                    && getCountPhoneNumbersForItem(contactcacheitem) != 0
                    && (searchBytes == null
                        || contactcacheitem.matchAndSetInfoStrings(
                            mFinder, searchBytes, false, true, textSearch, longSearchString)))
                mRefinedList.addElement(contactcacheitem);
        }

        mDisplayList = mRefinedList;
    }

    /**
     * The null translated entry counts as one row; a contact gets one row per value counted in
     * record column 8.
     */
    private final int getCountPhoneNumbersForItem(ContactCacheItem item) {
        if (item == null)
            return 1;

        DataRecord record = item.getTemporaryRecord();
        return record.countColumns(8);
    }

    /**
     * Narrows the current refined list instead of rescanning mContacts, so it can only remove
     * entries. receiveEvent uses it only when every change since the last update was appended at
     * the end of the text.
     */
    void refineDisplayList() {
        if (mRefinedList != null) {
            String matchString = this.mLookupView.mTextField.toString();
            String longSearchString = matchString;
            byte searchBytes[];

            longSearchString = longSearchString.toUpperCase();
            if (matchString.length() > 0) {
                searchBytes = longSearchString.getBytes();
            }
            else
                searchBytes = null;

            boolean filterForNumber =
                    PhoneUtils.filterStringForDial(longSearchString).equals(longSearchString);
            boolean translatedEntry =
                    checkAndGenTranslatedEntry(matchString);
            // Keeps the null translated entry at index 0 in step with whether the text still has
            // letters.
            if (this.mRefinedList.size() > 0 && this.mRefinedList.elementAt(0) == null) {
                if (!translatedEntry) 
                    this.mRefinedList.removeElementAt(0);
            }
            else if (translatedEntry) {
                this.mRefinedList.insertElementAt(null, 0);
            }
            int iLoop = this.mRefinedList.size();
            // Walks backwards so that removing an element does not shift the entries not yet
            // visited.
            for (int i = iLoop - 1; i >= 0; i--) {
                ContactCacheItem contactcacheitem =
                        (ContactCacheItem)this.mRefinedList.elementAt(i);
                if (searchBytes != null && contactcacheitem != null 
                        && !contactcacheitem.matchAndSetInfoStrings(
                            this.mFinder, searchBytes, true, true, filterForNumber, longSearchString))
                    this.mRefinedList.removeElementAt(i);
            }

            this.mDisplayList = this.mRefinedList;
        }
        else {
            buildDisplayList();
        }
    }

    /**
     * Also closes the lookup strip, which clears the typed text and rebuilds the unfiltered list.
     */
    public void hide()
    {
        super.hide();
        if(mLookupViewDisplayed)
            HideLookupView();
    }

    public boolean receiveEvent(Event event) {
        switch(event.type) {
        // A display request from another app; its sender is remembered so that dismissing the
        // window can return to it.
        case -34:
            {
                if (event.what == kWhat_MiniPhoneBook) {
                    String action;
                    IPCMessage message = ((IPCIncoming)event.argument).getMessage();
                    action = message.findString("action");
                    String s = message.findString("searchString");

                    if (action != null && action.equals("display")) {
                        mInvokingApp = ((IPCIncoming)event.argument).getSender();
                        displayMiniPhoneBook(s);
                    }
                }
                return true;
            }

        // Refines when all changes were appended at the end, otherwise rebuilds. It then re-arms
        // the flag and resets the selection.
        case -26:
            {
                if (this.mLastInsertAtEnd)
                    refineDisplayList();
                else
                    buildDisplayList();
                this.mLastInsertAtEnd = true;
                resetSelection();
                invalidate();
                return true;
            }
        }
        return super.receiveEvent(event);
    }

    /**
     * Each loop pass draws one row at baseline i, starting from the first visible triple and
     * stepping down until the window height is filled or the list ends.
     */
    public void paint(Pen pen)
    {
        super.paint(pen);
        // The empty message appears only with the strip hidden; with the strip shown, an empty
        // result draws nothing.
        if(!mLookupViewDisplayed && mDisplayList.size() == 0)
        {
            DrawEmptyContentString(pen, Contacts.mMe.getString(118));
            return;
        }
        if(mDisplayList.size() == 0)
            return;
        int width = getWidth();
        int height = getHeight();
        int i = 0;
        int lineInfo[] = new int[3];
        DataRecord datarecord = new DataRecord(13);

        DataStore mContactsDB = Contacts.mMe.mContactsDB;
        pen.setFont(mFont);

        int j = mFont.getAscent();
        // Row height is ascent plus descent plus kLinePad; e.g. ascent 10 and descent 3 give 14.
        int k = j + mFont.getDescent() + kLinePad;
        boolean hasLookupText = false;
        if(mLookupViewDisplayed)
        {
            // When the strip is shown, the first baseline sits below it.
            i = j + mLookupView.getHeight() + kLinePad;
            if(mLookupView.mTextField.toString().length() > 0)
                hasLookupText = true;
        } else
        {
            i = j;
        }
        GetNumDisplayLines();
        copyLineInfoToFrom(lineInfo, mFirstDisplayLineInfo);
        // i is a baseline and i - j is the row's top, so drawing stops once a row would start
        // below the window.
        for (;  (i - j) < height; i += k)
        {
            ContactCacheItem contactcacheitem =
                    (ContactCacheItem)mDisplayList.elementAt(lineInfo[kLI_ContactIndex]);
            boolean selected = false;
            if(lineInfo[kLI_LineNumber] == mSelectedLineInfo[kLI_LineNumber])
                selected = true;
            // Shading goes by list index, not row number, so every row of one contact shares a
            // color.
            boolean evenItem = (lineInfo[kLI_ContactIndex] & 1) == 0;
            pen.setColor(evenItem ? mStyle.getColor(28) : mStyle.getBackgroundColor(true, false));
            pen.fillRect(0, i - j, width, (i - j) + k);
            String label = "";
            String number = "";
            String infoString;
            String name;
            if(contactcacheitem == null)
            {
                infoString = null;
                number = mTranslatedDialString;
                name = mTranslatedDisplayString;
            } else
            {
                // The name follows the sort order, except that with typed text a first-name or
                // last-name match shows the matching name.
                name = Contacts.mMe.mSortType != 0 ? contactcacheitem.mDisplayLastString : contactcacheitem.mDisplayFirstString;
                if(hasLookupText)
                {
                    switch(contactcacheitem.mMatchField)
                    {
                    default:
                        break;

                    case 1:
                        name = contactcacheitem.mDisplayFirstString;
                        break;

                    case 2:
                        name = contactcacheitem.mDisplayLastString;
                        break;

                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        infoString = contactcacheitem.mDisplayInfoString;
                        break;
                    }
                }
                // Numbers and labels sit in column 9 in pairs: the number at 2n and its label at
                // 2n+1, where n is the row's number index.
                datarecord.mData = mContactsDB.getRecordData(contactcacheitem.mIndex);
                number = datarecord.getString(9, lineInfo[kLI_PhNumIndex] * 2);
                label = datarecord.getString(9, (lineInfo[kLI_PhNumIndex] * 2) + 1);
            }
            // Only the first row of a contact carries the name.
            if(lineInfo[kLI_PhNumIndex] == 0) { 
                pen.setColor(mStyle.getLabelColor(true, false));
                DrawDisplayString(pen, LEFT_MARGIN, i, name, kNameFieldWidth, mFont);
            }
            if(selected)
            {
                pen.setColor(mStyle.getColor(30));
                // The highlight covers the label and number area, from x 124 to the right edge
                // minus kPad.
                pen.fillRoundRect(124, i - j, width - kPad, (i - j) + k, 3, 3);
            }
            DrawContactNumber(pen, number, label, i, selected);
            if(lineInfoAtEnd(lineInfo))
                break;
            moveLineInfoDownOne(lineInfo);
        }
    }

    public boolean eventWidgetUp(int what, Event event)
    {
        // -2 dials; -1 and -11 move up one row or one page.
        switch(what) {
            case -2:
                DialSelection();
                return true;

            case -1:
                ScrollUp();
                return true;

            default:
                return super.eventWidgetUp(what, event);

            case -3:
                // If the user opened the strip by typing, the first press only closes the strip.
                // Otherwise the window returns to the requesting app, if any, and hides.
                if(mLookupViewDisplayed && !mEnteredWithSearchString)
                    HideLookupView();
                else
                {
                if(mInvokingApp != null)
                {
                    Registrar.bringToForeground(mInvokingApp);
                    mInvokingApp = null;
                }
                hide();
                mEnteredWithSearchString = false;
                }
                return true;

            case -11:
                PageUp();
                return true;
        }
    }

    public boolean eventWidgetDown(int what, Event event)
    {
        // -8 and -1 move down one row, -6 moves up one row and -12 moves down one page.
        switch(what)
        {
        case -8:
        case -1:
            ScrollDown();
            return true;

        case -6:
            ScrollUp();
            return true;

        case -12:
            PageDown();
            return true;

            default:
            return super.eventWidgetDown(what, event);
        }
    }

    public boolean eventKeyRepeat(char c, Event event)
    {
        // Repeats are handled as fresh key presses.
        eventKeyDown(c, event);
        return true;
    }

    public boolean eventKeyDown(char c, Event event)
    {
        // Return is left unhandled here and dials on key up instead. A printable key first opens
        // the strip so the superclass routes the key to the focused lookup field.
        if(c == '\r')
            return false;
        if(StringUtils.isPrintable(c) && !mLookupViewDisplayed)
            ShowLookupView();
        super.eventKeyDown(c, event);
        return true;
    }

    public boolean eventKeyUp(char c, Event event) {
        if (c == '\r') {
            DialSelection();
            return true;
        }
        return false;
    }

    public boolean eventShortcut(char c, Event event) {
        // Space opens the strip before normal shortcut handling.
        if (c == ' ' && !mLookupViewDisplayed)
            ShowLookupView();
        return super.eventShortcut(c, event);
    }

    public final void handleMatchCharacter(boolean lastInsertAtEnd) {
        // AND-ing with the stored flag means a single insertion away from the end forces a full
        // rebuild. The timer is restarted so the update waits for a 200 ms pause in typing.
        lastInsertAtEnd = mLastInsertAtEnd && lastInsertAtEnd;
        this.mLastInsertAtEnd = lastInsertAtEnd;
        this.mTypedownRefineTimer.resetDelay(kTypedownRefinePauseMsec);
    }

    /**
     * Returns the drawn width. Text that fits is drawn whole; otherwise a prefix plus ellipsis is
     * drawn within maxWidth, e.g. a 150-pixel name in the 110-pixel name column is cut so both fit
     * in 110.
     */
    public static int DrawDisplayString(Pen pen, int x, int y, String str, int maxWidth, Font font)
    {
        if(font.getWidth(str) <= maxWidth)
            return pen.drawText(x, y, str);
        // fit what leaves room for the ellipsis, dropping trailing blanks
        int offset = font.getFitLtoR(str, 0, maxWidth - font.charWidth(8230));
        for(; offset > 0; offset--)
        {
            char c = str.charAt(offset - 1);
            if(c != '\t' && c != ' ')
                break;
        }

        offset = pen.drawText(x, y, str, 0, offset);
        return offset + pen.drawChar(x + offset, y, '\u2026');
    }

    private final void HideLookupView()
    {
        // The typed text is cleared before rebuilding so the full list returns.
        mLookupView.mTextField.clear();
        mLookupViewDisplayed = false;
        mLookupView.hide();
        buildDisplayList();
        resetSelection();
        invalidate();
    }

    private final void ShowLookupView()
    {
        mLookupViewDisplayed = true;
        mLookupView.show();
        // Focus moves to the strip so typed keys reach its text field.
        setFocusedChild(mLookupView);
        invalidate();
    }

    private final void DialSelection()
    {
        if (mDisplayList.size() == 0)
            return;
        IPCMessage ipcmessage = new IPCMessage();
        ContactCacheItem contactcacheitem = (ContactCacheItem)mDisplayList.elementAt(mSelectedLineInfo[kLI_ContactIndex]);
        String s;
        // The null translated entry dials its converted string; any other row dials the number at
        // 2n in column 9.
        if(contactcacheitem == null)
            s = mTranslatedDialString;
        else
            s = contactcacheitem.getTemporaryRecord().getString(9, mSelectedLineInfo[kLI_PhNumIndex] * 2);
        ipcmessage.addItem("action", "dial");
        ipcmessage.addItem("number", s);
        Registrar.sendMessage("telephone", ipcmessage, null);
        hide();
    }

    private final void ScrollUp()
    {
        // Moves the selection up one row. The view scrolls with it when the selection would fall
        // within two rows of the top, and a selection that cannot move plays a sound.
        int selectedBefore = mSelectedLineInfo[kLI_LineNumber];
        moveLineInfoUpOne(mSelectedLineInfo);
        if(mSelectedLineInfo[kLI_LineNumber] - mFirstDisplayLineInfo[kLI_LineNumber] < 2)
            moveLineInfoUpOne(mFirstDisplayLineInfo);
        if(selectedBefore == mSelectedLineInfo[kLI_LineNumber])
            danger.audio.Meta.play(1879048202);
        invalidate();
    }

    private final void ScrollDown()
    {
        int lastLineInfo[] = new int[3];
        copyLineInfoToFrom(lastLineInfo, mFirstDisplayLineInfo);
        int i = GetNumDisplayLines();
        boolean atEnd = false;
        // Advances lastLineInfo to the last visible row. If it stops moving, the list ends on
        // screen and the view must not scroll.
        for(int j = 0; j < i - 1; j++)
        {
            int lineBefore = lastLineInfo[kLI_LineNumber];
            moveLineInfoDownOne(lastLineInfo);
            if(lineBefore == lastLineInfo[kLI_LineNumber])
            {
                atEnd = true;
                break;
            }
        }

        // Moves the selection down one row. The view scrolls only when the selection comes within
        // two rows of the last visible row and the list does not already end on screen.
        atEnd |= lineInfoAtEnd(lastLineInfo);
        int selectedBefore = mSelectedLineInfo[kLI_LineNumber];
        moveLineInfoDownOne(mSelectedLineInfo);
        if(!atEnd && lastLineInfo[kLI_LineNumber] - mSelectedLineInfo[kLI_LineNumber] < 2)
            moveLineInfoDownOne(mFirstDisplayLineInfo);
        if(selectedBefore == mSelectedLineInfo[kLI_LineNumber])
            danger.audio.Meta.play(1879048202);
        invalidate();
    }

    private final int GetNumDisplayLines()
    {
        // Rows that fit are the window height divided by the row height, after subtracting the
        // strip height minus one when the strip is shown; e.g. height 140, row 14 and strip 19
        // give 122 / 14 = 8.
        int i = mFont.getAscent();
        int j = i + mFont.getDescent() + kLinePad;
        if(mLookupViewDisplayed)
            return (((getHeight() - mLookupView.getHeight()) + 1) / j);
        else
            return getHeight() / j;
    }

    /**
     * Works from the last visible row. If the list ends on screen, the last row is selected. If
     * the selection is more than two rows above it, the row two above it is selected. Otherwise a
     * full page is scrolled, moving the selection, the top row and the last row together.
     */
    void PageDown() {
        int lastLineInfo[] = new int[3];
        copyLineInfoToFrom(lastLineInfo, mFirstDisplayLineInfo);
        int i = GetNumDisplayLines();
        boolean stopped = false;
        for (int j = 0; j < i - 1; j++) {
            int lineBefore = lastLineInfo[kLI_LineNumber];
            moveLineInfoDownOne(lastLineInfo);
            if (lineBefore == lastLineInfo[kLI_LineNumber]) {
                stopped = true;
                break;
            }
        }

        boolean atEnd = stopped | lineInfoAtEnd(lastLineInfo);
        if (atEnd) {
            if (mSelectedLineInfo[kLI_LineNumber] == lastLineInfo[kLI_LineNumber])
                danger.audio.Meta.play(1879048202);
            mSelectedLineInfo = lastLineInfo;
        }
        else if (lastLineInfo[kLI_LineNumber] - mSelectedLineInfo[kLI_LineNumber] > 2) {
            mSelectedLineInfo = lastLineInfo;
            moveLineInfoUpOne(mSelectedLineInfo);
            moveLineInfoUpOne(mSelectedLineInfo);
        }
        else {
            int j;
            for (j = 0; j < i && !lineInfoAtEnd(lastLineInfo); j++) {
                moveLineInfoDownOne(mSelectedLineInfo);
                moveLineInfoDownOne(mFirstDisplayLineInfo);
                moveLineInfoDownOne(lastLineInfo);
            }

            // The loop stopped early because the list ended, so the last row is selected.
            if (j < i)
                copyLineInfoToFrom(mSelectedLineInfo, lastLineInfo);
        }
        invalidate();
    }

    /**
     * At the top, selects row 0 and plays a sound if it was already selected. With the selection
     * within two rows of the top, it moves the selection up a page and puts the top row two rows
     * above it. Otherwise it selects the row two below the top.
     */
    void PageUp() {
        if (mFirstDisplayLineInfo[kLI_LineNumber] == 0) {
            if (mSelectedLineInfo[kLI_LineNumber] == 0)
                danger.audio.Meta.play(1879048202);

            mSelectedLineInfo[kLI_LineNumber] = 0;
            mSelectedLineInfo[kLI_PhNumIndex] = 0;
            mSelectedLineInfo[kLI_ContactIndex] = 0;
        }
        else if (mSelectedLineInfo[kLI_LineNumber] - mFirstDisplayLineInfo[kLI_LineNumber] <= 2) {
            int i = GetNumDisplayLines();
            for (int j = 0; j < i; j++)
                moveLineInfoUpOne(mSelectedLineInfo);
            copyLineInfoToFrom(mFirstDisplayLineInfo, mSelectedLineInfo);
            moveLineInfoUpOne(mFirstDisplayLineInfo);
            moveLineInfoUpOne(mFirstDisplayLineInfo);
        }
        else {
            copyLineInfoToFrom(mSelectedLineInfo, mFirstDisplayLineInfo);
            moveLineInfoDownOne(mSelectedLineInfo);
            moveLineInfoDownOne(mSelectedLineInfo);
        }
        invalidate();
    }

    void resetSelection() {
        // With a translated entry first and at least one contact after it, the first contact is
        // selected while the translated row stays visible at the top.
        if (mDisplayList.size() > 1 && mDisplayList.elementAt(0) == null) {
            mSelectedLineInfo[kLI_LineNumber] = 1;
            mSelectedLineInfo[kLI_ContactIndex] = 1;
            mSelectedLineInfo[kLI_PhNumIndex] = 0;
            mFirstDisplayLineInfo[kLI_LineNumber] = 0;
            mFirstDisplayLineInfo[kLI_ContactIndex] = 0;
            mFirstDisplayLineInfo[kLI_PhNumIndex] = 0;
        }
        else {
            mSelectedLineInfo[kLI_LineNumber] = 0;
            mSelectedLineInfo[kLI_ContactIndex] = 0;
            mSelectedLineInfo[kLI_PhNumIndex] = 0;
            mFirstDisplayLineInfo[kLI_LineNumber] = 0;
            mFirstDisplayLineInfo[kLI_ContactIndex] = 0;
            mFirstDisplayLineInfo[kLI_PhNumIndex] = 0;
        }
    }

    void copyLineInfoToFrom(int[] to, int[] from)
    {
        to[kLI_LineNumber] = from[kLI_LineNumber];
        to[kLI_ContactIndex] = from[kLI_ContactIndex];
        to[kLI_PhNumIndex] = from[kLI_PhNumIndex];
    }

    void moveLineInfoUpOne(int[] lineInfo)
    {
        // Steps back one number within the contact, or to the last number of the previous contact;
        // at row 0 the triple is unchanged.
        if(lineInfo[kLI_PhNumIndex] > 0) {
            lineInfo[kLI_LineNumber]--;
            lineInfo[kLI_PhNumIndex]--;
        } else {
            if(lineInfo[kLI_ContactIndex] > 0)
            {
                lineInfo[kLI_ContactIndex]--;
                lineInfo[kLI_LineNumber]--;
                int i = getCountPhoneNumbersForItem((ContactCacheItem)mDisplayList.elementAt(lineInfo[kLI_ContactIndex]));
                lineInfo[kLI_PhNumIndex] = i - 1;
                return;
            }
        }
    }

    /**
     * At the last row, or with an empty list, the triple is unchanged. Callers detect the end by
     * comparing [kLI_LineNumber].
     */
    void moveLineInfoDownOne(int[] lineInfo) {
        int size = mDisplayList.size();
        if (size == 0)
            return;

        // Example with two contacts, the first having two numbers: {0,0,0} becomes {1,0,1}, then
        // {2,1,0}, then stays {2,1,0}.
        int numbers = getCountPhoneNumbersForItem((ContactCacheItem)mDisplayList.elementAt(lineInfo[kLI_ContactIndex]));

        if (numbers > lineInfo[kLI_PhNumIndex] + 1) {
            lineInfo[kLI_PhNumIndex]++;
            lineInfo[kLI_LineNumber]++;
        }
        else if (size > lineInfo[kLI_ContactIndex] + 1) {
            lineInfo[kLI_ContactIndex]++;
            lineInfo[kLI_LineNumber]++;
            lineInfo[kLI_PhNumIndex] = 0;
        }
    }

    boolean lineInfoAtEnd(int[] lineInfo)
    {
        int i = mDisplayList.size();
        if(i == 0)
            return true;
        int j = getCountPhoneNumbersForItem((ContactCacheItem)mDisplayList.elementAt(lineInfo[kLI_ContactIndex]));
        // True at the last number of the last contact.
        if(j <= lineInfo[kLI_PhNumIndex] + 1 && i <= lineInfo[kLI_ContactIndex] + 1)
            return true;
        else
            return false;
    }

    private final void DrawEmptyContentString(Pen pen, String s) {
        Font font = Font.findBoldSystemFont();
        pen.setColor(mStyle.getLabelColor(true, false));
        pen.setFont(font);
        // Centers s in the window, horizontally by width and vertically around the ascent.
        pen.drawText((getWidth() - font.getWidth(s)) / 2, (getHeight() + font.getAscent()) / 2, s);
    }

    private final void DrawContactNumber(Pen pen, String number, String label, int y, boolean selected) {
        pen.setColor(mStyle.getLabelColor(true, selected));
        pen.setFont(mNumberFont);

        // The number column starts at x 171 and the label column at x 126; a null label is
        // skipped.
        DrawDisplayString(pen, 
                171, 
                y, number, kNumberFieldWidth, mNumberFont);

        pen.setFont(mFont);
        if (label != null) {
            pen.setColor(mStyle.getLightTextColor(selected));
            DrawDisplayString(pen,
                    126,
                    y, label, kLabelFieldWidth, mFont);
        }
    }

    private final void initFields()
    {
        mSelectedLineInfo = new int[3];
        mFirstDisplayLineInfo = new int[3];
        mEnteredWithSearchString = false;
        // True lets the first update refine; with no refined list yet, refineDisplayList falls
        // back to a full build.
        mLastInsertAtEnd = true;
    }

    private MiniPhoneBook()
    {
        initFields();

        setTitle(Contacts.mMe.getString(116));
        setIcon(Contacts.mMe.getBitmap(120));

        mFont = Font.findFont("BortBold12");
        mNumberFont = Font.findSystemFont();
        mLookupView = new LookupView(this);
        mLookupView.setSize(getWidth(), kLookupViewHeight);
        addChild(mLookupView);

        // The registration lets other apps send the display requests handled in receiveEvent.
        Registrar.registerProvider("MiniPhoneBook", this, kWhat_MiniPhoneBook);
        mFinder = new DataFinder(Contacts.mMe.mContactsDB, new DataRecord(13));
        mTypedownRefineTimer = new Timer(kTypedownRefinePauseMsec, false, this);
    }
}
