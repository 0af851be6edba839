/*
 * Orders mail folders by title: compare casts both arguments to Folder and hands their titles to
 * FolderNameCompare, which ranks well-known folder names through FolderSortOrder and uses
 * case-insensitive alphabetical order within the same rank. A matching pair of overloads applies
 * the same ranking to MailDataRecord objects, using the record's own case-insensitive name
 * comparison.
 */
package apps.email;

import danger.util.Folder;

import java.util.Comparator;

// regular comparator, compares folder names
public class MailFolderComparator implements Comparator, EmailResources, EmailStrings
{
 	public int compare ( Object o1, Object o2)
 		{
 		// Both arguments must be Folder instances; anything else throws ClassCastException at the
 		// cast.
 		String name1 = ((Folder)o1).getTitle();
 		String name2 = ((Folder)o2).getTitle();
 			
 		return FolderNameCompare(name1,name2);
 		}
 
	public static int FolderNameCompare(String name1, String name2)
	{
		if (name1.equalsIgnoreCase(name2))
			return 0;

	    // Inbox first, then Saved items, then drafts, then sentbox
		int order1 = FolderSortOrder(name1);
		int order2 = FolderSortOrder(name2);
		
		// Names not listed in FolderSortOrder get rank 0, so a folder titled "Work" (0) sorts
		// after Inbox (-1) but before Saved (1). Two unlisted names share rank 0 and fall through
		// to alphabetical order.
		if (order1 == order2)
			return name1.compareToIgnoreCase(name2);
		else if (order1 < order2)
			return -1;
		else
			return 1;			
	}

	public static int FolderNameCompare(MailDataRecord folder1, MailDataRecord folder2)
	{
		if (folder1.FolderNameCompareIgnoreCase(folder2) == 0)
			return 0;

	    // Inbox first, then Saved items, then drafts, then sentbox
		int order1 = FolderSortOrder(folder1);
		int order2 = FolderSortOrder(folder2);
		
		if (order1 == order2)
			return folder1.FolderNameCompareIgnoreCase(folder2);		
		else if (order1 < order2)
			return -1;
		else
			return 1;			
	}

	private static final int FolderSortOrder(String name)
	{
	    if(name.equalsIgnoreCase("Inbox")) 
	    	return -1;
		else if(name.equalsIgnoreCase("Saved")) 
			return 1;
	    else if (name.equalsIgnoreCase("Drafts")) 
	    	return 2;
	    else if  (name.equalsIgnoreCase("Sent"))
	    	return 3;
	    else if  (name.equalsIgnoreCase("Trash"))
	    	return 5;
	    else
	    	return 0;
	}

	private static final int FolderSortOrder(MailDataRecord folder)
	{
	    if(folder.FolderNameCompareIgnoreCase("Inbox") == 0 ) 
	    	return -1;
		else if(folder.FolderNameCompareIgnoreCase("Saved") == 0) 
			return 1;
	    else if (folder.FolderNameCompareIgnoreCase("Drafts") == 0) 
	    	return 2;
	    else if  (folder.FolderNameCompareIgnoreCase("Sent") == 0)
	    	return 3;
	    else if  (folder.FolderNameCompareIgnoreCase("Trash") == 0)
	    	return 5;
	    else
	    	return 0;
	}
}
