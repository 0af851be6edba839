package apps.calendar;

import danger.ui.Bitmap;
import danger.ui.Font;
import danger.util.StringUtils;

/** An all-day event as a banner over a day: its icon, title and, for several days, the dates. */
public class EventBannerCell
{
	EventRecord mEvent;
	Bitmap mIcon;
	String mTitle;
	int mTitleWidth;
	String mDateString;

	EventBannerCell(EventRecord event)
	{
		mEvent = event;
		mIcon = event.Icon() > 0 ? Calendar.GetIcon(event.Icon() - 1) : Calendar.mIcon_Small;
		mDateString = "";
		if (event.mDuration > 86400)
		{
			danger.internal.Date end = event.EndDate();
			end.addSeconds(-1);
			mDateString = event.StartDate().getShortDateString() + " - " + end.getShortDateString();
		}
	}

	// Fits the title and the dates into width pixels, drawn from x 19 with the dates 4 after.
	void Layout(int width, Font font)
	{
		int dateWidth = mDateString.length() > 0 ? font.getWidth(mDateString) + 4 : 0;
		mTitle = StringUtils.makeDisplayString(mEvent.Title(), Math.max(0, width - 19 - dateWidth), font);
		mTitleWidth = font.getWidth(mTitle);
	}
}
