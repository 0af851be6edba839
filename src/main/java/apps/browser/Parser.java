/*
 * Runs page parsing on one background thread; per its own comment, long parses must not block the
 * main thread. Parse interrupts any current read, stores the URL and cache entry in the shared
 * PendingRequest under its lock and notifies it, creating and starting the ParserThread on first
 * use. ParseLoop never returns: it takes each request, parses it with TcdeParser, reports the
 * result or error to the browser and progress objects, resets the entry, then waits for the next
 * request. Init must run before Parse or GetInstance, since both use the static instance.
 * mPendingRequest's monitor guards both the request and mCacheEntry.
 */
package apps.browser;

import apps.browser.chunk.Chunk;
import apps.browser.chunk.PageChunk;
import apps.browser.chunk.TcdeParser;

import danger.app.Event;
import danger.io.DataTruncatedException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Vector;

public class Parser {

    /*
        Singleton
    */
    static Parser sMe;
    
    static final boolean DEBUG_PARSER = false;
    static final boolean DEBUG_PERF = false;
    static final boolean _PROFILE = false;
    
    /**
     * Error codes kept in err during ParseLoop; 0 means success, and err is reset after each page.
     */
    static final int kReadError = 1;
    static final int kAborted = 2;
    static final int kTruncatedError = 3;

    /**
     * Created by the first Parse call and reused after that.
     */
    ParserThread	        mThread;
    
    /**
     * Handoff slot between Parse and ParseLoop; ParseLoop reads it and sets it back to null under
     * its lock.
     */
    PendingRequest	        mPendingRequest = new PendingRequest();
    
    /**
     * Entry being parsed, or null when idle; it is set and cleared only while mPendingRequest is
     * locked.
     */
    CacheEntry		        mCacheEntry;
    /**
     * Entries whose byte counts add up to the progress figure when compression is on; the list is
     * created on first add and dropped after each page.
     */
    Vector                      mCacheEntryList;
    /**
     * Last computed percentage; it is returned unchanged once the list is gone.
     */
    int                         mProgress;
    
    static void	Init()
    {
        sMe = new Parser();
    }
    
    public static Parser	GetInstance()
    {
        return(sMe);
    }
    
    static void	Parse(String requestURL, CacheEntry ce)
    {
        // A null entry is ignored and does not stop the current parse either.
        if (ce == null)
            return;
            
        // The current read is interrupted first, so the loop gives up the old page before it picks
        // up this request.
        sMe.StopParsing();

        // Update the pending request
        synchronized (sMe.mPendingRequest)
        {
            sMe.mPendingRequest.Set(requestURL, ce);
            // Wakes ParseLoop if it is waiting for a request.
            sMe.mPendingRequest.notify();
        }
        
        // Create a new parser thread
        if (sMe.mThread == null)
        {
            sMe.mThread = new ParserThread(sMe);
            sMe.mThread.start();
        }
    }
    
    public void AddCacheEntryToParse(CacheEntry ce)
    {
        if (mCacheEntryList == null)
            mCacheEntryList = new Vector();

        synchronized (mCacheEntryList) {
            mCacheEntryList.addElement(ce);
        }
    }
    
    void ClearCacheEntryList()
    {
        if (mCacheEntryList != null) {
            synchronized (mCacheEntryList) {
                mCacheEntryList = null;
            }
        }
    }
                
    int GetProgress()
    {
        int progress;

        // Without compression, progress is the current entry's own percentage, or 0 when idle; the
        // field is copied to a local first because the parser thread may set it to null.
        if (!Browser.DO_COMPRESSION) {
            CacheEntry ce = mCacheEntry;
            if (ce != null) {
                synchronized (ce) {
                    progress = ce.getPercentRead();
                }
            }
            else progress = 0;
        }
        else {
            Vector list = mCacheEntryList;
            if (list != null) {
                synchronized (list) {
                    // The field is checked again inside the lock because ClearCacheEntryList may
                    // have set it to null. Progress is bytes read over total length across all
                    // entries; for example, lengths 400 and 600 with 100 and 300 read give
                    // 400*100/1000=40.
                    if (mCacheEntryList != null) {
                        int len = 0, pos = 0;
                        for (int i = 0, size = mCacheEntryList.size(); i < size; i++) {
                            CacheEntry ce = (CacheEntry) mCacheEntryList.elementAt(i);
                            len += ce.getDataLength();
                            pos += ce.getDataRead();
                        }
                
                        // A zero total length gives 0 instead of dividing by zero.
                        if (len != 0)
                            mProgress = pos * 100 / len;
                        else
                            mProgress = 0;
                    }
                }
            }
            progress = mProgress;
        }
        
        return(progress);
    }
    
    void	StopParsing()
    {
        synchronized(mPendingRequest)
        {
            // When nothing is being parsed, the method returns here without touching the list.
            if (mCacheEntry == null)
                return;
                
            mCacheEntry.interruptRead();
        }
        
        Vector list = mCacheEntryList;
        // Listed entries are interrupted only when compression is on.
        if (Browser.DO_COMPRESSION && list != null) {
            synchronized (list) {
                if (mCacheEntryList != null) {
                    for (int i = 0, size = mCacheEntryList.size(); i < size; i++) {
                        CacheEntry ce = (CacheEntry) mCacheEntryList.elementAt(i);
                        ce.interruptRead();
                    }
                }
            }
        }
    }

    /**
        Parser.ParseLoop()
    */
    protected void	ParseLoop()
    {
        //
        // Parsing can be relatively long. It cannot block the main thread.
        //
        PageChunk            ck = null;
        Browser		     b = Browser.mMe;
        Progress	     p = b.mProgress;
        int                  err = 0;
        
        //
        // Parser loop
        //
        while (true) 
        {
            try {
                // Get access to the network component.
                Network n = b.GetNetwork();
                
                // Get the pending request
                String requestURL = null;
                // Takes the request and clears the slot in one locked step, so a Parse arriving
                // later fills a fresh slot.
                synchronized(mPendingRequest) {
                    mCacheEntry = mPendingRequest.mCacheEntry;
                    requestURL = mPendingRequest.mRequestURL;
                    mPendingRequest.Set(null, null);
                }
                
                // Make sure we have a pending request
                if (mCacheEntry != null) {
                    // Per-page state is reset before parsing starts.
                    mProgress = 0;
                    b.mInitialPageCompleted = false;
                    
                    // A network state above 8 is brought back to 8.
                    if (n.GetState() >= 8) {
                        n.SetState(8);
                    }

                    try {
                        // Download and parse the data
                        Chunk.sPageChunk = null;
                        ck = TcdeParser.parse(mCacheEntry, requestURL);
                        BrowserStatus.SetStatus(3);
                    } catch (InterruptedIOException iie) {
                        err = kAborted;
                    } catch (DataTruncatedException dte) {
                        // Truncation keeps whatever page chunk was built, marks the entry
                        // truncated, and is then handled like success.
                        err = kTruncatedError;
                        ck = Chunk.getPageChunk();
                        if (!mCacheEntry.isTruncated()) {
                            mCacheEntry.setTruncated(true);
                        }
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        err = kReadError;
                        // Read failures and any other exception both set the entry's expiration to
                        // 0 and take the read-error path.
                        mCacheEntry.setExpiration(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        err = kReadError;
                        mCacheEntry.setExpiration(0);
                    }

                    // Runs after every outcome, including an abort.
                    mCacheEntry.readFully(false);
                    
                    ////////////////////////////////////////////////////////////////////////
                    // Error handling
                    ////////////////////////////////////////////////////////////////////////
                    
                    if ((err == 0) || (err == kTruncatedError)) {
                        if (ck != null) {
                            // The page is parsed... Notify the main thread
                            b.sendEvent(new Event(6, 0, 0, ck));
                        }
                        
                        p.SetNetworkProgress(100);
                        p.SetURL(null, false);
                    }
                    else if (err == kReadError) {
                        BrowserStatus.SetStatus(-7);
                        b.sendEvent(3, 0, 0, null);  // No download
                        b.StopPendingDownLoad();
                    }
                    
                    // The network state becomes 10 and the entry list is dropped whatever the
                    // outcome.
                    n.SetState(10);
                    ClearCacheEntryList();
                    
                    // Done under the lock so StopParsing, which checks mCacheEntry under the same
                    // lock, never interrupts an entry that is being reset.
                    synchronized(mPendingRequest) {
                        mCacheEntry.reset();
                        mCacheEntry.resetReadInterrupt();
                        mCacheEntry = null;
                        err = 0;
                    }
                }

                // Wait for more request
                synchronized(mPendingRequest) {
                    // Waits only when no request has arrived, so a Parse that notified while this
                    // page was being parsed is not missed.
                    if (mPendingRequest.mCacheEntry == null) {
                        mPendingRequest.wait();
                    }
                }
            } catch (Throwable outofmemory) {} // Just ignore
        }
    }

    Parser()
    {
    }
}
