package apps.email;

import java.util.Comparator;

/** Orders mails by their index in the current folder. */
public class MailComparatorByIndex implements Comparator
{
	public MailComparatorByIndex()
	{
	}

	public int compare(Object a, Object b)
	{
		int x = ((MailBody) a).GetCurrentIndex();
		int y = ((MailBody) b).GetCurrentIndex();
		return (x < y) ? -1 : ((x == y) ? 0 : 1);
	}
}
