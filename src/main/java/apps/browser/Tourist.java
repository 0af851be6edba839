/*
 * Holds the settings and state of a tourist run that visits sites from a site list, together with
 * a single static instance. Each constructor stores the new object in mSelf, and IsRunning reports
 * whether mSelf holds an instance. The kTouristState constants name the steps of its finite state
 * machine, from initialising through loading, showing and scrolling a page to failing or
 * finishing.
 */
package apps.browser;

import apps.browser.chunk.Chunk;

import danger.SystemStrings;
import danger.util.LinkedList;

import java.util.Random;
import java.util.Vector;

class Tourist implements SystemStrings
{
    /**
     * Set by the constructor, so each new Tourist replaces the one held before as the singleton.
     */
    static Tourist mSelf;  // singleton

    static final short kDefaultDepth = 10;
    static final int DEFAULT_SIZE = 300;

    static final int kPageLoadTime = 25;
    static final int kPageShowTime = 3;

    // tourist finite state machine
    //
    static final int kTouristStateInactive = 1;
    /**
     * The states continue in order from kTouristStateInactive at 1 up to kTouristStateFinalize at
     * 9.
     */
    static final int kTouristStateInitialize = 2;
    static final int kTouristStateAboutToLoad = 3;
    static final int kTouristStateWaitingForPage = 4;
    static final int kTouristStateGotNewPage = 5;
    static final int kTouristStateShowPage = 6;
    static final int kTouristStateScrollThru = 7;
    static final int kTouristStateFail = 8;
    static final int kTouristStateFinalize = 9;

    static final String kTouristBookmarkFolderName = "Tourist Folder";
    static final String kDefaultURL = "www.spies.com";

    static final boolean RUN_TOURIST = false;

    BrowserView mBrowserView;
    TouristThread mTouristThread;

    /**
     * Sites still to be visited; mListSize and mListCurrentIndex hold its length and the position
     * of the current site.
     */
    LinkedList mSiteList;  // tourist site list

    boolean mAbort;
    boolean mScrollForward;
    boolean mDoScroll;
    boolean mAddBookmark;

    int mListSize;
    int mListCurrentIndex;

    int mState;
    int mTimeStamp;

    Random mRandom;

    /**
     * Running counts of pages that passed and pages that failed.
     */
    int mPagePassed;
    int mPageFailed;

    void StartWithURL(Vector args, String url, short depth)
    {
    }

    void Start(Vector args, short depth)
    {
    }

    void ParseArgs(Vector args)
    {
    }

    void Stop()
    {
    }

    void Idle()
    {
    }

    void SetTouristState(int state)
    {
    }

    void DoInitialize()
    {
    }

    void DoAboutToLoad()
    {
    }

    void DoWaitingForPage()
    {
    }

    void DoGotNewPage()
    {
    }

    void AddToBookmark()
    {
    }

    void DoShowPage()
    {
    }

    void DoScrollThru()
    {
    }

    void DoFail()
    {
    }

    void DoFinalize()
    {
    }

    void AddPageToSiteList(short old_depth)
    {
    }

    boolean AddLinkChunksToSiteList(Chunk chunk, short depth)
    {
        return false;
    }

    boolean AddSiteToSiteList(String url, short depth)
    {
        return false;
    }

    boolean RemoveSiteFromList(int index)
    {
        return false;
    }

    TourSite FindURLInSiteList(String url)
    {
        return null;
    }

    void PassCurrSite()
    {
    }

    void FailCurrSite()
    {
    }

    void AdvanceCurrSite()
    {
    }

    TourSite GetCurrentSite()
    {
        return null;
    }

    void PrintStatus()
    {
    }

    void Start()
    {
    }

    /**
     * True whenever mSelf holds an instance, which the constructor ensures once any Tourist has
     * been created.
     */
    static boolean IsRunning()
    {
        return (mSelf != null);
    }

    static void ToggleTourist(Vector args)
    {
    }

    static void PrintClientFunctionHelp()
    {
    }

    Tourist()
    {
        // Chains to the sized constructor with DEFAULT_SIZE, which is 300.
        this(DEFAULT_SIZE);
    }

    Tourist(int size)
    {
        mSelf = this;
    }
}
