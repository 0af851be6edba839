package apps.notes;

import danger.io.SyncObject;
import danger.io.SyncObjectTransaction;

/** The Notes sync store's messages to and from the service: class 32, carrying NoteRecords. */
public class NotesTransaction extends SyncObjectTransaction
{
    public int getClassID()
    {
	return 32;
    }

    protected SyncObject newObject()
    {
	return new NoteRecord();
    }
}
