package apps.calendar;

import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Style;
import danger.util.StringUtils;

/**
 * A timed event in an EventGridView: mTop and mBottom in pixels from the grid's first cell top,
 * mLeft and mRight the share of the cell width it takes, as 16.16 fractions.
 */
public class EventCell
{
	EventRecord mEvent;
	int mTop;
	int mBottom;
	int mLeft;
	int mRight;

	EventCell(EventRecord event)
	{
		mEvent = event;
		mRight = 1 << 16;
	}

	// A framed box with as much of the title as fits; a selected one is dark with light text.
	void Paint(Pen pen, Style style, Rect r, int fillColor, int textColor, boolean selected)
	{
		if (selected)
		{
			fillColor = Calendar.kColor_SelectedEventBox;
			textColor = style.getTextColor(true, true);
		}
		pen.setColor(fillColor);
		pen.fillRect(r);
		pen.setColor(selected ? Calendar.kColor_SelectedEventBoxShadow : Calendar.kColor_EventBoxShadow);
		pen.drawRect(r.left, r.top, r.right, r.bottom);
		Font font = pen.getFont();
		if (r.getHeight() > font.getAscent() && r.getWidth() > 4)
		{
			pen.setColor(textColor);
			pen.drawText(r.left + 2, r.top + font.getAscent() + 1,
				StringUtils.makeDisplayString(mEvent.Title(), r.getWidth() - 4, font));
		}
	}
}
