package apps.notes;

import java.util.Comparator;

/** Orders NoteRecords by the modification date; order 0 puts the newest on top, 1 at the bottom. */
public class NoteModDateComparator implements Comparator
{
    int mSortOrder;

    public NoteModDateComparator( int sortOrder )
    {
	mSortOrder = sortOrder;
    }

    public int compare( Object o1, Object o2 )
    {
	int r = Integer.compare( ((NoteRecord)o2).ModDate(), ((NoteRecord)o1).ModDate() );

	return mSortOrder == 0 ? r : -r;
    }
}
