/*
 * Represents one mail message stored as a MailDataRecord. A single int flags word holds both kinds
 * of state: the low six bits (0x03f) are service flags that UpdateFlags takes from the service,
 * and the higher bits are device-only state. Incoming mail goes through ProcessMessage, which
 * finds a pending MailBody by its spec, stores its attachments and URLs, and stores its header as
 * a separate attachment record in DataManager. Outgoing mail is composed with SetBody, turned into
 * stored attachment records by FlattenForSend, and then serialized by WriteToStream. Most mutators
 * call DataManager.TouchMail after changing state.
 */
package apps.email;

import danger.internal.Date;
import danger.io.ObjectOutputStream;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.IOException;
import java.util.Vector;

/**
 * Encapsulates all of the data for a single piece of mail.
 */
public class MailBody extends MailDataRecord
	implements EmailResources, EmailStrings
{
	/**
	 * One shared Date, used only by FlattenForSend and only while holding its lock, so concurrent
	 * sends cannot interleave setToday and the date read.
	 */
	private static Date sWorkDate = new Date();

	// Bitflag definitions
	private static final int SERVICE_FLAGS_MASK =		0x03f;	// masks the set of service flags
	/**
	 * Everything above the service bits, starting at HAS_HEADERS (0x040).
	 */
	private static final int DEVICE_FLAGS_MASK =		~0x03f;
	// Shared Service Flags
	public static final int READ =						0x001;
	public static final int REPLIED =					0x002; // on Mail item or attachment
	public static final int FORWARDED =					0x004; // on Mail item or attachment
	private static final int DELETED =					0x008;
	private static final int DRAFT =						0x010;
	private static final int RECENT =						0x020; // recently downloaded
	// Device Flags
	public static final int HAS_HEADERS =				0x040;
	public static final int SEND_ERROR =				0x080;
	private static final int IS_A_REPLY =				0x100; // on Mail item only, Header already present
	private static final int IS_A_FORWARD =			0x200; // on Mail item only, Header already present
	public static final int SENT =						0x400;
	private static final int SAVE_COPY =				0x800;
	private static final int IS_VALID =					0x1000;	// Is a rehydratable mail item w/body
	public static final int HAS_ATTACHMENTS =			0x2000;	// mail that has attachments
	public static final int FULLY_READ =				0x4000;	// true iff client fully read
	public static final int LZSS_HEADER =				0x8000; 	// headers are compressed
	public static final int DONT_FETCH =				0x10000;	// does not need to be fetched
	public static final int FROM_SERVICE =				0x20000;	// is transforming a doc from service
	private static final int NONBLANK_BODY =			0x40000;	// body was non-empty when flattened (nbsp filler on write)
	public static final int EXTERNAL_HEADER = 			0x80000; 	// is the header in an attachment
	public static final int NONINVERTED_IMAGES =		0x100000;
	public static final int KEEP_HEADERS =				0X200000;
	public static final int MOVED =						0X400000;

	/**
	 * Tested against Message.mExtraFlags, not this record's flags word, so sharing a value with
	 * READ causes no clash.
	 */
	public static final int LZSS_HEADER_EXTRA_FLAG =	0x00000001;
	
	public MailFolder mFolder;	// CAN BE NULL
	public MailSpec mSpec;		// CAN BE NULL
	/**
	 * Used by another MailBody's SetReplyOriginal or SetForwardOriginal as the reference to this
	 * message.
	 */
	public int mUID;
	/**
	 * In-memory body of a message being composed; GetBody prefers it, and FlattenForSend moves it
	 * into stored attachment 0 and then nulls it.
	 */
	private String mBody;

	/**
	 * Returns false and changes nothing unless FULLY_READ is set. Otherwise it clears that flag
	 * first, then drops the stored header (through RemoveHeader), URLs, photo references and all
	 * attachment records.
	 */
	public final boolean RemoveNonHeaderParts()
	{
		if (!FullyRead())
		{	return false;
		}
		ClearFullyRead();
		RemoveHeader();
		ClearURLList();
		ClearPhotoReferences();
		DataManager.RemoveAttachments(this);
		DataManager.TouchMail(this);
		return true;
	}


	/**
	 * The EXTERNAL_HEADER test must come before that flag is cleared below: an external header
	 * lives in its own attachment record under GetHeaderUID, and that record must be deleted,
	 * while an inline header is just cleared.
	 */
	public final void RemoveHeader()
	{
		SetFlag(LZSS_HEADER, false);
		SetFlag(KEEP_HEADERS, false);
		ClearHasHeaders();
		if (GetFlag(EXTERNAL_HEADER))
		{	DataManager.RemoveAttachment(GetHeaderUID());
		}
		else
		{	
			ClearHeader();
		}
		SetFlag(EXTERNAL_HEADER, false);
		DataManager.TouchMail(this);
	}

	/**
	 * Enqueues a fetch only when RemoveNonHeaderParts succeeded, meaning the mail had been fully
	 * read; otherwise the call does nothing.
	 */
	public final void Reload()
	{
		// I remove everything except the headers and then insist
		// that this note be repulled.  This is not a synchronous call.
		if (RemoveNonHeaderParts())
		{	Email.GetInstance().GetMailWorker().EnqueueForFetch(this);
		}
	}

	/**
	 * Returns null when no pending MailBody matches the message's spec. On a match it fills that
	 * object in place and returns the same instance.
	 */
	public final static MailBody ProcessMessage(Message message)
	{
		MailBody mail = Email.GetInstance().GetMailWorker().PeekLookAside(message.mSpec);
		if (mail == null)
		{
			EmailUtils.Println(1, "------> Not found! " + message.mSpec.mFolder + ":" + message.mSpec.mIndex);
			return null;
		}

		mail.IsValid(true);
		mail.SetFlag(FROM_SERVICE, true);

		mail.mSpec = message.mSpec;
		// Gets the FullyRead state as it stood before SetFullyRead below marks the mail fully
		// read.
		Attachment.ProcessArray(message, mail, mail.FullyRead());      
		mail.SetFlag(NONINVERTED_IMAGES, true);

		URLList urls = message.mURLList;
		// URL entries are copied by position, so entry i of the message becomes URL i of the mail.
		for (int i = 0; i < urls.mEntries.length; i++)
		{
			mail.SetURL(i, urls.mEntries[i]);
		}
		mail.SetFullyRead();
		DataManager.TouchMail(mail);

		// Headers are stored only while total allocation stays below the storage limit; above it
		// they are dropped and HAS_HEADERS keeps its old value.
		if (DataManager.TotalAllocationSize() < MemoryManager.GetStorageLimit())
		{
			// If we already have headers, drop new headers on the floor and use
			// the ones we have (probably partial download from earlier request).
			if (mail.HasHeaders())
			{
				EmailUtils.Println(0, "Already have headers for "+message.mSpec.mFolder+":"+ message.mSpec.mIndex+ "; ignoring");
			}
			else  // free to put them in either store
			{
				// save the header somewhere
				if ((message.mExtraFlags & LZSS_HEADER_EXTRA_FLAG) != 0) // lzss compress header received
				{
					mail.SetFlag(LZSS_HEADER, true);
					mail.SetHeaderUID(DataManager.AddAttachmentRecord(message.mLZSSHeader));
				}
				else
				{
					mail.SetHeaderUID(DataManager.AddAttachmentRecord(message.mTextHeader.getBytes()));
				}
				mail.SetHasHeaders();
				// EXTERNAL_HEADER makes RemoveHeader delete this record later. Unlike
				// ReceiveFullHeader, this path does not set KEEP_HEADERS.
				mail.SetFlag(EXTERNAL_HEADER, true);
			}
		}
		else
		{
			EmailUtils.Println(1, "not keeping full headers to save memory");
		}
		DataManager.TouchMail(mail);

		return mail;

	}

	/**
	 * nLZSSlen only decides whether LZSS_HEADER is set: the same raw bytes are stored either way.
	 * This path also sets KEEP_HEADERS.
	 */
	public void ReceiveFullHeader(int nLZSSlen, byte[] rawBufHdr)
	{
		// If we already have headers, drop new headers on the floor and use
		// the ones we have (probably partial download from earlier request).
		if (HasHeaders())
		{
			EmailUtils.Println(0, "Already have headers for " + GetCurrentFolder() + ":" + GetCurrentIndex() + "; ignoring");
		}
		else // free to put them in either store
		{
			// save the header somewhere
			if (nLZSSlen == 0) // uncompressed header received
			{
				SetHeaderUID(DataManager.AddAttachmentRecord(rawBufHdr));
			}
			else // compressed header received
			{
				SetFlag(LZSS_HEADER, true);
				SetHeaderUID(DataManager.AddAttachmentRecord(rawBufHdr));
			}
			SetHasHeaders();
			SetFlag(EXTERNAL_HEADER, true);
			SetFlag(KEEP_HEADERS, true);
		}
		DataManager.TouchMail(this);
	}

	/**
	 * The readers of this stream depend on the order and types of the writes. Reply and forward
	 * references prefer the original message's current folder and index, looked up by UID, and
	 * fall back to the saved reference name when that record is gone.
	 */
	public final void WriteToStream(ObjectOutputStream out)
		throws IOException
	{
		// We need to save enough information to rebuild the from-mailbox
		// reference associated with this
		String referenceFolder = "";
		int referenceIndex = 0;

		if (IsAReply() || IsAForward())
		{
			MailDataRecord orig = DataManager.GetMailDataByUID(GetOriginalItemReference());
			if (orig != null)
			{
				referenceFolder = orig.GetCurrentFolder();
				referenceIndex = orig.GetCurrentIndex();
			}
			else
			{
				referenceFolder = GetReferenceFolder();
				referenceIndex = GetReferenceIndex();
				DEBUG.p("UID reference for attachments was lost; using name");
			}
		}

		out.writeInt(GetCurrentIndex());
		out.writeInt(GetDate());
		out.writeString(GetFromName(0));
		out.writeString(GetFromAddress(0));
		out.writeString(GetReplyToName(0));
		out.writeString(GetReplyToAddress(0));
		out.writeString(GetSubject());

		WriteToAddresses(out);
		WriteCCAddresses(out);
		WriteBCCAddresses(out);

		// How many of my saved attachments are really attachments?
		// The body doesn't count
		Attachment[] attach = GetAttachments();
		int num_parts_to_write = 0;
		for (int i = 0; i < attach.length; i++)
		{
			if (!attach[i].IsBody())
				num_parts_to_write++;
		}

		// Write that out
		out.writeShort((short)num_parts_to_write);

		for (int i = 0; i < attach.length; i++)
		{
			if (!attach[i].IsBody())
			{
				attach[i].WriteDeviceAttachment(out, IsAForward());
			}
		}

		// Marker 2 means reply and 1 means forward; only then do a folder and index follow. Marker
		// 0 means neither and has no payload.
		if (IsAReply())
		{
			out.writeShort((short)2);
			out.writeString(referenceFolder);
			out.writeInt(referenceIndex);
		}
		else if (IsAForward())
		{
			out.writeShort((short)1);
			out.writeString(referenceFolder);
			out.writeInt(referenceIndex);
		}
		else
			out.writeShort((short)0);

		// Drafts write 1 and the "Drafts" folder name. Otherwise they write 0 followed by "Sent"
		// when a copy should be saved, or an empty string.
		if (IsDraft())
		{
			out.writeShort((short)1);
			out.writeString("Drafts");
		}
		else
		{
			out.writeShort((short)0);
			if (SaveCopy())
			{
				out.writeString("Sent");
			}
			else
			{
				out.writeString("");
			}
		}

		// After FlattenForSend nulls mBody, GetBody reads attachment 0. If that part does not
		// count as a body, GetBody returns empty, and the NONBLANK_BODY flag then causes a single
		// no-break space to be written instead of an empty body.
		String body = GetBody();
		if (StringUtils.isEmpty(body) && GetFlag(NONBLANK_BODY))
		{
			out.writeString("\u00a0");
		}
		else
		{
			out.writeString(body);
		}
	}

	/**
	 * The folder's unread count is invalidated only on a real unread-to-read change, not when READ
	 * was already set.
	 */
	public final void SetRead()
	{
		if (mFolder != null && IsUnread())
		{	mFolder.InvalidateNumUnread();
		}
		SetFlag(READ, true);
		DataManager.TouchMail(this);
	}


	/**
	 * This is the mirror case: invalidation happens only when the mail was read before.
	 */
	public final void ClearRead()
	{
		if (mFolder != null && !IsUnread())
		{	mFolder.InvalidateNumUnread();
		}
		SetFlag(READ, false);
		DataManager.TouchMail(this);
	}


	public final boolean IsUnread(){ return ((GetFlag(READ)) ? (false) : (true)); }
	/**
	 * REPLIED and FORWARDED are kept mutually exclusive: setting one clears the other.
	 * ClearForwarded touches the mail too, so TouchMail runs twice here.
	 */
	public final void SetReplied()
	{
		ClearForwarded();	// Force the other flag off
		SetFlag(REPLIED, true);
		DataManager.TouchMail(this);
	}
	public final boolean IsAReply(){	return (GetFlag(IS_A_REPLY)); }
	public final void ClearReplied(){ SetFlag(REPLIED,	false);	DataManager.TouchMail(this);}
	public final boolean IsReplied(){	return (GetFlag(REPLIED)); }
	public final void SetForwarded(){
		ClearReplied();	// Force the other flag off
		SetFlag(FORWARDED, true);	DataManager.TouchMail(this);}
	public final boolean IsAForward(){	return (GetFlag(IS_A_FORWARD)); }
	public final void ClearForwarded(){ SetFlag(FORWARDED,	false); DataManager.TouchMail(this);}
	public final boolean IsForwarded(){	return (GetFlag(FORWARDED)); }
	public final void SetDraft()	{ SetFlag(DRAFT, true); DataManager.TouchMail(this);}
	public final void ClearDraft()	{	SetFlag(DRAFT, false); DataManager.TouchMail(this);}
	public final boolean IsDraft()	{	return (GetFlag(DRAFT)); }
	public final boolean FullyRead()
	{
		return GetFlag(FULLY_READ);
	}
	public final void SetFullyRead()
	{
		SetFlag(FULLY_READ, true);
		DataManager.TouchMail(this);
	}
	public final void ClearFullyRead()
	{
		SetFlag(FULLY_READ, false);
		DataManager.TouchMail(this);
	}
	public final void DontFetch()
	{
		SetFlag(DONT_FETCH, true);
		DataManager.TouchMail(this);
	}
	public final boolean ShouldFetch()
	{
		return !GetFlag(DONT_FETCH);
	}
	public final boolean IsFromService()
	{
		return GetFlag(FROM_SERVICE);
	}
	public final void SetFromService(){	SetFlag(FROM_SERVICE, true); DataManager.TouchMail(this);}
	public final void SetSent(){	SetFlag(SENT, true); DataManager.TouchMail(this);}
	public final void ClearSent(){	SetFlag(SENT, false); DataManager.TouchMail(this);}
	public final boolean Sent(){	return GetFlag(SENT);	}
	public final void SetSaveCopy(){	SetFlag(SAVE_COPY, true); DataManager.TouchMail(this);}
	public final void ClearSaveCopy(){	SetFlag(SAVE_COPY, false); DataManager.TouchMail(this);}
	public final boolean SaveCopy(){	return GetFlag(SAVE_COPY);	}
	public final void SetHasHeaders(){	SetFlag(HAS_HEADERS, true); DataManager.TouchMail(this);}
	public final void ClearHasHeaders(){	SetFlag(HAS_HEADERS, false); DataManager.TouchMail(this);}
	public final boolean HasHeaders(){	return GetFlag(HAS_HEADERS);	}
	public final void SetSendError(){ SetFlag(SEND_ERROR, true); DataManager.TouchMail(this);}
	public final void ClearSendError(){ SetFlag(SEND_ERROR, false); DataManager.TouchMail(this);}
	public final boolean SendError(){		return GetFlag(SEND_ERROR);	}
	public final boolean HasAttachments(){	return GetFlag(HAS_ATTACHMENTS);	}

	public final void SetFrom(String from)
	{
		SetFromName(0, "");
		SetFromAddress(0, from);
		DataManager.TouchMail(this);
	}

	public final int NumLinks()
	{
		return NumURLs();
	}

	/**
	 * An out-of-range index returns an empty string instead of throwing; for example, with 3 URLs,
	 * index 3 or -1 gives "".
	 */
	public final String GetLink(int index)
	{
		if (index < 0) return "";
		if (index >= NumURLs()) return "";
		return GetURL(index);
	}
	
	/**
	 * A null profile leaves the mail untouched and does not touch it. Slot 0 with no login blanks
	 * every address.
	 */
	public final void SetAddressesFromProfile(MailProfile profile)
	{
		if (profile == null)
			return;

		// Slot 0 without a login: leave all addresses blank
		if ((profile.GetSlot() == 0) && (StringUtils.isEmpty(profile.GetLogin())))
		{
			SetProfile(0);
			SetFromName(0, "");
			SetFromAddress(0, "");
			SetReplyToName(0, "");
			SetReplyToAddress(0, "");
		}
		else
		{
			SetProfile(profile.GetSlot());
			SetFromName(0, profile.GetFromName());
			String from_address = profile.GetFromAddress();
			// The implied address is login + '@' + server. It is used only for nonzero slots; slot
			// 0 with a login keeps an empty from address.
			if (StringUtils.isEmpty(from_address) && (profile.GetSlot() != 0))
			{
				// Implied from address
				from_address = profile.GetLogin() + '@' + profile.GetServer();
			}
			SetFromAddress(0, from_address);
			SetReplyToName(0, profile.GetReplyToName());
			SetReplyToAddress(0, profile.GetReplyToAddress());
		}
		DataManager.TouchMail(this);
	}

	/**
	 * This does not touch the record; the text stays only in memory until FlattenForSend stores
	 * it.
	 */
	public final void SetBody(String body)
	{
		mBody = body;
	}

	/**
	 * IS_A_REPLY and IS_A_FORWARD are set as a pair so that at most one holds; WriteToStream picks
	 * its reference marker from them.
	 */
	public final void SetReplyOriginal(MailBody original_message)
	{

		SetOriginalItemReference(original_message.mUID);
		SetReference(original_message);
		SetFlag(IS_A_REPLY, true);
		SetFlag(IS_A_FORWARD, false);
		DataManager.TouchMail(this);
	}


	public final void SetForwardOriginal(MailBody original_message)
	{
		SetOriginalItemReference(original_message.mUID);
		SetReference(original_message);
		SetFlag(IS_A_REPLY, false);
		SetFlag(IS_A_FORWARD, true);
		DataManager.TouchMail(this);
	}

	/**
	 * The unread count is invalidated when READ differs between the two words. For example, old
	 * 0x1041 with service 0x0006: READ differs, and the result is (0x1041 & ~0x3f) | 0x006 =
	 * 0x1046. Service bits above 0x3f are ignored.
	 */
	public final void UpdateFlags(short service_flags)
	{
		int old_flags = GetFlags();
		if ((service_flags & READ) != (old_flags & READ))
		{
			if (mFolder != null)
				mFolder.InvalidateNumUnread();
		}

	// Replace service flags.
		old_flags = old_flags & ~SERVICE_FLAGS_MASK;
		service_flags = (short)(service_flags & SERVICE_FLAGS_MASK);
		old_flags |= service_flags;
		SetFlags(old_flags);
		DataManager.TouchMail(this);
	}

	/**
	 * This also carries HAS_HEADERS and SEND_ERROR (0x40 and 0x80), not just the service mask; for
	 * example, flags 0x1046 become 0x46.
	 */
	public final short GetMaskedFlags()
	{
	// Only the bottom 8 bits are sent.
		return (short)(GetFlags()&0xff );
	}

	/**
	 * Unlike most setters, this does not call TouchMail.
	 */
	public final void IsValid(boolean b)
	{
		SetFlag(IS_VALID, b);
	}

	public final boolean IsValid()
	{
		return GetFlag(IS_VALID);
	}

	/**
	 * The stored body bytes are decoded with the platform default charset.
	 */
	public final String GetBody()
		{	
			if (mBody != null) return mBody;

			// Body must be stored as first attachment.
			// If not, then we have no body to return.
			if (!IsBodyAttachment(0))
				return "";

			Attachment[] array = GetAttachments();
		
			return new String( DataManager.GetAttachmentData(array[0]) );
		}

	/**
	 * A null vector gives null, and all-body input gives an empty array. It makes one pass to size
	 * the array and a second to fill it, keeping the original order.
	 */
	public final static Attachment[] PruneAttachments(Vector aVector)
	{
		if (aVector == null) return null;

		int virtual_attachments, size, num;
		Attachment a;

		size = aVector.size();
		virtual_attachments = size;
		for (int i=0; i < size; i++)
		{
			if (((Attachment) aVector.elementAt(i)).IsBody())
			{
				virtual_attachments--;
			}
		}

		if (virtual_attachments == 0) 
		{
			return new Attachment[0];
		}

		Attachment[] return_me = new Attachment[virtual_attachments];

		num = 0;
		for (int i = 0; i < size; i++)
		{
			a = (Attachment) aVector.elementAt(i);
			if (!a.IsBody())
			{
				return_me[num++] = a;
			}
		}

		return return_me;
	
	}

	/**
	 * Only index 0 can be the body. It counts as the body only when its transcoded MIME type
	 * starts with "text/" and it has no name; for example, an unnamed "text/plain" part gives
	 * true, and "text/html" named "a.html" gives false.
	 */
	public final boolean IsBodyAttachment(int i)
	{
		if (i != 0)
			return false;

		Attachment array[] = GetAttachments();

		if (array == null) return false;
		if (array.length < 1) return false;

		if (!array[i].mTranscodedMIMEType.startsWith("text/"))
		{
			return false;
		}

		return StringUtils.isEmpty(array[i].mName);
	}

	/**
	 * Only an original type of application/applefile, compared case-insensitively, is ignored.
	 */
	public final boolean IgnoreAttachment(int i)
	{
		String component = GetAttachmentOriginalType(i);
		GetAttachmentTranscodedType(i);

		if (component.equalsIgnoreCase("application/applefile")) return true;

		return false;

	}


	/**
	 * Builds fresh Attachment views by index on every call; nothing is cached, so callers that
	 * loop should hold on to the array.
	 */
	public final Attachment[] GetAttachments()
	{

		Attachment[] attachments = new Attachment[NumAttachments()];
		int count = NumAttachments();

		for(int i=0; i < count; i++)
		{
			attachments[i] = new Attachment(this, i);
		}
		return attachments;

	}

	/**
	 * With no from addresses it returns string resource 40; otherwise it prefers the first name
	 * and falls back to the first address.
	 */
	public final String GetFrom()
	{
		if (NumFromAddresses() < 1) return Email.GetInstance().getString(40);
		String s = GetFromName(0);
		if (StringUtils.isEmpty(s))
		{	s = GetFromAddress(0);	}
		return s;
	}


	/**
	 * Tries the first To name, then the To address, then the first CC name and address, before
	 * falling back to string resource 40.
	 */
	public final String GetTo()
	{
		String s;
		if (NumToAddresses() >= 1)
		{
			s = GetToName(0);
			if (!StringUtils.isEmpty(s)) return s;
			s = GetToAddress(0);
			if (!StringUtils.isEmpty(s)) return s;
		}

		if (NumCCAddresses() >= 1)
		{
			s = GetCCName(0);
			if (!StringUtils.isEmpty(s)) return s;
			s = GetCCAddress(0);
			if (!StringUtils.isEmpty(s)) return s;
		}

		return Email.GetInstance().getString(40);
	}


	public final String GetDateHeader()
	{
		String value;

		value = EmailUtils.ParseHeader("Date", GetHeader());	// Parse the saved header.

		return value;
	}

	public final void SetDateToNow()
	{
		SetDate(new Date().getUnixTimeGMT());
		DataManager.TouchMail(this);
	}


	/**
	 * The size starts at 1 plus the subject length and adds each stored part's byte count. For
	 * example, subject "Hi", a 10-byte body and one 100-byte attachment give 1+2+10+100 = 113.
	 */
	public final void FlattenForSend(Attachment[] aAttachArray)
		// Takes an in-memory array of open attachments
		// and saves each one in the DataStore,
		// saves the body in the DataStore, and
		// updates DS stuff to match resulting status.
	{
		byte[] data;
		int total_size;

		total_size = 1 + GetSubject().length();

		synchronized (sWorkDate)
		{
			sWorkDate.setToday();
			SetDate(sWorkDate.getUnixTimeGMT());
		}

		SetFlag(IS_VALID, true);
		// HAS_ATTACHMENTS depends only on the caller's array, checked before the body is put in
		// front of it.
		if (aAttachArray.length > 0)
		{
			SetFlag(HAS_ATTACHMENTS, true);
		}

		Attachment[] new_array;
		// A non-empty body becomes a text attachment at index 0, ahead of the caller's parts; this
		// is the slot that GetBody and IsBodyAttachment look at.
		if (!StringUtils.isEmpty(mBody))
		{
			new_array = new Attachment[aAttachArray.length+1];
			new_array[0] = Attachment.NewTextAttachment(mBody);
			
			System.arraycopy(aAttachArray, 0, new_array, 1, aAttachArray.length);
			aAttachArray = new_array;
			SetFlag(NONBLANK_BODY, true);
		}

		// Each part's metadata is stored at its index, and its bytes are stored as a new
		// attachment record whose UID is kept.
		for (int i=0; i<aAttachArray.length; i++)
		{
			data = aAttachArray[i].GetBytes();
			SetAttachmentName(i, aAttachArray[i].mName);
			SetAttachmentOriginalType(i, aAttachArray[i].mOriginalMIMEType);
			SetAttachmentTranscodedType(i, aAttachArray[i].mTranscodedMIMEType);
			SetAttachmentOriginalSize(i, data.length);
			SetAttachmentTranscodedSize(i, data.length);
			SetAttachmentPartID(i, aAttachArray[i].mPartID);
			SetIsPhoto(i, aAttachArray[i].mIsPhoto);
			SetPhotoReference(i, aAttachArray[i].mPhotoReference);
			SetAttachmentUID(i, DataManager.AddAttachmentRecord(data));
			total_size += data.length;
		}

		SetSize(total_size);
		DataManager.TouchMail(this);
		// Clearing mBody makes later GetBody calls read the stored attachment 0.
		mBody = null;
	}
	
	/**
	 * Compares the first from address, ignoring case, with each profile's from address and display
	 * string; null profiles are skipped.
	 */
	boolean IsFromMe()
	{
		String from = GetFromAddress(0);
		if (from == null) return false;
		int count = MailPrefs.MaxProfiles();
		for (int i = 0; i < count; i++)
		{
			MailProfile mail_profile = MailPrefs.GetProfile(i);
			if (mail_profile == null) continue;
			if (from.equalsIgnoreCase(mail_profile.GetFromAddress())) return true;
			if (from.equalsIgnoreCase(mail_profile.GetDisplayString())) return true;					
		}		
		return false;
	}

	public void Dump()
	{
		EmailUtils.Println(0, "MailBody: " + GetCurrentFolder() + ':' + GetCurrentIndex());
		EmailUtils.Println(0, "  Subject: " + GetSubject());
		EmailUtils.Println(0, "  From: " + GetFrom());
		String date = GetDateHeader();
		if (date != null)
		{	EmailUtils.Println(0, "  Date: " + date);}
		EmailUtils.Println(0, "  Size: " + StringUtils.makeSizeString(GetSize()));
		EmailUtils.Println(0, "  Flags: " + GetFlags());
		EmailUtils.Println(0, "  Time: " + GetDate());
		Attachment[] a = GetAttachments();
		int count = NumAttachments();
		for (int i = 0; i < count; i++)
		{
			EmailUtils.Println(0, "  Attachment "+i);
			EmailUtils.Println(0, "    name = " + GetAttachmentName(i) + ", orig type = " + GetAttachmentOriginalType(i) + ", size = " + GetAttachmentOriginalSize(i));
			// Per-part storage details are printed only for fully read mail; the part data is
			// loaded to report its actual decoded length.
			if (FullyRead())
			{
				EmailUtils.Println(0, "    uid = " + GetAttachmentUID(i));
				EmailUtils.Println(0, "    part id = " + GetAttachmentPartID(i));
				EmailUtils.Println(0, "    transcoded type = " + GetAttachmentTranscodedType(i) + ", size = " + GetAttachmentTranscodedSize(i));
				String s = new String(DataManager.GetAttachmentData(a[i]));
				EmailUtils.Println(0, "    actual size = " + s.length());
				if (GetPhotoReference(i) != 0)
				{	EmailUtils.Println(0, "    photo reference = " + GetPhotoReference(i));	}
			}		
		}
	}

	public final void SetProfile(MailProfile profile)
	{
		SetProfile(profile.GetSlot());
	}

	/**
	 * Unlike most setters, this does not call TouchMail.
	 */
	public void TouchLastAccess()
	{
		Date now = new Date();
		now.setToday();
		SetLastAccess(now.getUnixTimeGMT());
	}

	/**
	 * True when reply-to addresses exist and differ from the from addresses in count or at any
	 * index. For example, one from address and one equal reply-to address, ignoring case, give
	 * false.
	 */
	public boolean HasReplyTo()
	{
		int num = NumReplyToAddresses();
		if (num == 0) return false;
		if (num != NumFromAddresses()) return true;
		for (int i = 0; i < num; i++)
		{
			if (!GetFromAddress(i).equalsIgnoreCase(GetReplyToAddress(i))) return true;
		}
		return false;
	}


/////////////////////////////////////////////////////////////////
//		CONSTRUCTORS
/////////////////////////////////////////////////////////////////

	public MailBody()
	{
		// New mail starts on profile slot 0.
		this.SetProfile(0);
	}


	public MailBody(byte[] recordData)
	{
		super(recordData);

		// The subject prefix is derived again from the loaded record data.
		AssignSubjectPrefix();

		IsValid(true);
		// Attachment records of mail that is not fully read are discarded, so the body will have
		// to be fetched again.
		if (!FullyRead())
		{	DataManager.RemoveAttachments(this);	}
		if (GetCurrentFolder() == null)
		{
			DEBUG.p("Mail DataStore Corruption!!!!!  GetCurrentFolder() returned null!!!!!");
			DEBUG.hexDump(recordData, 0, true, false);
		}
	}
}
