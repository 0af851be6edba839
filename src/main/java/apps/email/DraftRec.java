/*
 * Holds a mail body, its attachments and an unread flag, all set by the constructor.
 */
package apps.email;

public class DraftRec
{
    public DraftRec(MailBody b, Attachment[] a, boolean mark_unread) {
        mMailBody = b;
        mAttachments = a;
        mMarkUnread = mark_unread;
    }

    public MailBody    mMailBody;
    public Attachment  mAttachments[];
    public boolean     mMarkUnread;
}
