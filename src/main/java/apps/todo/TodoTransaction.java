package apps.todo;

import danger.io.SyncObject;
import danger.io.SyncObjectTransaction;

/** The To Do sync store's messages to and from the service: class 34, carrying TodoRecords. */
public class TodoTransaction extends SyncObjectTransaction
{
	public int getClassID()
	{
		return 34;
	}

	protected SyncObject newObject()
	{
		return new TodoRecord( "" );
	}
}
