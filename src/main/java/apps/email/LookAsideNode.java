package apps.email;

/** A node of MailWorker's look-aside list: a mail and where it was when it was pushed. */
public class LookAsideNode
{
	public LookAsideNode()
	{
	}

	LookAsideNode mNext, mPrev;
	MailBody mMail;
	MailSpec mSpec;
}
