/*
 * Shows a pop-up list of contact names and phone numbers, from which one number is dialed. A
 * single shared instance asks the Contacts application for all its entries over IPC. The reply
 * reaches HandleQueryComplete, which stores each name and number as start and end offsets into one
 * results string, plus a dial-filtered copy of the numbers. Typing opens a LookupView, and its
 * text drives RefineDisplayList to build filtered display arrays, with the typed number itself as
 * the first row. paint draws the display arrays around mSelectedLine, and dialing hands the
 * selected number to the phone window and hides the list.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.internal.PhoneNumberFormatter;
import danger.internal.PhoneUtils;
import danger.system.Strings;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.ScreenWindow;
import danger.util.Pasteboard;
import danger.util.StringUtils;

import java.util.Vector;

// =============================================================================
//  MiniPhoneBook
// =============================================================================
public class MiniPhoneBook extends ScreenWindow implements SystemStrings, Resources
{
    /**
     * Shared instance, created lazily by the display methods. resetMiniPhoneBook drops it only
     * while it is hidden, so a later display builds a fresh window and sends a fresh contacts
     * query.
     */
    static MiniPhoneBook sInstance = null;

    /**
     * Event type that receiveEvent routes to HandleQueryComplete; sendQuery attaches it to the
     * reply event.
     */
    static final int kEventQueryComplete =      0;
    
    /**
     * Padding handed to StringUtils.truncate for the search text, label and number columns.
     */
    static final int kPad                   =   2;
    static final int kLinePad               =   1;
    static final int LEFT_MARGIN            =   6;
    static final int RIGHT_MARGIN           =   2;
    
    /**
     * Row columns from the left: the name starts at LEFT_MARGIN (6) and runs 110. After 10 more
     * the label starts at x 126 and runs 39, and after 6 more the number starts at x 171 and is
     * truncated to 67.
     */
    static final int kNameFieldWidth  =         110;
    static final int kNameFieldPad    =         10;
    static final int kLabelFieldPad   =         6;
    static final int kLabelFieldWidth =         39;
    static final int kNumberFieldWidth =        67;
    /**
     * Height given to the lookup view, which spans the full window width at the top; paint and
     * GetNumDisplayLines place the rows below it while it is shown.
     */
    static final int kLookupViewHeight =        19;
    
    /**
     * Index into the display arrays, not the full arrays; RefineDisplayList puts it on row 1 when
     * a match follows the search row.
     */
    int         mSelectedLine;        // index of selected line
    Font        mFont;
    Font        mNumberFont;

    /**
     * While set, paint shows only the waiting message instead of any rows.
     */
    boolean     mQuerying;            // true when we're waiting for query results
    LookupView  mLookupView;
    boolean     mLookupViewDisplayed;
    /**
     * Set when the window opened with text already typed or pasted; widget -3 then hides the whole
     * window instead of only closing the lookup view.
     */
    boolean     mEnteredWithSearchString;
    
// all entries from the contacts query; name and number offsets index mNamesAndNumbers
    Vector      mAllDisplayNames;
    /**
     * Per-entry offsets into mNamesAndNumbers, indexed like mAllDisplayNames; a start of -1 means
     * the entry has no such name part, and every use checks that before calling substring.
     */
    int[]       mAllFirstNameStarts;
    int[]       mAllFirstNameEnds;
    int[]       mAllLastNameStarts;
    int[]       mAllLastNameEnds;
    int[]       mAllNickNameStarts;
    int[]       mAllNickNameEnds;
    int[]       mAllNumberStarts;  // indexes mNamesAndNumbers
    int[]       mAllNumberEnds;
    /**
     * Single results string from the contacts reply; every name and number is a substring of it,
     * so each entry costs only offsets.
     */
    String      mNamesAndNumbers;

    
// Note: The stripped strings have already had the filterStringForDial() call applied to it.  
    int[]       mAllStrippedNumberStarts;   // indexes mStrippedNumbers;
    /**
     * Entry i's dial-filtered number is the half-open range of mStrippedNumbers from its start to
     * this end.
     */
    int[]       mAllStrippedNumberEnds;     
    String      mStrippedNumbers;        

    /**
     * One label per entry, parallel to mAllDisplayNames, drawn in the column between the name and
     * the number.
     */
    Vector      mAllLabels;           
    

// these arrays get subsets of the arrays above based on matches against text field text
// they point at the full arrays if the text field is empty
    int[]       mDisplayNumberStarts;  // indexes mNamesAndNumbers
    /**
     * Parallel to mUntruncedDisplayNames and mDisplayLabels; when lookup text is set, row 0 holds
     * -2, which marks the typed number.
     */
    int[]       mDisplayNumberEnds;
    /**
     * Row names as drawn; a null name continues the contact above, so paint keeps that row's color
     * and draws no name.
     */
    Vector      mUntruncedDisplayNames;
    Vector      mDisplayLabels;     // subset of mAllLabels
    /**
     * Typed text filtered to dial characters and then formatted; getDisplayNumber returns it for
     * the -2 row, so it is both drawn and dialed.
     */
    String      mSearchNumber;      


    /**
     * Opens the list without preset search text; hide closes the lookup view and restores the full
     * lists, so the list shows unfiltered.
     */
    static void displayMiniPhoneBook() 
    {
        if(sInstance == null)
            sInstance = new MiniPhoneBook();

        sInstance.mEnteredWithSearchString = false;
        sInstance.show();
    }

    /**
     * Opens the list filtered by searchString; setSearchString shows the lookup view and types the
     * text into it one character at a time.
     */
    static void displayMiniPhoneBook(String searchString) 
    {
        if(sInstance == null)
            sInstance = new MiniPhoneBook();

        // Paste the search string in here, and switch it to show only subset.
        sInstance.setSearchString(searchString);
        
        sInstance.mEnteredWithSearchString = true;
        sInstance.show();
    }
    
    
    /**
     * Routes the first typed digit through this class's own eventKeyDown, so a printable key opens
     * the lookup view before the key is passed on.
     */
    static void displayMiniPhoneBookOnKeypress(char firstDigit) 
    {
        if(sInstance == null)
            sInstance = new MiniPhoneBook();

        // The key event is built the same way setSearchString builds its events, with the
        // character as its what.
        sInstance.eventKeyDown(firstDigit, new Event(-6, firstDigit));
        sInstance.mEnteredWithSearchString = true;
        sInstance.show();
    }
    
    

    /**
     * Drops the shared instance only while it is hidden, so a visible list is kept.
     */
    static void resetMiniPhoneBook()
    {
        if(sInstance != null && sInstance.isVisible() == false)
            sInstance = null;
    }


    /**
     * Refreshes contacts when the application resumes, but only while the list is on screen; a
     * hidden instance keeps its data until it is queried again.
     */
    static void onAppResume() 
    {
        if(sInstance != null && sInstance.isVisible() == true) {
            sInstance.sendQuery();
        }
    }

    
    /**
     * Asks the Contacts application for its phone book; the reply comes back as a
     * kEventQueryComplete event aimed at this window and is handled by receiveEvent.
     */
    void sendQuery() 
    {
        IPCMessage message = new IPCMessage();
        
        message.addItem("type", "miniphonebook");
        // Set before sending so paint shows the waiting message; cleared again when sendMessage
        // returns 0, so paint falls back to the rows or the empty message.
        mQuerying = true;
        if(Registrar.sendMessage("Contacts", message, new Event(this, kEventQueryComplete)) == 0)
            mQuerying = false;
    }

    
    /**
     * Types the pasteboard text into the lookup field, then refines explicitly so the rows match
     * the pasted text.
     */
    void PasteFromMainScreen()
    {
        String s = Pasteboard.getString();
        setSearchString(s);
        RefineDisplayList();
    }
    
    
    /**
     * Shows the lookup view first, then feeds each character straight to the superclass key
     * handler. This skips this class's override, whose '\r' check would otherwise drop carriage
     * returns.
     */
    void setSearchString(String s)
    {
        if(!mLookupViewDisplayed)
            ShowLookupView();

        // One event is reused for every character, with what updated before each call.
        Event keyDownEvent = new Event(-6, 0);
        int len = s.length();
        for(int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            keyDownEvent.what = ch;
            super.eventKeyDown(ch, keyDownEvent);
        }
    }
    
    
    /**
     * Tells the telephone application that a secondary window is showing, after the window itself
     * is shown.
     */
    public void show()
    {
        super.show();
        Telephone.sMe.OnSecondaryWindowShow();
    }
    
    /**
     * Closing the lookup view also clears its text and restores the full lists, so the next show
     * starts unfiltered.
     */
    public void hide()
    {
        super.hide();
        if(mLookupViewDisplayed)
            HideLookupView();
        Telephone.sMe.OnSecondaryWindowHide();
    }

    
    /**
     * Any exception while reading the reply is printed, and the event still counts as handled;
     * other event types go to the superclass.
     */
    public boolean receiveEvent(Event e) 
    {
        switch(e.type) {
            case kEventQueryComplete:
                try {
                    HandleQueryComplete(e);
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
                return true;
        }
        return super.receiveEvent(e);
    }
    

    /**
     * Draws one of three states: a waiting message while querying, the rows of the display arrays,
     * or an empty-content message when there are no rows and no lookup view.
     */
    public void paint(Pen pen)
    {
        super.paint(pen);
        
        if(mQuerying)
            DrawEmptyContentString(pen, Telephone.sMe.getString(250));
            
        else if(mLookupViewDisplayed || mUntruncedDisplayNames != null && mUntruncedDisplayNames.size() != 0) {
            int numNames = mUntruncedDisplayNames.size();

            int     i = 0;
            boolean even = true;
            int     width = getWidth();
            int     height = getHeight();
                    
            pen.setFont(mFont);
            
            int     ascent = mFont.getAscent();
            int     descent = mFont.getDescent();
            // Rows are one pixel taller than the font. y is the text baseline, which starts one
            // ascent below the top, or below the lookup view when it is shown.
            int     lineHeight = ascent + descent + 1;
            int     y = ascent;

            if(mLookupViewDisplayed) 
                y += mLookupView.getHeight() + 1;

            // Scroll one-half page, if the cursor goes off-screen
            int     numDisplayLines = GetNumDisplayLines();
            int     startDisplayIdx = 0;

            if(mSelectedLine > (numDisplayLines / 2) && numDisplayLines < numNames) {
                if(mSelectedLine + (numDisplayLines / 2) >= numNames)
                    startDisplayIdx = numNames - numDisplayLines;
                else
                    startDisplayIdx = mSelectedLine - (numDisplayLines / 2);
            }
                        
            // Get the color right, if we've scrolled
            for(int j = 0; j < startDisplayIdx; j++) {
                if(mUntruncedDisplayNames.elementAt(j) != null)
                    even = !even;
            }
            
            for(i = startDisplayIdx; i < numNames; i++, y += lineHeight) {
                // Stops at the first row whose top lies below the window.
                if(y - ascent >= height)
                    break;

                String displayName = (String)mUntruncedDisplayNames.elementAt(i);
                
                // Each entry with a display name switches the row color
                
                if(displayName != null) {
                    // Only named rows toggle the color, so all numbers of one contact share one
                    // band.
                    even = !even;
                }

                pen.setColor(even? mStyle.getColor(28): mStyle.getBackgroundColor(true, false));
                pen.fillRect(0, y - ascent, width, 
                    y - ascent + lineHeight);

                if(displayName != null) {
                    pen.setColor(mStyle.getLabelColor(true, false));
                    DrawDisplayString(pen, LEFT_MARGIN, y, displayName, kNameFieldWidth, mFont);
                }

                // The selection highlight covers only the label and number columns, from x 124 to
                // two pixels short of the right edge, with rounded corners.
                if(i == mSelectedLine) {
                    pen.setColor(mStyle.getColor(30));
                    pen.fillRoundRect(LEFT_MARGIN + kNameFieldWidth + kNameFieldPad - 2, y - ascent,
                        width - RIGHT_MARGIN, y - ascent + lineHeight,  
                        3, 3);
                }

                // getDisplayNumber turns the -2 marker of the search row into mSearchNumber.
                DrawContactNumber(pen, getDisplayNumber(i), (String)mDisplayLabels.elementAt(i), y, (i == mSelectedLine));
            }
        }
        else
            DrawEmptyContentString(pen, Telephone.sMe.getString(251));
    }

    
    /**
     * With the lookup view open, widget -3 first closes only the lookup view; the next press hides
     * the window. Widget -2 dials, -1 moves up a row and -11 moves up a page.
     */
    public boolean eventWidgetUp(int widget, Event e)
    {
        switch(widget) {
            case -3:
                if(mLookupViewDisplayed && !mEnteredWithSearchString)   // If entered with search string, a back needs to exit
                    HideLookupView();
                else {
                    hide(); 
                    mEnteredWithSearchString = false;
                }
                return true;
            
            case -2:
                DialSelection();
                return true;
            case -1:
                ScrollUp();
                return true;
            case -11:
                PageUp();
                return true;
        }

        return super.eventWidgetUp(widget, e);
    }
    
    
    /**
     * Widget -6 moves up a row, -8 and -1 move down a row, and -12 moves down a page; other
     * widgets go to the superclass.
     */
    public boolean eventWidgetDown(int widget, Event e)
    {
        switch(widget) {
            case -6:
                ScrollUp();
                return true;
            
            case -8:
            case -1:
                ScrollDown();
                return true;
            case -12:
                PageDown();
                return true;
        }

        return super.eventWidgetDown(widget, e);
    }


    /**
     * Held keys repeat through eventKeyDown, so each repeat acts like a fresh press, and a held
     * '\r' never dials.
     */
    public boolean eventKeyRepeat(char key, Event e)
    {
        eventKeyDown(key,e);
        return true;
    }
    
    
    /**
     * Opens and focuses the lookup view on the first printable key before the key goes to the
     * superclass handler; every key except '\r' is reported as handled.
     */
    public boolean eventKeyDown(char key, Event e)
    {

        if(key == '\r') {
            return false;       // Dialing happens on key up
        } else if(StringUtils.isPrintable(key) && !mLookupViewDisplayed)
            ShowLookupView();

        super.eventKeyDown(key, e);
        return true;
    }

    
    /**
     * Dialing on release pairs with eventKeyDown declining '\r', so one press dials once; any
     * other released key is left unhandled.
     */
    public boolean eventKeyUp(char key, Event e)
    {
        if(key == '\r') {
            DialSelection();
            return true;
        }
        
        return false;
    }

    
    /**
     * A space shortcut opens the lookup view before the superclass sees the shortcut.
     */
    public boolean eventShortcut(char key, Event e)
    {
        if(key == ' ' && !mLookupViewDisplayed) 
            ShowLookupView();
        return super.eventShortcut(key, e);
    }

    
    /**
     * Rebuilds the display rows from the lookup field's new text.
     */
    public final void handleMatchCharacter()
    {
        // mTextField has been updated when this is called
        RefineDisplayList();
    }

    
    /**
     * Copies the contacts reply into the parallel full arrays, builds the dial-filtered number
     * string, then points the display arrays at the full ones. count comes from displaystring
     * alone, so phone-labels and the phones offsets must hold at least as many entries.
     */
    void HandleQueryComplete(Event e)
    {
// Answer keys:   displaystring   string - printable name/number
//                phone-labels    string - phone-label or empty string
//                results         rawstr - phone numbers and names in printable form
//                *-start / *-end intarray - offsets into results
// The numbers are also kept filtered to dialable characters for matching.

            
        IPCMessage  replyMsg = (IPCMessage)e.argument;

        String[]     displayStrings =    replyMsg.findStringArray("displaystring");
        String[]     labels =            replyMsg.findStringArray("phone-labels");
        
        mNamesAndNumbers =              replyMsg.findString("results");
        mAllFirstNameStarts =           replyMsg.findIntArray("firstname-start");
        mAllFirstNameEnds =             replyMsg.findIntArray("firstname-end");
        mAllLastNameStarts =            replyMsg.findIntArray("lastname-start");
        mAllLastNameEnds =              replyMsg.findIntArray("lastname-end");
        mAllNickNameStarts =            replyMsg.findIntArray("nickname-start");
        mAllNickNameEnds =              replyMsg.findIntArray("nickname-end");
        mAllNumberStarts =              replyMsg.findIntArray("phones-start");
        mAllNumberEnds =                replyMsg.findIntArray("phones-end");
        
        // Once these references are cleared, only the extracted strings and arrays keep the
        // reply's data.
        e.argument = null;
        replyMsg = null;  // free up the space

        mQuerying = false;
        
        int i;
        int count = displayStrings.length;

        
        mAllDisplayNames = new Vector(count);
        mAllLabels = new Vector(count);
        mAllStrippedNumberStarts = new int[count];
        mAllStrippedNumberEnds = new int[count];

        StringBuffer strippedNumbers = new StringBuffer();
        for(i = 0; i < count; i++) {
            mAllDisplayNames.addElement(displayStrings[i]);
            mAllLabels.addElement(labels[i]);

            mAllStrippedNumberStarts[i] = strippedNumbers.length();  // offset of this entry in strippedNumbers
            // Numbers are appended back to back. If entry 0's filtered number has 10 characters,
            // it gets the range 0 to 10 and entry 1 starts at 10.
            strippedNumbers.append(PhoneUtils.filterStringForDial(mNamesAndNumbers.substring(
                                                    mAllNumberStarts[i], mAllNumberEnds[i])));
            mAllStrippedNumberEnds[i] = strippedNumbers.length();
        }
        
        mStrippedNumbers = new String(strippedNumbers);
        strippedNumbers = null;
        
        displayStrings = null;
        labels = null;

        // Until a refinement runs, the display arrays are the full arrays themselves, not copies.
        mDisplayLabels = mAllLabels;
        mUntruncedDisplayNames = mAllDisplayNames;
        mDisplayNumberStarts = mAllNumberStarts;
        mDisplayNumberEnds = mAllNumberEnds;
        
        mSelectedLine = 0;
        
        // A reply that arrives while the lookup view is open is filtered at once by the text
        // already typed; RefineDisplayList returned early before this, while the offsets were
        // null.
        if(mLookupViewDisplayed) {
            RefineDisplayList();    // resets mSelectedLine
        }
        
        invalidate();
    }
    
    
    
    /**
     * Rebuilds the display arrays from the full arrays and the lookup text, and empty filtered
     * text restores the full lists. Otherwise row 0 is the typed text as a dialable number. It is
     * followed by each entry whose last, first, nick or display name starts with the text,
     * ignoring case. If the text is already a number, entries whose dial-filtered number contains
     * it are included too.
     */
    private final void RefineDisplayList()
    {
        int i;
        int displayNameIndex = 0; 
        int match = 0;
        int matchNumbers;
        String hostString = null;
        String displayName = null;
        
        String searchNumberTemp;
        String searchString = mLookupView.mTextField.toString();
        
        // Until the query replies there is nothing to refine; the reply refines the list itself.
        if(mAllNumberStarts == null)
            return;

        mUntruncedDisplayNames = new Vector();
        mDisplayLabels = new Vector();
        // Sized for the worst case, every entry plus the search row, and trimmed to the used
        // length after the loop.
        mDisplayNumberStarts = new int[mAllNumberStarts.length + 1];    // +1 for search number.
        mDisplayNumberEnds = new int[mAllNumberEnds.length + 1];
        
        // ADD SEARCH STRING NUMBER TO THE TOP OF THE LIST - ONLY IF THERE IS A TEXT STRING.
        String filtSearchString = PhoneUtils.filterStringLeaveLetters(searchString);
        // Only non-empty filtered text adds the search row and filters; otherwise the full lists
        // come back and the method returns early.
        int sLen = filtSearchString.length();
        
        if(sLen > 0) {   // i.e., if we have a text string entered in the field
            String truncSearchString;
            // The name column is narrowed by the width of the two system strings that wrap the
            // text, so the wrapped result still fits in 110 pixels.
            truncSearchString = StringUtils.truncate(filtSearchString, kNameFieldWidth - 
                mFont.getWidth(Strings.get(-9207) + Strings.get(-9206)), mFont, kPad);
                
            mUntruncedDisplayNames.addElement(Strings.get(-9207) + truncSearchString + Strings.get(-9206));
            mDisplayLabels.addElement("");

            mSearchNumber = PhoneUtils.filterStringForDial(searchString);
            searchNumberTemp = mSearchNumber;
            
            // Reformat the string, if we can
            mSearchNumber = PhoneNumberFormatter.formatPhoneNumber(mSearchNumber); 
        
            // -2 marks the entry for the search number itself
            mDisplayNumberStarts[displayNameIndex] = -2;
            mDisplayNumberEnds[displayNameIndex] = -2;
        
            displayNameIndex++;
        
            // Only match against the numbers if the search string is itself a phone number
            matchNumbers = 0;
            // Numbers are searched only when dial filtering or formatting leaves the typed text
            // unchanged, so only text already in dialable or formatted form is matched against
            // numbers.
            if(searchNumberTemp.equals(searchString) || mSearchNumber.equals(searchString))    
                matchNumbers = 1;
        }
        else {
            mUntruncedDisplayNames = mAllDisplayNames;
            mDisplayLabels = mAllLabels;
            mDisplayNumberStarts = mAllNumberStarts;
            mDisplayNumberEnds = mAllNumberEnds;
            mSelectedLine = 0;
            invalidate();
            return;
        }

        
        try {
            for(i = 0; i < mAllDisplayNames.size(); i++) {
                int numberMatch = 0;
                displayName = (String)mAllDisplayNames.elementAt(i);

                // ordering here is:
                //    lastname, firstname
                //    firstname, lastname
                //    nickname, lastname
                            
                // top priority is lastname, firstname
                
                // Entries without a display name keep match and hostString of the entry before
                if(displayName != null) {
                    // A named entry resets match, and its display name becomes hostString, for
                    // itself and for the unnamed rows after it.
                    match = 0;
                    hostString = displayName;

                    // The first name part that matches decides the name shown. For first name John
                    // and last name Smith, typing sm shows Smith, John, while jo shows John Smith;
                    // a nickname hit shows the nickname then the last name, and a plain
                    // display-name hit keeps the display name.
                    if(mAllLastNameStarts[i] != -1 &&
                        starts(mNamesAndNumbers, mAllLastNameStarts[i], mAllLastNameEnds[i], searchString)) {
                        match = 1;
                        displayName = mNamesAndNumbers.substring(mAllLastNameStarts[i], mAllLastNameEnds[i]);
                        
                        displayName += (mAllFirstNameStarts[i] == -1 ? "" : (", " + 
                            mNamesAndNumbers.substring(mAllFirstNameStarts[i], mAllFirstNameEnds[i])));

                    } else if (mAllFirstNameStarts[i] != -1 &&
                        starts(mNamesAndNumbers, mAllFirstNameStarts[i], mAllFirstNameEnds[i], searchString)) {
                        
                        match = 1;
                        displayName = mNamesAndNumbers.substring(mAllFirstNameStarts[i], mAllFirstNameEnds[i]);

                        displayName += (mAllLastNameStarts[i] == -1 ? "" : (" " + 
                            mNamesAndNumbers.substring(mAllLastNameStarts[i], mAllLastNameEnds[i])));
                    } else if (mAllNickNameStarts[i] != -1 &&
                        starts(mNamesAndNumbers, mAllNickNameStarts[i], mAllNickNameEnds[i], searchString)) {
                        
                        match = 1;

                        displayName = mNamesAndNumbers.substring(mAllNickNameStarts[i], mAllNickNameEnds[i]);

                        displayName += (mAllLastNameStarts[i] == -1 ? "" : (" " + 
                            mNamesAndNumbers.substring(mAllLastNameStarts[i], mAllLastNameEnds[i])));
                    } else if(StringUtils.startsWithIgnoreCase(displayName, searchString)) {
                        match = 1;
                    }
                }
                    
                
                // match against phone numbers if we didn't find a match against the name
                // work only with stripped numbers (those w/o formatting etc.)
                if(match == 0 && matchNumbers != 0) {
                    // Searches the entry's stripped range for both the raw text and its
                    // dial-filtered form; index returns an absolute offset, so any result above -1
                    // is a hit.
                    if(index(mStrippedNumbers, mAllStrippedNumberStarts[i], mAllStrippedNumberEnds[i],
                        searchString) > -1||
                        index(mStrippedNumbers, mAllStrippedNumberStarts[i], mAllStrippedNumberEnds[i],
                        searchNumberTemp) > -1 ) {
                        
                        numberMatch = 1;
                    }
                }
                
                // if we found a match, add to the new list of display names
                if(match != 0) {
                    // Unnamed rows of a matched contact inherit match and are added with a null
                    // name, so the contact's other numbers follow it.
                    mUntruncedDisplayNames.addElement(displayName);
                    mDisplayLabels.addElement(mAllLabels.elementAt(i));

                    mDisplayNumberStarts[displayNameIndex] = mAllNumberStarts[i];
                    mDisplayNumberEnds[displayNameIndex] = mAllNumberEnds[i];
                    displayNameIndex++;
                }
                else if(numberMatch != 0) { 
                    // a number match shows the original display name
                    mUntruncedDisplayNames.addElement(hostString);
                    // Because hostString is the name, a row matched only by its number still shows
                    // which contact it belongs to.
                    mDisplayLabels.addElement(mAllLabels.elementAt(i));

                    mDisplayNumberStarts[displayNameIndex] = mAllNumberStarts[i];
                    mDisplayNumberEnds[displayNameIndex] = mAllNumberEnds[i];
                    displayNameIndex++;
                }
            }
                                
            // Trim the arrays for the number starts
            int[] starts = new int[displayNameIndex];
            int[] ends = new int[displayNameIndex];
            // Copies only the rows used, so the array length equals the row count; ScrollDown,
            // PageDown and DialSelection rely on that.
            System.arraycopy(mDisplayNumberStarts, 0, starts, 0, displayNameIndex);
            System.arraycopy(mDisplayNumberEnds, 0, ends, 0, displayNameIndex);
            // Reset the arrays
            mDisplayNumberStarts = starts;
            mDisplayNumberEnds = ends;

        } catch(NullPointerException empt) {   }
        
        
        // select the first match below the search number line
        if(mUntruncedDisplayNames.size() > 1) 
            mSelectedLine = 1;
        else
            mSelectedLine = 0;

        invalidate();
    }

    
    // Case-insensitive test whether prefix starts at start, within str[start, stop)
    boolean starts(String str, int start, int stop, String prefix) 
    {
        // An empty prefix matches at any start, and a prefix longer than the range fails before
        // regionMatches could read past stop. For the range 0 to 5 of Smith and the prefix SM,
        // regionMatches ignoring case gives true.
        int len = prefix.length();
        if(len > stop - start)
            return false;

        return str.regionMatches(true, start, prefix, 0, len);
    }
    

    /**
     * Returns the absolute offset in str of the first case-insensitive occurrence of prefix inside
     * [start, stop), or -1. For range 10 to 20 and a 3-character prefix, candidate starts run from
     * 10 to 17; 17 is the last start whose match still ends by stop.
     */
    int index(String str, int start, int stop, String prefix)
    {
        int len = prefix.length();
    
        for(int i = start; i <= stop - len; i++) {
            if(starts(str, i, stop, prefix))
                return i;
        }
        
        return -1;
    }
    
    
    /**
     * Clears the lookup text, hides the view, points the display arrays back at the full ones and
     * puts the selection on the first row.
     */
    private final void HideLookupView()
    {
        mLookupView.mTextField.clear();
        mLookupViewDisplayed = false;
        mLookupView.hide();
        mUntruncedDisplayNames = mAllDisplayNames;
        mDisplayLabels = mAllLabels;
        mDisplayNumberStarts = mAllNumberStarts;
        mDisplayNumberEnds = mAllNumberEnds;
        mSelectedLine = 0;
                
        invalidate();
    }


    /**
     * Gives the lookup view focus; the rows stay unfiltered until its text changes.
     */
    private final void ShowLookupView() 
    { 
        mLookupViewDisplayed = true;
        mLookupView.show();
        setFocusedChild(mLookupView);
        invalidate();
    }

    
    /**
     * Does nothing when there are no rows or the selection is out of range, which covers a list
     * still waiting for its reply. Otherwise it dials the row's number through the phone window
     * and hides the list.
     */
    private final void DialSelection() 
    {
        if(mDisplayNumberStarts == null || mSelectedLine < 0 || mSelectedLine >= mDisplayNumberStarts.length)
            return;

        String selectionNumber = getDisplayNumber(mSelectedLine);

        Telephone.sMe.mPhoneWindow.DialPhoneNumber(selectionNumber);
        hide();
    }
    

    private final void ScrollUp() 
    {
        // At the top row the selection stays put and Meta.play is called instead.
        if(mSelectedLine > 0)
            mSelectedLine--;
        else 
            Meta.play(1879048202);

        invalidate();
    }

    
    private final void ScrollDown() 
    {
        // The last row index is the length of mDisplayNumberStarts minus one; past it, or with no
        // data yet, Meta.play is called.
        if(mDisplayNumberStarts != null && mSelectedLine < mDisplayNumberStarts.length - 1)
            mSelectedLine++;
        else
            Meta.play(1879048202);
        
        invalidate();
    }
    
    
    /**
     * Counts the whole rows that fit. With a 200-pixel window, a 19-pixel lookup view and 15-pixel
     * rows, (200 - 19 + 1) / 15 gives 12, and without the lookup view 200 / 15 gives 13.
     */
    private final int GetNumDisplayLines() 
    {
        int numLines = 0;
        int ascent = mFont.getAscent();
        int descent = mFont.getDescent();
        int lineHeight = ascent + descent + 1;

        if(mLookupViewDisplayed) 
            numLines = (getHeight() - mLookupView.getHeight() + 1) / lineHeight;
        else
            numLines = getHeight() / lineHeight;
        
        return numLines;
    }
    
    
    /**
     * With 12 visible lines, selection 3 is in the first half page, so it moves down 6 and then
     * 11, to row 20. With only 15 rows it is clamped to 14 and Meta.play is called.
     */
    void PageDown() 
    {
        final int numDisplayLines = GetNumDisplayLines();
        final int numNames = (mDisplayNumberStarts == null) ? 0 : mDisplayNumberStarts.length;
        
        // Within the first half page, move down an extra half page before the full page
        if(mSelectedLine < numDisplayLines / 2)
            mSelectedLine += (numDisplayLines / 2);
        mSelectedLine += (numDisplayLines - 1);     // Subtract 1 so you can see the number of the line you were on
        if(mSelectedLine >= numNames) {
            mSelectedLine = numNames - 1;
            Meta.play(1879048202);
        }

        invalidate();
    }
    

    /**
     * Mirrors PageDown. With 12 visible lines and 30 rows, selection 27 is past row 24, so it
     * moves up 6 and then 11, to row 10; below 0 it is clamped and Meta.play is called.
     */
    void PageUp() 
    {
        final int numDisplayLines = GetNumDisplayLines();
        final int numNames = (mDisplayNumberStarts == null) ? 0 : mDisplayNumberStarts.length;

        // Within the last half page, move up an extra half page before the full page
        if(mSelectedLine > numNames - numDisplayLines / 2)
            mSelectedLine -= (numDisplayLines / 2);
        mSelectedLine -= (numDisplayLines - 1);     // Subtract 1 so you can see the number of the line you were on
        if(mSelectedLine < 0) {
            mSelectedLine = 0;
            Meta.play(1879048202);
        }
        invalidate();
    }

  
    private final void DrawEmptyContentString(Pen pen, String s)
    {
        Font f = Font.findBoldSystemFont();
        
        pen.setColor(mStyle.getLabelColor(true, false));
        pen.setFont(f);
        // The text is centered horizontally in the bold system font, with its baseline half an
        // ascent below the window's vertical middle.
        pen.drawText((getWidth() - f.getWidth(s)) / 2, (getHeight() + f.getAscent()) / 2, s);
    }
    
    
    //=== Draw contact number(s)
    private final void DrawContactNumber(Pen pen, String number, String label, int y, boolean selected)
    {       
        // The number starts at x 171 and is truncated to 67 pixels in the number font. The label
        // starts at x 126, is truncated to 39 pixels in the row font, and is skipped when null.
        pen.setColor(mStyle.getLabelColor(true, selected));
        pen.setFont(mNumberFont);
        pen.drawText(LEFT_MARGIN + kNameFieldWidth + kNameFieldPad + kLabelFieldWidth + kLabelFieldPad, y,
            StringUtils.truncate(number, kNumberFieldWidth, mNumberFont, kPad));
                
        pen.setFont(mFont);
        if(label != null) {
            pen.setColor(mStyle.getLightTextColor(selected));
            pen.drawText(LEFT_MARGIN + kNameFieldWidth + kNameFieldPad, y,
                StringUtils.truncate(label, kLabelFieldWidth, mFont, kPad));
        }
    }
    

    /**
     * Draws str at x, y in font within maxWidth and returns the width drawn. Text that is too wide
     * is cut to what fits beside an ellipsis, and trailing spaces and tabs are removed before the
     * ellipsis is drawn.
     */
    public static int DrawDisplayString(Pen pen, int x, int y, String str, int maxWidth,
        Font font)
    {
        int displayLength;
        int drawWidth;
    
        if(font.getWidth(str) > maxWidth) {
            // Leave room for an ellipsis after the text that fits
            maxWidth -= font.charWidth('\u2026');
            displayLength = font.getFitLtoR(str, 0, maxWidth);

            // Clip any whitespace characters from the end
            int     offset = displayLength;
            char    lastChar;

            // Trims trailing blanks so the ellipsis sits right after visible text; offset stops at
            // 0 when everything that fits is blank.
            while(offset > 0 && ((lastChar = str.charAt(offset - 1)) == ' ' || lastChar == '\t'))
                offset--;

            drawWidth = pen.drawText(x, y, str, 0, offset);
            drawWidth += pen.drawChar(x + drawWidth, y, '\u2026');
        } else
            drawWidth = pen.drawText(x, y, str);

        return(drawWidth);
    }
    
    
    /**
     * A -2 row returns the formatted typed number, and every other row returns its substring of
     * mNamesAndNumbers; index must be a valid row.
     */
    String getDisplayNumber(int index)
    {
        String number;
        if(mDisplayNumberStarts[index] == -2)
            number = mSearchNumber;
        else 
            number = mNamesAndNumbers.substring(mDisplayNumberStarts[index], mDisplayNumberEnds[index]);

        return number;
    }
      
    
    private final void initState() 
    {
        mSelectedLine = 0;
        mQuerying = false;
        mEnteredWithSearchString = false;       
    }
    
    
    /**
     * Private, so instances come only from the static display methods. The lookup view is added at
     * full width before the query is sent, and the contacts reply later fills the list through
     * receiveEvent.
     */
    private MiniPhoneBook() 
    {
        initState();
        setTitle(Telephone.sMe.getString(249));
        setIcon(Telephone.sMe.mIcon_Small);

        mFont = Font.findFont("BortBold12");
        mNumberFont = Font.findSystemFont();
        mLookupView = new LookupView(this);
        mLookupView.setSize(getWidth(), kLookupViewHeight);     // full window width
        addChild(mLookupView);
        
        sendQuery();
    } 
}
