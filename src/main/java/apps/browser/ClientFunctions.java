/*
 * Pairs a function name and attribute list with parse, help and URL-execution methods whose bodies
 * are empty.
 */
package apps.browser;

import danger.app.ResourceIDs;

import java.util.Vector;

class ClientFunctions
	implements ResourceIDs
{
	private Vector mAttributePairs;
	private String mFunctionName;

	void
	Parse(String functionString)
	{
	}
	
	void
	PrintHelp()
	{
	}
	
	void
	ExecuteURL(String url)
	{
	}

}
