package apps.notes;

import java.util.Comparator;

/** Orders NoteRecords by the body text, ignoring case; order 0 is A to Z, 1 Z to A. */
public class NoteAlphaComparator implements Comparator
{
    int mSortOrder;

    public NoteAlphaComparator( int sortOrder )
    {
	mSortOrder = sortOrder;
    }

    public int compare( Object o1, Object o2 )
    {
	String a = ((NoteRecord)o1).Body();
	String b = ((NoteRecord)o2).Body();
	int r = (a == null ? "" : a).compareToIgnoreCase( b == null ? "" : b );

	return mSortOrder == 0 ? r : -r;
    }
}
