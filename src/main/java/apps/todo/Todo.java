package apps.todo;

import danger.SystemStrings;
import danger.app.Alarm;
import danger.app.AppResources;
import danger.app.Application;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.audio.Meta;
import danger.internal.BitmapIDs;
import danger.internal.Date;
import danger.io.NetworkObject;
import danger.io.SyncObjectStore;
import danger.net.URL;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.EventManager;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;
import danger.util.Collections;
import danger.util.DEBUG;
import danger.util.StringTokenizer;
import danger.util.StringUtils;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
 * There is a single application instance: the constructor stores it in mMe so that static helpers
 * such as GetAppString and GetTotalTodoCount can reach instance state.
 */
public class Todo
	extends Application
	implements SystemStrings, Resources, AppResources, BitmapIDs, TodoCommands
{
	static final String[]	mTestStrings = {
				"test", "all", "update", "demo", "day",
				 };
	
	/**
	 * Set at the start of the constructor; the static helpers dereference it, so they can only run
	 * after construction has begun.
	 */
	static Todo				mMe;
	
	static final int		APP_PROTOCOL_VERSION = 2;
	/**
	 * Starts at APP_PROTOCOL_VERSION and is lowered by HandleObjectVersionPref but never raised
	 * above it: a preference of 5 gives 2, a preference of 1 gives 1.
	 */
	static int				mProtocolVersion = APP_PROTOCOL_VERSION;
	
	static final int		kSortType_AllByDate	= 0;
	static final int		kSortType_Priority	= 1;
	static final int		kSortType_Status		= 2;

	// Global (static) variables
	static Font	mFont;
	static Font	mBoldFont;
	/**
	 * Assigned once in the constructor and not refreshed here.
	 */
	static Date		mToday;

	/**
	 * RestoreFromDataStore looks this store up by name and creates it empty when it is absent.
	 */
	static final String	kStr_TodoDataStoreName = "Tasks-1";
	static final String	kStr_TodoSettingsDBName = "TodoSettings";
	static final String	kStr_KeySortType = "sorttype";

	// Day names, loaded from the app's strings
	static String	kStrYesterday;
	static String	kStrToday;
	static String	kStrTomorrow;
	
	// Filtering categories
	static final int		kCategory_All		= 0;			// everything
	/**
	 * In the shown code mCategory only takes these two values; while it is kCategory_Trash the
	 * window shows mTrash instead of mTodos.
	 */
	static final int		kCategory_Trash		= -1;   // just the trash
	
	// Typical priority definitions
	static final int		kPriorityHighest	= 0;
	static final int		kPriorityHigh		= 1;
	static final int		kPriorityMedium		= 2;
	static final int		kPriorityLow		= 3;
	static final int		kPriorityLowest		= 4;
	
	// Additional timer/alarm/etc tags
	static final int		kAlarm_Midnight		= 100;
	
	// Splash screen
	static final int		kSplashScreenLines	= 8;
	
	// Limits on tasks
	static final int		kLimit_TodoCount		= 50;
	/**
	 * CheckTodoLimit applies kLimit_TodoCount to open and trashed tasks together.
	 */
	static final int		kLimit_TitleLength	= 80;
	static final int		kLimit_NotesLength	= 500;
	
	// Icons
	static Bitmap	mIcon_Small,
	 					mIcon_Large;
	
	// Bitmaps
	static Bitmap		kBitmap_TitleIcon;							// just Todo's regular icon, not a nice logo
	static Bitmap		kBitmap_OverdueIndicator;
	static Bitmap		kBitmap_TodayIndicator;
	static Bitmap		kBitmap_NoteIcon;
	static Bitmap		kBitmap_PriorityHighest;
	static Bitmap		kBitmap_PriorityHigh;
	static Bitmap		kBitmap_PriorityMedium;
	static Bitmap		kBitmap_PriorityLow;
	static Bitmap		kBitmap_PriorityLowest;

	/**
	 * Unlike the static bitmaps above, these are per-instance finals and must be assigned exactly
	 * once, in the constructor.
	 */
	final Bitmap		kBitmap_SplashTitle;
	final Bitmap		kBitmap_SplashTitleEmpty;
	final Bitmap		kBitmap_PaperHole;
	final Bitmap		kBitmap_FilledCornerTopRight;
	final Bitmap		kBitmap_CornerTopRight;
	final Bitmap		kBitmap_CornerBottomRight;
	
	// Data, etc
	SyncObjectStore		mObjectStore;
	
	// For the main Todo list
	TodoWindow			mTodoWindow;
	
	// For the single Edit window
	TodoEditWindow			mTodoEditWindow;

	// Data
	Vector					mTodos;										// tasks that aren't toasted yet
	/**
	 * Handlers that change a record's trash flag also move it between mTodos and mTrash, so the
	 * flag and the vector holding the record agree.
	 */
	Vector					mTrash;										// tasks in the trash bin -- sorted like mTodos
	/**
	 * InsertTodoSorted assumes both vectors are already ordered by the comparator's current field,
	 * so every change of sort field is followed by SortTodos.
	 */
	TodoComparator		mTodoComparator;					// used to sort mTodos and mTrash
	
	// Filtering data
	int						mCategory;											// which category we're interested in at the moment

	// datastore methods
	
	private final void RestoreFromDataStore()
	{
		int					count,n;
		TodoRecord			task;
		DataStore			ds;
		
		// When no store exists, an empty one is created and nothing is loaded or redrawn.
		// Otherwise each stored record is read in index order.
		ds = DataStore.findDataStore( kStr_TodoDataStoreName );
		if( ds == null )
		{
			System.err.println("Todo: couldn't find Todo datastore" );
			// Create a store if one doesn't exist
			TodoRecord.mDataStore = DataStore.createDataStore( kStr_TodoDataStoreName, false );
		}
		else
		{
			TodoRecord.mDataStore = ds;
			count = TodoRecord.mDataStore.getRecordCount();
			System.err.println("Todo: RestoreFromDataStore found " + count + " tasks" );
			for( n = 0; n < count; n++ )
			{
				// The record's datastore index n is passed in with its data; RemoveTodoFromDB and
				// DiscardTodoByID later shift the mIndex values when a record is removed.
				task = new TodoRecord( n, TodoRecord.mDataStore.getRecordData( n ) );
				
				// Insertion uses the sort field that restoreSettings has already applied, because
				// the constructor calls it first.
				if( task.InTrash() )
					InsertTodoSorted( mTrash, task );
				else
					InsertTodoSorted( mTodos, task );
				// Each loaded record is also registered with the object store so that later sync
				// traffic can find it.
				mObjectStore.addObject( task );
			}
			
			mTodoWindow.UpdateDisplay();
			updatePreviewScreen();
		}
	}


	// Settings management
	
	SettingsDB		mSettings;
	
	private final void restoreSettings()
	{
		// The existence check is made before the SettingsDB is opened. A missing DB therefore
		// skips readSettings, and the comparator keeps its default sort field.
		boolean		firsttime = ( ! SettingsDB.findDB( kStr_TodoSettingsDBName ) );
	
		mSettings = new SettingsDB( kStr_TodoSettingsDBName, true );
		if ( ! firsttime )
			readSettings();
		mSettings.setAutoSyncNotifyee( this );
	}
	
	private final void initSettingsDefaults()
	{
		mSettings.setIntValue( kStr_KeySortType			, mTodoComparator.getSortField(), true );
	}
	
	private final void readSettings()
	{
		try
		{
            // If the key cannot be read, the exception is swallowed and the current sort field
            // stays in place.
            mTodoComparator.setSortField( mSettings.getIntValue( kStr_KeySortType ) );
		} 	catch (SettingsDBException e) { }
	}
	
	private final void saveSettings()
	{
		mSettings.setIntValue( kStr_KeySortType, mTodoComparator.getSortField(), false );
	}

	/**
	 * Refreshes the preview on suspend so it reflects the latest task list.
	 */
	public void suspend() {
		updatePreviewScreen();
	}
	



	/**
	 * Created lazily by ResetMidnightCheck; on later calls it is rewound with resetWake instead of
	 * being replaced.
	 */
	Alarm			mMidnightAlarm;
	

	
	
	//-------------------------------------------------------------
	// Event Handling -- basically a big switch statement dispatching events
	//-------------------------------------------------------------

	public boolean receiveEvent( Event e )
	{
		// Each handled case returns true. Unhandled types go to Application.receiveEvent. Casts of
		// e.argument in the command cases sit inside try blocks, so a wrong argument type is
		// silently ignored.
		switch( e.type )
		{
			// Operations for our comm path
			case -1007:		HandleObjectSetTrash( (TodoRecord)e.argument, e.data ); return true;
			case -1006:		HandleObjectAdd( (TodoRecord)e.argument );	return true;
			case -1004:		HandleObjectDeleteAll(); 						return true;
			case -1003:		HandleObjectDelete( (TodoRecord)e.argument ); return true;
			case -1002:		HandleObjectUpdateAll( (Vector)e.argument ); return true;
			case -1001:		HandleObjectUpdate( (TodoRecord)e.argument ); return true;
			case -1000:		HandleObjectVersionPref( e.data ); 				return true;

			case -30:		HandleTimeChange();									return true;
			// The midnight alarm is created with the kAlarm_Midnight tag, and only an event whose
			// data carries that tag triggers the time-change work.
			case -27:
				if ( e.data == kAlarm_Midnight )
					HandleTimeChange();
				return true;
			// Settings may have changed the sort field, so both vectors are re-sorted and redrawn.
			case -23:
				readSettings();
				doSort(); // always sort when settings change -- easiest way
				return true;

			// Our own commands sent from the menu
			case 5:			HandleNewTodo();										return true;
			// The new record is first inserted and stored locally by AddTodo and then handed to
			// the object store. An exception in either step is swallowed.
			case 10:
				try
				{
					TodoRecord added = (TodoRecord)e.argument;
					AddTodo( added );
					mObjectStore.addAndUpdateObject( added );
				}
				catch( Exception ee ) { }
				return true;
			case 15:
				try { showTodoEditWindow( (TodoRecord)e.argument ); } catch( Exception ee ) { }
				return true;
			case 20:
				try { UpdateTodo( (TodoRecord)e.argument ); } catch( Exception ee ) { }
				return true;
			case 45:		HandleDiscardTodo();									return true;
			case 46:		HandleDiscardCompletedTodos();					return true;
			case 90:		HandleShowAll();										return true;
			case 95:		HandleShowTrash();	   						   return true;
			case 100:		HandleRetrieveTodo();								   return true;
			case 105:
				// data == 1 once the user has confirmed
				if ( e.data == 1 )
					HandleEmptyTrash();
				else
					WarnEmptyTrash();
				return true;
			// Empties the trash and, when data is non-zero, sends an event of type data to the
			// listener in argument. CheckTodoLimit uses this to replay a command: a limit alert
			// raised by HandleNewTodo carries 5, so command 5 is resent after the trash is
			// emptied.
			case 106:		HandleEmptyTrash(); if( e.data != 0 ) sendEvent( new Event( (Listener)e.argument, e.data, 0, 0, null ) ); return true;
			case 120:		HandleToggleCompleted();							return true;

			// Each sort command stores the chosen field, saves it and re-sorts through
			// HandleSetSort.
			case 135:		HandleSetSort( kSortType_AllByDate ); return true;
			case 140:		HandleSetSort( kSortType_Priority ); return true;
			case 145:		HandleSetSort( kSortType_Status ); return true;
			
			case 155:		handleNewTodoWithTitle( (String) e.argument ); return true;

			default:		return super.receiveEvent( e );
		}
	}

	
	//-------------------------------------------------------------
	// Data changes -- events from the SyncObjectStore
	//-------------------------------------------------------------
	
	void HandleObjectVersionPref( int newPref )
	{
		// Clamps the requested version: a preference of 3 becomes 2, and 1 stays 1.
		mProtocolVersion = ( newPref > APP_PROTOCOL_VERSION ) ? APP_PROTOCOL_VERSION : newPref;
	}

	/**
	 * Records arriving from the object store are stored locally and filed by their trash flag.
	 * Unlike case 10, they are not sent back to the object store.
	 */
	void HandleObjectAdd( TodoRecord rec )
	{
		rec.AddToDataStore();
		if( rec.InTrash() )
			InsertTodoSorted( mTrash, rec );
		else
			InsertTodoSorted( mTodos, rec );
		
		mTodoWindow.UpdateDisplay();
		updatePreviewScreen();
	}
	
	/**
	 * Finds the existing record by UID in mTodos, then in mTrash, removes it, and inserts the
	 * incoming instance into the vector that matches its own trash flag. If the UID is in neither
	 * vector, the incoming record is not inserted, but the display is still refreshed.
	 */
	void HandleObjectUpdate( TodoRecord newTodo )
	{
		int id = newTodo.mUID;
		
		newTodo.NeedsUpdate( true );
		int n = FindTodoByID( mTodos, id );
		TodoRecord	olddesc = null;
		
		if ( n == -1 )
			// not found in todos, look in trash
		{
			int m = FindTodoByID( mTrash, id );
			if ( m != -1 )
			{
				olddesc = (TodoRecord) mTrash.elementAt( m );
				mTrash.removeElementAt( m );
			}
		}
		else
		{
			// found it in todos, remove it
			olddesc = (TodoRecord) mTodos.elementAt( n );
			mTodos.removeElementAt( n );
		}
		
		if ( olddesc != null )	// found it, now insert it
		{
			if ( newTodo.InTrash() )
				InsertTodoSorted( mTrash, newTodo );
			else
				InsertTodoSorted( mTodos, newTodo );
		}
		
		mTodoWindow.UpdateDisplay();
		updatePreviewScreen();
	}

	/**
	 * Replaces everything. Both vectors and every datastore record are cleared, then each incoming
	 * record is stored and filed by its trash flag. An empty vector leaves the app with no tasks.
	 */
	void HandleObjectUpdateAll( Vector	allTodos )
	{
		TodoRecord			newTodo;
		
		mTodos.removeAllElements();
		mTrash.removeAllElements();
		TodoRecord.mDataStore.removeAllRecords();
		
		int num = allTodos.size();
		
		for( int n = 0; n < num; n++ )
		{
			newTodo = (TodoRecord) allTodos.elementAt( n );
			newTodo.AddToDataStore();
			newTodo.NeedsUpdate( true );

			// is it in trash?
			if ( newTodo.InTrash() )
				InsertTodoSorted( mTrash, newTodo );
			else
				InsertTodoSorted( mTodos, newTodo );
		}
		
		mTodoWindow.UpdateDisplay();
		updatePreviewScreen();
	}
	
	/**
	 * Removes the record with the same UID entirely, from memory and from the datastore, without
	 * moving it to the trash.
	 */
	void HandleObjectDelete( TodoRecord rec )
	{
		DiscardTodoByID( rec.mUID );
		
		mTodoWindow.UpdateDisplay();
		updatePreviewScreen();
	}

	/**
	 * Clears both vectors and the whole datastore, then redraws.
	 */
	void HandleObjectDeleteAll()
	{
		mTodos.removeAllElements();
		mTrash.removeAllElements();
		TodoRecord.mDataStore.removeAllRecords();
		
		mTodoWindow.UpdateDisplay();
		updatePreviewScreen();
	}
	
	/**
	 * Only value 1 means trash; any other value restores the task. The existing record object is
	 * moved, not the request object. An unknown UID changes nothing and causes no redraw.
	 */
	void HandleObjectSetTrash( TodoRecord	request, int	value )
	{
		TodoRecord	olddesc = null;
		
		int id = request.mUID;
		
		int n = FindTodoByID( mTodos, id );
		if ( n == -1 )
		{
			int m = FindTodoByID( mTrash, id );
			if ( m != -1 )
			{
				olddesc = (TodoRecord) mTrash.elementAt( m );
				mTrash.removeElementAt( m );
			}
		}
		else
		{
			olddesc = (TodoRecord) mTodos.elementAt( n );
			mTodos.removeElementAt( n );
		}
		
		if ( olddesc != null )
		{
			boolean newintrash = false;
			if ( value == 1 )
				newintrash = true;
			olddesc.InTrash( newintrash );
			if ( olddesc.InTrash() )
				InsertTodoSorted( mTrash, olddesc );
			else
				InsertTodoSorted( mTodos, olddesc );
			
			mTodoWindow.UpdateDisplay();
			updatePreviewScreen();
		}
	}

	//-------------------------------------------------------------

	private final void HandleToggleCompleted()
	{
		try
		{
			// With no selection, the call on desc throws inside the try and the command does
			// nothing.
			TodoRecord	desc = mTodoWindow.GetSelectedTodo();
			desc.IsDone( ! desc.IsDone() );
			desc.touchDeviceMod();
			
			SendUpdateTodo( desc );

			// Re-sort, because completed todos appear at the bottom of the list/
			SortTodos();
			
			// And then update the window
			mTodoWindow.UpdateDisplay( mTodos );
			mTodoWindow.invalidate();
		}
		catch( Exception ee )
		{
		}
	}
	
	private final void HandleShowAll()
	{
		// The sort field is saved even when nothing else changes. The list is only redrawn when
		// leaving the trash view; otherwise only the title is refreshed.
		saveSettings();
		if ( mCategory == kCategory_Trash )
		{
			// It's all tasks vs showing the trash. Not a lot of subtlety, I'm afraid.
			mCategory = kCategory_All;
			mTodoWindow.UpdateDisplay( mTodos ); // update the display, not just the title
		}
		mTodoWindow.UpdateTitle();
	}
	
	/**
	 * The category must be set before UpdateTitle so the title reflects the trash view.
	 */
	private final void HandleShowTrash()
	{
		mCategory = kCategory_Trash;
		mTodoWindow.UpdateTitle();
		mTodoWindow.UpdateDisplay( mTrash ); // update the display, not just the title
	}
	
	/**
	 * Errors, including having no selection, are logged rather than shown to the user.
	 */
	private final void HandleDiscardTodo() {
		try {
			DiscardTodo( mTodoWindow.GetSelectedTodo() );
		}
		catch ( Exception e ) {
			DEBUG.p( "Todo.HandleDiscardTodo caught exception: " + e );
			e.printStackTrace();
		}
	}
	
	private final void HandleDiscardCompletedTodos()
	{
		try
		{
			int					n = mTodos.size();
			TodoRecord	desc;
			
			// The loop walks backwards because DiscardTodo removes entries from mTodos. With 3
			// tasks done at indexes 2 and 0, removing index 2 leaves index 0 and 1 unchanged for
			// the next steps.
			while( --n >= 0 )
			{
				desc = (TodoRecord) mTodos.elementAt( n );
				if( desc.IsDone() )
					DiscardTodo( desc );
			}
		}
		catch( Exception e )
		{
			DEBUG.p( "Todo.HandleDiscardCompletedTodos caught exception: " + e );
			e.printStackTrace();
		}
	}
	
	private final void HandleRetrieveTodo()
	{
		try
		{
			// Restores the selected task: it leaves mTrash, gets a fresh device modification
			// stamp, has its flag cleared and is re-inserted in sorted order into mTodos.
			TodoRecord desc = mTodoWindow.GetSelectedTodo();

			// Update data structures
			VectorUtils.eqRemoveElement( mTrash, desc );
			desc.touchDeviceMod();
			desc.InTrash( false );
			InsertTodoSorted( mTodos, desc );
			
			// Update UI
			mTodoWindow.DiscardTodo( desc );
			
			// The object store is told after the local vectors and the window have been updated.
			mObjectStore.retrieveFromTrash( desc );
		}
		catch( Exception ee )
		{
			DEBUG.p( "Todo.HandleRetrieveTodo caught exception: " + ee );
			ee.printStackTrace();
		}
	}
	
	private final void HandleEmptyTrash()
	{
		// The sound plays even when the trash is already empty.
		int		n,l = mTrash.size();
		
		Meta.play( 1879048284 );
		
		// Records are removed from the datastore one by one. Each removal shifts the mIndex of the
		// remaining records down, including trash entries not yet removed, so later removals still
		// hit the right index. The object store is told about the whole vector before the vector
		// is cleared.
		if ( l > 0 )
		{
			// First remove them from the database
			for( n = 0; n < l; n++ )
				RemoveTodoFromDB( (TodoRecord) mTrash.elementAt( n ) );
			
			// remove objects from the store
			mObjectStore.removeObjects( mTrash );
	
			// Second, fix up the data structure
			mTrash.removeAllElements();
			
			// Third, if we're actually viewing the trash, fix up the window
			if( mCategory == kCategory_Trash )
			{
				mTodoWindow.UpdateDisplay( mTrash );
			}
		 }
	}

	/**
	 * Stores the new field, persists it, then re-sorts and redraws the vector for the current
	 * category.
	 */
	final void HandleSetSort( int newsort )
	{
		mTodoComparator.setSortField( newsort );
		saveSettings();
		doSort();
	}
	
	/**
	 * Both vectors are re-sorted even though only one is shown, so switching views later needs no
	 * sort.
	 */
	private final void doSort()
	{
		SortTodos();
		
		// Update the display
		if( mCategory == kCategory_Trash )
			mTodoWindow.UpdateDisplay( mTrash );
		else
			mTodoWindow.UpdateDisplay( mTodos );
		mTodoWindow.UpdateTitle();
	}
	
	//-----------------------------------------------------------------
	// Utilities
	//-----------------------------------------------------------------

	
	final void WarnEmptyTrash()
	{
		// Put up the dialog asking if they're really sure
		showAlert( 65, /*sender:*/ this)
		// AFTER DISMISSING IT, send this back to ourselves
			.setEventForControlWithID(1, new Event(this, 105, 0, 1, null) );
	}
	
	/**
	 * Datastore indexes close up after a removal, so every record at or above the removed index is
	 * shifted down by one. For example, removing index 2 from records 0 to 4 turns 3 and 4 into 2
	 * and 3. The loop variable desc is reused for each record.
	 */
	final void RemoveTodoFromDB( TodoRecord desc )
	{
		int		m, i = desc.mIndex;
		
		desc.RemoveFromDataStore();
		int l = mTodos.size();
		for( m = 0; m < l; m++ )
		{
			desc = (TodoRecord) mTodos.elementAt( m );
			if( desc.mIndex >= i )
				desc.mIndex--;
		}
		l = mTrash.size();
		for( m = 0; m < l; m++ )
		{
			desc = (TodoRecord) mTrash.elementAt( m );
			if( desc.mIndex >= i )
				desc.mIndex--;
		}
	}


        /**
         * The constructor registers this object with NetworkObject.registerHandler; the payload is
         * passed unchanged to the object store.
         */
        public void networkEvent(Object o) {
            mObjectStore.handleNetworkEvent(o);
        }



	
	//-----------------------------------------------------------------
	// Task addition, etc
	//-----------------------------------------------------------------
	
	final void HandleNewTodo()
	{
		// Passing 5 means that, if the limit alert's empty-trash button is used, command 5 is sent
		// back here and the check runs again. A null record gives the edit window a blank task.
		if( CheckTodoLimit( this, 5 ) )
		{
			setupTodoEditWindowCore( null );
			mTodoEditWindow.show();
		}
	}
	/**
	 * Uses the same limit check and resend command as HandleNewTodo before opening the edit window
	 * with the given title.
	 */
	final void handleNewTodoWithTitle( String title )
	{
		if( CheckTodoLimit( this, 5 ) )
		{
			showTodoEditWindow( title );
		}
		
	}
	
	/**
	 * Returns true while open plus trashed tasks stay under the limit. Otherwise it shows an alert
	 * and returns false. Message resource 38 is used when the total equals the limit and 39 when
	 * it is over. The result is wrapped in 41 when some tasks are in the trash and in 40
	 * otherwise. Example: 45 open and 5 trashed gives a total of 50, so resources 38 then 41 are
	 * used, and an empty-trash button is offered.
	 */
	boolean CheckTodoLimit( Listener caller, int commandToResend )
	{
		int n = mTodos.size();
		int numtotal = n + mTrash.size();
		
		if ( numtotal < kLimit_TodoCount )
			return true;

		int		exact = 0;
		if ( numtotal == kLimit_TodoCount )
			exact = 1;

		String msg = StringFormat.fromRsrc( 39 - exact, String.valueOf( kLimit_TodoCount ) );

		if ( n < kLimit_TodoCount )
			msg = StringFormat.fromRsrc( 41, msg );
		else 
			msg = StringFormat.fromRsrc( 40, msg );
	
		AlertWindow alert = getAlert( 66, this );
		alert.setMessage( msg );
		// Some of the tasks are in the trash: offer to empty it and then resend the command
		if ( n < kLimit_TodoCount )
			alert.addBottomFrameButton( GetAppString( 37 ), 106, /*resendcommand=*/ commandToResend, /*sendto:*/caller, (char) 0 );
		alert.show();
		return false;
	}
	
	
	//-----------------------------------------------------------------
	// Task sorting and finding
	//-----------------------------------------------------------------

	final void SortTodos()
	{
		// Both vectors use the same comparator, so the trash view is sorted the same way as the
		// open list.
		Collections.sort( mTodos, mTodoComparator );
		Collections.sort( mTrash, mTodoComparator );
	}

	
	/**
	 * Builds the window only once, giving it the mTodos vector itself.
	 */
	public final void CreateTodoWindow()
	{
		if( mTodoWindow == null )
		{
			mTodoWindow = new TodoWindow( mTodos );
			mTodoWindow.show();
		}
	}
	
	public final void showTodoEditWindow( TodoRecord desc ) {
	    setupTodoEditWindowCore(desc);
	    mTodoEditWindow.show();
	}
	/**
	 * A blank task is loaded first, then the title is filled in before the window is shown.
	 */
	public final void showTodoEditWindow( String title ) {
	    setupTodoEditWindowCore(null);
		mTodoEditWindow.initializeTitle(title);
	    mTodoEditWindow.show();
	}
		
	/**
	 * One edit window is created lazily and shared. SetTodo runs on every call, so a reused window
	 * loads the current record; null means a new task.
	 */
	private final void setupTodoEditWindowCore( TodoRecord desc )
	{
		if( mTodoEditWindow == null ) {
			mTodoEditWindow = new TodoEditWindow( desc );
			mTodoEditWindow.Init();
		}
		
		mTodoEditWindow.SetTodo( desc );
	}
	
	/**
	 * Adds locally only: the record is inserted, stored and shown, but not sent to the object
	 * store. Case 10 in receiveEvent does that itself.
	 */
	final void AddTodo( TodoRecord desc )
	{
		// insert into right place in the vector
		InsertTodoSorted( mTodos, desc );
		desc.AddToDataStore();
	
		// send to the views
		mTodoWindow.UpdateDisplay( mTodos );
	}
	
	/**
	 * Returns the insertion index from VectorUtils.insertSorted, which callers here ignore. The
	 * vector must already be sorted by mTodoComparator.
	 */
	private final int InsertTodoSorted( Vector visible, TodoRecord desc )
	{
		return VectorUtils.insertSorted( visible, desc, mTodoComparator );
	}
	
	/**
	 * An edit may change the sort keys, so everything is re-sorted. The record is then sent to the
	 * object store, the window redrawn, and the record reselected because its row may have moved.
	 */
	final void UpdateTodo( TodoRecord desc )
	{
		// Re-sort local data structures
		SortTodos();
		
		SendUpdateTodo( desc );
		// Update the display
		mTodoWindow.UpdateDisplay();
		// and make sure it's selected
		mTodoWindow.SelectTodo( desc );
	}

	final void SendUpdateTodo( TodoRecord desc )
	{
		mObjectStore.updateObject( desc );
	}

	/**
	 * Matches by object identity and searches only mTodos, never the trash.
	 */
	final int FindTodo( TodoRecord desc )
	{
		int			n, l = mTodos.size();
		
		for( n = 0; n < l; n++ )
			if( mTodos.elementAt( n ) == desc )
				return n;
		return -1;
	}
	
	/**
	 * Returns an index into mTodos when the UID is found there, otherwise an index into mTrash or
	 * -1. The caller cannot tell which vector the index refers to.
	 */
	final int FindTodoByID( int taskid )
	{
		int		m = FindTodoByID( mTodos, taskid );
		if ( m == -1 )
			m = FindTodoByID( mTrash, taskid );
		return m;
	}
	
	/**
	 * Linear scan by mUID that returns the first match; -1 for an empty vector or an unknown UID.
	 */
	final int FindTodoByID( Vector	visible, int	taskid )
	{
		TodoRecord	desc;
		int			n, l = visible.size();
		
		for( n = 0; n < l; n++ )
		{
			desc = (TodoRecord) visible.elementAt( n );
			if( desc.mUID == taskid )
				return n;
		}
		return -1;
	}
	
	void DiscardTodo( TodoRecord desc )
	{
		// Check to make sure it hasn't already been discarded. This can happen if the
		// alert dialogs come up and menu clicks get queued, etc.
		if ( desc.InTrash() )
			return;
		
		// Moves the task to the trash: it leaves mTodos, is stamped and flagged, and is inserted
		// sorted into mTrash. The window then drops its row and the object store is told.
		Meta.play( 1879048283 );
		
		// Remove from mTodos
		VectorUtils.eqRemoveElement( mTodos, desc );
		desc.touchDeviceMod();
		desc.InTrash( true );
		// insert into right place in the trash vector
		InsertTodoSorted( mTrash, desc );
		
		// Remove from UI
		mTodoWindow.DiscardTodo( desc );
		// send the new version over to the server if appropriate
		mObjectStore.moveToTrash( desc );
	}
	
	/**
	 * Removes the record completely, not into the trash, from whichever vector holds it and from
	 * the datastore. It then closes up the remaining mIndex values the same way RemoveTodoFromDB
	 * does. An unknown UID does nothing, and the object store is not contacted.
	 */
	final void DiscardTodoByID( int	tid )
	{	
		int			n;
		
		TodoRecord	td = null;
		if ( ( n = FindTodoByID( mTodos, tid ) ) == -1 )
		{
			n = FindTodoByID( mTrash, tid );
			if ( n != -1 )
			{
				td = (TodoRecord) mTrash.elementAt( n );
				mTrash.removeElementAt( n );
			}
		}
		else
		{
			td = (TodoRecord) mTodos.elementAt( n );
			mTodos.removeElementAt( n );
		}
		
		if ( td != null )
		{
			int		m, i = td.mIndex;
			td.RemoveFromDataStore();
			
			int l = mTodos.size();
			for( m = 0; m < l; m++ )
			{
				td = (TodoRecord) mTodos.elementAt( m );
				if( td.mIndex >= i )
					td.mIndex--;
			}
			l = mTrash.size();
			for( m = 0; m < l; m++ )
			{
				td = (TodoRecord) mTrash.elementAt( m );
				if( td.mIndex >= i )
					td.mIndex--;
			}
		}
		return;
	}

	/**
	 * Relies on mMe; this count matches the datastore record count that ValidateTasks checks
	 * against.
	 */
	static int GetTotalTodoCount()
	{
		return mMe.mTodos.size() + mMe.mTrash.size();
	}

	/**
	 * Only open tasks are counted; completed tasks in the trash are ignored.
	 */
	static int GetCompletedTasksCount()
	{
		int		count = 0, n = mMe.mTodos.size();
		while( --n >= 0 )
		{
			if( ( (TodoRecord) mMe.mTodos.elementAt( n ) ).IsDone() )
				count++;
		}
		return count;
	}



    public void renderSplashScreen( View view, Pen p ) {
		Rect			bounds = view.getBounds();
		// The left edge is shifted before the width is taken, so later centering works from the
		// shifted edge.
		bounds.left += 2;
		int				w = bounds.getWidth();		// so we center on the shifted left edge of the leftbar
		int				cx = bounds.left;
		Date			nowDate = new Date();
		
		int		numTodos = mTodos.size();
		
		try
		{
			p.drawBitmap( 0, 0, (  numTodos == 0 ) ? kBitmap_SplashTitleEmpty : kBitmap_SplashTitle );
		}
		catch ( Exception e ) { }
		
		Font	fontsoft = Font.findOutlineSystemFont();
		Font	fontbold = Font.findBoldOutlineSystemFont();
		// Vertical step between drawn task lines, three pixels more than the font ascent.
		int		ascent = mFont.getAscent() + 3;
		int		nOverdue = 0, nDueToday = 0, numfound = 0;
		TodoRecord	itd;
		Date		dueDate;
		int			n;
	
		Vector	list = new Vector( kSplashScreenLines );

		// save the sort field so that we can sort No Matter What by Date
		int oldsort = mTodoComparator.getSortField();
		if( oldsort != kSortType_AllByDate )
		{
			mTodoComparator.setSortField( kSortType_AllByDate );
			SortTodos();
		}
		
		// Overdue tasks come first; stop at the first one without a date or due today or later
		for( n = 0; n < numTodos; n++ )
		{
			itd = (TodoRecord) mTodos.elementAt( n );
			dueDate = itd.GetDueDate();
			// Phase one walks from the start and stops at the first task that is undated or not
			// before today, using the negative day difference this code treats as overdue. Open
			// overdue tasks are counted, and listed while fewer than 8 have been found.
			if ( dueDate == null || dueDate.getDaysBetween( nowDate ) >= 0 )
				break;
			
			if ( ! itd.IsDone() )
			{
				if ( numfound < kSplashScreenLines )
					list.addElement( itd );
				
				nOverdue++; numfound++;
			}
		}
		
		// Then the tasks due today; completed ones are kept aside and listed after the open ones
		Vector	completeds = new Vector( kSplashScreenLines );
	
		// Phase two continues from the same n and takes tasks with a day difference of 0. It stops
		// at the first undated or future task. Completed tasks due today are set aside.
		for( ; n < numTodos; n++ )
		{
			itd = (TodoRecord) mTodos.elementAt( n );
			dueDate = itd.GetDueDate();
			if ( dueDate == null || dueDate.getDaysBetween( nowDate ) > 0 )
				break;

			nDueToday++;
			if ( itd.IsDone() )
				completeds.addElement( itd );
			else
			{
				if ( numfound < kSplashScreenLines )
					list.addElement( itd );
				
				numfound++;
			}
		}
	
		// Completed tasks due today are appended after the open ones and still count toward
		// numfound.
		int	numcompleteds = completeds.size();
		for ( int m = 0; m < numcompleteds; m++ )
		{
			if ( numfound < kSplashScreenLines )
				list.addElement( completeds.elementAt( m ) );
			numfound++;
		}

		// Finally the remaining open tasks
		for( ; n < numTodos; n++ )
		{
			// The rest of the tasks, from wherever phase two stopped, add only their open entries.
			itd = (TodoRecord) mTodos.elementAt( n );
			if ( ! itd.IsDone() )
			{
				if ( numfound < kSplashScreenLines )
					list.addElement( itd );
				numfound++;
			}
		}

		Bitmap		iconNotToday = Bitmaps.get( -7060 ),
					iconDone = Bitmaps.get( -7080 );
		int			iconWidth = iconNotToday.getWidth();
		int			iconHeight = iconNotToday.getHeight();
		int			DateOffsetX = -1, DateOffsetY = 2;

		p.setFont( Font.findBoldOutlineSystemFont() );
		p.setColor( view.getStyle().getColor( 49 ) );
		p.setTextOutlineColor( view.getStyle().getColor( 50 ) );

			String s;
						
			// The header depends on the two counts. For example, 2 overdue and 0 due today gives
			// resource 68 filled with "2", and both counts non-zero gives resource 21 filled with
			// both numbers.
			if ( nOverdue == 0 )
				if ( nDueToday == 0 )
					s = getString( 69 );
				else
					s = StringFormat.fromRsrc( 67, String.valueOf( nDueToday ) );
			else
				if ( nDueToday == 0 )
					s = StringFormat.fromRsrc( 68, String.valueOf( nOverdue ) );
				else
					s = StringFormat.fromRsrc( 21, String.valueOf( nOverdue ), String.valueOf( nDueToday ) );
				
			p.drawText( 4, 32, s );
			
			int x = cx + 16 + iconWidth;
			int y = bounds.top + 36 + ascent;
			
			w -= 32;
			
			// keep the last line free for the "more" message
			int maxLines = numfound;
			// Example: 12 found draws 7 lines and leaves 5 for the message below. Exactly 8 found
			// draws all 8 and shows no message.
			if( maxLines > kSplashScreenLines )
				maxLines = kSplashScreenLines - 1;

			Font	fontCurr = fontbold;
			Bitmap	currIcon = Todo.kBitmap_OverdueIndicator;

			for( n = 0; n < maxLines; n++ )
			{
				itd = ( (TodoRecord) list.elementAt( n ) );

				int daysdiff;
				dueDate = itd.GetDueDate();
				// An undated task gets a difference of 1, so it is drawn like a future task. A
				// negative difference matches neither branch below and keeps the previous icon and
				// font, which start as the overdue indicator and bold. Overdue entries come first
				// in the list, so they use those starting values.
				if ( dueDate != null )
					daysdiff = dueDate.getDaysBetween( nowDate );
				else
					daysdiff = 1;

				if ( daysdiff == 0 )
					{
						currIcon = (itd.IsDone() ? iconDone : kBitmap_TodayIndicator );
						fontCurr = (itd.IsDone() ? fontsoft : fontbold );

						DateOffsetX = -3;
						DateOffsetY = 2;
					}
				else if ( daysdiff > 0 )
					{
						currIcon = (itd.IsDone() ? iconDone : iconNotToday );
						fontCurr = (itd.IsDone() ? fontsoft : fontbold );

						DateOffsetX = -2;
						DateOffsetY = 1;
					}
					
				String displaystring = StringUtils.makeDisplayString( itd.Title(), w, fontCurr );
				
				p.drawBitmap( x - iconWidth + DateOffsetX, y - iconHeight + DateOffsetY, currIcon );
				
				p.setFont( fontCurr );
				p.setColor(view.getStyle().getTextColor(true,false));
                p.drawText( x, y, displaystring );
				y += ascent;
			}
			// After the loop, n is the number of lines drawn, so this gives how many found tasks
			// were not shown.
			n = numfound - n;

			if ( n > 0 )
			{
				s = StringFormat.fromRsrc( 22, String.valueOf( n ) );
				p.setFont( mFont );
				p.setColor( view.getStyle().getLightTextColor( false ) );
				p.drawText( x + w - fontsoft.getWidth( s ) - 6, y, s );
			}
						
		// Last, reset the sort order if it was different
		if( oldsort != kSortType_AllByDate )
		{
			// Restores the user's sort field and re-sorts both vectors.
			mTodoComparator.setSortField( oldsort );
			SortTodos();
		}
	}



	
	//-------------------------------------------------------------
	// Startup / shutdown / etc
	//-------------------------------------------------------------
	
	public void openURL( URL todoURL )
	{
		// Check basic parameters
		String					file = todoURL.getFile();
		StringTokenizer		st = new StringTokenizer( file, ":," );
		// The URL's file part is split on ':' and ','; anything other than exactly three tokens is
		// ignored.
		if ( 3 != st.countTokens() )
			return;
		
		new Date().setUnixTimeGMT( StringUtils.toInt( st.nextToken() ) );
	}


	void ResetMidnightCheck()
	{
		// Builds a date for now, moves it to the next day and clears its time of day. The delay is
		// the time left until that next day begins: at 22:30 it covers 1 hour 30 minutes.
		int						nowMS = Hardware.getDate();
		Date						rollover = new Date( 0 );
		rollover.setDangerTimeGMT( nowMS );
		rollover.addDays( 1 );
		rollover.setTime( 0 );
		int delayMS = rollover.getDangerTimeGMT() - nowMS;
		System.out.println( "Todo.ResetMidnightCheck: " + rollover.getShortDateString() + ' ' + rollover.getTimeString() + " (" + delayMS + ')'  );
		
		// use an alarm
		if ( mMidnightAlarm != null )
			mMidnightAlarm.resetWake( delayMS );
		else
		{
			mMidnightAlarm = new Alarm( delayMS, this, kAlarm_Midnight, null );
			mMidnightAlarm.activate();
		}
	}
	
	void HandleTimeChange()
	{
		// Not much to do, but redraw ( and recalc due tasks ) and reset our event to fire at midnight.
		updatePreviewScreen();
		ResetMidnightCheck();
	}

	
	//	---------------------------
	//	User Interface
	//	---------------------------
	
	
	static Bitmap	GetPriorityBitmap( int priority )
	{
		// Any value outside the five priority constants falls to the default, which shares the
		// medium case. A priority of 7 gets the medium bitmap.
		switch( priority )
		{
			case kPriorityHighest:		return kBitmap_PriorityHighest;
			case kPriorityHigh:			return kBitmap_PriorityHigh;
			default:
			case kPriorityMedium:		return kBitmap_PriorityMedium;
			case kPriorityLow:			return kBitmap_PriorityLow;
			case kPriorityLowest:		return kBitmap_PriorityLowest;
		}
	}

	/**
	 * Needs mMe; the constructor sets it before its first call here.
	 */
	static String GetAppString(int id)
	{
		return mMe.getString(id);
	}
	

	
	
	//-----------------------------------------------------------------
	// Debugging
	//-----------------------------------------------------------------
	
	void ValidateTasks()
	{
		// Diagnostic only: it prints when the in-memory total differs from the datastore record
		// count, then prints each task's stored fields next to their accessors. It changes
		// nothing.
		DataStore	ds = TodoRecord.mDataStore;
		System.err.println( "Validating Todo DataStore" );
		if( GetTotalTodoCount() != ds.getRecordCount() )
			System.err.println( "ValidateTasks: task counts don't match! (" + GetTotalTodoCount() +" != " + ds.getRecordCount() +")" );
		
		ValidateTasks( mTodos, ds );
		ValidateTasks( mTrash, ds );
	}
	void ValidateTasks( Vector taskvec, DataStore ds )
	{
		TodoRecord			task;

		for( int n = 0; n < taskvec.size(); n++ )
		{
			task = (TodoRecord) taskvec.elementAt( n );

			int		uid = task.UID();
			int		dlm = task.DeviceLastMod();
			int		slm = task.ServiceLastMod();
			System.err.println( " Task mUID=" + task.mUID + "    UID()=" + uid + "    mDLM=" + task.mDeviceLastMod + "    DLM()=" + dlm + "    mSLM=" + task.mServiceLastMod + "    SLM()=" + slm );

			if ( uid != task.mUID )			System.err.println ( "Task #" + n + " UIDs don't match!" );
			if ( dlm != task.mDeviceLastMod )		System.err.println ( "Task #" + n + " DLMs don't match!" );
			if ( slm != task.mServiceLastMod )		System.err.println ( "Task #" + n + " SLMs don't match!" );
		}
	}

	void Dump()
	{
		// With no selection, task is null, the first println throws, and the exception is
		// swallowed.
		TodoRecord	task = mTodoWindow.GetSelectedTodo();
		
		try
		{
			System.err.println( "Todo: dumping task (" + task.mUID + ")" );
			task.mRecord.dump( "i*iii" );
		}
		catch( Exception e )
		{
		}
	}
	
	final void CreateDemoData()
	{
		int col = 1;
		
		TodoRecord		desc;

		// Each demo task goes through AddTodo, so it is stored locally but not sent to the object
		// store. The first task is due yesterday.
		desc = new TodoRecord( "Confuse a cat" );
		Date tempdate = new Date();
		tempdate.addDays(-1);		// yesterday
		desc.SetDueDate( tempdate );
		AddTodo( desc );
		
		desc = new TodoRecord( "Stun a stoat" );
		desc.mUID = col++;
		AddTodo( desc );
		
		desc = new TodoRecord( "Perplex a platypus" );
		desc.mUID = col++;
		AddTodo( desc );
		
		desc = new TodoRecord( "Vex a vole" );
		desc.mUID = col++;
		AddTodo( desc );
	}
	
	public Todo() {
		// mMe must be set first because GetAppString, called below, reads it.
		mMe = this;
		
		mIcon_Small		= getBitmap( -1005 );
		mIcon_Large		= getBitmap( -1004 ) ;
		
		// Resources
		kBitmap_TitleIcon		= getBitmap( -1005 );
		kBitmap_SplashTitle		= getBitmap( 5 );
		kBitmap_SplashTitleEmpty		= getBitmap( 6 );
		kBitmap_PaperHole		= getBitmap( 1 );
		kBitmap_FilledCornerTopRight	= getBitmap( 2 );
		kBitmap_CornerTopRight	= getBitmap( 3 );
		kBitmap_CornerBottomRight	= getBitmap( 4 );
		    
		kBitmap_OverdueIndicator		= getBitmap( 7 );
		kBitmap_TodayIndicator		= getBitmap( 8 );
		kBitmap_NoteIcon			= getBitmap( 9 );
		kBitmap_PriorityHighest		= getBitmap( 10 );
		kBitmap_PriorityHigh		= getBitmap( 11 );
		kBitmap_PriorityMedium		= getBitmap( 12 );
		kBitmap_PriorityLow			= getBitmap( 13 );
		kBitmap_PriorityLowest		= getBitmap( 14 );
		
		// Strings
		kStrYesterday		= GetAppString( 57 );
		kStrToday				= GetAppString( 55 );
		kStrTomorrow		= GetAppString( 56 );
		
		// The object store must exist before RestoreFromDataStore registers records with it.
		mObjectStore = new SyncObjectStore( 1, this, new TodoTransaction() );
		mObjectStore.debugAppName( "Todo" );
		
		// Local (not currently DB-backed) storage
		mTodos		= new Vector();
		mTrash		= new Vector();
		mTodoComparator = new TodoComparator();
	
		// Basic resources
		mFont = Font.findSystemFont();
		mBoldFont = Font.findBoldSystemFont();
		mToday = new Date();
		
		CreateTodoWindow();
		
		Registrar.registerURLSchemeHandler( "todo:" );
		
		// networkEvent receives the traffic registered here and forwards it to the object store.
		NetworkObject.registerHandler( 34, this, this );

		EventManager.registerForTimeChangedEvent(this);
	
		// Settings are read before records are loaded, so records are inserted under the saved
		// sort field.
		restoreSettings();
		RestoreFromDataStore();
		// The object store starts only after local records are registered, and announces
		// APP_PROTOCOL_VERSION.
		mObjectStore.start( APP_PROTOCOL_VERSION );
	
		mTodoWindow.UpdateTitle();
	
		// Arms the midnight alarm so due-date groupings in the preview are recomputed when the day
		// changes.
		ResetMidnightCheck();
	}
}
