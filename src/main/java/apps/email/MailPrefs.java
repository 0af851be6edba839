/*
 * Holds the email preferences and account profiles as static state, loaded once by Init and then
 * read and written through static getters and setters. Two SettingsDB stores are used: one for
 * per-user display settings (sort type and order, show sizes, new-mail tone) and a shared one for
 * the general flags, the default account slot and up to four profiles keyed "profile0" to
 * "profile3". Each setter updates its cached field and writes the new value to its store at once.
 * Setters taking inTransaction also record the change with ProfileTransaction. Init must run
 * before any other method, since the stores and the profile array are null until then.
 */
package apps.email;

import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.audio.RingToneObject;
import danger.system.Settings;
import danger.util.StringUtils;

/**
	The MailPrefs class implements a "utility" class to handle the
	details of reading from, writing to and caching the user-specific 
	email preferences.
*/ 
public class MailPrefs implements EmailCommands
{
	static 				private SettingsDB			mPrefsStore;
	static 				private SettingsDB			mSharedInfoStore;	
	static	 			private int 				mSortType;
	static 				private int					mSortOrder;
	static 				private RingToneObject		mNewMailNotification;
	static				private boolean				mShowSizes;
	/**
	 * Indexed by slot, 0 to MAX_PROFILES-1, with null marking an empty slot; Init leaves slot 0
	 * non-null, though SetProfile(null, 0, ...) can empty it later.
	 */
	static				private MailProfile[]		mProfiles;
	static				private GeneralMailInfo		mMailInfo;
	/**
	 * May name an empty slot; GetDefaultAccountSlot falls back to 0 in that case.
	 */
	static				private	int					mDefaultAccountSlot;
	
	private static final String STR_MAIL_PREF_DB_NAME 		= "email_settings4";
	private static final String STR_SHARED_INFO_DBNAME 		= "email_sharedinfo2";

	private static final String STR_SORT_ORDER_KEY 			= "sortorder";
	private static final String STR_SORT_TYPE_KEY 			= "sorttype";
	private static final String STR_NEW_MAIL_KEY 			= "notify_new";
	private static final String STR_SHOW_SIZES				= "showsizes";
	private static final String STR_PROFILE					= "profile";
	private static final String STR_GENERAL_FLAGS			= "general";
	private static final String STR_DEFAULT_ACCOUNT			= "defaultaccount";
	
	private static final int MAX_PROFILES					= 4;

	static boolean Init()
	 // returns true if this is the first runthrough of mail preferences (i.e. the SettingsDB was just created).
	{
		// is this the first runthrough?
		boolean firstInit = false;
		boolean firstInitShared = false;
		
		// Existence is checked before each store is opened, so each flag reflects whether that
		// database was there before this call. The two stores are judged separately, so prefs and
		// profiles can each come from defaults or from the store independently.
		if( !SettingsDB.findDB( STR_MAIL_PREF_DB_NAME ) )
		{
			firstInit = true;
		}

		mPrefsStore = new SettingsDB(STR_MAIL_PREF_DB_NAME,true);

		if( !SettingsDB.findDB( STR_SHARED_INFO_DBNAME ) )
		{
			firstInitShared = true;
		}

		mSharedInfoStore = new SettingsDB(STR_SHARED_INFO_DBNAME,false);
		if( firstInit )
		{
			InitPrefsWithDefaults();
		}
		else
		{
			InitPrefsFromStore();
		}
		// initialize profiles
		if( firstInitShared )
		{
			InitProfilesWithDefaults();
		}
		else
		{
			InitProfilesFromStore();
		}
		return firstInit;
	}


	/**
	 * Writes to the shared store too, for the general flags and the default account slot.
	 * mMailInfo must exist before SetSaveCopy, which sets a bit on it and stores it; passing false
	 * records no ProfileTransaction. mShowSizes is not assigned here, while its stored value is
	 * set to 0.
	 */
	static void InitPrefsWithDefaults()
	{
		// init default sort type
		mSortType = 0; 
		mSortOrder = 0;

		mNewMailNotification = new RingToneObject();

		// the first account is the default
		mDefaultAccountSlot = 0;
		
		// general flags
		mMailInfo = new GeneralMailInfo();
		mMailInfo.AutoPurgeDays(7);
		SetSaveCopy(true,false);
		
		// write the defaults to the stores
		mPrefsStore.setIntValue( STR_SORT_ORDER_KEY, mSortOrder, true );
		mPrefsStore.setIntValue( STR_SORT_TYPE_KEY, mSortType, true );
		mPrefsStore.setIntValue( STR_SHOW_SIZES, 0, true );
		mPrefsStore.setObject( STR_NEW_MAIL_KEY, mNewMailNotification, true );
		mSharedInfoStore.setObject( STR_GENERAL_FLAGS, mMailInfo, true );
		mSharedInfoStore.setIntValue( STR_DEFAULT_ACCOUNT, mDefaultAccountSlot, true );
	}

	static void InitProfilesWithDefaults()
	{
		String userName = Settings.getUserName();
	
		// Only slot 0 is created and slots 1 to 3 stay null; the whole array is replaced.
		mProfiles = new MailProfile[MAX_PROFILES];
		// create the first profile from the system user name
		mProfiles[0] = new MailProfile();
		mProfiles[0].SetSlot(0);
		mProfiles[0].SetValid(true);
		mProfiles[0].SetLogin(userName);
		
		mSharedInfoStore.setObject( STR_PROFILE + 0, mProfiles[0], true );
	}

	
	static void InitPrefsFromStore()
	{
		// Allocated before the read because getObject fills a passed-in object rather than
		// returning one; the ring tone below follows the same pattern.
		mMailInfo=new GeneralMailInfo();
		// Each key is read on its own; when a read throws SettingsDBException the default is used
		// and written back, so the key exists on the next read.
		try
		{
			mSortType = mPrefsStore.getIntValue( STR_SORT_TYPE_KEY );
		}
		catch( SettingsDBException dbe)
		{
			mSortType = 0; // if there is a problem, default to this order
			mPrefsStore.setIntValue( STR_SORT_TYPE_KEY, mSortType );
		}

		try
		{
			mSortOrder = mPrefsStore.getIntValue( STR_SORT_ORDER_KEY );
		}
		catch( SettingsDBException dbe)
		{
			mSortOrder = 0;
			mPrefsStore.setIntValue( STR_SORT_ORDER_KEY, mSortOrder );
		}

		try
		{
			// Stored as an int: 1 reads as true, any other value as false.
			mShowSizes = (mPrefsStore.getIntValue( STR_SHOW_SIZES ) == 1);
		}
		catch( SettingsDBException dbe)
		{
			mShowSizes = false;
			mPrefsStore.setIntValue( STR_SHOW_SIZES, 0 );
		}
		
		try
		{
			mDefaultAccountSlot = mSharedInfoStore.getIntValue( STR_DEFAULT_ACCOUNT );
		}
		catch( SettingsDBException dbe)
		{
			mDefaultAccountSlot = 0;
			mSharedInfoStore.setIntValue( STR_DEFAULT_ACCOUNT, 0 );
		}
		
		// add the general flags to the store if they don't exist yet
		try
		{
			mSharedInfoStore.getObject( STR_GENERAL_FLAGS, mMailInfo ); // get values from settings db
		}
		catch( SettingsDBException dbe)
		{
			mMailInfo = new GeneralMailInfo();
			mSharedInfoStore.setObject( STR_GENERAL_FLAGS, mMailInfo );
		}
		Email.GetInstance().ResortFolderItems();
				
		mNewMailNotification = new RingToneObject();
		try
		{	
			mPrefsStore.getObject( STR_NEW_MAIL_KEY, mNewMailNotification );	
		}
		catch( SettingsDBException dbe)
		{
			mPrefsStore.setObject( STR_NEW_MAIL_KEY, mNewMailNotification );
		}
	}	
	
	static void InitProfilesFromStore()
	{
		mProfiles = new MailProfile[MAX_PROFILES];
		for(int i = 0; i < MAX_PROFILES; i++)
		{
			// find returns -1 when no profile is stored for this slot, and the slot stays null. If
			// the key exists but the read fails, the slot keeps a freshly constructed profile with
			// slot -1 and default fields.
			int index = mSharedInfoStore.find(STR_PROFILE + i);
			if( index != -1 )
			{
				mProfiles[i] = new MailProfile();
				try
				{
					mSharedInfoStore.getObject( STR_PROFILE + i, mProfiles[i] );
				}
				catch( SettingsDBException dbe )
				{
					EmailUtils.Println(1, "MailPrefs - InitFromStore could not find profile " + i);
				}
			}
		}
		// A missing slot 0, or one whose login is empty, rebuilds the array from defaults, which
		// drops any slots 1 to 3 just loaded and stores a new profile0. For a slot-0 profile
		// GetLogin returns the system user name, so this test depends on that name rather than on
		// the stored login.
		if(mProfiles[0] == null || StringUtils.isEmpty(mProfiles[0].GetLogin()))
			InitProfilesWithDefaults();
	}
	
	static void ShowSizes(boolean showSizes)
	{
		mShowSizes = showSizes;
		// Persisted as 1 or 0 to match the read in InitPrefsFromStore, then the browse window is
		// asked to reset its subtitle.
		mPrefsStore.setIntValue( STR_SHOW_SIZES,  (showSizes ? 1 : 0) );
		Email.GetInstance().mBrowseWindow.SetSubtitle();
	}

	static boolean ShowSizes()
	{
		return mShowSizes;
	}

	static void SetSortOrder(int sortOrder)
	{
		mSortOrder = sortOrder;
		mPrefsStore.setIntValue( STR_SORT_ORDER_KEY, sortOrder );
	}
	
	static int GetSortOrder()
	{
		return mSortOrder;
	}
	
	static int StandardSortOrder( int type)
	{
		// sort types 0 and 3 use order 0, all others order 1
		if (type != 0 && type != 3)
			return 1;
		return 0;
	}  
	
	static void SetSortType(int sortType)
	{
		mSortType = sortType;
		mPrefsStore.setIntValue( STR_SORT_TYPE_KEY, sortType );
	}

	static int GetSortType()
	{
		return mSortType;
	}

	static final GeneralMailInfo GetGeneralMailInfo()
	{
		return mMailInfo;		
	}
		
	static final void SetGeneralMailInfo(GeneralMailInfo mailInfo, boolean inTransaction)
	{
		mMailInfo = mailInfo;
		mSharedInfoStore.setObject( STR_GENERAL_FLAGS, mMailInfo );
		// With a transaction the change is recorded through ProfileTransaction; without one, the
		// preferences, attachment-limits and message-management windows are refreshed instead.
		if (inTransaction)
		{
	    	ProfileTransaction.EditGeneralFlags();
		}
		else
		{
			Email.GetInstance().GetPrefsWindow().Refresh();
			Email.GetInstance().GetAttachmentLimits().Refresh();
			Email.GetInstance().GetMessageManagement().Refresh();
		}
	}
	
	static final int GetDefaultAccountSlot()
	{
		// fall back to the first slot if the stored slot is empty
		if (mProfiles[mDefaultAccountSlot] == null)
			return 0;
		else
			return mDefaultAccountSlot;
	}
	
	static final void SetDefaultAccountSlot(int  defaultAccount, boolean inTransaction)
	{
		// An unchanged slot returns early, so no store write or transaction record happens.
		if (defaultAccount == mDefaultAccountSlot)
			return;
			
		mDefaultAccountSlot = defaultAccount;
		mSharedInfoStore.setIntValue( STR_DEFAULT_ACCOUNT, mDefaultAccountSlot );
		if (inTransaction)
		{
			ProfileTransaction.EditGeneralFlags();
		}		
	}
	

	static void SetNewMailNotification(RingToneObject ringTone)
	{
		mNewMailNotification = ringTone;
		mPrefsStore.setObject( STR_NEW_MAIL_KEY, mNewMailNotification );
	}
	
	static RingToneObject GetNewMailNotification()
	{
		return mNewMailNotification;
	}

	static final void ProcessFolderNameChange(String oldName, String newName)
	{
		// Locks the profile array while it scans. A profile with a null folder never matches,
		// since equalsIgnoreCase returns false for null. Each match is saved through SetProfile
		// with inTransaction true, so it is recorded, marked verifying and rewritten.
		synchronized (mProfiles)
		{
			int max = MaxProfiles();
			for (int iteration = 0; iteration < max; iteration++)
			{
				MailProfile profile = GetProfile(iteration);
				if (profile != null)
				{
					if (oldName.equalsIgnoreCase(profile.GetFolder())) 
					{
						profile.SetFolder(newName);
						SetProfile(profile, iteration, true);
					}
				}
			}
		}
	}
		
	static void SetProfile(MailProfile profile, int slot, boolean inTransaction)
	{
		mProfiles[slot] = profile;
		// A null profile clears the slot: the deletion is recorded, the stored key is removed, and
		// if this was the default account the default moves to slot 0.
		if( profile == null)
		{
			if (inTransaction)
		       	ProfileTransaction.Delete(slot);
		
			mSharedInfoStore.remove(STR_PROFILE + slot);
			if (slot == mDefaultAccountSlot)
				SetDefaultAccountSlot(0,inTransaction);
		}
		else
		{
			// Assigning slot 0 also sets the VALID flag inside MailProfile.SetSlot.
			profile.SetSlot(slot);	// override the existing slot
			if (inTransaction)
			{
		       	ProfileTransaction.Edit(profile, slot);
				// The verifying flag is set before the write below, so the stored copy carries it.
				profile.SetVerifying();
			}
			mSharedInfoStore.setObject( STR_PROFILE + slot, profile );
		}
	}
	
	
	static MailProfile GetProfile(int slot)
	{
		return mProfiles[slot];
	}
	
	static final int NumProfiles()
	{
		int numProfiles = 0;
		// Counts non-null slots regardless of gaps, so profiles in slots 0 and 2 give 2.
		for(int i = 0; i < MAX_PROFILES ; i++)
		{
			if(mProfiles[i] != null)
				numProfiles++;
		}
		return numProfiles;
	}
	
	static final int MaxProfiles()
	{
		return MAX_PROFILES;
	}

	public static final boolean GetAutoPurge()
	{
		return mMailInfo.AutoPurge();
	}
			
	static final void SetAutoPurge(boolean autoPurge, boolean inTransaction)
	{
		// Each general-flag setter changes the shared mMailInfo in place and then rewrites the
		// whole object under the general key.
		mMailInfo.AutoPurge(autoPurge);
		mSharedInfoStore.setObject( STR_GENERAL_FLAGS, mMailInfo );
		if (inTransaction)
		{
	    	ProfileTransaction.EditGeneralFlags();
		}
	}
	
	public static final int GetAutoPurgeDays()
	{
		return mMailInfo.GetAutoPurgeDays();
	}
		
	public static final boolean GetAutoEmptyTrash()
	{
		return mMailInfo.AutoEmptyTrash();
	}
			
	static final void SetAutoEmptyTrash(boolean autoEmptyTrash, boolean inTransaction)
	{
		mMailInfo.AutoEmptyTrash(autoEmptyTrash);
		mSharedInfoStore.setObject( STR_GENERAL_FLAGS, mMailInfo );
		if (inTransaction)
		{
	    	ProfileTransaction.EditGeneralFlags();
		}
	}
	
	public static final boolean GetSaveCopy()
	{
		return mMailInfo.SaveCopies();
	}
				
	static final void SetSaveCopy(boolean saveCopy, boolean inTransaction)
	{
		mMailInfo.SaveCopies(saveCopy);
		mSharedInfoStore.setObject( STR_GENERAL_FLAGS, mMailInfo );
		if (inTransaction)
		{
	    	ProfileTransaction.EditGeneralFlags();
		}
	}
}
