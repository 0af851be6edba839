/*
 * Gathers the integer codes the SMS application uses for message header fields, message status,
 * user data kinds, debug output and folders, plus String arrays that name many of those codes for
 * printing. Because this is an interface, every field is implicitly public, static and final, and
 * a class such as SMSComposeWindow reaches them unqualified by implementing it, along with
 * whatever Resources declares. Most groups are runs of small integers paired with a name array
 * whose positions follow the order of declaration, so a code equal to its own position looks up
 * its own name. The status and debug groups instead use single bits that are meant to be ORed
 * together.
 */
package apps.sms;

/**
 * Constants for the SMS application.
 * 
 *
 */
interface SMSConstants extends Resources
{
	// Delay in milliseconds to wait before marking a message read
	int kMarkReadDelay = 1000;
	
    /** Strings for message types.*/
	public static final int kDeliverType = 0x0, kDeliverReportType = 0x0;
	/**
	 * Each value here stands for two type names, so the number alone cannot tell the pair apart;
	 * whatever reads it has to know which way the message is travelling.
	 */
	public static final int kSubmitType = 0x1, kSubmitReportType = 0x1;
	public static final int kStatusReportType = 0x2, kCommandType = 0x2;
	public static final int kReservedType = 0x3;
	/**
	 * Index 0 through 3 matches the values above, and each entry joins both names of a shared
	 * value with " / ", so kMessageTypeStrings[kSubmitType] gives the submit pair.
	 */
	public static final String kMessageTypeStrings[] = { "kDeliverType / kDeliverReportType", "kSubmitType / kSubmitReportType", "kStatusReportType / kCommandType", "kReservedType" };
	
	/** Strings for validity period formats. */
	public static final int kValidityNotPresent = 0x0;
	/**
	 * Validity formats run 0 through 3 without gaps, so any of them can index
	 * kValidityPeriodFormatStrings directly.
	 */
	public static final int kRelativeValidity = 0x1;
	public static final int kEnhancedValidity = 0x2;
	public static final int kAbsoluteValidity = 0x3;
	/**
	 * The four entries line up one-to-one with kValidityNotPresent through kAbsoluteValidity.
	 */
	public static final String kValidityPeriodFormatStrings[] = { "kValidityNotPresent", "kRelativeValidity", "kEnhancedValidity", "kAbsoluteValidity" };
	
	/** Strings for protocol identifiers type. */
	public static final int kImplicitType = 0x0;
	/**
	 * The protocol identifier codes are not contiguous: they count from 0x0 to 0xD, then jump to
	 * 0x10–0x12 and 0x1F.
	 */
	public static final int kTelexType = 0x1;
	public static final int kGroup3TelefaxType = 0x2;
	public static final int kGroup4TelefaxType = 0x3;
	public static final int kVoiceTelephoneType = 0x4;
	public static final int kEuropeanRadioType = 0x5;
	public static final int kNationalPagingType = 0x6;
	public static final int kVideotexType = 0x7;
	public static final int kTeletexNoCarrier = 0x8;
	public static final int kTeletexPspdnType = 0x9;
	public static final int kTeletexCspdnType = 0xA;
	public static final int kTeletexPstnType = 0xB;
	public static final int kTeletexIsdnType = 0xC;
	public static final int kUciType = 0xD;
	/**
	 * From here on the values stop matching positions in kProtocolIndentifierStrings;
	 * kMessageFacilityType is 0x10 but its name sits at index 14.
	 */
	public static final int kMessageFacilityType = 0x10;
	public static final int kPublicX400Type = 0x11;
	public static final int kInternetMailType = 0x12;
	public static final int kGsmMobileStationType = 0x1F;
	/**
	 * A second group starts again at 0x0, so these values overlap the first group
	 * (kShortMessageType0 equals kImplicitType), and only the context in which a code is read
	 * decides which name applies.
	 */
	public static final int kShortMessageType0 = 0x0;
	public static final int kReplaceMessageType1 = 0x1;
	public static final int kReplaceMessageType2 = 0x2;
	public static final int kReplaceMessageType3 = 0x3;
	public static final int kReplaceMessageType4 = 0x4;
	public static final int kReplaceMessageType5 = 0x5;
	public static final int kReplaceMessageType6 = 0x6;
	public static final int kReplaceMessageType7 = 0x7;
	/**
	 * kReturnCallType has the same value, 0x1F, as kGsmMobileStationType, so a comparison against
	 * one also matches the other.
	 */
	public static final int kReturnCallType = 0x1F;
	public static final int kMEDataDownloadType = 0x3D;
	public static final int kMEDepersonalizationType = 0x3E;
	public static final int kSimDataDownloadType = 0x3F;
	/**
	 * The 30 names follow the 30 constants above in declaration order; entry i is the i-th
	 * declared constant, which equals its value only for kImplicitType through kUciType.
	 */
	public static final String kProtocolIndentifierStrings[] = { "kImplicitType", "kTelexType", "kGroup3TelefaxType", "kGroup4TelefaxType", "kVoiceTelephoneType","kEuropeanRadioType", "kNationalPagingType", "kVideotexType", "kTeletexNoCarrier", "kTeletexPspdnType", "kTeletexCspdnType", "kTeletexPstnType", "kTeletexIsdnType", "kUciType", "kMessageFacilityType", "kPublicX400Type", "kInternetMailType", "kGsmMobileStationType", "kShortMessageType0", "kReplaceMessageType1", "kReplaceMessageType2", "kReplaceMessageType3", "kReplaceMessageType4", "kReplaceMessageType5", "kReplaceMessageType6", "kReplaceMessageType7", "kReturnCallType", "kMEDataDownloadType", "kMEDepersonalizationType","kSimDataDownloadType" };

	/** Data Coding Scheme strings. */
	public static final int kGeneralCodingGroup = 0x0;
	/**
	 * Coding groups are 0 through 3, so each one indexes kDataCodingStrings at its own position.
	 */
	public static final int kReservedCodingGroup = 0x1;
	public static final int kMessageWaitingGroup = 0x2;
	public static final int kDataCodingGroup = 0x3;
	public static final String kDataCodingStrings[] = { "kGeneralCodingGroup", "kReservedCodingGroup", "kMessageWaitingGroup", "kDataCodingGroup" };
	
	/** Alphabet encoding strings. */
	public static final int kDefaultEncoding7Bit = 0x0;
	/**
	 * Alphabet codes 0 through 3 index kEncodingAlphabetStrings directly; kReservedEncoding is the
	 * last slot.
	 */
	public static final int kEncoding8Bit = 0x1;
	public static final int kUCS2Encoding = 0x2;
	public static final int kReservedEncoding = 0x3;
	/**
	 * These entries are labels for printing and do not all spell the constant names exactly, so
	 * search by value rather than by text.
	 */
	public static final String kEncodingAlphabetStrings[] = { "k7bitDefaultEncoding", "k8bitEncoding", "kUCS2Encoding", "kReservedEncoding" };
	
	/** Message class type strings. */
	public static final int kImmediateDisplayClass = 0x0;
	/**
	 * Message classes run 0 through 4, giving five entries in kMessageClassStrings, one more than
	 * the other four-value groups.
	 */
	public static final int kMESpecificClass = 0x1;
	public static final int kSIMSpecificClass = 0x2;
	public static final int kTESpecificClass = 0x3;
	public static final int kNoClassSpecified = 0x4;
	/**
	 * kNoClassSpecified sits at index 4, the last entry.
	 */
	public static final String kMessageClassStrings[] = { "kImmediateDisplayClass", "kMESpecificClass", "kSIMSpecificClass", "kTESpecificClass", "kNoClassSpecified" };
	
	/** Message waiting type strings. */
	public static final int kVoiceMailWaiting = 0x0;
	/**
	 * Waiting types 0 through 3 index kMessageWaitingTypeStrings by value.
	 */
	public static final int kFaxWaiting = 0x1;
	public static final int kElectronicMailWaiting = 0x2;
	public static final int kOtherMessageWaiting = 0x3;
	public static final String kMessageWaitingTypeStrings[] = { "kVoiceMailWaiting", "kFaxWaiting", "kElectronicMailWaiting", "kOtherMessageWaiting" };
	
	/** Message waiting account activation strings. */
	public static final int kSetInactive = 0x0;
	/**
	 * The activation setting is a two-state value: 0 for inactive and 1 for active, each matching
	 * its index in the table below.
	 */
	public static final int kSetActive = 0x1;
	public static final String kMessageWaitingActivationStrings[] = { "kSetInactive", "kSetActive" };
	
	/** TP-Addressing Type strings. */
	public static final int kUnknownAddressType = 0x0;
	/**
	 * Address types fill every value from 0 to 7, eight codes in all, each naming its own entry in
	 * kAddressTypeStrings.
	 */
	public static final int kInternationalAddressType = 0x1;
	public static final int kNationalAddressType = 0x2;
	public static final int kNetworkSpecificAddressType = 0x3;
	public static final int kSubscriberAddressType = 0x4;
	public static final int kAlphanumericAddressType = 0x5;
	public static final int kAbbreviatedAddressType = 0x6;
	public static final int kReservedAddressType = 0x7;
	/**
	 * Position equals value for all eight entries, so
	 * kAddressTypeStrings[kAlphanumericAddressType] is the string at index 5.
	 */
	public static final String kAddressTypeStrings[] = { "kUnknownAddressType", "kInternationalAddressType", "kNationalAddressType", "kNetworkSpecificAddressType", "kSubscriberAddressType", "kAlphanumericAddressType", "kAbbreviatedAddressType", "kReservedAddressType" };
	
	/** Numbering plan strings. */
	public static final int kUnknownNumberingPlan = 0x0;
	/**
	 * Numbering plans also fill 0 through 7, and kNumberingPlanStrings has the same eight
	 * positions.
	 */
	public static final int kTelephoneNumberingPlan = 0x1;
	public static final int kDataNumberingPlan = 0x2;
	public static final int kTelexNumberingPlan = 0x3;
	public static final int kNationalNumberingPlan= 0x4;
	public static final int kPrivateNumberingPlan = 0x5;
	public static final int kERMESNumberingPlan = 0x6;
	public static final int kReserverNumberingPlan = 0x7;
	public static final String kNumberingPlanStrings[] = { "kUnknownNumberingPlan", "kTelephoneNumberingPlan", "kDataNumberingPlan", "kTelexNumberingPlan", "kNationalNumberingPlan", "kPrivateNumberingPlan", "kERMESNumberingPlan", "kReserverNumberingPlan" };

	/** SMS message status flags. */
	public static final int kRecUnread = 0x0;
	/**
	 * These four are mutually exclusive states, one value per message (received or stored, read or
	 * unread), not bits to combine.
	 */
	public static final int kRecRead = 0x1;
	public static final int kStoUnsent = 0x2;
	public static final int kStoSent = 0x3;
	
	/**
	 * From here the status values are distinct powers of two, so several can be held at once; a
	 * sent message that was later replied to carries kSent | kReplied = 0x4 | 0x20 = 0x24. kRead
	 * shares the value 0x1 with kRecRead, so keep the two sets in separate fields.
	 */
	public static final int kRead = 0x1;
	/**
	 * kUnread and kRead use separate bits, so clearing one does not set the other; both have to be
	 * updated together.
	 */
	public static final int kUnread = 0x2;
	/** Indicates that the message was successfully sent by the phone. */
	public static final int kSent = 0x4;
	/** Indicates that the message was forwarded to the carrier. */
	public static final int kPending = 0x8; 
	/** Indicates that the message is being sent. */
	public static final int kSending = 0x10;  
	/** Indicates that the message was replied to. */
	public static final int kReplied = 0x20;
	/** Indicates that the message was forwarded. */
	public static final int kForwarded = 0x40;
	/** Indicates that an error has occurred that kept the message from being sent. */
	public static final int kError = 0x80;
	
	/***** Extended MobileData5 Strings (UserDataType) *****/
	public static final int kNormalData = 0x0;
	/**
	 * User data types run from 0x0 to 0xA without gaps, so each value indexes kUserDataTypeStrings
	 * at its own position.
	 */
	public static final int kVoicestreamNormalData = 0x1;
	// Ring Tone message
	public static final int kRingToneData = 0x2;
	/**
	 * Values 0x3 and 0x4 come between the ring tone and email notification codes, keeping the
	 * sequence unbroken.
	 */
	public static final int kOperatorLogoData = 0x3;
	public static final int kCLILogoData = 0x4;
	// Email Notification
	public static final int kEmailNotificationData = 0x5;
	/**
	 * Values 0x6 and 0x7 continue the run, so kUserDataTypeStrings[kVCardData] is entry 6.
	 */
	public static final int kVCardData = 0x6;
	public static final int kVCalendarData = 0x7;
	public static final int kDangerExcavateToneData = 0x8;
	// Used by the phones to hold information in a WAP message
	public static final int kWapPushClientData = 0x9;
	/**
	 * 0x0A is the highest user data type and the eleventh entry of the name array.
	 */
	public static final int kNokiaPictureMessage = 0x0A;
	/**
	 * Eleven names for codes 0x0 through 0xA; a new code has to be appended at index 0xB to keep
	 * lookup by value working.
	 */
	public static final String kUserDataTypeStrings[] = { "kNormalData", "kVoicestreamNormalData", "kRingToneData", "kOperatorLogoData", "kCLILogoData", "kEmailNotificationData", "kVcardData", "kVCalendarData", "kDangerExcavateToneData", "kWapPushClientData", "kNokiaPictureMessage" };

	/** User data header used by the test suite. */
	public static final String kCEETestUserDataHeader = "8447626479687374363433444873673733366";
    
    /** Debugging output */
    public static final int kStackTraceOutput = 0x0001; // Prints out all system exceptions and execution stacks
    /**
     * Each debug option is its own bit, so options combine with OR; kATDriverOutput |
     * kPDUDecoderOutput = 0x4 | 0x10 = 0x14 turns on both, and a single option is tested with a
     * mask such as (flags & kMethodTraceOutput) != 0.
     */
    public static final int kMethodTraceOutput = 0x0002; // Prints out basic method traces for debugging
    public static final int kATDriverOutput = 0x0004; // Prints out all AT commands and command outputs
    public static final int kWorkerThreadOutput = 0x0008; // Prints out each task processed by the worker thread
    /**
     * The decoder bit covers both the parsing trace and the AT command that is printed before
     * parsing.
     */
    public static final int kPDUDecoderOutput = 0x0010; // Prints out information regarding parsing PDU messages, prints info about the AT command before it is parsed
    public static final int kPDUEncoderOutput = 0x0020; // Prints out PDU encoder output
    public static final int kMessageContainerOutput = 0x0040; // Prints out messages container data
    public static final int kMessageParserOutput = 0x0080; // Prints out messages parser output
    public static final int kDatastoreOutput = 0x0100; // Prints out Datastore output
    /**
     * Bits 0x0001 through 0x0200 are taken in order; kDebugAutoReply jumps to 0x10000, leaving the
     * bits between free.
     */
    public static final int kDebugBuildOutput = 0x0200; // Prints out compile mode
    /**
     * Unlike the output bits above it, this bit changes behaviour by replying to every incoming
     * SMS, not just adding logging.
     */
    public static final int kDebugAutoReply = 0x10000; // Automatically responds to every SMS message.

    /** The IDs for the data folders (consts begin at 5000). */
    /** The Inbox folder. */
    public static final int kInboxFolderID = 5000;
    /** The Sent folder. */
    public static final int kSentFolderID = 5001;
    /** The trash folder. */
    public static final int kTrashFolderID = 5002;
    /** Message Parts. */
    public static final int kMessagePartsFolderID = 5003;
    
    /**
     * Sort positions follow the folder IDs in the same order: subtracting 5000 from an ID gives
     * its position, so kSentFolderID 5001 gives 1.
     */
    public static final int kInboxSortOrderPosition = 0;
    public static final int kSentFolderSortOrderPosition = 1;
    public static final int kTrashFolderSortOrderPosition = 2;
    /**
     * Position 3 sits last, after the trash folder's 2, matching kMessagePartsFolderID 5003.
     */
    public static final int kMessagePartsFolderSortOrderPosition = 3;
    
    /*
     * Maps WSP content (MIME) types to service names.
     */
    public static final String[][] kWSPContentTypeToServiceMappings =
    new String[][]
    {
            {"*/*", ""},
            {"text/*", ""},
            {"text/html", "wap"},
            {"text/plain", ""},
            {"text/x-hdml", "wap"},
            {"text/x-ttml", ""},
            {"text/x-vCalendar", ""},
            {"text/x-vCard", ""},
            {"text/vnd.wap.wml", "wap"},
            {"text/vnd.wap.wmlscript", "wap"},
            {"text/vnd.wap.wta-event", "wap"},
            {"multipart/*", ""},
            {"multipart/mixed", ""},
            {"multipart/form-data", ""},
            {"multipart/byterantes", ""},
            {"multipart/alternative", ""},
            {"application/*", ""},
            {"application/java-vm", ""},
            {"application/x-www-form-urlencoded", ""},
            {"application/x-hdmlc", "wap"},
            {"application/vnd.wap.wmlc", "wap"},
            {"application/vnd.wap.wmlscriptc", "wap"},
            {"application/vnd.wap.wta-eventc", "wap"},
            {"application/vnd.wap.uaprof", "wap"},
            {"application/vnd.wap.wtls-ca-certificate", "wap"},
            {"application/vnd.wap.wtls-user-certificate", "wap"},
            {"application/x-x509-ca-cert", ""},
            {"application/x-x509-user-cert", ""},
            {"image/*", ""},
            {"image/gif", ""},
            {"image/jpeg", ""},
            {"image/tiff", ""},
            {"image/png", ""},
            {"image/vnd.wap.wbmp", ""},
            {"application/vnd.wap.multipart.*", "wap"},
            {"application/vnd.wap.multipart.mixed", "wap"},
            {"application/vnd.wap.multipart.form-data", "wap"},
            {"application/vnd.wap.multipart.byteranges", "wap"},
            {"application/vnd.wap.multipart.alternative", "wap"},
            {"application/xml", ""},
            {"text/xml", ""},
            {"application/vnd.wap.wbxml", "wap"},
            {"application/x-x968-cross-cert", ""},
            {"application/x-x968-ca-cert", ""},
            {"application/x-x968-user-cert", ""},
            {"text/vnd.wap.si", "wap"},
            {"application/vnd.wap.sic", "wap"},
            {"text/vnd.wap.sl", "wap"},
            {"application/vnd.wap.slc", "wap"},
            {"text/vnd.wap.co", "wap"},
            {"application/vnd.wap.coc", "wap"},
            {"application/vnd.wap.multipart.related", "wap"},
            {"application/vnd.wap.sia", "wap"},
            {"text/vnd.wap.connectivity-xml", ""},
            {"application/vnd.wap.connectivity-wbxml", ""},
            {"application/pkcs7-mime", ""},
            {"application/vnd.wap.hashed-certificate", ""},
            {"application/vnd.wap.signed-certificate", ""},
            {"application/vnd.wap.cert-response", ""},
            {"application/xhtml+xml", "wap"},
            {"application/wml+xml", "wap"},
            {"text/css", ""},
            {"application/vnd.wap.mms-message", "mms"},
            {"application/vnd.wap.rollover-certificate", ""},
            {"application/vnd.wap.locc+wbxml", ""},
            {"application/vnd.wap.loc+xml", ""},
            {"application/vnd.syncml.dm+wbxml", ""},
            {"application/vnd.syncml.dm+xml", ""},
            {"application/vnd.syncml.notification", ""},
            {"application/vnd.wap.xhtml+xml", ""},
            {"application/vnd.wv.csp.cir", ""},
            {"application/vnd.oma.dd+xml", ""},
            {"application/vnd.oma.drm.message", ""},
            {"application/vnd.oma.drm.content", ""},
            {"application/vnd.oma.drm.rights+xml", ""},
            {"application/vnd.oma.drm.rights+wbxml", ""}
    };
    
}
