package apps.launcher;

import danger.app.Event;
import danger.internal.Date;
import danger.internal.TimeZone;
import danger.system.Hardware;
import danger.system.Settings;
import danger.ui.DatePicker;
import danger.ui.DateTimeEditor;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;

/**
 * The Date & Time module: the date, the time and the time zone. Saving sets the zone, and the
 * device clock through Hardware.setDate when the date or time was edited; Cancel drops both.
 */
class DateTimeWindow extends ModuleWindow
	implements LauncherResources, PreferenceConstants
{
	static final int kEvent_DateChanged = 1;
	static final int kEvent_TimeChanged = 2;
	static final int kEvent_TimeZone = 3;

	static final int kLabelWidth = 70;

	DatePicker mDatePicker;
	DateTimeEditor mTimeEditor;
	/**
	 * The day picked; the time editor keeps its own Date.
	 */
	Date mDate;
	PopupMenu mTimeZoneMenu;

	boolean mDateChanged;
	/**
	 * As at registration, picking a zone given as a GMT offset warns once (alert 199) that it
	 * doesn't follow daylight saving time.
	 */
	boolean mFirstGMTSelection = true;

	public static ModuleWindow createAndShow()
	{
		ModuleWindow win = new DateTimeWindow();
		win.show();
		return win;
	}

	int getPrefsSubMenuItemID()
	{
		return 4;
	}

	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			case kEvent_DateChanged:
				mDate = (Date)e.argument;
				mDateChanged = true;
				return true;

			case kEvent_TimeChanged:
				mDateChanged = true;
				return true;

			case kEvent_TimeZone:
				if (mFirstGMTSelection && ((TimeZone)e.argument).isGMTOffset())
				{
					mFirstGMTSelection = false;
					Launcher.sMe.showAlert(199);
				}
				return true;
		}
		return super.receiveEvent(e);
	}

	boolean save()
	{
		TimeZone zone = (TimeZone)mTimeZoneMenu.getItem(mTimeZoneMenu.getValue()).getEvent().argument;

		if (zone.getID() != TimeZone.getDefault().getID())
			TimeZone.setDefault(zone.getID());

		// The date and time shown are read as a wall-clock time in the chosen zone.
		if (mDateChanged)
		{
			Date time = mTimeEditor.getDate();
			Date now = new Date();

			now.setTimeZone(zone);
			now.set(mDate.getYear(), mDate.getMonth(), mDate.getDay());
			now.setHours(time.getHours());
			now.setMinutes(time.getMinutes());
			now.setSeconds(0);
			Hardware.setDate(now.getUnixTimeGMT());
			mDateChanged = false;
		}
		return true;
	}

	/**
	 * Nothing was applied yet, so there is nothing to undo.
	 */
	boolean revert()
	{
		return true;
	}

	/**
	 * The zones the registration offers, the GMT offsets first outside the US; the current one is
	 * selected.
	 */
	private final void populateTimeZoneMenu()
	{
		int current = TimeZone.getDefault().getID();
		boolean usFirst = Settings.getLocale().toString().endsWith("_US");

		for (int list = 0; list < 2; list++)
		{
			boolean gmt = (list == 0) != usFirst;
			int count = gmt ? TimeZone.getGMTOffsetCount() : TimeZone.getCount();

			if (list == 1)
				mTimeZoneMenu.addDivider();
			for (int i = 0; i < count; i++)
			{
				TimeZone zone = gmt ? TimeZone.getGMTOffsetAt(i) : TimeZone.getTimeZoneAt(i);
				mTimeZoneMenu.addItem(zone.getDisplayName(), kEvent_TimeZone, 0, zone, this);
				if (zone.getID() == current)
					mTimeZoneMenu.setValue(mTimeZoneMenu.itemCount() - 1);
			}
		}
	}

	private final StaticText addLabel(GroupBox box, int stringID)
	{
		StaticText label = new StaticText(Launcher.sMe.getString(stringID));
		label.setFont(Font.findBoldSystemFont());
		label.setWidth(kLabelWidth);
		box.addChild(label);
		label.show();
		return label;
	}

	public DateTimeWindow()
	{
		mDate = new Date();

		setTitle(Launcher.sMe.getString(90));
		setIcon(Launcher.sMe.getBitmap(25));

		GroupBox box = new GroupBox(Launcher.sMe.getString(90));
		box.setPosition(5, 2);
		box.setWidth(getWidth() - 5 - 5);
		box.setAutoResize(true);
		addChild(box);

		StaticText label = addLabel(box, 91);
		label.setPosition(5, 16);
		mDatePicker = new DatePicker(mDate);
		mDatePicker.setEvent(this, kEvent_DateChanged);
		Layout.positionToRight(mDatePicker, label, 2);
		Layout.alignVertical(mDatePicker, label);
		box.addChild(mDatePicker);
		mDatePicker.show();

		// The editors change the Date they are given, so each has its own.
		label = addLabel(box, 92);
		Layout.positionBelow(label, mDatePicker, 5, 6);
		mTimeEditor = new DateTimeEditor();
		mTimeEditor.setEvent(this, kEvent_TimeChanged);
		Layout.positionToRight(mTimeEditor, label, 2);
		Layout.alignVertical(mTimeEditor, label);
		box.addChild(mTimeEditor);
		mTimeEditor.show();

		label = addLabel(box, 93);
		Layout.positionBelow(label, mTimeEditor, 5, 6);
		mTimeZoneMenu = new PopupMenu();
		Layout.positionToRight(mTimeZoneMenu, label, 2);
		Layout.alignVertical(mTimeZoneMenu, label);
		mTimeZoneMenu.setWidth(box.getWidth() - mTimeZoneMenu.getLeft() - 5);
		box.addChild(mTimeZoneMenu);
		populateTimeZoneMenu();
		mTimeZoneMenu.show();
		box.show();

		StaticTextBox note = new StaticTextBox(null);
		note.setHasBorder(false);
		note.setLeft(5);
		Layout.positionBelow(note, box, 5);
		note.setWidth(getWidth() - 5 - 5);
		note.setAutoResize(true);
		note.setText(Launcher.sMe.getString(95));
		addChild(note);
		note.show();

		setFocusedChild(box);
		box.setFocusedChild(mDatePicker);

		setupCancelMenu();
	}
}
