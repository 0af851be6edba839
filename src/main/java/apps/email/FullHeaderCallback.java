/*
 * Plain holder for a reference value, mail body, command codes, listener, index and folder.
 */
package apps.email;

import danger.app.Listener;

class FullHeaderCallback 
{
	int mRefCon;
	MailBody mMailBody;
	int mCommand;
	int mErrorCommand;
	Listener mListener;
	int mIndex;
	String mFolder;
}
