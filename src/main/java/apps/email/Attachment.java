/*
 * Builds the in-memory attachment records for the email app and turns them into wire data and UI
 * views. Clone copies an attachment's metadata and stored bytes out of a MailDataRecord, unpacking
 * LZSS-packed text or audio. The package-private constructor copies the same metadata without
 * loading the bytes. TypeFromMIMEType maps the transcoded MIME type to one of the type codes,
 * which then drives the choice of display view, thumbnail and outgoing encoding. ProcessArray goes
 * the other way, copying a received Message's part types, sizes and bodies into a MailBody.
 */
package apps.email;

import danger.app.Event;
import danger.app.PhotoGallery;
import danger.io.ObjectOutputStream;
import danger.system.Config;
import danger.system.Hardware;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.ImageView;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.ByteArray;
import danger.util.DEBUG;
import danger.util.Lzss;
import danger.util.StringUtils;

import java.io.IOException;

public class Attachment
    implements EmailResources, EmailCommands
{

    /**
     * Unlike the constructor, this sets mPartID to index + 1 rather than reading the stored part
     * ID, and it loads the bytes into mData through the attachment UID. TypeFromMIMEType runs
     * last, so it sees the already rewritten transcoded type.
     */
    public static final Attachment Clone(MailDataRecord d, int index)
    {
        Attachment a = new Attachment();

        a.mMail = d;
        a.mPartID = (short)(index + 1);
        a.mName = d.GetAttachmentName(index);
        a.mOriginalMIMEType = d.GetAttachmentOriginalType(index);
        a.mOriginalSize = d.GetAttachmentOriginalSize(index);
        a.mTranscodedMIMEType = d.GetAttachmentTranscodedType(index);
        a.mTranscodedSize = d.GetAttachmentTranscodedSize(index);
        a.mIsPhoto = d.GetIsPhoto(index);
        a.mPhotoReference = d.GetPhotoReference(index);

        a.mIndex = index;

        a.mData = DataManager.GetAttachmentData(d.GetAttachmentUID(index));

        boolean wasLzss = false;
        // Packed types are renamed to their plain form; for example "audio/x-lzss-midi" drops its
        // 13-character prefix and becomes "audio/midi".
        if (a.mTranscodedMIMEType.equals("text/lzss")) {
            a.mTranscodedMIMEType = "text/plain";
            wasLzss = true;
        }
        if (StringUtils.startsWithIgnoreCase(a.mTranscodedMIMEType, "audio/x-lzss-")) {
            a.mTranscodedMIMEType = "audio/" + a.mTranscodedMIMEType.substring(13);
            wasLzss = true;
        }

        if (wasLzss) {
            int origSize = -1;
            // Packed data starts with a 4-byte unpacked length followed by the LZSS stream. With
            // no data, fewer than 4 bytes, or a negative length, the result is an empty array.
            if ((a.mData != null) && (a.mData.length >= 4)) {
                origSize = ByteArray.readInt(a.mData, 0);
            }
            if (origSize >= 0) {
                byte newBytes[] = new byte[origSize];

                Lzss.decode(a.mData, 4, a.mData.length - 4, newBytes);
                a.mData = newBytes;
            } else {
                a.mData = new byte[0];
            }
        }

        a.TypeFromMIMEType();
        return a;
    }

    /**
     * Creates a nameless plain-text part with part ID 0 and no backing MailDataRecord, so
     * GetAttachmentUID cannot be used on it. The sizes are the byte count from String.getBytes in
     * the platform default charset, not the character count.
     */
    static final Attachment NewTextAttachment(String s) {
        Attachment a = new Attachment();
        int length = s.length();

        a.mPartID = 0;
        a.mName = "";
        a.mOriginalMIMEType = "text/plain";
        a.mTranscodedMIMEType = "text/plain";
        a.mType = TEXT;
        a.mData = s.getBytes();
        a.mOriginalSize = a.mData.length;
        a.mTranscodedSize = a.mData.length;
        return a;
    }

    public final void WriteToStream(ObjectOutputStream o) throws IOException
    {
    }

    /**
     * Every record begins with a short part ID. A nonzero ID alone tells the receiver to reuse an
     * existing server part. Zero means inline content follows, starting with the original MIME
     * type.
     */
    public final void WriteDeviceAttachment(ObjectOutputStream o, boolean forForwarding)
        throws IOException
    {
        // Photos are never sent by part ID, even when forwarding. They go as a gallery UID while
        // the gallery still holds that record. Otherwise a zero reference is written, followed by
        // the name and the stored bytes.
        if (mIsPhoto) {
            if (mPartID > 0 && forForwarding) {
                DEBUG.p("Instead of forwarding part " + mPartID + ", sending the raw jpeg instead");
            }
            if (mPhotoReference > 0 && (PhotoGallery.instance().getRecordIndexWithUid(mPhotoReference) >= 0)) {
                DEBUG.p("using ref to photo " + mPhotoReference);
                o.writeShort((short)0);
                o.writeString(mOriginalMIMEType);
                o.writeInt(mPhotoReference);
            } else {
                DEBUG.p("using data for photo " + mPhotoReference);
                o.writeShort((short)0);
                o.writeString(mOriginalMIMEType);
                o.writeInt(0);
                o.writeString(mName);
                o.writeBinary(DataManager.GetAttachmentData(this));
            }
            return;
        }
        if (mPartID > 0 && forForwarding) {
            o.writeShort((short)mPartID);
        } else {
            o.writeShort((short)0);
            o.writeString(mOriginalMIMEType);

            // Image types carry the same int slot as photos, written as 0 here.
            if (mOriginalMIMEType.startsWith("image")) {
                o.writeInt(0);
            }

            // Only JPEG bytes are sent inline. Any other type gets a fixed placeholder name and an
            // empty body.
            if (mType == IMAGE_JPEG) {
                o.writeString(mName);
                o.writeBinary(DataManager.GetAttachmentData(this));
            } else {
                // n.b. do not localize the string.
                o.writeString("attachment unavailable");
                o.writeBinary(new byte[0]);
            }
        }
    }

    /**
     * Walks the message's parts by the length of mTranscodedTypes, so mTranscodedSizes and
     * mContent must be at least that long. It returns false if any part announced a positive size
     * but arrived without a body. When useUid is false, each body, or an empty array in its place,
     * is stored as a new attachment record and its UID is saved on the body.
     */
    public static final boolean ProcessArray(Message m, MailBody b, boolean useUid)
    {
        boolean bodyOK = true;
        int num = m.mTranscodedTypes.length;

        for (int i = 0; i < num; i++) {
            b.SetAttachmentTranscodedType(i, m.mTranscodedTypes[i]);
            int size = m.mTranscodedSizes[i];
            b.SetAttachmentTranscodedSize(i, size);
            byte[] data = m.mContent[i];
            if (data == null) {
                data = new byte[0];

                if (size > 0) {
                    System.err.println("Error: Did not receive attachment body for message");
                    b.Dump();
                    bodyOK = false;
                }
            }

            if (!useUid)
                b.SetAttachmentUID(i, DataManager.AddAttachmentRecord(data));
        }
        return bodyOK;
    }

    /**
     * The order of the checks matters. The vCard test runs before the "text/" test, so a
     * text/x-vcard file named .vcf becomes VCARD rather than TEXT. A part whose original type is
     * text/lzss is never typed TEXT, even when its transcoded type is text.
     */
    public final void TypeFromMIMEType()
    {
        if (StringUtils.isEmpty(mTranscodedMIMEType))
            mType = UNKNOWN;
        else if (isVCard()) {
            mType = VCARD;
        } else if ((mTranscodedMIMEType.startsWith("text/")) && (!mOriginalMIMEType.equals("text/lzss")))
            mType = TEXT;
        else if (mTranscodedMIMEType.equals("image/png"))
            mType = IMAGE_PNG;
        else if (mTranscodedMIMEType.equals("image/jpeg"))
            mType = IMAGE_JPEG;
        else if (mTranscodedMIMEType.startsWith("audio/"))
            mType = AUDIO_FILE;
        else
            mType = UNKNOWN;
    }

    /**
     * Both conditions must hold: an original type of text/directory or text/x-vcard, and a name
     * ending in ".vcf" in any letter case.
     */
    public final boolean isVCard()
    {

        if ((!mOriginalMIMEType.equals("text/directory")) &&
            (!mOriginalMIMEType.equals("text/x-vcard"))) {
            return false;
        }
        if (!mName.toLowerCase().endsWith(".vcf")) {
            return false;
        }

        return true;
    }

    /**
     * Uses the constructor, which does not load mData, so the bytes are fetched separately through
     * DataManager. Content is placed under the header that AttachmentView built, starting at y
     * equal to the header's height. The view grows by the content height plus a small margin, and
     * types with no case here add nothing.
     */
    public static final AttachmentView MakeDisplayView(MailDataRecord d, int index, int width)
    {
        Attachment a = new Attachment(d, index);
        AttachmentView v = new AttachmentView(a, false);
        v.setWidth(width + 2);

        int y = v.getHeight();
        byte[] data = DataManager.GetAttachmentData(a);

        int childHeight = 0;

        switch (a.mType) {
        case TEXT:
            StaticTextBox box = new StaticTextBox();
            box.setHasBorder(false);
            box.setWidth(v.getWidth() - 8);
            box.setPosition(4, y);
            box.setAutoResize(true);
            box.setWantQuoteHack(true);
            v.addChild(box);
            // Decodes with the platform default charset. The timing around setText only feeds a
            // debug print.
            String text = new String(data);
            Rect r = null;
            int t = Hardware.getSystemTime();
            box.setText(text);
            int tt = Hardware.getSystemTime();

            EmailUtils.Println(1, "SetText took " + (tt - t));
            box.show();
            childHeight = box.getHeight() + 4;
            break;
        case IMAGE_PNG:
        case IMAGE_JPEG:
            LazyImageView iv = new LazyImageView(data, FULL_WIDTH);
            if (iv != null) {
                iv.setPosition(2, y);
                v.addChild(iv);
                iv.show();
                // PNGs are drawn inverted unless the mail record has flag 1048576 set.
                if ((a.mType == IMAGE_PNG) && !d.GetFlag(1048576)) {
                    iv.mInvertBitmap = true;
                }
                childHeight = iv.getHeight() + 3;
            }
            break;
        case AUDIO_FILE:
            if ((data != null) && (data.length != 0)) {
                int offset = 0;

                v.SetFocusVisible(false);
                v.setAcceptFocus(true);

                Button play = new Button(Email.GetInstance().getString(254));
                v.addChild(play);

                // The buttons are right-aligned. When ringtones are allowed, that button takes the
                // right edge, and play sits to its left, shifted by the ringtone button's width
                // plus 2. The ringtone event goes to this AttachmentView, whose receiveEvent
                // handles type 55. The play event has a null target.
                if (!Config.NO_RINGTONES_FROM_MAIL()) {
                    Button addRingtone = new Button(Email.GetInstance().getString(255));

                    addRingtone.setPosition(v.getWidth() - addRingtone.getWidth() - 4, y);
                    v.addChild(addRingtone);
                    addRingtone.show();

                    addRingtone.setEvent(v, 55, 0, 0, a);
                    offset = addRingtone.getWidth() + 2;
                }

                play.setPosition(v.getWidth() - play.getWidth() - offset - 4, y);
                play.show();
                play.setEvent(null, 54, 0, 0, a);

                childHeight = play.getHeight() + 3;
            }
            break;
        }

        y += childHeight;
        v.setHeight(y);
        return v;
    }

    public final AttachmentView MakeSelectView(int width)
    {
        View thumb = MakeThumbnail();
        AttachmentView v = new AttachmentView(this, true, width, thumb);
        v.setAcceptFocus(true);
        v.snapToChildren(3, 3, 3, 3);
        v.setWidth(width);
        return v;
    }

    /**
     * Returns null when there are no loaded bytes or the type has no preview. Images get a
     * placeholder thumbnail, and audio gets a play button that carries this attachment as its
     * event argument.
     */
    View MakeThumbnail()
    {
        if ((mData == null) || (mData.length == 0)) {
            return null;
        }
        switch (mType) {
        case IMAGE_JPEG:
        case IMAGE_PNG:
            return MakeThumbnail(mData);
        case AUDIO_FILE:
            Button play = new Button(Email.GetInstance().getString(254));
            play.setEvent(null, 54, 0, 0, this);
            return play;
        }
        return null;
    }

    /**
     * Draws bitmap 22 centred on a filled THUMB_WIDTH by THUMB_HEIGHT canvas. For example, a 16x16
     * icon lands at x = (34 - 16) / 2 = 9 and y = (24 - 16) / 2 = 4. The event argument array
     * holds the source bytes, the ImageView to update and the target size.
     */
    View MakeThumbnail(byte[] data) {
        Bitmap bigger = new Bitmap(THUMB_WIDTH, THUMB_HEIGHT);
        Bitmap source = Email.GetInstance().getBitmap(22);

        Pen pen = bigger.createPen();
        pen.setColor(16777215);
        pen.fillRect(0, 0, THUMB_WIDTH, THUMB_HEIGHT);

        int x = (THUMB_WIDTH - source.getWidth()) / 2;
        int y = (THUMB_HEIGHT - source.getHeight()) / 2;
        Rect destRect = new Rect(x, y, x + source.getWidth(), y + source.getHeight());
        Rect srcRect = new Rect(0, 0, source.getWidth(), source.getHeight());

        source.copyBitsTo(bigger, destRect, srcRect);
        ImageView v = new ImageView(bigger);

        int[] widthHeight = new int[2];
        Object[] arg = new Object[3];
        arg[0] = data;
        arg[1] = v;
        arg[2] = widthHeight;

        widthHeight[0] = THUMB_WIDTH;
        widthHeight[1] = THUMB_HEIGHT;

        // The real thumbnail is rendered later, off a low-priority event.
        Email.GetInstance().sendLowPriorityEvent(
            new Event(74, 0, 0, arg));
        return v;
    }

    /**
     * Counts as the message body when the transcoded type is text and the part has no name.
     */
    public final boolean IsBody()
    {
        if (!mTranscodedMIMEType.startsWith("text/")) {
            return false;
        }
        return StringUtils.isEmpty(mName);
    }

    /**
     * Replaces a null buffer with an empty array and keeps it, so callers never receive null.
     */
    public final byte[] GetBytes()
    {
        if (mData == null) {
            mData = new byte[0];
        }
        return mData;
    }

    /**
     * Only valid on instances built from a MailDataRecord; otherwise mMail is null.
     */
    public final int GetAttachmentUID()
    {
        return mMail.GetAttachmentUID(mIndex);
    }

    /**
     * Only filled by Clone and NewTextAttachment; the constructor leaves it null.
     */
    public byte[] mData;

    public int mPartID;
    public String mName;
    public String mOriginalMIMEType;
    public int mOriginalSize;
    public String mTranscodedMIMEType;
    public int mTranscodedSize;
    public boolean mIsPhoto;
    public int mPhotoReference;
    /**
     * One of the type codes below, set by TypeFromMIMEType.
     */
    int mType;
    int mIndex;
    private MailDataRecord mMail;
    protected static final int UNKNOWN = 0;
    protected static final int TEXT = 1;
    protected static final int IMAGE_PNG = 2;
    protected static final int IMAGE_JPEG = 3;
    protected static final int AUDIO_FILE = 4;
    protected static final int VCARD = 5;
    private static final int THUMB_HEIGHT = 24;
    public static final int THUMB_WIDTH = 34;
    private static final int FULL_WIDTH = 236;
    private static final int BUSY_THRESHHOLD = 10000;

    Attachment()
    {
    }

    Attachment(MailDataRecord d, int index)
    {
        mMail = d;
        mName = d.GetAttachmentName(index);
        mPartID = d.GetAttachmentPartID(index);
        mOriginalMIMEType = d.GetAttachmentOriginalType(index);
        mOriginalSize = d.GetAttachmentOriginalSize(index);
        mTranscodedMIMEType = d.GetAttachmentTranscodedType(index);
        mTranscodedSize = d.GetAttachmentTranscodedSize(index);
        mIndex = index;
        mIsPhoto = d.GetIsPhoto(index);
        mPhotoReference = d.GetPhotoReference(index);

        TypeFromMIMEType();
    }
}
