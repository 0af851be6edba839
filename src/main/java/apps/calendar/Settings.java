/*
 * Keeps the calendar's own settings: reminder ringtone, event length specifier, default duration,
 * default reminder and core hours. They live in a two-row DataRecord that is either loaded from,
 * or created in, the datastore named by kStr_CalendarSettingsDataStoreName. All state is static,
 * and Init must run first, because every getter and setter reads mRecord, which is null until
 * then. The Set and Get methods read and write single cells of that record, and the ringtone is
 * also kept as an object in mReminderRingTone. SendUpdate packs the current values into a
 * transaction for Service.send, and readFromStream applies values arriving in the same layout.
 */
package apps.calendar;

import danger.app.DataRecord;
import danger.app.DataStore;
import danger.audio.RingToneObject;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.ui.ScreenWindow;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Settings extends ScreenWindow implements CalendarEvents, Resources {

	/**
	 * Row 0 holds the ringtone id and filter flags; row 1 holds the length specifier, default
	 * duration, default reminder and core hours.
	 */
	static DataRecord mRecord;
	static DataStore mDataStore;
	/**
	 * Ringtone object for row 0. When it is not null, SendUpdate sends its id and flags instead of
	 * the stored cells.
	 */
	static RingToneObject mReminderRingTone;

    /* The application-local settings (alert ringtone, default event
     * length, default reminder, core hours) are kept in a datastore
     * called "Settings".
     */
    static final String kStr_CalendarSettingsDataStoreName                   = "Settings";

    static final int kRow_RingTone              = 0;
    static final int kCol_RingToneID            = 0;

    static final int kCol_RingToneFilter        = 1;

    static final int kRow_TimeSettings          = 1;
    static final int kCol_EventLengthSpecifier  = 0;
    /**
     * The only values SetEventLengthSpecifier accepts for kCol_EventLengthSpecifier.
     */
    public static final int kSettings_EndTime = 0;
    public static final int kSettings_Duration = 0x0001;

    static final int kCol_DefaultDuration       = 1;
    static final int kCol_DefaultReminder       = 2;
    static final int kCol_CoreHours             = 3;
    
	/**
	 * Matches the two rows in use, 0 and 1. Init sizes the record with it.
	 */
	static final int kCount_Rows				= 2;

    public static void Init()
    {
        // The record is created before the datastore check so that both branches can fill it.
        mRecord = new DataRecord(kCount_Rows);
        DataStore settings = DataStore.findDataStore(kStr_CalendarSettingsDataStoreName);
        // On first run the datastore does not exist yet. Defaults are put into mRecord and saved
        // as its single record, which later runs read back in the else branch as record 0.
        if (settings == null) {
            System.err.println("Calendar: no Settings datastore");
    		settings = DataStore.createDataStore(kStr_CalendarSettingsDataStoreName,
    				false, false);
            // SetReminderRingTone falls back to this same literal id when given null.
            mReminderRingTone = new RingToneObject(1879048394);
    		mRecord.putInt(kRow_RingTone, kCol_RingToneID, mReminderRingTone.getID()); 
    		mRecord.putInt(kRow_RingTone, kCol_RingToneFilter, mReminderRingTone.getFilterFlags()); 

    		mRecord.putInt(kRow_TimeSettings, kCol_EventLengthSpecifier, kSettings_Duration); 
    		mRecord.putInt(kRow_TimeSettings, kCol_DefaultDuration, 60*60); 	// 1 hour in seconds
    		mRecord.putInt(kRow_TimeSettings, kCol_DefaultReminder, 15*60);		// 15 minutes, in seconds
    		mRecord.putInt(kRow_TimeSettings, kCol_CoreHours, 9);

    		settings.addRecord(mRecord.mData);
        } else {
            // Expects record 0 to exist, since the first-run branch adds exactly one record. The
            // ringtone object is then rebuilt from the two stored cells.
            mRecord.mData = settings.getRecordData(0);
            mReminderRingTone = new RingToneObject(
                    mRecord.getInt(kRow_RingTone, kCol_RingToneID),
                    mRecord.getInt(kRow_RingTone, kCol_RingToneFilter));
        }
        mDataStore = settings;
    }

    public static void SetReminderRingTone(RingToneObject reminderRingTone)
    {
        mReminderRingTone = reminderRingTone;
        // After a null argument, GetReminderRingTone returns null, while the record holds the
        // default id with filter flags 0. SendUpdate then sends those stored values.
        mRecord.putInt(kRow_RingTone, kCol_RingToneID,
                reminderRingTone != null
                    ? reminderRingTone.getID()
                    : 1879048394);
        mRecord.putInt(kRow_RingTone, kCol_RingToneFilter,
                reminderRingTone != null
                    ? reminderRingTone.getFilterFlags()
                    : 0);
    }

    public static void SetEventLengthSpecifier(int specifier)
    {
        // Any value other than 0 or 1 is printed and ignored, so the previous specifier stays in
        // place.
        switch (specifier) {
        case kSettings_EndTime:
        case kSettings_Duration:
            mRecord.putInt(kRow_TimeSettings, kCol_EventLengthSpecifier, specifier);
            break;
        default:
            System.err.println("SetEventLengthSpecifier: invalid value=" + specifier);
            break;
        }
    }

    public static void SetDefaultDuration(int duration)
    {
        // Stored as given, with no range check. Init's default is 3600 seconds.
        mRecord.putInt(kRow_TimeSettings, kCol_DefaultDuration, duration);
    }

    public static void SetDefaultReminder(int value)
    {
        // Stored as given, with no range check. Init's default is 15 × 60 = 900 seconds.
        mRecord.putInt(kRow_TimeSettings, kCol_DefaultReminder, value);
    }

    public static void SetCoreHours(int value)
    {
        mRecord.putInt(kRow_TimeSettings, kCol_CoreHours, value);
    }

    public static RingToneObject GetReminderRingTone()
    {
        return mReminderRingTone;
    }

    public static int GetEventLengthSpecifier()
    {
    	return mRecord.getInt(kRow_TimeSettings, kCol_EventLengthSpecifier);
    }

    public static int GetDefaultDuration()
    {
        return mRecord.getInt(kRow_TimeSettings, kCol_DefaultDuration);
    }

    public static int GetDefaultReminder()
    {
        return mRecord.getInt(kRow_TimeSettings, kCol_DefaultReminder);
    }

    public static int GetCoreHours()
    {
        return mRecord.getInt(kRow_TimeSettings, kCol_CoreHours);
    }

	public static final int NETWORK_EVENT_UPDATE_SETTINGS	    = 2000;
    public static void SendUpdate()
    {
        try {
            final CalendarTransaction transaction = new CalendarTransaction();
            final ByteArrayOutputStream bar = new ByteArrayOutputStream();
            final ObjectOutputStream oos = new ObjectOutputStream(bar);

            // The payload order is: command code, ringtone id and filter flags as ints, specifier
            // as short, default duration and reminder as ints, core hours as short. readFromStream
            // reads the same order after the command code.
            oos.writeInt(NETWORK_EVENT_UPDATE_SETTINGS);
            oos.writeInt(mReminderRingTone != null
                    ? mReminderRingTone.getID()
                    : mRecord.getInt(kRow_RingTone, kCol_RingToneID));
            oos.writeInt(mReminderRingTone != null
                    ? mReminderRingTone.getFilterFlags()
                    : mRecord.getInt(kRow_RingTone, kCol_RingToneFilter));
            // The casts keep only the low 16 bits. Values such as the specifier 1 or core hours 9
            // pass unchanged, but anything outside the short range would wrap.
            oos.writeShort((short) GetEventLengthSpecifier());
            oos.writeInt(GetDefaultDuration());
            oos.writeInt(GetDefaultReminder());
            oos.writeShort((short) GetCoreHours());
            // The same code goes both into the payload's first int and into mCommand.
            transaction.mCommand = NETWORK_EVENT_UPDATE_SETTINGS;
            transaction.mBytes = bar.toByteArray();
            System.out.println("Calendar: sending NETWORK_EVENT_UPDATE_SETTINGS");
            Service.send(transaction);
        }
        catch (Exception e) {
            // Any exception thrown while building or sending is only printed, so the caller gets
            // no sign of failure.
            e.printStackTrace();
        }
    }    

    /**
     * Reads the settings from the given stream, in the order written by SendUpdate
     * (without the leading command code).
     * @param stream The input stream to read from.
     * @param version The object version.
     */
    public static void readFromStream(ObjectInputStream stream, int version)
            throws IOException, ObjectFormatException {

    	int ringToneID = stream.readInt();
    	int filter = stream.readInt();
    	// Assigned directly instead of through SetReminderRingTone, so row 0 of mRecord keeps its
    	// earlier id and flags. GetReminderRingTone and SendUpdate use the new object.
    	mReminderRingTone = new RingToneObject(ringToneID, filter);
    	
    	short specifier = stream.readShort();
    	// Passes through the setter, so a specifier from the stream other than 0 or 1 is dropped.
    	SetEventLengthSpecifier(specifier);
    	
    	// Each field must be read in exactly the order SendUpdate writes it; changing either side
    	// shifts every field after it.
    	int duration = stream.readInt();   	 
    	SetDefaultDuration(duration);
    	
    	int remindTime = stream.readInt();
    	SetDefaultReminder(remindTime);
    	
    	short coreHours = stream.readShort();
    	SetCoreHours(coreHours);

    }
}
