package danger.app;

/**
 * A search over the records of a DataStore, read one at a time into a DataRecord; the record's
 * findString tests a cell against the search keys.
 */
public class
DataFinder
{
    public
    DataFinder(DataStore store, DataRecord record)
    {
        mStore = store;
        mRecord = record;
    }

    private DataStore mStore;
    private DataRecord mRecord;
}
