package apps.contacts;

import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;

/**
 * A list of categories or labels: each row a name and, unless it is -1, a count at the right. The
 * item's event argument is the row's object (an IDString, or null for the fixed rows).
 */
public class CategoryListView extends ListView
{
	public void addItem(String title, int unused, int count, Object arg)
	{
		MenuItem m = addItem(title, null, 0, 0, arg);
		m.setUserData(Integer.valueOf(count));
	}

	public void setItem(int index, String title, int unused, int count, Object arg)
	{
		MenuItem m = getItem(index);
		m.setTitle(title);
		m.setEvent(null, 0, 0, arg);
		m.setUserData(Integer.valueOf(count));
		invalidate();
	}

	public void drawListItem(Pen p, MenuItem item, Rect r, boolean selected)
	{
		super.drawListItem(p, item, r, selected);
		int count = ((Integer)item.getUserData()).intValue();
		if (count != -1)
		{
			String s = String.valueOf(count);
			p.drawText(r.right - 4 - mFont.getWidth(s), r.top + mFont.getAscent(), s);
		}
	}

	public CategoryListView()
	{
	}
}
