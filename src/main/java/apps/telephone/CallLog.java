package apps.telephone;

import danger.app.DataStore;
import danger.app.Event;
import danger.app.Listener;
import danger.internal.BitmapIDs;
import danger.internal.PhoneNumberFormatter;
import danger.util.ActiveList;
import danger.util.ActiveList$Delegate;
import danger.util.StringUtils;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * CallLog keeps the list of past CallInfo objects and stores them
 * in a DataStore.
 *
 * It registers with the most recent CallInfo to be told when its
 * caller information changes.
 * @see CallInfo
 */
class CallLog extends Listener implements Resources, BitmapIDs
{
    static final int kSerialInt         = 0;
    static final int kSerialString      = 1;
    static final int kSerialFlagFalse   = 2;
    static final int kSerialFlagTrue    = 3;

    static final int kEventLastElementChanged = 1;
    static CallLog sCallLog = null;

    /**
     * Upper bound on entries kept in both the list and the store.
     */
    static final int kMaxCalls = 100;
    static final String kCallLogStoreName = "CallLogStore";

    DataStore mStore = DataStore.createDataStore(kCallLogStoreName);
    ActiveList  mCallInfos;

    /**
     * Built lazily on first use; later calls return the same instance.
     */
    static CallLog GetCallLog()
    {
        if (sCallLog == null) {
            sCallLog = new CallLog();
            return sCallLog;
        }
        return sCallLog;
    }

    protected CallLog() {
        BuildCallLogFromStore( mStore );
    }

    /**
     * Fills three parallel vectors with at most 5 entries, newest first, one per dialed number,
     * skipping voicemail and calls with no dialed number. Index i in each vector describes the
     * same call.
     */
    static void GetUniqueRecentCalls(Vector ringingDisplay,
                                     Vector numbers,
                                     Vector descriptors)
    {
        // Argument checking
        if ( ringingDisplay == null ||
             numbers == null ||
             descriptors == null ) {
            throw new NullPointerException( "All 3 recent call data vectors need to be non-null." );
        }

        ActiveList callInfos = CallLog.GetCallLog().mCallInfos;

        int maxUniqueCalls = 5;
        int count = 0;

        // Dialed numbers already listed, so repeat calls show up only once.
        Hashtable uniqueDialedNumbers = new Hashtable();

        // Walk from the most recent call backwards.
        for ( int i = callInfos.size()-1; i >= 0 && count < maxUniqueCalls; i-- ) {

            CallInfo info = (CallInfo) callInfos.getItem( i );

            if ( StringUtils.isEmpty(info.mDialedNumber) == false &&
                 uniqueDialedNumbers.containsKey(info.mDialedNumber) == false &&
                 info.mIsVoiceMail == false ) {

                // The number is recorded before the label is built, so a call with no label still
                // hides older calls to the same number.
                uniqueDialedNumbers.put( info.mDialedNumber, info );

                String listString = null;
                String descriptor = null;
                int descriptorID = 0;

                if ( info.mEntryName != null ) {
                    // Contact name, followed by the phone label if there is one.
                    listString = info.mEntryName + ((info.mEntryLabel == null || info.mEntryLabel.length() == 0) ? "" : (": " + info.mEntryLabel));

                } else if ( info.mPhoneNumber != null ) {
                    // No contact: show the formatted phone number.
                    listString = PhoneNumberFormatter.formatPhoneNumber( info.mPhoneNumber );
                }

                // All three vectors are added to together, or none of them is, which keeps them
                // aligned.
                if ( listString != null ) {
                    ringingDisplay.addElement( listString );
                    numbers.addElement( info.mPhoneNumber );
                    // Deduce CallInfo type: missed, received or dialed.
                    if ( info.IsIncoming() && info.mCallState==5 ) {
                        // The ids mark a missed, received or dialed call.
                        descriptorID = -5000;
                    } else if ( info.IsIncoming() ) {
                        descriptorID = -5010;
                    } else {
                        descriptorID = -5020;
                    }
                    descriptors.addElement( new Integer( descriptorID ) );
                    count++;
                }
            }
        }

        if ( count == 0 ) {
            // Only clears the local references; the caller's vectors stay empty.
            ringingDisplay = null;
            numbers = null;
            descriptors = null;
        }
    }


    void setDelegate(ActiveList$Delegate d) {
        mCallInfos.setDelegate(d);
    }

    void AddCallInfo(CallInfo newCall)
    {
        try {
            // Serialized first, so a call that fails to serialize is added to neither the list nor
            // the store.
            byte[] myOutput = newCall.Serialize();
            if (myOutput != null) {
                // Stop listening to the previous most recent call.
                if (mCallInfos.size() > 0)
                    ((CallInfo)mCallInfos.getItem (mCallInfos.size() - 1)).UnregisterForChangedEvent (this);

                // Add it to the call list and write it to the store.
                mCallInfos.addItem(newCall);
                mStore.addRecord(myOutput);

                // Listen for changes to the new most recent call.
                newCall.RegisterForChangedEvent (this, kEventLastElementChanged);
            }

            // Keep the number of records to kMaxCalls.
            while (mCallInfos.size() > kMaxCalls ) {
                mCallInfos.removeItemAt( 0 );
                mStore.removeRecord(0);
            }
        } catch (IOException ioe) {
            // Serialization failed; the call is not logged.
        }
    }

    // wipes the call history.
    void ClearCallLog()
    {
        // Both are cleared together to stay aligned.
        mStore.removeAllRecords();
        mCallInfos.removeAllItems();
    }


    ActiveList GetElements()
    {
        return mCallInfos;
    }


    // Convert the byte arrays to a list of CallInfo objects.
    // Preserve order, each item added at the end of the list.
    private final void BuildCallLogFromStore(DataStore store)
    {
        // Records that fail to unserialize, including any other version, are skipped.
        mCallInfos = new ActiveList();

        // the most recent call ends up at index N-1.
        for (int index = 0, maxElement = store.getRecordCount(); index < maxElement; index++) {
            CallInfo curCall;
            try {
                curCall = (CallInfo)CallInfo.Unserialize( store.getRecordData(index));
            } catch (Exception e) {
                curCall = null;
            }

            // see if it worked
            if (curCall != null)
                mCallInfos.addItem (curCall);
        }

        // Listen for changes to the most recent call.
        if (mCallInfos.size() > 0)
            ((CallInfo)mCallInfos.getItem (mCallInfos.size() - 1)).RegisterForChangedEvent (this, kEventLastElementChanged);
    }

    //---------------------------------------------------------------------------
    //  CallLog Implements Listener
    //---------------------------------------------------------------------------
    public boolean receiveEvent(Event e)
    {
        switch (e.type) {
        case kEventLastElementChanged:
            ((BaseCall)e.argument).UnregisterForChangedEvent(this);

            // Tell the controller the call log changed.
            PhoneController.GetPhoneController().BroadcastCallLogChanged();
            return true;
        }

        return super.receiveEvent(e);
    }
}
