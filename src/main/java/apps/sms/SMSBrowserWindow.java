/*
 * Shows the SMS folders in a folder view with a preview pane for the selected message, and draws
 * the inbox summary for the splash screen. onDecoded finds the child views and registers the
 * window with the folder manager. After that, folder-change events refresh the preview, the
 * subtitle and the splash screen. Action menu commands that act on a message are forwarded to the
 * SMS application together with the current selection. Previewing a message starts a one-second
 * timer, and when it fires the message is marked read.
 */
package apps.sms;

import danger.app.AppResources;
import danger.app.Application;
import danger.app.Event;
import danger.app.Registrar;
import danger.app.Timer;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.ScreenWindow;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.Folder;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

/**
 
	The main window for SMS. This is a browser for all the SMS
	folders.
	
 */
public class SMSBrowserWindow
	extends ScreenWindow
	implements SMSCommands, SMSConstants, AppResources
{
	/**
	 * Child view with ID 1, fetched in onDecoded; almost every method reads it, so none of them
	 * may run before decoding.
	 */
	private SMSMessageFolderView	mFolderView;


	/**
	 * Width of the sender column on the splash screen; the body column starts this many pixels
	 * plus 2 to the right of it.
	 */
	private static final int	kNameColumnWidth	= 65;	// px
	private static final int	kRoundRectRadius	= 3;

	/**
	 * Static bitmaps are loaded when the class initializes, so the current application must
	 * already exist by then; renderSplashScreen uses this one when the inbox has unread messages
	 * and the empty variant otherwise.
	 */
	private static Bitmap	sSplashScreenBackground        = Application.getCurrentApp().getBitmap(-1006);
	private static Bitmap	sSplashScreenBackgroundEmpty   = Application.getCurrentApp().getBitmap(1);

	/**
	 * Top-left of the splash screen header text; the message rows are laid out below it, so a
	 * lower point leaves fewer rows.
	 */
	private Point	mSplashScreenHeaderPoint;
	private boolean	mDrawExtraSplashScreenInfo;

	private static SMSSettings	sSettings = SMSSettings.Instance();
	private static SMSFolderManager	sFolderManager = SMSFolderManager.Instance();

	private StaticTextBox	mPreviewPane;
	private Timer			mMarkReadTimer;

/*	====================================================================================
	Windows stuff
==================================================================================== */

public SMSBrowserWindow()
{
	// The header starts 14 pixels lower for this partner value, which leaves room for the two
	// extra lines drawn in renderSplashScreen.
	if (Registrar.findComponentVersionByName("OS").mPubPartner == 101)
	{
		// this partner gets an extra line of splash screen info
		mSplashScreenHeaderPoint = new Point(3, 46);
		mDrawExtraSplashScreenInfo = true;
	}
	else
	{
		mSplashScreenHeaderPoint = new Point(3, 32);
		mDrawExtraSplashScreenInfo = false;
	}
}

/**
 * Looks up the children before addMessageFolder uses them. Inbox and trash are added to the view,
 * while the sent folder is only given a reference to the view. The inbox starts open.
 */
public void onDecoded()
{
	mFolderView = (SMSMessageFolderView)getDescendantWithID(1);

	mPreviewPane = (StaticTextBox)getDescendantWithID(2);

	// monitor the folder manager
	sFolderManager.addObserver(this);

	addMessageFolder(sFolderManager.getInboxFolder());

	addMessageFolder(sFolderManager.getTrashFolder());
	
	sFolderManager.getSentFolder().setView(mFolderView);
	sFolderManager.getInboxFolder().setOpen(true);

	setFocusedChild(mFolderView);
}

/**
 * Rebuilds the action menu from scratch each time it is shown. Resource 95 is used when a message
 * is selected and 96 otherwise, and the two resources number their empty-trash and sort items
 * differently.
 */
public void adjustActionMenuState()
{
	Menu			actionMenu = getActionMenu();

	actionMenu.removeAllItems();


	int		deleteItemID;
	int		sortOrderMenuID;
	Object	selectedItem = mFolderView.getSelection();

	if (selectedItem instanceof SMSMessageContainer)
	{
		SMSMessageContainer	selectedMessage = (SMSMessageContainer)selectedItem;

		actionMenu.addFromResource(SMS.getInstance().getResources(), 95, this);
		deleteItemID = 9;
		sortOrderMenuID = 7;

		// For a message in the trash, item 6 becomes a restore command with no shortcut.
		if (selectedMessage.isInTrash())
		{
			MenuItem	restoreMenuItem = actionMenu.getItemWithID(6);
			restoreMenuItem.setTitle(SMSResources.GetString(24));
			restoreMenuItem.setEvent(this, kCmd_RetrieveMessage, 0, null);
			restoreMenuItem.setShortcut((char)0);
		}
		else if (selectedMessage.isInSentFolder())
		{
			// For a sent message, item 2 becomes resend on shortcut 'M'; when flag 16 is set, both
			// resend and item 6 are disabled instead.
			MenuItem	resendMenuItem = actionMenu.getItemWithID(2);
			resendMenuItem.setTitle(SMSResources.GetString(20));
			resendMenuItem.setEvent(this, kCmd_ResendMessage, 0, null);
			resendMenuItem.setShortcut('M');

			if (selectedMessage.isFlagSet(16))
			{
				actionMenu.getItemWithID(2).disable();
				actionMenu.getItemWithID(6).disable();
			}
		}

		// special cases for vmail notifications
		if (selectedMessage.isTMobileVoicemailNotification())
		{
			// A voicemail notification loses items 2, 3 and 5, and item 4 is turned into a
			// dial-voicemail command instead of its usual action.
			actionMenu.getItemWithID(2).disable();
			actionMenu.getItemWithID(3).disable();
			actionMenu.getItemWithID(5).disable();

			MenuItem	moveToTrashItem = actionMenu.getItemWithID(4);
			moveToTrashItem.setTitle(SMSResources.GetString(133));
			moveToTrashItem.setEvent(this, kCmd_DialVoicemail, 0, null);
		}
	}
	else
	{
		actionMenu.addFromResource(SMS.getInstance().getResources(), 96, this);
		deleteItemID = 4;
		sortOrderMenuID = 2;
	}

	// disable empty-trash item?
	if (SMSFolderManager.Instance().getTrashFolder().size() < 1)
		actionMenu.getItemWithID(deleteItemID).disable();

	int			sortOrderItem = sSettings.getSortOrder();
	Menu		subMenu = actionMenu.getItemWithID(sortOrderMenuID).getSubMenu();

	// The sort order selects the submenu item to mark: order 0 (SORT_DESCENDING) gives 2 - 1 =
	// item 1, and any other order gives item 2. The current choice is both checked and disabled so
	// it can't be picked again.
	subMenu.getItemWithID(2 - (sortOrderItem == 0 ? 1 : 0)).mark();
	subMenu.getItemWithID(2 - (sortOrderItem == 0 ? 1 : 0)).disable();


	// debug builds get extra menu items
	if (SMSDebug.DEBUG_BUILD)
		debugAddDebugMenuItems(actionMenu);
}

public boolean eventWidgetUp(int widget, Event event)
{
	// Widget -3 sends the user back to the launcher and consumes the event; every other widget
	// goes to the superclass.
	if (widget == -3)
	{
		getApplication().returnToLauncher();
		return true;
	}
	else
	{
		return super.eventWidgetUp(widget, event);
	}
}

public boolean eventShortcut(char shortcutChar, Event event)
{
	if (SMSDebug.DEBUG_BUILD)
		debugHandleDebugShortcutKey(shortcutChar);

	return super.eventShortcut(shortcutChar, event);
}

/**
 * Every case handled here returns true; only unmatched event types fall through to the superclass.
 */
public boolean receiveEvent(Event event)
{
	switch (event.type)
	{
		case kCmd_NewMessage:
			sendEventToWindow(new Event(SMS.getInstance(), event.type, 0, 0, null));
			break;

		case kCmd_ShowSettingsScreen:
			sendEventToWindow(new Event(SMS.getInstance(), event.type, 0, 0, null));
			break;

		case kCmd_ConfirmDiscardTrashContents:
			sendEventToWindow(new Event(SMS.getInstance(), event.type, 0, 0, sFolderManager.getTrashFolder()));
			break;

		case kCmd_ReplyMessage:
		case kCmd_ForwardMessage:
		case kCmd_MoveMessageToTrash:
		case kCmd_AddToContacts:
		case kCmd_RetrieveMessage:
		case kCmd_CallBack:
		case kCmd_ResendMessage:
		// Nothing is sent when the selection is empty or is a folder. Add-to-contacts passes only
		// the phone number, and every other command passes the message container itself.
		case kCmd_DialVoicemail:
			// pass these events onto the containing window along with the selection
			if (selectedMessage() != null)
			{
				if (event.type == kCmd_AddToContacts)
				{
					sendEventToWindow(new Event(SMS.getInstance(), event.type, 0, 0, selectedMessage().getPhoneNumber()));
				}
				else
				{
					// pass the selected message
					sendEventToWindow(new Event(SMS.getInstance(), event.type, 0, 0, selectedMessage()));
				}
			}
			break;

		case kCmd_UpdateMessagePreview:
			updateMessagePreview();
			break;

		case kCmd_MessageRemovedFromFolder:
		case kCmd_MessageAddedToFolder:
		case kCmd_MessageContainerUpdated:
			{
				// event.argument must be a message container. The window observes each container
				// added to a folder and stops observing each container that is removed.
				SMSMessageContainer		container = (SMSMessageContainer)event.argument;
	
				if (event.type == kCmd_MessageAddedToFolder)
				{
					container.addObserver(this);
				}
				else if (event.type == kCmd_MessageRemovedFromFolder)
				{
					container.removeObserver(this);
				}  

				updateMessagePreview();
				updateWindowSubtitle();
				SMS.getInstance().paintSplashScreen();
			}
			break;

		case kCmd_SortNewerAtTop:
			// The setting is stored before resortFolderItems runs, because that method reads the
			// order back from SMSSettings.
			sSettings.setSortOrder(SORT_DESCENDING);
			resortFolderItems();
			break;

		case kCmd_SortNewerAtBottom:
			sSettings.setSortOrder(SORT_ASCENDING);
			resortFolderItems();
			break;

		// The argument is the container that updateMessagePreview passed to the timer. Marking is
		// skipped if the message no longer belongs to a folder.
		case -26:
			// the mark-read timer has fired for the previewed message
			SMSMessageContainer	container = (SMSMessageContainer)event.argument;
			SMSMessageFolder	ownerFolder = container.getFolder();

			if (ownerFolder != null)
				ownerFolder.markMessageRead(container);
			
			mMarkReadTimer = null;
			invalidate();
			break;

		// Matches kDebug_ShowTestSuite, the item that debug builds add to the action menu.
		case 9000:
			SMSTestSuite.Instance().show();
			break;

		default:
			return super.receiveEvent(event);
	}

	return true;
}

/**
	Fill the window with a slightly rounded rect, then paint the children.
 */
public final void paint(Pen pen)
{
	// Fills with style color 28 before painting the children, so the children are drawn on top of
	// the background.
	pen.setColor(mStyle.getColor(28));
	pen.fillRoundRect(getBounds(), kRoundRectRadius, kRoundRectRadius);

	paintChildren(pen);
}

/*	====================================================================================
	Browser methods
==================================================================================== */

public void addMessageFolder(SMSMessageFolder folder)
{
	// The folders are re-sorted after each add, so the order on screen follows
	// sSortOrderComparator and not the order of the calls.
	mFolderView.addFolder(folder);
	mFolderView.sortFolders(SMSMessageFolder.sSortOrderComparator);
}

public void removeMessageFolder(SMSMessageFolder folder)
{
	// Removal is by title, so two folders with the same title can't be told apart.
	mFolderView.removeFolder(folder.getTitle());
}

public SMSMessageContainer selectedMessage()
{
	Object selection = mFolderView.getSelection();

	if (selection == null || (selection instanceof Folder))
		return null;
		
	return (SMSMessageContainer)selection;
}

/**
 * Moves the selection forward by howMuch within the current folder, stopping at the last item.
 * With 5 messages at index 3 and howMuch 4, 7 is not below 5, so index 4 is selected. It returns
 * false when nothing is selected, when a folder is selected, or when the selection is already on
 * the last item.
 */
public boolean advanceSelectedMessage(int howMuch)
{
	Object		currentItem = mFolderView.getSelection();

	if (currentItem == null || (currentItem instanceof Folder))
		return false;

	SMSMessageContainer		selectedMessage = (SMSMessageContainer)currentItem;

	if (mFolderView.getCurrentItemIndex() == selectedMessage.getFolder().size() - 1)
		return false;

	if ((mFolderView.getCurrentItemIndex() + howMuch) < selectedMessage.getFolder().size())
		mFolderView.setSelection(mFolderView.getCurrentFolderIndex(), mFolderView.getCurrentItemIndex() + howMuch);
	else
		mFolderView.setSelection(mFolderView.getCurrentFolderIndex(), selectedMessage.getFolder().size() - 1);

	return true;
}

/**
 * Moves the selection backward by howMuch, stopping at index 0. From index 2 with howMuch 5, the
 * result of -3 is not above 0, so index 0 is selected. It returns false when there is no message
 * selection or when it is already at the top.
 */
public boolean reverseSelectedMessage(int howMuch)
{
	Object		currentItem = mFolderView.getSelection();

	if (currentItem == null || (currentItem instanceof Folder))
		return false;

	if (mFolderView.getCurrentItemIndex() == 0)
		return false;

	if ((mFolderView.getCurrentItemIndex() - howMuch) > 0)
		mFolderView.setSelection(mFolderView.getCurrentFolderIndex(), mFolderView.getCurrentItemIndex() - howMuch);
	else
		mFolderView.setSelection(mFolderView.getCurrentFolderIndex(), 0);

	return true;
}

// End Browser methods


/*	====================================================================================
	Message Preview Pane methods
==================================================================================== */

void updateMessagePreview()
{
	Object selectedItem = mFolderView.getSelection();

	// Anything that isn't a message container, including a folder or no selection, empties the
	// pane.
	if (selectedItem == null || !(selectedItem instanceof SMSMessageContainer))
	{
		mPreviewPane.clear();
	}
	else
	{
		SMSMessageContainer		selectedMessage = (SMSMessageContainer)selectedItem;

		mPreviewPane.setText(selectedMessage.getDisplayBody());
		// Keeps scrolling until scrollDown returns false, so the pane ends up showing the end of
		// the text.
		while (mPreviewPane.scrollDown()) {}

		// Set the timer to mark the item as 'read' if the user has actually 
		// viewed it

		if (mMarkReadTimer != null)
			mMarkReadTimer.stop();

		mMarkReadTimer = new Timer(
					1000,			// delay in ms
					false,			// one-shot timer
					this,
					selectedMessage);
		mMarkReadTimer.start();
	}

	mPreviewPane.invalidate();
}

/**
	Render the splash screen background and message list for the main browser view.
 */
public void renderSplashScreen(View view, Pen pen)
{
	Point			point;
	StringBuffer	buffer;
	String			str;
	int				lineAdvance, nameColumnWidth, contentColumnWidth;
	int				row;
	int				maxRows;
	Font			font1 = Font.findOutlineSystemFont(); // normal font
	Font			font2 = Font.findBoldOutlineSystemFont(); // bold font

	// Row height is font ascent plus descent plus one; with an ascent of 10 and a descent of 3
	// each row is 14 pixels.
	lineAdvance = font1.getAscent() + font1.getDescent() + 1;
	nameColumnWidth = kNameColumnWidth;
	contentColumnWidth = view.getWidth() - nameColumnWidth - 2;

	// The inbox is looked up in the view by its localized title (string 42), so it must already
	// have been added there.
	SMSMessageFolder		inboxFolder = (SMSMessageFolder)mFolderView.getFolder(SMSResources.GetString(42));

	Bitmap			backgroundImage = inboxFolder.getNumUnread() == 0 ?
												sSplashScreenBackgroundEmpty : sSplashScreenBackground;

	pen.drawBitmap(0, 0, backgroundImage);

	point = new Point(mSplashScreenHeaderPoint);

	// Figure out the max number of rows we can draw in the bounds
	maxRows = (view.getHeight() - point.v) / lineAdvance;

	// draw the extra header lines when enabled
	pen.setFont(font2);
	pen.setColor(view.getStyle().getColor(49));
	pen.setTextOutlineColor(view.getStyle().getColor(50));

	if (mDrawExtraSplashScreenInfo)
	{
		pen.drawText(69, 16, SMSResources.GetString(58)
				+ ' ' + SMSResources.GetString(60));
		pen.drawText(108, 29, SMSResources.GetString(59));
	}

	if (inboxFolder.getNumUnread() > 0)
	{
		buffer = new StringBuffer(Integer.toString(inboxFolder.getNumUnread()));
		buffer.append(' ');
		buffer.append(SMSResources.GetString(56));
		str = buffer.toString();
	}
	else
		str = SMSResources.GetString(127);

	pen.drawText(point.h, point.v, str);
	point.translate(0, lineAdvance);

	maxRows -= 2; // padding

	int 	index = 0;
	SMSMessageContainer	item;

	pen.setColor(mStyle.getTextColor(true, false));

	// Loop through the inbox and render each message with flag 2 set into the view,
	// name column first, then the text body.

	for (row = 0; row < maxRows; row++)
	{
		// Skips messages without flag 2 and returns as soon as the index reaches the folder size,
		// so drawing stops when the inbox runs out. A null item ends the skip loop but draws
		// nothing, and that row still counts.
		do
		{
			if (inboxFolder.size() == index)
				return;
			item = inboxFolder.getMessage(index++);
		} while (item != null && !item.isFlagSet(2));

		if (item != null)
		{
			// format the name area
			buffer = new StringBuffer(item.getDisplayName());
			buffer.append(':');
			// The name and the body are each cut to their column width with the font they are
			// drawn in.
			str = StringUtils.makeDisplayString(buffer.toString(), nameColumnWidth, font2);

			pen.setFont(font2);
			pen.drawText(point.h, point.v, str);

			// format body
			str = StringUtils.makeDisplayString(item.getDisplayBody(), contentColumnWidth, font1);

			pen.setFont(font1);
			pen.drawText(point.h + nameColumnWidth + 2, point.v, str);

			point.translate(0, lineAdvance);
		}
	}
}

// End Message Preview Pane Methods


/*	====================================================================================
	Other methods
==================================================================================== */

public void resortFolderItems()
{
	SMSContainerComparator	comparator = new SMSContainerComparator();

	// Any order other than SORT_DESCENDING leaves the comparator in its default direction.
	if (SMSSettings.Instance().getSortOrder() == SORT_DESCENDING)
		comparator.setDescending();

	mFolderView.sortAllFolderItems(comparator);
}


/**
	Update the window subtitle with the % of full the SIM is.
 */
private final void updateWindowSubtitle()
{
 	// Fills resource string 125 with the SIM usage percentage from the folder manager.
 	setSubTitle(StringFormat.fromRsrc(125,
			String.valueOf(sFolderManager.getSimUsageAsPercentage())));
}


private final void debugAddDebugMenuItems(Menu menu)
{
	menu.addDivider();
	// The item posts kDebug_ShowTestSuite back to this window.
	menu.addItem("Debug Test Suite", kDebug_ShowTestSuite, 0, null, this);
}

private final void debugHandleDebugShortcutKey(char shortcutChar)
{
}

// End Other methods
}
