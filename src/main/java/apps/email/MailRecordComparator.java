/*
 * Orders mail records for list display by subject, by correspondent or by size, with date and then
 * list position breaking ties, in a direction that can be switched between ascending and
 * descending. Callers set the field and direction before sorting. CompareBetweenFolders groups
 * records by folder name first. A static helper scores how stale a record is.
 */
package apps.email;

import java.util.Comparator;

public class MailRecordComparator implements Comparator, EmailResources, EmailStrings {
 private boolean    mAscending;
 int            mSortField;
 
 public static final String[]   IGNORE_PREFIXES = new String[]{ "re:", "fw:", "fwd:", "re>" };
 
 
  public final void SetSortField( int f ) {
    mSortField = f;
  }
  
  public void setAscending() {
    mAscending = true;
  }
  
  public void setDescending() {
    mAscending = false;
  }

  /**
   * Nulls sort before non-null values. Records in folders with different names are ordered by
   * folder name alone, and only records from the same folder reach compare.
   */
  public int CompareBetweenFolders( Object o1, Object o2 ) {
   MailBody   m1;
   MailBody   m2;
  
    if( o1 == null ) {
      if( o2 == null )
        return 0;
      else
        return -1;
    } else if( o2 == null )
      return 1;
  
    m1 = (MailBody)o1;
    m2 = (MailBody)o2;
    
    if( m1.FolderNameCompareIgnoreCase( m2 ) != 0 )
      return MailFolderComparator.FolderNameCompare( m1, m2 );
    else
      return compare( o1, o2 );
  }
  
  
 /*
  * compare(Object, Object)
  */
  public int compare( Object o1, Object o2 ) {
   MailBody   m1;
   MailBody   m2;
   int        result;
   int        j;
   int        i;
   boolean    ascending;
  
  
    result    = 0;
    i         = 0;
    j         = 0;
    ascending = mAscending;
    m1   = (MailBody)o1;
    m2   = (MailBody)o2;
    // The operands are swapped (m2 against m1), and the sign is flipped at the end when ascending,
    // so an ascending sort puts the smaller key first. Sizes go into i and j, not result.
    switch( mSortField ) {
      case 1:
        result = m2.SubjectCompareIgnoreCase( m2.GetSubjectPrefix(), m1, m1.GetSubjectPrefix() );
        break;
        
      case 2: {
       String   title;
      
        // sent and draft messages are sorted by recipient instead of sender
        title = m1.mFolder.getTitle();
        if( !title.equals( "Sent" ) && !title.equals( "Drafts" ) )
          result = m2.FromCompareIgnoreCase( m1 );
        else
          result = m2.ToCompareIgnoreCase( m1 );
        break;
      }
        
      case 3:
        j = m2.GetSize();
        i = m1.GetSize();
        break;
    }
    
    // Ties, and any field outside 1 to 3, fall through to date and then to current index. For
    // subject and correspondent sorts the direction is inverted here, so an ascending subject sort
    // lists equal subjects newest first.
    if( (result == 0) && (i == j) ) {
      j = m2.GetDate();
      i = m1.GetDate();
      if( j == i ) {
        j = m2.GetCurrentIndex();
        i = m1.GetCurrentIndex();
      }
      if( (mSortField == 1)
          || (mSortField == 2) )
        ascending = !ascending;   // make equal messages appear in date order
    }
    if( j > i )
      result = 1;
    else if( j < i )
      result = -1;
      
    return( ascending
                ? -result
                : result );
  }
  
  
 /*
  * GetUncachingAge( MailDataRecord, int )
  * Age of a record relative to now, taking the later of its date and last
  * access.  Records with flag bit 1 set and records in Trash count double.
  */
  public static final int GetUncachingAge( MailDataRecord r, int now ) {
   int    time;
   int    j;
  
    time = r.GetDate();
    j = r.GetLastAccess();
    if( j > time )
      time = j;
    // Example: date 100, last access 150 and now 200 give 50. Flag bit 1 makes it 100, and a Trash
    // folder makes it 200.
    time = (now - time);
    if( (r.GetFlags() & 1) != 0 )
      time *= 2;
    if( r.FolderNameCompareIgnoreCase( "Trash" ) == 0 )
      time *= 2;
      
    return time;
  }
  
  
  private final void initialize() {
    mAscending = true;
  }
  
  public MailRecordComparator() {
    super();
    initialize();
  }
}
