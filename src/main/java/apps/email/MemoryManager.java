/*
 * Keeps the mail store under a byte limit by dropping cached message data. SetStorageLimit records
 * a default limit and calls EnforceStorageLimits until it returns false. Each pass first strips
 * headers from a record that FindFullHeaderToUncache picks; if there is none, it strips the
 * non-header parts of the record that FindMailToUncache picks. Both finders scan every stored
 * record and return the shared static sBest overlay, so a returned record is only valid until the
 * next search.
 */
package apps.email;

import danger.app.DataStore;
import danger.system.Settings;

class MemoryManager implements EmailResources, EmailStrings
{
	public static final void SetStorageLimit(int lim)
	{
		// The loop stops as soon as a pass finds the store under the limit or frees nothing.
		sStorageLimit = lim;

		while (EnforceStorageLimits());
	}

	public static int GetStorageLimit()
	{
		// A stored "mail_memory" setting takes precedence; sStorageLimit is only the default.
		return Settings.getIntValue("mail_memory", sStorageLimit);
	}

	public static final boolean EnforceStorageLimits()
	{
		MailDataRecord	uncache;
		MailSpec		spec;
		MailBody		body;
		int				initAlloc;

		synchronized (sLock)	{
			// Used at the end of the pass: if the total is unchanged, false is returned so callers
			// stop looping instead of spinning.
			initAlloc = DataManager.TotalAllocationSize();

			if (DataManager.TotalAllocationSize() < GetStorageLimit())
				return false;

			uncache = MemoryManager.FindFullHeaderToUncache();

			if (uncache != null)	{
				spec = new MailSpec();
				spec.mIndex = uncache.GetCurrentIndex();
				spec.mFolder = uncache.GetCurrentFolder();

				body = Email.GetInstance().GetFolderView().FindMail(spec);

				if (body == null)
					return false;

				// The body looked up by folder and index must share the record's data array;
				// otherwise the lookup hit a different message and nothing is dropped.
				if (body.mData != uncache.mData)	{
					EmailUtils.Println(0, "MemoryManager: Found the wrong MailBody for " + body.GetCurrentFolder() + ":" + body.GetCurrentIndex());
					return false;
				}

				EmailUtils.Println(1, "MemoryManager: Dropping headers from " + body.GetCurrentFolder() + ':' +
								body.GetCurrentIndex() + " to recover memory");

				body.RemoveHeader();
			}
			else {
				uncache = MemoryManager.FindMailToUncache();

				if (uncache == null)
					return false;

				/*
				 *	Leave messages in the Sent and Drafts folders alone unless
				 *	they carry flag 0x400.
				 */

				if ((uncache.FolderNameCompareIgnoreCase("Sent") == 0 ||
						uncache.FolderNameCompareIgnoreCase("Drafts") == 0) && (uncache.GetFlags() & 0x400) == 0)
					return false;

				spec = new MailSpec();
				spec.mIndex = uncache.GetCurrentIndex();
				spec.mFolder = uncache.GetCurrentFolder();

				MailFolderView mfv = Email.GetInstance().GetFolderView();

				body = mfv.FindMail(spec);

				if (body == null)
					return false;

				EmailUtils.Println(1, "MemoryManager: Dropping " + body.GetCurrentFolder() + ':' +
								body.GetCurrentIndex() + " to recover memory");

				if (body.mData != uncache.mData)	{
					EmailUtils.Println(0, "MemoryManager: Found the wrong MailBody for " + body.GetCurrentFolder() + ":" + body.GetCurrentIndex());
					return false;
				}

				// If no parts could be removed, the pass reports failure rather than retrying the
				// same record forever.
				if (!body.RemoveNonHeaderParts())
					return false;

				/* It's not to be re-fetched anyway */
				body.DontFetch();

				// Forces the folder view to redraw now that this message's content is gone.
				mfv.invalidate();
			}

			/* If we were able to remove anything, then try again, otherwise we can't free anything */
			if (initAlloc == DataManager.TotalAllocationSize())
				return false;
		}

		return true;
	}

	public static final MailDataRecord FindMailToUncache()
	{
		return FindMailToUncache(false);
	}

	public static final MailDataRecord FindFullHeaderToUncache()
	{
		return FindMailToUncache(true);
	}

	static final MailDataRecord FindMailToUncache(boolean fullHeaderOnly)
	{
		boolean			foundOne = false;
		int				bestVal = 0,curVal;
		int				numEntries, entry;
		DataStore		store = DataManager.MailStore();
		int				now = EmailUtils.GetUnixTime();

		synchronized (store)	{
			numEntries = store.getRecordCount();

			for (entry = 0; entry < numEntries; ++entry)	{
				byte[]	data = store.getRecordData(entry);

				sMaybe.Overlay(data);

				// Only records with flag 0x4000 set are candidates; with fullHeaderOnly, 0x40 must
				// also be set and 0x200000 clear.
				if ((sMaybe.GetFlags() & 0x4000) != 0)	{
					if (!fullHeaderOnly || ((sMaybe.GetFlags() & 0x40) != 0 &&
									(sMaybe.GetFlags() & 0x200000) == 0))	{
						if (!foundOne)	{
							foundOne = true;
							sBest.Overlay(data);
							bestVal = MailRecordComparator.GetUncachingAge(sBest,now);
						}
						else	{
							// Keeps the largest uncaching age, so the record with the highest age
							// wins; on equal ages the earlier record is kept.
							if (bestVal < (curVal = MailRecordComparator.GetUncachingAge(sMaybe,now)))	{
								sBest.Overlay(data);
								bestVal = curVal;
							}
						}
					}
				}
			}
		}

		if (foundOne)
			return sBest;

		return null;
	}

	static int ChooseLimit()
	{
		Runtime	r = Runtime.getRuntime();

		// 0x1000000 is 16 MiB: larger heaps get a 6 MiB (0x600000) limit, others 3 MiB (0x300000).
		if (r.totalMemory() > 0x1000000)
			return 0x600000;

		return 0x300000;
	}

	private static int					sStorageLimit = ChooseLimit();
	private static MailDataRecord		sBest = new MailDataRecord();
	private static MailDataRecord		sMaybe = new MailDataRecord();
	private static Object				sLock = new Object();

}
