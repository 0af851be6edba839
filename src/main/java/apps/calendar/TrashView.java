/*
 * Lists the discarded events from Calendar.GetDiscardedEvents, one item each with its time and
 * date, stacked from the top. Init builds the list and focuses the first item, and paint shows the
 * empty-trash message when there are no items.
 */
package apps.calendar;

import danger.ui.Pen;

import java.util.Vector;

/** The discarded events, each with its date, until the trash is emptied. */
public class TrashView extends EventListView
{
	public void Init()
	{
		UpdateDisplay();
		setFocusedChild(getFirstChild());
	}

	protected void UpdateDisplay()
	{
		// The selection is read before removeAllChildren, so Select can restore it once the list
		// is rebuilt.
		EventRecord selected = GetSelectedEvent();
		Vector trash = Calendar.GetDiscardedEvents();
		removeAllChildren();
		int top = 0;
		for (int i = 0; i < trash.size(); i++)
		{
			EventListItem item = new EventListItem((EventRecord) trash.elementAt(i),
				EventListItem.kFlag_ShowTime | EventListItem.kFlag_ShowDate);
			item.setPosition(0, top);
			addChild(item);
			item.show();
			top += item.getHeight();
		}
		FitContent();
		if (selected != null)
			Select(selected);
		invalidate();
	}

	public String GetTitle()
	{
		return Calendar.GetAppString(148);
	}

	public void paint(Pen p)
	{
		super.paint(p);
		if (getFirstChild() == null)
			DrawMessage(p, new int[] { Resources.kStr_TrashEmptyMessage });
	}
}
