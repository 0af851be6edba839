package apps.email;

/** A move the user asked for (event 32): mails of one folder to another folder. */
public class MoveMessageRec
{
	public MoveMessageRec()
	{
	}

	public MailFolder mFromFolder;
	public String mToFolder;
	public MailBody[] mMail;
}
