/*
 * Holds the general mail settings as a Storable in two forms: stored members (a flag word, purge
 * seconds, maximum attachment size, a comma list of rejected attachment kinds, and from version 2
 * an encoding and spam-trash seconds) and derived members that the accessors read and change.
 * readFromStream fills the stored members and then calls Interpret to rebuild the derived ones.
 * writeToStream first calls PrepForSend, which rebuilds the stored members from the derived ones,
 * so edits made through the accessors only reach the stored form when the object is written. The
 * constructor sets defaults and runs Interpret, so a new object is consistent before any read.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.util.StringTokenizer;

import java.io.IOException;

public class GeneralMailInfo implements Storable
{   
    // mFlags flags
    private final static int SAVE_COPIES = 0x0001;
    private final static int AUTO_EMPTY_TRASH = 0x0004;
    private final static int AUTO_PURGE = 0x0008;    // auto purge messages older than a week
    private final static int QUOTE_REPLIES = 0x0010;
    private final static int FILTER_SPAM = 0x0020;
    private final static int FORWARD_ATTACH = 0x0040;
    /**
     * Unlike the other bits, this flag mirrors mTrashSpamSeconds: Interpret sets it from the
     * seconds value and PrepForSend writes the seconds back from it.
     */
    private final static int TRASH_OLD_SPAM = 0x0080;
    
    // names of the attachment kinds, written to the stream as a comma separated list
    private final static String IMAGE = "image";
    /**
     * These tokens are matched with case-sensitive equals when parsing, so a stored list must use
     * exactly these spellings; any other token is ignored.
     */
    private final static String MULTIMEDIA = "av";
    private final static String PDF = "pdf";
    private final static String WORD = "doc";
    private final static String EXCEL = "xls";
    private final static String POWERPOINT = "ppt";
    private final static String SUPPORTED_AUDIO = "sound";
    private final static String UNSUPPORTED_AUDIO = "unsup";
    private final static String OTHER = "other";
   
    // masks we use to check whether an attachment kind is rejected
    private final static int IMAGE_MASK = 1;
    private final static int MULTIMEDIA_MASK = 2;
    private final static int PDF_MASK = 4;
    private final static int WORD_MASK = 8;
    private final static int EXCEL_MASK = 16;
    private final static int POWERPOINT_MASK = 32;
    private final static int OTHER_MASK = 64;
    private final static int SUPPORTED_AUDIO_MASK = 128;
    /**
     * Each mask is a separate power of two, so mValidAttachmentFlags keeps nine independent bits;
     * a set bit means that attachment kind is rejected.
     */
    private final static int UNSUPPORTED_AUDIO_MASK = 256;
      
    /**
     * 60 * 60 * 24 * 7 = 604800, the only purge or spam-trash value that Interpret maps to a set
     * option.
     */
    private final static int SEVEN_DAYS_IN_SECONDS = (60 * 60 * 24 * 7);
    
    // list of attachment size values the user can choose from
    private final static int[] ATTACHMENT_SIZE_LIST = { 100 * 1024, 250 * 1024, 500 * 1024, 1024 * 1024 };
    
    /**
     * Written with writeShort, so only the low 16 bits of the flag word are stored.
     */
    public short  mFlags;
    private int  mAutoPurgeSeconds;
    private int  mTrashSpamSeconds;
    private int  mMaxAttachmentSize;
    private String mValidAttachmentList;    // list of rejected attachment kinds
    
/*** members derived from the stored values **/
    private String mEncoding;
    /**
     * An index into ATTACHMENT_SIZE_LIST, or -1 when no size limit is set; PrepForSend uses it
     * directly as an array index.
     */
    private int  mBytesMenuSelection;
    /**
     * Interpret only ever produces 7 or 0 here.
     */
    private int  mAutoPurgeDays;
    private int  mValidAttachmentFlags;
  
    
    /************************************************
     * always required implementations for Storable *
     ************************************************/
    public final int getClassID()
    {
        return 1;
    }
    
    public final int getClassVersion()
    {
        // A ProfileTransaction is built on each call just to read its class version, which decides
        // this object's stream version.
        ProfileTransaction mail = new ProfileTransaction();
        
        // A ProfileTransaction version of 4 or more selects version 2, which adds the encoding and
        // spam-trash fields to the stream.
        if (mail.getClassVersion() >= 4) {
            return 2;
        }
        return 1;
    }

    public final void readFromStream( ObjectInputStream oin , int version )
        throws IOException, ObjectFormatException
    {
        // Reads must follow the same order as writeToStream.
        mFlags = oin.readShort();
        mAutoPurgeSeconds = oin.readInt();
        mMaxAttachmentSize = oin.readInt();
        mValidAttachmentList = oin.readString();
        
        // For version 1 data the encoding and spam-trash seconds are not read and keep their
        // current values.
        if (version >= 2) {
            mEncoding = oin.readString();
            mTrashSpamSeconds = oin.readInt();
        }
        
        if (version < 2) {
            // Version 1 data always gets quote replies turned on, whatever its stored flags say.
            mFlags |= QUOTE_REPLIES;  // mimic old default behavior
        }
        
        // Must run after every read so the derived members match the newly read values.
        Interpret();
    }
    
    public final void writeToStream( ObjectOutputStream oout )
        throws IOException
    {
        // The stored members are overwritten here. For example, a stored size of 307200 was mapped
        // by Interpret to selection 2, so 512000 is written back.
        PrepForSend();
        oout.writeShort(mFlags);
        oout.writeInt(mAutoPurgeSeconds);
        oout.writeInt(mMaxAttachmentSize);
        oout.writeString(mValidAttachmentList);
        
        // The same version test as readFromStream, so the reader finds the extra fields exactly
        // when they were written.
        if (getClassVersion() >= 2) {
            oout.writeString(mEncoding);
            oout.writeInt(mTrashSpamSeconds);
        }
    }
        
    /****************************************
     * some little accessor functions *
     ****************************************/
    
    // image attachments
    public final boolean RejectsImage()
    {
        // The reject accessors change only mValidAttachmentFlags; the comma list is rebuilt from
        // these bits only in PrepForSend.
        return ((mValidAttachmentFlags & IMAGE_MASK) != 0);
    }
    
    public final void RejectsImage(boolean bValue)
    {
         if (bValue)
            mValidAttachmentFlags |= IMAGE_MASK;
        else
            mValidAttachmentFlags &= ~IMAGE_MASK;
    }
    
    // multimedia attachments
    public final boolean RejectsMultimedia()
    {
        return ((mValidAttachmentFlags & MULTIMEDIA_MASK) != 0);
    }
    
    public final void RejectsMultimedia(boolean bValue)
    {
         if (bValue)
            mValidAttachmentFlags |= MULTIMEDIA_MASK;
        else
            mValidAttachmentFlags &= ~MULTIMEDIA_MASK;
    }
    
    // pdf
    public final boolean RejectsPDF()
    {
        return ((mValidAttachmentFlags & PDF_MASK) != 0);
    }
    
    public final void RejectsPDF(boolean bValue)
    {
         if (bValue)
            mValidAttachmentFlags |= PDF_MASK;
        else
            mValidAttachmentFlags &= ~PDF_MASK;
    }
    
    // word documents
    public final boolean RejectsWord()
    {
        return ((mValidAttachmentFlags & WORD_MASK) != 0);
    }
    
    public final void RejectsWord(boolean bValue)
    {
         if (bValue)
            mValidAttachmentFlags |= WORD_MASK;
        else
            mValidAttachmentFlags &= ~WORD_MASK;
    }
    
    // excel spreadsheets
    public final boolean RejectsExcel()
    {
        return ((mValidAttachmentFlags & EXCEL_MASK) != 0);
    }
    
    public final void RejectsExcel(boolean bValue)
    {
         if (bValue)
            mValidAttachmentFlags |= EXCEL_MASK;
        else
            mValidAttachmentFlags &= ~EXCEL_MASK;
    }
    
    // powerpoint presentations
    public final boolean RejectsPowerPoint()
    {
        return ((mValidAttachmentFlags & POWERPOINT_MASK) != 0);
    }
    
    public final void RejectsPowerPoint(boolean bValue)
    {
         if (bValue)
            mValidAttachmentFlags |= POWERPOINT_MASK;
        else
            mValidAttachmentFlags &= ~POWERPOINT_MASK;
    }
    
    // supported audio formats
    public final boolean RejectsSupportedAudio()
    {
        return ((mValidAttachmentFlags & SUPPORTED_AUDIO_MASK) != 0);
    }
    
    public final void RejectsSupportedAudio(boolean bValue)
    {
         if (bValue)
            mValidAttachmentFlags |= SUPPORTED_AUDIO_MASK;
        else
            mValidAttachmentFlags &= ~SUPPORTED_AUDIO_MASK;
    }
    
    // unsupported audio formats
    public final boolean RejectsUnsupportedAudio()
    {
        return ((mValidAttachmentFlags & UNSUPPORTED_AUDIO_MASK) != 0);
    }
    
    public final void RejectsUnsupportedAudio(boolean bValue)
    {
         if (bValue)
            mValidAttachmentFlags |= UNSUPPORTED_AUDIO_MASK;
        else
            mValidAttachmentFlags &= ~UNSUPPORTED_AUDIO_MASK;
    }
    
    // any other attachment kind
    public final boolean RejectsOther()
    {
        return ((mValidAttachmentFlags & OTHER_MASK) != 0);
    }
    
    public final void RejectsOther(boolean bValue)
    {
         if (bValue)
            mValidAttachmentFlags |= OTHER_MASK;
        else
            mValidAttachmentFlags &= ~OTHER_MASK;
    }
    
    /* build our internal string form of rejected attachments from our data members */
    private final void BuildAttachmentListString()
    {
        // Tokens are appended in a fixed order, from image through other, so an unchanged set of
        // bits always yields the same string.
        StringBuffer buf = new StringBuffer();
        
        if (RejectsImage())
            AddToken(buf, IMAGE);
        
        if (RejectsMultimedia())
            AddToken(buf, MULTIMEDIA);
        
        if (RejectsPDF())
            AddToken(buf, PDF);
        
        if (RejectsWord())
            AddToken(buf, WORD);
        
        if (RejectsExcel())
            AddToken(buf, EXCEL);
        
        if (RejectsPowerPoint())
            AddToken(buf, POWERPOINT);
        
        if (RejectsSupportedAudio())
            AddToken(buf, SUPPORTED_AUDIO);
        
        if (RejectsUnsupportedAudio())
            AddToken(buf, UNSUPPORTED_AUDIO);
        
        if (RejectsOther())
            AddToken(buf, OTHER);
        
        mValidAttachmentList = buf.toString();
    }
    
    private final void AddToken(StringBuffer buf, String token)
    {
        // A comma goes only between tokens, so with no rejected kinds the list is "".
        if (buf.length() > 0)
            buf.append(',');
        buf.append(token);
    }
    
    /* parse the string into component flags */
    private final void ParseAttachmentListString()
    {
        // mValidAttachmentList must not be null here; setDefaults gives it "".
        StringTokenizer oTok = new StringTokenizer(mValidAttachmentList, ",");
        String token;
        
        // Cleared first so the parsed list replaces earlier bits instead of adding to them.
        mValidAttachmentFlags = 0;
        
        while (oTok.hasMoreTokens())  {
            token = oTok.nextToken();
            
            if (token.equals(IMAGE))
                RejectsImage(true);
            else if (token.equals(MULTIMEDIA))
                RejectsMultimedia(true);
            else if (token.equals(PDF))
                RejectsPDF(true);
            else if (token.equals(WORD))
                RejectsWord(true);
            else if (token.equals(EXCEL))
                RejectsExcel(true);
            else if (token.equals(POWERPOINT))
                RejectsPowerPoint(true);
            else if (token.equals(SUPPORTED_AUDIO))
                RejectsSupportedAudio(true);
            else if (token.equals(UNSUPPORTED_AUDIO))
                RejectsUnsupportedAudio(true);
            else if (token.equals(OTHER))
                RejectsOther(true);
        }
    }
    
    public final void Interpret()
    {
        ParseAttachmentListString();
        
        // set our menu selection based on max attachment size setting
        if (mMaxAttachmentSize != 0) {
            mBytesMenuSelection = -1;
            
            int ii;
            for (ii = 0; ii < ATTACHMENT_SIZE_LIST.length; ii++)  {
                // Picks the first choice at least as large as the stored size: 307200 gives index
                // 2, the 512000 choice, while mMaxAttachmentSize keeps 307200 until PrepForSend.
                if (ATTACHMENT_SIZE_LIST[ii] >= mMaxAttachmentSize)  {
                    mBytesMenuSelection = ii;
                    break;
                }
            }
            
            // larger than every choice: clamp to the largest one
            if (ii == ATTACHMENT_SIZE_LIST.length && mMaxAttachmentSize != 0) {
                // A size above every choice, e.g. 2097152, selects index 3, and the size is
                // clamped to 1048576.
                mBytesMenuSelection = ii - 1;
                mMaxAttachmentSize = ATTACHMENT_SIZE_LIST[ii-1];
            }
    
        } else  {
            // A stored size of zero means no limit, shown as selection -1.
            mBytesMenuSelection = -1;
        }
        
        // Only exactly 604800 counts as weekly purging; any other nonzero value becomes 0 days and
        // PrepForSend later writes it back as 0.
        if (mAutoPurgeSeconds == SEVEN_DAYS_IN_SECONDS)  {
            mAutoPurgeDays = 7;
        } else {
            mAutoPurgeDays = 0;
        }
        
        if (mTrashSpamSeconds == SEVEN_DAYS_IN_SECONDS)  {
            // Same mapping for spam: exactly seven days sets the flag, and anything else clears
            // it.
            SetTrashOldSpam(true);
        } else {
            SetTrashOldSpam(false);
        }
    }
    
    public final boolean Equals(GeneralMailInfo info2)
    {
        // Compares the flag word and the derived members only; the spam-trash setting is covered
        // through TRASH_OLD_SPAM in mFlags.
        if (mFlags != info2.mFlags)
            return false;
        if (mBytesMenuSelection != info2.mBytesMenuSelection)  
            return false;
        if (mAutoPurgeDays != info2.mAutoPurgeDays)  
            return false;
        if (mValidAttachmentFlags != info2.mValidAttachmentFlags)
            return false;
        // mEncoding must be non-null on this object.
        if (!mEncoding.equals(info2.mEncoding))
            return false;
        return true;    
    }
    
    public final int BytesMenuSelection()
    {
        return mBytesMenuSelection;    
    }
    
    public final void BytesMenuSelection(int selection)
    {
        // Must be -1 or a valid index into ATTACHMENT_SIZE_LIST, since PrepForSend uses it to
        // index that array.
        mBytesMenuSelection = selection;
    }
    
    public final boolean AutoPurgeWeekly()
    {
        // True for any nonzero day count, matching PrepForSend, which writes any nonzero count as
        // seven days.
        return mAutoPurgeDays != 0;
    }
    
    public final void SaveCopies(boolean bValue)
    {
        if (bValue) { 
            mFlags |= SAVE_COPIES;
        } else { 
            mFlags &= ~SAVE_COPIES;
        }
    }
    
    public final boolean SaveCopies()
    {
        return ( (mFlags & SAVE_COPIES) != 0);
    }
    
    public final void AutoEmptyTrash(boolean bValue)
    {
        if (bValue) { 
            mFlags |= AUTO_EMPTY_TRASH;
        } else { 
            mFlags &= ~AUTO_EMPTY_TRASH;
        }
    }
    
    public final boolean AutoEmptyTrash()
    {
        return ( (mFlags & AUTO_EMPTY_TRASH) != 0);
    }
    
    public final void AutoPurge(boolean bValue)
    {
        if (bValue) { 
            mFlags |= AUTO_PURGE;
        } else { 
            mFlags &= ~AUTO_PURGE;
        }
    }
    
    public final boolean AutoPurge()
    {
        return ( (mFlags & AUTO_PURGE) != 0);
    }
    
    public final void AutoPurgeDays(int days)
    {
        // Any nonzero value is saved as seven days by PrepForSend.
        mAutoPurgeDays = days;
    }
    
    public final int GetAutoPurgeDays()
    {
        return mAutoPurgeDays;
    }
    
    public final String GetEncoding()
    {
        return mEncoding;   
    }
    
    public final void SetEncoding(String enc)
    {
        mEncoding = enc;    
    }
    
    public final void SetQuoteReplies(boolean bValue)
    {
        if (bValue) { 
            mFlags |= QUOTE_REPLIES;
        } else { 
            mFlags &= ~QUOTE_REPLIES;
        }
    }
    
    public final boolean GetQuoteReplies()
    {
        return ( (mFlags & QUOTE_REPLIES) != 0);
    }
    
    public final void SetFilterSpam(boolean bValue)
    {
        if (bValue) { 
            mFlags |= FILTER_SPAM;
        } else { 
            mFlags &= ~FILTER_SPAM;
        }
    }
    
    public final boolean GetFilterSpam()
    {
        return ( (mFlags & FILTER_SPAM) != 0);
    }
    
    public final void SetTrashOldSpam(boolean bValue)
    {
        if (bValue) { 
            mFlags |= TRASH_OLD_SPAM;
        } else { 
            mFlags &= ~TRASH_OLD_SPAM;
        }
    }
    
    public final boolean GetTrashOldSpam()
    {
        return ( (mFlags & TRASH_OLD_SPAM) != 0);
    }
    
    public final GeneralMailInfo Clone()
    {
        // Starts from a default object, then copies every member except mTrashSpamSeconds, which
        // PrepForSend derives from the copied TRASH_OLD_SPAM bit before any write.
        GeneralMailInfo clone = new GeneralMailInfo();
        clone.mFlags = mFlags;
        clone.mAutoPurgeSeconds = mAutoPurgeSeconds;
        clone.mMaxAttachmentSize = mMaxAttachmentSize;
        clone.mValidAttachmentList = mValidAttachmentList;
        clone.mBytesMenuSelection = mBytesMenuSelection;
        clone.mAutoPurgeDays = mAutoPurgeDays;
        clone.mValidAttachmentFlags = mValidAttachmentFlags;
        clone.mEncoding = mEncoding;
        return clone;   
    }
    
    /* prepare our stored values to be sent */
    private final void PrepForSend()
    {
        // The stored form can hold only off or seven days.
        mAutoPurgeSeconds = (mAutoPurgeDays == 0) ? 0 : SEVEN_DAYS_IN_SECONDS;
        
        // Reset first so that selection -1 writes a size of zero, meaning no limit.
        mMaxAttachmentSize = 0; 
        
        if (mBytesMenuSelection != -1)
            mMaxAttachmentSize = ATTACHMENT_SIZE_LIST[mBytesMenuSelection];
        
        // Derived from the flag, so SetTrashOldSpam changes take effect here.
        mTrashSpamSeconds = (GetTrashOldSpam()) ? SEVEN_DAYS_IN_SECONDS : 0;
        
        // Runs last so the list reflects the current reject bits.
        BuildAttachmentListString();    
    }
    
    /**
     * Initialize all our members to sane defaults
     */
    private final void setDefaults()
    {
        // Quote replies is the only flag on by default; the numeric stored members keep Java's
        // zero defaults.
        mFlags = QUOTE_REPLIES;
        mValidAttachmentList = "";
        mBytesMenuSelection = -1;
        mEncoding = "ISO-8859-1";
    }
    
    public GeneralMailInfo()
    {
        setDefaults();
        // With the defaults, Interpret finds no rejected kinds, selection -1, zero purge days, and
        // clears TRASH_OLD_SPAM.
        Interpret();
    }   
}
