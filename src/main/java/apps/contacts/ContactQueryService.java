/*
 * Answers contact queries that other programs send over IPC to the "Contacts" provider. Register
 * starts a dispatcher thread whose events reach receiveEvent, and HandleMessage turns the
 * request's "type", query fields and extra fields into bitmasks before calling Query,
 * MiniPhoneBook, Goto, HandleNewEntry or HandleVCard. Query walks the cached contact list, loads
 * each contact's raw data from the shared contacts store into one reused DataRecord, and tries the
 * name, display string, company, email and phone matchers in that order, keeping the first hit per
 * contact. Each matcher puts the matched data and "matched-field" into a new IPCMessage, then
 * FillInResult adds the other requested fields. Replies are written into the incoming request
 * message itself under "results" and related keys.
 */
package apps.contacts;

import danger.app.DataFinder;
import danger.app.DataRecord;
import danger.app.DataStore;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.internal.PhoneNumberFormatter;
import danger.internal.PhoneUtils;
import danger.io.obex.VEntityField;
import danger.io.obex.VEntityParser;
import danger.io.obex.VTokenizer;
import danger.system.Hardware;
import danger.util.ByteArray;
import danger.util.DEBUG;
import danger.util.StringSearcher;
import danger.util.StringUtils;

import java.util.Vector;

public class ContactQueryService extends Listener
{
	/**
	 * Field bits are OR-ed into one int: FieldStringToBit maps request field names to these bits,
	 * and the same masks select both what to search and what to return.
	 */
	static final int kFieldEmail = 1;
	static final int kFieldPhone = 2;
	static final int kFieldName = 4;
	static final int kFieldPhoneLabel = 8;
	static final int kFieldPhoneRing = 16;
	static final int kFieldSMSRing = 32;
	static final int kFieldCompany = 64;
	static final int kFieldDisplayString = 128;
	static final int kFieldIcon = 256;
	static final int kFieldFirstName = 512;
	static final int kFieldLastName = 1024;
	static final int kFieldNickName = 2048;
	static final int kFieldMiddleName = 4096;
	
	/**
	 * The low two bits (kNameFormatMask) choose first-name-first or last-name-first order, where 0
	 * means "follow the app's sort type"; kNameFormatUseNickname is an independent flag OR-ed on
	 * top.
	 */
	static final int kNameFormatFirst = 1;
	static final int kNameFormatLast = 2;
	static final int kNameFormatMask = 3;
	static final int kNameFormatUseNickname = 4;

	/**
	 * The same value is passed to Registrar.registerProvider and checked in receiveEvent, so only
	 * events carrying it are treated as queries.
	 */
	static final int kContactQueryWhat = 1;

	/**
	 * Holds the single registered instance; it stays null until Register succeeds and is reset to
	 * null when provider registration fails.
	 */
	static ContactQueryService sRegistered = null;

	/**
	 * Creates the dispatcher, makes the new service its default listener and starts the dispatcher
	 * thread before registering, so the listener is ready when the first query arrives. Calling
	 * this again after success does nothing, while calling it after a failed registration builds a
	 * new dispatcher and service and tries again.
	 */
	static void Register()
	{
		if (sRegistered == null) {
			Dispatcher	dispatcher = new Dispatcher();

			sRegistered = new ContactQueryService(dispatcher);
		
			dispatcher.setDefaultListener(sRegistered);
			
			(new Thread(dispatcher, "ContactQueryService")).start();
		
			if (!Registrar.registerProvider("Contacts",
					sRegistered, kContactQueryWhat))
				sRegistered = null;
		}
	}

	private final String	NullToEmpty(String s)
	{
		if (s == null)
			return "";
		return s;
	}
	
	/**
	 * Returns a cached display string, or builds one from the nickname. The nickname replaces the
	 * first name only when the flag is set, entry.mNameDisplayField is 0, the cached first-order
	 * string is not empty and the record has a nickname. For example, nick "Bob" and last "Smith"
	 * give "Bob Smith" in first order and "Smith, Bob" in last order, while an empty last name
	 * gives just "Bob".
	 */
	private final String GetFormattedName(DataRecord record,
			ContactCacheItem entry, int format)
	{
		if ((format & kNameFormatUseNickname) != 0
				&& entry.mNameDisplayField == 0
				&& entry.mDisplayFirstString.length() > 0) {
			String	nick = record.getString(1, 3);
			if (nick.length() > 0) {
				String	last_name = record.getString(1, 1);
				if (last_name.length() == 0) {
					return nick;
				} else if ((format & kNameFormatMask) == 0) {
					if (Contacts.mMe.mSortType == 0) {
						return new StringBuffer()
								.append(nick)
								.append(' ')
								.append(last_name)
								.toString();
					} else {
						return new StringBuffer()
								.append(last_name)
								.append(", ")
								.append(nick)
								.toString();
					}
				} else if ((format & kNameFormatMask)
						== kNameFormatFirst) {
					return new StringBuffer()
							.append(nick)
							.append(' ')
							.append(last_name)
							.toString();
				} else {
					return new StringBuffer()
							.append(last_name)
							.append(", ")
							.append(nick)
							.toString();
				}
			}
		}

		// Any mask value other than 0 and kNameFormatFirst, including 3, falls through to the
		// last-name-first string.
		if ((format & kNameFormatMask) == 0) {
			if (Contacts.mMe.mSortType == 0) {
				return entry.mDisplayFirstString;
			} else {
				return entry.mDisplayLastString;
			}
		} else if ((format & kNameFormatMask)
				== kNameFormatFirst) {
			return entry.mDisplayFirstString;
		} else {
			return entry.mDisplayLastString;
		}
	}
	
	// Record layout: table 1 holds first (0), last (1), middle (2), nickname (3)
	// and company (4); emails are counted in 2 and stored in 3 (two columns each);
	// phones are counted in 8 and stored in 9 as number and label pairs.
	private final void FillInResult(ContactCacheItem entry,
			DataRecord record, IPCMessage result, int fields, int nameFormat)
	{
		// An exception stops the filling partway, and the result keeps whatever items were added
		// before it.
		try {
			if ((fields & kFieldEmail) != 0) {
				int count = record.countColumns(2);
				if (count > 0) {
					String	[] emails = new String[count];
			
					for (int e = 0; e < count; e++) {
						emails[e] = record.getString(3, e * 2);
					}
			
					result.addItem("emails", emails);
				}
			}
	
			// Phone labels are produced only inside this block, so kFieldPhoneLabel without
			// kFieldPhone adds nothing here.
			if ((fields & kFieldPhone) != 0) {
				int count = record.countColumns(8);
				if (count > 0) {
					String	[] phones = new String[count];
					String	[] labels = new String[count];
			
					for (int p = 0; p < count; p++) {
						phones[p] = record.getString(9, p * 2);
						labels[p] = record.getString(9, p * 2 + 1);
						// Labels equal to Contacts.kStrUnlabeled are sent as empty strings, so
						// callers never see that stored text.
						if (labels[p].equals(Contacts.kStrUnlabeled))
							labels[p] = "";
					}
			
					result.addItem("phones", phones);
					if ((fields & kFieldPhoneLabel) != 0) {
						result.addItem("phone-labels", labels);
					}
				}
			}
	
			if ((fields & kFieldName) != 0) {
				result.addItem("name", GetFormattedName(record, entry, nameFormat));
			}
		
			if ((fields & kFieldFirstName) != 0) {
				result.addItem("firstname",
						record.getString(1, 0));
			}
	
			if ((fields & kFieldMiddleName) != 0) {
				result.addItem("middlename",
						record.getString(1, 2));
			}
	
			if ((fields & kFieldLastName) != 0) {
				result.addItem("lastname",
						record.getString(1, 1));
			}
	
			if ((fields & kFieldNickName) != 0) {
				result.addItem("nickname",
						record.getString(1, 3));
			}
	
			if ((fields & kFieldCompany) != 0) {
				result.addItem("company",
						record.getString(1, 4));
			}
		
			// The display string follows the app-wide sort type rather than nameFormat, and a null
			// cache value is sent as "".
			if ((fields & kFieldDisplayString) != 0) {
				String	display =
						(Contacts.mMe.mSortType == 0)	?
						entry.mDisplayFirstString : entry.mDisplayLastString;
	
				if (display == null)
					display = "";
	
				result.addItem("displaystring", display);
			}

			if ((fields & kFieldIcon) != 0) {
				// The stored icon value is offset by one, so 0 or less means no icon and a stored
				// 3 is reported as icon 2.
				int	iconId = record.getInt(0, 3);
				if (iconId > 0) {
					result.addItem("icon", iconId - 1);
				}
			}
		} catch (Exception _e) {
			// Malformed record; the remaining fields are skipped.
			DEBUG.p("ContactQueryService.FillInResult() caught an exception!");
		}
	}

	/**
	 * Tests every stored email column against the uppercased query bytes with the finder's
	 * findString in the given query mode, and collects only the addresses that match. It returns
	 * null when the contact has no emails or none match.
	 */
	private final IPCMessage GetEmailResult(ContactCacheItem entry,
			DataFinder finder, DataRecord record, byte[] query,
			int fields, int queryType, int nameFormat)
	{
		Vector		matches = null;

		IPCMessage	result = null;

		int	n_emails = record.countColumns(2);

		if (n_emails == 0)
			return null;

		for (int e = 0; e < n_emails; e++) {
			if (record.findString(finder, query,
					3, e * 2,
					queryType)) {
				if (matches == null)
					matches = new Vector();

				matches.addElement(record.getString(3, e * 2));
			}
		}
		
		if (matches != null) {
			result = new IPCMessage();

			String[] emails = new String[matches.size()];
		
			// Copies by the same index in both containers, so the matches keep the order in which
			// they were stored.
			for (int e = emails.length - 1; e >= 0; e--) {
				emails[e] = (String)matches.elementAt(e);
			}
			
			result.addItem("emails", emails);
			result.addItem("matched-field", "email");

			FillInResult(entry, record, result, fields & ~kFieldEmail, nameFormat);
		}

		return result;
	}

	private final boolean ComparePhoneNumbers(String compare, String phone,
			int queryType)
	{
		String	filtered = PhoneUtils.filterStringForDial(compare);
			
		switch (queryType & 0xff) {
			case 1:
				if (-1 != filtered.indexOf(phone))
					return true;
				break;

			case 2:
				if (filtered.startsWith(phone))
					return true;
				break;

			default:
				if (PhoneUtils.compareStrippedPhoneNumbers(filtered, phone))
					return true;
		}
		
		return false;
	}

	/**
	 * Expects phone to be already passed through filterStringForDial by Query, and stops at the
	 * first stored number whose filtered form matches. The reply holds only that one number, its
	 * label and its ring settings, all looked up by the same found_phone index.
	 */
	private final IPCMessage GetPhoneResult(ContactCacheItem entry,
			DataFinder finder, DataRecord record, String phone,
			int fields, int queryType, int nameFormat)
	{
		int	n_phones = record.countColumns(8);
		
		if (n_phones == 0)
			return null;

		int		found_phone = 0;
		String	raw_phone = null;
		
		// The low byte selects the mode. "partial" (32769) gives 1, a substring test; "startswith"
		// (32770) gives 2, a prefix test; "full" (32768) gives 0 and falls to the default,
		// compareStrippedPhoneNumbers.
		switch (queryType & 0xff) {
			case 1:
				for (found_phone = 0; found_phone < n_phones; found_phone++) {
					raw_phone = record.getString(9, found_phone * 2);
			
					String compare = PhoneUtils.filterStringForDial(raw_phone);
				
					if (-1 != compare.indexOf(phone))
						break;
				}
				break;

			case 2:
				for (found_phone = 0; found_phone < n_phones; found_phone++) {
					raw_phone = record.getString(9, found_phone * 2);
			
					String compare = PhoneUtils.filterStringForDial(raw_phone);
				
					if (compare.startsWith(phone))
						break;
				}
				break;

			default:
				for (found_phone = 0; found_phone < n_phones; found_phone++) {
					raw_phone = record.getString(9, found_phone * 2);
			
					String compare = PhoneUtils.filterStringForDial(raw_phone);
				
					if (PhoneUtils.compareStrippedPhoneNumbers(compare, phone))
						break;
				}
				break;
		}

		// A loop that runs to the end without a break leaves found_phone equal to n_phones, which
		// means no number matched.
		if (found_phone == n_phones || raw_phone == null)
			return null;

		IPCMessage	result = new IPCMessage();

		String[] phones = new String[1];

		phones[0] = raw_phone;

		result.addItem("phones", phones);
		result.addItem("matched-field", "phone");

		if ((fields & kFieldPhoneLabel) != 0) {
			String	[] labels = new String[1];

			labels[0] = record.getString(9, found_phone * 2 + 1);
			if (labels[0].equals(Contacts.kStrUnlabeled)) {
				labels[0] = "";
			}

			result.addItem("phone-labels", labels);
		}
		
		// Per-phone ring settings live in table 10, four columns per phone.
		if ((fields & kFieldPhoneRing) != 0) {
			int	ring_id = record.getInt(10, found_phone * 4);
			
			int	ring_filter = record.getInt(10, found_phone * 4 + 1);
			
			result.addItem("phone-ring-id", ring_id);
			result.addItem("phone-ring-filter", ring_filter);
		}
		
		if ((fields & kFieldSMSRing) != 0) {
			int	ring_id = record.getInt(10, found_phone * 4 + 2);
			
			int	ring_filter = record.getInt(10, found_phone * 4 + 3);
			
			result.addItem("sms-ring-id", ring_id);
			result.addItem("sms-ring-filter", ring_filter);
		}

		FillInResult(entry, record, result, fields & ~kFieldPhone, nameFormat);
		
		return result;
	}

	/**
	 * Used by Goto: it compares each stored number, unfiltered, against the already filtered
	 * target with comparePhoneNumbers and stops at the first hit.
	 */
	private final boolean ContainsPhoneNumber(DataRecord record, String target)
	{
		int	n_phones = record.countColumns(8);

		for (int p = 0; p < n_phones; p++) {
			if (PhoneUtils.comparePhoneNumbers(
					record.getString(9, p * 2),
					target))
				return true;
		}

		return false;
	}

	/**
	 * Searches only the company column of table 1, and on a hit returns that company together with
	 * the other requested fields.
	 */
	private final IPCMessage GetCompanyResult(ContactCacheItem entry,
			DataFinder finder, DataRecord record, byte[] query, int fields,
			int queryType, int nameFormat)
	{
		IPCMessage	result = null;

		if (record.findString(finder, query, 1, 4, queryType)) {
			result = new IPCMessage();

			result.addItem("company",
					record.getString(1, 4));
			result.addItem("matched-field", "company");

			FillInResult(entry, record, result, fields & ~kFieldCompany, nameFormat);
		}

		return result;
	}

	/**
	 * Works on the original-case query through the StringSearcher rather than the uppercased
	 * bytes, and matches against the cached display string for the current sort type.
	 */
	private final IPCMessage GetDisplayStringResult(
			ContactCacheItem entry, DataFinder finder, DataRecord record,
			String query, StringSearcher searcher, int fields,
			int queryType, int nameFormat)
	{
	    IPCMessage result = null;
	
	    String	display = (Contacts.mMe.mSortType == 0) ?
				    		entry.mDisplayFirstString
				    		: entry.mDisplayLastString;

	    boolean	match = false;
	    // Mode 2 requires the match at offset 0, and an empty query matches every contact. Mode 1
	    // accepts any position. Mode 0 needs the whole string equal, ignoring case. Any other low
	    // byte, such as 3 for "allrecords", never matches here.
	    switch (queryType & 0xff) {
	    	case 2:
	    		match = (StringUtils.isEmpty(query) ||
	    			(display != null && 0 == searcher.searchIn(display)));
	    		break;

		case 1:
			match = (display != null && -1 != searcher.searchIn(display));
			break;

		case 0:
			match = (display != null && query.equalsIgnoreCase(display));
			break;
	    }
	    
	    if (match) {
		result = new IPCMessage();
			
		result.addItem("displaystring",
				display == null ? "" : display);
		result.addItem("matched-field", "displaystring");

		FillInResult(entry, record, result, fields & ~kFieldDisplayString, nameFormat);
	    }
	    
	    return result;
	}

	/**
	 * Tries the first name, last name and nickname columns in turn, and the first hit yields the
	 * formatted name. When none hit, the fallback below is taken.
	 */
	private final IPCMessage GetNameResult(ContactCacheItem entry,
			DataFinder finder, DataRecord record, byte[] query,
			int fields, int queryType, int nameFormat)
	{
		String	name = null;

	    if (record.findString(finder, query,
	    	1, 0, queryType))
			name = GetFormattedName(record, entry, nameFormat);

	    else if (record.findString(finder, query,
	    	1, 1, queryType))
			name = GetFormattedName(record, entry, nameFormat);

		else if (record.findString(finder, query,
			1, 3, queryType))
			name = GetFormattedName(record, entry, nameFormat);

		// A query longer than the first name may span several name parts,
		// so fall back to matching it against the full display string.
		else if (query.length > record.getStringLength(1, 0)) {
			boolean	match = false;
			// This switch tests the full queryType instead of its low byte: 32768 ("full") needs
			// an equal string, 32769 ("partial") a substring, and anything else, including 32770
			// ("startswith"), a prefix. For example, the query "JOHN SM" (7 bytes) against the
			// first name "John" (4) reaches this point and matches the display string "John Smith"
			// as a prefix.
			switch (queryType) {
				default:
					match = ByteArray.startsWithIgnoreCase(
							entry.mDisplayFirstString.getBytes(), 0,
							entry.mDisplayFirstString.length(), query);
					break;

				case 32768:
					match = (StringUtils.compareToIgnoreCase(query, 0,
					    query.length, entry.mDisplayFirstString) == 0);
					break;

				case 32769:
					match = ByteArray.containsIgnoreCase(
							entry.mDisplayFirstString.getBytes(), 0,
							entry.mDisplayFirstString.length(), query);
					break;
			}
			
			if (match)
				name = GetFormattedName(record, entry, nameFormat);
		}

		if (name == null) {
			return null;
		}
	
		IPCMessage	result = new IPCMessage();
		
		result.addItem("name", name);
		result.addItem("matched-field", "name");

		FillInResult(entry, record, result, fields & ~kFieldName, nameFormat);
		
		return result;
	}

	/**
	 * Runs one search over the contact cache and always adds a "results" array to response, even
	 * an empty one. Each contact adds at most one result because every hit continues to the next
	 * contact. An exception ends the scan, but the results collected so far are still returned.
	 */
	private final void Query( int queryType, int queryFields, int fields,
		String query, IPCMessage response, int nameFormat, int maxResults)
	{
		DataStore	store = Contacts.mMe.mContactsDB;
		// A single DataRecord is reused for every contact by swapping its mData, and the finder is
		// bound to that record, so each search sees the contact currently loaded.
		DataRecord	record = new DataRecord(13);
		DataFinder	finder = new DataFinder(store, record);

		byte[]	qChars = null;
		// Byte matchers get the query uppercased, and a null query leaves qChars null.
		if (query != null)
			qChars = query.toUpperCase().getBytes();

		StringSearcher	searcher = new StringSearcher(false);
		
		String	phoneQuery = null;

		Vector	list;
		// A query on the phone field alone that asks for ring settings scans mFastLookupList.
		// Every other query scans mContacts.
		if (queryFields == kFieldPhone && (fields & (kFieldPhoneRing|kFieldSMSRing)) != 0) {
			list = Contacts.mMe.mFastLookupList;		
		} else {
			list = Contacts.mMe.mContacts;
		}

		if ((queryFields & kFieldPhone) != 0)
			phoneQuery = PhoneUtils.filterStringForDial(query);
		
		searcher.setSearchString(query);

		Vector	results = new Vector();

		try {
		    int	nEntries = list.size();
		    // maxResults of 0 or less means no limit; for example, 5 stops the loop right after
		    // the fifth result is added.
		    for (int i = 0; i < nEntries
		    		&& (maxResults <= 0 || results.size() < maxResults); i++) {
				ContactCacheItem	entry = (ContactCacheItem)list
						.elementAt(i);
		
				record.mData =
						store.getRecordData(entry.mIndex);
		
				IPCMessage	result;
			
				if ((queryFields & kFieldName) != 0) {
					result = GetNameResult(entry, finder, record,
							qChars, fields, queryType, nameFormat);
					if (result != null) {
						results.addElement(result);
						continue;
					}
				}

				if ((queryFields & kFieldDisplayString) != 0) {
					result = GetDisplayStringResult(entry, finder, record,
							query, searcher, fields, queryType, nameFormat);
					if (result != null) {
						results.addElement(result);
						continue;
					}
				}
			
				if ((queryFields & kFieldCompany) != 0) {
					result = GetCompanyResult(entry, finder, record,
							qChars, fields, queryType, nameFormat);
					if (result != null) {
						results.addElement(result);
						continue;
					}
				}
			
				if ((queryFields & kFieldEmail) != 0) {
					result = GetEmailResult(entry, finder, record,
							qChars, fields, queryType, nameFormat);
					if (result != null) {
						results.addElement(result);
						continue;
					}
				}
			
				if ((queryFields & kFieldPhone) != 0) {
					result = GetPhoneResult(entry, finder, record,
						phoneQuery, fields, queryType, nameFormat);
					if (result != null) {
						results.addElement(result);
						continue;
					}
				}
			
				// "allrecords" query: return every contact
				if (queryFields == 0
						&& (queryType & 0xff) == 3) {
					result = new IPCMessage();
					FillInResult(entry, record, result, fields, nameFormat);
					results.addElement(result);
					continue;
				}
		    }
		} catch (Exception _e) {
			System.err.println(new StringBuffer().append("ContactQueryService caught exception: ").append(_e).toString());
		}

		if (results.size() > 0) {
			IPCMessage resultsArray[] = new IPCMessage[results.size()];
			
			for (int r = 0; r < resultsArray.length; r++) {
				resultsArray[r] = (IPCMessage)results.elementAt(r);
			}
			
			response.addItem("results", resultsArray);
		} else {
			response.addItem("results", new IPCMessage[0]);
		}
	}

	/**
	 * Builds a compact phone book with one slot per phone number. All first, last, nickname and
	 * phone text is appended to one string, and parallel arrays hold start and end offsets into
	 * it. A first pass loads and caches each record's data and counts its phones to size the
	 * arrays, and a second pass fills them.
	 */
	private final void MiniPhoneBook(IPCMessage response)
	{
		Vector		cache = Contacts.mMe.mContacts;

		DataStore	store = Contacts.mMe.mContactsDB;

		DataRecord	record = new DataRecord(13);

		StringBuffer	results = new StringBuffer();
		
		int	sortType = Contacts.mMe.mSortType;
		
		String	labels[] = null;
		String	displays[] = null;
		int firstNameStart[] = null;
		int firstNameEnd[] = null;
		int lastNameStart[] = null;
		int lastNameEnd[] = null;
		int nickStart[] = null;
		int nickEnd[] = null;
		int phoneStart[] = null;
		int phoneEnd[] = null;

		try {
		    int	nEntries = cache.size();

		    // Keeps each record's data from the first pass so that the second pass does not read
		    // the store again.
		    byte[][]	dataArray = new byte[nEntries][];
		    int[]	phoneCounts = new int[nEntries];

		    int		n_total_phones = 0;
		    
		    for (int i = 0; i < nEntries; i++) {
				ContactCacheItem	entry = (ContactCacheItem)cache
						.elementAt(i);

				byte[]	data = store.getRecordData(entry.mIndex);
				dataArray[i] = data;
				record.mData = data;
				
				int n_phones = phoneCounts[i] =
						record.countColumns(8);
				if (n_phones > 0)
					n_total_phones += n_phones;
			}		
			
			labels = new String[n_total_phones];
			displays = new String[n_total_phones];
			firstNameStart = new int[n_total_phones];
			firstNameEnd = new int[n_total_phones];
			lastNameStart = new int[n_total_phones];
			lastNameEnd = new int[n_total_phones];
			nickStart = new int[n_total_phones];
			nickEnd = new int[n_total_phones];
			phoneStart = new int[n_total_phones];
			phoneEnd = new int[n_total_phones];

			int	o = 0;
		    for (int i = 0; i < nEntries; i++) {
				record.mData = dataArray[i];
			
				int	n_phones = phoneCounts[i];

				if (n_phones > 0) {
					String	first = record.getString(1, 0);
					String	last = record.getString(1, 1);
					String	nick = record.getString(1, 3);
			
					int	first_start = results.length();
					results.append(first);
					int	first_end = results.length();
					int	last_start = first_end;
					results.append(last);
					int	last_end = results.length();
					int	nick_start = last_end;
					results.append(nick);
					int	nick_end = results.length();

					ContactCacheItem	entry = (ContactCacheItem)cache
									.elementAt(i);

					String display = (sortType == 0)
					    ? entry.mDisplayFirstString : entry.mDisplayLastString;
	
					if (display == null)
						display = "";
	
					// Only a contact's first phone slot carries the display string and name
					// offsets; its later slots get a null display and -1 offsets. For example,
					// "Ann", "Lee", "" with phones "555" and "777" give the text "AnnLee555777".
					// Slot 0 gets first 0–3, last 3–6, nick 6–6 and phone 6–9, while slot 1 gets
					// -1 names and phone 9–12.
					for (int p = 0; p < n_phones; p++) {
						String	phone = record.getString(9, p * 2);
			
						// Interning lets repeated labels such as "Home" share one string instance
						// across the array.
						String	label = record.getString(9, p * 2 + 1).intern();
						if (label.equals(Contacts.kStrUnlabeled))
							label = "";

						int	phone_start = results.length();
						results.append(phone);
						int	phone_end = results.length();
						
						labels[o] = label;
						displays[o] = display;
						firstNameStart[o] = first_start;
						firstNameEnd[o] = first_end;
						lastNameStart[o] = last_start;
						lastNameEnd[o] = last_end;
						nickStart[o] = nick_start;
						nickEnd[o] = nick_end;
						phoneStart[o] = phone_start;
						phoneEnd[o] = phone_end;
						display = null;
						first_start = first_end = -1;
						last_start = last_end = -1;
						nick_start = nick_end = -1;
						o++;
					}
				}
		    }
		} catch (Exception _e) {
			System.err.println(new StringBuffer().append("ContactQueryService caught exception: ").append(_e).toString());
		}
		
		response.addItem("phone-labels", labels);
		response.addItem("displaystring", displays);
		response.addItem("firstname-start", firstNameStart);
		response.addItem("firstname-end", firstNameEnd);
		response.addItem("lastname-start", lastNameStart);
		response.addItem("lastname-end", lastNameEnd);
		response.addItem("nickname-start", nickStart);
		response.addItem("nickname-end", nickEnd);
		response.addItem("phones-start", phoneStart);
		response.addItem("phones-end", phoneEnd);
		response.addItem("results", results.toString());
	}

	/**
	 * Takes the query field bits as qType and does nothing unless the phone bit is set. It opens
	 * the first contact in cache order that holds the filtered number; otherwise it asks Contacts
	 * to create a new contact from the raw query.
	 */
	private final void Goto(int qType, String query) {
		Vector	cache = Contacts.mMe.mContacts;

		int	n_contacts = cache.size();

		DataStore	store = Contacts.mMe.mContactsDB;
		DataRecord	record = new DataRecord(13);

		if ((qType & kFieldPhone) != 0) {
			String	phone = PhoneUtils.filterStringForDial(query);

			for (int i = 0; i < n_contacts; i++) {
				ContactCacheItem	entry = (ContactCacheItem)cache.elementAt(i);

				record.mData = store.getRecordData(entry.mIndex);

				if (ContainsPhoneNumber(record, phone)) {
					Contacts.GotoOrCreateContact(entry, null);
					return;
				}
			}
			
			Contacts.GotoOrCreateContact(null, query);
		}
	}

	/**
	 * Compares names exactly and case-sensitively; each known name sets one bit, and an unknown
	 * name gives 0.
	 */
	private final int FieldStringToBit(String fieldName)
	{
		int	mask = 0;
		
		if (fieldName.compareTo("email") == 0) 
			mask |= kFieldEmail;
		if (fieldName.compareTo("phone") == 0) 
			mask |= kFieldPhone;
		if (fieldName.compareTo("name") == 0) 
			mask |= kFieldName;
		if (fieldName.compareTo("lastname") == 0) 
			mask |= kFieldLastName;
		if (fieldName.compareTo("firstname") == 0) 
			mask |= kFieldFirstName;
		if (fieldName.compareTo("middlename") == 0) 
			mask |= kFieldMiddleName;
		if (fieldName.compareTo("displaystring") == 0) 
			mask |= kFieldDisplayString;
		if (fieldName.compareTo("phone-label") == 0) 
			mask |= kFieldPhoneLabel;
		if (fieldName.compareTo("phone-ring") == 0) 
			mask |= kFieldPhoneRing;
		if (fieldName.compareTo("nickname") == 0) 
			mask |= kFieldNickName;
		if (fieldName.compareTo("sms-ring") == 0) 
			mask |= kFieldSMSRing;
		if (fieldName.compareTo("company") == 0)
			mask |= kFieldCompany;
		if (fieldName.compareTo("icon") == 0)
			mask |= kFieldIcon;

		return mask;
	}

	/**
	 * ORs the bits for every name in the array; a null array gives 0.
	 */
	private final int BuildFieldsBitmap(String fieldArray[])
	{
		int	mask = 0;
			
		for (int f = 0; fieldArray != null && f < fieldArray.length; f++) {
			mask |= FieldStringToBit(fieldArray[f]);
		}
	
		return mask;
	}

	/**
	 * A missing "type" leaves queryType at 0, which the matchers treat as whole-string matching,
	 * and "goto" also leaves it at 0 while switching to Goto. The "new", "importvcard" and
	 * "miniphonebook" types return before any field parsing. An unrecognized type is only logged.
	 */
	private final void HandleMessage(IPCIncoming ipc)
	{
		int queryType = 0;
		int queryFields = 0;
		int queryInfo = 0;
	
		IPCMessage	request = ipc.getMessage();

		String queryTypeString = request.findString("type");
		if (queryTypeString != null) {
			if (queryTypeString.compareTo("partial") == 0) {
				queryType = 32769;
			} else if (queryTypeString.compareTo("full") == 0) {
				queryType = 32768;
			} else if (queryTypeString.compareTo("startswith") == 0) {
				queryType = 32770;
			} else if (queryTypeString.compareTo("goto") == 0) {
				queryInfo = 1;
			} else if (queryTypeString.compareTo("new") == 0) {
				HandleNewEntry(request);
				return;
			} else if (queryTypeString.compareTo("importvcard") == 0) {
				HandleVCard(ipc);
				return;
			} else if (queryTypeString.compareTo("allrecords") == 0) {
				queryType = 3;
			} else if (queryTypeString.compareTo("miniphonebook") == 0) {
				MiniPhoneBook(request);
				return;
			} else {
				DEBUG.p(new StringBuffer().append("ContactQueryService: unrecognized query type ").append(queryTypeString).toString());
				return;
			}
		}
		
		// A single "queryfield" takes precedence, and "queryfields" is read only when it is
		// absent.
		String querySingleField = request.findString("queryfield");
		if (querySingleField != null) {
			queryFields = FieldStringToBit(querySingleField);
		} else {
			queryFields = BuildFieldsBitmap(request.findStringArray("queryfields"));
		}
		// Only these five bits can be searched. For example, "firstname" as the query field
		// becomes 0 here, and the request is dropped unless it is "allrecords".
		queryFields &= (kFieldEmail | kFieldPhone | kFieldName |
					kFieldCompany | kFieldDisplayString);
		if (queryFields == 0 && (queryType & 0xff) != 3) {
			DEBUG.p("ContactQueryService: empty or illegal query and 'mode' not 'allrecords'");
			return;
		}
	
		if (queryInfo == 0) {
			// The fields returned always include the searched fields, plus any named in
			// "addfields".
			int infoFields = queryFields | BuildFieldsBitmap(request.findStringArray("addfields"));
	
			// Defaults to first-name-first, and an unrecognized "nameformat" keeps that default.
			int nameFormat = kNameFormatFirst;
			String format = request.findString("nameformat");
			if (format != null) {
				if (format.compareTo("first") == 0)
					nameFormat = kNameFormatFirst;
				else if (format.compareTo("last") == 0)
					nameFormat = kNameFormatLast;
			}
			
			String useNicks = request.findString("usenickname");
			if (useNicks != null && useNicks.equals("true"))
				nameFormat |= kNameFormatUseNickname;
			
			Query(queryType, queryFields, infoFields,
					request.findString("query"), request, nameFormat,
					request.findInt("maxresults"));
		} else {
			Goto(queryFields, request.findString("query"));
		}
	}

	/**
	 * Handles only events that match this event type and kContactQueryWhat, and passes all others
	 * to Listener.
	 */
	public boolean receiveEvent( Event ev )
	{
		if (ev.type == -34 &&
					ev.what == kContactQueryWhat)
		{
			HandleMessage((IPCIncoming)ev.argument);
			return true;
		} else {
			return super.receiveEvent(ev);
		}
	}
	
	/**
	 * Parses the "vcard" bytes into a new contact, adds it, and opens it for viewing.
	 * Auto-completion is turned off so the IPC stays open: the card window receives it through
	 * SetCallingIPC, or it is completed at once when no window is available. An empty card returns
	 * before any of this.
	 */
	private final void HandleVCard(IPCIncoming ipc)
	{
		IPCMessage	request = ipc.getMessage();
		String	vcard_string = new String(request.findByteArray("vcard"));
		
		if (StringUtils.isEmpty(vcard_string)) {
			return;
		}
		
		ipc.setAutoComplete(false);

		ContactRecord 	record = new ContactRecord();
		record.mCategoryID = 0;
		
		VEntityParser	entity = new VEntityParser(vcard_string);
		
		AddVCardName(record, entity);
		AddVCardNickname(record, entity);
		AddVCardOrganization(record, entity);
		AddVCardTitle(record, entity);
		AddVCardAddresses(record, entity);
		AddVCardEmails(record, entity);
		AddVCardPhones(record, entity);

		record.mDeviceLastMod = Hardware.getDate();

		Contacts.mMe.AddContact(record);
		
		CardWindow	window = Contacts.mMe.prepViewContact();

		if (window != null) {
			window.SetCallingIPC(ipc);
			window.show();
			Contacts.mMe.bringToForeground();
			Contacts.mMe.ResetCallerSafetyCheck();
		} else {
			Registrar.completeIPC(ipc);
		}
	}
	
	/**
	 * Uses only the first N field. Its components come in vCard order: family name, given name,
	 * additional names, prefix and suffix.
	 */
	private final void AddVCardName(ContactRecord record, VEntityParser entity)
	{
		Vector	fields = entity.getFields("N");
		
		if (fields.size() == 0)
			return;
		
		VEntityField	field = (VEntityField)fields.elementAt(0);
		
		VTokenizer		tokenizer = new VTokenizer(field.mValue);
		
		String	last_name = tokenizer.next();
		String	first_name = tokenizer.next();
		String	middle_name = tokenizer.next();
		// prefix and suffix are not stored
		tokenizer.next();
		tokenizer.next();
		
		record.mLastName = last_name;
		record.mFirstName = first_name;
		record.mMiddleName = middle_name;
	}

	private final void AddVCardNickname(ContactRecord record,
			VEntityParser entity)
	{
		Vector	fields = entity.getFields("NICKNAME");
		
		if (fields.size() == 0)
			return;
		
		VEntityField	field = (VEntityField)fields.elementAt(0);
		
		record.mNickName = field.mValue;
	}

	/**
	 * Keeps only the text before the first ';', which is the organization name without its unit
	 * parts, then unquotes it.
	 */
	private final void AddVCardOrganization(ContactRecord record,
			VEntityParser entity)
	{
		Vector	fields = entity.getFields("ORG");
		
		if (fields.size() == 0)
			return;
		
		VEntityField	field = (VEntityField)fields.elementAt(0);

		String	company = field.mValue;
		
		int		semicolon;
		if ((semicolon = company.indexOf(';')) != -1)
			company = company.substring(0, semicolon);
		
		record.mCompany = VEntityParser.unquoteString(company);
	}
	
	private final void AddVCardTitle(ContactRecord record,
			VEntityParser entity)
	{
		Vector	fields = entity.getFields("TITLE");
		
		if (fields.size() == 0)
			return;
		
		VEntityField	field = (VEntityField)fields.elementAt(0);
		
		record.mTitle =
				VEntityParser.unquoteString(field.mValue);
	}

	/**
	 * Each ADR field becomes one address, labeled from its properties. Its seven components are
	 * read in vCard order: PO box, extended address, street, locality, region, postal code and
	 * country.
	 */
	private final void AddVCardAddresses(ContactRecord record,
			VEntityParser entity)
	{
		Vector	fields = entity.getFields("ADR");
		
		if (fields.size() == 0)
			return;
		
		int		n_fields = fields.size();

		for (int a = 0; a < n_fields; a++) {
			VEntityField	field = (VEntityField)fields.elementAt(a);
			
			VTokenizer	tokenizer = new VTokenizer(field.mValue);

			ContactAddressRecord	address = new ContactAddressRecord();

			String	adr_type = LabelFromProperties(field);

		    address.SetLabel(adr_type);

			String	po_box = tokenizer.next();
			String	extended = tokenizer.next();
			String	street = tokenizer.next();
			String	locality = tokenizer.next();
			String	region = tokenizer.next();
			String	postal_code = tokenizer.next();
			String	country = tokenizer.next();
			
			address.mStreet = MergeAddressParts(po_box, extended, street);
			address.mCity = locality;
			address.mState = region;
			address.mZip = postal_code;
			address.mCountry = country;
			
			record.AddStreetAddress(address);
		}
	}
	
	/**
	 * Joins the non-empty parts with '\r' and no separator at either end. For example, "", "Suite
	 * 5" and "1 Main St" give "Suite 5\r1 Main St", and three empty parts give "".
	 */
	private final String MergeAddressParts(String po_box, String extended,
			String street)
	{
		StringBuffer	buffer = new StringBuffer();
		boolean			started = false;

		if (po_box.length() > 0) {
		    buffer.append(po_box);
		    started = true;
		}
		if (extended.length() > 0) {
		    if (started) buffer.append('\r');
		    buffer.append(extended);
		    started = true;
		}
		if (street.length() > 0) {
		    if (started) buffer.append('\r');
		    buffer.append(street);
		    started = true;
		}
		
		return buffer.toString();
	}
	
	/**
	 * Every EMAIL field becomes one email entry, keeping its value as is and taking its label from
	 * the field's properties.
	 */
	private final void AddVCardEmails(ContactRecord record,
			VEntityParser entity)
	{
		Vector	fields = entity.getFields("EMAIL");
		
		if (fields.size() == 0)
			return;
		
		int		n_fields = fields.size();

		for (int e = 0; e < n_fields; e++) {
			VEntityField	field = (VEntityField)fields.elementAt(e);
			ContactEmailRecord	email = new ContactEmailRecord();
			email.SetLabel(LabelFromProperties(field));
			email.mAddress = field.mValue;
			record.AddEmailAddress(email);
		}
	}
	
	/**
	 * Every TEL field becomes one phone entry; unlike HandleNewEntry, the number is stored without
	 * reformatting.
	 */
	private final void AddVCardPhones(ContactRecord record,
			VEntityParser entity)
	{
		Vector	fields = entity.getFields("TEL");
		
		if (fields.size() == 0)
			return;
		
		int		n_fields = fields.size();

		for (int p = 0; p < n_fields; p++) {
			VEntityField	field = (VEntityField)fields.elementAt(p);
			ContactPhoneRecord	phone = new ContactPhoneRecord();
			
			phone.SetLabel(LabelFromProperties(field));
			
			phone.mPhoneNumber = field.mValue;

			record.AddPhoneNumber(phone);
		}
	}

	/**
	 * Checks properties in order and stops at the first one that contains HOME, WORK or CELL.
	 * Within a single property, HOME wins over WORK and WORK over CELL. With no match, the label
	 * is Contacts.kStrUnlabeled.
	 */
	private final String LabelFromProperties(VEntityField field)
	{
		for (int p = 0, n_properties = field.numProperties();
				p < n_properties; p++) {
			String	property = field.propertyValue(p);
			if (property.indexOf("HOME") != -1)
				return "Home";
			else if (property.indexOf("WORK") != -1)
				return "Work";
			else if (property.indexOf("CELL") != -1)
				return "Cell";
		}
		
		return Contacts.kStrUnlabeled;
	}

	/**
	 * Builds a contact from the request keys "email", "phone", "firstname", "middlename",
	 * "lastname", "nickname", "company" and "title". Emails and phones are unlabeled, and phones
	 * are passed through PhoneNumberFormatter. The contact is added only if at least one key other
	 * than "title" was present.
	 */
	final void HandleNewEntry(IPCMessage request)
	{
	    ContactRecord 		new_record = new ContactRecord();
	    new_record.mCategoryID = 0;

		boolean useful_info_added = false;

		{
			String	emails[] = request.findStringArray("email");
			
			if (emails != null) {
	    		for (int i = 0; i < emails.length; i++) {
	    			ContactEmailRecord	email =
	    					new ContactEmailRecord();

	    			email.SetLabel(Contacts.kStrUnlabeled);
	    			email.mAddress = emails[i];

					new_record.AddEmailAddress(email);
					useful_info_added = true;
	    		}
			}
		}

		{
			String	phones[] = request.findStringArray("phone");
			
			if (phones != null) {
	    		for (int i = 0; i < phones.length; i++) {
	    			ContactPhoneRecord	phone =
	    					new ContactPhoneRecord();

	    			phone.SetLabel(Contacts.kStrUnlabeled);
	    			phone.mPhoneNumber =
	    					PhoneNumberFormatter.formatPhoneNumber(phones[i]);

					new_record.AddPhoneNumber(phone);
					useful_info_added = true;
	    		}
			}
		}

		{
			String	first_name = request.findString("firstname");
			if (first_name != null) {
				new_record.mFirstName = first_name;
				useful_info_added = true;
			}
		}

		{
			String	middle_name = request.findString("middlename");
			if (middle_name != null) {
				new_record.mMiddleName = middle_name;
				useful_info_added = true;
			}
		}

		{
			String	last_name = request.findString("lastname");
			if (last_name != null) {
				new_record.mLastName = last_name;
				useful_info_added = true;
			}
		}

		{
			String	nickname = request.findString("nickname");
			if (nickname != null) {
				new_record.mNickName = nickname;
				useful_info_added = true;
			}
		}

		{
			String	company = request.findString("company");
			if (company != null)  {
				new_record.mCompany = company;
				useful_info_added = true;
			}
		}
		
		{
			String	title = request.findString("title");
			if (title != null)  {
				new_record.mTitle = title;
				// A title alone does not count as useful information.
			}
		}
		
		if (useful_info_added) {
			new_record.mDeviceLastMod = Hardware.getDate();
						
			Contacts.mMe.AddContact(new_record);
		}
    }
    
    /**
     * Package-private; Register creates the instance with the dispatcher whose thread delivers its
     * events.
     */
    ContactQueryService(Dispatcher inDispatcher)
	{
		super(inDispatcher);
	}
}
