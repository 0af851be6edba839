package apps.email;

import danger.app.Application;
import danger.app.Listener;

/** A read request: once the body is here, mListener of mApp gets event mCommand with the mail. */
public class ReadNode extends QueueNode
{
	public ReadNode()
	{
	}

	Application mApp;
	Listener mListener;
	int mCommand;
}
