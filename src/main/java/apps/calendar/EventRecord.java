package apps.calendar;

import danger.app.DataRecord;
import danger.app.DataStore;
import danger.internal.Date;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.io.SyncObject;

import java.io.IOException;

/**
 * One event. Its record in the Events datastore, at slot mIndex (-1 while it has none), holds in
 * row 0 the ints UID, device and service last-mod, start (Unix GMT), duration, flags, type, icon,
 * category, the repeat (type, interval, primary, week days, end GMT or -1) and the counts of
 * exceptions and reminders; in row 1 title, location and notes; in row 2 the repeat exceptions
 * (start times GMT); in rows 3 and 4 each reminder's type and seconds prior. An expanded
 * occurrence of a series is a copy with mRootEvent set, kept in no slot.
 */
public class EventRecord extends SyncObject
	implements Storable, Comparable
{
	static DataStore mDataStore;

	DataRecord mRecord;
	int mIndex;

	public int mStartTimeLocal;
	public int mDuration;
	public EventRecord mRootEvent;

	static final int kRow_Ints			= 0;
	static final int kCol_UID			= 0;
	static final int kCol_DeviceLastMod	= 1;
	static final int kCol_ServiceLastMod	= 2;
	static final int kCol_Start			= 3;
	static final int kCol_Duration		= 4;
	static final int kCol_Flags			= 5;
	static final int kCol_Type			= 6;
	static final int kCol_Icon			= 7;
	static final int kCol_Category		= 8;
	static final int kCol_RepeatType		= 9;
	static final int kCol_RepeatInterval	= 10;
	static final int kCol_RepeatPrimary	= 11;
	static final int kCol_RepeatWeekDays	= 12;
	static final int kCol_RepeatEnd		= 13;
	static final int kCol_ExceptionCount	= 14;
	static final int kCol_ReminderCount	= 15;

	static final int kRow_Strings		= 1;
	static final int kCol_Title			= 0;
	static final int kCol_Location		= 1;
	static final int kCol_Notes			= 2;

	static final int kRow_Exceptions		= 2;
	static final int kRow_ReminderTypes	= 3;
	static final int kRow_ReminderPriors	= 4;

	static final int kCount_Rows		= 5;

	static final int kFlag_Trash		= 1;

	// A new event made on the device.
	public EventRecord(Date start, int durationSecs, String title)
	{
		mIndex = -1;
		mRecord = new DataRecord(kCount_Rows);
		Title(title);
		Location("");
		Notes("");
		mRecord.putInt(kRow_Ints, kCol_RepeatEnd, -1);
		Duration(durationSecs);
		StartTimeGMT(start.getUnixTimeGMT());
	}

	// The event kept in slot index of the datastore.
	public EventRecord(int index, byte[] data)
	{
		mIndex = index;
		mRecord = new DataRecord(data, kCount_Rows);
		mUID = UID();
		mDeviceLastMod = DeviceLastMod();
		mServiceLastMod = ServiceLastMod();
		ReadTimes();
	}

	// A new event with the content of from (a new UID once added, no slot yet).
	public EventRecord(EventRecord from)
	{
		mIndex = -1;
		mRecord = new DataRecord(kCount_Rows);
		Copy(from);
	}

	// Copies the content of from into this one; the UID, the sync stamps and the slot stay.
	void Copy(EventRecord from)
	{
		byte[] data = from.mRecord.mData.clone();
		mRecord = new DataRecord(data, kCount_Rows);
		mRootEvent = from.mRootEvent;
		ReadTimes();
		save();
	}

	private void ReadTimes()
	{
		mDuration = mRecord.getInt(kRow_Ints, kCol_Duration);
		mStartTimeLocal = StartDate().getUnixTimeLocal();
	}

	String Title() { return mRecord.getString(kRow_Strings, kCol_Title); }

	void Title(String title) { putString(kCol_Title, title); }

	String Location() { return mRecord.getString(kRow_Strings, kCol_Location); }

	void Location(String location) { putString(kCol_Location, location); }

	String Notes() { return mRecord.getString(kRow_Strings, kCol_Notes); }

	void Notes(String notes) { putString(kCol_Notes, notes); }

	// 0 none, else the IconGallery index + 1
	int Icon() { return getInt(kCol_Icon); }

	void Icon(int icon) { putInt(kCol_Icon, icon); }

	int Category() { return getInt(kCol_Category); }

	// 0 start and end, 1 start and duration, 2 all day
	int Type() { return getInt(kCol_Type); }

	void Type(int type) { putInt(kCol_Type, type); }

	boolean InTrash() { return (getInt(kCol_Flags) & kFlag_Trash) != 0; }

	void InTrash(boolean inTrash) { putInt(kCol_Flags, inTrash ? kFlag_Trash : 0); }

	// time

	Date StartDate()
	{
		Date d = new Date();
		d.setUnixTimeGMT(StartTimeGMT());
		return d;
	}

	Date EndDate()
	{
		Date d = StartDate();
		d.addSeconds(mDuration);
		return d;
	}

	int StartTimeGMT() { return getInt(kCol_Start); }

	void StartTimeGMT(int start)
	{
		putInt(kCol_Start, start);
		mStartTimeLocal = StartDate().getUnixTimeLocal();
	}

	int Duration() { return mDuration; }

	void Duration(int duration)
	{
		mDuration = duration;
		putInt(kCol_Duration, duration);
	}

	// repeat

	boolean IsRepeating() { return RepeatType() != 0; }

	int RepeatType() { return getInt(kCol_RepeatType); }

	void RepeatType(int type) { putInt(kCol_RepeatType, type); }

	void RepeatInterval(int interval) { putInt(kCol_RepeatInterval, interval); }

	void RepeatPrimary(int primary) { putInt(kCol_RepeatPrimary, primary); }

	void RepeatWeekDays(int weekDays) { putInt(kCol_RepeatWeekDays, weekDays); }

	// -1 when the series has no end
	int RepeatEndTimeGMT() { return getInt(kCol_RepeatEnd); }

	void RepeatEndTimeGMT(int end) { putInt(kCol_RepeatEnd, end); }

	DateRepeater GetDateRepeater()
	{
		DateRepeater r = new DateRepeater();
		GetDateRepeater(r);
		return r;
	}

	void GetDateRepeater(DateRepeater into)
	{
		into.mRepeatType = RepeatType();
		into.mInterval = getInt(kCol_RepeatInterval);
		into.mPrimary = getInt(kCol_RepeatPrimary);
		into.mWeekDays = getInt(kCol_RepeatWeekDays);
		into.mRepeatEndRefTime = RepeatEndTimeGMT();
		into.mExceptions = new int[getInt(kCol_ExceptionCount)];
		for (int i = 0; i < into.mExceptions.length; i++)
			into.mExceptions[i] = mRecord.getInt(kRow_Exceptions, i);
	}

	void SetDateRepeater(DateRepeater r)
	{
		RepeatType(r.mRepeatType);
		RepeatInterval(r.mInterval);
		RepeatPrimary(r.mPrimary);
		RepeatWeekDays(r.mWeekDays);
		RepeatEndTimeGMT(r.mRepeatEndRefTime);
	}

	void ClearRepeat()
	{
		SetDateRepeater(new DateRepeater());
		putInt(kCol_ExceptionCount, 0);
	}

	// The occurrence starting at startGMT is no longer part of the series.
	void AddRepeatException(int startGMT)
	{
		int n = getInt(kCol_ExceptionCount);
		mRecord.putInt(kRow_Exceptions, n, startGMT);
		putInt(kCol_ExceptionCount, n + 1);
	}

	boolean EqualsRepeat(EventRecord e) { return GetDateRepeater().EqualsRepeat(e.GetDateRepeater()); }

	// The occurrence of this series at the date's day and time.
	EventRecord CreateRepeatEvent(Date occurrence)
	{
		EventRecord e = new EventRecord(this);
		e.StartTimeGMT(occurrence.getUnixTimeGMT());
		e.mRootEvent = this;
		return e;
	}

	boolean EqualsRootUID(int uid) { return (mRootEvent != null ? mRootEvent.mUID : mUID) == uid; }

	// reminders

	int ReminderCount() { return getInt(kCol_ReminderCount); }

	ReminderRecord ReminderAt(int i)
	{
		return new ReminderRecord(mRecord.getInt(kRow_ReminderPriors, i), (short)mRecord.getInt(kRow_ReminderTypes, i));
	}

	void SetReminderAt(ReminderRecord r, int i)
	{
		mRecord.putInt(kRow_ReminderTypes, i, r.mType);
		mRecord.putInt(kRow_ReminderPriors, i, r.mSecondsPrior);
		save();
	}

	void AddReminder(int type, int secondsPrior)
	{
		int n = ReminderCount();
		putInt(kCol_ReminderCount, n + 1);
		SetReminderAt(new ReminderRecord(secondsPrior, (short)type), n);
	}

	void RemoveReminder(int index)
	{
		int n = ReminderCount();
		for (int i = index; i < n - 1; i++)
			SetReminderAt(ReminderAt(i + 1), i);
		putInt(kCol_ReminderCount, n - 1);
	}

	boolean EqualsReminders(EventRecord e)
	{
		if (ReminderCount() != e.ReminderCount())
			return false;
		for (int i = 0; i < ReminderCount(); i++)
			if (!ReminderAt(i).Equals(e.ReminderAt(i)))
				return false;
		return true;
	}

	/**
	 * The local start of the next occurrence whose first reminder is due after nowLocal (0 when
	 * none); sets outRemindDate to the time that reminder is due.
	 */
	int GetNextReminderDue(int nowLocal, Date outRemindDate)
	{
		if (ReminderCount() == 0)
			return 0;
		// an occurrence whose reminder is due now or past has had it
		nowLocal += ReminderAt(0).mSecondsPrior + 1;
		Date start = StartDate();
		if (mStartTimeLocal < nowLocal)
		{
			if (!IsRepeating())
				return 0;
			DateRepeater dr = GetDateRepeater();
			Date reference = StartDate();
			// from the day before now, as Calendar.GetEventRange expands a series
			start.setUnixTimeLocal(nowLocal);
			start.addDays(-1);
			start.setTime(reference.getTime());
			do
			{
				dr.GetRepeatDateAfter(reference, start);
			}
			while (start.getUnixTimeLocal() < nowLocal);
			if (!dr.IsRepeatForever() && start.getUnixTimeGMT() > dr.mRepeatEndRefTime)
				return 0;
		}
		outRemindDate.set(start);
		outRemindDate.addSeconds(-ReminderAt(0).mSecondsPrior);
		return start.getUnixTimeLocal();
	}

	// store

	void AddToDataStore()
	{
		save();
		mIndex = mDataStore.addRecord(mRecord.mData);
	}

	void RemoveFromDataStore()
	{
		mDataStore.removeRecord(mIndex);
		mIndex = -1;
	}

	// The copies of the SyncObject fields kept in the record.
	int UID() { return getInt(kCol_UID); }

	int DeviceLastMod() { return getInt(kCol_DeviceLastMod); }

	int ServiceLastMod() { return getInt(kCol_ServiceLastMod); }

	void ServiceLastMod(int serviceLastMod)
	{
		mServiceLastMod = serviceLastMod;
		save();
	}

	public void touchDeviceMod()
	{
		super.touchDeviceMod();
		save();
	}

	// Events sort by local start.
	public int compareTo(Object o)
	{
		return Integer.compare(mStartTimeLocal, ((EventRecord) o).mStartTimeLocal);
	}

	private int getInt(int column) { return mRecord.getInt(kRow_Ints, column); }

	private void putInt(int column, int value)
	{
		mRecord.putInt(kRow_Ints, column, value);
		save();
	}

	private void putString(int column, String value)
	{
		mRecord.putString(kRow_Strings, column, value);
		save();
	}

	// Copies the SyncObject fields into the record and writes it to its slot, if it has one.
	private void save()
	{
		mRecord.putInt(kRow_Ints, kCol_UID, mUID);
		mRecord.putInt(kRow_Ints, kCol_DeviceLastMod, mDeviceLastMod);
		mRecord.putInt(kRow_Ints, kCol_ServiceLastMod, mServiceLastMod);

		if (mIndex != -1)
		{
			mDataStore.setRecordData(mIndex, mRecord.mData);
		}
	}

	// SyncObject methods

	// The service's version of this event came in: it replaces this one's.
	public void update(SyncObject updatedObject)
	{
		EventRecord e = (EventRecord) updatedObject;
		super.update(e);
		Copy(e);
	}

	public void updateUID(int uid)
	{
		super.updateUID(uid);
		save();
	}

	public void updateServiceLastMod(int serviceLastMod)
	{
		super.updateServiceLastMod(serviceLastMod);
		save();
	}

	// Storable methods: the SyncObject fields travel beside these, in the store's own framing.

	public int getClassID()
	{
		return 30;
	}

	public int getClassVersion()
	{
		return Calendar.mProtocolVersion;
	}

	public void writeToStream(ObjectOutputStream out)
		throws IOException
	{
		out.writeString(Title());
		out.writeString(Location());
		out.writeString(Notes());
		for (int c = kCol_Start; c <= kCol_RepeatEnd; c++)
			out.writeInt(getInt(c));
		DateRepeater r = GetDateRepeater();
		out.writeInt(r.mExceptions.length);
		for (int i = 0; i < r.mExceptions.length; i++)
			out.writeInt(r.mExceptions[i]);
		out.writeInt(ReminderCount());
		for (int i = 0; i < ReminderCount(); i++)
			ReminderAt(i).WriteToStream(out);
	}

	public void readFromStream(ObjectInputStream in, int version)
		throws IOException, ObjectFormatException
	{
		Title(in.readString());
		Location(in.readString());
		Notes(in.readString());
		for (int c = kCol_Start; c <= kCol_RepeatEnd; c++)
			putInt(c, in.readInt());
		putInt(kCol_ExceptionCount, 0);
		for (int n = in.readInt(); n > 0; n--)
			AddRepeatException(in.readInt());
		putInt(kCol_ReminderCount, 0);
		for (int n = in.readInt(); n > 0; n--)
		{
			ReminderRecord r = new ReminderRecord();
			r.ReadFromStream(in, version);
			AddReminder(r.mType, r.mSecondsPrior);
		}
		ReadTimes();
	}

	// For the store's prototype: an empty event to read from the service.
	EventRecord()
	{
		this(new Date(0), 0, "");
	}
}
