/*
 * Holds a folder's MailBody items and keeps two derived totals. The unread count is recomputed
 * lazily when it is marked dirty, and the byte size is adjusted on each add and remove and clamped
 * at 0. addItemNoDups rejects a message that sComparator finds already in the sorted mSeen vector,
 * which lives until DoneRestoring drops it. insertItemSortedNoDups instead scans current items by
 * index, and only when asked. Every SetSize call also calls RefreshSize on the app's folder list.
 */
package apps.email;

import danger.internal.Date;
import danger.util.Collections;
import danger.util.Folder;

import java.util.Comparator;
import java.util.Vector;

public class MailFolder extends Folder
{
	/**
	 * Set whenever membership or read state may have changed; NumUnread recounts only while it is
	 * true.
	 */
	private boolean mNumUnreadDirty;
	private int mNumUnread;
	private int mSize;
	private int mIndex;
	private boolean mIsCustom;

	private Vector mSeen;
	static private MailComparatorByIndex sComparator;
	private String mLocalizedTitle;			// cached localized title
	private String mTitleAtLastLocalization;	// used in case title changes on us


public final MailBody GetMessage (int index)
{
	return (MailBody) getItem (index);
}

public final int NumUnread ()
{
	if (mNumUnreadDirty)
		CalcNumUnread ();
	return mNumUnread;
}

private final void CalcNumUnread ()
{
	int i, n, count;
	
	n = size ();
	count = 0;
	for (i = 0; i < n; i++) {
		if (GetMessage (i).IsUnread ())
			count++;
	}
	mNumUnread = count;
	mNumUnreadDirty = false;
}

public final int Size ()
{
	return mSize;
}

public final int SizeForRecentDays (int days)
{
	int i, n;
	MailBody m;
	int size, earliest;
	
	// sum only messages received in the last "days" days
	n = size ();
	if (n == 0)
		return 0;
	
	Date date = new Date ();
	date.setToday ();
	// Goes days * 86400 seconds back from the time setToday leaves. With days = 7 that is 604800
	// seconds earlier, and only messages dated at or after that point are summed.
	earliest = date.getUnixTimeGMT () - days * 86400;
	size = 0;
	for (i = 0; i < n; i++) {
		m = (MailBody) getItem (i);
		if (m.GetDate () >= earliest)
			size += m.GetSize ();
	}
	return size;
}

public final void addItemNoDups (Object o)
{
	MailBody m = (MailBody) o;		// *** caller must ensure o is a MailBody

	// The folder link and current folder name are set before the duplicate check, so a rejected
	// message still carries them.
	m.mFolder = this;
	m.SetCurrentFolder (getTitle ());

	if (mSeen == null)
		mSeen = new Vector ();
	// A negative result is used as ~insertionPoint, so ~index below inserts at the slot that keeps
	// mSeen sorted for later searches.
	int index = Collections.binarySearch (mSeen, o, sComparator);
	if (index >= 0) {
		EmailUtils.Println (0, "duplicate " + getTitle () + ':' + m.GetCurrentIndex ());
		return;
	}

	mSeen.insertElementAt (o, ~index);
	mNumUnreadDirty = true;
	SetSize (mSize + m.GetSize ());

	DataManager.TouchMail (m);

	addItem (o);
}

public final void insertItemSortedNoDups (Comparator inOrder, Object o, boolean needsDupCheck)
{
	MailBody	mail;
	int			anIndex;
	
	mail = (MailBody) o;
	mail.mFolder = this;

	anIndex = mail.GetCurrentIndex ();

// NOTE: duplicates are only checked for if the caller requests it for this
// message.

	if (needsDupCheck)
	    if (IsDuplicate (anIndex))
	        return;
	mNumUnreadDirty = true;
	SetSize (mSize + mail.GetSize ());
	insertItemSorted (inOrder, o);
}

/**
 * Linear scan comparing GetCurrentIndex values, unlike the sorted mSeen lookup in addItemNoDups.
 */
private final boolean IsDuplicate (int anIndex)
{
	int			i, imax;
	MailBody	temp;
	
	imax = size ();
	for (i = 0; i < imax; i++)
		{
		temp = (MailBody) getItem (i);
		if (anIndex == temp.GetCurrentIndex ())
			return true;
		}
	return false;
}

public final int GetHighestIndex ()
{
	int high = 0;
	synchronized (this) {
		for (int i = 0, n = size (); i < n; i++) {
			int index = GetMessage (i).GetCurrentIndex ();
			if (index > high)
				high = index;
		}
	}
	return high;
}

public final boolean IsCustomFolder ()
{
	return mIsCustom;
}

public final void SetCustomFolder (boolean custom)
{
	mIsCustom = custom;
}

public final void onRemoveAllItems ()
{
	mNumUnreadDirty = true;
	SetSize (0);
}

public final void onItemRemoved (Object o, int index)
{
	MailBody m = (MailBody) o;
	// The count is marked dirty only when the removed message was unread, because removing a read
	// one cannot change it.
	if (m.IsUnread ())
		mNumUnreadDirty = true;
	SetSize (mSize - m.GetSize ());
}

private final void SetSize (int newSize)
{
	// Clamp so that subtractions can never leave a negative total.
	if (newSize < 0) {
		newSize = 0;
	}
	mSize = newSize;
	Email.GetInstance ().mFolders.RefreshSize ();
}

public final void CalcSize ()
{
	MailBody m;
	
	// Recomputes the total from scratch under the items vector's lock and, unlike SetSize, does
	// not call RefreshSize.
	mSize = 0;
	Vector v = getItems ();
	synchronized (v) {
		for (int i = 0, n = v.size (); i < n; i++) {
			m = (MailBody) v.elementAt (i);
			mSize += m.GetSize ();
		}
	}
}

public final void InvalidateNumUnread ()
{
	mNumUnreadDirty = true;
}

public final void Dump ()
{
	MailBody m;
	
	EmailUtils.Println (1, "Folder: " + getTitle ());
	for (int i = 0, n = size (); i < n; i++) {
		m = (MailBody) getItem (i);
		EmailUtils.Println (1, "   " + m.GetCurrentIndex () + " : " + m.GetSubject ());
	}
}

public final void SetIndex (int index)
{
	mIndex = index;
}

public final int GetIndex ()
{
	return mIndex;
}

protected final void onSetOpen (boolean openFlag)
{
	DataManager.TouchFolderFlags (this);
}

public void DoneRestoring ()
{
	mSeen = null;
}

public String getLocalizedTitle ()
{
	String title = getTitle ();
	// This is a reference comparison, so the title is localized again whenever getTitle returns a
	// different String object, even one with equal text.
	if (title != mTitleAtLastLocalization) {
		// Title has changed since last time we localized it, relocalize it now...
		mLocalizedTitle = EmailUtils.GetFolderDisplayName (title);
		mTitleAtLastLocalization = title;
		}
	return mLocalizedTitle;
}


private final void initialize ()
{
	mSeen = null;
	mLocalizedTitle = null;			// cached localized title
	mTitleAtLastLocalization = null;	// used in case title changes on us
}

public MailFolder (String title)
{
	super (title);
	initialize ();
	mNumUnread = 0;
	mNumUnreadDirty = true;
	mSize = 0;
	mIsCustom = true;
}


static {
	sComparator = new MailComparatorByIndex ();	// STATIC INITIALIZER
}



}
