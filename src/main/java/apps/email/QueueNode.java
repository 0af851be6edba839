package apps.email;

/** A node of MailWorker's circular queues (each has a sentinel node): one fetch or read of a mail. */
public class QueueNode
{
	public QueueNode()
	{
	}

	final void Dump()
	{
		EmailUtils.Println(1, (mAction == 1 ? "read  " : "fetch ")
			+ (mMail == null ? "(none)" : mMail.GetCurrentFolder() + ':' + mMail.GetCurrentIndex()));
	}

	QueueNode mNext, mPrev;
	MailBody mMail;
	int mAction;		// 0 fetch, 1 read
}
