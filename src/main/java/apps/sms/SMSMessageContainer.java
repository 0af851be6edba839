package apps.sms;

import danger.app.AppResources;
import danger.app.Application;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.internal.Date;
import danger.internal.PhoneNumberFormatter;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.util.StringUtils;
import danger.util.VectorUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
* SMSMessageContainer supports one OR more message parts
* and can be flattened to and restored from a byte array.
*/
public class SMSMessageContainer
	extends Listener
	implements SMSCommands, SMSConstants, AppResources
{
  public static final int kMessagePartAdded = 1000;
  public static final int kContentUpdated = 1001;

  // saved fields
  private static final int kVersionField = 0;
  private static final int kSlotField = 1;
  private static final int kProtocolField = 2;
  private static final int kMailboxField = 3;
  private static final int kModeField = 4;
  private static final int kFlagsField = 5;
  private static final int kDateField = 6;
  private static final int kAddressTypeField = 7;
  private static final int kBodySizeField = 8;
  private static final int kBodyField = 9;
  private static final int kPhoneSizeField = 10;
  private static final int kPhoneField = 11;
  private static final int kNameSizeField = 12;
  private static final int NAME_FIELD = 13;

  private SMSPDUDecoder mDecoder;
  private Vector mMessageParts;
  private SMSMessageFolder mMessageFolder;
  private boolean mIsUnsupportedContentType;
  private int mFlags;

  // Contacts name related
  private String mDisplayName;
  private String mDisplayPhoneNumber;
  private String mDateString;

  // Cached body, to speed up message list screen
  private String mCachedBody;

  // Notification
  private MarqueeAlert mMarqueeAlert;
  private String mNotificationString;

  // Used to prevent the startNotification method from popping up a
  // notification prior to the sender's name being determined.  If the
  // name is not determined yet, show the notification as soon as the
  // contact query result arrives.
  private boolean mContactQueryResultReceived;
  private boolean mShowNotification;

  // array of bytes representing this instance
  private byte[] mData;
  private Vector mObservers;

  public boolean
  receiveEvent(
    Event event) 
  {
    switch (event.type) {
    // 200 is the event type queryForContactName attaches to its Contacts request; both values must
    // stay equal.
    case 200: {
      handleContactNameQueryResult(event);
      return true;
    }
    default: {
    }
    }
    // send it up the chain
    return super.receiveEvent(event);
  }

  /**
  * Add an observer of the PDUContainer.
  */
  public final void
  addObserver(
    Listener observer)
  {
    synchronized (mObservers) {
      mObservers.addElement(observer);
    }
  }

  /**
  * Remove an observer of the PDUContainer.
  */
  public final void
  removeObserver(
    Listener observer)
  {
    synchronized (mObservers) {
      VectorUtils.eqRemoveElement(mObservers, observer);
    }
  }

  /**
  * Starts a notification that we have a new message.
  */
  public void
  startNotification()
  {
    // This shares the monitor with handleContactNameQueryResult, so the received flag and the
    // deferred request cannot interleave. If the reply has arrived but the folder is not the
    // inbox, nothing is shown or deferred.
    synchronized (this) {
      // If we know the sender's name and we're in the inbox folder,
      // then we can safely show a notification right away.  Otherwise
      // show it later once the contact query result arrives.
      if ( (mMessageFolder == SMSFolderManager.Instance().getInboxFolder())
          && (mContactQueryResultReceived == true) ) {
        Bitmap bitmap = Application.getCurrentApp().getBitmap(R.id.sms_letter);
        Meta.play(SMSSettings.Instance().getNewMessageNotification(), -1
            , 2);
        buildNotificationString();
        mMarqueeAlert = new MarqueeAlert(mNotificationString, bitmap
              , 1);
        NotificationManager.marqueeAlertNotify(mMarqueeAlert);
      } else if (mContactQueryResultReceived == false) {
        // handleContactNameQueryResult calls this method again when the reply arrives, and the
        // inbox check is repeated then.
        mShowNotification = true;
      }
    }
  }

  /**
  * Stops a notification that we have a new message.
  */
  public void
  stopNotification()
  {
    // Remove the notification indication for new messages
    if (mMarqueeAlert != null) { 
      NotificationManager.marqueeAlertRemove(mMarqueeAlert);
    }
    
    // The notification is stopped even when no marquee was shown.
    NotificationManager.stopNotify(
        SMSSettings.Instance().getNewMessageNotification()); 
  }
 
  /**
  * Returns true if this notification is a T-Mobile voicemail notification.
  */
  public final boolean
  isTMobileVoicemailNotification()
  {
    String originatingAddress = getOriginatingAddress();
    // This compares the raw originating address, so getPhoneNumber's "+" prefix does not apply.
    if (originatingAddress.equals("123")){
      return true;
    }
    return false;
  }
  
  /**
  * Returns true if the argument message part should be included in this
  * container.
  */
  public final boolean
  shouldIncludeMessagePart(
    SMSPDUDecoder messagePart)
  {
    // A part belongs here only when both its concatenation reference and its display address match
    // the head.
    if (mDecoder.getConcatenationReferenceNumber() != 
        messagePart.getConcatenationReferenceNumber()) {
      return false;
    }
    if (!mDecoder.getDisplayAddress().equals(messagePart.getDisplayAddress())) {
      return false;
    }

    return true;
  }

  /**
  * Returns true if this container already contains the message part.
  */
  public final boolean
  containsMessagePart(
    SMSPDUDecoder messagePart)
  {
    int partCount = mMessageParts.size();
    for (int i = 0; i < partCount; i++) {
      if (messagePart.equals((SMSPDUDecoder) mMessageParts.elementAt(i))) {
        return true;
      }
    }

    return false;
  }

  /**
  * ADD a part to an existing container.
  */
  public final void
  addMessagePart(
    SMSPDUDecoder messagePart)
  {
    // The first decoder added to this container is assumed to be
    // the head decoder (i.e. the ONLY one if this is not a concatenated
    // message).
    if ((mDecoder == null) ||
        (messagePart.getConcatenationSequenceNumber() == 1)) {
      // A new contact query is sent each time the head changes, for example when part 1 arrives
      // after another part.
      mDecoder = messagePart;

      // Query here, since we know we have all the information needed
      queryForContactName();
    }

    // If the content type of this message is anything but 0x00, mark this
    // message as an unsupported type.
    int contentType = messagePart.getUserDataContentType();
    // Every added part overwrites this flag, so it reflects only the most recently added part.
    mIsUnsupportedContentType = (contentType != 0);

    // Now add this message part to our vector.
    VectorUtils.insertSorted(mMessageParts, messagePart);

    // If this message part is unread, mark the message unread (through its
    // folder if it has one) and update the part's message stat.
    if (messagePart.getMessageStat()==0) {
      if (mMessageFolder != null) {
        mMessageFolder.markMessageUnread(this);
      }
      else {
        setFlag(2, true);
      }
      messagePart.setMessageStat(1);
    }
    // Now that this part is added, get rid of the cached body
    mCachedBody = null;

    // Notify the UI that a message part was just added.
    notifyObservers(kMessagePartAdded, this);
  }

  /**
  * Remove a part from an existing container.
  */
  public final void
  removeMessagePart(
    SMSPDUDecoder messagePart)
  {
    // Loop through and evaluate each element of the collection, and delete
    // as appropriate.
    boolean removed = false;
    // Only the first match found from the end is removed.
    for (int i = mMessageParts.size() - 1; (i >= 0) && (!removed); i--) {
      if (messagePart.equals((SMSPDUDecoder) mMessageParts.elementAt(i))) {
        mMessageParts.removeElementAt(i);

        removed = true;
      }
    }

    // If we removed the element, reset our head decoder element, and make
    // sure to delete the cached body
    if (removed) {
      // Element 0 is the first part in insertSorted order and becomes the head. Once the last part
      // is gone, mDecoder is null and every getter that delegates to it throws
      // NullPointerException.
      mDecoder = (mMessageParts.size() > 0) ? 
          (SMSPDUDecoder) mMessageParts.elementAt(0) : 
          null;
      mCachedBody = null;
    }
  }

  /**
  * Returns whether this container has all the expected message parts.
  * If the message is not concatenated, it returns true.
  *
  * Expects that mDecoder is valid.
  */
  public final boolean
  hasAllMessageParts()
  {
    // Get some handy values for the success conditions
    if (!mDecoder.isConcatenatedMessage()) {
      return true;
    }

    int totalParts = mDecoder.getTotalConcatenationParts();
    int currentParts = mMessageParts.size();

    boolean hasAllParts;
    // Completeness is judged by count alone; sequence numbers are not checked.
    if (currentParts == totalParts) {
      hasAllParts = true;
    } else {
      hasAllParts = false;
    }

    return hasAllParts;
  }

  /**
  * Returns true if the argument message container should replace this one.
  * This is defined as whether this container has the same values for:
  * protocol, originating address, originating address type, smsc address, and
  * smsc address type.
  */
  public final boolean
  shouldReplaceMessageWith(
    SMSMessageContainer messageContainer)
  {
    // Compare protocol ids.
    if (getProtocolIdentifier() != messageContainer.getProtocolIdentifier()) {
      return false;
    }

    // Compare originating addresses.
    if (!getOriginatingAddress().equals(
        messageContainer.getOriginatingAddress())) {
      return false;
    }

    // Compare originating address types.
    if (getOriginatingAddressType() != 
        messageContainer.getOriginatingAddressType()) {
      return false;
    }

    // Compare smsc addresses.
    String smscAddress1 = mDecoder.getSmscAddress();
    String smscAddress2 = messageContainer.getHeadPduDecoder().getSmscAddress();
    if (!smscAddress1.equals(smscAddress2)) {
      return false;
    }

    // Compare smsc address types.
    if (mDecoder.getSmscAddressType() != 
        messageContainer.getHeadPduDecoder().getSmscAddressType()) {
      return false;
    }

    return true;
  }

  /**
  * Returns whether this container contains a message that should be
  * deleted from the sim card.
  */
  public final boolean
  shouldDeleteMessageFromSim()
  {
    return mDecoder.shouldDiscardMessage();
  }

  /**
  * Returns the message status (i.e. read/unread) of this container.
  */
  public final int
  getMessageStat()
  {
    return mDecoder.getMessageStat();
  }

  /**
  * Returns an array of sim storage slots that this container occupies.
  */
  public final int[]
  getSimSlots()
  {
    int entryCount = mMessageParts.size();

    int[] slotEntries = new int[entryCount];
    for (int i = 0; i < entryCount; i++) {
      // Slots follow mMessageParts order; setSimSlot changes only the head part.
      slotEntries[i] = ((SMSPDUDecoder) mMessageParts.elementAt(i)).getSimSlot();
    }

    return slotEntries;
  }

  /**
  * Set SlotEntry value.
  */
  public final void
  setSimSlot(
    int simSlot)
  {
    mDecoder.setSimSlot(simSlot);
  }

  /**
  * Test whether a specific flag is set.
  */
  public final boolean
  isFlagSet(
    int flag)
  {
    return ((mFlags & flag) != 0);
  }

  /**
  * Set a specific boolean flag.
  */
  public final void
  setFlag(
    int flag,
    boolean value)
  {
    // flag is a bit mask and may combine several bits.
    if (value) {
      mFlags |= flag;
    } else {
      mFlags &= ~flag;
    }

    // Flags 64 and 32 are mutually exclusive: setting one clears the other.
    if ((flag == 64) && (value == true)) {
      setFlag(32, false);
    } else if ((flag == 32) && (value == true)) {
      setFlag(64, false);
    }

    // Notify the UI that something may have changed about this message.
    notifyObservers(kContentUpdated, this);
  }

  /**
  * Returns the message class associated with this container
  */
  public final int
  getMessageClass()
  {
    return mDecoder.getMessageClass();
  }

  /**
  * Returns the protocol identifier associated with this container.
  */
  public final int
  getProtocolIdentifier()
  {
    return mDecoder.getProtocolIdentifier();
  }

  /**
  * Returns the data coding group of the message.
  */
  public final int
  getDataCodingGroup()
  {
    return mDecoder.getDataCodingGroup();
  }

  /**
  * Returns the message waiting activation for this voicemail message.
  */
  public final int
  getMessageWaitingActivation()
  {
    return mDecoder.getMessageWaitingActivation();
  }

  /**
  * Returns the received date.
  */
  public final Date
  getDate()
  {
    return mDecoder.getDate();
  }

  /**
  * Gets a display string for getDate(), or "" if there is no date.
  */
  public final String
  getDateString()
  {
    // This is recomputed on each call; mDateString only holds the last result.
    Date d = getDate();
    if (null == d) {
      mDateString = "";
    } else {
      mDateString = StringUtils.makeDateString(d.getUnixTimeGMT());
    }
    return mDateString;
  }

  /**
  * Gets the native phone-type format originating address.
  */
  public final String
  getOriginatingAddress()
  {
    return mDecoder.getOriginatingAddress();
  }

  /**
  * Returns originating address type.
  */
  public final int
  getOriginatingAddressType()
  {
    return mDecoder.getOriginatingAddressType();
  }

  /**
  * Gets the phone number for this message container.
  */
  public final String
  getPhoneNumber()
  {
    String displayAddress = mDecoder.getDisplayAddress();
    // Display address type 1 gets a "+" prefix.
    if (mDecoder.getDisplayAddressType() == 1) {
      displayAddress = "+" + displayAddress;
    }
    return displayAddress;
  }

  /**
  * Gets the phone number for this message container as it should be 
  * displayed.
  */
  public final String
  getDisplayPhoneNumber()
  {
    // This is computed once and cached; it is not recomputed when the head decoder changes.
    if (mDisplayPhoneNumber == null) {
      String phoneNumber = getPhoneNumber();
      
      if (phoneNumber.indexOf("@", 0) < 0) { 
        // If there is no "@" symbol, then we possibly have a
        // numeric address.
        mDisplayPhoneNumber = 
          PhoneNumberFormatter.formatPhoneNumber(getPhoneNumber(), true);
      } else {
        // Don't format the phone number, since we have an alphanumeric address.
        mDisplayPhoneNumber = phoneNumber;
      }
      
      // Chop off the "+" from the string if it's there
      if (mDisplayPhoneNumber.startsWith("+")) {
        mDisplayPhoneNumber = mDisplayPhoneNumber.substring(1);
      }
    }
    return mDisplayPhoneNumber;
  }

  /**
  * Gets the stored display name.  If no name has been resolved yet, or it
  * is empty, getDisplayPhoneNumber() is returned instead.
  */
  public final String
  getDisplayName()
  {
    // An empty name counts as unresolved.
    if ((mDisplayName == null) || (mDisplayName.length() < 1)) {
      return getDisplayPhoneNumber();
    } else {
      return mDisplayName;
    }
  }

  /**
  * Returns the user data content type of the head message part.
  */
  public final int
  getUserDataType()
  {
    return mDecoder.getUserDataContentType();
  }

  /**
  * Returns the concatenated string data of all attached PDUs.
  */
  public final String
  getUserData()
  {
    String userData = new String();

    int msgPartCount = mMessageParts.size();
    for (int i = 0; i < msgPartCount; i++) {
      SMSPDUDecoder msgPart = (SMSPDUDecoder) mMessageParts.elementAt(i);
      // Parts are joined in insertSorted order with no separator.
      userData += msgPart.getUserData();
    }
    return userData;
  }

  /**
  * If the message has an unsupported content type, it returns a String
  * that describes the message as unsupported on this platform.
  * Otherwise, it returns the same as getUserData().
  */
  public final String
  getDisplayBody()
  {
    // The body is cached until a message part is added or removed
    if (mCachedBody == null) {
      if (mIsUnsupportedContentType) {
        mCachedBody = SMSResources.GetString(129);
      } else {
        mCachedBody = getUserData();
      }
    }

    return mCachedBody;
  }

  /**
  * Gets stored SMSPDUDecoder.
  */
  public final SMSPDUDecoder
  getHeadPduDecoder()
  {
    return mDecoder;
  }

  /**
  * Gets stored vector of message parts.  This vector should NOT be stored
  * or added to outside this class.
  */
  public final Vector
  getMessageParts()
  {
    return mMessageParts;
  }

  /**
  * Sets associated folder
  */
  public final void
  setFolder(
    SMSMessageFolder folder)
  {
    mMessageFolder = folder;
  }

  /**
  * Sets associated folder from an ID.
  */
  public final void
  setFolderFromID(
    int folderID)
  {
    // Only IDs 5000 to 5003 are recognized; any other value leaves the folder unchanged.
    switch (folderID) {
    case 5000:
      setFolder(SMSFolderManager.Instance().getInboxFolder());
      break;
    case 5001:
      setFolder(SMSFolderManager.Instance().getSentFolder());
      break;
    case 5002:
      setFolder(SMSFolderManager.Instance().getTrashFolder());
      break;
    case 5003:
      setFolder(SMSFolderManager.Instance().getMessagePartsFolder());
      break;
    }
  }
  
  /**
  * Gets associated folder
  */
  public final SMSMessageFolder
  getFolder()
  {
    // A container with no folder is reported as being in the inbox.
    if (mMessageFolder != null) {
      return mMessageFolder;
    } else {
      return SMSFolderManager.Instance().getInboxFolder();
    }
  }

  /**
  * Checks whether this message is in the user's inbox.
  */
  public final boolean
  isInInbox()
  {
    boolean isInInbox = false;
    if (getFolder() == SMSFolderManager.Instance().getInboxFolder()) {
      isInInbox = true;
    }
    
    return isInInbox;
  }

  /**
  * Checks whether this message is in the user's trash.
  */
  public final boolean
  isInTrash()
  {
    boolean isInTrash = false;
    if (getFolder() == SMSFolderManager.Instance().getTrashFolder()) {
      isInTrash = true;
    }
    
    return isInTrash;
  }

  /**
  * Checks whether this message is in the user's sent folder.
  */
  public final boolean
  isInSentFolder()
  {
    boolean isInSentFolder = false;
    if (getFolder() == SMSFolderManager.Instance().getSentFolder()) {
      isInSentFolder = true;
    }
    
    return isInSentFolder;
  }

  /**
  * Flatten SMSMessageContainer to byte[].
  */
  public final byte[]
  flattenToByteArray()
  {
    byte[] flattenedArray = new byte[0];
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream dos = new ObjectOutputStream(baos);

    // The byte[] constructor reads this layout back field for field, so change both together. Two
    // parts give three ints, then int, int, string twice. An IOException is swallowed and whatever
    // was written up to that point is still returned.
    try {
      // Save the container flags, then the folder ID, then
      // we write the number of message parts, and then each of the
      // message parts we're saving.  For each message part, we save
      // the sim slot, then the message stat, and then the buffer
      // string of the message part.
      dos.writeInt(mFlags);
      // getFolder() substitutes the inbox when no folder is set, so such a container is restored
      // into the inbox.
      dos.writeInt(getFolder().getFolderID());
      dos.writeInt(mMessageParts.size());

      for (int i = 0; i < mMessageParts.size(); i++) {
        SMSPDUDecoder p = (SMSPDUDecoder) mMessageParts.elementAt(i);
        dos.writeInt(p.getSimSlot());
        dos.writeInt(p.getMessageStat());
        dos.writeString(p.getBuffer());
      }
    }
    catch (IOException e) {
    }

    flattenedArray = baos.toByteArray();
    return flattenedArray;
  }

  /**
  * Helper.  Build a notification string that is stored in a private instance 
  * variable.
  */
  private final void
  buildNotificationString()
  { 
    mNotificationString = getDisplayName() + ": " + getDisplayBody();
    // makeDisplayString limits the combined name and body using 150 and the system font.
    mNotificationString = 
      StringUtils.makeDisplayString(
          mNotificationString, 150, 
          Font.findSystemFont());
  }

  /**
  * Helper.  Query for contact name, via asynchronous IPC to
  * contacts app.
  */
  private final void
  queryForContactName()
  {
    // Send the request for contacts info given this phone number.
    // A "full" type contact query is performed, with only the contact's name
    // returned, searching on the "phone" field.
    IPCMessage message = new IPCMessage();
    String additionalFields[] = {"name"};

    message.addItem("type",
      "full");
    message.addItem("queryfield",
      "phone");
    // The query uses the display form, with any leading "+" already stripped.
    message.addItem("query",
      getDisplayPhoneNumber());
    message.addItem("addfields",
      additionalFields);

    // The reply arrives later as event 200 and is handled in receiveEvent.
    Registrar.sendMessage("Contacts",
      message, new Event(this, 200));
  }

  /**
  * Helper.  Processes the query result and sets the sender's display name.
  */
  private final void
  handleContactNameQueryResult(
    Event queryResult)
  {
    synchronized (this) {
      try {
        IPCMessage message = (IPCMessage) queryResult.argument;
        IPCMessage[] results = 
            message.findMessageArray("results");
        // With no results, mDisplayName is left unchanged and observers are not notified.
        if (results.length > 0) {
          mDisplayName = results[0].findString("name");
  
          // If the display name is empty or missing, set the display name
          // to be the phone number.
          if ((mDisplayName == null) || (mDisplayName.length() == 0)) {
            mDisplayName = getDisplayPhoneNumber();
          } 
          
          // Notify the UI if something may have changed about this message
          // because of the result of our queryForContactName().
          notifyObservers(kContentUpdated, this);
        }
      }
      catch (Exception e) {
        SMSDebug.Print(1,
            "SMSMessageContainer.handleContactNameQueryResult() "
            + "caught exception = " + e);
        SMSDebug.Print(1, "*** SHOW MORGAN ***");
        SMSDebug.PrintStackTrace(e);
      }
      
      // This is set even when the reply failed to parse, so a deferred notification still appears
      // and falls back to the phone number. mShowNotification is cleared first so the notification
      // is shown only once.
      mContactQueryResultReceived = true;
      if (mShowNotification) {
        mShowNotification = false;
        startNotification();
      }
    }
  }

  /**
  * Helper.  Notify the observers that something has changed about this
  * message.
  */
  private final void
  notifyObservers(
    int whatChanged,
    Object observable)
  {
    synchronized (mObservers) {
      int observerCount = mObservers.size();
      for (int i = 0; i < observerCount; i++) {
        Listener l = (Listener) mObservers.elementAt(i);
        // Each observer gets event 4002 addressed to itself, carrying whatChanged and this
        // container. The mObservers lock is held throughout, so addObserver and removeObserver
        // wait until the loop ends.
        l.sendEvent(new Event(l, 4002,
            whatChanged, 0, observable));
      }
    }
  }

  /**
  * Helper.  Initialize some internal instance variables.  Used by both
  * constructors.
  */
  private final void
  init()
  {
    // Init the mObservers
    mObservers = new Vector();
    // This runs first in both constructors; addMessagePart notifies observers, so mObservers must
    // exist before any part is added.
    mContactQueryResultReceived = false;
    mShowNotification = false;

    // Standard init
    mMessageParts = new Vector();
    mDecoder = null;
    mCachedBody = null;
  }

  // constructor
  /**
  * Creates a container holding a single incoming message part.
  */
  public
  SMSMessageContainer(
    SMSPDUDecoder decoder)
  {
    init();
    // Through addMessagePart, this also sends the contact query and applies unread marking.
    addMessagePart(decoder);
  }

  /**
  * Used to construct a new message from an array of bytes.
  */
  public 
  SMSMessageContainer(
    byte[] flattenedMessage) 
  {
    init();

    ByteArrayInputStream bais = new ByteArrayInputStream(flattenedMessage);
    ObjectInputStream dis = new ObjectInputStream(bais);
    // Read order must match flattenToByteArray exactly: flags, folder ID, part count, then slot,
    // stat and PDU string for each part. An exception stops reading and keeps the parts loaded so
    // far, possibly none, in which case mDecoder stays null.
    try {
      // Read the container flags, then the folder ID, then
      // we read the number of message parts, and then each of the
      // message parts we're buiding.  For each message part, we read
      // the sim slot, then the message stat, and then the buffer string
      // of the actual PDU message part.
      mFlags = dis.readInt();
      // Unknown IDs leave the folder null, which getFolder() reports as the inbox.
      setFolderFromID(dis.readInt());
      int nMessageParts = dis.readInt();

      for (int i = 0; i < nMessageParts; i++) {
        int simSlot = dis.readInt();
        int messageStat = dis.readInt();
        String buffer = dis.readString();

        SMSPDUDecoder part = new SMSPDUDecoder(buffer);
        part.setSimSlot(simSlot);
        part.setMessageStat(messageStat);
        // Slot and stat are set before decode(). Head selection and the unsupported-type flag
        // follow the same rules as addMessagePart, but no unread marking or observer events happen
        // here.
        part.decode();

        // Load decoder
        // The first decoder added to this container is assumed to be
        // the head decoder (i.e. the ONLY one if this is not a concatenated
        // message).
        if ((mDecoder == null) ||
            (part.getConcatenationSequenceNumber() == 1)) {
          mDecoder = part;
        }
  
        // If the content type of this message is anything but 0x00,
        // mark this message as an unsupported type.
        int contentType = part.getUserDataContentType();
        mIsUnsupportedContentType = (contentType != 0);

        // Now add this message part to our vector.
        VectorUtils.insertSorted(mMessageParts, part);
      }

      // Query here, since we know we have all the information needed
      queryForContactName();
    }
    catch (Exception e) {
      SMSDebug.Print(1,
          "SMSMessageContainer.Constructor(byte[]) caught exception = " + e);
      SMSDebug.Print(1, "*** SHOW MORGAN ***");
      SMSDebug.PrintStackTrace(e);
    }
  }
}
