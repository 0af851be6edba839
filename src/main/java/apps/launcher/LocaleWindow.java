/*
 * Shows a window for choosing the device locale, with a live sample of the current date and time
 * in the formats of the selected locale. The constructor builds the layout, fills the popup from
 * the resource database, starts a one-second timer and draws the first sample. Each popup item
 * carries a three-string argument array (locale name, time format, date format), which both
 * updateDisplay and save read from the selected item. Both handled event types end in
 * updateDisplay. Saving a different locale writes it to Settings and reboots the hardware, and
 * hiding the window stops the timer.
 */
package apps.launcher;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.internal.BitmapIDs;
import danger.internal.Date;
import danger.internal.LocaleResources;
import danger.system.Hardware;
import danger.system.Settings;
import danger.system.Strings;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.util.format.DateFormat;

class LocaleWindow extends ModuleWindow
	implements LauncherResources, PreferenceConstants, LocaleResources, BitmapIDs
{
	/**
	 * Event value given to every popup item in populateLocalesMenu; receiveEvent tests ev.type
	 * against the same value 1.
	 */
	private static final int UPDATE_MENU = 1;
	
	public static ModuleWindow createAndShow()
	{
		ModuleWindow window = new LocaleWindow();
		window.show();
		return window;
	}

	PopupMenu mLocales;

	StaticText mSampleTime;
	StaticText mSampleDate;

	Date mDate;
	Timer mRefreshTimer;
	
	int getPrefsSubMenuItemID()
	{
		return 8;
	}
	
	/**
	 * Stopping the timer first ends the once-a-second refresh that the constructor started; the
	 * base hide then tells the Launcher the module is gone.
	 */
	public final void hide()
	{
		mRefreshTimer.stop();
		super.hide();
	}
	
	/**
	 * Both handled types only redraw the samples and consume the event; everything else goes to
	 * ModuleWindow, which handles the save, revert and restore commands.
	 */
	public final boolean receiveEvent(Event ev)
	{
		if (ev.type == 1)
		{
			updateDisplay();
			return true;
		}

		if (ev.type == -26)
		{
			updateDisplay();
			return true;
		}
		
		return super.receiveEvent(ev);
	}
	
	/**
	 * Only a change from the running locale is written, and that path reboots the device. Keeping
	 * the current locale returns true without touching Settings.
	 */
	final boolean save()
	{
		// save the selected locale
		String[] argument = (String[])mLocales.getItem(mLocales.getValue()).getEvent().argument;

		if (!argument[0].equals(Settings.getLocale().toString()))
		{
			Settings.setLocale(argument[0]);
			Hardware.reboot();
		}
		return true;
	}
	
	/**
	 * Resets mDate to now and formats it with the selected item's time format (argument[1]) and
	 * date format (argument[2]), so the samples follow the popup selection rather than the system
	 * locale.
	 */
	private final void updateDisplay()
	{
		String[] argument = (String[])mLocales.getItem(mLocales.getValue()).getEvent().argument;
		mDate.setToday();
		mSampleTime.setText(DateFormat.withFormat(argument[1], mDate));
		mSampleDate.setText(DateFormat.withFormat(argument[2], mDate));		
	}
	
	/**
	 * Items are added in the order returned by the resource database, so item index i matches loop
	 * index i and setValue(i) selects the running locale. If no entry matches, the popup keeps its
	 * default selection.
	 */
	private final void populateLocalesMenu()
	{
		String[] locales = ResourceDatabase.getAvailableLocales();
		String currentLocale = Settings.getLocale().toString();
		
		for (int i=0; i<locales.length; i++)
		{
			String text = Strings.getLocaleString(locales[i], -2000);

			// locale name, time format, date format
			String[] argument = new String[3];
			argument[0] = locales[i];
			argument[1] = Strings.getLocaleString(locales[i], -2045);
			argument[2] = Strings.getLocaleString(locales[i], -2049);
			mLocales.addItem(text, 0, UPDATE_MENU, argument, null);

			if (locales[i].equals(currentLocale))
				mLocales.setValue(i);
		}

		// With a single locale there is nothing to choose, so the popup is disabled.
		if (mLocales.itemCount() == 1)
			mLocales.disable();
	}
	
	/**
	 * The order matters: the popup is filled before the sample labels are laid out below it, and
	 * updateDisplay runs last because it needs both sample texts and a selected item.
	 */
	public LocaleWindow()
	{
		Font boldSystemFont = Font.findBoldSystemFont();
		
		mDate = new Date();

		setTitle(Launcher.sMe.getString(49));
		setIcon(Launcher.sMe.getBitmap(25));

		GroupBox box = new GroupBox(Launcher.sMe.getString(49));

		box.setPosition(2, 2);
		box.setSize(getWidth() - 4, 20);
		box.setAutoResize(true);

		addChild(box);
		box.show();
				
		mLocales = new PopupMenu();

		mLocales.setPosition(2, 13);
		mLocales.setWidth(box.getWidth() - 4);

		// insert the PopupMenu into the box
		box.addChild(mLocales);

		// populate the menu
		mLocales.show();
		populateLocalesMenu();
		
		// sample heading label
		StaticText sampleLabel = new StaticText(Launcher.sMe.getString(51));
		sampleLabel.setFont(boldSystemFont);
		Layout.positionBelow(sampleLabel, mLocales, 4, 2);
		box.addChild(sampleLabel);
		sampleLabel.show();
		
		// sample 'Date' label
		StaticText sampleDateLabel = new StaticText(Launcher.sMe.getString(52));
		sampleDateLabel.setFont(boldSystemFont);
		Layout.positionToRight(sampleDateLabel, sampleLabel, 5);
		Layout.alignTop(sampleDateLabel, sampleLabel);
		box.addChild(sampleDateLabel);
		sampleDateLabel.show();	
		
		mSampleDate = new StaticText();
		Layout.positionToRight(mSampleDate, sampleDateLabel, 5);
		Layout.alignTop(mSampleDate, sampleDateLabel);
		box.addChild(mSampleDate);
		// Measured after positioning, so getLeft is final; the text stretches to the box's right
		// edge minus a 2-pixel margin.
		mSampleDate.setWidth(box.getWidth() - mSampleDate.getLeft() - 2);
		mSampleDate.show();			

		// sample 'Time' label
		StaticText sampleTimeLabel = new StaticText(Launcher.sMe.getString(53));
		sampleTimeLabel.setFont(boldSystemFont);
		Layout.positionBelow(sampleTimeLabel, sampleDateLabel, 2);
		Layout.alignLeft(sampleTimeLabel, sampleDateLabel);
		box.addChild(sampleTimeLabel);
		sampleTimeLabel.show();

		mSampleTime = new StaticText();
		Layout.positionToRight(mSampleTime, sampleTimeLabel, 5);
		Layout.alignTop(mSampleTime, sampleTimeLabel);
		box.addChild(mSampleTime);
		mSampleTime.setWidth(box.getWidth() - mSampleTime.getLeft() - 2);
		mSampleTime.show();
		
		setFocusedChild(box);
		box.setFocusedChild(mLocales);
		

		StaticTextBox status = new StaticTextBox(null);
		status.setHasBorder(false);
		status.setLeft(2);
		Layout.positionBelow(status, box, 2);
		status.setWidth(getWidth() - 4);
		status.setAutoResize(true);
		addChild(status);
		status.setText(Launcher.sMe.getString(54));
		status.show();
		
		StaticTextBox restart = new StaticTextBox(null);
		restart.setHasBorder(false);
		restart.setLeft(2);
		Layout.positionBelow(restart, status, 2);
		restart.setWidth(getWidth() - 4);
		restart.setAutoResize(true);
		restart.setFont(boldSystemFont);
		addChild(restart);
		restart.setText(Launcher.sMe.getString(55));
		restart.show();
		
		// start a timer to refresh the samples every second
		mRefreshTimer = new Timer(1000, true, this);
		mRefreshTimer.start();		
		
		// First fill of the samples, since the timer's first tick is still a second away.
		updateDisplay();
		
		setupMinimalMenu();	
	}
	
}
