package apps.contacts;

/**
 * A row of a LabelListView: the label, the text, and the text as last cut to fit (null: to redo).
 */
public class LabelListItem
{
	String mLabel;
	String mText;
	String mDrawString;

	public LabelListItem(String label, String text)
	{
		mLabel = label;
		mText = text;
	}
}
