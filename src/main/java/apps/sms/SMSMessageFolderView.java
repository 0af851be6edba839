package apps.sms;

import danger.app.Event;
import danger.ui.Bitmap;
import danger.ui.FolderView;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.StringUtils;

/**
 * Folder list that draws folders and SMS messages in fixed columns and turns backspace into delete
 * or empty events. It observes the folder manager and repaints on its notifications.
 */
public class SMSMessageFolderView extends FolderView implements SMSCommands, SMSConstants
{
	static final int kIconIndent = 1;
	static final int kSenderColumnIndent = kIconIndent + 19;
	static final int kBodyColumnIndent = kSenderColumnIndent + 80;
	/**
	 * Worked numbers: icon at 1, sender column at 20, body at 100. The sender text gets 100 - 20 -
	 * 2 = 78 pixels, leaving a 2-pixel gap before the body.
	 */
	static final int kSenderColumnWidth = kBodyColumnIndent - kSenderColumnIndent - 2;
	static final int kSplashFromColumnWidth = 35;
	
	// Cache some stuff
	private static Font sFontDate = Font.findFont("HamiltonCond6");
	private static Bitmap sReplyIcon		= SMSResources.GetBitmap(6);
	private static Bitmap sForwardIcon		= SMSResources.GetBitmap(5);
	private static Bitmap sReceivingIcon		= SMSResources.GetBitmap(63);
	private int mMaxSizeWidth;
	private int mMaxDateWidth;
	
	private SMSFolderManager mFolderManager;

	//
	// Constructor
	//
	public SMSMessageFolderView()
	{
		// Get some fonts
		mFontPlain = Font.findSystemFont();
		mFontBold = Font.findBoldSystemFont();
		
		// Get widths of dates and sizes
		mMaxSizeWidth = sFontDate.getWidth("100%");
		// These reserve a fixed right-hand area for the widest size and date strings, so the body
		// column width is the same on every row.
		mMaxDateWidth = sFontDate.getWidth("12:00p");
		
		// Get ascent of the plain font for text positioning
		mAscent = mFontPlain.getAscent();
		
		// Observe the folder manager
		mFolderManager = SMSFolderManager.Instance();
		// Registering here is what delivers the 4000 and 4001 notifications to receiveEvent.
		mFolderManager.addObserver(this);
	}

	public void onDecoded()
	{
		setHasScrollbar(true);
	}

	/**
	 * Backspace on a message or on any folder is consumed here and never reaches the default menu
	 * handling. Every other key goes to FolderView.
	 */
	public boolean eventKeyUp(char theChar, Event theEvent)
	{
		// If this is a backspace key and the selected item is a message container...
		if (theChar == '\b')
		{
			Object selection = getSelection();
			if (selection instanceof SMSMessageContainer)
			{
				SMSMessageContainer container = (SMSMessageContainer) selection;
				if (container.isInTrash())
					sendEvent(new Event(SMS.getInstance(), 30, 0, 0, container));
				else
					sendEvent(new Event(SMS.getInstance(), 4, 0, 0, container));

				// ..and don't do the default menu stuff
				return true;
			}

			else if (selection instanceof SMSMessageFolder)
			{
				SMSMessageFolder messageFolder = (SMSMessageFolder) selection;
				// An empty folder still returns true below, so backspace on it does nothing.
				if (messageFolder.size() > 0)
				{
					// If the Alt or Wand key modifier is down...
					boolean altDown = (theEvent.modifiers & 2) > 0;

					//...or the selected folder is the SIM folder...
					boolean simFolderSelected = (messageFolder.getFolderID() == 5002);

					//...then only this event will clear the messages from the folder
					int selectedFolderEventID = 	(simFolderSelected ? 40 :
													(altDown ? 7 :
													46));

					//...blow away all messages in this folder
					sendEvent(new Event(SMS.getInstance(), selectedFolderEventID, 0, 0, messageFolder));
				}

				// ..and don't do the default menu stuff
				return true;
			}
		}

		// Otherwise, allow folder view to process key as usual
		return super.eventKeyUp(theChar, theEvent);
	}

	/**
	 * Both folder-manager notifications only trigger a repaint. Every other event type goes to
	 * FolderView.
	 */
	public boolean receiveEvent(Event event)
	{
		boolean eventHandled = true;

		switch (event.type)
		{
			// New message arrived
			case 4000:
			// Folder contents changed
			case 4001:
				invalidate();
				break;
			default:
				eventHandled = super.receiveEvent(event);
				break;
		}

		return eventHandled;
	}

	//
	// Don't draw anything for a zero-sized list
	//
	public void drawBackground(Pen pen, Rect bounds, boolean top, boolean bottom)
	{
		int itemCount = getVisibleItemCount();
		
		// The box is sized to the visible rows, capped at mNumDisplayLines, plus 4: three rows of
		// 14 pixels give 46. bounds is changed in place, so the caller's Rect is altered.
		if (!mHasBorder)
			return;

		// Draw empty folderview
		if (itemCount == 0)
			return;

		// Draw box for fewer items than number of display lines
		if (itemCount < mNumDisplayLines) 
			bounds.bottom = bounds.top + itemCount * mLineHeight + 4;
		else
			bounds.bottom = bounds.top + mNumDisplayLines * mLineHeight + 4;

		if (top)
			bounds.top -= 4;

		if (bottom)
			bounds.bottom += 4;

		pen.setColor(mStyle.getColor(28));
		pen.fillRoundRect(bounds, 3, 3);
		// Fill in the style colour, inset by 2, then fill with 0xFFFFFF, which leaves a 2-pixel
		// rounded frame.
		bounds.inset(2, 2);
		pen.setColor(16777215);
		pen.fillRoundRect(bounds, 3, 3);
	}


	public void drawFolderLine(Pen pen, Object item, Rect bounds, boolean selected)
	{
		SMSMessageFolder folder = (SMSMessageFolder) item;
		int folderSize = folder.size();
		int numUnread = folder.getNumUnread();
		// With sizes shown the title gets unread/total, e.g. "(2/5)", and an empty folder gets
		// resource string 46 instead. Otherwise only an unread count above zero is appended.
		boolean showSize = (SMSSettings.Instance().getShowMessageSize() == 1);
		String title = folder.getTitle();
		
		if (showSize)
		{
			title += " (";
			StringBuffer titleBuf = new StringBuffer(title);
			if (folderSize > 0)
				titleBuf.append(numUnread).append('/').append(folderSize);
			else
				titleBuf.append(SMSResources.GetString(46));
			titleBuf.append(')');
			title = titleBuf.toString();
		}
		else // Only show unread messages
		if (numUnread > 0)
			title += " (" + numUnread + ')';

		// draw icon centered vertically in bounds
		Bitmap fIcon = folder.isOpen() ? folder.getOpenIcon() : folder.getClosedIcon();
		// Vertical centring: top 10, bottom 26 and an icon 12 high give (10 + 26 - 12) / 2 = 12.
		pen.drawBitmap(bounds.left + kIconIndent, (bounds.top + bounds.bottom - fIcon.getHeight()) / 2, fIcon);

		pen.setFont(numUnread > 0 ? mFontBold : mFontPlain);
		pen.drawText(bounds.left + 20, bounds.top + mAscent, title);
		
	}


	//
	// Draw an item in the SMS message list
	//
	public void drawItemLine(Pen pen, Object item, Rect bounds, boolean selected)
	{
		// Any exception while drawing a row is logged and swallowed, so one bad container leaves
		// only that row partly drawn.
		try
		{
			int dateWidthOffset;
			SMSMessageContainer messageContainer = (SMSMessageContainer) item;
			// At most one status icon is drawn: reply takes precedence over forward, and forward
			// over incomplete. Italic marks a message still missing parts.
			boolean showSize = (SMSSettings.Instance().getShowMessageSize() == 1);
	
			// Message was a reply so draw reply icon
			if (messageContainer.isFlagSet(32))
				pen.drawBitmap(bounds.left + kIconIndent, bounds.top + 3, sReplyIcon, selected);
				
			// Message was forwarded so draw the forward icon
			else if (messageContainer.isFlagSet(64))
				pen.drawBitmap(bounds.left + kIconIndent, bounds.top + 2, sForwardIcon, selected);
			
			// Message is receiving so draw the receiving icon
			else if (!messageContainer.hasAllMessageParts())
				pen.drawBitmap(bounds.left + kIconIndent, bounds.top + 2, sReceivingIcon, selected);
			
			// Set the font to show message state (flag 2 marks an unread message)
			Font textFont =	!messageContainer.isFlagSet(2) && !messageContainer.hasAllMessageParts() ?
							Font.findItalicSystemFont() :
							(messageContainer.isFlagSet(2) && !messageContainer.hasAllMessageParts() ?
							Font.findBoldItalicSystemFont() :
							(messageContainer.isFlagSet(2) ? Font.findBoldSystemFont() : mFontPlain));
	
			// Draw sender name or number
			String str = StringUtils.makeDisplayString(messageContainer.getDisplayName(), kSenderColumnWidth, textFont);
			pen.setFont(textFont);
			pen.drawText(bounds.left + kSenderColumnIndent, bounds.top + mAscent, str);
			
			// Draw message size
			dateWidthOffset = bounds.right; // where to draw date from right edge of view
			if (showSize)
			{
				// Share of SIM slots used, truncated: 3 slots of 20 give 15%. A SIM size of 0
				// throws ArithmeticException, which the catch below logs.
				int slotSize = 100 * messageContainer.getSimSlots().length / mFolderManager.getSimSize();
				str = new StringBuffer().append(slotSize).append('%').toString();
				pen.setFont(sFontDate);
				pen.drawText(bounds.right - sFontDate.getWidth(str), bounds.top + mAscent, str);
				// When the size is shown, the date is right-aligned against the reserved size area
				// instead of the view edge.
				dateWidthOffset = bounds.right - mMaxSizeWidth;
			}
	
			// Draw date
			str = messageContainer.getDateString();
			pen.setFont(sFontDate);
			pen.drawText(dateWidthOffset - 2 - sFontDate.getWidth(str), bounds.top + mAscent, str);
			
			// Draw message body
			int bodyWidth = dateWidthOffset - 2 - mMaxDateWidth - 2 - kBodyColumnIndent;
			str = StringUtils.makeDisplayString(messageContainer.getDisplayBody(), bodyWidth, textFont);
			pen.setFont(textFont);
			pen.drawText(bounds.left + kBodyColumnIndent, bounds.top + mAscent, str);
		}
		
		catch (Exception e)
		{
			SMSDebug.Print(1,"SMSMessageFolderView.DrawItemLine() caught exception = " + e);
			SMSDebug.Print(1,"*** SHOW MORGAN ***");
			SMSDebug.PrintStackTrace(e);
		}
	}


	// Post an event so the window view can learn of a selected item
	public void selectItem(Object item)
	{
		// The window only learns of the item through event 5. Nothing else happens here.
		sendEventToWindow(new Event(5, 0, 0, item));
	}

	// Detect selection changes 
	public void setSelection(int selection, int track)
	{
		// FolderView updates the selection first, so the window already sees the new one when
		// event 16 arrives.
		super.setSelection(selection, track);
		sendEventToWindow(new Event(getWindow(), 16));
	}
	
	/**
	 * Public entry points onto FolderView's recordSelection and restoreSelection.
	 */
	public void recordSelectionHack()
	{
		recordSelection();	
	}
	
	public void restoreSelectionHack()
	{
		restoreSelection();	
	}
	
} // end SMSMessageFolderView
