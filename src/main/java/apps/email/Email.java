package apps.email;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.app.Application;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Timer;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.helpers.AddToContactsHelper;
import danger.internal.BitmapIDs;
import danger.internal.Date;
import danger.io.ConnectionStatus;
import danger.io.NetworkObject;
import danger.io.NoServiceException;
import danger.io.Service;
import danger.io.Storable;
import danger.net.URL;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.NoServiceErrorHandler;
import danger.system.ServiceInfo;
import danger.system.Settings;
import danger.ui.AlertWindow;
import danger.ui.AudioPreviewWindow;
import danger.ui.Bitmap;
import danger.ui.EventManager;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;
import danger.util.Folder;
import danger.util.StringTokenizer;
import danger.util.StringUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.io.IOException;
import java.util.Vector;

/**
 * Singleton application object for mail. Network transactions reach it through networkEvent and
 * are replayed on the UI thread as event 69. The temp-index scheme keeps messages usable before
 * the server has assigned them a real index.
 */
public class Email extends Application 
implements EmailCommands, EmailEvents, SystemStrings, EmailResources, EmailStrings, AppResources, BitmapIDs
{
	// Singleton
	
	private static Email sMe;
	
	// Messages waiting for a server-assigned index
	static Vector sTempList;
	/**
	 * Shared by every instance through sMe. It is created in the constructor before any network
	 * handler is registered.
	 */
	static MailWorker sFetchQueue;
	
	// Protocol version
	public static final int
	PROTOCOL_VERSION		= 8;
	
	// Folder limits
	public static final int
	NUM_USER_FOLDERS		= 50,
	NUM_STATIC_FOLDERS		= 5,
	MAX_FOLDERS				= NUM_USER_FOLDERS + NUM_STATIC_FOLDERS;
	
	// Valid separators for outgoing address fields
	static final String
	ADDRESS_SEPARATORS		= ",;";
	
	// Windows
	BrowseWindow
	mBrowseWindow;
	
	// Folders
	MailFolderView
	mFolders;
	/**
	 * Restored messages whose current index is not positive. They are reconciled with the server's
	 * temp ID list in SyncManager.Sync when transaction 71 arrives.
	 */
	Vector
	mSyncList;
	/**
	 * Added into every NextTempIndex result and bumped each time. Two calls in the same clock tick
	 * therefore still differ.
	 */
	int
	mTempIDOffset;
	
	// Quota
	int
	mUsage;					// Usage level at which the last warning was checked
	
	// New mail
	Timer
	mNewMailTimer;
	/**
	 * Folder names waiting for a list request, consumed first in, first out by
	 * DispatchNewMailRequest.
	 */
	Vector
	mNewMailQueue;
	/**
	 * One-element array used both as the monitor and as the busy flag. 1 means a list request is
	 * outstanding, 0 means another may be dispatched.
	 */
	int
	mNewMailLock[];
	
	// Settings windows
	AccountsWindow
	mAccountsWindow;
	PrefsWindow
	mPrefsWindow;
	PrefsWindow
	mAttachmentLimits;
	PrefsWindow
	mMessageManagement;
	
	// General state
	ComposeWindow
	mComposeWindow;
	Font
	mFont;
	boolean
	mNeedMailNotification;
	MarqueeAlert
	mMarquee;
	String
	mMarqueeFrom,
	mMarqueeSubject;
	String
	mFirstFolder;
	
	/**
	 * Set in resume and cleared in suspend; nothing shown here reads it.
	 */
	boolean
	mInForeground;
	
	int
	mUserQuota;
	
	Date
	mDate;
	
	/**
	 * Starts true. While true, DispatchNewMailRequest sends nothing, so queued folder checks wait
	 * until sync or restore clears it.
	 */
	boolean
	mWaitForSync;
	
	boolean
	mPendingIconsVisible;
	
	/**
	 * While true, network events are parked in the queues instead of being handled, and AddItem is
	 * told a restore is in progress.
	 */
	boolean
	mRestoring;
	
	/**
	 * Set only when an IPC request opens a compose window. Any suspend clears it.
	 */
	boolean
	mReturnToCallerSafe;
	
	/**
	 * Pending full-header requests, newest first. Entries are matched by mRefCon.
	 */
	Vector
	mFullHeaderCallbacks;
	/**
	 * Seeded from the Unix time in initFields. This keeps reference numbers from one run apart
	 * from earlier runs.
	 */
	int
	mLastFullHeaderCallback;
	
	// Prefs and restore may complete out of order
	
	Vector
	mNetworkEventQueue,		// Events waiting for restore to finish
	mProfileEventQueue;		// Profile events waiting for restore
	/**
	 * Set in the constructor when MailPrefs.Init reports preferences to wait for. Cleared by event
	 * -67.
	 */
	boolean
	mWaitingForPrefs;		// True if we're restored but no prefs yet
	
	// Application moved to the background
	public final void suspend()
	{
		// Let the photo picker know
		if (mComposeWindow != null && mComposeWindow.mPhotoPicker != null) {
			mComposeWindow.mPhotoPicker.applicationSuspended();
		}
		
		// Note for future suspends and resumes
		mInForeground = false;
		// A later IPC compose must call ResetCallerSafetyCheck again before returning to its
		// caller counts as safe.
		mReturnToCallerSafe = false;
		
		updatePreviewScreen();
	}
	
	// Application brought to the foreground
	public final void resume()
	{
        // We're showing our application
		mInForeground = true;
		
		// Make sure we clean up the new mail marquee
		NotificationManager.marqueeAlertRemove(mMarquee);
		
		// If we're on the browse window, then clean up pending icon
		if (getFrontWindow() instanceof BrowseWindow) {
			// The pending icon is cleared on resume only when the browse window is in front. Other
			// windows leave it as it was.
			SetPendingIconState(false);
		}
		
		// Let the photo picker resume
		if (mComposeWindow != null && mComposeWindow.mPhotoPicker != null) {
			mComposeWindow.mPhotoPicker.applicationResumed();
		}
	}
	
	// We were not running, so start up
	public void launch()
	{
		// Let's go
		RestoreMail();
	}
	
	// Handle events
	public final boolean receiveEvent(Event event)
	{
		// Handlers that return true consume the event. Those that break fall through to
		// super.receiveEvent.
		switch(event.type) {
		// Prefs parsed
		case -67:
			// Prefs and restore can finish in either order. The replay only drains the general
			// queue once both are done.
			mWaitingForPrefs = false;
			ReplayQueuedNetworkEvents();
			return true;
			
		// IPC event
		case -34:
			// Only IPC events with what == -1 carry a URL. Other IPC events go to the superclass.
			if(event.what == -1) {
				OpenURL(new URL(((IPCIncoming) event.argument).getMessage().findString("url")), (IPCIncoming) event.argument);
				return true;
			}
			break;
			
		// Folder changed
		case -30:
			mFolders.invalidate();
			break;
			
		// Timer
		case -26:
			// Data 70 matches the id given to mNewMailTimer in the constructor.
			if(event.data == 70) {
				NotifyIfNewMail();
			} else {
				EmailUtils.Println(0, "Email: Unexpected timer " + event.data);
			}
			return true;
			
			// Changed profiles
		case -23:
			// Profiles changed outside the app. Prefs are reloaded before the three settings
			// windows refresh so they show the new values.
			MailPrefs.InitPrefsFromStore();
			mPrefsWindow.Refresh();
			mAttachmentLimits.Refresh();
			mMessageManagement.Refresh();
			return true;
			
		// Read
		case 1:
			if(event.argument == null) {
				ReadMessage(mBrowseWindow.SelectedMessage());
			} else {
				ReadMessage((MailBody) event.argument);
			}
			return true;
			
		// New
		case 3:
			if (event.argument instanceof ReadWindow) {
				ComposeMessage((ReadWindow) event.argument);
			} else {
				ComposeMessage((String) null);
			}
			return true;
			
		//Add to Contacts
		case 4:
			if (event.argument instanceof MailBody) {
				AddToContacts((MailBody) event.argument);
			} else if (event.argument instanceof String) {
				AddToContacts((String) event.argument);
			} else if (event.argument instanceof AddressField){
				AddToContacts((AddressField) event.argument);
			}
			return true;
			
		// Reply
		case 5:
			Reply((MailBody) event.argument, 5);
			return true;
			
		// ReplyAll
		case 6:
			Reply((MailBody) event.argument, 6);
			return true;
			
		// Forward
		case 7:
			{
				MailBody body = (MailBody) event.argument;
				boolean clientHeaders = false;
				// Any non-zero data asks to quote the client's original headers instead of
				// rebuilding them from parsed fields.
				if(event.data != 0) {
					clientHeaders = true;
				}
				
				Forward(body, clientHeaders);
			}
			return true;
			
		// Delete
		case 8:
			if(event.argument == null) {
				MoveToTrash(mBrowseWindow.SelectedMessage());
			} else {
				MoveToTrash((MailBody) event.argument);
			}
			return true;
			// Empty Trash
		case 9:
			// Data 1 comes from the confirm button set in WarnEmptyTrash, CheckQuotaLevels or
			// AckNewMail. Anything else shows the confirmation first.
			if(event.data == 1) {
				EmptyTrash();
			} else {
				WarnEmptyTrash();
			}
			break;
			// Send
		case 10:
			Send((ComposeWindow) event.argument);
			return true;
			// Next list item
		case 13:
			if(mBrowseWindow.AdvanceSelectedMessage(1)) {
				sendEvent(new Event(1));
			}
			return true;
			// Previous list item
		case 14:
			if(mBrowseWindow.ReverseSelectedMessage(1)) {
				sendEvent(new Event(1));
			}
			return true;
			// Mark message as Read/Unread
		case 15:
			MarkMessageReadUnread((MailBody) event.argument);
			return true;
			// Saved as draft from Compose
		case 17:
			SaveAsDraft((DraftRec) event.argument);
			return true;
			// Time or TZ changed
		case 19:
			ResortFolderItems();
			return true;
			// Dispatch new mail request
		case 28:
			PopFetch();
			break;
		// A URL was received
        case 29:
            try {
                URL.gotoURL((String)event.argument);
            } catch (Exception e) {
                // Ignore failures to open the URL
            }
			
			break;
			// Message move request
		case 32:
			MoveMail((MoveMessageRec) event.argument);
			break;
			// Move to trash, then show the next message
        case 37:
        {
			// Sampled before the message leaves the list. Event 1 is only posted when trashing
			// succeeded and a next message existed.
			boolean enableNext = ShouldEnableNextMessageMenuItem();
			if (MoveToTrash((MailBody) event.argument) && enableNext) {
				sendEvent(new Event(1));
			}
        }
			return true;
			
		// Delete a message, confirming first unless asked not to
		case 38:
			// Data 1 is the confirmed path from WarnDeleteMessage and plays the sound. Data 2 is
			// the silent path FinishSending uses for the replaced draft. Any other value asks the
			// user first.
			if(event.data == 1) {
				Meta.play(1879048283);
				DeleteMessage((MailBody) event.argument);
			} else if (event.data == 2) {
				DeleteMessage((MailBody) event.argument);
			} else {
				WarnDeleteMessage((MailBody) event.argument);
			}
			break;
			// Delete currently open mail
        case 39:
        {
            // Checked before the delete changes the list, so the next message is chosen from the
            // state the user saw.
            boolean enableNext = ShouldEnableNextMessageMenuItem();
            Meta.play(1879048283);
            DeleteMessage((MailBody) event.argument);
            if (enableNext) {
                sendEvent(new Event(1));
            }
        }
            return true;
            
		// Move mail, then show the next message
        case 40:
        {
            boolean enableNext = ShouldEnableNextMessageMenuItem();
            MoveMail((MoveMessageRec) event.argument);
            if (enableNext) {
                sendEvent(new Event(1));
            }
        }
            return true;
            
		// An error response was received
		case 42:
		{
			// Display alert
            String body = ((String) event.argument);
            AlertWindow window = new AlertWindow(GetInstance().getString(115), body);
			window.setWindowStyle(2);
            window.show();
		}
			break;
			
		// Resend or edit and send as new
        case 43:
            Resend((MailBody) event.argument);
			return true;
			
		// Restore from local store finished
		case 49:
			RestoreMailComplete(event.what);
			break;
			
			// Delete mail received in an IPC message
		case 50:
			SetPendingIconState(false);
			DeleteMessages((DeleteMessagesRec) event.argument);
			return true;
			
		// Copy a vCard over to Address Book
        case 52:
            ImportVCard(event.argument);
			return true;
			
		// Play an audio attachment
		case 54:
            PlaySound(event.argument);
			break;

        case 56:
		// Fetch failed
        	WarnFetchFailed();
        	break;
        	
		// Reply to sender
        case 57:
            Reply((MailBody) event.argument, 57);
        	return true;
			
		// Sort changed
        case 59:
        {
            // Data packs the order in the high 16 bits and the type in the low 16. For example,
            // 0x00010002 gives order 1 and type 2. Nothing changes, and no resort happens, when
            // both match the current prefs.
            int sortOrder = ((int)event.data >> 16);
            int sortType = ((int)event.data & 0xFFFF);
            int currentOrder = MailPrefs.GetSortOrder();
            int currentType = MailPrefs.GetSortType();
            if (sortOrder != currentOrder ||
                sortType != currentType) 
            {
                MailPrefs.SetSortType(sortType);
                MailPrefs.SetSortOrder(sortOrder);
                sendEvent(new Event(19));
            }
        }
            return true;
			
		// Hide a view
        case 62:
            View nsa = (View)event.argument;
            nsa.hide();
            break;
			
		// Select and open a message
        case 65:
            if(mBrowseWindow.SelectMessage((MailBody) event.argument)) {
                ReadMessage((MailBody) event.argument);
            }
			return true;
			
		// Finish sending an outgoing message
        case 67:
            FinishSending((ComposeWindow) event.argument);
			return true;
			
		// Network event queued for the UI thread
		case 69:
			networkEventInternal(event.argument);
			return true;
			
        case 71:
            EmailUtils.Println(1, "Email: Enforcing memory quota");
            // While EnforceStorageLimits returns true, the event reposts itself at low priority.
            // The carried transaction is sent only after a pass that returns false.
            if(MemoryManager.EnforceStorageLimits()) {
                sendLowPriorityEvent(new Event(71, event.data, event.modifiers, event.argument));
            } else {
                if(event.argument!=null) {
                    MailTransaction transaction = (MailTransaction) event.argument;
                    boolean clientHeaders=false;
                    if(event.data!=0) {
                        clientHeaders=true;
                    }
                    Service.send(transaction, clientHeaders);
                }
            }
			
			return true;

		case 74:
			MakeThumbnail((Object[]) event.argument);
			return true;
            
		// Delete folder
		case 75:
			Meta.play(1879048283);
            DeleteFolder((MailFolder)event.argument);
			return true;
            
		// Open Accounts window
		case 32771:
			Accounts();
			return true;
			
		// Prefs
		case 32772:
			Prefs();
			return true;
			
		// Attachment limits
		case 32773:
			AttachmentLimits();
			return true;
			
		// Message Management
		case 32774:
			MessageManagement();
			return true;
		}
		
		return super.receiveEvent(event);
	}
	
	/**
	 * Called by the network layer for handlers registered in the constructor. Profile transactions
	 * wait only for restore. All other objects also wait for preferences. Everything else is
	 * forwarded to the UI thread through RequeueNetworkEvent.
	 */
	public final void networkEvent(Object obj)
	{
		synchronized(mNetworkEventQueue) {
			if (obj instanceof ProfileTransaction) {
				if (mRestoring == true) {
					EmailUtils.Println(1, "Queue: " + MailTransaction.Name(obj));
					// Appended at the end, so replay keeps arrival order.
					mProfileEventQueue.insertElementAt(obj, mProfileEventQueue.size());
				} else {
					RequeueNetworkEvent(obj);
				}
			} else if ((mRestoring == true) || (mWaitingForPrefs == true)) {
				EmailUtils.Println(1, "Queue: " + MailTransaction.Name(obj));
				mNetworkEventQueue.insertElementAt(obj, mNetworkEventQueue.size());
			} else {
				RequeueNetworkEvent(obj);
			}
		}
	}
	
	// Called from prefs handler as well
	final void ReplayQueuedNetworkEvents()
	{
		// Dispatch queued network events
		synchronized(mNetworkEventQueue) {
			// Called both when prefs arrive and when restore completes. Nothing is replayed until
			// restore is done. Profiles are drained before mail events so prefs and accounts are
			// current when mail transactions run.
			if(mRestoring) {
				EmailUtils.Println(1, "Email: Got prefs, waiting for restore");
				return;
			}
			
			// Dispatch profiles first
			while(mProfileEventQueue.size()>0) {
				Object obj;
				
				// Yank one out and send away
				obj = mProfileEventQueue.elementAt(0);
				mProfileEventQueue.removeElementAt(0);
				EmailUtils.Println(1, "Replay: " + MailTransaction.Name(obj));
				RequeueNetworkEvent(obj);
			}
			
			// Mail events stay queued while prefs are still awaited. The next event -67 drains
			// them.
			if(!mWaitingForPrefs) {
				while(mNetworkEventQueue.size()>0) {
					Object obj;
					
					// Yank one out and send away
					obj = mNetworkEventQueue.elementAt(0);
					mNetworkEventQueue.removeElementAt(0);
					EmailUtils.Println(1, "Replay: " + MailTransaction.Name(obj));
					RequeueNetworkEvent(obj);
				}
			} else {
				EmailUtils.Println(1, "Email: Restored; waiting for prefs");
			}
		}
	}
	
	// Post a network event to the UI thread, splitting multi-delete requests into single deletes
	final void RequeueNetworkEvent(Object obj)
	{
		// A command-4 request is split into one low-priority event per index. For example, indices
		// {3, 7, 9} become three single deletes. An empty index array posts nothing.
		if ((obj instanceof MailTransaction) &&
				(((MailTransaction) obj).mCommand == 4)) {
			DeleteMessagesRec rec = (DeleteMessagesRec) ((MailTransaction) obj).mArgument;
			int i, limit=rec.mIndices.length;
			
			EmailUtils.Println(1, "Breaking up " + limit + "-part delete request");
			for(i=0; i<limit; ++i) {
				DeleteMessagesRec r2 = new DeleteMessagesRec();
				r2.mFolder = rec.mFolder;
				r2.mIndices = new int[1];
				r2.mIndices[0] = rec.mIndices[i];
				
				MailTransaction trans = new MailTransaction();
				trans.mCommand = 4;
				trans.mArgument = r2;
				sendLowPriorityEvent(new Event(69, 0, 0, trans));
			}
		} else {
			sendLowPriorityEvent(new Event(69, 0, 0, obj));
		}
	}
	
	/**
	 * Runs on the UI thread through event 69. Each case only sets flags. The shared tail then
	 * invalidates the folder list (list), refreshes the preview (changed), and clears the pending
	 * icon once nothing is unread (toss).
	 */
	private final void networkEventInternal(Object obj)
	{
		// If true, then update the preview, the list, and the pending icon
		boolean changed = false, list = false, toss = false;
		
		if(obj instanceof MailTransaction) {
			MailTransaction transObject = (MailTransaction) obj;
			
			switch(transObject.mCommand) {
			// Folder added
            case 1:
            {
                FolderRec folder = (FolderRec) transObject.mArgument;
                mFolders.createFolder(folder.mFolder);
				
				// Local object backup
				DataManager.TouchFolders();
				
				// Tell view to repaint
				list = true;
            }
				break;
				
			// Received folder deletion acknowledge
            case 2:
            {
                FolderRec folder = (FolderRec) transObject.mArgument;
				
				// Remove folder
                mFolders.RemoveFolder(folder);
				
				// Local object backup
				DataManager.TouchFolders();
				
				// Refresh list
				list = true;
				toss = true;
            }
				break;
				
			// Received folder empty acknowledge
            case 3:
            {
                FolderRec folder = (FolderRec) transObject.mArgument;
				
				changed = true;
				list = true;
				toss = true;
				
				// Remove folder contents
				EmptyFolder(folder);
            }
				break;
				
			// Received multi-delete acknowledge
            case 4:
				// Set the changed flag
				changed = true;
				list = true;
				toss = true;
				// Zap the folder contents
				DeleteMessages((DeleteMessagesRec) transObject.mArgument);
				break;
				
			// Received multi-move acknowledge
            case 5:
				// Perform move on local copy
				NetMoveMail((MoveMessagesRec) transObject.mArgument);
				list = true;
				changed = true;
				toss = true;
				break;
				
			// Received folder rename ack
            case 6:
            {
                RenameFolderRec folder = (RenameFolderRec) transObject.mArgument;
				
				// Rename folder
				mFolders.RenameFolder(folder);
				
				// Local object backup
				DataManager.TouchFolders();
				
				// Refresh the list but not the preview window
				list = true;
            }
				break;
				
			// Received flags change
            case 7:
				changed = true;
				list = true;
				toss = true;

				// Update in memory
				UpdateFlags((MailFlagsRec) transObject.mArgument);
				break;
				
			// Received quota info
            case 8:
				// Update in memory
				UpdateQuota((QuotaRec) transObject.mArgument);
				break;
				
            case 24:
				// Signal for fetch onto long queue
				sFetchQueue.ReceivePing();
                break;
				
			// New mail -- queue it
            case 33:
                QueueNewMailRequest((NewMailRec) transObject.mArgument);
				break;
				
			// Full header arrived
            case 65:
                ReceiveFullHeader((FullHeader) transObject.mArgument);
                break;
				
			// Received message body
            case 66:
            {
                Message msg = (Message) transObject.mArgument;
                MailBody body = MailBody.ProcessMessage(msg);
                
                if(body!=null) {
                    sFetchQueue.Retire(body);
                    
                    if(body.IsValid()) {
                        // Refresh folder item
                        mFolders.invalidate();
                    }
                }
            }
				break;
				
			// Got a mail header
            case 67:
            {
                MessageHeader head = (MessageHeader) transObject.mArgument;
                
                // A header for a folder and index already present is dropped. This keeps a
                // repeated listing from creating a second record.
                if(mFolders.FindMailAnywhere(head.mFolder, head.mIndex)==null) {
                    MailBody body = new MailBody(head.mBytes);
					
                    // Allocate new record
                    body.mUID = DataManager.AddMailRecord(body.mData);
					
                    String folder = body.GetCurrentFolder();
                    AddMail(folder, body, false);
                    
                    // Marquee shows mail from the first folder being updated
                    if ((mFirstFolder == null) || mFirstFolder.equalsIgnoreCase(folder)) {
                        // The marquee reports the last header seen in the first folder updated in
                        // this check. mFirstFolder is reset to null before each list request.
                        mMarqueeFrom = body.GetFrom();
                        mMarqueeSubject = body.GetSubject();
                        mFirstFolder = folder;
                    }
                    
                    changed = true;
                    list = true;
					
                    if(body.IsUnread() && !mNeedMailNotification) {
                        // Flag as needing notification
                        mNeedMailNotification = true;
                    }
					
                    sFetchQueue.EnqueueForFetch(body);
                } else {
                    EmailUtils.Println(1, "Email: Duplicate header fetched.  Ignoring duplicate.");
                }
            }
				break;
                
       	    case 68:
                // Fix up moved mail
                AckMovedMail((MoveMessagesRec) transObject.mArgument);
                changed = true;
                break;
				
			// End of listing
            case 69:
				NotifyIfNewMail();
				// Check to see if we've exceeded auto-purge value
				CheckQuotaLevels();
				break;
                
		// Send response
            case 70:
                AckNewMail((SentMessageResponse) transObject.mArgument);
				break;
				
			// Received a temp index list from server; synchronize it with client
            case 71:
				// The order matters. Local temp indices are reconciled first, then the message
				// list is sent, then all folders are checked.
				SyncManager.Sync((TempIDList) transObject.mArgument, mSyncList);
                MailTransaction.SendMessageList();
                
				CheckAllMail();
				
				// Dispatch fetches
				mWaitForSync = false;
				// Queued folder checks have been held back since restore. Now that sync is done
				// they can go out.
				DispatchNewMailRequest();
				changed = true;
				break;
			}
		} else if(obj instanceof ProfileTransaction) {
			ProfileTransaction trans = (ProfileTransaction) obj;
			
			switch(trans.mCommand) {
            case 1:
				ProfileTransaction.UpdateAll();
				break;
				
            case 2:
				MailPrefs.SetProfile(trans.mArgument, trans.mArgument.GetSlot(), false);
				break;
				
            case 3:
				MailPrefs.SetProfile(null, trans.mSlotNum, false);
				break;
				
            case 4:
                MailPrefs.GetProfile(trans.mSlotNum).SetFlags(trans.mData, false);
                break;
				
            case 5:
            {
                int i, limit = trans.mAll.length;
                for (i = 0; i < limit; i++) {
                    MailPrefs.SetProfile(trans.mAll[i], trans.mAll[i].GetSlot(), false);
                }
            }
				break;
			}
            
			// Clean up other screens in case profiles changed
			mAccountsWindow.Refresh();
			mPrefsWindow.Refresh();
			mAttachmentLimits.Refresh();
			mMessageManagement.Refresh(); 
		} else if(obj instanceof ConnectionStatus) {
			
 			// Status 1 counts as online. Any other value marks the folder view offline.
 			if(1 == ((ConnectionStatus) obj).mConnectionStatus) {  
 				mFolders.SetOnlineState(true);
 			} else {
 				mFolders.SetOnlineState(false);
 			}
		}
		
		if(list) {
			mFolders.invalidate();
		}
		if(changed) {
			updatePreviewScreen();
		}
		
		// The pending icon is only cleared, never set, here. Setting it is left to
		// NotifyIfNewMail.
		if (toss) {
			if (mBrowseWindow.NumUnread() == 0) {
				SetPendingIconState(false);
			}
		}
	}
	
	// URL handling
	
	public final void openURL(URL u)
	{
		OpenURL(u, null);
	}
	
	/**
	 * Builds a compose window from a mail URL. The URL path and the "to" argument are merged into
	 * one recipient list. The "cc" and "bcc" lists are split on the same separators. When ipc is
	 * non-null, the window keeps it so compose can return to the caller.
	 */
	public final void OpenURL(URL url, IPCIncoming ipc)
	{
		String urlFile;
		String requestURLAddress, requestURLAddresses[] = null;
		String requestURLSubject;
		String requestURLBody;
		String requestURLCC, requestURLCCs[] = null;
		String requestURLBCC, requestURLBCCs[] = null;
		
		urlFile = url.getFile();
		
		requestURLAddress = url.getArgument("to");
		requestURLSubject = url.getArgument("subject");
		requestURLBody    = url.getArgument("body");
		requestURLCC      = url.getArgument("cc");
		requestURLBCC     = url.getArgument("bcc");
		
		// Build the list of ADDRESS_SEPARATORS separated addresses
		if (!StringUtils.isEmpty(requestURLAddress)) {
			if(!StringUtils.isEmpty(urlFile)) {
				// The path and "to" are joined with ','. Because ';' is also a separator,
				// "a@x;b@y" with to "c@z" becomes three addresses.
				urlFile = urlFile + ',' + requestURLAddress;
			} else {
				urlFile = requestURLAddress;
			}
		}
		
		if (!StringUtils.isEmpty(urlFile)) {
			// Every token is trimmed. A list of only separators gives zero tokens and leaves the
			// array null.
			StringTokenizer tokens = new StringTokenizer(urlFile, ADDRESS_SEPARATORS);
			int numTokens = tokens.countTokens();
			if (numTokens > 0) {
				int i = 0;
				requestURLAddresses = new String[numTokens];
				while(tokens.hasMoreTokens()) {
					requestURLAddresses[i++] = tokens.nextToken().trim();
				}
			}
		}
		
		if (!StringUtils.isEmpty(requestURLCC)) {
			StringTokenizer tokens = new StringTokenizer(requestURLCC, ADDRESS_SEPARATORS);
			int numTokens = tokens.countTokens();
			if (numTokens > 0) {
				int i = 0;
				requestURLCCs = new String[numTokens];
				while(tokens.hasMoreTokens()) {
					requestURLCCs[i++] = tokens.nextToken().trim();
				}
			}
		}
		
		if (!StringUtils.isEmpty(requestURLBCC)) {
			StringTokenizer tokens = new StringTokenizer(requestURLBCC, ADDRESS_SEPARATORS);
			int numTokens = tokens.countTokens();
			if (numTokens > 0) {
				int i = 0;
				requestURLBCCs = new String[numTokens];
				while(tokens.hasMoreTokens()) {
					requestURLBCCs[i++] = tokens.nextToken().trim();
				}
			}
		}
		
		// This local shadows the field of the same name. The field itself is set inside
		// NewComposeWindow.
		ComposeWindow mComposeWindow = ComposeMessage(requestURLAddresses, requestURLCCs, requestURLBCCs);
		
		// Set the subject
		mComposeWindow.SetSubject(requestURLSubject);
		
		// Set the body of the message if there is one
		if(requestURLBody != null) {
			mComposeWindow.SetBody(requestURLBody);
		}
		
		if(ipc != null) {
			// Keep the IPC open so the compose window can return to the caller
			ResetCallerSafetyCheck();
			// Auto-complete is turned off so the IPC exchange stays open until the compose window
			// finishes with it.
			ipc.setAutoComplete(false);
			mComposeWindow.SetCallingIPC(ipc);
		}
		
		bringToForeground();
	}
	
	// Miscellaneous actions
	
    private final void MarkMessageReadUnread(MailBody mail)
    {
        if(mail.IsUnread()) {
            mBrowseWindow.MarkRead(mail, false);
        } else {
            mBrowseWindow.MarkUnread(mail, false);
        }
        StateChanged(mail);
        updatePreviewScreen();
    }

    /**
     * The draft gets a temp index before it is filed, so the local copy is addressable before the
     * server replies to transaction 23. Clearing read afterwards sends a separate flags update.
     */
    public final void SaveAsDraft(DraftRec draft)
    {
        MailTransaction transaction = new MailTransaction();
        MailBody mail = draft.mMailBody;
        Attachment attachments[] = draft.mAttachments;
        
        // Add the message to the temporary list
        AddToTempList(mail);
        AddMail("Drafts", mail, true);
        mBrowseWindow.show();
        
        // Flatten the data stored and save the object
        mail.FlattenForSend(attachments);
        DataManager.TouchMail(mail);
        
        // Upload the saved message
        transaction.mCommand = 23;
        transaction.mArgument = mail;
        Service.send(transaction);
        
        if (draft.mMarkUnread) {
            mail.ClearRead();
            StateChanged(mail);
        }
    }

    
	// Mail operation -- read window
	
    private final void ReadMessage(MailBody mail)
    {
        // Touch the last access time
        mail.TouchLastAccess(); 
        
        // Compose (edit) mode for draft messages
        if("Drafts".equals(mail.mFolder.getTitle())) {
            // Draft not fully fetched yet; wait for it
            if(!mail.FullyRead()) {
                ReadQueueWindow d = (ReadQueueWindow) GetInstance().getDialog(167, null);				
                d.init(sFetchQueue, mail);
                d.SetReadAction();
                d.show();
            } else {
                // Standard compose
                ComposeWindow w = NewComposeWindow(mail, true, false);
                w.SwitchToBody();
                w.SetInsertionPoint(mail.GetInsertionPoint());
                w.show();
            }
        } else {
            ReadWindow wnd = new ReadWindow(mail);
            
            wnd.show();
            
            updatePreviewScreen();
        }
    }

    
	// Mail operation -- compose
	
    private final ComposeWindow ComposeMessage(String address)
    {
        String addresses[] = null;
        if (address != null) {
            addresses = new String[1];
            addresses[0] = address;
        }
        
        return ComposeMessage(addresses, null, null);
    }

	/**
	 * The read window is remembered so closing the compose returns to it instead of the browse
	 * window.
	 */
	private final ComposeWindow ComposeMessage(ReadWindow wnd)
	{
		ComposeWindow window = ComposeMessage(null, null, null);
		
		window.SetReturnWindow(wnd);
		
		return window;
	}
	
	/**
	 * With no addressees at all, the cursor starts in the first address field. Otherwise it skips
	 * to the subject.
	 */
	private final ComposeWindow ComposeMessage(String mTo[], String mCC[], String mBCC[])
	{
        // Create a new compose window
        ComposeWindow window = NewComposeWindow(null, false, false);
        window.SetAddressees(mTo, mCC, mBCC);
		
		// Select To list
		if (mTo == null && mCC == null && mBCC == null) {
			window.SwitchToFirstAddress();
		} else {
			window.SwitchToSubject();
		}
		
		window.show();
		
		return window;
	}
	
	// Mail operation -- move to a different folder, as acknowledged by the server
	private final void NetMoveMail(MoveMessagesRec mailSpec)
	{
		// Server-acknowledged move. Messages are looked up by their original index in the source
		// folder and re-filed under the server's destination index. Missing messages are skipped.
		UIDPair indices[]   = mailSpec.mIndices;
		String  fromFolder = mailSpec.mFromFolder;
		MailFolder       old        = (MailFolder) mFolders.getFolder(fromFolder);
		MailFolder       neu		  = (MailFolder) mFolders.getFolder(mailSpec.mToFolder);
		
		// Move each piece of mail one at a time
		for(int i=0; i<indices.length; ++i) {
			MailBody mail;
			
			mail = mFolders.FindMail(fromFolder, indices[i].mOriginalID);
			
			if(mail!=null) {
				// Remove from proper list
				mFolders.removeItemFromFolder(old, mail);
				
				// Overwritten on re-add but keep coherent
				mail.SetCurrentFolder(mailSpec.mToFolder);
				mail.SetCurrentIndex(indices[i].mDestinationID);
				
				// Add again to folder
				mFolders.AddItem(mail, mRestoring, true);
				
                // Make sure we mark new folder / index positions
                DataManager.TouchMail(mail);
			}
		}
		
		// Redraw the contents of the folder
		mFolders.invalidate();
	}
	
	// Trash (but don't destroy) mail
	public final boolean MoveToTrash(MailBody doomedMail)
	{
		// Returns false without touching anything when the message is in Sent or Drafts and has
		// not been sent. Callers use the result to decide whether to advance to the next message.
		MoveMessageRec mailSpec = new MoveMessageRec();
		String folderName = doomedMail.GetCurrentFolder();
		
		// Unsent messages in Sent or Drafts are not moved; warn instead
		if(    (folderName.equals("Sent") || folderName.equals("Drafts")) 
            && (!doomedMail.Sent())) 
        {
			// Display alert that message isn't sent.
			WarnNotSent();
			
			return false;
		}
		
		// Stop any pending fetch
		sFetchQueue.Dequeue(doomedMail);

		// Move the message to the trash
		mailSpec.mFromFolder = doomedMail.mFolder;
		mailSpec.mToFolder = "Trash";
		mailSpec.mMail = new MailBody[1];
		mailSpec.mMail[0] = doomedMail;
		MoveMail(mailSpec);
		
		Meta.play(1879048283);
		
		return true;
	}
	
	private final void MoveMail(MoveMessageRec mailSpec)
	{
		// One transaction carries every message. Each index pair records the current index and the
		// index the moved copy will use until the server acknowledges.
		MoveMessagesRec multiMoveVal = new MoveMessagesRec(mailSpec.mMail.length);
		int i, limit = mailSpec.mMail.length;
		MailTransaction trans = new MailTransaction();
		
		// Send multi message to net
		trans.mCommand = 5;
		trans.mArgument = (Object) multiMoveVal;
		
		// Build request
		multiMoveVal.mToFolder = mailSpec.mToFolder;
		multiMoveVal.mFromFolder = mailSpec.mFromFolder.getTitle();
		
		// Move each piece of mail one at a time
		for(i=0; i<limit; ++i) {
			MailFolder old;
			int newIndex;
			
			// Slot index into correct entry
			multiMoveVal.mIndices[i].mOriginalID = mailSpec.mMail[i].GetCurrentIndex();
			
			// Keep an existing temp index, otherwise allocate a new one
			if (mailSpec.mMail[i].GetCurrentIndex() < 0) {
				// A negative index is already a temp index and is reused. Zero or positive indices
				// get a fresh temp index, so the later ack (AckMovedMail) can find the message in
				// sTempList.
				newIndex = mailSpec.mMail[i].GetCurrentIndex();
			} else {
				newIndex = NextTempIndex();
			}
			
			// AckMovedMail matches on this temp ID plus the destination folder.
			multiMoveVal.mIndices[i].mDestinationID = newIndex;
			
			// Save original list
			old = mailSpec.mMail[i].mFolder;
			
			// Remove from proper list
			mFolders.removeItemFromFolder(old, mailSpec.mMail[i]);
			
			// Overwritten on re-add but keep coherent
			mailSpec.mMail[i].SetCurrentFolder(multiMoveVal.mToFolder);
			mailSpec.mMail[i].SetCurrentIndex(newIndex);
			
			// Add again to appropriate folder
			mFolders.AddItem(mailSpec.mMail[i], mRestoring, true);
			
            // Make sure we mark new folder / index positions
            DataManager.TouchMail(mailSpec.mMail[i]);
            
			// If this mail got filed to the drafts folder or sent,
			// it shouldn't get double-sent
			if (multiMoveVal.mToFolder.equalsIgnoreCase("Drafts") || 
                multiMoveVal.mToFolder.equalsIgnoreCase("Sent")) {
				mailSpec.mMail[i].SetFlag(1024, true);
				mailSpec.mMail[i].SetFlag(4194304,true);
			}
			
			if(mailSpec.mMail[i].IsUnread()) {
				// One less item is outstanding
				SetPendingIconState(false);
			}
			
			// Refresh local copy of temp list
			AddToTempList(mailSpec.mMail[i], newIndex);
		}
		
		// Send request to server
		Service.send(trans);
		
		// Reload preview window
		mFolders.invalidate();
		updatePreviewScreen();
	}
	
	// Remove mail entirely
	
    private final void DeleteMessage(MailBody doomedMail)
    {
        // The server is asked first, then the local copy is removed. There is no ack wait; the
        // later command-4 ack finds nothing left to remove.
        MailTransaction trans = new MailTransaction();
        DeleteMessagesRec mailSpec;
		
        mailSpec = new DeleteMessagesRec(1);
		
        if(doomedMail.IsUnread()) {
            // One less item is outstanding
            SetPendingIconState(false);
        }
		
        // Build proper transaction
        trans.mCommand = 4;
        trans.mArgument = (Object) mailSpec;

        // Folder and index are read before removeItemFromFolder, which may change the message's
        // folder state.
        mailSpec.mFolder = doomedMail.GetCurrentFolder();
        mailSpec.mIndices[0] = doomedMail.GetCurrentIndex();

        // Send doomed message to server
        Service.send(trans);

        // Remove it from references and the folder
        mFolders.removeItemFromFolder(doomedMail.mFolder, doomedMail);
        DataManager.Remove(doomedMail);

        // Repaint the list
        mBrowseWindow.invalidate();
    }
    


    /**
     * Local removal does not wait for the server's command-3 ack. The pending icon is cleared
     * unconditionally.
     */
    private final void EmptyTrash()
    {
        // Trash all messages
		MailTransaction trans = new MailTransaction();
		FolderRec mailSpec = new FolderRec();
		
		// Build proper transaction
		trans.mCommand = 3;
		
		mailSpec.mFolder = "Trash";
		trans.mArgument = (Object) mailSpec;
		
		// Send empty request to server
		Service.send(trans);
		
		// Remove local copies
		mFolders.removeAllFolderItems("Trash");
		
		// Paint List
		mBrowseWindow.invalidate();
		
		// Sound effect
		Meta.play(1879048284);
		
		// It's now empty
		SetPendingIconState(false);
	}
	
	// Reply to / reply all / reply to sender
	private final void Reply(MailBody originalMail, int replyType)
	{
		// When the body is not fully fetched, the ReadQueueWindow waits for it and is told which
		// reply type to run. Otherwise the compose window is built at once.
		String originalContent;
		
		// Build string from all contents of body
		originalContent = originalMail.GetBody();
		
		// The length is taken before any fetch check and is used to size the quoted reply buffer.
		int bytes = originalContent.length();
		
		originalMail.TouchLastAccess();
		
		// Wait for body part fetch to complete
		if(!originalMail.FullyRead()) {
			ReadQueueWindow d = (ReadQueueWindow) GetInstance().getDialog(167, null);
			d.init(sFetchQueue, originalMail);
			if (replyType == 6) {
				d.SetReplyAllAction();
			} else if (replyType == 57) {
                d.SetReplyToSenderAction();
			} else {
				d.SetReplyAction();
			}
			d.show();
			return;
		}
		
		// Mark as read if unread
		if(originalMail.IsUnread()) {
			originalMail.SetRead();
			StateChanged(originalMail);
			// One less item is outstanding
			SetPendingIconState(false);
		}
		
		ComposeWindow window = NewComposeWindow(null, false, false);
		
		if (replyType == 6) {
			window.setTitle(getString(10));
		} else if (replyType == 57) {
            window.setTitle(getString(125));
		} else {
			window.setTitle(getString(131));
		}
		
		window.SetReplyOriginal(originalMail, false, false);
		
		// Finish building boilerplate
		window.SetSubject(EmailUtils.MakeReplySubject(originalMail.GetSubject()));
        
		int numRecips;
		Recipient recipient[];
        if (replyType == 57) {
            numRecips = originalMail.NumFromAddresses();
            recipient = new Recipient[numRecips];
            for(int i=0; i<numRecips; ++i) {
                recipient[i] = new Recipient();
                recipient[i].SetName(originalMail.GetFromName(i));
                recipient[i].SetAddress(originalMail.GetFromAddress(i));
            }
        } else {
            numRecips = originalMail.NumReplyToAddresses();
            // With no Reply-To addresses, the reply goes to the From addresses. Reply-to-sender
            // always uses From.
            if(numRecips == 0) {
                numRecips = originalMail.NumFromAddresses();
                recipient = new Recipient[numRecips];
                for(int i=0; i<numRecips; ++i) {
                    recipient[i] = new Recipient();
                    recipient[i].SetName(originalMail.GetFromName(i));
                    recipient[i].SetAddress(originalMail.GetFromAddress(i));
                }
            } else {
                recipient = new Recipient[numRecips];
                for(int i=0; i<numRecips; ++i) {
                    recipient[i] = new Recipient();
                    recipient[i].SetName(originalMail.GetReplyToName(i));
                    recipient[i].SetAddress(originalMail.GetReplyToAddress(i));
                }
            }
        }
        
		window.SetAddressees(recipient, null, null);
		
		// If we're a reply-all, then enter all addresses
        if(replyType == 6) {
            int limit, i;
            String addr;
            
            // One Recipient is reused for every To and CC entry. Addresses matching the owner are
            // left out of reply-all.
            Recipient entry = new Recipient();
			
            limit = originalMail.NumToAddresses();
            for(i=0; i<limit; ++i) {
                entry.SetName(originalMail.GetToName(i));
                entry.SetAddress(originalMail.GetToAddress(i));
                addr = entry.GetAddress();
                if(!EmailUtils.IsOwnerAddress(addr)) {
                    window.AddToAddress(entry);
                }
            }
            limit = originalMail.NumCCAddresses();
            for(i=0; i<limit; ++i) {
                entry.SetName(originalMail.GetCCName(i));
                entry.SetAddress(originalMail.GetCCAddress(i));
                addr = entry.GetAddress();
                if(!EmailUtils.IsOwnerAddress(addr)) {
                    window.AddCCAddress(entry);
                }
            }
        }
		
		if(MailPrefs.GetGeneralMailInfo().GetQuoteReplies()) {
			StringBuffer buffer;
			
			// Room for the body plus about 10% for the '>' prefixes, plus 80 for the attribution.
			// A 1000-character body starts at 1180.
			buffer = new StringBuffer(bytes + bytes / 10 + 80);
			
			int i, limit;
			
			buffer.append('\r');
			
			// Date
            Date date = new Date();
            date.setUnixTimeGMT(originalMail.GetDate());
            String dateString = DateFormat.fromRsrc(134, date);
			
			// Attribution line
			if(originalMail.NumFromAddresses() > 0) {
				buffer.append(StringFormat.fromRsrc(133, dateString,
                                                    originalMail.GetFrom()));
			} else {
				buffer.append(StringFormat.fromRsrc(132, dateString));
			}
			buffer.append('\r');
			
			// Quote each line of the original
			if(bytes>0) {
				int start;
				
				// start marks the next unquoted character and limit the search position. Each line,
				// ended by '\r', '\n' or "\r\n", gets a leading '>'. For example, "a\nb" becomes ">a\n>b".
				start = i = limit = 0;
				while(i >= 0) {
					i = originalContent.indexOf('\r', limit);
					int n = originalContent.indexOf('\n', limit);
					if(n >= 0 && (i < 0 || n <= i + 1))
						i = n;
					if(i >= 0) {
						buffer.append('>');
						buffer.append(originalContent.substring(start, i+1));
						start = i+1;
						limit = start;
					}
				}
				
				// A body ending in a line end leaves start == bytes, so no empty quoted line is added.
				if(start < bytes) {
					buffer.append('>');
					buffer.append(originalContent.substring(start, bytes));
				}
			}
            
			//We have to set a new String here. If we set the buffer its contents could change
			//after setting.  We could avoid the new String creation by keeping the stringbuffer
			//around, but we would have a potentially large buffer hanging around that would
			//defeat the purpose of clipping out an excessively large body in the first place
			String reply = buffer.toString();
			buffer = null;
			window.SetBody(reply);
		} 
		
		window.ResetCursors();
		window.SwitchToBody();
		window.show();
	}
	
	// Edit and resend a message
	private final void Resend(MailBody originalMail)
	{
		originalMail.TouchLastAccess();
		
		// Wait for body part fetch to complete
		if(!originalMail.FullyRead()) {
			ReadQueueWindow d = (ReadQueueWindow) GetInstance().getDialog(167, null);
			d.init(sFetchQueue, originalMail);
			d.SetResendAction();
			d.show();
			return;
		}
		
		ComposeWindow window = NewComposeWindow(originalMail, false, true);
		window.SwitchToBody();
		window.setTitle(getString(31));
		window.show();
	}
	
	// Forward
	private final void Forward(MailBody originalMail, boolean clientHeaders)
	{
		// Like Reply, an incomplete body defers the forward to the ReadQueueWindow. The forward is
		// built only from fully read mail.
		originalMail.TouchLastAccess();
		
		// Wait for body part fetch to complete
		if(!originalMail.FullyRead()) {
			ReadQueueWindow d = (ReadQueueWindow) GetInstance().getDialog(167, null);
			d.init(sFetchQueue, originalMail);
			d.SetForwardAction();
			d.show();
			return;
		}
		
		// Mark as read if unread
		if(originalMail.IsUnread()) {
			originalMail.SetRead();
			StateChanged(originalMail);
			// One less item is outstanding
			SetPendingIconState(false);
		}
		
		ComposeWindow window = NewComposeWindow(null, false, false);
		window.setTitle(GetInstance().getString(135));
		window.SetForwardOriginal(originalMail, false, false);
		
		// Finish building boilerplate
		window.SetSubject(EmailUtils.MakeForwardSubject(originalMail.GetSubject()));
        
		{
			String   contents;
			StringBuffer buffer;
			
			buffer = new StringBuffer(320);
			
			buffer.append(getString(136) + "\r");
			if(clientHeaders && originalMail.HasHeaders()) {
				// Use the original headers
				buffer.append(originalMail.GetHeader() + "\r");
			} else {
				// Build headers from the parsed fields
				if(originalMail.NumFromAddresses() > 0) {
					buffer.append(getString(107) + ": ");
					Recipient list[] = originalMail.GetFromList();
					buffer.append(EmailUtils.MakeRecipientString(list) + "\r");
				}
				
				if(originalMail.NumToAddresses() > 0) {
					buffer.append(getString(108) + ": ");
					Recipient list[] = originalMail.GetToList();
					buffer.append(EmailUtils.MakeRecipientString(list) + "\r");
				}
				
				if(originalMail.NumCCAddresses() > 0) {
					buffer.append(getString(109) + ": ");
					Recipient list[] = originalMail.GetCCList();
					buffer.append(EmailUtils.MakeRecipientString(list) + "\r");
				}
				
				// Add subject if there is one
				if(originalMail.GetSubject().length() > 0) {
					buffer.append(getString(111) + ": ");
					buffer.append(originalMail.GetSubject() + "\r");
				}
				
				String dateHeader = originalMail.GetDateHeader();
				if (dateHeader != null && dateHeader.length() > 0) {
					buffer.append(getString(106) + ": " + dateHeader + "\r");
				}
			}
			buffer.append('\r');
			buffer.append(originalMail.GetBody());
            
			// Make into string
			contents = buffer.toString();
			buffer = null;
			
			window.SetBody(contents);
			
			window.InsertExtraForwardTextParts();
		}
		
		window.ResetCursors();
		window.show();
	}
	
	// General outgoing mail sending
	
	private final void Send(ComposeWindow source)
	{
		// Refuse to send an empty message
		if (source.ValidMessage() == false) {
			// Sending has two stages. Validation happens here. The actual send runs in
			// FinishSending when the notice auto-dismisses and posts event 67 with the source
			// window.
			GetInstance().getAlert(263, null).show();
			return;
		}
		
		int errorCode[] = new int[1];
		String invalidAddress = source.FindInvalidAddress(errorCode);
		if (invalidAddress != null) {
			String alert;
			// Error bits are tested in the order 1, 2, 4, 8. Only the first set bit chooses the
			// reason text. A code with none of them set uses string 145.
			if ((errorCode[0] & 1) != 0) {
				alert = StringFormat.fromRsrc(140, invalidAddress, getString(141));
			} else if ((errorCode[0] & 2) != 0) {
				alert = StringFormat.fromRsrc(140, invalidAddress, getString(142));
			} else if ((errorCode[0] & 4) != 0) {
				alert = StringFormat.fromRsrc(140, invalidAddress, getString(143));
			} else if ((errorCode[0] & 8) != 0) {
				alert = StringFormat.fromRsrc(140, invalidAddress, getString(144));
			} else {
				alert = StringFormat.fromRsrc(140, invalidAddress, getString(145));
			}
			new AlertWindow(alert).show();
			return;
		}

        AlertWindow notice;
        notice = GetInstance().getAlert(290, null);
        // A 1000 delay before event 67 fires. The compose window is not hidden until FinishSending
        // runs.
        notice.setAutoDismiss(1000, new Event(this, 67, 0, 0, source));
        notice.show();
	}
	
	private final void FinishSending(ComposeWindow source)
	{
		// Make sending transaction
		MailTransaction trans = new MailTransaction();
		
		// Back out of compose
		source.hide();
		
        // Make mail body out of contents of window
		MailBody mail = new MailBody();
		Attachment[] attachments;
        
		// Allocate new record
		mail.mUID = DataManager.AddMailRecord(mail.mData);
		
        // Build mail headers
        mail.SetProfile(source.GetProfile());
        // Sender addresses come from the profile chosen in the compose window. The profile must be
        // set before this line.
        mail.SetAddressesFromProfile(mail.GetProfile());
        mail.SetAndAssignSubject(source.GetSubject());
        mail.SetToList(source.GetToFields());
        mail.SetCCList(source.GetCCFields());
        mail.SetBCCList(source.GetBCCFields());
        mail.SetDateToNow();
		
        // Copy body parts
		StringBuffer text = new StringBuffer(source.GetBody());
		text.append(source.GetSignature());
		mail.SetBody(text.toString());
		
        // Copy and prune attachments
		attachments = MailBody.PruneAttachments(source.GetAttachments());
		
		mail.SetFullyRead();
		
        // Index 0 is not negative, so AddToTempList below replaces it with a fresh temp index. The
        // message is then tracked until AckNewMail.
        mail.SetCurrentIndex(0);
        mail.SetCurrentFolder("Sent");
        // Build a message ID
        String domain = ServiceInfo.getDefaultMailDomain();
        // A missing or empty default domain falls back to "mail.example", so the message ID always
        // has a domain part.
        if (domain == null || domain.length() == 0) {
            domain = "mail.example";
        }

        text.setLength(0);
        // Format is <date.systemTime.userName@domain>. For example, date 1000, system time 42,
        // user "u" and domain "d" give "<1000.42.u@d>".
        text.append("<").append(mail.GetDate()).append('.').append(Hardware.getSystemTime()).append('.').append(Settings.getUserName()).append('@').append(domain).append('>');
        mail.SetMessageID(text.toString());

        trans.mCommand = 23;
		trans.mArgument = mail;
		
        // Is this a reply? If so, then flag the original as replied
		MailBody pard;
		
		pard = source.GetReplyOriginal();
		if(pard!=null) {
			// Flag original as replied to
			pard.SetReplied();
			// Mark original in new copy
			mail.SetReplyOriginal(pard);
		} else {
			// Is this a forward?
			pard = source.GetForwardOriginal();
			if(pard != null) {
				// Flag original as forwarded
				pard.SetForwarded();
				// Associate the original with the forwarded mail
				mail.SetForwardOriginal(pard);
			}
		}
		
		// Was this message part of a saved draft?  If so, then mark it
		pard = source.DraftOriginal();
		// pard is reassigned here, so after this block it holds only the draft original or null.
		// That value decides the draft delete at the end.
		if(pard!=null) {
			mail.SetForwardOriginal(pard);
		}
        
		// Add the message to a temporary list
		AddToTempList(mail);
		
		// The copy flag must be set before FlattenForSend, which writes the stored form.
		if (MailPrefs.GetSaveCopy()) {
			mail.SetSaveCopy();
		}
		
        // All Sent messages are read
		mail.SetRead();
        
		// Flatten the data stored and save the object
		mail.FlattenForSend(attachments);
		DataManager.TouchMail(mail);
		
		// Add the sent mail to the Sent folder
		AddMail("Sent", mail, true);

		// Update folder
		mFolders.invalidate();
				
		// Mail is sent
		SendAndHandleSIMError(trans, 23);
		
		// Return to a browse window
		if (source.GetReturnWindow() == null) {
			mBrowseWindow.show();
		}
		
		CloseComposeWindow(source);
		// Delete the original draft without confirmation
		if (pard != null) {
			// Data 2 makes event 38 delete the old draft without a sound or confirmation.
			sendEvent(new Event(38, 0, 2, pard));
		} 
	}
	
	/**
	 *  sends a message to the service manager and catches NoServiceExceptions.
	 *  Certain errors, called "priority2" errors, are also displayed depending
	 *  on the command passed.
	 *
	 *  return false if a NoServiceException was caught, true otherwise
	 */
	static boolean SendAndHandleSIMError(Storable message, int command)
	{
		// Returns false only when a NoServiceException is caught. An IOException is ignored and
		// still returns true. Which codes raise an alert depends on the command: the first group
		// always alerts, the second only for commands 2, 23 and 19, the third only for 19.
		boolean sent = true;
		try {
			Service.send_ThrowError(message);
		} catch (NoServiceException e) {
			int code = e.getResult();
			switch (code) {
			case 1:
			case 6:
			case 15:
			case 19:
				NoServiceErrorHandler.AlertHandleError(code, 
						sMe.getString(26), true);
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
			case 8:
			case 14:
			case 16:
			case 17:
				switch (command) {
				case 2:
				case 23:
					NoServiceErrorHandler.priority2AlertHandleError(code);
					break;
				case 19:
					NoServiceErrorHandler.AlertHandleError(code, 
							sMe.getString(26), true);
					break;
				}
				break;
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 18:
				if (command == 19) { 
					NoServiceErrorHandler.priority2AlertHandleError(code);
				}
				break;
			}
			// Reached for every NoServiceException code, including ones that raised no alert.
			sent = false;
		} catch (IOException e) {
			// Ignored
		}
		return sent;
	}
	
	// Preferences
	
	private final void Prefs()
	{
		SettingsWindow.saveAndHideCurrent();
		mPrefsWindow.show();
	}
	
	// Attachment Limits
	
	private final void AttachmentLimits()
	{
		SettingsWindow.saveAndHideCurrent();
		mAttachmentLimits.show();
	}
	
	// Message Management
	
	private final void MessageManagement()
	{
		SettingsWindow.saveAndHideCurrent();
		mMessageManagement.show();
	}
	
	// Accounts
	
	private final void Accounts()
	{
		SettingsWindow.saveAndHideCurrent();
		mAccountsWindow.show();
	}
	
	// Add mail to a folder
	
    private final void AddMail(String folder, MailBody mail, boolean touch)
    {
        // Flag folder for mail
        mail.SetCurrentFolder(folder);
		
        // Add to folder
        mFolders.AddItem(mail, mRestoring, touch);
		
        // Mark mail record as fresh
        DataManager.TouchMail(mail);
    }

	// Restore existing mail from disk into mail manager
	
    public final MailFolder RestoreFolder(String name)
	{
		return (MailFolder) mFolders.createFolder(name);
	}
	
	public final void RestoreMail(MailBody mail)
	{
		mFolders.AddItem(mail, mRestoring, true);
		
		// A positive index means the server's index is known, and unfetched bodies go back on the
		// fetch queue. Zero or negative indices wait in mSyncList for the temp ID list.
		if(mail.GetCurrentIndex()>0) {
			if(!mail.FullyRead()) {
				if(mail.ShouldFetch()) {
					sFetchQueue.EnqueueForFetch(mail);
				}
			}
		} else {
			mSyncList.addElement(mail);
		}
	}
	
	// Preview screen rendering
	
    public final void renderSplashScreen(View owner, Pen pen)
    {
        mBrowseWindow.RenderSplashScreen(owner, pen, mRestoring);
    }
    
	// Mail operation -- Read state changed
	
	protected final void StateChanged(MailBody mail)
	{
		MailTransaction transaction = new MailTransaction();
		MailFlagsRec message = new MailFlagsRec();

		// Build proper transaction
		transaction.mCommand = 7;
		
		message.mMail = new MailSpec();
		message.mMail.mFolder = mail.GetCurrentFolder();
		message.mMail.mIndex = mail.GetCurrentIndex();
		message.mFlags = mail.GetMaskedFlags();
		transaction.mArgument = (Object) message;

		// Send a message to the server to change the message's flags
		Service.send(transaction);
	}
	
	/**
	 * mail must hold at least one element. The first message supplies the folder and flags for
	 * every ID in the request, with mask 1 limiting the change to that bit.
	 */
	protected final void UnreadStateChanged(MailBody mail[])
	{
		MailTransaction trans = new MailTransaction();
		MailMultiFlagsRec message = new MailMultiFlagsRec();
		int i, limit;
		
		trans.mCommand = 9;
		trans.mArgument = (Object) message;
		
		message.mFolder = mail[0].GetCurrentFolder();
		message.mFlags = mail[0].GetMaskedFlags();
		message.mMask = 1;
		message.mIDs = new int[mail.length];
		for(i=0, limit=mail.length; i<limit; ++i) {
			message.mIDs[i] = mail[i].GetCurrentIndex();
		}
		
		// Send message
		Service.send(trans);
	}
	
    public final void ResortFolderItems()
    {
        mBrowseWindow.ResortFolderItems();
    }

    public final boolean ShouldEnableNextMessageMenuItem()
    {
        return mBrowseWindow.NextSelectedItemIsMessage();
    }
    
    public final boolean ShouldEnablePreviousMessageMenuItem()
    {
        return mBrowseWindow.PreviousSelectedItemIsMessage();
    }

    
	// Retrieve mail quota
	
    private final void GetMailQuota()
    {
        MailTransaction transaction = new MailTransaction();
        
        transaction.mCommand = 8;
        Service.send(transaction);
    }
    
	// Checking for and operating on new mail
	
	// Dispatch new mail request
	public final boolean PopFetch()
	{
		MailTransaction transaction = new MailTransaction();
		
		transaction.mCommand = 19;
		
        return SendAndHandleSIMError(transaction, 19);
	}
	
	// Send a mail list query with an empty folder list
    private final void FirstCheckMail()
    {
        MailTransaction trans = new MailTransaction();
        MailSpec mailSpec[];
		
        trans.mCommand = 21;
        mailSpec = new MailSpec[0];
        trans.mArgument = (Object) mailSpec;
		
		mFirstFolder = null;
        Service.send(trans);
    }

	// Send mail fetch query with list of all folders
	private final void CheckAllMail()
	{
		// Lists every folder in one request. The new-mail lock is taken and set so no per-folder
		// CheckMail is dispatched until NotifyIfNewMail releases it.
		MailTransaction trans = new MailTransaction();
		MailSpec mailSpec[];
		
		trans.mCommand = 21;
		
		// Only one request at a time
		synchronized(mNewMailLock) {
			// Lock order is mNewMailLock, then mFolders. DispatchNewMailRequest takes
			// mNewMailLock, then mNewMailQueue.
			mNewMailLock[0] = 1;
			
			synchronized(mFolders) {
				int index, limit = mFolders.folderCount();
				
				mailSpec = new MailSpec[limit];
				for(index=0; index<limit; ++index) {
					mailSpec[index] = new MailSpec();
					
					mailSpec[index].mFolder = mFolders.getFolder(index).getTitle();
					// Index 0 asks for the whole folder. Otherwise only mail past the highest
					// index held is requested.
					if(mFolders.getFolder(index).size()==0) {
						// If no mail already present, get everything, rather than just everything after mail we have
						mailSpec[index].mIndex = 0;
					} else {
						// Find the highest index
						mailSpec[index].mIndex = ((MailFolder)mFolders.getFolder(index)).GetHighestIndex();
					}
				}
			}
			
			trans.mArgument = (Object) mailSpec;
			
			mFirstFolder = null;
            Service.send(trans);
		}
	}
	
	// Send mail fetch query with client-provided folder name
	private final void CheckMail(String folderName)
	{
		MailTransaction trans = new MailTransaction();
		MailFolder folder;
		MailSpec mailSpec[];
		
		trans.mCommand = 21;
		
		// An unknown folder name is created locally and backed up before it is checked.
		folder = (MailFolder)mFolders.getFolder(folderName);
		if(folder == null) {
			FolderRec folderRec = new FolderRec();
			folderRec.mFolder = folderName;
			folder = (MailFolder)mFolders.CreateFolder(folderRec);
			
			DataManager.TouchFolders();
		} 
		
		mailSpec = new MailSpec[1];
		mailSpec[0] = new MailSpec();
		
		mailSpec[0].mFolder = folder.getTitle();
		if(folder.size()==0) {
			// If no mail already present, get everything, rather than just everything after mail we have
			mailSpec[0].mIndex = 0;
		} else {
			// Find the highest index
			mailSpec[0].mIndex = folder.GetHighestIndex();
		}
		trans.mArgument = (Object) mailSpec;
		
		// Reset the timer
		mNewMailTimer.stop();
		
		// Clear marquee variables
		mFirstFolder = null;
		
        // The timer is stopped just before and started just after the send, so its countdown
        // restarts with each request. When it fires, NotifyIfNewMail releases the lock even if no
        // end-of-listing arrives.
        Service.send(trans);
		
		// Restart the timer
		mNewMailTimer.start();
	}
	
	// Queue up a new list request
	private final void QueueNewMailRequest(NewMailRec newMail)
	{
		// Folder names are appended in order, duplicates included. A dispatch is then tried right
		// away.
		String folder[] = newMail.mFolders;
		synchronized(mNewMailQueue) {
			int i, limit;
			for(i=0, limit=folder.length; i<limit; ++i) {
				mNewMailQueue.addElement(folder[i]);
			}
		}
		
		DispatchNewMailRequest();
	}
	
	// Dispatch a new list request
	private final void DispatchNewMailRequest()
	{
		// Sends at most one CheckMail at a time. It does nothing while sync is awaited, while a
		// request is outstanding, or when the queue is empty.
		if(mWaitForSync) {
			return;
		}
		
		// Only one request at a time
		synchronized(mNewMailLock) {
			if(mNewMailLock[0]==0) {
				synchronized(mNewMailQueue) {
					if(mNewMailQueue.size()>0) {
						// FIFO
						String folderName = (String) mNewMailQueue.elementAt(0);
						mNewMailQueue.removeElementAt(0);
						
						// Send the request
						CheckMail(folderName);
						// Set after CheckMail returns, while still holding mNewMailLock.
						mNewMailLock[0] = 1;
					}
				}
			}
		}
	}
	
	// Called when a listing ends or the new mail timer fires
	private final void NotifyIfNewMail()
	{
		// Runs at end of listing and on the timer. It notifies once per batch of unread headers
		// and always releases the new-mail lock so the next queued folder can be checked.
		if(mNeedMailNotification) {
			RingToneObject nm;
			String text, from, subject;
			
			// Cleared before playing, so a second call before new headers arrive does nothing.
			mNeedMailNotification = false;
			
			// Ring tone first
			nm = MailPrefs.GetNewMailNotification();
			// The ring tone plays even when it is not valid. Only the marquee depends on isValid.
			Meta.play(nm, -1, 2);
			SetPendingIconState(true);
			
			// Signal via marquee
			if (nm.isValid()) {
				// Truncate sender for display
				from = StringUtils.makeDisplayString(mMarqueeFrom, 50, Font.findSystemFont());
				subject = mMarqueeSubject;
				text = new StringBuffer().append(from).append(' ').append(subject).toString();
				mMarquee.setText(text);
				mMarquee.setLoop(1);
				NotificationManager.marqueeAlertNotify(mMarquee);
			}
		}

		// Clear flags
		synchronized(mNewMailLock) {
			// Releasing here is what lets DispatchNewMailRequest below send the next queued
			// folder.
			mNewMailLock[0] = 0;
		}
		
		// Stop the timer
		mNewMailTimer.stop();
		
        // Anything else in queue? If so, then yank it out and fetch away
		DispatchNewMailRequest();
	}
	
	// Add to Contacts
	
    private final void AddToContacts(MailBody body)
    {
        String currentFolder = body.GetCurrentFolder();
        Recipient mailAddress[];
        
        // Mail in Sent or Drafts offers its recipients (To, CC, BCC). Other folders offer the
        // senders.
        if (currentFolder.equalsIgnoreCase("Sent") || currentFolder.equalsIgnoreCase("Drafts")) {
            mailAddress = GatherAddressees(body);
        } else {
            mailAddress = body.GetFromList();
        }
		
        AddToContactsHelper act = AddToContactsHelper.newEmailInterface(mailAddress.length);
        for (int i = 0; i < mailAddress.length; i++) {
            act.setName(i, mailAddress[i].GetName());
            act.setEmail(i, mailAddress[i].GetAddress());
        }
        act.show();
    }
    
    
    private final void AddToContacts(String emailAddress)
	{
		AddToContactsHelper act;
		
		act = AddToContactsHelper.newEmailInterface(1);
		
		//remove mailto for mail links
		if(StringUtils.startsWithIgnoreCase(emailAddress, "mailto:")) {
			// A "mailto:" prefix is stripped, in any case, before the address is offered.
			emailAddress = emailAddress.substring ("mailto:".length());
		}
		
		act.setName(0, "");
		act.setEmail(0, emailAddress);
		act.show();
	}
	
	private final void AddToContacts(AddressField address)
	{
		AddToContactsHelper act;
		act = AddToContactsHelper.newEmailInterface(1);
		
		act.setName(0, address.GetAddress().GetName());
		act.setEmail(0, address.GetAddress().GetAddress());
		act.show();
	}
	
	private final Recipient[] GatherAddressees(MailBody mail)
	{
		int iterator = 0;
		Recipient addresses[];

		// Make array of addressees
		int numTo, numCC, numBCC;
		numTo = mail.NumToAddresses();
		numCC = mail.NumCCAddresses();
		numBCC = mail.NumBCCAddresses();
	
		// The array holds To, then CC, then BCC. Its length is the sum of the three counts, and it
		// is empty when all are zero.
		addresses = new Recipient[numTo + numCC + numBCC];
		
		for (int i = 0; i < numTo; i++) {
			addresses[iterator] = new Recipient();
			addresses[iterator].SetName(mail.GetToName(i));
			addresses[iterator].SetAddress(mail.GetToAddress(i));
			iterator++;
		}
		
		for (int i = 0; i < numCC; i++) {
			addresses[iterator] = new Recipient();
			addresses[iterator].SetName(mail.GetCCName(i));
			addresses[iterator].SetAddress(mail.GetCCAddress(i));
			iterator++;
		}
		
		for (int i = 0; i < numBCC; i++) {
			addresses[iterator] = new Recipient();
			addresses[iterator].SetName(mail.GetBCCName(i));
			addresses[iterator].SetAddress(mail.GetBCCAddress(i));
			iterator++;
		}
		
		return addresses;
	}
	
	// Maintain pointers to edit windows
	
	final ComposeWindow NewComposeWindow(MailBody mail, boolean choose, boolean resend)
	{
        // Only one compose window is tracked. An open one is saved as a draft and closed before
        // the new one becomes current.
        ComposeWindow window;
        
        window = new ComposeWindow(mail, choose, resend);
        
		// Save the previous compose window as a draft and close it
		if(mComposeWindow!=null) {
			ComposeWindow compose = (ComposeWindow) mComposeWindow;
			compose.BuildDraftAndClose(true);
		}
		mComposeWindow = window;
		
		return window;
	}
	
	/**
	 * Only clears the field when it is the current window. The return window is shown in either
	 * case.
	 */
	final void CloseComposeWindow(ComposeWindow window)
	{
		if(window==mComposeWindow) {
			mComposeWindow = null;
		}
		if(window.GetReturnWindow() != null) {
			window.GetReturnWindow().show();
		}
	}
	
	// Various warnings
	
    final void WarnEmptyTrash()
    {
        // Get trash folder
		Folder trash = mFolders.getFolder("Trash");
		AlertWindow alert = GetInstance().getAlert(264, this);
		int unread = trash.size();
		// Singular and plural strings
		int stringID = (unread==1)? 273 : 272;
       	String message = StringFormat.fromRsrc(stringID, String.valueOf(unread));
		alert.setMessageFormatText(message);
        alert.setEventForControlWithID(1, new Event(9, 0, 1, null));
        alert.show();
    }

    final void WarnDeleteMessage(MailBody mail)
    {
        AlertWindow alert = GetInstance().getAlert(265, this);
        alert.setEventForControlWithID(1, new Event(38, 0, 1, mail));
        alert.show();
    }
    
    final void WarnNotSent()
    {
        GetInstance().getAlert(266, null).show();
    }

    final void WarnFetchFailed()
    {
        GetInstance().getAlert(267, null).show();
    }

	
	// Reference handling
	
	final void AddToTempList(MailBody mail)
	{
		// A negative index is already a temp index and is already listed, so the message is left
		// unchanged.
		if(mail.GetCurrentIndex()<0) {
			return;
		}
		
		mail.SetCurrentIndex(NextTempIndex());
		
		// Insert temp record into list
		sTempList.addElement(mail);
	}
	
	/**
	 * Overwrites the index even when the message is already listed. The identity check keeps a
	 * message from appearing twice.
	 */
	public final void AddToTempList(MailBody mail, int index)
	{
		// Change server ID
		mail.SetCurrentIndex(index);
		
		// Insert record into list unless already there
		synchronized(sTempList) {
			int i, limit;
			
			for(i=0,limit=sTempList.size(); i<limit; ++i) {
				if(mail == (MailBody) sTempList.elementAt(i)) {
					return;
				}
			}
		}
		sTempList.addElement(mail);
	}
	
	// Temporary indices are always negative
	private final int
	NextTempIndex()
	{
		// Clock values and a counter are summed. If the sum overflows to Integer.MIN_VALUE,
		// Math.abs leaves it unchanged and the negation stays negative. A zero sum would give
		// zero.
		mDate.setToday();
		
		return -Math.abs(mDate.getUnixTimeGMT() + Hardware.getAbsoluteTime() +
                         Hardware.getSystemTime() + Hardware.getBootCount() +
                         mTempIDOffset++);
	}
	
	// Ack with mail
	
	final void AckNewMail(SentMessageResponse ack)
	{
		// Matches the send ack to the temp entry whose current index equals mRefID. The temp ID is
		// retired once it is handled. Unknown references are only logged.
		MailBody mail = null;
		String   subject = "";
		int i, limit;
		
		// Find the sent message
		synchronized(sTempList) {
			for(i=0,limit=sTempList.size();i<limit;++i) {
				// Retrieve an object from list
				mail = (MailBody) sTempList.elementAt(i);
				
				// Is this the one?
				if(mail.GetCurrentIndex()==ack.mRefID) {
                    // Removing the entry and breaking at once leaves i below limit. The subject
                    // lookup further down relies on that.
                    sTempList.removeElementAt(i);
                    break;
                }
                
				// Mark as not found
				mail = null;
			}
		}
		if(mail != null) {
			// Mark as sent
			mail.SetSent();
			
			// Flags non-zero with no error means the server stored a copy. Flags zero with no
			// error means no copy was kept and the local record is dropped.
			if (ack.mFlags != 0 && ack.mError == 0){
				// Destination index 0 means there is no server copy to track, so the local one is
				// removed.
				if(ack.mDestination.mIndex==0) {
					// Server did not keep it; drop the local copy
					mFolders.removeItemFromFolder(mail.mFolder, mail);
					
					DataManager.Remove(mail);
				} else if(ack.mDestination.mFolder.equalsIgnoreCase(mail.GetCurrentFolder())) {
					// Fill in new index and update last generation index
					mail.SetCurrentIndex(ack.mDestination.mIndex);
					mail.SetLastIndex(ack.mDestination.mIndex);
					mail.SetLastFolder(ack.mDestination.mFolder);
					mail.SetSize (ack.mSize);
					((MailFolder)mail.mFolder).CalcSize ();
					
					// Make sure node gets sync'd correctly
					DataManager.TouchMail(mail);
				} else {
					// Must actually move it to the destination folder
					mFolders.removeItemFromFolder(mail.mFolder, mail);
					
					// Fill in new index and update last generation index
					mail.SetCurrentIndex(ack.mDestination.mIndex);
					mail.SetLastIndex(ack.mDestination.mIndex);
					mail.SetLastFolder(ack.mDestination.mFolder);
					mail.SetSize (ack.mSize);
					((MailFolder)mail.mFolder).CalcSize ();
					
					AddMail(ack.mDestination.mFolder, mail, true);
					
                    // Make sure node gets sync'd correctly
                    DataManager.TouchMail(mail);
				}
			} else if (ack.mError == 0) {
				// No copy kept; remove local record
				mFolders.removeItemFromFolder(mail.mFolder, mail);
				
				DataManager.Remove(mail);
			} else {
				mail.SetSendError();
				DataManager.TouchMail(mail);
			}
			
			if(ack.mError != 0) {
				// Set error state
				mail.SetSendError();
				
				if(i != limit) {
					subject = mail.GetSubject();
				}
				
				switch(ack.mError) {
				// No room when storing message
				case 2:
				{
                    int alertID, resID;
					// Offer to empty the trash if it has anything in it
					if (mFolders.getFolder("Trash").size() > 0)  {
						// The empty-trash offer (alert 189) survives only when trash is not empty
						// and usage is at 100% or more. Every other case falls back to alert 180.
						alertID = 189;
					} else {
						alertID = 180;
					}
					// Drafts and sent mail use different texts, 179/119 versus 178/118, each split
					// by whether usage has reached 100%.
					if (mail.IsDraft() == true) {
						if(EmailUtils.GetUsagePercentage() >= 100) {
							resID = 179;
						} else {
							resID = 119;
							alertID = 180;
						}
					} else {
						if(EmailUtils.GetUsagePercentage() >= 100) {
							resID = 178;
						} else {
							resID = 118;
							alertID = 180;
						}
					}
                    
                    AlertWindow theAlert = GetInstance().getAlert(alertID, this);
                    if (alertID == 189) {
                        theAlert.setEventForControlWithID(1, new Event(9, 0, 1, null));
                    }
					String message = StringFormat.fromRsrc(resID, subject);
                    // Message includes actual subject line
                    theAlert.setTitleFormatText(GetInstance().getString(117));
                    theAlert.setMessageFormatText(message);
                    theAlert.show();
				}
                    break;
                    
				case 3:
				{
					AlertWindow alert = GetInstance().getAlert(270,null);
					alert.setMessageFormatText(subject);
					alert.show();
				}
					break;
					
                case 4:
                {
                    AlertWindow alert = GetInstance().getAlert(271,null);
					alert.setMessageFormatText(subject);
					alert.show();
                }
                    break;
                    
				default:
                {
                    String errorDetails = ack.mErrorString;
                    AlertWindow alert;
                    
                    // Offer details when the server sent any
                    if (errorDetails != null) {
                        // The details button posts event 42 with the server's error string.
                        // Without a string, a plain alert is shown.
                        alert = GetInstance().getAlert(268, this);
                        alert.setEventForControlWithID(1, new Event(42, 0, 1, ack.mErrorString));
                        alert.setMessageFormatText(subject);
                    } else {
                        alert = GetInstance().getAlert(269, this);
                    }
                    
                    alert.show();
                }
					break;
				}
			}
			
			mFolders.invalidate();
			
			// Free usage of temp ID
			MailTransaction.RetireTempID(ack.mRefID);
		} else {
			EmailUtils.Println(0, "Email: Sent reference not found - "+ack.mRefID);
		}
	}
	
	/**
	 * Each pair is matched to a temp entry by temp ID and destination folder. The message then
	 * takes the server's index as both current and last index. Pairs with no match are logged and
	 * skipped.
	 */
	final void AckMovedMail(MoveMessagesRec mailSpec)
	{
		UIDPair indices[] = mailSpec.mIndices;
		MailBody candidate;
		int i, j, k, limit;
		
		for(i=0, j=indices.length;i<j;++i) {
			MailBody mail = null;

			// Find the moved message
			synchronized(sTempList) {
				limit = sTempList.size();
				for(k=0;k<limit;++k) {
					candidate = (MailBody)sTempList.elementAt(k);
					if(candidate.GetCurrentIndex() == indices[i].mOriginalID) {
						// The folder is checked as well because the same temp ID could in
						// principle sit in two folders.
						if(candidate.GetCurrentFolder().equalsIgnoreCase(mailSpec.mToFolder)) {
							mail = candidate;
							break;
						}
					}
				}
			}
			// k reaches limit only when the search ran out without a match.
			if(k==limit) {
				EmailUtils.Println(0, "Email: Unsolicited move ack "+mailSpec.mFromFolder+" to "+mailSpec.mToFolder+", temp id "+indices[i].mOriginalID+" real id "+indices[i].mDestinationID);
				continue;
			}
			sTempList.removeElementAt(k);
			
			mail.SetCurrentIndex(indices[i].mDestinationID);
			mail.SetLastIndex(indices[i].mDestinationID);
			mail.SetLastFolder(mail.GetCurrentFolder());
			
			DataManager.TouchMail(mail);
			
			// Free usage of temp ID
			MailTransaction.RetireTempID(indices[i].mOriginalID);
		}
	}
	
	// Helper methods
	
	public static final Email GetInstance()
	{
		return sMe;
	}
	
	// Get subwindows
	
	public final MailFolderView GetFolderView()
	{
		return mFolders;
	}
	public final AccountsWindow GetAccountsWindow()
	{
		return mAccountsWindow;
	}
	public final PrefsWindow GetPrefsWindow()
	{
		return mPrefsWindow;
	}
	public final PrefsWindow GetAttachmentLimits()
	{
		return mAttachmentLimits;
	}
	public final PrefsWindow GetMessageManagement()
	{
		return mMessageManagement;
	}
	
	public final MailWorker GetMailWorker()
	{
		return sFetchQueue;
	}
	
	/**
	 * Flags for a message no longer held locally are ignored.
	 */
	private final void UpdateFlags(MailFlagsRec contents)
	{
		MailBody mail;
		
		mail = mFolders.FindMail(contents.mMail);
		
		if(mail == null) {
			return;
		}
		
		mail.UpdateFlags(contents.mFlags);
	}
	
	// Quota check handling
	
	private final void UpdateQuota(QuotaRec quota)
	{
        int limit = quota.mMaxStorage;
        
		// Zero or negative limits are ignored. The system setting is written only when the value
		// changes.
		if(limit > 0) {
			if(limit != mUserQuota) {
				Settings.setMailQuota(limit);
				mUserQuota = limit;
			}
		}
	}
	
	private final void EmptyFolder(FolderRec rec)
	{
		mFolders.removeAllFolderItems(rec.mFolder);
	}
	
	/**
	 * An unknown folder is logged and skipped. Indices not found are skipped. For found messages
	 * the fetch is stopped and dequeued before the record is removed, so the worker does not write
	 * to a deleted record.
	 */
	private final void DeleteMessages(DeleteMessagesRec mailSpec)
	{
		String folderName = mailSpec.mFolder;
		MailBody mail;
		MailFolder folder;
		int i;
		
		folder = (MailFolder)mFolders.getFolder(folderName);
		if (folder == null) {
			EmailUtils.Println(1, "DeleteMessages - could not find folder '"+folderName+'\'');
			return;
		}
		
		synchronized(folder) {
			for(i=0;i<mailSpec.mIndices.length;++i) {
				mail = mFolders.FindMail(folderName, mailSpec.mIndices[i]);
				
				if(mail != null) {
					// Stop fetching
					sFetchQueue.Retire(mail, 56);
					
					// Remove from fetch queue
					sFetchQueue.Dequeue(mail);
					
					// Actually remove from list of items
					mFolders.removeItemFromFolder(folder, mail);
					
					// Remove local record
					DataManager.Remove(mail);
				}
			}
		}
	}

	// Warn when storage usage crosses 80%, 90% or 100%
	private final void CheckQuotaLevels()
	{
		// Warns only when usage crosses 80, 90 or 100 upward since the last check. mUsage holds
		// the level last seen. For example, going from 85 to 92 warns, and going from 92 to 95
		// does not.
		String message, title;
		int    warning, usagePrune, usage;
		
		// Range check on auto-purge value first
		warning = 0;
		if (MailPrefs.GetAutoPurge() == true) {
			warning = MailPrefs.GetAutoPurgeDays();
			// Auto-purge on with 0 days disables these warnings entirely.
			if(warning == 0) {
				return;
			}
		}
		
		title = getString(48);
		
		// Check if auto purge in use, and just use usage value otherwise
		if(warning == 0) {
			// Without auto-purge, a single usage figure drives both the threshold and the message.
			usagePrune = usage = EmailUtils.GetUsagePercentage();
		} else {
			usagePrune = EmailUtils.GetUsagePercentage(warning);
			usage = EmailUtils.GetUsagePercentage();
		}
		
		// If the usage is <80% we really don't care
		if (usagePrune < 80) {
			// Dropping below 80 resets the memory, so a later rise past 80 warns again.
			mUsage = usagePrune;
			return;
		}
		
		// Measure growth out
		if(mUsage < 100 && usagePrune >= 100) {
			// Crossed boundary
			title = getString(51);
			// Crossing 100 takes priority over the 80 and 90 thresholds even when several were
			// crossed at once.
			if(warning == 0) {
				message = getString(52);
			} else {
				message = StringFormat.fromRsrc(53, String.valueOf(warning));
			}
		} else if((mUsage < 90  && usagePrune >= 90) || (mUsage <80 && usagePrune >= 80)) {
			if(warning == 0) {
				message = StringFormat.fromRsrc(49, String.valueOf(usage));
			} else {
				message = StringFormat.fromRsrc(50, String.valueOf(usage), String.valueOf(usagePrune), String.valueOf(warning));
			}
		} else {
			// No message to display
			mUsage = usagePrune;
			return;
		}

		// Offer to empty the trash if it has anything in it
		AlertWindow alert;
		// An alert with an empty-trash button (event 9, data 1) is offered only when trash holds
		// something.
		if(mFolders.getFolder("Trash").size() > 0)  {
			alert = GetInstance().getAlert(274, this);
			alert.setEventForControlWithID(1, new Event(9, 0, 1, null));
		} else {
			alert = GetInstance().getAlert(275, this);
		}
		alert.setMessageFormatText(message);
		alert.setTitleFormatText(title);
		alert.show();
		
		// Log level where warning was last emitted
		mUsage = usagePrune;
	}

	
	// Signals in the pending bay
    /**
     * Sets the visibility of the notification alert and iconic
     * bulletin to show that something requires attention and has not
     * been viewed or needs action.
     *
     * @param visible       turns the pending icon on and off
     */
	public final void SetPendingIconState(boolean visible)
	{
		// Repeated calls with the same state are ignored, so NotificationManager only hears about
		// changes.
		if (visible == mPendingIconsVisible) {
			return;
		}
		
		mPendingIconsVisible = visible;
		RingToneObject nm = MailPrefs.GetNewMailNotification();
		NotificationManager.setPendingIconVisible("email",
                                                  mPendingIconsVisible,
                                                  (nm != null && nm.isValid()));
	}
	
	// Restore the local data store
	private final void RestoreMail()
	{
		// Restoring is true
		mRestoring = true;
		
		// Repaint ASAP
		updatePreviewScreen();

		// Retrieve mail objects from disk
		new DataManager();
	}
	
	// Called when old mail is restored
	private final void RestoreMailComplete(int isnew)
	{
		// Restore is cleared before the replay, otherwise ReplayQueuedNetworkEvents would return
		// at once.
		mRestoring = false;
		
		// Process network events waiting on restore
		ReplayQueuedNetworkEvents();
		
		// Pop up browse window
		updatePreviewScreen();
		mBrowseWindow.show();
		
		// A value of 1 keeps mWaitForSync true until the server's temp ID list arrives
		// (transaction 71). Otherwise mail is checked right away and queued folder requests are
		// released.
		if(isnew==1) {
			ResortFolderItems();
			
			// Get the temp ID list from the server
			MailTransaction.RequestTempIDList();
		} else {
			FirstCheckMail();
			
			mWaitForSync = false;
			
			DispatchNewMailRequest();
		}
	}
	
	// True while the local store is being restored
    public static final boolean Restoring()
    {
        return sMe.mRestoring;
    }
    
	// Handle special IPC entry for calling applications
	public final void ResetCallerSafetyCheck()
	{
		mReturnToCallerSafe = true;
	}
	
	public final boolean ReturnToCallerSafe()
	{
		return(mReturnToCallerSafe);
	}
	
    
	// Call out to Address Book to import the vCard
	private final void ImportVCard(Object object)
	{
		Attachment  attachment = (Attachment) object;
		IPCMessage msg = new IPCMessage();
		
		// Build message for Address Book
		msg.addItem("type", "importvcard");
		msg.addItem("vcard", DataManager.GetAttachmentData(attachment));
		
		// Send to Contacts
		Registrar.sendMessage("Contacts", msg, null);
	}
	
    private final boolean PlaySound(Object o)
    {
        Attachment a = (Attachment)o;
        byte[] data;
        if (a.mData != null) {
            data = a.mData;
        } else {
            data = DataManager.GetAttachmentData(a);
        }

        AudioPreviewWindow win = AudioPreviewWindow.play(a.mName, data);
        win.setDisplayedSize(a.mOriginalSize);
        
        return true;
    }
    
	// Tell the server we want a full header; see Listener interface for other details
	public int RequestFullHeaders(MailBody mail, Listener caller, int command, int errorCommand)
	{
		// Returns the reference number the caller can pass to UnrequestFullHeaders. The folder and
		// index are recorded so a failed reply can detect that the message moved.
		int refCon;
		int index;
		String folder;
        MailTransaction transaction;
        
		// Only the bookkeeping is under the lock. The send happens after the block is left.
		synchronized(mFullHeaderCallbacks) {
			// Generate new ID and map the return information
			refCon = mLastFullHeaderCallback++;
			
			// Remember original info in case the message moves meanwhile
			index = mail.GetCurrentIndex();
			folder = mail.GetCurrentFolder();
			
			FullHeaderCallback newRecord = new FullHeaderCallback();
			newRecord.mRefCon = refCon;
			newRecord.mListener = caller;
			newRecord.mMailBody = mail;
			newRecord.mCommand = command;
			newRecord.mFolder = folder;
			newRecord.mIndex = index;
			newRecord.mErrorCommand = errorCommand;
			
			// Inserted at the front, so the newest requests are found first.
			mFullHeaderCallbacks.insertElementAt(newRecord, 0);
			
			RequestFullHeader req = new RequestFullHeader();
			req.mFolder = folder;
			req.mIndex = index;
			req.mRefCon = newRecord.mRefCon;
			transaction = new MailTransaction();
			transaction.mCommand = 26;
            transaction.mArgument = req;
            // break out of synchronized block before I/O
		}
		Service.send(transaction);
		
		return refCon;
	}
	
	// Forget a pending full-header request
	public void UnrequestFullHeaders(int refCon)
	{
		// Removes the entry with this reference number, if any. A reply arriving afterwards is
		// then logged as unsolicited.
		int i = 0, l = 0;
		
		// Find entry for ID provided
		synchronized(mFullHeaderCallbacks) {
			for(i=0, l=mFullHeaderCallbacks.size(); i<l; ++i) {
				if(((FullHeaderCallback) mFullHeaderCallbacks.elementAt(i)).mRefCon==refCon) {
					mFullHeaderCallbacks.removeElementAt(i);
					--l;
				}
			}
		}
	}
	
	// Deliver a received full header to the requester
	public void ReceiveFullHeader(FullHeader fh)
	{
		// Kinds 0 and 1 succeed and are handed to the message. Any other kind is retried once per
		// change in the message's location, or else reported through mErrorCommand. Returning
		// inside the loop keeps the removal from disturbing the iteration.
		int i = 0, refCon = fh.mRefCon, l = 0;
		
		// Find entry for ID provided
		synchronized(mFullHeaderCallbacks) {
			for(i=0, l=mFullHeaderCallbacks.size(); i<l; ++i) {
				FullHeaderCallback element = (FullHeaderCallback) mFullHeaderCallbacks.elementAt(i);
				
				// Does entry requested match entry fetched?
				if(element.mRefCon != refCon) {
					continue;
				}
				
				if((fh.mKind != 0) && (fh.mKind != 1)) {
					// Fail...
					int newIndex = element.mMailBody.GetCurrentIndex();
					String newFolder = element.mMailBody.GetCurrentFolder();
					// A retry keeps the same record and reference number. Only the stored location
					// is updated, so the next reply still matches.
					if((newIndex != element.mIndex) || !newFolder.equals(element.mFolder)) {
						// Message moved; retry with new folder and index
                        EmailUtils.Println(0, "Requested "+element.mFolder+":"+element.mIndex+"; retrying with "+newFolder+":"+newIndex);
						element.mIndex = newIndex;
						element.mFolder = newFolder;
                        RequestFullHeader req = new RequestFullHeader();
                        req.mFolder = newFolder;
                        req.mIndex = newIndex;
                        req.mRefCon = element.mRefCon;
                        MailTransaction transaction = new MailTransaction();
                        transaction.mCommand = 26;
                        transaction.mArgument = req;
                        Service.send(transaction);
						return;
					}
					
					// Totally dead
					mFullHeaderCallbacks.removeElementAt(i);
					
					// The record is removed before the error event, so the listener cannot receive
					// the reply twice.
					sendEvent(new Event(element.mListener, element.mErrorCommand));
				} else {
					// Okay!
					mFullHeaderCallbacks.removeElementAt(i);
					
					element.mMailBody.ReceiveFullHeader(fh.mKind, fh.mContent);
					
					// Send on an event
					sendEvent(new Event(element.mListener, element.mCommand));
				}
				
				// Don't do it again!
				return;
			}
		}
		
		// Not in our list so...
		EmailUtils.Println(0, "Received unsolicited full header "+fh.mRefCon);
	}
	
	// Render an attachment as a thumbnail and deliver to imageview provided
	private final void MakeThumbnail(Object object[])
	{
		// object must hold the encoded bytes, the target ImageView and an int[2] of width and
		// height, in that order. Only IOException is caught.
		try {
			byte		buffer[]		= (byte[])		object[0];
			ImageView	imageView		= (ImageView)	object[1];
			int			thumbSize[]		= (int[])		object[2];
			
			// Skip if the view or any parent is hidden
			View v = imageView;
			// The view and every ancestor must be visible. If any is hidden, nothing is decoded.
			while (v != null) {
				if (!v.isVisible()) {
					EmailUtils.Println(1, "Email: skipping closed thumbnail");
					return;
				}
				v = v.getParent();
			}
			
			// Get dimensions of original bitmap
			Bitmap bmp = Bitmap.newFromEncodedData(buffer);
			Bitmap thumb;
			
			// The image is scaled to fit inside thumbSize with its aspect ratio kept. For example,
			// 200x100 into 64x64 gives 64x32.
			int width = bmp.getWidth(), height = bmp.getHeight(), bw, bh;
			
			// Choose scale and get dimensions of resized bitmap
			if(width * thumbSize[1] / height > thumbSize[0]) {
				bw = thumbSize[0];
				bh = height * thumbSize[0] / width;
			} else {
				bh = thumbSize[1];
				bw = width * thumbSize[1] / height;
			}
			
			// Very thin images would otherwise scale to 0 in one dimension.
			if (bw <1) bw = 1;
			if (bh <1) bh = 1;
			
			// Make a scratch bitmap filled with white
			thumb = new Bitmap(thumbSize[0], thumbSize[1]);
			Pen pen = thumb.createPen();
			pen.setColor(16777215);
			pen.fillRect(0, 0, thumbSize[0], thumbSize[1]);
			int dest[] = new int[4];
			// Centres the scaled image. In the 64x32 case, dest is (0, 16, 64, 48).
			dest[0] = (thumbSize[0] - bw)/2;
			dest[1] = (thumbSize[1] - bh)/2;
			dest[2] = dest[0] + bw;
			dest[3] = dest[1] + bh;
			int src[] = new int[4];
			src[0] = 0;
			src[1] = 0;
			src[2] = width;
			src[3] = height;
			bmp.copyBitsTo(thumb, new Rect(dest[0], dest[1], dest[2], dest[3]), new Rect(src[0], src[1], src[2], src[3]));
            // onscreen preview has new thumbnail
			imageView.setImage(thumb);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The folder is removed locally without waiting for the server's command-2 ack. The pending
	 * icon is cleared when the folder held unread mail.
	 */
	private final void DeleteFolder(MailFolder folder)
	{
		MailFolderView view;
		MailTransaction trans;
		
		view = GetFolderView();
		
		// One less item is outstanding
		if(folder.NumUnread()!=0) {
			SetPendingIconState(false);
		}
		
		// Build delete request
		trans = new MailTransaction();
		trans.mCommand = 2;
		
		FolderRec folderInfo = new FolderRec();
		folderInfo.mFolder = folder.getTitle();
		trans.mArgument = folderInfo;
		
		// Pull the trigger
		Service.send(trans);
		
		// Optimistic mode
		view.RemoveFolder(folderInfo);
		// Backs up the folder list after the local removal so it matches the folder view.
		DataManager.TouchFolders();
	}
	
	// Constructor
	
	private final void initFields() {
		// Runs before sMe is set, so nothing here may call GetInstance.
		mFirstFolder = null;
		// Mail checks stay held back until restore completion or the temp ID sync releases them.
		mWaitForSync = true;
		
		mFullHeaderCallbacks = new Vector();
		// Seeds full-header reference numbers with the current Unix time.
		mLastFullHeaderCallback = EmailUtils.GetUnixTime();
		
		mNetworkEventQueue = new Vector();
		mProfileEventQueue = new Vector();
		mWaitingForPrefs = false;
		// Network events are queued from registration until restore completes.
		mRestoring = true;
	}
	
	/**
	 * sMe is assigned before any component that might call GetInstance is built. Network handlers
	 * are registered only after the queues, the browse window and the fetch worker exist.
	 */
	public Email() 
	{
		// Defaults
        initFields();
        
		// Refer to this instance
        sMe = this;
        
        // Persistent date object
        mDate = new Date();

		// Messages waiting for a server index
        sTempList = new Vector();
		
		// Restored messages without a server index
        mSyncList = new Vector();
		
		// Set font
        mFont = Font.findSystemFont();
		
		// Initialize new mail checking
	    mNewMailQueue = new Vector();
	    // The new-mail lock starts at 0, meaning no request is outstanding.
	    mNewMailLock = new int[1];
		// New mail timer, 3 minutes
        mNewMailTimer = new Timer(3 * 60 * 1000, false, this, 70, null);
		
		// Main window
		mBrowseWindow = new BrowseWindow();
		// The folder view comes from the browse window, which must therefore be built first.
		mFolders = mBrowseWindow.mFolderView;
		
        // Marquee (signalling delivery of new mail)
        mMarquee = new MarqueeAlert(getString(39),
                                    getBitmap(-1005),
                                    1);
		
		// Fetch manager
		sFetchQueue = new MailWorker(mBrowseWindow);
		
	    // Initial value for quota monitor
        mUserQuota = Settings.getMailQuota();
		
        // Kick off request for update
        GetMailQuota();
		
		// Register for network events
		NetworkObject.registerHandler(4, this, this);
		// Registered before prefs load. Events that arrive early are queued because restore or
		// prefs are still pending.
		NetworkObject.registerHandler(9, this, this);
		
		// If true, then we'll wait for preferences
		boolean hasPreferences = MailPrefs.Init();
		
		// Initialize profile transactions
		ProfileTransaction.Init();
		
		// Settings windows
		mAccountsWindow = new AccountsWindow();
		mPrefsWindow = new PrefsWindow(1);
		mAttachmentLimits = new PrefsWindow(2);
        mMessageManagement = new PrefsWindow(3);
		
		// Register mail services and URL scheme
		MailServices.Register();
		Registrar.registerURLSchemeHandler(GetInstance().getString(130));
		
		// Ready to go
		updatePreviewScreen();
		
		// Initialize auxiliary icon
		NotificationManager.registerPendingIcon("email",
                                                Bitmaps.get(-1170),
                                                Bitmaps.get(-1171));
		
		// Dynamic TZ support
		EventManager.registerForTimeChangedEvent(this); 
	
		// When true, mail events stay queued until event -67. Profile events only wait for
		// restore.
		if(hasPreferences) {
			EmailUtils.Println(1, "Email: Waiting for preferences");
			mWaitingForPrefs = true;
		} else {
			EmailUtils.Println(1, "Email: Going ahead with preferences");
		}
	}
}
