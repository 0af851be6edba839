package apps.contacts;

import danger.app.Event;
import danger.app.Listener;
import danger.system.Hardware;

/**
 * Copies the SIM's phone book into Contacts on a thread of its own, up to a number of contacts.
 * The listener hears type 1 (data: percent done) and type 2 when done (data: contacts added, -1
 * when the SIM could not be read).
 */
public class ContactSIMSlurper implements Runnable
{
	Listener mListener;
	int mMaxContacts;
	volatile boolean mStopped;

	void start(Listener statusWindow, int maxContacts)
	{
		mListener = statusWindow;
		mMaxContacts = maxContacts;
		new Thread(this, "ContactSIMSlurper").start();
	}

	void stop()
	{
		mStopped = true;
	}

	public void run()
	{
		String[] entries = Hardware.getPhoneInterface().getPhoneBookData();
		if (entries == null)
		{
			mListener.sendEvent(new Event(2, 0, -1, null));
			return;
		}
		int added = 0;
		int count = entries.length / 2;
		for (int i = 0; i < count && added < mMaxContacts && !mStopped; i++)
		{
			ContactRecord r = new ContactRecord();
			r.mFirstName = entries[2 * i];
			r.AddPhoneNumber(new ContactPhoneRecord(entries[2 * i + 1], Contacts.kStrUnlabeled));
			r.mDeviceLastMod = Hardware.getDate();
			Contacts.mMe.sendEvent(new Event(2, 0, 0, r));
			added++;
			mListener.sendEvent(new Event(1, 0, (i + 1) * 100 / count, null));
		}
		mListener.sendEvent(new Event(2, 0, added, null));
	}
}
