package apps.notes;

import danger.app.DataRecord;
import danger.app.DataStore;
import danger.internal.Date;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.io.SyncObject;
import danger.system.Hardware;

import java.io.IOException;

/**
 * One note. Its record in the Notes datastore, at slot mIndex (-1 while it has none), holds in
 * row 0 the ints UID, device and service last-mod, category, flags, creation and modification
 * dates (seconds), and in row 1 the body. Each change to them is written to the store at once.
 */
public class NoteRecord extends SyncObject
    implements Storable
{
    static DataStore mDataStore;

    DataRecord mRecord;
    int mIndex;
    NoteView mNoteView;		// the note's view, once it has one

    private boolean mNeedsUpdate;	// the view must read the note again
    private boolean mIsPendingSave;	// queued for Notes.SavePendingNotes

    static final int kRow_Ints		= 0;
    static final int kCol_UID		= 0;
    static final int kCol_DeviceLastMod	= 1;
    static final int kCol_ServiceLastMod	= 2;
    static final int kCol_Category	= 3;
    static final int kCol_Flags		= 4;
    static final int kCol_Created	= 5;
    static final int kCol_Modified	= 6;

    static final int kRow_Strings	= 1;
    static final int kCol_Body		= 0;

    static final int kCount_Rows	= 2;

    static final int kFlag_Trash	= 1;
    static final int kFlag_Open		= 2;	// the view is expanded; kept on the device only

    // A new, empty note made on the device.
    public NoteRecord()
    {
	mIndex = -1;
	mRecord = new DataRecord( kCount_Rows );

	int now = Hardware.getDate();
	mRecord.putInt( kRow_Ints, kCol_Created, now );
	mRecord.putInt( kRow_Ints, kCol_Modified, now );
	mRecord.putString( kRow_Strings, kCol_Body, "" );
	touchDeviceMod();
	save();
    }

    // The note kept in slot index of the datastore.
    public NoteRecord( int index, byte[] data )
    {
	mIndex = index;
	mRecord = new DataRecord( data, kCount_Rows );
	mUID = UID();
	mDeviceLastMod = DeviceLastMod();
	mServiceLastMod = ServiceLastMod();
    }

    String Body() { return mRecord.getString( kRow_Strings, kCol_Body ); }

    void Body( String body )
    {
	mRecord.putString( kRow_Strings, kCol_Body, body );
	save();
    }

    int Category() { return mRecord.getInt( kRow_Ints, kCol_Category ); }

    void Category( int category )
    {
	mRecord.putInt( kRow_Ints, kCol_Category, category );
	save();
    }

    boolean InTrash() { return (Flags() & kFlag_Trash) != 0; }

    void InTrash( boolean inTrash ) { Flag( kFlag_Trash, inTrash ); }

    boolean IsOpen() { return (Flags() & kFlag_Open) != 0; }

    void IsOpen( boolean open ) { Flag( kFlag_Open, open ); }

    boolean NeedsUpdate() { return mNeedsUpdate; }

    void NeedsUpdate( boolean needsUpdate ) { mNeedsUpdate = needsUpdate; }

    boolean IsPendingSave() { return mIsPendingSave; }

    void IsPendingSave( boolean pending ) { mIsPendingSave = pending; }

    // creation and modification dates, in seconds
    int CreationDate() { return mRecord.getInt( kRow_Ints, kCol_Created ); }

    int ModDate() { return mRecord.getInt( kRow_Ints, kCol_Modified ); }

    Date GetModDate()
    {
	Date d = new Date();
	d.setUnixTimeGMT( ModDate() );
	return d;
    }

    // The note was edited on the device.
    void Touch()
    {
	mRecord.putInt( kRow_Ints, kCol_Modified, Hardware.getDate() );
	touchDeviceMod();
	save();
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

    void DeviceLastMod( int deviceLastMod )
    {
	mDeviceLastMod = deviceLastMod;
	save();
    }

    int ServiceLastMod() { return mRecord.getInt( kRow_Ints, kCol_ServiceLastMod ); }

    void ServiceLastMod( int serviceLastMod )
    {
	mServiceLastMod = serviceLastMod;
	save();
    }

    private int Flags() { return mRecord.getInt( kRow_Ints, kCol_Flags ); }

    private void Flag( int flag, boolean on )
    {
	int flags = Flags();
	mRecord.putInt( kRow_Ints, kCol_Flags, on ? flags | flag : flags & ~flag );
	save();
    }

    // Copies the SyncObject fields into the record and writes it to its slot, if it has one.
    private void save()
    {
	mRecord.putInt( kRow_Ints, kCol_UID, mUID );
	mRecord.putInt( kRow_Ints, kCol_DeviceLastMod, mDeviceLastMod );
	mRecord.putInt( kRow_Ints, kCol_ServiceLastMod, mServiceLastMod );

	if(mIndex != -1) {
	    mDataStore.setRecordData( mIndex, mRecord.mData );
	}
    }

    // SyncObject methods

    // The service's version of this note came in: it replaces this one's, the open state aside.
    public void update( SyncObject updatedObject )
    {
	NoteRecord n = (NoteRecord)updatedObject;

	super.update( n );
	mRecord.putString( kRow_Strings, kCol_Body, n.Body() );
	mRecord.putInt( kRow_Ints, kCol_Category, n.Category() );
	mRecord.putInt( kRow_Ints, kCol_Created, n.CreationDate() );
	mRecord.putInt( kRow_Ints, kCol_Modified, n.ModDate() );
	mRecord.putInt( kRow_Ints, kCol_Flags, (Flags() & ~kFlag_Trash) | (n.Flags() & kFlag_Trash) );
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
	return 32;
    }

    public int getClassVersion()
    {
	return Notes.mProtocolVersion;
    }

    public void writeToStream( ObjectOutputStream out )
	throws IOException
    {
	out.writeString( Body() );
	out.writeInt( Category() );
	out.writeInt( Flags() & kFlag_Trash );
	out.writeInt( CreationDate() );
	out.writeInt( ModDate() );
    }

    public void readFromStream( ObjectInputStream in, int version )
	throws IOException, ObjectFormatException
    {
	mRecord.putString( kRow_Strings, kCol_Body, in.readString() );
	mRecord.putInt( kRow_Ints, kCol_Category, in.readInt() );
	mRecord.putInt( kRow_Ints, kCol_Flags, in.readInt() );
	mRecord.putInt( kRow_Ints, kCol_Created, in.readInt() );
	mRecord.putInt( kRow_Ints, kCol_Modified, in.readInt() );
	save();
    }
}
