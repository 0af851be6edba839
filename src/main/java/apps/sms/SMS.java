/*
 * Runs the SMS application as a single shared instance that owns the message browser, reader,
 * compose and settings screens, and routes commands between them and the folder manager. The
 * constructor registers for SIM, channel and network notifications and picks a starting state.
 * setState then shows or hides the wireless-off alert, the SIM PIN alert and the progress dialog.
 * On entering the loading state it starts the worker, whose completion event moves the app to the
 * normal state. receiveEvent maps numeric event types onto helpers that open screens, move
 * messages between folders or send IPC requests to the telephone app, and secondary windows are
 * created on first use and then reused.
 */
package apps.sms;

import danger.app.AppResources;
import danger.app.Application;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.helpers.AddToContactsHelper;
import danger.internal.BitmapIDs;
import danger.net.URL;
import danger.system.Authentication;
import danger.system.Bitmaps;
import danger.system.Config;
import danger.system.GSMSecurity;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.ui.AlertWindow;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.View;
import danger.util.format.StringFormat;

public class SMS extends Application implements
                    SMSCommands, SMSConstants, AppResources, BitmapIDs
{
  /** 
   *  Singleton.
   */
  public static final SMS getInstance () {
    // Returns the object stored by the most recent constructor call, or null if none has run yet.
    return sInstance;
  }
  private static SMS sInstance;
  private SMSWorkerThread mWorker;
  private SMSFolderManager mFolderManager;
  private SMSProgressDialog mProgressDialog;  
  private AlertWindow mWirelessOffAlert;
  private AlertWindow mSimPinRequiredAlert;
  private SMSBrowserWindow mBrowserWindow;
  private SMSReadWindow mReadingWindow;
  private SMSComposeWindow mComposeWindow;
  private SMSSettingsWindow mSettingsWindow;
  /**
   * Mirrors whether the "sms" pending icon is currently shown, so setNewMessagesIndication only
   * calls the notification manager when the value actually changes.
   */
  private boolean mTitleBarIndication;
  /**
   * True only while the state is kSimPinRequiredState; setState recomputes it on every state
   * change, and the -31 handler reads it.
   */
  private boolean mWaitingForSimUnlock;
  
  /**
   * Starts at kInvalidState, which matches no requested state, so the first setState call always
   * applies its window changes.
   */
  private int mState;
  private static final int kInvalidState = -1;
  private static final int kNormalState = 0;
  private static final int kWirelessOffState = 1;
  private static final int kSimPinRequiredState = 2;
  private static final int kWaitingForSimState = 3;
  private static final int kLoadingMessagesState = 4;
  
  /**
   *  SMS constructor--Initialize application objects.
   */
  public SMS () {
    // Assigned before anything else, so getInstance returns this object for the rest of
    // construction.
    sInstance = this;
    SMSDebug.Init();
  
    mFolderManager = SMSFolderManager.Instance();
    mWorker = SMSWorkerThread.Instance();
    mWaitingForSimUnlock = false;
    mState = kInvalidState;
    
    mBrowserWindow = (SMSBrowserWindow)getResources().getScreen(98);
    mBrowserWindow.show();
    Registrar.registerURLSchemeHandler("sms:");
    Registrar.registerProvider("SMS", this, 42);

    // setup pending icon and previews screen
    NotificationManager.registerPendingIcon("sms", Bitmaps.get(-1174), 
					    Bitmaps.get(-1175));
    NotificationManager.registerPendingIcon("voicemail", Bitmaps.get(-1176), 
					    Bitmaps.get(-1177));
    updatePreviewScreen();
    
    mProgressDialog = (SMSProgressDialog)SMSResources.GetDialogWindow(75);
    mWirelessOffAlert = SMSResources.getAlertWindow(142, this);
    mSimPinRequiredAlert = SMSResources.getAlertWindow(143, this);
    // The PIN alert stays on screen after a button press; only a later setState call hides it.
    mSimPinRequiredAlert.setHideOnButtonEvent(false);
	    
    // Without a SIM no state is set, so mState stays invalid and no alert is shown. With radio off
    // the wireless-off alert appears. A PIN status of 2 shows the PIN alert. Otherwise the app
    // waits for the SIM-ready event.
    if (Hardware.isSIMPresent()) {
      if (Hardware.isRadioEnabled()) { //Wireless ON
        if (GSMSecurity.getSIMStatus() == 2) { // SIM PIN REQUIRED
          setState(kSimPinRequiredState);
        } else { // wait for the SIM to become ready
          setState(kWaitingForSimState);
        }

      } else { //Wireless OFF
        setState(kWirelessOffState);
      }
    }
    // The codes passed here are the event types handled in receiveEvent: 31 for SIM ready, 49 for
    // channel available and 43 for channel closed.
    Hardware.getPhoneInterface().registerForSIMReady(this, 31);
    Hardware.getPhoneInterface().registerForSysAT_OnChannelAvailable(this, 49);
    Hardware.getPhoneInterface().registerForSysAT_OnChannelClose(this, 43);
    NetworkStatus.instance().registerListener(this);

    mFolderManager.sendEvent(new Event(44));
  }
  
  /**
   * Returning to the app with the browser in front clears the new-message icon; returning with any
   * other window in front leaves it as it was.
   */
  public final void resume () {
    if (getFrontWindow() instanceof SMSBrowserWindow) {
      setNewMessagesIndication(false);
    }
  }

  public final void suspend () {
    updatePreviewScreen();
  }
  
  /**
   *  receiveEvent
   *  @see Application.receiveEvent
   *  
   *  All application-wide commands are handled here.
   */
  public boolean receiveEvent (Event event) {
    // Each handled type returns true; unknown types fall through to the superclass, and unmatched
    // IPC requests return false.
    switch (event.type) {
      case -34: // incoming IPC
        // A what of 42 matches the provider id registered in the constructor; a what of -1 carries
        // a "url" string that is opened like an "sms:" link.
        if (event.what == 42) {
          return handleIPCMessage((IPCIncoming)event.argument);
        } else if (event.what == -1) {
          openURL(new URL(((IPCIncoming)event.argument).getMessage().findString("url")));
          return true;
        } 
        return false;
      
      case -23:
        if (mSettingsWindow != null) {
          sendEvent(new Event(mSettingsWindow, event.type));
        }
        return true;
      
      case 1:
        openComposeWindow(100, null, null, null);
        return true;
        
      // Types 2, 3 and 23 all prefill the number and body from the chosen message and pass the
      // message along; they differ only in compose mode 101, 102 or 103.
      case 2:
        SMSMessageContainer msg = (SMSMessageContainer)event.argument;
        openComposeWindow(101, msg.getPhoneNumber(), msg.getDisplayBody(), msg);
        return true;
      
      case 3:
        SMSMessageContainer msg2 = (SMSMessageContainer)event.argument;
        openComposeWindow(102, msg2.getPhoneNumber(), msg2.getDisplayBody(), msg2);
        return true;

      case 4:
        mFolderManager.moveMessage((SMSMessageContainer)event.argument, mFolderManager.getTrashFolder());
        return true;

      case 31: // SIM ready
        setState(kLoadingMessagesState);
        return true;

      case 32:
        mBrowserWindow.show();
        return true;
        
      case 5:
        readMessage(mBrowserWindow.selectedMessage());
        return true;

      case 7:
        confirmDiscardFolderContents((SMSMessageFolder)event.argument);
        return true;
      
      case 9:
        openSettingsScreen();
        return true;
              
      case 10:
        addToContacts((String)event.argument);
        return true;
    
      case 13:
        browseNextMessage();
        return true;

      case 14:
        browsePreviousMessage();
        return true;

      case 18:
        // outgoing messages go back to the sent folder, all others to the inbox
        mFolderManager.moveMessage((SMSMessageContainer)event.argument,
          ((SMSMessageContainer)event.argument).getMessageStat() == 3
          || ((SMSMessageContainer)
          event.argument).getMessageStat() == 2 ?
            mFolderManager.getSentFolder() : mFolderManager.getInboxFolder()
        );
        return true;
          
      case 19:
        callBackNumber(((SMSMessageContainer)event.argument).getPhoneNumber());
        return true;

      case 23:
        SMSMessageContainer m = (SMSMessageContainer)event.argument;
        openComposeWindow(103, m.getPhoneNumber(), m.getDisplayBody(), m);
        return true;
        
      // Trashes the message, then shows in the reading window whatever message the browser has
      // selected after the move.
      case 26:
        mFolderManager.moveMessage((SMSMessageContainer)event.argument, mFolderManager.getTrashFolder());
        readMessage(mBrowserWindow.selectedMessage());
        return true;
        
      case 27: 
        IPCMessage call = new IPCMessage();
        call.addItem("action", "dial-voicemail");
        Registrar.sendMessage("telephone", call, null);
        return true;

      case 30:
        confirmDiscardMessage((SMSMessageContainer)event.argument);
        return true;

      case 33: // worker finished initializing
        setState(kNormalState);
        return true;

      case 43: // channel closed
        setState(kWirelessOffState);
        return true;

      case 49: // channel available
        // The PIN check comes before the SIM-presence check; when neither holds, the state is left
        // unchanged.
        if (GSMSecurity.getSIMStatus() == 2) {
          setState(kSimPinRequiredState);
        } else if (Hardware.isSIMPresent()) {
          setState(kWaitingForSimState);
        }
        return true;

      case -31:
      {
        // The app leaves the PIN-required state only if it is waiting for an unlock and the SIM
        // reports status 1. Otherwise event data 1 switches to wireless-off, and any other data
        // keeps the current state.
        if (mWaitingForSimUnlock && GSMSecurity.getSIMStatus() == 1) {
        setState(kWaitingForSimState);
        } else if (event.data == 1) {
          setState(kWirelessOffState);
      }
      return true;
      }

      case 48:
        Authentication.simValidation();
        return true;

      case 36:
        callBackNumber((String)event.argument);
        return true;

      case 37:
        openUrlLink((String)event.argument);
        return true;
        
      case 40:
        confirmDiscardFolderContents(mFolderManager.getTrashFolder());
        return true;

      case 46:
        confirmMoveFolderContentsToTrash((SMSMessageFolder)event.argument);
        return true;
        
      default:
        return super.receiveEvent(event);
    }
  }

  /**
   * When flag is true, the icon's tone flag is true only if a valid new-message tone is
   * configured. Each true call also shows a fresh voicemail alert that plays that tone, and sets
   * the phone's message-waiting flag; false hides the icon and clears the flag.
   */
  public final void setVoicemailIndication (boolean flag) {
    if (flag) {
      RingToneObject rt = SMSSettings.Instance().getNewMessageNotification();
      NotificationManager.setPendingIconVisible("voicemail", true, rt == null ? false : rt.isValid());

        AlertWindow voiceMailAlert = getAlert(108, this);  // VOICEMAIL IND
        voiceMailAlert.setBitmap(getBitmap(-5030));
        voiceMailAlert.setShowTone(rt);
        voiceMailAlert.show();

      Hardware.getPhoneInterface().setMessageWaitingFlag(true);
    } else {
      NotificationManager.setPendingIconVisible("voicemail", false);
      Hardware.getPhoneInterface().setMessageWaitingFlag(false);
    }
  }
          
  public final void setNewMessagesIndication (boolean flag) {
    // Repeated calls with the same value do nothing.
    if (mTitleBarIndication != flag) {
      if (flag) {
        RingToneObject rt = SMSSettings.Instance().getNewMessageNotification();
	NotificationManager.setPendingIconVisible("sms", true, rt == null ? false : rt.isValid());
        mTitleBarIndication = true;
      } else { 
	NotificationManager.setPendingIconVisible("sms", false);
        mTitleBarIndication = false;
      }
    }
  }
  
  public final void renderSplashScreen (View v, Pen p) {
    mBrowserWindow.renderSplashScreen(v, p);
  }
  
  /**
   *  Helper for browsing message: browse to next message.
   */
  public final void browseNextMessage () {
    // When the browser cannot move the selection, the reading window is left as it is and a sound
    // plays instead.
    if (mBrowserWindow.advanceSelectedMessage(1)) {
      readMessage(mBrowserWindow.selectedMessage());
    } else {
      Meta.play(1879048202);
    }
  }

  /**
   *  Helper for browsing message: browse to previous message.
   */
  public final void browsePreviousMessage () {
    if (mBrowserWindow.reverseSelectedMessage(1)) {
      readMessage(mBrowserWindow.selectedMessage());
    } else {
      Meta.play(1879048202);
    }
  }
  
  /**
   *  Read a given message.
   *  
   *  @param msg  Message container to read.
   */
  public final void readMessage (SMSMessageContainer msg) {
    // The reading screen is built once and reused; each call only swaps its message and brings it
    // forward.
    if (mReadingWindow == null) {
      mReadingWindow = (SMSReadWindow)getResources().getScreen(100);
    }
    mReadingWindow.setMessage(msg);
    mReadingWindow.show();
  }
  
  /**
   *  Open the message compose screen with the given compose fields.
   *  
   *  @param mode    The compose mode. (New, forward, edit, whatever).
   *  @param num     The phone number.
   *  @param body    The display string.
   *  @param msg     The message container to manage (reply to with, edit, forward)
   */
  public final void openComposeWindow (int mode,
                                       String num,
                                       String body,
                                       SMSMessageContainer msg) 
  {
    // Built on first use; later calls reset its fields through setComposeFields, so earlier
    // compose contents are replaced.
    if (mComposeWindow == null) {
      mComposeWindow = (SMSComposeWindow)getResources().getScreen(99);
    }
    mComposeWindow.setComposeFields(mode, num, body, msg);
    mComposeWindow.show();
  }
  
  /**
   *  Call back a given number: send a dial request to the telephone app.
   */
  public final void callBackNumber (String num) {
    IPCMessage ipc = new IPCMessage();
    ipc.addItem("number", num);

    // num must be non-null, since equals is called on it. The literal "123" asks the telephone app
    // to show its dial pad with the number; any other number is dialled directly.
    if (num.equals("123")) {
      ipc.addItem("action", "dial-show-pad");
    } else {
      ipc.addItem("action", "dial");
    }

    Registrar.sendMessage("telephone", ipc, null);
  }
  
  public final void openUrlLink (String link)
  {
      // Any exception from gotoURL is discarded, so a link that cannot be opened has no visible
      // effect.
      try {
    URL.gotoURL(link);
      } catch (Exception ex) {}
      return;
  }

  /**
   *  Open a message compose screen from an "sms:" URL request.
   *  
   *  @param url    URL to open from.
   */
  public final void openURL (URL url) {
    bringToForeground();
    String display;
    // A leading "sms:" is removed from the URL's file part: "sms:12345" becomes "12345", while
    // "12345" passes through unchanged. The compose body is always empty here.
    String phone = url.getFile();
    if (phone.startsWith("sms:")) {
      phone = phone.substring(4, phone.length());
    }
    display = null;
    openComposeWindow(100, phone, display, null);
  }
  
  /**
   *  Open settings screen.
   */
  public final void openSettingsScreen () {
    if (mSettingsWindow == null) {
      mSettingsWindow = (SMSSettingsWindow)getResources().getScreen(101);
    }
    mSettingsWindow.show();
  }
  
  /**
   *  (Internal) setState
   */
  private final void setState (int state) {
    // On the simulator every request becomes the normal state, so no SIM or wireless alerts ever
    // appear there.
    if (Config.SIMULATOR()) state = kNormalState;

    // A request for the current state is ignored, so the progress texts are not reset and the
    // worker is not initialized a second time.
    if (mState != state) {
      mWaitingForSimUnlock = state == kSimPinRequiredState ? true : false;

      switch (state) {
        case kNormalState:
          mWirelessOffAlert.hide();
          mSimPinRequiredAlert.hide();
          mProgressDialog.hide();
          break;
        case kWirelessOffState:
          mProgressDialog.hide();
          mSimPinRequiredAlert.hide();
          mWirelessOffAlert.show();
          break;
        case kSimPinRequiredState:
          mWirelessOffAlert.hide();
          mProgressDialog.hide();
          mSimPinRequiredAlert.show();
          break;
        case kWaitingForSimState:
          mWirelessOffAlert.hide();
          mSimPinRequiredAlert.hide();
          mProgressDialog.setTitle(SMSResources.GetString(62));
          mProgressDialog.setDescription(SMSResources.GetString(67));
          mProgressDialog.show();
          break;
        // In the loading state the voicemail icon follows the phone's message-waiting flag. The
        // worker is handed event 33 addressed to this app, and receiveEvent turns that event into
        // the normal state.
        case kLoadingMessagesState:
          mSimPinRequiredAlert.hide();
          mWirelessOffAlert.hide();
          mProgressDialog.setTitle(SMSResources.GetString(33));
          mProgressDialog.setDescription(SMSResources.GetString(38));
          mProgressDialog.show();
          RingToneObject rt = SMSSettings.Instance().getNewMessageNotification();
          NotificationManager.setPendingIconVisible("voicemail", Hardware.getPhoneInterface().getMessageWaitingFlag(), (rt == null ? false : rt.isValid()));
          mWorker.initialize(new Event(this, 33));
          break;
        default: break;
      }
      // The new state is recorded only after its windows are updated, so mState still holds the
      // old state while the switch runs.
      mState = state;
    }
  }

  private final void addToContacts (String num)
  {
    // The phone slot is filled only when a number is given; with null the helper opens with no
    // number.
    AddToContactsHelper helper = AddToContactsHelper.newPhoneInterface(1);
    if (num != null) {
      helper.setPhone(0, num);
    }
    helper.show();
  }

  private final void confirmDiscardMessage (SMSMessageContainer msg)
  {
    // While wireless is off the discard is refused and the wireless-off alert is shown again
    // instead of the confirmation.
    if (mState == kWirelessOffState) {
      mWirelessOffAlert.show();
      return;
    }
    AlertWindow confirmation = getResources().getAlert(106, mFolderManager);
    // Event 29, carrying the message, is attached to control 1 of the alert, so the folder manager
    // receives it only if that control is pressed.
    Event cmd = new Event(mFolderManager, 29, 0, 0, msg);
    confirmation.setEventForControlWithID(1, cmd);
    confirmation.show();
  }

  private final void confirmDiscardFolderContents (SMSMessageFolder folder) {
    if (mState == kWirelessOffState) {
      mWirelessOffAlert.show();
      return;
    }

    AlertWindow confirmation;
    int saidYes;
    // The trash folder gets alert 84 and every other folder gets alert 88; in both cases control 1
    // sends event 45 with the folder to the folder manager.
    if (folder == mFolderManager.getTrashFolder()) {  // Empty Trash
      confirmation = getResources().getAlert(84, mFolderManager);
      saidYes = 1;
    } else { // any other folder
      confirmation = getResources().getAlert(88, mFolderManager);
      saidYes = 1;
    }

    Event cmd = new Event(mFolderManager, 45, 0, 0, folder);
    confirmation.setEventForControlWithID(saidYes, cmd);
    confirmation.show();
  }
  
  private final void confirmMoveFolderContentsToTrash (SMSMessageFolder folder) {
    // The folder's title is inserted into resource string 72, and the result becomes the alert
    // text.
    String folderTitle = StringFormat.fromRsrc(72, folder.getTitle());
    AlertWindow confirmation = getResources().getAlert(81, mFolderManager);
    Event cmd = new Event(mFolderManager, 12, 0, 0, folder);
    confirmation.setMessage(folderTitle);
    confirmation.setEventForControlWithID(1, cmd);
    confirmation.show();
  }
  
  /**
   *  Handles IPC events.
   */
  private final boolean handleIPCMessage (IPCIncoming in)
  {
    IPCMessage inbox = in.getMessage();
    // Only the "send" action is handled; a request without an action, or with any other action,
    // returns false.
    String action = inbox.findString("action");
    if (action == null) {
      return false;
    }
    if (action.equals("send")) {
      in.setAutoComplete(false);

      String number = null;
      // Either "body" or "to" may be absent, which leaves that compose field null; the compose
      // screen opens in new-message mode and the app is brought forward.
      String body = inbox.findString("body");
      number = inbox.findString("to");

      openComposeWindow(100, number, body, null);
      SMS.getInstance().bringToForeground();
      
      return true;
    }
    return false;
  }
}
