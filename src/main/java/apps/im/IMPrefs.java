/*
 * Keeps the IM app's preferences in two settings stores: one shared store holds global options,
 * notification tones and per-account data, and a second maps each screen name to its logon info.
 * Per-account entries are keyed by the current screen name from the logon window followed by a
 * fixed suffix or a folder title. Init must run first, because it opens both stores and either
 * seeds default tones and empty lists or loads the tones from the store. Once a screen name is
 * known, InitAccountPrefsFromStore loads that account's lists into static fields, and the mutators
 * edit those fields and write them back under the same keys. Missing int flags and URLs fall back
 * to the fixed defaults below.
 */
package apps.im;

import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.audio.RingToneObject;

public class IMPrefs implements IMResources
{
    /**
     * Shared store for global settings and for per-account entries keyed by screen name; every
     * method except the account-info ones reads or writes it, so it must be opened by Init before
     * any other call.
     */
    static SettingsDB mSettings;
    // Logon info, keyed by screen name
    private static SettingsDB mAccounts;
    private static RingToneObject mLogonNotification;
    private static RingToneObject mLogoffNotification;
    private static RingToneObject mNewMessageNotification;
    /**
     * Cached blocked list for the current account; the getters load the stored list into this same
     * object, replacing it with an empty list only when the read throws.
     */
    private static IMUsernameList mBlockedList;
    /**
     * Snapshot of the blocked names that IsBlockedUser scans; refreshed after each block or
     * unblock and by InitAccountPrefsFromStore, and null until one of those has run.
     */
    private static String[] mBlockedUserNames;
    /**
     * Recently used send-to names, built with a capacity of kMaxSendToListEntries wherever a new
     * list is created.
     */
    private static IMUsernameList mSendToList;
    private static IMBuddyPrefsList mBuddyPrefsList;
    /**
     * Cached away message for the current account; GetLastAwayMessage returns this field rather
     * than reading the store.
     */
    private static String mLastAwayMessage;
    private static IM mApp;

    static final String   kStr_LogonKey                   = "$logon$";
    static final String   kStr_LogoffKey                  = "$logoff$";
    static final String   kStr_NewMessageKey              = "$newmessage$";
    static final String   kStr_UserListKey                = "$userlist$";
    static final String   kStr_BlockedListKey             = "$blockedlist$";
    static final String   kStr_SendToListKey              = "$sendtolist$";
    static final String   kStr_BuddyPrefsListKey          = "$buddyprefslist$";
    static final String   kStr_DoAcceptMessageKey         = "$doacceptmessage$";
    static final String   kStr_DoBuddyAlertRingsKey       = "$dobuddyalertrings$";
    static final String   kStr_LastScreenNameKey          = "$lastscreenname$";
    static final String   kStr_LastPasswordKey            = "$lastpassword$";
    static final String   kStr_LastAwayMessageKey         = "$lastawaymessage$";
    static final String   kStr_DoSmileysKey               = "$dosmileys$";
    static final String   kStr_DoTimestampsKey            = "$dotimestamps$";
    static final String   kStr_IdleTimeoutKey             = "$idletimeout$";
    static final String   kStr_NewAccountURLKey           = "$newaccounturl$";
    static final String   kStr_ForgotPasswordURLKey       = "$forgotpasswordurl$";
    static final String   kStr_PrivacyPolicyURLKey        = "$privacypolicyurl$";

    static final int      kDefaultDoAcceptMessage         = 1;
    static final int      kDefaultDoBuddyAlertRings       = 1;
    static final int      kDefaultSavePasswordFlag        = 0;
    static final int      kDefaultDoTimestamps            = 0;
    static final int      kDefaultDoSmileys               = 1;
    static final int      kDefaultIdleTimeout             = 0;
    static final String   kDefaultNewAccountURL           = "http://aim.aol.com/aimnew/hiptop/register.adp?promo=248549";
    static final String   kDefaultForgotPasswordURL       = "http://www.aol.com";
    static final String   kDefaultPrivacyPolicyURL        = "http://www.aol.com";

    static final int      kMaxSendToListEntries           = 10;

    static final void Init( IM app )
    {
        mApp = app;
        // Existence is checked before the constructor runs, so the result tells whether the store
        // held anything before this launch.
        boolean dbWasInited = SettingsDB.findDB("im_settings");
        mSettings = new SettingsDB( "im_settings", true );
        if ( !dbWasInited ) {
            InitPrefsWithDefaults();
        } else {
            InitPrefsFromStore();
        }
        // Opened after the tone setup, so the account-info methods need Init to have returned.
        mAccounts = new SettingsDB( "im_accounts", true );
    }

    /**
     * Sets tone IDs 1, 2 and 3 for logon, logoff and new message, and creates empty lists; nothing
     * is written to the store here.
     */
    static final void InitPrefsWithDefaults()
    {
        mLogonNotification = new RingToneObject();
        mLogonNotification.setID( 1 );
        mLogoffNotification = new RingToneObject();
        mLogoffNotification.setID( 2 );
        mNewMessageNotification = new RingToneObject();
        mNewMessageNotification.setID( 3 );
        mBlockedList = new IMUsernameList();
        mSendToList = new IMUsernameList(IMPrefs.kMaxSendToListEntries);
        mBuddyPrefsList = new IMBuddyPrefsList( mApp );
    }

    static final void InitPrefsFromStore()
    {
        // Each getter falls back to its cached field when the read throws, and on the first Init
        // those fields are still null, so any tone that cannot be read sends every value back to
        // the defaults.
        mLogonNotification = GetLogonNotification();
        mLogoffNotification = GetLogoffNotification();
        mNewMessageNotification = GetNewMessageNotification();
        if ( mLogonNotification == null || mLogoffNotification == null
                || mNewMessageNotification == null ) {
            InitPrefsWithDefaults();
        }
        // Drops whatever is stored under the user-list key; account names are kept in the separate
        // accounts store instead.
        mSettings.remove(kStr_UserListKey);
        // Per-account lists start empty here because no screen name is known yet;
        // InitAccountPrefsFromStore fills them after logon.
        mBlockedList = new IMUsernameList();
        mSendToList = new IMUsernameList(IMPrefs.kMaxSendToListEntries);
        mBuddyPrefsList = new IMBuddyPrefsList( mApp );
    }

    static final void SetLogonNotification( RingToneObject logonNotification )
    {
        mLogonNotification = logonNotification;
        // The cached field and the stored copy are set together so later getters agree with what
        // was just chosen.
        mSettings.setObject( kStr_LogonKey, logonNotification );
    }

    static final RingToneObject GetLogonNotification()
    {
        // The ID is preset to 1 before the read; if the store throws, the method returns the
        // cached tone instead of this object.
        RingToneObject rto = new RingToneObject();
        rto.setID(1);
        try {
            mSettings.getObject( kStr_LogonKey, rto );
        } catch (SettingsDBException e) {
            return mLogonNotification;
        }
        // A stored ID of 1001 is mapped back to 1, and the result also replaces the cached field.
        if ( rto.getID() == 1001 )
            rto.setID(1);
        mLogonNotification = rto;
        return rto;
    }

    static final void SetLogoffNotification( RingToneObject logoffNotification )
    {
        mLogoffNotification = logoffNotification;
        mSettings.setObject( kStr_LogoffKey, logoffNotification );
    }

    static final RingToneObject GetLogoffNotification()
    {
        RingToneObject rto = new RingToneObject();
        rto.setID(2);
        try {
            mSettings.getObject( kStr_LogoffKey, rto );
        } catch (SettingsDBException e) {
            return mLogoffNotification;
        }
        // Same mapping as the logon tone: a stored 1002 becomes 2.
        if ( rto.getID() == 1002 )
            rto.setID(2);
        mLogoffNotification = rto;
        return rto;
    }

    static final void SetNewMessageNotification( RingToneObject newMessageNotification )
    {
        mNewMessageNotification = newMessageNotification;
        mSettings.setObject( kStr_NewMessageKey, newMessageNotification );
    }

    static final RingToneObject GetNewMessageNotification()
    {
        RingToneObject rto = new RingToneObject();
        rto.setID(3);
        try {
            mSettings.getObject( kStr_NewMessageKey, rto );
        } catch (SettingsDBException e) {
            return mNewMessageNotification;
        }
        // Same mapping again: a stored 1003 becomes 3.
        if ( rto.getID() == 1003 )
            rto.setID(3);
        mNewMessageNotification = rto;
        return rto;
    }

    static final IMBuddyPrefsList GetBuddyPrefsList()
    {
        // The key depends on the screen name in the logon window at call time, e.g. "user1" gives
        // "user1$buddyprefslist$".
        String currentScreenName = IM.mLogonWindow.GetScreenName();
        try {
            // The stored list is read into the existing object; only a failed read swaps in a new
            // empty list, which is not written back.
            mSettings.getObject( currentScreenName + kStr_BuddyPrefsListKey,
                                 mBuddyPrefsList );
        } catch (SettingsDBException e) {
            mBuddyPrefsList = new IMBuddyPrefsList( mApp );
        }
        return mBuddyPrefsList;
    }

    static final void SaveBuddyPrefsList()
    {
        String currentScreenName = IM.mLogonWindow.GetScreenName();
        mSettings.setObject(currentScreenName + kStr_BuddyPrefsListKey, mBuddyPrefsList );
    }

    /**
     * Updates the in-memory list and immediately rewrites the whole list under the current
     * account's key; DeleteBuddyPrefs and GCBuddyPrefs follow the same pattern.
     */
    static final void SaveBuddyPrefs( BuddyRecord r )
    {
        String currentScreenName = IM.mLogonWindow.GetScreenName();
        mBuddyPrefsList.SaveBuddyPrefs( r );
        mSettings.setObject( currentScreenName + kStr_BuddyPrefsListKey,
                             mBuddyPrefsList );
    }

    /**
     * Only reads from the in-memory list, so it relies on the list having been loaded for the
     * current account.
     */
    static final void RestoreBuddyPrefs( BuddyRecord r )
    {
        mBuddyPrefsList.RestoreBuddyPrefs( r );
    }

    static final void DeleteBuddyPrefs( BuddyRecord r )
    {
        String currentScreenName = IM.mLogonWindow.GetScreenName();
        mBuddyPrefsList.RemoveBuddyPrefs( r );
        mSettings.setObject( currentScreenName + kStr_BuddyPrefsListKey,
                             mBuddyPrefsList);
    }

    static final void GCBuddyPrefs( String[] usersToKeep )
    {
        String currentScreenName = IM.mLogonWindow.GetScreenName();
        mBuddyPrefsList.GCBuddyPrefs( usersToKeep );
        mSettings.setObject(currentScreenName + kStr_BuddyPrefsListKey,
                            mBuddyPrefsList);
    }

    /**
     * Only marks entries in memory; nothing reaches the store until DeleteMarkedPrefs removes them
     * and rewrites the list.
     */
    static final void MarkPrefsForDelete( String[] usersToMark, int cookie )
    {
        mBuddyPrefsList.MarkPrefsForDelete( usersToMark, cookie );
    }

    static final void DeleteMarkedPrefs()
    {
        String currentScreenName = IM.mLogonWindow.GetScreenName();
        mBuddyPrefsList.DeleteMarkedPrefs();
        mSettings.setObject( currentScreenName + kStr_BuddyPrefsListKey,
                             mBuddyPrefsList);
    }

    /**
     * An empty name is ignored; an existing account is left unchanged, and only a new one gets a
     * fresh logon info record.
     */
    static final void SetUserName( String userName )
    {
        if ( userName.length() == 0 )
            return;
        IMLogonInfo li = GetLogonInfo(userName);
        if ( li == null ) {
            li = new IMLogonInfo();
            mAccounts.setObject( userName, li );
        }
    }

    static final IMLogonInfo GetLogonInfo( String userName )
    {
        // The lookup returns null both for an empty name and for a name whose record cannot be
        // read, so callers treat null as "no account".
        IMLogonInfo li = new IMLogonInfo();
        if ( userName.length() == 0 )
            return null;
        try {
            mAccounts.getObject( userName, li );
        } catch (SettingsDBException e) {
            li = null;
        }
        return li;
    }

    /**
     * An empty name is ignored; otherwise the record is created if needed, its password replaced,
     * and the whole record written back.
     */
    static final void SetPassword( String userName, String password ) {
        if ( userName.length() == 0 )
            return;
        IMLogonInfo li = GetLogonInfo(userName);
        if ( li == null ) {
            li = new IMLogonInfo();
        }
        li.mPassword = password;
        mAccounts.setObject( userName, li );
    }

    static final String GetPassword( String userName )
    {
        // An unknown or empty name yields the password field of a freshly built record rather than
        // null.
        IMLogonInfo li = GetLogonInfo(userName);
        if ( li == null ) {
            li = new IMLogonInfo();
        }
        return li.mPassword;
    }

    /**
     * Same read, modify and write pattern as SetPassword, applied to the last-logon value.
     */
    static final void SetLastLogon( String userName, int lastLogon )
    {
        if ( userName.length() == 0 )
            return;
        IMLogonInfo li = GetLogonInfo(userName);
        if ( li == null ) {
            li = new IMLogonInfo();
        }
        li.mLastLogon = lastLogon;
        mAccounts.setObject( userName, li );
    }

    static final String[] GetUserNames()
    {
        // Names come back in the store's index order; with no accounts the result is an empty
        // array, never null.
        int n = mAccounts.getNumEntries();
        String[] userNames = new String[n];
        if (n == 0)
            return userNames;
        for (int i=0; i<n; i++)
            userNames[i] = mAccounts.getKey(i);
        return userNames;
    }

    static final void RemoveUserName( String userName )
    {
        // The last screen name is read before removal so a match can still be detected afterwards.
        String lastScreenName = GetLastScreenName();
        mAccounts.remove(userName);
        DeleteAccountPrefs(userName);
        // The match ignores case, e.g. a saved "User1" is cleared when "user1" is removed; a null
        // saved name also clears both values.
        if ( lastScreenName == null ||
             lastScreenName.equalsIgnoreCase(userName) ) {
            SetLastScreenName("");
            SetLastPassword("");
        }
    }

    static final void SetBlockedUserName( String userName )
    {
        String currentScreenName = IM.mLogonWindow.GetScreenName();
        // The stored list is reloaded first so the new name is added to the current account's
        // list, not to one left over from another account.
        mBlockedList = GetBlockedList();
        mBlockedList.AddUser( userName );
        mSettings.setObject(currentScreenName + IMPrefs.kStr_BlockedListKey,
                            mBlockedList);
        // Refreshes the snapshot that IsBlockedUser scans.
        mBlockedUserNames = GetBlockedUserNames();
    }

    static final IMUsernameList GetBlockedList()
    {
        String currentScreenName = IM.mLogonWindow.GetScreenName();
        try {
            mSettings.getObject(currentScreenName + IMPrefs.kStr_BlockedListKey,
                                mBlockedList);
        } catch (SettingsDBException e) {
            mBlockedList = new IMUsernameList();
        }
        return mBlockedList;
    }

    static final String[] GetBlockedUserNames()
    {
        String currentScreenName = IM.mLogonWindow.GetScreenName();
        try {
            mSettings.getObject(currentScreenName + IMPrefs.kStr_BlockedListKey,
                                mBlockedList);
        } catch (SettingsDBException e) {
            mBlockedList = new IMUsernameList();
        }
        int n = mBlockedList.GetSize();
        String[] userNames = new String[n];
        for (int i=0; i<n; i++)
            userNames[i] = mBlockedList.GetUser(i);
        return userNames;
    }

    /**
     * Scans the snapshot, not the store, ignoring case; it needs a block, unblock or
     * InitAccountPrefsFromStore call first, since the array starts null.
     */
    static final boolean IsBlockedUser( String userName )
    {
        for (int i=0; i<mBlockedUserNames.length; i++) {
            if ( mBlockedUserNames[i].equalsIgnoreCase(userName) )
                return true;
        }
        return false;
    }

    static final void UnblockUserName( String userName )
    {
        String currentScreenName = IM.mLogonWindow.GetScreenName();
        try {
            // A failed read is ignored here, so the removal runs on whatever list is already
            // cached and that list is then saved under the current key.
            mSettings.getObject(currentScreenName + IMPrefs.kStr_BlockedListKey,
                                mBlockedList);
        } catch (SettingsDBException e) {}
        mBlockedList.RemoveUser(userName);
        mSettings.setObject(currentScreenName + IMPrefs.kStr_BlockedListKey,
                            mBlockedList);
        mBlockedUserNames = GetBlockedUserNames();
    }

    static final void UnblockAll()
    {
        String currentScreenName = IM.mLogonWindow.GetScreenName();
        try {
            mSettings.getObject(currentScreenName + IMPrefs.kStr_BlockedListKey,
                                mBlockedList);
        } catch (SettingsDBException e) {}
        // Empties the list and saves it, leaving an empty list stored under the account's key
        // rather than removing the key.
        mBlockedList.RemoveAll();
        mSettings.setObject(currentScreenName + IMPrefs.kStr_BlockedListKey,
                            mBlockedList);
        mBlockedUserNames = GetBlockedUserNames();
    }

    static final IMUsernameList GetSendToList()
    {
        String currentScreenName = IM.mLogonWindow.GetScreenName();
        try {
            mSettings.getObject(currentScreenName + IMPrefs.kStr_SendToListKey,
                                mSendToList);
        } catch (SettingsDBException e) {
            mSendToList = new IMUsernameList(IMPrefs.kMaxSendToListEntries);
        }
        return mSendToList;
    }

    static final String[] GetSendToUserNames()
    {
        String currentScreenName = IM.mLogonWindow.GetScreenName();
        try {
            mSettings.getObject(currentScreenName + IMPrefs.kStr_SendToListKey,
                                mSendToList);
        } catch (SettingsDBException e) {
            mSendToList = new IMUsernameList(IMPrefs.kMaxSendToListEntries);
        }
        int n = mSendToList.GetSize();
        String[] userNames = new String[n];
        for (int i=0; i<n; i++)
            userNames[i] = mSendToList.GetUser(i);
        return userNames;
    }

    /**
     * Reloads the stored list before adding, then saves it; how a full list of
     * kMaxSendToListEntries names handles another add is left to IMUsernameList.
     */
    static final void SetSendToUserName( String userName )
    {
        String currentScreenName = IM.mLogonWindow.GetScreenName();
        mSendToList = GetSendToList();
        mSendToList.AddUser( userName );
        mSettings.setObject(currentScreenName+IMPrefs.kStr_SendToListKey,
                            mSendToList);
    }

    static final void SetDoAcceptMessage( int DoAccept )
    {
        // The write is skipped when the stored or default value already matches, so a default is
        // not written just by being chosen again.
        if (GetDoAcceptMessage() == DoAccept)
            return;
        mSettings.setIntValue( kStr_DoAcceptMessageKey, DoAccept );
    }

    static final int GetDoAcceptMessage()
    {
        try {
            return mSettings.getIntValue( kStr_DoAcceptMessageKey );
        } catch ( SettingsDBException e ) {
            return kDefaultDoAcceptMessage;
        }
    }

    static final void SetDoBuddyAlertRings( int DoBuddyAlertRings )
    {
        if (GetDoBuddyAlertRings() == DoBuddyAlertRings)
            return;
        mSettings.setIntValue( kStr_DoBuddyAlertRingsKey, DoBuddyAlertRings );
    }

    static final int GetDoBuddyAlertRings()
    {
        try {
            return mSettings.getIntValue( kStr_DoBuddyAlertRingsKey );
        } catch ( SettingsDBException e ) {
            return kDefaultDoBuddyAlertRings;
        }
    }

    static final void SetLastScreenName( String name )
    {
        // Compares by reference, so the write is skipped only when the store returns the very same
        // String object.
        if ( GetLastScreenName() == name )
            return;
        mSettings.setStringValue( kStr_LastScreenNameKey, name );
    }

    static final String GetLastScreenName()
    {
        return mSettings.getStringValue( kStr_LastScreenNameKey );
    }

    static final void SetLastPassword( String password )
    {
        if ( GetLastPassword() == password )
            return;
        mSettings.setStringValue(kStr_LastPasswordKey, password);
    }

    static final String GetLastPassword()
    {
        return mSettings.getStringValue(kStr_LastPasswordKey);
    }

    /**
     * Updates the cache and the current account's stored copy together.
     */
    static final void SetLastAwayMessage( String awayMessage )
    {
        String currentScreenName = IM.mLogonWindow.GetScreenName();
        mLastAwayMessage = awayMessage;
        mSettings.setStringValue(currentScreenName + IMPrefs.kStr_LastAwayMessageKey, awayMessage);
    }

    static final String GetLastAwayMessage()
    {
        return mLastAwayMessage;
    }

    static final void SaveFolderState( BuddyGroup folder )
    {
        // Key is screen name plus folder title, e.g. "user1" and "Friends" give "user1Friends";
        // any value above 0 reads back as open.
        String groupKey = IM.mLogonWindow.GetScreenName() + folder.getTitle();
        int groupVal = folder.isOpen() ? 1 : 0;
        mSettings.setIntValue(groupKey, groupVal);
    }

    static final void RestoreFolderState( BuddyGroup folder )
    {
        String groupKey = IM.mLogonWindow.GetScreenName() + folder.getTitle();
        int defaultVal = folder.isOpen() ? 1 : 0;
        try {
            int groupVal = mSettings.getIntValue(groupKey);
            folder.setOpen( (groupVal > 0) ? true : false );
        } catch (SettingsDBException e) {
            // With no stored state, the folder's current open flag is saved and kept as it is, so
            // the next call finds a stored value.
            SaveFolderState(folder);
            folder.setOpen( (defaultVal > 0) ? true : false );
        }
    }

    static final void InitAccountPrefsFromStore()
    {
        // Must run after the screen name is set, since every key below is built from it; the
        // getters also refresh the cached fields.
        String currentScreenName = IM.mLogonWindow.GetScreenName();
        mBlockedList = GetBlockedList();
        mBlockedUserNames = GetBlockedUserNames();
        mSendToList = GetSendToList();
        mBuddyPrefsList = GetBuddyPrefsList();
        mLastAwayMessage = mSettings.getStringValue(currentScreenName + kStr_LastAwayMessageKey);
        // A missing away message becomes an empty string so GetLastAwayMessage never returns null
        // after this call.
        if ( mLastAwayMessage == null )
            mLastAwayMessage = "";
    }

    /**
     * Clears only the in-memory per-account state; stored entries stay and are reloaded by
     * InitAccountPrefsFromStore.
     */
    static final void ResetAccountPrefs()
    {
        mBlockedList = new IMUsernameList();
        mSendToList = new IMUsernameList(IMPrefs.kMaxSendToListEntries);
        mBuddyPrefsList = new IMBuddyPrefsList( mApp );
        mLastAwayMessage = "";
    }

    /**
     * Removes the four per-account entries for the given name, which need not be the current
     * account; folder state keys are not touched.
     */
    static final void DeleteAccountPrefs( String userName )
    {
        mSettings.remove(userName + IMPrefs.kStr_BuddyPrefsListKey);
        mSettings.remove(userName + IMPrefs.kStr_BlockedListKey);
        mSettings.remove(userName + IMPrefs.kStr_SendToListKey);
        mSettings.remove(userName + IMPrefs.kStr_LastAwayMessageKey);
    }

    static final void DeleteFolderState( BuddyGroup folder )
    {
        String groupKey = IM.mLogonWindow.GetScreenName() + folder.getTitle();
        mSettings.remove( groupKey );
    }

    static final void RenameFolderState(BuddyGroup folder, String newTitle)
    {
        String groupKey = IM.mLogonWindow.GetScreenName() + folder.getTitle();
        // If the old key is missing, the new title is stored as closed (0); otherwise its value
        // moves and the old key is removed.
        int groupVal = 0;
        try {
            groupVal = mSettings.getIntValue(groupKey);
            mSettings.remove(groupKey);
        } catch (SettingsDBException e) {}
        mSettings.setIntValue(IM.mLogonWindow.GetScreenName() + newTitle, groupVal);
    }

    static final void SetDoSmileys( int doSmileys )
    {
        if ( GetDoSmileys() == doSmileys )
            return;
        mSettings.setIntValue( kStr_DoSmileysKey, doSmileys );
    }

    static final int GetDoSmileys()
    {
        try {
            return mSettings.getIntValue( kStr_DoSmileysKey );
        } catch ( SettingsDBException e ) {
            return kDefaultDoSmileys;
        }
    }

    /**
     * Missing key yields kDefaultDoTimestamps, which is 0.
     */
    static final int GetDoTimestamps()
    {
        int dt;
        try {
            dt = mSettings.getIntValue(kStr_DoTimestampsKey);
        } catch (SettingsDBException e) {
            return kDefaultDoTimestamps;
        }
        return dt;
    }

    /**
     * Only a changed value is stored and then sent to the app as a decimal string, e.g. 15 becomes
     * "15".
     */
    static final void SetIdleTimeout( int n )
    {
        if ( GetIdleTimeout() == n )
            return;
        mSettings.setIntValue( kStr_IdleTimeoutKey, n );
        mApp.IMP_Configure( "idle-timeout", String.valueOf(n) );
    }

    static final int GetIdleTimeout()
    {
        int n;
        try {
            n = mSettings.getIntValue(kStr_IdleTimeoutKey);
        } catch (SettingsDBException e) {
            return kDefaultIdleTimeout;
        }
        return n;
    }

    static final void SetNewAccountURL( String url )
    { mSettings.setStringValue( kStr_NewAccountURLKey, url ); }

    /**
     * A null or empty stored URL returns the built-in default; the other two URL getters work the
     * same way.
     */
    static final String GetNewAccountURL()
    {
        String url = mSettings.getStringValue(kStr_NewAccountURLKey);
        if ( url == null || url.length() == 0 )
            return kDefaultNewAccountURL;
        return url;
    }

    static final void SetForgotPasswordURL( String url )
    { mSettings.setStringValue( kStr_ForgotPasswordURLKey, url ); }

    static final String GetForgotPasswordURL()
    {
        String url = mSettings.getStringValue( kStr_ForgotPasswordURLKey );
        if ( url == null || url.length() == 0 )
            url = kDefaultForgotPasswordURL;
        return url;
    }

    static final void SetPrivacyPolicyURL( String url )
    { mSettings.setStringValue( kStr_PrivacyPolicyURLKey, url ); }

    static final String GetPrivacyPolicyURL()
    {
        String url = mSettings.getStringValue( kStr_PrivacyPolicyURLKey );
        if ( url == null || url.length() == 0 )
            url = kDefaultPrivacyPolicyURL;
        return url;
    }
}
