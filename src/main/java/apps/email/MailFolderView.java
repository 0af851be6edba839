package apps.email;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.audio.Meta;
import danger.internal.Date;
import danger.internal.TimeZone;
import danger.ui.Bitmap;
import danger.ui.FolderView;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.util.Folder;
import danger.util.StringUtils;

import java.util.Comparator;

public class MailFolderView extends FolderView implements EmailCommands, EmailResources, EmailStrings
{
    static Font mFontDate;
    static Font mFontItalic;
    static Font mFontBoldItalic;
    StringList mDateCache;
    Date mDate;

    static MailFolderComparator mFolderComparator;
    static MailRecordComparator mRecordComparator;

    static final int FOLDER_WIDTH = 120;
    static final int FROM_INDENT = 20;
    static final int DISPOSITION_INDENT = 1;
    static final int ENCLOSURE_INDENT = DISPOSITION_INDENT + 10;

    static Bitmap sForwardIcon;
    static Bitmap sReplyIcon;
    static Bitmap sEnclosureIcon;
    static Bitmap sInboundIcon;
    static Bitmap sOutboundIcon;
    static Bitmap sClockIcon;
    static Bitmap sTransmitIcon;
    static boolean sInvertTransmitIcon;
    static Bitmap sSendErrorIcon;

    static boolean sTurner = false;

    private int mSelectedFolder;
    private int mSelectedItem;

    private int mSize;

    public void drawBackground(Pen pen, Rect rect, boolean top, boolean bottom)
    {
	int numlines = getVisibleItemCount();
	if (!mHasBorder) return;
	if (numlines == 0) return;

	// The frame covers only the visible lines, plus 4 px. For example, 3 lines of 12 px give a
	// frame 40 px tall.
	if (numlines < mNumDisplayLines)
	    rect.bottom = rect.top + numlines * mLineHeight + 4;
	else
	    rect.bottom = rect.top + (mNumDisplayLines * mLineHeight) + 4;

	if (top)
	    rect.top -= 4;

	if (bottom)
	    rect.bottom += 4;

	pen.setColor(mStyle.getColor(28));
	pen.fillRoundRect(rect, 3, 3);

	// Insetting by 2 leaves a 2 px rim of style colour 28 around the white fill.
	rect.inset(2, 2);

	pen.setColor(0x00FFFFFF);
	pen.fillRoundRect(rect, 3, 3);

	// do this once per repaint! (not for every item)
	ClearDatesIfNecessary();
    }


    // stuff to track unique day/month/year, for date drawing
    int mPrevYear, mPrevDay, mPrevMonth;
    int mPrevTimeZone;
    int mPrevUnixTime;

    /**
     * The date strings cached in mDateCache depend on the time zone offset and on today's date.
     * Either changing clears the cache. drawItemLine formats new dates from the mPrev fields set
     * here.
     */
    void ClearDatesIfNecessary()
    {
	TimeZone timeZone = TimeZone.getDefault();
	int tz = timeZone.getOffset();
	if (tz != mPrevTimeZone)
	    mDateCache.Clear();
	mPrevTimeZone = tz;

	mDate.setTimeZone(timeZone);
	mDate.setToday();
	int prevDay = mDate.getDay();
	int prevMonth = mDate.getMonth();
	int prevYear = mDate.getYear();

	// the cached date strings are relative to today, so drop them when the day changes
	if ((prevYear != mPrevYear) || (prevMonth != mPrevMonth) || (prevDay != mPrevDay))
	    mDateCache.Clear();

	mPrevDay = prevDay;
	mPrevMonth = prevMonth;
	mPrevYear = prevYear;

	mPrevUnixTime = mDate.getUnixTimeGMT();
    }

    /**
     * Online, the transmit icon is the outbound bitmap and is inverted when selected. Offline, it
     * is the clock and is never inverted. The view repaints in either case.
     */
    public final void SetOnlineState(boolean onoff)
    {
	if (onoff)
	{
	    sTransmitIcon = sOutboundIcon;
	    sInvertTransmitIcon = true;
	}
	else
	{
	    sTransmitIcon = sClockIcon;
	    sInvertTransmitIcon = false;
	}

	invalidate();
    }


    // type-to-find state
    Timer		    	mFindTimer;
    String			    mFindString;
    final static int	    FIND_DELAY = 500; // millis

    public final boolean receiveEvent(Event ev)
    {
        // Data 72 is the value the find timer in eventKeyUp is created with. This event ends the
        // current type-to-find run.
        if (ev.type == -26 && ev.data == 72)
        {
            // clear the search after this delay
            mFindString = "";
            mFindTimer = null;
            return true;
        }
        return super.receiveEvent(ev);
    }

    public final boolean eventKeyUp(char ch, Event ev)
    {
	getSelection();

	// Space, control characters and '@' fall through to the default key handling.
	if ((ch > ' ') && (ch != '@')) // any printable character except '@'
	{
	    mFindString += ch;
	    if (mFindTimer == null)
	    {
		// Every printable key restarts the 500 ms delay, so keys typed within 500 ms of each other
		// build one string. Typing "b" then "o" searches "bo"; after a longer pause the next key
		// starts a new search.
		mFindTimer = new Timer(FIND_DELAY, false, this, 72, null);
		mFindTimer.start();
	    }
	    else
		mFindTimer.resetDelay(FIND_DELAY);

	    Find(mFindString);
	    return true;
	}
	return super.eventKeyUp(ch, ev);
    }

    private final void Find(String ts)
    {
        int stype = MailPrefs.GetSortType();
	int sortorder = MailPrefs.GetSortOrder();

        // only sorting by subject (1) or by sender (2) supports type-to-find
        if ((stype != 1) && (stype != 2))
            return;

        if (mCurrentFolder < 0) return;

	Folder mf = getFolder(mCurrentFolder);
	if (mf == null) return;
	if (mf.isOpen() == false) return;

        boolean tosort = false;
        MailDataRecord mrt = new MailDataRecord();

        // Sent and Drafts rows show the recipient (see GetAddressString), so type-to-find matches
        // them on the To name.
        if (stype == 2)
        {
            String cftitle = mf.getTitle();
            if (cftitle.equals("Sent") ||
                cftitle.equals("Drafts"))
                tosort = true;
            mrt.SetFromName(0, ts);
            mrt.SetToName(0, ts);
        }
        else if (stype == 1)
            mrt.SetSubject(ts);

        int len = mf.size();
        for (int i=0; i < len; i++)
        {
            MailBody item = (MailBody)mf.getItem(i);

            int val = 0;
	    if (stype == 2)
	    {
		// sent and draft mail is matched on the recipient
		if (tosort)
		    val = mrt.ToCompareIgnoreCase(item);
		else
		    val = mrt.FromCompareIgnoreCase(item);
	    }
	    else
		val = mrt.SubjectCompareIgnoreCase(0, item, item.GetSubjectPrefix());

            // This relies on the folder being sorted in the same order the preference names,
            // because AddItem inserts with order 0 descending and order 1 ascending. An exact
            // match wins in either order. In order 1 the first item with val below zero is taken.
            // In order 0 it is the item before the first one with val above zero.
            if ((val == 0) || ((sortorder == 1) && (val < 0)))
            {
                setSelection(mCurrentFolder, i);
                return;
            }

            if ((sortorder == 0) && (val > 0) && (i > 0))
            {
                setSelection(mCurrentFolder, i-1);
                return;
            }
        }

        // Nothing matched, so the selection stays where it is and a sound plays instead.
        Meta.play(1879048194);
    }

    public final Folder createFolder(String title)
    {
	MailFolder f = new MailFolder(title);

	// remember and restore the current selection around the resort
	Object oldsel = getSelection();
	MailFolder newfolder = (MailFolder)addFolder(f);
	sortFolders(mFolderComparator);

	SetSelection(oldsel);
	return newfolder;
    }

    // selects the folder or the item that is the given object
    public boolean SetSelection(Object obj)
    {
	int foldercount = folderCount();
	for (int f = 0; f < foldercount; f++)
	{
	    Folder folder = getFolder(f);
	    if (folder == obj)
	    {
		setSelection(f, -1);
		return true;
	    }

	    // when items are resorted, highlight to follow
	    int itemcount = folder.size();
	    for (int i = 0; i < itemcount; i++)
	    {
		if (folder.getItem(i) == obj)
		{
		    setSelection(f, i);
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * Only the current folder is searched, after the current item. From a folder header the scan
     * starts at its first item, but only if the folder is open.
     */
    public MailBody FindNextUnread()
    {
	int foldernum = getCurrentFolderIndex();
	int itemnum = getCurrentItemIndex();
	

	Folder folder = (Folder)getFolder(foldernum);
	int count = folder.size();
	if (itemnum < 0) // group/folder header
	{
	    if (folder.isOpen() == false) return null;
	}
	for (int i = itemnum+1; i < count; i++)
	{
	    Object itemobj = folder.getItem(i);
	    if (itemobj instanceof MailBody)
	    {
		MailBody item = (MailBody)itemobj;
		if (item.IsUnread())
		    return item;
	    }
	}
	return null;
    }

    public MailBody FindPrevUnread()
    {
	int foldernum = getCurrentFolderIndex();
	int itemnum = getCurrentItemIndex();
	
	// From a folder header, the search moves to the folder before it and scans that folder from
	// its last item, but only if it is open.
	if (itemnum < 0) // group/folder header
	{
	    if (foldernum <= 0) return null;
	    --foldernum;
	    Folder folder = (Folder)getFolder(foldernum);
	    if (folder.isOpen() == false) return null;
	    itemnum = folder.size();
	}
	Folder folder = (Folder)getFolder(foldernum);
	folder.size();
	for (int i = itemnum-1; i >= 0; i--)
	{
	    Object itemobj = folder.getItem(i);
	    if (itemobj instanceof MailBody)
	    {
		MailBody item = (MailBody)itemobj;
		if (item.IsUnread())
		    return item;
	    }
	}
	return null;
    }

    public final Folder CreateFolder(FolderRec ri)
    {
	return createFolder(ri.mFolder);
    }

    /**
     * Each message's current and last folder is changed and stored before the view itself is
     * renamed. The view then resorts by name with the selection kept on the same object.
     */
    public final void RenameFolder(RenameFolderRec ri)
    {
	MailFolder folder = (MailFolder)getFolder(ri.mFromFolder);
	if (folder == null) return;

	synchronized(folder)
	{
	    int count = folder.size();
	    for (int i = 0; i < count; i++)
	    {
		MailBody item = (MailBody)folder.GetMessage(i);
		item.SetCurrentFolder(ri.mToFolder);
		item.SetLastFolder(ri.mToFolder);
		DataManager.TouchMail(item);
	    }
	}

	// update the preferences that refer to the folder name
	MailPrefs.ProcessFolderNameChange(ri.mFromFolder, ri.mToFolder);

	super.renameFolder(ri.mFromFolder, ri.mToFolder);

	Object obj = getSelection();
	sortFolders(mFolderComparator);
	SetSelection(obj);
    }

    public final void RemoveFolder(FolderRec ri)
    {
	// remove all the items
	removeAllFolderItems(ri.mFolder);

	// remove the folder
	super.removeFolder(ri.mFolder);
    }

    // drawing stuff
    public final void drawFolderLine(Pen pen, Object basefolder, Rect r, boolean bSelected)
    {
	MailFolder folder = (MailFolder)basefolder;
	int numItems = folder.size();

	boolean empty = false;
	boolean showAllSizes = MailPrefs.ShowSizes();

	String origTitle = folder.getTitle();
	String localTitle = folder.getLocalizedTitle();
	CalcLayout(r.right - r.left);

	int x = r.left + FROM_INDENT;
	int y = r.top + mAscent;
	boolean drafts = origTitle.equals("Drafts");

	// now the type of drawing is consistent for all folders
	// including inbox, drafts, and sent
	Font ft = (folder.NumUnread() < 1) ? mFontPlain : mFontBold;

	pen.setFont(ft);
	x += EmailUtils.DrawDisplayString(pen, x, y, localTitle, FOLDER_WIDTH, ft);

	// item counts done here
	if (numItems == 0)
	{
	    empty = true;
	    Email app = Email.GetInstance();
	    x += pen.drawText(x, y, app.getString(154));
	}
	else
	{
	    if (showAllSizes)
	    {
		// Shown as " (unread/total)", for example " (3/20)".
		x += pen.drawText(x, y, " (");
			x += EmailUtils.DrawInt(pen, x, y, folder.NumUnread(), 1);
			x += pen.drawText(x, y, "/");
		x += EmailUtils.DrawInt(pen, x, y, numItems, 1);
		x += pen.drawText(x, y, ")");
	    }
	    else
 	    {
 		// Sent and Drafts show their total count, while other folders show only a nonzero unread
 		// count.
 		if (drafts || origTitle.equals("Sent"))
 		{
 		    x += pen.drawText(x, y, " (");
		    x += EmailUtils.DrawInt(pen, x, y, folder.size(), 1);
 		    x += pen.drawText(x, y, ")");
 		}
 		else
 		{
 		    if (folder.NumUnread() != 0)
 		    {
 			x += pen.drawText(x, y, " (");
 			x += EmailUtils.DrawInt(pen, x, y, folder.NumUnread(), 1);
 			x += pen.drawText(x, y, ")");
 		    }
 		}
 	    }
	}

	if (!empty && showAllSizes)
	{
	    String fsize = StringUtils.makeSizeString(folder.Size());
	    x = pen.drawText(r.right - ft.getWidth(fsize), y, fsize);
	}

	// the folder icon
	Bitmap bmp = folder.isOpen() ? folder.getOpenIcon() : folder.getClosedIcon();
	// The icon is centred vertically. For a 16 px row at top 0 and a 10 px bitmap, y = (0 + 16 -
	// 10) / 2 = 3.
	pen.drawBitmap(r.left + DISPOSITION_INDENT, (r.top + r.bottom - bmp.getHeight()) / 2, bmp);
    }


    public final void drawItemLine(Pen pen, Object baseitem, Rect r, boolean bSelected)
    {
	MailBody item = (MailBody)baseitem;
	Font font = mFontPlain;

	boolean showAllSizes = MailPrefs.ShowSizes();

	String address;
	String subject;
	String fsize;

	int x = r.left + FROM_INDENT;
	int y;

	int flags = item.GetFlags();
	int subjectwidth;

	CalcLayout(r.right - r.left);

	// Bit 0x4000 clear selects an italic face and bit 1 clear selects a bold face. Both bits set
	// leave the plain font.
	if ((flags & 0x4000) == 0)
	{
	    if ((flags & 1) == 0)
	    {
		font = mFontBoldItalic;
	    }
	    else
		font = mFontItalic;
	}
	else
	{
	    if ((flags & 1) == 0)
	    {
		font = mFontBold;
	    }
	}

	int fromwidth;
	if (showAllSizes)
	{
	    subjectwidth = mSubjectWidthWithSize;
	    fromwidth = mFromWidthWithSize;
	}
	else
	{
	    subjectwidth = mSubjectWidthNoSize;
	    fromwidth = mFromWidthNoSize;
	}

	pen.setFont(font); 
	address = GetAddressString(item);
	y = r.top + mAscent;
	EmailUtils.DrawDisplayString(pen, x, y, address, fromwidth, font);

	x += fromwidth + mColumnGap;
	subject = item.GetSubject();

	if (subject.length() == 0)
	{
	    Email app = Email.GetInstance();
	    subject = app.getString(94);
	}

	EmailUtils.DrawDisplayString(pen, x, y, subject, subjectwidth, font);
	x += subjectwidth + mColumnGap;

	String unixTime;
	pen.setFont(mFontDate);

	if (showAllSizes)
	{
	    // right justify the size
	    fsize = StringUtils.makeSizeString(item.GetSize());
	    x = pen.drawText(r.right - mFontDate.getWidth(fsize), r.top + mAscent, fsize);

	    // right justify the date, avoid it being overwritten by the size (just in case the system date isn't set)
	    unixTime = mDateCache.Find(item);
	    if (unixTime == null)
	    {
		unixTime = StringUtils.makeDateString(item.GetDate(), mPrevMonth, mPrevDay, mPrevYear, mPrevUnixTime);
		mDateCache.Add(item, unixTime);
	    }

	    // The date is placed left of the size column and one gap away from it, so the two never
	    // overlap.
	    x = pen.drawText(r.right - mSizeWidth - mColumnGap - mFontDate.getWidth(unixTime), r.top + mAscent, unixTime);
	}
	else
	{
	    // right justify the date
	    unixTime = mDateCache.Find(item);
	    if (unixTime == null)
	    {
		unixTime = StringUtils.makeDateString(item.GetDate(), mPrevMonth, mPrevDay, mPrevYear, mPrevUnixTime);
		mDateCache.Add(item, unixTime);
	    }

	    x = pen.drawText(r.right - mFontDate.getWidth(unixTime), r.top + mAscent, unixTime);
	}


	// draw icons for special mail attributes like forwarded, enclosure, answered, etc
	Bitmap bm;
	int newy;

	// In Sent, bit 0x80 shows the error icon. Otherwise, for Sent and Drafts, the transmit icon
	// shows while bit 0x400 is clear. Reply and forward icons apply only to other folders, with
	// reply taking precedence.
	if (item.mFolder.getTitle().equals("Sent"))
	{
	    if ((flags & 0x80) != 0)
	    {
		newy = r.top + 3;
		bm = sSendErrorIcon;

		// On colour screens (sTurner) icons are never drawn inverted, even when the row is
		// selected.
		pen.drawBitmap(r.left + DISPOSITION_INDENT, newy, bm, bSelected && !sTurner);
	    }
	    else
	    {
		if ((flags & 0x400) == 0)
		{
		    newy = r.top + (r.getHeight() - sTransmitIcon.getHeight()) / 2;

		    // The transmit icon is inverted only in the online state set by SetOnlineState.
		    pen.drawBitmap(r.left + DISPOSITION_INDENT, newy, sTransmitIcon, bSelected && sInvertTransmitIcon && !sTurner);
		}
	    }
	}
	else if (item.mFolder.getTitle().equals("Drafts"))
	{
	    if ((flags & 0x400) == 0)
	    {
		newy = r.top + (r.getHeight() - sTransmitIcon.getHeight()) / 2;
		pen.drawBitmap(r.left + DISPOSITION_INDENT, newy, sTransmitIcon, bSelected && sInvertTransmitIcon && !sTurner);
	    }
	}
	else if ((flags & 2) != 0)
	{
	    newy = r.top + 3;
	    bm = sReplyIcon;
	    pen.drawBitmap(r.left + DISPOSITION_INDENT, newy, bm, bSelected && !sTurner);
	}
	else if ((flags & 4) != 0)
	{
	    newy = r.top + 2;
	    bm = sForwardIcon;
	    pen.drawBitmap(r.left + DISPOSITION_INDENT, newy, bm, bSelected && !sTurner);
	}

	// The enclosure icon has its own indent, so it can appear beside the disposition icon.
	if ((flags & 0x2000) != 0)
	{
	    newy = r.top + 2;
	    bm = sEnclosureIcon;
	    pen.drawBitmap(r.left + ENCLOSURE_INDENT, newy, bm, bSelected && !sTurner);
	}
    }


    public final void selectItem(Object obj)
    {
        // The window receives the item itself as the event argument.
        sendEventToWindow(new Event(1, 0, 0, obj));
    }


    // marks this item as read
    public final void MarkRead(MailBody mail)
    {
	// Both MarkRead and MarkUnread do nothing when the mail is already in the requested state.
	if (mail.IsUnread() == false)
	    return;
	mail.SetRead();
    }

    // marks this item as unread
    public final void MarkUnread(MailBody mail)
    {
	if (mail.IsUnread())
	    return;
	mail.ClearRead();
    }


    public final void AddItem(MailBody mail, boolean addfirst, boolean duplicates)
    {
	MailFolder folder = (MailFolder)getFolder(mail.GetCurrentFolder());

	// A mail naming an unknown folder creates that folder and marks the folder list as changed.
	if (folder == null)
	{
	    folder = (MailFolder)createFolder(mail.GetCurrentFolder());
	    DataManager.TouchFolders();
	}

	if (addfirst == false)
	{
	    // The comparator is refreshed from the preferences on every insert, with order 0
	    // descending and anything else ascending.
	    mRecordComparator.SetSortField(MailPrefs.GetSortType());
	    int sortorder = MailPrefs.GetSortOrder();
	    if (sortorder == 0)
		mRecordComparator.setDescending();
	    else
		mRecordComparator.setAscending();

	    // The selection is restored by position around the insertion.
	    recordSelection();
	    folder.insertItemSortedNoDups(mRecordComparator, mail, duplicates);
	    restoreSelection();
	    invalidate();
	}
	else
	    folder.addItemNoDups(mail);
    }


    public final void removeAllFolderItems(String fname)
    {
	MailFolder folder = (MailFolder)getFolder(fname);
	if (folder == null) return;
	// Each message is dropped from the store and the send queue under the folder lock. Only after
	// that is the view emptied, with the selection kept.
	synchronized(folder)
	{
	    int count = folder.size();
	    for (int i = 0; i < count; i++)
	    {
		MailBody item = (MailBody)folder.GetMessage(i);

		// drop the mail from the store and from the send queue
		DataManager.Remove(item);
		Email.GetInstance().GetMailWorker().Dequeue(item);
	    }
	}
	recordSelection();
	super.removeAllFolderItems(fname);
	restoreSelection();
	invalidate();
    }

    public final void RefreshSize()
    {
	int folderCount = folderCount();
	int size = 0;
	for (int i = 0; i < folderCount; i++)
	{
	    MailFolder f = (MailFolder)getFolder(i);
	    size += f.Size();
	}

	// A negative total, as from int overflow, is reported as 0.
	if (size < 0) 
	    size = 0;

	mSize = size;

	// the browse window subtitle shows the size
	Email.GetInstance().mBrowseWindow.SetSubtitle();
    }

    public final int Size()
    {
	return mSize;
    }

    public final int SizeForRecentDays(int days)
    {
	int folderCount = folderCount();
	int size = 0;
	for (int i = 0; i < folderCount; i++)
	{
	    MailFolder f = (MailFolder)getFolder(i);
	    size += f.SizeForRecentDays(days);
	}
	
	if (size < 0) 
	    size = 0;
	return size;
    }

    public boolean eventWidgetDown(int data2, Event ev)
    {
	// -5 and -7 are treated the same as -6 and -8.
	if (data2 == -5)
	    data2 = -6;
	else if (data2 == -7)
	    data2 = -8;

	// With modifiers equal to 1, these widget moves jump to the next or previous unread mail, and
	// a sound plays when there is none.
	if (ev.modifiers == 1)
	{
	    if (data2 == -8)
	    {
		// select the next unread mail
		MailBody mb = FindNextUnread();
		if (mb == null)
		    Meta.play(1879048202);
		else
		    SetSelection(mb);
		return true;
	    }
	    else if (data2 == -6)
	    {
		// select the previous unread mail
		MailBody mb = FindPrevUnread();
		if (mb == null)
		    Meta.play(1879048202);
		else
		    SetSelection(mb);
		return true;
	    }
	}

        return super.eventWidgetDown(data2, ev);
    }


    public final void BuildMoveMenu(Menu menu, MailBody mail, Listener list, int stack)
    {
	String fromTitle = mail.mFolder.getTitle();

        Font font14;
        font14 = Font.findBoldSystemFont();

	// From Sent, the choices are only custom folders plus Saved and Drafts. From Drafts, the only
	// choice is Saved.
	if (fromTitle.equalsIgnoreCase("Sent"))
	{
	    final int foldercount = folderCount();
	    for (int i = 0; i < foldercount; i++)
	    {
		MailFolder folder = (MailFolder)getFolder(i);

		if (folder.IsCustomFolder())
		{
		    String folderTitle = folder.getTitle();
		    String folderDisplay = StringUtils.makeDisplayString(folder.getLocalizedTitle(), 200, font14);
		    menu.addItem(folderDisplay).setEvent(list, 32, stack, BuildMoveArgs(mail, folderTitle));
		}
	    }

	    menu.addItem(EmailUtils.GetFolderDisplayName("Saved")).setEvent(list, 32, stack, BuildMoveArgs(mail, "Saved"));
	    menu.addItem(EmailUtils.GetFolderDisplayName("Drafts")).setEvent(list, 32, stack, BuildMoveArgs(mail, "Drafts"));
	}
	else if (!fromTitle.equalsIgnoreCase("Drafts"))
	{
	    final int foldercount = folderCount();
	    for (int i = 0; i < foldercount; i++)
	    {
		MailFolder folder = (MailFolder)getFolder(i);
		String folderTitle = folder.getTitle();

		// From any other folder, the choices are every other folder except Trash, Sent and Drafts.
		// The exception is that the user's own mail in Trash may go to Sent or Drafts.
		if (folderTitle.equalsIgnoreCase(fromTitle) == false) // not a move to same
		{
		    if (folderTitle.equalsIgnoreCase("Trash") == false) // not a move to trash
		    {
			if ((folderTitle.equalsIgnoreCase("Sent") == false) && (folderTitle.equalsIgnoreCase("Drafts") == false)) // not a move to sent or drafts
			{
			    String folderDisplay = StringUtils.makeDisplayString(folder.getLocalizedTitle(), 200, font14);
			    menu.addItem(folderDisplay).setEvent(list, 32, stack, BuildMoveArgs(mail, folderTitle));
			}
			else if (fromTitle.equalsIgnoreCase("Trash"))
 			{
 			    // own mail may go back from the trash to sent or drafts
 			    if (mail.IsFromMe())
 			    {
 				String folderDisplay = StringUtils.makeDisplayString(folder.getLocalizedTitle(), 200, font14);
 				menu.addItem(folderDisplay).setEvent(list, 32, stack, BuildMoveArgs(mail, folderTitle));
 			    }
 			}
 		    }
		}
	    }
	}
	else
	{
	    String folderDisplay = EmailUtils.GetFolderDisplayName("Saved");
	    menu.addItem(folderDisplay).setEvent(list, 32, stack, BuildMoveArgs(mail, "Saved"));
	}

	// Trash is always the last entry, after a divider when anything precedes it. It is left out
	// when the mail is already in Trash.
	if (fromTitle.equalsIgnoreCase("Trash") == false)
	{
	    if (menu.itemCount() > 0)
		menu.addDivider();
	    // + to trash
	    String trash = EmailUtils.GetFolderDisplayName("Trash");
	    menu.addItem(trash).setEvent(list, 32, stack, BuildMoveArgs(mail, "Trash"));
	}
    }

    private final MoveMessageRec BuildMoveArgs(MailBody mail, String toFolder)
    {
	MoveMessageRec ret = new MoveMessageRec();

	ret.mFromFolder = mail.mFolder;
	ret.mMail = new MailBody[1];
	ret.mMail[0] = mail;
	ret.mToFolder = toFolder;

	return ret;
    }


    public final MailBody FindMail(MailSpec ms)
    {
	return FindMail(ms.mFolder, ms.mIndex);
    }


    public final MailBody FindMail(String folder, int number)
    {
	Folder f = getFolder(folder);
	if (f == null)
	    return null;

	int count = f.size();
	for (int i = 0; i < count; i++)
	{
	    MailBody item = (MailBody)f.getItem(i);
	    if (item.GetCurrentIndex() == number)
		return item;
	}
	return null;
    }

    public final MailBody FindMailAnywhere(String folder, int number)
    {
	int foldercount = folderCount();
	for (int i = 0; i < foldercount; i++)
	{
	    Folder f = getFolder(i);
	    int count = f.size();
	    for (int j = 0; j < count; j++)
	    {
		MailBody item = (MailBody)f.getItem(j);
		// A mail matches on either its current or its last folder and index, with folder names
		// compared ignoring case.
		if ((item.GetCurrentIndex() == number) && (item.GetCurrentFolder().equalsIgnoreCase(folder)))
		    return item;

		if ((item.GetLastIndex() == number) && (item.GetLastFolder().equalsIgnoreCase(folder)))
		    return item;
	    }
	}    
	return null;
    }

    public static final Font GetDateFont()
    {
        return mFontDate;
    }

    private final String GetAddressString(MailBody item)
    {
	String folder = item.mFolder.getTitle();
	return (!folder.equals("Drafts") && !folder.equals("Sent")) ? item.GetFrom() : item.GetTo();
    }

    int mFromWidthWithSize;
    int mSubjectWidthWithSize;
    int mFromWidthNoSize;
    int mSubjectWidthNoSize;
    int mSizeWidth;
    int mDateWidth;
    int mColumnGap;

    int mLayoutCalculatedFor;
    
    /**
     * Layout is cached per row width, so it is only recomputed when the width changes. A width of
     * 0 matches the initial value and leaves every column width at 0. Worked example: width 240
     * with a 40 px date column and a 4 px gap leaves 180 px. The sender column gets 180*4/10 - 4 =
     * 68 px and the subject column gets 180*6/10 - 4 = 104 px.
     */
    void CalcLayout(int width)
    {
	if (width == mLayoutCalculatedFor) return;
	mLayoutCalculatedFor = width;

	mColumnGap = mFontBold.getWidth(" ");

        Date date = new Date();
	int dateWidth = 0;
	date.setToday();
	int basethis = date.getYear();
	int i, j, k, type, year, hour;
	int thiswidth;
	String dateText;
	// The date column must fit the widest string makeDateString can produce. Every month is
	// measured on days 27 and 28, in a year other than this one and in this year, at 10:59:59 and
	// 22:59:59.
	for (i = 1; i < 13; i++) // months
	{
	    for (j = 27; j < 29; j++) // days
	    {
		for (k = 0; k < 2; k++) // another year, and this year
		{
		    type = k;
		    if (type == 0)
		    {
			// The "other" year must differ from the current one, so 2002 stands in when it is
			// 2000.
			if (basethis == 2000)
			    year = 2002;
			else
			    year = 2000;
		    }
		    else
			year = basethis;

		    for (hour = 10; hour < 23; hour += 12) // am, and pm
		    {
			date.set(year, i, j);
			date.setTime(hour, 59, 59);
			dateText = StringUtils.makeDateString(date.getUnixTimeGMT());
			thiswidth = mFontDate.getWidth(dateText);
			if (thiswidth > dateWidth)
			    dateWidth = thiswidth;
		    }
		}
	    }
	}

	// and today
	for (hour = 10; hour < 23; hour += 12) // am, and pm
	{
	    date.setToday();
	    date.setTime(hour, 59, 59);
	    dateText = StringUtils.makeDateString(date.getUnixTimeGMT());
	    thiswidth = mFontDate.getWidth(dateText);
	    if (thiswidth > dateWidth)
		dateWidth = thiswidth;
	}


	int sizeWidth = 0;

	String sizeText;

	// Sizes are measured just below and at the top of each unit step (102 and 1023, then times
	// 1024 and 1024*1024), so the size column fits any of them.
	sizeText = StringUtils.makeSizeString(102);
	thiswidth = mFontDate.getWidth(sizeText);
	if (thiswidth > sizeWidth)
	    sizeWidth = thiswidth;
	    
	sizeText = StringUtils.makeSizeString(1023);
	thiswidth = mFontDate.getWidth(sizeText);
	if (thiswidth > sizeWidth)
	    sizeWidth = thiswidth;

	sizeText = StringUtils.makeSizeString(102 * 1024);
	thiswidth = mFontDate.getWidth(sizeText);
	if (thiswidth > sizeWidth)
	    sizeWidth = thiswidth;

	sizeText = StringUtils.makeSizeString(1023 * 1024);
	thiswidth = mFontDate.getWidth(sizeText);
	if (thiswidth > sizeWidth)
	    sizeWidth = thiswidth;


	sizeText = StringUtils.makeSizeString(102 * 1024 * 1024);
	thiswidth = mFontDate.getWidth(sizeText);
	if (thiswidth > sizeWidth)
	    sizeWidth = thiswidth;

	sizeText = StringUtils.makeSizeString(1023 * 1024 * 1024);
	thiswidth = mFontDate.getWidth(sizeText);
	if (thiswidth > sizeWidth)
	    sizeWidth = thiswidth;
	    

	// set the column widths with and without the size column

	mDateWidth = dateWidth;
	mSizeWidth = sizeWidth;

	int remainingAreaNoSize;

	remainingAreaNoSize = width - FROM_INDENT - mDateWidth;
	mFromWidthNoSize = (remainingAreaNoSize * 4) / 10 - mColumnGap;
	mSubjectWidthNoSize = (remainingAreaNoSize * 6) / 10 - mColumnGap;

	int remainingAreaWithSize = width - FROM_INDENT - mDateWidth - mColumnGap - mSizeWidth;
	mFromWidthWithSize = (remainingAreaWithSize * 4) / 10 - mColumnGap;
	mSubjectWidthWithSize = (remainingAreaWithSize * 6) / 10 - mColumnGap;
    } // calclayout

    public void sortAllFolderItems(Comparator comparator)
    {
	recordSelection();
	super.sortAllFolderItems(comparator);
	restoreSelection();
    }

    public void removeItemFromFolder(MailFolder folder, MailBody mb)
    {
	// When the removed item is the selection, the selection is not restored, because that item no
	// longer exists.
	if (getSelection() == mb)
	    folder.removeItem(mb);
	else
	{
	    // keep the current selection on the same item
	    recordSelection();
	    folder.removeItem(mb);
	    restoreSelection();
	}
    }

    private final void initFields()
    {
	mDateCache = new StringList();
	mDate = new Date();
	mLayoutCalculatedFor = 0;
	mFindTimer = null;
	mFindString = "";
    }

    public MailFolderView()
    {
	// first init the fields
	initFields();

        mFontPlain = Font.findSystemFont();
	mFontBold = Font.findBoldSystemFont();
	mFontItalic = Font.findItalicSystemFont();
	mFontBoldItalic = Font.findBoldItalicSystemFont();
	mFontDate = Font.findFont("HamiltonCond6");

	mAscent = mFontPlain.getAscent();

	Email app = Email.GetInstance();
	sForwardIcon = app.getBitmap(13);
	sReplyIcon = app.getBitmap(14);
	sEnclosureIcon = app.getBitmap(15);
	sInboundIcon = app.getBitmap(17);
	sOutboundIcon = app.getBitmap(18);
	sClockIcon = app.getBitmap(16);
	sTransmitIcon = sClockIcon; // never outbound at startup
	sInvertTransmitIcon = false;
	sSendErrorIcon = app.getBitmap(19);

	mFolderComparator = new MailFolderComparator();
	mRecordComparator = new MailRecordComparator();

	mSize = 0;

	setHasScrollbar(true);
	setHasBorder(true);

        if (Screen.isColor())
	    sTurner = true;
	else
	    sTurner = false;
    }
}
