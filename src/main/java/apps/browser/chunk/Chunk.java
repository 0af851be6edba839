package apps.browser.chunk;

import apps.browser.BackURL;
import apps.browser.Browser;
import apps.browser.BrowserEvent;
import apps.browser.BrowserView;
import apps.browser.BrowserWindow;
import apps.browser.CacheEntry;
import apps.browser.SetFocusInfo;

import danger.app.Event;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.DEBUG;
import danger.util.IntegerObject;

import java.io.IOException;

public abstract class Chunk {
    
    static final boolean DEBUG_PAGE_SIZE = false;
    
    /* Global Chunks */
    static final short TCDE_GC_LAYOUT = 0x0001;  /* layout body chunk   */
    static final short TCDE_GC_NAME = 0x0002;  /* name body chunk     */
    static final short TCDE_GC_PAGE = 0x0003;  /* page body chunk     */
    static final short TCDE_GC_BIND = 0x0004;  /* bind body chunk     */
    static final short TCDE_GC_PROGRAM = 0x0005;  /* program body chunk  */
    static final short TCDE_GC_APPDATA = 0x0006;  /* application data    */
    static final short TCDE_GC_DELIVERY = 0x0007;  /* delivery body chunk */
    /* General layout chunks (sub-chunks) */
    static final short TCDE_GC_LINK = 0x0008;  /* hypertext link */
    static final short TCDE_GC_ANCHOR = 0x0009;  /* hypertext anchor */
    static final short TCDE_GC_REFERENCE = 0x000a;  /* resource reference */
    static final short TCDE_GC_FORM = 0x000b;  /* form reference */
    static final short TCDE_GC_COMPRESSION = 0x000d;  /* compression info */
    
    /*
     * Each chunk starts with a type byte, a flags byte (low nibble = number of
     * pad bytes after the fixed length data) and a 16-bit length. A 16-bit
     * length of 0xffff or more is followed by the real 32-bit length.
     */
    static final int STANDARD_HEADER_SIZE = 4;  /* bytes */
    static final int MAX_SHORT_SIZE = 0x0000ffff;  // 65535
    static final short LOWER_BYTE = 0x0f;
    
    // Protected data
    protected short mFlags;
    protected int mLength;            // this entire chunk
    protected int mHeaderLength;      // variable length header, including common ones
    
    protected Chunk mParent;
    protected Chunk mNext;
    protected Chunk mFirstChild;
    
    protected static BrowserView browserView = null;
    static Rect sWorkingRect;
    static Rect sParserWorkingRect;
    
    public static PageChunk sPageChunk;
    
    public Chunk() {
    }
    
    /**
     * The caller has already consumed the type byte, so reading starts at the flags byte.
     * parseFixedLengthData and parseVariableLengthData are called from this constructor before any
     * subclass field initializers run, so a subclass field that has an initializer will overwrite
     * whatever these parse methods stored in it.
     */
    public Chunk(CacheEntry in) throws IOException {
        // read flags
        mFlags = (short)(in.readByte() & 0x00ff);
        
        int numPadBytes = (mFlags & 0x0f);
        
        // set maximum header length
        mHeaderLength = STANDARD_HEADER_SIZE + getFixedLengthDataSize() + numPadBytes;
        
        // read length
        mLength = in.readUnsignedShort();
        
        // a 16-bit length of 0xffff or more means a 32-bit length follows
        if (mLength >= MAX_SHORT_SIZE) {
            // The 32-bit value is read as signed, so lengths of 0x80000000 and above come out
            // negative and are rejected below.
            mLength = in.readInt();
            mHeaderLength += 4;
            if (mLength < 0)
                throw new IOException();
        }
        
        parseFixedLengthData(in);
        in.skipBytes(numPadBytes);
        parseVariableLengthData(in);	// note, this must always be called; otherwise progressive update can't work
        // After this, line 418 and parseChunks do not parse the body a second time unless a
        // subclass clears the flag.
        doneParsingVariableLengthData(true);
    }
    
    /**
     * The working rects are created once and reused. If the view lookup fails, the failure is
     * ignored and browserView keeps its previous value.
     */
    public static void Init() {
        if (sWorkingRect == null) {
            sWorkingRect = new Rect();
        }
        if (sParserWorkingRect == null) {
            sParserWorkingRect = new Rect();
        }
        
        try {
            browserView = Browser.mMe.GetBrowseWindow().GetView();
        } catch (Exception e) {
        }
    }
    
    // =====================================================================
    // ---- Basic Methods ----
    
    public int getHeaderSize() {
        return mHeaderLength;
    }
    
    public Chunk getFirstChild() {
        return mFirstChild;
    }
    
    public Chunk getNext() {
        return mNext;
    }
    
    public int getLength() {
        return mLength;
    }
    
    public abstract int getTypeID();
    
    public abstract int getFixedLengthDataSize();
    
    protected abstract void parseFixedLengthData(CacheEntry in) throws IOException;
    
    /**
     * The chunk is appended at the end of the sibling list, found by walking the list. A null
     * chunk is ignored.
     */
    public void addChildChunk(Chunk chunk) {
        if (chunk == null) {
            return;
        }
        
        if (mFirstChild == null) {
            mFirstChild = chunk;
            mFirstChild.setParentChunk(this);
            return;
        }
        
        Chunk curChunk = mFirstChild;
        while (curChunk.mNext != null) {
            curChunk = curChunk.mNext;
        }
        
        curChunk.mNext = chunk;
        chunk.setParentChunk(this);
    }
    
    /**
     *  if not overridden, simply descend to children
     */
    public void paint(Pen pen, Rect visibleRect, int xOffset, int yOffset) {
        // Children draw relative to this chunk, so its left and top are added before descending.
        if (!isVisible(xOffset, yOffset, visibleRect))
            return;
        
        xOffset += getLeft();
        yOffset += getTop();
        
        Chunk child = mFirstChild;
        while (child != null) {
            child.paint(pen, visibleRect, xOffset, yOffset);
            child = child.mNext;
        }
    }
    
    public void drawSelection(Pen pen, int xOffset, int yOffset) {
        // default empty, implemented in some subclasses
    }
    
    /**
     *  override to handle specific events
     *
     * @result true if handled.
     */
    public boolean handleEvent(BrowserEvent event) {
        return false;
    }
    
    /**
     *  @param absoluteX the absolute x coordinate of this chunk,
     *         before it applies its own position transformations.
     */
    protected boolean isVisible(int absoluteX, int absoluteY, Rect visibleRect) {
        // The default right edge of -1 marks a chunk with no box. Such a chunk always counts as
        // visible so its children still get tested.
        boolean testBounds = (getRight() >= 0);	// filter out chunks w/o bounding box
        // info, e.g. PageChunk
        if (testBounds && !visibleRect.intersects(absoluteX + getLeft(), absoluteY + getTop(),
                absoluteX + getRight(), absoluteY + getBottom()))
            return false;
        
        return true;
    }
    
    /* Sometimes there's an optimization available if you know that the chunk is not very visible. */
    protected boolean isVisible(int absoluteX, int absoluteY, boolean isForward, int yBound) {
        boolean testBounds = (getRight() >= 0);	// filter out chunks w/o bounding box
        // info, e.g. PageChunk
        
        if (testBounds) {
            if (isForward) {  // early out; no visible forms for this guy, and all who follow!
                if (absoluteY + getTop() > yBound)
                    return false;
            } else if (absoluteY + getBottom() < yBound)
                return false;
        }
        
        return true;
    }
    
    /**
     * In a forward search, the first focusable child in tree order wins. A subtree starting below
     * yBound sets mStopSearch, and line 253 then stops every enclosing loop. In a backward search,
     * children are walked up to mOldFocus by identity, and the last focusable chunk seen before it
     * is returned.
     */
    public Chunk findNextFocus(SetFocusInfo info, int absoluteX, int absoluteY) {
        Chunk chunk;
        Chunk testChunk = null;
        Chunk child = mFirstChild;
        
        int xOffset = absoluteX + getLeft();
        int yOffset = absoluteY + getTop();
        
        if (!info.mForward) {
            if (!isVisible(absoluteX, absoluteY, info.mForward, info.yBound))
                return null;
        } else {
            if (!isVisible(absoluteX, absoluteY, info.mForward, info.yBound)) {
                info.mStopSearch = true;
                return null;
            } else
            if (info.mUseFirstChild) {	// Yucky hack for update mode.
                // We started at the current focus link and moved backwards, so
                // now we need to move forward through the children.
                child = info.mOldFocus.mNext;
                info.mUseFirstChild = false;
            }
        }
        
        while (child != null) {
            if (!info.mForward && (info.mOldFocus == child)) {
                /* Doing backwards search */
                if (info.mNewFocus != null) {
                    testChunk = info.mNewFocus;
                }
                break;
            }
            
            if (child.acceptFocus()) {
                if (info.mForward) {
                    testChunk = child;
                    break;  // found correct child, updated testChunk
                } else {
                    info.mNewFocus = child;  // remember last one...
                }
            } else {
                chunk = child.findNextFocus(info, xOffset, yOffset);
                if ((chunk != null) || info.mStopSearch) {
                    testChunk = chunk;
                    break;
                }
            }
            
            child = child.mNext;
        }
        
        return testChunk;
    }
    
    // returns the first focusable chunk at or below yBound
    public Chunk updateFocus(SetFocusInfo info, int absoluteX, int absoluteY) {
        int yOffset;
        Chunk testChunk = null;
        Chunk child = mFirstChild;
        
        absoluteX += getLeft();
        absoluteY += getTop();
        
        while (child != null) {
            if (child.acceptFocus()) {
                yOffset = absoluteY + child.getTop();
                if (yOffset >= info.yBound) {
                    yOffset = absoluteY + child.getBottom();
                    
                    // we're done; either entering yBounds or moving beyond
                    if (yOffset <= info.y2Bound) {
                        testChunk = child;
                    } else {
                        testChunk = info.mNewFocus;
                    }
                    info.mStopSearch = true;
                    break;
                } else {
                    info.mNewFocus = child;
                }
            } else {
                testChunk = child.updateFocus(info, absoluteX, absoluteY);
                if ((testChunk != null) || info.mStopSearch) {
                    break;    // if mStopSearch fired or we've found a new focus
                }
            }
            
            child = child.mNext;
        }
        return testChunk;
    }
    
    /**
     * Convert from a hierarchical selected chunkID representation to linear ordered list of
     * selected objects.
     */
    public int GetSelectionIndex(Chunk selection) {
        IntegerObject counter = new IntegerObject(0);		// sort of grody; but multiple recursive calls need a re-ently lockable
        // thing here.
        return GetSelectionIndex(counter, selection);
    }
    
    /**
     * The counter is shared across recursion so numbering continues from one subtree into the
     * next.
     */
    int    GetSelectionIndex(IntegerObject counter, Chunk selection) {
        int result = -1;
        
        Chunk child = mFirstChild;
        while (child != null) {
            /* If we encounter a focusable object, see if they're the same */
            if (child.acceptFocus()) {
                if (child == selection) {
                    result = counter.getValue();
                    break;
                } else /* Whoever wants this next needs to know how many decends we've done. */
                    counter.mValue++;
            } else  /* Otherwise, continue descent */
            {
                result = child.GetSelectionIndex(counter, selection);
                if (result >= 0) {
                    break;
                }
            }
            child = child.mNext;
        }
        return result;
    }
    
    /**
     * This is the inverse of GetSelectionIndex. It returns null for a negative index or one past
     * the last focusable chunk.
     */
    public Chunk SetSelectionByIndex(int index) {
        IntegerObject counter = new IntegerObject(0);		// sort of grody; but multiple recursive calls need a re-ently lockable
        // thing here.
        return SetSelectionByIndex(counter, index);
    }
    
    Chunk        SetSelectionByIndex(IntegerObject counter, int index) {
        Chunk result = null;
        
        Chunk child = mFirstChild;
        while (child != null) {
            /* If we encounter a focusable object, see if they're the same */
            if (child.acceptFocus()) {
                if (counter.mValue == index) {
                    result = child;
                    break;
                } else /* Whoever wants this next needs to know how many decends we've done. */
                    counter.mValue++;
            } else  /* Otherwise, continue descent */
            {
                result = child.SetSelectionByIndex(counter, index);
                if (result != null) {
                    break;
                }
            }
            child = child.mNext;
        }
        return result;
    }
    
    // =====================================================================
    // ---- Parsing Methods ----
    
    /**
     *  you must call parent if not understood!
     */
    protected void parseVariableLengthData(CacheEntry in) throws IOException {
        short type;
        Chunk chunkObject = null;
        int remainingBytes = getLength() - getHeaderSize();
        
        // setting up currentChild for sibling relationship
        Chunk currentChild = null;
        // New children are appended after any that already exist.
        if (mFirstChild != null) {
            currentChild = mFirstChild;
            while (currentChild.mNext != null) {
                currentChild = currentChild.mNext;
            }
        }
        
        while (remainingBytes > 0) {
            // The bytes are consumed and the method returns without setting the done flag. The
            // constructor sets the flag afterwards anyway.
            if (remainingBytes < 4) {
                // too few bytes left for another chunk header; skip them
                for (int i = 0; i < remainingBytes; i++)
                    in.readByte();		// skip
                remainingBytes = 0;
                return;
            }
            
            type = (short)(in.readByte() & 0x00ff);	// & because java has no unsigned
            
            // Global types are tried first, then types the subclass knows, then GenericChunk,
            // which reads and skips the body so parsing can go on.
            chunkObject = getGlobalChunk(type, in);
            if 		(chunkObject == null)
                chunkObject = getContextSensitiveChunk(type, in);
            
            // not context sensitive as well, just read and skip!
            if (chunkObject == null) {
                chunkObject = new GenericChunk(in);
                ((GenericChunk)chunkObject).setTypeID(type);
            }
            
            if (chunkObject != null) {
                if (mFirstChild == null) {
                    mFirstChild = chunkObject;
                } else {
                    currentChild.mNext = chunkObject;
                }
                currentChild = chunkObject;            
                // establish parent/child relationship
                chunkObject.setParentChunk(this);
                // This runs after linking to the parent, because the page-coordinate box in
                // progressiveUpdate walks the mParent chain.
                chunkObject.progressiveUpdate();
                if (!chunkObject.doneParsingVariableLengthData())
                    chunkObject.parseVariableLengthData(in);
                
                // A zero or negative length would leave remainingBytes unchanged or growing, and
                // the loop would never end. It is rejected instead. A child longer than the bytes
                // left drives remainingBytes negative, which ends the loop.
                if (chunkObject.getLength() <= 0)
                    throw new IOException();
                remainingBytes -= chunkObject.getLength();
            }
        }
        doneParsingVariableLengthData(true);
    }
    
    /**
     * Chunks without a bottom edge (negative) are skipped. This method uses the static
     * sParserWorkingRect and, once the initial page is complete, browserView, so Init must have
     * run first.
     */
    void progressiveUpdate() {
        if (getBottom() < 0)
            return;
        
        Browser browser = Browser.mMe;
        
        // Our difficulty here is that the layout chunks come before the page chunk.
        // So until the page chunk comes through, we've no way of knowing how many
        // initial wads of layout are clutter.
        
        getPageCoordBoundingBox(sParserWorkingRect);
        
        // Event 5 is sent only once this chunk's page-coordinate bottom exceeds 20.
        if (!browser.InitialPageCompleted()) {
            if (sParserWorkingRect.bottom > 20)	// getting too big to ignore.
                browser.sendEvent(new Event(5, 0, 0, sPageChunk));	// some implied layout
        }
        else {
            // Yes, the following operation only needs to be done once per page. But it's sort
            // of hard to recognize that the page is 'done'. d'oh!
            
            int y1;
            int y2;
            
            y1 = browserView.GetPageYOffset();
            y2 = y1 + browserView.GetWindowHeight();
            
            // Event 4 is sent only when the chunk overlaps the vertical range from y1 up to y1
            // plus the window height.
            if ((sParserWorkingRect.bottom > y1)  &&
                    (sParserWorkingRect.top    < y2))
                browser.sendEvent(new Event(4, 0, 0, null));
            
            if (!browserView.hasScrolled()) {	// but, have we scrolled?
                BackURL backURL = browser.getPendingBackURL();
                if (backURL != null) {
                    y1 = backURL.GetScrollPosition();
                    // Event 41 is sent only while the view has not scrolled, a pending back URL
                    // exists, and this chunk starts below that URL's saved scroll position.
                    if (sParserWorkingRect.top > y1)
                        browser.sendEvent(new Event(41, 0, 0, null));
                }
            }
        }
    }
    
    public Chunk getContextSensitiveChunk(int type, CacheEntry in) throws IOException {
        // no context sensitive chunks by default
        return null;
    }
    
    public short getFlags() {
        return mFlags;
    }
    
    public void setParentChunk(Chunk chunk) {
        mParent = chunk;
    }
    
    public Chunk getParentChunk() {
        return mParent;
    }
    
    public boolean acceptFocus() {
        return false;
    }
    
    // -- for visuals; right and bottom of -1 mark empty logical containers
    public int getLeft() {
        return 0 ;
    }
    
    public int getTop() {
        return 0 ;
    }
    
    public int getRight() {
        return -1 ;
    }
    
    public int getBottom() {
        return -1 ;
    }
    
    // fills this rectangle with the value of the bounding box of this chunk.
    public void getPageCoordBoundingBox(Rect rect) {
        int xOffset = 0;
        int yOffset = 0;
        Chunk parent = mParent;
        
        // find anchor offset in page coordinates
        while (parent != null) {
            xOffset += parent.getLeft();
            yOffset += parent.getTop();
            parent = parent.mParent;
        }
        
        rect.left = xOffset + getLeft();
        rect.top = yOffset + getTop();
        rect.right = xOffset + getRight();
        rect.bottom = yOffset + getBottom();
    }
    
    /**
     * Page coordinates are shifted by the scroll offset, then by the view origin. A page y of 500
     * with a page y offset of 300 and a view top of 20 gives 220.
     */
    public void getWindowCoordBoundingBox(Rect rect) {
        BrowserView browserView = Browser.mMe.GetBrowseWindow().GetView();
        
        getPageCoordBoundingBox(rect);
        
        // convert to window coordinates
        rect.translate(-browserView.GetPageXOffset(), -browserView.GetPageYOffset());
        rect.translate(browserView.getLeft(), browserView.getTop());
    }
    
    public void getScreenCoordBoundingBox(Rect rect) {
        // convert to screen coordinates
        BrowserWindow window = Browser.mMe.GetBrowseWindow();
        getWindowCoordBoundingBox(rect);
        rect.translate(window.getLeft(), window.getTop());
    }
    
    // returns the string of the first NameChunk child, or null if there is none.
    public String getName() {
        String name = null;
        Chunk child = mFirstChild;
        
        while (child != null) {
            if (child instanceof NameChunk) {
                NameChunk nameChunk = (NameChunk)child;
                name = nameChunk.getString();
                break;
            }
            child = child.mNext;
        }
        
        return name;
    }
    
    /**
     * anchorName must not be null. The search is depth-first and does not descend into anchor
     * chunks.
     */
    public NamedAnchorChunk findAnchor(String anchorName) {
        NamedAnchorChunk testChunk = null;
        Chunk child = mFirstChild;
        
        while (child != null) {
            if (child instanceof NamedAnchorChunk) {
                NamedAnchorChunk anchorChunk = (NamedAnchorChunk)child;
                if (anchorName.equals(anchorChunk.getAnchorName())) {
                    testChunk = anchorChunk;
                    break;  // found correct child, updated testChunk
                }
            } else {
                testChunk = child.findAnchor(anchorName);
                if (testChunk != null) {
                    break;
                }
            }
            
            child = child.mNext;
        }
        
        return testChunk;
    }
    
    // Static Methods
    
    /**
     *  Returns a PageChunk if everything goes smoothly; null otherwise
     */
    public static PageChunk parseChunks(CacheEntry in, String url, boolean onlyParseHeadChunk)
    throws IOException {
        short type;
        PageChunk pageChunk = null;
        
        if (in.getEntrySize() - in.getDataRead() > 0) {
            try {
                if (in.getEntrySize() - in.getDataRead() < 4) {
                    // drop the rest of the chunks
                    DEBUG.p("Warning: less than 4 bytes. Skipping remaining "
                            + (in.getEntrySize() - in.getDataRead()) + " bytes in chunk.");
                    in.skipBytes(in.getEntrySize() - in.getDataRead());
                    return pageChunk;
                }
                // read the type
                type = (short) (in.readByte() & 0x00ff);	// & because java has no unsigned
            } catch (Exception e) {
                DEBUG.p("Invalid TCDE File:");
                return null;
            }
            
            Chunk chunk = getGlobalChunk(type, in);
            
            if (chunk != null) {
                if (!(chunk instanceof PageChunk)) {
                    DEBUG.p("Chunk.parseChunks() got chunk != PageChunk!!!");
                    return null;
                }
                
                pageChunk = (PageChunk) chunk;
                pageChunk.mRequestURL = url;
                
                // Only the first page chunk parsed is stored. Later calls leave it unchanged.
                if (sPageChunk == null) {
                    sPageChunk = pageChunk;
                }
                
                // With onlyParseHeadChunk set, the body is left unread unless it was already
                // parsed.
                if (!onlyParseHeadChunk && !pageChunk.doneParsingVariableLengthData()) {
                    // parse everything
                    pageChunk.parseVariableLengthData(in);
                }
            }
        }
        return pageChunk;
    }
    
    // NOTE:  assumes Parent Chunk Header has been read already...
    static void chunkSubChunk(CacheEntry in) throws IOException {
        // read the type
        int type = (short)(in.readByte() & 0x00ff);
        
        switch (type) {
        case Chunk.TCDE_GC_PAGE:
            PageChunk.toFirstSubChunk(in);
            break;
        default:
            break;
        }
    }
    
    // assumes in position just after type
    // advances in to next subchunk beyond this one
    static void chunkNext(short chunkType, CacheEntry in) throws IOException {
        in.skipBytes(1);	// skip flags!
        int headerLength = STANDARD_HEADER_SIZE;
        int length = in.readUnsignedShort();
        // a 16-bit length of 0xffff or more means a 32-bit length follows
        if (length >= MAX_SHORT_SIZE) {
            length = in.readInt();
            headerLength += 4;
        }
        
        length -= headerLength;
        if (length >= 0)
            in.skipBytes(length);
        else
            throw new IOException();
    }
    
    /**
     * Sibling chunks are scanned until the type matches. Null is returned at end of data, or when
     * the matching type has no global chunk class.
     */
    public static Chunk findSubChunk(CacheEntry in, short subChunkType) throws IOException {
        Chunk subChunk = null;
        short currentType;
        
        chunkSubChunk(in);
        
        while (in.getEntrySize() - in.getDataRead() > 0) {
            // read the type
            currentType = (short) (in.readByte() & 0x00ff);	// & because java has no unsigned
            
            if (subChunkType == currentType) {
                subChunk = getGlobalChunk(currentType, in);
                break;
            } else {
                // advance!
                chunkNext(currentType, in);
            }
        }
        return subChunk;
    }
    
    // NOTE:  in this method OK to return child chunks while parsing
    // a parent chunk. So already the JIT chunking model is present.
    public static final Chunk getGlobalChunk(int type, CacheEntry in)
    throws IOException {
        
        switch(type & 0x00ff){
        case TCDE_GC_NAME:
            return new NameChunk(in);
        case TCDE_GC_LINK:
            return new LinkChunk(in);
        case TCDE_GC_ANCHOR:
            return new NamedAnchorChunk(in);
        case TCDE_GC_LAYOUT:
            return new LayoutChunk(in);
        case TCDE_GC_PAGE:
            return new PageChunk(in);
        case TCDE_GC_REFERENCE:
            return new ReferenceChunk(in);
        case TCDE_GC_FORM:
            return new FormChunk(in);
        case TCDE_GC_COMPRESSION:
            return new CompressionChunk(in);
        case TCDE_GC_BIND:
        case TCDE_GC_PROGRAM:
        case TCDE_GC_APPDATA:
        // These types, like unknown ones, return null so callers fall back to context-sensitive or
        // generic chunks.
        case TCDE_GC_DELIVERY:
        default:
            return null;
        }
    }

    // -- utils --
    
    final static int kDoneParsingVariableLengthData = 1<<8;
    
    protected void doneParsingVariableLengthData(boolean flag) {
        if (flag)
            mFlags |= kDoneParsingVariableLengthData;
        else
            mFlags &= ~kDoneParsingVariableLengthData;
    }
    
    protected boolean doneParsingVariableLengthData() {
        return ((mFlags & kDoneParsingVariableLengthData) != 0);
    }
    
    final static int kFormDataModifiedByUser = 1<<9;
    
    protected void formDataModifiedByUser(boolean flag) {
        if (flag)
            mFlags |= kFormDataModifiedByUser;
        else
            mFlags &= ~kFormDataModifiedByUser;
    }
    
    protected boolean formDataModifiedByUser() {
        return ((mFlags & kFormDataModifiedByUser) != 0);
    }
    
    public static PageChunk getPageChunk() {
        return sPageChunk;
    }
}
