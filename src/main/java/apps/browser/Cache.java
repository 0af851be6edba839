package apps.browser;

import danger.app.DataStore;
import danger.net.URL;
import danger.util.DEBUG;

import java.io.IOException;
import java.util.Vector;

/**
 * [PATTERN: Singleton]
 **/
public class Cache  implements Resources
{
    static final boolean DEBUG_STATUS = false;
    static final boolean DEBUG_CACHE = false;
    static final String kDBName = "cache";

    static final int kInvalidUID = -1;
    static final int kMaxSize = 1 << 20;
    static Cache sMe;
    int mSize;
    int mCurrentSize;
    int mNumEntries;
    CacheEntry mList;  // always points at the sentinel
    CacheEntry mCurrentRootEntry;
    DataStore  mCacheDB;
    int mCacheDBNextUID;
    
    // ================================================================
    //
    // PersistentStorage
    //
    // ================================================================

    void RestoreCache()
    {
        int numRecords = mCacheDB.getRecordCount();
        
        // Restore the normal entries in the cache
        for (int ii = 0; ii < numRecords; ++ii)
        {
            final byte[] data = mCacheDB.getRecordData(ii);
            final int flags = mCacheDB.getRecordFlags(ii);
            final int uid = mCacheDB.getRecordUID(ii);
            if (data == null || data.length <= 0)
            {
                // If an exception occurred before, we may have a
                // UID but no data.  Need to clean this up.
                this.mCacheDB.removeRecord(ii);
                // After the record is removed, both ii and numRecords step back. The record now at
                // index ii is then read next, and the loop bound shrinks to match.
                ii--;
                numRecords--;
                continue;
            }
            CacheEntry ce = new CacheEntry(data, uid, flags);

            String entryUrl;
            try
            {
                entryUrl = ce.getURL();
            }
            catch (Exception e)
            {
                entryUrl = null;
            }
            if (entryUrl != null)
            {
                // Re-constructed the DataChunk from the saved 
                // data; Now link it into the active list
                this.Add(ce, false);
            }
            else
            {
                // Something was wrong with the saved data.
                // Remove this entry.
                this.mCacheDB.removeRecord(ii);
                ii--;
                numRecords--;
            }
            // This runs for removed records as well, so a new UID never repeats one that was seen
            // on disk. For example, a stored uid of 7 makes the next UID 8.
            if (uid >= this.mCacheDBNextUID)
            {
                this.mCacheDBNextUID = uid + 1;
                // The only uid that lands on kInvalidUID here is -2 (since -2 + 1 = -1), so the
                // next UID becomes 0 instead.
                if (this.mCacheDBNextUID == kInvalidUID)
                    this.mCacheDBNextUID++;
            }
        }

        // now resolve all the cache entries which are part
        // of a multi-part data chunk.
        CacheEntry ce = this.mList.mNext;
        while (ce != this.mList)
        {
            if (ce.isMultiPartHead())
            {
                // If our entry is the head of a multi-part
                // data chunk, resolve all the children.  The
                // entry has a list of child UIDs, but when
                // we re-constructed the child, it didn't know
                // who it's parents were.
                this.RestoreMultiPartCacheEntry(ce);
            }
            ce = ce.mNext;
        }
    }

    
    void RestoreMultiPartCacheEntry(CacheEntry ce)
    {

        // endUse is only called after beginUse succeeded, so a disabled entry returns without
        // ending a use it never began.
        if (ce.beginUse() == false)
        {
            return; // entry is disabled
        }

        // The child count is the first byte of mData. A Java byte is signed, so a stored count
        // above 127 reads as negative, and then no children are resolved.
        int count = (int)ce.mData[0];
        if (count > 0)
        {
            for (int ii = 0; ii < count; ii++)
            {
                // loop look through the child list in ce to find 
                // the matching entry in the new list.
                final int uid = ce.getNthChildUID(ii);
                CacheEntry child = this.GetCacheEntryByUID(uid);
                if (child != null)
                {
                    if (child == ce)
                    {
                        // A head that lists itself as its own child is not linked to itself.
                        // Setting its expiration to 0 makes hasExpired report it, so it gets
                        // removed later.
                        ce.setExpiration(0); // invalidate the entry
                    }
                    else
                    {
                        ce.setNthChild(ii, child, false); 
                    }
                }
            }
        }
        ce.endUse();
    }


    // GetNextUID
    // skips the invalid UID
    int GetNextUID()
    {
        // This is a post-increment, so the caller gets the current value. If mCacheDBNextUID is
        // -1, the caller gets 0 and the counter moves on to 1.
        int id = mCacheDBNextUID++;
        if (id == kInvalidUID)
            id = mCacheDBNextUID++;
        return id;
    }

    //
    // Set size of cache in bytes.
    // Will expire entries to make new size fit.
    // is thread-safe
    //
    void SetSize(int size)
    {
        synchronized(this)
        {
            // The size is capped at kMaxSize, so even a larger request never allows more than
            // 1,048,576 bytes.
            if (size < kMaxSize)
                mSize = size;
            else
                mSize = kMaxSize;
            EnsureSizeLimit();
        }
    }

    //
    // Make sure that the cache size doesn't extend beyond our limit.
    // If we're over the limit, start expiring entries
    // is thread-safe
    //
    void EnsureSizeLimit()
    {
        synchronized (this)
        {
            if (mCurrentSize <= mSize)
                return;
            // Expired entries go first. Only then are the oldest entries dropped from the tail
            // until the cache fits or nothing more can be removed.
            RemoveExpiredEntries();
            for (;;)
            {
                if (mCurrentSize <= mSize)
                    break;
                if (!RemoveLastEntry())
                    break;
            }
        }

    }

    // Common code shared by AddEntry and RestoreCache.
    // Caller is not required to acquire monitor; we'll do that
    // for them.
    // Will call EnsureSizeLimit before releasing the monitor
    // (unless you pass in "false" for the ensureLimit param)
    private final void Add(CacheEntry ce)
    {
        Add(ce, true);
    }

    private final void Add(CacheEntry ce, boolean ensureLimit)
    {
        synchronized (this)
        {
            // Link it into the active list
            ce.mNext = mList.mNext;
            ce.mPrev = mList;
            mList.mNext.mPrev = ce;
            mList.mNext = ce;
            mCurrentSize += ce.getEntrySize();
            mNumEntries++;

            // Remember the root of this entry, so we don't automatically
            // get rid of it.
            if (!ce.isMultiPartChild())
                mCurrentRootEntry = ce;

            // Ensure that we aren't over our cache size limit.
            if (ensureLimit)
                EnsureSizeLimit();
        }

    }
    
    //
    // Add an entry to the cache
    // is thread-safe
    //
    public boolean AddEntry(CacheEntry ce) throws IOException
    {
        // Only data type 2 is cached. Anything else is refused with false and never stored.
        if (ce.getDataType() != 2)
        {
            return false;
        }
        // Check to see if we already have this entry in the cache, and
        // if so remove it.
        CacheEntry oldce = FindDuplicate(ce);
        // Entries are matched by URL without the fragment, so re-adding a page replaces the old
        // entry instead of keeping two copies.
        if (oldce != null)
            RemoveEntry(oldce);
            
        // Make sure that the entry is valid.
        if (ce.isMultiPartChild() && findMultiHeadEntryForThisChild(ce) == null)
        {
            // Something is wrong with the entry.  The entry is a
            // child, yet has no parent.
            DEBUG.p("### Cache.AddEntry(): multi-child entry doesn't have parent! Abort.");
            return false;
        }

        this.Add(ce);
        return true;
    }


    // MoveToFront
    // is thread-safe
    void MoveToFront(CacheEntry ce)
    {
        synchronized (this)
        {
            CacheEntry e = this.mList.mNext;
            while (e != this.mList && e != ce)
                e = e.mNext;
            if (e != this.mList)
            {
                // First unlink it from the list
                e.mPrev.mNext = e.mNext;
                e.mNext.mPrev = e.mPrev;

                // And link it in at front of list
                e.mNext = this.mList.mNext;
                e.mPrev = this.mList;
                this.mList.mNext.mPrev = e;
                this.mList.mNext = e;
            }
        }
    }

    // FindDuplicate
    CacheEntry FindDuplicate(CacheEntry ce) throws IOException
    {
        return Lookup(ce.getURL(), false);    
    }

    //
    // Lookup an entry in the cache given an URL
    // is thread-safe
    //
    public CacheEntry Lookup(String url) throws IOException {
        return Lookup(url, false);
    }

    //
    // Lookup an entry in the cache
    // Return 'null' if no entry exists.
    //
    // The 'ignoreExpired' parameter controls whether expired
    // entries should be considered hot or not.
    //
    public CacheEntry Lookup(String url, boolean ignoreExpired)
    {
        String urlNoFrag = null;
        
        if (url == null)
            return null;

        // The fragment is cut off here, so "a#x" and "a#y" find the same entry.
        int locOfSharp = url.indexOf('#');
        if (locOfSharp == -1)
        {
            urlNoFrag = url;
        }
        else
        {
            urlNoFrag = url.substring(0, locOfSharp);
        }

        synchronized (this)
        {
            CacheEntry ce = this.mList.mNext;
            while (ce != this.mList)
            {
                // An entry whose URL cannot be read is skipped, not removed.
                try
                {
                    if (URL.equalURLNoFragment(urlNoFrag, ce.getURL()))
                        break;
                }
                catch (Exception e)
                {
                    // do nothing
                }
                ce = ce.mNext;
            }
            if (ce == this.mList)
            {
                // Couldn't find it!
                return null;
            }

            // If the caller doesn't want expired entries (the normal case),
            // then we nuke it now.  Don't nuke expired multi-children.
            if (!ignoreExpired
                && !ce.isMultiPartChild() 
                && ce.hasExpired())
            {
                RemoveEntry(ce);
                ce = null;
            }

            return ce;
        }
    }

    //
    // RemoveEntry:
    // is thread-safe
    //
    boolean RemoveEntry(CacheEntry ce)
    {
        synchronized (this)
        {
            CacheEntry e = this.mList.mNext;
            while (e != this.mList && e != ce)
                e = e.mNext;
            if (e != this.mList)
            {
                // First unlink it from the list
                e.mPrev.mNext = e.mNext;
                e.mNext.mPrev = e.mPrev;

                // Free the contents of the entry, then free the entry
                e.free();
                mCurrentSize -= e.getEntrySize();
                mNumEntries--;
                
                // Removing a head also removes each of its children. A child that is no longer in
                // the list just makes the recursive call return false.
                if (e.isMultiPartHead())
                {
                    // If we are a multi-part head, then we need to
                    // remove the children.
                    Vector v = e.mList;
                    int sz = v.size();
                    for (int ii = 0; ii < sz; ii++)
                    {
                        CacheEntry kid = (CacheEntry)v.elementAt(ii);
                        this.RemoveEntry(kid);
                    }
                }
                
                return true;
            }
        }
        return false;
    }

    //
    // find the last entry of a non-multi-part entry
    //
    private final boolean RemoveLastEntry()
    {
        boolean RemovedSomething = false;

        synchronized (this)
        {
            CacheEntry ce = mList.mPrev;
            if (ce != mList)
            {
                // The walk starts at the oldest entry and looks for the first one that is neither
                // a child nor the current root.
                while (ce != mList)
                {
                    if (!ce.isMultiPartChild()
                        && ce != mCurrentRootEntry)
                        break;
                    ce = ce.mPrev;
                }
                if (ce != mList)
                {
                    RemoveEntry(ce);
                    RemovedSomething = true;
                }
                else
                {
                    // Well, it looks like every entry in the cache is
                    // a multi-part entry!  So we need to clear that
                    // away.
                    //
                    // We figure that we should know the children in
                    // a single-part entry.
                    //
                    ce = mList.mPrev;
                    while (ce != mList && ce.isMultiPartChild())
                    {
                        RemoveEntry(ce);
                        RemovedSomething = true;
                        ce = mList.mPrev;
                    }
                }
            }
        }

        return RemovedSomething;
    }

    //
    // RemoveExpiredEntries
    // Walk through the list of CacheEntries and remove
    // any entries that have expired.
    //
    private final void RemoveExpiredEntries()
    {
        synchronized (this)
        {
            while (true)
            {
                // Walk through the list from the front, skipping any
                // entries that don't expire
                CacheEntry ce = this.mList.mNext;
                // The entry the browser is currently showing is never expired here, even if it is
                // out of date.
                while (ce != this.mList
                       && (    ce.isMultiPartChild()
                            || !ce.hasExpired()
                            || ce == Browser.mMe.GetCurrentCacheEntry()))
                {
                    ce = ce.mNext;
                }
                
                // The scan restarts from the front after each removal, because removing a head can
                // also unlink children further along the list.
                if (ce != this.mList)
                {
                    // We found one that needs to be expired....
                    RemoveEntry(ce);
                }
                else
                {
                    // Got it all.
                    break;
                }
            }
        }

        return;
    }

    // findMultiHeadEntryForThisChild
    CacheEntry findMultiHeadEntryForThisChild(CacheEntry child)
    {
        // walk through the cache entries, and see which one claims
        // to be the parent of this entry
        CacheEntry ce = this.mList.mNext;
        while (ce != this.mList)
        {
            if (ce.isMultiPartHead())
            {
                Vector v = ce.mList;
                int sz = v.size();
                for (int ii = 0; ii < sz; ii++)
                {
                    CacheEntry kid 
                        = (CacheEntry)v.elementAt(ii);
                    if (kid == child)
                        return ce;
                }
            }
            ce = ce.mNext;
        }
        return null;
    }

    //
    // GetCacheEntryByUID
    // ** used by Pers. Storage Code
    //
    CacheEntry GetCacheEntryByUID(int uid)
    {
        // walk the cache entries, and find the corresponding
        // entry with the given UID
        CacheEntry ce = this.mList.mNext;
        while (ce != this.mList)
        {
            // UIDs are compared one by one, and the first match found from the front is returned.
            if (ce.mUID == uid)
                break;
            ce = ce.mNext;
        }
        if (ce == this.mList)
            return null;
        else
            return ce;
    }

    // 
    // ClearAll
    // is thread-safe
    // remove all CacheEntries from the cache
    //
    void ClearAll()
    {
        synchronized(this)
        {
            // Resetting the sentinel to point at itself empties the list in one step. The stored
            // records are then wiped so that a later restore loads nothing.
            this.mList.mNext = this.mList;
            this.mList.mPrev = this.mList;
            this.mCacheDB.removeAllRecords();
            mCurrentSize = 0;
            mNumEntries = 0;
        }
    }

    // ================================================================
    //
    // Debugging
    //
    // ================================================================

    void PrintStatus()
    {
    }

    void PrintDBInfo()
    {
    }

    void PrintList()
    {
    }

    static void DoClientFunction(Vector v)
    {
    }

    static void PrintClientFunctionHelp()
    {
    }

    // ================================================================
    //
    // Constructor
    //
    // ================================================================

    public Cache()
    {
        this(kMaxSize);
    }
    public Cache(int size)
    {   
        // sMe is set before anything else, so the singleton is reachable while the cache is
        // restoring.
        sMe = this;

        // Initialize the list of active cache entries
        mList = new CacheEntry(0);
        // Only mNext points back at the sentinel here. The first Add sets mPrev through
        // mList.mNext.mPrev, because at that moment mList.mNext is the sentinel itself.
        this.mList.mNext = this.mList;

        // Set up how large this guy can get
        SetSize(size);

        // Look for our database in the system, and open it up if 
        // it is there.
        //
        mCacheDB = DataStore.findDataStore(kDBName);
    
        if (mCacheDB == null)
        {
            // We don't have the DB on the device, so we need
            // to set it up.
            mCacheDB = DataStore.createDataStore(kDBName, false);
        } else
        {

            // We've got a DB on the device.  Cycle through the entries, and
            // match up those CacheEntries that are multi-part
            try
            {
                RestoreCache();
            }
            catch (Exception e)
            {
                DEBUG.p("### WB.restoreCache: throw " + e);
                // If restoring throws, the store is replaced with a newly created one. Entries
                // already linked before the failure stay in the list.
                mCacheDB = DataStore.createDataStore(kDBName, false);
            }
        }
    }
}
