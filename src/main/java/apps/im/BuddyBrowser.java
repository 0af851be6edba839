package apps.im;

import danger.SystemStrings;
import danger.app.Event;
import danger.audio.Meta;
import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.ListView;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.ScreenWindow;
import danger.ui.Scrollbar;
import danger.ui.StaticText;
import danger.ui.TextInputAlertWindow;
import danger.util.StringUtils;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

public class BuddyBrowser
    extends ScreenWindow
    implements IMResources, IMCommands, BitmapIDs, SystemStrings
{
    public final void Reset ()
    {
    	mCurrentSelection = 0;
    }

    public final void UpdateTitle(String name)
    {
    	setTitle(StringFormat.fromRsrc(244, name));
    	invalidate();
    }

    public final void Update ()
    {
    	RebuildIndex();
		invalidate();
    }

    public final void Update (Object o)
    {
    	RebuildIndex();
		if (!mMoving)
		    SetHilite(o);
		invalidate();
    }

    private final void UpdateScrollbar()
    {
        mScrollbar.setData(RecalcFirstEntry(), mNumDisplayLines, mCurrentIndex.size());
    }

    private final void ResizeScrollbar()
    {
	Rect area = getBounds();
	int last = area.top + (mBuddyListCount * mLineHeight) + 6;
	area.bottom = Math.min(area.bottom, last);
	ResizeScrollbar(area);
    }

    private final void ResizeScrollbar(Rect area)
    {
	mScrollbar.setSize(0, area.getHeight() - 1);
	mScrollbar.setPosition(area.getWidth() - mScrollbar.getWidth(), 0);
	UpdateScrollbar();
    }

    public final void show ()
    {
    	RebuildIndex();
    	super.show();
    }

    final void RebuildIndex ()
    {
	if (IM.mInitialBuddyList)
	    return;
	if (mMoving)
	    {
		if (mObjectToMove instanceof BuddyRecord)
		    RebuildMoveBuddyIndex();
		else
		    RebuildMoveGroupIndex();
	    }
	else
	    RebuildBuddyIndex();
    }

    /* ======================================================================= *
     * Rebuild the big BuddyBrowser index
     * ======================================================================= */
    final void RebuildBuddyIndex()
    {
    	BuddyRecord b;

    	// First build the index of entries made up of groups
    	// and the buddies they contain
     	mCurrentIndex = mBuddyIndex;
    	mBuddyIndex.removeAllElements();
    	int bgCount = mBuddyGroups.size();
    	for (int i = 0; i < bgCount; i++)
    	{
    	    BuddyGroup bg = (BuddyGroup) mBuddyGroups.elementAt(i);
    	    mBuddyIndex.addElement(bg);
     	    if (!bg.isOpen())
    		continue;

    	    int bCount = bg.size();
     		for (int j = 0; j < bCount; j++)
     		{
     		    b = (BuddyRecord) bg.getItem(j);
     		    if (b.Status() == -1 && b.DoorStatus() != 2)
     			continue;
     		    if (IMPrefs.IsBlockedUser(b.DisplayName()))
     			continue;
     		    mBuddyIndex.addElement(bg.getItem(j));
     		}
     	}

    	// Add the Open Chats folder
    	if (mChatRoomFolder.size() > 0)
		{
			mBuddyIndex.addElement(mChatRoomFolder);
			if (mChatRoomFolder.isOpen())
			{
				int cCount = mChatRoomFolder.size();
				for (int i = 0; i < cCount; i++)
					mBuddyIndex.addElement(mChatRoomFolder.getItem(i));
			}
		}

    	// Now build the Offline folder and Offline buddies.
    	mBuddyIndex.addElement(mOfflineFolder);

    	// Add all the offline buddies now.
    	mOfflineBuddyIndex = new Vector();
    	bgCount = mBuddyGroups.size();
    	for (int index = 0; index < bgCount; index++)
    	{
    	    int numOfflineBuddies = 0;
    	    BuddyGroup bg = (BuddyGroup) mBuddyGroups.elementAt(index);
    	    int bCount = bg.size();
    	    for (int i = 0; i < bCount; i++)
    	    {
    		    b = (BuddyRecord) bg.getItem(i);
    		    if (b.Status() != -1 || b.DoorStatus() != 0)
    			if (!IMPrefs.IsBlockedUser(b.DisplayName()))
    			    continue;
    		    numOfflineBuddies++;
    		    if (mOfflineFolder.isOpen())
    			VectorUtils.insertSorted(mOfflineBuddyIndex, b);
    		}
    	    bg.SetOfflineBuddyCount(numOfflineBuddies);
    	}

    	VectorUtils.addAll(mBuddyIndex, mOfflineBuddyIndex);
    	mOfflineBuddyIndex = null;
    	mBuddyListCount = mBuddyIndex.size();
    	ResizeScrollbar();
    }

    /* ======================================================================= *
     * Built the browser index when in "moving buddy" mode
     * ======================================================================= */
    final void RebuildMoveBuddyIndex()
    {
			int index = 0;	// Index in Move vector
			BuddyRecord b;

     	mCurrentIndex = mMoveIndex;
    	mMoveIndex.removeAllElements();
    	int bgCount = mBuddyGroups.size();
    	for (int i = 0; i < bgCount; i++)
    	{
    	    // If it's the hilight, insert the object before the group
    	    BuddyGroup bg = (BuddyGroup) mBuddyGroups.elementAt(i);
    	    if (index == mCurrentSelection)
    	    {
				    	mMoveIndex.addElement(mObjectToMove);
				    	mNewBuddyGroup = bg;
				 index++;
    	    }
			mMoveIndex.addElement(bg);
			index++;
			int bCount = bg.size();
			int offset = 0;
			for (int j = 0; j < bCount; j++)
			{
			    b = (BuddyRecord) bg.getItem(j);
			    if (index == mCurrentSelection)
				{
				    mNewBuddyGroup = bg;	// Where do we go?
				    mNewOffset = offset;
				    mMoveIndex.addElement(mObjectToMove);
				    index++;
				}
			    if (b != mObjectToMove || bg != mOldBuddyGroup)
				{
				    mMoveIndex.addElement(bg.getItem(j));
				    index++;
				    offset++;
				}
			}
			if (index == mCurrentSelection)
			{
				mNewBuddyGroup = bg;	// Where do we go?
			    (mNewOffset) = offset;
				mMoveIndex.addElement(mObjectToMove);
				index++;
			}
    	}
    	mBuddyListCount = mMoveIndex.size();
    	ResizeScrollbar();
    }

    /* ======================================================================= *
     * Built the browser index when in "moving group" mode
     * ======================================================================= */
    final void RebuildMoveGroupIndex()
    {
			int index = 0;	// Index in Move vector

     	mCurrentIndex = mMoveIndex;
    	mMoveIndex.removeAllElements();
    	int bgCount = mBuddyGroups.size();
    	for (int i = 0; i < bgCount; i++)
    	{
    	    // If it's the hilight, insert the object before the group
    	    BuddyGroup bg = (BuddyGroup) mBuddyGroups.elementAt(i);
		    if (index == mCurrentSelection)
		    {
		    	mMoveIndex.addElement(mObjectToMove);
		    	mNewBuddyGroup = bg;
		    	mNewOffset = index;
		    	index++;
		    }
		    if (bg != mObjectToMove)
		    {
		    	mMoveIndex.addElement(bg);
		    	index++;
		    }
		    if (index == mCurrentSelection) // Hilite at end
		    {
				mNewBuddyGroup = bg;	// Where do we go?
		    	mNewOffset = index;
				mMoveIndex.addElement(mObjectToMove);
				index++;
		    }
    	}
    	mBuddyListCount = mMoveIndex.size();
    	ResizeScrollbar();
    }

    private final void RecalcDisplayArea()
    {
    	mLineHeight = kAscent + mFontPlain.getDescent() + 2;
		mNumDisplayLines = (getBounds().bottom - 6) / mLineHeight;
    }

    private final int RecalcFirstEntry()
    {
    	int diff = mCurrentSelection - mFirstDisplayedEntry;
    	if (diff < kScrollMargin) {
    	    mFirstDisplayedEntry = mCurrentSelection - kScrollMargin;
    	} else if (diff > (mNumDisplayLines - (kScrollMargin + 1))) {
    	    mFirstDisplayedEntry = mCurrentSelection - (mNumDisplayLines - (kScrollMargin + 1));
    	    if ((mFirstDisplayedEntry + mNumDisplayLines) > mBuddyListCount) {
    		mFirstDisplayedEntry = (mBuddyListCount - mNumDisplayLines);
    	    }
    	}
    	if ((diff < mNumDisplayLines)
    	    && ((mFirstDisplayedEntry + mNumDisplayLines) > mBuddyListCount)) {
    	    mFirstDisplayedEntry = (mBuddyListCount - mNumDisplayLines);
    	}
    	if (mFirstDisplayedEntry < 0) {
    	    mFirstDisplayedEntry = 0;
    	}
    	return mFirstDisplayedEntry;
    }

    public final void paint (Pen g)
    {
	Rect originalBounds = getBounds();
	Rect bounds = getBounds();
	Vector index;

	mApp.SetActiveIMWindow(this);
	index = mMoving ? mMoveIndex : mBuddyIndex;

	// Precompute group contributions before we draw anything.
	CalcOfflineFolderCounts();

	int firstEntry = RecalcFirstEntry();
	int lastEntry = firstEntry + mNumDisplayLines;
	if (lastEntry > mBuddyListCount)
	    lastEntry = mBuddyListCount;

	clear(g);

        // Entire border area.
	bounds.right = bounds.right - 1;
        bounds.bottom = bounds.bottom - 1;

	Rect totalArea = new Rect(bounds);
	totalArea.bottom = totalArea.top + (mBuddyListCount - firstEntry) * mLineHeight + kBorderSize * 2;
	totalArea.top -= firstEntry * mLineHeight;

        // Border box
	g.setColor(mStyle.getColor(28));
	g.setSize(2, 2);
	g.drawRoundRect(totalArea, 3, 3);
	g.setSize(1, 1);

        // Background of list array.
	bounds.inset(3, 3);
	g.setColor(mStyle.getBackgroundColor(true, false));
	bounds.bottom = bounds.top + (lastEntry - firstEntry) * mLineHeight;
	g.fillRoundRect(bounds, 3, 3);

	// Advance within the index to where we should start.
	bounds.left += kBorderSize;
	bounds.right -= kBorderSize;
	bounds.bottom = bounds.top + mLineHeight;
	Object ol = null;
	int groupCount = 0;
	for (int i = firstEntry; i < lastEntry; i++)
	{
	    // Figure out which occurrence of this element we're looking at in the
	    // index. This matters for offline buddies listed once per group.
	    Object o = index.elementAt(i);
	    if (o != ol)
	    {
	    	ol = o;
	    	groupCount = 0;
	    }
	    else
	    	groupCount++;

	    // Draw the hilight behind line.
	    if (i == mCurrentSelection)
	    {
	    	mSelectionRect.left = bounds.left;
	    	mSelectionRect.top = bounds.top;
	    	mSelectionRect.right = bounds.right - kPendingWindowWidth;
	    	mSelectionRect.bottom = bounds.bottom;
	    	if (mMoving == true)
	    	{
		    	int ychunk = mSelectionRect.bottom - mSelectionRect.top;
		    	int selectionYOffset = (ychunk - mMoveBuddySelector.getHeight())/2;
		    	g.drawBitmap(mSelectionRect.left, mSelectionRect.top + selectionYOffset, mMoveBuddySelector);
			}
	    		else
			    {
		    	g.setColor(mCurrentSelectionColor);
		    	g.fillRoundRect(mSelectionRect, 3, 3);
			    }
	    }

	    // Format the line based on the type.
	    if (o instanceof BuddyGroup)
	    {
		boolean inverse = (i == mCurrentSelection && !mMoving);
		DrawFolderLine(g, o, bounds, inverse);
		bounds.translate(0, mLineHeight);
	    }
	    else if (o instanceof BuddyRecord)
	    {
	    	BuddyRecord b = (BuddyRecord) o;
	    	String s = null;
	    	if (b.Status() == -1 && b.NumGroups() > 1)
	    		s = b.Group(groupCount).getTitle();
	    	boolean inverse = (i == mCurrentSelection && !mMoving);
		DrawBuddyLine(g, o, s, bounds, inverse);
		bounds.translate(0, mLineHeight);
	    }
	}

	// Paint scroll arrows, if needed
	if (firstEntry != 0)
 	    g.drawBitmap((originalBounds.left+originalBounds.right)/2 - 1, originalBounds.top, IM.mScrollUpIcon);
	if (lastEntry < mBuddyListCount)
 	    g.drawBitmap((originalBounds.left+originalBounds.right)/2 - 1, originalBounds.bottom - 3, IM.mScrollDownIcon);

	// Paint the pending window.
	IM.mPendingWindow.Paint(g, getWidth() - kPendingWindowWidth, 3);

	paintChildren(g);
    }

    /* ======================================================================= *
     * Calculate the buddy counts shown on the offline folder
     * ======================================================================= */


    private final void CalcOfflineFolderCounts()
    {
    	mOfflineFolderTotal = 0;
    	mOfflineFolderOffline = 0;
    	int bgCount = mBuddyGroups.size();
		for (int i = 0; i < bgCount; i++)
		{
			mOfflineFolderTotal += ((BuddyGroup) mBuddyGroups.elementAt(i)).size();
		        mOfflineFolderOffline += ((BuddyGroup) mBuddyGroups.elementAt(i)).GetOfflineBuddyCount();
		}
    }


    /* ======================================================================= *
     * Draw a group folder line
     * ======================================================================= */
    private final void DrawFolderLine(Pen g, Object o, Rect r, boolean hilight)
    {
	BuddyGroup s_bg = (BuddyGroup) o;
	String name = s_bg.getTitle();
	int numBuddies, numOfflineBuddies;

	if (name.equals(mOfflineFolderName))
	{
		numBuddies = mOfflineFolderTotal;
		numOfflineBuddies = mOfflineFolderOffline;
    }
	else
	{
		numBuddies = s_bg.size();
		numOfflineBuddies = s_bg.NumOnlineBuddies();
    }

	// Use the italic font style as the "not connected" indicator
	if (IM.mConnectStatus == 1)
		g.setFont(mFontBold);
	else
		g.setFont(mFontBoldItalic);
	boolean italics = (s_bg == mOfflineFolder ? true : false);
	if (italics)
	    g.setColor(mStyle.getLightTextColor(hilight));
	else
	    g.setColor(mStyle.getLabelColor(hilight));

	if (mMoving)
		g.drawText(r.left + kFolderTextIndent, r.top + kAscent, name);
	else
    {
		StringBuffer sb = new StringBuffer(name);
		sb.append(" (");
		sb.append(String.valueOf(numOfflineBuddies));
		sb.append('/');
		sb.append(String.valueOf(numBuddies));
		sb.append(')');
		g.drawText(r.left + kFolderTextIndent, r.top + kAscent, sb.toString());
	}

	// Draw the open folder icon
	Bitmap icon;
	if (mMoving)
	{
		icon = (mObjectToMove instanceof BuddyRecord) ? sOpenFolder : sClosedFolder;
	}
	else
	{
		icon = (s_bg.isOpen()) ? sOpenFolder : sClosedFolder;
	}
	g.drawBitmap(r.left + 4, r.top + 1, icon);
    }

    /* ======================================================================= *
     * Draw a buddy line
     * ======================================================================= */
    private final void DrawBuddyLine(Pen g, Object o, String otherGroup, Rect r, boolean hilight)
    {
	String name;
	BuddyRecord b = (BuddyRecord) o;
	String handle = b.DisplayName();
	int status = b.Status();
	boolean blocked = IMPrefs.IsBlockedUser(handle);
	if (otherGroup != null)
	    name = handle + " (" + otherGroup + ')';
	else
	    name = handle;

	Font f;
	// If not connected, we want everything in italics.
	if (IM.mConnectStatus == 1)
		f = mFontPlain;
	else
		f = mFontItalic;
	// Offline or blocked buddies are always drawn in italics.
	if (-1 == status || blocked)
	{
		f = mFontItalic;
	}

	// Offline or blocked buddies use the light text color
	boolean lightText = false;
	if (-1 == status || blocked)
		lightText = true;
	if (lightText)
	    g.setColor(mStyle.getLightTextColor(hilight));
	else
	    g.setColor(mStyle.getLabelColor(hilight));

	// Calculate truncated version of the name.
	b.TruncatedNameForBrowser()
;	String s;
	if (otherGroup == null || mMoving == true)
	{
		s = b.TruncatedNameForBrowser();
	    if (s == null)
	    {
		// We need a new truncated string to cache.
		s = StringUtils.truncate(name, r.getWidth() - (kUserTextIndent + kDottedLineWidth + kPendingWindowWidth + kShortcutWidth + kChatSlotWidth + 2), f, 2);
		b.TruncatedNameForBrowser(s);
	    }
	}
	else
	{
	    s = StringUtils.truncate(name, r.getWidth() - (kUserTextIndent + kDottedLineWidth + kPendingWindowWidth + kShortcutWidth + kChatSlotWidth + 2), f, 2);
	}

	// Draw the name.
	g.setFont(f);
	g.drawText(r.left + kUserTextIndent, r.top + kAscent, s);

	// Draw a status icon, if applicable.
	Bitmap icon = b.GetStatusIcon();

	// Mark the chat slot and its shortcut if the buddy has one.
	int slot = b.ChatSlot();
	if (slot != -1)
	{
	    // The divider
	    g.drawBitmap(r.right - kPendingWindowWidth - kShortcutWidth - kChatSlotWidth - kDottedLineWidth - 2, r.top + 2, IM.mDottedLine);
	    // The slot itself
	    g.drawText(r.right - kPendingWindowWidth - kShortcutWidth - kChatSlotWidth - 2, r.top + kAscent, "\uf007");
	    // The shortcut for this chat slot
	    g.drawText(r.right - kPendingWindowWidth - kChatSlotWidth - 1, r.top + kAscent, String.valueOf((char) BuddyRecord.ChatSlotToShortcut(slot)));
	}

	// Draw status icon, if any.
	if (icon != null)
	{
	    g.drawBitmap(r.left + kUserTextIndent - icon.getWidth() - 2, r.top + 1, icon);
	}

    }

    // The owning application
    private static IM mApp;

    // Context menu shown when the wheel button is held.
    private static Menu mContextMenu;
    private static String mContextMenuTitle;

    // The coordinates of the current selection bar, used to position
    // the context menu.
    private static Rect mSelectionRect;

    // Bitmaps for the group folders
    private static Bitmap sOpenFolder;
    private static Bitmap sClosedFolder;

    static final int kCmd_ConfirmDeleteBuddy = 1;
		static final int kCmd_ConfirmDeleteGroup = 2;
		static final int kCmd_PlaceBuddy = 3;
		static final int kCmd_CancelMove = 4;
		static final int kCmd_PlaceGroup = 5;
	    static final int kCmd_Move = 6;

    // Used by the type-to-find function in the browser
	private static String mPartialBuddyName = "";
	private static int mLastKeyUp;
	static final boolean _DEBUG = false;
	static final int kEvent_Debug = 999;

    /* ======================================================================= *
     * paging, line height and other constants
     * ======================================================================= */
    // Number of lines in window
	static int mNumDisplayLines;
	// Height of each line
	static int mLineHeight;
	// Current selection in list
	static int mCurrentSelection;
	// Current selection's fill color
	static int mCurrentSelectionColor;
	// First entry
	static int mFirstDisplayedEntry;
	// Ascent of fonts
	static int kAscent;

    // Fonts used for drawing the list
	static Font mFontPlain;
	static Font mFontBold;
	static Font mFontItalic;
	static Font mFontBoldItalic;

    /* ======================================================================= *
     * Folder stuff
     * ======================================================================= */
    // Folder widget width.
		static final int kFolderTextIndent = 29;
    // Features on a buddy line
		static final int kChatSlotWidth = 13;
		static final int kShortcutWidth = 9;
		static final int kPendingWindowWidth = 25;
		static final int kDottedLineWidth = 30;
		static final int kUserTextIndent = 35;
    // Offline folder variables
		static BuddyGroup mOfflineFolder;
		static String mOfflineFolderName;
		static int mOfflineFolderTotal;
		static int mOfflineFolderOffline;
    // Open chat rooms folder
		static BuddyGroup mChatRoomFolder;

    /* ======================================================================= *
     * Delete group dialog variables
     * ======================================================================= */
	    static DialogWindow mDeleteGroupDialog;

    /* ======================================================================= *
     * "All Buddies" cache index
     * ======================================================================= */
    static Vector mBuddyGroups;	// Buddy groups from the app
    static Vector mBuddyIndex;	// Index of just buddies and the bounds of their groups
    static Vector mOfflineBuddyIndex;
    static int mBuddyListCount;	// Total size of the current index

    /* ======================================================================= *
     * Borders
     * ======================================================================= */
	// Width of the border around the widget itself.
	static final int kBorderSize = 2;
	// Scroll margin in lines
	static final int kScrollMargin = 2;

    /* ======================================================================= *
     * Moving folders and buddies variables
     * ======================================================================= */
    private static Object mObjectToMove;	// Buddy or folder we were asked to move.
    private static BuddyGroup mOldBuddyGroup;         // Source folder when moving a buddy
    private static BuddyGroup mNewBuddyGroup;		// Target folder when we're moving a buddy.
    private static int mNewOffset;		// Position of target of move
    private static Vector mMoveIndex;		// A swizzle of the regular index used during a move.
    private static Vector mCurrentIndex;	// Swizzle pointer to whatever the index is (buddy or move index.)
    private static boolean mMoving;		// Are we going a-movin'?

    private static Bitmap mMoveBuddySelector;	// Selection marker drawn during a move

	/* ======================================================================= *
	 * Scrollbar
	 * ======================================================================= */
        private static Scrollbar mScrollbar;

    /* ======================================================================= *
     * subroutine
     * ======================================================================= */
    public BuddyBrowser(IM app, Vector aBuddyGroups)
    {
	super();
    mApp = app;
	setIcon(IM.mSmallAppIcon);
	mScrollbar = new Scrollbar();
	mScrollbar.setTransparent(true);
	mScrollbar.show();
	addChild(mScrollbar);

	// The folder icons.
	sOpenFolder = mApp.getBitmap(7);
	sClosedFolder = mApp.getBitmap(8);
	mMoveBuddySelector = mApp.getBitmap(29);

	// Offline folder name.
	mOfflineFolderName = mApp.getString(193);
	mOfflineFolder = new BuddyGroup(mOfflineFolderName);
	mChatRoomFolder = new BuddyGroup("Open Chat Rooms");
	mBuddyGroups = aBuddyGroups;

	// Rebuild the index.
	mBuddyIndex = new Vector();
	mMoveIndex = new Vector();
	RebuildBuddyIndex();

	// Cache the fonts we need for drawing the widget.
	mFontPlain = Font.findSystemFont();
	mFontBold = Font.findBoldSystemFont();
	mFontItalic = Font.findItalicSystemFont();
	mFontBoldItalic = Font.findBoldItalicSystemFont();
	kAscent = (mFontPlain.getAscent());
	RecalcDisplayArea();

	// Create selection rect object
	mSelectionRect = new Rect();

	// Get the selection color.
	mCurrentSelectionColor = mStyle.getColor(30);

	// Initialize the widget's internal dimensions.
	ResizeScrollbar();
    }

    /* ======================================================================= *
     * Event handling
     * ======================================================================= */
    public final boolean receiveEvent(Event e)
    {
		switch (e.type)
		{
		case kCmd_ConfirmDeleteBuddy:
		case kCmd_ConfirmDeleteGroup:
		    DisplayDeleteDialog();
		    return true;
		case kCmd_PlaceBuddy:
		    PlaceBuddy();
		    return true;
		case kCmd_PlaceGroup:
		    PlaceGroup();
		    return true;
	    case kCmd_CancelMove:
		    CancelMove();
		    return true;
	    case kCmd_Move:
		    if (e.argument instanceof BuddyRecord)
			    MoveBuddy((BuddyRecord) e.argument, IM.mBrowseWindow.GetSelectedGroup());
		    else
			    MoveGroup((BuddyGroup) e.argument);
		    return true;
		// Delete button of the delete group dialog
		case 59:
	    mApp.DeleteGroup((BuddyGroup) e.argument);
	    mDeleteGroupDialog.hide();
	    mDeleteGroupDialog = null;
		return true;
	    case kEvent_Debug:
		DoDebug();
		return true;
	    default:
		break;
		}
		return super.receiveEvent(e);
    }

    public boolean eventKeyDown(char c, Event e)
    {
		switch (c)
		{
		case ' ':
	    	AdvanceHiliteByPage();
	    	return true;
		case '@':
	    	ReverseHiliteByPage();
	    	return true;
		default:
		    break;
		}
		return false;
    }

    public boolean eventKeyRepeat(char c, Event e)
    {
    	eventKeyDown(c, e);
    	return true;
    }

    public final boolean eventWidgetDown(int id, Event e)
    {
		switch(id) {
		// Paging
		case -12:
			mPartialBuddyName = "";
			AdvanceHiliteByPage();
			return true;
		case -8:
	    case -1:
			mPartialBuddyName = "";
			// With modifier 2 held, move by group
			if (2 == (e.modifiers & 2))
				AdvanceHiliteByGroup();
			else
				AdvanceHilite();
			return true;
		case -6:
			mPartialBuddyName = "";
			if (2 == (e.modifiers & 2))
				ReverseHiliteByGroup();
			else
				ReverseHilite();
			return true;
		default:
		    break;
		}
		return super.eventWidgetDown(id, e);
    }

    public final boolean eventWidgetUp(int id, Event e)
    {
		switch(id) {

		case -11:
			mPartialBuddyName = "";
		    ReverseHiliteByPage();
			return true;
	    case -3:
		    if (1 == (e.modifiers & 1))
		    {
			// Defer to the IM class by posting a command event.
		    new Event(mApp, 63).sendToTarget();
			}
		    else
			{
				if (mMoving)
					CancelMove();
				else
					getApplication().returnToLauncher();
			}
			return true;
	    case -2:
		HandleReturnOrWheelButton();
		return true;
	    case -1:
			mPartialBuddyName = "";
			if (2 == (e.modifiers & 2))
				ReverseHiliteByGroup();
			else
				ReverseHilite();
			return true;
		}
		return super.eventWidgetUp(id, e);
    }

    public final boolean eventKeyUp(char c, Event e)
    {
    		if (c < 1)
			return false;
		if ('0' <= c && '9' >= c) {
		    MessengerScreen chat = mApp.GetChat(BuddyRecord.ShortcutToChatSlot(c));
		    if (chat != null) {
			// Hilite the buddy of the chat in this slot.
			SetHilite(chat.Buddy());
		    }
		}
		switch(c) {
		// Get rid of a buddy
		case '\b':
		    DisplayDeleteDialog();
		    break;
		// Act on the selection
		case '\r':
			HandleReturnOrWheelButton();
			break;
		default:
			// Type-to-find: restart the prefix after a pause, else extend it
		    final int cSearchPauseThreshold = 2;
		    if ((Hardware.getAbsoluteTime() - mLastKeyUp) > cSearchPauseThreshold)
			{
			mPartialBuddyName = String.valueOf(c);
			mLastKeyUp = Hardware.getAbsoluteTime();
			}
    			else
			mPartialBuddyName += c;
	    mLastKeyUp = Hardware.getAbsoluteTime();
	    SetHilite(mPartialBuddyName.toLowerCase());
	    invalidate();
	    break;
		}
		return true;
    }

    public final boolean eventShortcut(char c, Event e)
    {
	// Use the event's shortcut character to select a chat by its shortcut.
	if ('0' <= c && '9' >= c) {
	    mApp.SwitchToChat(BuddyRecord.ShortcutToChatSlot(c));
	    return true;
	}

	TextInputAlertWindow text;

	switch (c)
	{
	case '.':
	{
	    Object o = GetSelectedObject();
	    if (o instanceof BuddyRecord)
	    {
		MessengerScreen chat = ((BuddyRecord) o).Chat();
		if (chat != null)
		    new Event(mApp, 7, 0, 0, chat).sendToTarget();
		return true;
	    }
	    break;
	}

	case 'C':
	    text = mApp.getTextInputAlert(203, mApp);
	    text.show();
	    return true;

	case 'I':
	    text = mApp.getTextInputAlert(202, mApp);
	    text.setTextField(1, String.valueOf(IMPrefs.GetIdleTimeout()));
	    text.show();
	    return true;

	case 'J':
	case 'j':
	    text = mApp.getTextInputAlert(201, mApp);
	    text.show();
	    return true;

	case 'P':
	case 'p':
	    return true;
	}
	return super.eventShortcut(c, e);
    }

    // Handle the context menu
    public final boolean eventWidgetHeld(int wid, Event e)
    {
	switch (wid) {
	case -2:
	    // Show the menu.
	    ShowContextMenu();
	    return true;
	}	
	return super.eventWidgetHeld(wid, e);    	
    }

    // Show the context menu for the selected browser entry
    private final void ShowContextMenu()
    {
	Menu m = mContextMenu;
	Object o = GetSelectedObject();
	if (o == null)
	    return;
	BuddyRecord b = null;
	BuddyGroup g = null;
	String title = null;	
	if (o instanceof BuddyRecord)
	{
	    b = (BuddyRecord) o;
	    title = mApp.getString(114);
	}
	else
	{
	    g = (BuddyGroup) o;
	    title = mApp.getString(115);	    
	}
	if (g == mOfflineFolder)
	    return;
	if (mContextMenu == null || !title.equals(mContextMenuTitle))
	{
		mContextMenu = new Menu(title, false);
		mContextMenuTitle = title;
		m = mContextMenu;
		m.setWindow(getWindow());
		m.setShowTitle(true);
	}
	m.removeAllItems();
	if (b != null)
	    BuildContextMenu(m, b);
	else
	    BuildContextMenu(m, g);
	Rect position = localToGlobal(new Rect(mSelectionRect));
	m.setPosition(70, (position.top + position.bottom) / 2);
	m.enterMenu(true);	
    }    

    /* ======================================================================= *
     * Hiliting methods
     * ======================================================================= */
   /* ======================================================================= *
    * Set the highlight to the last buddy entry whose name has the
    * argument as a prefix
    * ======================================================================= */
    void SetHilite(String s)
    {
		// Determine which vector we should be moving through.
		Vector v = (mMoving) ? mMoveIndex : mBuddyIndex;
		int count = v.size();
		for (int i = 0; i < count; i++)
		{
	    	Object o;
	    	if (!((o = v.elementAt(i)) instanceof BuddyRecord))
			continue;
	    	if (!((BuddyRecord) o).Name().toLowerCase().startsWith(s))
			continue;
	    	mCurrentSelection = i;
	    	UpdateScrollbar();
		}
    }

   /* ======================================================================= *
    * Set the highlighted by matching the argument with the index
    * of the object in the list as the current selection
    * ======================================================================= */
    void SetHilite(Object o){
		Vector v = (mMoving == true) ? mMoveIndex : mBuddyIndex;
   		int i;
   		if ((i = VectorUtils.eqIndexOf(v, o)) >= 0)
	    mCurrentSelection = i;
    	UpdateScrollbar();
    }

   /* ======================================================================= *
    * Version for buddies with multiple groups: locate the instance of the
    * buddy listed under the given group and make it the current selection.
    * ======================================================================= */
    void SetHilite(BuddyRecord b, BuddyGroup g)
    {
	int i, index, j;
    	Vector v = (mMoving == true) ? mMoveIndex : mBuddyIndex;
		// Check that we're passed a "multigroup" instance.
		index = (b.NumGroups() > 1 && b.Status() == -1 ? b.IndexOfGroup(g) : 0);
    	if ((i = VectorUtils.eqIndexOf(v, g)) >= 0)
    	{
	    	for (j = i; j < v.size(); j++)
    		{
	    		if (!(v.elementAt(j) == b))
				continue;
	    	mCurrentSelection = j;
	    	if (--index < 0)
			{
			    UpdateScrollbar();
			    return;
			}
			}
    	}
    }

   /* ======================================================================= *
    * Advance the highlighted position by one. Don't wrap
    * ======================================================================= */
    void AdvanceHilite()
    {
		// Back up in case we hit the limit (no wrapping)
		int old = mCurrentSelection++;
    	if (mCurrentSelection >= mBuddyListCount)
    	{
    	    mCurrentSelection = old;
	    	Meta.play(1879048202);
    	}
    	if (mMoving)
    	{
	    	RebuildIndex();
    	}
    	UpdateScrollbar();
    	invalidate();
    }

   /* ======================================================================= *
    * Backup the highlighted position by one. Don't wrap
    * ======================================================================= */
    void ReverseHilite()
    {
		// Back up in case we hit the start / limit (no wrapping)
		int old = mCurrentSelection;
		// A buddy being moved can't be placed in front of the first group.
		int limit = (mMoving && mObjectToMove instanceof BuddyRecord) ? 1 : 0;
    	mCurrentSelection--;
		if (mCurrentSelection < limit)
		{
		    mCurrentSelection = old;
		    Meta.play(1879048202);
		}
		if (mMoving)
		{
		    RebuildIndex();
		}
		UpdateScrollbar();
    	invalidate();
    }

   /* ======================================================================= *
    * Advance the highlighted position by a page. Don't wrap
    * ======================================================================= */
    void AdvanceHiliteByPage()
    {
		int limit = mBuddyListCount;

		// How far from the "current page" break?
		int crossPage = mNumDisplayLines / 2;
		if (mCurrentSelection < crossPage)
			mCurrentSelection += (crossPage - mCurrentSelection);

		// Now increment by a page, stop at the limit if we hit it.
		mCurrentSelection += (mNumDisplayLines - 1);
		if (mCurrentSelection >= limit)
		{
		    mCurrentSelection = limit - 1;
		    Meta.play(1879048202);
		}
		if (mMoving)
		{
		    RebuildIndex();
		}
		UpdateScrollbar();
		invalidate();
    }

   /* ======================================================================= *
    * Backup the highlighted position by a page. Don't wrap
    * ======================================================================= */
    void ReverseHiliteByPage()
    {
		// How close to the ceiling are we?
		int limit = mBuddyListCount - (mNumDisplayLines / 2);
		// A buddy being moved can't be placed in front of the first group.
		int start = (mMoving && mObjectToMove instanceof BuddyRecord) ? 1 : 0;
		if (mCurrentSelection > limit)
			mCurrentSelection -= (mCurrentSelection - limit);
		// Do the roll.
		mCurrentSelection -= (mNumDisplayLines - 1);
		if (mCurrentSelection < start)
		{
		    mCurrentSelection = start;
		    Meta.play(1879048202);
		}
		if (mMoving)
    	{
	    	RebuildIndex();
    	}
    	UpdateScrollbar();
    	invalidate();
   }

   /* ======================================================================= *
    * Advance the highlighted position by a group. Don't wrap
    * ======================================================================= */
    void AdvanceHiliteByGroup()
    {
		BuddyGroup g = GetSelectedGroup();
		// If we're already at offline folder, you can't go down
		if (g == mOfflineFolder)
		{
		    Meta.play(1879048202);
		    return;
		}
    	// After the last group comes the offline folder.
		int index = VectorUtils.eqIndexOf(mBuddyGroups, g) + 1;
		g = ((index < mBuddyGroups.size()) ? (BuddyGroup) mBuddyGroups.elementAt(index) : mOfflineFolder);
		SetHilite(g);
		UpdateScrollbar();
		invalidate();
    }

   /* ======================================================================= *
    * Backup the highlighted position by a group. Don't wrap
    * ======================================================================= */
    void ReverseHiliteByGroup()
    {
	int i;

	BuddyGroup g = GetSelectedGroup();
	// If the selection is currently buddy, shift up to header, else go up
		if (GetSelectedObject() instanceof BuddyRecord)
		{
	    	SetHilite(g);
	    	invalidate();
	    	return;
		}
		// From the offline folder, go up to the last group
		if (g == mOfflineFolder)
		{
		    i = mBuddyGroups.size() - 1;
		}
		else
		{
		    if ((i = VectorUtils.eqIndexOf(mBuddyGroups, g)) == 0)
		    {
			// Already at the first group
			Meta.play(1879048202);
			return;
		    }
		    i--;
		}
		SetHilite((BuddyGroup) mBuddyGroups.elementAt(i));
    	UpdateScrollbar();
		invalidate();
    }

    /* ======================================================================= *
     * "Get" methods
     * ======================================================================= */
   /* ======================================================================= *
    * Return a pointer to the moving / regular index object at the current
    * position.
    * ======================================================================= */
   public final Object GetSelectedObject()
   {
	return ((mMoving == true) ? (mMoveIndex.elementAt(mCurrentSelection)) :
	    (mBuddyIndex.elementAt(mCurrentSelection)));
    }

   /* ======================================================================= *
    * BuddyGroup at parent of the current highlight in the index
    * ======================================================================= */
   public final BuddyGroup GetSelectedGroup()
   {
		Vector v = (mMoving) ? mMoveIndex : mBuddyIndex;
		int j = mCurrentSelection;
		Object o = v.elementAt(j);
		int i = 0;
		if (o instanceof BuddyGroup)
			return (BuddyGroup) o;
		BuddyRecord p = (BuddyRecord) o;
		if (p.NumGroups() == 1)
			return p.Group(0);
		// Listed under a group header: that header is the group
		int k = j;
		while (!(v.elementAt(k) instanceof BuddyGroup))
		    k--;
		Object h = v.elementAt(k);
		if (h != mOfflineFolder && h != mChatRoomFolder)
			return (BuddyGroup) h;
		// Walk up the run of entries for this buddy to find which group instance it is
		while (j >= 0 && o instanceof BuddyRecord)
		{
		    j--;
		    o = v.elementAt(j);
		    if (o != p)
				return p.Group(i); // We're past the start of this buddy's run.
		    i++;
		}
		return null;
    }

    /* ======================================================================= *
     * Timer and event handlers
     * ======================================================================= */
   /* ======================================================================= *
    * Depending on which view mode we're in, either put down a new buddy or
    * group, toggle the selected folder, or act on the selected buddy.
    * ======================================================================= */
    private final void HandleReturnOrWheelButton()
    {
		if (mMoving == true)
		{
	    	if (mObjectToMove instanceof BuddyRecord)
			    PlaceBuddy();
	    	else
			    PlaceGroup();
		}
		else
		{
			if (mBuddyIndex.elementAt(mCurrentSelection) instanceof BuddyGroup)
		{
				BuddyGroup group = ((BuddyGroup) mBuddyIndex.elementAt(mCurrentSelection));
				boolean state = !group.isOpen();
				group.setOpen(state);
			IMPrefs.SaveFolderState(group);
			RebuildBuddyIndex();
		    }
			else
		    	new Event(mApp, 4, 0, 0, mBuddyIndex.elementAt(mCurrentSelection)).sendToTarget();
	}
	invalidate();
    }

    /* ======================================================================= *
     * Menu building
     * ======================================================================= */
    private final void BuildContextMenu(Menu m, BuddyRecord b)
    {
		int slot;
		if ((slot = b.ChatSlot()) == -1)
	    	m.addItem(mApp.getString(161), 4, 0, b, null);
		else
	    	m.addItem(mApp.getString(146), 7, 0, IM.mChats[slot], null).setShortcut('.');
		m.addItem(mApp.getString(106), 10, 0, b, null).setIcon(Bitmaps.get(-3060));
		if (IMPrefs.IsBlockedUser(b.DisplayName()))
		{
		    m.addItem(mApp.getString(189), 34, 0, b, null);
		}
		else
		{
		    m.addItem(mApp.getString(107), 33, 0, b, null);
		}
	m.addItem(mApp.getString(108), 6, 0, b, this).setShortcut('O');
		m.addItem(mApp.getString(109), 1, 0, b, this).setShortcut('\b');
    }

    private final void BuildContextMenu(Menu m, BuddyGroup b)
    {
    	m.addItem(mApp.getString(108), 6, 0, b, this).setShortcut('O');
    	m.addItem(mApp.getString(109), 2, 0, null, this);
    }

    // Rebuild the action menu for the current mode and selection.
    public final void adjustActionMenuState()
    {
		Object o = GetSelectedObject();
		Menu actionMenu = getActionMenu();

		// Empty the actionbar on entry.
		actionMenu.removeAllItems();

		// Special conditions for "moving" mode.
		if (mMoving)
		{
	    	if (mObjectToMove instanceof BuddyRecord)
	    	{
				actionMenu.addItem(mApp.getString(227), kCmd_PlaceBuddy, 0, null, this);
				actionMenu.addItem(mApp.getString(229), kCmd_CancelMove, 0, null, this).setShortcut('\u0002');
	    	}
	    	else
	    	{
				actionMenu.addItem(mApp.getString(228), kCmd_PlaceGroup, 0, null, this);
				actionMenu.addItem(mApp.getString(230), kCmd_CancelMove, 0, null, this).setShortcut('\u0002');
	    	}
		}
	else
	{
		// Now enter the menu items.
	    MenuItem mitem;
		mitem = actionMenu.addItem(mApp.getString(263));
		mitem.setShortcut('D');
	    mitem.setIcon(mApp.getBitmap(196));
	    mApp.AddChatMenuItems(mitem);

		actionMenu.addItem(mApp.getString(101), 30, 0, null, null).setShortcut('M');

		actionMenu.addDivider();

		// Submenu for adding a buddy or a group
		mitem = actionMenu.addItem(Strings.get(-9154));
		Menu sub = new Menu("");
		MenuItem subItem = sub.addItem(mApp.getString(103), 31, 0, null, null);
		if (o instanceof BuddyRecord)
			subItem.setShortcut('N');
		sub.addDivider();
		subItem = sub.addItem(mApp.getString(158), 57, 0, null, null);
		if (o instanceof BuddyGroup)
			subItem.setShortcut('N');
		mitem.addSubMenu(sub);

		// Don't allow the delete, move or edit of the Offline Buddies folder.
	if (o instanceof BuddyRecord)
	{
	    BuddyRecord b = (BuddyRecord) o;
	    actionMenu.addDivider();
			mitem = actionMenu.addItem(mApp.getString(106), 10, 0, b, null);
			mitem.setShortcut('E');
			mitem.setIcon(Bitmaps.get(-3060));
	    if (IMPrefs.IsBlockedUser(b.DisplayName()))
	    {
			actionMenu.addItem(mApp.getString(189), 34, 0, b, null);
	    }
	    else
	    {
			actionMenu.addItem(mApp.getString(107), 33, 0, b, null);
		}
		actionMenu.addItem(mApp.getString(108), 6, 0, b, this).setShortcut('O');
			actionMenu.addItem(mApp.getString(109), 1, 0, b, this).setShortcut('\b');
	}
	else
	{
		actionMenu.addDivider();
		mitem = actionMenu.addItem(mApp.getString(217), 58, 0, o, null);
		mitem.setShortcut('E');
			if (o == mOfflineFolder)
				mitem.disable();

		mitem = actionMenu.addItem(mApp.getString(219), 6, 0, o, this);
		mitem.setShortcut('O');
			if (o == mOfflineFolder)
				mitem.disable();

			mitem = actionMenu.addItem(mApp.getString(109), 2, 0, null, this);
		mitem.setShortcut('\b');
			if (o == mOfflineFolder)
				mitem.disable();
		}

		// Magnification options
	actionMenu.addDivider();

	mitem = actionMenu.addItem(mApp.getString(110));
		mitem.setShortcut('W');
	Menu opt = new Menu("");
		opt.addItem(mApp.getString(164), 32, 43, null, null).setIcon(mApp.getBitmap(17));
		opt.addDivider();
		opt.addItem(mApp.getString(165), 32, 37, null, null);
		opt.addItem(mApp.getString(167), 32, 38, null, null);
		opt.addItem(mApp.getString(169), 32, 39, null, null);
		opt.addItem(mApp.getString(171), 32, 40, null, null);
		opt.addItem(mApp.getString(173), 32, 41, null, null);
		opt.addItem(mApp.getString(175), 32, 42, null, null);
	    mitem.addSubMenu(opt);

		actionMenu.addItem(mApp.getString(112), 3, 0, null, null);

	actionMenu.addDivider();

		actionMenu.addItem(mApp.getString(111), 12, 0, null, null).setIcon(Bitmaps.get(-3060));
	}
    }

   /* ======================================================================= *
   * Show the delete group or delete buddy dialog.
   * ======================================================================= */
    private final void DisplayDeleteDialog()
    {
	Object obj = GetSelectedObject();
	if (obj instanceof BuddyRecord)
	    DisplayDeleteBuddyDialog((BuddyRecord) obj);
	else
	    DisplayDeleteGroupDialog((BuddyGroup) obj);
    }

   /* ======================================================================= *
   * Confirm deleting a buddy, or removing it from the selected group when
   * it belongs to more than one.
   * ======================================================================= */
    private final void DisplayDeleteBuddyDialog(BuddyRecord obj)
    {
	// Set the event to the buddy and fire off the alert.
    AlertWindow alert = mApp.getAlert(136, mApp);
	alert.setEventForControlWithID(1, new Event(mApp, 32769, 0, 0, obj));
	String s;
	if (obj.NumGroups() == 1) {
	    s = StringFormat.fromRsrc(243, obj.DisplayName());
	}
	else
	{
	    s = StringFormat.fromRsrc(246, obj.DisplayName(), GetSelectedGroup().getTitle());
	}
    	alert.setMessage(s);
    	alert.show();
    }

   /* ======================================================================= *
   * Confirm deleting a group, listing the buddies it contains.
   * ======================================================================= */
    private final void DisplayDeleteGroupDialog(BuddyGroup obj)
    {
	if (obj == mOfflineFolder)
	{
	    // The offline folder can't be deleted.
	    Meta.play(1879048194);
	    return;
    }
    mDeleteGroupDialog = mApp.getResources().getDialog(266, mApp);

	// Cache the number of buddies in this group
	int numGroupMembers = obj.size();

    // Set all the string arguments in the dialog.
    StaticText title = (StaticText) mDeleteGroupDialog.getDescendantWithID(3);
    String s = StringFormat.fromRsrc(267, obj.getTitle());
    s = StringUtils.truncate(s, title.getWidth(), Font.findBoldSystemFont(), 2);
    title.setText(s);
    StaticText body = (StaticText) mDeleteGroupDialog.getDescendantWithID(4);
    s = StringFormat.fromRsrc(268, String.valueOf(obj.size()));
    s = StringUtils.truncate(s, body.getWidth(), Font.findBoldSystemFont(), 2);
    body.setText(s);

    // Now populate the contents of the group if we have any.
    ListView list = (ListView) mDeleteGroupDialog.getDescendantWithID(5);
    if (numGroupMembers != 0)
    {
		list.removeAllItems();
		for (int i = 0; i < numGroupMembers; i++)
    	{
			BuddyRecord b = (BuddyRecord) obj.getItem(i);
	    	// Add this buddy name to the list display.
	    	list.addItem(b.DisplayName());
		}
	}
    else
    {
	// Empty group: nothing to list.
	list.disable();
    }
    ((Button) mDeleteGroupDialog.getDescendantWithID(7)).setEvent(this, 59, 0, obj);
    mDeleteGroupDialog.show();
    }

   /* ======================================================================= *
   * Entry point for contextmenu or actionbar call
   * ======================================================================= */
    public void MoveBuddy(BuddyRecord b, BuddyGroup g)
    {
	mOldBuddyGroup = g;
	mObjectToMove = null;
	mCurrentSelection = -1;
	RebuildMoveBuddyIndex();
	mObjectToMove = b;
	mMoving = true;
	SetHilite(b, mOldBuddyGroup); // SetHilite(b) would only get us 1 instance if any
	RebuildMoveBuddyIndex();
	invalidate();
    }

   /* ======================================================================= *
   * Entry point for contextmenu or actionbar call
   * ======================================================================= */
    public void MoveGroup(BuddyGroup g)
    {
	mCurrentSelection = -1;
	mObjectToMove = null;
	RebuildMoveGroupIndex();
	mObjectToMove = g;
	mMoving = true;
	SetHilite(g);
	RebuildMoveGroupIndex();
	invalidate();
    }

   /* ======================================================================= *
   * Exit entry point for contextmenu or actionbar call
   * ======================================================================= */
    public void CancelMove()
    {
	mMoving = false;
	RebuildBuddyIndex();
	if (mObjectToMove instanceof BuddyRecord)
	    SetHilite((BuddyRecord) mObjectToMove, mOldBuddyGroup);
	else
	    SetHilite(mObjectToMove);
	RebuildBuddyIndex();
	invalidate();
    }

   /* ======================================================================= *
   * Exit entry point for contextmenu or actionbar call
   * ======================================================================= */
    public void PlaceBuddy()
    {
		// Hand the move up to the parent app.
		BuddyRecord b = (BuddyRecord) mObjectToMove;
    	mApp.MoveBuddyToNewGroup(b, mOldBuddyGroup, mNewBuddyGroup, mNewOffset);
		// Open the target group, and the offline folder for an offline buddy.
		if (!(mNewBuddyGroup.isOpen()))
			mNewBuddyGroup.setOpen(true);
		if (b.Status() == -1)
			mOfflineFolder.setOpen(true);
		mMoving = false;
		mObjectToMove = null;
		RebuildBuddyIndex();
		SetHilite(b, mNewBuddyGroup);
		RebuildBuddyIndex();
		invalidate();
    }

   /* ======================================================================= *
   * Exit entry point for contextmenu or actionbar call
   * ======================================================================= */
    public void PlaceGroup()
    {
		BuddyGroup g = (BuddyGroup) mObjectToMove;
		VectorUtils.eqRemoveElement(mBuddyGroups, mObjectToMove);
    	mBuddyGroups.insertElementAt(g, mNewOffset);
		mMoving = false;
		mObjectToMove = null;
		RebuildBuddyIndex();
    	SetHilite(g);
		RebuildBuddyIndex();
    	invalidate();
		// Send the new group order.
		mApp.IMP_ReorderGroups(mBuddyGroups);
    }

   /* ======================================================================= *
   * Handle any debug functions here
   * ======================================================================= */
        private final void DoDebug()
        {
		}

    public static BuddyGroup GetChatRoomFolder()
    {
	return mChatRoomFolder;
    }

}
