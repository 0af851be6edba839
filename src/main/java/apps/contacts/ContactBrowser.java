/*
 * Shows a scrolling list of contacts through a fixed set of reusable row views, under an optional
 * header that holds a find field and the current category name. setContactList stores the source
 * vector, and buildDisplayList filters it by category. With no search text the filtered contacts
 * go straight into the display list; otherwise they are queued, and searchMore matches one per
 * call, driven by low-priority events of type 92 that it posts to itself. The selection is kept
 * both as an index into mDisplayList and as a slot among the visible rows; each movement method
 * computes the two and hands them to updateSelection, which derives the visible window and rebinds
 * the row views. Key, widget and menu events open and close the find field, switch categories and
 * run per-contact actions built from the contact's phone numbers, emails, URLs and street
 * addresses.
 */
package apps.contacts;

import danger.SystemStrings;
import danger.app.DataFinder;
import danger.app.DataRecord;
import danger.app.Event;
import danger.app.Listener;
import danger.audio.Meta;
import danger.internal.BitmapIDs;
import danger.internal.PhoneUtils;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ProgressBar;
import danger.ui.RoundRectContainer;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;
import danger.util.StringSearcher;
import danger.util.StringUtils;
import danger.util.TextInputFilter;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
 * A screen window whose list area below the header is a GroupBox of ContactView rows, one per
 * visible line. The rows are created once in the constructor and rebound to entries on each
 * refresh.
 */
public class ContactBrowser extends ScreenWindow implements ContactCommands, SystemStrings, Resources, BitmapIDs
{ 
	static final int	kNameColumnWidth = 110;
	static final int	kInfoColumnWidth = 90;
	static final int	kNameAndInfoColumnWidth = kNameColumnWidth + kInfoColumnWidth;
	
	static final int	kLabelColumnWidth = 40;
	
	/**
	 * The big width is used when no category label shares the header, that is when viewing all
	 * contacts; the small width leaves room for the "in" and category labels.
	 */
	static final int	kFindFieldWidthBig = 194;
	static final int	kFindFieldWidthSmall = 97;
	
	/**
	 * Compared against event.data in handleContextSelect. Every item added by
	 * addContextActionMenuItems carries data 0, so all of them land in the Action case.
	 */
	static final int	kContextItem_Action = 0;
	static final int	kContextItem_Edit = 1;
	static final int	kContextItem_Remove = 2;
	
	/**
	 * Values longer than this are cut and ellipsized by hardTruncateString before they go into a
	 * context menu title.
	 */
	static final int	kContextTitleLengthMax = 15;
	
	/**
	 * Number of rows the selection keeps from the top or bottom edge of the visible window while
	 * more entries lie beyond it. recalcDisplayArea also uses it as the pixel gap between the
	 * header and the list.
	 */
	static final int	kHotZoneMargin = 2;
	
	/**
	 * A search over more than this many queued contacts shows the progress container; smaller
	 * searches run without it.
	 */
	static final int	kMinimumForProgressBar = 100;
	
	private static Bitmap	sDottedLineBitmap = null;	

	/**
	 * Half-open window [mFirstVisibleEntry, mAfterLastVisibleEntry) of display-list indices bound
	 * to the row views; updateSelection sets both.
	 */
	int					mFirstVisibleEntry;
	int					mAfterLastVisibleEntry;
		
	int					mCategory;				// -2: all, -1: trash, 0: unfiled
	
	/**
	 * The list the rows show. It is mContacts itself only until buildDisplayList points it at
	 * mRefinedList.
	 */
	Vector				mDisplayList;			
	
	/**
	 * Contacts that passed the category filter and, while searching, matched the key. It grows as
	 * searchMore finds matches.
	 */
	private Vector				mRefinedList;			
	/**
	 * Contacts still waiting to be matched; searchMore takes them from the front.
	 */
	private Vector				mPossibleRefinedList;	
	/**
	 * Source list given to setContactList. Filtering builds separate vectors and leaves this one
	 * unchanged.
	 */
	Vector				mContacts;
	/**
	 * Holds one ContactView per display line, mMaxDisplayLines in all, in top-to-bottom order.
	 */
	Vector				mContactViewList;
	GroupBox			mContactViewGroup;
	
	StringSearcher		mStringSearcher;
	
	Menu				mContextMenu;
	Menu				mViewMenu;
	Menu				mSettingsMenu;
	
	String				mActionURL;
	
	/**
	 * True while the find label and field are shown. It decides the header layout and how
	 * Backspace and space are handled.
	 */
	boolean				mFindFieldOpen;
	RoundRectContainer	mMatchGroup;
	ContactMatchField	mFindField;
	StaticText			mFindLabel;
	StaticText			mContactsLabel;
	StaticText			mInLabel;
	StaticText			mCategoryLabel;
	
	/**
	 * Passed to matchAndSetInfoStrings for each queued contact.
	 */
	DataFinder			mFinder;
	DataRecord			mFinderRecord;
	
	/**
	 * Index into mDisplayList, or -1 when nothing is selected.
	 */
	int					mCurrentSelection;
	/**
	 * UID of the selected contact, or 0 when none. It lets buildDisplayList find the same contact
	 * again after the list is rebuilt.
	 */
	int					mSelectedUID;
	/**
	 * Row of the selection within the visible window, counted from 0 at the top.
	 */
	int					mSelectedSlot;
	
	/**
	 * Upper-cased search text as bytes, or null when the text is empty. mSearchingForString holds
	 * the same text as a string.
	 */
	private byte []			mSearchingFor;
	private String			mSearchingForString;
	/**
	 * True when filtering the key for dialing leaves it unchanged; passed on to the matcher.
	 */
	private boolean			mIsKeyNumeric;
	private ProgressBar		mSearchProgressBar;
	/**
	 * Set when a new match lands near the selection. searchMore checks it every 50 progress steps
	 * and revalidates the selection if it is set.
	 */
	private boolean			mNeedSearchInvalidate;
	private	RoundRectContainer	mSearchContainer;
	private StaticText		mSearchLabel;

	int					mAscent;
	/**
	 * Rows that fit below the header; recalcDisplayArea recomputes it.
	 */
	int					mNumDisplayLines;
	/**
	 * Rows created in the constructor. It is fixed afterwards, so no more views than this exist to
	 * bind.
	 */
	int					mMaxDisplayLines;
	/**
	 * Bold system font ascent plus descent plus one pixel of spacing.
	 */
	int					mLineHeight;
	/**
	 * Pixel top of the list: 0 without the header, or the header height plus kHotZoneMargin with
	 * it.
	 */
	int					mListTop;
	
	
    /**
     * Clamps the selection and the visible window to the current display list before the window is
     * displayed.
     */
    public void show()
    {
    	validateSelectionValues();
    	
        super.show();
    }
    
	
	/**
	 * Installs a new source list and drops the refined and pending lists, so buildDisplayList
	 * allocates fresh ones. It then rebuilds using the current category and find text.
	 */
	final void setContactList(Vector list)
	{
		mContacts = list;
		mDisplayList = list;
		mRefinedList = null;
		mPossibleRefinedList = null;

		buildDisplayList();

		invalidate();
	}
	
	
	final int getCategory()
	{
		return mCategory;
	}
	
	
	/**
	 * For any category other than all, shows the header and moves the selection to the first entry
	 * if the selected contact doesn't belong there. For trash that test is InTrash(); otherwise it
	 * compares the contact's mCategory.
	 */
	final void setCategory(int category)
	{
		mCategory = category;

		if (category == -2)
		{
			hideCategoryHeader();
		}
		else
		{
			showCategoryHeader();
			
			ContactCacheItem ccItem = currentSelection();
			if (ccItem != null)
			{
				if (category != -1)
				{
					if (ccItem.mCategory != category)
						setCurrentSelection(0);
				}
				else
				{
					if (ccItem.InTrash())
						setCurrentSelection(0);
				}
			}
		}

		mCategoryLabel.setText(Contacts.GetCategoryString(mCategory));

		mMatchGroup.invalidate();
	}
	
	
    /**
     * Only refreshes the label when the renamed category is the one being viewed.
     */
    final void updateCategoryName(int category)
    {
		if (mCategory == category)
		{
			mCategoryLabel.setText(Contacts.GetCategoryString(category));
			mMatchGroup.invalidate();
		}
    }
    
    
	/**
	 * Places the "in" label after the find field, narrowed to 100 pixels, when find is open, and
	 * after the contacts label otherwise; the category label always follows it. recalcDisplayArea
	 * runs because the header may only now have become visible.
	 */
	final void showCategoryHeader()
	{
		if (mFindFieldOpen)
		{
			mFindField.setWidth(100);
			Layout.positionToRight(mInLabel, mFindField, 1);
		}
		else
		{
			mContactsLabel.show();
			Layout.positionToRight(mInLabel, mContactsLabel, 2);
		}
		Layout.positionToRight(mCategoryLabel, mInLabel, 2);
			
		mInLabel.show();
		
		mCategoryLabel.show();
		
		mMatchGroup.show();
		
		recalcDisplayArea();
	}
	
	
	/**
	 * With find open the header has to stay visible for the field, which widens to fill the space;
	 * otherwise the whole header is hidden and the list moves up to the top.
	 */
	final void hideCategoryHeader()
	{
		if (mFindFieldOpen)
		{
			mFindField.setWidth(kFindFieldWidthBig);
		}
		else
		{
			mMatchGroup.hide();
			
			recalcDisplayArea();
		}
			
		mContactsLabel.hide();
		
		mInLabel.hide();
		mCategoryLabel.hide();
	}
	
	
	/**
	 * Builds the full-width header, 20 pixels high, with find label, contacts label, find field
	 * limited to 50 characters, "in" label and a category label 86 pixels wide. The show and hide
	 * methods decide which children are visible.
	 */
	final void buildMatchView()
	{
		Font 				systemFont;
		RoundRectContainer	matchGroup;
		int					color_Label;
		
		systemFont = Font.findSystemFont();
		color_Label = mStyle.getLabelColor(true, true);
		
		matchGroup = new RoundRectContainer();
		matchGroup.setFillColor(mStyle.getFrameColor(true));
		matchGroup.setFrameColor(mStyle.getFrameColor(true));
		matchGroup.setTransparent(true);
		matchGroup.setArc(7, 9);
		
		matchGroup.setSize(getWidth(), 20);
		
		addChild(matchGroup);
		mMatchGroup = matchGroup;
		
		mFindLabel = new StaticText(Contacts.GetAppString(21));
		mFindLabel.setFont(Font.findBoldOutlineSystemFont());
		mFindLabel.swapStyleColors(6, 7);
		mFindLabel.setTransparent(true);
		mFindLabel.setPosition(6, 3);
		matchGroup.addChild(mFindLabel);
		
		mContactsLabel = new StaticText(Contacts.GetAppString(90));
		mContactsLabel.setStyleColor(6, color_Label);
		mContactsLabel.setTransparent(true);
		mContactsLabel.setFont(systemFont);
		mContactsLabel.setPosition(6, 4);
		matchGroup.addChild(mContactsLabel);
		
		mFindField = new ContactMatchField();
		mFindField.setInputFilter(TextInputFilter.newLengthFilter(50));
		Layout.positionToRight(mFindField, mFindLabel, 1, 2);
		
		mFindField.enable();
		matchGroup.addChild(mFindField);
		
		// Makes the find field the header's focused child, so keys passed through the header reach
		// it.
		matchGroup.setFocusedChild(mFindField);
		
		mInLabel = new StaticText(Contacts.GetAppString(22));
		mInLabel.setStyleColor(6, color_Label);
		mInLabel.setTransparent(true);
		mInLabel.setFont(systemFont);
		Layout.positionToRight(mInLabel, mContactsLabel, 4, 2);
		matchGroup.addChild(mInLabel);
		
		mCategoryLabel = new StaticText("");
		mCategoryLabel.setStyleColor(6, color_Label);
		mCategoryLabel.setTransparent(true);
		mCategoryLabel.setFont(Font.findBoldSystemFont());
		Layout.positionToRight(mCategoryLabel, mInLabel, 4, 2);
		mCategoryLabel.setWidth(86);
		matchGroup.addChild(mCategoryLabel);
	}
	
	
	/**
	 * No-op if the field is already open. Otherwise it swaps the contacts label for the find label
	 * and field, sizes the field by whether the category label is showing, and moves focus to the
	 * field. The list is not rebuilt here; the key handlers that call this also reset the refined
	 * lists.
	 */
	final void showMatchField()
	{
		if (mFindFieldOpen)
		{
			return;
		}
		
		mFindFieldOpen = true;
		
		mMatchGroup.show();
		
		mFindLabel.show();
		mFindField.show();
		
		mContactsLabel.hide();
		
		if (mCategory != -2)
		{
			mFindField.setWidth(kFindFieldWidthSmall);
			Layout.positionToRight(mInLabel, mFindField, 1);
			Layout.positionToRight(mCategoryLabel, mInLabel, 2);
		}
		else
		{
			mFindField.setWidth(kFindFieldWidthBig);
		}
		
		recalcDisplayArea();

		setFocusedChild(mMatchGroup);
		mMatchGroup.setFocusedChild(mFindField);
	}
	
	
	/**
	 * Clears the text before rebuilding, so buildDisplayList sees an empty key and shows every
	 * contact in the category without queuing a search. When viewing all, the header has nothing
	 * left to show and is hidden.
	 */
	final void hideMatchField()
	{
		if (!mFindFieldOpen)
		{
			return;
		}
		
		mFindFieldOpen = false;

		mFindField.clear();
		
		mFindLabel.hide();
		mFindField.hide();
		
		mContactsLabel.show();
		
		if (mCategory != -2)
		{
			Layout.positionToRight(mInLabel, mContactsLabel, 2);
			Layout.positionToRight(mCategoryLabel, mInLabel, 2);
		}
		else
		{
			mMatchGroup.hide();
			
			recalcDisplayArea();
		}
		
		buildDisplayList();
		invalidate();
	}
	
	
	/**
	 * Example: a 20-pixel header gives mListTop 22; with a window 200 high and mLineHeight 13,
	 * mNumDisplayLines = (200 - 22) / 13 = 13.
	 */
	void recalcDisplayArea()
	{
		mListTop = 0;
		if (mMatchGroup.isVisible())
		{
			mListTop += mMatchGroup.getHeight() + kHotZoneMargin;
			mContactViewGroup.setSize(getWidth(), getHeight());
			mContactViewGroup.setPosition(0, mListTop);
		}
		else
		{
			mContactViewGroup.setSize(getWidth(), getHeight());
			mContactViewGroup.setPosition(0, 0);
		}
		
		mNumDisplayLines = (getHeight() - mListTop) / mLineHeight;
	}
	
	
	/**
	 * Binds each entry in the visible window to the next view in order, marks the selected one and
	 * records its slot, then gives every leftover view a null item. It relies on the window never
	 * holding more entries than there are views.
	 */
	public void refreshContactViews()
	{
		int					current;
		int					entryCount;
		int					entryNumber;
		int					viewNumber;
		ContactCacheItem	contactCacheItem;
		ContactView			contactView;
		Vector				contactViewList;
		Vector				displayList;
		int					aftlast;
		boolean				rowIsSelected;
		int					numViews;
		
		entryCount = mDisplayList.size();
		
		entryNumber = mFirstVisibleEntry;
		aftlast = mAfterLastVisibleEntry;
		numViews = mMaxDisplayLines;
		contactViewList = mContactViewList;
		displayList = mDisplayList;
				
		viewNumber = 0;
		
		for (;entryNumber < aftlast; entryNumber++)
		{
			contactCacheItem = (ContactCacheItem)displayList.elementAt(entryNumber);
			
			rowIsSelected = false;
			if (entryNumber == mCurrentSelection)
			{
				rowIsSelected = true;
			}

			if (rowIsSelected)
			{
				mSelectedSlot = viewNumber;
			}

			contactView = (ContactView)contactViewList.elementAt(viewNumber);
			contactView.setCacheItem(contactCacheItem);
			contactView.setIsSelected(rowIsSelected);
		
			viewNumber++;
		}
		
		// clear the views below the last entry
		if (viewNumber < numViews)
		{
			for (current = viewNumber; current < numViews;)
			{
				contactView = (ContactView)mContactViewList.elementAt(current);
				contactView.setCacheItem(null);
				contactView.setIsSelected(false);
				
				current++;
			}
		}
	}
	
	
	/**
	 * Derives the window from the selection and its slot, then refreshes and repaints through
	 * setCurrentSelection. Example: selection 10, slot 3, 8 lines, 30 entries gives a window of 7
	 * to 15. With (-1, -1) on an empty list the window becomes 0 to 0.
	 */
	public void updateSelection(int newSlot, int newSelection)
	{
		int itemCount;
	
		itemCount = mDisplayList.size();
		
		mFirstVisibleEntry = newSelection - newSlot;
		if (mFirstVisibleEntry < 0)
			mFirstVisibleEntry = 0;
		mAfterLastVisibleEntry = mFirstVisibleEntry + mNumDisplayLines;
		if (mAfterLastVisibleEntry > itemCount)
			mAfterLastVisibleEntry = itemCount;
		mSelectedSlot = newSlot;
		setCurrentSelection(newSelection, true);	
	}
	
	
	/**
	 * Clamps the selection to [0, count - 1] and then picks a slot. When the list is longer than
	 * the window and the selection is past the top margin, the slot stays within [kHotZoneMargin,
	 * midSlot]. Near the end the slot becomes lines - (total - selection), so the last entry sits
	 * on the last row: with 8 lines and 30 entries, selection 29 gives slot 7 and selection 28
	 * gives slot 6. Otherwise slot equals selection and the window starts at 0.
	 */
	private final void validateSelectionValues()
	{
		int		totalEntries;
		int		slotValue;
		int		selection;
		int		maxPosition;
		int		midSlot;
		
		selection = mCurrentSelection;
		totalEntries = mDisplayList.size();
		if (totalEntries == 0)
		{
			updateSelection(-1, -1); 
			return;
		}
		
		slotValue = mSelectedSlot;	
		// Lowest row the selection may reach before scrolling; with 8 lines midSlot is 5.
		midSlot = mNumDisplayLines - (kHotZoneMargin + 1);
		
		maxPosition = totalEntries - 1;
		if (maxPosition >= 0)
		{
			selection = mCurrentSelection;
			if (selection < 0)
			{
				selection = 0;
			}
			else if (selection > maxPosition)
			{
				selection = maxPosition;
			}
		}
		
		if ((selection >= kHotZoneMargin) && (totalEntries > mNumDisplayLines))
		{
			if (selection >= totalEntries - kHotZoneMargin)
			{
				
				slotValue = mNumDisplayLines - (totalEntries - selection);
			}
			else
			{
				if (slotValue < kHotZoneMargin)
				{
					slotValue = kHotZoneMargin;
				}
				else if (slotValue > midSlot)
				{
					slotValue = midSlot;
				}
			}
		}
		else
		{
			slotValue = selection;
		}
		
		updateSelection(slotValue, selection);
	}
	
	
	/**
	 * Returns null when the index is negative. Otherwise it depends on the index being below the
	 * list size, which validateSelectionValues maintains.
	 */
	public ContactCacheItem currentSelection()
	{
		if (mCurrentSelection < 0)
			return null;
		
		return (ContactCacheItem)mDisplayList.elementAt(mCurrentSelection);
	}


	void updateSelectedUID()
	{
		ContactCacheItem	ccItem;
		int					uid;
		
		ccItem = currentSelection();
		uid = 0;
		if (ccItem != null)
			uid = ccItem.mUID;
		mSelectedUID = uid;
	}

	
	private final void setCurrentSelection(int value)
	{
		setCurrentSelection(value, true);
	}
	

	/**
	 * The UID is refreshed only when the index actually changes. Passing update false lets
	 * buildDisplayList set the index while the list is still being filled, without rebinding the
	 * views.
	 */
	private final void setCurrentSelection(int value, boolean update)
	{
		if (value != mCurrentSelection)
		{		
			mCurrentSelection = value;
		
			updateSelectedUID();
		}
		
		if (update)
		{
			refreshContactViews();
			invalidate();
		}
	}
	
	
	/**
	 * Linear search by UID; if nothing matches, the selection is left as it was. mSelectedUID is
	 * set explicitly because setCurrentSelection only refreshes it when the index changes.
	 */
	void selectContact(int uid)
	{
		Vector			displayList;
		int				displayCount;
		int				x;
		
		displayList = mDisplayList;
		displayCount = displayList.size();
		for (x = 0; x < displayCount; ++x)
		{
			if (((ContactCacheItem)displayList.elementAt(x)).mUID == uid)
			{
				setCurrentSelection(x);
				mSelectedUID = uid;
				validateSelectionValues();
				break;
			}
		}
	}
	
	
	/**
	 * With the cursor at the end, only contacts already matched or still queued are searched
	 * again; an edit anywhere else rebuilds from mContacts.
	 */
	public final void handleMatchCharacter()
	{
		if (mFindField.insertionAtEnd())
		{
			refineDisplayList();
		}
		else
		{
			buildDisplayList();
		}
		invalidate();
	}
	
	
	/**
	 * Reuses the refined and pending vectors once they exist. The selection is found again by
	 * mSelectedUID while the list is filled.
	 */
	void buildDisplayList()
	{
		int					category;
		String				matchString;
		String				matchStringUpper;
		int					selectedUID;
		byte [] 			searchFor;
		ContactCacheItem	workItem;
		Vector				refinedList;
		Vector				possibleRefinedList;
		int		 			itemCount;
		int					index;
		Vector				contacts;
		
		category = mCategory;
		matchString = mFindField.toString();	
		selectedUID = mSelectedUID;
		contacts = mContacts;
		matchStringUpper = matchString.toUpperCase();
		
		if (matchString.length() > 0)
			searchFor = matchStringUpper.getBytes();
		else
			searchFor = null;
		
		mSearchingFor = searchFor;
		mSearchingForString = matchStringUpper;
		// Recomputed on each build, since the key may have gained or lost characters that dialing
		// filters out.
		mIsKeyNumeric = PhoneUtils.filterStringForDial(matchStringUpper).equals(matchStringUpper);
		
		if (mRefinedList == null)
		{
			// create list if we have not already
			mRefinedList = new Vector();
			mPossibleRefinedList = new Vector(mContacts.size());
		}
		else
		{
			// clear out list
			mRefinedList.removeAllElements();
			mPossibleRefinedList.removeAllElements();
		}
		
		refinedList = mRefinedList;
		possibleRefinedList = mPossibleRefinedList;
		mDisplayList = refinedList;
		
		itemCount = mContacts.size();
		index = 0;

		//Filter items by category. Without search text they are displayed directly,
		//otherwise they are queued for searchMore() to match one at a time.
		for (; index < itemCount; index++)
		{
			workItem = (ContactCacheItem)contacts.elementAt(index); 
			
			// Category values -2 and -1 both let every contact through; any other value must equal
			// the contact's category.
			if ((category == -2) || (category == -1) || (category == workItem.mCategory))
			{
				if (searchFor == null)
				{
					workItem.makeDefaultInfoStrings(); 
					refinedList.addElement(workItem); 
					if (selectedUID == workItem.mUID)
					{
						// Sets the index without refreshing, because the list is still incomplete.
						// selectedUID is then cleared, so only the first entry with that UID is
						// taken.
						setCurrentSelection(refinedList.size() - 1, false);
						selectedUID = 0;
					}
				}
				else
				{
					possibleRefinedList.addElement(workItem);
				}
			}
		}

		mDisplayList = refinedList;
		
		// Runs before any queued matches come in, so with search text the list is empty and the
		// selection becomes -1.
		validateSelectionValues();

		if (searchFor != null)
		{
			// The progress maximum is the number of queued contacts. Posting event 92 starts the
			// searchMore chain.
			mSearchProgressBar.setValue(0);
			mSearchProgressBar.setMaxValue(possibleRefinedList.size());
			
			if (possibleRefinedList.size() > kMinimumForProgressBar)
			{
				mSearchContainer.show();
			}
			
			sendLowPriorityEvent(new Event(this, 92));
		}
	}
	
	
	/**
	 * Without a refined list this falls back to a full build. Otherwise it merges the matched
	 * list, then the pending queue, into a new queue, starts with an empty refined list and
	 * restarts the search over it.
	 */
	void refineDisplayList()
	{
		String				matchString;
		int					selectedUID;
		byte [] 			searchFor;
		Vector				refinedList;
		Vector				possibleRefinedList;
		Vector				fullSearchList;
		
		if (mRefinedList != null)
		{
			matchString = mFindField.toString();	

			ContactCacheItem	ccItem;
			
			ccItem = currentSelection();
			selectedUID = 0;
			if (ccItem != null)
				selectedUID = ccItem.mUID;

			String matchStringUpper = matchString.toUpperCase();
			
			if (matchString.length() > 0)
				searchFor = matchStringUpper.getBytes();
			else
				searchFor = null;
			
			mSearchingFor = searchFor;
			mSearchingForString = matchStringUpper;
			mIsKeyNumeric = PhoneUtils.filterStringForDial(matchStringUpper).equals(matchStringUpper);

			// re-search everything that was displayed or still pending
			fullSearchList = new Vector();

			int d;
			int pf;
			for (d = 0; d < mRefinedList.size(); d++)
			{
				fullSearchList.addElement(mRefinedList.elementAt(d));
			}
			for (pf = 0; pf < mPossibleRefinedList.size(); pf++)
			{
				fullSearchList.addElement(mPossibleRefinedList.elementAt(pf));
			}
			
			refinedList = new Vector();
			
			possibleRefinedList = fullSearchList;
			
			mRefinedList = refinedList;
			mPossibleRefinedList = possibleRefinedList;
			
			mDisplayList = refinedList;
			
			// The refined list is empty here, so the selection becomes -1 until searchMore brings
			// in matches and validates again.
			validateSelectionValues();
		}
		else
		{
			buildDisplayList();
		}
		
		mSearchProgressBar.setValue(0);
		mSearchProgressBar.setMaxValue(mPossibleRefinedList.size());
		
		if (mPossibleRefinedList.size() > kMinimumForProgressBar)
		{
			mSearchContainer.show();
		}
		
		sendLowPriorityEvent(new Event(this, 92));
	}
	
	
	/**
	 * Rebuilds from the same source list, dropping any search that is still running.
	 */
	final void contactChanged()
	{
		setContactList(mContacts);
	}
	
	
	final void contactRemoved(ContactCacheItem item)
	{
		//We don't care about this interface if we're viewing the trash.
		if (mCategory != -1)
		{
			// Skipped when the display list is the source vector itself.
			if (mDisplayList != mContacts)  
			{
				VectorUtils.eqRemoveElement(mDisplayList, item);
			}
			
			if (mRefinedList != null)
			{
				VectorUtils.eqRemoveElement(mRefinedList, item);
			}

			if (mPossibleRefinedList != null)
			{
				VectorUtils.eqRemoveElement(mPossibleRefinedList, item);
			}
			
			validateSelectionValues();
				
			invalidate();
		}
	}
	
	
	/**
	 * Strings no longer than maxLength come back unchanged. Longer ones keep their first maxLength
	 * characters, which are passed to ellipsize; a 20-character number with the limit 15 keeps 15
	 * characters.
	 */
	final String hardTruncateString(String src, int maxLength)
	{
		String	result;
		
		result = src;
		if (result.length() > maxLength)
		{
			result = StringUtils.ellipsize(result.substring(0, maxLength));
		}
		
		return result;
	}
	
	
	/**
	 * Rebuilds the whole action menu on every call. Outside trash it adds the new, context,
	 * remove, type-15 and sort items. The context submenu is disabled without a selection or
	 * actions, and remove is disabled for no selection or when IsMine() is true. In trash only the
	 * type-12 item is added, with the same disable rule. The View and Settings submenus follow,
	 * and in trash a type-13 item that is disabled when mContacts is empty.
	 */
	public void adjustActionMenuState()
	{
		Menu				actionMenu;
		Listener			listener;
		ContactCacheItem	ccItem;
		MenuItem			item_TopLevel;
		
		actionMenu = getActionMenu();
		listener = getListener();
		ccItem = currentSelection();
		
		actionMenu.removeAllItems();
		
		if (mCategory != -1)
		{
			actionMenu.addItem(Contacts.GetAppString(6), 1, 0, null, listener).setShortcut('N');
			
			actionMenu.addDivider();
			
			item_TopLevel = actionMenu.addItem(Contacts.GetAppString(20), 0);
			boolean hasContextItems = 
					adjustContextMenu();
			item_TopLevel.addSubMenu(mContextMenu);

			if (currentSelection() == null || !hasContextItems)
			{
				item_TopLevel.disable();
			}
			
			item_TopLevel = actionMenu.addItem(Contacts.GetAppString(7), 3, 0, null, listener); 
			item_TopLevel.setShortcut('\b', mFindFieldOpen);
			
			if (ccItem == null || ccItem.IsMine())
			{
				item_TopLevel.disable();
			}
			
			actionMenu.addDivider();
			
			item_TopLevel = actionMenu.addItem(Contacts.GetAppString(9), 15, 0, null, listener);
			
			item_TopLevel = actionMenu.addItem(Contacts.GetAppString(8), 0);
			
			Menu orderSubMenu = new Menu(Contacts.GetAppString(8));
			orderSubMenu.addFromResource(Contacts.mMe.getResources(), 125, listener);
			
			orderSubMenu.setListenerForAllItems(listener);
			item_TopLevel.addSubMenu(orderSubMenu);
			
			// mark and disable the item of the current sort type and order
			if (Contacts.mMe.mSortType == 0)
			{
				if (Contacts.mMe.mSortOrder == 1)
				{
					orderSubMenu.getItemWithID(4).mark();
					orderSubMenu.getItemWithID(4).disable();
				}
				else 
				{
					orderSubMenu.getItemWithID(3).mark();
					orderSubMenu.getItemWithID(3).disable();
				}
			} 
			else 
			{
				if (Contacts.mMe.mSortOrder == 1)
				{
					orderSubMenu.getItemWithID(2).mark();
					orderSubMenu.getItemWithID(2).disable();
				}
				else 
				{
					orderSubMenu.getItemWithID(1).mark();
					orderSubMenu.getItemWithID(1).disable();
				}
			}
			
			actionMenu.addDivider();
		}
		else 
		{
			item_TopLevel = actionMenu.addItem(Contacts.GetAppString(14), 12, 0, null, listener);
			
			actionMenu.addDivider();
			
			if (ccItem == null || ccItem.IsMine())
			{
				item_TopLevel.disable();
			}
		}
		
		item_TopLevel = actionMenu.addItem(Contacts.GetAppString(18), 0);
		item_TopLevel.addSubMenu(mViewMenu);
		item_TopLevel.setShortcut('D');
		
		MenuItem	viewItem;
		Vector		categoryList;
		int			categoryCount;
		
		mViewMenu.removeAllItems();
		
		categoryList = Contacts.GetCategories();
		categoryCount = 0;
		if (categoryList != null)
		{
			categoryCount = categoryList.size();	
		}
		int	selectedCategory;
		
		selectedCategory = mCategory;
		
		// The View items all post event type 11, with the category value as data. The current
		// category is marked and disabled, so it can't be chosen again.
		viewItem = mViewMenu.addItem(Contacts.kStrAll, 11, -2, null, listener);
		viewItem.setShortcut('0');
		if (selectedCategory == -2)
		{
			viewItem.setMarked(true);
			viewItem.disable();
		}
		
		viewItem = mViewMenu.addItem(Contacts.kStrUnfiled, 11, 0, null, listener);
		if (selectedCategory == 0)
		{
			viewItem.setMarked(true);
			viewItem.disable();
		}
		
		int r;
		
		for (r = 0; r < categoryCount; r++)
		{
			IDString	categoryInfo;
			
			categoryInfo = (IDString)categoryList.elementAt(r);
			viewItem = mViewMenu.addItem(categoryInfo.mString, 11, categoryInfo.mID, null, listener);
			if (selectedCategory == categoryInfo.mID)
			{
				viewItem.setMarked(true);
				viewItem.disable();
			}
		}
		
		viewItem = mViewMenu.addItem(Contacts.kStrTrash, 11, -1, null, listener);
		viewItem.setMarked(mCategory == -1);
		viewItem.setEnabled(mCategory != -1);  
		viewItem.setShortcut('T');
		viewItem.setIcon(Bitmaps.get(-3070));
		
		actionMenu.addDivider();
		
		item_TopLevel = actionMenu.addItem(Contacts.GetAppString(19), 0);
		
		item_TopLevel.addSubMenu(mSettingsMenu);
		
		mSettingsMenu.removeAllItems();
		mSettingsMenu.addItem(Contacts.GetAppString(16), 23, 0, null, listener); 
		mSettingsMenu.addItem(Contacts.GetAppString(17), 19, 0, null, listener);
		
		mSettingsMenu.addDivider();
		// This item goes to this window rather than the listener; receiveEvent handles type 22 by
		// starting the SIM import.
		mSettingsMenu.addItem(Contacts.GetAppString(108), 22, 0, null, this);
		
		if (mCategory == -1)
		{
			item_TopLevel = actionMenu.addItem(Contacts.GetAppString(15), 13, 0, null, listener); 
			if (mContacts.isEmpty())
			{
				item_TopLevel.disable();
			}
		}
	}
	
	
	/**
	 * Adds one item per non-empty phone, email, SMS, URL and street value, each with type 21, data
	 * 0 and the command as argument. Groups are separated by dividers. It returns false for a
	 * missing contact; otherwise the result comes from the counts being non-zero, not from whether
	 * an item was added.
	 */
	final boolean addContextActionMenuItems(ContactCacheItem ccItem, Menu menu)
	{
		ContactRecord	contact;
		boolean			result;
		String			value;
		
		result = false;
		
		contact = Contacts.mMe.GetContact(ccItem);
		if (contact == null)
			return result;			

		String					command; 
		int						index;
		int						limit; 
		int						emailCount; 
		int						smsCount; 
		int						urlCount; 
		int						streetCount;
		
		boolean needsDivider = false;	
		boolean addedAction = false;
		
		limit = contact.GetPhoneNumberCount();
		for (index = 0; index < limit; ++index)
		{
			value = contact.mPhoneNumbers[index].mPhoneNumber;
			if (value != null && value.length() > 0)
			{
				command = "phone:" + value;
				menu.addItem(contact.mPhoneNumbers[index].GetLabel() + ' ' + hardTruncateString(value, kContextTitleLengthMax), 21, 0, command, this);
			}
		}
		
		if (limit > 0)
		{
			needsDivider = true;
			addedAction = true;
		}
		
		emailCount = contact.GetEmailAddressCount(); 
		if (emailCount > 0)
		{
			addedAction = true;
		}
		
		if (emailCount > 0 && needsDivider)
		{
			menu.addDivider();
			needsDivider = false;
		}
		for (index = 0; index < emailCount; index++)
		{
			value = contact.mEmailAddresses[index].mAddress;
			if (value != null && value.length() > 0)
			{
				command = "mailto:" + value;
				menu.addItem(StringFormat.fromRsrc(78, hardTruncateString(value, kContextTitleLengthMax)), 21, 0, command, this);
			}
		}
		
		smsCount = contact.GetPhoneNumberCount();  
		if (smsCount > 0)
		{
			addedAction = true;
			needsDivider = true;
		}
		
		if (smsCount > 0 && needsDivider)
		{
			menu.addDivider();
			needsDivider = false;
		}
		for (index = 0; index < smsCount; index++)
		{
			value = contact.mPhoneNumbers[index].mPhoneNumber; 
			if (value != null && value.length() > 0)
			{
				command = "sms:" + value;
				menu.addItem(StringFormat.fromRsrc(76, hardTruncateString(value, kContextTitleLengthMax)), 21, 0, command, this);
			}
		}
		
		urlCount = contact.GetURLCount();
		if (urlCount > 0)
		{
			addedAction = true;
			needsDivider = true;
		}
		
		if (urlCount > 0 && needsDivider)
		{
			menu.addDivider();
			
			needsDivider = false;
		}
		
		for (index = 0; index < urlCount; ++index)
		{
			value = contact.mURLs[index].mURL; 
			if (value != null && value.length() > 0)
			{
				if (value.startsWith("http://"))
				{
					command = value;
					value = value.substring(7, value.length());
				}
				else if (value.startsWith("https://"))
				{
					command = value;
					value = value.substring(8, value.length());
				}
				else
				{
					command = "http://" + value;
				}
				
				menu.addItem(StringFormat.fromRsrc(80, hardTruncateString(value, kContextTitleLengthMax)), 21, 0, command, this);
			}
		}
		
		streetCount = contact.GetStreetAddressCount();
		if (streetCount > 0)
		{
			addedAction = true;
		}
		
		for (index = 0; index < streetCount; ++index)
		{
			ContactAddressRecord addressInfo;
			
			addressInfo = contact.mStreetAddresses[index];
			// title the entry with the first non-empty address field
			value = null;
			if (!StringUtils.isEmpty(addressInfo.mStreet))
				value = addressInfo.mStreet;
			if (StringUtils.isEmpty(value))
				value = addressInfo.mCity;
			if (StringUtils.isEmpty(value))
				value = addressInfo.mState;
			if (StringUtils.isEmpty(value))
				value = addressInfo.mZip;
			
			if (!StringUtils.isEmpty(value))
			{
				// The item title uses the first non-empty address field, while the command is the
				// address's lookup URL.
				command = addressInfo.BuildLookupURL();
				
				menu.addItem(StringFormat.fromRsrc(82, hardTruncateString(value, kContextTitleLengthMax)), 21, 0, command, this);
			}
		}
		
		if (addedAction)
		{
			result = true;
		}
		
		return result;
	}
	

	/**
	 * Clears the shared context menu and refills it for the current selection; returns whether it
	 * has any actions.
	 */
	final boolean adjustContextMenu()
	{
		ContactCacheItem	ccItem;
		
		mContextMenu.removeAllItems();
		
		ccItem = currentSelection();
		if (ccItem == null)
		{
			return false;
		}
		return addContextActionMenuItems(ccItem, mContextMenu);
	}
	

	/**
	 * Builds a fresh menu on each press, so it doesn't disturb mContextMenu. The menu opens at x
	 * 71, on the selected row.
	 */
	final void showContextMenu()
	{
		ContactCacheItem	ccItem;
		
		ccItem = currentSelection();
		if (ccItem == null)
			return;
		
		Menu tempContactMenu = new Menu("");
		
		if (addContextActionMenuItems(ccItem, tempContactMenu))
		{
			int x;
			x = 71;
			
			int y;
			
			// place the menu at the selected row
			y = getTop() + mListTop + 1 + mCurrentSelection * mLineHeight - mFirstVisibleEntry * mLineHeight;
			
			tempContactMenu.setWindow(this);
			tempContactMenu.setPosition(x, y);
			tempContactMenu.enterMenu(true);
		}
	}
	
	
	/**
	 * Event -12 pages down, -10 and -1 move by the wheel count, and -8 moves one row, or to the
	 * end when modifier bit 2 is set. Anything not handled goes to the superclass.
	 */
	public boolean eventWidgetDown(int eventType, Event event)
	{
		boolean consumed;
		
		consumed = false;
		
		switch (eventType)
		{
			case	-12:
			{
				moveSelectionDownByPage();
				
				consumed = true;
				break;
			}

			case	-10:
			case	-1:
			{
				moveSelectionDown(event.getWheelCount());
				
				consumed = true;
				break;
			}
			
			case	-8:
			{
				if ((event.modifiers & 2) != 0)
				{
					advanceToEnd();
				}
				else
				{
					moveSelectionDown(1);
				}
				
				consumed = true;
				break;
			}
			
			case	-6:
			{
				if ((event.modifiers & 2) != 0)
				{
					reverseToStart();
				}
				else
				{
					moveSelectionUp(1);
				}
				
				consumed = true;
				break;
			}
			
		}
		
		if (!consumed)
			consumed = super.eventWidgetDown(eventType, event);
		
		return consumed;
	}
	

	/**
	 * Event -11 pages up and -10 and -1 move up by the wheel count. Event -3 closes the find field
	 * first; in trash it posts the same type-11 event with data -2 that the View "all" item sends,
	 * and otherwise it returns to the launcher. Event -2 posts event 5, the same event Return and
	 * kContextItem_Edit send.
	 */
	public boolean eventWidgetUp(int eventType, Event event)
	{
		boolean consumed;
		
		consumed = false;
		
		switch (eventType)
		{
			case	-11:
			{
				moveSelectionUpByPage();
				
				consumed = true;
				break;
			}
			
			case	-10:
			case	-1:
			{				
				moveSelectionUp(event.getWheelCount());
				
				consumed = true;
				break;
			}
			
			case	-3:
			{
				if (mFindFieldOpen)
				{
					hideMatchField();
				}
				else if (mCategory == -1)
				{	
					sendEventToWindow(new Event(11, 0, -2, null));
				} 
				else
				{
					getApplication().returnToLauncher();
				}
				
				consumed = true;
				break;
			}
			
			case	-2:
			{
				if (mCategory != -1)
				{
					sendEventToWindow(new Event(5));
				}
				
				consumed = true;
				break;
			}
			
		}
		
		if (!consumed)
			consumed = super.eventWidgetUp(eventType, event);
		
		return consumed;
	}

	
	/**
	 * Holding -2 opens the context menu except in trash. The event is consumed in trash too.
	 */
	public boolean eventWidgetHeld(int eventType, Event event)
	{
		boolean consumed;
		
		consumed = false;
		
		if (eventType == -2)
		{
			if (mCategory != -1)
			{
				showContextMenu();
			}
			
			consumed = true;
		}
		else
		{
			consumed = super.eventWidgetHeld(eventType, event);
		}
		
		return consumed;
	}

	
	/**
	 * Moves down and clamps at the last entry. The slot grows until midSlot and then the window
	 * scrolls instead. Example: 8 lines, 30 entries, selection 10 at slot 5, distance 1 gives
	 * selection 11 at slot 5 and a window starting at 6. Near the end, selection 28 gets slot 8 -
	 * 2 = 6, so the window stops at the last entry.
	 */
	void moveSelectionDown(int distance)
	{
		int				itemCount;
		int				newSelection;
		int				slotNumber;
		int				midSlot;
		int				totalVisible;
		
		itemCount = mDisplayList.size();
		if (itemCount == 0)
			return;
		
		totalVisible = mNumDisplayLines;
		
		newSelection = mCurrentSelection + distance;
		if (newSelection >= itemCount)
		{
			newSelection = itemCount - 1;
			Meta.play(1879048202);
		}

		midSlot = totalVisible - (kHotZoneMargin +  1);
		
		slotNumber = mSelectedSlot + distance;
		if (slotNumber > midSlot)
		{
			slotNumber = midSlot;
			if (newSelection + kHotZoneMargin >= itemCount)
			{
				slotNumber = totalVisible - (itemCount - newSelection);
			}
		}
		
		updateSelection(slotNumber, newSelection);
	}
	
	
	/**
	 * Moves up and clamps at 0. The slot stays at kHotZoneMargin or below it only when the
	 * selection is inside the first margin rows; then the slot equals the selection, so the window
	 * starts at 0.
	 */
	void moveSelectionUp(int distance)
	{
		int		itemCount;
		int		newSelection;
		int		slotNumber;
		
		itemCount = mDisplayList.size();
		if (itemCount == 0)
			return;
		
		newSelection = mCurrentSelection - distance;
		if (newSelection < 0)
		{
			newSelection = 0;
			Meta.play(1879048202);
		}

		slotNumber = mSelectedSlot - distance;
		if (slotNumber < kHotZoneMargin)
		{
			slotNumber = kHotZoneMargin;
			if (newSelection < kHotZoneMargin)
			{
				slotNumber = newSelection;
			}
		}
		
		updateSelection(slotNumber, newSelection);
	}
	
	
	/**
	 * upperBound is the first visible index and x starts as the last visible one. If the window
	 * already reaches the end, this jumps to the end. If the selection sits above midSlot, it
	 * moves down to midSlot without scrolling. Otherwise it advances a page: with 8 lines, 30
	 * entries and selection 10 at slot 5, x = 5 + 5 + 8 = 18, and the window becomes 13 to 21.
	 */
	void moveSelectionDownByPage()
	{
		int		itemCount;
		int		x;
		int		upperBound;
		int		midSlot;
		int		totalVisible;
		
		itemCount = mDisplayList.size();
		if (itemCount == 0)
			return;
		
		totalVisible = mNumDisplayLines;
		
		upperBound = mCurrentSelection - mSelectedSlot;
		x = upperBound + totalVisible - 1;
		if (x >= (itemCount - 1))
		{
			if (mCurrentSelection == (itemCount - 1))
				Meta.play(1879048202);
			else
				advanceToEnd();
			return;
		}
		midSlot = totalVisible - (kHotZoneMargin +  1);
		x = upperBound + midSlot;
		if (mSelectedSlot < midSlot)
		{
			updateSelection(midSlot, x);
			return;
		}
		x = x + totalVisible; 
		if (x > (itemCount - 1))
		{
			// Past the end, the selection lands kHotZoneMargin entries before the last one.
			x = 0 + (itemCount - 1 - kHotZoneMargin);
		}
		updateSelection(midSlot, x);
	}
		
		
	/**
	 * If the window is already at the top, this goes to entry 0. If the selection sits below the
	 * margin row, it moves up to that row without scrolling. Otherwise it goes back a page:
	 * selection 15 at slot 2 with 8 lines gives x = 15 - 8 = 7 and a window of 5 to 13. A negative
	 * x becomes kHotZoneMargin, which puts the window at 0.
	 */
	void moveSelectionUpByPage()
	{
		int		itemCount;
		int		x;
		int		totalVisible;
		
		itemCount = mDisplayList.size();
		if (itemCount == 0)
			return;
		
		totalVisible = mNumDisplayLines;
		
		if ((mCurrentSelection - mSelectedSlot) <= 0)
		{
			if (mCurrentSelection == 0)
				Meta.play(1879048202);
			else
				updateSelection(0, 0);
			return;
		}
		x = mCurrentSelection - mSelectedSlot + kHotZoneMargin;
		if (mSelectedSlot > kHotZoneMargin)
		{
			updateSelection(kHotZoneMargin, x);
			return;
		}
		x = x - totalVisible;	
		if (x < 0)
		{
			x = kHotZoneMargin;
		}
		updateSelection(kHotZoneMargin, x);
	}
		
	
	/**
	 * Puts the last entry on the last row, or on its own index when the whole list fits. An empty
	 * list gives (-1, -1).
	 */
	void advanceToEnd()
	{
		int		itemCount;
		int		newSelection;
		int		slotValue;
		
		itemCount = mDisplayList.size();
		
		newSelection = itemCount - 1;
		
		slotValue = mNumDisplayLines - 1;
		if (newSelection <= slotValue)
		{
			updateSelection(newSelection, newSelection);
		}
		else
		{
			updateSelection(slotValue, newSelection);
		}
	}
	
	
	void reverseToStart()
	{
		updateSelection(0, 0);
	}
	
	
	/**
	 * Codes below 1 are ignored and Return is left for eventKeyUp. Backspace edits and rebuilds
	 * only while the find field is open; otherwise it is swallowed here and acted on in
	 * eventKeyUp. Any other key opens the field and clears the refined lists, so a later
	 * refineDisplayList does a full build.
	 */
	public boolean eventKeyDown(char keyCode, Event event)
	{
		if (keyCode < 1)
			return false;
			
		if (keyCode == '\r') 
		{
			return false;
		}
		
		if (keyCode == '\b')
		{
			if (mFindFieldOpen)
			{
				super.eventKeyDown(keyCode, event);
				buildDisplayList();
				invalidate();
			}
			
			return true;
		}
		
		if (!mFindFieldOpen)
		{
			showMatchField();
			mRefinedList = null; 
			mPossibleRefinedList = null; 
		}
		
		super.eventKeyDown(keyCode, event);
		
		return true;
	}
	
	
	/**
	 * Handled exactly like key down, and always consumed.
	 */
	public boolean eventKeyRepeat(char keyCode, Event event)
	{
		eventKeyDown(keyCode, event);
		
		return true;
	}

	
	/**
	 * Return posts event 5 when something is selected and the view isn't trash. Backspace with the
	 * find field closed posts event 3, the same type the remove menu item uses.
	 */
	public boolean eventKeyUp(char keyCode, Event event)
	{
		if (keyCode == '\r') 
		{
			if (mCurrentSelection < 0)
			{
				return true;
			}

			if (mCategory != -1)
			{
				sendEventToWindow(new Event(5));
			}
		}

		if (keyCode == '\b' && !mFindFieldOpen)
		{
			sendEventToWindow(new Event(3));
		}
	
		return true;
	}


	/**
	 * 'w' starts the object store with 2, and space opens the find field when it is closed. The
	 * keys 'd', 'q' and '.' call Contacts methods directly, and 'c' prints the total contact count
	 * to standard error.
	 */
	public boolean eventShortcut(char keyCode, Event event)
	{
		if (keyCode < 1)
			return false;
			
		if ('w' == keyCode)
		{
			Contacts.mMe.mObjectStore.start(2);
			return true;
		}
		if (' ' == keyCode && !mFindFieldOpen)
		{
			showMatchField();
			mRefinedList = null; 
			mPossibleRefinedList = null; 
			return super.eventShortcut(keyCode, event);
		}
		if ('d' == keyCode)
		{
			Contacts.mMe.HandleDump();
			
			return true;
		}
		if ('q' == keyCode)
		{
			Contacts.mMe.ValidateContacts();
			
			return true;
		}
		if ('c' == keyCode)
		{
			System.err.println("Contact count=" + Contacts.GetTotalContactCount());
			
			return true;
		}
		if ('.' == keyCode)
		{
			Contacts.mMe.FixMyContact();
			
			return true;
		}
		return super.eventShortcut(keyCode, event);
	}
	
	
	/**
	 * Type 21 comes from context items, 22 from the SIM import settings item, and 92 is the
	 * self-posted search step.
	 */
	public boolean receiveEvent(Event event)
	{
		switch (event.type)
		{
			case	21:
			{
				handleContextSelect(event);
				
				return true;
			}
			
            case    22:
            {
				handleImportFromSIM();
				
                return true;
            }
			
			case	92:
			{
				searchMore();
				
				return true;
			}
			
		}

		return super.receiveEvent(event);
	}
	

	// matches one queued contact per call and reposts itself until the queue is empty
	void searchMore()
	{
		ContactCacheItem	ccItem;
		
		// A null queue ends the chain without posting again.
		if (mPossibleRefinedList == null)
		{
			return;
		}
		
		if (mPossibleRefinedList.size() > 0)
		{
			ccItem = (ContactCacheItem)mPossibleRefinedList.elementAt(0); 
			mPossibleRefinedList.removeElementAt(0); 
			
			// Reposts before matching, so the chain continues while items remain. The progress
			// value is the maximum minus what is left.
			sendLowPriorityEvent(new Event(this, 92));
			mSearchProgressBar.setValue(mSearchProgressBar.getMaxValue() - mPossibleRefinedList.size());
			
			if (ccItem.matchAndSetInfoStrings(mFinder, mSearchingFor, false, false, mIsKeyNumeric, mSearchingForString))
			{
				mRefinedList.addElement(ccItem);
				
				// Flags a repaint when the match count lies within a window's worth of the
				// selection. With selection -1 and 8 lines that range is -9 to 7, so each of the
				// first 7 matches sets the flag.
				int minEntry = mCurrentSelection - mNumDisplayLines;
				int maxEntry = mCurrentSelection + mNumDisplayLines;
				
				int size = mRefinedList.size();
				
				if ((size >= minEntry) && (size <= maxEntry))
				{
					mNeedSearchInvalidate = true;
				}
			}
			// Repaints are batched: the bar and any pending revalidation run only when the
			// progress value is a multiple of 50.
			if ((mSearchProgressBar.getValue() % 50) == 0)
			{
				mSearchProgressBar.invalidate();
				if (mNeedSearchInvalidate)
				{
					validateSelectionValues();
				}
				
				mNeedSearchInvalidate = false;
			}
		}
		else
		{
			// The queue is empty: one final validation, then the progress container is hidden. No
			// event is posted here, so the chain stops.
			validateSelectionValues();
			mSearchContainer.hide();
		}
	}

	
    /**
     * Runs only when CheckContactLimit allows it. The slurper is given the remaining room,
     * kLimit_ContactCount minus the current total.
     */
    void handleImportFromSIM()
    {
        ContactSIMSlurper slurper;
        ImportStatusWindow window;
        
		if (Contacts.mMe.CheckContactLimit(this, 22, 105))
		{
            slurper = new ContactSIMSlurper();
            
            window = new ImportStatusWindow(slurper);
            window.init();
            
            slurper.start(window, Contacts.kLimit_ContactCount - Contacts.GetTotalContactCount());
        }
	}


	/**
	 * The Action case sends a "phone:" command to InitiatePhoneCall without its 6-character
	 * prefix, and every other command, including mailto, sms, web and address lookups, to GotoURL.
	 * Remove plays a sound and moves the selected contact to trash.
	 */
	final void handleContextSelect(Event event)
	{
		ContactCacheItem	ccItem;

		switch (event.data)
		{
			case	kContextItem_Action:
			{
				if (event.argument != null && event.argument instanceof String)
				{
					String command = (String) event.argument;
					if (command.startsWith("phone:")) {
						Contacts.InitiatePhoneCall(command.substring(6));
					} else {
						Contacts.GotoURL((String)event.argument);
					}
				}
				break;
			}
			
			case	kContextItem_Edit:
			{
				sendEventToWindow(new Event(5));
				break;
			}
			
			case	kContextItem_Remove:
			{
				ccItem = currentSelection();
				if (ccItem != null)
				{
					Meta.play(1879048283);
					Contacts.mMe.MoveToTrash(ccItem);
				}
				break;
			}
		}
	}
	
	
	/**
	 * Starts in the all-categories view with the find field closed and an empty window.
	 */
	private final void initFields()
	{
		mFirstVisibleEntry = 0;
		mAfterLastVisibleEntry = 0;
		mCategory = -2;	
		mFindFieldOpen = false;
		mNeedSearchInvalidate = false;
	}
 
	
	/**
	 * The order of steps matters: the header and mLineHeight must exist before recalcDisplayArea
	 * divides by the line height, and mMaxDisplayLines is fixed from the row count at that moment.
	 * setContactList runs before the progress bar exists, so it must not reach the progress code,
	 * which it does only with non-empty find text.
	 */
	public ContactBrowser(Vector contacts)
	{
		super();
		
		Font	font;
		
		initFields();
		
		setTitle(Contacts.GetAppString(3));
		setIcon(Contacts.mIcon_Small);
		
		mFinder = new DataFinder(Contacts.mMe.mContactsDB, new DataRecord(13));

		buildMatchView();	

		mViewMenu = new Menu("View");
		mSettingsMenu = new Menu("Settings");
		mContextMenu = new Menu("Contact");
		font = Font.findBoldSystemFont();
		mLineHeight = font.getAscent() + font.getDescent() + 1;
	    
	    GroupBox contactViewGroup = new GroupBox();
		contactViewGroup.setHasBorder(false);

		contactViewGroup.setSize(getWidth(), getHeight());
		this.addChild(contactViewGroup);
		mContactViewGroup = contactViewGroup;
	    mContactViewGroup.show();
	    
		recalcDisplayArea();

		mFirstVisibleEntry = 0;
		mAfterLastVisibleEntry = mNumDisplayLines;
		
		mMaxDisplayLines = mNumDisplayLines;
		mContactViewList = new Vector(mMaxDisplayLines);
		ContactView previousContactView = null;
		int		x;
		
		ContactView contactView;
		for (x = 0; x < mMaxDisplayLines; x++)
		{
			contactView = new ContactView(null, getWidth());
			mContactViewList.addElement(contactView);
			
			if (previousContactView != null)
			{
				Layout.positionBelow(contactView, previousContactView, 1);
			}
			
			contactViewGroup.addChild(contactView);
			contactView.show();
			
			previousContactView = contactView;
		}
		
	    setContactList(contacts);

	    mSearchContainer = new RoundRectContainer();
		mSearchContainer.setFillColor(mStyle.getFrameColor(true));
		mSearchContainer.setFrameColor(mStyle.getFrameColor(true));
		mSearchContainer.setTransparent(true);
		mSearchContainer.setArc(7, 9);
		mSearchContainer.setWidth(getWidth());
	    addChild(mSearchContainer);
	    
		mSearchLabel = new StaticText(Contacts.GetAppString(125));
		mSearchLabel.setFont(Font.findBoldOutlineSystemFont());
		mSearchLabel.swapStyleColors(6, 7);
		mSearchLabel.setTransparent(true);
		mSearchLabel.setLeft(6);
		mSearchContainer.addChild(mSearchLabel);
		
		mSearchProgressBar = new ProgressBar();
		mSearchProgressBar.setLeft(mSearchLabel.getRight() + 3);
		mSearchProgressBar.setWidth(mSearchContainer.getWidth() - mSearchProgressBar.getLeft() - 3);
		mSearchProgressBar.setTop(1);
		mSearchContainer.addChild(mSearchProgressBar);
		// The container is just tall enough for the bar and is pinned to the bottom of the window;
		// the label is then centered vertically in it.
		mSearchContainer.setHeight(mSearchProgressBar.getBottom() + 1);
		mSearchContainer.setBottom(getHeight());
		mSearchLabel.setTop((mSearchContainer.getHeight() - mSearchLabel.getHeight()) / 2);
		mSearchLabel.show();
		mSearchProgressBar.show();

		adjustActionMenuState();
	}
	 
}
