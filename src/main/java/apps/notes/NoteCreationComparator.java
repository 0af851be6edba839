package apps.notes;

import java.util.Comparator;

/** Orders NoteRecords by the creation date; order 0 puts the newest on top, 1 at the bottom. */
public class NoteCreationComparator implements Comparator
{
    int mSortOrder;

    public NoteCreationComparator( int sortOrder )
    {
	mSortOrder = sortOrder;
    }

    public int compare( Object o1, Object o2 )
    {
	int r = Integer.compare( ((NoteRecord)o2).CreationDate(), ((NoteRecord)o1).CreationDate() );

	return mSortOrder == 0 ? r : -r;
    }
}
