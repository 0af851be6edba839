/*
 * Runs the contacts application. It stores each contact as a record in a persistent DataStore and
 * caches each one as a ContactCacheItem in one of two sorted vectors, active contacts and trash,
 * plus a separate list of non-trashed contacts with custom ring tones. User commands arrive
 * through receiveEvent. Object-store sync changes arrive there as event types -1000 to -1007.
 * Label, category and IM-service changes from the service arrive through networkEvent as
 * ContactsTransaction byte streams. Categories, labels and IM services are IDString lists, each
 * saved as one record in its own DataStore, while sort and category choices live in a SettingsDB;
 * static helpers reach the running instance through mMe, which the constructor sets before
 * restoring anything.
 */
package apps.contacts;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.app.Application;
import danger.app.DataRecord;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.audio.Meta;
import danger.internal.BitmapIDs;
import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.SyncObjectTransaction;
import danger.net.URL;
import danger.net.URLException;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.IconGallery;
import danger.ui.Window;
import danger.util.Collections;
import danger.util.DEBUG;
import danger.util.TextFinder;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Comparator;
import java.util.Vector;

public class Contacts extends Application implements ContactCommands, SystemStrings, Resources, BitmapIDs, AppResources
{
	/**
	 * DataStore names: one for contact records, two older settings layouts read only for
	 * migration, and one each for categories, labels and IM services, each of those lists being
	 * saved as a single record.
	 */
	static final String kStr_ContactsDataStoreName = "Contacts:Base";
	static final String kStr_SettingsDataStoreName = "Contacts:Settings";
	static final String kStr_SettingsDataStoreName2 = "Contacts:SettingsV2";
	static final String kStr_CategoriesDataStoreName = "Contacts:Categories";
	static final String kStr_LabelsDataStoreName = "Contacts:Labels";
	static final String kStr_IMServicesDataStoreName = "Contacts:IMServices";
	
	/**
	 * Passed to readSettings when the SettingsDB already exists; the migration path uses 1 or 2
	 * instead.
	 */
	static final int kSettingsVersion = 3;
	static final String kStr_SettingsDBName = "ContactsSettings";
	private static final String kStr_KeySortType = "sorttype";
	private static final String kStr_KeySortOrder = "sortorder";
	private static final String kStr_KeyCategory = "category";
	
	/**
	 * Shared order for mContacts and mTrash. sort() and the constructor rebuild it from mSortType
	 * and mSortOrder, and every insertSorted into those two vectors uses it so sorted insertion
	 * stays consistent with the existing order.
	 */
	static Comparator		mComparator = new LastNameComparator(0);
	/**
	 * Set by HandleObjectVersionPref and never raised above 2 there.
	 */
	static int				mProtocolVersion = 1;
	/**
	 * True only while RestoreContactsFromDataStore walks the datastore.
	 */
	static boolean			mIsRestoringContacts = false;
	/**
	 * The running instance, assigned at the start of the constructor; every static helper below
	 * goes through it, so none of them can work before construction.
	 */
	static Contacts  		mMe;
	static ContactBrowser   mBrowseWindow;
	static Vector			mLabels, mIMServices;
	static Font				mBoldFont;
	static Bitmap			mIcon_Small, mIcon_Large;
	
	/**
	 * Resource strings loaded in the constructor; kStrUnlabeled is also the name that contacts
	 * fall back to when their label is deleted.
	 */
	static String		kStrAll, kStrUnfiled, kStrTrash, kStrUnlabeled;


	static final int kSortOrder_AtoZ = 0;
	static final int kSortOrder_ZtoA = 1;
	
	static final int APP_PROTOCOL_VERSION = 2;

// Special Category IDs
	static final int kCategory_All		=-2;
	/**
	 * Pseudo-category IDs are zero or below; other IDs come from the entries of mCategories.
	 */
	static final int kCategory_Unfiled	= 0;
	static final int kCategory_Trash		=-1;
	
// Sort Types
	static final int kSortType_FirstName = 0;
	static final int kSortType_LastName = 1;

	/**
	 * Command codes for label, category and IM-service transactions; networkEvent switches on
	 * these same values when the service sends such commands in.
	 */
	public static final int EVENT_CONTACT_BASE			= -400;
	public static final int EVENT_CONTACT_UPDATE_LABELS	= (Contacts.EVENT_CONTACT_BASE - 4);
	public static final int EVENT_CONTACT_UPDATE_CATEGORIES = (Contacts.EVENT_CONTACT_BASE - 6);
	public static final int EVENT_CONTACT_DELETE_CATEGORIES = (Contacts.EVENT_CONTACT_BASE - 8);
	public static final int EVENT_CONTACT_DELETE_LABELS = (Contacts.EVENT_CONTACT_BASE - 9);
	public static final int EVENT_CONTACT_EDIT_CATEGORIES = (Contacts.EVENT_CONTACT_BASE - 10);
	public static final int EVENT_CONTACT_EDIT_LABELS = (Contacts.EVENT_CONTACT_BASE - 11);
	public static final int EVENT_CONTACT_CREATE_CATEGORIES = (Contacts.EVENT_CONTACT_BASE - 12);
	public static final int EVENT_CONTACT_CREATE_LABELS	= (Contacts.EVENT_CONTACT_BASE - 13);
	public static final int EVENT_CONTACT_UPDATE_IMSERVICES = (Contacts.EVENT_CONTACT_BASE - 14);
	
	
// MAX LIMITS
	public static final int kLimit_ContactCount			= ChooseContactCountLimit();

	/**
	 * Per-contact field counts and lengths; within this class only kLimit_ContactCount,
	 * kLimit_LabelCount and kLimit_CategoryCount are read.
	 */
	public static final int kLimit_PhoneNumberCount		= 10;
	public static final int kLimit_EmailCount			= 5;
	public static final int kLimit_IMCount				= 5;
	public static final int kLimit_URLCount				= 3;
	public static final int kLimit_AddressCount			= 3;

	public static final int kLimit_FirstNameLength		= 32;
	public static final int kLimit_LastNameLength		= 32;
	public static final int kLimit_NickNameLength		= 32;
	public static final int kLimit_MiddleNameLength		= 32;
	public static final int kLimit_CompanyLength		= 32;
	public static final int kLimit_JobTitleLength		= 32;
	public static final int kLimit_UserNameLength		= 32;
	public static final int kLimit_TaglineLength		= 32;
	public static final int kLimit_PhoneNumberLength	= 32;
	public static final int kLimit_IMLength				= 32;
	public static final int kLimit_EmailLength			= 40;
	public static final int kLimit_URLLength			= 80;
	public static final int kLimit_StreetLength			= 80;
	public static final int kLimit_CityLength			= 32;
	public static final int kLimit_StateLength			= 32;
	public static final int kLimit_CountryLength		= 32;
	public static final int kLimit_ZipLength			= 10;
	public static final int kLimit_NotesLength			= 250;

	public static final int kLimit_MatchLength			= 50;
	public static final int kLimit_LabelLength			= 12;
	public static final int kLimit_CategoryLength		= 32;
	public static final int kLimit_LabelCount			= 10;
	public static final int kLimit_CategoryCount		= 10;
	



	/**
	 * Backing store of contact records. A ContactCacheItem's mIndex is its record position here,
	 * so each removal must shift the mIndex of later items, as RemoveContactFromDB does.
	 */
	DataStore	mContactsDB;
	/**
	 * Non-trashed contacts, kept sorted by mComparator; this same Vector is handed to the browser
	 * and MiniPhoneBook in the constructor.
	 */
	Vector		mContacts;
	/**
	 * Trashed contacts, sorted the same way; the handlers remove a contact from one list before
	 * inserting it into either, so it sits in only one of them.
	 */
	Vector		mTrash;
	/**
	 * Non-trashed contacts with a custom ring tone, ordered by insertSorted without a comparator
	 * rather than by mComparator, and searched with binarySearch in that same order.
	 */
	Vector		mFastLookupList;
	/**
	 * IDString list of user categories; ContactCacheItem.mCategory values are matched against
	 * these ids.
	 */
	Vector		mCategories;
	int			mSortType;
	int			mSortOrder;
	/**
	 * Category read from settings and applied to the browser at startup and after a settings
	 * reload.
	 */
	int			mBrowseCategory;
	/**
	 * Cached item whose record is flagged as the user's own, or null.
	 */
	ContactCacheItem mMyContact;
	/**
	 * Set by ResetCallerSafetyCheck and cleared on each suspend.
	 */
	boolean		mReturnToCallerSafe;
    
    
	/**
	 * Syncs contact objects with the service; it gets the first look at network events and its
	 * changes come back through the negative event types in receiveEvent.
	 */
	ContactObjectStore mObjectStore;

	SettingsDB      mSettings;
	/**
	 * Most recently opened settings window; UpdatePrefsWindow refreshes it only while it is
	 * visible.
	 */
	PrefsWindow		mPrefsWindow;
    
	/**
	 * Result of the startup restore from the contacts datastore.
	 */
	boolean			mRestoredContacts;
	boolean			mForceUpdate;


// IMPLEMENT APPLICATION

	/**
	 *  Shows the front window, or the browser if there is none.
	 */
	public void resume()
	{
		Window win = getFrontWindow();
		if (win != null)
			win.show();
		else
			mBrowseWindow.show();
		// MiniPhoneBook is notified whichever window came forward.
		MiniPhoneBook.sInstance.onAppResume();
	}

	/**
	 *  Marks returning to the caller as unsafe and notifies the mini phone book.
	 */
	public void suspend()
	{
		// Cleared here so ReturnToCallerSafe reports true only if ResetCallerSafetyCheck has run
		// since the last suspend.
		mReturnToCallerSafe = false;
		MiniPhoneBook.sInstance.onAppSuspend();
	}



/**
 *  Dispatches application events; unhandled ones go to the superclass.
 */

	public boolean receiveEvent(Event e)
	{
		// Positive types are user commands; -1000 to -1007 come from the object store; 500
		// restarts sync with the same call the constructor ends with.
		switch (e.type)
		{
			case 1:
				HandleNewContact();
				break;
			case 2:
				HandleAddContact((ContactRecord)e.argument);
				break;
			case 19:
				HandleSettingsLabels();
				break;
			case 23:
				HandleSettingsCategories();
				break;
				
			case 3:
				HandleDiscard();
				break;
			case 12:
				HandleRetrieve();
				break;
			case 13:
				// Any data value other than 1 shows the confirmation alert from WarnEmptyTrash,
				// whose confirm control raises type 13 again.
				if (e.data == 1)
					HandleEmptyTrash();
				else
					WarnEmptyTrash();
				break;
			case 5:
				ViewContact();
				break;
				
				
				case 14:
				// Empties the trash without asking. When data is nonzero, it then re-sends an
				// event whose type is that data to the listener carried as the argument.
				// CheckContactLimit attaches type 14 to its alert button this way.
				HandleEmptyTrash();
				if (e.data != 0)
					sendEvent(new Event((Listener)e.argument, e.data, 0, 0, null));
				break;
				
				
				case 15:
				mBrowseWindow.showMatchField();
				mBrowseWindow.invalidate();
				break;
				
				
			case 500:
				mObjectStore.start(2);
				break;
				
			case -1000:
				HandleObjectVersionPref(e.data);
				break;
			case -1001:
				HandleObjectUpdate((ContactCacheItem)e.argument);
				break;
			case -1002:
				HandleObjectUpdateAll((Vector)e.argument);
				break;
			case -1006:
				HandleObjectAdd((ContactCacheItem)e.argument);
				break;
			case -1003:
				HandleObjectDelete((ContactCacheItem)e.argument);
				break;
			case -1004:
				HandleObjectDeleteAll();
				break;
			case -1007:
				HandleObjectSetTrash((ContactCacheItem)e.argument, e.data);
				break;
				
			case 11:
				HandleCategory(e.data);
				break;
			case 16:
				HandleSortType(kSortType_LastName, kSortOrder_AtoZ);
				break;
			case 17:
				HandleSortType(kSortType_LastName, kSortOrder_ZtoA);
				break;
			case 25:
				HandleSortType(kSortType_FirstName, kSortOrder_AtoZ);
				break;
			case 26:
				HandleSortType(kSortType_FirstName, kSortOrder_ZtoA);
				break;
			case 18:
				HandleMyContact();
				break;
			
			case -23:
				// Reloads sort and category from settings and reapplies them; passing false keeps
				// changeCategory from writing back the values just read.
				restoreSettings();
		        changeCategory(mBrowseCategory, false);
		        sort();
				break;
				
			case 501:
				HandleDump();
				break;

			default:
				return super.receiveEvent(e);
		}
		return true;
	}


	/**
	 *  Records the protocol version announced by the object system,
	 *	capped at 2.
	 */
	 
	void HandleObjectVersionPref(int version)
	{
		// Example: an announced 3 is stored as 2, while 1 stays 1.
		if (version > 2)
			mProtocolVersion = 2;
		else
			mProtocolVersion = version;
	}



	/**
	 * An mIndex of -1 means the item has no datastore record yet, so one is written under its UID
	 * before the item is filed into the list its trash state calls for.
	 */
	void HandleObjectAdd(ContactCacheItem cont)
	{
		if (cont.mIndex == -1)
			cont.mIndex = mContactsDB.addRecord(cont.mRecord.mData, 0, cont.mUID);
		if (cont.InTrash())
			VectorUtils.insertSorted(mTrash, cont, mComparator);
		else
			VectorUtils.insertSorted(mContacts, cont, mComparator);
		UpdateFastLookupList(cont);
		contactChanged();
		UpdatePrefsWindow();
	}

	/**
	 * Replaces the cached item having the same UID with the incoming object and files it by its
	 * trash state. An unknown UID changes no list but still triggers the browser and settings
	 * refresh.
	 */
	void HandleObjectUpdate(ContactCacheItem cont)
	{
		int uid = cont.mUID;
		ContactCacheItem found = FindContactByID(mContacts, uid);
		
		if (found == null)
		{
			found = FindContactByID(mTrash, uid);
			if (found != null)
				VectorUtils.eqRemoveElement(mTrash, found);
		}
		else
			VectorUtils.eqRemoveElement(mContacts, found);
			
		if (found != null)
		{
			DEBUG.p(new StringBuffer("Contacts: updating contact ").append(found.mUID).toString());
			if (cont.InTrash())
				VectorUtils.insertSorted(mTrash, cont, mComparator);
			else
				VectorUtils.insertSorted(mContacts, cont, mComparator);
			// Only sets mMyContact, never clears it.
			if (cont.IsMine())
				mMyContact = cont;
			UpdateFastLookupList(cont);
		}
		contactChanged();
		UpdatePrefsWindow();
	}

	/**
	 * Replaces the whole set: both lists, the fast lookup list and every datastore record are
	 * cleared and rebuilt from objects, so each item's mIndex is reassigned in order. The first
	 * item flagged as mine becomes mMyContact.
	 */
	void HandleObjectUpdateAll(Vector objects)
	{
		mMyContact = null;
		mContacts.removeAllElements();
		mTrash.removeAllElements();
		mContactsDB.removeAllRecords();
		mFastLookupList.removeAllElements();

		int count = objects.size();
		for (int index = 0; index < count; index++)
		{
			ContactCacheItem cont = (ContactCacheItem)objects.elementAt(index);
			if (cont.InTrash())
				VectorUtils.insertSorted(mTrash, cont, mComparator);
			else
				VectorUtils.insertSorted(mContacts, cont, mComparator);
			if (mMyContact == null && cont.IsMine())
				mMyContact = cont;

			cont.mIndex = mContactsDB.addRecord(cont.mRecord.mData, 0, cont.mUID);
			UpdateFastLookupList(cont);
		}
		
		contactChanged();
		UpdatePrefsWindow();
	}

	/**
	 * The browser is invalidated here in addition to the refresh done by contactChanged.
	 */
	void HandleObjectDelete(ContactCacheItem cont)
	{
		DeleteContactByID(cont.mUID);
		contactChanged();
		mBrowseWindow.invalidate();
		UpdatePrefsWindow();
	}

	/**
	 * Clears every list and record without calling contactChanged, then points the browser back at
	 * whichever list its current category shows.
	 */
	void HandleObjectDeleteAll()
	{
		mContacts.removeAllElements();
		mTrash.removeAllElements();
		mContactsDB.removeAllRecords();
		mFastLookupList.removeAllElements();
		if (mBrowseWindow.mCategory != Contacts.kCategory_Trash)
			mBrowseWindow.setContactList(mContacts);
		else
			mBrowseWindow.setContactList(mTrash);
		mBrowseWindow.invalidate();
		UpdatePrefsWindow();
	}
	

	/**
	 * A fromTrash of 1 moves the found item into the trash, any other value moves it out. The item
	 * is re-inserted sorted and the fast lookup list follows its new state. Unknown UIDs only
	 * refresh the settings window.
	 */
	void HandleObjectSetTrash(ContactCacheItem cont, int fromTrash)
	{
		int uid = cont.mUID;
		ContactCacheItem found = FindContactByID(mContacts, uid);
		
		if (found == null)
		{
			found = FindContactByID(mTrash, uid);
			if (found != null)
				VectorUtils.eqRemoveElement(mTrash, found);
		}
		else
			VectorUtils.eqRemoveElement(mContacts, found);
			
		if (found != null)
		{
			found.InTrash(fromTrash == 1);
			if (found.InTrash())
				VectorUtils.insertSorted(mTrash, found, mComparator);
			else
				VectorUtils.insertSorted(mContacts, found, mComparator);
			UpdateFastLookupList(found);
			contactChanged();
		}
		UpdatePrefsWindow();
	}




	/**
	 * Anything the object store does not claim is treated as a ContactsTransaction whose bytes are
	 * decoded by the handler its command selects. Decoding exceptions are logged and not rethrown.
	 */
	public void networkEvent(Object o)
	{
		if (mObjectStore.handleNetworkEvent(o))
			return;
		
		if (o instanceof ContactsTransaction)
		{
			ContactsTransaction trans = (ContactsTransaction)o;
			int version = trans.mVersion;
			try
			{
				SyncObjectTransaction syncTrans = (ContactsTransaction)o;
				ObjectInputStream stream = null;
				
				// With no bytes the stream stays null, so a handler that reads it ends in the
				// catch below.
				if (syncTrans.mBytes != null)
					stream = new ObjectInputStream(new ByteArrayInputStream(syncTrans.mBytes));
				
				switch (trans.mCommand)
				{
					case EVENT_CONTACT_UPDATE_LABELS:
						DEBUG.p("Contacts: Received an EVENT_CONTACT_UPDATE_LABELS");
						HandleNetworkUpdateLabels(stream, version);
						break;
					case EVENT_CONTACT_UPDATE_CATEGORIES:
						DEBUG.p("Contacts: Received an EVENT_CONTACT_UPDATE_CATEGORIES");
						HandleNetworkUpdateCategories(stream, version);
						break;
					case EVENT_CONTACT_DELETE_CATEGORIES:
						DEBUG.p("Contacts: Received an EVENT_CONTACT_DELETE_CATEGORIES");
						HandleNetworkDeleteCategories(stream, version);
						break;
					case EVENT_CONTACT_DELETE_LABELS:
						DEBUG.p("Contacts: Received an EVENT_CONTACT_DELETE_LABELS");
						HandleNetworkDeleteLabels(stream, version);
						break;
					case EVENT_CONTACT_EDIT_CATEGORIES:
						DEBUG.p("Contacts: Received an EVENT_CONTACT_EDIT_CATEGORIES");
						HandleNetworkEditCategories(stream, version);
						break;
					case EVENT_CONTACT_EDIT_LABELS:
						DEBUG.p("Contacts: Received an EVENT_CONTACT_EDIT_LABELS");
						HandleNetworkEditLabels(stream, version);
						break;
					case EVENT_CONTACT_CREATE_CATEGORIES:
						DEBUG.p("Contacts: Received an EVENT_CONTACT_CREATE_CATEGORIES");
						HandleNetworkCreateCategories(stream, version);
						break;
					case EVENT_CONTACT_CREATE_LABELS:
						DEBUG.p("Contacts: Received an EVENT_CONTACT_CREATE_LABELS");
						HandleNetworkCreateLabels(stream, version);
						break;
					case EVENT_CONTACT_UPDATE_IMSERVICES:
						DEBUG.p("Contacts: Received an EVENT_CONTACT_UPDATE_IMSERVICES");
						HandleNetworkUpdateIMServices(stream, version);
						break;
				}
			}
			catch (Exception ex)
			{
				System.err.println(new StringBuffer("Contacts.NeworkEvent caught exception: ").append(ex).toString());
				ex.printStackTrace();
			}
		}
	}


	/**
	 * Linear search by UID through active contacts first, then the trash.
	 */
	final ContactCacheItem FindContactByID(int uid)
	{
		ContactCacheItem found = FindContactByID(mContacts, uid);
		if (found == null)
			found = FindContactByID(mTrash, uid);
		return found;
	}

	final ContactCacheItem FindContactByID(Vector v, int uid)
	{
		int count = v.size();
		for (int index = 0; index < count; index++)
		{
			ContactCacheItem cont = (ContactCacheItem)v.elementAt(index);
			if (cont.mUID == uid)
				return cont;
		}
		return null;
	}

	/**
	 * Reads the record at cont.mIndex into r and caches on the item the DataRecord that
	 * ReadDataRecord returns. Returns null when the index lies outside the datastore, the record
	 * is empty, or parsing throws. Callers may pass one ContactRecord repeatedly as a scratch
	 * buffer, since each call overwrites it.
	 */
	final ContactRecord GetContact(ContactCacheItem cont, ContactRecord r)
	{
		if (cont == null)
			return null;

		int index = cont.mIndex;
		
		if (index < 0 || index >= mContactsDB.getRecordCount())
		{
			DEBUG.p("Contacts.GetContact index out of range");
			return null;
		}

		byte[] data = mContactsDB.getRecordData(index);
		
		if (data == null || data.length == 0)
		{
			DEBUG.p("Contacts.GetContact couldn't get record data");
			return null;
		}
		
		try
		{
			cont.mRecord = r.ReadDataRecord(data);
		}
		catch (java.lang.Throwable e)
		{
			DEBUG.p(new StringBuffer("Contacts.GetContact caught exception:").append(e).toString());
			e.printStackTrace();
			return null;
		}
		return r;
	}

	/**
	 * Uses a fresh ContactRecord on each call, so the result is not shared with other callers.
	 */
	final ContactRecord GetContact(ContactCacheItem cont)
	{
		if (cont == null)
			return null;
		else
			return GetContact(cont, new ContactRecord());
	}

	/**
	 * Writes r into the item's record slot and refreshes the cached DataRecord; errors are only
	 * logged.
	 */
	final void SetContact(ContactCacheItem cont, ContactRecord r)
	{
		try
		{
			DataRecord rec = r.WriteDataRecord();
			mContactsDB.setRecordData(cont.mIndex, rec.mData);
			cont.mRecord = rec;
		}
		catch (java.lang.Exception e)
		{
			DEBUG.p(new StringBuffer("Contacts.SetContact caught exception: ").append(e).toString());
			e.printStackTrace();
		}
	}

	/**
	 * Stream layout: an int count, then count pairs of int id and string name. The label list is
	 * replaced, not merged.
	 */
	final void HandleNetworkUpdateLabels(ObjectInputStream stream, int version)
		throws java.io.IOException
	{
		int count = stream.readInt();
		
		mLabels.removeAllElements();
		
		for (int i = 0; i < count; i++)
			mLabels.addElement(new IDString(stream.readInt(), stream.readString()));
		SaveLabelsToDataStore();
		UpdatePrefsWindow();
	}

	
	final void HandleNetworkUpdateCategories(ObjectInputStream stream, int version)
		throws java.io.IOException
	{
		int i = 0, count = stream.readInt();
		
		mCategories.removeAllElements();
		
		for (i = 0; i < count; i++)
			mCategories.addElement(new IDString(stream.readInt(), stream.readString()));
		SaveCategoriesToDataStore();
		UpdatePrefsWindow();
	}

	/**
	 * Same layout as the label update; no settings window refresh follows for IM services.
	 */
	final void HandleNetworkUpdateIMServices(ObjectInputStream stream, int version)
		throws java.io.IOException
	{
		int count = stream.readInt();
		
		mIMServices.removeAllElements();
		
		for (int i = 0; i < count; i++)
			mIMServices.addElement(new IDString(stream.readInt(), stream.readString()));
		SaveIMServicesToDataStore();
	}

	/**
	 * Stream layout after the leading int: a count, then count pairs of id and new name. Entries
	 * are matched by id; an id that is not found is only logged.
	 */
	final void HandleNetworkEditCategories(ObjectInputStream stream, int version)
		throws java.io.IOException
	{
		// the first value (service last-mod time) is read and ignored
		int i = 0, j = 0, id, index, count = stream.readInt();
		String name;
		IDString idstr;
		
		i = mCategories.size();
		count = stream.readInt(); // number of changed category fields
		
		for (j = 0; j < count; j++)
		{
			id = stream.readInt();
			name = stream.readString();
			for (index = 0; index < i; index++)
			{
				idstr = (IDString)mCategories.elementAt(index);
				if (idstr.mID == id)
				{
					idstr.mString = name;
					break;
				}
			}
			
			// index reaches i only when the inner loop ran out without a match.
			if (index == i)
				DEBUG.p("HandleNetworkEditCategory: we didn't find the edited category, something is screwy");
		}

		SaveCategoriesToDataStore();
		UpdatePrefsWindow();
	}

	/**
	 * Appends count id and name pairs read from the stream, then saves the list.
	 */
	final void HandleNetworkCreateCategories(ObjectInputStream stream, int version)
		throws java.io.IOException
	{
		int count = stream.readInt();
		
		for (int i = 0; i < count; i++)
			mCategories.addElement(new IDString(stream.readInt(), stream.readString()));
		SaveCategoriesToDataStore();
		UpdatePrefsWindow();
		
		// A newly created category may be the one the browser is filtered on, so its label text is
		// refreshed; All needs no lookup.
		if (mBrowseWindow.getCategory() != Contacts.kCategory_All)
		{	
			mBrowseWindow.mCategoryLabel.setText(Contacts.GetCategoryString(mBrowseWindow.getCategory()));
			mBrowseWindow.mMatchGroup.invalidate();
		}
	}

	final void HandleNetworkCreateLabels(ObjectInputStream stream, int version)
		throws java.io.IOException
	{
		int count = stream.readInt();
		
		for (int i = 0; i < count; i++)
			mLabels.addElement(new IDString(stream.readInt(), stream.readString()));
		SaveLabelsToDataStore();
		UpdatePrefsWindow();
	}

	/**
	 * Stream layout: serviceLastMod, a count, then id and new name pairs. When the old name maps
	 * to a LabelObject slot, contacts using that slot are rewritten (stamped with serviceLastMod
	 * unless it is -1) and the slot is renamed. The IDString is renamed in every matched case.
	 */
	final void HandleNetworkEditLabels(ObjectInputStream stream, int version)
		throws java.io.IOException
	{
		int serviceLastMod = stream.readInt(), i = 0, j = 0, id, index, count;
		String name;
		IDString idstr;
		
		i = mLabels.size();
		int labelIndex;
		count = stream.readInt(); // number of changed label fields
		
		for (j = 0; j < count; j++)
		{
			id = stream.readInt();
			name = stream.readString();
			for (index = 0; index < i; index++)
			{
				idstr = (IDString)mLabels.elementAt(index);
				if (idstr.mID == id)
				{
					// Looked up by the old name, so this has to run before idstr.mString is
					// overwritten below.
					labelIndex = LabelObject.GetLabelIndex(idstr.mString);
					if (labelIndex != -1)
					{
						if (serviceLastMod != -1)
						{
							SetContactsLabel(mContacts, idstr.mString, name, labelIndex, 0, serviceLastMod);
							/* change the label if it's in the trash, too */
							SetContactsLabel(mTrash, idstr.mString, name, labelIndex, 0, serviceLastMod);
						}
						LabelObject.SetLabel(name, labelIndex);
					}
					idstr.mString = name;
					break;
				}
			}
			
			if (index == i)
				DEBUG.p("HandleNetworkEditLabel: we didn't find the edited label, something is screwy");
			
		}

		SaveLabelsToDataStore();
		contactChanged();
		UpdatePrefsWindow();
	}

	/**
	 * Stream layout: serviceLastMod, a count, then that many ids. Contacts in each deleted
	 * category move to Unfiled, stamped with serviceLastMod, unless it is -1, in which case they
	 * are left alone.
	 */
	final void HandleNetworkDeleteCategories(ObjectInputStream stream, int version)
		throws java.io.IOException
	{
		int serviceLastMod = stream.readInt(), i = 0, j = 0, id, index, count;
		IDString idstr;
		
		
		i = mCategories.size();
		count = stream.readInt(); // number of deleted categories
		
		for (j = 0; j < count; j++)
		{
			id = stream.readInt();
			for (index = 0; index < i; index++)
			{
				idstr = (IDString)mCategories.elementAt(index);
				if (idstr.mID == id)
				{
					if (serviceLastMod != -1)
						CategoryDeleted(id, 0, serviceLastMod);
					mCategories.removeElementAt(index);
					// Keeps the loop bound equal to the list size after the removal.
					i--;
					break;
				}
			}
		}
		SaveCategoriesToDataStore();
		UpdatePrefsWindow();
	}

	/**
	 * Same layout as category deletion. Contacts using the label's slot are rewritten with the
	 * unlabeled name, unless serviceLastMod is -1, and the slot itself is renamed to it.
	 */
	final void HandleNetworkDeleteLabels(ObjectInputStream stream, int version)
		throws java.io.IOException
	{
		int serviceLastMod = stream.readInt(), i = 0, j = 0, id, index, labelIndex, count;
		IDString idstr;
		
		i = mLabels.size();
		count = stream.readInt(); // number of deleted labels
		
		for (j = 0; j < count; j++)
		{
			id = stream.readInt();
			for (index = 0; index < i; index++)
			{
				idstr = (IDString)mLabels.elementAt(index);
				if (idstr.mID == id)
				{
					labelIndex = LabelObject.GetLabelIndex(idstr.mString);
					if (labelIndex != -1)
					{
						if (serviceLastMod != -1)
						{
							SetContactsLabel(mContacts, idstr.mString, kStrUnlabeled, labelIndex, 0, serviceLastMod);
							/* change the label if it's in the trash, too */
							SetContactsLabel(mTrash, idstr.mString, kStrUnlabeled, labelIndex, 0, serviceLastMod);
						}
						LabelObject.SetLabel(kStrUnlabeled, labelIndex);
					}
					mLabels.removeElementAt(index);
					i--;
					break;
				}
			}			
		}
		SaveLabelsToDataStore();
		UpdatePrefsWindow();
	}

		
	final void HandleCategory(int whichCategory)
	{
		changeCategory(whichCategory, true);
	}
	
	/**
	 * Does nothing, and saves nothing, when the browser already shows whichCategory. The Trash
	 * category shows mTrash, and every other category shows mContacts.
	 */
	final void changeCategory(int whichCategory, boolean save)
	{
		if (mBrowseWindow.mCategory != whichCategory)
		{
			mBrowseWindow.setCategory(whichCategory);
			if (whichCategory != Contacts.kCategory_Trash)
				mBrowseWindow.setContactList(mContacts);
			else
				mBrowseWindow.setContactList(mTrash);
			mBrowseWindow.invalidate();
			if (save)
				saveSettings();
		}
	}

	/**
	 * Each call builds a new PrefsWindow; mPrefsWindow keeps only the latest one for
	 * UpdatePrefsWindow.
	 */
	final void HandleSettingsLabels()
	{
		mPrefsWindow = new PrefsWindow();
		mPrefsWindow.show();
		mPrefsWindow.OpenLabelEditor();
	}

	
	final void HandleSettingsCategories()
	{
		mPrefsWindow = new PrefsWindow();
		mPrefsWindow.show();
		mPrefsWindow.OpenCategoryEditor();
	}

	void UpdatePrefsWindow()
	{
		if (mPrefsWindow != null && mPrefsWindow.isVisible())
			mPrefsWindow.UpdateDisplay();
	}
	
	/**
	 * The sound plays even when the trash is empty. RemoveContactFromDB shifts the mIndex of items
	 * still in mTrash, and each item's mIndex is read only when its turn comes, so later removals
	 * in this loop hit the right records.
	 */
	final void HandleEmptyTrash()
	{
		int count = mTrash.size();
		
		Meta.play(1879048284);
		if (count > 0)
		{
			for (int index = 0; index < count; index++)
				RemoveContactFromDB((ContactCacheItem)mTrash.elementAt(index));
			mObjectStore.removeObjects(mTrash);
			mTrash.removeAllElements();
			contactChanged();
			mBrowseWindow.invalidate();
		}
	}

	
	/**
	 * The alert's first control re-enters receiveEvent with type 13, which is how confirmation
	 * reaches HandleEmptyTrash.
	 */
	final void WarnEmptyTrash()
	{
		AlertWindow alert = getAlert(122, this);
		alert.setEventForControlWithID(1, new Event(this, 13, 0, 1, null));
		alert.show();
	}

	/**
	 * Only a selection found in mTrash is restored. Its record gets the trash flag cleared and a
	 * fresh device modification time, then is written, re-filed into mContacts, reported to the
	 * object store and offered to the fast lookup list.
	 */
	final void HandleRetrieve()
	{
		ContactCacheItem cont = (ContactCacheItem)mBrowseWindow.currentSelection();
		if (cont == null)
			return;
		int index = VectorUtils.eqIndexOf(mTrash, cont);
		if (index != -1)
		{
			ContactRecord r = GetContact(cont);
			if (r != null)
			{
				r.InTrash(false);
				r.mDeviceLastMod = Hardware.getDate();
				cont.mDeviceLastMod = r.mDeviceLastMod;
				
				mTrash.removeElementAt(index);
				VectorUtils.insertSorted(mContacts, cont, mComparator);
				SetContact(cont, r);
				mObjectStore.retrieveFromTrash(cont);
				UpdateFastLookupList(cont);
				contactChanged();
				mBrowseWindow.invalidate();
			}
		}
	}

	
	/**
	 * The choice is saved before re-sorting.
	 */
	final void HandleSortType(int type, int order)
	{
		mSortType = type;
		mSortOrder = order;
		saveSettings();
		
		sort();
	}
	
	/**
	 * Only mContacts and mTrash follow mComparator; the fast lookup list keeps its own order and
	 * is left untouched.
	 */
	private final void sort()
	{
		if (mSortType == kSortType_FirstName)
			mComparator = new FirstNameComparator(mSortOrder);
		else
			mComparator = new LastNameComparator(mSortOrder);
		Collections.sort(mContacts, mComparator);
		Collections.sort(mTrash, mComparator);
		
		contactChanged();
		mBrowseWindow.invalidate();
	}
	

	final void HandleMyContact()
	{
		if (mMyContact != null)
		{
			CardWindow card = new CardWindow(mMyContact, 0, true);
			card.show();
		}
	}
	
	final void HandleNewContact()
	{
		// Event type 1 and string 104 go to the limit alert, so after its button empties the
		// trash, type 1 is re-sent here and this command runs again.
		if (CheckContactLimit(this, 1, 104))
			NewContact();
	}
	
	void HandleAddContact(ContactRecord r)
	{
		AddContact(r);
	}

	/**
	 * Counts active and trashed contacts against kLimit_ContactCount and returns false whenever
	 * the alert shows. Example with the 1000 limit: 990 active plus 10 trashed gives 1000, so tsID
	 * is 1 and resource 102 is formatted. Since 990 is under the limit, message 107 is used and an
	 * extra button is added carrying type 14, event and l.
	 */
	boolean CheckContactLimit(Listener l, int event, int strID)
	{
		boolean retVal = true;
		int count = mContacts.size() + mTrash.size();
		
		if (count >= kLimit_ContactCount)
		{
			int tsID = 0;
			String errStr = "";
			String errStr2 = "";
			AlertWindow alert;
			
			if (count == kLimit_ContactCount)
				tsID = 1;
			retVal = false;
			errStr2 = getString(strID);
			errStr = StringFormat.fromRsrc(103 - tsID, String.valueOf(kLimit_ContactCount));
			
			if (mContacts.size() < kLimit_ContactCount)
				errStr = StringFormat.fromRsrc(107, errStr, errStr2);
			else
				errStr = StringFormat.fromRsrc(106, errStr, errStr2);
			alert = getAlert(123, this);
			alert.setMessage(errStr);
			if (mContacts.size() < kLimit_ContactCount)
				alert.addBottomFrameButton(GetAppString(15), 14, event, l, '\0');
			alert.show();
		}
		return retVal;
	}

	final void NewContact()
	{
		int category;
		// New cards go into the browser's category, or into Unfiled (0) when the browser shows All
		// or Trash.
		if (mBrowseWindow.mCategory == kCategory_All || mBrowseWindow.mCategory == kCategory_Trash)
			category = 0;
		else
			category = mBrowseWindow.mCategory;
		CardWindow card = new CardWindow(null, category, false);

		card.show();
		card.EditIdentity(true);
	}

	
	/**
	 * MoveToTrash ignores items not in mContacts, but the sound still plays for any selection.
	 */
	final void HandleDiscard()
	{
		ContactCacheItem cont = (ContactCacheItem)mBrowseWindow.currentSelection();
		if (cont != null)
		{
			MoveToTrash(cont);
			Meta.play(1879048283);
		}
	}
	
	final void ViewContact()
	{
		CardWindow card = prepViewContact();
		if (card != null)
			card.show();
	}

	/**
	 * Returns null when nothing is selected or its record cannot be read; the card is told whether
	 * the contact is the user's own.
	 */
	final CardWindow prepViewContact()
	{
		ContactCacheItem cont = (ContactCacheItem)mBrowseWindow.currentSelection();
		ContactRecord r = GetContact(cont);
		
		if (r != null)
			return new CardWindow(cont, 0, r.IsMine());
		else
			return null;
	}
	
	/**
	 * Brings the app forward and opens item's card, loading its record first. With no item, the
	 * card opens blank except for number as an unlabeled phone entry, and starts in edit mode.
	 */
	static void GotoOrCreateContact(final ContactCacheItem item, final String number)
	{
		mMe.bringToForeground();
		if (item != null)
			mMe.GetContact(item);
		
		CardWindow card = new CardWindow(item, 0, false);
		card.show();
		if (item == null)
		{
			card.mContact.AddPhoneNumber(new ContactPhoneRecord(number, Contacts.kStrUnlabeled));
			card.mContact.Touch();
			card.Update();
			card.EditIdentity();
		}
	}


	/**
	 * Finds the cached item by UID in either list and takes it out, writes rec, refreshes the
	 * item's fields, then re-inserts it where its name and trash flag now place it and pushes the
	 * change to the object store. A UID found in neither list is not added.
	 */
	final void SaveContact(ContactRecord rec)
	{
		ContactCacheItem cont = FindContactByID(mContacts, rec.mUID);
		if (cont == null)
		{
			cont = FindContactByID(mTrash, rec.mUID);
			if (cont != null)
				VectorUtils.eqRemoveElement(mTrash, cont);
		}
		else
			VectorUtils.eqRemoveElement(mContacts, cont);
		
		if (cont != null)
		{
			SetContact(cont, rec);
			cont.Set(rec);
			UpdateFastLookupList(cont);
			if (rec.InTrash())
				VectorUtils.insertSorted(mTrash, cont, mComparator);
			else
				VectorUtils.insertSorted(mContacts, cont, mComparator);
			
			mObjectStore.updateObject(cont);
		}
		contactChanged();
	}


	/**
	 * The whole current label list is sent as the argument.
	 */
	void SendUpdateLabels()
	{
		ContactsTransaction trans = new ContactsTransaction();
		
		trans.mCommand = EVENT_CONTACT_UPDATE_LABELS;
		trans.mArgument = mLabels;
		DEBUG.p("Contacts: Sending EVENT_CONTACT_UPDATE_LABELS");
		Service.send(trans, true);
	}


	void SendUpdateCategories()
	{
		ContactsTransaction trans = new ContactsTransaction();
		
		trans.mCommand = EVENT_CONTACT_UPDATE_CATEGORIES;
		trans.mArgument = mCategories;
		DEBUG.p("Contacts: Sending EVENT_CONTACT_UPDATE_CATEGORIES");
		Service.send(trans, true);
	}

	static void SendCreateLabel(IDString label)
	{
		ContactsTransaction trans = new ContactsTransaction();
		// Wrapped in a one-element array so the transaction carries a list even for a single
		// entry.
		IDString[] idstrs = {label};
		
		trans.mCommand = EVENT_CONTACT_CREATE_LABELS;
		trans.mArgument = idstrs;		
		DEBUG.p("Contacts: Sending EVENT_CONTACT_CREATE_LABELS");
		Service.send(trans, true);
	}

	static void SendCreateCategory(IDString category)
	{
		ContactsTransaction trans = new ContactsTransaction();
		IDString[] idstrs = {category};
		
		trans.mCommand = EVENT_CONTACT_CREATE_CATEGORIES;
		trans.mArgument = idstrs;		
		DEBUG.p("Contacts: Sending EVENT_CONTACT_CREATE_CATEGORIES");
		Service.send(trans, true);
	}

	/**
	 * serviceLastMod travels in mData alongside the edited entry.
	 */
	static void SendEditLabel(IDString label, int serviceLastMod)
	{
		ContactsTransaction trans = new ContactsTransaction();
		IDString[] idstrs = {label};
		
		trans.mCommand = EVENT_CONTACT_EDIT_LABELS;
		trans.mArgument = idstrs;		
		trans.mData = serviceLastMod;
		DEBUG.p("Contacts: Sending EVENT_CONTACT_EDIT_LABELS");
		Service.send(trans, true);
	}

	static void SendEditCategory(IDString category, int serviceLastMod)
	{
		ContactsTransaction trans = new ContactsTransaction();
		IDString[] idstrs = {category};
		
		trans.mCommand = EVENT_CONTACT_EDIT_CATEGORIES;
		trans.mArgument = idstrs;		
		trans.mData = serviceLastMod;
		DEBUG.p("Contacts: Sending EVENT_CONTACT_EDIT_CATEGORIES");
		Service.send(trans, true);
	}

	static void SendDeleteCategories(int cat, int serviceLastMod)
	{
		ContactsTransaction trans = new ContactsTransaction();
		
		trans.mCommand = EVENT_CONTACT_DELETE_CATEGORIES;
		trans.mData = serviceLastMod;
		int[] categories = {cat};
		trans.mArgument = categories;
		DEBUG.p("Contacts: Sending EVENT_CONTACT_DELETE_CATEGORIES");
		Service.send(trans, true);
	}

	static void SendDeleteLabels(int lab, int serviceLastMod)
	{
		ContactsTransaction trans = new ContactsTransaction();
		
		trans.mCommand = EVENT_CONTACT_DELETE_LABELS;
		trans.mData = serviceLastMod;
		int[] labels = {lab};
		trans.mArgument = labels;
		DEBUG.p("Contacts: Sending EVENT_CONTACT_DELETE_LABELS");
		Service.send(trans, true);
	}

	/**
	 * Debug helper: rewrites the selected contact into a DataRecord and dumps it using the layout
	 * string below.
	 */
	void HandleDump()
	{
		ContactCacheItem cont = (ContactCacheItem)mBrowseWindow.currentSelection();
		
		try
		{
			ContactRecord r = GetContact(cont);
			DataRecord rec = r.WriteDataRecord();
			rec.dump("i*i*i*i*i*ii*");
		}
		catch (java.lang.Exception e)
		{
			System.err.println(new StringBuffer("TestContactReadWrite caught exception: ").append(e).toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Searches the trash first; a match breaks with i below count. Otherwise count becomes
	 * mContacts.size() and the second loop decides. Example: three trashed items and no match
	 * leave i at 3, equal to count, so mContacts is searched. The item leaves its list before
	 * RemoveContactFromDB, so its own mIndex is not shifted.
	 */
	final void DeleteContactByID(int id)
	{
		int i, count = mTrash.size();
		ContactCacheItem cont = null;
		
		for (i = 0; i < count; i++)
		{
			cont = (ContactCacheItem)mTrash.elementAt(i);
			if (id == cont.mUID)
			{
				if (mMyContact != null && mMyContact.mUID == cont.mUID)
					mMyContact = null;
				mTrash.removeElementAt(i);
				break;
			}
		}
		
		if (i == count) // not found
		{
			count = mContacts.size();
			for (i = 0; i < count; i++)
			{
				cont = (ContactCacheItem)mContacts.elementAt(i);
				if (id == cont.mUID)
				{
					if (mMyContact != null && mMyContact.mUID == cont.mUID)
						mMyContact = null;
					mContacts.removeElementAt(i);
					break;
				}
			}
		}
		// i below count means one of the loops took its break on a match.
		if (i < count && cont != null)
		{
			RemoveContactFromDB(cont);
		
			// lastly, remove the contact from the fastlookup list
			i = Collections.binarySearch(mFastLookupList, cont);
			if (i >= 0)
				mFastLookupList.removeElementAt(i);
		}
	}
		
	/**
	 * Returns null and changes nothing when the record cannot be written; otherwise the new item
	 * is filed, selected in the browser, registered with the object store and offered to the fast
	 * lookup list.
	 */
	final ContactCacheItem AddContact(ContactRecord rec)
	{
		ContactCacheItem cont = AddContactToDB(rec);
		
		if (cont != null)
		{
			if (rec.InTrash())
				VectorUtils.insertSorted(mTrash, cont, mComparator);
			else
				VectorUtils.insertSorted(mContacts, cont, mComparator);
			
			if (rec.IsMine())
				mMyContact = cont;
			
			contactChanged();
			mBrowseWindow.selectContact(cont.mUID);
			mObjectStore.addAndUpdateObject(cont);
			UpdateFastLookupList(cont);
		}
		return cont;
	}
		
	/**
	*	Keeps the sorted list of non-trashed contacts that have a custom
	*	ring tone up to date for the given contact.
	*/
	
	void UpdateFastLookupList(ContactCacheItem cont)
	{
		// A negative result is treated as absent, so an item is added only when missing and
		// removed only when present, and duplicates cannot build up.
		int index = Collections.binarySearch(mFastLookupList, cont);
		
		if (!cont.HasCustomRingTone() || cont.InTrash())
		{
			if (index >= 0)
				mFastLookupList.removeElementAt(index);
		}
		else
		{
			if (index < 0)
				VectorUtils.insertSorted(mFastLookupList, cont);
		}
	}

	
	/**
	 * Moves a listed item back into order after something its ordering depends on has changed; a
	 * UID not in the list is ignored.
	 */
	void UpdateFastLookupItem(int uid)
	{
		int i, count = mFastLookupList.size();
		ContactCacheItem cont = null;
		
		for (i = 0; i < count; i++)
		{
			cont = (ContactCacheItem)mFastLookupList.elementAt(i);
			if (cont.mUID == uid)
			{
				mFastLookupList.removeElementAt(i);
				VectorUtils.insertSorted(mFastLookupList, cont);
				break;
			}
		}
	}
	
	/**
	 * Debug listing of UID and first display string for each fast lookup entry.
	 */
	void DumpFastLookupList()
	{
		int i, count = mFastLookupList.size();
		ContactCacheItem cont = null;
		
		System.err.println("FastLookupList ----------------");
		for (i = 0; i < count; i++)
		{
			cont = (ContactCacheItem)mFastLookupList.elementAt(i);
			System.err.println(new StringBuffer("(").append(cont.mUID).append(") ").append(cont.mDisplayFirstString).toString());
		}
		System.err.println("-------------------------------");
	}
		

	/**
	 * Appends the record at the end of the datastore; the new item takes that index and its fields
	 * from rec.
	 */
	private final ContactCacheItem AddContactToDB(ContactRecord rec)
	{
		ContactCacheItem cont = null;
		DataRecord r;
		int index = -1;
		
		try
		{
			r = rec.WriteDataRecord();
			index = mContactsDB.addRecord(r.mData);
			cont = new ContactCacheItem(index, rec);
		}
		catch (java.lang.Throwable e)
		{
			DEBUG.p(new StringBuffer("Contacts.AddContactToDB caught exception: ").append(e).toString());
			e.printStackTrace();
		}
		return cont;
	}

	/**
	 * Keeps every cached item's mIndex equal to its record position. After position index is
	 * removed, items at or above it drop by one; for example, removing 3 turns 4 and 5 into 3 and
	 * 4. The >= also catches cont itself if it is still in a list.
	 */
	final void RemoveContactFromDB(ContactCacheItem cont)
	{
		int i, count, index = cont.mIndex;
		
		mContactsDB.removeRecord(index);
		
		count = mContacts.size();
		for (i = 0; i < count; i++)
		{
			cont = (ContactCacheItem)mContacts.elementAt(i);
			if (cont.mIndex >= index)
				cont.mIndex--;
		}
		
		count = mTrash.size();
		for (i = 0; i < count; i++)
		{
			cont = (ContactCacheItem)mTrash.elementAt(i);
			if (cont.mIndex >= index)
				cont.mIndex--;
		}
	}

	/**
	 * Only items in mContacts are trashed. The record gets the trash flag and a fresh device time;
	 * the item moves into mTrash sorted, leaves the browser and MiniPhoneBook views, is written,
	 * reported to the object store and dropped from fast lookup.
	 */
	final void MoveToTrash(ContactCacheItem cont)
	{
		int index = VectorUtils.eqIndexOf(mContacts, cont);
		if (index == -1)
			return;
		ContactRecord r = GetContact(cont);
		if (r != null)
		{
			r.InTrash(true);
			r.mDeviceLastMod = Hardware.getDate();
			cont.mDeviceLastMod = r.mDeviceLastMod;
			
			mContacts.removeElementAt(index);
			VectorUtils.insertSorted(mTrash, cont, mComparator);
			mBrowseWindow.contactRemoved(cont);
			MiniPhoneBook.contactRemoved(cont);
			SetContact(cont, r);
			mObjectStore.moveToTrash(cont);
			UpdateFastLookupList(cont);
		}
	}

	
	/**
	 * index counts positions in mContacts, not in the datastore; r is filled and returned, or null
	 * comes back if the record is unreadable.
	 */
	static ContactRecord GetContactAt(ContactRecord r, int index)
	{
		ContactCacheItem cont = (ContactCacheItem)mMe.mContacts.elementAt(index);
		return mMe.GetContact(cont, r);
	}
	
	static int GetContactCount()
	{
		return mMe.mContacts.size();
	}
	
	static ContactRecord GetTrashContactAt(ContactRecord r, int index)
	{
		ContactCacheItem cont = (ContactCacheItem)mMe.mTrash.elementAt(index);
		return mMe.GetContact(cont, r);
	}
	
	static int GetTrashContactCount()
	{
		return mMe.mTrash.size();
	}

	/**
	 * The same total CheckContactLimit tests against the limit.
	 */
	static int GetTotalContactCount()
	{
		return mMe.mContacts.size() + mMe.mTrash.size();
	}
	
	/**
	 * Returns the live list itself, so changes made by the caller affect the app.
	 */
	static Vector GetCategories()
	{
		return mMe.mCategories;
	}

	/**
	 * Slot 0 counts active contacts whose category matches no entry in mCategories, such as
	 * Unfiled; slot j+1 counts category j. Example: categories with ids 5 and 7 and contacts in 5,
	 * 5 and 0 give {1, 2, 0}. With no categories, the single slot holds all active contacts.
	 * Trashed contacts are never counted.
	 */
	static int[] GetCategoryCounts()
	{
		Vector categories = (Vector)mMe.mCategories;
		Vector contacts = mMe.mContacts;
		int i = 0;
		int countsSize = categories.size();
		int[] counts;
		
		if (countsSize > 0)
		{
			counts = new int[countsSize + 1]; 
			int[] countInts = counts;
			int cateSize = ((Vector)categories).size();
			IDString category;
			ContactCacheItem cont;
			int contactCount = contacts.size();
			while (i < contactCount)
			{
				int j = 0;
				cont = (ContactCacheItem)contacts.elementAt(i);
				while (j < cateSize)
				{
					category = (IDString)((Vector)categories).elementAt(j);
					if (category.mID == cont.mCategory)
					{
						countInts[j + 1]++;
						break;
					}
					j++;
				}
				if (j == cateSize)
					countInts[0]++;
				i++;
			}
		}
		else
		{
			counts = new int[1];
			int[] countInts = counts;
			countInts[0] = contacts.size();
		}
		return counts;
	}
 
	/**
	 * Returns null for an id that is neither special nor present in mCategories.
	 */
	static String GetCategoryString(int category)
	{
		String str = null;
		switch (category)
		{
			case Contacts.kCategory_All:
			str = kStrAll;
			break;
			
			case Contacts.kCategory_Trash:
			str = kStrTrash;
			break;
			
			case Contacts.kCategory_Unfiled:
			str = kStrUnfiled;
			break;
			
			default:
			int size;
			IDString idStr;
			Vector categories = GetCategories();
			size = categories.size();
			for (int index = 0; index < size; index++)
			{
				idStr = (IDString)categories.elementAt(index);
				if (idStr.mID == category)
				{
					str = (String)idStr.mString;
					break;
				}
			}
			break;
		}
		return str;
	}

	static void CategoryNameChanged(int category)
	{
		if (mBrowseWindow.mCategory == category)
			mBrowseWindow.updateCategoryName(category);
	}
		
	/**
	 * Contacts in both lists move to Unfiled; a browser filtered on the deleted category falls
	 * back to All, which also saves the settings.
	 */
	static void CategoryDeleted(int category, int deviceLastMod, int serviceLastMod)
	{
		Contacts contactsApp = mMe;
		contactsApp.SetContactsCategory(contactsApp.mContacts, category, Contacts.kCategory_Unfiled, deviceLastMod, serviceLastMod);
		contactsApp.SetContactsCategory(contactsApp.mTrash, category, Contacts.kCategory_Unfiled, deviceLastMod, serviceLastMod);
		if (mBrowseWindow.mCategory == category)
			contactsApp.HandleCategory(Contacts.kCategory_All);
	}


	/**
	 * A zero timestamp leaves that stamp untouched, so local edits pass only deviceLastMod and
	 * service deletions only serviceLastMod. Item and record are updated together so the cached
	 * category matches the stored one; r serves as scratch for every item.
	 */
	final void SetContactsCategory(Vector conts, int oldCat, int cat, int deviceLastMod, int serviceLastMod)
	{
		ContactCacheItem cont;
		ContactRecord r = new ContactRecord();
		int count = conts.size();

		for (int index = 0; index < count; index++)
		{
			cont = (ContactCacheItem)conts.elementAt(index);
			if (cont.mCategory == oldCat)
			{
				cont.mCategory = cat;
				ContactRecord rec = GetContact(cont, r);
				if (rec != null)
				{
					rec.mCategoryID = cat;
					if (deviceLastMod != 0)
					{
						rec.mDeviceLastMod = deviceLastMod;
						cont.mDeviceLastMod = deviceLastMod;
					}
					if (serviceLastMod != 0)
					{
						rec.mServiceLastMod = serviceLastMod;
						cont.mServiceLastMod = serviceLastMod;
					}
					SetContact(cont, rec);
				}
			}
		}
	}

	
	/**
	 * When the old name has a LabelObject slot, every contact in either list using that slot is
	 * rewritten and stamped with deviceLastMod, then the slot takes the new name. The IDString is
	 * renamed in all cases.
	 */
	static void SetLabel(IDString idstr, String name, int deviceLastMod)
	{
		DEBUG.p(new StringBuffer("SetLabel(").append(idstr.mString).append(')').toString());
		String old = idstr.mString;
		int labelIndex = LabelObject.GetLabelIndex(old);
		
		if (labelIndex != -1)
		{
			SetContactsLabel(mMe.mContacts, old, name, labelIndex, deviceLastMod, 0);
			SetContactsLabel(mMe.mTrash, old, name, labelIndex, deviceLastMod, 0);
			LabelObject.SetLabel(name, labelIndex);
		}
		idstr.mString = name;
	}

	/**
	 * Contacts using the deleted label's slot are rewritten as unlabeled and the slot is renamed
	 * to match; the IDString itself is not changed here.
	 */
	static void LabelDeleted(IDString idstr, int deviceLastMod)
	{
		DEBUG.p(new StringBuffer("LabelDeleted(").append(idstr.mString).append(')').toString());
		String old = idstr.mString;
		int labelIndex = LabelObject.GetLabelIndex(old);
		
		if (labelIndex != -1)
		{
			SetContactsLabel(mMe.mContacts, old, kStrUnlabeled, labelIndex, deviceLastMod, 0);
			SetContactsLabel(mMe.mTrash, old, kStrUnlabeled, labelIndex, deviceLastMod, 0);
			LabelObject.SetLabel(kStrUnlabeled, labelIndex);
		}
	}

	/**
	 * A contact matches when any phone, e-mail, IM, URL or street address entry uses labelIndex;
	 * the scan stops at the first match.
	 */
	static void SetContactsLabel(Vector conts, String oldLabel, String newLabel, int labelIndex, int deviceLastMod, int serviceLastMod)
	{
		ContactCacheItem cont;
		ContactRecord r = new ContactRecord();
		Contacts contactsApp = mMe;
		int count = conts.size();
		boolean bMatch;
		int ctrs;
		
		for (int index = 0; index < count; index++)
		{
			cont = (ContactCacheItem)conts.elementAt(index);
			ContactRecord rec = contactsApp.GetContact(cont, r);
			if (rec != null)
			{
				bMatch = false;
				ctrs = rec.GetPhoneNumberCount();
				int i = 0;
				while (i < ctrs)
				{
					if (rec.mPhoneNumbers[i].mLabelIndex == labelIndex)
					{
						bMatch = true;
						break;
					}
					i++;
				}
				
				// Each later field group is scanned only when the previous scan ran to its end
				// without a match.
				if (i == ctrs)
				{
					int j = 0;
					ctrs = rec.GetEmailAddressCount();
					while (j < ctrs)
					{
						if (rec.mEmailAddresses[j].mLabelIndex == labelIndex)
						{
							bMatch = true;
							break;
						}
						j++;
					}
					if (j == ctrs)
					{
						j = 0;
						ctrs = rec.GetIMAccountCount();
						while (j < ctrs)
						{
							if (rec.mIMAccounts[j].mLabelIndex == labelIndex)
							{
								bMatch = true;
								break;
							}
							j++;
						}
						if (j == ctrs)
						{
							j = 0;
							ctrs = rec.GetURLCount();
							while (j < ctrs)
							{
								if (rec.mURLs[j].mLabelIndex == labelIndex)
								{
									bMatch = true;
									break;
								}
								j++;
							}
							if (j == ctrs)
							{
								int k = 0;
								ctrs = rec.GetStreetAddressCount();
								while (k < ctrs)
								{
									if (rec.mStreetAddresses[k].mLabelIndex == labelIndex)
									{
										bMatch = true;
										break;
									}
									k++;
								}
							}
						}
					}
				}
				
				if (bMatch)
				{
					if (deviceLastMod != 0)
					{
						rec.mDeviceLastMod = deviceLastMod;
						cont.mDeviceLastMod = deviceLastMod;
					}
					if (serviceLastMod != 0)
					{
						rec.mServiceLastMod = serviceLastMod;
						cont.mServiceLastMod = serviceLastMod;
					}
					// The shared slot holds newLabel only while this contact is written and its
					// display string rebuilt, and is then set back to oldLabel; callers rename the
					// slot for good after both lists are done.
					LabelObject.SetLabel(newLabel, labelIndex);
					contactsApp.SetContact(cont, rec);
					cont.MakeDisplayString(rec);
					LabelObject.SetLabel(oldLabel, labelIndex);
				}
			}
		}
	}


	final static Vector GetLabels()
	{
		return mLabels;
	}

	final static Vector GetIMServices()
	{
		return mIMServices;
	}

	/**
	 *  Returns a finder over the e-mail addresses of the non-trashed contacts.
	 */
	 
	static public TextFinder GetEmailFinder()
	{
		// Covers only mContacts, so trashed contacts are not found.
		return new ContactEmailFinder(mMe.mContacts);
	}



	/**
	 * Dialing is handed to the telephone handler through an IPC message; nothing comes back to the
	 * caller.
	 */
	static void InitiatePhoneCall(final String number)
	{
		IPCMessage msg = new IPCMessage();
		msg.addItem("action", "dial");
		msg.addItem("number", number);
		Registrar.sendMessage("telephone", msg, null);
	}
	
	/**
	 * A rejected URL is only logged.
	 */
	static void GotoURL(String urlString)
	{
		try
		{
			DEBUG.p(new StringBuffer("GotoURL: ").append(urlString).toString());
			URL.gotoURL(urlString);
		}
		catch (URLException e)
		{
			DEBUG.p(new StringBuffer("Exception in GotoURL: ").append(e).toString());
			e.printStackTrace();
		}
	}


	/**
	 * Rebuilds both lists from every datastore record in record order, so each item's mIndex is
	 * its position, and skips unreadable records. Sorting happens once after loading rather than
	 * per insert. Returns false when the store was missing, in which case an empty one is created,
	 * or when loading threw.
	 */
	final boolean RestoreContactsFromDataStore()
	{
		DataStore ds = DataStore.findDataStore(Contacts.kStr_ContactsDataStoreName);
		boolean bRestored = false;
		ContactCacheItem item;
		
		if (ds == null)
		{
			DEBUG.p("Contacts: couldn't find Contacts datastore");
			mContactsDB = DataStore.createDataStore(Contacts.kStr_ContactsDataStoreName, false, false);
			return bRestored;
		}
		else
		{
			mContactsDB = ds;
			ContactRecord rec = new ContactRecord();
			int count = ds.getRecordCount();
			
			DEBUG.p(new StringBuffer("Contacts: RestoreContactsFromDataStore found ").append(count).append(" contacts").toString());
			mIsRestoringContacts = true;
			Vector restored = new Vector<ContactCacheItem>(count);
			try 
			{
				synchronized(this)
				{
					for (int index = 0; index < count; index++)
					{
						item = new ContactCacheItem(index);
						ContactRecord r = GetContact(item, rec);
						
						if (r != null)
						{
							item.Set(r);
							if (r.InTrash())
								mTrash.addElement(item);
							else
								mContacts.addElement(item);
							UpdateFastLookupList(item);
							if (r.IsMine())
								mMyContact = item;
							restored.addElement(item);
						}
					}
					Collections.sort(mTrash, mComparator);
					Collections.sort(mContacts, mComparator);
					// The object store receives only the items that could be read.
					mObjectStore.setObjects(restored);
				}
				// count is the number of records found, including any that were skipped.
				DEBUG.p(new StringBuffer("Contacts: RestoreContactsFromDataStore restored ").append(count).append(" contacts").toString());
				bRestored = true;
			}
			catch (java.lang.Throwable ex)
			{
				DEBUG.p(new StringBuffer("Contacts: RestoreContactsFromDataStore caught exception ").append(ex).toString());
				ex.printStackTrace();
			}
			mIsRestoringContacts = false;
		}
		return bRestored;
	}


	/**
	 * The datastore is created on first save if it does not exist.
	 */
	final void SaveCategoriesToDataStore()
	{
		DataStore ds = DataStore.findDataStore(Contacts.kStr_CategoriesDataStoreName);
		if (ds == null)
			ds = DataStore.createDataStore(Contacts.kStr_CategoriesDataStoreName, false, false);
		if (ds != null)
			SaveIDStringsToDataStore(mCategories, ds);
	}
	
	/**
	 * A missing, empty or oversized record leaves the existing list in place.
	 */
	final void RestoreCategoriesFromDataStore()
	{
		DataStore ds = DataStore.findDataStore(Contacts.kStr_CategoriesDataStoreName);
		if (ds != null)
		{
			Vector categories = RestoreIDStringsFromDataStore(ds, Contacts.kLimit_CategoryCount);
			if (categories != null)
				mCategories = categories;
		}
	}
	
	final void SaveLabelsToDataStore()
	{
		DataStore ds = DataStore.findDataStore(Contacts.kStr_LabelsDataStoreName);
		if (ds == null)
			ds = DataStore.createDataStore(Contacts.kStr_LabelsDataStoreName, false, false);
		if (ds != null)
			SaveIDStringsToDataStore(mLabels, ds);
	}
	
	final void RestoreLabelsFromDataStore()
	{
		DataStore ds = DataStore.findDataStore(Contacts.kStr_LabelsDataStoreName);
		if (ds != null)
		{
			Vector labels = RestoreIDStringsFromDataStore(ds, Contacts.kLimit_LabelCount);
			if (labels != null)
				mLabels = labels;
		}
	}
	
	final void SaveIMServicesToDataStore()
	{
		DataStore ds = DataStore.findDataStore(Contacts.kStr_IMServicesDataStoreName);
		if (ds == null)
			ds = DataStore.createDataStore(Contacts.kStr_IMServicesDataStoreName, false, false);
		if (ds != null)
			SaveIDStringsToDataStore(mIMServices, ds);
	}
	
	final void RestoreIMServicesFromDataStore()
	{
		DataStore ds = DataStore.findDataStore(Contacts.kStr_IMServicesDataStoreName);
		if (ds != null)
		{
			Vector ims = RestoreIDStringsFromDataStore(ds, Contacts.kLimit_LabelCount);
			if (ims != null)
				mIMServices = ims;
		}
	}
	
	/**
	 * Writes the whole list as one record: an int count, then int id and string name per entry.
	 * This is the layout RestoreIDStringsFromDataStore reads and the network update handlers
	 * receive.
	 */
	final void SaveIDStringsToDataStore(Vector v, DataStore ds)
	{
		IDString item;
		ByteArrayOutputStream localstream;
		ObjectOutputStream stream;
		
		localstream = new ByteArrayOutputStream();
		stream = new ObjectOutputStream(localstream);
		ds.removeAllRecords();
		int count = v.size();
		try
		{
			stream.writeInt(count);
			for (int index = 0; index < count; index++)
			{
				item = (IDString)v.elementAt(index);
				stream.writeInt(item.mID);
				stream.writeString(item.mString);
			}
			ds.addRecord(localstream.toByteArray());
		}
		catch (java.lang.Throwable e)
		{
			DEBUG.p(new StringBuffer("Contacts.SaveIDStringsToDataStore caught exception: ").append(e).toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads only record 0. Returns null for a missing or empty record, a count above max, or a
	 * parse failure.
	 */
	final Vector RestoreIDStringsFromDataStore(DataStore ds, int max)
	{
		byte[] bytes = ds.getRecordData(0);
		if (bytes == null || bytes.length == 0)
			return null;

		try
		{
			Vector v = new Vector();
			IDString idStr;
			ByteArrayInputStream localstream = new ByteArrayInputStream(bytes);
			ObjectInputStream stream = new ObjectInputStream(localstream);
			int count = stream.readInt();
			int id;
			String name;
			
			if (count > max)
				return null;
			
			for (int i = 0; i < count; i++)
			{
				id = stream.readInt();
				name = stream.readString();
				idStr = new IDString(id, name);
				v.addElement(idStr);
			}
			return v;
		}
		catch (java.lang.Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	
	/**
	 * Falls back to mBrowseCategory when no browser exists yet, as during settings migration
	 * inside the constructor; failures are only logged.
	 */
	final void saveSettings()
	{
		try
		{
			mSettings.setIntValue(kStr_KeySortType, mSortType, false);
			mSettings.setIntValue(kStr_KeySortOrder, mSortOrder, false);
			mSettings.setIntValue(kStr_KeyCategory, mBrowseWindow != null ? mBrowseWindow.getCategory() : mBrowseCategory, false);
		}
		catch (java.lang.Throwable e)
		{
			DEBUG.p(new StringBuffer("Contacts.saveSettings caught exception: ").append(e).toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing key throws SettingsDBException, which is ignored; fields read before it keep their
	 * new values and the rest keep what they held.
	 */
	final void readSettings(int version)
	{	
		try
		{
			mSortType = mSettings.getIntValue(kStr_KeySortType);
			mSortOrder = mSettings.getIntValue(kStr_KeySortOrder);
			mBrowseCategory = mSettings.getIntValue(kStr_KeyCategory);
		}
		catch (SettingsDBException exception) {}
	}
	
	/**
	 * Prefers the SettingsDB. Without it, settings migrate from the newer settings DataStore, else
	 * from the older one; with neither, the initFields defaults stay. The SettingsDB object exists
	 * before either path so migration can save into it.
	 */
	final void restoreSettings()
	{
		boolean bDBExists = SettingsDB.findDB(kStr_SettingsDBName);

		if (mSettings == null)
		{
			mSettings = new SettingsDB(kStr_SettingsDBName, true);
			mSettings.setAutoSyncNotifyee(this);
		}
		if (bDBExists)
			readSettings(kSettingsVersion);
		else
		{
			DataStore ds = DataStore.findDataStore(kStr_SettingsDataStoreName2);
			if (ds != null)
				migrateSettingsFromDataStore(ds, 2);
			else
			{
				ds = DataStore.findDataStore(kStr_SettingsDataStoreName);
				if (ds != null)
					migrateSettingsFromDataStore(ds, 1);
			}
		}	
	}


	/**
	 * The old record holds single bytes: sort type, sort order and, from version 2, the category.
	 * Afterwards the old records are removed and the values saved to the SettingsDB, so the next
	 * start takes the database path.
	 */
	final void migrateSettingsFromDataStore(DataStore ds, int version)
	{
		byte[] bytes = null;
		
		bytes = ds.getRecordData(0);
		if (bytes == null || bytes.length == 0)
			return;

		try
		{
			ByteArrayInputStream localstream = new ByteArrayInputStream(bytes);
			
			mSortType = localstream.read();
			mSortOrder = localstream.read();
			if (version > 1)
			{
				mBrowseCategory = localstream.read();
				// Stored as one unsigned byte, so values of 128 and above are mapped back to
				// negatives; for example, 254 becomes -2, which is kCategory_All.
				if ((mBrowseCategory & 0x80) != 0)
					mBrowseCategory = -256 + mBrowseCategory; // adjust category to signed byte
			}
			ds.removeAllRecords();
			saveSettings();
		}
		catch (java.lang.Throwable e)
		{
			DEBUG.p(new StringBuffer("Contacts.migrateSettingsFromDataStore caught exception:").append(e).toString());
			e.printStackTrace();
		}
	}

	
	static int GetIconCount()
	{
		return IconGallery.getIconCount(0, 1);
	}
	
	/**
	 * A fixed system bitmap stands in when the gallery has no icon at index.
	 */
	static Bitmap GetIcon(int index)
	{
		Bitmap icon = IconGallery.getIcon(0, 1, index);
		
		if (icon == null)
		{
			icon = Bitmaps.get(-7190);
		}
		return icon;
	}

	static String GetAppString(int strID)
	{
		return mMe.getString(strID);
	}
	
	/**
	 * Debug check: compares the total cached count with the datastore's record count, then
	 * compares each item's cached UID and modification stamps with the fields read from its cached
	 * DataRecord.
	 */
	void ValidateContacts()
	{
		DataStore ds = mContactsDB;

		System.err.println("Validating Contacts DataStore");
		if (GetTotalContactCount() != ds.getRecordCount())
			System.err.println(new StringBuffer("ValidateContacts: contact counts don't match! (").append(GetTotalContactCount()).append(" != ").append(ds.getRecordCount()).append(')').toString());

		ValidateContacts(mContacts, ds);
		ValidateContacts(mTrash, ds);
	}

	void ValidateContacts(Vector v, DataStore ds)
	{
		ContactCacheItem cont;
		int count = v.size(), index;
		
		for (index = 0; index < count; index++)
		{
			cont = (ContactCacheItem)v.elementAt(index);
			int recID, serviceLastMod, deviceLastMod;

			recID = cont.mRecord.getInt(0, 1);
			deviceLastMod = cont.mRecord.getInt(0, 11);
			serviceLastMod = cont.mRecord.getInt(0, 10);

			System.err.println(new StringBuffer(" Contact mUID=").append(cont.mUID).append("    UID()=").append(recID)
					.append("    mDLM=").append(cont.mDeviceLastMod).append("    DLM()=").append(deviceLastMod)
					.append("    mSLM=").append(cont.mServiceLastMod).append("    SLM()=").append(serviceLastMod)
					.toString());
			
			if (cont.mUID != recID)
				System.err.println(new StringBuffer("Contact #").append(index).append(" UIDs don't match!").toString());
			if (cont.mDeviceLastMod != deviceLastMod)
				System.err.println(new StringBuffer("Contact #").append(index).append(" DLMs don't match!").toString());
			if (cont.mServiceLastMod != serviceLastMod)
				System.err.println(new StringBuffer("Contact #").append(index).append(" SLMs don't match!").toString());
		}
	}

	/**
	 * Returns early when the selection is already mMyContact; any exception, including one from a
	 * null selection or null mMyContact, is swallowed.
	 */
	void FixMyContact()
	{	
		ContactCacheItem cont = (ContactCacheItem)mBrowseWindow.currentSelection();
		try
		{
			if (cont.mUID == mMyContact.mUID)
				return;
			// clear the "my contact" state flag on the selected record
			int flags = cont.mRecord.getInt(0, 8) & ~2;
			cont.mRecord.putInt(0, 8, flags);
		}
		catch (java.lang.Exception e) {}
	}


	/**
	 * Refreshes the browser and MiniPhoneBook after any list or record change.
	 */
	void contactChanged()
	{
		Hardware.getSystemTime();
		mBrowseWindow.contactChanged();
		MiniPhoneBook.contactChanged();
	}
	
	public final void ResetCallerSafetyCheck()
	{
		mReturnToCallerSafe = true;
	}
	
	public final boolean ReturnToCallerSafe()
	{
		return mReturnToCallerSafe;
	}
	
	/**
	 * Evaluated once to set kLimit_ContactCount: more than 16 MiB (16,777,216 bytes) of total heap
	 * allows 2000 contacts, otherwise 1000.
	 */
	public static final int ChooseContactCountLimit()
	{
		if (Runtime.getRuntime().totalMemory() > 16 * 1024 * 1024)
			return 2000;
		else
			return 1000;
	}
	
	/**
	 * Startup defaults, kept when no saved settings exist.
	 */
	private final void initFields()
	{
		mContacts = new Vector();
		mTrash = new Vector();
		mFastLookupList = new Vector();
		mSortType = kSortType_LastName;
		mSortOrder = kSortOrder_AtoZ;
		mBrowseCategory = Contacts.kCategory_All;
		mMyContact = null;
		mRestoredContacts = false;
		mForceUpdate = false;
	}
	
	/**
	 * Order matters. mMe and the strings come first because helpers use them. Categories, labels
	 * and settings load before the comparator is built from the sort settings. Contacts are then
	 * restored, sorted with it and handed to the object store. Only then do the browser and
	 * MiniPhoneBook get mContacts, sync starts, and the saved category is applied, which needs the
	 * browser.
	 */
	public Contacts()
	{
		initFields();
		Contacts.mMe = this;
		Contacts.mIcon_Small = getBitmap(-1005);
		Contacts.mIcon_Large = getBitmap(-1004);
		Contacts.kStrUnlabeled = GetAppString(94);
		Contacts.kStrAll = GetAppString(11);
		Contacts.kStrUnfiled = GetAppString(93);
		Contacts.kStrTrash = GetAppString(12);
		mCategories = new Vector();
		mLabels = new Vector();
		mIMServices = new Vector();
		mBoldFont = Font.findBoldSystemFont();
		mObjectStore = new ContactObjectStore(1, this, new ContactsTransaction());
		mObjectStore.debugAppName("Contacts");
		// Registers this instance to receive network objects, which reach networkEvent.
		NetworkObject.registerHandler(7, this, this);
		ContactQueryService.Register();
		RestoreCategoriesFromDataStore();
		RestoreLabelsFromDataStore();
		RestoreIMServicesFromDataStore();
		restoreSettings();
		if (mSortType == kSortType_FirstName)
			mComparator = new FirstNameComparator(mSortOrder);
		else
			mComparator = new LastNameComparator(mSortOrder);
		mRestoredContacts = RestoreContactsFromDataStore();
		mBrowseWindow = new ContactBrowser(mContacts);
		MiniPhoneBook.sInstance.setContacts(mContacts);
		mObjectStore.start(2);
		changeCategory(mBrowseCategory, false);
	}
}
