/*
 * Edits the browser's saved settings. Init finds the home URL field, search engine menu, ring tone
 * picker and image download checkbox by child ID, connects three buttons to Browser events, then
 * fills the widgets from Pref. LoadFromPref and SaveToPref mirror each other, so a ring tone ID of
 * 0 saved when nothing is picked reads back as no ring tone. The widget fields are assigned in
 * Init, so it must run before any other method.
 */
package apps.browser;

import danger.app.Event;
import danger.audio.RingToneObject;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.PopupMenu;
import danger.ui.RingTonePicker;
import danger.ui.ScrollView;
import danger.ui.TextField;

public class SettingsView extends ScrollView implements Resources
{
	/**
	 * Static, so these three widgets are shared by all instances and refer to those of the most
	 * recently initialised view.
	 */
	static TextField mHomeField;
	static PopupMenu mSearchMenu;
	static CheckBox mDownloadImageCheckbox;
	RingTonePicker mRingTonePicker;

	void Init()
	{
		Browser mMe = Browser.mMe;

		mHomeField = (TextField) getDescendantWithID(3);
		mSearchMenu = (PopupMenu) getDescendantWithID(5);
		mRingTonePicker = (RingTonePicker) getDescendantWithID(7);
		mDownloadImageCheckbox = (CheckBox) getDescendantWithID(9);

		((Button) getDescendantWithID(11)).setEvent(mMe, 27);
		((Button) getDescendantWithID(12)).setEvent(mMe, 26);
		((Button) getDescendantWithID(13)).setEvent(mMe, 28);

		LoadFromPref();
	}

	public boolean receiveEvent(Event evt)
	{
		switch (evt.type)
		{
			// Copies the URL of the page now showing into the home field, or clears the field when
			// there is no current URL.
			case 33:
			{
				String url = Browser.mMe.GetCurrentURL();
				if (url != null)
				{
					mHomeField.setText(url);
				}
				else
				{
					mHomeField.setText("");
				}
				invalidate();
			}
				return true;
		}
		return super.receiveEvent(evt);
	}

	void LoadFromPref()
	{
		String str = Pref.GetHomeURL();
		String engine = Pref.GetSearchEngine();
		int num = BrowserInfo.GetNumSearchEngines();

		if (str != null)
		{
			mHomeField.setText(str);
		}

		// The menu is rebuilt from scratch on each load, so calling this again does not duplicate
		// entries.
		mSearchMenu.removeAllItems();
		if (num != 0)
		{
			mSearchMenu.enable();
			for (int i = 0; i < num; i++)
			{
				str = BrowserInfo.GetSearchEngineDisplayName(i);
				String eng = BrowserInfo.GetSearchEngine(i);
				mSearchMenu.addItem(str);
				// If the saved engine matches no entry, setValue is never called and the menu
				// keeps its default selection.
				if (eng.equals(engine))
				{
					mSearchMenu.setValue(i);
				}
			}
		}
		else
		{
			// With no engines available, a single placeholder entry is shown and the menu is
			// disabled.
			mSearchMenu.addItem(Browser.mMe.getString(5));
			mSearchMenu.disable();
		}

		mDownloadImageCheckbox.setValue((Pref.DownloadImage()) ? 1 : 0);

		RingToneObject ringtone = null;

		int id = Pref.GetRingToneID();
		// An ID of 0 means no ring tone, so the picker is given null.
		if (id != 0)
		{
			ringtone = new RingToneObject(id, Pref.GetRingToneFilter());
		}
		mRingTonePicker.setRingTone(ringtone);
	}

	void SaveToPref()
	{
		Pref.SetHomeURL(mHomeField.toString());
		Pref.SetSearchEngine(BrowserInfo.GetSearchEngine(mSearchMenu.getValue()));
		
		
		boolean val = (mDownloadImageCheckbox.getValue() != 0) ? true : false;
		Pref.DownloadImage(val);

		RingToneObject ringtone = mRingTonePicker.getRingTone();

		int id = 0;
		int flag = 0;

		// With no ring tone picked, ID and flags stay 0, which LoadFromPref treats as none.
		if (ringtone != null)
		{
			id = ringtone.getID();
			flag = ringtone.getFilterFlags();
		}
		Pref.SetRingToneID(id);
		Pref.SetRingToneFilter(flag);
	}

	void Exit()
	{
		mRingTonePicker.stopPreview();
	}
}
