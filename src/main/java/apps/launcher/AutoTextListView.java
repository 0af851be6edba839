package apps.launcher;

import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;

/**
 * The rule list of the auto-text screen (child 5 of screen 107). Each row's event argument is an
 * AutoTextRule; the row shows its key in the left half and the replacement in the right half.
 */
public class AutoTextListView extends ListView implements LauncherResources
{
	public void drawListItem(Pen pen, MenuItem item, Rect rect, boolean selected)
	{
		AutoTextRule rule = (AutoTextRule)item.getEvent().argument;
		int baseline = rect.top + mFont.getAscent();
		int half = (rect.right - rect.left) / 2;

		pen.setColor(mStyle.getLabelColor(isEnabled(), selected));
		pen.drawText(rect.left + 4, baseline, rule.replaced);
		pen.drawText(rect.left + half, baseline, rule.replaceWith);
	}

	public AutoTextListView() {}
}
