/*
 * Reads a message header's fields from the stream in fixed order, then packs them into a fresh
 * MailDataRecord and keeps only that record's byte array in mBytes. Address lists and attachments
 * each arrive as a short count followed by that many entries.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.util.StringUtils;

import java.io.IOException;

public class MessageHeader extends NetObject implements EmailStrings
{
	public void ReadFromStream(ObjectInputStream stream, int version)
		throws IOException, ObjectFormatException
	{
		String			msgID;
		int				size;
		int				date;
		String			subject;
		short			flags;
		short			numNames, i;
		String[]		fromNames, fromAddresses;
		String[]		replyNames, replyAddresses;
		String[]		toNames, toAddresses;
		String[]		ccNames, ccAddresses;
		String[]		attNames, attOTypes;
		int[]			attSizes;

		/* Read all the variables from the stream first */

		mFolder = stream.readString();
		mIndex = stream.readInt();
		msgID = stream.readString();
		size = stream.readInt();
		date = stream.readInt();
		subject = stream.readString();
		flags = stream.readShort();

		// The sender list is read as name/address pairs; reply-to, to and cc lists repeat this
		// same layout.
		numNames = stream.readShort();

		fromNames = new String[numNames];
		fromAddresses = new String[numNames];

		for (i = 0; i < numNames; ++i)	{
			fromNames[i] = stream.readString();
			fromAddresses[i] = stream.readString();
		}

		numNames = stream.readShort();

		replyNames = new String[numNames];
		replyAddresses = new String[numNames];

		for (i = 0; i < numNames; ++i)	{
			replyNames[i] = stream.readString();
			replyAddresses[i] = stream.readString();
		}

		numNames = stream.readShort();

		toNames = new String[numNames];
		toAddresses = new String[numNames];

		for (i = 0; i < numNames; ++i)	{
			toNames[i] = stream.readString();
			toAddresses[i] = stream.readString();
		}

		numNames = stream.readShort();

		ccNames = new String[numNames];
		ccAddresses = new String[numNames];

		for (i = 0; i < numNames; ++i)	{
			ccNames[i] = stream.readString();
			ccAddresses[i] = stream.readString();
		}

		numNames = stream.readShort();

		attNames = new String[numNames];
		attOTypes = new String[numNames];
		attSizes = new int[numNames];

		for (i = 0; i < numNames; ++i)	{
			attNames[i] = stream.readString();
			attOTypes[i] = stream.readString();
			attSizes[i] = stream.readInt();
		}

		/* We've got everything we need. Fill out our mBytes field from a MailDataRecord. */

		MailDataRecord	record = new MailDataRecord();
		boolean			hasNonText = false;
		int				numAtts;

		record.SetProfile(0);
		record.SetCurrentFolder(mFolder);
		record.SetCurrentIndex(mIndex);
		// A newly read header starts with its last location equal to its current one.
		record.SetLastFolder(mFolder);
		record.SetLastIndex(mIndex);
		record.SetMessageID(msgID);
		record.SetSize(size);
		record.SetDate(date);
		record.SetAndAssignSubject(subject);
		record.SetFlags(flags);

		/*
		 *	Messages in the Sent or Drafts folder are treated as sent messages.
		 */

		if (mFolder.equalsIgnoreCase("Sent") || mFolder.equalsIgnoreCase("Drafts"))
			record.SetFlag(1024, true);

		for (i = 0,numNames = (short)fromNames.length; i < numNames; ++i)	{
			record.SetFromName(i, fromNames[i]);
			record.SetFromAddress(i, fromAddresses[i]);
		}

		// After the loop numNames equals the sender count; with no senders an empty name and
		// address are stored at slot 0, so slot 0 is always present.
		if (numNames == 0) {
			record.SetFromName( 0, "" );
			record.SetFromAddress( 0, "" );
		}

		numNames = (short)replyNames.length;

		/* Only store the reply-to addresses when they differ from the sender's */
		boolean isMatch = (numNames == fromNames.length);

		// Reply-to entries are stored only when they differ from the sender list in length or in
		// any name or address; e.g. a single reply-to identical to the single sender stores
		// nothing.
		if (isMatch)	{
			for (i = 0; i < numNames; ++i)	{
				if (!fromNames[i].equals(replyNames[i]) || !fromAddresses[i].equals(replyAddresses[i]))	{
					isMatch = false;
					break;
				}
			}
		}

		if (!isMatch)	{
			for (i = 0; i < numNames; ++i)	{
				record.SetReplyToName(i, replyNames[i]);
				record.SetReplyToAddress(i, replyAddresses[i]);
			}
		}

		for (i = 0,numNames = (short)toNames.length; i < numNames; ++i)	{
			record.SetToName(i, toNames[i]);
			record.SetToAddress(i, toAddresses[i]);
		}

		for (i = 0,numNames = (short)ccNames.length; i < numNames; ++i)	{
			record.SetCCName(i, ccNames[i]);
			record.SetCCAddress(i, ccAddresses[i]);
		}

		// Attachment part IDs are 1-based, so the first attachment gets ID 1.
		for (i = 0,numAtts = attNames.length; i < numAtts; ++i)	{
			record.SetAttachmentName(i, attNames[i]);
			record.SetAttachmentOriginalType(i, attOTypes[i]);
			record.SetAttachmentOriginalSize(i, attSizes[i]);
			record.SetAttachmentPartID(i, i+1);

			// Once a non-text attachment has been seen, later attachments are still stored but no
			// longer classified.
			if (hasNonText)
				continue;

			// Any type not starting with "text/" other than a PGP signature counts as non-text;
			// e.g. "image/png" sets the flag.
			if (!StringUtils.startsWithIgnoreCase(attOTypes[i], "text/") &&
								!attOTypes[i].equals("application/pgp-signature"))	{
				hasNonText = true;
				continue;
			}

			// A named text attachment also counts unless it is a directory or vCard type; e.g. a
			// named "text/plain" part sets the flag, an unnamed one does not.
			if (!StringUtils.isEmpty(attNames[i]) && !attOTypes[i].equals("application/pgp-signature") &&
					!attOTypes[i].equals("text/directory") && !attOTypes[i].equals("text/x-vcard"))
				hasNonText = true;
		}

		// Flag 8192 records whether any attachment counted as non-text.
		record.SetFlag(8192, hasNonText);

		mBytes = record.mData;
	}

	public String		mFolder;
	public int			mIndex;
	public byte[]		mBytes;
}
