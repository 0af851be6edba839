package apps.im;

import danger.app.AppResources;
import danger.app.ResourceIDs;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

/**
 * Draws the preview screen. The preview screen is the always-present part
 * of the application that you can see in the quick-view.
 */
public class PreviewScreen implements AppResources, ResourceIDs, IMResources
{
	/** Application object */
	static private IM mApp;

	/**
	 * Up to 8 chats use the layout with left margin 6. More chats switch the logo and use left
	 * margin 32, with text starting higher.
	 */
	static final int kNarrowLogoThreshold	= 8;
	static final int kNarrowLogoMarginLeft	= 32;
	static final int kWideLogoMarginLeft	= 6;
	static final int kBannerPosHigh			= 5;
	static final int kBannerPosLow			= 22;
	static final int kBannerMarginLeft		= 7;
	static final int kOnlineBuddiesHigh		= 5;
	static final int kOnlineBuddiesLow		= 30;
	static final int kMarginSmall			= 1;
	static final int kMarginMedium			= 2;
	static final int kMarginLarge			= 3;

	/**
	 * Paint the preview screen, which depending on what is going on may be
	 * anywhere from blank to full of buddy names.
	 * 
	 * @param view the view to paint into
	 * @param pen a pen that is ready to go
	 */
	public void Paint(View view, Pen pen)
	{
		boolean loggedOn = mApp.LoggedOn();
		Bitmap bannerIcon = mApp.getBitmap(270);

		Rect bounds = view.getBounds();

		Font italicFont = Font.findItalicOutlineSystemFont();
 		Font boldFont = Font.findBoldOutlineSystemFont();
		int numChats = mApp.NumChats();
		int bannerHeight = bannerIcon.getHeight();
		int ascent = boldFont.getAscent();
		int maxWidth = view.getWidth();
		int maxHeight = view.getHeight();
		int statusMaxWidth = mApp.StatusIconMaxWidth();
		int lineHeight = ascent + 1;

		// Fill with background color of view
		pen.setColor(view.getStyle().getBackgroundColor(true, false));
		pen.fillRect(bounds);

		/*	All chats have the message icon to the right of the nickname.
			Account for the size of this icon plus one pixel spacing like
			so: '<nickname> [flag] [icon]'
		*/

		int iconWidth = boldFont.getWidth("\uf007") + 1;

		// Draw banner
		Bitmap logo;
		// A separate logo is used only when logged out with no chats open.
		if (loggedOn == false && numChats == 0) 
			logo = mApp.getBitmap(-1006);
		else {
			if (numChats <= kNarrowLogoThreshold)
				logo = mApp.getBitmap(4);
			else
				logo = mApp.getBitmap(5);
		}

		pen.drawBitmap(0, 0, logo);

		// Position the first line of text
		if (numChats <= kNarrowLogoThreshold) {
			bounds.left = kWideLogoMarginLeft;

			if (loggedOn)
				bounds.bottom = kOnlineBuddiesLow;
			else
				bounds.bottom = kBannerPosLow + bannerHeight + ascent + 1;
		} else {
			bounds.left = kNarrowLogoMarginLeft;

			if (loggedOn)
				bounds.bottom = kOnlineBuddiesHigh + lineHeight;
			else
				bounds.bottom = kBannerPosHigh + bannerHeight + ascent + kMarginMedium;
		}

		bounds.right -= kMarginMedium;

		// Top of the first text line
		bounds.top = bounds.bottom - ascent;

		/*	Reduce the width available for names by the size of the status icon
  		 	that will appear in front of the name, the size of the message icon
  		 	and the width of one digit
		*/
		int nameMaxWidth = bounds.right - bounds.left - statusMaxWidth - iconWidth -
			       boldFont.charWidth((int) '0');

		pen.setColor(view.getStyle().getColor(49));
		pen.setTextOutlineColor(view.getStyle().getColor(50));
		pen.setFont(boldFont);
		
		// Show number of current buddies online. Only show if there will be
		// room for the names of the buddies.
		if (loggedOn && (numChats < 10)) {
			String userStr = null;
			int buddiesOnline = mApp.NumBuddiesOnline();
			int x = bounds.left;
			int y = bounds.bottom;
			
			if (buddiesOnline == 0)
				userStr = mApp.getString(272);
			else if (buddiesOnline == 1)
				userStr = StringFormat.fromRsrc(254,
				                                String.valueOf(buddiesOnline));
			else
				userStr = StringFormat.fromRsrc(255,
				                                String.valueOf(buddiesOnline));

			// Right-aligned, so the initial x is overwritten.
			x = maxWidth - boldFont.getWidth(userStr);
			
			// With no chats, the count is drawn below the banner height.
			if (numChats == 0)
				y += bannerHeight;
			
			pen.drawText(x, y + kMarginMedium, userStr);
			
			// Move down one line
			bounds.translate(0, lineHeight + 3);
		}
		
		// Reads slots 0 to 9 of IM.mChats. Empty slots are skipped without using a line.
		for (int i = 0; i < 10; i++) {
			MessengerScreen screen = IM.mChats[i];

			if (screen == null)
				continue;
	
			// Draw name of window
			BuddyRecord chatBuddy = screen.Buddy();
			Bitmap statusIcon = chatBuddy.GetStatusIcon();
			Font curFont;
			String curStr;
		
			if (statusIcon != null)
				pen.drawBitmap(bounds.left + statusMaxWidth - statusIcon.getWidth(),
							   bounds.bottom - statusIcon.getHeight(), statusIcon);	

			// Italicize the name if the buddy is offline but still on the buddy list
			if ((chatBuddy.Status() == -1) &&
				(mApp.FindBuddyRecord(chatBuddy.Name(), false) != null)) {

				curFont = italicFont;
			} else
				curFont = boldFont;

			curStr = chatBuddy.TruncatedNameForPreview();

			// The truncated name is cached on the buddy record and computed only while absent.
			if (curStr == null) {
				curStr = StringUtils.truncate(chatBuddy.DisplayName(), nameMaxWidth, curFont, 2);
				chatBuddy.TruncatedNameForPreview(curStr);
			}
						
			pen.setFont(curFont);
			pen.drawText(bounds.left + statusMaxWidth, bounds.bottom - 1, curStr);

			/*	Draw special icon that visually denotes that we have a chat
 				window open with this buddy.				
			*/
			pen.drawText(bounds.left + statusMaxWidth + nameMaxWidth, bounds.bottom - 1, "\uf007");

			// The shortcut character is drawn right after the message icon and its one pixel gap.
			int iconOffset = bounds.left + statusMaxWidth + nameMaxWidth +
       						 iconWidth;

			pen.setFont(boldFont);
			pen.drawText(iconOffset, bounds.bottom - 1,
						 String.valueOf((char) BuddyRecord.ChatSlotToShortcut(screen.Buddy().ChatSlot())));

			// Move down one line
			bounds.translate(0, lineHeight);
		}

		// Draw sign in or buddy list text
		pen.setFont(boldFont);

		// The banner appears only when logged out or when no chats are open. It moves up only when
		// logged out with more than 8 chats.
		if (loggedOn == false || numChats == 0) {
			int bannerY;
			String bannerText;
		
			if (loggedOn == false && numChats > kNarrowLogoThreshold)
				bannerY = kBannerPosHigh;
			else
				bannerY = kBannerPosLow;

			if (loggedOn == false)
				bannerText = mApp.getString(260);
			else
				bannerText = mApp.getString(269);

			int textWidth = boldFont.getWidth(bannerText);
			// The banner icon sits 7 pixels left of the right-aligned text.
			pen.drawBitmap(maxWidth - textWidth - kBannerMarginLeft, bannerY, bannerIcon);
			pen.drawText(maxWidth - textWidth, bannerY + ascent, bannerText);
		}
		
		pen.setFont(boldFont);

		String nameStr;
		if (loggedOn)
			if (IM.mImAwayStatusWindow == null)
				nameStr = mApp.getString(249);
			else
				nameStr = mApp.getString(251);
		else
			nameStr = mApp.getString(250);

		/*
			Truncate our name based on how much space is required for the '^0'
			when formatting the string for display.
		*/
		 
		int maxMeNameWidth = maxWidth - (boldFont.getWidth(nameStr) - 
						  boldFont.getWidth("^0 "));

		// With no name of our own, an empty string is drawn at the right edge.
		if (IM.mMyName == null)
			nameStr = "";
		else
			nameStr = StringFormat.withFormat(nameStr, StringUtils.truncate(IM.mMyName,
			                                  maxMeNameWidth, boldFont, 2));

		// Draw name
		bounds.left = maxWidth - boldFont.getWidth(nameStr);
		bounds.bottom = maxHeight - boldFont.getDescent();
		// Skipped only when logged out with 10 or more chats.
		if (loggedOn || numChats < 10)
			pen.drawText(bounds.left, bounds.bottom, nameStr);
	}

	/** 
	 * Creates the PreviewScreen.
	 * 
	 * @param app the application object
	 */
	public PreviewScreen(IM app)
	{
		// mApp is static, so every construction replaces the shared reference.
		mApp = app;
	}
}
