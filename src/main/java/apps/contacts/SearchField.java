package apps.contacts;

import danger.ui.TypeAheadTextField;

/**
 * The card editor's field for a value that other contacts may share (the company): what is typed
 * is completed from the contacts' values of that field, through the "Contacts" query service.
 */
public class SearchField extends TypeAheadTextField
{
	public SearchField(String queryField)
	{
		super(new ContactsFinder(queryField));
	}
}
