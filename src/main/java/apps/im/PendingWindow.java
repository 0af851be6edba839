package apps.im;

import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;

import java.util.Vector;

/**
 * Not a window but the pending-messages mark that the buddy list and the chats draw at their top
 * right (25 pixels wide): the new-message icon and how many buddies wait to be read.
 */
public class PendingWindow
{
	PendingWindow(IM app)
	{
	}

	/** Draws the mark at (x, y) when a buddy has messages waiting. */
	void Paint(Pen pen, int x, int y)
	{
		int n = BuddyNodes();
		if (n == 0)
			return;

		Bitmap icon = IM.mStatusIcons[IM.kIdx_Icon_NewMessage];
		pen.drawBitmap(x, y, icon);
		Font f = Font.findSystemFont();
		pen.setFont(f);
		pen.setColor(0);
		pen.drawText(x + icon.getWidth() + 1, y + f.getAscent(), String.valueOf(n));
	}

	/** The buddy's count of waiting messages changed. */
	static void Update(BuddyRecord buddy)
	{
		synchronized (sPending)
		{
			sPending.removeElement(buddy);
			if (buddy.PendingMessages() > 0)
				sPending.addElement(buddy);
		}
	}

	/** The number of buddies with messages waiting. */
	static int BuddyNodes()
	{
		return sPending.size();
	}

	private static final Vector sPending = new Vector();
}
