package apps.sms;

import danger.app.AppResources;
import danger.app.Application;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.audio.Meta;
import danger.audio.ToneGallery;
import danger.internal.PhoneUtils;
import danger.internal.ServiceEventLogger;
import danger.system.ATDriver;
import danger.system.Authentication;
import danger.system.GSMSecurity;
import danger.system.Hardware;
import danger.system.NoServiceErrorHandler;
import danger.system.Phone;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * Single worker that owns the SMS AT channel. Tasks from any thread are queued in mTasks and run
 * one at a time on the "SMS Worker" thread. A +CMTI line becomes a read task, while a +CMT line is
 * decoded and filed directly in receiveEvent without going through the queue.
 */
class SMSWorkerThread
    extends Listener
    implements Runnable, SMSCommands, SMSConstants, AppResources, ResourceIDs
{
    static private SMSWorkerThread  sInstance = null;
    private SMSRadio      mDriver;
    private Vector          mTasks;
    private Vector                  mConcatenatedMessageParts;
    private SMSTaskContainer        mCurrentTaskContainer;
    private boolean                 mKeepWorking;
    private boolean                 mIsRunning;
    private boolean                 mFirstTimeInitializingChannel;
    private int                     mDebugOptions;
    private SMSFolderManager        mFolderManager;
    
    private static final int kSMSATChannel = 33;
    public static SMSWorkerThread Instance()
    {
        // The constructor also starts the worker thread and registers for radio events, so the
        // first call begins processing.
        if(sInstance == null)
        {
            sInstance = new SMSWorkerThread();
        }
        
        return sInstance;
    }
    
    public void initialize(Event intent_event) {
        // Pending tasks are discarded so that initialization runs first. notify wakes the worker
        // if it is waiting on an empty queue.
        synchronized(mTasks) {
            SMSDebug.Print(8, "SMSWorkerThread.initialize()");
            mTasks.removeAllElements();
            mTasks.addElement(new SMSTaskContainer(kTask_InitializeSMSChannel, null, true, intent_event));            
            mTasks.notify();
        }
    }

    
    /**
    * Process async events that we receive.
    */
    public boolean  receiveEvent(Event event)
    {
        switch(event.type)
        {
            // Codes 21 and 22 are the ones registered for +CMTI and +CMT in the constructor.
            case 21:
                handleSmsReceived((String)event.argument);
                return true;

            case 22:
                handleCmtNotification((String)event.argument);
                return true;
        }

        return super.receiveEvent(event);
    }
    

    //////////////////////////
    // Task queuing methods //
    //////////////////////////
    public void queueTask(SMSTaskContainer task)
    {
        // Tasks run in the order queued, except that retries go back to the head.
        synchronized(mTasks)
        {
            mTasks.addElement(task);
            mTasks.notify();
        }
    }
    

    //////////////////////////////
    // ATDriver helper methods  //
    //////////////////////////////
    public ATDriver getATDriver()
    {
        return mDriver.getATDriver();
    }
    
    public SMSRadio getSMSRadio()
    {
        return mDriver;
    }
    
    
    /////////////////////////////////
    // Debug helper methods        //
    /////////////////////////////////
    public void addDebugOption(int option)
    {
        SMSDebug.Print(8, "Setting worker thread debug option of = " + option);
        // Options are bit flags, and setting or clearing one leaves the others as they are.
        mDebugOptions |= option;
    }
    
    public void removeDebugOption(int option)
    {
        SMSDebug.Print(8, "Unsetting worker thread debug option of = " + option);
        mDebugOptions &= ~option;
    }

    
    private static final String kTaskNames[] =
    {
        "kTask_ModemErrorInit",
        "kTask_SelectMessageService",
        "kTask_SetMessageStorage",
        "kTask_SetNewMessageIndication",
        "kTask_SetMessageFormat",
        "kTask_LoadSimMessages",
        "kTask_InitializeSMSChannel",
        "kTask_DeleteMessage",
        "kTask_DeleteMessageInSlot",
        "kTask_ReadMessage",
        "kTask_DeliverMessage",
        "kTask_SaveMessageToSIM",
        "kTask_SendMessageInSlot",
        "kTask_SendMessage",
    };

    /**
    * This is the working method for the thread. It waits for TaskContainer
    * objects to be queued, it pulls them off and executes them one a time.
    * This method runs forever and assumes that all handled tasks are self
    * contained within this class.
    */
    public void run()
    {        
        boolean     success;
        
        while(mKeepWorking)
        {
            try
            {
                success = true;
                mCurrentTaskContainer = null;
                
                // Get the oldest task we need to perform and then get out of the synchronized block
                synchronized(mTasks)
                {
                    // If we don't have anything, just wait around...
                    if(mTasks.size() < 1)
                    {
                        mTasks.wait();
                    }
                    
                    mCurrentTaskContainer = (SMSTaskContainer)mTasks.elementAt(0);
                    mTasks.removeElementAt(0);
                }
                
                // Step through the required code
                if(mCurrentTaskContainer != null)
                {
                    mCurrentTaskContainer.taskStarted();
                    
                    // kTaskNames is indexed by the task minus kTask_ModemErrorInit, so the task
                    // constants must be consecutive from kTask_ModemErrorInit and in the same
                    // order as that table. A new task needs a matching name there, or this lookup
                    // throws.
                    SMSDebug.Print(8, "Current task is: " + kTaskNames[mCurrentTaskContainer.getTask() - kTask_ModemErrorInit]);
                    
                    // Before trying to do anything let's make sure the SIM is ready
                    int simStatus = GSMSecurity.getSIMStatus();
                    // Any SIM status other than 1 or 23 ends the task as failed without a retry
                    // and drops every queued task. Work queued before the SIM is ready has to be
                    // queued again.
                    if (simStatus != 1 &&
                        simStatus != 23) {
                        NoServiceErrorHandler.AlertHandleError(Authentication.getSIMError(), SMSResources.GetString(-1001), false);
                        success = false;
                        synchronized(mTasks)
                        {
                            // Clear all of the messages that we had queued so we don't do anything 
                            mTasks.removeAllElements();
                        }
                        mCurrentTaskContainer.taskFinished(success);
                        continue;
                    } else {
                    
                        switch(mCurrentTaskContainer.getTask())
                        {
                        case kTask_InitializeSMSChannel:
                            {
            				        success = initializeSMSChannel();
            			        }
            			        
                            // The task succeeds only if initializeSMSChannel and this second
                            // selectMessageService call both succeed.
                            success = success && selectMessageService();
                            break;
    
                        case kTask_ModemErrorInit:
                            success = setModemErrorFormat();
                            break;
    
                        case kTask_SelectMessageService:
                            success = selectMessageService();
                            break;
    
                        case kTask_SetMessageStorage:
                            success = setMessageStorage();
                            break;
    
                        case kTask_SetNewMessageIndication:
                            success = setNewMessageIndication();
                            break;
    
                        case kTask_SetMessageFormat:
                            success = setMessageFormat();
                            break;

                        case kTask_LoadSimMessages:
                            success = loadSimMessages();
                            break;

                        case kTask_DeleteMessage:
                            success = deleteMessage((SMSMessageContainer)mCurrentTaskContainer.getPayload());
                            break;

                        case kTask_ReadMessage:
                            success = readMessage(((Integer)mCurrentTaskContainer.getPayload()).intValue());
                            break;
    
                        case kTask_DeliverMessage:
                            success = deliverMessage((SMSTransaction)mCurrentTaskContainer.getPayload());
                            break;

                        }
                    }   // end if/else on SIM status
                    
                    if(success == false)
                    {
                        if(mCurrentTaskContainer.shouldRetry() == true)
                        {
                            SMSDebug.Print(8, "Task failed, retrying: " + kTaskNames[mCurrentTaskContainer.getTask() - kTask_ModemErrorInit]);

                            try
                            {
                                Thread.sleep(mCurrentTaskContainer.getRetryDelay());
                            }
                            catch(InterruptedException exception)
                            {
                                // ignore this
                            }

                            synchronized(mTasks)
                            {
                                // A failed task that may retry goes back to the head of the queue,
                                // ahead of anything queued while it slept. taskFinished is not
                                // called for it until it stops retrying. The sleep is outside the
                                // lock, so other threads can still queue tasks meanwhile.
                                mTasks.insertElementAt(mCurrentTaskContainer, 0);
                            }
                            continue;
                        }
                    }
                    
                    if (success) {
                        SMSDebug.Print(8, "Task finished, passed: " + kTaskNames[mCurrentTaskContainer.getTask() - kTask_ModemErrorInit]);
                    } else {
                        SMSDebug.Print(8, "Task finished, failed: " + kTaskNames[mCurrentTaskContainer.getTask() - kTask_ModemErrorInit]);
                    }
                    
                    // Inform the rest of the system that we are done with this task
                    mCurrentTaskContainer.taskFinished(success);
                }
            }
            catch(Throwable e)
            {
                // An exception from a task is logged and the loop carries on. That task is not
                // retried and is finished as failed.
                SMSDebug.Print(1, "Caught throwable in SMSWorkerThread.run() = " + e);
                SMSDebug.Print(1, "*** SHOW ROBIN ***");
                SMSDebug.PrintStackTrace(e);

                SMSTaskContainer failedTask = mCurrentTaskContainer;
                mCurrentTaskContainer = null;
                if(failedTask != null)
                {
                    try
                    {
                        failedTask.taskFinished(false);
                    }
                    catch(Throwable t)
                    {
                        SMSDebug.Print(1, "Caught throwable finishing task in SMSWorkerThread.run() = " + t);
                        SMSDebug.PrintStackTrace(t);
                    }
                }
            }
        }
        
        // Tell the rest of the app that we are closing down
        synchronized(mTasks)
        {
            mIsRunning = false;
        }
    }

    private final void handleSmsReceived(String args)
    {
        try
        {
            Vector tokens = ATDriver.parseResponseLine("si", args);
            // Token 1 is the slot index. It is queued as the Integer payload that readMessage
            // casts back.
            if(tokens.size() == 2)
            {
                // This will cause the message to be read and put into a folder
                queueTask(new SMSTaskContainer(kTask_ReadMessage, tokens.elementAt(1), false, null));
            }
        }
        catch(Throwable e)
        {
            SMSDebug.Print(1, "SMSWorkerThread.handleSmsReceived() caught exception = " + e);
            SMSDebug.Print(1, "*** SHOW ROBIN ***");
            SMSDebug.PrintStackTrace(e);
        }
    }
    

    private final void handleCmtNotification(String args)
    {
        try
        {
            SMSPDUDecoder       pduDecoder;
            String              pduString;
            
            // Pull out the PDU string, we need to go beyond the first 
            // carriage return in the unsolicited event string
            pduString = args.substring(args.indexOf('\r') + 1);
            
            // Decode the message
            pduDecoder = new SMSPDUDecoder(pduString);
            // With no '\r' in args, indexOf gives -1 and the whole argument string is decoded.
            pduDecoder.decode();
            
            // Handle the decoded PDU message
            processMessageDecoder(pduDecoder, true);
        }
        catch(Throwable e)
        {
            SMSDebug.Print(1, "SMSWorkerThread.handleCmtNotification() caught exception = " + e);
            SMSDebug.Print(1, "*** SHOW ROBIN ***");
            SMSDebug.PrintStackTrace(e);
        }
    }

    private final boolean initializeSMSChannel()
    {
        // Set the modem error format
        if(setModemErrorFormat() == false)
        {
            return false;
        }
	    
        // Select the message service
        if(selectMessageService() == false)
        {
            return false;
        }
        
        // Set the message storage to SIM
        if(setMessageStorage() == false)
        {
            return false;
        }
        
        // Set the SIM to forward new messages
        if(setNewMessageIndication() == false)
        {
            return false;
        }
        
        // Set the message type to PDU
        if(setMessageFormat() == false)
        {
            return false;
        }

        if(setTMobileSmscHack() == false)
        {
            return false;
        }
                
        // Load the messages stored on the SIM
        if(loadSimMessages() == false)
        {
            return false;
        }

        // Radios without feature 1 have to be told that the init sequence is done
        if(!Hardware.getPhoneInterface().doesRadioSupportFeature(1))
        {
            mDriver.getATDriver().initSequenceComplete();
        }

        // This is cleared only after every step has passed. A failed initialization therefore
        // lists the SIM again on its next attempt, and after a success loadSimMessages does
        // nothing.
        mFirstTimeInitializingChannel = false;

        return true;
    }
    
    /**
     * Always true, so this step never triggers a retry or stops initialization.
     */
    private final boolean setModemErrorFormat()
    {
                                // do not check result code response
        mDriver.setModemErrorFormat();
        
        return true;    // but always return true
    }

    private final boolean selectMessageService()
    {
        SMSResponseContainer    container;
        
        container = mDriver.getAvailableMessageServices();

        if(container.getResult() != 1)
        {
            handleResponseError(container);
            return false;
        }

        container = mDriver.selectMessageService(0);

        if(container.getResult() != 1)
        {
            handleResponseError(container);
            return false;
        }

        return true;
    }
    
    private final boolean setMessageStorage()
    {
        SMSResponseContainer container = mDriver.setPreferredMessageStorage("SM");
        
        if(container.getResult() != 1)
        {
            handleResponseError(container);
            return false;
        }

        // If we get a response back then use the max number as the SIM size
        if (container.getTokens().size() >= 2) {
            // Token 1 is taken as the SIM capacity, and a capacity of zero fails the task. With
            // fewer than two tokens, the folder manager's SIM size is left as it was.
            int intMaxRecords = ((Integer)container.tokenAt(1)).intValue();
            if (intMaxRecords == 0) {
                return false;
            }
            mFolderManager.setSimSize(intMaxRecords);
        }

        return true;
    }
    
    private final boolean setNewMessageIndication()
    {
        SMSResponseContainer container = mDriver.setNewMessageIndication("2", "1", "0", "0", "0");

        if(container.getResult() != 1)
        {
            handleResponseError(container);
            return false;
        }

        return true;
    }

    private final boolean setMessageFormat()
    {
        SMSResponseContainer container = mDriver.setMessageFormat(0);

        if(container.getResult() != 1)
        {
            handleResponseError(container);
            return false;
        }

        return true;
    }

    private final boolean setTMobileSmscHack()
    {
        // do not check the result, always return true
        mDriver.setTMobileSmscHack();

        return true;
    }

    private final boolean loadSimMessages()
    {
        // We want to check for new messages in the SIM only if we are initializing
        if(mFirstTimeInitializingChannel == false)
        {
            return true;
        }
        
        SMSResponseContainer    container;
        SMSPDUDecoder           pduDecoder;
        Vector                  allMessages;

        // Get all of the messages in the SIM
        container = mDriver.listSmsMessages();

        if(container.getResult() != 1)
        {
            handleResponseError(container);
            return false;
        }

        // Parse all of the PDU messages into a new SMSPDUDecoder
        allMessages = new Vector();
        String lineString;
        for(int i = 0, max = container.getTokens().size(); i < max; i++)
        {
            Vector tokens;
            // Each line is parsed in its own try, so one bad PDU skips only that record. Lines
            // without exactly two integers or without a '\r' are skipped as well.
            try
            {
                lineString = (String)container.tokenAt(i);
                
                // Grab the slot and messageStat integers for this PDU
                tokens = ATDriver.parseResponseLine("ii", lineString);
                
                if(tokens.size() == 2)
                {
                    int slot = ((Integer)tokens.elementAt(0)).intValue();
                    int messageStat = ((Integer)tokens.elementAt(1)).intValue();

                    // Pull off the PDU string, this is everything after the first \r character that we get back
                    int crPos = lineString.indexOf("\r");
                    if(crPos >= 0)
                    {
                        String pduString = lineString.substring(crPos + 1);
    
                        pduDecoder = new SMSPDUDecoder(pduString);
                        pduDecoder.decode();
                        
                        // Set the slot number that we got back in the response line
                        pduDecoder.setSimSlot(slot);
                        pduDecoder.setMessageStat(messageStat);
                        
                        allMessages.addElement(pduDecoder);
                    }
                }
            }
            catch(Throwable e)
            {
                SMSDebug.Print(1, "SMSWorkerThread.loadSimMessages() caught exception parsing PDU strings = " + e);
                SMSDebug.Print(1, "*** SHOW ROBIN ***");
                SMSDebug.PrintStackTrace(e);
            }
        }

        // Let the folder manager sync with whatever messages we got back
        mFolderManager.deleteStaleRecords(allMessages);

        // Now process the messages and put them in their respective folders
        boolean notify = false;
        for(int i = 0, max = allMessages.size(); i < max; i++)
        {
            try
            {
                pduDecoder = (SMSPDUDecoder)allMessages.elementAt(i);
                processMessageDecoder(pduDecoder, false);
                // One unread message (stat 0) whose content type is not 2 is enough for the single
                // startup alert. Per-message notifications are off because false is passed above.
                if (notify == false) {
                    // One time, check the messageState against unread
                    if (pduDecoder.getMessageStat() == 0 &&
                        pduDecoder.getUserDataContentType() != 2) {
                        notify = true;
                    }
                }
            }
            catch(Throwable e)
            {
                SMSDebug.Print(1, "SMSWorkerThread.loadSimMessages() caught exception processing messages = " + e);
                SMSDebug.Print(1, "*** SHOW ROBIN ***");
                SMSDebug.PrintStackTrace(e);
            }
        }

        // If there are new messages, display a notification at Startup only
        if (notify == true && mFirstTimeInitializingChannel == true) {
            Bitmap unknownCallerIcon = Application.getCurrentApp().getBitmap(-1005);
            Meta.play(SMSSettings.Instance().getNewMessageNotification(), -1, 2);
            NotificationManager.marqueeAlertNotify(new MarqueeAlert(SMSResources.GetString(82), unknownCallerIcon, 2));            
            SMS.getInstance().setNewMessagesIndication(true);
        }

        
        return true;
    }

    private final boolean readMessage(int message)
    {
        boolean                 success = true;
        SMSResponseContainer    container;
        SMSPDUDecoder           pduDecoder;
        String                  pduString;
        int                     messageStat;
        String                  lineString;
        Vector                  tokens;

        container = mDriver.readMessageInSlot(message);

        if(container.getResult() != 1)
        {
            handleResponseError(container);
            return false;
        }

        // Pull off the PDU string, this is everything after the first \r character that we get back
        lineString = (String)container.tokenAt(0);
        // -1 remains when the response carries no stat, and handleNormalDataMessage then files the
        // message in the inbox.
        messageStat = -1;
        
        // Grab the messageStat integer for this PDU
        tokens = ATDriver.parseResponseLine("i", lineString);
        if(tokens.size() == 1)
        {
            messageStat = ((Integer)tokens.elementAt(0)).intValue();
        }
        
        int crPos = lineString.indexOf("\r");
        // If the line has no '\r', indexOf gives -1, so the whole line is decoded as the PDU.
        pduString = lineString.substring(crPos + 1);

        pduDecoder = new SMSPDUDecoder(pduString);
        pduDecoder.decode();
        pduDecoder.setMessageStat(messageStat);
        // The slot is recorded so that a later delete or replace can reach this record on the SIM.
        pduDecoder.setSimSlot(message);

        processMessageDecoder(pduDecoder, true);

        // Log the event!
        ServiceEventLogger.log("SMS", 
            "recv " + pduDecoder.getUserDataLength() + "");

        return success;
    }

    private final boolean deleteMessage(SMSMessageContainer message)
    {
        boolean success = true;
        int     slots[] = message.getSimSlots();

        // Deletion stops at the first slot that fails and leaves the later slots untouched. An
        // empty slot array succeeds.
        for(int i = 0; (i < slots.length) && (success == true) ; i++)
        {
            success = deleteMessageInSlot(slots[i]);
        }

        if(success == false)
        {
            return false;
        }

        return true;
    }


    private final boolean deleteMessageInSlot(int message)
    {
        // Slots below 1 mean there is no SIM record, such as the -1 set in
        // handleReplaceTypeMessage. They count as deleted without any radio command.
        if(message < 1)
        {
            return true;
        }

        SMSResponseContainer    container;
        container = mDriver.deleteMessageInSlot(message);

        // It doesn't matter if the record we are looking for was actually on the SIM or not, we still
        // want to get rid of the local copy if we didn't find a record with this message id on the sim
        if(container.getResult() != 1)
        {
            handleResponseError(container);

            if(container.getErrorCode() != 321)
            {
                return false;
            }
        }

        return true;
    }

    private final boolean deliverMessage(SMSTransaction message)
    {
        if(SMSSettings.Instance().getSaveOutgoingMessages() == 1)
        {
            if(sendOrStoreMessage(message, kTask_SaveMessageToSIM) == false)
            {
                return false;
            }

            int savedSlot = message.getSavedSimSlot();

            // The stored copy is sent from its slot and then read back, which files it through
            // processMessageDecoder. A failed store or send fails this task.
            if(sendMessageInSlot(savedSlot, message) == false)
            {
                return false;
            }
            readMessage(savedSlot);
        }
        else if(sendOrStoreMessage(message, kTask_SendMessage) == false)
        {
            return false;
        }

		if (message != null)
		{
			// Log the event!
			ServiceEventLogger.log("SMS", 
				"sent " + message.getBody().length() + "");
			// the transaction is completed
			message.completed();
		}

        return true;
    }

    private final boolean sendOrStoreMessage(SMSTransaction message, int option)
    {
        String                  recipient;
        SMSPDUEncoder           pduEncoder;
        String                  pduString;
        SMSResponseContainer    container = null;

        recipient = message.getRecipient();

		recipient = PhoneUtils.filterStringForDial(recipient);

       pduEncoder = new SMSPDUEncoder();
        pduEncoder.setDestinationAddress(recipient);
        pduEncoder.setUserData(message.getBody());

        // For mode 101 the reply uses the reference message's SMSC, but only when that message had
        // the reply path set. Otherwise no SMSC is set on the encoder here.
        if(message.getMode() == 101)
        {
            SMSMessageContainer referenceMessage = message.getReferenceMessage();
            String originalSmscNumber = referenceMessage.getHeadPduDecoder().getSmscAddress();
            int originalSmscNumberType = referenceMessage.getHeadPduDecoder().getSmscAddressType();
            
            if(referenceMessage.getHeadPduDecoder().isReplyPathSet() == true)
            {
    	        pduEncoder.setSmscAddress(originalSmscNumber, originalSmscNumberType);
                pduEncoder.setReplyPath(true);
            }
        }

        pduString = pduEncoder.getEncodedString();
        
        // option must be kTask_SaveMessageToSIM or kTask_SendMessage. Any other value leaves
        // container null.
        if( option == kTask_SaveMessageToSIM )
        {
            container = mDriver.storePDUMessage(pduString);
        }
        else if( option == kTask_SendMessage )
        {
        
            container = mDriver.sendPDUMessage(pduString);

        }

        if(container.getResult() != 1)
        {
            handleResponseError(container);
            return false;
        }

        if( option == kTask_SaveMessageToSIM )
        {
            // For a store, token 0 is the slot the PDU was saved in, and deliverMessage sends and
            // reads from that slot.
            int savedSlot = ((Integer)container.tokenAt(0)).intValue();
            message.setSavedSimSlot(savedSlot);
        }
        //for kTask_SendMessage, it is enough to know the success
        return true;
    }

    private final boolean sendMessageInSlot(int slot, SMSTransaction message)
    {
        SMSResponseContainer    container;
        
        container = mDriver.sendMessageInSlot(slot);
        if(container.getResult() != 1)
        {
            handleResponseError(container);
            return false;
        }

        return true;
    }

    /**
     * A concatenated part with no parent yet becomes its own container. The ringtone and push
     * handlers park an incomplete one in the message parts folder until later parts complete it.
     */
    private final void processMessageDecoder(SMSPDUDecoder pduDecoder, boolean doNotification)
    {
        SMSMessageContainer     message;

        message = null;

        if(pduDecoder.isConcatenatedMessage() == true)
        {
            // See if we belong to a parent or not
            message = mFolderManager.findParentMessageForMessagePart(pduDecoder);
            if(message != null)
            {
                // yup, there's a parent, add ourselves to the sucker
                message.addMessagePart(pduDecoder);

                // Only a parent that is now whole and still in the messageParts folder
                // needs to be handled now, otherwise there is no more work to do
                if((message.hasAllMessageParts() == false) ||
                   (message.getFolder() != mFolderManager.getMessagePartsFolder()))
                {
                    message = null;
                }
            }
            else
            {
                // This is part of a concatenated message, but we have no idea who belongs here yet
                message = new SMSMessageContainer(pduDecoder);
            }
        }
        else
        {
            // This is a single, non-concatenated message, just do the work
            message = new SMSMessageContainer(pduDecoder);
        }

        if(message != null)
        {
            processMessageContainer(message, doNotification);
        }
    }
    
    private final void processMessageContainer(SMSMessageContainer message, boolean doNotification)
    {
        // Step 1: See if we should replace an old message with this one
        if((message.getProtocolIdentifier() >= 1) && (message.getProtocolIdentifier() <= 7))
        {
            // Protocol identifiers 1 to 7 are treated as replace types, so the old copy is removed
            // before this one is filed.
            handleReplaceTypeMessage(message);
        }
        
        // Do we have to turn on or off the voicemail indication?
        if(message.getDataCodingGroup() == 2)
        {
            boolean waitingStatus = false;
            if(message.getMessageWaitingActivation() == 1)
            {
                waitingStatus = true;
            }

            SMS.getInstance().setVoicemailIndication(waitingStatus);
        }
        
        // Do we have to treat this message specially?
        if(message.getMessageClass() == 0)
        {
            // Alright, we are a class 0 message so show it in an alert
        	AlertWindow alert = SMS.getInstance().getAlert(109, this);
        	// A class 0 message is only shown in this alert and never filed. It can still be
        	// deleted from the SIM below.
        	alert.setMessage(message.getDisplayBody());
			alert.show();			

        }
        else
        {       
           switch(message.getUserDataType())
           {
           default:
                // Messages flagged for deletion from the SIM are not filed.
                if(message.shouldDeleteMessageFromSim() == false)
                {
                    handleNormalDataMessage(message, doNotification);
                }
                break;
        
           case 2:
                handleRingToneDataMessage(message, doNotification);
                break;

           case 9:
                handlePushClientDataMessage(message, doNotification);
                break;
            }
        }
        
        // Now eliminate records from the sim if need be
        if(message.shouldDeleteMessageFromSim() == true)
        {
            // This runs after every branch above, class 0 alerts included.
            deleteMessage(message);
        }
    }
    
    private final void handleReplaceTypeMessage(SMSMessageContainer message)
    {
        SMSMessageContainer oldMessage = mFolderManager.findMessageToReplace(message);
        
        if(oldMessage != null)
        {
            // Both messages must have at least one slot. Setting -1 makes deleteMessageInSlot skip
            // the shared slot, which now holds the new message.
            if(oldMessage.getSimSlots()[0] == message.getSimSlots()[0])
            {
                // if we are replacing a message in the same slot as the new message then the old
                // message is already gone so marked it appropriately
                oldMessage.setSimSlot(-1);
            }

            mFolderManager.removeMessage(oldMessage, false);
        }
    }
    
    private final void handleNormalDataMessage(SMSMessageContainer message, boolean doNotification)
    {
        // Standard message type of content type, this is where all messages will end up
        if((message.getMessageStat() == 3) ||
           (message.getMessageStat() == 2))
        {
            // Stat 2 or 3 goes to Sent. Every other stat, including -1 when unknown, goes to the
            // inbox.
            mFolderManager.addMessageToFolder(message, mFolderManager.getSentFolder(), false, true);
        }
        else
        {
           mFolderManager.addMessageToFolder(message, mFolderManager.getInboxFolder(), false, true);
        }

        if(doNotification == true)
        {
            // Let the user know that they have a new message
            message.startNotification();
            // TODO Make this display more specific eventually though this is good for now
            SMS.getInstance().setNewMessagesIndication(true);
        }
    }

    private final void handleRingToneDataMessage(SMSMessageContainer message, boolean doNotification)
    {
        if(message.hasAllMessageParts() == true)
        {
            // A complete message parked in the parts folder is taken out of it before the tone is
            // added.
            if(message.getFolder() != null)
            {
                mFolderManager.removeMessage(message, false);
            }

            // We have all of the parts, do whatever we need to do now
            ToneGallery.add(1, StringUtils.hexStringToBytes(message.getUserData()), null,null,null,null,1,0,doNotification);
        }
        else
        {
            mFolderManager.addMessageToFolder(message, mFolderManager.getMessagePartsFolder(), false, true);
        }
    }

    private final void handlePushClientDataMessage(SMSMessageContainer message, boolean doNotification)
    {
        DEBUG.p("SMS: handlePushClientDataMessage");

        if(message.hasAllMessageParts() == true)
        {
            if(message.getFolder() != null)
            {
                mFolderManager.removeMessage(message, false);
            }

            // certain push client messages should be handled by internal clients, others should be dropped
            SMSPDUDecoder       pduDecoder;

            pduDecoder = message.getHeadPduDecoder();
            String  contentType = pduDecoder.getPushContentType();
            String  client = null;
            DEBUG.p("Trying to match content type: " + contentType);
            // The first matching mapping wins. A null or unmatched content type leaves client
            // null, and the push is dropped after its removal from any folder.
            for(int i = 0, max = kWSPContentTypeToServiceMappings.length; i < max; i++)
            {
                if(kWSPContentTypeToServiceMappings[i][0].equals(contentType) == true)
                {
                    DEBUG.p("FOUND MATCH");
                    client = kWSPContentTypeToServiceMappings[i][1];
                    break;
                }
            }

//          Now actually dispatch the data
            if(client != null)
            {
                DEBUG.p("Service is not null, sending payload to: " + client);
                IPCMessage ipcMessage = new IPCMessage();
                ipcMessage.addItem("type", "wap-push");
                ipcMessage.addItem("content-type", contentType);
                ipcMessage.addItem("originating-address", message.getOriginatingAddress());
                ipcMessage.addItem("date", message.getDate().getUnixTimeGMT());
                ipcMessage.addItem("data", message.getUserData());
                ipcMessage.addItem("destination-port", pduDecoder.getDestinationPort());

                Registrar.sendMessage(client, ipcMessage, null);
            }
        }
        else
        {
            mFolderManager.addMessageToFolder(message, mFolderManager.getMessagePartsFolder(), false, true);
        }
    }


    private final void handleResponseError(SMSResponseContainer container)
    {
        // Only the -3 and -2 results are acted on. Other failure codes pass through with no side
        // effect.
        if(container.getResult() == 1)
        {
            return;
        }

        switch(container.getResult())
        {
        case -3:
            handleATDriverError(container);
            break;

         case -2:
            handleCMSError(container);
            break;
        }
     }


    private final void handleATDriverError(SMSResponseContainer container)
    {
        try
        {
            // Remove all of the queued tasks since something is fatally wrong at this point
            synchronized(mTasks)
            {
                mTasks.removeAllElements();
            }
    
            // If we were sending a message, pop up the new status bar to show it!
            if(mCurrentTaskContainer.getTask() == kTask_DeliverMessage)
            {
                switch(container.getATDriverError().mCode)
                {
                case 0:
                    NoServiceErrorHandler.AlertHandleError(2, SMSResources.GetString(-1001), true);
                    break;
    
                case 1:
                    NoServiceErrorHandler.AlertHandleError(1, SMSResources.GetString(-1001), true);
                    break;
                }
            }
        }
        catch(Throwable e)
        {
            SMSDebug.Print(1, "SMSWorkerThread.handleATDriverError() caught exception = " + e);
            SMSDebug.Print(1, "*** SHOW ROBIN ***");
            SMSDebug.PrintStackTrace(e);
        }
    }

    private final void handleCMSError(SMSResponseContainer container)
    {
        try
        {
            int     cmsError;
            
            cmsError = container.getErrorCode();
    
            switch(cmsError)
            {
            case 310:
            case 311:
            case 312:
            case 313:
            case 315:
            case 316:
            case 317:
            case 318: // TODO Add POST HANDLING
                // For these errors we don't pop up a message while one of the SIM setup tasks is running
                if((mCurrentTaskContainer.getTask() != kTask_SelectMessageService) && 
                    (mCurrentTaskContainer.getTask() != kTask_SetMessageStorage) &&
                    (mCurrentTaskContainer.getTask() != kTask_SetMessageFormat) &&
                    (mCurrentTaskContainer.getTask() != kTask_LoadSimMessages))
                {
                    // Put up a message that the SIM card could not be accessed
                    NoServiceErrorHandler.AlertHandleError(Authentication.getSIMError(), SMSResources.GetString(-1001), true);
                }
    
                // Remove all of the queued tasks since something is fatally wrong at this point
                synchronized(mTasks)
                {
                    mTasks.removeAllElements();
                }
                break;

            // Unlike the SIM errors above, this code keeps the queue and only notifies the folder
            // manager.
            case 322:
                // Notify the folder manager
                sendEvent(new Event(SMSFolderManager.Instance(), 39));
                break;
            }
        }
        catch(Throwable e)
        {
            SMSDebug.Print(1, "SMSWorkerThread.handleCMSError() caught exception = " + e);
            SMSDebug.Print(1, "*** SHOW ROBIN ***");
            SMSDebug.PrintStackTrace(e);
        }
    }
    
    private SMSWorkerThread()
    {
        // sInstance is set before the handlers are registered and the thread starts, so callbacks
        // reaching Instance() get this object.
        sInstance = this;
        mTasks                  = new Vector();
        mConcatenatedMessageParts = new Vector();
        mCurrentTaskContainer   = null;
        mKeepWorking            = true;
        mIsRunning              = false;
        mFirstTimeInitializingChannel = true;
        mDebugOptions           = 0;
        mFolderManager          = SMSFolderManager.Instance();

        try
        {
            mDriver = new SMSRadio(5);
        }
        catch (Throwable e)
        {
            SMSDebug.Print(1, "Getting AT Interface for SMS channel threw an exception!");
            SMSDebug.Print(1, "*** SHOW ROBIN ***");
            SMSDebug.PrintStackTrace(e);
        }
        
        // Register for unsolicited events here (new message indication, incoming message)
        Phone phone = Hardware.getPhoneInterface();
        // These codes must match the cases in receiveEvent.
        phone.registerForUnsolicited("+CMTI:", this, 21);
        phone.registerForUnsolicited("+CMT:", this, 22);
        
        // Started last so that the worker sees every field already assigned.
        new Thread(this, "SMS Worker").start();
    }
}
