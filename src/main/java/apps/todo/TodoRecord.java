package apps.todo;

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
 * One task. Its record in the Tasks datastore, at slot mIndex (-1 while it has none), holds in
 * row 0 the ints UID, device and service last-mod, in row 1 the notes and the title, then the
 * due date (Unix seconds, 0 for none), the priority (0 highest .. 4 lowest) and the flags.
 * Each change to them is written to the store at once.
 */
public class TodoRecord extends SyncObject
	implements Storable
{
	static DataStore	mDataStore;

	DataRecord		mRecord;
	int				mIndex;

	private boolean	mNeedsUpdate;		// the view must read the task again

	static final int	kRow_Ints			= 0;
	static final int	kCol_UID			= 0;
	static final int	kCol_DeviceLastMod	= 1;
	static final int	kCol_ServiceLastMod	= 2;

	static final int	kRow_Strings		= 1;
	static final int	kCol_Notes			= 0;
	static final int	kCol_Title			= 1;		// TodoComparator compares this cell

	static final int	kRow_DueDate		= 2;
	static final int	kRow_Priority		= 3;
	static final int	kRow_Flags			= 4;

	static final int	kCount_Rows			= 5;

	static final int	kFlag_Done			= 1;
	static final int	kFlag_Trash			= 2;

	// A new task made on the device, of medium priority and with no due date.
	public TodoRecord( String title )
	{
		mIndex = -1;
		mRecord = new DataRecord( kCount_Rows );
		mRecord.putString( kRow_Strings, kCol_Title, title );
		mRecord.putString( kRow_Strings, kCol_Notes, "" );
		mRecord.putInt( kRow_Priority, 0, Todo.kPriorityMedium );
		touchDeviceMod();
	}

	// The task kept in slot index of the datastore.
	public TodoRecord( int index, byte[] data )
	{
		mIndex = index;
		mRecord = new DataRecord( data, kCount_Rows );
		mUID = UID();
		mDeviceLastMod = DeviceLastMod();
		mServiceLastMod = ServiceLastMod();
	}

	// A new task with the contents of from; the store gives it a UID of its own.
	public TodoRecord( TodoRecord from )
	{
		mIndex = -1;
		mRecord = new DataRecord( from.mRecord.mData.clone(), kCount_Rows );
		touchDeviceMod();
	}

	// Takes the contents and the last-mod stamps of from; this keeps its UID and its slot.
	void Copy( TodoRecord from )
	{
		int uid = mUID;

		mRecord = new DataRecord( from.mRecord.mData.clone(), kCount_Rows );
		mUID = uid;
		mDeviceLastMod = from.mDeviceLastMod;
		mServiceLastMod = from.mServiceLastMod;
		mNeedsUpdate = true;
		save();
	}

	String Title() { return mRecord.getString( kRow_Strings, kCol_Title ); }

	void Title( String title )
	{
		mRecord.putString( kRow_Strings, kCol_Title, title );
		save();
	}

	String Notes() { return mRecord.getString( kRow_Strings, kCol_Notes ); }

	void Notes( String notes )
	{
		mRecord.putString( kRow_Strings, kCol_Notes, notes );
		save();
	}

	boolean IsDone() { return (Flags() & kFlag_Done) != 0; }

	void IsDone( boolean done ) { Flag( kFlag_Done, done ); }

	boolean InTrash() { return (Flags() & kFlag_Trash) != 0; }

	void InTrash( boolean inTrash ) { Flag( kFlag_Trash, inTrash ); }

	int GetPriority() { return mRecord.getInt( kRow_Priority, 0 ); }

	void SetPriority( int priority )
	{
		mRecord.putInt( kRow_Priority, 0, priority );
		save();
	}

	boolean NeedsUpdate() { return mNeedsUpdate; }

	void NeedsUpdate( boolean needsUpdate ) { mNeedsUpdate = needsUpdate; }

	// The due date in Unix seconds, 0 for none.
	int DueDate() { return mRecord.getInt( kRow_DueDate, 0 ); }

	void DueDate( int dueDate )
	{
		mRecord.putInt( kRow_DueDate, 0, dueDate );
		save();
	}

	// Null when the task has no due date.
	Date GetDueDate()
	{
		if( DueDate() == 0 )
			return null;
		Date d = new Date();
		d.setUnixTimeGMT( DueDate() );
		return d;
	}

	void SetDueDate( Date date ) { DueDate( date.getUnixTimeGMT() ); }

	// Yesterday, Today or Tomorrow near now, else the short date; empty with no due date.
	String GetDueDateString()
	{
		Date d = GetDueDate();

		if( d == null )
			return "";
		switch( d.getDaysBetween( new Date() ) )
		{
			case -1:	return Todo.kStrYesterday;
			case 0:		return Todo.kStrToday;
			case 1:		return Todo.kStrTomorrow;
			default:	return d.getShortDateString();
		}
	}

	void AddToDataStore()
	{
		save();
		mIndex = mDataStore.addRecord( mRecord.mData );
	}

	void RemoveFromDataStore()
	{
		mDataStore.removeRecord( mIndex );
		mIndex = -1;
	}

	// The copies of the SyncObject fields kept in the record.
	int UID() { return mRecord.getInt( kRow_Ints, kCol_UID ); }

	int DeviceLastMod() { return mRecord.getInt( kRow_Ints, kCol_DeviceLastMod ); }

	int ServiceLastMod() { return mRecord.getInt( kRow_Ints, kCol_ServiceLastMod ); }

	void ServiceLastMod( int serviceLastMod )
	{
		mServiceLastMod = serviceLastMod;
		save();
	}

	private int Flags() { return mRecord.getInt( kRow_Flags, 0 ); }

	private void Flag( int flag, boolean on )
	{
		int flags = Flags();
		mRecord.putInt( kRow_Flags, 0, on ? flags | flag : flags & ~flag );
		save();
	}

	// Copies the SyncObject fields into the record and writes it to its slot, if it has one.
	private void save()
	{
		mRecord.putInt( kRow_Ints, kCol_UID, mUID );
		mRecord.putInt( kRow_Ints, kCol_DeviceLastMod, mDeviceLastMod );
		mRecord.putInt( kRow_Ints, kCol_ServiceLastMod, mServiceLastMod );

		if( mIndex != -1 )
			mDataStore.setRecordData( mIndex, mRecord.mData );
	}

	// SyncObject methods

	public void touchDeviceMod()
	{
		super.touchDeviceMod();
		save();
	}

	// The service's version of this task came in: it replaces this one's.
	public void update( SyncObject updatedObject )
	{
		TodoRecord t = (TodoRecord)updatedObject;

		super.update( t );
		mRecord = new DataRecord( t.mRecord.mData.clone(), kCount_Rows );
		save();
		mNeedsUpdate = true;
	}

	public void updateUID( int uid )
	{
		super.updateUID( uid );
		save();
	}

	public void updateServiceLastMod( int serviceLastMod )
	{
		super.updateServiceLastMod( serviceLastMod );
		save();
	}

	// Storable methods: the SyncObject fields travel beside these, in the store's own framing.

	public int getClassID()
	{
		return 34;
	}

	public int getClassVersion()
	{
		return Todo.mProtocolVersion;
	}

	public void writeToStream( ObjectOutputStream out )
		throws IOException
	{
		out.writeString( Title() );
		out.writeString( Notes() );
		out.writeInt( DueDate() );
		out.writeInt( GetPriority() );
		out.writeInt( Flags() );
	}

	public void readFromStream( ObjectInputStream in, int version )
		throws IOException, ObjectFormatException
	{
		mRecord.putString( kRow_Strings, kCol_Title, in.readString() );
		mRecord.putString( kRow_Strings, kCol_Notes, in.readString() );
		mRecord.putInt( kRow_DueDate, 0, in.readInt() );
		mRecord.putInt( kRow_Priority, 0, in.readInt() );
		mRecord.putInt( kRow_Flags, 0, in.readInt() );
		save();
	}
}
