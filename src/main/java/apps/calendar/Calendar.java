/*
 * Runs the calendar application: it keeps event records in two sorted vectors, live events and
 * trash, mirrors them in a datastore and a sync object store, and routes UI, sync and time-change
 * events to handlers that update the lists, reminders, calendar window and preview screen
 * together. The constructor sets the singleton, builds the calendar window, then restores records
 * from the datastore and starts syncing, so views exist before any record reaches them. Each
 * record's mIndex follows its datastore position, so the removal helpers shift later indices down
 * by one. Static helpers give other classes the shared vectors, range queries that expand
 * repeating events, and bulk cleanup of old or all events.
 */
package apps.calendar;

import danger.SystemStrings;
import danger.app.Alarm;
import danger.app.AppResources;
import danger.app.Application;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.internal.Date;
import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.SyncObjectStore;
import danger.net.URL;
import danger.system.Hardware;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.EventManager;
import danger.ui.Font;
import danger.ui.IconGallery;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.View;
import danger.util.Collections;
import danger.util.LineBreaker;
import danger.util.StringTokenizer;
import danger.util.StringUtils;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.io.ByteArrayInputStream;
import java.util.Vector;

public class Calendar extends Application implements CalendarEvents, Resources, SystemStrings, AppResources
{

	/**
	 * Singleton set by the constructor; GetInstance, GetAppString and the static helpers all read
	 * it, so none of them work before the constructor has run.
	 */
	static Calendar mMe;

	static final int APP_PROTOCOL_VERSION = 2;
	/**
	 * Protocol version in use with the sync peer; starts at 1 and is replaced by
	 * HandleObjectVersionPref, which never lets it exceed APP_PROTOCOL_VERSION.
	 */
	static int mProtocolVersion = 1;

	static Bitmap mIcon_Small;
	static Bitmap mIcon_Large;

	static final String kStr_CalendarDataStoreName = "Events-1";

	/**
	 * Scope codes for DiscardEventSeries: one occurrence, this occurrence and later ones, or the
	 * whole series.
	 */
	static final int kEditSingle = 0;
	static final int kEditSeriesOnward = 1;
	static final int kEditEntireSeries = 2;

	/**
	 * Counts live and trashed events together, as CheckEventLimit adds both vector sizes before
	 * comparing.
	 */
	static final int kLimit_EventCount = 1000;			// total max events
	static final int kLimit_NotesLength = 500;
	static final int kLimit_ReminderCount = 1;
	static final int kLimit_EventDurationMin = 300;

	// app-wide alarms
	static final int kAlarm_Reminder = 0;
	static final int kAlarm_Midnight = 1;

	static final int kColor_SelectedEventBox			= 0x00001c48;
	static final int kColor_SelectedEventBoxFrame 	= 0x00001c48;
	static final int kColor_SelectedEventBoxShadow 	= 0x005868b0;
	static final int kColor_EventBox 				= 0x00f3f5ff;
	static final int kColor_EventBoxFrame 			= 0x00c2ccf3;
	static final int kColor_EventBoxShadow 			= 0x009caeff;

	static final int kColor_FocusedGridLine 			= 0x00ffcc66;
	static final int kColor_GridLine 				= 0x00f8fcf8;
	static final int kColor_DateHeader				= kColor_GridLine;
	static final int kColor_Heading					= 0x005868b0;
	static final int kColor_WeekHeading				= kColor_Heading;

	static final int kColor_CurrentDay_Color 			= 0x00ffff00;
	static final int kColor_CurrentDay_Mono 			= 0x00999999;

	static final int kColor_SelectedEvent			= kColor_SelectedEventBox;
	static final int kColor_SelectedEventShadow		= kColor_SelectedEventBoxShadow;
	static final int kColor_CurrentOrFutureEvent		= kColor_EventBoxFrame;
	static final int kColor_PastEvent				= kColor_EventBox;



	CalendarWindow mCalendarWindow;
	EventEditWindow mEventEditWindow;
	SyncObjectStore mObjectStore;
	/**
	 * Live events, kept ordered by VectorUtils.insertSorted; GetEventRange, RemoveOldEvents and
	 * CountOldEvents stop scanning early and rely on that ascending start order.
	 */
	Vector mEvents;
	int mCategory;
	/**
	 * Trashed events, kept sorted the same way; a record sits in exactly one of mEvents and
	 * mTrash, chosen by its InTrash flag.
	 */
	Vector mTrash;
	/**
	 * Today's events for the splash screen, refilled by UpdatePreviewEvents and dropped on resume.
	 */
	Vector mPreviewEvents;
	/**
	 * Reused by DrawTextBox across calls and dropped on resume, so it is rebuilt for the next text
	 * box.
	 */
	LineBreaker mLineBreaker;
	int mDemoDataTime;
	Bitmap[] mIcons;
	ReminderManager mReminderManager;
	/**
	 * Alarm created once and then only rewound by ResetMidnightCheck, so at most one midnight
	 * alarm is active.
	 */
	Alarm mMidnightAlarm;

	/**
	 * Loads every datastore record into mEvents or mTrash and registers each with the object
	 * store; if the store is missing, an empty one is created and the lists stay empty. The window
	 * and reminders are refreshed only after the full load.
	 */
	private final void RestoreFromDataStore()
	{
		DataStore store = DataStore.findDataStore(kStr_CalendarDataStoreName);
		if (store == null)
		{
			System.err.println("Calendar: couldn't find Calendar datastore");
			EventRecord.mDataStore = DataStore.createDataStore(kStr_CalendarDataStoreName, false, false);
			return;
		}

		EventRecord.mDataStore = store;

		int count = store.getRecordCount();
		System.err.println("Calendar: RestoreFromDataStore found " + count + " events");
		for (int i=0; i<count; i++)
		{
			// The record is built from its datastore position i and its raw data.
			EventRecord e = new EventRecord(i,store.getRecordData(i));
			if (e.InTrash())
			{
				VectorUtils.insertSorted(mTrash,e);
			}
			else
			{
				VectorUtils.insertSorted(mEvents,e);
			}
			mObjectStore.addObject(e);
		}
		mReminderManager.UpdateReminders(mEvents);
		mCalendarWindow.EventChanged(null);
		updatePreviewScreen();
	}

	void ResetMidnightCheck()
	{
		// Works out the seconds until the next GMT midnight. Example: now is 3 days plus 3600 s,
		// so midnight becomes 4 days and wakeTime is 345600 - 262800 = 82800.
		int nowGMT = Hardware.getDate();
		Date midnightTime = new Date(0); // GMT
		midnightTime.setDangerTimeGMT(nowGMT);
		midnightTime.addDays(1);
		midnightTime.setTime(0);
		int wakeTime = midnightTime.getDangerTimeGMT() - nowGMT;
		System.out.println("Calendar.ResetMidnightCheck: " + midnightTime.getShortDateString() + ' ' + midnightTime.getTimeString() + " (" + wakeTime + ')');
		if (mMidnightAlarm != null)
		{
			mMidnightAlarm.resetWake(wakeTime);
		}
		else
		{
			mMidnightAlarm = new Alarm(wakeTime,this,kAlarm_Midnight, null);
			mMidnightAlarm.activate();
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	// public

	public void resume()
	{
		// clear any preview info
		mPreviewEvents = null;
		mLineBreaker = null;
		// View command 30 is the Today view (see HandleTimeChange); it is rebuilt so that its
		// content matches the current date after a suspension.
		if (mCalendarWindow.mViewCmd == 30)
		{
			mCalendarWindow.EventChanged(null); // rebuild window
		}
	}

	public void suspend()
	{
		updatePreviewScreen();
	}

	/**
	 * The object store gets the first chance at every network object. Otherwise only a
	 * CalendarTransaction with command 2000 and a byte payload is handled: the settings are read
	 * using the sender's version, a parse failure is logged, and the settings window is refreshed
	 * either way.
	 */
	public void networkEvent(Object obj)
	{
		if (mObjectStore.handleNetworkEvent(obj))
		{
			return;
		}

		if (obj instanceof CalendarTransaction)
		{
			CalendarTransaction c = (CalendarTransaction) obj;
			if (c.mCommand == 2000)
			{
				if (c.mBytes != null)
				{
					System.err.println("Calendar: received EVENT_UPDATE_SETTINGS");

					try
					{
						Settings.readFromStream(new ObjectInputStream(new ByteArrayInputStream(c.mBytes)), c.mVersion);
					}
					catch (Exception e)
					{
						System.err.println("Calendar.networkEvent caught exception: " + e);
						e.printStackTrace();
					}
					SettingsWindow.Update();
				}
			}
		}
	}

    /**
     * Cases that return true consume the event. Cases that break fall through to
     * super.receiveEvent, including those whose try blocks swallow an exception such as a failed
     * cast of inEvent.argument.
     */
    public boolean receiveEvent(Event inEvent)
	{
		switch (inEvent.type)
		{
		// sync object store events
		case -1007:
			HandleObjectSetTrash((EventRecord) inEvent.argument, inEvent.data);
			return true;

		case -1006:
			HandleObjectAdd((EventRecord) inEvent.argument);
			return true;

		case -1004:
			HandleObjectDeleteAll();
			return true;

		case -1003:
			HandleObjectDelete((EventRecord) inEvent.argument);
			return true;

		case -1002:
			HandleObjectUpdateAll((Vector) inEvent.argument);
			return true;

		case -1001:
			HandleObjectUpdate((EventRecord) inEvent.argument);
			return true;

		case -1000:
			HandleObjectVersionPref(inEvent.data);
			return true;

		// time changes
		case -30:
			HandleTimeChange(true);
			return true;

		// A zero data value only rechecks reminders and redraws; any other value runs
		// HandleTimeChange without the full reminder rebuild.
		case -27:
			if (inEvent.data == 0)
			{
				mReminderManager.CheckReminders();	// just in case
				mCalendarWindow.invalidate();
			}
			else
			{
				HandleTimeChange(false);
			}
			return true;

		case 5:
			HandleNewEvent();
			return true;

		case 6:
			try
			{
				AddEvent((EventRecord) inEvent.argument);
				mCalendarWindow.EventChanged((EventRecord) inEvent.argument);
			}
			catch (Exception e)
			{
			}
			break;

		case 10:
			try
			{
				ShowEventEditWindow((EventRecord) inEvent.argument);
			}
			catch (Exception e)
			{
			}
			break;

		// calendar views
		case 30:
		case 35:
		case 36:
		case 40:
		case 42:
		case 45:
		case 46:
			ShowCalendarWindow(inEvent.type, inEvent.argument, inEvent.data);
			return true;

		case 57:
			// Dropping the reference makes ShowEventEditWindow load a fresh edit screen next time.
			mEventEditWindow = null;
			return true;

		case 60:
			try
			{
				EventRecord e = (EventRecord) inEvent.argument;
				// The edited record may have a new start time, so the whole list is re-sorted
				// before the window refreshes and the change is saved.
				Collections.sort(mEvents);
				mCalendarWindow.EventChanged(e);
				if (e != null)
					SaveEvent(e);
			}
			catch (Exception e)
			{
			}
			break;

		case 61:
			try
			{
				EventRecord e = (EventRecord) inEvent.argument;
				mCalendarWindow.EventDiscarded(e);
			}
			catch (Exception e)
			{
			}
			break;

		case 70:
			ShowCalendarWindow();
			break;

		case 170:
			{
				EventRecord selected = mCalendarWindow.GetSelectedEvent();
				if (selected != null)
				{
					RetrieveEvent(selected);
				}
				break;
			}

		case 175:
			WarnEmptyTrash();
			break;

		// Posted by the button that CheckEventLimit adds: after the trash is emptied, the original
		// request (data) is re-sent to the given listener, so for example a new-event request
		// retries HandleNewEvent.
		case 176:
			EmptyTrash();
			if (inEvent.data != 0)
			{
				sendEvent(new Event((Listener) inEvent.argument, inEvent.data, 0, 0, null));
			}
			break;

		case 177:
			EmptyTrash();
			break;

		case 200:
			mObjectStore.start(2);
			break;

		case 300:
			try
			{
				bringToForeground();
				ShowEventEditWindow((EventRecord) inEvent.argument);
			}
			catch (Exception e)
			{
			}
			return true;

		case 305:
			try
			{
				mReminderManager.HandleReminderSnooze((ReminderCacheEntry) inEvent.argument);
			}
			catch (Exception e)
			{
			}
			return true;

		case 600:
			ShowSettings();
			break;

		default:
			break;
		}
		return super.receiveEvent(inEvent);
	}

	/**
	 * justTouch true rebuilds all reminders from mEvents; false skips that step. Both paths
	 * refresh the preview, the settings views and the window, then rearm the midnight alarm for
	 * the new clock.
	 */
	void HandleTimeChange(boolean justTouch)
	{
		if (justTouch)
		{
			mReminderManager.UpdateReminders(mEvents);
		}
		updatePreviewScreen();
		SettingsWindow.UpdateEventManagementViews();
		if (mCalendarWindow.mViewCmd == 30)
		{
			// force the Today view to be rebuilt
			mCalendarWindow.mViewCmd = 0;
			mCalendarWindow.SetView(30, null, 0);
		}
		else
		{
			mCalendarWindow.EventChanged(null);
		}

		ResetMidnightCheck();
	}

	/**
	 * Clamps the peer's version to what this app supports: 3 gives 2, 1 stays 1.
	 */
	void HandleObjectVersionPref(int version)
	{
		if (version > Calendar.APP_PROTOCOL_VERSION)
		{
			Calendar.mProtocolVersion = Calendar.APP_PROTOCOL_VERSION;
		}
		else
		{
			Calendar.mProtocolVersion = version;
		}
	}

	/**
	 * Adds a record that arrived from sync: it is written to the datastore, filed by its trash
	 * flag, given a reminder, and every view is refreshed.
	 */
	void HandleObjectAdd(EventRecord e)
	{
		e.AddToDataStore();
		if (e.InTrash())
		{
			VectorUtils.insertSorted(mTrash, e);
		}
		else
		{
			VectorUtils.insertSorted(mEvents, e);
		}

		mReminderManager.AddReminder(e);

		mCalendarWindow.EventChanged(null);
		updatePreviewScreen();
		SettingsWindow.UpdateEventManagementViews();
	}

	/**
	 * Replaces the local copy that has the same UID, looking first in mEvents and then in mTrash.
	 * If neither list has it, the new record is not inserted, but its reminder is still updated.
	 */
	void HandleObjectUpdate(EventRecord newEvent)
	{
		int uid = newEvent.mUID;
		EventRecord oldEvent = null;

		// remove the old event
		int i = FindEventByID(mEvents, uid);
		if (i == -1)
		{
			i = FindEventByID(mTrash, uid);
			if (i == -1)
			{
				// may have been deleted
			}
			else
			{
				// it was in the trash
				oldEvent = (EventRecord) mTrash.elementAt(i);
				mTrash.removeElementAt(i);
			}
		}
		else
		{
			// it was normal
			oldEvent = (EventRecord) mEvents.elementAt(i);
			mEvents.removeElementAt(i);
		}
		if (oldEvent != null)
		{
			boolean intrash = newEvent.InTrash();
			if (intrash)
			{
				VectorUtils.insertSorted(mTrash, newEvent);
			}
			else
			{
				VectorUtils.insertSorted(mEvents, newEvent);
			}
		}
		mReminderManager.UpdateReminder(newEvent);
		mCalendarWindow.EventChanged(null);
		updatePreviewScreen();
		SettingsWindow.UpdateEventManagementViews();
	}

	/**
	 * Replaces everything with the synced vector: both lists and the datastore are cleared, then
	 * each record is re-added and filed by its trash flag.
	 */
	void HandleObjectUpdateAll(Vector events)
	{
		mEvents.removeAllElements();
		mTrash.removeAllElements();
		DataStore store = EventRecord.mDataStore;
		store.removeAllRecords();
		// Running this against the now-empty list clears existing reminders before the new set is
		// built at the end.
		mReminderManager.UpdateReminders(mEvents); // BEFORE adding new events
		int count = events.size();
		for (int i = 0; i < count; i++)
		{
			EventRecord e = (EventRecord) events.elementAt(i);
			e.AddToDataStore();
			if (e.InTrash())
			{
				VectorUtils.insertSorted(mTrash, e);
			}
			else
			{
				VectorUtils.insertSorted(mEvents, e);
			}
		}

		mReminderManager.UpdateReminders(mEvents);

		mCalendarWindow.EventChanged(null); // clear sel rec
		updatePreviewScreen();
		SettingsWindow.UpdateEventManagementViews();
	}

	/**
	 * Removes the record by UID from the lists and the datastore, then drops its reminder and
	 * tells the window it was discarded.
	 */
	void HandleObjectDelete(EventRecord e)
	{
		DiscardEventByID(e.mUID);
		//trigger reminder update
		mReminderManager.RemoveReminder(e);
		mCalendarWindow.EventDiscarded(e);
		updatePreviewScreen();
		SettingsWindow.UpdateEventManagementViews();
	}

	void HandleObjectDeleteAll()
	{
		mEvents.removeAllElements();
		mTrash.removeAllElements();
		DataStore store = EventRecord.mDataStore;
		store.removeAllRecords();
		mReminderManager.UpdateReminders(mEvents);
		mCalendarWindow.EventDiscarded(null);
		updatePreviewScreen();
		SettingsWindow.UpdateEventManagementViews();
	}

	/**
	 * Moves the local record with this UID between the lists: flag 1 puts it in the trash, and any
	 * other value takes it out. Nothing changes, not even the views, when the UID is in neither
	 * list.
	 */
	void HandleObjectSetTrash(EventRecord e, int newTrashFlag)
	{
		int uid = e.mUID;
		EventRecord oldEvent = null;
		// remove the old event

		int i = FindEventByID(mEvents, uid);
		if (i == -1)
		{
			i = FindEventByID(mTrash, uid);
			if (i == -1)
			{
				// may have been deleted
			}
			else
			{
				// it was in the trash
				oldEvent = (EventRecord) mTrash.elementAt(i);
				mTrash.removeElementAt(i);
			}
		}
		else
		{
			// it was normal
			oldEvent = (EventRecord) mEvents.elementAt(i);
			mEvents.removeElementAt(i);
		}
		if (oldEvent != null)
		{
			// put it back in the correct bin
			boolean inTrash = false;
			if (newTrashFlag == 1)
			{
				inTrash = true;
			}
			oldEvent.InTrash(inTrash);
			if (oldEvent.InTrash())
			{
				VectorUtils.insertSorted(mTrash, oldEvent);
			}
			else
			{
				VectorUtils.insertSorted(mEvents, oldEvent);
			}
			mReminderManager.UpdateReminder(oldEvent);
			mCalendarWindow.EventChanged(null);
			updatePreviewScreen();
			SettingsWindow.UpdateEventManagementViews();
		}
	}

	/**
	 * Opens a blank editor only when below the event limit; otherwise the limit alert is shown and
	 * may re-post event 5 to this listener after emptying the trash.
	 */
	final void HandleNewEvent()
	{
		if (CheckEventLimit(this, 5))
		{
			ShowEventEditWindow(null);
		}
	}

	/**
	 * Returns true while live plus trashed events stay below kLimit_EventCount. Otherwise it shows
	 * an alert and returns false. Example: 999 gives true; exactly 1000 uses limit string resource
	 * 70; 1005 uses 71. When the trash is not empty, the alert gets a button that posts event 176
	 * carrying postEvent and the listener.
	 */
	boolean CheckEventLimit(Listener postEventOnDismissListener, int postEvent)
	{
		int count = mEvents.size();
		int trashSize = mTrash.size();
		int totalSize = count + trashSize;
		if (totalSize < kLimit_EventCount)
		{
			return true; // within limits, proceed
		}

		// alert the user
		int offset = 0;
		if (totalSize == kLimit_EventCount)
			offset++;

		String limit = StringFormat.fromRsrc(71 - offset, String.valueOf(kLimit_EventCount));
		String text;

		AlertWindow alert = getResources().getAlert(130, this);
		if (trashSize > 0)
		{
			// offer to empty
			text = StringFormat.fromRsrc( 73, limit );
			alert.addFrameButton( 1, GetAppString(46), 176, postEvent, postEventOnDismissListener );
		}
		else
		{
			// "please delete..."
			text = StringFormat.fromRsrc( 72, limit );
		}
		alert.setMessage(text);
		alert.show();
		return false;
	}

	/**
	 * Creates the window on first use with the Today view; later calls only show it.
	 */
	public final void ShowCalendarWindow()
	{
		if (mCalendarWindow == null)
		{
			mCalendarWindow = new CalendarWindow();
			mCalendarWindow.SetView(30, null, 0);
		}
		mCalendarWindow.show();
	}

	public final void ShowCalendarWindow(int viewCmd, Object data, int dateTime)
	{
		ShowCalendarWindow();
		mCalendarWindow.SetView(viewCmd, data, dateTime);
	}

	/**
	 * A null event opens the editor for a new record; outside the Today view the new record is
	 * preset to the window's selected date, otherwise no date is passed.
	 */
	public final void ShowEventEditWindow(EventRecord event)
	{
		if (mEventEditWindow == null)
		{
			mEventEditWindow = (EventEditWindow) getResources().getScreen(186);
		}

		Date date = null;

		if (event == null && mCalendarWindow.mViewCmd != 30)
		{
			date = mCalendarWindow.GetSelectedDate();
		}
		mEventEditWindow.SetEvent(event, date);
		mEventEditWindow.show();
	}

    void ShowSettings()
	{
		danger.ui.ScreenWindow screen = getResources().getScreen(205);
		screen.show();
	}

	/**
	 * Writes to the datastore first, then files the record in the sorted list, stamps the device
	 * modification, pushes it to the sync store and adds its reminder.
	 */
	final void AddEvent(EventRecord event)
	{
		event.AddToDataStore();
		InsertEventSorted(event);
		event.touchDeviceMod();
		mObjectStore.addAndUpdateObject(event);
		mReminderManager.AddReminder(event);
	}

	private final void InsertEventSorted(EventRecord event)
	{
		Vector v = event.InTrash() ? mTrash : mEvents;
		VectorUtils.insertSorted(v, event);
	}

	/**
	 * Does not re-sort the record within its list; callers that change start times sort mEvents
	 * themselves, as case 60 does.
	 */
	final void SaveEvent(EventRecord event)
	{
		event.touchDeviceMod();
		mObjectStore.updateObject(event);
		mReminderManager.UpdateReminder(event);
	}

	/**
	 * Matches by identity, not by UID, and searches only mEvents.
	 */
	final int FindEvent(EventRecord event)
	{
		int count = mEvents.size();
		for (int i = 0; i < count; i++)
		{
			if (mEvents.elementAt(i) == event)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * The returned index may refer to either mEvents or mTrash, so the caller cannot tell which
	 * list it belongs to.
	 */
	final int FindEventByID(int id)
	{
		int i = FindEventByID(mEvents, id);
		if (i == -1)
			i = FindEventByID(mTrash, id);
		return i;
	}

	static int FindEventByID(Vector v, int id)
	{
		int count = v.size();
		for (int i = 0; i < count; i++)
		{
			if (((EventRecord) v.elementAt(i)).mUID == id)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Takes the record out of the trash by identity, files it back into mEvents and tells the sync
	 * store it was restored.
	 */
	final void RetrieveEvent(EventRecord event)
	{
		event.InTrash(false);
		VectorUtils.eqRemoveElement(mTrash, event);
		VectorUtils.insertSorted(mEvents, event);
		mObjectStore.retrieveFromTrash(event);
		mCalendarWindow.EventChanged(event);
	}

	/**
	 * Removes by identity here and passes -1 so the overload does not remove a second time.
	 */
	final void MoveToTrash(EventRecord event)
	{
		VectorUtils.eqRemoveElement(mEvents, event);
		MoveToTrash(event, -1);
	}

	/**
	 * mIndex is a position in mEvents, or -1 when the caller has already removed the record. The
	 * root link is cleared so the trashed record is no longer tied to a series.
	 */
	final void MoveToTrash(EventRecord event,int mIndex)
	{
		if (mIndex != -1)
		{
			mEvents.removeElementAt(mIndex);
		}

		event.mRootEvent = null;
		event.InTrash(true);
		VectorUtils.insertSorted(mTrash, event);
		mReminderManager.UpdateReminder(event);
		mObjectStore.moveToTrash(event);
	}

	/**
	 * Deletes every trashed record from the datastore and the sync store before clearing the
	 * vector. The invalidate covers the case where EventChanged finds nothing to redraw.
	 */
	final void EmptyTrash()
	{
		Meta.play(1879048284);
		RemoveEvents(mTrash);
		mTrash.removeAllElements();

		mCalendarWindow.EventChanged(null);
		mCalendarWindow.invalidate(); // force redraw if trash was empty

	}

	/////////////////////////////////////////////////////////////////////////////
	// warn about emptying trash
	final void WarnEmptyTrash()
	{
		getResources().getAlert(53, this).show();
	}

	// Don't call this unless you know what you're doing.  Consider mark as an alternative...
	void RemoveEvents(Vector v)
	{
		int count = v.size();
		if (count > 0) // skip if nothing to delete
		{
			// last slot first, so the records still to go keep their indices
			Vector byIndex = (Vector) v.clone();
			// Descending mIndex order: with indices 2, 5 and 7, deleting 7 first leaves 2 and 5
			// pointing at the same rows.
			java.util.Collections.sort(byIndex, (a, b) -> ((EventRecord) b).mIndex - ((EventRecord) a).mIndex);
			for (int i = 0; i < count; i++)
			{
				RemoveEventFromDB((EventRecord) byIndex.elementAt(i));
			}
			mObjectStore.removeObjects(v);
		}
	}

        // remove an event from the datastore without updating the sorted list!
	final void RemoveEventFromDB(EventRecord evt)
	{
		int index = evt.mIndex;
		//delete from datastore
		evt.RemoveFromDataStore();
		//update indices
		int count = mEvents.size();
		EventRecord e;
		for (int i = 0; i < count; i++)
		{
			e = (EventRecord) mEvents.elementAt(i);
			if (e.mIndex >= index)
				e.mIndex--;
		}
		count = mTrash.size();
		for (int i = 0; i < count; i++)
		{
			e = (EventRecord) mTrash.elementAt(i);
			if (e.mIndex >= index)
				e.mIndex--;
		}
	}

	//update the sorted list and the datastore
	final void DiscardEventByID(int id)
	{
		int index = FindEventByID(mEvents, id);
		EventRecord e = null;

		if (index == -1)
		{
			// not in sorted events, try trash
			index = FindEventByID(mTrash, id);
			if (index != -1)
			{
				e = (EventRecord) mTrash.elementAt(index);
				mTrash.removeElementAt(index);
			}
		}
		else
		{
			// more natural case where event is in sorted events
			e = (EventRecord) mEvents.elementAt(index);
			mEvents.removeElementAt(index);
		}

		if (e != null)
		{
			// datastore index of the removed record
			int storeIndex = e.mIndex;
			e.RemoveFromDataStore();

			int count = mEvents.size();
			EventRecord tmp;
			for (int i = 0; i < count; i++)
			{
				tmp = (EventRecord) mEvents.elementAt(i);
				if (tmp.mIndex >= storeIndex)
					tmp.mIndex--;
			}
			count = mTrash.size();
			for (int i = 0; i < count; i++)
			{
				tmp = (EventRecord) mTrash.elementAt(i);
				if (tmp.mIndex >= storeIndex)
					tmp.mIndex--;
			}
		}
	}

	/**
	 * With a root, event is one occurrence of that series; without one, event is the series record
	 * itself. deleteRepeat takes the kEdit codes, and any other value trashes the event as a
	 * whole.
	 */
	final void DiscardEventSeries(EventRecord event, int deleteRepeat)
	{
		EventRecord root = event.mRootEvent;

		switch (deleteRepeat)
		{
		case kEditSingle:
			if (root != null)
			{
				// The root skips this start time, and the occurrence is stored as a separate,
				// non-repeating, trashed record.
				root.AddRepeatException(event.StartTimeGMT());
				SaveEvent(root);
				event.ClearRepeat();
				event.InTrash(true);
				AddEvent(event);
			}
			else
			{
				EventRecord copy = (EventRecord) (new EventRecord(event));
				Date startTime = copy.StartDate();
				// a series with no occurrence left after this one ends with it
				boolean more = copy.GetDateRepeater().GetRepeatDateAfter(copy.StartDate(), startTime);
				copy.StartTimeGMT(startTime.getUnixTimeGMT());

				// A copy that starts at the next occurrence carries the series on, while the
				// original becomes a single trashed event. When no occurrence follows, no copy is
				// kept.
				if (more)
					AddEvent(copy);
				event.ClearRepeat();
				event.InTrash(true);
				SaveEvent(event);
				VectorUtils.eqRemoveElement(mEvents, event);
				VectorUtils.insertSorted(mTrash, event);

			}
			break;

		case kEditSeriesOnward:
			if (root != null)
			{

				// last event in root = start time of this event - 1
				int lastEvent = event.StartTimeGMT();

				// set time to end of previous day
				lastEvent -= (lastEvent % 86400) + 1;

				// prevent repeats beginning on this day
				root.RepeatEndTimeGMT(lastEvent);

				SaveEvent(root);
			}
			event.mRootEvent = null;
			event.InTrash(true);
			AddEvent(event);
			break;

		case kEditEntireSeries:
			// Deleting the whole series trashes the root record instead of the occurrence.
			if (root != null)
				event = root;
			MoveToTrash(event);
			break;

		default:
			MoveToTrash(event);
			break;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// static global functions
	///////////////////////////////////////////////////////////////////////////

	static final void DisplayDiscardAlert(Listener parent, EventRecord event)
	{
		EditEventAlert alert = new EditEventAlert(event, Strings.get(-9061), 21);
		alert.Layout();
		alert.setListener(parent);
		alert.show();
	}

	/**
	 * Removes all events and trash from the datastore and the sync store, and resets reminders and
	 * the window.
	 */
	public static void RemoveAllEvents()
	{
		Meta.play(1879048283);
		Calendar t = GetInstance();
		Vector oldEvents = t.mEvents;
		// The fields are replaced before removal, so the views only see the new, empty vectors.
		t.mEvents = new Vector();
		Vector oldTrash = t.mTrash;
		t.mTrash = new Vector();
		oldEvents.addAll(oldTrash);
		// Because the fields now hold empty vectors, RemoveEventFromDB has no indices left to
		// shift; the descending order in RemoveEvents keeps each remaining index valid.
		t.RemoveEvents(oldEvents);
		t.mReminderManager.UpdateReminders(t.mEvents);
		t.mCalendarWindow.EventChanged(null);
		t.mCalendarWindow.invalidate();
	}

	/**
	 * Deletes live events that started more than 30 days ago (2592000 s). A repeating event
	 * qualifies only when it has a repeat end (not -1) that is before the cutoff. Removing an
	 * element keeps i in place, because the next element shifts into that slot.
	 */
	public static void RemoveOldEvents()
	{
		Meta.play(1879048283);
		Calendar t = GetInstance();
		danger.internal.Date date = new danger.internal.Date();

		Vector deleted = new Vector();

		// 30 days
		int cutoff = date.getUnixTimeLocal() - 2592000;

		Vector events = t.mEvents;

		int count = events.size();
		EventRecord event;
		for (int i = 0; i < count; )
		{
			event = (EventRecord) events.elementAt(i);
			if (event.mStartTimeLocal < cutoff)
			{
				if (event.IsRepeating())
				{
					int repeatEnd = event.RepeatEndTimeGMT();
					if (repeatEnd != -1 && repeatEnd < cutoff)
					{
						deleted.addElement(event);
						events.removeElementAt(i);
						count--;
					}
					else
						i++;
				}
				else
				{
					deleted.addElement(event);
					events.removeElementAt(i);
					count--;
				}
			}
			else
			{
				// we can assume we're done, since sorted order will
				// have put older events at the front of the vector
				break;
			}
		}

		count = deleted.size();
		if (count > 0)
		{
			t.RemoveEvents(deleted);
			t.mCalendarWindow.EventChanged(null);
			t.mCalendarWindow.invalidate();
		}
	}

	/**
	 * Uses the same tests as RemoveOldEvents but only counts, so the two agree on which events
	 * count as old.
	 */
	public static int CountOldEvents()
	{
		int count = 0;
		danger.internal.Date date = new danger.internal.Date();
		int cutoff = (date.getUnixTimeLocal() - 2592000);
		Vector events = GetInstance().mEvents;
		int numEvents = events.size();
		EventRecord event;
		for (int i = 0; i < numEvents; i++)
		{
			event = (EventRecord) events.elementAt(i);
			if (event.mStartTimeLocal < cutoff)
			{
				if (event.IsRepeating())
				{
					int repeatEnd = event.RepeatEndTimeGMT();
					if (repeatEnd != -1 && repeatEnd < cutoff)
						count++;
				}
				else
					count++;
			}
			else
			{
				// if it's not, than none of the events are
				break;
			}
		}

		return count;

	}

	/**
	 * Returns the app's own vector, not a copy, so changes made by callers reach the calendar
	 * directly.
	 */
	public static Vector GetEvents()
	{
		return GetInstance().mEvents;
	}

	public static Vector GetDiscardedEvents()
	{
		return GetInstance().mTrash;
	}

	/**
	 * Appends to out every live event in category (0 means all) that overlaps [startTime, endTime)
	 * in local time, plus a generated record for each repeat occurrence in that range. Scanning
	 * stops at the first event starting at or after endTime.
	 */
	public static void GetEventRange(final Vector out, final Date startTime, final Date endTime, final int category)
	{
		Calendar c = GetInstance();
		Vector events = c.mEvents;
		int count = events.size();
		EventRecord e;

		final DateRepeater dr = new DateRepeater();
		final int timeMin = startTime.getUnixTimeLocal();
		final int timeMax = endTime.getUnixTimeLocal();

		for (int i = 0; i < count; i++)
		{
			e = (EventRecord) events.elementAt(i);
			if (category == 0 || e.Category() == category)
			{
				int startTimeLocal = e.mStartTimeLocal;

				if (startTimeLocal >= timeMax) // all the following are later
					return;

				int endTimeLocal = startTimeLocal + e.mDuration;

				if (endTimeLocal >= timeMin) // not completely past
				{
					VectorUtils.insertSorted(out, e);
				}

				if (e.RepeatType() != 0)
				{
					// expand repeating events
					Date eventDate = e.StartDate(); // the repeater's reference date
					Date checkDate = new Date(startTime); // a copy of the reference time
					checkDate.addDays(-1); // prime the getNextRepeatDateAfter() function by starting a day before
					checkDate.setTimeZone(eventDate.getTimeZone()); // lock in as a fixed time zone = present
					checkDate.setTime(eventDate.getTime()); // match event time

					int lastEventTime; // used for infinite loop detection

					e.GetDateRepeater(dr); // load members of dr with e's settings

					dr.GetRepeatDateAfter(eventDate, checkDate); // find first repeat occurrence

					int repeatEnd;
					if (dr.IsRepeatForever())
					{
						repeatEnd = Integer.MAX_VALUE;
					}
					else
					{
						// The repeater's end reference time plus the zone offset gives an end in
						// local time, comparable with the loop's local times.
						repeatEnd = dr.mRepeatEndRefTime + eventDate.getTimeZone().getOffset();
					}

					for (int time = checkDate.getUnixTimeLocal(); time < repeatEnd && time < timeMax; time = checkDate.getUnixTimeLocal())
					{
						// time still within repeat range and before endTime
						if (time + e.mDuration >= timeMin) // add if after we care about
							VectorUtils.insertSorted(out, e.CreateRepeatEvent(checkDate));
						lastEventTime = time; // need this for erroneous repeat time detection later
						dr.GetRepeatDateAfter(eventDate, checkDate); // get next
						// Occurrences must advance by at least a day; a smaller step ends the
						// expansion for this event so the loop cannot spin.
						if (checkDate.getUnixTimeLocal() - lastEventTime < 86400) // must be at least one day later
						{
							// infinite loop, abort <##
							System.err.println("Calendar.GetEventRange: repeat time didn't change enough! aborting <##");
							break;
						}
					}
				}
			}
		}
	}

	public static Vector GetEventRange(Date startTime, Date endTime, int category)
	{
		Vector events = new Vector();
		GetEventRange(events, startTime, endTime, category);
		return events;
	}

	/////////////////////////////////////////////////////////////////////////////
	// FindUpcomingEvent - given an existing vector of events, find the index
	//						of the event that hasn't ended yet. can return -1
	//				 		if no events are in the future
	public static int FindUpcomingEvent(Vector events, Date date)
	{
		EventRecord mark;
		int count = events.size();
		int now = date.getUnixTimeLocal();

		for (int i = 0; i < count; i++)
		{
			mark = (EventRecord) events.elementAt(i);
			int endTime = mark.mStartTimeLocal + mark.mDuration;
			if (endTime > now)
				return i; // not yet ended
			else if (endTime == now && now == mark.mStartTimeLocal)
				return i; // just starting
		}
		return -1;
	}

	/**
	 * Includes trashed events, matching how CheckEventLimit and the datastore count records.
	 */
	static int GetTotalEventCount()
	{
		final Calendar c = GetInstance();
		return c.mEvents.size() + c.mTrash.size();
	}

	///////////////////////////////////////////////////////////////////////////
	// built-in rendered splash screen
	public void renderSplashScreen(View iPort, Pen pen)
	{
		Rect bounds;
		Date todaysDate = new Date();
		Font standardFont = Font.findSystemFont();
		Font outlineFont = Font.findOutlineSystemFont();
		Font boldTitleFont = Font.findBoldOutlineSystemFont();

		boolean firstTimeEvent = true;
		int resourceID = 0;

		UpdatePreviewEvents();

		// find the suggested background art for this occasion
		int numEvents = mPreviewEvents.size();
		if (numEvents == 0)
			resourceID = 1;
		// Background bitmap 4 when today has no events, 3 otherwise.
		resourceID += 3;

		Bitmap artwork;
		try
		{

			artwork = getBitmap(resourceID);
			pen.drawBitmap(0, 0, artwork);
		}
		catch (Exception e)
		{
		}

		// Sets the time to 86399 s, one second before midnight.
		todaysDate.setTime(86399); // hh:mm = 23:59

		int lineHeight;
		bounds = iPort.getBounds();
		bounds.top = 32;
		bounds.bottom -= 12;

		lineHeight = standardFont.getDescent() + standardFont.getAscent();
		lineHeight += 1;

		String allDayEvents = GetAppString(8);
		String timedEvents = GetAppString(9);
		String freeTime = GetAppString(10);

		int segToStart = 7;

		// run through all the events for today, cramming those that will fit
		int printedEvents = 0;
		for (int i = 0; i < numEvents; i++)
		{
			EventRecord event = (EventRecord) mPreviewEvents.elementAt(i);
			if (event.Type() == 2)
			{
				printedEvents++;

				pen.setFont(boldTitleFont);
				pen.setTextOutlineColor(iPort.getStyle().getColor(50));
				if (firstTimeEvent)
				{
					pen.setFont(boldTitleFont);
					pen.setColor(iPort.getStyle().getColor(49));
					pen.drawText(4, bounds.top, allDayEvents);
					bounds.top += 3;
					pen.setFont(boldTitleFont);
					pen.setColor(iPort.getStyle().getTextColor(true, false));
					firstTimeEvent = false;
				}

				int iconID = event.Icon();
				Bitmap bm;
				// Icon IDs are one-based, with 0 meaning none; the small app icon is used in that
				// case and as GetIcon's fallback.
				if (iconID > 0)
					bm = GetIcon(iconID - 1);
				else
					bm = mIcon_Small;

				pen.drawBitmap(32 - bm.getWidth(), bounds.top, bm);

				String title = StringUtils.truncate(event.Title(), bounds.getWidth() - 35, boldTitleFont, 2);

				pen.drawText(34, bounds.top + 12, title);
				bounds.top += bm.getHeight() + 1;
				if (bounds.getHeight() < lineHeight)
					break;
			}
		}

		// The second section starts only if at least segToStart plus one line of height remains
		// below the first.
		if (bounds.getHeight() >= segToStart + lineHeight)
		{
			if (!firstTimeEvent)
			{
				bounds.top += 9;
			}

			firstTimeEvent = true;

			for (int i = 0; i < numEvents; i++)
			{
				EventRecord event = (EventRecord) mPreviewEvents.elementAt(i);
				if (event.Type() != 2)
				{
					printedEvents++;

					if (firstTimeEvent)
					{
						pen.setFont(boldTitleFont);
						pen.setColor(iPort.getStyle().getColor(49));
						pen.drawText(4, bounds.top, timedEvents);
						bounds.top += 2;
						pen.setColor(iPort.getStyle().getTextColor(true, false));
						firstTimeEvent = false;
					}

					bounds.top += 9;

					pen.setFont(outlineFont);

					// short time plus the first letter of AM/PM
					Date startTime = event.StartDate();
					String time = startTime.getShortTimeString();
					time += startTime.getAMPMString().substring(0, 1);
					pen.drawText(32 - outlineFont.getWidth(time), bounds.top, time);
					pen.setFont(boldTitleFont);
					String title = StringUtils.truncate(event.Title(), bounds.getWidth() - 35, boldTitleFont, 2);

					pen.drawText(bounds.left + 34, bounds.top, title);
					bounds.top += 4;
					if (bounds.getHeight() < lineHeight)
						break;
				}
			}
		}

		if (numEvents == 0)
		{
			pen.setFont(boldTitleFont);
			pen.setColor(iPort.getStyle().getColor(49));
			pen.drawText(4, bounds.top, freeTime);
		}
		else if (printedEvents < numEvents)
		{
			// some events weren't shown, display a message to the user
			pen.setFont(outlineFont);
			pen.setColor(iPort.getStyle().getLightTextColor(false));

			// Count of events not drawn, for example 7 events with 4 drawn shows 3.
			String hiddenEvents = StringFormat.fromRsrc( 7, String.valueOf( numEvents - printedEvents ) );

			pen.drawText(bounds.right - outlineFont.getWidth(hiddenEvents) - 8, bounds.bottom + 9, hiddenEvents);
		}
	}

	/**
	 * Fills the reused preview vector with today's events, from now until 23:59:59 local, across
	 * all categories.
	 */
	private final void UpdatePreviewEvents()
	{
		if (mPreviewEvents == null)
			mPreviewEvents = new Vector();
		Date startTime = new Date();
		Date endTime = new Date(startTime);
		endTime.setTime(86399);

		mPreviewEvents.removeAllElements();
		GetEventRange(mPreviewEvents, startTime, endTime, 0);
	}

	/**
	 * Wraps the string to bounds' width and draws lines until the text or the box runs out. On
	 * return, bounds.top holds the last drawn baseline, so a caller can continue below it.
	 */
	final void DrawTextBox(String string, Pen pen, Rect bounds)
	{
		Font font = pen.getFont();
		int top = bounds.top;
		int availableHeight = bounds.getHeight();
		if (mLineBreaker == null)
			mLineBreaker = new LineBreaker(string, font, bounds.getWidth());
		else
			mLineBreaker.setText(string);
		int length = string.length();
		int offset = 0;
		int ascent = font.getAscent();
		int y = top + ascent;
		int height = ascent + font.getDescent() + 1;
		while (offset < length && y < bounds.bottom)
		{
			int nextEnd = mLineBreaker.nextLineBreak(offset);
			if (availableHeight >= height)
				availableHeight -= height;
			String subString = string.substring(offset, nextEnd);

			pen.drawText(bounds.left, y, subString);
			offset = nextEnd;
			y += height;
		}
		bounds.top = y - height;
	}

    /**
     * Expects a path of three tokens separated by ':' or ',': start GMT seconds, end GMT seconds
     * and a title; any other count is ignored. Example: 1000,1600,Lunch gives a 600 s span, which
     * is raised to 1800.
     */
    public void openURL(URL u)
	{
		String path = u.getFile();
		StringTokenizer st = new StringTokenizer(path, ":,");

		if (3 != st.countTokens())
		{
			return;
		}
		Date date = new Date();
		int startTime = StringUtils.toInt(st.nextToken());
		int endTime = StringUtils.toInt(st.nextToken());
		date.setUnixTimeGMT(startTime);
		int duration = endTime - startTime;

		// 30 minutes
		final int minimumDurationSeconds = 1800;
		if (duration < minimumDurationSeconds)
		{
			duration = minimumDurationSeconds;
		}

		final String defaultTitle = StringFormat.fromRsrc(11, st.nextToken());

		EventRecord event = new EventRecord(date, duration, defaultTitle);
		AddEvent(event);
		mCalendarWindow.EventChanged(event);
	}

	/**
	 * Fixed, unlocalized list of four names; index 0 is "New".
	 */
	static final Vector GetCategories()
	{
		Vector strings = new Vector();
		strings.addElement("New");
		strings.addElement("Business");
		strings.addElement("Family");
		strings.addElement("Friends");
		return strings;
	}

	static int GetIconCount()
	{
		return IconGallery.getIconCount(1, 2);
	}

	static Bitmap GetIcon(int index)
	{
		Bitmap b = IconGallery.getIcon(
										1,
										2,
										index
		);

		if (b == null)
			b = mIcon_Small;

		return b;
	}

	/**
	 * Diagnostic only: it logs a mismatch between the list totals and the datastore record count,
	 * and between each record's cached fields and the accessor values, without changing anything.
	 */
	void ValidateEvents()
	{
		DataStore dataStore = (DataStore) EventRecord.mDataStore;

		System.err.println("Validating Calendar DataStore");

		int records = GetTotalEventCount();
		if (records != dataStore.getRecordCount())
		{
			System.err.println("ValidateEvents: event counts don't match! (" + GetTotalEventCount() + " != " + dataStore.getRecordCount() + ')');
		}

		ValidateEvents(mEvents,dataStore);
		ValidateEvents(mTrash,dataStore);
	}

	void ValidateEvents(Vector events, DataStore dataStore)
	{
		EventRecord e;

		int count = events.size();
		for (int i=0; i<count;i++)
		{
			e = (EventRecord) events.elementAt(i);
			int uidRead = e.UID();
			int deviceLastMod = e.DeviceLastMod();
			int serviceLastMod = e.ServiceLastMod();

			System.err.println(" Event mUID=" + e.mUID + "    UID()=" + uidRead + "    mDLM=" + e.mDeviceLastMod + "    DLM()=" + deviceLastMod + "    mSLM=" + e.mServiceLastMod + "    SLM()=" + serviceLastMod);

			if (e.mUID != uidRead)
			{
				System.err.println("Event #" + i + " UIDs don't match!");
			}
			if (e.mDeviceLastMod != deviceLastMod)
			{
				System.err.println("Event #" + i + " DLMs don't match!");
			}
			if (e.mServiceLastMod != serviceLastMod)
			{
				System.err.println("Event #" + i + " SLMs don't match!");
			}
		}
	}

	/**
	 * Logs the selected record and its root UID. Any failure, such as having no selection, is
	 * swallowed.
	 */
	void Dump()
	{
		EventRecord event = mCalendarWindow.GetSelectedEvent();
		try
		{
			System.err.println("Calendar: dumping event (" + event.mUID + ')');
			if (event.mRootEvent != null)
				System.err.println("root UID:" + event.mRootEvent.mUID);
			event.mRecord.dump("i*iiii");
		}
		catch (Exception e)
		{
		}
	}

	/////////////////////////////////////////////////////////////////////////////

	static public String GetAppString(int which)
	{
		return mMe.getString(which);
	}

	protected static final Calendar GetInstance()
	{
		return mMe;
	}

	public static int CurrentDayColor()
	{
		if (Screen.isColor())
			return kColor_CurrentDay_Color;
		return kColor_CurrentDay_Mono;
	}

	private final void initDefaults()
	{
		mCategory = 0;
	}

	/**
	 * mMe is set first so the static helpers work during construction. The window is created
	 * before RestoreFromDataStore, which notifies it, and syncing starts only after the local
	 * records are loaded.
	 */
	public Calendar()
	{
		initDefaults();
		mMe = this;

		mIcon_Small = getBitmap(-1005);
		mIcon_Large = getBitmap(-1004);

		mEvents = new Vector();
		mTrash = new Vector();

		mReminderManager = new ReminderManager();

		mObjectStore = new SyncObjectStore(1, this, new CalendarTransaction() );
		mObjectStore.debugAppName("Calendar");
		Settings.Init();

		Registrar.registerURLSchemeHandler("date:");

		NetworkObject.registerHandler(30, this, this);
		EventManager.registerForTimeChangedEvent(this);

		ShowCalendarWindow();
		updatePreviewScreen();

		RestoreFromDataStore(); // do this last so all views are available on return
		mObjectStore.start( 2 );

		ResetMidnightCheck();

		CalendarServices.Register();
	}
}
