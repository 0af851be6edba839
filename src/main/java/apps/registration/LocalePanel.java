/*
 * Lets the user pick the device locale. The popup lists every available locale, each item carrying
 * its locale code as event argument; choosing an item posts kUpdateMenu back here, which refreshes
 * the welcome and warning texts in the chosen locale. Next either saves a new locale and reboots
 * or moves to state 1 when the choice is unchanged.
 */
package apps.registration;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.system.Hardware;
import danger.system.Settings;
import danger.system.Strings;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.StaticTextBox;

public class LocalePanel extends RegistrationPanel
		implements SystemStrings
{
	public void onDecoded()
	{
		mWelcomeText = (StaticTextBox) getChildWithID(3);
		mChangeLocaleWarningText = (StaticTextBox) getChildWithID(5);
		mLocalesMenu = (PopupMenu) getChildWithID(4);
		
		// Must run before updateDisplay, which reads the selected item's argument.
		populateLocalesMenu();

		updateDisplay();

		setFocusedChild(mLocalesMenu);
	}

	public void restore()
	{
		setFocusedChild(mLocalesMenu);
	}

	public boolean receiveEvent(Event e)
	{
		if (e.type == kUpdateMenu)
		{
			updateDisplay();
			return true;
		}
		return super.receiveEvent(e);
	}

	public void showNextPanel()
	{
		String oldLocale;
		String newLocale;
		MenuItem item;

		item = mLocalesMenu.getItem(mLocalesMenu.getValue());

		newLocale = (String) item.getEvent().argument;

		oldLocale = Settings.getLocale().toString();

		// Only a real change reboots; reselecting the current locale just advances.
		if (!newLocale.equals(oldLocale))
		{
			Settings.setLocale(newLocale);

			Hardware.reboot();
		}
		else
			setState(1);
	}
	
	private final void populateLocalesMenu()
	{
		String[] locales = ResourceDatabase.getAvailableLocales();
		String currentLocale = Settings.getLocale().toString();

		for (int i = 0; i != locales.length; i++)
		{
			String localeName = Strings.getLocaleString(locales[i], -2000);

			// The item's event has type kUpdateMenu, target this panel and the locale code as
			// argument; showNextPanel and updateDisplay read that argument back.
			mLocalesMenu.addItem(localeName, i, kUpdateMenu, locales[i], this);
			
			if (locales[i].equals(currentLocale))
				mLocalesMenu.setValue(i);
		}
	}
	
	private final void updateDisplay()
	{
		MenuItem item;
		String newLocale;

		item = mLocalesMenu.getItem(mLocalesMenu.getValue());

		newLocale = (String) item.getEvent().argument;

		Application app = getWindow().getApplication();

		// Texts come from the selected locale, not the running one, so the user sees the language
		// before committing to it.
		final String welcomeText = app.getLocaleString(newLocale, 66);
		mWelcomeText.setText(welcomeText);
		
		final String changeWarningText = app.getLocaleString(newLocale, 92);
		mChangeLocaleWarningText.setText(changeWarningText);
	}
	
	private PopupMenu 		mLocalesMenu;
	private StaticTextBox 	mWelcomeText;
	private StaticTextBox 	mChangeLocaleWarningText;
	private static final int kUpdateMenu = 1;
}
