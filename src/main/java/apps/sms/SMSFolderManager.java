package apps.sms;

import danger.app.DataStore;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.audio.Meta;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.ui.UIException;
import danger.util.DEBUG;
import danger.util.VectorUtils;

import java.util.Vector;

/**
 * Vertical list of tappable links whose height grows with each link added.
 */
public class SMSFolderManager extends Listener implements SMSCommands, SMSConstants
{
	
	/**
	 * Lazily creates the one shared manager; creation is guarded by the sSingleton lock, so
	 * concurrent first calls build only one instance.
	 */
	public static SMSFolderManager Instance()
	{
		synchronized(sSingleton)
		{
		    if(sInstance == null)
	      sInstance = new SMSFolderManager();
	  }
		return sInstance;      
  }
  
  /**
   * Handled event types return true; any other type goes to the superclass.
   */
  public boolean receiveEvent(Event theEvent)
  {
  	SMSMessageFolder folder;
  	switch(theEvent.type)
  	{
  		// delete a single container
  		case 29:
  		{
  			deleteMessage((SMSMessageContainer)theEvent.argument);
  			break;
  		}
  			
  		// empty the trash
  		case 41:
  		{
  			discardFolderContents(mTrashFolder);
  			break;
  		}
  			
  		// a container was updated
  		case 4002:
  		{
  			// The datastore is rewritten for every 4002 event, but the SIM-full check runs only
  			// when what is 1000.
  			if(theEvent.what == 1000)
  				handleMessageContainerUpdated((SMSMessageContainer)theEvent.argument);
  				
  			updateDataStoreRecords();
  			break;
  				
  		}
  			
  		// empty the folder passed with the event
  		case 45:
  		{
				discardFolderContents((SMSMessageFolder)theEvent.argument);
  			break;  			
	  	}
  		
  		// move every message of the folder passed with the event to the trash
  		case 12:
  		{
  			folder = (SMSMessageFolder)theEvent.argument;
  			
  			// Walks backwards because each move removes the container from this folder, shifting
  			// later indices down.
  			for(int i = folder.size()-1; i >= 0; i--)
  			{
  				SMSMessageContainer container = folder.getMessage(i);
  				
  				moveMessage(container, mTrashFolder);  				  				
  			}
  			
  			break;
  		}
  		
  		// the SIM is full
  		case 39:
  		{
  			showSimFullAlert();
  			break;
  		}
  		
  		// repeat the SIM full marquee
  		case -26:
  		{
  			NotificationManager.marqueeAlertNotify(mSimFullMarquee);
  			break;
  		}
  		
  		// restore the messages from the datastore
  		case 44:
  		{
  			restoreMessagesFromDataStore();
  			break;
  		}
  			
  		default:
  			return super.receiveEvent(theEvent);
  	}
  	return true;  	
  }
  

  /**
   * There is no duplicate check, so an observer added twice receives every notification twice.
   */
  public final void addObserver(Listener observer)
  {
  	mObservers.addElement(observer);
  }
  
  public final void removeObserver(Listener observer)
  {  
  	VectorUtils.eqRemoveElement(mObservers, observer);
  }
  	
  public final SMSMessageFolder getInboxFolder()
  {
		return mInboxFolder;
  }
  
  public final SMSMessageFolder getSentFolder()
  {
		return mSentFolder;
  }
  
  public final SMSMessageFolder getTrashFolder()
  {
		return mTrashFolder;
  }
  
  public final SMSMessageFolder getMessagePartsFolder()
  {
  	return mMessagePartsFolder;
  }
  
  /**
   * A new size at or below the current slot usage raises the SIM-full alert at once.
   */
  public final void setSimSize(int size)
  {
  	mSimSize = size;
  	if(isSimFull())
  	{
  		showSimFullAlert();
  	}
  	return;
  }
  
  public final int getSimSize()
  {
  	return mSimSize;
  }
  
  /**
   * Integer division truncates, so 7 used slots of 30 gives 23.
   */
  public final int getSimUsageAsPercentage()
  {
  	int usedMessageCount = getSimMessageCount();
  	return (usedMessageCount * 100) / mSimSize;
  }
  
  /**
   * Counts SIM slots, not containers, across all four folders including message parts. Only slot
   * values above 0 count, so a container with slots {3, 0, 7} adds 2.
   */
  public final int getSimMessageCount()
  {
  	SMSMessageFolder folders[];
  	folders = new SMSMessageFolder[4];
  	
  	folders[0] = mInboxFolder;
  	folders[1] = mTrashFolder;
  	folders[2] = mSentFolder;
  	folders[3] = mMessagePartsFolder;
  	
  	int usedMessageCount = 0;

		for(int ii = 0; ii < folders.length; ii++)
 		{
 			SMSMessageFolder currentFolder = folders[ii];
 			int numMessages = currentFolder.size();

 			for(int jj = 0; jj < numMessages; jj++)
 			{
 				int[] slots = ((SMSMessageContainer)(currentFolder.getItem(jj))).getSimSlots();
 				
 				for(int kk = 0; kk < slots.length; kk++)
 					usedMessageCount += (slots[kk] > 0) ? 1 : 0; 	
 			}
 		}       
  	return usedMessageCount;
  }
  
  public boolean isSimFull()
  {
  	return getSimMessageCount() >= mSimSize;
  }
  
  /**
   * The alert variant depends on whether the trash holds anything. A UIException from show skips
   * the marquee and the timer as well.
   */
  public void showSimFullAlert()
  {
  	try
  	{
  		if(mTrashFolder.size() > 0)
  			mSimFullItemsInTrashAlert.show();
  		else
  			mSimFullAlert.show();
  			
  		NotificationManager.marqueeAlertNotify(mSimFullMarquee);
  		mSimFullTimer.start();
  	}
  	catch(UIException e)
  	{}
  }
  
  /**
   * Hides both variants since either may be the one showing.
   */
  public void hideSimFullAlert()
  {
 		mSimFullAlert.hide();
  	mSimFullItemsInTrashAlert.hide();
 		NotificationManager.marqueeAlertRemove(mSimFullMarquee);
 		mSimFullTimer.stop();
 	}
 	
 	/* 
 		addMessageToFolder - adds the message to the folder,
 												 setting its parent folder pointer as it does.
 			moving - indicates whether the message is being added to a folder
 							 for the first time or whether it is moving from folder to another.
 				
 	*/
	public void addMessageToFolder(SMSMessageContainer container, SMSMessageFolder folder, boolean moving, boolean shouldUpdateDataStore)
	{
		// With a null folder the container is left untouched; not even its folder reference is
		// set.
		if(folder == null)
			return;
			
		container.setFolder(folder);
		
		SMSContainerComparator comp = new SMSContainerComparator();
 		// Sort order 0 selects a descending comparator.
 		if(SMSSettings.Instance().getSortOrder() == 0)
 			comp.setDescending();
 			
 		folder.insertItemSorted(comp, container);
 		
 		// only check for a full SIM when a new message is added and persisted
 		if(!moving && shouldUpdateDataStore && isSimFull())
 		{
 			showSimFullAlert();
 		}
 		
 		// if not moving from folder to folder,
 		// add this Folder as an observer of the message
 		if(!moving)
 			container.addObserver(this);
 		
 		if(shouldUpdateDataStore)
 			updateDataStoreRecords();
 			
 		// Observers hear 4000 only after any datastore write requested by shouldUpdateDataStore.
 		notifyObservers(4000, container);
	}
	
 	public void moveMessage(SMSMessageContainer container, SMSMessageFolder folder)
 	{
 		if(folder == null)
 			return;
 			
 		// Moving to the folder the container already sits in does nothing: no datastore rewrite,
 		// no observer events, no cue.
 		if(folder == container.getFolder())
 			return;
 			
 		// Both steps run with moving set, so the notification and this manager's observer
 		// registration survive the move; each step rewrites the datastore.
 		removeMessage(container, true);
 		addMessageToFolder(container, folder, true, true);
 		// if this is the Trash folder, play Trash move cue
 		if(folder == mTrashFolder) 
 			Meta.play(1879048283);
 	}

   public void removeMessage(SMSMessageContainer container, boolean moving)
   {
   	if(container == null)
   		return;
   	
   	SMSMessageFolder folder = container.getFolder();
   	if(folder != null)
  		folder.removeItem(container);
  	
  	if(!moving)
  	{
  		container.stopNotification();
  		// Undoes the addObserver done when the container was first added. Moves skip both, so a
  		// container stays observed exactly once across folder changes.
  		container.removeObserver(this);
  	}
  	updateDataStoreRecords();
  	
  	// Only a true removal frees slots, so the alert is hidden only then.
  	if(!moving && !isSimFull())
  		hideSimFullAlert();
  		
  	notifyObservers(4001, container);
  } 

	public void removeAllMessagesFromFolder(SMSMessageFolder folder)
	{
		// folder must not be null. Walks backwards since removeMessage drops each container from
		// folder. Unlike deleteMessage, no SIM delete task is queued.
		int count = folder.size();
		
		for(int ii = count-1; ii >= 0; ii--)
  	{
   		SMSMessageContainer container = folder.getMessage(ii);
   		removeMessage(container, false);
   	}
  } 
  
  /*
  	deleteStaleRecords()			
  	removes every message part in the Inbox, Sent and Trash folders
  	which is not found among the given SIM records
  */
  	
  public void deleteStaleRecords(Vector simRecords)
  {
  	// no messages on the SIM, don't bother looping
  	if(simRecords == null)
  		return;
  	
  	// loop through all folders, removing any message parts not found on the sim	
  	deleteStaleMessagePartsInFolder(simRecords, mInboxFolder);
  	// The message parts folder is not checked. Matched entries are removed from simRecords, so the
  	// caller's vector is consumed. An empty vector, unlike null, removes every part in these
  	// folders.
  	deleteStaleMessagePartsInFolder(simRecords, mSentFolder);
  	deleteStaleMessagePartsInFolder(simRecords, mTrashFolder);
  }
  
  /**
   * Searches inbox, trash, sent, then message parts and returns the first container that accepts
   * the part, or null.
   */
  public SMSMessageContainer findParentMessageForMessagePart(SMSPDUDecoder part)
  {
  	SMSMessageFolder folders[];
  	folders = new SMSMessageFolder[4];
  	
  	folders[0] = mInboxFolder;
  	folders[1] = mTrashFolder;
  	folders[2] = mSentFolder;
  	folders[3] = mMessagePartsFolder;
  	
  	for(int ii = 0; ii < folders.length; ii++)
  	{ 
  		SMSMessageFolder currentFolder = folders[ii];
			int numMessages = currentFolder.size();
		
			for(int jj = 0; jj < numMessages; jj++)
			{
				SMSMessageContainer currentMessage = (SMSMessageContainer)(currentFolder.getItem(jj));
				
				if(currentMessage.shouldIncludeMessagePart(part))
				{
					return currentMessage;
				}
			}
  	}
  	
  	return null;
  }
  
  /**
   * Uses the same search order; the first container that accepts the replacement wins, else null.
   */
  public SMSMessageContainer findMessageToReplace(SMSMessageContainer container)
  {
  	SMSMessageFolder folders[];
  	folders = new SMSMessageFolder[4];
  	
  	folders[0] = mInboxFolder;
  	folders[1] = mTrashFolder;
  	folders[2] = mSentFolder;
  	folders[3] = mMessagePartsFolder;
  	
  	for(int ii = 0; ii < folders.length; ii++)
  	{ 
  		SMSMessageFolder currentFolder = folders[ii];
			int numMessages = currentFolder.size();
		
			for(int jj = 0; jj < numMessages; jj++)
			{
				SMSMessageContainer currentMessage = (SMSMessageContainer)(currentFolder.getItem(jj));
				
				if(currentMessage.shouldReplaceMessageWith(container))
				{
					return currentMessage;
				}

			}
  	}
  	
  	return null;
  } 
  
  public void deleteMessage(SMSMessageContainer container)
  {
  	if(container == null)
  		return;
  		
  	// remove it from the manager	
  	removeMessage(container, false);
  	// queue a delete request to remove the message from the sim
  	SMSTaskContainer newSIMMessageTask = new SMSTaskContainer(507, container, false, null);
 		// The local removal runs first, so observers are told the message is gone before the task
 		// is even queued.
 		SMSWorkerThread.Instance().queueTask(newSIMMessageTask);
  }
  
  public void discardFolderContents(SMSMessageFolder folder)
  {
  	if(folder == null)
  		return;
  	
  	// The cue plays even when the folder is empty.
  	Meta.play(1879048284);
  	// Walks backwards because deleteMessage removes each container from folder.
  	int numItems = folder.size();
    // delete each message in the folder
  	for(int ii = numItems-1; ii >= 0; ii--)
  	{
   		SMSMessageContainer container = (SMSMessageContainer)folder.getItem(ii);
   		// deleteMessage also removes the message from the folder
   		deleteMessage(container);
   	}
  }
  /*
  	END API
  */
  
  /*
  	Implementation Methods
  */  
  private final void handleMessageContainerUpdated(SMSMessageContainer container)
  {
  	if(isSimFull())
  		showSimFullAlert();
  }
  
  private final void deleteStaleMessagePartsInFolder(Vector simRecords, SMSMessageFolder currentFolder)
  {
  	DEBUG.p("deleteStaleMessagePartsInFolder for folder = " + currentFolder.getTitle());
  	// Containers are walked backwards because one left with no parts is removed from this folder.
  	int count = currentFolder.size() -1;
			
		DEBUG.p("folder count = " + count);
			
		for(int ii = count; ii >= 0; ii--)
		{
			SMSMessageContainer container = (SMSMessageContainer)currentFolder.getItem(ii);
				
			Vector messageParts = container.getMessageParts();
				
			// loop over each part comparing to each record
			int partCount = messageParts.size() - 1;
				DEBUG.p("partCount = " + partCount);
			for(int jj = partCount; jj >= 0; jj--)
			{
				boolean foundPart = false;
				SMSPDUDecoder messagePart = (SMSPDUDecoder)messageParts.elementAt(jj);
					
				int simPartsCount = simRecords.size() - 1;
					DEBUG.p("simPartsCount = " + simPartsCount);
					
				// if we found a part, stop looking
				for(int kk = simPartsCount; (kk >= 0 && !foundPart); kk--)
				{	
					SMSPDUDecoder simPart = (SMSPDUDecoder)simRecords.elementAt(kk);
					DEBUG.p("comparing simPart " + kk + " against messagePart " + jj);
					// Each SIM record can match only one part: a match removes it from simRecords
					// and ends the search, so two equal parts need two equal records to both
					// survive.
					foundPart = messagePart.equals(simPart);
					// if we found this part on the sim, remove the record so we don't need to check it again
					if(foundPart) 
						simRecords.removeElementAt(kk);
						
					DEBUG.p(foundPart ? "foundPart" : "did not match");
				}
					
				// if the part matched nothing on the sim, remove it from the message container
				if(!foundPart)
				{
					DEBUG.p("Did not find part for message" + ii);
					container.removeMessagePart(messagePart);
					// if the message has no parts left, remove it from the manager
					if(messageParts.size() < 1)
					{
						DEBUG.p("message parts.size() is less then 1 for message " + ii);
							// Removed with moving false, so its notification stops and the
							// datastore is rewritten.
							removeMessage(container, false);
					}
								
				}
			}
		}
  }
  
  // updateDataStoreRecords writes each container in Inbox, Trash Sent folders to a persistent record
  private final void updateDataStoreRecords()
  {
  	// empty datastore b/c we need to copy out everything every time we write it.
  	mDataStore.removeAllRecords();
  	
  	// Records are written inbox, trash, then sent; the message parts folder is never persisted.
  	SMSMessageFolder mainFolders[];
  	mainFolders = new SMSMessageFolder[3];
  	
  	mainFolders[0] = mInboxFolder;
  	mainFolders[1] = mTrashFolder;
  	mainFolders[2] = mSentFolder;
  	
  	for(int ii = 0; ii < mainFolders.length; ii++)
  	{
  		SMSMessageFolder currentFolder = mainFolders[ii];
  		int numMessages = currentFolder.size();
  		
	  	for(int jj = 0; jj < numMessages; jj++)
	  	{
	  		// get the container and ask it to flatten itself
	  		final SMSMessageContainer container = (SMSMessageContainer)currentFolder.getItem(jj);
	  		byte[] containerState = container.flattenToByteArray();
	  		
				mDataStore.addRecord(containerState);
	  	}
  	}
  }
  
  private final void restoreMessagesFromDataStore()
  {
  	// only allow restoration one time
  	if(sHaveRestored)
  		return;
  	
  	int count = mDataStore.getRecordCount();
  	
  	for(int ii = 0; ii < count; ii++)
  	{
  		byte[] containerData = mDataStore.getRecordData(ii);
  		SMSMessageContainer container = new SMSMessageContainer(containerData);
  		// shouldUpdateDataStore is false so the store is not cleared and rewritten while its
  		// records are still being read by index. moving is false so the manager observes each
  		// restored container. A container whose stored folder is null is skipped.
  		addMessageToFolder(container, container.getFolder(), false, false);  		
  	}
  	
  	// sHaveRestored is static and set only after the loop, so a later 44 event does nothing.
  	sHaveRestored = true;
  }
  
  // notifyObservers notifies all foldermanger observers of an event passed
  // as a parameter
  private final void notifyObservers(int message, Object argument)
  {
  	// The count is taken once, so an observer added during the loop is not notified this round.
  	int count = mObservers.size();
  	
  	for(int ii = 0; ii < count; ii++)
  	{
  		Listener current = (Listener)mObservers.elementAt(ii);
  		current.sendEvent(new Event(current, message, 0, 0, argument));
  	}
  }
  
  private SMSFolderManager()
  {
  	// mInboxFolder is built by its field initializer, which runs before this body; the other
  	// folders are created below.
  	mInboxFolder.setOpenIcon(SMSResources.GetBitmap(10));
  	mInboxFolder.setClosedIcon(SMSResources.GetBitmap(14));
  	mSentFolder = new SMSMessageFolder(5001, SMSResources.GetString(44), 1);
  	mSentFolder.setOpenIcon(SMSResources.GetBitmap(12));
  	mSentFolder.setClosedIcon(SMSResources.GetBitmap(16));
  	mTrashFolder = new SMSMessageFolder(5002, SMSResources.GetString(45), 2);
  	mTrashFolder.setOpenIcon(SMSResources.GetBitmap(13));
  	mTrashFolder.setClosedIcon(SMSResources.GetBitmap(17));
  	mMessagePartsFolder = new SMSMessageFolder(5003, SMSResources.GetString(130), 3);
		mMessagePartsFolder.setOpenIcon(SMSResources.GetBitmap(11));
  	mMessagePartsFolder.setClosedIcon(SMSResources.GetBitmap(15));
  	mSimFullAlert = SMSResources.getAlertWindow(104, this);
  	mSimFullItemsInTrashAlert = SMSResources.getAlertWindow(105, this);
  	mObservers = new Vector();
  	// default SIM size
  	mSimSize = 30;
  	Bitmap simFullIcon = SMSResources.GetBitmap(-1005);
  	mSimFullMarquee = new MarqueeAlert(SMSResources.GetString(83), simFullIcon, 1);
  	// Sends timer events to this manager; showSimFullAlert starts it and hideSimFullAlert stops
  	// it.
  	mSimFullTimer = new Timer(60000, true, this);
  	mDataStore = DataStore.findDataStore(kDataStoreName);
  	
  	// if no datastore exists one needs to be made
  	if(mDataStore == null)
  	{	
  		// The version is set only on a newly created store; an existing store is used whatever its
  		// version.
  		mDataStore = DataStore.createDataStore(kDataStoreName);
			mDataStore.setVersion(kDataStoreVersion);
  	}
  }
  
  // the system folders
  private SMSMessageFolder mInboxFolder = new SMSMessageFolder(5000, SMSResources.GetString(42), 0);
  private SMSMessageFolder mSentFolder; 
  private SMSMessageFolder mTrashFolder; 
  private SMSMessageFolder mMessagePartsFolder;
  
  // the alerts used to deal with a full SIM
  private AlertWindow mSimFullAlert; 
  private AlertWindow mSimFullItemsInTrashAlert; 
  // number of message slots on the SIM
  private int mSimSize;
  // marquee used to signal that the SIM is full
  private MarqueeAlert mSimFullMarquee;
  // timer to repeat alert 
  private Timer mSimFullTimer;
  // this folder manager's list of observers
  private Vector mObservers;
  private Object mListLock;
  // the datastore where the messages are persisted
  private DataStore mDataStore;
  
  // singleton globals
  private static int kDataStoreVersion = 1;
  private static String kDataStoreName = "ds:sms_messages";
  private static Object sSingleton = new Object();
  private static SMSFolderManager sInstance = null;
  private static boolean sHaveRestored = false;
}
