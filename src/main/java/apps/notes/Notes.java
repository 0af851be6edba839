/*
 * Runs a notes application that keeps each note as a NoteRecord in a local DataStore, mirrors the
 * notes into a SyncObjectStore for syncing, and shows them in a NotesWindow. Live notes sit in
 * mNotes and trashed ones in mTrash, each kept ordered by mComparator, while mDisplayNotes points
 * at whichever of the two the window shows. receiveEvent is the hub: sync callbacks, menu commands
 * and internal save events all arrive there, change the vectors, datastore and window, and then
 * relayout. Edits are batched: SaveNote queues a note and posts an event whose handler pushes
 * every queued note to the object store.
 */
package apps.notes;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.app.Application;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.audio.Meta;
import danger.io.NetworkObject;
import danger.io.SyncObjectStore;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;
import danger.util.Collections;
import danger.util.StringUtils;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.util.Comparator;
import java.util.Vector;

public class Notes extends Application
    implements Resources, SystemStrings,
		AppResources, ResourceIDs,
		 NotesResourceEvents
{
    /**
     * The single running instance, set in the constructor so that the static GetTotalNoteCount can
     * reach the note vectors.
     */
    static Notes mMe;

    static final int APP_PROTOCOL_VERSION = 1;
    /**
     * Protocol version agreed with the service; HandleObjectVersionPref sets it to the lower of
     * the service's offer and APP_PROTOCOL_VERSION.
     */
    static int mProtocolVersion = APP_PROTOCOL_VERSION;

    static Bitmap mIcon_Small;
    static Bitmap mIcon_Large;

    NotesWindow mNotesWindow;

    SyncObjectStore mObjectStore;

    Vector mNotes;		// Vector of NoteRecords
    /**
     * Notes queued by SaveNote and flushed by SavePendingNotes; both methods touch it only inside
     * synchronized(this).
     */
    Vector mPendingNotes;	// Vector of NotesRecords that need saving
    Vector mTrash;
    /**
     * Not a copy: it is the same Vector object as mNotes or mTrash, so sorting or editing those
     * vectors changes what is displayed.
     */
    Vector mDisplayNotes;	// Vector of current category

    /**
     * Ordering used by every insertSorted and sort call; rebuilt from mSortBy and mSortOrder by
     * UpdateComparator.
     */
    Comparator mComparator;

    int mSortBy;
    int mSortOrder;

    SettingsDB mSettings;

    /**
     * Splash cache filled by UpdateSplashCache: display strings of up to kLimit_SplashNoteCount
     * live notes, their pixel widths, and how many entries are valid.
     */
    String [] mSplashNoteTitles;
    int [] mSplashNoteWidths;
    int mSplashNoteCount;

    //
    // Constants
    //

    private static final String kStr_NotesDataStoreName
	= "Notes-1";

    private static final String kStr_NotesSettingsDBName
	= "NotesSettings";

    private static final String kStr_KeySortBy		= "sortby";
    private static final String kStr_KeySortOrder	= "sortorder";

    //
    // Commands
    //

    static final int kCmd_Toggle	= 1;

    static final int kCmd_Arrange	= 6;
    static final int kCmd_Browse	= 7;

    static final int kCmd_Save		= 8;
    static final int kCmd_Update	= 9;

    static final int CMD_EDIT		= 10;

    static final int kCmd_SaveEdits	= 11;

    static final int kCmd_ShowCategoryDialog	= 15;
    static final int kCmd_SetCategory		= 16;

    static final int kCmd_SavePendingNotes	= 22;
    static final int kCmd_ResortNotes		= 23;

    //
    // Misc constants
    //

    static final int kCat_All		= 0;
    /**
     * kCat_All and kCat_None share the value 0, so the code cannot tell them apart.
     */
    static final int kCat_None		= 0;
    static final int kCat_Trash		= -1;

    static final int kSplashNoteInnerWidth = 122;
    static final int kLimit_NoteCount = 50;
    static final int kLimit_NoteLength = 8000;
    static final int kLimit_SplashNoteCount = 5;

    static final int kSortBy_Alpha	= 0;
    static final int kSortBy_ModDate	= 1;
    static final int kSortBy_Creation	= 2;

    static final int kSortOrder_AtoZ	= 0;
    static final int kSortOrder_ZtoA	= 1;

    // descriptors for creation date too
    static final int kSortOrder_NewToOld	= 0;
    /**
     * These reuse the values of kSortOrder_AtoZ and kSortOrder_ZtoA, so the meaning of mSortOrder
     * depends on mSortBy.
     */
    static final int kSortOrder_OldToNew	= 1;

    // possible open/closed states of a group of notes
    static final int kState_Closed = 1;
    /**
     * Bit flags: Mixed is Closed ORed with Open, as built by getOpenState.
     */
    static final int kState_Open = 2;
    static final int kState_Mixed = 3;

    //
    // Bitmaps
    //

    static Bitmap kBitmap_WhiteCornerOpen;
    static Bitmap kBitmap_WhiteCornerClosed;
    static Bitmap kBitmap_GrayCornerOpen;
    static Bitmap kBitmap_GrayCornerClosed;
    static Bitmap kBitmap_FoldUnderGray;
    static Bitmap kBitmap_FoldUnderWhite;

    /////////
    /////////
    /////////

    private final void RestoreFromDataStore()
    {
	DataStore ds;
	// Loads every stored record into the note vectors and the object store. When the named store
	// does not exist, an empty one is created and the method returns at once, skipping layout and
	// the preview update.
	ds = DataStore.findDataStore( kStr_NotesDataStoreName );

	if(ds == null) {
	    System.err.println("Notes: couldn't find Notes datastore");
	    NoteRecord.mDataStore
		= DataStore.createDataStore( kStr_NotesDataStoreName,
						false, false );

	    return;
	} else {
	    NoteRecord.mDataStore = ds;
	}

	NoteRecord note;
	int n = ds.getRecordCount();

	System.err.println("Notes: RestoreFromDataStore found "+n+" notes");

	for(int i = 0; i < n; i++)
	{
	    // The record's datastore position i is passed along with its data.
	    note = new NoteRecord( i, ds.getRecordData(i) );

	    if( note.InTrash() ) {
		VectorUtils.insertSorted( mTrash, note, mComparator );
	    } else {
		VectorUtils.insertSorted( mNotes, note, mComparator );
	    }

	    // Every stored note, trashed or not, is registered with the object store.
	    mObjectStore.addObject( note );
	}

	// mDisplayNotes was pointed at mNotes in the constructor, so the live notes are laid out here.
	mNotesWindow.Layout( mDisplayNotes );

	updatePreviewScreen();
    }

    private final void RestoreSettings()
    {
	boolean isNew = false;

	// Checked before opening, so a database that did not exist beforehand is not read; mSortBy and
	// mSortOrder then keep their zero defaults, alphabetical A to Z.
	if(!SettingsDB.findDB( kStr_NotesSettingsDBName ))
	{
	    isNew = true;
	}

	mSettings = new SettingsDB( kStr_NotesSettingsDBName, true );

	if(!isNew)
	{
	    readSettings();
	}

	mSettings.setAutoSyncNotifyee( this );
    }

    private final void SaveSettings()
    {
	mSettings.setIntValue( kStr_KeySortBy, mSortBy, false );
	mSettings.setIntValue( kStr_KeySortOrder, mSortOrder, false );
    }

    private final void readSettings()
    {
	// If either key is missing, the exception is swallowed; mSortBy may already hold the stored
	// value while mSortOrder keeps its old one.
	try {
	    mSortBy = mSettings.getIntValue( kStr_KeySortBy );
	    mSortOrder = mSettings.getIntValue( kStr_KeySortOrder );
	} catch(SettingsDBException e) {
	}
    }

    /////////
    /////////
    /////////

    public void resume()
    {
        // The cache is rebuilt on the next splash paint anyway.
        ClearSplashCache();         //  invalidate splash screen cache
    }

    public void suspend()
    {
	// Saves the window's edits first, then refreshes the preview.
	mNotesWindow.Save();
	updatePreviewScreen();
    }

    /////////
    /////////
    /////////

    public boolean receiveEvent(Event e)
    {
	// Each handled case returns true and anything unmatched goes to Application.receiveEvent. For
	// the object-store cases e.argument carries a NoteRecord or Vector and e.data an int flag or
	// version.
	switch (e.type)
	{
	case -1000:
	    HandleObjectVersionPref( e.data );
	    return true;

	case -1006:
	    HandleObjectAdd( (NoteRecord)e.argument );
	    return true;

	case -1001:
	    HandleObjectUpdate( (NoteRecord)e.argument );
	    return true;

	case -1002:
	    HandleObjectUpdateAll( (Vector)e.argument );
	    return true;

	case -1003:
	    HandleObjectDelete( (NoteRecord)e.argument );
	    return true;

	case -1004:
	    HandleObjectDeleteAll();
	    return true;

	case -1007:
	    HandleObjectSetTrash( (NoteRecord)e.argument, e.data );
	    return true;

	case -23:
	    readSettings();
	    // Rereads the sort keys and re-sorts, which also rebuilds the comparator.
	    sort();
	    return true;

	case kCmd_Save:
	    try
	    {
                boolean doSort = false;
		// A data value of 1 asks for a re-sort after the save; any other value means none.
		// Exceptions from the save are swallowed.
		if(e.data == 1) {
		    doSort = true;
		}

		SaveNote( (NoteRecord)e.argument, doSort );
	    }
	    catch(Exception ex)
	    {
	    }
	    return true;

	case kCmd_Update:
	    mObjectStore.start(1);
	    return true;

	case CMD_EDIT:
	    return true;

	case kCmd_SetCategory:
	    // SetNoteCategory ignores a null selection, but the layout still runs.
	    SetNoteCategory( mNotesWindow.GetSelectedNote(), e.data );
	    mNotesWindow.Layout( mDisplayNotes );
	    return true;

	case kCmd_SavePendingNotes:
	    {
		boolean b = false;
		// Same 1-means-sort convention that SaveNote uses when it posts this event.
		if(e.data == 1) {
		    b = true;
		}

		SavePendingNotes( b );
		return true;
	    }

	case kCmd_ResortNotes:
	    SortAndLayoutNotes();
	    return true;

	case 32768:
	    EmptyTrash();
	    NewNote();
	    return true;

	case 32769:
	    EmptyTrash();
	    return true;

	case 32770:
	    ShowCategory( kCat_All );
	    return true;

	case 32771:
	    ShowTrash();
	    return true;

	case 32779:
	    NewNote();
	    return true;

	case 32781:
	    HandleDiscard();
	    return true;

	case 32782:
	    mNotesWindow.CloseAll();
	    return true;

	case 32783:
	    mNotesWindow.OpenAll();
	    return true;

	case 32784:
	    WarnEmptyTrash();
	    return true;

	case 32780:
	    {
		// With no selected note, the event is consumed and nothing happens.
		NoteRecord note = mNotesWindow.GetSelectedNote();
		if(note != null) {
		    RetrieveNote( note );
		}
	    }
	    return true;

	// Sort
	//////////////////////////////////////////
	
	case 32785:
	    // Each sort command stores the choice in settings and re-sorts both vectors.
	    setSort( kSortBy_Alpha, kSortOrder_AtoZ );
	    return true;

	case 32786:
	    setSort( kSortBy_Alpha, kSortOrder_ZtoA );
	    return true;

	
	case 32787:
	    setSort( kSortBy_ModDate, kSortOrder_NewToOld );
	    return true;

	case 32788:
	    setSort( kSortBy_ModDate, kSortOrder_OldToNew );
	    return true;

	case 32789:
	    setSort( kSortBy_Creation, kSortOrder_NewToOld );
	    return true;

	case 32790:
	    setSort( kSortBy_Creation, kSortOrder_OldToNew );
	    return true;

	// Default handling
	//////////////////////////////////////////

	default:
	    return super.receiveEvent(e);
	}
    }

    /////////
    /////////
    /////////

    void HandleObjectVersionPref( int serviceVersion )
    {
	// Clamps to the highest version this app speaks: an offer of 3 gives 1, an offer of 0 gives 0.
	if(serviceVersion > APP_PROTOCOL_VERSION)
	{
	    mProtocolVersion = APP_PROTOCOL_VERSION;
	}
	else
	{
	    mProtocolVersion = serviceVersion;
	}
    }

    void HandleObjectAdd( NoteRecord note )
    {
	// The incoming note is stored locally first, then inserted into the vector that matches its
	// trash flag.
	note.AddToDataStore();

	if(note.InTrash()) {
	    VectorUtils.insertSorted( mTrash, note, mComparator );
	} else {
	    VectorUtils.insertSorted( mNotes, note, mComparator );
	}

	mNotesWindow.Layout( mDisplayNotes );

	updatePreviewScreen();
    }

    void HandleObjectUpdate( NoteRecord newNote )
    {
	NoteRecord oldNote = null;
	int uid = newNote.mUID;

	NoteView view = mNotesWindow.GetSelectedNoteView();
        // The selected view is refreshed only when it has no changes, so edits in progress are not
        // overwritten.
        if ( view != null && !view.HasChanged() )
            view.UpdateDisplay();

	// Live notes are searched first, then trash; the old record is removed from whichever vector
	// held it.
	int i = FindNoteByID( mNotes, uid );

	if(i == -1)
	{
	    // No notes found, try the trash

	    i = FindNoteByID( mTrash, uid );

	    if(i != -1) {

		// Note is in trash

		oldNote = (NoteRecord)mTrash.elementAt( i );
		mTrash.removeElementAt( i );
	    }

	} else {

	    // Note is not in trash

	    oldNote = (NoteRecord)mNotes.elementAt( i );
	    mNotes.removeElementAt( i );
	}

	// replace old record with new, if it exists

	if(oldNote != null)
	{
	    // Reached only when the UID was already known; an unknown UID leaves both vectors
	    // unchanged and the incoming note is not inserted.
	    newNote.DeviceLastMod( newNote.mDeviceLastMod );
	    newNote.ServiceLastMod( newNote.mServiceLastMod );

	    // which category is it in now? 

	    if(newNote.InTrash()) {
		VectorUtils.insertSorted( mTrash, newNote, mComparator );
	    } else {
		VectorUtils.insertSorted( mNotes, newNote, mComparator );
	    }
	}

	mNotesWindow.Layout( mDisplayNotes );

	updatePreviewScreen();
    }

    void HandleObjectUpdateAll( Vector noteVector )
    {
	// Replaces the whole set: vectors, window views and datastore are cleared, then each incoming
	// note is stored and inserted in sorted order. An empty vector leaves no notes.
	mNotes.removeAllElements();
	mTrash.removeAllElements();
	mNotesWindow.RemoveAllNotes();
	NoteRecord.mDataStore.removeAllRecords();

	int n = noteVector.size();
	NoteRecord note;

	for(int i = 0; i < n; i++) {

	    note = (NoteRecord)noteVector.elementAt( i );
	    note.AddToDataStore();

	    if(note.InTrash()) {
		VectorUtils.insertSorted( mTrash, note, mComparator );
	    } else {
		VectorUtils.insertSorted( mNotes, note, mComparator );
	    }
	}

	mNotesWindow.Layout( mDisplayNotes );

	updatePreviewScreen();
    }

    void HandleObjectDelete( NoteRecord note )
    {
	// The view is fetched before DiscardNoteByID removes the note and its record, then dropped
	// from the window.
	NoteView view = mNotesWindow.GetNoteView( note );
	DiscardNoteByID( note.mUID );
	mNotesWindow.DiscardNoteView( view );

	updatePreviewScreen();
    }

    void HandleObjectDeleteAll ()
    {
	// Unlike HandleObjectUpdateAll, nothing is added back, and the window is invalidated so it
	// repaints empty.
	mNotes.removeAllElements();
	mTrash.removeAllElements();
	NoteRecord.mDataStore.removeAllRecords();

	mNotesWindow.RemoveAllNotes();
	mNotesWindow.invalidate();

	updatePreviewScreen();
    }

    // Updates the trash flag, DLM and SLM of a note

    void HandleObjectSetTrash( NoteRecord newNote, int toggle )
    {
	NoteRecord oldNote = null;
	int uid = newNote.mUID;

	int i = FindNoteByID( mNotes, uid );

	if(i == -1)
	{
	    // No notes found, try the trash

	    i = FindNoteByID( mTrash, uid );

	    if(i != -1) {

		// Note is in trash

		oldNote = (NoteRecord)mTrash.elementAt( i );
		mTrash.removeElementAt( i );
	    }

	} else {

	    // Note is not in trash

	    oldNote = (NoteRecord)mNotes.elementAt( i );
	    mNotes.removeElementAt( i );
	}

	if(oldNote != null)
	{
	    boolean b = false;
	    // A toggle of 1 puts the note in the trash; any other value takes it out. The new flag
	    // decides which vector it joins.
	    if(toggle == 1) {
		b = true;
	    }

	    newNote.InTrash( b );
	    newNote.DeviceLastMod( newNote.mDeviceLastMod );
	    newNote.ServiceLastMod( newNote.mServiceLastMod );

	    // which category is it in now? 

	    if(newNote.InTrash()) {
		VectorUtils.insertSorted( mTrash, newNote, mComparator );
	    } else {
		VectorUtils.insertSorted( mNotes, newNote, mComparator );
	    }

	    // The old record's view, if any, is set not editable.
	    if(oldNote.mNoteView != null) oldNote.mNoteView.IsEditable( false );

	    // Layout runs only when the note was found; the preview refreshes either way.
	    mNotesWindow.Layout( mDisplayNotes );
	}

	updatePreviewScreen();
    }

    /////////
    /////////
    /////////

    final void NewNote()
    {
	// Stops before creating anything at the note limit; CheckNoteLimit shows the alert itself.
	if(! CheckNoteLimit()) {
	    return;
	}

	NoteRecord note = new NoteRecord();

	int cat = mNotesWindow.mCategory;
	// A new note takes the shown category only when a real category is showing; under all or trash
	// it keeps the NoteRecord default.
	if(cat != kCat_All && cat != kCat_Trash) {
	    note.Category( cat );
	}

	note.AddToDataStore();
	// Put at the front rather than inserted sorted, so the new note shows first until the next
	// sort.
	mNotes.insertElementAt(note, 0);
	mNotesWindow.AddNote( note, mDisplayNotes );
	mNotesWindow.Open( note );
    }

    boolean CheckNoteLimit()
    {
	int nLiveNotes = mNotes.size();
	// The limit counts trashed notes too. With the limit of 50, 30 live plus 20 trashed gives 50,
	// so string 17 and, with live notes under 50, string 19 are used and control 1 stays visible;
	// 50 live notes pick string 18 and hide control 1.
	int nAllNotes = nLiveNotes + mTrash.size();

	if(nAllNotes < kLimit_NoteCount) {
	    return true;
	}

	String s;
	if(nAllNotes == kLimit_NoteCount) {
	    s = getString( 17 );
	} else {
	    s = getString( 16 );
	}

	String s2;
	if(nLiveNotes < kLimit_NoteCount) {
	    s2 = getString( 19 );
	} else {
	    s2 = getString( 18 );
	}

	// The limit and the second string fill the placeholders of the first string.
	s = StringFormat.withFormat( s, Integer.toString(kLimit_NoteCount),
					    s2 );

	AlertWindow w = getAlert( 20, this );
	w.setMessage( s );

	if(nLiveNotes >= kLimit_NoteCount) {
	    w.hideControlWithID( 1 );
	}

	w.show();

	return false;
    }

    void HandleDiscard()
    {
	// Pending edits are saved before the selected note is moved to the trash.
	mNotesWindow.Save();
	NoteRecord note = mNotesWindow.GetSelectedNote();

	if(note != null) {
	    Meta.play( 1879048283 );
	    TrashNote( note );
	}
    }

    /////////
    /////////
    /////////

    void setSort( int sort, int order )
    {
	// Persists the new choice, then rebuilds the comparator and re-sorts.
	mSortBy = sort;
	mSortOrder = order;
	SaveSettings();
	sort();
    }
    
    private final void sort() 
    {
	// The comparator is built from mSortOrder, so it must be rebuilt before sorting; the action
	// menu is rebuilt afterwards.
	UpdateComparator();

        Collections.sort(mNotes, mComparator);
        Collections.sort(mTrash, mComparator);

	mNotesWindow.Layout( mDisplayNotes );
	mNotesWindow.BuildActionMenu();
    }

    /////////
    /////////
    /////////

    void HandleMail()
    {
	try {
	    // With no selected note, note.Body() throws NullPointerException, which is caught, so no
	    // message is sent.
	    NoteRecord note = mNotesWindow.GetSelectedNote();

	    IPCMessage msg = new IPCMessage();
	    msg.addItem("action", "send");

	    msg.addItem("subject", getString( 10 ));
	    msg.addItem("body", note.Body());

	    // Asks the Email application through the registrar to send a message with a fixed subject
	    // string and the note's body.
	    Registrar.sendMessage("Email", msg, null);

	} catch(NullPointerException e) {
	}
    }

    /////////
    /////////
    /////////

    void UpdateComparator()
    {
	// A value of mSortBy outside the three cases leaves mComparator as it was.
	switch(mSortBy) {
	case kSortBy_Alpha:
	    mComparator = new NoteAlphaComparator( mSortOrder );
	    break;

	case kSortBy_ModDate:
	    mComparator = new NoteModDateComparator( mSortOrder );
	    break;

	case kSortBy_Creation:
	    mComparator = new NoteCreationComparator( mSortOrder );
	    break;
	}
    }

    final void ShowCategory( int category )
    {
	// Does nothing when the category is already shown; otherwise it switches the display back to
	// the live notes, which is also how the trash view is left.
	if(category != mNotesWindow.mCategory) {
	    mDisplayNotes = mNotes;
	    mNotesWindow.SetCategory( category );
	    mNotesWindow.Layout( mDisplayNotes );
	    mNotesWindow.setTitle( mNotesWindow.getTitle() );
	}
    }

    final void ShowTrash()
    {
	// Always switches, even when the trash is already shown, and titles the window with string 11.
	mDisplayNotes = mTrash;
	mNotesWindow.SetCategory( kCat_Trash );
	mNotesWindow.Layout( mDisplayNotes );
	mNotesWindow.setTitle( getString( 11 ) );
    }

    /////////
    /////////
    /////////

    static Vector GetCategories()
    {
	// Builds a fresh Vector of four fixed names on every call.
	Vector v = new Vector();

	v.addElement( "New" );
	v.addElement( "Business" );
	v.addElement( "Family" );
	v.addElement( "Friends" );

	return v;
    }

    static int GetTotalNoteCount()
    {
	// Relies on mMe, so it must not run before the constructor sets it.
	return mMe.mNotes.size() + mMe.mTrash.size();
    }

    /////////
    /////////
    /////////

    final void SetNoteCategory( NoteRecord note, int category )
    {
	if(note == null) {
	    return;
	}

	// Set the category (might change)

	note.Category( category );

	// Touch the record! (because category changed)

	note.Touch();

	// Queued with sort on, so the note is re-placed once the batch is saved.
	SaveNote( note, true );
    }

    /////////
    /////////
    /////////

    final void EmptyTrash()
    {
	int n = mTrash.size();

	// The sound plays even when the trash is empty.
	Meta.play( 1879048284 );

	if(n > 0)
	{
	    for(int i = 0; i < n; i++)
	    {
		// Each trashed record is removed from the datastore, shifting the indexes of the rest,
		// before the object store drops the whole trash vector.
		RemoveNoteFromDB( (NoteRecord)mTrash.elementAt( i ) );
	    }

	    mObjectStore.removeObjects( mTrash );

	    mTrash.removeAllElements();
	    mNotesWindow.EmptyTrash();
	    mNotesWindow.invalidate();
	}
    }

    final void WarnEmptyTrash()
    {
	showAlert( 21, this );
    }


    /////////
    /////////
    /////////

    final void RemoveNoteFromDB(NoteRecord note)
    {
	// Datastore records after a removed one move down a place, so every note whose index is at or
	// above the removed index drops by one. Removing index 3 turns indexes 3, 4 and 7 into 2, 3
	// and 6, while 1 stays 1.
	int index = note.mIndex;
	note.RemoveFromDataStore();

	int i;
	int n = mNotes.size();

	for(i = 0; i < n; i++) {
	    NoteRecord n2 = (NoteRecord)mNotes.elementAt( i );

	    if(n2.mIndex >= index)
	    {
		n2.mIndex--;
	    }
	}

	n = mTrash.size();

	for(i = 0; i < n; i++) {
	    NoteRecord n2 = (NoteRecord)mTrash.elementAt( i );

	    if(n2.mIndex >= index)
	    {
		n2.mIndex--;
	    }
	}
    }

    /////////
    /////////
    /////////

    public void networkEvent(Object event)
    {
        // Network traffic for the registered handler goes straight to the object store.
        mObjectStore.handleNetworkEvent(event);
    }

    /////////
    /////////
    /////////

    /**
	  Put the note on the batch to be saved later and send an
	  Event to start the save batch.
     */

    void SaveNote( NoteRecord note, boolean sort )
    {
	// The IsPendingSave flag keeps a note from being queued twice; a note already pending is
	// neither queued again nor posts another event.
	synchronized( this ) {
	    if(!note.IsPendingSave())
	    {
		note.IsPendingSave( true );
		mPendingNotes.addElement( note );
		// Posting an event defers the store writes to the event loop, where every note queued
		// meanwhile is flushed together.
		sendEvent( new Event(
		    kCmd_SavePendingNotes, 0, sort ? 1 : 0, null ));
	    }
	}
    }

    final void SavePendingNotes( boolean sort )
    {
	synchronized( this )
	{
	    // Walks the queue from the end, clearing each note's flag so it can be queued again later.
	    int i = mPendingNotes.size() - 1;
	    NoteRecord n;

	    for(; i >= 0; i--)
	    {
		n = (NoteRecord)mPendingNotes.elementAt( i );
		n.IsPendingSave( false );

		// add the note to the store if it isn't there yet

		if(mObjectStore.findObjectByID( n.mUID ) == -1) {
		    mObjectStore.addAndUpdateObject( n );
		} else {
		    mObjectStore.updateObject( n );
		}
	    }

	    mPendingNotes.removeAllElements();

	    if(sort) {
		SortAndLayoutNotes();
	    }

	    updatePreviewScreen();
	}
    }

    /////////
    /////////
    /////////

    final void SortAndLayoutNotes()
    {
            // Re-sorts with the current comparator, without rebuilding it or the action menu as
            // sort() does.
            Collections.sort(mNotes, mComparator);
            Collections.sort(mTrash, mComparator);
	    mNotesWindow.Layout( mDisplayNotes );
    }


    // returns the kState_Open and kState_Closed flags of the
    //	displayed notes combined (kState_Mixed when both)

    final int getOpenState()
    {
        // Bits are ORed over the displayed notes: all open gives 2, all closed gives 1, a mix
        // gives 3 (kState_Mixed), and an empty display gives 0.
        int state = 0;

        int i = 0;
        int n = mDisplayNotes.size();

        for(; i < n; i++)
        {
            NoteRecord note = (NoteRecord)mDisplayNotes.elementAt( i );

            if(note.IsOpen()) {
                state |= kState_Open;
            } else {
                state |= kState_Closed;
            }
        }

        return state;
    }

    /////////
    /////////
    /////////

    // from trash to not trash

    final void RetrieveNote(NoteRecord note)
    {
	// The note leaves the trash by identity, gets a new device mod stamp, is unflagged and is
	// inserted sorted into the live notes. The object store is told only for a confirmed note.
	VectorUtils.eqRemoveElement(mTrash, note);
	note.touchDeviceMod();
	note.InTrash(false);

	if (note.isConfirmed())
	    mObjectStore.retrieveFromTrash(note);

	VectorUtils.insertSorted(mNotes, note, mComparator);
	NoteView view = mNotesWindow.GetNoteView(note);
	// The view, if the window has one, becomes editable again.
	if (view != null)
	    view.IsEditable(true);
	mNotesWindow.Layout(mDisplayNotes);
    }

    final void TrashNote(NoteRecord note)
    {
	int n = mNotes.size();
	NoteRecord n2;

	for(int i = 0; i < n; i++) {

	    n2 = (NoteRecord)mNotes.elementAt( i );

	    // Matched by object identity, not UID; a note not in mNotes is left alone.
	    if(n2 == note)
	    {
		TrashNoteAt( i );
		break;
	    }
	}
    }

    final void TrashNoteAt( int index )
    {
	NoteRecord note = (NoteRecord)mNotes.elementAt( index );
	// The note moves to the trash vector locally; the object store is told only when the note is
	// confirmed.
	mNotes.removeElementAt( index );
	VectorUtils.insertSorted(mTrash, note, mComparator);
	note.touchDeviceMod();
	note.InTrash( true );

	if (note.isConfirmed())
	    mObjectStore.moveToTrash(note);

	// The selected view is made read-only; HandleDiscard reaches here with the selected note.
	mNotesWindow.GetSelectedNoteView().IsEditable( false );
	mNotesWindow.Layout( mDisplayNotes );
    }

    /////////
    /////////
    /////////

    final void DiscardNotesByID( int []uids )
    {
        // Each UID is discarded in turn; unknown UIDs change nothing.
        for(int j=0; j<uids.length; ++j)
    	    DiscardNoteByID( uids[j] );
    }

    final void DiscardNoteByID( int uid )
    {
	// Searches live notes, then trash. An unknown UID changes nothing; otherwise the index shift
	// below works as in RemoveNoteFromDB.
	int i = FindNoteByID( mNotes, uid );
	NoteRecord note = null;

	if(i != -1) {
	    note = (NoteRecord)mNotes.elementAt( i );
	    mNotes.removeElementAt( i );
	} else {
	    i = FindNoteByID( mTrash, uid );
	    if(i != -1) {
		note = (NoteRecord)mTrash.elementAt( i );
		mTrash.removeElementAt( i );
	    }
	}

	if(note != null) {

	    // datastore index of the removed record
	    int index = note.mIndex;
	    note.RemoveFromDataStore();
	    int n = mNotes.size();
	    NoteRecord n2;

	    for(int j = 0; j < n; j++) {

		n2 = (NoteRecord)mNotes.elementAt( j );

		if(n2.mIndex >= index)
		{
		    n2.mIndex--;
		}
	    }

	    n = mTrash.size();

	    for(int j = 0; j < n; j++) {

		n2 = (NoteRecord)mTrash.elementAt( j );

		if(n2.mIndex >= index)
		{
		    n2.mIndex--;
		}
	    }
	}
    }

    /////////
    /////////
    /////////

    /**
	  Finds a note based on its UID.

	  @param uid The UID of the note.

	  @return Vector index to the note if found,
	    or -1 if the note is not found.
     */
    final int FindNoteByID( int uid )
    {
	// The result indexes whichever vector held the note, so a caller cannot tell mNotes from
	// mTrash by it.
	int i = FindNoteByID( mNotes, uid );
	if(i == -1) {
	    i = FindNoteByID( mTrash, uid );
	}
	return i;
    }

    /**
	  Finds a note in the given vector based on its UID.

	  @param v The vector to search.
	  @param uid The UID of the note.

	  @return Vector index to the note if found,
	    or -1 if the note is not found.
     */
    final int FindNoteByID( Vector v, int uid )
    {
	// Linear scan in which the first match wins.
	int i = 0;
	int n = v.size();
	NoteRecord n2;

	for(; i < n; i++)
	{
	    n2 = (NoteRecord)v.elementAt( i );
	    if(n2.mUID == uid) {
		return i;
	    }
	}

	return -1;
    }

    /////////
    /////////
    /////////
    ////////
    ////////

//  explicitly refresh the note titles
//  from the top 5 live notes.

    public void renderSplashScreen(View v, Pen p)
    {
	// Horizontal step between rows, flipped after each row, so rows start at left 5, 1, 5, 1, 5.
	int x_off = -4;

	// The cache is rebuilt for this paint and cleared at its end, so each paint reads current
	// notes.
	UpdateSplashCache();
	int n;

        n = mSplashNoteCount;

	try
	{
	    // A failure drawing the background bitmap is swallowed so the text still draws.
	    p.drawBitmap( 0, 0, getBitmap(-1006) );

	} catch(Exception e) {
	}

	// With no live notes, only the background is drawn.
	if(n == 0) {
	    return;
	}

	v.getBounds();
	Rect r = new Rect();

	p.setFont( Font.findBoldOutlineSystemFont() );
	p.setColor( v.getStyle().getColor( 49 ));
	p.setTextOutlineColor( v.getStyle().getColor( 50 ));
	// Draws the live-note count formatted with resource string 12.
	p.drawText( 63, 16,
	    StringFormat.fromRsrc(12,
		String.valueOf(mNotes.size())));

	// Each row is 23 pixels high starting at y 21; its width is the title's pixel width plus 28,
	// with the text inset 16 from the left.
	r.top = 21;
	r.bottom = r.top + 23;
	r.left = 5;

	p.setFont( Font.findSystemFont() );

        String title;

	for(int i = 0; i < n; i++)
	{
	    title = mSplashNoteTitles[i];
	    r.right = r.left + mSplashNoteWidths[i] + 28;
	    NoteView.PaintNoteFrame( p, v.getStyle(), r, false, true );
	    p.setColor( v.getStyle().getTextColor( true, false ));
	    p.drawText( r.left + 16, r.top + 14, mSplashNoteTitles[i] );
	    // stagger the notes left and right
	    r.translate( x_off, 23 );
	    x_off = -x_off;
	}

	ClearSplashCache();
    }

    // build cache

    final void UpdateSplashCache()
    {
	Font f = Font.findSystemFont();
	int n = mNotes.size();

        // Reset first so that the early return for no notes leaves a count of 0.
        mSplashNoteCount = 0;

	if(n == 0)
	{
	    mSplashNoteTitles = null;
	    return;
	}

	// At most five titles: with eight live notes, only the first five in sort order are cached.
	if(n > kLimit_SplashNoteCount) {
	    n = kLimit_SplashNoteCount;
	}

	mSplashNoteCount = n;

	// The arrays are allocated at full size once and reused until ClearSplashCache drops them.
	if(mSplashNoteTitles == null) {
	    mSplashNoteTitles = new String[kLimit_SplashNoteCount];
	    mSplashNoteWidths = new int[kLimit_SplashNoteCount];
	}

        for(int i = 0; i < n; i++)
        {
            String s;
            String body = ((NoteRecord)mNotes.elementAt(i)).Body();

	    if(body != null) {
		// Each body becomes a display string for an inner width of 122 pixels in the system font;
		// a null body gives an empty title.
		s = StringUtils.makeDisplayString(
			    body, kSplashNoteInnerWidth, f );
	    } else {
		s = "";
	    }

	    mSplashNoteTitles[i] = s;
	    mSplashNoteWidths[i] = (f).getWidth( s );
        }
    }

    final void ClearSplashCache()
    {
	mSplashNoteTitles = null;
	mSplashNoteWidths = null;
	mSplashNoteCount = 0;
    }

    /////////
    /////////
    /////////

    // have a shot at squaring things

    void ValidateNotes()
    {
	// Only logs: mismatches between the in-memory count and the datastore record count, and
	// between each note's fields and its accessors; nothing is changed.
	DataStore ds = NoteRecord.mDataStore;

	System.err.println("Validating Notes DataStore");

	if(GetTotalNoteCount() != ds.getRecordCount())
	{
	    System.err.println("ValidateNotes: note counts don't match!"
		+" ("+GetTotalNoteCount()
		+" != "+ds.getRecordCount()+")");
	}

	ValidateNotes( mNotes, ds );
	ValidateNotes( mTrash, ds );
    }

    void ValidateNotes( Vector notes, DataStore ds )
    {
	int n = notes.size();
	NoteRecord note;
	int a, b, c;
	int mUID;
	int mDLM;
	int mSLM;

	for(int i = 0; i < n; i++) 
	{
	    note = (NoteRecord)notes.elementAt( i );

	    a = note.UID();
	    b = note.DeviceLastMod();
	    c = note.ServiceLastMod();

	    mUID = note.mUID;
	    mDLM = note.mDeviceLastMod;
	    mSLM = note.mServiceLastMod;

	    System.err.println(" Note mUID="+mUID
		+"    UID()="+a
		+"    mDLM="+mDLM
		+"    DLM()="+b
		+"    mSLM="+mSLM
		+"    SLM()="+c);

	    if(mUID != a)
	    {
		System.err.println("Note #"+i+" UIDs don't match!");
	    }

	    if(mDLM != b)
	    {
		System.err.println("Note #"+i+" DLMs don't match!");
	    }

	    if(mSLM != c)
	    {
		System.err.println("Note #"+i+" SLMs don't match!");
	    }
	}
    }

    void Dump()
    {
	// Any failure, including having no selected note, is swallowed.
	NoteRecord note = mNotesWindow.GetSelectedNote();

	try
	{
	    System.err.println("Notes: dumping note ("+note.mUID+")");
	    note.mRecord.dump( "i*" );
	}
	catch(Exception e)
	{
	}
    }

    ////////
    ////////
    ////////

    // Called first from the constructor.
    private final void initFields()
    {
	mSplashNoteCount = 0;
    }

    public Notes()
    {
	initFields();
	mMe = this;

	mIcon_Small = getBitmap( -1005 );
	mIcon_Large = getBitmap( -1004 );

	kBitmap_WhiteCornerOpen = getBitmap( 1 );
	kBitmap_WhiteCornerClosed = getBitmap( 2 );
	kBitmap_GrayCornerOpen = getBitmap( 3 );
	kBitmap_GrayCornerClosed = getBitmap( 4 );
	kBitmap_FoldUnderGray = getBitmap( 5 );
	kBitmap_FoldUnderWhite = getBitmap( 6 );

	// The vectors, object store and window must exist before RestoreFromDataStore fills and lays
	// them out.
	mNotes = new Vector();
	mPendingNotes = new Vector();
	mTrash = new Vector();

	mObjectStore = new SyncObjectStore(
	    1, this, new NotesTransaction());
        mObjectStore.debugAppName("Notes");

	// The display must point at a vector before the window first lays out notes.
	mDisplayNotes = mNotes;

	mNotesWindow = new NotesWindow();

	NetworkObject.registerHandler( 32, this, this );

	// Settings are restored and the comparator built from them before loading, because loading
	// inserts each record in sorted order.
	RestoreSettings();

	UpdateComparator();

	RestoreFromDataStore();

	mNotesWindow.BuildActionMenu();

	// Syncing starts only after local records are in the object store.
	mObjectStore.start(1);

	updatePreviewScreen();

	mNotesWindow.show();
    }
}
