/*
 * Offers e-mail completions for what has been typed. It scans the contact list given at
 * construction and loads each entry into one reused ContactRecord. Matching addresses go into the
 * menu.
 */
package apps.contacts;

import danger.ui.ListSelectMenu;
import danger.ui.MenuItem;
import danger.util.TextFinder;
import danger.util.VectorUtils;

import java.util.Vector;

/**
 * Completes e-mail addresses from the contacts themselves: the addresses that start with what was
 * typed, each once, in order.
 */
public class ContactEmailFinder implements TextFinder
{
	Vector mContacts;

	public void search(ListSelectMenu menu, String q)
	{
		Vector found = new Vector();
		// An empty query empties the menu rather than listing every address.
		if (q.length() > 0)
		{
			ContactRecord r = new ContactRecord();
			for (int i = 0; i < mContacts.size(); i++)
			{
				ContactCacheItem item = (ContactCacheItem)mContacts.elementAt(i);
				// Skips entries that load as null and contacts in the trash.
				if (Contacts.mMe.GetContact(item, r) == null || r.InTrash())
					continue;
				for (int e = 0; e < r.GetEmailAddressCount(); e++)
				{
					String address = r.mEmailAddresses[e].mAddress;
					if (address.regionMatches(true, 0, q, 0, q.length()))
						VectorUtils.insertUniqueSorted(found, new MenuItem(address));
				}
			}
		}
		menu.updateMenuContents(found);
	}

	public ContactEmailFinder(Vector contacts)
	{
		mContacts = contacts;
	}
}
