package apps.calendar;

import danger.internal.Date;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.Screen;
import danger.ui.ScrollView;
import danger.ui.View;

/**
 * One way of showing the events, filling the calendar window's content. The calendar views give
 * their scroll origin as the content's offset, 0 or below: (0, -y) shows content line y at the
 * top. The content is as tall as the lowest child.
 */
public abstract class EventView extends ScrollView
{
	int mCategory;

	public EventView()
	{
		super(0, 0, Screen.getWidth(), Screen.getHeight() - Screen.getTitleBarHeight());
		setHasScrollbar(false);
	}

	// The category shown, 0 for all.
	public int Category() { return mCategory; }

	public void Category(int category)
	{
		mCategory = category;
		EventChanged(null);
	}

	public void EventChanged(EventRecord e) {}

	public void EventDiscarded(EventRecord e) { EventChanged(e); }

	public boolean EventIsMoving() { return false; }

	public void EventMoveStart() {}

	public Date GetSelectedDate() { return new Date(); }

	public EventRecord GetSelectedEvent() { return null; }

	public String GetTitle() { return Calendar.GetAppString(5); }

	public void GoNext() { pageDown(); }

	public void GoPrevious() { pageUp(); }

	public void GotoDate(Date date) {}

	public boolean IsSelectionVisible() { return GetSelectedEvent() != null; }

	// Called every minute or so; the view shows the time anew.
	public void PeriodicUpdate() { invalidate(); }

	public void SelectFirstVisibleEvent() {}

	// A view with nothing to list says so: the app's strings, one a line, centred from the top.
	final void DrawMessage(Pen p, int[] strings)
	{
		Font f = Font.findSystemFont();
		p.setFont(f);
		p.setColor(mStyle.getTextColor(false));
		int y = 4 + f.getAscent();
		for (int i = 0; i < strings.length; i++)
		{
			String s = Calendar.GetAppString(strings[i]);
			p.drawText((getWidth() - f.getWidth(s)) / 2, y, s);
			y += f.getAscent() + f.getDescent() + 2;
		}
	}

	public boolean reverseFocusOrScroll(int n) { return advanceFocusOrScroll(-n); }

	public View getFirstFocusableChild()
	{
		for (int i = 0; i < childCount(); i++)
		{
			if (getChildAt(i).isFocusable())
				return getChildAt(i);
		}
		return null;
	}

	public View getLastFocusableChild()
	{
		for (int i = childCount() - 1; i >= 0; i--)
		{
			if (getChildAt(i).isFocusable())
				return getChildAt(i);
		}
		return null;
	}

	// origins as the calendar views give them

	public void setOrigin(int x, int y) { setOrigin(-y); }

	public void getOrigin(Point p)
	{
		super.getOrigin(p);
		p.v = -p.v;
	}

	public void offsetOrigin(int dy) { setOrigin(getOriginY() - dy); }

	public void addChild(View v)
	{
		super.addChild(v);
		FitContent();
	}

	public void reflowChildren(View child, int delta)
	{
		super.reflowChildren(child, delta);
		FitContent();
	}

	// The content reaches down to the lowest child.
	final void FitContent()
	{
		int bottom = 0;
		for (int i = 0; i < childCount(); i++)
			bottom = Math.max(bottom, getChildAt(i).getTop() + getChildAt(i).getHeight());
		setActualSize(getWidth(), bottom);
	}
}
